package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import ro.norvatia.stiripesurse.modules.menu.PrefsFragment;

/**
 * Settings screen: shows PrefsFragment, the preferences that the push service reads.
 */
public class MenuSettings extends PreferenceActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("test" , "on create menu activity");
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
	}
}
