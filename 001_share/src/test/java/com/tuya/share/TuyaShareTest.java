/*
 * Robolectric tests of the share sheet that TuyaShare.share opens, and of what its buttons send.
 * Each test registers platforms through init with a placeholder app id and fakes the WeChat or QQ
 * app with TestApps. It then opens the sheet, idles the main looper, and inspects or taps the
 * latest dialog. WeChat requests are read from the extras of the next started Activity. QQ is
 * started for result, and its results travel through HostActivity into ShareHelper and on to the
 * RecordingCallback, whose strings are compared in order.
 */
package com.tuya.share;

import static com.tuya.share.core.TestApps.TIMELINE_SDK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.tauth.Tencent;
import com.tuya.share.core.ShareHelper;
import com.tuya.share.core.TestApps;
import com.tuya.share.core.TestApps.RecordingCallback;
import com.tuya.share.core.model.SharePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TuyaShareTest {

    /** The app's Activity as the README shows it: QQ's result is handed to ShareHelper. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding, QQ results would never reach ShareHelper, and the callback
            // in the QQ button test would stay empty.
            ShareHelper.INSTANCE.onActivityResult(requestCode, resultCode, data);
        }
    }

    private HostActivity activity;
    private final RecordingCallback callback = new RecordingCallback();
    private final ShareInfoWrapper page = new ShareInfoWrapper();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // ShareHelper is one shared instance, so these flags are reset before each test. A flag
        // left on by an earlier test would otherwise change which buttons show, or whether a sheet
        // opens at all.
        ShareHelper.INSTANCE.hasWecht = false;
        ShareHelper.INSTANCE.hasQQ = false;
        page.appName = "App";
        page.title = "Title";
        page.summary = "Summary";
        page.targetUrl = "https://example.com/page";
        // imgUrl is a local PNG path, which the QQ test expects to be passed through unchanged as
        // imageUrl.
        page.imgUrl = TestApps.png(activity, "page.png");
    }

    private void init(SharePlatform... platforms) {
        Map<SharePlatform, String> keys = new EnumMap<>(SharePlatform.class);
        for (SharePlatform platform : platforms) {
            // Every platform gets the same non-empty id. An empty id makes init throw, as
            // QQShareTest shows.
            keys.put(platform, "app-id");
        }
        TuyaShare.INSTANCE.init(activity, keys);
    }

    private BottomSheetDialog openSheet() {
        TuyaShare.INSTANCE.share(activity, page, callback);
        // Idling runs any work still queued on the main looper, so the dialog is in place before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when no dialog has been shown, which noRegisteredPlatformOpensNoSheet
        // relies on.
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    private static int visibility(BottomSheetDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void sheetShowsEveryRegisteredPlatform() {
        init(SharePlatform.WECHAT_SESSION, SharePlatform.QQ);
        BottomSheetDialog dialog = openSheet();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btnWeixin));
        // Only WECHAT_SESSION is registered, yet the timeline button shows too: one WeChat
        // registration covers both buttons.
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btnWeixinTimeline));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btnQQ));
        assertNotNull(dialog.findViewById(R.id.btnCancel));
    }

    @Test
    public void qqAloneShowsOnlyQQWithTheSeparatorUnderIt() {
        init(SharePlatform.QQ);
        BottomSheetDialog dialog = openSheet();
        assertEquals(View.GONE, visibility(dialog, R.id.btnWeixin));
        assertEquals(View.GONE, visibility(dialog, R.id.btnWeixinTimeline));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btnQQ));
        View separate = dialog.findViewById(R.id.separate);
        // With both WeChat buttons gone, the separator's top is attached to the QQ button, so it
        // sits directly under the only visible row.
        assertEquals(R.id.btnQQ, ((ConstraintLayout.LayoutParams) separate.getLayoutParams()).topToBottom);
    }

    @Test
    public void noRegisteredPlatformOpensNoSheet() {
        // Nothing is registered, because setUp cleared both flags, so share opens no sheet and
        // openSheet returns null.
        assertNull(openSheet());
    }

    @Test
    public void cancelAndPlatformTapsDismissAfterTheirDelays() throws Exception {
        TestApps.installWechat(TIMELINE_SDK);
        init(SharePlatform.WECHAT_SESSION);
        // Cancel closes the sheet after 200 ms and a platform tap closes it after 500 ms. Each
        // call opens a fresh sheet.
        assertDismissedAfter(openSheet(), R.id.btnCancel, 200);
        assertDismissedAfter(openSheet(), R.id.btnWeixin, 500);
    }

    private static void assertDismissedAfter(BottomSheetDialog dialog, int buttonId, long millis) {
        dialog.findViewById(buttonId).performClick();
        // Idling one millisecond short of the delay and then the last millisecond pins the delay
        // exactly. For 200, the sheet must still show at 199 ms and be gone at 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 1));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wechatButtonsShareThePageToChatAndTimeline() throws Exception {
        TestApps.installWechat(TIMELINE_SDK);
        init(SharePlatform.WECHAT_SESSION);
        int[] buttons = {R.id.btnWeixin, R.id.btnWeixinTimeline};
        // The loop index doubles as the expected scene: btnWeixin sends scene 0 (chat) and
        // btnWeixinTimeline sends scene 1 (timeline).
        for (int scene = 0; scene < 2; scene++) {
            openSheet().findViewById(buttons[scene]).performClick();
            // These keys are the WeChat SDK's bundle fields of a SendMessageToWX request carrying
            // a web page.
            Bundle sent = TestApps.nextStartedActivity().getExtras();
            assertEquals(scene, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
            assertEquals("Title", sent.getString("_wxobject_title"));
            assertEquals("Summary", sent.getString("_wxobject_description"));
            assertEquals("https://example.com/page", sent.getString("_wxwebpageobject_webpageUrl"));
            // The thumbnail is made from the page's local PNG.
            assertNotNull(sent.getByteArray("_wxobject_thumbdata"));
        }
        // Starting WeChat reports nothing to the callback; outcomes would only arrive later
        // through ShareHelper.onResponse.
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void qqButtonSharesThePageAndTheActivityResultReachesTheCallback() {
        TestApps.installQQ();
        init(SharePlatform.QQ);
        openSheet().findViewById(R.id.btnQQ).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QQ_SHARE, started.requestCode);
        Bundle sent = started.intent.getExtras();
        assertEquals("com.tencent.mobileqq", started.intent.getPackage());
        assertEquals("App", sent.getString("appName"));
        assertEquals("Title", sent.getString("title"));
        assertEquals("Summary", sent.getString("summary"));
        assertEquals("https://example.com/page", sent.getString("targetUrl"));
        // The local path in imgUrl reaches QQ unchanged.
        assertEquals(page.imgUrl, sent.getString("imageUrl"));

        // Each receiveResult runs HostActivity.onActivityResult, which hands the result to
        // ShareHelper and so to the callback. OK gives success, CANCELED gives cancel, and
        // FIRST_USER with an error message gives an error carrying that message.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Intent failure = new Intent().putExtra(Tencent.KEY_ERROR_MESSAGE, "denied");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_FIRST_USER, failure);
        assertEquals(Arrays.asList("success", "cancel", "error 10008 denied"), callback.calls);
    }
}
