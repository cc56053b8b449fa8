package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.MideaApplication;

/**
 * A cloud request of a logged-in user: the form also carries language, the session id got at
 * login and the app source.
 */
public abstract class DataHttpIn extends DataHttpOut {

    private static final long serialVersionUID = -2286473386251346290L;

    /** Session of the logged-in user, set after login (and restored with the app state). */
    public static String sSessionId;

    protected String mSrc = "23";

    public DataHttpIn(String command) {
        super(command);
    }

    @Override
    public String getEntity() {
        mStamp = newStamp();
        return "format=" + mFormat
                + "&language=" + MideaApplication.getLanguage()
                + "&sessionId=" + (sSessionId == null ? "" : sSessionId)
                + "&src=" + mSrc
                + "&stamp=" + mStamp;
    }
}
