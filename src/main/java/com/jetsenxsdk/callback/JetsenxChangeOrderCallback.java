/*
 * Order change answer: description, order code and an integer fee.
 */
package com.jetsenxsdk.callback;

public interface JetsenxChangeOrderCallback extends JetsenxBaseCallback {
    void onChangeOrderDetail(String desc, String orderCode, int payFee);
}
