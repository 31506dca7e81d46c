/*
 * Bottom sheet dialog offering camera, gallery and cancel rows; the listener given to the
 * constructor hears camera and gallery choices, while cancel has no callback and only closes the
 * dialog. The style is set in the constructor so it takes effect before the dialog is built, and
 * onStart then pins the window to the screen bottom at full width.
 */
package com.lannolix.kailemarket.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lannolix.kailemarket.R;

/**
 * 底部头像菜单：拍照、从相册选择、取消
 */
public class BottomUserIconMenuFragment extends DialogFragment implements View.OnClickListener {

    public interface onClickListener {
        void onClickCamera();
        void onClickGallery();
    }

    private onClickListener mListener;

    public BottomUserIconMenuFragment(onClickListener listener) {
        mListener = listener;
        setStyle(STYLE_NO_TITLE, R.style.bottom_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_icon_menu, container, false);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then; the gravity and size set here
        // replace its default centred layout.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so every tap, cancel included, closes the menu before any
        // callback runs.
        dismiss();
        if (v.getId() == R.id.tv_camera) {
            mListener.onClickCamera();
        } else if (v.getId() == R.id.tv_gallery) {
            mListener.onClickGallery();
        }
    }
}
