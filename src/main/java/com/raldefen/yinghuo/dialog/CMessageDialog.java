/*
 * Shows a message dialog in one of two layouts, chosen by which constructor is used. The
 * constructors that take the context first only store values and leave mode at 0, so onCreate
 * calls initViews. initViews inflates the standard layout with an optional title and up to three
 * buttons. The constructor that takes the message first builds an up/down button layout at once
 * and sets mode to 1, so onCreate does not inflate over it. In both layouts, clicks go through the
 * inner clickListener to doLeft, doRight or doMiddle.
 */
package com.raldefen.yinghuo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 弹出一个对话框的工具类
 * 
 */

public class CMessageDialog extends Dialog {

	private String message, leftText, rightText, middleText,title;
	private DialogClickListener listener;
	private Context context;
	private Class<?> targetClass;
	private TextView messageView;
	private boolean cancelable;
	private int mode; // 0：普通布局，在onCreate中初始化；1：上下按钮布局，在构造方法中初始化

	/**
	 * The five-argument form is cancelable and has no title or middle button.
	 */
	public CMessageDialog(Context context, String message, String leftText, String rightText,
			DialogClickListener listener) {
		this(context, message, leftText, rightText, listener, true);
	}

	public CMessageDialog(Context context, String message, String leftText, String rightText,
			DialogClickListener listener, boolean cancelable, String title) {
		super(context, R.style.dialog3);
		this.context = context;
		this.listener = listener;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.cancelable = cancelable;
		this.title = title;
	}
	
	/**
	 * This form takes no title, so the title bar keeps its layout visibility.
	 */
	public CMessageDialog(Context context, String message, String leftText, String rightText,
			DialogClickListener listener, boolean cancelable) {
		super(context, R.style.dialog3);
		this.context = context;
		this.listener = listener;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.cancelable = cancelable;
	}
	
	/**
	 * This form adds a middle button label but no title.
	 */
	public CMessageDialog(Context context, String message, String leftText, String rightText,
			String middleText, DialogClickListener listener, boolean cancelable) {
		super(context, R.style.dialog3);
		this.context = context;
		this.listener = listener;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.middleText = middleText;
		this.cancelable = cancelable;
	}

	public void initViews() {

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.app_popup_dialog_layout, null);
		setContentView(contentView);
		messageView = (TextView) contentView.findViewById(R.id.message);
		RelativeLayout titleLayout = (RelativeLayout) contentView.findViewById(R.id.title_template);
		TextView titleTextView = (TextView) contentView.findViewById(R.id.alertTitle);
		
		// The left button is button3, the right is button1 and the middle is button2;
		// clickListener maps these ids to doLeft, doRight and doMiddle.
		TextView leftTextView = (TextView) contentView.findViewById(R.id.button3);
		TextView rightTextView = (TextView) contentView.findViewById(R.id.button1);
		TextView editText = (TextView) contentView.findViewById(R.id.button2);
		View btnLine = (View) contentView.findViewById(R.id.titleDivider);
		clickListener listener = new clickListener();

		if (this.message != null) {
			messageView.setText(Html.fromHtml(this.message));
		}
		
		
		
		// An empty left label hides the left button, but an empty right label only keeps the
		// layout's own text on a visible right button.
		if(StringUtils.isNotEmpty(leftText)){
			leftTextView.setText(this.leftText);
			leftTextView.setVisibility(View.VISIBLE);
		}
		else leftTextView.setVisibility(View.GONE);

		if(StringUtils.isNotEmpty(rightText))rightTextView.setText(this.rightText);
		
		if(editText != null){
			if(StringUtils.isEmpty(middleText))
				editText.setVisibility(View.GONE);
			else{
				editText.setVisibility(View.VISIBLE);
				editText.setText(middleText);
				editText.setOnClickListener(listener);
			}
		}
		
		// With all three labels empty the whole button row is hidden; the dialog can then be
		// closed only by the back key, and only when it is cancelable.
		if(StringUtils.isEmpty(leftText) && StringUtils.isEmpty(rightText) && StringUtils.isEmpty(middleText)){
			contentView.findViewById(R.id.lin_btn).setVisibility(View.GONE);
		}
		// The title bar is shown only for a non-empty title; otherwise its visibility is left as
		// the layout sets it.
		if(StringUtils.isNotEmpty(title)){
			titleLayout.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		}

		leftTextView.setOnClickListener(listener);
		rightTextView.setOnClickListener(listener);

		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
	}

	private SpannableString createLinkSpan(String text, int start, int end) {
		SpannableString span = new SpannableString(text);
		// 添加下划线
		span.setSpan(new UnderlineSpan(), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 添加单击事件
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				context.startActivity(new Intent(context, targetClass));
			}
		}, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 添加前景色
		span.setSpan(new ForegroundColorSpan(Color.RED), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}

	/**
	 * Has an effect only after initViews ran in mode 0; the up/down constructor never assigns
	 * messageView, so there the call returns at once.
	 */
	public void setLinkSpan(final Class<?> targetClass, int start, int end) {

		if (messageView == null || targetClass == null)
			return;

		String text = Html.fromHtml(message).toString();

		// For a 10-character plain text, start must be 0 to 9 and end at most 10, or the message
		// is left unchanged.
		if (text.length() <= start || text.length() < end)
			return;

		this.targetClass = targetClass;

		messageView.setText(createLinkSpan(text, start, end));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mode == 0)
			initViews();
	}

	/**
	 * Up and left both call doLeft, down and right both call doRight, and only button2 calls
	 * doMiddle; the dialog is never dismissed here, so closing it is left to the listener.
	 */
	public class clickListener implements View.OnClickListener {
		private clickListener() {}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.btn_up:
			case R.id.button3:
				if (listener != null)
					listener.doLeft();
				break;

			case R.id.button1:
			case R.id.btn_down:
				if (listener != null)
					listener.doRight();
				break;
				
			case R.id.button2:
				if (listener != null)
					listener.doMiddle();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Inflates with the dialog's own inflater and sets the content right away; mode 1 then keeps
	 * onCreate from replacing this view with the standard layout.
	 */
	public CMessageDialog(String msg, String upText, String downText, DialogClickListener listener, boolean cancelable, Context context){
		super(context, R.style.dialog3);
		mode = 1;
		
		LayoutInflater inflater = this.getLayoutInflater();
		
		View contentView = inflater.inflate(R.layout.app_popup_dialog_layout_updown, null);
		setContentView(contentView);
		
		TextView msgtxt = (TextView) contentView.findViewById(R.id.message);
		TextView uptxt = (TextView) contentView.findViewById(R.id.btn_up);
		TextView downtxt = (TextView) contentView.findViewById(R.id.btn_down);
		
		this.listener = listener;
		clickListener cl = new clickListener();

		message = msg;
		
		// The message is rendered as HTML and also kept in message.
		if(msgtxt!=null)msgtxt.setText(Html.fromHtml(msg));
		
		if(uptxt !=null){
			if(StringUtils.isEmpty(upText)) uptxt.setVisibility(View.GONE);
			else {uptxt.setText(upText);uptxt.setVisibility(View.VISIBLE);}
			// With no listener, each button simply dismisses the dialog; with one, clicks go to
			// doLeft or doRight and the dialog stays open unless the listener closes it.
			if(listener!=null)
				uptxt.setOnClickListener(cl);
			else uptxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		if(downtxt!=null){
			if(StringUtils.isEmpty(downText)) downtxt.setVisibility(View.GONE);
			else {downtxt.setText(downText);downtxt.setVisibility(View.VISIBLE);}
			if(listener!=null)
				downtxt.setOnClickListener(cl);
			else downtxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
	}
}
