/*
 * Static checks used before sharing: whether a string looks like a remote URL or an
 * external-storage path, whether WeChat or QQ is installed, whether a file exists and whether a
 * network is up. It also relaxes StrictMode so that file Uris can be handed to another app.
 */
package com.tuya.share.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * <p>
 * 工具类
 *
 */
final class Utils {

    private static final String PACKAGE_NAME_WX = "com.tencent.mm";
    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";

    static boolean isRemoteUrl(String imgUrl) {
        // Matches any string starting with "http", so both http and https URLs return true; null
        // or empty returns false.
        return !TextUtils.isEmpty(imgUrl) && (imgUrl.startsWith("http") || imgUrl.startsWith("https"));
    }

    static boolean isLocalPath(String imgUrl) {
        // True when the path contains the external storage directory anywhere in it, not only as a
        // prefix.
        return !TextUtils.isEmpty(imgUrl) && imgUrl.contains(Environment.getExternalStorageDirectory().toString());
    }

    static boolean isWXInstalled(@NonNull Context context) {
        return isApkInstalled(context, PACKAGE_NAME_WX);
    }

    static boolean isQQInstalled(@NonNull Context context) {
        return isApkInstalled(context, PACKAGE_NAME_QQ);
    }

    static boolean isApkInstalled(@NonNull Context context, @NonNull String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for an exact name match, so the cost grows with the number
        // of installed apps; flag 0 requests no extra package details.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                if (packageName.equals(packageInfo.packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null or empty paths return false without touching the file system.
     */
    static boolean isFileExist(@Nullable String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists();
        }
        return false;
    }

    static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        // A network that is still connecting counts as connected; a missing system service or no
        // active network gives false.
        return networkInfo.isConnectedOrConnecting();
    }

    /**
     * Android 7.0 起暴露 file:// Uri 会抛异常，关闭该检查以便不经过SDK直接分享到微信
     */
    static void disableStrictMode() {
        // Reflection is used because the method is hidden. If it fails, a fresh VM policy, which
        // has no death penalty for file Uri exposure, is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method disableDeathOnFileUriExposure =
                        StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
                disableDeathOnFileUriExposure.invoke(null);
            } catch (Exception e) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
        }
    }
}
