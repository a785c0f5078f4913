/*
 * Lazily configures and caches the shared Universal Image Loader instance on the first request.
 */
package com.lorsaza.lorsaza;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderHolder
{
	private static ImageLoader imageLoader = null;

	public static  ImageLoader getImageLoader(Context c) {

		// Only the first call's Context builds the configuration; later calls return the cached
		// loader and ignore their argument.
		if (imageLoader == null){

			ImageLoaderConfiguration config =
					new ImageLoaderConfiguration.Builder(c)
							.threadPriority(3)
							.denyCacheImageMultipleSizesInMemory().
									diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024). //50 MiB
									tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();	// LIFO ordre de chargement


			ImageLoader.getInstance().init(config);
			imageLoader = ImageLoader.getInstance();
		}
		return imageLoader;
	}

}
