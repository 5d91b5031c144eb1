package com.fendenor.edgehybrid.util;

/**
 * Utilities for checking the release/version number string
 */
public class VersionUtils {

	/**
	 * Check if two version strings are in ascending, equal, or descending order.
	 * @param versionA a String representing a version.
	 * @param versionB a second String representing a version.
	 * @return 1 if versionA > versionB, 0 if versionA == versionB, -1 if versionA < versionB
	 */
	public static int compareVersions(String versionA, String versionB) {
		// Ensure both are valid version strings
		requireValidVersion(versionA);
		requireValidVersion(versionB);

		// Split into major, minor, patch
		String[] aParts = versionA.split("\\.");
		String[] bParts = versionB.split("\\.");

		// Compare each part, padding the shorter version with zeros.
		for (int i = 0, len = Math.max(aParts.length, bParts.length); i < len; i++) {
			int a = i < aParts.length ? Integer.parseInt(aParts[i]) : 0; // Pad with zero
			int b = i < bParts.length ? Integer.parseInt(bParts[i]) : 0; // Pad with zero
			if (a < b)
				return -1;
			if (a > b)
				return 1;
		}
		return 0;
	}

	/**
	 * Ensure the version string is non-null, non-empty, and consists only of numeric parts separated by dot.
	 * @param version A string which is required to be a valid version number.
	 * @throws IllegalArgumentException if the version string is not valid.
	 */
	private static void requireValidVersion(String version) {
		if (!isValidVersion(version))
			throw new IllegalArgumentException("Invalid version string: " + version);
	}


	/**
	 * Check the version string is non-null, non-empty, and consists only of numeric parts separated by dot.
	 * @param version A string to check.
	 * @return true if valid, or false if invalid
	 */
	public static boolean isValidVersion(String version) {
		if (version == null)
			return false;
		// Ensure only digits and dots up to any length.
		return version.matches("[0-9]+(\\.[0-9]+)*");
	}
}
