package com.beltara.hoood;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Run by androidx.startup as the app's process starts, before the app's own code: it hands the
 * context to the SDK, so that BeltaraHoood.getInstance() is ready for the app.
 */
public class BeltaraInitializer implements Initializer<BeltaraHoood> {

    @NonNull
    @Override
    public BeltaraHoood create(@NonNull Context context) {
        // Set before getInstance(), so that the instance it returns has the context.
        BeltaraHoood.setContextProvider(context);
        return BeltaraHoood.getInstance();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No other initializer has to run before this one.
        return Collections.emptyList();
    }
}
