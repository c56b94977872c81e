/*
 * The url passed tells the listener which requested image is now available.
 */
package com.velneria.image;

/**
 * Told by ImageCache when the image of a url is ready.
 */
public interface ImageCacheListener {
	public void imageDownloaded(String url);
}
