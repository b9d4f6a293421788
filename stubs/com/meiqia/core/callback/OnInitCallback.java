package com.meiqia.core.callback;

/**
 * Replacement for the customer-service chat SDK: the answer to its init.
 */
public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
