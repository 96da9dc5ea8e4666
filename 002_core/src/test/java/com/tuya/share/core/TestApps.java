/*
 * Sets up Robolectric's package manager and application so that ShareHelper sees WeChat or QQ as
 * installed. It also gives tests shared helpers for reading the next started Activity and writing
 * PNG files. Every helper acts on the global RuntimeEnvironment application, so an install lasts
 * until Robolectric resets it for the next test.
 */
package com.tuya.share.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat and QQ apps, hosts that can't be had here, installed as packages; a callback that
 * records what it gets. Used by the tests of both modules.
 */
public final class TestApps {

    /** Lowest OPEN_SDK_VERSION that WechatShareHelper lets share to the timeline. */
    public static final int TIMELINE_SDK = Build.TIMELINE_SUPPORTED_SDK_INT;

    /** WeChat, signed with the certificate that the WeChat SDK itself checks for. */
    public static void installWechat(int openSdkVersion) throws Exception {
        // The expected signature is read by reflection from a private field of the WeChat SDK. The
        // fake package therefore passes the SDK's own signature check without the value being
        // copied here.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = packageInfo("com.tencent.mm");
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads this meta-data as WeChat's open SDK version. Tests pass TIMELINE_SDK to
        // allow timeline sharing, or one less to refuse it.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void installQQ() {
        // The package name alone is enough for QQ to count as installed; no signature or meta-data
        // is set.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.tencent.mobileqq"));
    }

    private static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // applicationInfo must exist because installWechat writes metaData into it.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    public static Intent nextStartedActivity() {
        // Each call removes and returns the oldest Intent started on the application, or null when
        // there is none. Tests therefore read requests one at a time, in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Writes a small PNG into the app's cache folder; its path. */
    public static String png(Context context, String name) throws Exception {
        // An 8×8 blank bitmap is already under the thumbnail size, so BitmapUtils keeps it
        // unscaled.
        return png(context, name, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /** Writes the bitmap as a PNG into the app's cache folder; its path. */
    public static String png(Context context, String name, Bitmap bitmap) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (OutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return file.getAbsolutePath();
    }

    /** Records each call as "success", "cancel" or "error code message". */
    public static final class RecordingCallback implements ShareCallback {
        /**
         * Calls are appended in arrival order, so tests compare the whole list to check both the
         * outcomes and their order.
         */
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onError(int code, String msg) {
            calls.add("error " + code + " " + msg);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }
}
