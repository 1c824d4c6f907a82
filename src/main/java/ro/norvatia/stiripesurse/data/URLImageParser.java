package ro.norvatia.stiripesurse.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Html.ImageGetter that returns an empty placeholder at once and fills it in when the download
 * finishes. The container is resized and redrawn afterwards.
 */
public class URLImageParser implements Html.ImageGetter {
    Context context;
    View container;

    /***
     * Construct the URLImageParser which will execute AsyncTask and refresh the container
     *
     * @param container the view that displays the images
     * @param context the context
     */
    public URLImageParser(View container, Context context) {
        this.context = context;
        this.container = container;
    }
    
    @Override
	public Drawable getDrawable(String source) {
    	URLDrawable urlDrawable = new URLDrawable();
    	
    	// get the actual source
    	ImageGetterAsyncTask asyncTask = 
    			new ImageGetterAsyncTask( urlDrawable);
    	
    	// Each image tag starts its own network task; the HTML is rendered before any image has
    	// arrived.
    	asyncTask.execute(source);
    	
    	// return reference to URLDrawable which will asynchronously load the image specified in the src tag
    	return urlDrawable;
	}
    
    /***
     * Async task to load the image from src
     *
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>  {
    	URLDrawable urlDrawable;

    	
    	public ImageGetterAsyncTask(URLDrawable d) {
    		this.urlDrawable = d;
    	}
    	
		@Override
		protected Drawable doInBackground(String... params) {
			String source = params[0];
			return fetchDrawable(source);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// fetchDrawable returns null on any failure, so the placeholder stays empty.
			if(result==null) {
				Log.e("URLImageParser", "onPostExecute: result is null, skipping");
				return;
			}
			
			// Check for invalid image dimensions before proceeding
			int intrinsicWidth = result.getIntrinsicWidth();
			int intrinsicHeight = result.getIntrinsicHeight();
			
			// Zero or negative sizes would break the scaling below, which divides by
			// intrinsicWidth.
			if(intrinsicWidth <= 0 || intrinsicHeight <= 0) {
				Log.e("URLImageParser", "Invalid image dimensions: width=" + intrinsicWidth + ", height=" + intrinsicHeight + ", skipping");
				return;
			}
	    	Log.d("URLImageParser", "dimensions: " + result.getMinimumHeight() + " Width: " + result.getMinimumWidth());
	    	// set the correct bound according to the result from HTTP call
	    	// Uses the system display metrics, not the container's, so the widths are measured
	    	// against the full screen.
	    	DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

	    	// Scale by the screen density
	    	float multiplier = metrics.density;
	    	int width = (int)(intrinsicWidth * multiplier);
	    	int height = (int)(intrinsicHeight * multiplier);

	    	// Calculate minimum width for images (90% of screen width)
	    	int minWidth = (metrics.widthPixels * 90) / 100;

	    	// If calculated width is less than minimum, resize image to minimum width
	    	if (width < minWidth) {
	    		// Scales up to 90% of the screen width and keeps the aspect ratio. Example: 100x50
	    		// at density 2 on a 1080px screen gives 200 < 972, so the result is 972x486.
	    		width = minWidth;
	    		// Maintain aspect ratio
	    		height = (intrinsicHeight * minWidth) / intrinsicWidth;
	    	}

	    	// Both drawables need the same bounds: the placeholder sets the layout space, the
	    	// result draws inside it.
	    	result.setBounds(0, 0, width, height);
	    	urlDrawable.setBounds(0, 0, width, height);
	    	
			// center align the image
	    	urlDrawable.setGravity(Gravity.CENTER_HORIZONTAL);
			// change the reference of the current drawable to the result from the HTTP call
			urlDrawable.drawable = result;
			

			// redraw the image by invalidating the container
			 URLImageParser.this.container.setMinimumHeight(URLImageParser.this.container.getHeight() + height );
	      // Grows the container by the image height so the newly sized image is not clipped.
	      URLImageParser.this.container.refreshDrawableState();

			// redraw the image by invalidating the container
			URLImageParser.this.container.invalidate();
			
			// re-set text to fix images overlapping text
			if(URLImageParser.this.container instanceof TextView) {
				TextView tv = (TextView) URLImageParser.this.container;
				// Setting the same text again makes the TextView lay out again with the new
				// drawable bounds.
				tv.setText(tv.getText());
			}
		}

		/***
		 * Get the Drawable from URL
		 *
		 * @param urlString the image URL
		 * @return the loaded drawable, or null on failure
		 */
		public Drawable fetchDrawable(String urlString) {
        try {
        	// A null stream or undecodable data makes createFromStream return null; the setBounds
        	// call then throws, and the catch maps that to null.
        	Drawable drawable = Drawable.createFromStream(fetch(urlString), "src");
        	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        } catch (Exception e) {
            return null;
        } 
    }
		/**
		 * The caller owns the returned stream.
		 */
		private InputStream fetch(String urlString) throws MalformedURLException, IOException {
    	 DefaultHttpClient httpClient = new DefaultHttpClient();
         HttpGet request = new HttpGet(urlString);
         HttpResponse response = httpClient.execute(request);
         return response.getEntity().getContent();
    }
    }
}
