/*
 * Fetches an image over HTTP into a file under the app's cache folder, then reports the file's
 * path, or a failure, to a callback on the main thread. downloadFile names the file from the URL's
 * hash and runs download on a new thread. It posts the outcome back through a Handler on the main
 * looper, so each call ends in exactly one onSuccess or onFailed, and never on the worker thread.
 */
package com.tuya.share.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * 下载网络图片到应用缓存目录
 *
 */
final class Downloader {

    interface ResultCallback {
        void onSuccess(@NonNull String filePath);

        void onFailed();
    }

    /**
     * Downloads off the main thread into the app's cache folder; the result comes back on the main
     * thread. The same URL reuses the same file.
     */
    static void downloadFile(@NonNull Context context, @NonNull String url, @NonNull ResultCallback callback) {
        // The name depends only on the URL's hashCode, so sharing the same URL again writes over
        // the same file instead of adding a new one.
        final File file = new File(context.getCacheDir(), "share_img_" + Integer.toHexString(url.hashCode()));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String filePath = download(url, file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filePath != null) {
                            callback.onSuccess(filePath);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }, "share-download").start();
    }

    /**
     * The file's path, or null when the server does not answer 200 or the transfer fails.
     */
    @Nullable
    private static String download(@NonNull String url, @NonNull File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 counts as failure, and nothing is written to the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A partly written file is removed, so that a truncated image is not left behind under
            // this name.
            file.delete();
            return null;
        } finally {
            // The connection is released on every path: success, non-200 and IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
