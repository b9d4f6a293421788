package com.meldetor.mm.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 微信支付结果
 */

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
