/*
 * Tracks a token handshake: whether one is needed, whether the peer accepted it, and the peer's
 * message. Other code checks isAuthReady, which is true when no handshake is needed or after a
 * successful reply. reset returns to the pending state with empty credentials.
 */
package com.weltarix.p2p.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSession {

    private boolean authRequired;
    private boolean authed;
    private String userId = "";
    private String token = "";

    private String message = "";

    public AuthSession() {
        this.authRequired = true;
    }

    public void reset() {
        authed = false;
        message = "";
        setCredentials("", "");
    }

    public boolean isAuthReady() {
        // For example, with authRequired false this is true even while authed is false.
        return !this.authRequired || this.authed;
    }

    public boolean isAuthRequired() {
        return this.authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public boolean isAuthed() {
        return authed;
    }

    public void setCredentials(String uid, String token) {
        userId = uid;
        this.token = token;
    }

    public String buildAuthRequest() {
        return "reco_auth?token=" + token;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only a JSON object whose act is "reco_auth" counts. Non-JSON input or a missing act key
     * returns false.
     */
    public boolean parseAuthResponse(String raw) {
        try {
            JSONObject jsonObject = new JSONObject(raw);
            if (jsonObject.getString("act").equals("reco_auth")) {
                this.authed = jsonObject.getBoolean("result");
                this.message = jsonObject.getString("msg");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

}
