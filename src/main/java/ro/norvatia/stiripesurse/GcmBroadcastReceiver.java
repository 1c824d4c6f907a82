package ro.norvatia.stiripesurse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import ro.selraria.social.stiri.pesurse.GCMIntentService;

/**
 * Forwards every received intent to ro.selraria's GCMIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	/**
	 * Receives the GCM intent and hands it to GCMIntentService
	 * while holding a wake lock.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("test", "onReceive1");
		Log.d(GcmBroadcastReceiver.class.getSimpleName(), "onReceive1");
		Log.d(GcmBroadcastReceiver.class.getSimpleName(), " context.getPackageName()" + context.getPackageName());
		Log.d(GcmBroadcastReceiver.class.getSimpleName(), " CMIntentService.class.getName()" + GCMIntentService.class.getName());
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMIntentService.class.getName());
		// startWakefulService holds a wake lock until the service completes the wakeful intent.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
