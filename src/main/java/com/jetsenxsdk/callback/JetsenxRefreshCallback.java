/*
 * Refresh outcome as two argument-less methods, success or fail, without codes.
 */
package com.jetsenxsdk.callback;

public interface JetsenxRefreshCallback {
    void onRefreshSuccess();

    void onRefreshFail();
}
