/*
 * Shows a single full-screen guide image as the whole screen; a tap opens MainActivity with a
 * custom transition and finishes this activity, so pressing back afterwards does not return to the
 * guide.
 */
package com.lannolix.kailemarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * 新版本引导页：显示 guide_1，点击进入主页
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView guide = new ImageView(this);
        // Centre-crop fills the screen whatever the image's aspect ratio, cutting off what
        // overflows.
        guide.setScaleType(ImageView.ScaleType.CENTER_CROP);
        guide.setImageResource(R.drawable.guide_1);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
                finish();
            }
        });
        setContentView(guide);
    }
}
