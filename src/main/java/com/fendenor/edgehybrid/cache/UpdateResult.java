/*
 * Passes an update outcome between the tasks and the listener: status, server version, reply JSON
 * and the forced flag.
 */
package com.fendenor.edgehybrid.cache;

import org.json.JSONObject;

public class UpdateResult {

	/**
	 * Names must match the server's lower-case status strings, since CheckUpdateTask maps them
	 * with valueOf.
	 */
	public static enum Status {
		ok,
		update,
		major_update,
		error,
		processing_error,
		user_refused_update,
		concurent_operation
	}

	private String version;
	private Status status;
	private boolean forced;
	private JSONObject info;

	public JSONObject getInfo() {
		return info;
	}
	public void setInfo(JSONObject info) {
		this.info = info;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setStatus(Status s) {
		this.status = s;
	}
	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public String getVersion() {
		return version;
	}
	public Status getStatus() {
		return status;
	}
	public boolean isForced() {
		return forced;
	}

}
