/*
 * Reads the first line of the raw resource config as the channel name.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.ai.b2b.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelUtils {
    public static String getChannelConfig(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.config);
        BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));

        String channel = null;

        try {
            channel = bf.readLine();
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing or empty line, or a read failure, gives the text "null", so callers always get
        // a non-null string.
        if (TextUtils.isEmpty(channel)) {
            channel = "null";
        }

        return  channel;
    }
}
