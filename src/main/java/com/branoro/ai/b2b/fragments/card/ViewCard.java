/*
 * Wraps an inflated card view. It looks up the top, center and bottom LinearLayouts, the title and
 * info texts and the bottom Button once, at construction, so callers can fill them. Center items
 * are added as icon-over-text TextViews or as any view, and bottom items as weighted Buttons with
 * an icon or a background resource. Each added TextView or Button is returned with the caller's
 * tag as its view id. Adds only append, so refilling a container needs its clear method first. The
 * Context builds the new views and supplies the dimensions and colours used.
 */
package com.branoro.ai.b2b.fragments.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utilitys.DisplayUtil;
import com.branoro.ai.b2b.utilitys.StringUtil;

import java.io.Serializable;

/**
 * 此Card类主要是对自定义Card的一个封装处理
 *
 */
public class ViewCard implements Serializable {

    /**
     * Style constants accepted by setStyle; mStyle starts at WITH_CENTER_TEXT.
     */
    public static final int WITH_CENTER_TEXT = 0;
    public static final int WITH_CENTER_VIEW = 1;

    // 总容器
    private View mView;
    private Context mContext;
    private Resources mResources;

    private LinearLayout mTopContainerLinely;

    private LinearLayout mCenterContainerLinely;

    private LinearLayout mBottomContainerLinely;

    private TextView mTitleTxt;

    private TextView mInfoTxt;

    private Button mBtn;

    private int mStyle = WITH_CENTER_TEXT;

    /**
     * A child id missing from the given layout leaves its field null; the title, info and clear
     * methods check for that, but the add and bottom-button methods do not.
     */
    public ViewCard(Context context, View view) {
        this.mView = view;
        this.mContext = context;
        this.mResources = mContext.getResources();

        this.mTopContainerLinely = (LinearLayout) mView.findViewById(R.id.card_top_container);
        this.mCenterContainerLinely = (LinearLayout) mView.findViewById(R.id.card_center_container);
        this.mBottomContainerLinely = (LinearLayout) mView.findViewById(R.id.card_bottom_container);
        this.mTitleTxt = (TextView) mView.findViewById(R.id.card_title);
        this.mInfoTxt = (TextView) mView.findViewById(R.id.card_info);
        this.mBtn = (Button) mView.findViewById(R.id.card_bottom_btn);
    }

    /**
     * Only WITH_CENTER_TEXT and WITH_CENTER_VIEW pass; any other value throws
     * IllegalArgumentException.
     */
    public void setStyle(int style) {
        this.mStyle = style;

        switch (mStyle) {
            case WITH_CENTER_VIEW:
            case WITH_CENTER_TEXT:
                break;
            default:
                throw new IllegalArgumentException("Custom title bar: no such style");
        }
    }

    /**
     * A null or empty title leaves the current text untouched rather than clearing it;
     * setTitleInfo behaves the same way.
     */
    public void setTitle(String content) {
        if (mTitleTxt != null && !TextUtils.isEmpty(content)) {
            mTitleTxt.setText(content);
        }
    }

    public void setTitleInfo(String content) {
        if (mInfoTxt != null && !TextUtils.isEmpty(content)) {
            mInfoTxt.setText(content);
        }
    }

    /**
     * Appends a clickable, centred TextView with the drawable above the optional title; the tag
     * becomes its id, so one shared listener can tell items apart by View.getId().
     */
    public View addCenteIconContainer(String title, Drawable drawable, int tag, View.OnClickListener onClickListener) {
        TextView textView = new TextView(mContext);

        // setCompoundDrawables draws within the drawable's bounds, so they are set to its minimum
        // size first; left unset, the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding((int) mResources.getDimension(R.dimen.card_btn_text_margin_top));

        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);

        }
        textView.setId(tag);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setGravity(Gravity.CENTER);

        mCenterContainerLinely.addView(textView, layoutParams);

        textView.setClickable(true);
        textView.setOnClickListener(onClickListener);

        return textView;
    }

    /**
     * 添加中间容器区域
     */
    public void addCenteContainer(View object) {
        // Views added to the center get wrap-content size and a bottom margin of
        // common_content_margin50.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int bottom = (int) mResources.getDimension(R.dimen.common_content_margin50);
        layoutParams.setMargins(0, 0, 0, bottom);

        mCenterContainerLinely.addView(object, layoutParams);
    }

    /**
     * 底部容器
     */
    public View addDrawableBottomContainerWithDrawable(String title, Drawable drawable, int tag, View.OnClickListener onClickListener) {
        // Here the icon, the white text colour and the text size apply whether or not a title is
        // given, and the default button background is cleared so only icon and text show.
        Button button = new Button(mContext);

        if (!TextUtils.isEmpty(title)) {
            button.setText(title);
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(null, drawable, null, null);
        button.setCompoundDrawablePadding((int) mResources.getDimension(R.dimen.card_btn_text_margin_top));

        button.setBackgroundDrawable(null);
        // getDimension yields pixels while setTextSize(float) reads sp, hence the
        // DisplayUtil.px2sp call.
        button.setTextSize(DisplayUtil.px2sp(mContext, mResources.getDimension(R.dimen.card_btn_text_size)));
        button.setTextColor(mResources.getColor(R.color.white));

        // Weight 1 lets buttons in the same container share its spare width equally when the
        // container lays out horizontally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        button.setClickable(true);
        button.setOnClickListener(onClickListener);
        button.setGravity(Gravity.CENTER);
        button.setId(tag);

        mBottomContainerLinely.addView(button, layoutParams);

        return button;
    }

    /**
     * 添加底部容器区域
     *
     * @param title 标题
     * @param resId 背景图片
     * @param tag   tag
     */
    public View addBottomContainerWithBackground(String title, int resId, int tag, View.OnClickListener onClickListener) {
        // The background resource gives the look; text colour and size are set only when there is
        // a title, so a button without one keeps the theme defaults.
        Button button = new Button(mContext);

        if (!TextUtils.isEmpty(title)) {
            button.setText(title);

            button.setTextColor(mResources.getColor(R.color.white));
            button.setTextSize(DisplayUtil.px2sp(mContext, mResources.getDimension(R.dimen.card_progress_text)));
        }

        button.setBackgroundResource(resId);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        int margin = (int) mResources.getDimension(R.dimen.common_content_margin50);
        // Side margins keep neighbouring buttons apart, so two adjacent buttons end up twice
        // common_content_margin50 apart.
        layoutParams.setMargins(margin, 0, margin, 0);
        button.setClickable(true);
        button.setOnClickListener(onClickListener);
        button.setGravity(Gravity.CENTER);
        button.setId(tag);

        mBottomContainerLinely.addView(button, layoutParams);

        return button;
    }

    /**
     * Works on the layout's fixed card_bottom_btn, not on buttons added to the bottom container;
     * mBtn is used without a null check.
     */
    public void setBottomBtnListener(View.OnClickListener listener) {
        mBtn.setOnClickListener(listener);
    }

    public void setBottomBtnVisible(int visible) {
        mBtn.setVisibility(visible);
    }

    public void setBottomBtnTxt(String txt) {
        if (StringUtil.isNotEmpty(txt)) {
            mBtn.setText(txt);
        }
    }

    /**
     * Skips a null or already empty container; clearBottomContainer does the same for the bottom
     * one.
     */
    public void clearCenterContainer() {
        if (mCenterContainerLinely != null && mCenterContainerLinely.getChildCount() != 0) {
            mCenterContainerLinely.removeAllViews();
        }
    }

    public void clearBottomContainer() {
        if (mBottomContainerLinely != null && mBottomContainerLinely.getChildCount() != 0) {
            mBottomContainerLinely.removeAllViews();
        }
    }
}
