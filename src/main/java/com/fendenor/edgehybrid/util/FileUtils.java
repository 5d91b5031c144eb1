package com.fendenor.edgehybrid.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.fendenor.edgehybrid.EdgeSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Utility methods related to file I/O.
 * 
 */
public class FileUtils {

	/**
	 * Download a file to the application's own storage space.
	 * 
	 * @param context
	 *            The application's context.
	 * @param url
	 *            URL of the file to download.
	 * @param parent
	 *            The directory to download into.
	 * @param overwrite
	 *            Overwrite the file if the file exists.
	 * @return OK if downloaded or already present, NOTFOUND if the server answered 404.
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	
	public static DownloadResult downloadFile(Context context, String url, File parent, boolean overwrite) 
			throws IOException, URISyntaxException {
		File file = new File(parent, fileName(url));

		// Do not overwrite
		if (file.exists() && !overwrite)
			return DownloadResult.OK;
		
		return fetchToFile(parseUrl(url), file);
	}

	private static DownloadResult fetchToFile(URL url, File file) throws IOException 
	{
		FileOutputStream out = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		boolean complete = false;
		try {
			out = new FileOutputStream(file);
			if (url.getProtocol().toLowerCase().equals("https")) {
				boolean developmentMode = EdgeSettings.getInstance().isLocalOnly();
				if (developmentMode) {
					SslUtils.installTrustManager();
				}
				HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
				if (developmentMode) {
					SslUtils.verifyHostnames(httpsConn);
				}
				conn = httpsConn;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setConnectTimeout(30000);//30 seconds
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Origin", origin(url));
			conn.setRequestProperty("User-Agent", userAgent(url));
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			complete = true;
			return DownloadResult.OK;
		
		} catch(FileNotFoundException f) {
			if (conn != null && conn.getResponseCode() == 404)
				return DownloadResult.NOTFOUND;
			else
				throw f;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.warn("DOWNLOAD_FILE", "Could not close the connection's input stream when downloading from URL " + url.toString());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.warn("DOWNLOAD_FILE", "Could not close output stream after downloading from URL " + url.toString());
				}
			}
			if (!complete) {
				// no empty or partial file is left behind
				file.delete();
			}
		}
	}

	/**
	 * Ensure the directory structure exists
	 * 
	 * @param context
	 *            The application's context
	 * @param segments
	 *            The directory structure, one element for each sub-directory.
	 * @param parent
	 *            The parent file for the first segment
	 */
	public static File ensureDirs(Context context, String[] segments, File parent) {
		File p = parent;
		for (String s : segments) {
			p = ensureDir(context, s, p);
		}
		return p;
	}

	/**
	 * Ensure the directory exists, and create it if not
	 * 
	 * @param context
	 *            The application's context
	 * @param segment
	 *            The directory name
	 * @param parent
	 *            The parent file, or null for the app's own file store
	 */
	public static File ensureDir(Context context, String segment, File parent) {
		File file;
		if (parent != null) {
			file = new File(parent, segment);
		} else {
			file = context.getFileStreamPath(segment);
		}
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	/**
	 * Delete a file, or the files below a directory recursively.
	 * 
	 * @param file
	 *            The file or directory to delete
	 * @param deleteDirectories
	 *            Also delete the directories themselves, not only their files
	 */
	public static void deleteRecursive(File file, boolean deleteDirectories) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children) {
				deleteRecursive(child, deleteDirectories);
			}
			if (!deleteDirectories) {
				return;
			}
		}
		file.delete();
	}

	/**
	 * Copy list of files from Android application bundle to the app's own
	 * storage space
	 * 
	 * @param assets
	 *            Android AssetManager for access to application bundle
	 * @param context
	 *            The application's context
	 * @param root
	 *            Name of application bundle sub-folder to copy from
	 * @param resources
	 *            Set of application bundle file names to copy
	 */
	public static void copyAssets(AssetManager assets, Context context, String root, Set<String> resources)
			throws IOException {
		String prefix = "";
		if (StringUtils.isNotBlank(root))
			prefix += root + "/"; 
		File rootDir = ensureDir(context, StringUtils.emptyToDefault(root), null);
		for (String path : resources) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = assets.open(prefix + path);
				File outputDir = ensureDirs(context, FileUtils.parentSegments(path), rootDir);
				String fileName = FileUtils.fileName(path);
				File outputFile = new File(outputDir, fileName);
				if (outputFile.exists())
					outputFile.delete();
				out = new FileOutputStream(outputFile);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.flush();
			} catch (IOException e) {
				Logger.error("CHECK_EDGE_UPDATE", "Failed to copy asset file: " + path, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// NOOP
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// NOOP
					}
				}
			}
		}
	}

	/**
	 * Open an input stream for a file in the application's own file store
	 * 
	 * @param context
	 *            The application's context
	 * @param path
	 *            Path and filename relative to the application's files directory
	 */
	public static InputStream openFile(Context context, String path) throws FileNotFoundException {
		File file = new File(context.getFilesDir() + File.separator + path);
		return new FileInputStream(file);
	}

	public static String origin(URL url) {
		try {
			String protocol = url.getProtocol();
			String domain = url.getHost();
			String result = protocol + "://" + domain;
			int port = url.getPort();
			if (port > 0) {
				result += ":" + port;
			}
			return result;
		} catch (Exception e) {
			return url.getProtocol() + "://UxpSmartHybrid";
		}
	}

	public static String userAgent(URL url) {
		EdgeSettings settings = EdgeSettings.getInstance();
		String appVersion = settings.getVersion();
		String defaultAgent = "UxpSmartHybrid/" + appVersion + " (Android)";
		String systemAgent = System.getProperty("http.agent");
		return StringUtils.defaultIfEmpty(systemAgent, defaultAgent);
	}

	public static String[] parentSegments(String path) {
		String[] segments = path.split("[/]");
		if (segments.length <= 1)
			return new String[] {};
		String[] result = new String[segments.length - 1];
		for (int i = 0; i < segments.length - 1; i++) {
			result[i] = segments[i];
		}
		return result;
	}

	public static String fileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1, path.length());
	}

	public static URL parseUrl(String url) throws MalformedURLException, URISyntaxException {
		URL urlObj = new URL(url);
		URI uriObj = new URI(urlObj.getProtocol(), urlObj.getUserInfo(), urlObj.getHost(), urlObj.getPort(), urlObj.getPath(), urlObj.getQuery(), urlObj.getRef());
		return uriObj.toURL();
	}

	/**
	 * Read any serialized object from disk
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object readObject(Context context, String fileName) throws IOException, ClassNotFoundException {
		ObjectInputStream objectIn = null;
		Object object = null;
		try {
			File file = new File(context.getFilesDir() + File.separator + fileName);
			objectIn = new ObjectInputStream(new FileInputStream(file));
			object = objectIn.readObject();
		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (Exception e) {
			Logger.error("READ_OBJECT", "Could not read serialized object", e);
			throw e;
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
					Logger.warn("READ_OBJECT", "Could not close serialized object's stream", e);
				}
			}
		}
		return object;
	}

}
