/*
 * Builds a reusable top bar. init reads the CommonTopBar attributes, then initView inflates
 * common_top_bar under a status-bar-height spacer, sets up the left, right, extra and title views,
 * and builds the right dropdown menu. onClick routes taps: left runs its listener or finishes the
 * host Activity, right runs its listener or opens the dropdown, and the title toggles a centre
 * popup that gets its items from changePopData. While either popup is open, fadeBackActivity shows
 * the fade layer of ActivityMain or ActivityHomeInfo, and each popup's dismiss listener hides it
 * again. The title's maximum width is recomputed on every layout pass.
 */
package com.branoro.ai.b2b.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityHomeInfo;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.activitys.views.MListPopupWindow;
import com.branoro.ai.b2b.activitys.views.MRListPopupWindow;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonTopBar extends RelativeLayout implements View.OnClickListener {
    private View top;
    private View left, right;
    private ImageButton rightBut;
    private TextView rightTextBut;
    private ImageButton leftImgBut;
    private TextView leftTextBut;
    private ImageView rightTip;
    private ImageButton tmpBut;
    private TextView title;
    private MRListPopupWindow mRightPop;
    private MListPopupWindow mCenterPop;
    /**
     * View visibility constants read from the attributes, each defaulting to GONE, so any part not
     * set in XML starts hidden.
     */
    private int topVisiable, leftVisiable, rightVisiable, tmpVisiable;
    private String titleText;
    private Drawable leftButDrawable;
    private Drawable rightButDrawable;
    private Drawable tmpButDrawable;
    private CharSequence[] rightArray;
    private CharSequence[] centerArray;
    private String rightText;
    /**
     * Chooses the image button over the text button on the left; it stays false unless the left
     * side is VISIBLE in the attributes.
     */
    private boolean isLeftImgBut = false;
    /**
     * Chooses the text button over the image button on the right; it stays false unless the right
     * side is VISIBLE in the attributes.
     */
    private boolean isRightTextBut = false;
    private ButtonLeftClickListener buttonLeftClickListener;
    private ButtonRightClickListener buttonRightClickListener;
    /**
     * These open flags, not only isShowing, decide whether a tap opens a popup; the dismiss
     * listeners reset them to false.
     */
    private boolean isRightOpen;
    private boolean isCenterOpen;
    /**
     * Stored only; changePopData is where it is handed to the centre popup, so set it before
     * calling changePopData.
     */
    private MListPopupWindow.OnPopupWindowClickListener mCenterListener;
    private ButtonTmpClickListener buttonTmpClickListener;
    private int titleColor;
    /**
     * Icon resource ids that line up with rightArray by index; null means the menu rows get no
     * icon.
     */
    private int[] rightSrcArray;
    private boolean isWhiteStyle = false;

    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommonTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // In the layout editor nothing is inflated, so every child view field stays null there.
        if (!isInEditMode()) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CommonTopBar);
            // The numeric indices are positions within R.styleable.CommonTopBar, not attribute
            // ids, so they must follow the declared attribute order.
            topVisiable = typedArray.getInt(0, View.GONE);
            leftVisiable = typedArray.getInt(1, View.GONE);
            rightVisiable = typedArray.getInt(2, View.GONE);
            tmpVisiable = typedArray.getInt(3, View.GONE);
            titleText = typedArray.getString(7);
            leftButDrawable = typedArray.getDrawable(8);
            rightButDrawable = typedArray.getDrawable(9);
            tmpButDrawable = typedArray.getDrawable(10);
            rightArray = typedArray.getTextArray(11);
            centerArray = typedArray.getTextArray(13);
            rightText = typedArray.getString(6);
            // 0 stands for "no colour given"; initView then keeps the layout's colour, so a fully
            // transparent title colour cannot be set this way.
            titleColor = typedArray.getColor(15, 0);
            // Falls back to R.array.device_right_src when no icon array is given.
            int rightResourceId = typedArray.getResourceId(12, R.array.device_right_src);

            // Below KitKat the status-bar spacer is always hidden, whatever the attribute says.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                topVisiable = View.GONE;

            //获取右边本地Icon学习数组
            TypedArray ar = getContext().getResources().obtainTypedArray(rightResourceId);
            final int len = ar.length();
            // rightSrcArray is filled only when the icon array has exactly one entry per right
            // label. Otherwise it stays null, and initPopwindow shows the labels without icons.
            if (rightArray != null && len == rightArray.length) {
                rightSrcArray = new int[len];
                for (int i = 0; i < len; i++) {
                    rightSrcArray[i] = ar.getResourceId(i, 0);
                }
            }

            ar.recycle();

            // When the right side is hidden the flag stays false, so initView still shows the
            // image button inside the hidden container.
            if (rightVisiable == View.VISIBLE) {
                isRightTextBut = typedArray.getBoolean(5, false);
            }
            if (leftVisiable == View.VISIBLE) {
                isLeftImgBut = typedArray.getBoolean(4, false);
            }
            typedArray.recycle();
            initView();
        }
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.common_top_bar, null);
        left = view.findViewById(R.id.top_bar_left);
        right = view.findViewById(R.id.top_bar_right);
        title = (TextView) view.findViewById(R.id.top_bar_title);
        leftTextBut = (TextView) view.findViewById(R.id.top_bar_left_def);
        leftImgBut = (ImageButton) view.findViewById(R.id.top_bar_left_img);
        rightTextBut = (TextView) view.findViewById(R.id.top_bar_right_text);
        rightBut = (ImageButton) view.findViewById(R.id.top_bar_right_but);
        rightTip = (ImageView) view.findViewById(R.id.top_bar_right_tips);
        tmpBut = (ImageButton) view.findViewById(R.id.top_bar_tmp_but);
        top = view.findViewById(R.id.margin_view);
        // The spacer height equals the status bar height, so a VISIBLE spacer pushes the bar's
        // content below the status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.getStatusBarHeight(getContext())
        );
        top.setLayoutParams(layoutParams);

        if (leftButDrawable != null) {
            leftImgBut.setImageDrawable(leftButDrawable);
        }
        if (rightButDrawable != null) {
            rightBut.setImageDrawable(rightButDrawable);
        }
        if (tmpButDrawable != null) {
            tmpBut.setImageDrawable(tmpButDrawable);
        }
        // Applied only when nonzero, which leaves the inflated layout's own colour in place
        // otherwise.
        if (titleColor != 0) {
            title.setTextColor(titleColor);
        }
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        top.setVisibility(topVisiable);
        left.setVisibility(leftVisiable);
        right.setVisibility(rightVisiable);
        tmpBut.setVisibility(tmpVisiable);

        //右侧按钮的处理
        if (isRightTextBut) {
            rightBut.setVisibility(View.GONE);
            rightTextBut.setVisibility(View.VISIBLE);
            rightTextBut.setText(rightText);
        } else {
            rightBut.setVisibility(View.VISIBLE);
            rightTextBut.setVisibility(View.GONE);
        }
        //左侧按钮处理
        if (isLeftImgBut) {
            leftTextBut.setVisibility(View.GONE);
            leftImgBut.setVisibility(View.VISIBLE);
        } else {
            leftTextBut.setVisibility(View.VISIBLE);
            leftImgBut.setVisibility(View.GONE);
        }

        // Clicks are taken on the left and right containers, not the inner buttons, so onClick
        // matches on the container ids.
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        tmpBut.setOnClickListener(this);
        title.setOnClickListener(this);

        // inflated without a parent, the bar loses its layout's full width unless it is given here
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Both calls need the child views found above. The width calculation here runs before
        // layout, so it works with widths of 0; onLayout repeats it once real sizes exist.
        initPopwindow();
        calcTitleMaxWidth();

    }


    /**
     * Shows the status-bar spacer even where init hid it below KitKat.
     */
    public void showMarginTop() {
        top.setVisibility(View.VISIBLE);
    }

    public void hideMarginTop() {
        top.setVisibility(View.GONE);
    }

    /**
     * Replaces the right menu labels and icons and rebuilds the right popup. If the icon count
     * differs from the label count, the previous rightSrcArray is kept and used by index. This
     * class does not copy the earlier item listener to the new popup, so call
     * setOnRightItemClickListener again afterwards.
     */
    public void setRightArray(int arrayTextResId, int arraySrcId) {
        rightArray = getContext().getResources().getTextArray(arrayTextResId);
        //获取右边本地Icon学习数组
        TypedArray ar = getContext().getResources().obtainTypedArray(arraySrcId);
        final int len = ar.length();
        if (rightArray != null && len == rightArray.length) {
            rightSrcArray = new int[len];
            for (int i = 0; i < len; i++) {
                rightSrcArray[i] = ar.getResourceId(i, 0);
            }
        }
        ar.recycle();
        initPopwindow();
    }

    /**
     * Shows the second left text only when both text and listener are non-null; otherwise it is
     * hidden. The width calculation is repeated because a wider left side narrows the title.
     */
    public void setLeftSecond(String text, View.OnClickListener clickListener) {
        TextView leftSecond = (TextView) findViewById(R.id.top_bar_left_second);
        if (text != null && clickListener != null) {
            leftSecond.setVisibility(VISIBLE);
            leftSecond.setText(text);
            if (clickListener != null) {
                leftSecond.setClickable(true);
                leftSecond.setOnClickListener(clickListener);
            }
            calcTitleMaxWidth();
        } else {
            leftSecond.setVisibility(GONE);
        }
    }

    /**
     * State for calcTitleMaxWidth: the time of the last call in milliseconds, a counter for calls
     * in quick succession, and the last max width applied (-1 means none yet).
     */
    long lastCalcTime = 0;
    int calcCountInShortTime = 0;
    int lastMax = -1;

    /**
     * Keeps the centred title clear of the wider side bar. Both sides reserve the larger of the
     * two widths. For example, with left 120, right 80 and bar 1080 px, l becomes 120 and max =
     * 1080 - 240 = 840. If called within 2 ms of the previous call while the counter is above 10,
     * it only resets the counter and returns.
     */
    private void calcTitleMaxWidth() {
        if (System.currentTimeMillis() - lastCalcTime < 2 && calcCountInShortTime > 10) {
            lastCalcTime = System.currentTimeMillis();
            calcCountInShortTime = 0;
            return;
        }
        if (System.currentTimeMillis() - lastCalcTime > 2) {
            calcCountInShortTime = 0;
        }
        lastCalcTime = System.currentTimeMillis();
        int l = left.getWidth();
        int r = right.getWidth();
        int width = getWidth();
        if (l <= r) {
            l = r;
        }
        int max = width - l * 2;
        // setMaxWidth requests a new layout, and this runs from onLayout. Re-applying an unchanged
        // value on every pass would keep scheduling layouts.
        if (max != lastMax) {
            title.setMaxWidth(max);
            lastMax = max;
        }
    }

    /**
     * Child widths are only known after layout, so the title limit is recalculated here.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        calcTitleMaxWidth();
    }

    /**
     * Does nothing when there are no right labels, and then mRightPop stays null. Each label
     * becomes a row map with "img" set to the icon id at the same index, or 0 when there is none,
     * and "txt" set to the label. SimpleAdapter binds these to iv_icon and tv_title. With three
     * labels and no icons, for example, all three rows get img 0.
     */
    private void initPopwindow() {
        if (rightArray != null && rightArray.length > 0) {
            List<Map<String, Object>> list = new ArrayList<>();
            int index = 0;
            for (CharSequence s : rightArray) {
                Map<String, Object> map = new HashMap<>();
                map.put("img", rightSrcArray != null && index < rightSrcArray.length ? rightSrcArray[index] : 0);
                map.put("txt", s);
                list.add(map);
                index++;
            }

            SimpleAdapter adapter = new SimpleAdapter(
                    getContext(),
                    list,
                    R.layout.pop_menu_item_type2,
                    new String[]{"img", "txt"},
                    new int[]{R.id.iv_icon, R.id.tv_title}
            );

            mRightPop = new MRListPopupWindow(getContext(), adapter);
            // Dismissal by any route clears the open flag and hides the fade layer, so the next
            // right tap can open the menu again.
            mRightPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isRightOpen = false;
                    fadeBackActivity(1F);
                }
            });
        }
    }

    /**
     * Switches the bar between white and default colours and stores the choice, so initCenterPop
     * can apply it to a popup created later. The title's arrow drawable is set only when a centre
     * popup exists. setCompoundDrawables needs explicit bounds, hence the intrinsic size. The
     * padding is 16 px, not dp.
     */
    public void changeStyle(boolean whtie) {
        isWhiteStyle = whtie;
        if (whtie) {
            title.setTextColor(0xFFFFFFFF);
            leftImgBut.setImageResource(R.drawable.top_bar_left_record_select);
            leftTextBut.setTextColor(getResources().getColor(R.color.white));
            rightBut.setImageResource(R.drawable.top_bar_right_add_select);
            if (mCenterPop != null) {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.topbar_sliding_selector_select);
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
                        rightDrawable.getIntrinsicHeight());  //现实设置这个L,T,R,B四个参数就能显示图片
                title.setCompoundDrawables(null, null, rightDrawable, null);
                title.setCompoundDrawablePadding(16);
            }
        } else {
            title.setTextColor(getResources().getColor(R.color.topbar_title_text_color));
            leftImgBut.setImageResource(R.drawable.top_bar_left_record);
            leftTextBut.setTextColor(getResources().getColor(R.color.topbar_title_text_color));
            rightBut.setImageResource(R.drawable.top_bar_right_add);
            if (mCenterPop != null) {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.topbar_sliding_selector);
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
                        rightDrawable.getIntrinsicHeight());  //现实设置这个L,T,R,B四个参数就能显示图片
                title.setCompoundDrawables(null, null, rightDrawable, null);
                title.setCompoundDrawablePadding(16);
            }
        }
    }

    /**
     * Needs a non-empty centerArray and creates the popup only once. It then calls changeStyle,
     * because the title arrow is drawn only when mCenterPop is non-null.
     */
    private void initCenterPop() {
        HelperLog.i("DDDDD", "initCenterPop()");
        HelperLog.e("DDDDD", "DEFAEF", new Throwable());
        if (centerArray == null || centerArray.length == 0) {
            return;
        }
        if (mCenterPop == null) {
            isCenterOpen = false;
            mCenterPop = new MListPopupWindow(getContext());
            // Dismissal clears the open flag and title selection and hides the fade layer.
            mCenterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isCenterOpen = false;
                    title.setSelected(false);
                    fadeBackActivity(1F);
                }
            });
            changeStyle(isWhiteStyle);
        }
    }

    /**
     * Removes the title arrow and drops the popup, so the next toggleCenterPop or changePopData
     * creates a new one.
     */
    public void releaseCenterPop() {
        title.setCompoundDrawables(null, null, null, null);
        dismissCenterPop();
    }

    /**
     * Sets the field to null even when the popup was not showing.
     */
    public void dismissCenterPop() {
        if (mCenterPop != null) {
            if (mCenterPop.isShowing()) {
                mCenterPop.dismiss();
            }
        }
        mCenterPop = null;
    }

    public void setOnCenterItemClickListener(MListPopupWindow.OnPopupWindowClickListener onCenterItemClickListener) {
        this.mCenterListener = onCenterItemClickListener;
    }

    /**
     * Requires mRightPop, which exists only when right labels came from the attributes or
     * setRightArray; otherwise this throws NullPointerException.
     */
    public void setOnRightItemClickListener(MRListPopupWindow.OnPopupWindowClickListener onRightItemClickListener) {
        this.mRightPop.setOnPopupWindowClickListener(onRightItemClickListener);
    }

    /**
     * A set left or right listener replaces the default action: finishing the host Activity, or
     * opening the right menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left:
                if (buttonLeftClickListener != null) {
                    buttonLeftClickListener.leftClick();
                } else {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
                break;
            case R.id.top_bar_right:
                if (buttonRightClickListener != null) {
                    buttonRightClickListener.rightClick();
                } else {
                    toggleRightPop();
                }
                break;
            case R.id.top_bar_tmp_but:
                if (buttonTmpClickListener != null) {
                    buttonTmpClickListener.tmpClick();
                }
                break;
            case R.id.top_bar_title:
                toggleCenterPop();
                break;
            default:
                break;
        }
    }

    /**
     * Only opens the menu; closing happens through the popup's own dismissal, which resets
     * isRightOpen. The negative x offset shifts the menu left of the right container by
     * topbar_pop_right_offsetX.
     */
    private void toggleRightPop() {
        if (!isRightOpen && mRightPop != null && !mRightPop.isShowing()) {
            isRightOpen = true;
            mRightPop.showAsDropDown(
                    right,
                    -(int) getContext().getResources().getDimension(R.dimen.topbar_pop_right_offsetX),
                    0
            );
            fadeBackActivity(0.6F);
        }
    }

    /**
     * Copies data into centerArray, reusing the array when the length matches, then creates the
     * centre popup if needed and loads it. An empty list on the first call creates no popup, so
     * the data and listener are not applied. data must not be null.
     */
    public void changePopData(List<String> data, List<Integer> imageResIds) {
        HelperLog.i("ActivityMain", "changePopData:" + data);
        if (centerArray == null || centerArray.length != data.size()) {
            centerArray = new String[data.size()];
        }
        data.toArray(centerArray);
        initCenterPop();
        if (mCenterPop != null) {
            mCenterPop.changeData(data, imageResIds);
            mCenterPop.setOnPopupWindowClickListener(mCenterListener);
        }
    }

    /**
     * Creates the popup on demand when items exist. Which branch runs depends on isCenterOpen, not
     * on isShowing. Opening selects the title, so its drawable can show the open state, and fades
     * the background.
     */
    public void toggleCenterPop() {
        if (mCenterPop == null) {
            initCenterPop();
        }
        if (mCenterPop != null) {
            if (isCenterOpen) {
                if (mCenterPop.isShowing()) {
                    mCenterPop.dismiss();
                }
                isCenterOpen = false;
                title.setSelected(false);
            } else {
                if (!mCenterPop.isShowing()) {
                    mCenterPop.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
                            (int) getContext().getResources().getDimension(R.dimen.topbar_pop_center_offsetY));
                }
                isCenterOpen = true;
                title.setSelected(true);
                fadeBackActivity(0.6F);
            }
        }
    }


    /**
     * The context must be an Activity, or the cast throws. Only alpha exactly 1 hides the fade
     * layer; any other value shows it, and the number is not used as an opacity. Activities other
     * than ActivityMain and ActivityHomeInfo get no fade.
     */
    private void fadeBackActivity(float alpha) {
        Activity activity = (Activity) getContext();
        String activityName = activity.getComponentName().getClassName();

        //根据具体的Activity找到对应的FadeLayer进行处理
        if (activityName.equals(ActivityMain.class.getName())) {
            Animation anim;
            int fadeLayerVisibility;
            if (alpha == 1F) {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_layer_hide);
                fadeLayerVisibility = View.INVISIBLE;
            } else {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_layer_show);
                fadeLayerVisibility = View.VISIBLE;
            }
            ActivityMain.fadeLayer.setVisibility(fadeLayerVisibility);
            ActivityMain.fadeLayer.startAnimation(anim);
        } else if (activityName.equals(ActivityHomeInfo.class.getName())) {
            Animation anim;
            int fadeLayerVisibility;
            if (alpha == 1F) {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_layer_hide);
                fadeLayerVisibility = View.INVISIBLE;
            } else {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_layer_show);
                fadeLayerVisibility = View.VISIBLE;
            }
            ActivityHomeInfo.fadeLayer.setVisibility(fadeLayerVisibility);
            ActivityHomeInfo.fadeLayer.startAnimation(anim);
        }

    }

    public void setRightButDrawable(int resId) {
        rightBut.setImageResource(resId);
    }

    /**
     * Switches the right side to text mode. setRightButDrawable does not switch it back.
     */
    public void setRightButText(int stringId) {
        rightTextBut.setText(stringId);
        rightTextBut.setVisibility(VISIBLE);
        rightBut.setVisibility(GONE);
    }

    /**
     * Sets the visibility of the whole left container, so both left buttons are affected.
     */
    public void showLeftBut(int visiable) {
        left.setVisibility(visiable);
    }

    public void showRightBut(int visiable) {
        right.setVisibility(visiable);
    }

    public int getRightVisiable() {
        return right.getVisibility();
    }

    public void showTmpBut(int visiable) {
        tmpBut.setVisibility(visiable);
    }


    public void setTitle(int temp) {
        title.setText(temp);
    }

    public void setTitle(String temp) {
        title.setText(temp);
    }

    public void showRightTip(int visibility) {
        rightTip.setVisibility(visibility);
    }


    public void setButtonLeftClickListener(ButtonLeftClickListener buttonLeftClickListener) {
        this.buttonLeftClickListener = buttonLeftClickListener;
    }

    public void setButtonTmpClickListener(ButtonTmpClickListener buttonTmpClickListener) {
        this.buttonTmpClickListener = buttonTmpClickListener;
    }

    public void setButtonRightClickListener(ButtonRightClickListener buttonRightClickListener) {
        this.buttonRightClickListener = buttonRightClickListener;
    }

    /**
     * 设置背景透明
     */
    public void setBgTransable() {
        // Child 0 is the bar view that initView adds as the only child; colour 0 is fully
        // transparent.
        getChildAt(0).setBackgroundColor(0);
    }

    /**
     * Set through setButtonLeftClickListener, it replaces the default finish of the host Activity.
     */
    public interface ButtonLeftClickListener {
        void leftClick();
    }

    public interface ButtonRightClickListener {
        void rightClick();
    }

    public interface ButtonTmpClickListener {
        void tmpClick();
    }
}
