/*
 * Runs once at process start: it keeps the application context in a static field, installs the
 * crash handler, then sets up the analytics and sharing library. Other classes reach the instance
 * through the static context(), which depends on onCreate having run first.
 */
package com.lannolix.kailemarket;

import android.app.Application;
import android.content.Context;

import com.lannolix.kailemarket.utils.CrashHandler;
import com.lannolix.kailemarket.wxapi.Platforms;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;

public class MyApplication extends Application {

    public static Context _context;
    private UMShareAPI mShareApi;

    @Override
    public void onCreate() {
        super.onCreate();
        _context = this.getApplicationContext();
        initErrorHandler();
        initUMeng();
    }

    /**
     * Casts the stored application context back to this class, and returns null if called before
     * onCreate has assigned _context.
     */
    public static synchronized MyApplication context() {
        return (MyApplication) _context;
    }

    /**
     * 设置错误日志收集
     */
    private void initErrorHandler() {
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(this);
    }

    private void initUMeng() {
        //初始化umeng
        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(true);
        Platforms.initSharePlatForms();

        // Fetched after the share platforms are configured; getUMShareApi returns null until this
        // line runs.
        mShareApi = UMShareAPI.get(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public UMShareAPI getUMShareApi() {
        return mShareApi;
    }
}
