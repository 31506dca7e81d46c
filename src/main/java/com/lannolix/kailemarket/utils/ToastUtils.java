/*
 * Shows custom toasts built from the view_toast layout through one shared Toast. Every overload
 * ends in showToast(String, int, int, int): the resource-id variants first resolve the text
 * through the application context, with format arguments where given. The String variant inflates
 * the view, fills in the text and an optional icon, and passes it to showToastView. The static
 * fields oldMsg and lastToastTime together stop the same text from being shown again within 300
 * ms.
 */
package com.lannolix.kailemarket.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolix.kailemarket.MyApplication;
import com.lannolix.kailemarket.R;

/**
* Toast 工具类
 */
public class ToastUtils {

    /**
     * Created on first use and reused by every later call; each call replaces its view, gravity
     * and duration.
     */
    private static Toast mToast;

    private static long oneTime = 0;
    private static String oldMsg;
    private static long twoTime = 0;


    // 长时间显示Toast
    public static void showToast(int message) {

        showToast(message, Toast.LENGTH_LONG, 0);
    }

    // 长时间显示Toast
    public static void showToast(String message) {
        // CENTER_VERTICAL is not Gravity.CENTER, so showToastView gives this toast a y offset of
        // 300 rather than centring it exactly.
        showToast(message, Toast.LENGTH_LONG, 0, Gravity.CENTER_VERTICAL);
    }

    // 带icon的toast
    public static void showToast(int message, int icon) {

        showToast(message, Toast.LENGTH_LONG, icon);
    }

    // 带icon的toast
    public static void showToast(String message, int icon) {
        showToast(message, Toast.LENGTH_LONG, icon, Gravity.BOTTOM);
    }

    // 短时间显示Toast
    public static void showToastShort(int message) {

        showToast(message, Toast.LENGTH_SHORT, 0);
    }


    // 短时间显示Toast
    public static void showToastShort(String message) {
        showToast(message, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM);
    }

    // 多个参数显示Toast
    public static void showToastShort(int message, Object... args) {
        showToast(message, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM, args);

    }

    // 可带icon的显示toast
    public static void showToast(int message, int duration, int icon) {
        showToast(message, duration, icon, Gravity.BOTTOM);
    }

    // 显示字符串资源的toast
    public static void showToast(int message, int duration, int icon, int gravity) {
        String msg = MyApplication.context().getString(message);
        showToast(msg, duration, icon, gravity);
    }

    public static void showToast(int message, int duration, int icon, int gravity, Object... args) {
        // getString fills the format specifiers in the resource string with args, in order.
        String msg = MyApplication.context().getString(message, args);
        showToast(msg, duration, icon, gravity);
    }

    // 带icon的显示toast，300ms内相同内容不重复显示
    public static void showToast(String message, int duration, int icon, int gravity) {
        // A null or empty message is ignored without showing anything.
        if (message != null
                && !message.equalsIgnoreCase("")) {
            long time = System.currentTimeMillis();
            // The comparison ignores case, so "saved" repeats "Saved". Example: a text shown at
            // t=1000 is skipped at t=1200 (200 ms apart) but shown again at t=1400 (400 ms). A
            // different text is always shown. lastToastTime starts at 0, so the first call passes.
            if (!message.equalsIgnoreCase(oldMsg) || Math.abs(time - lastToastTime) > 300) {
                View view = LayoutInflater.from(MyApplication.context()).inflate(R.layout.view_toast, null);
                ((TextView)view.findViewById(R.id.title_tv)).setText(message);

                // An icon id of 0 means no icon; the icon view then keeps whatever visibility the
                // layout gives it.
                if (icon != 0){
                    ((ImageView) view.findViewById(R.id.icon_iv)).setImageResource(icon);
                    view.findViewById(R.id.icon_iv).setVisibility(View.VISIBLE);
                }

                showToastView(gravity, duration, view);
                oldMsg = message;
                // Takes a fresh timestamp after the toast is shown rather than reusing time, so
                // the 300 ms window counts from the actual display.
                lastToastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Time of the last toast shown, kept with oldMsg for the repeat check; starts at 0.
     */
    private static long lastToastTime;

    // 显示toast
    private static void showToastView(int gravity, int duration, View view) {
        if (mToast == null) {
            mToast = new Toast(MyApplication.context());
        }
        mToast.setView(view);
        // Only exactly Gravity.CENTER gets a zero offset; every other gravity, including
        // CENTER_VERTICAL and BOTTOM, is moved by 300 on the y axis.
        if (gravity == Gravity.CENTER) {
            mToast.setGravity(gravity, 0, 0);
        } else {
            mToast.setGravity(gravity, 0, 300);
        }
        mToast.setDuration(duration);
        mToast.show();
    }


}
