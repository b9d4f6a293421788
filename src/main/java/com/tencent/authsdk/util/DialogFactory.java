/*
 * Builds an AlertDialog from DialogOptions without showing it. The negative button calls
 * onExitConfirmed and the positive one onRetryConfirmed. onDialogDismissed runs on every
 * dismissal, so it also follows either button, since an AlertDialog button closes the dialog.
 */
package com.tencent.authsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.tencent.authsdk.config.DialogHelper;

public class DialogFactory {

    public static Dialog createConfirmDialog(Activity activity, final DialogHelper.DialogOptions options) {
        return new AlertDialog.Builder(activity)
                .setTitle(options.title)
                .setMessage(options.message)
                .setNegativeButton(options.cancelText, (dialog, which) -> options.onExitConfirmed())
                .setPositiveButton(options.confirmText, (dialog, which) -> options.onRetryConfirmed())
                .setOnDismissListener(dialog -> options.onDialogDismissed())
                .create();
    }
}
