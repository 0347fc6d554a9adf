package app.presenter;

import base.BasePresenter;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.MusicSettingActivity;
import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.models.common.ResourceModel;
import com.raldefen.yinghuo.utils.FormatUtils;

import app.dao.DataObjectDao;

import java.util.ArrayList;
import java.util.List;

public class MusicSettingPresenter extends BasePresenter implements ResourceModel.CallBack {

    private ResourceModel resourceModel;
    // 页面
    private MusicSettingActivity activity;
    private List<MusicBean> musicList;

    public MusicSettingPresenter(MusicSettingActivity activity) {
        this.activity = activity;
        resourceModel = new ResourceModel(this);
        context = activity;
    }

    public List<MusicBean> loadMusicList(String studentId) {
        musicList = (List<MusicBean>) DataObjectDao.getInstance().listAll(MusicBean.class);
        if (musicList.size() == 0) {
            // 默认插入数据
            musicList.add(
                    new MusicBean("Thomas Greenberg - Easy Breeze", String.valueOf(R.raw.skip_bg_1), 2, 1, 1000));
            musicList.add(new MusicBean("Deep East Music - High Brow Low Down", String.valueOf(R.raw.skip_bg_2), 2, 0, 1001));
            musicList.add(new MusicBean("Deep East Music - Go Getter Kids", String.valueOf(R.raw.skip_bg_4), 2, 0, 1002));
            DataObjectDao.getInstance().addAll(musicList);
        }
        return musicList;
    }

    /**
     * 获取音乐资源
     */
    public void downloadMusic(String studentId) {
        activity.showProgressDialog();
        resourceModel.getMusicResources(studentId);
    }

    @Override
    public void readBack(List<MusicBean> beans) {
        activity.closeProgressDialog();
        List<MusicBean> mergeData = FormatUtils.mergeLocalRemoteMusic(musicList, beans);
        DataObjectDao.getInstance().saveAll(beans, 2);
        // 内置的音乐（localPath 为 raw 资源）不在服务端列表中，保留在最前
        List<MusicBean> shown = new ArrayList<>();
        for (MusicBean musicBean : musicList) {
            if (musicBean.downloadStatus == 2) {
                shown.add(musicBean);
            }
        }
        shown.addAll(beans);
        activity.updateMusicList(shown);
        for (MusicBean musicBean : mergeData) {
            if (musicBean.downloadStatus != 2) {
                // 未下载的
                DataObjectDao.getInstance().deleteById(musicBean.getId(), MusicBean.class);
            }
        }

    }

    @Override
    public void requestError() {
        activity.closeProgressDialog();
        activity.showToast(R.string.error_other_server);
    }
}
