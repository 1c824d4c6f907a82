package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase core (not served by the registry). The real library initialises the
 * default app at start-up from the app's Firebase settings; this one stands for that default app,
 * so getApps lists it.
 */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Never empty here, unlike Firebase before initialisation.
     */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return Collections.singletonList(defaultApp);
    }
}
