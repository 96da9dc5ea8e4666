/*
 * Robolectric tests of ShareHelper's QQ side: which platforms init enables, how a QZone share is
 * launched, and which errors shareQQ reports. Each test resets the shared ShareHelper flags,
 * registers an app id, and may install a fake QQ package. It then reads the Activity started for
 * result and the strings the RecordingCallback collected.
 */
package com.tuya.share.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.tauth.Tencent;
import com.tuya.share.core.TestApps.RecordingCallback;
import com.tuya.share.core.model.QQShareInfo;
import com.tuya.share.core.model.ShareInfo;
import com.tuya.share.core.model.SharePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QQShareTest {

    private Activity activity;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.INSTANCE.hasWecht = false;
        ShareHelper.INSTANCE.hasQQ = false;
    }

    @Test
    public void initRegistersThePlatformsOfItsKeys() {
        // A QZONE key alone enables QQ; the QZone share below also goes to the QQ package.
        ShareHelper.INSTANCE.init(activity, Collections.singletonMap(SharePlatform.QZONE, "qq-app-id"));
        assertTrue(ShareHelper.INSTANCE.hasQQ);
        assertFalse(ShareHelper.INSTANCE.hasWecht);

        Map<SharePlatform, String> keys = new EnumMap<>(SharePlatform.class);
        keys.put(SharePlatform.WECHAT_TIMELINE, "wx-app-id");
        ShareHelper.INSTANCE.init(activity, keys);
        assertTrue(ShareHelper.INSTANCE.hasWecht);

        // An empty app id is rejected with a RuntimeException, for a QQ key and a WeChat key
        // alike. The map still holds the valid WECHAT_TIMELINE entry, so the empty QQ id alone
        // causes the throw.
        keys.put(SharePlatform.QQ, "");
        assertThrows(RuntimeException.class, () -> ShareHelper.INSTANCE.init(activity, keys));
        keys.clear();
        keys.put(SharePlatform.WECHAT_SESSION, "");
        assertThrows(RuntimeException.class, () -> ShareHelper.INSTANCE.init(activity, keys));
    }

    @Test
    public void qzoneShareStartsQQAndTheResultReachesTheCallback() {
        TestApps.installQQ();
        ShareHelper.INSTANCE.init(activity, Collections.singletonMap(SharePlatform.QZONE, "qq-app-id"));
        ShareInfo page = QQShareInfo.createPageInfo("App", "Title", "https://example.com/i.png", "Summary", "https://example.com");
        // QQShareInfo only builds QQ infos, so an empty QZONE info is created and the page's
        // params are copied into its Bundle.
        ShareInfo qzone = new ShareInfo.Builder(SharePlatform.QZONE).create();
        qzone.getParams().putAll(page.getParams());
        ShareHelper.INSTANCE.shareQQ(activity, qzone, callback);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QZONE_SHARE, started.requestCode);
        assertEquals("com.tencent.mobileqq", started.intent.getPackage());
        // The target extra marks the request as a QZone share, and the app id given to init
        // travels with it.
        assertEquals("qzone", started.intent.getStringExtra(Tencent.KEY_TARGET));
        assertEquals("qq-app-id", started.intent.getStringExtra(Tencent.KEY_APP_ID));
        assertEquals("Title", started.intent.getStringExtra(QQShareInfo.Key.TITLE));
        // The result is fed straight to ShareHelper with the request code the share started with,
        // as a host Activity would do.
        ShareHelper.INSTANCE.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("success"), callback.calls);
    }

    @Test
    public void qqShareFailsWithoutQQOrNetwork() {
        ShareHelper.INSTANCE.init(activity, Collections.singletonMap(SharePlatform.QQ, "qq-app-id"));
        ShareInfo page = QQShareInfo.createPageInfo("App", "Title", null, null, "https://example.com");
        // QQ is not installed yet, so this first share fails with QQ_UNINSTALL. A null image and
        // summary are accepted.
        ShareHelper.INSTANCE.shareQQ(activity, page, callback);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestApps.installQQ();
        // QQ is now installed but the active network is gone, so this share fails with
        // NETWORK_ERROR. Neither attempt starts an Activity.
        ShareHelper.INSTANCE.shareQQ(activity, page, callback);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(
                "error " + ErrorCode.QQ_UNINSTALL + " QQ 未安装",
                "error " + ErrorCode.NETWORK_ERROR + " 网络不可用"), callback.calls);
    }
}
