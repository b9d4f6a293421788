/*
 * Drives the front camera for the action check: the surface callbacks open and release the camera,
 * each preview frame goes through liveManager.b to onFaceTracked, and that method turns a face
 * centre into a screen position, an alignment check and timing. A face held near the centre for
 * HOLD_TIME starts an MP4 recording to videoPath, and HOLD_TIME later the action prompt fires once
 * per attempt. Losing the face or drifting off centre while recording stops it and pauses
 * detection until retry. setCallback and prepare must run before the surface is created.
 */
package com.tencent.authsdk.media.camera.action.detect;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ulsee.sdk.actionlive.ULSeeActionLiveManager;

import java.io.IOException;

/**
 * 动作检测器：逐帧跟踪人脸，对准保持一会后录像并提示动作
 */
public class PoseDetector implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 人脸保持对准多久后开始录像，录像多久后提示动作 */
    private static final long HOLD_TIME = 1000L;
    /** 人脸偏离预览中心超过宽高的这个比例为未对准 */
    private static final float MAX_OFFSET = 0.25F;

    /**
     * Events for the screen; onFacePosition gives the face centre in previewView pixels, mirrored
     * for the front camera.
     */
    public interface DetectorCallback {
        /** 录像中出错：0未检测到人脸，1未对准 */
        void onDetectError(int type);
        void onPreviewSizeChanged(Camera.Size previewSize);
        void onSuccess();
        void onErrorMessage(String msg);
        void onFacePosition(float[] xy);
        void onFaceFound();
        void onNoFace();
        void onRecordingStart();
        void onActionPrompt();
    }

    private final ULSeeActionLiveManager liveManager;
    private DetectorCallback callback;
    private SurfaceView previewView;
    private int displayRotation;
    private String videoPath;
    private Camera camera;
    private Camera.Size previewSize;
    private int frameRotation;
    private MediaRecorder recorder;
    /**
     * Cleared by fail, so frames are ignored until retry sets it again.
     */
    private boolean detectEnabled = true;
    private boolean faceFound;
    private boolean prompted;
    /**
     * 0 means the face is not centred yet; otherwise it holds the uptime at which it became
     * centred.
     */
    private long steadySince;
    private long recordingSince;

    public PoseDetector(ULSeeActionLiveManager liveManager) {
        this.liveManager = liveManager;
    }

    public void setCallback(DetectorCallback callback) {
        this.callback = callback;
    }

    public void prepare(SurfaceView previewView, int displayRotation, String videoPath) {
        this.previewView = previewView;
        this.displayRotation = displayRotation;
        this.videoPath = videoPath;
    }

    public void setDetectEnabled(boolean enabled) {
        detectEnabled = enabled;
    }

    /**
     * Resets face and timing state for a fresh attempt; detectEnabled is left alone, so after a
     * failure the caller needs retry.
     */
    public void start() {
        faceFound = false;
        prompted = false;
        steadySince = 0;
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * A running recording counts as success only if the action prompt was already given; otherwise
     * it is stopped without a callback.
     */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
        }
        if (recorder != null) {
            boolean completed = prompted;
            stopRecording();
            if (completed) {
                callback.onSuccess();
            }
        }
    }

    public void retry() {
        stopRecording();
        start();
        detectEnabled = true;
    }

    /**
     * Recording must stop before the camera is released, because stopRecording calls camera.lock
     * and would fail once camera is null.
     */
    public void release() {
        stopRecording();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // Opens the first front-facing camera; with none, camera stays null, the next lines
            // throw, and the catch turns that into release and an error message.
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                }
            }
            // Combined sensor and display rotation, with displayRotation counted in quarter turns;
            // e.g. sensor 270 and displayRotation 1 give (270 + 90) % 360 = 0.
            frameRotation = (info.orientation + displayRotation * 90) % 360;
            // The front preview is mirrored, so the display is turned the opposite way: a
            // frameRotation of 90 gives 270.
            camera.setDisplayOrientation((360 - frameRotation) % 360);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            // Frames arrive on the looper of the thread that opened the camera, here the thread
            // running the surface callbacks.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            release();
            callback.onErrorMessage("无法打开前置摄像头");
            return;
        }
        // Reached only when the camera opened, so the screen can size its preview from
        // previewSize.
        callback.onPreviewSizeChanged(previewSize);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (detectEnabled) {
            onFaceTracked(liveManager.b(data, previewSize.width, previewSize.height));
        }
    }

    /**
     * @param point 人脸SDK跟踪到的人脸中心（帧坐标），无人脸时为null
     */
    public void onFaceTracked(float[] point) {
        // A lost face during recording is a failure; before recording it only resets the hold, so
        // the face must be centred again for the full HOLD_TIME.
        if (point == null) {
            if (recorder != null) {
                fail(0);
            } else {
                faceFound = false;
                steadySince = 0;
                callback.onNoFace();
            }
            return;
        }
        if (!faceFound) {
            faceFound = true;
            callback.onFaceFound();
        }
        //帧坐标顺时针转到屏幕方向，按前置摄像头镜像，缩放到预览控件
        float u = point[0] / previewSize.width;
        float v = point[1] / previewSize.height;
        // Each pass is one clockwise quarter turn of the fractions, (u, v) -> (1 - v, u); with
        // frameRotation 90, a face at (0.2, 0.1) of the frame becomes (0.9, 0.2).
        for (int rotated = 0; rotated < frameRotation; rotated += 90) {
            float turned = 1 - v;
            v = u;
            u = turned;
        }
        // x is mirrored as 1 - u for the front camera, so the example lands at 0.1 of the view
        // width and 0.2 of its height.
        callback.onFacePosition(new float[]{(1 - u) * previewView.getWidth(), v * previewView.getHeight()});
        long now = SystemClock.uptimeMillis();
        // The check uses the unmirrored u, which gives the same result because it is symmetric
        // about 0.5; in the example, 0.9 is off by 0.4 > 0.25.
        if (Math.abs(u - 0.5F) > MAX_OFFSET || Math.abs(v - 0.5F) > MAX_OFFSET) {
            if (recorder != null) {
                fail(1);
            }
            steadySince = 0;
        } else if (steadySince == 0) {
            steadySince = now;
        } else if (recorder == null && now - steadySince >= HOLD_TIME) {
            startRecording();
        } else if (recorder != null && !prompted && now - recordingSince >= HOLD_TIME) {
            prompted = true;
            callback.onActionPrompt();
        }
    }

    private void startRecording() {
        // The camera must be unlocked before MediaRecorder can take it; stopRecording locks it
        // back.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs the source, then the output format, then the encoder, size and file,
        // all before prepare.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(previewSize.width, previewSize.height);
        recorder.setOrientationHint(frameRotation);
        recorder.setOutputFile(videoPath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // stopRecording tolerates a recorder that never started: it releases it and gives the
            // camera back to the preview.
            stopRecording();
            callback.onErrorMessage("无法录像");
            return;
        }
        // Timed from a successful start, so the prompt waits HOLD_TIME of actual recording.
        recordingSince = SystemClock.uptimeMillis();
        callback.onRecordingStart();
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                // stop throws when no valid data was recorded, as right after start; the exception
                // is ignored so that release and lock still run.
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    /**
     * 录像中出错，停止录像和检测，等待重试
     */
    private void fail(int type) {
        // Detection stays off until retry, so later frames do not reach onFaceTracked and the
        // error is reported only once.
        stopRecording();
        detectEnabled = false;
        callback.onDetectError(type);
    }
}
