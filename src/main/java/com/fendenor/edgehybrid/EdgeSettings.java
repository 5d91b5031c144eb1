package com.fendenor.edgehybrid;

import android.annotation.SuppressLint;

import com.mcbbank.mcbapps.R;
import com.fendenor.edgehybrid.util.Logger;
import com.fendenor.edgehybrid.util.AppPrefs;
import com.fendenor.edgehybrid.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class holds the configuration of the application.
 */
public class EdgeSettings {
	private String serverUrl = "https://ibanking.bank.example/RetailBanking/servletcontroller";
	private String mobileUpdateUrl = "https://ibanking.bank.example/RetailBanking/mobileUpdate";

	private String version = "2.1";
	private boolean localOnly = false;
	private boolean offlineFlag = false;
	private boolean offlineEnabled = true; 
	private String offlinePage = "OfflineEnabled_Offline.html";
	private String homePage = "";
	private String sslErrorPage = "OfflineEnabled_SSLError.html";
	private String jailBreakPage = "OfflineEnabled_JailBreak.html";
	private boolean debugMode = false;
	private String languageConfig = "mm,Burmese,mm;MM,Burmes,mm;";
	private Map<String, String> localizedStrings = new HashMap<String, String>();
	private String[] languageAliases;
	private String[] languageLabels;
	private boolean initialized = false;

	// singleton instance
	private static EdgeSettings instance;

	private EdgeSettings() {
	}

	/**
	 * Created and parsed on first use only; synchronized so two threads cannot each build and
	 * parse a separate instance.
	 */
	public static synchronized EdgeSettings getInstance() {
		if (instance == null) {
			instance = new EdgeSettings();
			instance.loadLanguages();
		}

		return instance;
	}

	/**
	 * Parse the languages from the languageConfig field into the languageAliases and languageLabels fields.
	 */
	@SuppressLint("DefaultLocale")
	private void loadLanguages() {
		StringTokenizer langTokenizer = new StringTokenizer(languageConfig,
				";");
		int tokenCount = langTokenizer.countTokens();
		// One extra slot is reserved for the phone-language entry. If no system language is
		// reported, that last slot stays null in both arrays.
		languageAliases = new String[tokenCount + 1];
		languageLabels = new String[tokenCount + 1];
		// Read once here, so a later change of system language is not seen by this singleton.
		String systemLang = AppPrefs.systemLanguage();

		for (int i = 0; langTokenizer.hasMoreTokens(); i++) {
			String localizedString = langTokenizer.nextToken();
			StringTokenizer langStrTokenizer = new StringTokenizer(
					localizedString, ",");
			// Each entry is "alias,language,label". A wrong field count is only logged; the entry
			// is not skipped.
			if (langStrTokenizer.countTokens() != 3) {
				Logger.error("LANGUAGE_PARSE",
						"Eror parsing language, alias and label for string: " + localizedString);
			}

			// Aliases are lower-cased, so duplicates collide. With the current config both entries
			// give alias "mm", so the arrays hold it twice (length 3), while the map keeps only
			// "Burmes", because the later put wins.
			String alias = langStrTokenizer.nextToken().toLowerCase().trim();
			languageAliases[i] = alias;
			String language = langStrTokenizer.nextToken().trim();
			localizedStrings.put(alias, language);
			String label = langStrTokenizer.nextToken().trim();
			// A label made only of spaces trims to blank and falls back to the alias's display
			// name in the device locale.
			if (StringUtils.isBlank(label)) {
				label = new Locale(alias).getDisplayLanguage();
			}

			languageLabels[i] = label;
		}

		// The phone-language choice is offered only when a system language is known, and maps to
		// that language's code.
		if (StringUtils.isNotBlank(systemLang)) {
			languageAliases[tokenCount] = "USE_PHONE_LANGUAGE";
			localizedStrings.put("USE_PHONE_LANGUAGE", systemLang);
			// Needs the application context to be available on the first getInstance call.
			languageLabels[tokenCount] = EdgeApplication.getAppContext().getString(
					R.string.use_device_language);
		}
	}

	/**
	 * Gets the local text for the given language alias.
	 * 
	 * @param alias
	 *            The language alias.
	 * @return The local text resolved for the language alias.
	 */
	public String getLocalizedString(String alias) {
		return StringUtils.defaultIfEmpty(localizedStrings.get(alias), alias);
	}

	/**
	 * Gets the URL to the Edge servlet configured in this instance of the application.
	 * 
	 * @return The URL to the Edge servlet.
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Gets the relative Path to the home page of the Web app.
	 * 
	 * @return The relative Path to the home page of the Web app.
	 */
	public String getHomePage() {
		return homePage;
	}

	/**
	 * Gets the file path of the HTML page to show when the app is offline.
	 * 
	 * @return The file path of the HTML page to show when the app is offline.
	 */
	public String getOfflinePage() {
		return offlinePage;
	}

	/**
	 * Gets the file path of the HTML page to show when the phone is rooted.
	 * 
	 * @return The file path of the HTML page to show when the phone is rooted.
	 */
	public String getJailBreakPage() {
		return jailBreakPage;
	}

	/**
	 * Gets the language aliases configured for the app.
	 * 
	 * @return The language aliases configured for the app.
	 */
	public String[] getLanguageAliases() {
		// Returns the shared array itself, so a change made by a caller is seen everywhere.
		// Indexes line up with getLanguageLabels.
		return languageAliases;
	}

	/**
	 * Gets the language labels configured for the app.
	 * 
	 * @return The language labels configured for the app.
	 */
	public String[] getLanguageLabels() {
		// Shared array, index-aligned with getLanguageAliases; the last entry may be null.
		return languageLabels;
	}

	/**
	 * Gets the file path of the HTML page to show on an SSL error.
	 * 
	 * @return The file path of the HTML page to show on an SSL error.
	 */
	public String getSslErrorPage() {
		return sslErrorPage;
	}

	/**
	 * Gets the current version of the app.
	 * 
	 * @return The current version of the app.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Checks if offline mode is enabled for the app.
	 * 
	 * @return Indication of whether offline mode is enabled.
	 */
	public boolean isOfflineEnabled() {
		return offlineEnabled;
	}

	/**
	 * Check if the application is in debug mode.
	 * 
	 * @return Indication of whether the application is in debug mode or not.
	 */
	public boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Check if the application is set to run locally only.
	 * 
	 * @return Indication of whether the application is in local mode.
	 */
	public boolean isLocalOnly() {
		return localOnly;
	}

	/**
	 * Checks if the configuration specifies a home page for the app.
	 * 
	 * @return Indication of whether the app has a home page configuration.
	 */
	public boolean hasHomePage() {
		return StringUtils.isNotBlank(homePage);
	}

	/**
	 * Checks if the app is offline.
	 * 
	 * @return Indication of whether the app is offline.
	 */
	public boolean isOfflineFlag() {
		return offlineFlag;
	}

	/**
	 * Checks if the app initialization is complete.
	 * 
	 * @return Indication of whether the app initialization is complete.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public String getMobileUpdateUrl() {
	
		return mobileUpdateUrl;
	}
}
