package com.selrira.midapp.ast.sdk.sdkapi;

import android.content.Context;

/**
 * Class to store the application context.
 */
public enum SdkContextHolder {

    /**
     * This is singleton instance.
     */
    INSTANCE;

    /**
     * The (global) application context.
     */
    private Context context = null;

    /**
     * Throws an unchecked exception until setContext has been called at least once.
     */
    public final Context getContext() {
        if (context == null) {
            throw new RuntimeException("No context was set.");
        }

        return context;
    }

    /**
     * Rejects null with a NullPointerException, and a later call replaces the stored context.
     */
    public final void setContext(Context context) {
        if (context == null) {
            throw new NullPointerException("Activity is null");
        }
        /**
         * Assign the application context instead of the passed context,
         * so only the application context is kept.
         */
        this.context = context.getApplicationContext();
    }
}
