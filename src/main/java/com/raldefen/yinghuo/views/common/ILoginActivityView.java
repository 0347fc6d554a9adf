/*
 * Login screen callbacks for success, failure with a message, and showJoinVip.
 */
package com.raldefen.yinghuo.views.common;

import com.raldefen.yinghuo.views.IBaseView;

public interface ILoginActivityView extends IBaseView {
    void loginSuccess();

    void loginFail(String msg);

    void showJoinVip();
}
