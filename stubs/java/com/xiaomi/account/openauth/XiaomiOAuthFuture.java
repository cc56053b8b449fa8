// Stand-in for Xiaomi OAuth's pending sign-in result; getResult blocks until it is known.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {
    V getResult() throws IOException, OperationCanceledException, XMAuthericationException;
}
