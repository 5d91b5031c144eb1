/*
 * Asks an update server whether a newer client version exists and turns the reply into an
 * UpdateResult for an UpdateListener. doInBackground posts the client version as a form field and
 * reads a JSON reply on HTTP 200. It maps the reply's status field to UpdateResult.Status, and
 * keeps the whole JSON and serverVersion only for an update status. Any failure, from a bad URL to
 * a non-200 code or malformed JSON, ends as processing_error instead of an exception. A static
 * flag lets one check run at a time, and a second check returns concurent_operation at once.
 */
package com.fendenor.edgehybrid.cache;

import android.os.AsyncTask;

import com.fendenor.edgehybrid.EdgeSettings;
import com.fendenor.edgehybrid.util.FileUtils;
import com.fendenor.edgehybrid.util.Logger;
import com.fendenor.edgehybrid.util.SslUtils;
import com.fendenor.edgehybrid.util.StringUtils;
import com.fendenor.edgehybrid.util.UrlUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<String, String, UpdateResult> {

	private UpdateListener listener;
	/**
	 * Copied into every result through setForced, including the concurent_operation one.
	 */
	private boolean forceCheck;
	/**
	 * Shared by all instances of this class rather than kept per task.
	 */
	private static volatile boolean running = false;

	public CheckUpdateTask(UpdateListener listener,
			boolean forceCheck) {
		this.listener = listener;
		this.forceCheck = forceCheck;
	}
	
	/**
	 * Joins URL-encoded key=value pairs with '&' in HashMap iteration order, and an empty map
	 * gives an empty string; for example {clientVersion: "1.2 b"} becomes "clientVersion=1.2+b",
	 * since URLEncoder turns a space into '+'.
	 */
	private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
 
        for (Map.Entry<String, String> pair : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
 
            result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
 
        return result.toString();
    }

	/**
	 * Expects params[0] to be the client version and params[1] the update URL; a missing element
	 * throws inside the try and yields processing_error.
	 */
	@Override
	protected UpdateResult doInBackground(String... params) {
		StringBuilder result = new StringBuilder();
		String line;
		HttpURLConnection conn = null;
		InputStream is = null;
		UpdateResult updateResult = new UpdateResult();
		updateResult.setForced(forceCheck);

		// Returning before the try keeps the finally block from clearing the flag that the running
		// check still owns.
		if (running) {
			// another check is already running
			updateResult.setStatus(UpdateResult.Status.concurent_operation);
			return updateResult;
		}

		running = true;
		try {
			String clientVersion = params[0];
			String urlS = UrlUtils.normalizeUrl(params[1]);
			URL url = new URL(urlS);

			if (url.getProtocol().toLowerCase().equals("https")) {
				final EdgeSettings settings = EdgeSettings.getInstance();
				boolean developmentMode = settings.isLocalOnly();
				if (developmentMode) {
					SslUtils.installTrustManager();
				}

				HttpsURLConnection httpsConn = (HttpsURLConnection) url
						.openConnection();
				if (developmentMode) {
					SslUtils.verifyHostnames(httpsConn);
				}
				conn = httpsConn;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			// set request headers
			conn.setRequestProperty("Origin", FileUtils.origin(url));
			conn.setRequestProperty("User-Agent", FileUtils.userAgent(url));
			conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "application/json");
			// Method, headers and timeouts must be set before getOutputStream opens the
			// connection; the 15-second limits make a stalled server end as processing_error
			// through the catch.
			conn.setRequestMethod("POST");
			conn.setReadTimeout(15000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(
		            new OutputStreamWriter(os, "UTF-8"));
		    HashMap<String, String> postParams = new HashMap<String, String>();
		    postParams.put("clientVersion", clientVersion);
		    writer.write(encodeParams(postParams));
		    writer.flush();
		    writer.close();
		    os.close();

			// Start the query
			conn.connect();

			final int response = conn.getResponseCode();

			// Any other code is logged and reported as processing_error without reading the body.
			if (response == 200) {
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				// readLine drops line breaks, so a multi-line JSON body is joined into one line,
				// which the parser still accepts.
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
				String jsonInfo = result.toString();
				if (StringUtils.isNotBlank(jsonInfo)) {
					if (jsonInfo == null) {
						Logger.error("CHECK_EDGE_UPDATE",
								"Null response received from the update server");
						updateResult.setStatus(UpdateResult.Status.processing_error);
					} else {
						Logger.debug("CHECK_EDGE_UPDATE",
								"Received update info: " + jsonInfo);
						JSONObject json = new JSONObject(jsonInfo);

						// getString throws when status is absent; trimming and lower-casing with a
						// fixed English locale turn " Update " into "update" to match the constant
						// name.
						String status = json.getString("status").trim();
						status = status.toLowerCase(Locale.ENGLISH);

						// valueOf needs an exact constant name, and an unknown value throws
						// IllegalArgumentException, caught below as processing_error.
						UpdateResult.Status s = UpdateResult.Status.valueOf(status);
						if (s == null) {
							Logger.error("CHECK_EDGE_UPDATE",
									"Invalid error returned by the update site: "
											+ status);
						}
						if (UpdateResult.Status.error == s) {
							Logger.error(
									"CHECK_EDGE_UPDATE",
									"Error message from server : "
											+ StringUtils.defaultIfEmpty(
													json.getString("message"),
													"<no message>"));
						} else if (UpdateResult.Status.major_update == s) {
							Logger.debug("CHECK_EDGE_UPDATE",
									"Major update status received from server : "
											+ StringUtils.emptyToDefault(json
													.getString("message")));
						} else if (UpdateResult.Status.update == s) {
							// The whole JSON is kept because DownloadFilesTask later reads its
							// filesToUpdate array from the info.
							updateResult.setInfo(json);
							String version = json.getString("serverVersion")
									.trim();
							updateResult.setVersion(version);
						} else if (UpdateResult.Status.ok == s) {
							// ok
						}
						// The server's status is passed through as received, so error and
						// major_update reach the listener after being logged.
						updateResult.setStatus(s);
					}
				} else {
					Logger.error("CHECK_EDGE_UPDATE",
							"Null response received from the update server");
					updateResult.setStatus(UpdateResult.Status.processing_error);
				}
			} else {
				Logger.error(
						"CHECK_EDGE_UPDATE",
						"Could not retrive update content. Status received in response is: "
								+ response);
				updateResult.setStatus(UpdateResult.Status.processing_error);
			}
		} catch (Exception ex) {
			Logger.error("CHECK_EDGE_UPDATE", "Could not retrive update content", ex);
			updateResult.setStatus(UpdateResult.Status.processing_error);
		} finally {
			// Cleared on every path through the try, including exceptions, so a failed check does
			// not block later ones.
			running = false;
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				Logger.warn("CHECK_EDGE_UPDATE", "Could not close connection", ioe);
			}
		}

		return updateResult;
	}

	@Override
	protected void onPostExecute(UpdateResult result) {
		listener.onUpdateChecked(result);
	}
}
