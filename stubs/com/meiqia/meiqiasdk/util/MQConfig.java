package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

/**
 * Replacement for the chat SDK's init: fails on an empty app key, else gives the client a new id.
 */
public class MQConfig {
    public static void init(Context context, String appKey, OnInitCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure(1, "app key is empty");
        } else {
            callback.onSuccess(UUID.randomUUID().toString());
        }
    }
}
