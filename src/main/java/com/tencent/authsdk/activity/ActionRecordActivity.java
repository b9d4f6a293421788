/*
 * Runs a face action-recording screen. onCreate sets up the live manager, creates a temporary
 * record file, binds a PoseDetector to the preview surface with detection off, and fetches the
 * action sequence from the network behind a loading dialog. Detection is switched on only when
 * that request succeeds; a failed request shows a toast and closes the screen. Detector callbacks
 * drive setUiState, which swaps the visible tips and mask mode. After the two prompted actions,
 * recording stops and the file path is handed to LiveDetectActivity; keepRecordFile decides
 * whether onDestroy deletes the file.
 */
package com.tencent.authsdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.authsdk.media.camera.action.detect.PoseDetector;
import com.tencent.authsdk.net.EventReporter;
import com.tencent.authsdk.net.api.NetworkManager;
import com.tencent.authsdk.net.api.RecognitionResult;
import com.tencent.authsdk.config.DialogHelper;
import com.tencent.authsdk.config.AuthSdkConfig;
import com.tencent.authsdk.util.DensityUtils;
import com.tencent.authsdk.util.DialogFactory;
import com.tencent.authsdk.util.FileUtils;
import com.tencent.authsdk.util.ResourceUtils;
import com.tencent.authsdk.widget.LoadingTextView;
import com.tencent.authsdk.widget.RecordMaskView;
import com.tencent.authsdk.widget.SongTextView;
import com.ulsee.sdk.actionlive.ULSeeActionLiveManager;

import java.io.File;

/**
 * 动作录制页面
 */
public class ActionRecordActivity extends BaseAuthActivity implements PoseDetector.DetectorCallback {

    private View rootView;
    private SurfaceView previewView;
    private RecordMaskView maskView;
    private SongTextView verifyCodeView;
    private ImageView eyeGifView;
    private LoadingTextView trackTipsView;
    private TextView errorTipsView;
    private View activityView;
    /**
     * Created in onCreate and handed to the PoseDetector, which needs it before prepare runs.
     */
    private ULSeeActionLiveManager liveManager;

    /**
     * -1 matches no case in setUiState, so the first call always applies its state.
     */
    private int uiState = -1;
    private PoseDetector detector;
    /**
     * Created lazily on the first error and then reused; each later error only overwrites its
     * title, message and button texts.
     */
    private DialogHelper.DialogOptions dialogOptions;

    private Dialog errorDialog;
    /**
     * Shown while the action sequence is loading; set to null once dismissed so a second dismiss
     * does nothing.
     */
    private Dialog loadingDialog;
    /**
     * Filled only from a successful network result; onActionPrompt reads indexes 0 and 1, so it
     * must hold at least two entries by then.
     */
    private int[] actionOrder;//动作录制顺序，值为动作类型，例如张张嘴，和眨眨眼
    /**
     * Becomes true only when the file is handed to the next screen, which stops onDestroy from
     * deleting it.
     */
    private boolean keepRecordFile = false;
    private File recordFile;

    private int whiteColor;
    private int errorColor;
    private int tipsColor;

    /**
     * 去活体检测页面
     */
    private void goToLiveDetect() {
        Intent intent = new Intent(this, LiveDetectActivity.class);
        intent.putExtra("video_path", recordFile.getPath());
        // Must be set before finish, because finishing leads to onDestroy, which would otherwise
        // delete the file LiveDetectActivity is about to read.
        keepRecordFile = true;
        startActivity(intent);
        finish();
    }

    /**
     * 显示检测失败弹窗
     */
    private void showErrorDialog(int title, int message) {
        // A dialog cannot be shown on a finishing activity, so errors that arrive while closing
        // are dropped.
        if (isFinishing()) {
            return;
        }
        if (dialogOptions == null) {
            dialogOptions = new DialogHelper.DialogOptions() {
                @Override
                public void onExitConfirmed() {
                    //用户退出采集，返回上一页
                    EventReporter.getInstance(context).report("recognizing.timeout.cancel", 4);
                    finish();
                }

                @Override
                public void onRetryConfirmed() {
                    //用户点击再试一次，重新开始录制
                    detector.retry();
                    // The retry has already been requested from the detector when this event is
                    // reported.
                    EventReporter.getInstance(context).report("recognizing.timeout.ok", 4);
                }

                @Override
                public void onDialogDismissed() {
                    //弹窗关闭
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        // Clearing the field means a dismissed dialog is never dismissed twice.
                        errorDialog = null;
                    }
                }
            };
        }
        dialogOptions.title = getResources().getString(title);
        dialogOptions.message = getResources().getString(message);
        dialogOptions.cancelText = getResources().getString(ResourceUtils.getId(context, "string",
                "sdk_error_exit"));
        dialogOptions.confirmText = getResources().getString(ResourceUtils.getId(context, "string",
                "sdk_error_retry"));
        // Each error builds a new dialog and replaces the errorDialog reference.
        errorDialog = DialogFactory.createConfirmDialog(this, dialogOptions);
        errorDialog.show();
    }

    /**
     * 根据状态切换提示控件、遮罩和提示文字，状态未变化时不处理
     */
    private void setUiState(int state) {
        // Callbacks such as onFacePosition fire repeatedly with the same state; this check
        // prevents the views being reset and the GIF reloaded on every call.
        if (uiState == state) {
            return;
        }
        uiState = state;
        // States 0 and 1 both show the shake warning in the error color but use mask modes 0 and
        // 2. States 3 and 5 set no text, so whatever text the previous state left stays on screen.
        switch (state) {
            case 0:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(0);
                errorTipsView.setTextColor(errorColor);
                errorTipsView.setText("请避免镜头晃动");
                break;
            case 2:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.VISIBLE);
                // The eye GIF is reloaded each time state 2 is entered, at a fixed 50 dp square
                // with disk caching off.
                Glide.with(this).asGif().load(ResourceUtils.getId(this, "drawable", "sdk_eye"))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                .override(DensityUtils.dp2px(context, 50.0F), DensityUtils.dp2px(context,
                                        50.0F)))
                        .into(eyeGifView);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(3);
                errorTipsView.setTextColor(tipsColor);
                errorTipsView.setText("请保持正脸对准框内");
                break;
            case 3:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.VISIBLE);
                maskView.setMode(3);
                errorTipsView.setTextColor(tipsColor);
                // The overlay is shown half transparent only while recording; no other state hides
                // it again.
                activityView.setAlpha(0.5f);
                activityView.setVisibility(View.VISIBLE);
                break;
            case 1:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(2);
                errorTipsView.setTextColor(errorColor);
                errorTipsView.setText("请避免镜头晃动");
                break;
            case 4:
                verifyCodeView.setVisibility(View.VISIBLE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(3);
                errorTipsView.setTextColor(tipsColor);
                errorTipsView.setText("请做出以下动作");
                break;
            case 5:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(1);
                errorTipsView.setTextColor(errorColor);
                break;
            default:
                break;
        }
    }

    /**
     * 将动作转换为中文显示
     */
    private String getActionName(int action) {
        // Codes other than 1 and 2 give an empty name, so the prompt would show blank text.
        String name = "";
        switch (action) {
            case 1:
                name = "张张嘴";
                break;
            case 2:
                name = "眨眨眼";
                break;
            default:
                break;
        }
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(context, "layout", "sdk_activity_action_record"));
        String title = AuthSdkConfig.getInstance().getConfig().getCommon().getTitle();
        setTitleText(title);
        setBackEnabled(true);

        int bgColor = ResourceUtils.getId(context, "color", "sdk_white");
        getWindow().setBackgroundDrawableResource(bgColor);
        liveManager = new ULSeeActionLiveManager(this);
        String registerCode = "YOUR_ULSEE_LICENSE_KEY";
        String token = "YOUR_ULSEE_LICENSE_SECRET";
        // A false result is only logged; setup continues either way.
        boolean isInit = liveManager.a(registerCode, token);
        if (!isInit) {
            Log.e("Tencent-tag", "ulSee.init 初始化失败");
        }
        // The detector must exist before requestActionSequence, because that request's callback
        // enables detection on it.
        initDetector();
        requestActionSequence();
    }

    /**
     * 初始化动作检测器
     */
    private void initDetector() {
        findViews();
        whiteColor = getResources().getColor(ResourceUtils.getId(context, "color", "sdk_white"));
        errorColor = getResources().getColor(ResourceUtils.getId(context, "color", "sdk_red"));
        tipsColor = getResources().getColor(ResourceUtils.getId(context, "color",
                "sdk_blue_tips_color"));

        int displayRotation = getWindow().getWindowManager().getDefaultDisplay().getRotation();

        // The file is created before prepare so its absolute path can be passed to the detector as
        // the recording target.
        recordFile = FileUtils.createFile(2);
        // The dialog stays up until requestActionSequence gets a result; cancelling it closes the
        // screen.
        showLoadingDialog();
        detector = new PoseDetector(liveManager);
        detector.setCallback(this);

        detector.prepare(previewView, displayRotation, recordFile.getAbsolutePath());
        // Detection stays off until the action sequence arrives, so no prompt can be shown before
        // actionOrder is filled.
        detector.setDetectEnabled(false);
        // The detector receives the preview surface's create, change and destroy events through
        // this callback.
        previewView.getHolder().addCallback(detector);

        //设置surfaceView不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
        previewView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        previewView.setKeepScreenOn(true);
        previewView.setFocusable(true);
        keepRecordFile = false;
    }

    /**
     * 找到各种视图引用
     */
    private void findViews() {
        rootView = findViewById(ResourceUtils.getId(context, "id", "sdk_activity_record_root"));
        previewView = findViewById(ResourceUtils.getId(context, "id", "sdk_activity_record_preview"));
        maskView = findViewById(ResourceUtils.getId(context, "id", "sdk_activity_record_mask"));
        verifyCodeView = findViewById(ResourceUtils.getId(context, "id",
                "sdk_activity_record_verity_code"));
        eyeGifView = findViewById(ResourceUtils.getId(context, "id", "sdk_activity_record_eye_gif"));
        trackTipsView = findViewById(ResourceUtils.getId(context, "id",
                "sdk_activity_record_track_tips"));
        errorTipsView = findViewById(ResourceUtils.getId(context, "id",
                "sdk_activity_record_error_tips"));
        activityView = findViewById(ResourceUtils.getId(context, "id", "sdk_activity_view"));
    }

    /**
     * 请求动作顺序指令
     */
    private void requestActionSequence() {
        NetworkManager.getInstance().requestActions(new NetworkManager.RequestCallback() {
            @Override
            public void onResult(boolean isSuccess, RecognitionResult.ResultInfo result) {
                // The loading dialog is dismissed on both outcomes, before any toast or finish.
                dismissLoadingDialog();
                if (!isSuccess) {
                    String tips;
                    // With no result object, a generic network-error string is shown; otherwise
                    // the server's message is used.
                    if (result == null) {
                        tips = getResources().getString(ResourceUtils.getId(ActionRecordActivity.this,
                                "string", "sdk_network_error_tips"));
                    } else {
                        tips = result.errorMessage;
                    }
                    Toast.makeText(ActionRecordActivity.this, tips, Toast.LENGTH_SHORT).show();
                    ActionRecordActivity.this.finish();
                } else {
                    // A successful result is cast to ActionResult, so a success must carry that
                    // subtype.
                    actionOrder = ((RecognitionResult.ActionResult) result).actions;
                    //请求结果成功，开始检测动作
                    detector.setDetectEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, releasing the prompt animation and detector before the
        // temporary file is removed.
        dismissLoadingDialog();
        verifyCodeView.cancelPrompt();
        detector.release();
        if (!keepRecordFile) {
            // The file is deleted only when the screen closed without reaching the live-detection
            // step.
            FileUtils.deleteFile(recordFile.getAbsolutePath());//删除临时文件
        }
    }

    /**
     * 显示loading弹窗
     */
    private void showLoadingDialog() {
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.show();
        // Touching outside is blocked, but a cancel such as the back key still reaches the
        // listener below and closes the screen.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActionRecordActivity.this.finish();
            }
        });
        loadingDialog.setContentView(ResourceUtils.getId(context, "layout", "sdk_view_loading_dialog"));
    }

    /**
     * 消失loading弹窗
     */
    private void dismissLoadingDialog() {
        // A dialog that exists but is not showing keeps its reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts from the "avoid shaking" state before the detector restarts.
        setUiState(0);
        detector.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        detector.stop();
        // Pausing always finishes the activity, so a recording cannot be resumed after leaving the
        // screen.
        finish();
    }

    @Override
    public void onDetectError(int type) {
        // The running action prompt is cancelled first so its completion cannot hand the file on
        // while the error dialog is open.
        verifyCodeView.cancelPrompt();
        String errMsg;
        // Type 1 selects the wrong-pose message; any other type falls back to the no-face message.
        switch (type) {
            case 1:
                errMsg = "sdk_error_pose_wrong";
                break;
            default:
                errMsg = "sdk_error_no_face";
        }
        int title = ResourceUtils.getId(this, "string", "sdk_error_title");
        int message = ResourceUtils.getId(this, "string", errMsg);
        showErrorDialog(title, message);
    }

    @Override
    public void onPreviewSizeChanged(Camera.Size previewSize) {
        if (previewSize != null) {
            int width = previewView.getWidth();
            //笨比的相机，摄像头是横着，以下是转换成竖直预览
            int height = previewSize.width * width / previewSize.height;
            ViewGroup.LayoutParams params = previewView.getLayoutParams();
            params.height = height;
            params.width = width;
            previewView.setLayoutParams(params);
        }
    }

    @Override
    public void onSuccess() {
        setUiState(5);
    }

    @Override
    public void onErrorMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFacePosition(float[] xy) {
        setUiState(2);
        try {
            // Centres the eye GIF on the face point; the halves use integer division. For example,
            // xy = (500, 600) with a 150x150 view places it at (425, 525).
            float rx = xy[0] - eyeGifView.getWidth() / 2;
            float ry = xy[1] - eyeGifView.getHeight() / 2;
            eyeGifView.setX(rx);
            eyeGifView.setY(ry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFaceFound() {
        // Both a found face and a lost face show state 1; only the mask and the warning text
        // change.
        setUiState(1);
    }

    @Override
    public void onNoFace() {
        setUiState(1);
    }

    @Override
    public void onRecordingStart() {
        setUiState(3);
        trackTipsView.startLoading(300L, 1000L);
    }

    @Override
    public void onActionPrompt() {
        // The two prompts run one after the other: the second starts from the first one's end
        // listener.
        setUiState(4);
        //执行动作
        verifyCodeView.setText(getActionName(actionOrder[0]));
        verifyCodeView.startPrompt(1000, 200, 2000, new SongTextView.PromptListener() {
            @Override
            public void onPromptEnd() {
                verifyCodeView.setText(getActionName(actionOrder[1]));
                verifyCodeView.startPrompt(1000, 200, 2000, new SongTextView.PromptListener() {
                    @Override
                    public void onPromptEnd() {
                        //两个动作结束，结果分析
                        detector.stop();
                        goToLiveDetect();
                    }
                });
            }
        });
    }
}
