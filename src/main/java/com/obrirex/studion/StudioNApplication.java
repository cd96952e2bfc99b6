/*
 * Sets up the request manager and the image cache when the process starts, then hands out
 * process-wide objects built on first use: typefaces cached by asset name, an Analytics tracker,
 * an Apache HttpClient and a Picasso instance assembled from its own downloader, three-thread
 * executor, memory cache and request transformer. The lazy getters keep their objects in static
 * fields with no locking. trimCache and deleteDir remove the cache directory recursively.
 */
package com.obrirex.studion;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.obrirex.helpers.FileRequestTransformer;
import com.obrirex.helpers.ImageCacheManager;
import com.obrirex.helpers.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class StudioNApplication extends Application {
	private static FileRequestTransformer mFileRequestTransformer;
	private static ThreadPoolExecutor sThreadPoolExecutor;
	private static OkHttpDownloader sDownloader;
	private static LruCache sLruCache;
	private static Picasso sPicasso;
	private static Tracker tracker;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes for the disk image cache.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 2;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	/**
	 * PNG is lossless, so this quality value does not change the output.
	 */
	private static int DISK_IMAGECACHE_QUALITY = 100;
	private static DefaultHttpClient httpClient;

	/**
	 * Maps asset path to typeface so each font file is loaded once per process.
	 */
	private static HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	public static StudioNApplication singleton;

	@Override
	public void onCreate() {
		super.onCreate();

		String cacheName = "hmtvappcache";

		// RequestManager is set up first because activities such as LiveActivity take its queue as
		// soon as they start.
		RequestManager.init(getApplicationContext());

		ImageCacheManager.getInstance().init(this, cacheName,
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);

		// Assigned after setup, so getInstance, and getTracker through it, only work once onCreate
		// has run.
		singleton = this;
	}

	public static StudioNApplication getInstance() {
		return singleton;
	}

	public static Typeface getOrCreateTypeface(final Context context,
			final String assetName) {
		if (!sTypefaces.containsKey(assetName)) {

			sTypefaces.put(assetName,
					Typeface.createFromAsset(context.getAssets(), assetName));
		}

		return sTypefaces.get(assetName);
	}

	/**
	 * Empties and removes the app cache directory itself; any exception is swallowed.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Recurses depth first: for a directory holding files a and b it deletes a, then b, then the
	 * directory; the first child that fails stops the walk and returns false, leaving the rest in
	 * place. A plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(getInstance()).newTracker(
					"UA-00000000-0");
			// Turns on automatic screen tracking for activities.
			tracker.enableAutoActivityTracking(true);
		}
		return tracker;
	}

	/**
	 * Sets 6 second connect and 15 second read timeouts, a cap of 10 pooled connections, and http
	 * on 80 and https on 443, over a thread-safe connection manager so threads can share the
	 * client. If setup throws, httpClient stays null and getHttpClient returns null.
	 */
	private static void initHttpClient() {
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 6 * 1000);
			HttpConnectionParams.setSoTimeout(params, 15 * 1000);
			params.setParameter("http.connection-manager.max-total", 10);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static HttpClient getHttpClient() {
		if (httpClient == null) {
			initHttpClient();
			return httpClient;
		} else {
			return httpClient;
		}
	}

	/**
	 * Built once from the first caller's context; later calls return that instance whatever
	 * context they pass.
	 */
	public static Picasso getPicasso(Context context) {
		if (sPicasso == null) {
			Picasso.Builder builder = new Picasso.Builder(context)
					.downloader(getDownloader(context))
					.executor(getThreadPoolExecutor())
					.memoryCache(getLruCache(context))
					.requestTransformer(getFileRequestTransformer());
			sPicasso = builder.build();
		}
		return sPicasso;
	}

	public static Downloader getDownloader(Context context) {
		if (sDownloader == null) {
			sDownloader = new OkHttpDownloader(context);
		}
		return sDownloader;
	}

	private static ThreadPoolExecutor getThreadPoolExecutor() {
		if (sThreadPoolExecutor == null) {
			// Core and maximum are both 3, so exactly three workers serve an unbounded queue and
			// the zero keep-alive never applies.
			sThreadPoolExecutor = new ThreadPoolExecutor(3, 3, 0,
					TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
					new PicassoThreadFactory());
		}
		return sThreadPoolExecutor;
	}

	public static LruCache getLruCache(Context context) {
		if (sLruCache == null) {
			sLruCache = new LruCache(calculateMemoryCacheSize(context));
		}
		return sLruCache;
	}

	public static void clearLruCache(Context context) {
		getLruCache(context).clear();
	}

	public static int calculateMemoryCacheSize(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// This is the large memory class in megabytes, and one tenth of it becomes the cache: 256
		// gives 1024 * 1024 * 256 / 10 = 26,843,545 bytes after int division.
		int memClass = am.getLargeMemoryClass();
		return 1024 * 1024 * memClass / 10;
	}

	private static FileRequestTransformer getFileRequestTransformer() {
		if (mFileRequestTransformer == null) {
			mFileRequestTransformer = new FileRequestTransformer();
		}
		return mFileRequestTransformer;
	}

	static class PicassoThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			return new PicassoThread(r);
		}
	}

	private static class PicassoThread extends Thread {
		public PicassoThread(Runnable runnable) {
			super(runnable);
		}

		@Override
		public void run() {
			// Lowers each worker to background priority before running its task, so image work
			// yields to the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
	}
}
