/*
 * Stand-in for the QQ SDK's Tencent (the QQ SDK is served by no registry), only the members this
 * project calls. A share starts the QQ app (package com.tencent.mobileqq) for a result with the app
 * id and the share's params; the Activity's result, forwarded to onActivityResultData, reaches the
 * listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    /** Extra of the result Intent with the message of a failed share. */
    public static final String KEY_ERROR_MESSAGE = "error_message";
    /** Extras of the share Intent besides the params. */
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_TARGET = "share_target";

    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener goes unused here, unlike the QQ SDK, which reports to it; only
     * onActivityResultData reaches a listener.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, String target, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME_QQ);
        intent.putExtras(params);
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_TARGET, target);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the result of a share's request code to the listener; false for any other request.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            // This stub hands over the result Intent itself, where the QQ SDK gives onComplete a
            // parsed JSON response.
            listener.onComplete(data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(data == null ? null : data.getStringExtra(KEY_ERROR_MESSAGE)));
        }
        return true;
    }
}
