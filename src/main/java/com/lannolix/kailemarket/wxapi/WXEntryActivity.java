package com.lannolix.kailemarket.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * 微信回调处理
 */
public class WXEntryActivity extends WXCallbackActivity {
}
