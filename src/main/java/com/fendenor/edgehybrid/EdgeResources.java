/*
 * Resources subclass tied to an activity whose identifier lookups ignore the package the caller
 * passes.
 */
package com.fendenor.edgehybrid;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.mcbbank.mcbapps.R;

/**
 * Overrides the getIdentifier method of Resources to allow package independent access to resource
 * ids.
 */
class EdgeResources extends Resources {
	final EdgeActivity activity;

	public EdgeResources(EdgeActivity activity, AssetManager assets,
			DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
		this.activity = activity;
	}

	@Override
	public int getIdentifier(String name, String defType, String defPackage) {
		// defPackage is dropped; the package name comes from the activity's Resources through the
		// progressbar id and is looked up again on every call.
		return super.getIdentifier(name, defType,
				activity.getResources().getResourcePackageName(R.id.progressbar));
	}
}
