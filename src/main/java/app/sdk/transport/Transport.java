/*
 * Declares how a Request is sent, with optional payload, header, attachment and certificate byte
 * arrays, or cancelled.
 */
package app.sdk.transport;

import vendor.security.auth.mobile.api.protocol.Request;

public interface Transport {

    void send(Request request);
    void sendWithPayload(Request request, byte[] payload);
    void sendWithHeaders(Request request, byte[] headers, byte[] payload);
    void sendWithAttachments(Request request, byte[] payload, byte[] attachments, byte[] certificate);
    void cancel(Request request);

}
