package com.branoro.ai.airconditioner.yb200.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class VideoUtils {

    /**
     * Opens a downloaded recording in a video player of the user's choice.
     */
    public static void showWidthIntent(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "选择播放器").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
