package ro.norvatia.stiripesurse.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL off the main thread and shows it in the view; a failed
 * download leaves the view as it was.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	private final ImageView imageView;

	public ImageDownloader(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used; the stream is closed on every path.
		try (InputStream in = new URL(urls[0]).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.d("ImageDownloader", "Could not load " + urls[0] + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// BitmapFactory also gives null for data it cannot decode.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
