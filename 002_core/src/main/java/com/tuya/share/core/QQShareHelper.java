/*
 * Sends shares to QQ friends or Qzone through the Tencent SDK from a single enum instance. init
 * must run first to create the Tencent client. share checks that QQ is installed, wraps the
 * caller's callback in a listener and hands the ShareInfo params to the SDK. The listener is kept
 * in a field because the result comes back later through onActivityResult, which forwards it
 * there; onDestroy clears it so later results are dropped.
 */
package com.tuya.share.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tuya.share.core.model.ShareInfo;
import com.tuya.share.core.model.SharePlatform;

/**
 * <p>
 * QQ分享（使用QQ SDK）
 *
 */

enum QQShareHelper implements IShare {

    INSTANCE;

    /**
     * Null until init runs, and share uses it without a check, so init is a precondition.
     */
    private Tencent tencent;
    private IUiListener shareListener;

    void init(@NonNull Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("AppId of QQ must not be empty!");
        }

        tencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    @Override
    public void share(@NonNull Activity activity, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback) {
        if (!Utils.isQQInstalled(activity)) {
            if (callback != null) {
                callback.onError(ErrorCode.QQ_UNINSTALL, activity.getString(R.string.share_qq_uninstall));
            }
            return;
        }

        // Stored before the SDK call so onActivityResult can route the result, replacing any
        // listener from an earlier share. A platform other than QQ or QZONE still stores it but
        // sends nothing.
        shareListener = new QQUIListener(callback);
        if (shareInfo.getPlatform() == SharePlatform.QQ) {
            tencent.shareToQQ(activity, shareInfo.getParams(), shareListener);
        } else if (shareInfo.getPlatform() == SharePlatform.QZONE) {
            tencent.shareToQzone(activity, shareInfo.getParams(), shareListener);
        }
    }

    @Override
    public void onDestroy() {
        shareListener = null;
    }

    /**
     * Does nothing before any share or after onDestroy, since no listener is held then.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }

    private static class QQUIListener implements IUiListener {

        private ShareCallback callback;

        QQUIListener(@Nullable ShareCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onComplete(Object response) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (callback != null) {
                // Every SDK error maps to OTHERS and carries the SDK's message text.
                callback.onError(ErrorCode.OTHERS, uiError.errorMessage);
            }
        }
    }
}
