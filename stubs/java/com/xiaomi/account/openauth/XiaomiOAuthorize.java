// Stand-in for Xiaomi OAuth's XiaomiOAuthorize (Xiaomi account sign-in, not rebuilt here).
// No network, no sign-in page: startGetAccessToken resolves at once. No app id or redirect URL
// gives an error result (code 1); a finishing or missing activity gives a cancel; otherwise the
// result carries an access token and MAC key made locally from random bytes.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;

import java.security.SecureRandom;

public class XiaomiOAuthorize {
    private Long appId;
    private String redirectUrl;

    public XiaomiOAuthorize setAppId(Long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(final Activity activity) {
        final boolean cancelled = activity == null || activity.isFinishing();
        final XiaomiOAuthResults results = appId == null || redirectUrl == null
                ? new XiaomiOAuthResults(1, "app id or redirect url not set", null, null, null)
                : new XiaomiOAuthResults(0, null, "V2_" + randomHex(24), randomHex(16), "HmacSHA1");
        return () -> {
            if (cancelled) throw new OperationCanceledException("sign-in cancelled");
            return results;
        };
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
