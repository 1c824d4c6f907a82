package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

/**
 * Settings screen; it adds no preferences of its own.
 */
public class MenuSettings extends PreferenceActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("test" , "on create menu activity");
		super.onCreate(savedInstanceState);
	}
}
