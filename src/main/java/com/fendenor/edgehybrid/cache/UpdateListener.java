/*
 * Callbacks for both update tasks, plus the contexts DownloadFilesTask needs for cache and
 * strings.
 */
package com.fendenor.edgehybrid.cache;

import android.content.Context;

public interface UpdateListener {

	void onProgress(ProgressUpdate progress);

	void onFilesDownloaded(UpdateResult result);

	void onUpdateChecked(UpdateResult result);
	
	public Context getApplicationContext();

	public Context getContext();
	
}
