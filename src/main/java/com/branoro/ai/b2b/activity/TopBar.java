/*
 * Custom action-bar title bar: inflates a layout with a back area, centre title, right text or
 * icon and a temporary icon, then offers setters that switch their visibility, text and images.
 * Two popup lists hang off it: a centre list opened from the title area and a right list dropped
 * below the right button, each paired with an open flag that its dismiss listener clears. Callers
 * build the popups with setOnCenterClickListener or setRightIconVisible before calling
 * toggleCenterPop or toggleRightPop, which do nothing while no popup exists. createTopBar wires a
 * ready-made instance into an activity's support action bar.
 */
package com.branoro.ai.b2b.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.views.MListPopupWindow;
import com.branoro.ai.b2b.activitys.views.MRListPopupWindow;
import com.branoro.ai.b2b.utility.MideaApplication;

import java.util.List;

public class TopBar extends LinearLayout {

    /**
     * Root container of the inflated layout; setTransparentBackground clears its colour.
     */
    private View mLayout;

    /** center 标题点击的View */
    private LinearLayout mLlCenter;

    /** 返回区Title（说明）：包含箭头，文字 */
    private LinearLayout mBackButton;

    /** 中间区Title */
    private TextView mTitle;

    /** 右侧区Title */
    private TextView mRightText;

    /** 返回区Title说明文字 */
    private TextView mLeftText;

    /** 图片切换 */
    private ImageView mTitleImageView;

    /** 左侧图片切换 */
    private ImageView mTitleLeftIcon;

    /** 右侧图片切换 */
    private ImageView mTitleRightIcon;

    /** 红点提示 */
    private ImageView mRedTip;

    /** 中间可滑动键图片切换 */
    private ImageView mSlidingIv;


    /** 确认按钮右侧临时图标隐藏区 */
    private ImageView  mTmpIcon;

    /**
     * Right-side container that receives the shared click listener and anchors the right popup.
     */
    private View mRightBtn;

    /**
     * Flipped by toggleCenterPop and reset to false by the centre popup's dismiss listener.
     */
    private boolean isCenterOpen;

    /**
     * Set true only when toggleRightPop shows the right popup; cleared only by that popup's
     * dismiss listener.
     */
    private boolean isRightOpen;

    /**
     * Null when the centre list has at most one entry, and then toggleCenterPop does nothing.
     */
    private MListPopupWindow mCenterPop;

    private MRListPopupWindow mRightPop;

    public static final int TITLE_POP_OPEN = 0;
    public static final int TITLE_POP_CLOSE = 1;

    public int mTitleState = TITLE_POP_OPEN;

	public TopBar(Context context) {
		super(context);
		init();
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();;
	}

	private void init(){
		// Inflates into this view itself, so the lookups below search the newly added children and
		// must run after it.
		inflate(getContext(), R.layout.top_bar, this);

        mLayout                 = findViewById(R.id.topLayout);
        mBackButton             = (LinearLayout)findViewById(R.id.back);
        mTitle                  = (TextView)findViewById(R.id.title);
        mRightText              = (TextView)findViewById(R.id.right_text);
        mLeftText               = (TextView)findViewById(R.id.skipText);
        mTitleImageView         = (ImageView)findViewById(R.id.title_image);
        mTitleLeftIcon          = (ImageView)findViewById(R.id.arrow_left);
        mTitleRightIcon         = (ImageView)findViewById(R.id.right_icon);
        mRedTip                 = (ImageView)findViewById(R.id.red_tip);
        mSlidingIv              = (ImageView)findViewById(R.id.iv_sliding);
        mLlCenter               = (LinearLayout)findViewById(R.id.ll_center);
        mRightBtn               = findViewById(R.id.title_right);
        mTmpIcon                = (ImageView)findViewById(R.id.tmp_icon);
	}

	public void setTransparentBackground(){
		mLayout.setBackgroundColor(Color.TRANSPARENT);
		// The shadow strip has no field and is looked up by id on each call.
		findViewById(R.id.iv_shadow).setBackgroundColor(Color.TRANSPARENT);
	}

	public void setTextColor(int color){}

    public void setRightBtnVisibility(int visibility){
    	mRightBtn.setVisibility(visibility);
    }
    public TextView getRightButton(){
        return mRightText;
    }

    /** 设置右侧临时图标 */
    public void setRightTmpIcon(int res){
        mTmpIcon.setImageResource(res);
        mTmpIcon.setVisibility(VISIBLE);
    }

    public void setRightTmpIconVisi(int visi){
        mTmpIcon.setVisibility(visi);
    }

    /** 是否显示左侧按钮，并设置默认左侧图标 */
    public void setBackButtonVisibility(int visible){
    	mBackButton.setVisibility(visible);
        mLeftText.setVisibility(visible);
        // Visibility is applied to the back area and its text first; only on VISIBLE are the
        // default back icon and label restored and the red tip hidden, so GONE or INVISIBLE leave
        // icon and label as they were.
        if(visible == VISIBLE){
            mTitleLeftIcon.setImageResource(R.drawable.topbar_back_selector);
            mRedTip.setVisibility(GONE);
            mLeftText.setText(R.string.title_back);
        }
    }

    public void setTitle(String text){
        setTitle(text,0);
    }

    /** 设置标题 */
    public void setTitle(String text,int homeList){

        // Null or empty text keeps the title shown before, while the arrow below is still updated.
        if(!TextUtils.isEmpty(text)){
            mTitle.setText(text);
        }
        // The sliding arrow shows only for more than one entry: homeList 2 shows it, 0 or 1 hides
        // it; the one-argument overload passes 0, so it always hides the arrow.
        if(homeList > 1){
            mSlidingIv.setVisibility(VISIBLE);
            mSlidingIv.setImageResource(R.drawable.topbar_sliding_open);
        }else{
            mSlidingIv.setVisibility(GONE);
        }

    }

    /** 参数1-点击回调，2-显示的list，3-各项的点击事件 */
    public void setOnCenterClickListener(OnClickListener l,List<String> list,MListPopupWindow.OnPopupWindowClickListener onItemClickListener){
        // A null click listener leaves any earlier listener on the centre area in place.
        if(l != null)
            mLlCenter.setOnClickListener(l);

        // Zero or one entry discards the popup; a null or longer list builds a popup only if none
        // exists, so an existing popup keeps its old data and item listener until changePopData is
        // called.
        if(list != null && list.size() <= 1){
            mCenterPop = null;
        }else if(mCenterPop == null){
            mCenterPop = new MListPopupWindow(getContext());
            mCenterPop.changeData(list,null);
            // Keeps the flag and arrow in step when the popup closes by itself, such as on an
            // outside touch.
            mCenterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isCenterOpen = false;
                    mSlidingIv.setImageResource(R.drawable.topbar_sliding_open);
                }
            });

            // The item listener is attached only when the popup is first built.
            if(onItemClickListener != null){
                mCenterPop.setOnPopupWindowClickListener(onItemClickListener);
            }
        }
    }

    public void changePopData(List<String> list){
         if(mCenterPop != null)
             mCenterPop.changeData(list,null);
    }

    public void toggleCenterPop(){

        if(mCenterPop == null) return;
        // Dismisses only if still showing; the arrow and flag are reset either way.
        if(isCenterOpen){
            if(mCenterPop.isShowing())
                mCenterPop.dismiss();

            mSlidingIv.setImageResource(R.drawable.topbar_sliding_open);
            isCenterOpen = false;
        }else{
            // Shown centred at the top of the window, pushed down by the topbar_pop_center_offsetY
            // dimension.
            if(!mCenterPop.isShowing())
                mCenterPop.showAtLocation(TopBar.this, Gravity.CENTER | Gravity.TOP, 0, (int) getContext().getResources().getDimension(R.dimen.topbar_pop_center_offsetY));

            mSlidingIv.setImageResource(R.drawable.topbar_sliding_close);
            isCenterOpen = true;
        }
    }

    public void setTipVisibility(int visible) {
        mRedTip.setVisibility(visible);
    }

    public void setTipImage(int image) {
        mRedTip.setImageResource(image);
    }

    public void setLeftIconVisible(int leftIcon) {
        mLeftText.setVisibility(GONE);
        mTitleLeftIcon.setImageResource(leftIcon);
    }

    public void setRightIconVisible(int rightIcon){
        setRightIconVisible(rightIcon,false,null,null);
    }


    public void setRightIconVisible(int rightIcon,boolean createPop,SimpleAdapter adapter,MRListPopupWindow.OnPopupWindowClickListener onItemClickListener){

        // Swaps the right text for the icon.
        mRightText.setVisibility(GONE);
        mTitleRightIcon.setVisibility(VISIBLE);
        mTitleRightIcon.setImageResource(rightIcon);
        // Any earlier right popup is dropped first, so passing createPop false removes it and
        // makes toggleRightPop do nothing.
        mRightPop = null;
        if(createPop) {
            mRightPop = new MRListPopupWindow(getContext(), adapter);
            if(onItemClickListener != null)
                mRightPop.setOnPopupWindowClickListener(onItemClickListener);
            mRightPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isRightOpen = false;
                }
            });
        }
    }

    public void toggleRightPop(){

        // Only opens; there is no close branch, so while open a call does nothing and the flag
        // returns to false only when the popup is dismissed.
        if(!isRightOpen){
            if(mRightPop != null && !mRightPop.isShowing()){
                isRightOpen = true;
                // The negative x offset shifts the dropdown left of the right button by the
                // topbar_pop_right_offsetX dimension.
                mRightPop.showAsDropDown(mRightBtn, -(int) getContext().getResources().getDimension(R.dimen.topbar_pop_right_offsetX), 0);
            }
        }

    }

    public void setTitleImageViewVisible(){
        // Replaces the text title with the image title.
        mTitle.setVisibility(GONE);
        mTitleImageView.setVisibility(VISIBLE);
    }

    /** 隐藏右侧文字，显示右侧图标 */
    public void setRightIconVisible(){

        mRightText.setVisibility(GONE);
        mTitleRightIcon.setVisibility(VISIBLE);
    }

    public void setRightText(String text){
        mRightText.setText(text);
    }

    public void setLeftText(String text){
         mLeftText.setText(text);
    }

    public void setLeftTextVisibility(int visible){
        mLeftText.setVisibility(visible);
    }

    public void setRightTextVisibility(int visible){
        mRightText.setVisibility(visible);
    }


    /** 设置右侧图标 */
    public void setRightIcon(int nResId) {

        mTitleRightIcon.setImageResource(nResId);

    }


    /** 设置左右侧按钮事件*/
    public void setButtonClickListener(OnClickListener l){
        // One listener serves the back area, the right button and the temporary icon, so it must
        // tell them apart by the clicked view; null leaves earlier listeners unchanged.
        if(l != null){
             mBackButton.setOnClickListener(l);
             mRightBtn.setOnClickListener(l);
             mTmpIcon.setOnClickListener(l);
        }
    }


    public void setMainPageButtonClickListener(OnClickListener l){
        // Attaches to the right text and right icon views themselves rather than to the right
        // container.
        if(l != null){
             mRightText.setOnClickListener(l);
             mTitleRightIcon.setOnClickListener(l);
        }
    }


    /** 参数1-Activity，2-标题，该方法可以直接使用，不用在设置其他参数。 */
    public static TopBar createTopBar(ActivityBase activity,String title,OnClickListener l){

        // Built with the application context rather than the activity's.
        TopBar mTopBar = new TopBar(MideaApplication.getApplication());
        mTopBar.setBackButtonVisibility(View.VISIBLE);
        mTopBar.setTitle(title);
        mTopBar.setButtonClickListener(l);
        final ActionBar actionBar = activity.getSupportActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM replaces the whole option mask, so the default title
        // and home views are hidden and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.common_screen_title));
        // Width fills the action bar and height wraps the bar's content.
        actionBar.setCustomView(mTopBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        actionBar.setDisplayShowCustomEnabled(true);

        return mTopBar;
    }
}
