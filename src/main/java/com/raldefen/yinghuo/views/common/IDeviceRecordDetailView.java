/*
 * A screen contract that shows an EmsDetail record and exposes its Intent, on top of IBaseView's
 * dialogs.
 */
package com.raldefen.yinghuo.views.common;

import android.content.Intent;

import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.views.IBaseView;

public interface IDeviceRecordDetailView extends IBaseView {
    void setDetailView(SportCommonBean.EmsDetail data);

    Intent getIntent();
}
