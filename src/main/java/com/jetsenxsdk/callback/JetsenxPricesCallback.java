package com.jetsenxsdk.callback;

import java.util.List;

public interface JetsenxPricesCallback extends JetsenxBaseCallback {
    void onAllAssetPrices(List prices);
}
