/*
 * Base dialog that stores a title, button labels and click callbacks for subclasses to read, and
 * turns the back key into a dismiss followed by an optional notification; of those fields, only
 * mDismissDialog is read in this class.
 */
package com.branoro.ai.b2b.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class CMDialog extends Dialog {

	public interface ButtonOnClickListener {
		public void buttonOnClickListener(View v);
	}

	public interface DismissDialog {
		public void dismissDialog();
	}

	protected String mTitle;
	protected String mPositiveString;
	protected String mNegativeString;

	protected ButtonOnClickListener mPositiveButtonClickListener;
	protected ButtonOnClickListener mNegativeButtonClickListener;

	protected DismissDialog mDismissDialog;

	/**
	 * After this, a back press only closes the dialog and notifies nobody.
	 */
	public void clear() {
		mDismissDialog = null;
	}

	protected CMDialog(Context context) {
		super(context);
	}

	public CMDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Dismisses even if the dialog was made non-cancelable, because Dialog's own cancel path is
	 * bypassed; the callback runs after the dismiss.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
		if (mDismissDialog != null) {
			mDismissDialog.dismissDialog();
		}
	}

	public void setDismiss(DismissDialog mInterface) {
		mDismissDialog = mInterface;
	}

	public void setNegativeButton(ButtonOnClickListener mInterface) {
		mNegativeButtonClickListener = mInterface;
	}

	public void setPositiveButton(ButtonOnClickListener mInterface) {
		mPositiveButtonClickListener = mInterface;
	}

	/**
	 * This is an overload taking String, so it only stores mTitle and leaves the window title set
	 * through Dialog.setTitle(CharSequence) unchanged.
	 */
	public void setTitle(String label) {
		mTitle = label;
	}

}
