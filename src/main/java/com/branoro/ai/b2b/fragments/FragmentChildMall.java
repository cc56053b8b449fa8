/*
 * FragmentMall variant that loads a URL given by the caller. The URL is saved in both a field and
 * the arguments, so getUrl can restore it from the arguments when the field is null after the
 * fragment is recreated.
 */
package com.branoro.ai.b2b.fragments;

import android.os.Bundle;
import android.view.View;

public class FragmentChildMall extends FragmentMall {

    private static final String ARG_URL = "url";

    private String mUrl;

    public static FragmentChildMall newInstance(String url, String title) {
        FragmentChildMall fragment = new FragmentChildMall();
        fragment.setValue(url);
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        fragment.mTitle = title;
        return fragment;
    }

    public void setValue(String url) {
        mUrl = url;
    }

    @Override
    protected String getUrl() {
        if (mUrl == null && getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }
        return mUrl;
    }

    @Override
    protected boolean isChildMall() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Goes back in the web view's history, hiding the error view first, and finishes the activity
     * only when there is no history left.
     */
    public void onBackPress() {
        if (getmWebView().canGoBack()) {
            getmErrorView().setVisibility(View.GONE);
            getmWebView().goBack();
        } else {
            finishActivity();
        }
    }
}
