/*
 * Exposes two uni-app JavaScript methods backed by the Meiqia customer-service SDK. init reads the
 * app key from the manifest meta-data entry "meiqiasdk_appkey", initializes the SDK with it, and
 * reports the outcome to the JS callback as a JSON object with a single "msg" field. conversation
 * builds the chat screen intent and starts it for a result under REQUEST_CODE. Both methods do
 * nothing when no uni-app instance is attached.
 */
package com.meiqia.meiqiasdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class Plugin extends UniModule {
    String TAG = "MeiQiaPlugin";
    /**
     * Request code passed to startActivityForResult; any code handling the chat screen's result
     * must compare against this value (1000).
     */
    public static int REQUEST_CODE = 1000;
    @UniJSMethod(uiThread = true)
    public void init(final UniJSCallback jsCallback) {
        MQManager.setDebugMode(true);// 开启调试模式
        String appKey = "YOUR_MEIQIA_APP_KEY";
        try {
            // Without an attached instance there is no context, so the method returns before the
            // SDK is touched and the callback is never invoked.
            if(mUniSDKInstance == null) return;
            Context appContext = mUniSDKInstance.getContext();
            ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // When the package lookup throws, appKey keeps the value assigned above and
            // initialization still proceeds with it.
            appKey = appInfo.metaData.getString("meiqiasdk_appkey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(mUniSDKInstance != null) {
            // Success and failure send the same object shape, so the JS side tells them apart only
            // by the "msg" text, e.g. "init success" versus "init fail: " plus the SDK message.
            MQConfig.init(mUniSDKInstance.getContext(), appKey, new OnInitCallback() {
                @Override
                public void onSuccess(String clientId) {
                    if (jsCallback != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "init success");
                        jsCallback.invoke(ret);
                    }
                    Log.d(TAG, "init success");
                }

                @Override
                public void onFailure(int code, String message) {
                    if (jsCallback != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "init fail: " + message);
                        jsCallback.invoke(ret);
                    }
                    Log.e(TAG, "init failure message = " + message);
                }
            });
        }
    }
    @UniJSMethod(uiThread = true)
    public void conversation() {
        if(mUniSDKInstance != null) {
            Intent intent = new MQIntentBuilder(mUniSDKInstance.getContext()).build();
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
