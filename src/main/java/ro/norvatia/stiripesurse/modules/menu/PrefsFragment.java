/*
 * Shows the settings screen defined in the preferences XML resource, using the framework
 * PreferenceFragment, which stores values in the default shared preferences.
 */
package ro.norvatia.stiripesurse.modules.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;

import ro.selraria.social.stiripesurse.R;

public class PrefsFragment extends PreferenceFragment {
    public SharedPreferences prefs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d("test","on create fragment mennu");
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }


}
