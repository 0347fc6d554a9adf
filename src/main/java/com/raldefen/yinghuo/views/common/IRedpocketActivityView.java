/*
 * A screen contract that can finish itself and refresh its data from a BindBean.BindWXAccount.
 */
package com.raldefen.yinghuo.views.common;

import com.raldefen.yinghuo.bean.BindBean;
import com.raldefen.yinghuo.views.IBaseView;

public interface IRedpocketActivityView extends IBaseView {
    void finish();
    void refreshData(BindBean.BindWXAccount account);
}
