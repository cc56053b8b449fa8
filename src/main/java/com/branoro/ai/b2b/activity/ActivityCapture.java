/*
 * Reuses the bind scan screen in code-only mode and returns any decoded text as the "result" extra
 * with RESULT_OK, then closes.
 */
package com.branoro.ai.b2b.activity;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.ai.b2b.activitys.ActivityBindCapture;

/**
 * 通用扫码（如客服上传产品编码，type=1）：扫到任何码都以 {result} 返回，不走配网。
 * 相机、取景和解码沿用绑定扫码界面的仅取码模式。
 */
public class ActivityCapture extends ActivityBindCapture {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent sees it during its setup.
        getIntent().putExtra("onlyGetQRCode", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleDecode(String result) {
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
