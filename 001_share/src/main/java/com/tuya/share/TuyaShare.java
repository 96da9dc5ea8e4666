/*
 * Exposes one shared entry point that forwards setup to ShareHelper and shows a bottom-sheet share
 * dialog. share reads ShareHelper's hasWecht and hasQQ flags to decide whether the dialog appears
 * at all and which buttons are visible. Each button turns the ShareInfoWrapper fields into a
 * WeChat or QQ ShareInfo and passes it, with the caller's callback, to ShareHelper. It then posts
 * a delayed dismiss of the dialog on the clicked view.
 */
package com.tuya.share;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tuya.share.core.ShareCallback;
import com.tuya.share.core.ShareHelper;
import com.tuya.share.core.model.QQShareInfo;
import com.tuya.share.core.model.ShareInfo;
import com.tuya.share.core.model.SharePlatform;
import com.tuya.share.core.model.WechatShareInfo;

import java.util.Map;

/**
 * Single-element enum, so INSTANCE is the only instance.
 */
public enum TuyaShare {
    INSTANCE;

    /**
     * 初始化分享服务
     *
     * @param context   上下文
     * @param secretMap 各平台对应的配置
     */
    public void init(@NonNull Context context, @NonNull Map<SharePlatform, String> secretMap) {
        ShareHelper.INSTANCE.init(context, secretMap);
    }

    /**
     * 唤起分享底部弹窗
     *
     * @param activity         上下文
     * @param shareInfoWrapper 分享内容
     * @param shareCallback    回调
     */
    public void share(@NonNull Activity activity, @NonNull ShareInfoWrapper shareInfoWrapper, @Nullable ShareCallback shareCallback) {
        // Uses 500 milliseconds as the dismiss delay after a share button is tapped.
        share(activity, shareInfoWrapper, shareCallback, 500);
    }

    public void share(@NonNull Activity activity, @NonNull ShareInfoWrapper shareInfoWrapper, @Nullable ShareCallback shareCallback, long dismissDelay) {
        // With neither platform available, no dialog is shown and the callback is never invoked.
        if (!ShareHelper.INSTANCE.hasWecht && !ShareHelper.INSTANCE.hasQQ) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // Inflated without a parent; the view becomes the dialog's content only at setContentView.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        View weixinBtn = view.findViewById(R.id.btnWeixin);
        // GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
        weixinBtn.setVisibility((ShareHelper.INSTANCE.hasWecht) ? View.VISIBLE : View.GONE);
        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeixin(activity, shareInfoWrapper, shareCallback);
                // The share request is issued first; the dialog closes dismissDelay milliseconds
                // later, not immediately.
                dismissDialog(v, dialog, dismissDelay);
            }
        });
        View weixinTimelineBtn = view.findViewById(R.id.btnWeixinTimeline);
        weixinTimelineBtn.setVisibility((ShareHelper.INSTANCE.hasWecht) ? View.VISIBLE : View.GONE);
        weixinTimelineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeixinTimeline(activity, shareInfoWrapper, shareCallback);
                dismissDialog(v, dialog, dismissDelay);
            }
        });
        View qqBtn = view.findViewById(R.id.btnQQ);
        qqBtn.setVisibility((ShareHelper.INSTANCE.hasQQ) ? View.VISIBLE : View.GONE);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQ(activity, shareInfoWrapper, shareCallback);
                dismissDialog(v, dialog, dismissDelay);
            }
        });
        //调整separate瞄点
        View separate = view.findViewById(R.id.separate);
        ConstraintLayout container = view.findViewById(R.id.container);
        View bottomView;
        // The separator is anchored below the WeChat row when WeChat is available, otherwise below
        // the QQ button; the final else only keeps bottomView assigned, since the early return
        // excludes that case.
        if (ShareHelper.INSTANCE.hasWecht) {
            bottomView = weixinBtn;
        } else if (ShareHelper.INSTANCE.hasQQ) {
            bottomView = qqBtn;
        } else {
            bottomView = weixinBtn;
        }
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the container's existing constraints, so applyTo changes only the
        // separator's top link.
        set.clone(container);
        set.connect(separate.getId(), ConstraintSet.TOP, bottomView.getId(), ConstraintSet.BOTTOM);
        set.applyTo(container);
        View cancel = view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always uses a fixed 200 ms delay and ignores dismissDelay.
                dismissDialog(v, dialog, 200);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void dismissDialog(View view, BottomSheetDialog dialog, long delay) {
        // The dismiss runs on the view's message queue after delay milliseconds.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, delay);
    }

    private void shareWeixin(@NonNull Activity activity, @NonNull ShareInfoWrapper shareInfoWrapper, @Nullable ShareCallback shareCallback) {
        // Differs from shareWeixinTimeline only in passing false as the first argument.
        ShareInfo shareInfo = WechatShareInfo.createPageInfo(false, shareInfoWrapper.title, shareInfoWrapper.summary, shareInfoWrapper.targetUrl, shareInfoWrapper.imgUrl);
        ShareHelper.INSTANCE.shareWechat(activity, shareInfo, shareCallback);
    }

    private void shareWeixinTimeline(@NonNull Activity activity, @NonNull ShareInfoWrapper shareInfoWrapper, @Nullable ShareCallback shareCallback) {
        ShareInfo shareInfo = WechatShareInfo.createPageInfo(true, shareInfoWrapper.title, shareInfoWrapper.summary, shareInfoWrapper.targetUrl, shareInfoWrapper.imgUrl);
        ShareHelper.INSTANCE.shareWechat(activity, shareInfo, shareCallback);
    }

    private void shareQQ(@NonNull Activity activity, @NonNull ShareInfoWrapper shareInfoWrapper, @Nullable ShareCallback shareCallback) {
        // QQ also takes appName and expects imgUrl before summary and targetUrl, unlike the WeChat
        // factory.
        ShareInfo shareInfo = QQShareInfo.createPageInfo(shareInfoWrapper.appName, shareInfoWrapper.title, shareInfoWrapper.imgUrl, shareInfoWrapper.summary, shareInfoWrapper.targetUrl);
        ShareHelper.INSTANCE.shareQQ(activity, shareInfo, shareCallback);
    }
}
