package com.branoro.ai.airconditioner.yb200;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/**
 * Base of the video screens: a short toast and an alert with one confirm button.
 */
public class BaseActivity extends Activity {

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void alert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
