/*
 * Shrinks a bitmap so that its longest side is at most THUMB_SIZE pixels, then encodes it as PNG
 * bytes for a WeChat thumbnail.
 */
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
     * Longest side of a thumbnail; even as ARGB PNG it stays under the 64 KB that WeChat takes
     * as thumbData.
     */
    private static final int THUMB_SIZE = 120;

    /**
     * The bitmap, scaled down to THUMB_SIZE, as PNG bytes for a message's thumbData; null when
     * there is no bitmap.
     */
    static byte[] bmpToByteArray(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Capping the scale at 1 means the bitmap is never enlarged. A 400×400 image gets 120/400
        // = 0.3 and becomes 120×120, while an 8×8 image keeps scale 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, …) keeps each side at least one pixel. For example, a 1000×2 image scales by
        // 0.12, and its height would otherwise round to 0.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
