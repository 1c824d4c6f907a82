/*
 * Receives GCM callbacks for AppConfig.SENDER_ID. A message becomes a system notification; tapping
 * it opens DetailActivity on the news id from the payload, with HomeActivity beneath it in the
 * back stack. A new registration id is sent to the push-register endpoint on a background thread,
 * while errors and unregistration are only logged.
 */
package ro.norvatia.stiripesurse;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.data.AppConfig;
import ro.norvatia.stiripesurse.data.WebServiceClient;
import ro.norvatia.stiripesurse.data.WebServiceConfig;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(AppConfig.SENDER_ID);
		Log.d(TAG, "in GCMIntentService");
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {
		Log.i(TAG, "onMessage");
		Log.d(TAG, "new message= " + intent.getExtras());

		try {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle("Stiri Pe Surse")
			        .setContentText(intent.getStringExtra("alert"))
			        .setAutoCancel(true);
			Intent resultIntent = new Intent(this, DetailActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    // The "id" extra arrives as a string, and a missing or non-numeric value throws here;
		    // the catch below then logs it and no notification is shown.
		    resultIntent.putExtra("id", Integer.parseInt(intent.getStringExtra("id")));

		    Log.d(TAG, "Title " + intent.getStringExtra("alert") + " payload " + intent.getStringExtra("id"));
			TaskStackBuilder stackBuilder = TaskStackBuilder
		    .create(this);
			stackBuilder.addParentStack(HomeActivity.class);
		    // Build the intent for the back navigation stack
			int notificationId = (int) (Math.random() * 10000);
			stackBuilder.addNextIntent(resultIntent);
			// The random id, 0 to 9999, is both the PendingIntent request code and the
			// notification id, so separate messages usually get separate notifications and intents
			// rather than replacing one another. When a code repeats, FLAG_UPDATE_CURRENT
			// refreshes the extras.
			PendingIntent resultPendingIntent =
				        stackBuilder.getPendingIntent(
			        		notificationId,
				            PendingIntent.FLAG_UPDATE_CURRENT
				        );
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(notificationId, mBuilder.build());
		}
		catch (Exception e) {
			Log.e("jsonError", e + "");
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "onError, errorId=" + errorId);
	}

	@Override
	protected void onRegistered(Context context, final String registrationId) {
		Log.i(TAG, "onRegistered, registrationId=" + registrationId);
		sendRegistrationId(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, final String registrationId) {
		Log.i(TAG, "onUnregistered, registrationId=" + registrationId);
	}

	public static void sendRegistrationId(final String regId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The id is appended directly after push_register_url, followed by
				// "&device_type=android", and the server response is ignored.
				String url = WebServiceConfig.push_register_url + regId + "&device_type=android";
				Log.d("test", "sendRegistrationId url:" + url);
				WebServiceClient.makeRequest(url);
			}
		}).start();
	}
}
