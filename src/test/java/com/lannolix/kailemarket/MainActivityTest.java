/*
 * Robolectric tests of MainActivity's WebView shell. They drive its WebViewClient,
 * WebChromeClient, download listener, broadcast receivers, back key handling and bridge directly,
 * then check what is visible: the progress dialog, the error page, toasts, loaded URLs with the
 * device-type header, reloads and started activities. Helpers build WebResourceRequests and read
 * the latest ProgressBarDialog, and loadPage simulates a load that both starts and finishes. A
 * DownloadManager shadow fills in the media type so the finished-download path can open the file.
 */
package com.lannolix.kailemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lannolix.kailemarket.utils.Constants;
import com.lannolix.kailemarket.view.ProgressBarDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

public class MainActivityTest extends MainActivityCase {
    /**
     * Every load made by the activity is expected to carry this single header.
     */
    private static final Map<String, String> HEADER = Collections.singletonMap("device-type", "android");
    private static final String PAGE = Constants.SERVERADDR + "/goods.php?id=7";

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * A minimal request with only a URL, a main-frame flag and the header; the main-frame flag
     * decides whether an error on it counts as a page failure.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return HEADER; }
        };
    }

    private static Dialog progressDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserts the latest dialog is a ProgressBarDialog, so a missing or different dialog fails
        // the test right here.
        assertTrue(dialog instanceof ProgressBarDialog);
        return dialog;
    }

    private static String progressText() {
        return ((TextView) progressDialog().findViewById(R.id.progress_message)).getText().toString();
    }

    /** A page load that ends well: the error page goes. */
    private void loadPage(String url) {
        client().onPageStarted(webView, url, null);
        // Idling between the callbacks lets any work posted by onPageStarted run before the finish
        // arrives.
        idle();
        client().onPageFinished(webView, url);
        idle();
    }

    @Test
    public void mainPageShowsProgressUntilFinishedAndTimesOutToTheErrorPage() throws Exception {
        // Startup loads the main page with the header and opens the loading dialog.
        assertEquals(Constants.MAIN_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(HEADER, shadowOf(webView).getLastAdditionalHttpHeaders());
        assertTrue(progressDialog().isShowing());
        assertEquals("正在加载...", progressText());

        loadPage(Constants.MAIN_PAGE);
        assertFalse(progressDialog().isShowing());
        assertFalse(errorPageShown());

        // A second page that never finishes: waitFor lets its load timer run out, which hides the
        // dialog and shows the error page.
        client().onPageStarted(webView, PAGE, null);
        idle();
        assertTrue(progressDialog().isShowing());
        waitFor(this::errorPageShown);
        assertTrue(errorPageShown());
        assertFalse(progressDialog().isShowing());
    }

    @Test
    public void httpAndConnectErrorsAndErrorTitlesShowTheErrorPage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        WebResourceError noHost = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        // None of these five show the error page: a main-frame 403, a bad-URL error, a 404 and a
        // host-lookup error on sub-resources, and an ordinary title.
        client().onReceivedHttpError(webView, request(PAGE, true), new WebResourceResponse("text/html", "utf-8", 403, "Forbidden", null, null));
        client().onReceivedError(webView, WebViewClient.ERROR_BAD_URL, "bad url", PAGE);
        client().onReceivedHttpError(webView, request(Constants.SERVERADDR + "/missing.png", false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        client().onReceivedError(webView, request("http://cdn.invalid/lib.js", false), noHost);
        chrome.onReceivedTitle(webView, "商品详情");
        assertFalse(errorPageShown());

        // A main-frame 404 does show it, and a completed load of the same page hides it again.
        client().onReceivedHttpError(webView, request(PAGE, true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertTrue(errorPageShown());
        loadPage(PAGE);
        assertFalse(errorPageShown());

        // ERROR_CONNECT and a main-frame host-lookup failure also show it; loadPage between the
        // cases resets the state.
        client().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", PAGE);
        assertTrue(errorPageShown());
        loadPage(PAGE);

        client().onReceivedError(webView, request(PAGE, true), noHost);
        assertTrue(errorPageShown());
        loadPage(PAGE);

        // A title equal to this not-found text counts as an error even without any error callback.
        chrome.onReceivedTitle(webView, "找不到网页");
        assertTrue(errorPageShown());
    }

    @Test
    public void errorPageRefreshReloadsOrSaysOfflineAndBackGoesBack() {
        // After a timeout error, refresh reloads the failed page rather than the main page, again
        // with the header.
        client().onPageStarted(webView, PAGE, null);
        client().onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", PAGE);
        main.findViewById(R.id.tv_refresh).performClick();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(HEADER, shadowOf(webView).getLastAdditionalHttpHeaders());

        // On the error page, back goes back in history when the WebView can.
        shadowOf(webView).setCanGoBack(true);
        main.findViewById(R.id.tv_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Offline, refresh toasts that the network is not connected.
        setOnline(false);
        main.findViewById(R.id.tv_refresh).performClick();
        assertEquals("网络未连接，请检查", latestToast());
    }

    @Test
    public void linksLoadWithTheHeaderOrToastOfflineAndFaviconsGetAnEmptyAnswer() {
        // Online, the client handles the link itself and loads it with the header, hence true.
        assertTrue(client().shouldOverrideUrlLoading(webView, PAGE));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(HEADER, shadowOf(webView).getLastAdditionalHttpHeaders());

        // Offline, the link is still handled but not loaded: the last URL stays PAGE and a toast
        // appears.
        setOnline(false);
        assertTrue(client().shouldOverrideUrlLoading(webView, Constants.MAIN_PAGE));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("请检查网络连接", latestToast());

        // A favicon sub-request gets a non-null response with no data, so WebView fetches nothing;
        // the match ignores case, while other URLs and main-frame favicon requests pass through as
        // null.
        WebResourceResponse favicon = client().shouldInterceptRequest(webView, request(Constants.SERVERADDR + "/favicon.ico", false));
        assertNotNull(favicon);
        assertNull(favicon.getData());
        assertNotNull(client().shouldInterceptRequest(webView, Constants.SERVERADDR + "/FAVICON.ICO"));
        assertNull(client().shouldInterceptRequest(webView, request(PAGE, false)));
        assertNull(client().shouldInterceptRequest(webView, request(Constants.SERVERADDR + "/favicon.ico", true)));
    }

    @Test
    public void networkLossShowsTheErrorPageAfterTwoSecondsAndItsReturnReloads() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A loss followed by a return within 1 s cancels the pending error page, and the return
        // still reloads once.
        setOnline(false);
        main.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        setOnline(true);
        main.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(errorPageShown());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The error page appears between 1.9 s and 2.1 s after a loss, along with the
        // disconnection toast.
        setOnline(false);
        main.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(errorPageShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(errorPageShown());
        assertEquals("网络连接断开", latestToast());

        // A return while the error page shows reloads again, making two reloads in total.
        setOnline(true);
        main.sendBroadcast(change);
        idle();
        assertEquals(2, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backKeyGoesBackInThePagesAndTwoQuickPressesAtTheMainPageLeave() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Away from the main page, back goes back in WebView history.
        shadowOf(webView).setCanGoBack(true);
        client().onPageStarted(webView, PAGE, null);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Once the page reports it is the main page, the first back press only shows the
        // press-again toast; a second press, with no time passed, finishes the activity.
        bridge.atMainPage();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("再次点击退出客户端", latestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageShowsAndHidesTheProgressDialog() {
        // The first argument is the string true or false, not a boolean.
        bridge.displayProgressDialog("true", "正在提交...");
        idle();
        assertTrue(progressDialog().isShowing());
        assertEquals("正在提交...", progressText());

        bridge.displayProgressDialog("false", "");
        idle();
        assertFalse(progressDialog().isShowing());

        // After a page on another host has loaded, the same request no longer shows the dialog.
        loadPage("http://other.example/");
        bridge.displayProgressDialog("true", "正在提交...");
        idle();
        assertFalse(progressDialog().isShowing());
    }

    /** Robolectric's DownloadManager keeps no media type: this one gives what the request was given. */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadManagerWithMediaType extends ShadowDownloadManager {
        /**
         * Replaces Robolectric's answer for this one method only; the rest of the download shadow
         * keeps its behaviour.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            CharSequence type = shadowOf(getRequest(id)).getMimeType();
            return type == null ? null : type.toString();
        }
    }

    /** Android hands a receiver that an activity registered that activity; Robolectric hands it another context. */
    private void deliver(Intent broadcast) {
        // Receivers are called synchronously here, so anything they start can be checked right
        // after.
        for (ShadowApplication.Wrapper receiver : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(broadcast.getAction())) {
                receiver.getBroadcastReceiver().onReceive(main, broadcast);
            }
        }
    }

    @Test
    @Config(shadows = ShadowDownloadManagerWithMediaType.class)
    public void downloadAsksForStorageEnqueuesIntoDownloadsAndOpensTheFinishedFile() {
        String apk = Constants.SERVERADDR + "/files/kailemarket.apk";
        // Without storage permission the activity asks for it, and answering denied gives the
        // failure toast without enqueueing anything.
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", "attachment; filename=\"kailemarket.apk\"",
                "application/vnd.android.package-archive", 1024);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("下载失败，需要获取本地存储权限", latestToast());

        // With the permission granted, the same download enqueues exactly one request.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "ua", "attachment; filename=\"kailemarket.apk\"",
                "application/vnd.android.package-archive", 1024);
        idle();
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        assertEquals(1, shadowDm.getRequestCount());
        Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowDm.getRequest(id);
        assertEquals(Uri.parse(apk), shadowOf(request).getUri());
        // The file name from Content-Disposition lands in the public Download folder.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/kailemarket.apk"));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // With activity checking on, no app resolves the file and the receiver starts nothing;
        // with it off, the same broadcast starts an ACTION_VIEW intent carrying a data URI.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main.getApplication()).checkActivities(true);
        deliver(complete);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.getApplication()).checkActivities(false);
        deliver(complete);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());
    }
}
