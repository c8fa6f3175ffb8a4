/*
 * Supplies images for Html.fromHtml. Each img source gets a placeholder drawable at once, while a
 * background task downloads the bitmap and swaps it in. The target TextView is then given its own
 * text again, so it redraws with the new image.
 */
package app.weather.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.seltevex.meteotunisiearabic.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageGetter implements Html.ImageGetter {

	String testHtml = "this is a test of <b>ImageGetter</b> it contains two images: <br/>"
			+ "<img src=\"http://developer.android.com/assets/images/dac_logo.png\"><br/>"
			+ "and<br/><img src=\"http://developer.android.com/assets/images/icon_search.png\">";

	private Activity activity;
	private TextView textView;

	public UrlImageGetter(Activity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getDrawable(String source) {
		// A LevelListDrawable lets the returned object change content later: level 0 holds the
		// placeholder, and level 1 receives the bitmap.
		LevelListDrawable d = new LevelListDrawable();
		Drawable empty = activity.getResources().getDrawable(
				R.drawable.composer_icn_plus_normal);
		d.addLevel(0, 0, empty);
		// Bounds start at the placeholder icon's intrinsic size, so the text can lay out before
		// the download ends.
		d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

		// source and d are passed in this order and read back by index in doInBackground.
		new ImageLoadTask().execute(source, d);

		return d;
	}

	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

		private LevelListDrawable levelDrawable;

		@Override
		protected Bitmap doInBackground(Object... params) {
			String source = (String) params[0];
			this.levelDrawable = (LevelListDrawable) params[1];
			try {
				InputStream is = new URL(source).openStream();
				return BitmapFactory.decodeStream(is);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any failure returns null, which leaves the placeholder showing.
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				BitmapDrawable d = new BitmapDrawable(bitmap);
				this.levelDrawable.addLevel(1, 1, d);
				// Width follows the TextView and height follows the bitmap's pixel height.
				this.levelDrawable.setBounds(0, 0, textView.getWidth(),
						bitmap.getHeight());
				this.levelDrawable.setLevel(1);
				// Setting the same text again makes the TextView lay out and draw with the resized
				// drawable.
				CharSequence t = textView.getText();
				textView.setText(t);
			}

		}

	}
}
