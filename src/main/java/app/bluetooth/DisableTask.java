/*
 * Timer task that runs BluetoothController.autoDisableAdapter once, then clears the controller's
 * timer field.
 */
package app.bluetooth;

import java.util.TimerTask;

final class DisableTask extends TimerTask {
    private BluetoothController controller;

    DisableTask(BluetoothController c) { super(); controller = c; }

    @Override public final void run() {
        SdkLogger.LOG.appendMarker(10385)
            .flush();
        controller.autoDisableAdapter();
        controller.timer = null;
    }
}
