/*
 * TextView that applies a typeface loaded from the app's assets under fonts/, picked by the
 * fontIndex styled attribute as an index into the fonts array. With no attributes, or no
 * fontIndex, the default typeface stays.
 */
package ro.melritra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ro.selraria.social.stiripesurse.R;

public class FontTextView extends AppCompatTextView {

	 /**
	  * The only entry is index 0, loaded from "fonts/SourceSerifProRegular.ttf".
	  */
	 String fonts[] = {
		    		
		    		"SourceSerifProRegular.ttf"
		    };

	    public FontTextView(Context context) {
	        super(context);
	        // Font loading is skipped when the view is rendered in the layout editor.
	        if (!isInEditMode()) {
	            init(null);
	        }
	    }

	    public FontTextView(Context context,  AttributeSet attrs) {
	        super(context, attrs);
	        if (!isInEditMode()) {
	            init(attrs);
	        }
	    }

	    public FontTextView(Context context,  AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init(attrs);
	    }

	    private void init( AttributeSet attrs) {

	        // The single-argument constructor passes null, so such views keep the default
	        // typeface.
	        if (attrs != null) {
	            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
	            // The fontIndex attribute holds the font as a numeric string indexing fonts; only "0" is
	            // valid, and any other value throws.
	            final String fontName = a.getString(R.styleable.FontTextView_fontIndex);
	           if (fontName != null) {
	                String myFont = fonts[Integer.valueOf(fontName)];
	                if (myFont!=null) {

	                    Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + myFont);
	                    setTypeface(myTypeface);
	                }
	            }

	            // Reached whether or not a font was applied, so the TypedArray is always returned
	            // after reading.
	            a.recycle();
	        }
	    }
	
}
