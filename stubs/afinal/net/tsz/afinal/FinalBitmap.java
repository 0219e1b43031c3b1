// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: only the members this app calls.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads images from URLs into views: the download (HTTP GET) and decoding run on a pool of loader threads,
 * the downloaded bytes are kept in a disk cache (files named by the url's md5, trimmed to the configured size),
 * the result is shown on the main thread. The url is kept as the view's tag: a load whose view has been asked
 * for another url since is dropped.
 */
public class FinalBitmap {
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "FinalBitmap");
				t.setDaemon(true);
				return t;
			});
	private static FinalBitmap instance;

	private final Context context;
	private volatile File cacheDir;
	private volatile long cacheSize = 10 * 1024 * 1024;

	private FinalBitmap(Context context) {
		this.context = context;
		cacheDir = new File(context.getCacheDir(), "afinal");
	}

	/** One loader per application (the callers create it for each list row). */
	public static synchronized FinalBitmap create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new FinalBitmap(app);
		}
		return instance;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		synchronized (POOL) {
			if (size > POOL.getMaximumPoolSize()) {
				POOL.setMaximumPoolSize(size);
				POOL.setCorePoolSize(size);
			} else if (size > 0) {
				POOL.setCorePoolSize(size);
				POOL.setMaximumPoolSize(size);
			}
		}
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		cacheDir = new File(path);
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		cacheSize = size;
		return this;
	}

	public void display(View view, String url) {
		display(view, url, 0, 0, null, null);
	}

	public void display(final View view, final String url, final int width, final int height,
			Bitmap loadingBitmap, final Bitmap failBitmap) {
		view.setTag(url);
		if (url == null || url.isEmpty()) {
			show(view, failBitmap);
			return;
		}
		show(view, loadingBitmap);
		final Handler main = new Handler(Looper.getMainLooper());
		final File dir = cacheDir;
		final long max = cacheSize;
		POOL.execute(() -> {
			Bitmap bitmap = null;
			try {
				bitmap = load(url, dir, max);
				if (bitmap != null && width > 0 && height > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
			} catch (Exception e) {
				bitmap = null;
			}
			final Bitmap result = bitmap != null ? bitmap : failBitmap;
			main.post(() -> {
				if (url.equals(view.getTag())) {
					show(view, result);
				}
			});
		});
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	/** The decoded image, from the disk cache or else downloaded (and then cached). */
	private static Bitmap load(String url, File dir, long max) throws IOException {
		// Every call reads the disk cache or the network: this stub keeps no memory cache of
		// decoded bitmaps, unlike afinal's FinalBitmap, which keeps one.
		File file = new File(dir, md5(url));
		byte[] bytes;
		if (file.isFile()) {
			bytes = Files.readAllBytes(file.toPath());
			file.setLastModified(System.currentTimeMillis());
		} else {
			bytes = download(url);
			dir.mkdirs();
			File tmp = new File(dir, file.getName() + ".tmp");
			try (FileOutputStream out = new FileOutputStream(tmp)) {
				out.write(bytes);
			}
			tmp.renameTo(file);
			trim(dir, max);
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Deletes the least recently used cache files (only those, the directory may hold others) above max bytes. */
	private static synchronized void trim(File dir, long max) {
		File[] files = dir.listFiles((d, name) -> name.matches("[0-9a-f]{32}"));
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		for (int i = 0; i < files.length && total > max; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
