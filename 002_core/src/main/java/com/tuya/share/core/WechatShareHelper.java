/*
 * Shares to WeChat chats or the timeline, either through the WeChat SDK or by launching WeChat
 * activities with file Uris. init creates and registers the IWXAPI client, which share requires.
 * share validates install state, SDK level and the image source, stores the callback, then builds
 * a SendMessageToWX request whose media object depends on the SHARE_TYPE param. WeChat reports
 * back asynchronously, so the stored callback fires only when the host forwards the response to
 * onResponse; onDestroy clears it. The two WithoutSDK methods fire an intent and never touch the
 * callback.
 */
package com.tuya.share.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tuya.share.core.model.ShareInfo;
import com.tuya.share.core.model.SharePlatform;
import com.tuya.share.core.model.WechatShareInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>
 * 微信分享
 *
 */
enum WechatShareHelper implements IShare {

    INSTANCE;

    /**
     * Null until init runs; share and sendMessageToWX use it without a null check.
     */
    private IWXAPI api;
    /**
     * Callback of the most recent SDK share, consumed by onResponse; while it is null, responses
     * are ignored.
     */
    private ShareCallback callback;

    void init(@NonNull Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("AppId of Wechat must not be empty!");
        }

        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    /**
     * 微信分享（使用微信SDK）
     *
     * @param activity  分享启动Activity，必传
     * @param shareInfo 分享的内容，必传
     * @param callback  回调
     */
    @Override
    public void share(@NonNull Activity activity, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback) {
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onError(ErrorCode.WX_UNINSTALL, activity.getString(R.string.share_wx_uninstall));
            }
            return;
        }

        boolean isTimeLine = shareInfo.getPlatform() == SharePlatform.WECHAT_TIMELINE;
        // Timeline sharing needs WeChat's supported API level to reach TIMELINE_SUPPORTED_SDK_INT;
        // chat shares skip this check.
        if (isTimeLine && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            if (callback != null) {
                callback.onError(ErrorCode.WX_LOW_VERSION, activity.getString(R.string.share_wx_version_low_error));
            }
            return;
        }

        // Stored before the image checks, so even a share that fails below leaves this callback in
        // place for onResponse.
        this.callback = callback;

        // LOCAL_IMG may hold a remote URL or a file path, or be present but empty; only its
        // presence triggers these checks.
        if (shareInfo.getParams().containsKey("LOCAL_IMG")) {
            String url = shareInfo.getParams().getString("LOCAL_IMG");
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onError(ErrorCode.IMG_NOT_FOUND, activity.getString(R.string.share_img_not_found));
                }
                return;
            }

            if (Utils.isRemoteUrl(url)) {
                // The download is asynchronous, so sendMessageToWX runs later from this callback,
                // after share has returned.
                Downloader.downloadFile(activity, url, new Downloader.ResultCallback() {
                    @Override
                    public void onSuccess(@NonNull String filePath) {
                        // Overwrites the URL in the caller's ShareInfo with the downloaded file
                        // path, so addImage and the thumbnail code decode a local file.
                        shareInfo.getParams().putString("LOCAL_IMG", filePath);
                        sendMessageToWX(activity, shareInfo, callback, isTimeLine);
                    }

                    @Override
                    public void onFailed() {
                        if (callback != null) {
                            callback.onError(ErrorCode.IMG_DOWNLOAD_ERROR, activity.getString(R.string.share_download_error));
                        }
                    }
                });
            } else if (!Utils.isFileExist(url)) {
                // Reached when the value is neither a remote URL nor an existing file.
                if (callback != null) {
                    callback.onError(ErrorCode.IMG_NOT_FOUND, activity.getString(R.string.share_img_not_found));
                }
                return;
            } else {
                sendMessageToWX(activity, shareInfo, callback, isTimeLine);
            }
        } else {
            sendMessageToWX(activity, shareInfo, callback, isTimeLine);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the stored callback, so a later onResponse notifies nobody.
        callback = null;
    }

    /**
     * 微信分享(不使用微信SDK，分享单张图片)
     *
     * @param context 上下文
     */
    void shareSingleImageWithoutSDK(@NonNull Context context, @NonNull ShareInfo shareInfo) {
        // Without LOCAL_IMG nothing happens and no error is reported.
        if (!shareInfo.getParams().containsKey("LOCAL_IMG")) {
            return;
        }

        // Changes the process-wide StrictMode VM policy, not just the policy for this intent.
        Utils.disableStrictMode();

        Uri imageUri = Uri.fromFile(new File(shareInfo.getParams().getString("LOCAL_IMG")));
        Intent intent = new Intent();
        ComponentName comp;
        if (shareInfo.getPlatform() == SharePlatform.WECHAT_TIMELINE) {
            // The target activity depends on the platform: ShareToTimeLineUI for WECHAT_TIMELINE
            // and ShareImgUI for any other value.
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else {
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        }
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // SUMMARY is passed as the Kdescription extra; if SUMMARY is missing, null is put.
        intent.putExtra("Kdescription", shareInfo.getParams().getString("SUMMARY"));
        context.startActivity(intent);
    }

    /**
     * 微信分享(不使用微信SDK，分享多张图片)
     *
     * @param context 上下文
     */
    void shareMultipleImagesWithoutSDK(@NonNull Context context, @NonNull ShareInfo shareInfo) {
        if (!shareInfo.getParams().containsKey("MULTI_LOCAL_IMGS")) {
            return;
        }

        ArrayList<String> pathList = shareInfo.getParams().getStringArrayList("MULTI_LOCAL_IMGS");
        // getStringArrayList gives null when the value is missing or not a string list, and that
        // case also returns silently.
        if (pathList == null) {
            return;
        }

        Utils.disableStrictMode();

        Intent intent = new Intent();
        ComponentName comp;
        if (shareInfo.getPlatform() == SharePlatform.WECHAT_TIMELINE) {
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else {
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        }
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();
        // Each path becomes a file Uri without an existence check; for example, two paths produce
        // a two-item EXTRA_STREAM list.
        for (String path : pathList) {
            uris.add(Uri.fromFile(new File(path)));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("image/*");
        intent.putExtra("Kdescription", shareInfo.getParams().getString("SUMMARY"));
        context.startActivity(intent);
    }

    void onResponse(@NonNull Context context, BaseResp baseResp) {
        // baseResp must be non-null, and only its errCode is used.
        onResponse(context, baseResp.errCode);
    }

    void onResponse(@NonNull Context context, int errorCode) {
        if (callback != null) {
            // ERR_OK maps to onSuccess and ERR_USER_CANCEL to onCancel; every other code becomes
            // OTHERS with the generic failure text. The callback is not cleared afterwards, so a
            // repeated response notifies it again.
            switch (errorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.onSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onCancel();
                    break;
                default:
                    callback.onError(ErrorCode.OTHERS, context.getString(R.string.share_failed));
                    break;
            }
        }
    }

    private void sendMessageToWX(@NonNull Activity activity, @NonNull ShareInfo shareInfo, @Nullable ShareCallback callback, boolean isTimeLine) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = createMessage(activity, req, shareInfo.getParams());
        // createMessage returns null when SHARE_TYPE matches no known type or a builder reports
        // failure, and that surfaces as RESOURCE_ERROR.
        if (req.message == null) {
            if (callback != null) {
                callback.onError(ErrorCode.RESOURCE_ERROR, activity.getString(R.string.share_resource_error));
            }
            return;
        }

        // Non-timeline shares go to the chat session scene.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The return value of sendReq is not checked; the outcome arrives only through onResponse.
        api.sendReq(req);
    }

    private WXMediaMessage createMessage(
            @NonNull Context context,
            @NonNull SendMessageToWX.Req req,
            @NonNull Bundle params
    ) {
        WXMediaMessage msg = new WXMediaMessage();
        // getInt yields 0 when SHARE_TYPE is absent, so a missing type is read as whichever type
        // has value 0.
        int type = params.getInt("SHARE_TYPE");
        boolean success = false;
        // 0: 文本, 1: 图片, 2: 音乐, 3: 视频, 4: 网页
        switch (type) {
            case WechatShareInfo.Type.TEXT:
                success = addText(context, req, msg, params);
                break;
            case WechatShareInfo.Type.IMAGE:
                success = addImage(context, req, msg, params);
                break;
            case WechatShareInfo.Type.MUSIC:
                success = addMusic(context, req, msg, params);
                break;
            case WechatShareInfo.Type.VIDEO:
                success = addVideo(context, req, msg, params);
                break;
            case WechatShareInfo.Type.PAGE:
                success = addPage(context, req, msg, params);
                break;
        }

        if (!success) {
            return null;
        }

        return msg;
    }

    private boolean addText(@NonNull Context context, @NonNull SendMessageToWX.Req req, @NonNull WXMediaMessage msg, @NonNull Bundle params) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = params.getString("TEXT");
        msg.mediaObject = textObj;
        // The text doubles as the message description.
        msg.description = textObj.text;
        req.transaction = buildTransaction("text");
        return true;
    }

    private boolean addImage(@NonNull Context context, @NonNull SendMessageToWX.Req req, @NonNull WXMediaMessage msg, @NonNull Bundle params) {
        Bitmap bitmap;
        WXImageObject imgObj;
        // A local path is given to WeChat by reference and is also decoded for the thumbnail;
        // otherwise RES_IMG is a drawable resource id, decoded into a bitmap that is embedded in
        // the message.
        if (params.containsKey("LOCAL_IMG")) {
            String imgUrl = params.getString("LOCAL_IMG");
            imgObj = new WXImageObject();
            imgObj.imagePath = imgUrl;
            bitmap = BitmapFactory.decodeFile(imgUrl);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), params.getInt("RES_IMG"));
            imgObj = new WXImageObject(bitmap);
        }
        msg.mediaObject = imgObj;
        // thumbData comes from the full decoded bitmap through BitmapUtils.bmpToByteArray.
        msg.thumbData = BitmapUtils.bmpToByteArray(bitmap);
        req.transaction = buildTransaction("img");
        return true;
    }

    private boolean addMusic(@NonNull Context context, @NonNull SendMessageToWX.Req req, @NonNull WXMediaMessage msg, @NonNull Bundle params) {
        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = params.getString("MUSIC_URL");
        msg.mediaObject = musicObject;

        if (!addTitleSummaryAndThumb(context, msg, params)) {
            return false;
        }

        req.transaction = buildTransaction("music");
        return true;
    }

    private boolean addVideo(@NonNull Context context, @NonNull SendMessageToWX.Req req, @NonNull WXMediaMessage msg, @NonNull Bundle params) {
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = params.getString("VIDEO_URL");
        msg.mediaObject = videoObject;

        if (!addTitleSummaryAndThumb(context, msg, params)) {
            return false;
        }

        req.transaction = buildTransaction("video");
        return true;
    }

    private boolean addPage(@NonNull Context context, @NonNull SendMessageToWX.Req req, @NonNull WXMediaMessage msg, @NonNull Bundle params) {
        WXWebpageObject pageObject = new WXWebpageObject();
        pageObject.webpageUrl = params.getString("PAGE_URL");
        msg.mediaObject = pageObject;

        if (!addTitleSummaryAndThumb(context, msg, params)) {
            return false;
        }

        req.transaction = buildTransaction("webpage");
        return true;
    }

    private boolean addTitleSummaryAndThumb(@NonNull Context context, @NonNull WXMediaMessage msg, @NonNull Bundle params) {
        // Title, summary and thumbnail are optional, and each is copied only when its key is
        // present.
        if (params.containsKey("TITLE")) {
            msg.title = params.getString("TITLE");
        }

        if (params.containsKey("SUMMARY")) {
            msg.description = params.getString("SUMMARY");
        }

        // LOCAL_IMG takes precedence over RES_IMG when both are present.
        if (params.containsKey("LOCAL_IMG") || params.containsKey("RES_IMG")) {
            Bitmap bitmap;
            if (params.containsKey("LOCAL_IMG")) {
                String imgUrl = params.getString("LOCAL_IMG");
                bitmap = BitmapFactory.decodeFile(imgUrl);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), params.getInt("RES_IMG"));
            }
            msg.thumbData = BitmapUtils.bmpToByteArray(bitmap);
        }

        return true;
    }

    private String buildTransaction(String type) {
        // Appends the current millisecond time to the type tag, so "music" at time 1234 gives
        // "music1234"; a null type yields the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
