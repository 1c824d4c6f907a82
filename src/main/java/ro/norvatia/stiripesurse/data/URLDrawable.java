package ro.norvatia.stiripesurse.data;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder that URLImageParser hands to Html at once; it draws the downloaded drawable once
 * that has been set.
 */
public class URLDrawable extends BitmapDrawable {
	protected Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		// Until the downloaded drawable is set, the placeholder draws nothing.
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
