/*
 * Lists MusicBean entries, each with its name and one button that downloads the track, then plays
 * or pauses it. A track with downloadStatus 0 shows a download icon; tapping it runs
 * startDownload, which fetches the file through the DownloadUtils singleton into a DownFile folder
 * under the storage root. On completion the bean is marked downloaded and saved through
 * DataObjectDao. For downloaded tracks, the button swaps its icon and reports the requested play
 * state to BtnClickListener without changing isPlay itself. setActionEnabled greys out every row
 * and makes its button unclickable.
 */
package com.raldefen.yinghuo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dao.DataObjectDao;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.info.StorageManager;
import com.raldefen.yinghuo.utils.DownloadUtils;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.widget.RoundProgressBar;

import java.util.List;

public class MusicSelectAdapter extends BaseAdapter {
    private List<MusicBean> musicList;
    private Context context;
    private BtnClickListener clickListener;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the adapter.
     * Download-completion UI updates depend on that being the UI thread.
     */
    private Handler handler;
    /**
     * True by default. When false, no row shows a pause icon, names use the hint colour and
     * buttons ignore taps.
     */
    private boolean actionEnabled = true;
    /**
     * Only the value "ROPE_SKIP" changes anything: it picks the colour of unselected names.
     */
    private String sportType;

    public MusicSelectAdapter(Context context, List<MusicBean> musicList, String sportType) {
        this.musicList = musicList;
        this.context = context;
        handler = new Handler();
        this.sportType = sportType;
    }

    public void setClickListener(BtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebinds every visible row so the enabled or disabled look applies at once.
     */
    public void setActionEnabled(boolean actionEnabled) {
        this.actionEnabled = actionEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the MusicBean; callers needing the bean read
        // musicList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Starts fetching bean.resUrl and shows progressBar in place of playView until the download
     * completes. progressBar and playView are the views of the row that was tapped.
     */
    public void startDownload(MusicBean bean, RoundProgressBar progressBar, ImageView playView) {
        // Returns before touching any view when there is nothing to fetch or the URL has no '/'
        // from which to take a file name.
        if (bean == null || StringUtils.isEmpty(bean.resUrl) || bean.resUrl.lastIndexOf("/") == -1) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        playView.setVisibility(View.GONE);
        String downloadPath = StorageManager.getInstance().getRootPath();
        // The file name is everything after the last '/'. For example, "x/y/song.mp3" gives
        // "song.mp3", and localPath becomes the storage root plus "/DownFile/song.mp3". localPath
        // is set before the download starts.
        String fileName = bean.resUrl.substring(bean.resUrl.lastIndexOf("/") + 1);
        bean.localPath = downloadPath + "/DownFile/" + fileName;
        DownloadUtils.getInstance().setListener(new DownloadUtils.DownloadListener() {
            @Override
            public void onDownLoadStarted(boolean isLoop, int totalCount, int threadID) {

            }

            @Override
            public void onDownLoadProgress(int threadID, int totalCount, int downloadCount, int progress) {
                // Progress is derived from threadID and totalCount, not from the progress
                // argument. For example, threadID 1 of totalCount 4 gives round(2 / 4 * 100) = 50.
                progressBar.setProgress(Math.round(((threadID + 1f) / totalCount) * 100f));
            }

            @Override
            public void onDownLoadCompleted(String str, int threadID, int totalCount, boolean isLastThread, int threadCode) {
                // View changes are posted through the handler, while the status update and save
                // below run on the listener's own thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        playView.setVisibility(View.VISIBLE);
                        playView.setImageResource(R.drawable.btn_play_small);
                    }
                });
                // Once downloadStatus is 1 and saved, later binds show a play or pause icon
                // instead of the download icon.
                bean.downloadStatus = 1;
                DataObjectDao.getInstance().saveOrUpdate(bean);
            }

            @Override
            public void onDownLoadError(String str, int threadID, int threadCount) {

            }

            @Override
            public void onDownLoadPaused() {

            }
        });
        DownloadUtils.getInstance().downloadToPath(bean.resUrl, bean.localPath);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItemViewHolder holder;
        if (convertView == null) {
            holder = new MusicItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music_setting, null);
            holder.nameText = convertView.findViewById(R.id.name);
            holder.progressBar = convertView.findViewById(R.id.progress);
            holder.playButton = convertView.findViewById(R.id.img_play);
            convertView.setTag(holder);
        } else {
            holder = (MusicItemViewHolder) convertView.getTag();
        }
        MusicBean musicBean = musicList.get(position);
        holder.nameText.setText(musicBean.resName);
        if (musicBean.downloadStatus == 0) {
            holder.playButton.setImageResource(R.drawable.btn_downloadl);
        } else {
            // A pause icon needs both isPlay and actionEnabled, so a playing track shows the play
            // icon while actions are disabled.
            if (musicBean.isPlay && actionEnabled) {
                holder.playButton.setImageResource(R.drawable.btn_pause_small);
            } else {
                holder.playButton.setImageResource(R.drawable.btn_play_small);
            }
        }

        if (actionEnabled) {
            // curSelect == 1 highlights the name in the main colour. Otherwise the colour depends
            // on sportType.
            if (musicBean.curSelect == 1) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.main_color));
            } else {
                if ("ROPE_SKIP".equals(sportType)) {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.second_text_color));
                } else {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
            holder.playButton.setClickable(true);
            // The position and this row's progress bar are stored on the button, under the default
            // tag and under R.id.name, so the shared click logic reads back the row currently
            // bound.
            holder.playButton.setTag(position);
            holder.playButton.setTag(R.id.name, holder.progressBar);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView playView = (ImageView) v;
                    int position = (Integer) v.getTag();
                    MusicBean musicBean = musicList.get(position);
                    if (musicBean.downloadStatus == 0) {//还没有下载
                        RoundProgressBar progressBar = (RoundProgressBar) v.getTag(R.id.name);
                        startDownload(musicBean, progressBar, playView);
                    } else {
                        // Only the icon is switched here; isPlay is not changed. The listener
                        // receives the state that was requested: true to play, false to pause.
                        if (!musicBean.isPlay) {//准备播放
                            playView.setImageResource(R.drawable.btn_pause_small);
                            if (clickListener != null) {
                                clickListener.clickBtn(position, true);
                            }
                        } else {//准备暂停
                            playView.setImageResource(R.drawable.btn_play_small);
                            if (clickListener != null) {
                                clickListener.clickBtn(position, false);
                            }
                        }
                    }
                }
            });
        } else {
            // Disabled rows get the hint colour and an unclickable button.
            holder.nameText.setTextColor(context.getResources().getColor(R.color.edit_hint_text_color));
            holder.playButton.setClickable(false);
        }
        return convertView;
    }

    public class MusicItemViewHolder {
        public TextView nameText;
        public RoundProgressBar progressBar;
        public ImageView playButton;
    }

    public interface BtnClickListener {
        /**
         * position is the adapter index, and the call happens after the button icon has already
         * been switched.
         */
        void clickBtn(int position, boolean isPlay);//播放:isPlay true
    }
}
