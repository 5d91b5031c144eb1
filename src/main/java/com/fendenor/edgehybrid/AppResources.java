/*
 * Resources subclass for the application context whose identifier lookups ignore the package the
 * caller passes.
 */
package com.fendenor.edgehybrid;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.mcbbank.mcbapps.R;

/**
 * Allows package independent resource access to resources for the application context.
 * 
 */
class AppResources extends Resources {
	final EdgeApplication application;

	public AppResources(EdgeApplication application, AssetManager assets,
			DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
		this.application = application;
	}

	@Override
	public int getIdentifier(String name, String defType, String defPackage) {
		// defPackage is discarded, so lookups always resolve in the package that owns the
		// progressbar id, whatever package the caller names.
		return super
				.getIdentifier(name, defType, application.getResources().getResourcePackageName(R.id.progressbar));
	}
}
