/*
 * Robolectric tests of ShareHelper's WeChat side. They cover the SDK requests built for each
 * WechatShareInfo factory, remote image download, the errors sent to the callback, response
 * routing, the intent-only image paths that bypass the SDK, and which params the factories keep.
 * Most tests install a fake WeChat with TestApps, register an app id and share through
 * ShareHelper.share. They then read the extras of the Intent started on the application, whose
 * keys are the WeChat SDK's bundle fields. Outcomes that never reach WeChat are checked through
 * the ordered strings of the RecordingCallback.
 */
package com.tuya.share.core;

import static com.tuya.share.core.TestApps.TIMELINE_SDK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tuya.share.core.TestApps.RecordingCallback;
import com.tuya.share.core.model.ShareInfo;
import com.tuya.share.core.model.SharePlatform;
import com.tuya.share.core.model.WechatShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WechatShareTest {

    /**
     * A framework drawable id, used wherever a factory takes an image resource instead of a path.
     */
    private static final int ICON = android.R.drawable.ic_menu_share;

    private Activity activity;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initWechat() {
        // Only WECHAT_SESSION is keyed, yet the timeline shares below also reach WeChat, so one
        // WeChat id enables both scenes.
        ShareHelper.INSTANCE.init(activity, Collections.singletonMap(SharePlatform.WECHAT_SESSION, "wx-app-id"));
    }

    /** Shares through ShareHelper as an app does; the extras of the request WeChat gets, or null. */
    private Bundle share(ShareInfo shareInfo) {
        ShareHelper.INSTANCE.share(activity, shareInfo, callback);
        // Reading the intent also removes it, so each share is matched to its own request.
        Intent intent = TestApps.nextStartedActivity();
        return intent == null ? null : intent.getExtras();
    }

    private String png(String name) throws Exception {
        return TestApps.png(activity, name);
    }

    @Test
    public void shareWithoutWechatReportsWxUninstall() {
        initWechat();
        // WeChat is registered but not installed, so no request is started and WX_UNINSTALL is
        // reported.
        assertNull(share(WechatShareInfo.createTextInfo(false, "hello")));
        assertEquals(Arrays.asList("error " + ErrorCode.WX_UNINSTALL + " 微信未安装"), callback.calls);
    }

    @Test
    public void textAndPageReachWechatInChatAndTimeline() throws Exception {
        TestApps.installWechat(TIMELINE_SDK);
        initWechat();
        Bundle text = share(WechatShareInfo.createTextInfo(false, "hello"));
        assertEquals("hello", text.getString("_wxobject_description"));
        // Passing false selects the chat scene, sent as 0; passing true below selects the
        // timeline, sent as 1.
        assertEquals(0, text.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The SDK transaction id of a text share starts with "text".
        assertTrue(text.getString("_wxapi_basereq_transaction").startsWith("text"));

        Bundle page = share(WechatShareInfo.createPageInfo(true, "Title", "Summary", "https://example.com/p", png("page.png")));
        assertEquals("Title", page.getString("_wxobject_title"));
        assertEquals("Summary", page.getString("_wxobject_description"));
        assertEquals("https://example.com/p", page.getString("_wxwebpageobject_webpageUrl"));
        assertEquals(1, page.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The thumbnail comes from the local page.png.
        assertNotNull(page.getByteArray("_wxobject_thumbdata"));
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void musicVideoAndImagesCarryTheirContent() throws Exception {
        TestApps.installWechat(TIMELINE_SDK);
        initWechat();
        Bundle music = share(WechatShareInfo.createMusicInfo(false, "Song", "Singer", "https://example.com/m.mp3", ICON));
        assertEquals("https://example.com/m.mp3", music.getString("_wxmusicobject_musicUrl"));
        assertEquals("Song", music.getString("_wxobject_title"));
        assertNotNull(music.getByteArray("_wxobject_thumbdata"));

        // The same file serves as the video's thumbnail and as the local image below.
        String path = png("video.png");
        Bundle video = share(WechatShareInfo.createVideoInfo(true, "Clip", "About", "https://example.com/v", path));
        assertEquals("https://example.com/v", video.getString("_wxvideoobject_videoUrl"));
        assertEquals(1, video.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertNotNull(video.getByteArray("_wxobject_thumbdata"));

        Bundle local = share(WechatShareInfo.createImageInfo(false, path));
        // A local image goes to WeChat by path, with a thumbnail made from the same file.
        assertEquals(path, local.getString("_wximageobject_imagePath"));
        assertNotNull(local.getByteArray("_wxobject_thumbdata"));

        Bundle resource = share(WechatShareInfo.createImageInfo(true, ICON));
        // An image given as a resource id is sent as bytes instead of a path.
        assertNotNull(resource.getByteArray("_wximageobject_imageData"));
        assertNotNull(resource.getByteArray("_wxobject_thumbdata"));

        // A photo-sized image still gives a thumbnail small enough for WeChat to take the request.
        String photo = TestApps.png(activity, "photo.png",
                Bitmap.createBitmap(new Random(1).ints(400 * 400).toArray(), 400, 400, Bitmap.Config.ARGB_8888));
        // Random pixels from a fixed seed barely compress. BitmapUtils scales the 400×400 image by
        // 120/400 = 0.3 to 120×120, whose raw ARGB data is 57,600 bytes.
        assertNotNull(share(WechatShareInfo.createImageInfo(false, photo)));
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void remoteImageIsDownloadedBeforeSharing() throws Exception {
        // The served bytes are a PNG written first, so the downloaded file can be compared byte
        // for byte.
        byte[] image = Files.readAllBytes(new File(png("served.png")).toPath());
        // Port 0 lets the system pick a free port, which is read back into base below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/img.png");
            // Only /img.png is found. Other paths answer 404 with length -1, which sends headers
            // and no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            if (found) {
                exchange.getResponseBody().write(image);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            TestApps.installWechat(TIMELINE_SDK);
            initWechat();
            ShareInfo shareInfo = WechatShareInfo.createImageInfo(false, base + "/img.png");
            ShareHelper.INSTANCE.share(activity, shareInfo, callback);
            // The download runs on its own thread and reports on the main looper, so the test
            // polls instead of reading the intent at once.
            Intent intent = awaitResult();
            // After the download, the shared ShareInfo holds the downloaded file's path under
            // LOCAL_IMG, and that same path goes to WeChat.
            String path = shareInfo.getParams().getString(WechatShareInfo.Key.LOCAL_IMG);
            assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
            assertEquals(path, intent.getStringExtra("_wximageobject_imagePath"));

            ShareHelper.INSTANCE.share(activity, WechatShareInfo.createImageInfo(false, base + "/missing.png"), callback);
            // The 404 makes the download fail. awaitResult stops at the callback's first entry and
            // returns null, because no request was started.
            assertNull(awaitResult());
            assertEquals(Arrays.asList("error " + ErrorCode.IMG_DOWNLOAD_ERROR + " 下载网络图片失败"), callback.calls);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** Runs the main looper until the download ends in a request to WeChat (returned) or a callback. */
    private Intent awaitResult() throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms, about ten seconds in all, idling the main looper each
        // time so that a posted download result runs. The loop also ends as soon as the callback
        // records anything.
        for (int i = 0; i < 1000 && callback.calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = TestApps.nextStartedActivity();
            if (intent != null) {
                return intent;
            }
            // The pause gives the download thread time to finish its transfer.
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void errorsReachTheCallbackWithTheirStrings() throws Exception {
        TestApps.installWechat(TIMELINE_SDK);
        initWechat();
        // A local path with no file behind it gives IMG_NOT_FOUND.
        share(WechatShareInfo.createImageInfo(false, "/no/such/image.png"));
        // A SHARE_TYPE value the helper does not handle gives RESOURCE_ERROR.
        share(new ShareInfo.Builder(SharePlatform.WECHAT_SESSION).addParam(WechatShareInfo.SHARE_TYPE, 9).create());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even a valid text share gives NETWORK_ERROR.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        share(WechatShareInfo.createTextInfo(false, "hello"));
        assertNull(TestApps.nextStartedActivity());
        assertEquals(Arrays.asList(
                "error " + ErrorCode.IMG_NOT_FOUND + " 图片不存在",
                "error " + ErrorCode.RESOURCE_ERROR + " 数据异常",
                "error " + ErrorCode.NETWORK_ERROR + " 网络不可用"), callback.calls);
    }

    @Test
    public void oldWechatSharesToChatButNotToTimeline() throws Exception {
        // One below TIMELINE_SDK: WeChat counts as installed but too old for the timeline.
        TestApps.installWechat(TIMELINE_SDK - 1);
        initWechat();
        assertNull(share(WechatShareInfo.createTextInfo(true, "hello")));
        assertEquals(Arrays.asList("error " + ErrorCode.WX_LOW_VERSION + " 微信版本过低"), callback.calls);
        // Chat sharing still works with the same old version.
        assertNotNull(share(WechatShareInfo.createTextInfo(false, "hello")));
    }

    @Test
    public void responsesReachTheLastShareCallbackUntilClear() throws Exception {
        TestApps.installWechat(TIMELINE_SDK);
        initWechat();
        share(WechatShareInfo.createTextInfo(false, "hello"));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The callback of the last share receives responses; an ERR_OK response object gives
        // success.
        ShareHelper.INSTANCE.onResponse(activity, resp);
        // The int overload maps ERR_USER_CANCEL to cancel, and ERR_SENT_FAILED to an error with
        // code OTHERS.
        ShareHelper.INSTANCE.onResponse(activity, BaseResp.ErrCode.ERR_USER_CANCEL);
        ShareHelper.INSTANCE.onResponse(activity, BaseResp.ErrCode.ERR_SENT_FAILED);
        // clear drops that callback, so the final response records nothing.
        ShareHelper.INSTANCE.clear();
        ShareHelper.INSTANCE.onResponse(activity, resp);
        assertEquals(Arrays.asList("success", "cancel", "error " + ErrorCode.OTHERS + " 分享失败"), callback.calls);
    }

    @Test
    public void singleImageWithoutSdkStartsWechatShareUi() throws Exception {
        // Neither init nor an installed WeChat is set up here; these paths build an Intent for
        // WeChat's share UI themselves instead of going through the SDK.
        String path = png("single.png");
        ShareInfo.Builder builder = new ShareInfo.Builder(SharePlatform.WECHAT_SESSION)
                .addParam(WechatShareInfo.Key.LOCAL_IMG, path)
                .addParam(WechatShareInfo.Key.SUMMARY, "look");
        ShareHelper.INSTANCE.shareWechatSingleImageWithoutSDK(activity, builder.create(), callback);
        Intent chat = TestApps.nextStartedActivity();
        // A session share opens ShareImgUI; the timeline share below opens ShareToTimeLineUI.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals("image/*", chat.getType());
        // The local path is sent as a file Uri, and the summary goes in the Kdescription extra.
        assertEquals(Uri.fromFile(new File(path)), chat.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("look", chat.getStringExtra("Kdescription"));

        // createImageInfo(true, …) stores the path where this method finds it and selects the
        // timeline.
        ShareInfo timeline = WechatShareInfo.createImageInfo(true, path);
        ShareHelper.INSTANCE.shareWechatSingleImageWithoutSDK(activity, timeline, callback);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", TestApps.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multipleImagesWithoutSdkSendOneUriEach() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(png("a.png"), png("b.png")));
        ShareInfo shareInfo = new ShareInfo.Builder(SharePlatform.WECHAT_TIMELINE)
                .addParam(WechatShareInfo.Key.MULTI_LOCAL_IMGS, paths).create();
        ShareHelper.INSTANCE.shareWechatMultipleImageWithoutSDK(activity, shareInfo, callback);
        Intent intent = TestApps.nextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There is one Uri per path, in the same order.
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            // Comparing File objects matches each Uri's path against the original path.
            assertEquals(new File(paths.get(i)), new File(uris.get(i).getPath()));
        }
    }

    @Test
    public void factoriesPutOnlyTheGivenKeys() {
        // The empty singer and the null thumbnail path are left out, so empty strings and nulls
        // never become params. The params are keyed by the constants' names.
        ShareInfo music = WechatShareInfo.createMusicInfo(true, "Song", "", "https://example.com/m.mp3", (String) null);
        assertEquals(SharePlatform.WECHAT_TIMELINE, music.getPlatform());
        assertEquals(new HashSet<>(Arrays.asList("SHARE_TYPE", "TITLE", "MUSIC_URL")), music.getParams().keySet());
        // The share type is stored as an int.
        assertEquals(WechatShareInfo.Type.MUSIC, music.getParams().getInt(WechatShareInfo.SHARE_TYPE));

        ShareInfo text = WechatShareInfo.createTextInfo(false, null);
        assertEquals(SharePlatform.WECHAT_SESSION, text.getPlatform());
        assertEquals(Collections.singleton("SHARE_TYPE"), text.getParams().keySet());

        // A resource id of 0 is still stored as RES_IMG, so zero ints are kept while the null
        // title and summary are dropped.
        ShareInfo page = WechatShareInfo.createPageInfo(false, null, null, "https://example.com", 0);
        assertEquals(new HashSet<>(Arrays.asList("SHARE_TYPE", "PAGE_URL", "RES_IMG")), page.getParams().keySet());

        // The Builder also skips an empty key and an empty list, which leaves no params at all.
        ShareInfo empty = new ShareInfo.Builder(SharePlatform.QQ)
                .addParam("", "value").addParam("LIST", new ArrayList<String>()).create();
        assertTrue(empty.getParams().isEmpty());
    }
}
