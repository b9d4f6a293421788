/*
 * Base activity for the SDK screens: it keeps the activity itself as a context for subclasses,
 * sets the action bar title and up arrow, and closes the screen when up is pressed.
 */
package com.tencent.authsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * SDK页面基类，标题栏显示标题和返回箭头
 */
public class BaseAuthActivity extends Activity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected void setTitleText(String title) {
        getActionBar().setTitle(title);
    }

    protected void setBackEnabled(boolean enabled) {
        getActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
