/*
 * Edits the user's personal signature, limited to MAX_SIGNATURE_LENGTH characters. A TextWatcher
 * keeps a tip label showing how many characters remain. The old signature from the "persionSign"
 * extra is set after the watcher is attached, so the count is right as soon as the screen opens.
 * The top bar's right button checks that the signature is non-empty and within the limit, shows
 * progress, calls updateUserSign and finishes on success.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelUserManager;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 *编辑个性签名界面
 *
 */
public class ActivityModifySignature extends ActivityMBase{
	/**
	 * Shared by the remaining-character counter and the save check, so changing it moves both.
	 */
	final private int MAX_SIGNATURE_LENGTH = 30;
	
	private CommonTopBar mTopbar;
	private EditText mEditText = null;  
	private TextView mTextTips = null;
	
	private String mSignature;
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_signature);
		
		initView();
	}
	
	private void initView() {
		mEditText = (EditText) findViewById(R.id.edit_signature);
        mTextTips = (TextView)findViewById(R.id.edit_tip);
        mTopbar = (CommonTopBar) findViewById(R.id.common_top_bar);
        mTopbar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
			
			/** {@inheritDoc} */
			@Override
			public void rightClick() {
				mSignature = mEditText.getText().toString();
				if (mSignature != null && !mSignature.equals("")) {
					// A signature of exactly 30 characters is accepted; 31 or more shows
					// signature_too_long.
					if (mSignature.length() > MAX_SIGNATURE_LENGTH) {
						showStringMsg(R.string.signature_too_long);
					} else {
						// Progress is shown before the request because this callback's onStart is
						// empty.
						showProgress(getString(R.string.modifying));
						ModelUserManager.getInstance().updateUserSign(mSignature, new ModelCallback() {
							
							@Override
							public void onStart() {

                            }
							
							@Override
							public void onFinish(ModelData data) {
								dimissDialog();
								finish();
							}
							
							@Override
							public void onError(int errorcode, String errorMsg) {
								dimissDialog();
								showErrorMsg(errorcode, errorMsg);
							}
						});
						
						
					}
					
				} else {
					showStringMsg(R.string.input_signature_please);
				}
			}
		});
        
        mEditText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            	if (s != null) {
            		String text = s.toString();
            		if (text != null) {
            			// Shows the limit minus the current length; 12 characters display "18",
            			// and 35 display "-5", since nothing here stops typing past the limit.
            			mTextTips.setText(String.valueOf(MAX_SIGNATURE_LENGTH - text.length()));
					}
				}
                
            }

            public void beforeTextChanged(CharSequence s, int start, int count, 
                    int after){
            }

            public void onTextChanged(CharSequence s, int start, int before, int count){
            }
        }); 
        
        // The tip label changes only through the watcher, so with no old signature it keeps the
        // text set in the layout until the user types.
        String oldSig = getIntent().getExtras().getString("persionSign");
        
        if (oldSig != null && !oldSig.isEmpty()) {
			mEditText.setText(oldSig);
			// Places the cursor after the prefilled signature so typing continues at the end.
			Selection.setSelection(mEditText.getText(), oldSig.length());
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && mEditText != null && mEditText.hasFocus()) {
			showSoftKeyboard(mEditText);
		}
	}

	/**
	 * Focuses the field, then shows the keyboard 200 ms later from a Timer thread; the task
	 * cancels the timer after showing, ending its thread.
	 */
	private void showSoftKeyboard(final EditText v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(v, 0);
				timer.cancel();
			}
		}, 200L);
	}
	
}
