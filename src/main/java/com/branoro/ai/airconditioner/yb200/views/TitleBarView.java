package com.branoro.ai.airconditioner.yb200.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

/**
 * 重用的标题栏布局，这里我们可以自己定义一些需要的组件，比如左右按钮或动画等
 */
public class TitleBarView extends FrameLayout{

    /**
	 * 标题标签
	 */
	private TextView text_title;
	
	/**
	 * 左边按钮
	 */
	private Button button_left;
	
	/**
	 * 右边按钮
	 */
	private Button button_right;

	/**
	 * All three constructors end in init, so every instance inflates and owns its own title and
	 * buttons.
	 */
	public TitleBarView(Context context) {
		super(context);
		init(context,null,0);;
	}
	
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs,0);;
	}
	
	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs,defStyle);;
	}

	/**
	 * Every setter below dereferences these fields. The three lookups must stay after the inflate,
	 * because before it the children do not exist and findViewById returns null.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		//在构造函数中将XML中的布局文件加载出来   
        View.inflate(context, R.layout.layout_title_bar, this);
        text_title = (TextView)findViewById(R.id.text_title);
		button_left = (Button)findViewById(R.id.button_left);
		button_right = (Button)findViewById(R.id.button_right);
	}

    /**
     * 设置标题文字内容
     * @param resId - 资源ID
     * @return void
     */
	public void setTitleText(int resId){
		text_title.setText(resId);
	}
	
	/**
	 * 设置标题文字内容
	 * @param text - 文件内容 
	 * @return void
	 */
	public void setTitleText(String text){
		text_title.setText(text);
	}
	
	/**
	 * 设置标题文字大小
	 * @param size - 大小 
	 * @return void
	 */
	public void setTitleTextSize(float size){
		text_title.setTextSize(size);
	}
	
	/**
	 * 设置标题文字颜色
	 * @param color - 颜色 
	 * @return void
	 */
	public void setTitleTextColor(int color){
		text_title.setTextColor(color);
	}
	
	/**
	 * 设置左边按钮的文字内容
	 * @param resId - 资源ID
	 * @return void
	 */
	public void setLeftText(int resId){
		button_left.setText(resId);
	}
	
	/**
	 * 设置左边按钮的文字内容
	 * @param text - 文字内容
	 * @return void
	 */
	public void setLeftText(String text){
		button_left.setText(text);
	}
	
	/**
	 * 设置左边按钮的文字颜色
	 * @param color - 文字颜色
	 * @return void
	 */
	public void setLeftTextColor(int color){
		button_left.setTextColor(color);
	}
	
	/**
	 * 设置左边按钮的左icon
	 * @param resId - 资源ID
	 * @return void
	 */
	public void setLeftIcon(int resId){
		// A resource id of 0 leaves that side empty. So this call also clears any top, right or
		// bottom drawable, and passing 0 removes the left icon as well.
		button_left.setCompoundDrawablesWithIntrinsicBounds(resId,0,0,0);
	}
	
	/**
	 * 设置左边按钮的可见性
	 * @param visible - 是否可见
	 * @return void
	 */
	public void setLeftVisible(boolean visible){
		// Hiding uses GONE, so the left button gives up its space. The right button uses INVISIBLE
		// and keeps its space.
		if(visible)
            button_left.setVisibility(View.VISIBLE);
		else
            button_left.setVisibility(View.GONE);
	}
	
	/**
	 * 设置左边按钮的点击事件
	 * @param listener - 点击侦听
	 * @return void
	 */
	public void setOnLeftButtonClickListener(OnClickListener listener){
		button_left.setOnClickListener(listener);
	}

	/**
	 * 设置右边按钮的文字内容
	 * @param resId - 资源ID
	 * @return void
	 */
	public void setRightText(int resId){
		button_right.setText(resId);
	}

    /**
     * 设置右边按钮的文字内容
     * @param text - 文字内容
     * @return void
     */
    public void setRightText(String text){
        button_right.setText(text);
    }

    /**
     * 设置右边按钮的文字颜色
     * @param color - 文字颜色
     * @return void
     */
    public void setRightTextColor(int color){
        button_right.setTextColor(color);
    }

    /**
     * 设置右边按钮的背景图标
     * @param resId - 资源ID
     * @return void
     */
    public void setRightIcon(int resId){
        // This replaces the whole button background. setLeftIcon only sets a compound drawable
        // next to the text.
        button_right.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /**
     * 设置右边按钮的点击是否可用
     * @param clickable - 点击是否可用
     * @return void
     */
    public void setRightClickable(boolean clickable){
        button_right.setClickable(clickable);
    }

    /**
     * 设置右边按钮的可见性
     * @param visible - 是否可见
     * @return void
     */
    public void setRightVisible(boolean visible){
        // INVISIBLE keeps the right button's space in the layout while it is hidden.
        if(visible)
            button_right.setVisibility(View.VISIBLE);
        else
            button_right.setVisibility(View.INVISIBLE);
    }

	/**
	 * 设置右边按钮的点击事件
	 * @param listener - 点击侦听
	 * @return void
	 */
	public void setOnRightButtonClickListener(OnClickListener listener){
		button_right.setOnClickListener(listener);
	}
	
	/**
	 * Gets the text_title.
	 *
	 * @return the text_title.
	 */
	public TextView getText_title() {
		return text_title;
	}

	/**
	 * Sets the text_title.
	 *
	 * @param text_title The text_title to set.
	 */
	public void setText_title(TextView text_title) {
		// This only swaps the field. The passed view is not added to this layout, and later
		// setters act on it instead of the inflated one.
		this.text_title = text_title;
	}

	/**
	 * Gets the button_left.
	 *
	 * @return the button_left.
	 */
	public Button getButton_left() {
		return button_left;
	}

	/**
	 * Sets the button_left.
	 *
	 * @param button_left The button_left to set.
	 */
	public void setButton_left(Button button_left) {
		this.button_left = button_left;
	}

	/**
	 * Gets the button_right.
	 *
	 * @return the button_right.
	 */
	public Button getButton_right() {
		return button_right;
	}

	/**
	 * Sets the button_right.
	 *
	 * @param button_right The button_right to set.
	 */
	public void setButton_right(Button button_right) {
		this.button_right = button_right;
	}
}
