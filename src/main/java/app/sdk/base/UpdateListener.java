/*
 * Three callbacks of the update flow: the start of an update and the opening of its info URL each
 * carry a device type and an UpdateEvent.
 */
package app.sdk.base;

import app.sdk.base.protocol.UpdateEvent;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.DialogResult;
import vendor.security.auth.mobile.api.protocol.Request;

/**
 * Receives the SDK's update events from UpdateBridge.
 */
public interface UpdateListener {

    void beginUpdate(DeviceType deviceType, UpdateEvent event);

    void openInfoUrl(DeviceType deviceType, UpdateEvent event);

    /**
     * Also passes a request, two texts, a dialog result and a sequence number.
     */
    void recordUpdate(DeviceType deviceType, Request result, String firstText, String secondText,
            DialogResult confirmation, int sequence);
}
