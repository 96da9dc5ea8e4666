/*
 * Static factories that turn WeChat share requests into ShareInfo objects through
 * ShareInfo.Builder. Each factory picks WECHAT_TIMELINE when isTimeLine is true and WECHAT_SESSION
 * otherwise, stores one Type code under SHARE_TYPE, then adds content under the Key names. Paired
 * overloads differ only in the image: a String path goes under LOCAL_IMG and an int resource id
 * under RES_IMG, so a result from these factories holds one of them, not both. Because the builder
 * drops null or empty strings, a reader of the Bundle must check each key.
 */
package com.tuya.share.core.model;

import androidx.annotation.DrawableRes;

public final class WechatShareInfo {

    /**
     * Every factory sets this through the int overload of addParam, which never filters values, so
     * it is always present in their results.
     */
    public static final String SHARE_TYPE = "SHARE_TYPE";

    /**
     * Plain int codes, so direct Builder use could store any other number under SHARE_TYPE.
     */
    public interface Type {
        int TEXT = 0;
        int IMAGE = 1;
        int MUSIC = 2;
        int VIDEO = 3;
        int PAGE = 4;
    }

    /**
     * In the factories below, RES_IMG carries an int and every other key used carries a String.
     */
    public interface Key {
        String TITLE = "TITLE";
        String TEXT = "TEXT"; //文本
        String SUMMARY = "SUMMARY"; // 摘要
        String LOCAL_IMG = "LOCAL_IMG"; // 本地图片 filePath
        String RES_IMG = "RES_IMG"; // 资源ID
        String MULTI_LOCAL_IMGS = "MULTI_LOCAL_IMGS";//本地图片 filePath 数组
        String MUSIC_URL = "MUSIC_URL"; //音乐URL
        String VIDEO_URL = "VIDEO_URL"; //视频URL
        String PAGE_URL = "PAGE_URL"; //网页URL
    }

    /**
     * Example: createTextInfo(false, "hi") gives a WECHAT_SESSION ShareInfo with SHARE_TYPE=0 and
     * TEXT="hi"; with text null or "", only SHARE_TYPE=0 remains.
     */
    public static ShareInfo createTextInfo(boolean isTimeLine, String text) {
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.TEXT)
                .addParam(Key.TEXT, text)
                .create();
    }

    /**
     * 本地图片
     */
    public static ShareInfo createImageInfo(boolean isTimeLine, String imgUrl) {
        // A null or empty imgUrl is dropped, leaving an IMAGE share with no image key.
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.IMAGE)
                .addParam(Key.LOCAL_IMG, imgUrl)
                .create();
    }

    /**
     * 资源图片
     */
    public static ShareInfo createImageInfo(boolean isTimeLine, @DrawableRes int imgRes) {
        // The resource id is stored unchecked, so 0 lands under RES_IMG as is.
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.IMAGE)
                .addParam(Key.RES_IMG, imgRes)
                .create();
    }

    /**
     * 音乐 (本地图片)
     */
    public static ShareInfo createMusicInfo(boolean isTimeLine, String title, String summary,
                                            String musicUrl, String imgUrl) {
        // The order of the addParam calls does not affect the result, since each writes a distinct
        // key.
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.MUSIC)
                .addParam(Key.MUSIC_URL, musicUrl)
                .addParam(Key.TITLE, title)
                .addParam(Key.SUMMARY, summary)
                .addParam(Key.LOCAL_IMG, imgUrl)
                .create();
    }

    /**
     * 音乐 (资源图片)
     */
    public static ShareInfo createMusicInfo(boolean isTimeLine, String title, String summary,
                                            String musicUrl, @DrawableRes int imgRes) {
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.MUSIC)
                .addParam(Key.MUSIC_URL, musicUrl)
                .addParam(Key.TITLE, title)
                .addParam(Key.SUMMARY, summary)
                .addParam(Key.RES_IMG, imgRes)
                .create();
    }

    /**
     * 视频（本地图片）
     */
    public static ShareInfo createVideoInfo(boolean isTimeLine, String title, String summary,
                                            String videoUrl, String imgUrl) {
        // Same key layout as the music factories, with VIDEO_URL in place of MUSIC_URL and
        // Type.VIDEO as the code.
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.VIDEO)
                .addParam(Key.VIDEO_URL, videoUrl)
                .addParam(Key.TITLE, title)
                .addParam(Key.SUMMARY, summary)
                .addParam(Key.LOCAL_IMG, imgUrl)
                .create();
    }

    /**
     * 视频（资源图片）
     */
    public static ShareInfo createVideoInfo(boolean isTimeLine, String title, String summary,
                                            String videoUrl, int imgRes) {
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.VIDEO)
                .addParam(Key.VIDEO_URL, videoUrl)
                .addParam(Key.TITLE, title)
                .addParam(Key.SUMMARY, summary)
                .addParam(Key.RES_IMG, imgRes)
                .create();
    }

    /**
     * 页面 (本地图片)
     */
    public static ShareInfo createPageInfo(boolean isTimeLine, String title, String summary,
                                           String pageUrl, String imgUrl) {
        // Example: createPageInfo(true, "T", "", url, path) yields a WECHAT_TIMELINE share with
        // SHARE_TYPE=4, PAGE_URL, TITLE and LOCAL_IMG, but no SUMMARY key, since the empty summary
        // is skipped.
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.PAGE)
                .addParam(Key.PAGE_URL, pageUrl)
                .addParam(Key.TITLE, title)
                .addParam(Key.SUMMARY, summary)
                .addParam(Key.LOCAL_IMG, imgUrl)
                .create();

    }

    /**
     * 页面 (资源图片)
     */
    public static ShareInfo createPageInfo(boolean isTimeLine, String title, String summary,
                                           String pageUrl, @DrawableRes int imgRes) {
        return new ShareInfo.Builder(isTimeLine ? SharePlatform.WECHAT_TIMELINE :
                SharePlatform.WECHAT_SESSION)
                .addParam(SHARE_TYPE, Type.PAGE)
                .addParam(Key.PAGE_URL, pageUrl)
                .addParam(Key.TITLE, title)
                .addParam(Key.SUMMARY, summary)
                .addParam(Key.RES_IMG, imgRes)
                .create();

    }

}
