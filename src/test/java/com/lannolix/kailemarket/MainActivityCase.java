package com.lannolix.kailemarket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolix.kailemarket.jsobject.AndroidToJs;
import com.lannolix.kailemarket.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** MainActivity as Robolectric starts it, its WebView and the page's bridge object. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityCase {
    protected MainActivity main;
    protected WebView webView;
    protected AndroidToJs bridge;
    private NetworkInfo onlineNetwork;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webview);
        bridge = (AndroidToJs) shadowOf(webView).getJavascriptInterface("toNativeObj");
        onlineNetwork = connectivity().getActiveNetworkInfo();
    }

    /** Ends any page load, so that no load timer of this test fires in a later one. */
    @After
    public void finishPage() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.MAIN_PAGE);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work of other threads (at most 15 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected void setOnline(boolean online) {
        shadowOf(connectivity()).setActiveNetworkInfo(online ? onlineNetwork : null);
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected boolean errorPageShown() {
        return main.findViewById(R.id.errorpage).getVisibility() == View.VISIBLE
                && webView.getVisibility() == View.GONE;
    }

    /** The text of the latest toast, a plain one or ToastUtils' own view. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : ((TextView) toast.getView().findViewById(R.id.title_tv)).getText().toString();
    }
}
