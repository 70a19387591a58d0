/*
 * Single no-argument success signal with no failure method of its own.
 */
package com.jetsenxsdk.callback;

public interface JetsenxGenericCallback {
    void onSuccess();
}
