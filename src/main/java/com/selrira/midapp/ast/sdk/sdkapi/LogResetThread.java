package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * small thread to refresh/reset the logging.
 */

final class LogResetThread extends Thread {

    @Override
    public final void run() {
        // No Runnable was passed in, so Thread.run() does nothing here.
        super.run();
        SdkCallbacks.sdkInterface.resetLogging();
    }
}
