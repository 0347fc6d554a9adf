/*
 * Builds a horizontal bar of three text tabs (left, middle, right) and draws a thick line under
 * the tab named by selectedIndex. The middle and right labels each share a RelativeLayout with a
 * small indicator image, which setIndicatorVisible shows or hides. A tap on a label recolors all
 * three labels, stores the new index, then starts a thread that sends message 1 to clickHandler to
 * redraw and, 200 ms later, message 2, 3 or 4 to call the matching title listener. setSelect and
 * the performXxxClick methods go through the same click path. Only the two-argument constructor
 * creates the paint, child views and click listeners that the other methods use.
 */
package com.raldefen.yinghuo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.yinghuo.R;

@SuppressLint("ResourceAsColor")
public class TitleThreeView extends LinearLayout {
/**
 * 0 selects left, 1 middle, 2 right; any other value draws no underline. The click listeners and
 * setSelect write it directly.
 */
public int selectedIndex;
private OnTitleLeftClickListener leftClickListener;
private OnTitleRightClickListener rightClickListener;
private OnTitleMiddleClickListener middleClickListener;
private String leftText;
    private String middleText;
    private String rightText;

    private float leftTextSize;
    private float middleTextSize;
    private float rightTextSize;

    private int leftTextColor;
    private int middleTextColor;
    private int rightTextColor;
    private int lineColor;

    private float underlineWidth;
    private int gap;
    private TextView leftView;
    private TextView middleView;
    private TextView rightView;
    private Paint paint;
    private ImageView rightIndicator;

    private ImageView middleIndicator;
    /**
     * Message codes: 1 invalidates so dispatchDraw moves the underline; 2, 3 and 4 call the left,
     * right and middle listener, each with a null View. Other codes are ignored, and a listener
     * that was never set is skipped.
     */
    public Handler clickHandler = new Handler() {

	@Override
	    public void handleMessage(Message msg) {
	        int what = msg.what;

		if(what == 1){
		invalidate();
		}
		if(what==2){
		if(leftClickListener != null) {
		leftClickListener.OnClick(null);
		}
		}
		if(what==3){
		if(rightClickListener != null) {
		rightClickListener.OnClick(null);
		}
		}
		if(what==4){
		if(middleClickListener != null) {
		middleClickListener.OnClick(null);
		}
		}
		
	    }
    
    };

    public TitleThreeView(Context context) {
        super(context);
    }

    public TitleThreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public TitleThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
	paint = new Paint();
        // Values are read by position in the MiddleTitleView styleable, so each index must match
        // that styleable's attribute order; the second argument of each getter is the fallback
        // when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MiddleTitleView);
        leftText = a.getString(0);
        middleText = a.getString(3);
        rightText = a.getString(10);

        leftTextSize = a.getDimension(2, 16);
        middleTextSize = a.getDimension(5, 16);
        rightTextSize = a.getDimension(7, 16);

        leftTextColor = a.getColor(1, Color.BLACK);
        middleTextColor = a.getColor(4, Color.BLACK);
        rightTextColor = a.getColor(6, Color.BLACK);
	lineColor = a.getColor(8, Color.BLACK);
        underlineWidth = a.getDimension(9, 1);

        // Used as the left label's right margin and as the middle group's right padding, and
        // dispatchDraw adds it again to place the underline, so all three uses must keep the same
        // value.
        gap = (int) a.getDimension(12, 20);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        //左

        leftView = new TextView(context);
        leftView.setText(leftText);
        leftView.setTextColor(leftTextColor);
        leftView.setTextSize(leftTextSize);
        leftView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // This margin is the first gap counted in the middle and right underline positions.
        lp.setMargins(0, 0, gap, 0);
        leftView.setLayoutParams(lp);
        addView(leftView);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This padding is the second gap counted in the right underline's start position.
        relativeLayout.setPadding(0, 0, gap, 0);
        

        //中

        middleView = new TextView(context);
        middleView.setText(middleText);

        middleView.setTextColor(middleTextColor);
        middleView.setTextSize(middleTextSize);
        middleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams middle_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        middleView.setLayoutParams(middle_lp);
        middleView.setId(View.generateViewId());

        RelativeLayout.LayoutParams ip2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ip2.addRule(RelativeLayout.ALIGN_RIGHT, middleView.getId());
        middleIndicator = new ImageView(context);
        middleIndicator.setBackgroundResource(R.drawable.red);

        relativeLayout.addView(middleView);
        relativeLayout.addView(middleIndicator, ip2);
        addView(relativeLayout, lp2);

        ///右

        RelativeLayout rightRelativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightRelativeLayout.setLayoutParams(lp3);

        rightView = new TextView(context);
        rightView.setText(rightText);
        rightView.setTextColor(rightTextColor);
        rightView.setTextSize(rightTextSize);
        rightView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightView.setLayoutParams(mp);
        rightView.setId(View.generateViewId());

        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp2.addRule(RelativeLayout.ALIGN_RIGHT, rightView.getId());
        rightIndicator = new ImageView(context);
        rightIndicator.setBackgroundResource(R.drawable.red);


        rightRelativeLayout.addView(rightView);
        rightRelativeLayout.addView(rightIndicator, rp2);
        addView(rightRelativeLayout);
	// Index 0 hides both indicators, so the bar starts with no dots until setIndicatorVisible is
	// called.
	setIndicatorVisible(0, false);
	
	// Selects the right tab. Message 1 queues the redraw first, and message 3 follows 200 ms
	// later, so the underline moves before the right listener runs.
	rightView.setOnClickListener(new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	            leftView.setTextColor(getResources().getColor(R.color.second_text_color));
                    middleView.setTextColor(getResources().getColor(R.color.second_text_color));
                    rightView.setTextColor(getResources().getColor(R.color.main_color));
		    selectedIndex = 2;
		    new Thread(new Runnable() {
		    public void run() {
		    clickHandler.sendEmptyMessage(1);
		    try {
                        Thread.sleep(200);
                     } catch (Exception e) {//异常
                    }
		    clickHandler.sendEmptyMessage(3);
		    }
		    }).start();
	    }
	});
	
	// Same sequence for the left tab: index 0, then message 2 for the left listener.
	leftView.setOnClickListener(new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	           leftView.setTextColor(getResources().getColor(R.color.main_color));
                    middleView.setTextColor(getResources().getColor(R.color.second_text_color));
               	    rightView.setTextColor(getResources().getColor(R.color.second_text_color));
		    selectedIndex = 0;
		    new Thread(new Runnable() {
		    public void run() {
		    clickHandler.sendEmptyMessage(1);
		    try {
                        Thread.sleep(200);
                     } catch (Exception e) {//异常
                    }
		    clickHandler.sendEmptyMessage(2);
		    }
		    }).start();
	    }
	});
	
	// Same sequence for the middle tab: index 1, then message 4 for the middle listener.
	middleView.setOnClickListener(new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	            leftView.setTextColor(getResources().getColor(R.color.second_text_color));
                    middleView.setTextColor(getResources().getColor(R.color.main_color));
               	    rightView.setTextColor(getResources().getColor(R.color.second_text_color));
		    selectedIndex = 1;
		    new Thread(new Runnable() {
		    public void run() {
		    clickHandler.sendEmptyMessage(1);
		    try {
                        Thread.sleep(200);
                     } catch (Exception e) {//异常
                    }
		    clickHandler.sendEmptyMessage(4);
		    }
		    }).start();
	    }
	});

        // Recycled only after every attribute has been read.
        a.recycle();
    }

    /**
     * Drawn after the children so the line lies on top of them, 10 px above the bottom with a 6 px
     * stroke. Example with zero left padding, left width 100, gap 20 and middle width 80: the left
     * line spans 0 to 100, the middle 120 to 200, and the right 220 to the full width.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
	    super.dispatchDraw(canvas);
	    if (paint == null) {
	    return;
	    }
	    paint.setColor(lineColor);
	    paint.setStrokeWidth(6);
	    if (selectedIndex == 0){
	    canvas.drawLine(0, getHeight()-10, leftView.getWidth()+getPaddingLeft()*2, getHeight()-10, paint);
	    }else if(selectedIndex == 1){
	    canvas.drawLine((leftView.getWidth()+gap), getHeight()-10, (leftView.getWidth()+middleView.getWidth()+gap+getPaddingLeft()*2), getHeight()-10, paint);
	    }else if(selectedIndex == 2){
	    canvas.drawLine((leftView.getWidth()+middleView.getWidth()+gap*2), getHeight()-10, getWidth(), getHeight()-10, paint);
	    }
    }
    
    /**
     * performClick runs the label's OnClickListener, so this also recolors the labels and later
     * fires the left listener.
     */
    public void performLeftClick(){
    if (leftView != null){
    leftView.performClick();
    }
    }
    
    public void performMiddleClick(){
    if (middleView != null){
    middleView.performClick();
    }
    }
    
    public void performRightClick(){
    if (rightView != null){
    rightView.performClick();
    }
    }
    
    /**
     * Index 0 applies to both indicators, 1 to the middle one and 2 to the right one; any other
     * index does nothing. GONE also frees the indicator's space in the layout.
     */
    public void setIndicatorVisible(int index, boolean isVisible){
    if (index == 0){
    if (isVisible == true){
    middleIndicator.setVisibility(VISIBLE);
    rightIndicator.setVisibility(VISIBLE);
    }else{
    middleIndicator.setVisibility(GONE);
    rightIndicator.setVisibility(GONE);
    }
    }else if(index == 1){
    if (isVisible == true){
    middleIndicator.setVisibility(VISIBLE);
    }else{
    middleIndicator.setVisibility(GONE);
    }
    }else if(index == 2){
    if (isVisible == true){
    rightIndicator.setVisibility(VISIBLE);
    }else{
    rightIndicator.setVisibility(GONE);
    }
    }
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        super.onRestoreInstanceState(parcelable);
    }
    
    
    
    public void setOnTitleLeftClickListener(OnTitleLeftClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setOnTitleMiddleClickListener(OnTitleMiddleClickListener listener) {
        this.middleClickListener = listener;
    }

    public void setOnTitleRightClickListener(OnTitleRightClickListener listener) {
        this.rightClickListener = listener;
    }
    
    /**
     * The index is stored and a redraw queued, then the matching click runs. That click stores the
     * same index, queues a second redraw and fires the listener 200 ms later, so selecting from
     * code also notifies. An index outside 0 to 2 only redraws, and no underline appears.
     */
    public void setSelect(int index){
    selectedIndex = index;
    clickHandler.sendEmptyMessage(1);
    if(index == 2){
    rightView.performClick();
    }else if(index == 0){
    performLeftClick();
    }else if(index == 1){
    performMiddleClick();
    }
    }

    /**
     * Marks a tab as selected (label colors and underline) without calling the title listeners,
     * for callers that follow a page change made elsewhere.
     */
    public void selectLeft() {
        showSelected(0);
    }

    public void selectMiddle() {
        showSelected(1);
    }

    public void selectRight() {
        showSelected(2);
    }

    private void showSelected(int index) {
        if (leftView == null)
            return;
        leftView.setTextColor(getResources().getColor(index == 0 ? R.color.main_color : R.color.second_text_color));
        middleView.setTextColor(getResources().getColor(index == 1 ? R.color.main_color : R.color.second_text_color));
        rightView.setTextColor(getResources().getColor(index == 2 ? R.color.main_color : R.color.second_text_color));
        selectedIndex = index;
        invalidate();
    }

    /**
     * This class always passes null as the View when it calls the listener.
     */
    public interface OnTitleLeftClickListener {
        void OnClick(View v);
    }

    public interface OnTitleRightClickListener {
        void OnClick(View v);
    }

    public interface OnTitleMiddleClickListener {
        void OnClick(View v);
    }

}
