/*
 * Service that, on creation, registers the device with GCM through GCMRegistrar, unregistering
 * first when an id is already stored, and then listens for "com.workers.DISPLAY_MESSAGE"
 * broadcasts, showing each message as a long toast. Any exception during setup is logged and
 * swallowed. Binding is not supported.
 */
package ro.selraria.social.stiri.pesurse;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import ro.norvatia.stiripesurse.WakeLocker;

public class GCMInitiService extends Service {

	static final String TAG = GCMInitiService.class.getSimpleName();

	String regId;

	public void onCreate() { 
		super.onCreate();

		try {
			Log.d("test","GCMInitiService 2:" + TAG );

			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);

			regId = GCMRegistrar.getRegistrationId(this);
			Log.v(TAG, "Run GCMRegistrar.getRegistrationId(), regId=" + regId);

			// An empty id means none is stored; either way register() runs.
			if (regId.equals("")) {
				register();
			} else {
				Log.v(TAG, "Already registered, try to unregister regId=" + regId);
				GCMRegistrar.unregister(this);
				register();
			}

		} catch (Exception exs) {
			Log.d("test","GCMInitiService Exception:" + exs);
			exs.printStackTrace();
		}
	} 

	private void register() {
		Log.v(TAG, "Run GCMRegistrar.register(), SENDER_ID=YOUR_GCM_SENDER_ID");
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		// The receiver is registered inside register(), so broadcasts are heard only once
		// registration has started.
		registerReceiver(mHandleMessageReceiver,
				new IntentFilter("com.workers.DISPLAY_MESSAGE"));

		regId = GCMRegistrar.getRegistrationId(this);
		Log.d("test","GCMInitiService regId:" + regId);
	}
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			Log.d("test","New Message intent: " + intent);
			// Expects the broadcast to carry extras; without them getExtras() returns null and
			// this line throws.
			String newMessage = intent.getExtras().getString("message");
			// The wake lock is held only around the log and the toast, then released.
			WakeLocker.acquire(getApplicationContext());
			Log.d("test","New Message: " + newMessage);
			Toast.makeText(getApplicationContext(), "New Message: " + newMessage,
					Toast.LENGTH_LONG).show();

			WakeLocker.release();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
