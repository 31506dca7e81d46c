/*
 * Robolectric tests of app start-up. The launcher entry must resolve to StartActivity, which opens
 * MainActivity with an enter animation after about three seconds and then finishes. MainActivity's
 * WebView must load the main page with a device-type header. A second test checks that the default
 * uncaught-exception handler writes the thread name and the exception to crash.log in the app's
 * files directory.
 */
package com.lannolix.kailemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.lannolix.kailemarket.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityAfterThreeSecondsAndLoadsTheMainPage() {
        MyApplication app = MyApplication.context();
        assertNotNull(app.getUMShareApi());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first matching launcher activity, so StartActivity must be the first one the
        // package manager returns.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(StartActivity.class.getName(), launcher.activityInfo.name);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        // Idling 2900 ms and then 200 ms more brackets the delay: nothing is started by 2.9 s, and
        // MainActivity is started by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertEquals(R.anim.in, shadow.getPendingTransitionEnterAnimationResourceId());

        // MainActivity is built from the captured intent, so it receives exactly what
        // StartActivity sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        assertEquals(Constants.MAIN_PAGE, shadowOf(webView).getLastLoadedUrl());
        // A singleton map means device-type must be the only extra header sent.
        assertEquals(Collections.singletonMap("device-type", "android"), shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        File log = new File(MyApplication.context().getFilesDir(), "crash.log");
        Thread worker = new Thread("worker");
        // The handler is called directly on the test thread with a thread that was never started,
        // so the log must be written before the call returns for the read below to see it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new IllegalStateException("lost the cart"));
        String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The file contents are the failure message, so a mismatch shows what was written.
        assertTrue(written, written.contains("worker") && written.contains("IllegalStateException: lost the cart"));
    }
}
