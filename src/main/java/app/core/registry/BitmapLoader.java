package app.core.registry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.seltevex.MeteoMaroc;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads bitmaps: drawables of the app by resource id, decoded once and kept, and images by URL.
 */
public final class BitmapLoader {
	/**
	 * Never cleared, so each drawable loaded stays in memory for the life of the process.
	 */
	private static final SparseArray<Bitmap> cache = new SparseArray<Bitmap>();

	private BitmapLoader() {
	}

	/** The drawable as a bitmap, decoded on first use and then shared. */
	public static Bitmap load(int drawableRes) {
		synchronized (cache) {
			Bitmap bitmap = cache.get(drawableRes);
			if (bitmap == null) {
				// A failed decode stores null, which counts as missing, so the next call decodes
				// again.
				bitmap = BitmapFactory.decodeResource(MeteoMaroc.getAppContext().getResources(), drawableRes);
				cache.put(drawableRes, bitmap);
			}
			return bitmap;
		}
	}

	/** The image at the URL, or null when it cannot be fetched or decoded. Call off the UI thread. */
	public static Bitmap loadFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each; a timeout lands in the catch and gives null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
