/*
 * Posts an event name and level as a JSON body to the server's /event path on a new thread for
 * each call, without waiting for it. Any failure is swallowed.
 */
package com.tencent.authsdk.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.authsdk.net.api.NetworkManager;

import java.net.HttpURLConnection;

/**
 * 在后台上报事件，上报失败忽略
 */
public class EventReporter {

    private static final EventReporter instance = new EventReporter();

    /**
     * Every caller gets the same instance, whatever context it passes.
     */
    public static EventReporter getInstance(Context context) {
        return instance;
    }

    public void report(String event, int level) {
        final JSONObject body = new JSONObject();
        body.put("event", event);
        body.put("level", level);
        new Thread(() -> {
            try {
                HttpURLConnection connection = NetworkManager.open("/event");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
                // Reading the response code makes the connection send the body and wait for the
                // reply; the code itself is not checked.
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception ignored) {
            }
        }).start();
    }
}
