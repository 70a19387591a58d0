/*
 * Success answer carrying the free series entries as JSON text strings.
 */
package com.jetsenxsdk.callback;

public interface JetsenxFreeSeriesCallback extends JetsenxBaseCallback {
    void onSuccess(String[] series);
}
