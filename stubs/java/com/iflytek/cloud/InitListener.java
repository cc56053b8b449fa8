// Stand-in for iFlytek MSC's engine init callback (0 = ok).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
