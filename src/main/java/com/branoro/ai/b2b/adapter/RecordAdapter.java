/*
 * Backs a chat-style message list with two senders: MIDEA rows use the left layout and USER rows
 * the right one. The add methods append a message and refresh the list, and clear empties it.
 * While no account is logged in, the first occurrence of the login word in a message becomes an
 * underlined link that opens ActivityLogin and finishes ActivityRecord when that is the host. User
 * rows also show the account's head image, or a default picture when no URL is stored.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.MideaImageLoader;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityRecord;
import com.branoro.ai.b2b.utilitys.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter
{
	private Context mContext;

	/**
	 * These values are stored in each RecordMsg and returned as the view type, which picks the row
	 * layout.
	 */
	public final static int MIDEA = 0;
	public final static int USER = 1;

	private List<RecordMsg> data;
	private LayoutInflater inflater;

	public RecordAdapter(Context ctx)
	{
		mContext = ctx;
		data = new ArrayList<RecordMsg>();
		inflater = LayoutInflater.from(ctx);
	}

	public void addMideaMsg(String str)
	{
		data.add(new RecordMsg(MIDEA, str));
		notifyDataSetChanged();
	}

	public void addUserMsg(String str)
	{
		data.add(new RecordMsg(USER, str));
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		RecordMsg msg = data.get(position);
		return msg.type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call, choosing the left or right layout by sender.
		View v =inflater.inflate(((getItemViewType(position)==MIDEA)?R.layout.record_list_item_left:R.layout.record_list_item_right), null);
		TextView item = (TextView)v.findViewById(R.id.user_text);
		String msg = data.get(position).msg;

		// The message is shown as plain text when an account is logged in or the message lacks the
		// login word.
		if (MainApplication.isAccountLogined() || !msg.contains("登录"))
		{
			item.setText(msg);

		}
		else
		{
			// Only the first occurrence is linked, and the span is two characters, the word's
			// length. For example, a message whose login word starts at index 2 is linked over
			// characters 2 to 4.
			int index = msg.indexOf("登录");
			SpannableString spannableString = new SpannableString(msg);
			spannableString.setSpan(new ClickableSpan()
			{
				@Override
				public void updateDrawState(TextPaint ds)
				{
					super.updateDrawState(ds);
					ds.setColor(mContext.getResources().getColor(R.color.color_link));
					//设置超链接下划线
					ds.setUnderlineText(true);
				}

				@Override
				public void onClick(View widget)
				{
					startLoginActivity();
				}
			}, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item.setText(spannableString);
			// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan,
			// so the link would not react.
			item.setMovementMethod(LinkMovementMethod.getInstance());
		}

		//当前是用户的消息时
		if (getItemViewType(position)==USER){
			ImageView photo = (ImageView)v.findViewById(R.id.user_photo);
			String strImageUrl = MainApplication.getUserHeadImageUrl();
			if (TextUtils.isEmpty(strImageUrl)){
				photo.setImageResource(R.drawable.user_photo_demo);
			}else{
				//加载网络图片
				MideaImageLoader.getInstanse(mContext).setImageSrc(photo,strImageUrl);
			}
		}
		return v;
	}

	private void startLoginActivity()
	{
		Intent login = new Intent(mContext, ActivityLogin.class);
		mContext.startActivity(login);
		// The login screen is started first. The host is finished only when it is an
		// ActivityRecord, so other hosts stay on the back stack.
		if (mContext instanceof ActivityRecord)
		{
			((ActivityRecord) mContext).finish();
		}
	}

	public void clear()
	{
		data.clear();
		notifyDataSetChanged();
	}

	class RecordMsg
	{
		int type;
		String msg;

		RecordMsg(int _type, String _msg)
		{
			type = _type;
			msg = _msg;
		}
	}
}
