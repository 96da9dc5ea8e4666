/*
 * The four share targets that ShareInfo and init's app-id map are keyed by.
 */
package com.tuya.share.core.model;

/**
 * 分享平台: 微信好友、朋友圈、QQ好友、QQ空间
 */
public enum SharePlatform {
    WECHAT_SESSION,
    WECHAT_TIMELINE,
    QQ,
    QZONE
}
