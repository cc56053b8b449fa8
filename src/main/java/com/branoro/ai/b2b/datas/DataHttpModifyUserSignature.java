/*
 * A request bean for a signature change. Set mSignature, and getEntity builds the signed logged-in
 * form; setResponse only records the errorCode and msg.
 */
package com.branoro.ai.b2b.datas;

/**
 * Changes the user's signature ("user/info/modify").
 */
public class DataHttpModifyUserSignature extends DataHttpIn {

    private static final long serialVersionUID = -5306468839122337025L;
    private static final String COMMOND = "user/info/modify";

    public String mSignature;

    public DataHttpModifyUserSignature() {
        super(COMMOND);
    }

    @Override
    public String getEntity() {
        return getEncodeEntity(super.getEntity() + "&signature=" + mSignature);
    }

    @Override
    public int setResponse(String response) {
        try {
            // Returns 0 whenever the reply parses, even when errorCode is not 0; -1 comes only
            // from a reply that cannot be parsed.
            parseHead(response);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
