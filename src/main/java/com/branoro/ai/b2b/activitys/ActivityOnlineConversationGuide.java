/*
 * Shows a guide screen that closes when its got-it view is tapped or the back key is pressed; both
 * paths call one helper that only finishes the activity.
 */
package com.branoro.ai.b2b.activitys;

import android.os.Bundle;
import android.view.View;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;

public class ActivityOnlineConversationGuide extends ActivityMBase {

    private View mGotItView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_conversation_guide);
        initView();
    }

    private void initView() {
        mGotItView = findViewById(R.id.guide_got_it);
        mGotItView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishGuideJob();
        }
    };

    /**
     * Replaces the default back handling with the same close path as the got-it view, so both
     * exits behave alike.
     */
    @Override
    public void onBackPressed() {
        finishGuideJob();
    }

    private void finishGuideJob() {
        finish();
    }

}
