package com.lannolix.kailemarket.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博回调处理
 */

public class WBShareActivity extends WBShareCallBackActivity {
}
