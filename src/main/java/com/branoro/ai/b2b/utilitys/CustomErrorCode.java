package com.branoro.ai.b2b.utilitys;

import android.content.Context;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utility.HttpErrorCodeUtil;

/**
 * The user's text for an error code.
 */
public class CustomErrorCode {

    private CustomErrorCode() {
    }

    /** The mapped text of the code, else the general network error text with the code. */
    public static String getCodeMessage(int code) {
        Context context = MainApplication.getApplicationInstance();
        Integer resId = HttpErrorCodeUtil.getInstance().getErrorMsg(code);
        if (resId != null) {
            return context.getString(resId);
        }
        return context.getString(R.string.net_return_exception) + "(" + code + ")";
    }
}
