/*
 * Receives an ImageView together with its URL, a loaded count and a cache flag.
 */
package com.dravovik.interfacelistener;

import android.widget.ImageView;

public interface ImageChangeListener {
	void onImageChange(ImageView imageView, String url, int loadedCount,
                       boolean isCache);
}
