/*
 * Builds a QQ-platform ShareInfo for a page share. It holds a fixed request type plus the app
 * name, title, image, summary and link, each under the Bundle key the QQ SDK reads.
 */
package com.tuya.share.core.model;

/**
 * Factories of a QQ ShareInfo; the Bundle holds the keys the QQ SDK's share call reads.
 */
public final class QQShareInfo {

    /**
     * Bundle key of the share type the QQ SDK reads.
     */
    public static final String REQ_TYPE = "req_type";

    public interface Type {
        int PAGE = 1; // 图文分享
    }

    public interface Key {
        String APP_NAME = "appName";
        String TITLE = "title";
        String IMAGE_URL = "imageUrl"; // 图片 URL 或本地路径
        String SUMMARY = "summary";
        String TARGET_URL = "targetUrl"; // 点击后跳转的URL
    }

    /**
     * 网页 (图文)
     */
    public static ShareInfo createPageInfo(String appName, String title, String imgUrl,
                                           String summary, String targetUrl) {
        // The share type goes in as Type.PAGE. QQShareTest copies these same params into a QZONE
        // ShareInfo to share the page to QZone.
        return new ShareInfo.Builder(SharePlatform.QQ)
                .addParam(REQ_TYPE, Type.PAGE)
                .addParam(Key.APP_NAME, appName)
                .addParam(Key.TITLE, title)
                .addParam(Key.IMAGE_URL, imgUrl)
                .addParam(Key.SUMMARY, summary)
                .addParam(Key.TARGET_URL, targetUrl)
                .create();
    }
}
