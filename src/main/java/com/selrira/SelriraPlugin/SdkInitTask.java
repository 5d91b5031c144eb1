/*
 * Creates the SDK connection once, on the UI thread where execute posts it, and wakes the
 * ActionTask that waits on plugin.lock.
 */
package com.selrira.SelriraPlugin;

import app.sdk.bridge.SdkProvider;

class SdkInitTask implements Runnable {
  final SelriraPlugin plugin;

  SdkInitTask(SelriraPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void run() {
    synchronized (plugin.lock) {
      if (!plugin.initialized) {
        plugin.sdk =
            SdkProvider.getInstance(plugin.cordova.getActivity().getApplicationContext(),
                new SdkEventDispatcher(plugin, plugin.executor));
        plugin.initialized = true;
      }

      // notify is enough because the executor has one thread, so at most one ActionTask can be
      // waiting.
      plugin.lock.notify();
    }
  }
}
