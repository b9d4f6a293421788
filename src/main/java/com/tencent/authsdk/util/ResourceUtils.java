/*
 * Looks up a resource id by type and name in the app's own package; 0 means not found.
 */
package com.tencent.authsdk.util;

import android.content.Context;

public class ResourceUtils {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
