package com.lorsaza.lorsaza;

import android.content.Context;

import com.a.a.a.a.b.c;
import com.a.a.b.g_2;

/**
 * Holds one lazily configured image loader for the whole process; the check-then-create is not
 * synchronized, so first use should stay on one thread.
 */
public class ImageLoaderHolder
{
	private static g_2 imageLoader = null;

	public static  g_2 getImageLoader(Context c) {

		if (imageLoader == null){

			com.a.a.b.h config =
					new com.a.a.b.j(c)
							.a(3)
							.a().
									a(new c()).b(50 * 1024 * 1024). //50 MiB
									a(com.a.a.b.a.h.LIFO).b().c();	// LIFO ordre de chargement


			// Configuration must be applied before the instance is read back and cached.
			g_2.a().a(config);
			imageLoader = g_2.a();
		}
		return imageLoader;
	}

}
