/*
 * Object exposed to WebView JavaScript. Each @JavascriptInterface method forwards its arguments to
 * the listener supplied at construction and does nothing when that listener is null. The hosting
 * screen implements the listener to share a link or a check-in picture, upload a user icon, show
 * or hide a progress dialog, and react to atMainPage.
 */
package com.lannolix.kailemarket.jsobject;

import android.webkit.JavascriptInterface;

public class AndroidToJs {

    public interface AndroidToJsListener {

        void onShareURL(String url , String title , String descrip , String thumbUrl);
        void onShareCheckinPic(String picUrl , String title);
        void onUploadUserIcon(String userid);
        /**
         * isShow arrives as a String; the implementer decides how to interpret it.
         */
        void displayProgressDialog(String isShow , String text);
        void atMainPage();
    }

    private AndroidToJsListener mListener;

    public AndroidToJs(AndroidToJsListener listener) {
        mListener = listener;
    }

    /**
     * WebView calls these bridge methods on its own background thread, so listener code that
     * touches views must switch to the UI thread.
     */
    @JavascriptInterface
    public void shareURL(String url , String title , String descrip , String thumbUrl) {
        if (mListener != null) {
            mListener.onShareURL(url , title , descrip , thumbUrl);
        }
    }

    /**
     * Only picText and title reach the listener, matching its two-argument signature; picURL and
     * textColor are not passed on.
     */
    @JavascriptInterface
    public void shareCheckinPic(String picURL , String picText ,
                                String textColor , String title) {
        if (mListener != null) {
            mListener.onShareCheckinPic(picText , title);
        }
    }

    @JavascriptInterface
    public void uploadUserIcon(String userid) {
        if (mListener != null) {
            mListener.onUploadUserIcon(userid);
        }
    }

    @JavascriptInterface
    public void displayProgressDialog(String isShow , String text) {
        if (mListener != null) {
            mListener.displayProgressDialog(isShow , text);
        }
    }

    @JavascriptInterface
    public void atMainPage() {
        if (mListener != null) {
            mListener.atMainPage();
        }
    }
}
