/*
 * Shows a modal loading indicator: a dialog whose layout holds an image that runs a loading
 * animation. onCreate builds the view, blocks dismissal by back press or outside touch, and
 * attaches the animation. It also hides any soft keyboard open for the window.
 */
package com.galravia.decoratehouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.galravia.decoratehouse.R;

public class ProgressDialog extends Dialog {

	/**
	 * Kept so onCreate can load the animation and reach the input method service.
	 */
	Context context;

	/**
	 * Uses the ValidateMobileDialog style when no theme is given.
	 */
	public ProgressDialog(Context context) {

		super(context, R.style.ValidateMobileDialog);
		this.context = context;
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected ProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_progress);

		// Because of this, the dialog closes only when code dismisses it.
		this.setCancelable(false);

		ImageView imageView = (ImageView) this
				.findViewById(R.id.dialog_progress);

		imageView.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.loading_animation));

		// hide the soft keyboard while the dialog is shown
		View view = getWindow().peekDecorView();

		// peekDecorView returns null if the window's view tree does not exist yet. In that case
		// the keyboard is left as it is.
		if (view != null) {

			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
	}

}
