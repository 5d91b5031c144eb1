/*
 * Wraps a Callback so that each callback first writes one structured entry to the shared
 * SdkLogger.LOG and then passes the same arguments on to the wrapped instance. Every overridden
 * method follows the same sequence: beginEntry with the class tag, then numbered markers
 * interleaved with appends for some of the arguments, then flush, and only then the call on
 * target. Many arguments are forwarded without being logged, and some texts are reduced to their
 * byte length. All instances share one static tag and the static logger, and no locking is added
 * around the begin-append-flush sequence.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import app.bluetooth.SdkLogger;
import vendor.security.auth.mobile.api.Callback;
import vendor.security.auth.mobile.api.protocol.ConfigKey;
import vendor.security.auth.mobile.api.protocol.ConnectionState;
import vendor.security.auth.mobile.api.protocol.DataOffset;
import vendor.security.auth.mobile.api.protocol.DeviceInfoKey;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.DisplayType;
import vendor.security.auth.mobile.api.protocol.MessageType;
import vendor.security.auth.mobile.api.protocol.PinType;
import vendor.security.auth.mobile.api.protocol.PropertyIndex;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;
import vendor.security.auth.mobile.api.protocol.TransactionType;
import vendor.security.auth.mobile.api.protocol.TransportPinType;
import vendor.security.auth.mobile.api.protocol.UrlBlockReason;

import java.util.List;

/**
 * Logs every call before forwarding it to the wrapped callback.
 */
public class LoggingSdkApi implements Callback {
    private final Callback delegate;
    /**
     * Every forwarding call reads this field. It starts as the constructor argument and no method
     * here reassigns it, so a null argument makes each callback log its entry and then throw
     * NullPointerException at the forwarding call.
     */
    private Callback target;

    /**
     * Computed once when the class loads and passed to every beginEntry, so all entries from all
     * instances carry the same tag.
     */
    private static final String logTag = SdkLogger.tagOf(LoggingSdkApi.class);

    /**
     * Performs no null check and writes nothing to the log. The first observable effect comes when
     * a callback is invoked.
     */
    public LoggingSdkApi (Callback delegate)
    {
        this.delegate = delegate;
        this.target = delegate;
    }

    /**
     * This is the only method here that returns a value. The key is logged, and whatever target
     * returns, null included, is passed back unchanged without being logged.
     */
    @Override
    public Object getAppConfigParameter(ConfigKey key) {
        // Each method reads the static logger into a local. Every entry therefore goes to this
        // single shared instance, whichever LoggingSdkApi wrapped the call.
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        // Markers are consecutive within a method, and no two methods in this class share one. For
        // example, onAlert uses 10188 to 10191 around its three arguments, and methods without
        // arguments use a single marker.
        log.appendMarker(10192);
        log.appendEnum(key);
        log.appendMarker(10193);
        // Flushing before the forwarded call means the entry has been handed to the logger even if
        // the delegate then throws. Entries the delegate writes through SdkLogger.LOG come after
        // this one.
        log.flush();

        return target.getAppConfigParameter(key);
    }

    /**
     * Pairs with onBusyBegin, which uses marker 10251 while this one uses 10252, so a busy period
     * appears as those two single-marker entries.
     */
    @Override
    public void onBusyEnd() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10252);
        log.flush();

        target.onBusyEnd();
    }

    @Override
    public void onError(int errorCode) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10235);
        // The error code is written unmodified as an int between 10235 and 10236. No translation
        // into a message happens here.
        log.appendInt(errorCode);
        log.appendMarker(10236);
        log.flush();

        target.onError(errorCode);
    }

    @Override
    public void onTransportPinBegin(TransportPinType pinType) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10199);
        log.appendEnum(pinType);
        log.appendMarker(10200);
        log.flush();

        target.onTransportPinBegin(pinType);
    }

    /**
     * messageType and key are logged, but value is an Object of unspecified type and is forwarded
     * without being written. The log therefore shows which piece of information arrived, but not
     * its content.
     */
    @Override
    public void onInformationAvailable(MessageType messageType, DeviceInfoKey key, Object value) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10221);
        log.appendEnum(messageType);
        log.appendMarker(10222);
        log.appendEnum(key);
        log.appendMarker(10223);
        log.flush();

        target.onInformationAvailable(messageType, key, value);
    }

    /**
     * Its marker 10144 is the lowest in this class, and onActivationEnd continues at 10146 right
     * after this method's 10145.
     */
    @Override
    public void onActivationBegin(DeviceType deviceType) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10144);
        log.appendEnum(deviceType);
        log.appendMarker(10145);
        log.flush();

        target.onActivationBegin(deviceType);
    }

    @Override
    public void onReport(DeviceType deviceType, int errorCode) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10224);
        log.appendEnum(deviceType);
        log.appendMarker(10225);
        log.appendInt(errorCode);
        log.appendMarker(10226);
        log.flush();

        target.onReport(deviceType, errorCode);
    }

    @Override
    public void onAlert(DeviceType deviceType, int subSystem, int errorCode) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10188);
        log.appendEnum(deviceType);
        log.appendMarker(10189);
        log.appendInt(subSystem);
        log.appendMarker(10190);
        log.appendInt(errorCode);
        log.appendMarker(10191);
        log.flush();

        target.onAlert(deviceType, subSystem, errorCode);
    }

    /**
     * Has the same layout as onDeviceConnection, but with markers 10163 to 10165. In the log,
     * server and device connection changes differ only by these markers.
     */
    @Override
    public void onServerConnection(DeviceType deviceType, ConnectionState connectionState) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10163);
        log.appendEnum(deviceType);
        log.appendMarker(10164);
        log.appendEnum(connectionState);
        log.appendMarker(10165);
        log.flush();

        target.onServerConnection(deviceType, connectionState);
    }

    @Override
    public void onPinRequiredBegin(DeviceType deviceType, PinType pinType)
    {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10181);
        log.appendEnum(deviceType);
        log.appendMarker(10182);
        log.appendEnum(pinType);
        log.appendMarker(10183);
        log.flush();

        target.onPinRequiredBegin(deviceType, pinType);
    }

    /**
     * Only deviceType and request are logged, under markers 10173 to 10175. The text length and
     * transaction type appear only in the onTransactionBegin entry.
     */
    @Override
    public void onTransactionEnd(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10173);
        log.appendEnum(deviceType);
        log.appendMarker(10174);
        log.appendEnum(request);
        log.appendMarker(10175);
        log.flush();

        target.onTransactionEnd(deviceType, request);
    }

    /**
     * retryCounter is logged as a plain int after the request. No PIN value is among the
     * arguments.
     */
    @Override
    public void onPinRequiredEnd(DeviceType deviceType, Request request, int retryCounter) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10159);
        log.appendEnum(deviceType);
        log.appendMarker(10160);
        log.appendEnum(request);
        log.appendMarker(10161);
        log.appendInt(retryCounter);
        log.appendMarker(10162);
        log.flush();

        target.onPinRequiredEnd(deviceType, request, retryCounter);
    }

    /**
     * subSystem and errorCode are logged in this order after the request, which matches onAlert,
     * where the same two ints follow deviceType.
     */
    @Override
    public void onSetPropertyEnd(DeviceType deviceType, Request request, int subSystem, int errorCode) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10210);
        log.appendEnum(deviceType);
        log.appendMarker(10211);
        log.appendEnum(request);
        log.appendMarker(10212);
        log.appendInt(subSystem);
        log.appendMarker(10213);
        log.appendInt(errorCode);
        log.appendMarker(10214);
        log.flush();

        target.onSetPropertyEnd(deviceType, request, subSystem, errorCode);
    }

    @Override
    public void onLoginEnd(DeviceType deviceType, Request request,
                               String otpChallenge, String otpFlickerData,
                               int pinAttribute, int pinCounter) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10151);
        log.appendEnum(deviceType);
        log.appendMarker(10152);
        log.appendEnum(request);
        log.appendMarker(10153);
        // Only deviceType and request are written. The OTP challenge, the flicker data, the PIN
        // attribute and the counter reach the delegate without appearing in the log.
        log.flush();

        target.onLoginEnd(deviceType, request, otpChallenge, otpFlickerData, pinAttribute, pinCounter);
    }

    /**
     * Only deviceType and request are logged. data, dataOffset, propertySize and
     * sessionKeyAlgorithmCounter pass through untouched, and data is the same array reference the
     * caller supplied, so the delegate sees the caller's bytes.
     */
    @Override
    public void onGetPropertyEnd(DeviceType deviceType, Request request, byte[] data,
                          DataOffset dataOffset, int propertySize, int sessionKeyAlgorithmCounter)
    {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10218);
        log.appendEnum(deviceType);
        log.appendMarker(10219);
        log.appendEnum(request);
        log.appendMarker(10220);
        log.flush();

        target.onGetPropertyEnd(deviceType, request, data, dataOffset, propertySize, sessionKeyAlgorithmCounter);
    }

    @Override
    public void onTransactionBegin(DeviceType deviceType, String text, TransactionType transactionType) {
        // Only the byte count of text is logged, never the text itself. getBytes() uses the
        // platform default charset, so under UTF-8 the two-character text "Äb" logs 3. A null text
        // logs 0 and is still forwarded as null.
        int textLength = (text != null && text.getBytes() != null) ? text.getBytes().length : 0;
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10169);
        log.appendEnum(deviceType);
        log.appendMarker(10170);
        log.appendInt(textLength);
        log.appendMarker(10171);
        log.appendEnum(transactionType);
        log.appendMarker(10172);
        log.flush();

        target.onTransactionBegin(deviceType, text, transactionType);
    }

    @Override
    public void onDisplayMessage(DeviceType deviceType, String text, DisplayType displayType) {
        // As in onTransactionBegin, only the byte length is logged and a null text counts as 0.
        // displayType is forwarded but not written to the log.
        int textLength = (text != null && text.getBytes() != null) ? text.getBytes().length : 0;
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10176);
        log.appendEnum(deviceType);
        log.appendMarker(10177);
        log.appendInt(textLength);
        log.appendMarker(10178);
        log.flush();

        target.onDisplayMessage(deviceType, text, displayType);
    }

    @Override
    public void onLoginBegin(DeviceType deviceType, List<String> userIds) {
        StringBuilder stringBuilder = new StringBuilder();
        // A null userIds list throws NullPointerException here, so nothing is logged and the
        // delegate is never called. Each user id gets a ", " prefix: ["a", "b"] logs ", a, b", an
        // empty list logs an empty string, and a null element appears as "null".
        for(String userId : userIds)
        {
            stringBuilder.append(", ");
            stringBuilder.append(userId);
        }

        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10149);
        log.appendEnum(deviceType);
        // No marker separates deviceType from the joined userIds here. Both sit between 10149 and
        // 10150.
        log.appendString(stringBuilder.toString());
        log.appendMarker(10150);
        log.flush();

        target.onLoginBegin(deviceType, userIds);
    }

    /**
     * The certificate bytes are not logged, not even their length, and a null data array is
     * forwarded as null.
     */
    @Override
    public void onCertificateDataAvailable(DeviceType deviceType, byte[] data) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10194);
        log.appendEnum(deviceType);
        log.appendMarker(10195);
        log.flush();

        target.onCertificateDataAvailable(deviceType, data);
    }

    @Override
    public void onReActivationEnd(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10154);
        log.appendEnum(request);
        log.appendMarker(10155);
        log.flush();

        target.onReActivationEnd(request);
    }

    /**
     * result is logged as a plain int between 10205 and 10206, and its meaning is left to the
     * delegate.
     */
    @Override
    public void onPinUnblockEnd(Request request, int result) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10204);
        log.appendEnum(request);
        log.appendMarker(10205);
        log.appendInt(result);
        log.appendMarker(10206);
        log.flush();

        target.onPinUnblockEnd(request, result);
    }

    @Override
    public void onDetectHwDevicesEnd(Request request, List<String> hwDeviceNames) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10229);
        log.appendEnum(request);
        log.appendMarker(10230);
        // Only the request is logged. The hwDeviceNames list is forwarded without being read, so a
        // null list reaches the delegate unchanged.
        log.flush();

        target.onDetectHwDevicesEnd(request, hwDeviceNames);
    }

    @Override
    public void onPropertySynchronization(String text, PropertyType propertyType, PropertyIndex propertyIndex, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10246);
        // Here the text goes to appendString in full, whereas onTransactionBegin and
        // onDisplayMessage log only the byte length of their texts.
        log.appendString(text);
        log.appendMarker(10247);
        log.appendEnum(propertyType);
        log.appendMarker(10248);
        log.appendEnum(propertyIndex);
        log.appendMarker(10249);
        log.appendEnum(request);
        log.appendMarker(10250);
        log.flush();

        target.onPropertySynchronization(text, propertyType, propertyIndex, request);
    }

    @Override
    public void onUrlBlocked(String host, UrlBlockReason reason) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10196);
        // The host is written with appendEncoded instead of appendString, unlike the text in
        // onPropertySynchronization.
        log.appendEncoded(host);
        log.appendMarker(10197);
        log.appendEnum(reason);
        log.appendMarker(10198);
        log.flush();

        target.onUrlBlocked(host, reason);
    }

    /**
     * Takes no arguments, so the entry consists of marker 10203 alone. The matching
     * onPinUnblockEnd uses 10204 to 10206.
     */
    @Override
    public void onPinUnblockBegin() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10203);
        log.flush();

        target.onPinUnblockBegin();
    }

    @Override
    public void onTransactionBlockEnd(DeviceType deviceType) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10240);
        log.appendEnum(deviceType);
        log.appendMarker(10241);
        log.flush();

        target.onTransactionBlockEnd(deviceType);
    }

    /**
     * timeout is logged exactly as received, with no unit check or conversion. The matching
     * onTransactionBlockEnd uses the next markers, 10240 and 10241.
     */
    @Override
    public void onTransactionBlockBegin(DeviceType deviceType, int timeout) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10237);
        log.appendEnum(deviceType);
        log.appendMarker(10238);
        log.appendInt(timeout);
        log.appendMarker(10239);
        log.flush();

        target.onTransactionBlockBegin(deviceType, timeout);
    }

    @Override
    public void onDeviceConnection(DeviceType deviceType, ConnectionState connectionState) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10166);
        log.appendEnum(deviceType);
        log.appendMarker(10167);
        log.appendEnum(connectionState);
        log.appendMarker(10168);
        log.flush();

        target.onDeviceConnection(deviceType, connectionState);
    }

    /**
     * Markers 10207 to 10209 lead straight into onSetPropertyEnd's 10210 to 10214, so a begin and
     * end pair occupies one unbroken range.
     */
    @Override
    public void onSetPropertyBegin(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10207);
        log.appendEnum(deviceType);
        log.appendMarker(10208);
        log.appendEnum(request);
        log.appendMarker(10209);
        log.flush();

        target.onSetPropertyBegin(deviceType, request);
    }

    @Override
    public void onPinChangeEnd(DeviceType deviceType, Request request, int retryCounter) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10184);
        log.appendEnum(deviceType);
        log.appendMarker(10185);
        log.appendEnum(request);
        log.appendMarker(10186);
        log.appendInt(retryCounter);
        log.appendMarker(10187);
        log.flush();

        target.onPinChangeEnd(deviceType, request, retryCounter);
    }

    @Override
    public void onSetUserIdEnd(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10253);
        log.appendEnum(request);
        log.appendMarker(10254);
        log.flush();

        target.onSetUserIdEnd(request);
    }
    @Override
    public void onDeactivateEnd(Request request, List<String> userIds){
        StringBuilder userIdList = new StringBuilder();
        // This follows the same joining rule as onLoginBegin: ["x", "y"] becomes ", x, y", and a
        // null list throws before anything is logged or forwarded. The joined user ids are written
        // with appendText rather than appendString.
        for (String userId: userIds) {
            userIdList.append(", ").append(userId);
        }

        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10227);
        log.appendEnum(request);
        // No marker sits between the request and the joined ids, so both fall between 10227 and
        // 10228, as the device type and user ids do in onLoginBegin.
        log.appendText(userIdList.toString());
        log.appendMarker(10228);
        log.flush();

        target.onDeactivateEnd(request, userIds);
    }

    @Override
    public void onBusyBegin() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10251);
        log.flush();

        target.onBusyBegin();
    }

    @Override
    public void onPinChangeBegin(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10156);
        log.appendEnum(deviceType);
        log.appendMarker(10157);
        log.appendEnum(request);
        log.appendMarker(10158);
        log.flush();

        target.onPinChangeBegin(deviceType, request);
    }

    /**
     * Uses 10233 and 10234, directly after onConnectHwDeviceEnd's 10231 and 10232. Only the
     * request is logged in either entry.
     */
    @Override
    public void onDisconnectHwDeviceEnd(Request request){
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10233);
        log.appendEnum(request);
        log.appendMarker(10234);
        log.flush();

        target.onDisconnectHwDeviceEnd(request);
    }

    /**
     * Forms a pair with onInfoHardwareTransactionEnd, using 10179 here and 10180 there. Both
     * entries carry a marker and nothing else.
     */
    @Override
    public void onInfoHardwareTransactionBegin() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10179);
        log.flush();

        target.onInfoHardwareTransactionBegin();
    }

    @Override
    public void onActivationEnd(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10146);
        log.appendEnum(deviceType);
        log.appendMarker(10147);
        log.appendEnum(request);
        log.appendMarker(10148);
        log.flush();

        target.onActivationEnd(deviceType, request);
    }

    @Override
    public void onConnectHwDeviceEnd(Request request){
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10231);
        log.appendEnum(request);
        log.appendMarker(10232);
        log.flush();

        target.onConnectHwDeviceEnd(request);
    }

    @Override
    public void onInfoHardwareTransactionEnd() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10180);
        log.flush();

        target.onInfoHardwareTransactionEnd();
    }

    /**
     * Markers 10215 to 10217 are followed by onGetPropertyEnd's 10218 to 10220.
     */
    @Override
    public void onGetPropertyBegin(DeviceType deviceType, Request request)
    {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10215);
        log.appendEnum(deviceType);
        log.appendMarker(10216);
        log.appendEnum(request);
        log.appendMarker(10217);
        log.flush();

        target.onGetPropertyBegin(deviceType, request);
    }

    @Override
    public void onTransportPinEnd(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10201);
        log.appendEnum(request);
        log.appendMarker(10202);
        log.flush();

        target.onTransportPinEnd(request);
    }

    /**
     * Forms a pair with onInfoHardwareDisplayMessageEnd, using 10242 here and 10243 there, each as
     * a single-marker entry.
     */
    @Override
    public void onInfoHardwareDisplayMessageBegin() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10242);
        log.flush();

        target.onInfoHardwareDisplayMessageBegin();
    }


    @Override
    public void onRegisterOfflineFunctionsEnd(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10244);
        log.appendEnum(request);
        log.appendMarker(10245);
        log.flush();

        target.onRegisterOfflineFunctionsEnd(request);
    }


    @Override
    public void onInfoHardwareDisplayMessageEnd() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10243);
        log.flush();

        target.onInfoHardwareDisplayMessageEnd();
    }

    /**
     * Its markers 10255 and 10256 are the highest in this class and the lowest is 10144, so
     * keeping markers unique means any added method must use numbers outside 10144 to 10256 or
     * ones no method here uses.
     */
    @Override
    public void onRegisterMessagingEnd(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10255);
        log.appendEnum(request);
        log.appendMarker(10256);
        log.flush();

        target.onRegisterMessagingEnd(request);
    }
}
