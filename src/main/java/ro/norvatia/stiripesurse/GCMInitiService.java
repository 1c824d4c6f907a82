/*
 * Runs GCM registration once when the service is created: it verifies the device and the manifest,
 * then registers with AppConfig.SENDER_ID, unregistering first if an id is already stored. The
 * registration result arrives later in GCMIntentService.onRegistered, which sends it to the
 * server.
 */
package ro.norvatia.stiripesurse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import ro.norvatia.stiripesurse.data.AppConfig;

public class GCMInitiService extends Service {

    String regId;
    static final String TAG = GCMInitiService.class.getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
//	Check if the device has the proper dependencies.
        try
        {
            GCMRegistrar.checkDevice(this);

            //Check if the manifest has the proper permissions.
            GCMRegistrar.checkManifest(this);


            //Get the existing Registration ID, if available.
            regId = GCMRegistrar.getRegistrationId(this);
            Log.v(TAG, "Run GCMRegistrar.getRegistrationId(), regId=" + regId);

            // An empty string means no id is stored; otherwise the old id is dropped before
            // registering again.
            if (regId.equals("")) {
                register();
            } else {
                Log.v(TAG, "Already registered, try to unregister regId=" + regId);
                // Device is already registered on GCM
                GCMRegistrar.unregister(this);
                register();
            }
        } catch (Exception e) {
            // Any failure ends here and leaves the device unregistered, for example an unsupported
            // device or a missing manifest permission.
            Log.d("test", "GCMInitiService Exception:" + e);
            e.printStackTrace();
        }
    }


    private void register() {
        Log.v(TAG, "Run GCMRegistrar.register(), SENDER_ID=" + AppConfig.SENDER_ID);
        GCMRegistrar.register(this, AppConfig.SENDER_ID);
        regId = GCMRegistrar.getRegistrationId(this);
        Log.d("test", "GCMInitiService regId:" + regId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
