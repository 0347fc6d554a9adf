/*
 * Lists skip-rope records from the bound rope through SkipRopeSyncPresenter and uploads them. The
 * list adapter is built over the presenter's record items, and the public methods onSyncUpdate,
 * showUploadState, showSyncingState and showStoppedState redraw the state text and main button
 * from the presenter's counts. The main button's text also sets its mode: when it shows the upload
 * label, a press starts the upload; otherwise it toggles the transfer. Leaving by the back key or
 * the header's left button goes through confirmExit, which warns when a transfer or upload is
 * unfinished and sends a pause command before finishing.
 */
package com.raldefen.yinghuo.activity.skiprope;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.BaseActivity;
import com.raldefen.yinghuo.adapter.student.RecordListAdapter;
import com.raldefen.yinghuo.dialog.dialoglistener.DialogClickListener;
import com.raldefen.yinghuo.presenter.student.SkipRopeSyncPresenter;
import com.raldefen.yinghuo.utils.StringUtils;

public class SkipRopeSyncActivity extends BaseActivity {

    private ListView listView;
    private Button startButton;
    private TextView stateText;
    private RecordListAdapter adapter;
    /**
     * dataLoaded becomes true on the first onSyncUpdate; atListEnd is recomputed on every scroll
     * callback.
     */
    private boolean dataLoaded, atListEnd;

    private SkipRopeSyncPresenter presenter;

    @Override
    public void initParams() {
        presenter = new SkipRopeSyncPresenter(this);
        presenter.setContext(this);
    }

    @Override
    public void releaseResources() {
        presenter.release();
    }

    @Override
    public void initData() {
        // The adapter is built over the presenter's record list before presenter.init(), and later
        // updates only call notifyDataSetChanged rather than passing in new data.
        adapter = new RecordListAdapter(this, presenter.getRecordItems());
        listView.setAdapter(adapter);
        presenter.init();
        // With no bound rope, the start button is disabled and the state text explains why.
        if (!presenter.isRopeBound()) {
            stateText.setText(R.string.skip_state_no_rope);
            startButton.setEnabled(false);
        }
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last visible row reaches the second-to-last item; for example,
                // with 20 items, 12 + 7 = 19 ≥ 19 gives true. An empty list gives false.
                atListEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (dataLoaded && scrollState == SCROLL_STATE_IDLE && atListEnd) {
                }
            }
        });
        findViewById(R.id.btn_select).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        registerHeadComponent(getString(R.string.title_sync_skip_record), 0, getString(R.string.back), 0, null, "", 0, null);
        this.listView = findViewById(R.id.list);
        this.startButton = findViewById(R.id.btn_start);
        this.stateText = findViewById(R.id.tv_state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHeadComponent(getString(R.string.title_sync_skip_record), null, 0, getString(R.string.back), 0, this, "", 0, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default finish does not run and
        // confirmExit decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        String message = null;
        // The first warning covers a transfer still running and unfinished on the device. The
        // second covers fewer successful uploads than uploadable records; for example, 3 of 5
        // uploaded triggers it.
        if (!presenter.isDeviceFinished() && presenter.isTraining()) {
            message = "同步还未完成，退出将清除未同步数据，是否退出？";
        }
        else if (presenter.getSuccessCount() < presenter.countUploadable()) {
            message = "同步数据还未上传成功，退出将清除未上传数据，是否退出？";
        }

        // With no warning, nothing is pending, so the screen pauses the device and finishes
        // without asking.
        if (StringUtils.isEmpty(message)) {
            presenter.sendPauseCommand();
            finish();
        }
        else {
            // The left button stays on the screen; the right button pauses and quits.
            showMessageDialog(message, getString(R.string.btn_wait_text), getString(R.string.label_quit), new DialogClickListener() {
                @Override
                public void doLeft() {
                    closeMessageDialog();
                }

                @Override
                public void doRight() {
                    closeMessageDialog();
                    presenter.sendPauseCommand();
                    finish();
                }

                @Override
                public void doMiddle() {

                }
            });
        }
    }

    public void startOrStopSync(View btnStart) {
        // The mode is read from the button's text, so it depends on onSyncUpdate and
        // showUploadState setting exactly the label_upload string.
        if (getString(R.string.label_upload).equals(startButton.getText().toString())) {
            startSync();
        }
        else {
            presenter.toggleTraining();
        }
    }

    private void startSync() {
        // The adapter switches to mode 1 before the presenter finishes training, so the list
        // redraws in upload mode first.
        setSyncMode(1);
        presenter.finishTraining();
    }

    @Override
    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_header_left) {
            confirmExit();
        }
        else if (id == R.id.btn_header_right) {
            // The header's right button starts the upload just as the main button does in upload
            // mode.
            startSync();
        }
        else if (id == R.id.btn_select) {
            CheckBox checkBox = findViewById(R.id.btn_select);
            // The checkbox state is passed on to the adapter as its upload-all flag.
            adapter.setNeedUploadAll(checkBox.isChecked());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.skiprope_sync_view;
    }

    public void setSyncMode(int mode) {
        adapter.setMode(mode);
        adapter.notifyDataSetChanged();
    }

    public void onSyncUpdate(boolean dataChanged) {
        dataLoaded = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (dataChanged) {
            // When every uploadable record has succeeded, a total of 0 means nothing needed
            // uploading; otherwise a done toast is shown. Either way, the button switches to the
            // main style.
            if (presenter.getSuccessCount() == presenter.countUploadable()) {
                if (presenter.getSuccessCount() == 0) {
                    stateText.setText(R.string.state_sync_txt3);
                    stateText.setTextColor(getResources().getColor(R.color.green_text));
                    startButton.setText(R.string.text_complete_sync);
                }
                else {
                    showToast(R.string.state_sync_txt6);
                    stateText.setText(R.string.state_sync_txt2);
                    stateText.setTextColor(getResources().getColor(R.color.green_text));
                    startButton.setText(R.string.state_sync_txt7);
                }
                startButton.setBackgroundResource(R.drawable.btn_main_long_corners);
            }
            else if (presenter.getSuccessCount() > 0) {
                // Partial progress; for example, 2 of 5 fills the string with "2" and "5".
                stateText.setText(String.format(getString(R.string.state_sync_txt1), String.valueOf(presenter.getSuccessCount()),
                        String.valueOf(presenter.countUploadable())));
            }
            else {
                // With no uploads succeeded, the screen moves to upload mode: a record count, the
                // upload label (which startOrStopSync checks), the select box, and the header's
                // right text.
                stateText.setText(String.format(getString(R.string.state_sync_txt5), String.valueOf(adapter.getCount())));
                startButton.setText(R.string.label_upload);
                showView(findViewById(R.id.btn_select));
                headComponent.setRightText(getString(R.string.label_upload_status_0));
            }
        }
        else {
            // When no data changed, only the record count in the adapter is shown.
            stateText.setText(String.format(getString(R.string.state_sync_txt), String.valueOf(adapter.getCount())));
        }
    }

    public void showUploadState() {
        int count = presenter.countNotUploaded();
        // Only a positive count switches the screen to upload mode; with 0, nothing changes.
        if (count > 0) {
            stateText.setText(String.format(getString(R.string.state_sync_txt8), String.valueOf(count)));
            startButton.setText(R.string.label_upload);
            showView(findViewById(R.id.btn_select));
        }
    }

    public void showStoppedState() {
        startButton.setText(R.string.text_start_sync);
        startButton.setBackgroundResource(R.drawable.btn_main_long_corners);
        stateText.setText("");
    }

    /**
     * The stop text and red style also mean startOrStopSync toggles the transfer instead of
     * uploading, since the text is not the upload label.
     */
    public void showSyncingState() {
        stateText.setText(R.string.state_sync_txt0);
        startButton.setText(R.string.text_stop_sync);
        startButton.setBackgroundResource(R.drawable.btn_red_corners_new);
    }

    public void onMemberIdSet(long memberId) {
    }
}
