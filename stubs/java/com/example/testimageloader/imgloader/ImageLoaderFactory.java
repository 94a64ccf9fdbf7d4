// Stand-in for the outside image loader's ImageLoaderFactory (not served by any registry): hands
// out the one ImageLoader of the application.
package com.example.testimageloader.imgloader;

import android.content.Context;

public class ImageLoaderFactory {

	private static ImageLoader loader;

	public static synchronized ImageLoader create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (loader == null || loader.context != app) {
			loader = new ImageLoader(app);
		}
		return loader;
	}
}
