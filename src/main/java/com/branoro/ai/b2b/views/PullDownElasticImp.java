/*
 * Builds in code the header row that a pull-down container slides in: an arrow or a small spinner
 * beside a state text and an optional last-update line. changeElasticState sets the text and
 * chooses between arrow and spinner for the release, pull and refreshing states, and falls back to
 * the idle look for any other value. The header's full height is measured once and cached for the
 * container. The cache is cleared whenever the last-update line is shown or hidden.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header that PullDownScrollView pulls down: an arrow or a spinner, the state text and the
 * time of the last update.
 */
public class PullDownElasticImp implements IPullDownElastic {

    private final LinearLayout mLayout;
    private final ImageView mArrow;
    private final ProgressBar mProgress;
    private final TextView mTips;
    private final TextView mLastUpdate;
    /**
     * Cached header height in pixels; 0 means not measured yet.
     */
    private int mElasticHeight;

    public PullDownElasticImp(Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setGravity(Gravity.CENTER);
        // 12 dp of padding on every side of the header.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mLayout.setPadding(pad, pad, pad, pad);

        mArrow = new ImageView(context);
        mArrow.setImageResource(android.R.drawable.arrow_down_float);
        mLayout.addView(mArrow);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(View.GONE);
        mLayout.addView(mProgress);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        mTips = new TextView(context);
        mTips.setText("下拉刷新");
        texts.addView(mTips);
        mLastUpdate = new TextView(context);
        mLastUpdate.setVisibility(View.GONE);
        texts.addView(mLastUpdate);
        mLayout.addView(texts);
        // Measures right away so the height is ready before the header is first laid out.
        getElasticHeight();
    }

    @Override
    public int getElasticHeight() {
        // Measures only while the cache is empty, so repeated calls return the stored value.
        if (mElasticHeight == 0) {
            // Unspecified specs give the natural size. For example, with 52 px of content, 24 px
            // bottom padding and the top padding lowered to -50, the measured 26 becomes 26 + 50 +
            // 24 = 100.
            mLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Hiding lowers the top padding, so the height is taken with it put back to the bottom one.
            mElasticHeight = mLayout.getMeasuredHeight() - mLayout.getPaddingTop() + mLayout.getPaddingBottom();
        }
        return mElasticHeight;
    }

    @Override
    public View getElasticLayout() {
        return mLayout;
    }

    @Override
    public void clearAnimation() {
        mArrow.clearAnimation();
    }

    @Override
    public void changeElasticState(int state, boolean click) {
        switch (state) {
            case RELEASE_To_REFRESH:
                setTips("松开刷新");
                showArrow(View.VISIBLE);
                showProgressBar(View.GONE);
                break;
            case PULL_To_REFRESH:
                setTips("下拉刷新");
                showArrow(View.VISIBLE);
                showProgressBar(View.GONE);
                break;
            case REFRESHING:
                setTips("正在刷新...");
                // In the refreshing state, any arrow animation is cleared and the spinner replaces
                // the arrow.
                clearAnimation();
                showArrow(View.GONE);
                showProgressBar(View.VISIBLE);
                break;
            // Any other state returns to the idle look and also clears any arrow animation.
            default:
                setTips("下拉刷新");
                clearAnimation();
                showArrow(View.VISIBLE);
                showProgressBar(View.GONE);
                break;
        }
    }

    @Override
    public void setTips(String tips) {
        mTips.setText(tips);
    }

    @Override
    public void showProgressBar(int visible) {
        mProgress.setVisibility(visible);
    }

    @Override
    public void showArrow(int visible) {
        mArrow.setVisibility(visible);
    }

    @Override
    public void startAnimation(Animation animation) {
        // Animations passed in run on the arrow only.
        mArrow.startAnimation(animation);
    }

    @Override
    public void showLastUpdate(int visible) {
        mLastUpdate.setVisibility(visible);
        // Showing or hiding the extra text line changes the header's height, so the cache is
        // cleared and the next getElasticHeight measures again.
        mElasticHeight = 0;
    }

    @Override
    public void setLastUpdateText(String lastUpdateText) {
        mLastUpdate.setText(lastUpdateText);
    }
}
