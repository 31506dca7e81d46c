/*
 * Draws one line of text centred on a mutable ARGB_8888 copy of a bitmap and leaves the input
 * bitmap untouched; the check-in variant passes its same arguments straight through.
 */
package com.lannolix.kailemarket.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片工具类
 */
public class ImageUtil {

    /**
     * 在图片中央写字，size 以 dp 计
     */
    public static Bitmap drawTextToCenter(Context context, Bitmap bitmap, String text, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Size is in dp: 20 dp at density 2.0 becomes a 40 px text size.
        paint.setTextSize(size * context.getResources().getDisplayMetrics().density);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // drawText's y is the baseline, so subtracting bounds.left and bounds.bottom centres the
        // glyphs' actual ink box rather than the drawing origin.
        canvas.drawText(text, (result.getWidth() - bounds.width()) / 2F - bounds.left,
                (result.getHeight() + bounds.height()) / 2F - bounds.bottom, paint);
        return result;
    }

    /**
     * 在签到分享图上写签到文字
     */
    public static Bitmap drawTextToCheckinPic(Context context, Bitmap bitmap, String text, int size, int color) {
        return drawTextToCenter(context, bitmap, text, size, color);
    }
}
