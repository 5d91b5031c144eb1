/*
 * Hooks WebView client callbacks for a Cordova hybrid app: it serves cached resources from the
 * app's assets, sends other-origin links to external handlers, and swaps in bundled error pages on
 * network or SSL failures. State flows between callbacks through instance fields. init must run
 * first to set the activity, cache and URLs. The error handlers set flags that the next
 * onPageFinished reads and clears. The page's JavaScript calls back into EdgeJavascriptInterface,
 * and the page key, value and session cookie stored from online pages are replayed into pages
 * loaded from local files.
 */
package com.fendenor.edgehybrid.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.mcbbank.mcbapps.R;
import com.fendenor.edgehybrid.EdgeActivity;
import com.fendenor.edgehybrid.EdgeSettings;
import com.fendenor.edgehybrid.cache.ResourceCache;
import com.fendenor.edgehybrid.util.DialogUtils;
import com.fendenor.edgehybrid.util.FileUtils;
import com.fendenor.edgehybrid.util.NetworkUtils;
import com.fendenor.edgehybrid.util.Logger;
import com.fendenor.edgehybrid.util.AppPrefs;
import com.fendenor.edgehybrid.util.IntentUtil;
import com.fendenor.edgehybrid.util.StringUtils;
import com.fendenor.edgehybrid.util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.cordova.device.Device;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.edge.IEdgeWebViewHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class EdgeWebViewClientHelper implements IEdgeWebViewHelper {
	private EdgeActivity activity;
	private ResourceCache appCache = null;
	/**
	 * Set by handleReceivedError and read, then cleared, by the next onPageFinished.
	 */
	private boolean errorOccurred = false;
	/**
	 * Set when a certificate is refused, so isOnline reports offline for the next finished page,
	 * which then clears it.
	 */
	private boolean sslErrorOccurred = false;
	private String hybridAppUrl;
	private String appBaseUrl;
	private int cacheVersion;
	private SystemWebViewEngine webViewEngine;
	/**
	 * Last pair reported with a non-blank key by an online page; replayed to offline pages through
	 * setRefreshInfo, and null until the first report.
	 */
	private String pageKey, pageValue;
	/**
	 * Cookie header captured from the last online page that had one, later split and set again on
	 * offline pages.
	 */
	private String sessionCookie;
	private String currentTheme;
	private AssetManager assetManager;

	/**
	 * Bundled asset pages passed to loadUrlForLanguage next to the matching page configured in
	 * EdgeSettings.
	 */
	public static String offlineErrorPageUrl = "file:///android_asset/Common_OfflineError.html";
	public static String sslErrorPageUrl = "file:///android_asset/Common_SSLError.html";
	public static String jailbreakErrorPageUrl = "file:///android_asset/Common_JailbreakError.html";
	public static String forceUpdateErrorPageUrl = "file:///android_asset/Common_ForceUpdateError.html";

	public EdgeWebViewClientHelper(SystemWebViewEngine systemWebViewEngine) {
		this.webViewEngine = systemWebViewEngine;
	}

	@Override
	public void init(Context context, Object appCache, AssetManager assetManager) {
		this.activity = (EdgeActivity) context;
		this.appCache = (ResourceCache) appCache;
		this.assetManager = assetManager;

		this.hybridAppUrl = AppPrefs.getEdgeUrl(activity);
		// The segment count of the edge URL is what extractResourcePath receives as its
		// cacheVersion argument when mapping request URLs to cached paths.
		this.cacheVersion = UrlUtils.countPathSegments(hybridAppUrl);
		// Base URL with a trailing slash, handed to wrapCallToAjaxButtonAction on offline pages.
		this.appBaseUrl = UrlUtils.parentPath(hybridAppUrl) + "/";
		this.currentTheme = AppPrefs.getTheme(activity);
	}

	@Override
	public void addEdgeJavascriptInterface() {
		((SystemWebView) webViewEngine.getView()).addJavascriptInterface(
				new EdgeJavascriptInterface(), "EdgeJavascriptInterface");
	}

	@Override
	public void loadOfflineErrorPage(WebView view) {
		activity.loadUrlForLanguage(EdgeSettings.getInstance()
				.getOfflinePage(), offlineErrorPageUrl);

	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		handleReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.debug("ON_PAGE_FINISHED",
				"Begin on page finished. Url is " + url);
		// Nothing is injected while a fallback page is shown.
		if (activity.isFallbackLoaded()) {
			return;
		}

		boolean onlineMode = isOnline(url);

		if (onlineMode) {
			activity.checkUpdatesOnLaunch();
		}

		// The flags are read before being reset, so an error only affects the one page load that
		// follows it.
		boolean transitionToOffline = onlineMode && errorOccurred;
		errorOccurred = false;
		sslErrorOccurred = false;

		if (transitionToOffline) {
			Logger.debug("ON_PAGE_FINISHED", "On page finished. Url is " + url
					+ " . Transitioning to offline");

		} else {
			CookieManager cookieManager = CookieManager.getInstance();
			// A local copy of index-hybrid.html is the bootstrap page. Instead of the usual
			// injections it gets one loadHybridApp call with the edge URL, the resolved language
			// and "true" or "false" for whether EdgeSettings is initialized.
			boolean firstPageLoadedOffline = !onlineMode
					&& url.toLowerCase(Locale.US).endsWith(
							"index-hybrid.html");
			if (firstPageLoadedOffline) {
				String language = AppPrefs.resolveLanguage(activity);
				Logger.debug("SET_LANGUAGE", "Setting language to "
						+ language);
				String isInitialized = EdgeSettings.getInstance()
						.isInitialized() ? "true" : "false";
				String jsFunctionCall = String.format(
						"loadHybridApp('%s', '%s', '%s');", hybridAppUrl,
						language, isInitialized);
				runScriptOnUiThread(view, jsFunctionCall);

			} else {
				// Both variants ask the page whether it holds device info and pass the answer to
				// setDeviceInfo; below Jelly Bean the calls are qualified with window.
				String getDeviceInfoHasFunction = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ? "var deviceInfoPresent = window.hasDeviceInfo();window.EdgeJavascriptInterface.setDeviceInfo(deviceInfoPresent);"
						: "var deviceInfoPresent=hasDeviceInfo();EdgeJavascriptInterface.setDeviceInfo(deviceInfoPresent);";
				loadScriptOnLoad(view, getDeviceInfoHasFunction, false);
				Logger.debug("ON_PAGE_FINISHED",
						"On page finished. Url is " + url
								+ " . Is onlineMode = " + onlineMode);

				if (onlineMode) {
					// Online pages report their refresh key and value and their hybrid variables
					// back through the Javascript interface, and their cookie is kept for later
					// offline pages.
					String getKeyValFunction = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ? "var kevyval = window.getRefreshInfo();window.EdgeJavascriptInterface.extractPageKeyAndVal(kevyval);"
							: "var kevyval=getRefreshInfo();EdgeJavascriptInterface.extractPageKeyAndVal(kevyval);";
					loadScriptOnLoad(view, getKeyValFunction, false);
					String getHybridVars = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ? "var hybridVars = window.getVarsForHybrid();window.EdgeJavascriptInterface.extractHybridVariables(hybridVars);"
							: "var hybridVars = getVarsForHybrid();EdgeJavascriptInterface.extractHybridVariables(hybridVars);";
					loadScriptOnLoad(view, getHybridVars, false);
					String cookie = cookieManager.getCookie(url);
					if (StringUtils.isNotBlank(cookie)) {
						sessionCookie = cookie;
					}

					activity.changeLanguageIfNeeded();

				} else {
					// Run on load
					String callUpdateRefreshInfoFunc = String.format(
							"setRefreshInfo(%s,%s,%s);",
							toJsStringLiteral(hybridAppUrl),
							toJsStringLiteral(pageKey),
							toJsStringLiteral(pageValue));
					// callWindow is true here, so these calls run as plain statements rather than
					// wrapped in a function.
					loadScriptOnLoad(view, callUpdateRefreshInfoFunc, true);
					loadScriptOnLoad(view, String.format(
							"wrapCallToAjaxButtonAction('%s');", appBaseUrl),
							true);
					if (sessionCookie != null) {
						// the stored header holds "name=value" pairs, set one at a time
						for (String pair : sessionCookie.split(";")) {
							cookieManager.setCookie(url, pair.trim());
						}
					}
				}
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WebResourceResponse shouldInterceptRequest(WebView view,
			final String url) {
		// Returning null lets the WebView fetch the request itself. The main app URL is always
		// loaded that way, as is every request when the skip-cache developer preference is on.
		if (hybridAppUrl.equals(url)) {
			return null;
		}
		Logger.debug("WEB_RESOURCE_LOAD", "Checking resource " + url);

		if (AppPrefs.isSkipAppCache(activity)) {
			Logger.debug(
					"WEB_RESOURCE_LOAD",
					"Skipping app cache developer preference is enabled. The resource will be loaded from the webapp: "
							+ url);
			return null;
		}

		// A null path means the URL does not map into the cache; a path that maps but is not
		// cached also falls through to the network.
		String resourcePath = UrlUtils.extractResourcePath(appCache, url,
				cacheVersion);

		if (resourcePath == null) {
			Logger.debug("WEB_RESOURCE_LOAD", "Resource " + url
					+ " not cahcheable");
			return null;

		} else if (!appCache.isCached(resourcePath)) {
			Logger.debug("WEB_RESOURCE_LOAD", "Resource " + url
					+ " will not be loaded from app cache");
			return null;
		}

		Logger.debug("WEB_RESOURCE_LOAD", "Loading resource " + url
				+ " from application assets");

		return buildAssetResponse(resourcePath);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL. skype: links and http(s) pages on
		// another origin go to IntentUtil instead, while everything else, including malformed
		// URLs, loads in place.
		if (url.startsWith("skype:") || isThirdPartyPage(url)) {
			// other sites open outside the app, away from its Javascript interface
			IntentUtil.openUrl(activity, url);
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Logger.error("EDGE_CONNECT", "SSL Error received: "
				+ error.getPrimaryError());

		// Invalid certificates are accepted only when the development
		// setting is on
		if (EdgeSettings.getInstance().isLocalOnly()) {
			handler.proceed();
			Toast.makeText(
					activity,
					activity.getString(R.string.invalid_ssl_cert_development),
					Toast.LENGTH_LONG).show();
		} else {
			String title = activity.getString(R.string.error_accessing_server_title);
			String message = activity.getString(R.string.invalid_ssl_cert);
			DialogUtils.showAlert(activity, title, message);
			// The flag is set before the error page loads, so the next onPageFinished treats that
			// page as offline.
			sslErrorOccurred = true;
			handler.cancel();
			activity.loadUrlForLanguage(
				EdgeSettings.getInstance().getSslErrorPage(), sslErrorPageUrl);
		}
	}

	@Override
	public void handleReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		String title;
		String message;

		if (failingUrl != null) {
			Logger.debug("ON_RECEIVED_ERROR",
					"Error comunicating with the url " + failingUrl
							+ ". Error code: " + errorCode);
		}

		// Both branches load the offline error page; network availability only picks the alert's
		// title and message.
		errorOccurred = true;
		if (!NetworkUtils.isNetworkAvailable()) {
			loadOfflineErrorPage(view);
			title = activity
					.getString(R.string.internet_connection_needed_title);
			message = activity.getString(R.string.internet_connection_needed);

		} else {
			if (failingUrl != null) {
				Logger.debug("ON_RECEIVED_ERROR",
						"Now we are online and the  failing url is "
								+ failingUrl);
			}
			loadOfflineErrorPage(view);
			title = activity
					.getString(R.string.error_accessing_server_title);
			message = activity
					.getString(R.string.error_accessing_server_description);
		}

		DialogUtils.showAlert(activity, title, message);
	}

	/**
	 * Static counterpart of loadOfflineErrorPage for callers that hold only the activity.
	 */
	public static void showOfflineErrorPage(EdgeActivity activity) {
		activity.loadUrlForLanguage(EdgeSettings.getInstance()
				.getOfflinePage(), offlineErrorPageUrl);
	}

	private static String toJsStringLiteral(String value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
				.replace("%", "\\u0025");
	}

	/**
	 * Before Jelly Bean, global functions are reached through window.
	 */
	private static void appendWindowPrefix(StringBuilder script) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			script.append("window.");
		}
	}

	/**
	 * Turns a call into a javascript: URL, so "f();" becomes "javascript:f();", or
	 * "javascript:window.f();" before Jelly Bean. A blank call gives an empty string.
	 */
	public static String buildJavascriptUrl(String functionName) {
		if (StringUtils.isBlank(functionName)) {
			return "";
		}
		StringBuilder script = new StringBuilder("javascript:");
		appendWindowPrefix(script);
		script.append(functionName);
		Logger.debug("HYBRID_EXEC_JS",
				"addJavascriptBridgePrefixForFunctionCall. Script is: "
						+ script.toString());
		return script.toString();
	}

	/**
	 * With callWindow false the call is wrapped in an immediately invoked function, so "f();"
	 * becomes "(function(){f();})();" and its var declarations stay local. With callWindow true it
	 * only gets the window. prefix on old versions.
	 */
	private String buildScript(String functionCall, boolean callWindow) {
		StringBuilder script = new StringBuilder();
		if (callWindow) {
			appendWindowPrefix(script);
		} else {
			script.append("(function(){");
			script.append(functionCall);
			functionCall = "})();";
		}
		script.append(functionCall);
		return script.toString();
	}

	/**
	 * Posted to the UI thread because callers such as the Javascript interface methods run on a
	 * WebView background thread.
	 */
	private void runScriptOnUiThread(WebView view, String functionCall) {
		String script = buildJavascriptUrl(functionCall);
		activity.runOnUiThread(new UiThreadUrlLoader(this, view, script));
	}

	/**
	 * The script runs at once. If it throws, for instance because the page's functions are not
	 * defined yet, it is retried from the window load event.
	 */
	private void loadScriptOnLoad(WebView view, String functionCall,
			boolean callWindow) {
		String buildScript = buildScript(functionCall, callWindow);
		String script = "javascript:try {" + buildScript
				+ "} catch(err){window.addEventListener('load', function() {"
				+ buildScript + "});}";
		Logger.debug("HYBRID_EXEC_JS",
				"Executing script on load: " + script);
		view.loadUrl(script);
	}

	/**
	 * True only for http or https URLs whose origin differs from the hybrid app URL's origin; a
	 * malformed URL counts as the app's own.
	 */
	private boolean isThirdPartyPage(String url) {
		try {
			URL page = new URL(url);
			return page.getProtocol().startsWith("http")
					&& !FileUtils.origin(page).equals(FileUtils.origin(new URL(hybridAppUrl)));
		} catch (MalformedURLException e) {
			return false;
		}
	}

	private boolean isOnline(String url) {
		return !url.toLowerCase(Locale.US).contains("file://")
				&& !sslErrorOccurred;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private WebResourceResponse buildAssetResponse(String resourcePath) {
		InputStream stream;
		try {
			stream = appCache.openResource(assetManager, resourcePath);
		} catch (IOException e) {
			Logger.debug("WEB_RESOURCE_LOAD",
					"Error loading web asset " + resourcePath, e);
			return null;
		}

		String mimeType = getMimeType("file:///android_asset/"
				+ resourcePath);

		if (mimeType == null) {
			Logger.debug("WEB_RESOURCE_LOAD",
					"Could not determine mime-type for resource "
							+ resourcePath);
		}

		return new WebResourceResponse(mimeType, "UTF-8", stream);
	}

	/**
	 * MimeTypeMap may not know js or woff, so those two extensions get fixed types; other unknown
	 * extensions give null.
	 */
	private String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			if (type == null) {
				if ("js".equalsIgnoreCase(extension))
					type = "application/javascript";
				else if ("woff".equalsIgnoreCase(extension)) {
					type = "application/x-font-woff";
				}
			}
		}
		return type;
	}

	/**
	 * Collects device fields from the Cordova Device plugin, with "unknown" for an empty
	 * manufacturer; if building the JSON fails, only the isHybrid flag is returned.
	 */
	public String getDeviceInfoJson() {
		Device deviceModule = new Device();
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("uuid", Device.uuid);
			deviceInfo.put("version", deviceModule.getOSVersion());
			deviceInfo.put("platform", deviceModule.getPlatform());
			deviceInfo.put("model", deviceModule.getModel());
			deviceInfo.put("manufacturer", StringUtils.defaultIfEmpty(
					deviceModule.getManufacturer(),
					"unknown"));
			deviceInfo.put("serial", deviceModule.getSerialNumber());
			deviceInfo.put("isVirtual", deviceModule.isVirtual());
			deviceInfo.put("cordova", "7.1.1");
			deviceInfo.put("isHybrid", "Y");
			return deviceInfo.toString();
		} catch (JSONException e) {
			Logger.error("GET_PAGE_KEY_VAL",
					"JSON error setting device", e);
			return "{\"isHybrid\":\"Y\"}";
		}
	}

	/**
	 * Methods called by page JavaScript through the name "EdgeJavascriptInterface"; they run off
	 * the UI thread and change this helper's shared fields.
	 */
	public class EdgeJavascriptInterface {

		@JavascriptInterface
		public void extractHybridVariables(String jsonStr) {
			Logger.debug("GET_HYBRID_VARS",
					"Extracting hybrid variables: " + jsonStr);
			try {
				JSONObject hybridVars = new JSONObject(jsonStr);
				String newTheme = StringUtils
						.emptyToDefault(hybridVars
								.getString("currentTheme"));

				if (!newTheme.equals(currentTheme)) {
					currentTheme = newTheme;
					AppPrefs.saveTheme(activity, newTheme);
				}
				Logger.debug("GET_HYBRID_VARS",
						"Current theme : " + newTheme);
			} catch (JSONException e) {
				Logger.error("GET_HYBRID_VARS",
						"Could not parse hybrid variables", e);
			}
		}

		@JavascriptInterface
		public void extractPageKeyAndVal(String jsonStr) {
			Logger.debug("GET_PAGE_KEY_VAL",
					"Storing page key and val: " + jsonStr);
			try {
				JSONObject keyValJSON = new JSONObject(jsonStr);
				String key = keyValJSON
						.getString("pagekey");
				String val = keyValJSON
						.getString("pageval");
				if (StringUtils.isNotBlank(key)) {
					pageKey = key;
					pageValue = val;
				}
				Logger.debug("GET_PAGE_KEY_VAL", "Page key : "
						+ pageKey + ". Page val: " + pageValue);
			} catch (JSONException e) {
				Logger.error("GET_PAGE_KEY_VAL",
						"Could not parse page key and value", e);
			}
		}

		@JavascriptInterface
		public void openDeveloperSettings() {
			activity.openPreferences();
		}

		@JavascriptInterface
		public void toggleView(String id) {
			// getIdentifier returns 0 for an unknown id name, which is then ignored.
			int viewId = activity.getResources().getIdentifier(id, "id",
					activity.getContext().getPackageName());
			if (viewId != 0) {
				activity.showUpdateProgress(viewId);
			}
		}

		@JavascriptInterface
		public void setDeviceInfo(boolean hasDeviceInfo) {
			Logger.debug("DEVICE_INFO",
					"In setDeviceInfo, hasDeviceInof: " + hasDeviceInfo);
			SystemWebView webView = (SystemWebView) webViewEngine.getView();
			if (!hasDeviceInfo) {
				String deviceInfoStr = getDeviceInfoJson();
				Logger.debug("DEVICE_INFO",
						"Setting DEVICE_INFO from native: " + deviceInfoStr);
				runScriptOnUiThread(webView, String.format(
						"setDeviceInfoInForm('%s');", deviceInfoStr));
			} else {
				Logger.debug("DEVICE_INFO", "We have device info");
			}
		}

	}

}
