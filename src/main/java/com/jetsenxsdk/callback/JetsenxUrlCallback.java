/*
 * Answer carrying the playable streams as an array of VideoInfo.
 */
package com.jetsenxsdk.callback;

import com.jetsenxsdk.bean.VideoInfo;

public interface JetsenxUrlCallback extends JetsenxBaseCallback {
    void onVideoUrls(VideoInfo[] infos);
}
