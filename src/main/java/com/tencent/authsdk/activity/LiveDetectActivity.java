package com.tencent.authsdk.activity;

/**
 * 活体检测页面，带录像路径 video_path 打开
 */
public class LiveDetectActivity extends BaseAuthActivity {
}
