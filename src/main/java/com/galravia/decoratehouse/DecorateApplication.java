package com.galravia.decoratehouse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.cache.MemoryImageCache;
import com.galravia.decoratehouse.cache.MemoryJsonCache;

/**
 * Holds the back end's address, the login state and the caches shared by the whole app.
 */
public class DecorateApplication extends Application {

	/**
	 * Base address of the back end, e.g. "http://127.0.0.1:8080". Read from R.string.server_url
	 * in onCreate.
	 */
	public static String SERVER;

	private static DecorateApplication instance;

	private static DiskJsonCache jsonCache;
	private static MemoryJsonCache memoryJsonCache;
	private static ImageLoader.ImageCache imageCache;
	private static MemoryImageCache memoryImageCache;

	public static DecorateApplication getInstance() {
		return instance;
	}

	/**
	 * The logged-in mobile, or null when nobody has logged in.
	 */
	public static String getMobile() {
		return instance.getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("mobile", null);
	}

	public static boolean isLogin() {
		return getMobile() != null;
	}

	/**
	 * Logs the mobile in. commit() writes synchronously, so getMobile reads it back at once.
	 */
	public void register(String mobile) {
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		sp.edit().putString("mobile", mobile).commit();
	}

	public static DiskJsonCache getJsonCache() {
		return jsonCache;
	}

	public static MemoryJsonCache getMemoryJsonCache() {
		return memoryJsonCache;
	}

	public static ImageLoader.ImageCache getImageCache() {
		return imageCache;
	}

	public static MemoryImageCache getMemoryImageCache() {
		return memoryImageCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SERVER = getString(R.string.server_url);
		jsonCache = new DiskJsonCache(this);
		memoryJsonCache = new MemoryJsonCache();
		// Two separate image caches: logos and album pictures do not evict each other.
		imageCache = new MemoryImageCache();
		memoryImageCache = new MemoryImageCache();
	}

	/**
	 * Cancels every request still pending on a screen's own queue, so none answers after the
	 * screen is gone, and stops the queue's threads. Screens call it when they are destroyed.
	 */
	public static void stopQueue(RequestQueue queue) {
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
	}
}
