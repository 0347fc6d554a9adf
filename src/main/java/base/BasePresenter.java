package base;

import android.app.Activity;
import android.content.Context;

import com.raldefen.yinghuo.models.BaseHttpModel;

import java.util.List;

public abstract class BasePresenter {
    public Context context;
    /**
     * 请求网络
     */
    public BaseHttpModel model;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setModel(BaseHttpModel model){}

    public void release() {
        if (model != null) {
            model.cancelRequests();
        }
        this.context = null;
    }

    /**
     * 返回 -1 表示没有数据，0 表示最后一页，1 表示还有更多
     */
    public int checkCount(int countLimit, int pageNum, List<?> data) {
        int arrayMode = 1;
        if (data == null || data.size() <= 0) {
            // 没有数据
            return -1;
        } else if (data.size() < countLimit) {
            // 最后一页了
            arrayMode = 0;
        }
        return arrayMode;
    }
    public boolean isActivityAlive() {
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return false;
    }
}
