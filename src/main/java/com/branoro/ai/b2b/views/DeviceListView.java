/*
 * A vertical scroll view that holds one FrameLayout slot for each adapter item, plus an optional
 * footer slot, inside a single LinearLayout child. setAdapter registers an observer and makes this
 * view the adapter's callback. It then builds slots for the current count and asks the adapter to
 * fill them. After that the adapter adds, removes or clears slots, and adds the footer, through
 * result codes sent to callBack. Scrolling is forwarded to a ScrollListener, and reaching the
 * bottom fires scrollToBottom once until completeLoad is called. Lifting a finger schedules a
 * pass, one second later, that tells the adapter which slots lie in the viewport.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.adapter.DeviceAdapter;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ViewCallback;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.DisplayUtil;

public class DeviceListView extends ScrollView implements ViewCallback,
		View.OnClickListener,View.OnTouchListener {

	private static final String TAG = "DeviceListView";
	private OnItemClickListener mOnItemClickListener;
	private Context mContext;
	private Resources mResources;
	private DeviceAdapter mAdapter;
	private int mAddHeight;
	private int mCardHeight;
	private LinearLayout mFragmentContainer;
	private LinearLayout.LayoutParams mLayoutParams;
	private int mMargin;
	private AdapterDataSetObserver mDataSetObserver;
	/**
	 * Visibility value last passed to setFooterViewVisible; while it is 0 (VISIBLE), a newly
	 * created footer keeps its default visibility.
	 */
	private int isParent;
	/**
	 * Set when the bottom is reached and cleared only by completeLoad, so scrollToBottom fires
	 * once for each load.
	 */
	private boolean loading = false;
	private boolean loadOnce;
	/**
	 * Viewport height last recorded by this instance.
	 */
	private int scrollViewHeight;
	private int mborderTop;
	private int mborderBottom;
	private int mSumItemHeight = 0;
	private int mItemHeight;

	public DeviceListView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public DeviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	private void initView() {
		mResources = mContext.getResources();
		mAddHeight = mResources.getDimensionPixelSize(R.dimen.card_add_height);
		mCardHeight = mResources.getDimensionPixelSize(R.dimen.card_height);
		mMargin = mResources.getDimensionPixelSize(R.dimen.common_content_margin30);
		// Vertical pitch of one slot: card height plus the top margin every slot gets. For
		// example, a 300 px card with a 30 px margin gives 330 px. checkVisibleItem uses this
		// pitch to estimate slot positions without measuring them.
		mItemHeight = mCardHeight + mMargin;
		mFragmentContainer = new LinearLayout(mContext);
		mFragmentContainer.setOrientation(LinearLayout.VERTICAL);

		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// This container is the scroll view's only child; onScrollChanged reads it back as
		// getChildAt(0) to get the content height.
		addView(mFragmentContainer, mLayoutParams);
		// onTouch always returns false, so registering it does not stop normal scrolling.
		setOnTouchListener(this);

	}

	public void setAdapter(DeviceAdapter adapter) {
		if (adapter != null) {
			this.mAdapter = adapter;
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mAdapter.setCallback(this);
			// Slots must exist before the adapter is told to fill them, so the observer and
			// callback are wired first.
			initFragmentLayout();
		}
	}

	private void initFragmentLayout() {
		int size = mAdapter.getCount();
		for (int i = 0; i < size; i++) {
			addFragmentLayout(i);
		}
		mAdapter.notifyData();
	}

	class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			refreshView();
		}

		@Override
		public void onInvalidated() {
		}
	}

	private void addFragmentLayout(int index) {
		FrameLayout frameLayout = new FrameLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mCardHeight);
		layoutParams.setMargins(mMargin, mMargin, mMargin, 0);
		// The id is offset by the index so each slot gets a distinct id, while the tag carries the
		// position that onClick reports.
		frameLayout.setId(2131558700 + index);
		frameLayout.setTag(index);
		frameLayout.setOnClickListener(this);
		// Inserting at the index, rather than appending, lets a slot added later land in front of
		// a footer that is already last.
		mFragmentContainer.addView(frameLayout, index, layoutParams);

	}

	private void addFooterFragmentLayout() {
		FrameLayout frameLayout = new FrameLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mAddHeight);
		layoutParams.setMargins(mMargin, mMargin, mMargin, 0);
		frameLayout.setId(R.id.labelbelongType);
		// tag 为 -1 表示增加 按钮
		frameLayout.setTag(-1);
		// This keyed tag lets setFooterViewVisible tell the footer apart from item slots, whose
		// keyed tag is never set here.
		frameLayout.setTag(R.id.labelbelongType, "footer");
		frameLayout.setOnClickListener(this);
		// Applies a visibility chosen before the footer existed.
		if (0 != isParent) {
			frameLayout.setVisibility(isParent);
		}
		mFragmentContainer.addView(frameLayout, layoutParams);
	}

	public void setFooterViewVisible(int visible) {
		if (null != mFragmentContainer) {
			// 是否是主设备
			this.isParent = visible;
			// The footer is expected to be the last child; it is only changed if its keyed tag
			// matches, so calling this before the footer is added just records the value.
			int footerIndex = mFragmentContainer.getChildCount() - 1;
			View layout = mFragmentContainer.getChildAt(footerIndex);
			if (layout != null && "footer".equals(layout.getTag(R.id.labelbelongType))) {
				layout.setVisibility(visible);
			}
			invalidate();
		}
	}

	private void resViewPosition(int initIndex) {
		// The minus one skips the last child, taken to be the footer. Tags are renumbered so
		// clicks report current positions. Example: with slots 0 to 3 plus a footer, removing slot
		// 1 retags the former slots 2 and 3 as 1 and 2.
		int size = mFragmentContainer.getChildCount() - 1;
		for (int i = initIndex; i < size; i++) {
			FrameLayout frameLayout = (FrameLayout) mFragmentContainer.getChildAt(i);
			frameLayout.setTag(i);
		}
	}

	@Override
	public void callBack(ModelData data) {
		// The result code picks the action: 2 adds an item slot, 1 removes the slot at the index
		// in data.data, 5 clears every slot, and 4 adds the footer. Any other code does nothing.
		int type = data.result;
		int index = 0;
		switch (type) {
		case 2:
			// The new slot goes at the adapter count minus two; for example, a count of 5 places
			// it at index 3. The adapter is then asked to fill only that slot.
			index = mAdapter.getCount() - 2;
			addFragmentLayout(index);
			mAdapter.notifyData(index);
			break;
		case 1:
			// data.data must hold an Integer, or the cast throws ClassCastException.
			index = (Integer) data.data;
			HelperLog.d("info", "remve index "+mFragmentContainer.getChildCount());
			if (mFragmentContainer.getChildAt(index)!=null) {
				mFragmentContainer.removeViewAt(index);
			}
			// Tags are renumbered even when no child existed at that index.
			resViewPosition(index);
			break;
		case 5:
			mFragmentContainer.removeAllViews();
			break;
		case 4:
			addFooterFragmentLayout();
			mAdapter.notifyFooterData();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (null != mOnItemClickListener) {
			// Item slots report their position; the footer reports -1.
			mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View current, int index);
	}
	
	
	
	private ScrollListener mListener;
	
	public interface ScrollListener{
		public void onAutoLoad(int l, int t, int oldl, int oldt);
		public void scrollToBottom();
		public void stopScroll(int scrollY);
	}
	
	public void setScrollListener(ScrollListener listener){
		this.mListener = listener;
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			HelperLog.d(TAG,"==================>getScrollY "+getScrollY()+" scrollViewHeight "+(getScrollY()+scrollViewHeight));
			checkVisibleItem();
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The one-second delay lets a fling settle before visibility is checked. The message
			// code is ignored by the handler.
			handler.sendEmptyMessageDelayed(100, 1000);
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(mListener!=null){
			mListener.onAutoLoad(l, t, oldl, oldt);
		}
		View view=getChildAt(0);  
		LinearLayout ll = (LinearLayout) view;
        //如果下拉到稍大于底部时，继续拉没有数据了，不在加载数据  
        //触发刷新事件  
		
        if(getMeasuredHeight()+t==ll.getMeasuredHeight()&&!loading) {  
        	// The bottom counts as reached only when viewport height plus scroll offset equals the
        	// content height exactly. While loading stays true, further scroll events at the
        	// bottom do not fire scrollToBottom again.
        	loading = true;
        	HelperLog.d(TAG, "start load");
        	if(mListener!=null){
        		mListener.scrollToBottom();
        	}
        }
	}
	
	
	/**
	 * Callers must call this after a bottom load finishes; otherwise scrollToBottom never fires
	 * again.
	 */
	public void completeLoad(){
		HelperLog.d(TAG, "complete");
		loading = false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(changed&&!loadOnce){
			// Records the viewport height on each layout change; checkVisibleItem uses it as the
			// window size.
			scrollViewHeight = getHeight();
		}
	}
	
	public void refreshView() {
		mFragmentContainer.invalidate();
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		// Focus requests from a WebView descendant are dropped, so a WebView gaining focus does
		// not make the scroll view jump to it.
		if (focused instanceof WebView) {
			return;
		}
		super.requestChildFocus(child, focused);
	}
	
	private void checkVisibleItem() {
		if (null != mFragmentContainer) {
			// Slot i is taken to span from i times mItemHeight up to (i+1) times mItemHeight. It
			// counts as visible when that span overlaps the range from scrollY to scrollY plus the
			// viewport height. Example: pitch 330, scrollY 500, viewport 1000. Slot 0 (0 to 330)
			// is hidden, slots 1 to 4 (330 to 1650) are visible, and slot 5 (1650 onward) is
			// hidden. The footer is tested with the same pitch.
			mSumItemHeight = 0;
			for (int i = 0; i < mFragmentContainer.getChildCount(); i++) {
				mborderTop = mSumItemHeight;
				mSumItemHeight+=mItemHeight;
				mborderBottom = mSumItemHeight;
				if(mborderBottom>getScrollY()&&mborderTop<getScrollY()+scrollViewHeight){
					HelperLog.d(TAG, "visible "+i);
					// The second argument is false for visible slots and true for slots outside
					// the viewport.
					mAdapter.getView(i, false, mFragmentContainer.getChildAt(i));
				}else{
					HelperLog.d(TAG, "unvisible "+i);
					mAdapter.getView(i, true, mFragmentContainer.getChildAt(i));
				}
			}
		}
	}

}
