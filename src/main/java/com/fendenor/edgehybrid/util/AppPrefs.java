package com.fendenor.edgehybrid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fendenor.edgehybrid.EdgeSettings;

import java.util.Locale;

/**
 * Methods for getting and setting user preference values from the system Settings app. In local-only mode, the
 * stored server URLs override the configured ones.
 *
 */
public class AppPrefs {

	/**
	 * The system's phone setting for the language
	 */
	public static String systemLanguage() {
		Configuration config = Resources.getSystem().getConfiguration();
		return config.locale.getLanguage();
	}

	/**
	 * Apply the selected language, used at app startup to assign the language for the various messages which the OS components will use.
	 * @param context The application's context
	 */
	public static void applyLocale(Context context) {
		String lang = AppPrefs.getUserLanguage(context);

		Locale locale;
		Configuration config = context.getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Android 5.0+ approved method
			locale = Locale.forLanguageTag(lang);
		} else {
			// This method should only be used as a last resort below Lollipop
			// because of the recommended good practice above.
			locale = new Locale(lang);
			Character delim = null;
			if (lang.contains("-"))				
				delim = '-'; // e.g. en-GB => en, GB
			else if (lang.contains("_"))
				delim = '_'; // i.e. en_GB => en, GB
			if (delim != null) {
				// Usual case is xx-yy i.e. ISO 639-1 language followed by ISO 3166-1 country
				try {
					String language = lang.substring(0, lang.indexOf(delim));
					String country = lang.substring(lang.indexOf(delim) + 1, lang.length());
					locale = new Locale(language, country);
				} catch (Exception e) {
					// NOOP - Leave the default locale
				}
			}
		}
		config.locale = locale;
		Locale.setDefault(locale); // Harmless to call this repeatedly
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/**
	 * Track the last version installed by the user, used to detect if updates are needed.
	 * @param context The application's context.
	 * @param settings The app's EdgeSettings singleton
	 */
	private static void updateStoredVersion(Context context, EdgeSettings settings) {
		String ourVersion = settings.getVersion();
		String lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_VERSION_KEY, null);
		boolean update = !VersionUtils.isValidVersion(lastVersion) || (VersionUtils.compareVersions(ourVersion, lastVersion) > 0);
		if (update) {
			putString(context, PREF_VERSION_KEY, ourVersion);
		}
	}

	/**
	 * Save the theme selected for the app.
	 * @param context The application's context.
	 * @param theme The theme name
	 */
	public static void saveTheme(Context context, String theme) {
		putString(context, THEME_KEY, StringUtils.emptyToDefault(theme));
	}

	/**
	 * Save the content version of an installed update, which getVersionName then gives.
	 * @param context The application's context.
	 * @param version The update's version
	 */
	public static void saveVersionName(Context context, String version) {
		putString(context, PREF_VERSION_KEY, version);
	}

	/**
	 * Save value if it isn't already set (blank)
	 */
	private static void putIfBlank(Context context, String key, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (StringUtils.isBlank(preferences.getString(key, null))) {
			preferences.edit().putString(key, value).commit();
		}
	}
	/**
	 * Get the theme selected for the app.
	 * @param context The application's context.
	 * @return The theme name, or empty if none was saved
	 */
	public static String getTheme(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(AppPrefs.THEME_KEY, "");
	}

	/**
	 * Save well-known values at application start-up if they are blank.
	 * @param context The application's context.
	 */
	public static void resetPreferences(Context context) {

		EdgeSettings settings = EdgeSettings.getInstance();

		// Set to use the system's setting, which we'll fetch separately.
		putIfBlank(context, LANGUAGE_KEY, AppPrefs.USE_SYSTEM_LANGUAGE);

		// The default is no theme selected, if none selected by the user
		putIfBlank(context, THEME_KEY, "");

		updateStoredVersion(context, settings);

		// Local development specific values
		if (settings.isLocalOnly()) {
			// Edge Server URL
			putIfBlank(context, EDGE_SERVER_URL_KEY, settings.getServerUrl());
			putIfBlank(context, EDGE_UPDATE_URL_KEY, settings.getMobileUpdateUrl());
		}
	}

	/**
	 * Get the selected language - either the value from the system or a value selected by the user, as appropriate
	 * @param context The application's context
	 */
	public static String getUserLanguage(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = preferences.getString(LANGUAGE_KEY, null);
		if (StringUtils.isBlank(lang) || USE_SYSTEM_LANGUAGE.equals(lang)) {
			lang = AppPrefs.systemLanguage();
		}
		return lang;
	}

	/**
	 * Get the user's selected language, resolved to an Edge language code if Edge is being used.
	 * @param context The application's context.
	 * @return Edge language code
	 */
	public static String resolveLanguage(Context context) {
		String language = AppPrefs.getUserLanguage(context);
		EdgeSettings settings = EdgeSettings.getInstance();
		return settings.getLocalizedString(language);
	}

	/**
	 * Get the content version stored for checking release versions of Edge content.
	 * @param context The application's context.
	 */
	public static String getVersionName(Context context) {
		EdgeSettings settings = EdgeSettings.getInstance();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String versionName = preferences.getString(PREF_VERSION_KEY, null);
		if (StringUtils.isBlank(versionName))
			versionName = settings.getVersion();
		return versionName;
	}


	/**
	 * In local-only mode, use the Edge URL from Android Settings if one is set;
	 * otherwise use the configured server URL.
	 *
	 * @param context The application's context.
	 * @return The server URL as a string.
	 */
	public static String getEdgeUrl(Context context) {
		EdgeSettings settings = EdgeSettings.getInstance();
		if (settings.isLocalOnly()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String url = preferences.getString(EDGE_SERVER_URL_KEY, null);
			if (StringUtils.isNotBlank(url))
				return url;
		}
		return settings.getServerUrl();
	}

	/**
	 * In local-only mode, use the Edge Update URL from Android Settings if one is set;
	 * otherwise use the configured update URL.
	 *
	 * @param context The application's context.
	 * @return The update URL.
	 */
	public static String getUpdateUrl(Context context) {
		EdgeSettings settings = EdgeSettings.getInstance();
		if (settings.isLocalOnly()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String url = preferences.getString(EDGE_UPDATE_URL_KEY, null);
			if (StringUtils.isNotBlank(url))
				return url;
		}
		return settings.getMobileUpdateUrl();

	}
	/**
	 * @return True if the app is set to localOnly for development, else false
	 */
	public static boolean isEdgeEnabled() {
		EdgeSettings settings = EdgeSettings.getInstance();
		return settings.isLocalOnly();
	}

	/**
	 * Allow the app cache to be skipped if the hostapp is configured as "localOnly"
	 * @param context The application's context.
	 * @return True to skip the app cache, else false
	 */
	public static boolean isSkipAppCache(Context context) {
		EdgeSettings settings = EdgeSettings.getInstance();
		if (settings.isLocalOnly()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			return preferences.getBoolean(SKIP_APP_CACHE_KEY, false);
		} else {
			return false;
		}
	}

	public static boolean hasMultipleServers() {
		EdgeSettings settings = EdgeSettings.getInstance();
		return settings.getLanguageAliases().length > 1;
	}

	public static boolean needsUpdate(Context context) {
		String ourVersion = EdgeSettings.getInstance().getVersion();
		String lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_VERSION_KEY, null);
		return !VersionUtils.isValidVersion(lastVersion) || (VersionUtils.compareVersions(ourVersion, lastVersion) == 1); // upgrade = ourVersion > lastVersion
	}
	private static void putString(Context context, String key, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString(key, value).commit();
	}
	public static final String USE_SYSTEM_LANGUAGE = "USE_PHONE_LANGUAGE";
	
	public static final String LANGUAGE_KEY = "pref_userLanguage";
	public static final String THEME_KEY = "pref_currentTheme";
	public static final String EDGE_SERVER_URL_KEY = "pref_edgeURL";
	public static final String EDGE_UPDATE_URL_KEY = "pref_edgeUpdateURL";
	public static final String SKIP_APP_CACHE_KEY = "pref_edgeSkipAppCache";
	public static final String PREF_VERSION_KEY = "pref_versionName";
}
