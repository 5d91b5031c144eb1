/*
 * Checked exception naming a failure by the originating component's id plus an error code;
 * equality, hashing and the text form use only these two numbers and ignore any wrapped cause.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import app.bluetooth.ComponentId;

public final class SdkException extends Exception {
	public int sourceId;

	public int errorCode;

	public SdkException(ComponentId apiKind, int errorCode) {

		super();

		this.sourceId = apiKind.getId();
		this.errorCode = errorCode;
	}

	public SdkException(Throwable wrappedException, ComponentId apiKind,
			int errorCode) {

		super(wrappedException);

		this.sourceId = apiKind.getId();
		this.errorCode = errorCode;
	}

	@Override
	public final boolean equals(Object object) {

		if (!(object instanceof SdkException)) {
			return false;
		}

		SdkException other = (SdkException) object;

		return (errorCode == other.errorCode) && (sourceId == other.sourceId);
	}

	@Override
	public final int hashCode() {

		int hashcode = 17;

		hashcode = 31 * hashcode + errorCode;
		// For example, errorCode 1 and sourceId 2 give (31*17+1)*31+2 = 16370.
		hashcode = 31 * hashcode + sourceId;

		return hashcode;
	}

	@Override
	public final String toString() {

		return sourceId + "," + errorCode;
	}
}
