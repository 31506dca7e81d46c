/*
 * Robolectric tests of the page bridge's share and avatar-upload calls, run against a local HTTP
 * shop server that serves a temporary folder. Shares are checked through the latest AlertDialog as
 * the share board, the image it shows and the toast after a choice; uploads go through the
 * user-icon menu, the pick, capture and crop results fed back to the activity, and the file the
 * server stores. Each test starts the server only if it needs one, and stopServer shuts it after
 * every test.
 */
package com.lannolix.kailemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.lannolix.kailemarket.utils.Constants;
import com.lannolix.kailemarket.utils.DataTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import shopserver.ShopServer;

/** The page's bridge calls: sharing and the avatar upload, against the stand-in shop server on this machine. */
public class BridgeTest extends MainActivityCase {
    /**
     * Item positions on the share board, matching the order asserted in the first test: SINA is 0,
     * WEIXIN is 3.
     */
    private static final int WEIXIN = 3;
    private static final int SINA = 0;

    private HttpServer server;
    private File serverFolder;

    private void startServer() throws Exception {
        serverFolder = Files.createTempDirectory("shop").toFile();
        // The port is taken from the app's server address, so the app's requests reach this server
        // without any URL change.
        server = ShopServer.start(Uri.parse(Constants.SERVERADDR).getPort(), serverFolder);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager, so installed-package checks by
        // name find it.
        shadowOf(MyApplication.context().getPackageManager()).installPackage(info);
    }

    private static AlertDialog shareBoard() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Bitmap boardImage(AlertDialog board) {
        // Reads the bitmap in the board's standard icon view, i.e. the image the board displays.
        return ((BitmapDrawable) ((ImageView) board.findViewById(android.R.id.icon)).getDrawable()).getBitmap();
    }

    @Test
    public void shareUrlLoadsTheThumbnailAndOpensTheShareBoard() throws Exception {
        // An empty title is rejected with the incomplete-parameters toast, even though no server
        // is running yet.
        bridge.shareURL(Constants.MAIN_PAGE, "", "desc", Constants.SERVERADDR + "/thumb.png");
        assertEquals("分享参数不完整", latestToast());

        startServer();
        // A 64x48 magenta PNG, so the board's image can be matched to this file by its width and a
        // pixel colour.
        Bitmap thumb = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(new File(serverFolder, "thumb.png"))) {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.shareURL(Constants.MAIN_PAGE, "好物分享", "desc", Constants.SERVERADDR + "/thumb.png");
        // The thumbnail load runs on another thread, so the board only appears after the main
        // looper has been run until it exists.
        waitFor(() -> shareBoard() != null);
        AlertDialog board = shareBoard();
        assertEquals("好物分享", shadowOf(board).getTitle().toString());
        assertEquals(Arrays.asList("SINA", "QZONE", "QQ", "WEIXIN", "WEIXIN_CIRCLE"), Arrays.asList(shadowOf(board).getItems()));
        assertEquals(64, boardImage(board).getWidth());
        // Pixel (10, 10) lies inside the 64x48 image, so magenta there shows the downloaded
        // thumbnail itself is displayed.
        assertEquals(Color.MAGENTA, boardImage(board).getPixel(10, 10));

        // The first WEIXIN click runs with the package absent and gets the not-installed toast;
        // after install the same click reports success.
        shadowOf(board).clickOnItem(WEIXIN);
        assertEquals("微信尚未安装", latestToast());
        install("com.tencent.mm");
        shadowOf(board).clickOnItem(WEIXIN);
        assertEquals("分享成功", latestToast());
    }

    @Test
    public void shareUrlWithAFailingThumbnailSharesTheLogo() throws Exception {
        startServer();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No missing.png exists in the server folder, so this thumbnail load fails and the board
        // must show the share_logo1024 drawable instead, compared pixel for pixel by sameAs.
        bridge.shareURL(Constants.MAIN_PAGE, "好物分享", "desc", Constants.SERVERADDR + "/missing.png");
        waitFor(() -> shareBoard() != null);
        Bitmap logo = BitmapFactory.decodeResource(main.getResources(), R.drawable.share_logo1024);
        assertTrue(logo.sameAs(boardImage(shareBoard())));
    }

    /**
     * Native graphics mode makes Canvas really rasterise the text, so the pixel scan below can
     * find drawn glyphs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCheckinPicDrawsTheTextSharesItAndTellsThePage() throws Exception {
        bridge.shareCheckinPic("", "", "#000000", "签到");
        assertEquals("分享参数不完整", latestToast());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.shareCheckinPic("", "已连续签到 7 天", "#000000", "签到");
        waitFor(() -> shareBoard() != null);
        Bitmap picture = boardImage(shareBoard());
        Bitmap background = BitmapFactory.decodeResource(main.getResources(), R.drawable.checkinshare);
        // The same width and an unchanged pixel at (5, 5) show the picture is the checkinshare
        // background with text added.
        assertEquals(background.getWidth(), picture.getWidth());
        assertEquals(background.getPixel(5, 5), picture.getPixel(5, 5));
        // Counts pixels of exactly #FBC02D across the middle row, where the centred text lies; any
        // hit at all proves text was drawn.
        int textPixels = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            if (picture.getPixel(x, picture.getHeight() / 2) == Color.parseColor("#FBC02D")) {
                textPixels++;
            }
        }
        assertTrue("text drawn: " + textPixels, textPixels > 0);

        install("com.sina.weibo");
        shadowOf(shareBoard()).clickOnItem(SINA);
        assertEquals("分享成功", latestToast());
        // After 900 ms the page has not yet been told; by 1100 ms checkinShareOK has been
        // evaluated, so the notice is delayed by somewhere between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("javascript:checkinShareOK()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    private void chooseFromMenu(int id) {
        // Opens the avatar menu for user id u42, finds it by its UserIconMenu tag and taps one row
        // by view id, idling so the fragment and the click's work both run.
        bridge.uploadUserIcon("u42");
        idle();
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UserIconMenu");
        menu.getDialog().findViewById(id).performClick();
        idle();
    }

    private static Intent cropResult() {
        // A 240x240 cyan bitmap in the data extra, the form in which the crop result is handed
        // back here.
        Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.CYAN);
        return new Intent().putExtra("data", cropped);
    }

    @Test
    public void uploadUserIconFromTheGalleryCropsSavesAndUploadsForTheUser() throws Exception {
        startServer();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseFromMenu(R.id.tv_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/9");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());

        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropResult());
        File uploaded = new File(serverFolder, "u42.jpg");
        // A successful upload ends with exactly one WebView reload, which is the signal waited
        // for; the upload is expected in the server folder named after the user id.
        waitFor(() -> shadowOf(webView).getReloadInvocations() == 1);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        Bitmap icon = BitmapFactory.decodeFile(uploaded.getPath());
        // Width 240 matches the crop bitmap, showing the cropped image itself was uploaded; a
        // local copy with a USERICON name prefix is also expected.
        assertEquals(240, icon.getWidth());
        File[] saved = new File(DataTools.USER_DEFAULT_PATH).listFiles();
        assertTrue(saved.length > 0 && saved[0].getName().startsWith("USERICON"));
    }

    /** The device's media provider, which Android asks to scan the camera's output file (targetSdk below 30). */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void uploadUserIconFromTheCameraWithoutTheServerSaysItFailed() throws Exception {
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseFromMenu(R.id.tv_camera);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // A null data intent comes back, as from a camera writing to a preset output file; the
        // crop then works on that file, whose folder must be USER_DEFAULT_PATH.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        File iconFile = new File(crop.intent.getData().getPath());
        assertEquals(DataTools.USER_DEFAULT_PATH, iconFile.getParent());

        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropResult());
        // No server is started in this test, so the upload fails: the failure toast appears and
        // the page is not reloaded, yet the cropped icon file still holds data.
        waitFor(() -> "头像上传失败".equals(latestToast()));
        assertEquals("头像上传失败", latestToast());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        assertTrue(iconFile.length() > 0);
    }
}
