/*
 * Contract for the platform helpers: share starts a share and reports through the optional
 * callback, and onDestroy drops any pending callback state.
 */
package com.tuya.share.core;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tuya.share.core.model.ShareInfo;

/**
 * <p>
 * 分享接口
 *
 */
interface IShare {

    void share(@NonNull Activity activity, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback);

    void onDestroy();
}
