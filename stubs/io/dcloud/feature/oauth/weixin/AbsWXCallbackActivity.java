package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for uni-app's WeChat login feature: takes the login result intent that WeChat opens
 * the screen with, hands it to the host's log and closes.
 */
public abstract class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXCallback", "login result: " + getIntent().getExtras());
        finish();
    }
}
