package com.selrira.midapp.ast.sdk.sdkapi;

import app.bluetooth.CookieClearer;
import app.bluetooth.ComponentId;
import app.bluetooth.NativeLoader;
import app.bluetooth.SdkLogger;
import vendor.security.auth.mobile.api.protocol.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Initializes the native SDK and clears the shared cookies
 */
public class SdkInitializer {
	/**
	 * Initializes the native SDK if it is not yet initialized
	 */
	public static void initialize() {
		SdkInterface sdkInterface = new SdkInterface();
		int libraryVersion = sdkInterface.nb_15();

		// Only a result of -1 leads to the follow-up native call and the cookie clearing; any
		// other code returns without either.
		if (libraryVersion == -1) {

			/* Result is not used; the cast fails on an unexpected native answer */
			((Integer) (Object) sdkInterface.nb_12(0L)[0]).intValue();

			// Clear the shared Cookies
			SharedCookieCleaner.clearSharedCookies();
		}
	}

	/**
	 * Resolved once when the class loads and shared with the nested SharedCookieCleaner.
	 */
	private static final String logTag = SdkLogger.tagOf(SdkInitializer.class);

	public static Object[][] getJavaWrapperCallbacks() {

		List callbacks = new ArrayList();
		callbacks.add(NativeLoader.describeMethods(SharedCookieCleaner.class));

		// Sizing the array to the list lets toArray fill it in place, one row per described class.
		Object[][] result = new Object[callbacks.size()][];
		callbacks.toArray(result);
		return result;
	}

	/**
	 * Clears the shared cookies and reports a failure as an alert.
	 */
	public static class SharedCookieCleaner {

		/**
		 * Clears the shared Cookies
		 */
		public static void clearSharedCookies() {
			try {
				CookieClearer.clearCookies();

			} catch (Throwable e) {

				SdkLogger logger = SdkLogger.LOG;
				logger.beginEntry(logTag);
				logger.appendMarker(10139);
				logger.appendThrowable(e);
				logger.appendMarker(10140);
				logger.flush();

				// The alert is sent only after the log entry has been flushed.
				new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(),
						ComponentId.JNI_JAVA_WRAPPER.getId(),
						SdkExceptionCode.UNCHECKED_EXCEPTION_ON_CLEAR_SHARED_COOKIES.code);

				return;
			}

		}
	}
}
