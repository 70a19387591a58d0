/*
 * Answer carrying the definition list as an array of MovieFormatInfo.
 */
package com.jetsenxsdk.callback;

import com.jetsenxsdk.bean.MovieFormatInfo;

public interface JetsenxSpecificationsCallback extends JetsenxBaseCallback {
    void onMovieSpecifications(MovieFormatInfo[] infos);
}
