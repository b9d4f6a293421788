package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

/**
 * Replacement for the customer-service chat SDK: the intent of its chat screen.
 */
public class MQIntentBuilder {
    private final Context context;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        return new Intent(context, ChatActivity.class);
    }
}
