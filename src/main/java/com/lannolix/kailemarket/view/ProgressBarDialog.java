/*
 * Dialog with a transparent background and no dimming that shows a loading animation and an
 * optional message line. The message can be set before or after the dialog is shown: setMessage
 * stores it and also writes it to the TextView once onCreate has found that view, and onCreate
 * applies any message stored earlier. Null or empty messages are ignored, so setMessage cannot
 * clear text that is already shown.
 */
package com.lannolix.kailemarket.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannolix.kailemarket.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ProgressBarDialog extends Dialog {

    private AVLoadingIndicatorView avi;
    private TextView mTvMessage;
    private String message = null;
    private Context mContext;

    public ProgressBarDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public ProgressBarDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected ProgressBarDialog(@NonNull Context context , boolean cancelable ,
                                @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context , cancelable , cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progressbar);

        // Removes the dimming so the screen behind stays at full brightness, and the transparent
        // background leaves only the layout's own content visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        avi = findViewById(R.id.avi);
        // The loading library selects the animation by indicator class name given as a string.
        avi.setIndicator("BallTrianglePathIndicator");
        mTvMessage = findViewById(R.id.progress_message);
        if (!TextUtils.isEmpty(message)) {
            mTvMessage.setText(message);
        }
    }

    public void setMessage(String _message) {
        if (!TextUtils.isEmpty(_message)) {
            message = _message;
            // mTvMessage stays null until onCreate runs; before that, the stored message is
            // applied when the view is created.
            if (mTvMessage != null) {
                mTvMessage.setText(_message);
            }
        }
    }
}
