/*
 * Device queries through the package manager and display metrics: this app's own version code (-1
 * when the lookup of its package fails), a pixel-to-dp conversion, and checks for installed
 * packages, where a failed lookup means not installed.
 */
package com.lannolix.kailemarket.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lannolix.kailemarket.MyApplication;

/**
 * 设备工具类
 */
public class TDevice {

    /**
     * 本程序的版本号，取不到时为 -1
     */
    public static int getVersionCode() {
        Context context = MyApplication.context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static float pixelsToDp(float px) {
        // Reverses dp scaling: 90 px at density 3.0 gives 30 dp.
        return px / MyApplication.context().getResources().getDisplayMetrics().density;
    }

    /**
     * 微信是否已安装
     */
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * QQ是否已安装
     */
    public static boolean isQQAvilible(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters
            // here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
