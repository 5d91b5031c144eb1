/*
 * Downloads the files an update lists into the resource cache, reports per-file progress to an
 * UpdateListener, and then commits them together. doInBackground walks the filesToUpdate array and
 * stops at the first download error. It publishes up to 99 percent while downloading and 100 with
 * a success or error message at the end. On failure the temporary downloads are cleared instead of
 * committed, and a static flag allows one run at a time.
 */
package com.fendenor.edgehybrid.cache;

import android.os.AsyncTask;

import com.mcbbank.mcbapps.R;
import com.fendenor.edgehybrid.util.DownloadResult;
import com.fendenor.edgehybrid.util.Logger;
import com.fendenor.edgehybrid.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadFilesTask extends AsyncTask<Object, ProgressUpdate, UpdateResult> {

	private UpdateListener listener;

	private static volatile boolean running = false;

	public DownloadFilesTask(UpdateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(UpdateResult result) {
		listener.onFilesDownloaded(result);
	}
	
    @Override
    protected void onProgressUpdate(ProgressUpdate... progressUpdates) {
        ProgressUpdate update = progressUpdates[0];
        listener.onProgress(update);
        super.onProgressUpdate(progressUpdates);
    }


	/**
	 * params[0] is the base URL and params[1] the UpdateResult holding filesToUpdate; that object
	 * is updated and returned, except when another run is active.
	 */
	@Override
	protected UpdateResult doInBackground(Object... params) {
		ResourceCache cache = null;
		boolean success = true;
		UpdateResult updateResult = new UpdateResult();
		
		if (running) {
			updateResult.setStatus(UpdateResult.Status.concurent_operation);
			return updateResult;
		}
		
		running = true;
		int total = 0;
		
		try {
			
			String baseUrl = (String) params[0];
			updateResult = (UpdateResult) params[1];

			JSONArray filesToDownload = updateResult.getInfo()
					.getJSONArray("filesToUpdate");
			List<String> downloadedFiles = new ArrayList<String>();
			total = filesToDownload.length();
			// Each file adds 99/total percent, e.g. 4 files give 24.75, shown as 24, 49, 74 and
			// then exactly 99 for the last.
			float increment = 100;
			if (total != 0) {
				increment = (float) 99 / total;
			}
			float percent = 0;
			cache = ResourceCache.getInstance(listener.getApplicationContext());
			int i = 0;
			for (; i < total; i++) {
				String fileUrl = filesToDownload.getString(i);
				Logger.debug("CHECK_EDGE_UPDATE", "Downloading file " + fileUrl);
				DownloadResult result = cache.downloadFile(
						UrlUtils.normalizeUrl(baseUrl), fileUrl);
				if (result == DownloadResult.ERROR) {
					success = false;
					break;
				}
				if (result != DownloadResult.NOTFOUND) {
					// files missing on the server are not recorded
					downloadedFiles.add(fileUrl);
				}
				if (i == total - 1) {
					// last one
					percent = 99;
				} else {
					percent += increment;
				}
				String s = listener.getContext()
						.getString(R.string.downloading_file_progress);

				publishProgress(new ProgressUpdate((int) percent, String.format(
						s, i + 1, total)));
			}
			if (success) {
				// With no files nothing is committed, and the run counts as success.
				success = total == 0 || cache.commitUpdates(downloadedFiles);
			}

			if (success) {
				updateResult.setStatus(UpdateResult.Status.ok);
				String s = listener.getContext().getString(
						R.string.downloading_updates_success);

				publishProgress(new ProgressUpdate(100, s));
			} else {
				updateResult.setStatus(UpdateResult.Status.processing_error);
				String s = listener.getContext().getString(
						R.string.downloading_updates_error);
				publishProgress(new ProgressUpdate(100, s));
			}
		} catch (Exception ex) {
			Logger.error("CHECK_EDGE_UPDATE", "Could not download cached files", ex);
			updateResult.setStatus(UpdateResult.Status.processing_error);
			success = false;
		} finally {
			running = false;
			// Only a failed run discards temp files; cache is still null if the failure came
			// before it was obtained.
			if (!success) {
				Logger.debug("CHECK_EDGE_UPDATE",
						"Removing all the files that were downloaded to the temp dir");
				if (cache != null) {
					cache.clearTempUpdates();
				}
			}
		}

		return updateResult;
	}
}
