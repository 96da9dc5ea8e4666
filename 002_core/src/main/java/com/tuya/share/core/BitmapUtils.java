package com.tuya.share.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

/**
 * <p>
 * 图片工具类
 *
 */
final class BitmapUtils {

    /**
     * The bitmap as PNG bytes, for a message's thumbData; null when there is no bitmap.
     */
    static byte[] bmpToByteArray(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
