package jp.co.zenvanex.sdk;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Images by URL, in the app's cache folder.
 */
class ImageCache {
	private final File dir;

	public ImageCache(Context context) {
		this.dir = new File(context.getCacheDir(), "jp.co.zenvanex.sdk.images");
		this.dir.mkdirs();
	}

	/** The file that holds, or is to hold, the image of the URL. */
	public File getFile(String url) {
		try {
			return new File(dir, URLEncoder.encode(url, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
