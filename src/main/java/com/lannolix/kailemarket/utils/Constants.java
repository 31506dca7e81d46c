/*
 * Holds the server base address, the URLs built from it, and integer codes for the three update
 * outcomes. The derived URLs are joined once, when the class is initialised, so the system
 * property must be set before Constants is first used; setting it later changes none of the
 * addresses.
 */
package com.lannolix.kailemarket.utils;

/**
 * 常量
 */
public class Constants {
    // 服务器地址，可由系统属性 kailemarket.server 指定
    public static final String SERVERADDR = System.getProperty("kailemarket.server", "http://203.0.113.10");
    // 服务接口地址
    public static final String SERVER_INTERFACE = SERVERADDR+"/huafeigou/inerface/";
    // 主页地址
    public static final String MAIN_PAGE = SERVERADDR + "/index.php";

    // apk 下载地址
    public static final String APK_DOWNLOAD = SERVERADDR+"/huafeigou/mobile/data/attached/apk/";
    // 更新程序到最新版本！
    public static final int UPDATE_NO_NEED = 0;
    // 更新程序不是最新版本，可以不更新！
    public static final int UPDATE_NEED_NORMAL = 1;
    // 更新程序不是最新版本，必须更新！
    public static final int UPDATE_NEED_FORCE = 2;

    public static final String WL_1 = "203.0.113.79";
    public static final String WL_2 = "hfgo";
    public static final String WL_3 = "huafeigou";
    public static final String WL_4 = "203.0.113.76";
}
