/*
 * Payment answer: a pay URL and a QR code URL that embeds it.
 */
package com.jetsenxsdk.callback;

public interface JetsenxPayQrcodeCallback extends JetsenxBaseCallback {
    void onPayQrcode(String codeUrl, String qrcodeUrl);
}
