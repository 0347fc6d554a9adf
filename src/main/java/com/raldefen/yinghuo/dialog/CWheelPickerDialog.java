/*
 * A bottom dialog with up to five wheel columns in which the user picks text, an integer, a
 * decimal, a year-month(-day), an hour-minute(-second) or a month-day-hour-minute value. Each
 * public range setter first sets pickerType, wheelCount and decimalPlaces, then calls setupPickers
 * to show and label the columns, then loads minValues, maxValues and values and fills the first
 * column. When a wheel moves, onValueChange sends the change to the updater for the current mode,
 * which narrows the later columns so the combined value stays inside the range. The finish button
 * joins the visible columns in getSelectedText and passes that string, the mode, the column count
 * and the values array to the listener. Showing and dismissing slide the panel vertically over 300
 * ms.
 */
package com.raldefen.yinghuo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogWheelClickListener;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.widget.WheelPickerView;
import com.raldefen.yinghuo.widget.listener.WheelPickerListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CWheelPickerDialog extends Dialog implements View.OnClickListener, WheelPickerListener {

    /**
     * The current mode. It decides how setupPickers labels the columns, which updater
     * onValueChange calls and how getSelectedText joins the columns. It starts as single-column
     * text.
     */
    private CWheelPickerDialog.PickerType pickerType = CWheelPickerDialog.PickerType.TEXT;
    /**
     * Month numbers, as strings, that updateDateLimits gives 31 days. A month in neither list gets
     * 28 days, or 29 in a leap year.
     */
    public final List<String> longMonths = Arrays.asList(new String[]{"1", "3", "5", "7", "8", "10", "12"});
    /**
     * Month numbers, as strings, that updateDateLimits gives 30 days.
     */
    public final List<String> shortMonths = Arrays.asList(new String[]{"4", "6", "9", "11"});
    /**
     * Upper bound for each column. In the number modes these are the digits of the maximum. In the
     * date and time modes they are the fields of the end value. toDigits replaces this array with
     * a 5-element one.
     */
    private int[] maxValues = new int[4];
    /**
     * Lower bound for each column, built the same way as maxValues.
     */
    private int[] minValues = new int[4];
    /**
     * The value currently selected in each column. The updaters clamp it, and it is passed to the
     * listener on finish.
     */
    private int[] values = new int[4];
    // 省略五个picker的null判断
    private WheelPickerView[] pickers = new WheelPickerView[5];
    // 当前的picker数量
    private int wheelCount = 1;
    // 小数位数
    private int decimalPlaces = 0;
    // 月日时分模式所用年份
    private int mdhmYear;
    /**
     * The view that slides in and out. The show and hide animations are attached to it, not to the
     * window.
     */
    private LinearLayout panel;
    private TextView cancelView;
    private TextView finishView;
    private TextView titleView;
    private TextView tipView;
    private Context context;
    // 窗口监听对象
    private DialogWheelClickListener listener;
    /**
     * Passed back unchanged in OnValue so that one listener can tell several dialogs apart.
     */
    private int requestCode = 0;
    // 这个字段用来控制是否执行消失动画
    private boolean dismissing;
    // 显示动画
    private Animation showAnimation;
    // 消失动画
    private Animation hideAnimation;

    /**
     * The views are inflated here, in the constructor, so the range and text setters can be called
     * before show.
     */
    public CWheelPickerDialog(Context context, DialogWheelClickListener listener) {
        super(context, R.style.dialog3);
        this.context = context;
        this.listener = listener;
        initView();
    }

    @Override
    public void show() {
        // Resetting dismissing means the next dismiss plays the hide animation. clearAnimation
        // drops any hide animation still attached before the show animation is set.
        super.show();
        this.dismissing = false;
        this.panel.clearAnimation();
        this.panel.setVisibility(View.VISIBLE);
        this.panel.setAnimation(this.showAnimation);
    }

    @Override
    public void dismiss() {
        // Dismissing takes two passes. The first call starts the hide animation. When the
        // animation ends, its listener sets dismissing to true and calls dismiss again, and that
        // second call closes the window.
        if (this.dismissing) {
            super.dismiss();
        } else {
            this.dismissWithAnimation();
        }
    }

    /**
     * 初始化view和动画
     */
    public void initView() {
        // The layout is inflated with no parent and then set as the content. The findViewById
        // lookups below depend on it.
        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.dialog_wheel_picker, null);
        setContentView(view);
        this.panel = (LinearLayout) view.findViewById(R.id.ll_panel);
        this.cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        this.finishView = (TextView) view.findViewById(R.id.tv_finish);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.pickers[0] = (WheelPickerView) view.findViewById(R.id.picker1);
        this.pickers[1] = (WheelPickerView) view.findViewById(R.id.picker2);
        this.pickers[2] = (WheelPickerView) view.findViewById(R.id.picker3);
        this.pickers[3] = (WheelPickerView) view.findViewById(R.id.picker4);
        this.pickers[4] = (WheelPickerView) view.findViewById(R.id.picker5);

        // Each of the five wheels is set not to wrap and is given its column index, which
        // onValueChange reads to know which column moved. wheelCount is 1 at this point, so the
        // listener is attached to every wheel.
        for (int i = 0; i < 5; i++) {
            this.pickers[i].setWrapSelectorWheel(false);
            this.pickers[i].setIndex(i);
            if (wheelCount > 0) {
                this.pickers[i].setWheelPickerListener(this);
            }
        }

        // 添加注释说明的textview
        this.tipView = (TextView) this.findViewById(R.id.tv_input_des);

        this.cancelView.setOnClickListener(this);
        this.finishView.setOnClickListener(this);

        // A touch outside the panel does not close the dialog, so only the cancel and finish
        // buttons end it.
        setCanceledOnTouchOutside(false);

        initAnimations();
    }

    /**
     * The show animation moves the panel from one of its own heights below its place up to its
     * place. The hide animation moves it from its place down by one height. Both take 300 ms.
     */
    private void initAnimations() {
        // 初始化显示动画
        this.showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        this.showAnimation.setDuration(300);

        // 初始化消失动画
        this.hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        this.hideAnimation.setDuration(300);
    }

    /**
     * 设置title字符串
     *
     * @param titleText title
     */
    public void setTitleText(String titleText) {
        if (this.titleView != null) {
            this.titleView.setText(titleText);
        }
    }

    /**
     * 设置温馨提示
     *
     * @param text 提示文字
     */
    public void setTipText(String text) {
        // Null or empty text leaves the tip view as it is.
        if (StringUtils.isNotEmpty(text)) {
            if (this.tipView != null) {
                // The src attribute of each img tag is parsed as an integer resource id, and the
                // drawable is sized to its intrinsic bounds so that it lines up with the text.
                Html.ImageGetter imgGetter = new Html.ImageGetter() {
                    public Drawable getDrawable(String source) {
                        Integer sourceid = Integer.valueOf(source);
                        Drawable d = CWheelPickerDialog.this.context.getResources().getDrawable(sourceid);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        return d;
                    }
                };
                // The tip is shown as an inline image, two spaces and then the caller's text.
                Spanned htmlSpan = Html.fromHtml("<img src='2131230868'/>" + "  " + text, imgGetter, null);
                this.tipView.setText(htmlSpan);
                this.tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * 返回选中内容的字符串
     */
    public String getSelectedText() {
        // The columns are joined in order, from 0 to wheelCount - 1. For DECIMAL with wheelCount
        // 4, decimalPlaces 2 and digits 1, 2, 3 and 4, column 2 is the first fractional column and
        // gets the point, giving "12.34".
        String str = "";
        // 1、文本模式
        if (this.pickerType == PickerType.TEXT) {
            for (int i = 0; i < this.wheelCount; i++) {
                str += this.pickers[i].getContentByCurrValue();
            }
            // 2、多列整数模式
        } else if (this.pickerType == PickerType.INTEGER) {
            for (int i = 0; i < this.wheelCount; i++) {
                str += this.pickers[i].getContentByCurrValue();
            }
            // 3、小数模式，需要加一个小数点
        } else if (this.pickerType == PickerType.DECIMAL) {
            for (int i = 0; i < this.wheelCount; i++) {
                // The point goes before the first fractional column, which is decimalPlaces
                // columns from the end.
                if (this.wheelCount - i == decimalPlaces) {
                    str += "." + this.pickers[i].getContentByCurrValue();
                } else {
                    str += this.pickers[i].getContentByCurrValue();
                }
            }
            // 4、日期-年月
        } else if (this.pickerType == PickerType.DATE_Y_M) {
            str = "";
            for (int i = 0; i < this.wheelCount; i++) {
                // The first column starts the string, and every later column is added after a "-".
                if (str == "") {
                    str = this.pickers[i].getContentByCurrValue();
                } else {
                    str += "-" + this.pickers[i].getContentByCurrValue();
                }
            }
            // 5、日期-年月日
        } else if (this.pickerType == PickerType.DATE_Y_M_D) {
            str = "";
            for (int i = 0; i < this.wheelCount; i++) {
                if (str == "") {
                    str = this.pickers[i].getContentByCurrValue();
                } else {
                    // Month and day are passed through JsonUtils.formatDateField before being
                    // added, but the year is not.
                    str += "-" + JsonUtils.formatDateField(this.pickers[i].getContentByCurrValue());
                }
            }
        } else if (this.pickerType == PickerType.TIME_H_M) {
            str = "";
            for (int i = 0; i < this.wheelCount; i++) {
                if (str == "") {
                    str = this.pickers[i].getContentByCurrValue();
                } else {
                    str += ":" + this.pickers[i].getContentByCurrValue();
                }
            }
        } else if (this.pickerType == PickerType.TIME_H_M_S) {
            str = "";
            for (int i = 0; i < this.wheelCount; i++) {
                if (str == "") {
                    str = this.pickers[i].getContentByCurrValue();
                } else {
                    str += ":" + this.pickers[i].getContentByCurrValue();
                }
            }
        } else if (this.pickerType == PickerType.TIME_M_D_H_M) {
            // pickers always has five slots, so this check always passes. The four columns give
            // month-day and hour:minute, each passed through formatDateField.
            if (this.pickers.length >= 4) {
                str = JsonUtils.formatDateField(this.pickers[0].getContentByCurrValue()) + "-"
                        + JsonUtils.formatDateField(this.pickers[1].getContentByCurrValue()) + " "
                        + JsonUtils.formatDateField(this.pickers[2].getContentByCurrValue()) + ":"
                        + JsonUtils.formatDateField(this.pickers[3].getContentByCurrValue());
            }
        }

        return str;
    }

    public void setPickerType(CWheelPickerDialog.PickerType newPickerType) {
        this.pickerType = newPickerType;
    }

    /**
     * Both buttons dismiss before calling the listener. If the listener is null, neither button
     * does anything and the dialog stays open.
     */
    public void onClick(View v) {
        int vId = v.getId();
        if (vId != R.id.tv_cancel) {
            if ((vId == R.id.tv_finish) && (this.listener != null)) {
                this.dismiss();
                // The live values array is handed over, not a copy, so the listener sees any later
                // changes to it.
                this.listener.OnValue(this.requestCode, this.pickerType,
                        getSelectedText(), this.wheelCount, this.values);
            }
        } else if (this.listener != null) {
            this.dismiss();
            this.listener.OnCancel();
        }
    }

    /**
     * Rebuilds the labels for start..end and sets the bounds. selectNo is applied only when it
     * falls inside the new range. The updaters use this method when they re-limit dependent
     * columns.
     */
    private void setPickerRangeWrapped(int index, int start, int end, int selectNo) {
        fillPickerValues(index, start, end, true);
        this.pickers[index].setMinValue(start);
        this.pickers[index].setMaxValue(end);
        if ((selectNo <= end) && (selectNo >= start)) {
            this.pickers[index].setValue(selectNo);
        }
    }

    /**
     * Same as setPickerRangeWrapped, but the labels are set through refreshDisplayedValues. The
     * setters use it to fill a column for the first time.
     */
    private void setPickerRange(int index, int start, int end, int v) {
        fillPickerValues(index, start, end, false);
        this.pickers[index].setMinValue(start);
        this.pickers[index].setMaxValue(end);
        if ((v <= end) && (v >= start)) {
            this.pickers[index].setValue(v);
        }
    }

    /**
     * Builds one decimal label for each integer from from to to, inclusive. For example, 1..12
     * gives "1" through "12", and from > to gives an empty array.
     */
    private void fillPickerValues(int index, int from, int to, boolean isCycle) {
        List<String> value = new ArrayList();

        for (int j = from; j <= to; j++)
            value.add(j + "");
        String[] newValues = (String[]) value.toArray(new String[value.size()]);
        if (isCycle)
            this.pickers[index].updateDisplayedValues(newValues, false);
        else
            this.pickers[index].refreshDisplayedValues(newValues);
    }

    /**
     * Hide the Picker View with animation
     */
    private boolean dismissWithAnimation() {
        // Returns true when the hide animation was started. The end listener is replaced on every
        // call, so only one pending close is ever set up.
        if (this.dismissing) {
            this.dismissing = false;
            return false;
        }
        this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                CWheelPickerDialog.this.dismissing = true;
                CWheelPickerDialog.this.dismiss();
            }
        });

        // clears previous animation
        this.panel.clearAnimation();
        // Setting the panel to GONE with the hide animation attached is what makes the animation
        // play.
        this.panel.setAnimation(this.hideAnimation);
        // starts animation
        this.panel.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void hidePanel() {
        this.panel.clearAnimation();
        this.panel.setVisibility(View.GONE);
    }

    /**
     * Only a move in column 0 of the month-day-hour-minute mode changes another column, by
     * recomputing the day range. Other moves in that mode and in text mode are just recorded.
     */
    public void onValueChange(WheelPickerView picker, int oldVal, int newVal) {
        int index = picker.getIndex();
        if ((this.pickerType == PickerType.INTEGER) || (this.pickerType == PickerType.DECIMAL)) {
            updateDecimalLimits(index, oldVal, newVal);
        } else if ((this.pickerType == PickerType.DATE_Y_M_D) || (this.pickerType == PickerType.DATE_Y_M)) {
            updateDateLimits(index, oldVal, newVal);
        } else if ((this.pickerType == PickerType.TIME_H_M_S) || (this.pickerType == PickerType.TIME_H_M)) {
            updateTimeLimits(index, oldVal, newVal);
        } else if ((this.pickerType == PickerType.TIME_M_D_H_M) && (index == 0)) {
            this.values[index] = newVal;
            updateMonthDays();
        } else {
            // 只刷新选择器记忆值
            this.values[index] = newVal;
        }
    }

    /**
     * The remaining WheelPickerListener callbacks are not needed here and do nothing.
     */
    public void onValueChangeInScrolling(WheelPickerView picker, int oldVal, int newVal) {
    }

    public void onScrollStateChange(WheelPickerView view, int scrollState) {
    }

    public void onValueChangeRelativeToRaw(WheelPickerView view, int index, int CurrentContentIndex, String[] data) {
    }

    /**
     * Works like a cascading clamp. Only a year or month move (index < 2) re-limits anything, and
     * a day move is just recorded. With minValues {Y, 3, 15}, choosing year Y limits months to
     * 3..12. If month 3 is then chosen, days are limited to 15..daysInMonth.
     */
    private void updateDateLimits(int index, int oldVal, int newVal) {
        this.values[index] = newVal;
        int yearMax = 0;
        int yearMin = 0;
        int daysInMonth = 28;
        // The Gregorian rule: a year divisible by 4 is a leap year, except a year divisible by 100
        // that is not also divisible by 400.
        boolean isLeapYear = (this.values[0] % 4 == 0) && (this.values[0] % 100 != 0) || (this.values[0] % 400 == 0);
        if (index < 2) {
            // yearMax and yearMin record whether the year sits on a bound. The day column is
            // narrowed only when both year and month sit on the same bound.
            if (this.values[0] == this.maxValues[0]) {
                yearMax = 1;
                int monthMin = 1;
                if (this.values[0] == this.minValues[0]) {
                    yearMin = 1;
                    monthMin = this.minValues[1];
                    if (this.values[1] < this.minValues[1]) {
                        this.values[1] = this.minValues[1];
                    }
                }
                if (this.values[1] > this.maxValues[1]) {
                    this.values[1] = this.maxValues[1];
                }
                setPickerRangeWrapped(1, monthMin, this.maxValues[1], this.values[1]);
            } else if (this.values[0] == this.minValues[0]) {
                yearMin = 1;
                if (this.values[1] < this.minValues[1]) {
                    this.values[1] = this.minValues[1];
                }
                setPickerRangeWrapped(1, this.minValues[1], 12, this.values[1]);
            } else if ((this.pickers[1].getMinValue() != 1) || (this.pickers[1].getMaxValue() != 12)) {
                setPickerRangeWrapped(1, 1, 12, this.values[1]);
            }
            // The length of the month is read from the month wheel's displayed value, which the
            // call above has just updated.
            if (this.longMonths.contains(this.pickers[1].getValue() + ""))
                daysInMonth = 31;
            else if (this.shortMonths.contains(this.pickers[1].getValue() + "")) {
                daysInMonth = 30;
            } else if (isLeapYear) {
                daysInMonth = 29;
            }
            // When both year and month are at the maximum, the upper day bound is the end day, not
            // the length of the month.
            if ((this.values[1] == this.maxValues[1]) && (yearMax == 1)) {
                int dayMin = 1;
                if ((this.values[1] == this.minValues[1]) && (yearMin == 1)) {
                    dayMin = this.minValues[2];
                    if (this.values[2] < dayMin) {
                        this.values[2] = dayMin;
                    }
                }
                if (this.values[2] > this.maxValues[2]) {
                    this.values[2] = this.maxValues[2];
                }
                setPickerRangeWrapped(2, dayMin, this.maxValues[2], this.values[2]);
            } else if ((this.values[1] == this.minValues[1]) && (yearMin == 1)) {
                if (this.values[2] < this.minValues[2]) {
                    this.values[2] = this.minValues[2];
                }
                setPickerRangeWrapped(2, this.minValues[2], daysInMonth, this.values[2]);
            } else if ((this.pickers[2].getMinValue() != 1) || (this.pickers[2].getMaxValue() != daysInMonth)) {
                // A day past the end of the new month is pulled back. For example, day 31 becomes
                // 30 when moving into a 30-day month.
                if (this.values[2] > daysInMonth) {
                    this.values[2] = daysInMonth;
                }
                setPickerRangeWrapped(2, 1, daysInMonth, this.values[2]);
            }
        }
    }

    /**
     * The same cascade as updateDateLimits, for hour, minute and second. The unrestricted range
     * for minutes and seconds is 0..59.
     */
    private void updateTimeLimits(int index, int oldVal, int newVal) {
        this.values[index] = newVal;
        int hourMax = 0;
        int hourMin = 0;
        if (index < 2) {
            if (this.values[0] == this.maxValues[0]) {
                hourMax = 1;
                int minuteMin = 0;
                if (this.values[0] == this.minValues[0]) {
                    hourMin = 1;
                    minuteMin = this.minValues[1];
                    if (this.values[1] < this.minValues[1]) {
                        this.values[1] = this.minValues[1];
                    }
                }
                if (this.values[1] > this.maxValues[1]) {
                    this.values[1] = this.maxValues[1];
                }
                setPickerRangeWrapped(1, minuteMin, this.maxValues[1], this.values[1]);
            } else if (this.values[0] == this.minValues[0]) {
                hourMin = 1;
                if (this.values[1] < this.minValues[1]) {
                    this.values[1] = this.minValues[1];
                }
                setPickerRangeWrapped(1, this.minValues[1], 59, this.values[1]);
            } else if ((this.pickers[1].getMinValue() != 0) || (this.pickers[1].getMaxValue() != 59)) {
                setPickerRangeWrapped(1, 0, 59, this.values[1]);
            }
            if ((this.values[1] == this.maxValues[1]) && (hourMax == 1)) {
                int secondMin = 0;
                if ((this.values[1] == this.minValues[1]) && (hourMin == 1)) {
                    secondMin = this.minValues[2];
                    if (this.values[2] < secondMin) {
                        this.values[2] = secondMin;
                    }
                }
                if (this.values[2] > this.maxValues[2]) {
                    this.values[2] = this.maxValues[2];
                }
                setPickerRangeWrapped(2, secondMin, this.maxValues[2], this.values[2]);
            } else if ((this.values[1] == this.minValues[1]) && (hourMin == 1)) {
                if (this.values[2] < this.minValues[2]) {
                    this.values[2] = this.minValues[2];
                }
                setPickerRangeWrapped(2, this.minValues[2], 59, this.values[2]);
            } else if ((this.pickers[2].getMinValue() != 0) || (this.pickers[2].getMaxValue() != 59)) {
                setPickerRangeWrapped(2, 0, 59, this.values[2]);
            }
        }
    }

    /**
     * Narrows column i + 1 only while every column before it sits on a bound. listIndexMax and
     * listIndexMin count how many leading columns do. With max digits {2,5,0}: if column 0 is 2,
     * column 1 is limited to 0..5, and if column 1 is then 5, column 2 is limited to 0..0. A move
     * in the last column changes nothing else.
     */
    private void updateDecimalLimits(int index, int oldVal, int newVal) {
        this.values[index] = newVal;
        if (index < this.wheelCount - 1) {
            int listIndexMax = 0;
            int listIndexMin = 0;
            for (int i = 0; i < this.wheelCount - 1; i++) {
                if ((this.values[i] == this.maxValues[i]) && (i == listIndexMax)) {
                    listIndexMax++;
                    int low = 0;
                    if ((this.values[i] == this.minValues[i]) && (i == listIndexMin)) {
                        listIndexMin++;
                        low = this.minValues[(i + 1)];
                        if (this.values[(i + 1)] < low) {
                            this.values[(i + 1)] = low;
                        }
                    }
                    if (this.values[(i + 1)] > this.maxValues[(i + 1)]) {
                        this.values[(i + 1)] = this.maxValues[(i + 1)];
                    }
                    setPickerRangeWrapped(i + 1, low, this.maxValues[(i + 1)], this.values[(i + 1)]);
                } else if ((this.values[i] == this.minValues[i]) && (i == listIndexMin)) {
                    listIndexMin++;
                    if (this.values[(i + 1)] < this.minValues[(i + 1)]) {
                        this.values[(i + 1)] = this.minValues[(i + 1)];
                    }
                    setPickerRangeWrapped(i + 1, this.minValues[(i + 1)], 9, this.values[(i + 1)]);
                } else if ((this.pickers[(i + 1)].getMinValue() != 0) || (this.pickers[(i + 1)].getMaxValue() != 9)) {
                    setPickerRangeWrapped(i + 1, 0, 9, this.values[(i + 1)]);
                }
            }
        }
    }

    /**
     * Asks Calendar for the real length of the selected month in mdhmYear; for example, month 2 in
     * a leap year gives 29. It then stores that as the day maximum, pulls the day back if needed
     * and rebuilds the day column.
     */
    private void updateMonthDays() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(this.mdhmYear, this.values[0] - 1, 1);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        this.maxValues[1] = days;
        if (this.values[1] > days) {
            this.values[1] = days;
        }
        setPickerRange(1, this.minValues[1], days, this.values[1]);
    }

    /**
     * Writes the decimal digits right-aligned into the first wheelCount slots and leaves the
     * leading slots at 0. With wheelCount 3, 42 gives {0,4,2,0,0}. An input of 0 gives all zeros.
     */
    private int[] toDigits(int input) {
        int index = this.wheelCount;
        int[] answer = new int[5];
        while (input > 0) {
            answer[(index - 1)] = (input % 10);
            input /= 10;
            index--;
        }
        return answer;
    }

    /**
     * A single text column labelled with every integer from min to max. getSelectedText returns
     * the selected label. min must be strictly less than max, or an IllegalArgumentException is
     * thrown.
     */
    public void setIntegerRangeLimit(Integer minvalue, Integer maxValue, Integer cvalue) {
        setPickerType(PickerType.TEXT);
        if (minvalue.intValue() >= maxValue.intValue()) {
            throw new IllegalArgumentException("minValue Must be less than maxValue");
        }
        this.wheelCount = 1;
        this.decimalPlaces = 0;
        setupPickers();
        this.values[0] = cvalue.intValue();
        setPickerRange(0, minvalue.intValue(), maxValue.intValue(), cvalue.intValue());
    }

    /**
     * One column per digit of the maximum; for example, a maximum of 250 gives 3 columns. The
     * current value is clamped into [min, max] and split into digits. The first column is then
     * filled and the others are limited through updateDecimalLimits.
     */
    public void setIntegerRange(Integer minvalue, Integer maxValue, Integer cvalue) {
        setPickerType(PickerType.INTEGER);
        if (minvalue.intValue() >= maxValue.intValue()) {
            throw new IllegalArgumentException("minValue Must be less than maxValue");
        }
        int numbs = maxValue.toString().length();
        this.wheelCount = numbs;
        if ((numbs > 5) || (numbs < 1)) {
            throw new IllegalArgumentException("Number length between 1 and 4");
        }
        this.decimalPlaces = 0;
        setupPickers();
        this.maxValues = toDigits(maxValue.intValue());
        this.minValues = toDigits(minvalue.intValue());
        if (cvalue.intValue() < minvalue.intValue()) {
            cvalue = minvalue;
        }
        if (cvalue.intValue() > maxValue.intValue()) {
            cvalue = maxValue;
        }
        this.values = toDigits(cvalue.intValue());
        setPickerRange(0, this.minValues[0], this.maxValues[0], this.values[0]);
        updateDecimalLimits(0, 0, this.values[0]);
    }

    /**
     * The column count is the number of digits before the point in the Float string of the
     * maximum, plus round. Each bound is scaled by 10^round and truncated. For max 99.5 and round
     * 1, the string is "99.5", so there are 2 + 1 = 3 columns, and 995 becomes the digits {9,9,5}.
     */
    public void setDecimalRange(Float minvalue, Float maxValue, Float cvalue, int round) {
        setPickerType(PickerType.DECIMAL);
        if (minvalue.floatValue() >= maxValue.floatValue()) {
            throw new IllegalArgumentException("minValue Must be less than maxValue");
        }
        int numbs = maxValue.toString().indexOf(".") + round;
        this.wheelCount = numbs;
        if ((numbs > 5) || (numbs < 1)) {
            throw new IllegalArgumentException("Number length between 1 and 4");
        }
        this.decimalPlaces = round;
        setupPickers();
        int maxValues_int = new BigDecimal(maxValue.toString()).movePointRight(round).intValue();
        int minValues_int = new BigDecimal(minvalue.toString()).movePointRight(round).intValue();
        int values_int = new BigDecimal(cvalue.toString()).movePointRight(round).intValue();
        this.maxValues = toDigits(maxValues_int);
        this.minValues = toDigits(minValues_int);
        if (values_int > maxValues_int) {
            values_int = maxValues_int;
        }
        if (values_int < minValues_int) {
            values_int = minValues_int;
        }
        this.values = toDigits(values_int);
        setPickerRange(0, this.minValues[0], this.maxValues[0], this.values[0]);
        updateDecimalLimits(0, 0, this.values[0]);
    }

    /**
     * A single text column showing the given items. defaultSelect is both recorded in values[0]
     * and passed to setValue.
     */
    public void setTextItems(String[] newInputItems, int defaultSelect) {
        setPickerType(PickerType.TEXT);
        this.wheelCount = 1;
        this.decimalPlaces = 0;
        setupPickers();
        setTextPicker(0, newInputItems, defaultSelect);
    }

    /**
     * 设置文本两列初始数据
     */
    public void setTwoColumnText(String[] newInputItems, String[] newInputItems2,
                                 int defaultSelect, int defaultSelect2) {
        setPickerType(PickerType.TEXT);
        this.wheelCount = 2;
        this.decimalPlaces = 0;
        setupPickers();
        setTextPicker(0, newInputItems, defaultSelect);
        setTextPicker(1, newInputItems2, defaultSelect2);
    }

    /**
     * 设置文本三列初始数据
     */
    public void setThreeColumnText(String[] newInputItems, String[] newInputItems2, String[] newInputItems3,
                                   int defaultSelect, int defaultSelect2, int defaultSelect3) {
        setPickerType(PickerType.TEXT);
        this.wheelCount = 3;
        this.decimalPlaces = 0;
        setupPickers();
        setTextPicker(0, newInputItems, defaultSelect);
        setTextPicker(1, newInputItems2, defaultSelect2);
        setTextPicker(2, newInputItems3, defaultSelect3);
    }

    /**
     * Must run after pickerType, wheelCount and decimalPlaces are set. It shows the first
     * wheelCount columns, hides the rest and gives date and time columns unit hints from string
     * arrays. In DECIMAL mode, the last integer column gets "●" as its hint.
     */
    private void setupPickers() {
        String[] units = new String[0];
        if (this.pickerType == PickerType.DECIMAL) {
            this.pickers[(this.wheelCount - this.decimalPlaces - 1)].setHintText("●");
        } else if ((this.pickerType == PickerType.DATE_Y_M_D) || (this.pickerType == PickerType.DATE_Y_M)) {
            units = this.context.getResources().getStringArray(R.array.date_unit);
        } else if ((this.pickerType == PickerType.TIME_H_M_S) || (this.pickerType == PickerType.TIME_H_M)) {
            units = this.context.getResources().getStringArray(R.array.time_unit);
        } else if ((this.pickerType == PickerType.TIME_M_D_H_M)) {
            units = this.context.getResources().getStringArray(R.array.date_time_unit);
        }
        for (int i = 0; i < this.wheelCount; i++) {
            this.pickers[i].setVisibility(View.VISIBLE);
            if (i < units.length) {
                this.pickers[i].setHintText(units[i]);
            }
            // The listener is detached and then attached again, so each visible column ends up
            // with exactly this dialog as its listener.
            this.pickers[i].setWheelPickerListener(null);
            if (wheelCount > 0) {
                this.pickers[i].setWheelPickerListener(this);
            }
        }
        for (int i = this.wheelCount; i < this.pickers.length; i++) {
            this.pickers[i].setVisibility(View.GONE);
        }

    }

    /**
     * Indices outside the visible columns are ignored.
     */
    private void setTextPicker(int index, String[] values, int defaultSelect) {
        if ((index < this.wheelCount) && (index >= 0)) {
            this.values[index] = defaultSelect;
            this.pickers[index].refreshDisplayedValues(values);
            this.pickers[index].setValue(defaultSelect);
        }
    }

    /**
     * 设置 年月日
     */
    public void setDateRange(Calendar startDate, Calendar endDate,
                             Calendar defaultDate, boolean isHasDay) {
        // get(1), get(2) and get(5) are Calendar YEAR, zero-based MONTH (hence + 1) and
        // DAY_OF_MONTH. A start equal to the end is allowed. The day value and bounds are set even
        // in year-month mode, where the day column is hidden.
        if (isHasDay) {
            setPickerType(PickerType.DATE_Y_M_D);
        } else {
            setPickerType(PickerType.DATE_Y_M);
        }
        if (startDate.getTimeInMillis() > endDate.getTimeInMillis()) {
            throw new IllegalArgumentException("startDate Must be less than endDate");
        }
        // 根据类型确定列数
        if (this.pickerType == PickerType.DATE_Y_M) {
            this.wheelCount = 2;
        } else if (this.pickerType == PickerType.DATE_Y_M_D) {
            this.wheelCount = 3;
        }
        this.decimalPlaces = 0;
        setupPickers();
        this.values[0] = defaultDate.get(1);
        this.values[1] = (defaultDate.get(2) + 1);
        this.values[2] = defaultDate.get(5);
        this.minValues = new int[]{startDate.get(1), startDate.get(2) + 1, startDate.get(5), 0};
        this.maxValues = new int[]{endDate.get(1), endDate.get(2) + 1, endDate.get(5), 0};
        setPickerRange(0, this.minValues[0], this.maxValues[0], this.values[0]);
        updateDateLimits(0, 0, this.values[0]);
    }

    /**
     * 设置 时分、时分秒
     */
    public void setTimeRange(Calendar startTime, Calendar endTime, Calendar defaultTime,
                             boolean isHasSecond) {
        // get(11), get(12) and get(13) are Calendar HOUR_OF_DAY, MINUTE and SECOND. The
        // start-before-end check compares the full timestamps, date parts included.
        if (isHasSecond) {
            setPickerType(PickerType.TIME_H_M_S);
        } else {
            setPickerType(PickerType.TIME_H_M);
        }
        if (startTime.getTimeInMillis() > endTime.getTimeInMillis()) {
            throw new IllegalArgumentException("startTime Must be less than endTime");
        }

        // 根据类型确定列数
        if (this.pickerType == PickerType.TIME_H_M) {
            this.wheelCount = 2;
        } else if (this.pickerType == PickerType.TIME_H_M_S) {
            this.wheelCount = 3;
        }
        this.decimalPlaces = 0;
        setupPickers();

        this.values[0] = defaultTime.get(11);
        this.values[1] = defaultTime.get(12);
        this.values[2] = defaultTime.get(13);
        this.minValues = new int[]{startTime.get(11), startTime.get(12), startTime.get(13), 0};
        this.maxValues = new int[]{endTime.get(11), endTime.get(12), endTime.get(13), 0};
        setPickerRange(0, this.minValues[0], this.maxValues[0], this.values[0]);
        updateTimeLimits(0, 0, this.values[0]);
    }

    /**
     * 设置 月日时分
     */
    public void setTimeRangeMdHm(Calendar startTime, Calendar endTime, Calendar defaultTime) {
        // The month column runs from the start month to 12, and days run from 1 to the length of
        // defaultTime's month. Hours run 0..23 and minutes 0..59. The year of defaultTime is kept
        // so that updateMonthDays can size the day column later.
        setPickerType(PickerType.TIME_M_D_H_M);
        if (startTime.getTimeInMillis() > endTime.getTimeInMillis()) {
            throw new IllegalArgumentException("startTime Must be less than endTime");
        }

        this.wheelCount = 4;
        this.decimalPlaces = 0;
        setupPickers();

        this.values[0] = defaultTime.get(Calendar.MONTH) + 1;
        this.values[1] = defaultTime.get(Calendar.DAY_OF_MONTH);
        this.values[2] = defaultTime.get(Calendar.HOUR_OF_DAY);
        this.values[3] = defaultTime.get(Calendar.MINUTE);

        this.mdhmYear = defaultTime.get(Calendar.YEAR);
        this.minValues = new int[]{startTime.get(Calendar.MONTH) + 1, 1, 0, 0};
        this.maxValues = new int[]{12, defaultTime.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        for (int i = 0; i < this.values.length; i++) {
            setPickerRange(i, this.minValues[i], this.maxValues[i], this.values[i]);
        }
    }

    /**
     * One value per selection mode. Each setter picks one, and that choice decides the column
     * count, the labels and the joining format.
     */
    public enum PickerType {
        TEXT, INTEGER, DECIMAL, DATE_Y_M_D, DATE_Y_M, TIME_H_M_S, TIME_H_M, TIME_M_D_H_M;
    }
}
