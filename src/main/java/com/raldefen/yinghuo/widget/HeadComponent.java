/*
 * Fills in a page header that lives in the host activity's layout. The constructor looks up the
 * left, title and right text views by id once, sets their text, drawables and click listeners, and
 * keeps them for later updates. Every method checks each view for null first, so a layout missing
 * any of the three is tolerated. The right view's visibility follows its content: empty text makes
 * it INVISIBLE, a nonzero image makes it VISIBLE, and hideRightButton removes it with GONE.
 */
package com.raldefen.yinghuo.widget;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.raldefen.yinghuo.R;

/**
 * 页面头部组件：左侧返回键、中间标题、右侧按钮（布局 layout_header 中的 btn_header_left / txt_header / btn_header_right）
 */
public class HeadComponent {
    private TextView leftView;
    private TextView titleView;
    private TextView rightView;

    /**
     * Text-only header: no title click, no string resource and no drawables.
     */
    public HeadComponent(Activity activity, String title, String backText, OnClickListener back, String rightText, OnClickListener right) {
        this(activity, title, null, 0, backText, 0, back, rightText, 0, right);
    }

    public HeadComponent(Activity activity, String title, int backTextRes, String backText, int backImg, OnClickListener back,
                         String rightText, int rightImg, OnClickListener right) {
        this(activity, title, null, backTextRes, backText, backImg, back, rightText, rightImg, right);
    }

    /**
     * The activity must already have its content view set; otherwise the lookups return null and
     * the matching part is skipped.
     */
    public HeadComponent(Activity activity, String title, OnClickListener titleClick, int backTextRes, String backText, int backImg,
                         OnClickListener back, String rightText, int rightImg, OnClickListener right) {
        leftView = activity.findViewById(R.id.btn_header_left);
        titleView = activity.findViewById(R.id.txt_header);
        rightView = activity.findViewById(R.id.btn_header_right);
        if (leftView != null) {
            // A nonzero string resource takes precedence over backText.
            leftView.setText(backTextRes != 0 ? activity.getString(backTextRes) : backText);
            // Passing 0 leaves the left view with no drawable.
            leftView.setCompoundDrawablesWithIntrinsicBounds(backImg, 0, 0, 0);
            leftView.setOnClickListener(back);
        }
        if (titleView != null) {
            titleView.setText(title);
            titleView.setOnClickListener(titleClick);
        }
        if (rightView != null) {
            // Text is set before the image. With empty text and a nonzero image, setRightText
            // hides the view and setRightImage then makes it visible again.
            setRightText(rightText);
            setRightImage(rightImg);
            rightView.setOnClickListener(right);
        }
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setTitleWithIcon(String title, int icon) {
        setTitle(title);
        if (titleView != null)
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    public void hideTitleIcon() {
        if (titleView != null)
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setRightText(String text) {
        if (rightView == null)
            return;
        // Null is shown as empty text. Null or empty text hides the view, but INVISIBLE keeps its
        // space in the layout.
        rightView.setText(text == null ? "" : text);
        rightView.setVisibility(text == null || text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    public void setRightTitle(String text) {
        setRightText(text);
    }

    public void setRightButtonText(String text) {
        setRightText(text);
    }

    public String getRightText() {
        // Returns an empty string when the layout has no right view.
        return rightView == null ? "" : rightView.getText().toString();
    }

    public void setRightImage(int img) {
        // Zero leaves the current drawable and visibility untouched, so this method cannot clear
        // an image.
        if (rightView == null || img == 0)
            return;
        rightView.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
        rightView.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        if (rightView != null)
            rightView.setVisibility(View.GONE);
    }

    public void refresh() {
        if (titleView != null)
            titleView.invalidate();
    }
}
