/*
 * Runs the same flows as the tests under Robolectric but prints each result instead of asserting:
 * plugin init and conversation, the two wxapi activities, then the action screen against a local
 * identity server, its title and action order, and the tip shown after one blank preview frame.
 */
package com.meldetor.mm;

import static com.tencent.authsdk.activity.ActionRecordActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.meiqia.meiqiasdk.Plugin;
import com.meldetor.mm.wxapi.WXEntryActivity;
import com.meldetor.mm.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.authsdk.activity.ActionRecordActivity;
import com.tencent.authsdk.config.AuthSdkConfig;

import identityserver.IdentityServer;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The start example: plays the hosts (uni-app, WeChat, the camera) and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        Plugin plugin = new Plugin();
        plugin.mUniSDKInstance = new UniModule.UniSDKInstance(host);
        plugin.init(answer -> System.out.println("init: " + answer));
        plugin.conversation();
        ShadowActivity.IntentForResult chat = shadowOf(host).getNextStartedActivityForResult();
        System.out.println("conversation: " + chat.intent.getComponent().getClassName() + " for " + chat.requestCode);
        for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Intent result = new Intent(host, entry).putExtra("_wxapi_baseresp_errcode", 0);
            System.out.println(entry.getSimpleName() + " closed: " + Robolectric.buildActivity(entry, result).setup().get().isFinishing());
        }

        // The fixed port must match the server URL in authsdk_config.json, because open is given
        // the configured URL rather than this server's address.
        HttpServer server = IdentityServer.start(18090);
        // open waits up to about five seconds for the loading dialog to close before the screen is
        // read.
        ActionRecordActivity screen = open(AuthSdkConfig.getInstance().getConfig().server).get();
        System.out.println("action screen: " + screen.getActionBar().getTitle() + ", loaded order "
                + Arrays.toString((int[]) get(screen, "actionOrder")));
        // createSurface registers a front camera and fires surfaceCreated, so the camera returned
        // is the detector's own.
        Camera camera = createSurface(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame takes width * height * 3 / 2 bytes; a 640x480 preview would take 460800.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        System.out.println("preview " + size.width + "x" + size.height + ", tip after a frame: "
                + ((TextView) get(screen, "errorTipsView")).getText());
        // Stopping with delay 0 closes the server at once.
        server.stop(0);
    }
}
