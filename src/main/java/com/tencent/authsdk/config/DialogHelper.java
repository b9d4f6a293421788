/*
 * Text and callbacks for DialogFactory's confirm dialog: the cancel button exits, confirm retries,
 * and any dismissal is reported.
 */
package com.tencent.authsdk.config;

public class DialogHelper {

    public abstract static class DialogOptions {
        public String title;
        public String message;
        public String cancelText;
        public String confirmText;

        public abstract void onExitConfirmed();

        public abstract void onRetryConfirmed();

        public abstract void onDialogDismissed();
    }
}
