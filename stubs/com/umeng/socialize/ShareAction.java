// Stand-in for the Umeng share SDK (not served by any registry here): open() shows a board of the
// platforms given; a choice calls the listener's onStart, then onResult when the platform is configured
// and its app is installed, onError when it isn't. Nothing is sent to the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA[] mPlatforms = new SHARE_MEDIA[0];
    private String mTitle;
    private Bitmap mImage;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mPlatforms = platforms;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mTitle = web.title;
        mImage = web.thumb == null ? null : web.thumb.bitmap;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image.bitmap;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[mPlatforms.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mPlatforms[i].name();
        }
        AlertDialog.Builder board = new AlertDialog.Builder(mActivity)
                .setTitle(mTitle == null ? "Share" : mTitle)
                .setItems(names, (dialog, which) -> share(mPlatforms[which]));
        if (mImage != null) {
            board.setIcon(new BitmapDrawable(mActivity.getResources(), mImage));
        }
        board.show();
    }

    private void share(SHARE_MEDIA platform) {
        if (mListener == null) {
            return;
        }
        mListener.onStart(platform);
        try {
            if (!PlatformConfig.APP_IDS.containsKey(platform)) {
                throw new IllegalStateException(platform + " is not configured");
            }
            mActivity.getPackageManager().getPackageInfo(platform.packageName, 0);
            mListener.onResult(platform);
        } catch (PackageManager.NameNotFoundException | IllegalStateException e) {
            mListener.onError(platform, e);
        }
    }
}
