/*
 * Robolectric tests of ActionRecordActivity against a local IdentityServer on a free port: loading
 * the action order, failed requests, the timed prompts leading to the next screen, and the retry
 * or exit dialog after a failure during recording. Private state is read by field name through
 * ReflectionHelpers. Faces are fed straight into PoseDetector.onFaceTracked while the main
 * looper's clock is advanced by hand, so HOLD_TIME passes between frames.
 */
package com.tencent.authsdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.authsdk.config.AuthSdkConfig;
import com.tencent.authsdk.media.camera.action.detect.PoseDetector;

import identityserver.IdentityServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionRecordActivityTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url is built from the port actually bound.
        server = IdentityServer.start(0);
        url = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Opens the screen against the server and waits for its loading dialog to close. */
    public static ActivityController<ActionRecordActivity> open(String url) throws InterruptedException {
        // Points the config singleton at the given server before the activity is built, so its
        // request goes there.
        AuthSdkConfig.getInstance().getConfig().server = url;
        ActivityController<ActionRecordActivity> controller = Robolectric.buildActivity(ActionRecordActivity.class).setup();
        // The first shown dialog is taken to be the loading dialog.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
        // that the answer posted from the request thread is delivered.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** Adds a front camera, creates the preview surface and gives the camera opened. */
    public static Camera createSurface(ActionRecordActivity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Without an added camera info there is no front camera, and surfaceCreated would fail to
        // open one.
        ShadowCamera.addCameraInfo(0, info);
        SurfaceHolder holder = ((SurfaceView) get(activity, "previewView")).getHolder();
        // The fake holder keeps the callbacks registered on it, so calling surfaceCreated on each
        // does what a new surface would trigger.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return get(get(activity, "detector"), "camera");
    }

    public static <T> T get(Object target, String field) {
        return ReflectionHelpers.getField(target, field);
    }

    /** Hands the detector a face at (x, y) of the frame, as a licensed SDK would. */
    private static void face(ActionRecordActivity activity, float x, float y, int frames) {
        Camera.Size size = ((Camera) get(get(activity, "detector"), "camera")).getParameters().getPreviewSize();
        for (int i = 0; i < frames; i++) {
            ((PoseDetector) get(activity, "detector")).onFaceTracked(x < 0 ? null : new float[]{x * size.width, y * size.height});
            // Each frame is followed by one second of looper time, so with HOLD_TIME 1000, three
            // centred frames start the hold, start recording, then fire the prompt.
            idle(1000);
        }
    }

    private static void idle(long millis) {
        // idleFor advances the clock and runs the main-looper tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensWithTheOrderThenTellsNoFaceAndDeletesTheVideoOnClose() throws Exception {
        ActivityController<ActionRecordActivity> controller = open(url);
        ActionRecordActivity activity = controller.get();
        assertEquals("人脸核身", activity.getActionBar().getTitle());
        int[] order = get(activity, "actionOrder");
        // The order holds actions 1 and 2 in either order, so their sum is 3.
        assertEquals(3, order[0] + order[1]);

        Camera camera = createSurface(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        SurfaceView preview = get(activity, "previewView");
        // Expects the preview height to follow the camera's aspect with the axes swapped: a
        // 640x480 preview in a view 480 px wide must be 640 px tall.
        assertEquals(size.width * preview.getWidth() / size.height, preview.getLayoutParams().height);
        // One blank frame goes through the preview callback, after which uiState must be 1.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertEquals(1, (int) get(activity, "uiState"));

        // The video file is read before destroy; closing before the check completes must delete
        // it.
        File video = get(activity, "recordFile");
        controller.pause().stop().destroy();
        assertTrue(activity.isFinishing());
        assertFalse(video.exists());
    }

    @Test
    public void failedRequestToastsTheServerMessageOrTheNetworkTipAndCloses() throws Exception {
        // Replaces the /actions handler with one that answers code 1 and a server message.
        server.removeContext("/actions");
        server.createContext("/actions", exchange -> IdentityServer.answer(exchange, "{\"code\":1,\"errorMessage\":\"核身次数已用完\"}"));
        // Each failure must finish the screen during open and show a toast: first the server's
        // errorMessage, then a network tip once the server is stopped.
        assertTrue(open(url).get().isFinishing());
        assertEquals("核身次数已用完", ShadowToast.getTextOfLatestToast());

        server.stop(0);
        assertTrue(open(url).get().isFinishing());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void steadyFacePromptsBothActionsThenGoesToLiveDetect() throws Exception {
        ActivityController<ActionRecordActivity> controller = open(url);
        ActionRecordActivity activity = controller.get();
        createSurface(activity);
        // Three centred frames, one second apart, start the hold, start recording, then prompt the
        // first action.
        face(activity, 0.5F, 0.5F, 3);
        int[] order = get(activity, "actionOrder");
        TextView prompt = get(activity, "verifyCodeView");
        assertEquals(order[0] == 1 ? "张张嘴" : "眨眨眼", prompt.getText().toString());
        // Two more seconds must move the prompt to the second action, and three more must start
        // the next screen.
        idle(2000);
        assertEquals(order[1] == 1 ? "张张嘴" : "眨眨眼", prompt.getText().toString());
        idle(3000);

        // The next screen gets the recording path under video_path; unlike an early close,
        // finishing this way must keep the file after destroy.
        String video = shadowOf(activity).getNextStartedActivity().getStringExtra("video_path");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(new File(video).exists());
    }

    @Test
    public void faceLostOrOffCentreWhileRecordingAsksToRetryOrExit() throws Exception {
        ActionRecordActivity activity = open(url).get();
        createSurface(activity);
        // Recording is running after three centred frames, so the lost face on the next frame
        // fails with type 0.
        face(activity, 0.5F, 0.5F, 3);
        face(activity, -1, 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未检测到人脸", shadowOf(dialog).getMessage().toString());
        // Six seconds pass with the dialog open, and the screen must not close by itself.
        idle(6000);
        assertFalse(activity.isFinishing());
        // The positive button is retry: the dialog must close and detection resume.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());

        // Three more centred frames after retry; uiState must then be 4.
        face(activity, 0.5F, 0.5F, 3);
        assertEquals(4, (int) get(activity, "uiState"));
        // A face at the frame corner is off centre by 0.5 > 0.25 on both axes, so it fails with
        // type 1.
        face(activity, 0, 0, 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请保持正脸对准框内", shadowOf(dialog).getMessage().toString());
        // The negative button is exit, which must finish the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
