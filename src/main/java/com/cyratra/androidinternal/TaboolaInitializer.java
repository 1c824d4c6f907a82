package com.cyratra.androidinternal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.cyratra.androidinternal.global_components.TaboolaContextManager;

import java.util.Collections;
import java.util.List;

/**
 * Run by androidx.startup as the app's process starts: it keeps the application context for the
 * SDK's core.
 */
public class TaboolaInitializer implements Initializer<TaboolaContextManager> {

    @NonNull
    @Override
    public TaboolaContextManager create(@NonNull Context context) {
        // Taboola.getTaboolaImpl later reads this context back to build the core.
        TaboolaContextManager.getInstance().setApplicationContext(context);
        return TaboolaContextManager.getInstance();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // Needs no other initializer to run first.
        return Collections.emptyList();
    }
}
