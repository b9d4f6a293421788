package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the uni-app runtime: the base of a JS module; the host sets the instance that the
 * module runs in.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public static class UniSDKInstance {
        private final Context context;

        public UniSDKInstance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
