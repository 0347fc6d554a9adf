/*
 * Shows a completion summary for one task date: finished and unfinished counts, the finish rate,
 * four grade groups plus the unfinished group as labels and a pie chart, and a grid of users from
 * the presenter. initData starts presenter.loadRecords, builds the grid adapter on the presenter's
 * rank list and shows the "date" extra with its weekday. updateStatistics then fills in the
 * numbers and redraws the grid. The share button renders the share_view layout to an image and
 * shares that file.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.UserImgNameAdapter;
import com.raldefen.yinghuo.helper.ShareUtils;
import com.raldefen.yinghuo.presenter.student.CompleteChartPresenter;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.ShareImageBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class StudentsCompleteChartActivity extends BaseActivity {

    private CompleteChartPresenter presenter;

    private PieChartView pieChart;
    private TextView grade1Text;
    private TextView grade2Text;
    private TextView grade3Text;
    private TextView grade4Text;
    private TextView grade5Text;
    private TextView dateText;
    private TextView finishedText;
    private TextView unfinishedText;
    private TextView finishedRateText;
    private GridView uncompletedGrid;
    private UserImgNameAdapter gridAdapter;

    /**
     * Draws five slices in fixed colours, in the same order as the grade1 to grade5 labels. The
     * values are the percentages computed in updateStatistics, and each slice label is set to an
     * empty string.
     */
    private void drawPieChart(float g1, float g2,float g3,float g4,float g5){
        List<SliceValue> values = null;
        pieChart.setViewportCalculationEnabled(true);
        pieChart.setChartRotationEnabled(true);

        PieChartData pieChartData = new PieChartData();

        pieChartData.setHasLabels(true);
        pieChartData.setValueLabelsTextColor(Color.WHITE);
        pieChartData.setValueLabelBackgroundColor(getResources().getColor(R.color.transparent));
        pieChartData.setSlicesSpacing(1);

        values = new ArrayList<SliceValue>();
        values.add(new SliceValue(g1, getResources().getColor(R.color.color_6dcdb0)).setLabel(""));
        values.add(new SliceValue(g2, getResources().getColor(R.color.color_8bb3eb)).setLabel(""));
        values.add(new SliceValue(g3, getResources().getColor(R.color.color_f8e496)).setLabel(""));
        values.add(new SliceValue(g4, getResources().getColor(R.color.color_ffaaae)).setLabel(""));
        values.add(new SliceValue(g5, getResources().getColor(R.color.color_cccccc)).setLabel(""));
        pieChartData.setValues(values);
        pieChart.setPieChartData(pieChartData);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()){
            case R.id.btn_header_right:
                // The view must be saved to shotImgPath before shareDoc runs, because shareDoc
                // sends the file at that path.
                ShareImageBuilder shareImageBuilder = new ShareImageBuilder(this);
                shareImageBuilder.saveViewToPath(findViewById(R.id.share_view),
                        shotImgPath);
                ShareUtils.shareDoc(this, null, shotImgPath);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.skiprope_work_complete_chart_activity;
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.label_data_detail), 0,
                getString(R.string.back), 0, null,
                "", R.drawable.share_icon, this);
        pieChart = (PieChartView)findViewById(R.id.pieChart);
        grade1Text = (TextView)findViewById(R.id.tv_grade1);
        grade2Text = (TextView)findViewById(R.id.tv_grade2);
        grade3Text = (TextView)findViewById(R.id.tv_grade3);
        grade4Text = (TextView)findViewById(R.id.tv_grade4);
        grade5Text = (TextView)findViewById(R.id.tv_grade5);
        dateText = (TextView)findViewById(R.id.tv_date);
        finishedText = (TextView)findViewById(R.id.tv_finished);
        unfinishedText = (TextView)findViewById(R.id.tv_unfinished);
        finishedRateText = (TextView)findViewById(R.id.tv_finished_rate);
        uncompletedGrid = (GridView)findViewById(R.id.data_uncompleted);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initParams() {
        presenter = new CompleteChartPresenter(this);
    }

    @Override
    public void initData() {
        // loadRecords runs first. The grid adapter then wraps the presenter's rank list, and
        // updateStatistics calls notifyDataSetChanged on it when the counts arrive.
        presenter.loadRecords();
        gridAdapter = new UserImgNameAdapter(this, presenter.getRankList());
        uncompletedGrid.setAdapter(gridAdapter);
        // The date extra is a date string. " 00:00:00" is appended so it parses as a date-time at
        // midnight.
        Date date = DateUtils.parseDateTime(getIntent().getStringExtra("date")+" 00:00:00");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Shows the formatted date, then the week label, then the weekday name taken from the
        // Calendar.
        dateText.setText(DateUtils.formatDate(date, DateUtils.DATE_FORMAT)
        +getString(R.string.label_week)+ FormatUtils.weekdayName(c));
    }

    /**
     * g1 to g4 are counts per grade group, and the fifth group is total minus finished, as
     * percentages of total. For example, with total 40, finished 30 and g1 10: p1 is 25.0, p5 is
     * 25.0 and the rate is 75.0. If g1 to g4 add up to finished, the five slices total 100.
     */
    public void updateStatistics(int total, int finished, int g1, int g2, int g3, int g4){
        gridAdapter.notifyDataSetChanged();
        finishedText.setText(String.valueOf(finished));
        unfinishedText.setText(String.valueOf(total-finished));
        // With total 0 only the two counts are updated. The rate, labels and chart keep their old
        // contents, which also avoids dividing by zero.
        if (total>0){
            // Adding 0f forces float division. Integer division would make 30/40 come out as 0.
            finishedRateText.setText(FormatUtils.formatDigits(((finished+0f)/total*100f), 1));
            float p1 = (g1+0f)/total*100f;
            float p2 = (g2+0f)/total*100f;
            float p3 = (g3+0f)/total*100f;
            float p4 = (g4+0f)/total*100f;
            float p5 = (total-finished+0f)/total*100f;
            // The format takes two string arguments: the count and the percentage with a "%"
            // appended.
            String format = getString(R.string.param_complete_state);
            // An exception from formatting is only logged. The remaining labels and the pie chart
            // are then skipped.
            try {
                grade1Text.setText(String.format(format, String.valueOf(g1),FormatUtils.formatDigits(p1,1)+"%"));
                grade2Text.setText(String.format(format, String.valueOf(g2),FormatUtils.formatDigits(p2,1)+"%"));
                grade3Text.setText(String.format(format, String.valueOf(g3),FormatUtils.formatDigits(p3,1)+"%"));
                grade4Text.setText(String.format(format, String.valueOf(g4),FormatUtils.formatDigits(p4,1)+"%"));
                grade5Text.setText(String.format(format, String.valueOf(total-finished),FormatUtils.formatDigits(p5,1)+"%"));
                drawPieChart(p1,p2,p3,p4,p5);
            }catch (Exception e){
                LogUtil.log(e.toString());
            }
        }
    }
}
