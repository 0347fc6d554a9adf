/*
 * Opens a fixed page of a mini program through the WeChat Open SDK, creating the API object on
 * every call. When WeChat is not installed it shows a toast instead.
 */
package com.raldefen.yinghuo.helper;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.utils.StringUtils;
import com.raldefen.yinghuo.utils.ToastUtils;

/**
 * 启动微信小程序
 */
public class WeChatLauncher {

    /**
     * 启动微信小程序
     *
     * @param context  上下文
     * @param pageFrom 页面来源参数（可选）
     */
    public static void launchMiniProgram(final Context context, final String pageFrom) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始 id
            req.path = "pages/lossweightservice/chat";
            // pageFrom is added as a query parameter only when it is non-empty and user info is
            // present, giving "pages/lossweightservice/chat?pageFrom=" followed by the value.
            if (StringUtils.isNotEmpty(pageFrom)) {
                if (App.getInstance().getUserInfo() != null) {
                    req.path += "?pageFrom=" + pageFrom;
                }
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        } else {
            ToastUtils.show(context, R.string.tip_install_wechat);
        }
    }
}
