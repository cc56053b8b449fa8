// Stand-in for Xiaomi OAuth's sign-in result: an error, or an access token with its MAC key.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final int errorCode;
    private final String errorMessage;
    private final String accessToken;
    private final String macKey;
    private final String macAlgorithm;

    XiaomiOAuthResults(int errorCode, String errorMessage, String accessToken, String macKey, String macAlgorithm) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.accessToken = accessToken;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }
}
