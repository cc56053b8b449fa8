/*
 * A request bean for a nickname change. Set mNickname, and getEntity builds the signed logged-in
 * form; setResponse only records the errorCode and msg.
 */
package com.branoro.ai.b2b.datas;

/**
 * Changes the user's nickname ("user/info/modify").
 */
public class DataHttpModifyUserNickname extends DataHttpIn {

    private static final long serialVersionUID = 7364192645371729580L;
    private static final String COMMOND = "user/info/modify";

    public String mNickname;

    public DataHttpModifyUserNickname() {
        super(COMMOND);
    }

    @Override
    public String getEntity() {
        return getEncodeEntity(super.getEntity() + "&nickname=" + mNickname);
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
