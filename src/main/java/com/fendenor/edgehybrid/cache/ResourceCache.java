package com.fendenor.edgehybrid.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.fendenor.edgehybrid.util.DownloadResult;
import com.fendenor.edgehybrid.util.FileUtils;
import com.fendenor.edgehybrid.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads web assets into internal storage of the application.
 */
public class ResourceCache {
	/**
	 * Maps a request key to its path relative to webResources. In this class every entry's key and
	 * value are the same string.
	 */
	private Map<String, String> cachedFiles = new HashMap<String, String>();
	private Map<String, String> pendingFiles = new HashMap<String, String>();

	/** The base URL that will be used for all file resource access. */
	private String baseUrl;

	/** The base Path that will be used for file access. */
	private String basePath;

	/** The number of segment that the base URL has. */
	private int pathSegmentCount;

	private Context context;

	// singleton instance
	private static ResourceCache instance;

	private ResourceCache(Context context) {
		this.context = context;
	}

	/**
	 * Only the first caller's context is kept; contexts passed later are ignored.
	 */
	public static synchronized ResourceCache getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceCache(context);
			instance.loadCacheMap();
		}

		return instance;
	}

	/**
	 * Copies assets into the application internal storage.
	 */
	private void loadAssetsIntoStorage(Context context) {
		AssetManager assets = context.getAssets();
		BufferedReader reader = null;
		try {
			// A null list (missing, unreadable or over 1 MiB) returns before copying or saving,
			// leaving the map empty after reset.
			byte[] cachedFileList = readCachedFileList();
			if (cachedFileList == null) {
				return;
			}

			reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(cachedFileList)));
			// One relative path per line, used as both key and value. A blank line becomes an
			// empty key.
			for (String line; (line = reader.readLine()) != null;) {
				cachedFiles.put(line, line);
			}
		} catch (IOException e1) {
			Logger.error("WEB_RESOURCE_LOAD", "Error initializing local storage", e1);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.warn("WEB_RESOURCE_LOAD",
							"Error closing the file cachedFiles.txt", e);
				}
			}
		}
		
		// The map is saved only after the copy succeeds. If the copy throws, no map file is
		// written and the next start reloads from assets.
		try {
			FileUtils.copyAssets(assets, context, "webResources",
					cachedFiles.keySet());
			saveCacheMap();
		} catch (IOException e) {
			Logger.error("WEB_RESOURCE_LOAD",
					"Error copying assets to internal storage", e);
		}
	}
	
	/**
	 * Creates a cache map based on saved map file.
	 */
	@SuppressWarnings("unchecked")
	private void loadCacheMap() {
		try {
			// initialize the paths of the files to load
			basePath = context.getFilesDir() + "/webResources/";
			baseUrl = "file://" + basePath;
			pathSegmentCount = Uri.parse(baseUrl).getPathSegments().size();
			// get the map of files from internal storage
			cachedFiles = (Map<String, String>) FileUtils.readObject(context,
					"webResources/cachedFiles.map");
			Logger.debug("WEB_RESOURCE_LOAD", "Found file cachedFiles.map!");
		} catch (Exception e) {
			Logger.debug("WEB_RESOURCE_LOAD", "Cache file map could not be loaded");
			loadAssetsIntoStorage(context);
		}
	}

	/**
	 * Reads the list of files to be cached from the file in the assets.
	 * 
	 * @return The bytes read from the file with the list of files to cache.
	 */
	private byte[] readCachedFileList() {
		AssetManager assets = context.getAssets();
		InputStream is = null;
		ByteArrayOutputStream buffer = null;
		try {
			byte chunk[] = new byte[8192];
			buffer = new ByteArrayOutputStream();
			is = assets.open("webResources/cachedFiles.txt");
			int chunkSize;
			int total = 0;
			while ((chunkSize = is.read(chunk)) != -1) {
				total += chunkSize;
				// The limit is 1048576 = 1024 × 1024 bytes. It is checked before writing, so the
				// chunk that crosses it is rejected.
				if (total > 1048576) {
					Logger.error("WEB_RESOURCE_LOAD",
							"Error initializing local storage - the cachedFiles.txt "
									+ "exceeds the maximum allowed size: "
									+ "1048576 bytes");
					
					return null;
				}
				
				buffer.write(chunk, 0, chunkSize);
			}
		} catch (IOException e1) {
			Logger.error("WEB_RESOURCE_LOAD", "Error initializing local storage", e1);
			return null;
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
				}
			}
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		// Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here
		// after the finally block.
		return buffer.toByteArray();
	}

	/**
	 * Saves the current map of cached resources to a file.
	 */
	private void saveCacheMap() {
		File outDir = FileUtils.ensureDir(context, "webResources", null);
		File cachedFileMap = new File(outDir, "cachedFiles.map");
		ObjectOutputStream oos = null;
		try {
			cachedFileMap.createNewFile();
			// FileOutputStream truncates any existing map, so the whole map is rewritten each
			// time.
			oos = new ObjectOutputStream(new FileOutputStream(cachedFileMap));
			oos.writeObject(cachedFiles);
		} catch (IOException e) {
			Logger.error("WEB_RESOURCE_LOAD", "Could not serialize the resouce map", e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Logger.warn("WEB_RESOURCE_LOAD", "Could not close the resource map",
							e);
				}
			}
		}
	}

	/**
	 * Downloads a file from the server and stores it temporarily.
	 * 
	 * @param baseUrl
	 *            The base server from where to download files.
	 * @param filePath
	 *            The download file path (relative to the applications base URL).
	 * @return The result of the file download.
	 */
	public DownloadResult downloadFile(String baseUrl, String filePath) {
		Logger.debug("CHECK_EDGE_UPDATE", "Received file to download " + filePath);
		// create the directory structure for the downloaded file.
		String[] pathSegments = FileUtils.parentSegments(filePath);
		File tempFolder = FileUtils.ensureDir(context, "tempUpdates", null);
		// Checked before any directory is created, so a path containing ".." cannot create folders
		// or write outside tempUpdates.
		if (!isWithin(tempFolder, filePath)) {
			Logger.error("CHECK_EDGE_UPDATE", "Invalid file path " + filePath);
			return DownloadResult.ERROR;
		}

		File filePathDir = FileUtils.ensureDirs(context, pathSegments, tempFolder);
		String fileUrl = baseUrl + "/" + filePath;

		try {
			DownloadResult result = FileUtils.downloadFile(context, fileUrl, filePathDir, true);
			if (result == DownloadResult.NOTFOUND) {
				// Do nothing if file is not in server. This means that it was deleted on the
				// server app and shouldn't be copied locally.
				Logger.debug("CHECK_EDGE_UPDATE", "File " + filePath
						+ " not found on server. Ignoring this, because the file might have " +
						"been removed from the server app.");
			}
			
			// NOTFOUND is passed back unchanged; it is only logged here.
			return result;
		} catch (Exception e) {
			Logger.debug("CHECK_EDGE_UPDATE", "Error downloading file " + fileUrl, e);
			return DownloadResult.ERROR;
		}
	}

	/**
	 * Creates an open stream for requesting file resources.
	 * 
	 * @param assets
	 *            The asset manager.
	 * @param url
	 *            The requested url.
	 * @return An open stream to read the file if it's a valid web resource.
	 * @throws FileNotFoundException
	 *             if the resource cant be found.
	 */
	public InputStream openResource(AssetManager assets, String url)
			throws FileNotFoundException {
		// load the filename from the cache map
		String file = cachedFiles.get(url);
		if (file == null) {
			// A URL that is not in the map gives null, not an exception.
			return null;
		} else {
			return FileUtils
					.openFile(context, "webResources" + File.separator + file);
		}
	}

	/**
	 * Creates a Path for requesting file resources.
	 * 
	 * @param url
	 *            The requested url.
	 * @return The file URL of the cached resource, or <code>null</code> if it is not cached.
	 */
	public String getLocalPath(String url) {
		// load the filename from the cache map
		String file = cachedFiles.get(url);
		if (file == null) {
			return null;
		} else {
			File cachedResourceFile = new File(basePath + file);
			// An entry whose file is gone from disk also gives null.
			if (cachedResourceFile.exists()) {
				return "file://" + cachedResourceFile.getAbsolutePath();
			} else {
				return null;
			}
		}
	}

	public void clearTempUpdates() {
		FileUtils.deleteRecursive(FileUtils.ensureDir(context, "tempUpdates", null), false);
	}

	/**
	 * Moves the update from the temporary location to the main location linked to the cache map.
	 * 
	 * @param files
	 *            The list of files contained in the update.
	 * @return <code>true</code> if the update was successful.
	 */
	public boolean commitUpdates(List<String> files) {
		boolean allSuccessful = true;
		List<String> failedFiles = new ArrayList<String>();
		for (String filePath : files) {
			Logger.debug("CHECK_EDGE_UPDATE", "Moving from temp dir file " + filePath);
			String key = filePath;
			// 15 is the length of "hybrid/offline/". For example, "hybrid/offline/js/app.js" is
			// cached under the key "js/app.js", while the temp file is still found under the full
			// path.
			if (filePath.indexOf("hybrid/offline/") == 0) {
				key = filePath.substring(15);
				Logger.debug("CHECK_EDGE_UPDATE", "Changing cache key for file " + 
						filePath + " to " + key);
			}

			String[] pathSegments = FileUtils.parentSegments(key);
			String[] fileSegments = FileUtils.parentSegments(filePath);
			File cacheFolder = FileUtils.ensureDir(context, "webResources", null);
			File updateFolder = FileUtils.ensureDir(context, "tempUpdates", null);
			// Each path is checked against its own base. A failing file is recorded and skipped,
			// and the others still move.
			if (!isWithin(cacheFolder, key) || !isWithin(updateFolder, filePath)) {
				allSuccessful = false;
				failedFiles.add(filePath);
				continue;
			}

			File cachedFilePathDir = FileUtils.ensureDirs(context, pathSegments, cacheFolder);
			File updateFilePath = FileUtils.ensureDirs(context, fileSegments, updateFolder);
			String updateFileName = FileUtils.fileName(filePath);
			File updateFile = new File(updateFilePath + File.separator + updateFileName);
			File cachedFile = new File(cachedFilePathDir, updateFileName);
			// The map entry is added only after a successful move, so it never points at a file
			// that was not moved.
			if (updateFile.renameTo(cachedFile)) {
				cachedFiles.put(key, key);
			} else {
				allSuccessful = false;
				failedFiles.add(filePath);
			}
		}

		if (!allSuccessful) {
			Logger.error("CHECK_EDGE_UPDATE",
					"Failed to move the following cached files from temp dir: "
							+ Arrays.toString(failedFiles.toArray()));
		}

		// Saved even after partial failure so the files that did move persist.
		saveCacheMap();
		return allSuccessful;
	}

	/**
	 * Checks that a relative path resolves to a location inside the given directory.
	 */
	private static boolean isWithin(File baseDir, String relativePath) {
		try {
			// The separator is appended so a sibling such as "webResourcesX" does not match. The
			// base itself resolves without that separator, so an empty path is rejected.
			String base = baseDir.getCanonicalPath() + File.separator;
			return new File(baseDir, relativePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gets the base URL that will be used for all file resource access.
	 * 
	 * @return The base URL that will be used for all file resource access.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Checks if the resource is cached.
	 * 
	 * @return <code>true</code> if the resource is cached.
	 */
	public boolean isCached(String resourceUrl) {
		return cachedFiles.containsKey(resourceUrl);
	}

	/**
	 * Gets the number of segments that the base URL has.
	 * 
	 * @return The number of segments that the base URL has.
	 */
	public int getPathSegmentCount() {
		return pathSegmentCount;
	}

	/**
	 * Resets the cache. This clears the cache map and reloads it from the files listed in the
	 * assets.
	 */
	public void reset() {
		// Cleared first so entries not in the asset list do not survive. If the list cannot be
		// read, the map stays empty and is not saved.
		cachedFiles.clear();
		loadAssetsIntoStorage(context);
	}
}
