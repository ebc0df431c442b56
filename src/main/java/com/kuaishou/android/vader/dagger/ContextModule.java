/*
 * Holds the application context, or the given context when that is null, and provides it to every
 * binding that needs a Context.
 */
package com.kuaishou.android.vader.dagger;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Gives vader the application context.
 */
@Module
public class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Provides
    Context provideContext() {
        return context;
    }
}
