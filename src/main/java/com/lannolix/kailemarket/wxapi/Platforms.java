/*
 * Registers app credentials for WeChat, Sina Weibo and QQ Zone with the Umeng share library's
 * static PlatformConfig.
 */
package com.lannolix.kailemarket.wxapi;

import com.umeng.socialize.PlatformConfig;

public class Platforms {

    private static final String TAG = "Platforms";


    /**
     * The keys are stored in PlatformConfig's static state, so call this before any share uses
     * these platforms.
     */
    public static void initSharePlatForms() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET", null);
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }
}
