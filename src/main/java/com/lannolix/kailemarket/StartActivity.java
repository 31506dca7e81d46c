/*
 * Splash screen that opens MainActivity three seconds after it becomes visible. onResume posts a
 * delayed message to a static Handler, onStop cancels it, and handleMessage calls goNextActivity,
 * which starts the next screen with custom animations and finishes this one. If the user leaves
 * and comes back, the three-second wait starts over.
 */
package com.lannolix.kailemarket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lannolix.kailemarket.utils.TDevice;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class StartActivity extends AppCompatActivity {

    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clears any pending message first, so resuming several times never queues more than one
        // navigation.
        mHandler.removeMessages(MyHandler.MSG_GOTO_MAIN);
        mHandler.sendEmptyMessageDelayed(MyHandler.MSG_GOTO_MAIN , 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending navigation while the screen is in the background; the next onResume
        // schedules a fresh full 3000 ms delay.
        mHandler.removeMessages(MyHandler.MSG_GOTO_MAIN);
    }

    /**
     * Static class with a weak reference, so a message waiting in the queue does not keep the
     * finished activity alive.
     */
    private static class MyHandler extends Handler {
        final static int MSG_GOTO_MAIN = 101;

        private final WeakReference<StartActivity> mWeakRef;

        MyHandler(StartActivity ref) {
            mWeakRef = new WeakReference<StartActivity>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StartActivity ref = mWeakRef.get();

            switch (msg.what) {
                case MSG_GOTO_MAIN:
                    ref.goNextActivity();
                    break;
                default:

                    break;
            }
        }
    }

    private void goNextActivity() {
        boolean isNewVersion = false;
        if (isNewVersion) {
            startActivity(new Intent(this , GuideActivity.class));
            // The same enter and exit animations are applied both when the next activity starts
            // and when this one finishes.
            overridePendingTransition(R.anim.in, R.anim.out);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            startActivity(new Intent(this , MainActivity.class));
            overridePendingTransition(R.anim.in, R.anim.out);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    /**
     * 判断是否新版本
     */
    private boolean isNewVersion() {
        boolean res = false;
        SharedPreferences sp = getSharedPreferences("hfgoPref", Context.MODE_PRIVATE);
        try {
            int curversion = TDevice.getVersionCode();
            int preversion = sp.getInt("versioncode", -1);
            sp.edit().putInt("versioncode", curversion).apply();
            res = curversion < 0 || curversion > preversion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
