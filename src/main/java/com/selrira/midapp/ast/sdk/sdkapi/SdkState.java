package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * Identifies states of Sdk
 */
public enum SdkState {
    /**
     * Initialized state
     */
    INITIALIZED,

    /**
     * Uninitialized state
     */
    UNINITIALIZED,
}
