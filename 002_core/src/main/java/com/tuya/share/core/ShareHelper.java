/*
 * Public entry point that routes shares to the WeChat or QQ helper by platform. init registers app
 * ids per platform and sets hasWecht or hasQQ. Each share method first checks connectivity and
 * reports NETWORK_ERROR if offline, then calls clear so no callback from an earlier share
 * survives, then delegates. Results come back later: QQ ones through onActivityResult and WeChat
 * ones through onResponse, which the host must forward from its own callbacks.
 */
package com.tuya.share.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tuya.share.core.model.ShareInfo;
import com.tuya.share.core.model.SharePlatform;

import java.util.Map;

/**
 * <p>
 * ShareHelper 包含分享图片、链接、文本等功能，包括使用、不使用平台SDK分享， 目前支持的分享包括：微信、朋友圈、QQ、QQ空间
 * </p>
 * <strong>集成说明：</strong>
 * <p>
 * 通过init初始化，通过onResponse接口处理微信Resp的回调，shareWechatSingleImageWithoutSDK和shareWechatMultipleImageWithoutSDK接口可以处理不经过SDK的微信分享
 * </p>
 *
 */
public enum ShareHelper {
    INSTANCE;
    /**
     * Set to true by init when a WeChat or QQ app id is supplied; nothing in this class resets
     * them.
     */
    public boolean hasWecht = false;
    public boolean hasQQ = false;

    /**
     * 初始化
     *
     * @param context   上下文
     * @param platformInfos key来自枚举SharePlatform，只有微信和QQ相关的平台会注册。
     */
    public void init(@NonNull Context context, @NonNull Map<SharePlatform, String> platformInfos) {
        // Entries for other platforms are skipped. WECHAT_SESSION and WECHAT_TIMELINE each call
        // the WeChat init, so if both are present the client is created twice and the last value
        // wins; the same holds for QQ and QZONE.
        for (Map.Entry<SharePlatform, String> info : platformInfos.entrySet()) {
            switch (info.getKey()) {
                case WECHAT_SESSION:
                case WECHAT_TIMELINE:
                    hasWecht = true;
                    WechatShareHelper.INSTANCE.init(context, info.getValue());
                    break;
                case QQ:
                case QZONE:
                    hasQQ = true;
                    QQShareHelper.INSTANCE.init(context, info.getValue());
                    break;
            }

        }
    }

    public void share(@NonNull Activity activity, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback) {
        // Platforms other than the four listed return without calling the callback.
        switch (shareInfo.getPlatform()) {
            case WECHAT_SESSION:
            case WECHAT_TIMELINE:
                shareWechat(activity, shareInfo, callback);
                break;
            case QQ:
            case QZONE:
                shareQQ(activity, shareInfo, callback);
                break;
            default:
                break;
        }
    }

    /**
     * 分享给QQ好友或者QQ空间
     *
     * @param activity 分享启动Activity，必传
     * @param shareInfo 分享的内容，必传
     * @param callback  回调
     */
    public void shareQQ(@NonNull Activity activity, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback) {
        if (!Utils.isNetworkConnected(activity)) {
            if (callback != null) {
                callback.onError(ErrorCode.NETWORK_ERROR, activity.getString(R.string.share_network_error));
            }
            return;
        }

        // Clears both helpers, not just QQ, so a pending WeChat callback cannot fire for this new
        // share.
        clear();

        QQShareHelper.INSTANCE.share(activity, shareInfo, callback);
    }

    /**
     * 微信分享（使用微信SDK）
     *
     * @param activity 分享启动Activity，必传
     * @param shareInfo 分享的内容，必传
     * @param callback  回调
     */
    public void shareWechat(@NonNull Activity activity, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback) {
        if (!Utils.isNetworkConnected(activity)) {
            if (callback != null) {
                callback.onError(ErrorCode.NETWORK_ERROR, activity.getString(R.string.share_network_error));
            }
            return;
        }

        clear();

        WechatShareHelper.INSTANCE.share(activity, shareInfo, callback);
    }

    /**
     * 微信分享(不使用微信SDK，分享单张图片)
     *
     * @param context  上下文
     */
    public void shareWechatSingleImageWithoutSDK(@NonNull Context context, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback) {
        // The callback is used only for this offline error; the intent-based share reports no
        // success, cancel or failure.
        if (!Utils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(ErrorCode.NETWORK_ERROR, context.getString(R.string.share_network_error));
            }
            return;
        }

        clear();

        WechatShareHelper.INSTANCE.shareSingleImageWithoutSDK(context, shareInfo);
    }

    /**
     * 微信分享(不使用微信SDK，分享多张图片)
     *
     * @param context  上下文
     */
    public void shareWechatMultipleImageWithoutSDK(@NonNull Context context, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback) {
        if (!Utils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(ErrorCode.NETWORK_ERROR, context.getString(R.string.share_network_error));
            }
            return;
        }

        // Also nulls the WeChat callback, so a later onResponse has nothing to notify.
        clear();

        WechatShareHelper.INSTANCE.shareMultipleImagesWithoutSDK(context, shareInfo);
    }

    public void clear() {
        WechatShareHelper.INSTANCE.onDestroy();
        QQShareHelper.INSTANCE.onDestroy();
    }

    /**
     * Only QQ needs this; the host activity must forward its own onActivityResult here for the QQ
     * listener to fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQShareHelper.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在微信onResp回调里面处理response
     *
     * @param context      上下文
     * @param baseResp     onResp回调
     */
    public void onResponse(@NonNull Context context, BaseResp baseResp) {
        // Forwards to WechatShareHelper, which maps the response's errCode onto the callback of
        // the last SDK share.
        WechatShareHelper.INSTANCE.onResponse(context, baseResp);
    }

    /**
     * 在微信onResp回调里面处理response
     *
     * @param context      上下文
     * @param errorCode    BaseResp.errCode
     */
    public void onResponse(@NonNull Context context, int errorCode) {
        WechatShareHelper.INSTANCE.onResponse(context, errorCode);
    }

    /**
     * Kept with an empty body, so calling it has no effect.
     */
    @Deprecated
    public void onNewIntent(Intent intent) {

    }
}
