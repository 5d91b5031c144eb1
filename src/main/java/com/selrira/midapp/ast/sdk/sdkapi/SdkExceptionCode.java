/*
 * Enum whose single constant carries the numeric code 1, set by the constructor.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

public enum SdkExceptionCode {
	UNCHECKED_EXCEPTION_ON_CLEAR_SHARED_COOKIES;

	int code;

	private SdkExceptionCode() {
		code = 1;
	}
}
