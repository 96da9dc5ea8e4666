package com.tuya.share.core;

/**
 * The callback of Share
 *
 */
public interface ShareCallback {

    /**
     * At most one of these is called for a share that reaches a platform.
     */
    void onSuccess();

    /**
     * code is an ErrorCode constant; msg is user-facing text or the SDK's message.
     */
    void onError(int code, String msg);

    void onCancel();
}
