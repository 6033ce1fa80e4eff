/*
 * Holds the application Context in a process-wide singleton that init sets.
 */
package com.quavozo.treasure;

import android.content.Context;

public final class AppContext {

    private static AppContext self;

    public Context mContext;

    private AppContext() {
    	// Cannot be instantiated
    }

    private AppContext(Context context) {
    	mContext = context;
    	self = this;
    }

    /**
     * Returns null until init has run, and each later init call replaces the instance.
     */
    public static AppContext getInstance() {
        return self;
    }

    public static void init(Context context) {
    	self = new AppContext(context.getApplicationContext());
    }
}
