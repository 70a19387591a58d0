/*
 * Success answer carrying an ad call's response data as one string.
 */
package com.jetsenxsdk.callback;

public interface JetsenxIaaCallback extends JetsenxBaseCallback {
    void onSuccess(String data);
}
