/*
 * Sets the default image at once. Then, on one background thread shared by all loaders, it
 * downloads the URL into its ImageCache file if that file is absent, decodes it and posts the
 * bitmap to the main thread.
 */
package jp.co.zenvanex.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a default image, then the image of a URL once it is downloaded (or found in the cache).
 */
class ImageLoader {
	static final ExecutorService executor = Executors.newSingleThreadExecutor();
	public ImageView imageView;

	public void load(final ImageCache cache, final String url, int defaultResId) {
		// Read once, so reassigning imageView later does not redirect a load that is already
		// queued.
		final ImageView view = imageView;
		view.setImageResource(defaultResId);
		if (url == null || url.equals("")) {
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = cache.getFile(url);
				if (!file.exists()) {
					try (InputStream in = new URL(url).openStream()) {
						Files.copy(in, file.toPath());
					} catch (Exception e) {
						// Removes a partial file, so the next load downloads again instead of
						// decoding a truncated image.
						file.delete();
						SdkLog.logException(e);
						return;
					}
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
}
