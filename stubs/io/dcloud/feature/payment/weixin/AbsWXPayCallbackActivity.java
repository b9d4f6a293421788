package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for uni-app's WeChat pay feature: takes the pay result intent, answers the host that
 * nothing was paid and closes.
 */
public abstract class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXPayCallback", "pay result: unpaid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
