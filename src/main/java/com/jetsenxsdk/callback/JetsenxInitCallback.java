/*
 * Sign-in answer: the member code plus a boolean success flag.
 */
package com.jetsenxsdk.callback;

public interface JetsenxInitCallback extends JetsenxBaseCallback {
    void onInitSuccess(String memberCode, boolean success);
}
