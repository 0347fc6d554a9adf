/*
 * Shows a message dialog with left and right buttons and an optional middle one. The constructors
 * only store the texts, listener and cancel flag. onCreate then calls initViews, which inflates
 * the layout, renders the message as HTML, fills the button labels and routes every button click
 * through one inner listener to doLeft, doRight or doMiddle. After that, setLinkSpan can replace
 * the message with plain text in which one range is red, underlined and clickable, and a click on
 * it starts the given activity.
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
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.utils.StringUtils;

/**
 * 弹出一个对话框的工具类
 * 
 */

public class CImportantMsgDialog extends Dialog {

	private String messageText, leftText, rightText,middleText;
	private String extraText;
	private DialogClickListener listener;
	private Context context;
	/**
	 * Activity that the clickable range starts; setLinkSpan assigns it before attaching the span,
	 * and it is read at click time.
	 */
	private Class<?> targetClass;
	private TextView messageView;
	/**
	 * Passed to setCancelable in initViews; the three-button constructor never sets it, so it
	 * stays false there and the back key cannot close that dialog.
	 */
	private boolean cancelable;

	public CImportantMsgDialog(Context context, String messageText, String leftText, String rightText,
			DialogClickListener listener) {
		// The four-argument form keeps the dialog cancelable by the back key.
		this(context, messageText, leftText, rightText, listener, true);
	}

	public CImportantMsgDialog(Context context, String messageText, String leftText, String rightText,
			DialogClickListener listener, boolean cancelable) {
		super(context, R.style.dialog3);
		this.context = context;
		this.listener = listener;
		this.messageText = messageText;
		this.leftText = leftText;
		this.rightText = rightText;
		this.cancelable = cancelable;
	}
	
	public CImportantMsgDialog(Context context, String messageText, String leftText, String rightText,
			String middleText, DialogClickListener listener) {
		super(context, R.style.dialog3);
		this.context = context;
		this.listener = listener;
		this.messageText = messageText;
		this.leftText = leftText;
		this.rightText = rightText;
		this.middleText = middleText;
	}

	public void initViews() {

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.app_popup_dialog_layout_impotant, null);
		setContentView(contentView);

		messageView = (TextView) contentView.findViewById(R.id.message);
		TextView leftTextView = (TextView) contentView.findViewById(R.id.btn_dialog_left);
		TextView rightTextView = (TextView) contentView.findViewById(R.id.btn_dialog_right);
		TextView editText = (TextView) contentView.findViewById(R.id.btn_main);
		clickListener listener = new clickListener();

		// A null message leaves whatever text the layout defines; otherwise HTML tags in it are
		// rendered.
		if (this.messageText != null) {
			messageView.setText(Html.fromHtml(this.messageText));
		}

		if (this.leftText != null)
			leftTextView.setText(this.leftText);
		if (this.rightText != null)
			rightTextView.setText(this.rightText);
			
		// The middle button may be absent from the layout; when present it is shown and gets the
		// click listener only for a non-empty middleText.
		if(editText != null){
			if(StringUtils.isEmpty(middleText))
				editText.setVisibility(View.GONE);
			else{
				editText.setVisibility(View.VISIBLE);
				editText.setText(middleText);
				editText.setOnClickListener(listener);
			}
		}

		leftTextView.setOnClickListener(listener);
		rightTextView.setOnClickListener(listener);

		// Touches outside the dialog never close it; only the back key can, and only when
		// cancelable is true.
		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
	}

	/**
	 * Puts underline, click handling and red color on the same [start, end) range; for text "Read
	 * terms" with start 5 and end 10, "terms" becomes the link. The exclusive flags stop the spans
	 * growing when text is inserted at either edge.
	 */
	private SpannableString createLinkSpan(String text, int start, int end) {
		SpannableString span = new SpannableString(text);
		// 添加下划线
		span.setSpan(new UnderlineSpan(), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 添加单击事件
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				// The Intent is built when the link is clicked, so it uses whatever targetClass
				// holds at that moment.
				context.startActivity(new Intent(context, targetClass));
			}
		}, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 添加前景色
		span.setSpan(new ForegroundColorSpan(Color.RED), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}

	/**
	 * Works only after onCreate, because messageView is null until initViews runs; the message is
	 * reduced to plain text so start and end count visible characters, and any HTML styling is
	 * dropped from the result.
	 */
	public void setLinkSpan(final Class<?> targetClass, int start, int end) {

		if (messageView == null || targetClass == null)
			return;

		String text = Html.fromHtml(messageText).toString();

		// Accepts start below the text length and end up to it; for a 10-character text, start may
		// be 0 to 9 and end at most 10, otherwise nothing changes.
		if (text.length() <= start || text.length() < end)
			return;

		this.targetClass = targetClass;

		messageView.setText(createLinkSpan(text, start, end));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * Each pair of ids leads to one callback: the left ids to doLeft, the right ids to doRight,
	 * the main ids to doMiddle. A click never dismisses the dialog itself, so with a null listener
	 * the dialog stays open.
	 */
	public class clickListener implements View.OnClickListener {
		private clickListener() {}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_dialog_left:
			case R.id.button2:
				if (listener != null)
					listener.doLeft();
				break;

			case R.id.btn_dialog_right:
			case R.id.button1:
				if (listener != null)
					listener.doRight();
				break;
			
			case R.id.btn_main:
			case R.id.button3:
				if (listener != null)
					listener.doMiddle();
				break;

			default:
				break;
			}
		}
	}
}
