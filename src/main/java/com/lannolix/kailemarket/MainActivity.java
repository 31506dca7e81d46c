/*
 * Hosts the shop's web pages in a WebView and gives them native services through the JavaScript
 * bridge object "toNativeObj": sharing links and check-in pictures, picking, cropping and
 * uploading a user icon, progress dialogs, and system downloads. Bridge calls arrive off the main
 * thread, so each one stores its arguments in fields or a Message and posts to MyHandler, which
 * runs the UI work on the main thread. Page loading is watched by MyWebViewClient,
 * MyWebChromeClient and a Timer watchdog, which share the mURL, errorhapen and isRefresh fields
 * and switch between the WebView and the error page. A BroadcastReceiver reloads the page when
 * connectivity returns and opens each completed download.
 */
package com.lannolix.kailemarket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lannolix.kailemarket.jsobject.AndroidToJs;
import com.lannolix.kailemarket.pojos.ShareCheckinPic;
import com.lannolix.kailemarket.pojos.ShareURL;
import com.lannolix.kailemarket.utils.Constants;
import com.lannolix.kailemarket.utils.DataTools;
import com.lannolix.kailemarket.utils.DetectConnection;
import com.lannolix.kailemarket.utils.ImageUtil;
import com.lannolix.kailemarket.utils.TDevice;
import com.lannolix.kailemarket.utils.ToastUtils;
import com.lannolix.kailemarket.view.BottomUserIconMenuFragment;
import com.lannolix.kailemarket.view.ProgressBarDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements AndroidToJs.AndroidToJsListener {

    private MyBroadcastReceiver mReceiver;

    /**
     * Moves work onto the looper of the thread that builds it. onCreate builds it on the main
     * thread, so bridge callbacks, timer ticks and share callbacks can all post here to touch
     * views.
     */
    private static class MyHandler extends Handler {
        /**
         * 网络断开
         */
        static final int MSG_NETWORK_DISCONNECT = 105;
        /**
         * 显示进度对话框
         */
        static final int MSG_SHOWPROGRESS = 104;
        /**
         * 上传头像请求
         */
        static final int MSG_UPLOAD_USERICON = 103;
        /**
         * 分享图片
         */
        static final int MSG_SHARECHECKINPIC = 102;
        /**
         * 分享URL
         */
        static final int MSG_SHAREURL = 101;
        /**
         * 签到分享OK
         */
        static final int MSG_CHECKINSHAREOK = 106;
        /**
         * 显示Error
         */
        static final int MSG_SHOWERROR = 107;
        /**
         * 连接超时
         */
        static final int MSG_TIMEOUT = 108;

        /**
         * Holds the activity weakly, so queued or delayed messages do not keep a destroyed
         * activity in memory.
         */
        private final WeakReference<MainActivity> mWeakRef;

        /**
         * Binds to the calling thread's looper, so it must be built on the main thread, as
         * onCreate does.
         */
        MyHandler(MainActivity ref) {
            super(Looper.myLooper());
            mWeakRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every case dereferences the activity taken from the weak reference.
            final MainActivity ref = mWeakRef.get();

            switch (msg.what) {
                // Sent with a 2000 ms delay by MyBroadcastReceiver, and removed again if the
                // network comes back within that time. A short drop therefore shows nothing.
                case MSG_NETWORK_DISCONNECT:
                    ref.displayToast("网络连接断开");
                    ref.displayProgressDialog(false, "");
                    ref.setErrorPage(true);
                    break;
                // The bridge method displayProgressDialog(String, String) has already stored both
                // values in fields before it sends this message, so the handler reads them back
                // here.
                case MSG_SHOWPROGRESS:
                    ref.displayProgressDialog(ref.mIsShowProgressDialog, ref.mProgressText);
                    break;
                case MSG_UPLOAD_USERICON:
                    ref.doUserIcon();
                    break;
                case MSG_SHARECHECKINPIC:
                    ref.doShareCheckinPic1((ShareCheckinPic) msg.obj);
                    break;
                case MSG_SHAREURL:
                    ref.doShareURL1((ShareURL) msg.obj);
                    break;
                // Sent 1000 ms after a check-in picture has been shared, so the page hears of the
                // success through checkinShareOK.
                case MSG_CHECKINSHAREOK:
                    ref.checkinShareOK();
                    break;
                case MSG_SHOWERROR:
                    ref.setErrorPage(true);
                    break;
                // Comes from the watchdog TimerTask on the timer thread. It halts the load in
                // progress and swaps in the error page.
                case MSG_TIMEOUT:
                    ref.displayProgressDialog(false, "");
                    ref.mWebView.stopLoading();
                    ref.setErrorPage(true);
                    break;
                default:
                    break;
            }
        }
    }

    private MyHandler mHandler;

    private WebView mWebView;
    private LinearLayout mErrorPage;

    /**
     * URL of the page last started or requested. isShopPage checks it before any bridge call is
     * allowed to act, and refresh and back-key handling read it.
     */
    private String mURL;

    /**
     * Time of the last back press that showed the exit hint. onKeyDown compares each new press
     * against it.
     */
    private long mExitTime;

    /**
     * Watchdog for page loads. onPageStarted replaces it with a new Timer each time, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private int preP;
    private int nowP;
    /**
     * Set by onProgressChanged and cleared by each watchdog tick. A tick that finds it still false
     * means no progress arrived during the last period.
     */
    private boolean isRefresh;

    private ImageView mImageView;

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to chain capture or
     * pick, then crop, then save and upload.
     */
    private final int PICK_FROM_PICS = 0;
    private final int PICK_FROM_CAMERA = 1;
    private final int CROP_FROM_CAMERA = 2;
    private final int CROP_FROM_PICS = 3;

    private String apkVersion = "";
    private String apkActivationdate = "";
    private String apkSize = "";
    private String apkContent = "";
    private String apkUrl = "";
    private int updateStatus = Constants.UPDATE_NO_NEED;
    private boolean isUpdateDialogShowing = false;

    /**
     * Cached icon file. getIconFile builds it once, so the camera output and the saved crop use
     * the same path for the life of the activity.
     */
    private File mFile_Icon;

    /**
     * Values handed from the bridge thread to MSG_SHOWPROGRESS on the main thread.
     */
    private boolean mIsShowProgressDialog = false;
    private ProgressBarDialog mProgressDialog;
    private String mProgressText;

    /**
     * Extra request headers sent with every load this activity starts itself. onCreate adds
     * device-type=android.
     */
    private Map<String, String> header = new HashMap<>(0);

    /**
     * Last known connectivity. A reload happens only when this goes from false to true.
     */
    private boolean mNetworkConnected = true;

    /**
     * Cleared at each page start and set again only when the page calls the bridge method
     * atMainPage. onKeyDown uses it to decide between going back and exiting.
     */
    private boolean atMainPage = true;
    /**
     * Watchdog delay and period in milliseconds, so a load times out after 10 s with no progress
     * callback.
     */
    private long timeout = 10 * 1000;
    /**
     * True once the current load has shown the error page. onPageFinished and onReceivedTitle must
     * not hide it again while this is set, and onPageStarted resets it.
     */
    private boolean errorhapen = false;//网页出错

    private RxPermissions rxPermissions;

    /**
     * Order matters here. The handler and header must exist before initWebView starts the first
     * load, and initPhotoError changes the VM policy before any photo intent. The error page is
     * hidden and the receiver registered after the views are found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rxPermissions = new RxPermissions(this);

        mHandler = new MyHandler(this);

        mURL = Constants.MAIN_PAGE;
        header.put("device-type", "android");

        // Starting value for the connectivity flag, so the first connectivity broadcast reloads
        // the page only if the app started offline.
        mNetworkConnected = DetectConnection.checkInternetConnection(this);

        initWebView();
        initPhotoError();

        mImageView = findViewById(R.id.imageview);
        mErrorPage = findViewById(R.id.errorpage);

        mErrorPage.setVisibility(View.GONE);

        mErrorPage.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        registBroadcast();

        // Placeholder timer. onPageStarted replaces it, and onPageFinished and onDestroy cancel
        // whichever one is current.
        timer = new Timer();
    }

    /**
     * Stops, clears and detaches the WebView before destroying it, then stops the watchdog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregistBroadcast();

        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.onPause();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // The timer thread may already have cancelled this timer, so any exception here is
        // ignored.
        try {
            timer.cancel();
            timer.purge();
        } catch (Exception e) {

        }
        // Ends the whole process once the activity is gone.
        System.exit(0);
    }

    /**
     * Pairs with onPause for session tracking by the analytics library. Each also switches page
     * JavaScript back on after onStop turned it off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Turns page JavaScript off while the activity is not visible. onResume turns it on again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mWebView.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (isUpdateDialogShowing) {// 更新对话框显示中
            return;
        }
        switch (updateStatus) {
            default:
                break;
        }
    }

    /**
     * Registers at most once. The mReceiver null check keeps a second call from adding a duplicate
     * receiver, and unregistBroadcast clears the field so the two calls stay paired.
     */
    private void registBroadcast() {
        if (mReceiver == null) {
            mReceiver = new MyBroadcastReceiver();

            // One receiver handles both connectivity changes and download completions.
            // MyBroadcastReceiver tells them apart by action.
            IntentFilter intnetFilter = new IntentFilter();
            intnetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intnetFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(mReceiver, intnetFilter);
        }
    }

    private void unregistBroadcast() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Sets up the WebView, its download listener, clients and the bridge object, then starts
     * loading the main page with the custom header and shows the loading dialog.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        mWebView = findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        // Every load goes to the network and bypasses the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //WebSettings相关设置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSavePassword(true);
        webSettings.setDomStorageEnabled(true);
        //开启跨域访问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lets scripts loaded from file URLs reach content from any origin. The setting exists
            // only from API 16.
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        mWebView.requestFocus();
        // Page downloads go to the system DownloadManager. Write-storage permission is requested
        // first, and without it only a toast is shown.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.v("tempa", "启动下载：" + url + " , " + mimetype);
                //使用RxPermissions申请必要的权限
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                Log.v("tempa", "Manifest.permission.READ_EXTERNAL_STORAGE = " + aBoolean);
                                // Any loading dialog left open by the navigation that triggered
                                // the download is closed, whether or not permission was granted.
                                displayProgressDialog(false, "");
                                if (aBoolean) {
                                    displayToast("下载已启动，请稍后...");
                                    downloadBySystem(url, contentDisposition, mimetype);
                                } else {
                                    Toast.makeText(MainActivity.this, "下载失败，需要获取本地存储权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        // MyWebViewClient tracks URLs, load errors and the timeout watchdog. MyWebChromeClient
        // inspects titles and feeds progress to the watchdog.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        //绑定js接口
        mWebView.addJavascriptInterface(new AndroidToJs(this), "toNativeObj");

        // The first load carries the device-type header. Later loads do too, because
        // shouldOverrideUrlLoading reloads with the header.
        mWebView.loadUrl(mURL, header);

        // Closed by onPageFinished, by the download listener or by a timeout.
        displayProgressDialog(true, "正在加载...");
    }

    /**
     * 使用系统下载器下载
     *
     * @param url      下载的地址
     * @param mimeType 资源的媒体类型
     */
    private void downloadBySystem(final String url, String contentDisposition, String mimeType) {
        // Queues the download with the system DownloadManager. The download is saved under the
        // public Downloads folder using the name URLUtil guesses from the URL, Content-Disposition
        // and MIME type. A notification appears when it finishes, and MyBroadcastReceiver then
        // opens the file.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();//如果该文件可被系统类型扫描到，则将其加入到系统的MediaProvider的数据库，使其可以被用户检索中。
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Together with the Wi-Fi-only rule below, this means a device on mobile data only leaves
        // the download queued until Wi-Fi is available.
        request.setAllowedOverMetered(false); //计费流量 不下载
        request.setVisibleInDownloadsUi(false); //限制UI可显示下载
        request.setAllowedOverRoaming(true);    //漫游时允许下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI); //仅支持WIFI下载

        //通过URLUtil.guessFileName()可以方便的帮我们获取到下载的文件名
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);

        Log.v("tempa", "fileName:{}" + fileName);

        //存储到外部公共目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // The returned id is only logged. The completion receiver reads the id from the broadcast
        // instead.
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);

        Log.v("tempa", "downloadId:{}" + downloadId);
    }

    private void displayToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the dialog once and reuses it. A show call with empty text does nothing, so (true,
     * "") is a no-op. (false, anything) dismisses the dialog unless the activity is finishing.
     * Only a show call with text updates the message and shows it.
     */
    private void displayProgressDialog(boolean isShow, String str) {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressBarDialog(this, R.style.progress_dialog);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
        }

        // The dialog is never null past this point, so the second branch depends only on isShow.
        if (isShow && TextUtils.isEmpty(str)) {
            return;
        } else if (!isShow && mProgressDialog != null) {
            // Skips the dismiss while the activity is finishing.
            if (!isFinishing())
                mProgressDialog.dismiss();
            return;
        }

        mProgressDialog.setMessage(str);
        mProgressDialog.show();
    }

    /**
     * The back key goes back in the page history when allowed. Otherwise exiting takes two presses
     * within one second. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.v("tempa", "mrul = " + mURL);

            // Goes back when the page has not marked itself as the main page, there is history and
            // the URL is not MAIN_PAGE, or when the error page is showing and there is history, so
            // the user can leave a failed page.
            if ((!atMainPage && mWebView.canGoBack() && !mURL.equals(Constants.MAIN_PAGE)) ||
                    (mWebView.canGoBack() && mErrorPage.getVisibility() == View.VISIBLE)) {
                //确认不是首页
                mWebView.goBack();//返回上个页面
            } else {
                //直接退出
                if ((System.currentTimeMillis() - mExitTime) > 1000) {
                    // Example: a press at 5000 ms shows the hint and records the time. A press at
                    // 5600 ms is 600 ms later, not over 1000, so the activity finishes. A press at
                    // 6200 ms instead would show the hint again.
                    displayToast("再次点击退出客户端");
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Handles the refresh and back buttons on the error page. Both do nothing but show a toast
     * while offline. Refresh reloads the last recorded URL with the custom header.
     */
    public void MyClick(View v) {

        switch (v.getId()) {
            case R.id.tv_refresh:
                if (DetectConnection.checkInternetConnection(this)) {
                    mWebView.loadUrl(mURL, header);
                } else {
                    Log.v("tempa", "网络没有连上");
                    displayToast("网络未连接，请检查");
                }
                break;
            case R.id.tv_back:
                if (DetectConnection.checkInternetConnection(this)) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();//返回上个页面
                    }
                } else {
                    Log.v("tempa", "网络没有连上");
                    displayToast("网络未连接，请检查");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Grant flags filled in one at a time by the per-permission results in doUserIcon.
     */
    private boolean permCamera = false;
    private boolean permStore = false;

    /**
     * 使用照相机获得
     */
    private void selectFromCamera() {

        // Reached once per permission result. The camera opens only when the second result makes
        // both flags true, so it opens once when both permissions are granted.
        if (permCamera && permStore) {
            Uri outputFileUri = Uri.fromFile(getIconFile());
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(i, PICK_FROM_CAMERA);
        }
    }

    /**
     * 使用相册获得
     */
    private void selectFromPicture() {
        // Opens the gallery picker. If no app can pick images, the exception is only logged and
        // nothing else happens.
        try {
            Intent picPick = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            picPick.setType("image/*");
            startActivityForResult(picPick, PICK_FROM_PICS);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses to JPEG at quality 40 and Base64-encodes the bytes with the DEFAULT flag, which
     * breaks lines. uploadUserIcon URL-encodes the result, newlines included.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        byte[] bytes = bos.toByteArray();

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 保存位图到SD卡
     *
     * @param pBitmap
     * @param pFile
     */
    private void saveIcon2SDCard(Bitmap pBitmap, File pFile) {
        // Writes the cropped icon as JPEG at quality 75 through the ContentResolver. A null stream
        // or an IOException leaves the file unwritten without telling the user.
        Uri _Uri = Uri.fromFile(pFile);
        try {
            OutputStream _OutStream = getContentResolver().openOutputStream(_Uri);
            if (_OutStream != null) {
                pBitmap.compress(Bitmap.CompressFormat.JPEG, 75, _OutStream);
                _OutStream.flush();
                _OutStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 剪切图片
     *
     * @param picUri
     */
    private void imageCrop(Uri picUri) {
        // Asks an app that handles the crop action for a square 240 by 240 crop, returned inline
        // as a bitmap in the "data" extra. If no such app exists, the user gets a toast.
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 240);
            cropIntent.putExtra("outputY", 240);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, CROP_FROM_PICS);
        } catch (ActivityNotFoundException e) {
            displayToast("不支持裁剪");
        }
    }

    /**
     * 获取头像文件
     *
     * @return
     */
    private File getIconFile() {

        // The name is rebuilt on every call, but it is used only the first time, while mFile_Icon
        // is still null.
        String _Icon_name = "USERICON" + DataTools.getDate2String() + ".jpg";

        if (mFile_Icon == null) {
            File file = new File(DataTools.USER_DEFAULT_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            mFile_Icon = new File(DataTools.USER_DEFAULT_PATH, _Icon_name);
        }

        return mFile_Icon;
    }

    /**
     * Chains the icon flow. A camera shot or a gallery pick goes to cropping, and a finished crop
     * is saved and uploaded. A cancelled or failed step stops the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                // The camera wrote to the cached icon file, so the crop is started on that same
                // file.
                imageCrop(Uri.fromFile(getIconFile()));
                break;
            case PICK_FROM_PICS:
                imageCrop(data.getData());
                break;
            case CROP_FROM_PICS:
                // The crop was asked to return its data inline, so the bitmap comes back in the
                // extra rather than in a file.
                Bitmap icon = data.getParcelableExtra("data");
                saveIcon2SDCard(icon, getIconFile());
                uploadUserIcon(icon);
                break;
            default:
                break;
        }
    }

    /**
     * 上传头像，成功后刷新页面
     */
    private void uploadUserIcon(final Bitmap icon) {
        // Runs on an IO thread. It posts a URL-encoded form with the user id from onUploadUserIcon
        // and the Base64 icon. Any status other than 200 becomes an error, and so does any
        // exception thrown while connecting.
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // Relies on mUserID having been set by onUploadUserIcon before MSG_UPLOAD_USERICON
                // started this flow.
                String form = "userid=" + URLEncoder.encode(mUserID, "UTF-8")
                        + "&icon=" + URLEncoder.encode(Bitmap2StrByBase64(icon), "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVER_INTERFACE + "uploadUserIcon").openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("uploadUserIcon: HTTP " + code);
                }
                e.onNext(true);
            }
        });

        // Results come back on the main thread. Success reloads the page so it shows the new icon,
        // and failure shows a toast.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ok) throws Exception {
                mWebView.reload();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                Log.v("tempa", "uploadUserIcon = " + t);
                displayToast("头像上传失败");
            }
        });
    }

    /**
     * Shows the bottom menu for choosing camera or gallery. Each choice asks for its permissions
     * before starting the matching picker.
     */
    private void doUserIcon() {
        // Clears the flags so grants from an earlier attempt do not open the camera before this
        // attempt's results arrive.
        permCamera = false;
        permStore = false;
        BottomUserIconMenuFragment menu = new BottomUserIconMenuFragment(
                new BottomUserIconMenuFragment.onClickListener() {
                    @Override
                    public void onClickCamera() {
                        // requestEach emits one result per permission. Each result records its
                        // flag and tries selectFromCamera, which waits until both are granted.
                        rxPermissions.requestEach(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                switch (permission.name) {
                                    case Manifest.permission.CAMERA:
                                        permCamera = permission.granted;
                                        selectFromCamera();
                                        break;
                                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                                        permStore = permission.granted;
                                        selectFromCamera();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onClickGallery() {
                        //使用RxPermissions申请必要的权限
                        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Boolean>() {
                                    // Opens the gallery only when read-storage permission is
                                    // granted. Otherwise the user gets a toast.
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        Log.v("tempa", "Manifest.permission.READ_EXTERNAL_STORAGE = " + aBoolean);
                                        if (aBoolean) {
                                            selectFromPicture();
                                        } else {
                                            Toast.makeText(MainActivity.this, "权限失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });

        menu.show(getSupportFragmentManager(), "UserIconMenu");
    }

    /**
     * 图片上写字
     */
    private void doPicAddText() {
        // Draws fixed text, size 180 in red, onto a bundled image on an IO thread. It then shows
        // the result in the image view in place of the WebView.
        Observable<Bitmap> observable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> e) throws Exception {
                Bitmap sourBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.guide_1);
                Bitmap result = ImageUtil.drawTextToCenter(MainActivity.this, sourBitmap, "Hello world",
                        180, Color.RED);
                e.onNext(result);
            }
        });

        Observer<Bitmap> observer = new Observer<Bitmap>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Bitmap result) {
                mImageView.setImageBitmap(result);
                mImageView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Bridge entry for sharing a link. Only pages under SERVERADDR may use it. url, title and
     * thumbUrl must be non-empty, while descrip may be empty. After write-storage permission is
     * granted, the data is posted to the main thread as MSG_SHAREURL.
     */
    @Override
    public void onShareURL(final String url, final String title, final String descrip, final String thumbUrl) {
        if (!isShopPage()) {
            return;
        }
        Log.v("tempa", "onShareURL = " + url + " , " + title + " , " + descrip + " , " + thumbUrl);

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) ||
                TextUtils.isEmpty(thumbUrl)) {
            displayToast("分享参数不完整");
            return;
        }

        //使用RxPermissions申请必要的权限
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Log.v("tempa", "Manifest.permission.READ_EXTERNAL_STORAGE = " + aBoolean);
                        if (aBoolean) {
                            // Handed to the handler so Glide and the share panel start on the main
                            // thread.
                            Message msg = mHandler.obtainMessage();
                            msg.what = MyHandler.MSG_SHAREURL;
                            msg.obj = new ShareURL(url, title, descrip, thumbUrl);
                            mHandler.sendMessage(msg);

                        } else {
                            Toast.makeText(MainActivity.this, "分享失败，需要获取本地存储权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Bridge entry for sharing a check-in picture. It has the same page check and permission step
     * as onShareURL. Both the picture text and the title must be non-empty.
     */
    @Override
    public void onShareCheckinPic(final String picText, final String title) {
        if (!isShopPage()) {
            return;
        }
        if (TextUtils.isEmpty(picText) ||
                TextUtils.isEmpty(title)) {
            displayToast("分享参数不完整");
            return;
        }

        //使用RxPermissions申请必要的权限
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Log.v("tempa", "Manifest.permission.READ_EXTERNAL_STORAGE = " + aBoolean);
                        if (aBoolean) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MyHandler.MSG_SHARECHECKINPIC;
                            msg.obj = new ShareCheckinPic(picText, title);
                            mHandler.sendMessage(msg);

                        } else {
                            Toast.makeText(MainActivity.this, "分享失败，需要获取本地存储权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 本地接口只供本店的页面调用
     */
    private boolean isShopPage() {
        return mURL.startsWith(Constants.SERVERADDR + "/");
    }

    /**
     * Set by onUploadUserIcon and read later on the IO thread by uploadUserIcon.
     */
    private String mUserID;

    @Override
    public void onUploadUserIcon(String userid) {
        if (!isShopPage()) {
            return;
        }
        mUserID = userid;
        mHandler.sendEmptyMessage(MyHandler.MSG_UPLOAD_USERICON);
    }

    /**
     * Bridge version of the dialog control. Only the exact string "true" shows the dialog, so
     * "TRUE" or "1" hides it. The values go to the main thread through fields and
     * MSG_SHOWPROGRESS.
     */
    @Override
    public void displayProgressDialog(String isShow, String text) {
        if (!isShopPage()) {
            return;
        }
        mIsShowProgressDialog = isShow.equals("true");
        mProgressText = text;
        mHandler.sendEmptyMessage(MyHandler.MSG_SHOWPROGRESS);
    }

    /**
     * Lets the page say it is the home screen, so the back key then offers to exit instead of
     * going back. It must be called after each load, because onPageStarted clears the flag.
     */
    @Override
    public void atMainPage() {
        if (!isShopPage()) {
            return;
        }
        Log.v("tempa", "atMainPage");
        atMainPage = true;
    }

    /**
     * 先使用Glide获取缩略图，然后再进行分享；获取失败时使用默认图片
     *
     * @param share
     */
    private void doShareURL1(final ShareURL share) {
        // Fetches the thumbnail with Glide before opening the share panel. If the fetch fails, the
        // panel opens with the bundled logo instead, so a bad thumbUrl still allows sharing.
        displayProgressDialog(true, "请稍后...");
        Glide.with(this)
                .load(share.getThumbUrl())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    // The failure path shares with a null thumb. doShareURL2 then uses the bundled
                    // logo.
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.v("tempa", "onException = " + e);
                        displayProgressDialog(false, "");
                        doShareURL2(share.getUrl(), share.getTitle(), share.getDescrip(), null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        displayProgressDialog(false, "");
                        Log.v("tempa", "onResourceReady = " + resource);
                        // Returning false lets Glide go on to deliver the bitmap to the
                        // SimpleTarget below, and that target is where the successful share
                        // happens.
                        return false;
                    }
                })
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    // Opens the share panel with the center-cropped thumbnail.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.v("tempa", "bitmap = " + resource);
                        displayProgressDialog(false, "");
                        doShareURL2(share.getUrl(), share.getTitle(), share.getDescrip(), resource);
                    }
                });
    }

    /**
     * Builds a web link share with title, description and thumbnail, then opens the panel for the
     * five listed SHARE_MEDIA targets. Errors show a toast only for a missing app on the WEIXIN
     * and QQ targets, or for any SINA failure. Other failures are only logged.
     */
    private void doShareURL2(final String url, final String title, final String descrip, final Bitmap thumb) {
        UMImage image;
        if (thumb != null) {
            image = new UMImage(this, thumb);
        } else {
            image = new UMImage(this, R.drawable.share_logo1024);
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(descrip);//描述

        // The callback runs after the user picks a target in the panel.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        Log.v("tempa", "onStart = " + platform);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Log.v("tempa", "onResult = " + platform);
                        ToastUtils.showToast("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Log.v("tempa", "onError = " + platform + " , = " + t.getMessage());
                        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            if (!TDevice.isWeixinAvilible(MainActivity.this)) {
                                ToastUtils.showToast("微信尚未安装");
                            }
                        } else if (platform == SHARE_MEDIA.SINA) {
                            ToastUtils.showToast("分享失败");
                        } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                            if (!TDevice.isQQAvilible(MainActivity.this)) {
                                ToastUtils.showToast("QQ尚未安装");
                            }
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Log.v("tempa", "onCancel = " + platform);
                    }
                })
                .open();
    }

    /**
     * 第一步：取签到分享的背景图
     * 第二步：在背景图上写入签到文字后分享
     *
     * @param share
     */
    private void doShareCheckinPic1(final ShareCheckinPic share) {
        // The background is always the bundled check-in image. The share's text colour string goes
        // along to step two.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.checkinshare);

        doShareCheckinPic2(share.getPictext(), share.getTextColor(), share.getTitle(), bitmap);
    }

    /**
     * Draws the check-in text onto the background on an IO thread, then opens the share panel on
     * the main thread. A successful share reports back to the page 1000 ms later through
     * MSG_CHECKINSHAREOK.
     */
    private void doShareCheckinPic2(final String picText, final String textColor, final String title, final Bitmap thumb) {
        Observable<Bitmap> observable = Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> e) throws Exception {
                Log.v("tempa", " = " + thumb.getWidth() + " , " + thumb.getHeight());

                // Text size is the shorter side of the image, as returned by TDevice.pixelsToDp,
                // divided by 15. For example, if the width gives 360, the size is (int)(360 / 15F)
                // = 24.
                int size;
                if (thumb.getWidth() < thumb.getHeight()) {
                    size = (int) (TDevice.pixelsToDp(thumb.getWidth()) / 15F);
                } else {
                    size = (int) (TDevice.pixelsToDp(thumb.getHeight()) / 15F);
                }

                // Color.parseColor needs a colour string it can parse, such as "#RRGGBB", and
                // throws on anything else.
                Bitmap result = ImageUtil.drawTextToCheckinPic(MainActivity.this, thumb, picText,
                        size, Color.parseColor(textColor));
                e.onNext(result);
            }
        });

        // Hides the dialog and shares the drawn bitmap as an image. The bitmap is passed to the
        // share library without further scaling.
        Consumer<Bitmap> observer = new Consumer<Bitmap>() {
            @Override
            public void accept(final Bitmap bitmap) throws Exception {

                displayProgressDialog(false, "");

                UMImage image;
                if (thumb != null) {
                    image = new UMImage(MainActivity.this, bitmap);
                } else {
                    image = new UMImage(MainActivity.this, R.drawable.share_logo1024);
                }
                // Asks the share library to shrink by quality rather than by dimensions, so long
                // images keep their shape.
                image.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩，适合长图的分享

                new ShareAction(MainActivity.this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA platform) {
                                Log.v("tempa", "onStart = " + platform);
                            }

                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                                Log.v("tempa", "onResult = " + platform);

                                ToastUtils.showToast("分享成功");

                                // The delay gives the share screen time to return to this activity
                                // before the page is told.
                                mHandler.sendEmptyMessageDelayed(MyHandler.MSG_CHECKINSHAREOK, 1000);
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                Log.v("tempa", "onError = " + platform + " , = " + t.getMessage());

                                if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                    if (!TDevice.isWeixinAvilible(MainActivity.this)) {
                                        ToastUtils.showToast("微信尚未安装");
                                    }
                                } else if (platform == SHARE_MEDIA.SINA) {
                                    ToastUtils.showToast("分享失败");
                                } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                                    if (!TDevice.isQQAvilible(MainActivity.this)) {
                                        ToastUtils.showToast("QQ尚未安装");
                                    }
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                Log.v("tempa", "onCancel = " + platform);
                                ToastUtils.showToast("分享已取消");
                            }
                        })
                        .open();
            }
        };

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Calls the page's checkinShareOK() function. API 19 and later use evaluateJavascript, and its
     * result is ignored. Older versions load a javascript: URL on the view's thread.
     */
    private void checkinShareOK() {

        Log.v("tempa", "checkinShareOK");

        mWebView.requestFocus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            mWebView.evaluateJavascript("javascript:checkinShareOK()", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        } else {

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:checkinShareOK()");
                }
            });
        }
    }

    /**
     * 打开拍照及图片裁剪功能
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Switches between the error page and the WebView, and records the state in errorhapen so
     * later load callbacks do not undo it.
     */
    private void setErrorPage(boolean is) {
        errorhapen = is;
        if (is) {
            mErrorPage.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            mErrorPage.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records each URL, drives the timeout watchdog and the loading dialog, and turns main-frame
     * failures into the error page. Loading stops when the user leaves the page.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Recorded before the connectivity check, so isShopPage and refresh use the new URL
            // even if offline blocks the load.
            mURL = url;

            if (!DetectConnection.checkInternetConnection(MainActivity.this)) {
                ToastUtils.showToastShort("请检查网络连接");
            } else {
                view.loadUrl(mURL, header);
            }

            // Returns true because the load, with the custom header, was started here or skipped
            // while offline. Returning false would make the WebView load the URL again without the
            // header.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("tempa", "onPageStarted = " + url);

            mURL = url;

            // Shows the dialog on every page start. onPageFinished, a timeout or the download
            // listener closes it.
            displayProgressDialog(true, "正在加载...");

            atMainPage = false;

            // A new load starts with no error recorded, so a later success can hide an earlier
            // error page.
            errorhapen = false;

            // Each tick either times out or clears the progress flag. Example: progress at 3 s and
            // 8 s lets the 10 s tick pass and clear the flag. With no progress by the 20 s tick,
            // MSG_TIMEOUT is sent. The flag is not reset here, so progress left over from the
            // previous page can excuse the first tick.
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    if (!isRefresh) {
                        Log.d("tempa", "timeout...........");
                        mHandler.sendEmptyMessage(MyHandler.MSG_TIMEOUT);
                        timer.cancel();
                        timer.purge();
                    } else {
                        Log.d("tempa", "有进度，继续");
                        isRefresh = false;
                    }
                }
            };
            // Cancels the previous page's watchdog. It may already be cancelled, which is
            // harmless.
            try {
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
            }
            timer = new Timer();
            // First check after 10 s, then every 10 s until the load finishes or times out.
            timer.schedule(tt, timeout, timeout);
        }

        /**
         * Closes the dialog and stops the watchdog. The WebView is shown again only if no error
         * was recorded, because this callback also fires after failed loads.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.v("tempa", "onPageFinished = " + url);

            displayProgressDialog(false, "");

            try {
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
            }

            if (!errorhapen) {
                setErrorPage(false);
            }
        }

        /**
         * The status code is read only on API 21 and later. Only 404 and 500 for the main frame
         * show the error page, so failing images or scripts do not hide the page.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.LOLLIPOP)) {
                int code = errorResponse.getStatusCode();
                Log.v("tempa", "onReceivedHttpError 大于 LOLLIPOP = " + request.getUrl() + " , = " + errorResponse.getStatusCode());

                if ((404 == code || 500 == code) && request.isForMainFrame()) {
                    setErrorPage(true);
                }
            } else {
                Log.v("tempa", "onReceivedHttpError 小于 LOLLIPOP");
            }
        }

        /**
         * On API 23 and later, DNS, connect and timeout failures of the main frame show the error
         * page. Other error codes and subresource failures are only logged.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.v("tempa", "onReceivedError = " + error.getErrorCode() + " , " + error.getDescription());

            int errorCode = error.getErrorCode();
            if (request.isForMainFrame() && (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                    || errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_TIMEOUT)) {
                setErrorPage(true);
            }
        }

        /**
         * Older error callback with the same three error codes. It has no request object, so
         * nothing limits it to the main frame.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.v("tempa", "onReceivedError1 = " + errorCode + " , " + description);
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                    || errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_TIMEOUT) {
                setErrorPage(true);
            }
        }

        /**
         * Answers every favicon.ico request with an empty PNG response instead of fetching it, so
         * a missing favicon cannot trigger the 404 error page. Other URLs return null and load
         * normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same stub as above but only for subframe requests whose path ends in /favicon.ico. A
            // main-frame navigation to the icon still loads normally.
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Catches error pages the server sends with a normal status by their titles, and reports
     * progress to the load watchdog.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.v("tempa", "onReceivedTitle = " + title);

            // Matching is by substring and case-sensitive. A real page titled "Error log" or
            // containing "500" also shows the error page.
            if (title.contains("404") || title.contains("无法打开") ||
                    title.contains("not available") || title.contains("找不到网页") ||
                    title.contains("网页无法打开") || title.contains("Error") ||
                    title.contains("404") || title.contains("500") ||
                    title.contains("Error") || title.contains("about:blank")) {
                setErrorPage(true);
            } else {
                // A normal title brings the WebView back only if no load error was recorded.
                if (!errorhapen) {
                    setErrorPage(false);
                }
            }
        }

        /**
         * Progress values are kept in preP and nowP. The watchdog reads only the isRefresh flag
         * set below.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.v("tempa", "onProgressChanged = " + newProgress);

            if (preP == -1) {
                preP = newProgress;
                nowP = newProgress;
            } else {
                preP = nowP;
                nowP = newProgress;
            }

            // Tells the next watchdog tick that the page is still loading.
            isRefresh = true;
        }
    }

    /**
     * Connectivity changes either cancel a pending disconnect notice and reload after an outage,
     * or schedule the notice. A finished download is opened with the first app that handles its
     * MIME type.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (DetectConnection.checkInternetConnection(MainActivity.this)) {
                    Log.v("tempa", "网络连接上了");

                    // Cancels a disconnect notice still waiting in its 2 s delay, so a brief drop
                    // causes no error page.
                    mHandler.removeMessages(MyHandler.MSG_NETWORK_DISCONNECT);

                    // Reloads only after a recorded outage, not on each connectivity broadcast
                    // while online.
                    if (!mNetworkConnected) {
                        mNetworkConnected = true;

                        Log.v("tempa", "mWebView.reload()");

                        mWebView.reload();
                    }
                } else {
                    Log.v("tempa", "网络没有连上");
                    // Delays the notice so a quick reconnect can cancel it. The flag is cleared at
                    // once, so the next connect will reload.
                    mHandler.sendEmptyMessageDelayed(MyHandler.MSG_NETWORK_DISCONNECT, 2000);

                    mNetworkConnected = false;
                }
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                //下载结束，如能取得下载文件就用系统程序打开
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The id is -1 if the broadcast carries no download id.
                Log.v("tempa", "downloadId:{}" + downloadId);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                Log.v("tempa", "getMimeTypeForDownloadedFile:{}" + mimeType);
                if (TextUtils.isEmpty(mimeType)) {
                    //如果下载的文件mimetype为空
                    mimeType = "*/*";
                }
                // A null URI means there is no file to open, so nothing happens.
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                Log.v("tempa", "UriForDownloadedFile:{}" + uri);
                if (uri != null) {
                    Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                    handlerIntent.setDataAndType(uri, mimeType);
                    // From API 24, the viewing app needs an explicit read grant to open the URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //增加读权限
                        handlerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        context.startActivity(handlerIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
