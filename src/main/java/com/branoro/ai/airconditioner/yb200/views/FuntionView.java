/*
 * Builds a panel of function toggle buttons laid out in rows of four under a slide-handle image,
 * with every size scaled from a 750 by 1334 design. SetHeigt must run before setFuntionIteam,
 * because rate starts at zero and every height is multiplied by it. setFuntionIteam rebuilds all
 * child views and the button, label and line lists from a Funtion list. The other methods find
 * buttons by their tag, which is the function name, to change checked state, text, enabled state
 * and click listeners. The handler fades every label's alpha one step per message.
 */
package com.branoro.ai.airconditioner.yb200.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.branoro.ai.airconditioner.yb200.datas.Funtion;
import com.branoro.ai.airconditioner.yb200.utils.MetricsUtils;
import com.branoro.ai.b2b.R;

import java.util.ArrayList;

public class FuntionView extends LinearLayout {
	private ImageView imageView;// 滑条方块
	private ToggleButton button;
	public boolean isfisrt = false;
	private Context context;

	private int HEIGHT;
	private int HEIGHT_ONLINE;
	/**
	 * Fixed number of cells per row, used both to count rows and to map cell (i, j) to list index
	 * columnCount * i + j.
	 */
	private int columnCount = 4;
	float X_ACTION_DOWN;
	float X_ACTION_MOVE;
	float Y_ACTION_DOWN;
	float Y_ACTION_MOVE;
	LinearLayout layout;
	public int lineNumber;
	private View iView;
	private TextView textView;// 功能文本
	public boolean isTextVisible;
	private OnTouchChangeListener listener;
	private ArrayList<Funtion> funtionlists;// 功能集合
	private ArrayList<ToggleButton> buttons;// 承装功能按钮
	private ArrayList<TextView> textViews;// 承装功能文字
	private ArrayList<View> views;// 承装功能标题线
	/**
	 * Shared label alpha on a 0 to 255 scale, changed only by the handler.
	 */
	int alpha;//文字的透明度
	/**
	 * rate scales heights and sizes from SetHeigt's height and textrate scales text from its
	 * width; both stay 0 until SetHeigt is called.
	 */
	float rate,textrate;//各个控件的缩放系数
	private FuntionView funtionView;


	/*
	 * 消息处理：100 渐显文字，101 渐隐文字
	 */
	Handler handler = new Handler() {

		// Message 100 adds 3 to alpha and message 101 subtracts 3, each applied to all labels as
		// alpha / 255.
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				Log.i("watchi", "" + alpha);
				alpha = alpha + 3;
				// Values near the ends snap to them, so 246 becomes 255 and 9 becomes 0, which
				// keeps the alpha passed to setAlpha within 0 to 1.
				if (alpha >= 245) {
					alpha = 255;
				}
				for (TextView textView : textViews) {
					textView.setAlpha(alpha / 255f);
				}
				break;
			case 101:
				Log.i("watchi", "" + alpha);
				alpha = alpha - 3;
				if (alpha <= 10) {
					alpha = 0;
				}
				for (TextView textView : textViews) {
					textView.setAlpha(alpha / 255f);
				}
				break;
			default:
				break;
			}
		}
	};

	public FuntionView(Context context) {
		super(context);
		this.context = context;
	}

	public FuntionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}
	public void SetOnTouchChangeListener(OnTouchChangeListener listener) {
		this.listener = listener;
	}
	//依据实际情况初始化缩放系数
	public void SetHeigt(float hei,float wid){
		// For example a 1334 by 750 screen gives rate and textrate of 1, and a 2668 high screen
		// doubles every scaled height.
		rate=hei/1334f;
		textrate=wid/750f;
	}
	@SuppressLint("NewApi")
	private void initview(int position1, int position2) {
		// Overwrites the iView, button and textView fields, which the caller reads right after
		// each call.
		iView = LayoutInflater.from(context).inflate(R.layout.funtioniteam,
				null);
		button = (ToggleButton) iView.findViewById(R.id.funtionimageView1);
		textView = (TextView) iView.findViewById(R.id.funtiontextView1);
		//根据缩放系数修改大小
		LayoutParams param=(LayoutParams) button.getLayoutParams();
		// Buttons are square at 115 design units, for example 115 pixels when rate is 1.
		param.height=(int) (115f*rate);
		param.width=(int) (115f*rate);
	}

	boolean isTouch = true;// 是否可滑动
	
	public void setTouchable(boolean isTouch) {
		this.isTouch = isTouch;
	}

	/**
	 * Only records touch coordinates; returning false means the view does not consume the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			X_ACTION_DOWN = event.getX();
			Y_ACTION_DOWN = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			X_ACTION_MOVE = event.getX();
			Y_ACTION_MOVE = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float Y_distance = Y_ACTION_MOVE - Y_ACTION_DOWN;
			break;

		default:
			break;
		}
		return false;
	}

	// 设置功能列表
	public void setFuntionIteam(ArrayList<Funtion> funtionlistS) {
		funtionView = this;
		this.funtionlists = funtionlistS;
		// 获取列表数据
		int length = this.funtionlists.size();
		// Row count is the item count divided by four, rounded up.
		int rowCount = getNumber(length);
		lineNumber = rowCount;

		//设置自身高度
		if (rowCount == 1) {
			// Only one to four rows get a fixed total height; any other count keeps the previous
			// HEIGHT value.
			this.HEIGHT = (int) (315f*rate);
		} else if (rowCount == 2) {
			this.HEIGHT = (int) (600f*rate);
		} else if (rowCount == 3) {
			this.HEIGHT = (int) (800f*rate);
		} else if (rowCount == 4) {
			this.HEIGHT = (int) (900f*rate);
		}
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, HEIGHT);
		funtionView.setLayoutParams(params);
		funtionView.setOrientation(LinearLayout.VERTICAL);


        //初始化各承装组件的集合
		buttons = new ArrayList<ToggleButton>();
		// The lists and every child view are rebuilt here, so listeners and states set on earlier
		// buttons do not carry over to a new call.
		textViews = new ArrayList<TextView>();
		views = new ArrayList<View>();
		//设置各控件

		funtionView.removeAllViews();
		// The slide image is always the first child, above the filler strip and the rows.
		imageView = new ImageView(context);

		imageView.setBackgroundResource(R.drawable.slide);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		params2.topMargin = 15;
		funtionView.addView(imageView, params2);

        //根据行数设置补齐的白色方块
		if (rowCount == 3) {
			// The white strip sits between the slide image and the first row, and its height grows
			// with the row count.
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setBackgroundColor(Color.WHITE);
			LayoutParams params1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (40f*rate));
			funtionView.addView(linearLayout, params1);
		} else if (rowCount == 4) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setBackgroundColor(Color.WHITE);
			LayoutParams params1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (50f*rate));
			funtionView.addView(linearLayout, params1);
		}else if (rowCount == 2) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setBackgroundColor(Color.WHITE);
			LayoutParams params1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (30f*rate));
			funtionView.addView(linearLayout, params1);
		}

		

		for (int i = 0; i < rowCount; i++) {// 行

			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Sets a default height for the row; for two to four rows the params passed to addView
			// below replace it.
			setLayout(i, rowCount);
			for (int j = 0; j < columnCount; j++) {// 列
				// Cells past the last item get an empty layout with the same weight, so buttons in
				// a short last row keep the width of a full row.
				if ((columnCount * i + j) < length) {
					initview(i, rowCount);
					button.setBackgroundDrawable(getResources().getDrawable(
							funtionlists.get(columnCount * i + j).funtionDrawble));
					button.setTag(funtionlists.get(columnCount * i + j).funtionName);
					
					buttons.add(button);
					textView.setText(funtionlists.get(columnCount * i + j).funtionName);
					// Item views from the first row are left out of views, so setTextVisible and
					// setTextInvisible show or hide only the items in later rows; all labels are
					// still added to textViews.
					if (i != 0)
						views.add(iView);
					textViews.add(textView);

					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1);
					params3.gravity = Gravity.CENTER;
					layout.addView(iView, params3);
					
				} else {
					iView = new LinearLayout(getContext());

					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1);
					layout.addView(iView, params3);

				}
			}
				// Row heights per row count are 255, 250 and 210 design units for two, three and
				// four rows; one row keeps the 315 set by setLayout.
				if (rowCount == 3) {
					LayoutParams rowParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, (int) (250f*rate));
					funtionView.addView(layout, rowParams);
				} else if (rowCount == 4) {
					LayoutParams rowParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, (int) (210f*rate));
					funtionView.addView(layout, rowParams);
				}else if (rowCount == 2) {
					LayoutParams rowParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, (int) (255f*rate));
					funtionView.addView(layout, rowParams);
				} else
					funtionView.addView(layout);
		}

        //补齐底部区域
		if (lineNumber == 2) {
			// Only a two-row panel gets this bottom white strip.
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setBackgroundColor(Color.WHITE);
			LayoutParams params1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (50f*rate));
			funtionView.addView(linearLayout, params1);
		}

	}
//设置滑动条图片
	public void setSlideImageView(int i) {
		// Accepts only 0 and 1; any other value leaves the image unchanged.
		if (i == 0) {
			imageView.setBackgroundResource(R.drawable.slide);
		} else if (i == 1) {
			imageView.setBackgroundResource(R.drawable.slide_d);
		}
	}

	private void setLayout(int i, int position) {
		// Above four rows each row takes an equal share of HEIGHT, for example 900 over 5 gives
		// 180 each.
		switch (position) {
		case 1:
			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
					(int) (315f*rate));
			layout.setLayoutParams(params1);
			break;

		default:
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
					HEIGHT / position);
			layout.setLayoutParams(param);
			break;
		}
	}

	// 求有几行
	private int getNumber(int length) {
		// For example 5 items give 1 full row plus 1, so 2 rows, and 0 items give 0 rows.
		int position = 0;
		if ((length % columnCount) == 0)
			position = length / columnCount;
		else {
			position = length / columnCount;
			position = position + 1;
		}
		return position;
	}

	// 设置功能状态
	public void setStatus(String tag, boolean isChecked) {
		// Checks every button whose tag matches and sets status 1 or 0 on every Funtion with that
		// name; the inner loop repeats once per button but gives the same result.
		for (ToggleButton textView : buttons) {
			if (textView.getTag().toString().equals(tag)) {
				textView.setChecked(isChecked);
			}
			for (int i = 0; i < funtionlists.size(); i++) {
				if (tag.equals(funtionlists.get(i).funtionName)) {
					if (isChecked) {
						Log.i("查看icon", funtionlists.get(i).funtionName);
						funtionlists.get(i).status = 1;

					} else
						funtionlists.get(i).status = 0;
				}
			}
		}

	}
	

	/*
	 * 以下设置其他方面与slide无关
	 */

	// 滑动条显示隐藏
	public void setSlideImageViewVisible(boolean isVisible) {
		if (isVisible)
			imageView.setVisibility(View.VISIBLE);
		else
			imageView.setVisibility(View.INVISIBLE);
	}

	// 获取状态列表
	public ArrayList<Funtion> getStatueList() {
		// Returns a new list holding the same Funtion objects whose status is 1 and whose
		// funtionIcon is not 0.
		ArrayList<Funtion> funtionlists1 = new ArrayList<Funtion>();
		for (int i = 0; i < funtionlists.size(); i++) {
			Log.i("seelist", funtionlists.get(i).funtionName + ":"
					+ funtionlists.get(i).status);
			if (funtionlists.get(i).status == 1
					&& funtionlists.get(i).funtionIcon != 0) {
				funtionlists1.add(funtionlists.get(i));
			}
		}
		return funtionlists1;
	}

	// 修改button标题
	public void setToggleTextOn(String tag,String  Text) {
		for (ToggleButton textView : buttons) {
			if (textView.getTag().toString().equals(tag)) {
					textView.setText(Text);
					// The 5dp size is divided by textrate, so the text shrinks as the screen gets
					// wider.
					textView.setTextSize(MetricsUtils.Dp2Px(getContext(), 5f)/textrate);
					textView.setTextOn(Text);
					textView.setTextColor(Color.parseColor("#0687ff"));
			}
		}
		
	}
		/*
	 * 设置监听器
	 * 
	 */
	public void setOnCheckChangeListener(OnClickListener listener) {
		// Applies one listener to every button, so it must be called after setFuntionIteam has
		// built them.
		for (ToggleButton textView : buttons) {
			textView.setOnClickListener(listener);
		}
	}
		
	/**
	 * Attaches the listener only to buttons whose tag matches a name in list1.
	 */
	public void setListOnClickListener(OnClickListener listener,ArrayList<Funtion> list1) {
		for (ToggleButton textView : buttons) {
			for (Funtion funtion : list1) {
				if (textView.getTag().toString().equals(funtion.funtionName)) {
					textView.setOnClickListener(listener);
				}
			}
		}
	}	
	
	// 设置按钮不可用
	public void setAllButtonUnable() {
		// Disables only the checked buttons; setButtonAble re-enables one button by tag.
		for (ToggleButton tButton : buttons) {
			if (tButton.isChecked()){
				tButton.setEnabled(false);
			}
		}
	}
	
	public void setButtonAble(String tag){
		for (ToggleButton tButton : buttons) {
			if (tag.equals(tButton.getTag().toString()))
				tButton.setEnabled(true);
		}
	}

	
	public void setTextVisible() {
		// Shows all labels and the item views of every row after the first, and records the state
		// in isTextVisible.
		isTextVisible = true;
		for (TextView textViewst : textViews) {
			
			textViewst.setVisibility(View.VISIBLE);

		}
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
		Log.i("执行View控制", "显示");
	}
	public void setTextInvisible() {
		// Hides the same views with INVISIBLE, so the panel keeps its layout size.
		isTextVisible = false;
		for (TextView textViewst : textViews) {
			textViewst.setVisibility(View.INVISIBLE);

		}
		for (View view : views) {
			view.setVisibility(View.INVISIBLE);
		}

		Log.i("执行View控制", "隐藏");
	}
	

}
