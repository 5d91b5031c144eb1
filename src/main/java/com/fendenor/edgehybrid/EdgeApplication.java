package com.fendenor.edgehybrid;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: gives the app's context to the classes that have none, and resolves resource
 * names in the app's own package.
 */
public class EdgeApplication extends Application {

    private static EdgeApplication instance;

    private AppResources resources;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public Resources getResources() {
        Resources base = super.getResources();
        if (resources == null && base != null) {
            resources = new AppResources(this, base.getAssets(), base.getDisplayMetrics(),
                    base.getConfiguration());
        }
        return resources != null ? resources : base;
    }
}
