/*
 * Builds the contact screen by inflating its layout into the inherited mainLayout, writing a fixed
 * version label and hiding the ad. Those last two steps each have their own try block, so a
 * failure there is only logged and the screen stays open. A failure while inflating or adding the
 * layout closes the screen.
 */
package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ro.selraria.social.stiripesurse.R;

public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Inflate the contact layout into the main layout
            LayoutInflater layoutInflater = getLayoutInflater();
            // With attachToRoot false, mainLayout only supplies the layout params, and addView
            // below does the actual attaching.
            View layout = layoutInflater.inflate(R.layout.activity_contact, mainLayout, false);
            mainLayout.addView(layout);

            // Set version number
            try {
                TextView versionText = (TextView) layout.findViewById(R.id.app_version_text);
                // The label is a literal and is not read from the installed package.
                String currentVersion = "Version 1.2 (Build 22)";
                versionText.setText(currentVersion);
            }
            catch(Exception e) {
                Log.d("ContactActivity", "Could not set version: " + e.getMessage());
            }

            // Hide ad
            try {
                hideAd();
            }
            catch(Exception e) {
                Log.d("ContactActivity", "Could not hide ad: " + e.getMessage());
            }

        }
        catch(Exception e) {
            Log.e("ContactActivity", "Error creating contact view: " + e.getMessage(), e);
            // Fallback: just finish this activity
            finish();
        }
    }
}
