/*
 * Robolectric checks of the host entry points: the plugin's init answers through its callback,
 * conversation starts the chat activity for a result, and the two wxapi activities resolve from
 * the manifest as exported and finish on start.
 */
package com.meldetor.mm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.meiqia.meiqiasdk.Plugin;
import com.meiqia.meiqiasdk.util.ChatActivity;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private final Activity host = Robolectric.setupActivity(Activity.class);
    private final Plugin plugin = new Plugin();

    {
        // Gives the plugin the host activity as its instance before each test, since JUnit builds
        // a new test object per test.
        plugin.mUniSDKInstance = new UniModule.UniSDKInstance(host);
    }

    @Test
    public void initAnswersWithTheManifestKeyAndFailsWithout() {
        StringBuilder answers = new StringBuilder();
        // The first call sees the meiqiasdk_appkey meta-data from the manifest.
        plugin.init(answers::append);
        // Removing the key from the package's meta-data in the shadow package manager makes the
        // second init read no key.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo("com.meldetor.mm")
                .applicationInfo.metaData.remove("meiqiasdk_appkey");
        plugin.init(answers::append);
        // Both answers are appended in call order, the success first and then the failure message.
        assertEquals("{\"msg\":\"init success\"}{\"msg\":\"init fail: app key is empty\"}", answers.toString());
    }

    @Test
    public void conversationOpensTheChatForResult() {
        plugin.conversation();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
    }

    @Test
    public void weChatEntryScreensOpenByTheirExportedNamesAndClose() throws Exception {
        for (String name : new String[]{"com.meldetor.mm.wxapi.WXEntryActivity", "com.meldetor.mm.wxapi.WXPayEntryActivity"}) {
            // Builds an explicit intent by class name, with the errcode extra set to 0.
            Intent result = new Intent().setClassName("com.meldetor.mm", name).putExtra("_wxapi_baseresp_errcode", 0);
            // Resolution goes through the manifest, so a missing declaration fails the test here.
            ActivityInfo info = host.getPackageManager().resolveActivity(result, 0).activityInfo;
            assertTrue(info.exported);
            // Class.forName checks that the declared name is an Activity subclass; setup runs
            // create, start and resume before isFinishing is read.
            assertTrue(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), result).setup().get().isFinishing());
        }
    }
}
