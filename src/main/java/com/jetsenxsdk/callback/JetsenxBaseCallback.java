/*
 * Failure path inherited by most callbacks: a string code plus a message.
 */
package com.jetsenxsdk.callback;

public interface JetsenxBaseCallback {
    void onFail(String code, String message);
}
