/*
 * Pre-order answer: the new order code and an integer preTime value.
 */
package com.jetsenxsdk.callback;

public interface JetsenxPreOrderCallback extends JetsenxBaseCallback {
    void onCreatePreOrder(String orderCode, int preTime);
}
