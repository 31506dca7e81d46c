/*
 * Supplies storage paths under the external storage root and a compact timestamp string for the
 * current moment.
 */
package com.lannolix.kailemarket.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数据工具类
 *
 */
public class DataTools {
	/**
	 * Both paths are resolved once, at class load, from the external storage directory.
	 */
	public static final String USER_DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hfgo/user";
	public static final String TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hfgo/temp";

	/**
	 * 获取日期型字符串
	 */
	public static String getDate2String() {
		// A new formatter on each call gives a 14-digit string from year to second with no
		// separators.
		SimpleDateFormat _DateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		return _DateFormat.format(new Date());
	}
}
