package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime: hands a module's answer back to JS.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
