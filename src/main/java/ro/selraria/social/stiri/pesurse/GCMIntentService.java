/*
 * Receives GCM callbacks: a new registration id is handed to
 * ro.norvatia.stiripesurse.GCMIntentService, and each message may become a notification. onMessage
 * reads a master switch and per-category switches from the default SharedPreferences, takes the
 * category from the "categ" extra or falls back to the categ field, and notifies only when both
 * the master switch and that category's switch are on. Tapping the notification opens
 * DetailActivity with the message id, on top of the parent stack declared for HomeActivity.
 */
package ro.selraria.social.stiri.pesurse;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.DetailActivity;
import ro.norvatia.stiripesurse.HomeActivity;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {

		// The base class is given the sender id it registers with.
		super("YOUR_GCM_SENDER_ID");
		Log.d("GCMIntentService","in GCMIntentService 2");
	}

	private static final String TAG = "GCMIntentService";

	/**
	 * The category of a message that has no "categ" extra.
	 */
	String categ="stirile-zilei";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered, registrationId=" + registrationId);
		sendRegistrationId(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		Log.i(TAG, "onUnregistered, registrationId=" + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent data) {

		Log.i(TAG, "onMessage 2");

		Log.d(TAG, "new message= " + data.getExtras());
		try{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			// Defaults: the master switch and stirea_zilei, politica and externe are on until the
			// user changes them; the other categories, the LED and vibration are off.
			boolean notification = pref.getBoolean("notif_sw", true);
			boolean stirea_zilei = pref.getBoolean("stirea_zilei", true);
			boolean politica = pref.getBoolean("politica", true);
			boolean externe = pref.getBoolean("externe", true);
			boolean sanatate = pref.getBoolean("sanatate", false);
			boolean social = pref.getBoolean("social", false);
			boolean cultura_media = pref.getBoolean("cultura_media", false);
			boolean sinteze = pref.getBoolean("sinteze", false);
			boolean titlurile_sapt = pref.getBoolean("titlurile_sapt", false);
			boolean invitati = pref.getBoolean("invitati", false);
			boolean led = pref.getBoolean("notif_led", false);
			boolean vibrate = pref.getBoolean("notif_vibr", false);
			
			String categ = this.categ;
			// For example a "categ" extra of "politica" replaces the default, while a message
			// without it counts as "stirile-zilei".
			if (data.getStringExtra("categ") != null) {
				categ = data.getStringExtra("categ");
			}
			Log.d("test","vibrate:"+vibrate);
			Log.d("test","notification:"+notification);
			Log.d("test","categ:"+categ);
			if (notification) {
				// The stirea_zilei switch gates the category "stirile-zilei"; a category matching
				// none of these names never produces a notification.
				if( (stirea_zilei && categ.equals("stirile-zilei")) 
						|| (politica && categ.equals("politica")) 
						|| (externe && categ.equals("externe")) 
						|| (sanatate && categ.equals("sanatate")) 
						|| (social && categ.equals("social"))  
						|| (cultura_media && categ.equals("cultura_media")) 
						|| (sinteze && categ.equals("sinteze"))  
						|| (titlurile_sapt && categ.equals("titlurile_sapt")) 
						|| (invitati && categ.equals("invitati"))    )	{ 


					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Stiri Pe Surse")
					.setContentText( data.getStringExtra("alert") )
					.setAutoCancel(true);


					Intent resultIntent = new Intent(this, DetailActivity.class );
					// CLEAR_TOP with SINGLE_TOP reuses a DetailActivity already in the task,
					// clearing activities above it, instead of stacking a new one.
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// A missing or non-numeric "id" extra throws here, and the catch below drops
					// the message without notifying.
					int sentId = Integer.parseInt(data.getStringExtra( "id" ));

					resultIntent.putExtra("id", sentId );

					Log.d(TAG, "Title "+ data.getStringExtra( "alert" ) + " payload " + data.getStringExtra( "id" ));
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					stackBuilder.addParentStack(HomeActivity.class);

					// The random 0 to 9999 value is both request code and notification id, so
					// separate messages usually get separate notifications and pending intents
					// whose extras FLAG_UPDATE_CURRENT does not overwrite; two messages drawing
					// the same number replace each other.
					int randNum = (int) (Math.random()*10000);
					stackBuilder.addNextIntent( resultIntent);
					PendingIntent resultPendingIntent =
							stackBuilder.getPendingIntent( randNum,
									PendingIntent.FLAG_UPDATE_CURRENT);
					// White light, on for 100 ms and off for 3000 ms.
					if (led)
						mBuilder.setLights(Color.WHITE, 100, 3000);
					
					// The pattern waits 1000 ms, then vibrates for 1000 ms.
					if(vibrate)
						mBuilder.setVibrate(new long[] { 1000, 1000 });


					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager =
							(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Builds the notification and issues it.
					mNotificationManager.notify( randNum, mBuilder.build());
				}
			}
		}catch(Exception e){
			// Any failure, including missing extras, is only logged and the message is dropped.
			Log.d("test","Exception  1" +  e);
			Log.e("jsonError",""+e);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {

		Log.i(TAG, "onError, errorId=" + errorId);
	}

	private void sendRegistrationId(String regId) {
		// Delegates to the static method of the same-named class in ro.norvatia.stiripesurse.
		ro.norvatia.stiripesurse.GCMIntentService.sendRegistrationId(regId);
	}

}
