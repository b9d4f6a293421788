package com.meiqia.meiqiasdk.util;

import android.app.Activity;

/**
 * Replacement for the customer-service chat SDK: a plain stand-in for its chat screen.
 */
public class ChatActivity extends Activity {
}
