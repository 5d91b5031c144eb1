/*
 * Carries a whole-number percentage and a message from DownloadFilesTask to the listener's
 * onProgress.
 */
package com.fendenor.edgehybrid.cache;

import java.io.Serializable;

public class ProgressUpdate implements Serializable {

	private int percent;
	private String message;
	
	public ProgressUpdate(int percent, String message) {
		super();
		this.percent = percent;
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getPercent() {
		return percent;
	}
	
	
}
