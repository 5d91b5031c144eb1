/*
 * String helpers for URLs: turn a URL into a resource path under a cache's base URL, add query
 * parameters, and trim or count path segments.
 */
package com.fendenor.edgehybrid.util;

import android.net.Uri;

import com.fendenor.edgehybrid.cache.ResourceCache;

import java.util.List;

public class UrlUtils {

	public static String extractResourcePath(ResourceCache cache, String url, int partsInEdgeUrl) {
		boolean isBaseUrlAtStart = url.indexOf(cache.getBaseUrl()) == 0;
		int noOfPartsInBaseUrl = cache.getPathSegmentCount();
		List<String> segments = Uri.parse(url).getPathSegments();

		StringBuilder sb = new StringBuilder();
		boolean writing = false;
		if (segments.size() == 0) {
			Logger.debug("WEB_RESOURCE_LOAD", "getResourcePathInAppStorage returned null. Params url: " + url + ", noOfPartsInEdgeUrl: " + partsInEdgeUrl);
			return null;
		}
		// Both skips test the same index, so the larger of the two counts wins; e.g. for segments
		// [a, b, c, d.js], a matching base with one segment and partsInEdgeUrl 3, indexes 0 and 1
		// are skipped, giving "c/d.js".
		for (int i = 0; i < segments.size(); i++) {
			if (isBaseUrlAtStart && i < noOfPartsInBaseUrl)
				continue;
			if (i < partsInEdgeUrl - 1)
				continue;
			if (writing)
				sb.append("/");
			sb.append(segments.get(i));
			writing = true;
		}
		return sb.toString();
	}

	public static String normalizeUrl(String url) {
		Uri uri = Uri.parse(url);
		return uri.buildUpon().path(uri.getPath()).build().toString();
	}

	/**
	 * Join url with a name=value parameter separated by '?' or '&'.
	 * 
	 * @param url
	 * @param name
	 * @param value
	 */
	public static String appendQueryParam(String url, String name, String value) {
		// A '?' anywhere after the first character switches the separator to '&'; the name and
		// value are inserted as given.
		return String.format("%s%s%s=%s", url, (url.indexOf("?") > 0) ? "&" : "?", name, value);
	}

	/**
	 * Get parent path excluding last segment
	 * 
	 * @param path
	 */
	public static String parentPath(String path) {
		// Get parent path by removing last segment
		int pos = path.lastIndexOf('/');
		// A path with no slash, or with a slash only at index 0, is returned unchanged, e.g. "/a"
		// stays "/a".
		if (pos > 0)
			return path.substring(0, pos);
		else
			return path;
	}

	public static int countPathSegments(String url) {
		Uri uri = Uri.parse(url);
		List<String> segments = uri.getPathSegments();
		return segments.size();
	}
	
	

}
