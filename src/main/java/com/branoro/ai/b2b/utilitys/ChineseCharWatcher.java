package com.branoro.ai.b2b.utilitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 不允许输入中文字符
 */

public class ChineseCharWatcher implements TextWatcher {

    /**
     * 汉字匹配
     */
    private String mRegEx = "[\\u4e00-\\u9fa5]";
    private EditText mEditText;
    private ImageView mButton;
    private CharSequence mTempStr;
    private int mEditStart, mEditEnd;


    public ChineseCharWatcher(EditText edit) {
        mEditText = edit;
    }

    public ChineseCharWatcher(EditText edit, ImageView button){
        mEditText = edit;
        mButton = button;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mTempStr = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        mEditStart = mEditText.getSelectionStart();
        mEditEnd = mEditText.getSelectionEnd();
        if (isHanzi(s.toString())) {
            String text = s.toString();
            // Counts the characters kept before the cursor: in "ab中c" with the cursor at 3, the
            // prefix "ab中" becomes "ab", so the cursor moves to 2.
            int tempSelection = text.substring(0, Math.max(mEditStart, 0)).replaceAll(mRegEx, "").length();
            // setText fires afterTextChanged again, but the cleaned text has no matches, so the
            // second pass makes no change.
            mEditText.setText(text.replaceAll(mRegEx, ""));
            mEditText.setSelection(tempSelection);
        }

        if(mButton != null){
            if(mEditText.getText().toString().length() > 0){
                mButton.setVisibility(View.VISIBLE);
            } else {
                mButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if at least one character in the range is present; an empty string gives false.
     */
    public boolean isHanzi(String text) {
        boolean result = false;
        Pattern p = Pattern.compile(mRegEx);
        Matcher m = p.matcher(text);
        while (m.find()) {
            result = true;
        }

        return result;
    }
}
