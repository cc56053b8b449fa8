/*
 * Starts password recovery from an account field that must hold an email address or a mobile
 * number. An email account triggers a reset request through ModelAccountManager, with a progress
 * dialog; a mobile-only account opens ActivityModifyMobilePsw for a result, and a successful
 * result closes this screen with RESULT_OK as well. The soft keyboard opens whenever the window
 * gains focus while the account field is focused.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utilitys.ChineseCharWatcher;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityForgetPsw extends ActivityMBase implements View.OnClickListener
{

	private EditText mEditAccount;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		findViewById(R.id.btn_next_step).setOnClickListener(this);
		mEditAccount = (EditText) findViewById(R.id.edit_account);
		mEditAccount.addTextChangedListener(new ChineseCharWatcher(mEditAccount));

	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged(hasFocus);
		// The keyboard is shown only when the window gains focus and the account field already has
		// focus.
		if (hasFocus && mEditAccount != null && mEditAccount.hasFocus())
		{
			showSoftKeyboard(mEditAccount);
		}
	}

	public void onClick( View v )
	{
		switch (v.getId())
		{

			case R.id.btn_next_step:
				// Surrounding spaces are trimmed, so an input of only spaces counts as empty.
				final String account = mEditAccount.getText().toString().trim();
				if (account.isEmpty())
				{
					showStringMsg(R.string.pls_input_account);
				} else if (!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account))
				{
					showStringMsg(R.string.account_format_incorrect);
				} else if (RegularManager.checkMailRegular(account))
				{
					// Reached when the mail check passes, including an account that also passes
					// the mobile check; the progress dialog opens on start and is dismissed on
					// error and on finish.
					ModelAccountManager.getInstance().resetEmailPsw(account, new ModelCallback()
					{
						@Override
						public void onStart()
						{
							showProgress(getString(R.string.sending));
						}

						@Override
						public void onError( int errorcode, String errorMsg )
						{
							showErrorMsg(errorcode, errorMsg);
							dimissDialog();
						}

						@Override
						public void onFinish( ModelData data )
						{
							showStringMsg(R.string.reset_email_toast_success);
							dimissDialog();
						}
					});
				} else
				{
					// Only accounts that pass the mobile check alone reach here; request code 101
					// is the one onActivityResult matches.
					Intent intent = new Intent( this, ActivityModifyMobilePsw.class);
					intent.putExtra("mobile_number", account);
					startActivityForResult(intent, 101);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// A cancelled or failed result keeps the user on this screen; only RESULT_OK is passed on
		// to this screen's caller.
		if (requestCode == 101 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftKeyboard( final EditText v )
	{
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		// The keyboard is requested 200 ms after focus is taken; the task runs on the Timer's own
		// thread and cancels the timer, so it runs once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(v,0);
				timer.cancel();
			}
		}, 200);
	}

}
