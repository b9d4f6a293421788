/*
 * Fetches the action order from the server's /actions path on a new thread, parses it with
 * fastjson and posts the outcome to the main thread. Success needs a parsed body whose code is 0;
 * any network or parse error gives a null result and failure.
 */
package com.tencent.authsdk.net.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tencent.authsdk.config.AuthSdkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 核身服务器请求，在后台线程发出，在主线程应答
 */
public class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface RequestCallback {
        /** 服务器无应答时result为null */
        void onResult(boolean isSuccess, RecognitionResult.ResultInfo result);
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    public void requestActions(final RequestCallback callback) {
        new Thread(() -> {
            RecognitionResult.ActionResult result = fetchActions();
            // A null result reports failure.
            mainHandler.post(() -> callback.onResult(result != null && result.code == 0, result));
        }).start();
    }

    private static RecognitionResult.ActionResult fetchActions() {
        try (InputStream in = open("/actions").getInputStream()) {
            return JSON.parseObject(in, RecognitionResult.ActionResult.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL(AuthSdkConfig.getInstance().getConfig().server + path).openConnection();
    }
}
