/*
 * Shows a loading dialog with a spinning icon and an optional message. onCreate inflates the
 * layout, shows the message if one was given and starts a constant-speed rotation. setMessage can
 * change the text before or after the views exist. A back press notifies the dismiss listener
 * once, then falls through to the normal dialog handling.
 */
package com.raldefen.yinghuo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.dialoglistener.ProgressDialogListener;

public class CProgressDialog extends Dialog {

	private String message;
	private Context context;
	private TextView messageView;
	private Animation rotateAnimation;
	private ImageView loadingIcon;

	private ProgressDialogListener dismissListener;

	public CProgressDialog(Context context, String messageText) {
		super(context, R.style.dialog);
		this.context = context;
		this.message = messageText;

	}

	public void initViews() {

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.loading_data_dialog, null);
		setContentView(contentView);
		
		setCanceledOnTouchOutside(false);

		messageView = (TextView) contentView.findViewById(R.id.load_message);
		loadingIcon = (ImageView) contentView.findViewById(R.id.img_load);

		// A null message leaves the text view at the visibility its layout sets.
		if (message != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate1);
		// A linear interpolator keeps the spin speed even instead of easing in and out.
		rotateAnimation.setInterpolator(new LinearInterpolator());
		startRotation();
	}
	
	/**
	 * Needs initViews to have run first, since loadingIcon and rotateAnimation are set only there.
	 */
	public void startRotation()
	{
		loadingIcon.startAnimation(rotateAnimation);
	}
	
	public void setDismissListener(ProgressDialogListener listener){
		this.dismissListener = listener;
	}

	/**
	 * Before onCreate this only stores the text, which initViews then shows; a null message leaves
	 * the current text on screen.
	 */
	public void setMessage(String message) {

		this.message = message;
		if (this.message != null && messageView != null)
			messageView.setText(message);
	}
	
	

	@Override
	public void onBackPressed() {
		
		if(dismissListener!=null){
			dismissListener.onBack();
			// Cleared after the call, so the listener runs at most once even if the dialog is
			// shown and backed out of again.
			dismissListener = null;
		}
		
		// The default handling cancels the dialog when it is cancelable.
		super.onBackPressed();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
}
