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
     * All forwarding goes through target, which the constructor sets to the same object as
     * delegate. A null delegate is not rejected. It fails with NullPointerException on the first
     * forwarded call, after that call's log entry has been written.
     */
    private Callback target;

    /**
     * Computed once for the class and shared by every entry it writes.
     */
    private static final String logTag = SdkLogger.tagOf(LoggingSdkApi.class);

    public LoggingSdkApi (Callback delegate)
    {
        this.delegate = delegate;
        this.target = delegate;
    }

    @Override
    public Object transmit(ConfigKey key) {
        // SdkLogger.LOG is one shared instance. Each entry is built from beginEntry through flush
        // within a single method.
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        // Markers are consecutive within a method, and no two methods in this class share one. For
        // example, setWindow uses 10188 to 10191 around its three arguments, and methods without
        // arguments use a single marker.
        log.appendMarker(10192);
        log.appendEnum(key);
        log.appendMarker(10193);
        // Every method has this shape. The entry is flushed before the delegate runs, so it is
        // recorded even if the delegated call throws or never returns.
        log.flush();

        // The delegate's return value is passed back unchanged.
        return target.transmit(key);
    }

    @Override
    public void connect() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10252);
        log.flush();

        target.connect();
    }

    @Override
    public void selectSlot(int slot) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10235);
        log.appendInt(slot);
        log.appendMarker(10236);
        log.flush();

        target.selectSlot(slot);
    }

    @Override
    public void setCallback(TransportPinType pinType) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10199);
        log.appendEnum(pinType);
        log.appendMarker(10200);
        log.flush();

        target.setCallback(pinType);
    }

    @Override
    public void setValue(MessageType messageType, DeviceInfoKey key, Object value) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10221);
        log.appendEnum(messageType);
        log.appendMarker(10222);
        log.appendEnum(key);
        log.appendMarker(10223);
        log.flush();

        target.setValue(messageType, key, value);
    }

    @Override
    public void beginSession(DeviceType deviceType) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10144);
        log.appendEnum(deviceType);
        log.appendMarker(10145);
        log.flush();

        target.beginSession(deviceType);
    }

    @Override
    public void setSessionTimeout(DeviceType deviceType, int timeoutSeconds) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10224);
        log.appendEnum(deviceType);
        log.appendMarker(10225);
        log.appendInt(timeoutSeconds);
        log.appendMarker(10226);
        log.flush();

        target.setSessionTimeout(deviceType, timeoutSeconds);
    }

    @Override
    public void setWindow(DeviceType deviceType, int width, int height) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10188);
        log.appendEnum(deviceType);
        log.appendMarker(10189);
        log.appendInt(width);
        log.appendMarker(10190);
        log.appendInt(height);
        log.appendMarker(10191);
        log.flush();

        target.setWindow(deviceType, width, height);
    }

    @Override
    public void bindKey(DeviceType deviceType, ConnectionState connectionState) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10163);
        log.appendEnum(deviceType);
        log.appendMarker(10164);
        log.appendEnum(connectionState);
        log.appendMarker(10165);
        log.flush();

        target.bindKey(deviceType, connectionState);
    }

    @Override
    public void bindCertificate(DeviceType deviceType, PinType pinType)
    {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10181);
        log.appendEnum(deviceType);
        log.appendMarker(10182);
        log.appendEnum(pinType);
        log.appendMarker(10183);
        log.flush();

        target.bindCertificate(deviceType, pinType);
    }

    @Override
    public void addObject(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10173);
        log.appendEnum(deviceType);
        log.appendMarker(10174);
        log.appendEnum(request);
        log.appendMarker(10175);
        log.flush();

        target.addObject(deviceType, request);
    }

    @Override
    public void deleteAt(DeviceType deviceType, Request request, int index) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10159);
        log.appendEnum(deviceType);
        log.appendMarker(10160);
        log.appendEnum(request);
        log.appendMarker(10161);
        log.appendInt(index);
        log.appendMarker(10162);
        log.flush();

        target.deleteAt(deviceType, request, index);
    }

    @Override
    public void setRange(DeviceType deviceType, Request request, int start, int end) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10210);
        log.appendEnum(deviceType);
        log.appendMarker(10211);
        log.appendEnum(request);
        log.appendMarker(10212);
        log.appendInt(start);
        log.appendMarker(10213);
        log.appendInt(end);
        log.appendMarker(10214);
        log.flush();

        target.setRange(deviceType, request, start, end);
    }

    @Override
    public void setCredentials(DeviceType deviceType, Request request,
                               String context, String secret,
                               int minLength, int maxLength) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10151);
        log.appendEnum(deviceType);
        log.appendMarker(10152);
        log.appendEnum(request);
        log.appendMarker(10153);
        // Only deviceType and request are written. The context, the secret and both length limits
        // reach the delegate without appearing in the log.
        log.flush();

        target.setCredentials(deviceType, request, context, secret, minLength, maxLength);
    }

    @Override
    public void writeData(DeviceType deviceType, Request request, byte[] data,
                          DataOffset offsetType, int dataLength, int sessionKey)
    {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10218);
        log.appendEnum(deviceType);
        log.appendMarker(10219);
        log.appendEnum(request);
        log.appendMarker(10220);
        // Only deviceType and request are logged. The byte array, offset type, length and session
        // key are forwarded but not written.
        log.flush();

        target.writeData(deviceType, request, data, offsetType, dataLength, sessionKey);
    }

    @Override
    public void putText(DeviceType deviceType, String text, TransactionType transactionType) {
        // Only the byte count of the text is logged, never the text itself. String.getBytes uses
        // the platform default charset, so "abc" gives 3 while "é" gives 2 under UTF-8. A null
        // text is logged as 0 and is still forwarded.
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

        target.putText(deviceType, text, transactionType);
    }

    @Override
    public void storeString(DeviceType deviceType, String text, DisplayType displayType) {
        // As in putText, only the byte length is logged and a null text counts as 0. displayType
        // is forwarded but not written to the log.
        int textLength = (text != null && text.getBytes() != null) ? text.getBytes().length : 0;
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10176);
        log.appendEnum(deviceType);
        log.appendMarker(10177);
        log.appendInt(textLength);
        log.appendMarker(10178);
        log.flush();

        target.storeString(deviceType, text, displayType);
    }

    @Override
    public void appendLabels(DeviceType deviceType, List<String> labels) {
        StringBuilder stringBuilder = new StringBuilder();
        // A null labels list throws NullPointerException here, so nothing is logged and the
        // delegate is never called. Each label gets a ", " prefix: ["a", "b"] logs ", a, b", an
        // empty list logs an empty string, and a null element appears as "null".
        for(String label : labels)
        {
            stringBuilder.append(", ");
            stringBuilder.append(label);
        }

        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10149);
        log.appendEnum(deviceType);
        // No marker separates deviceType from the joined labels here. Both sit between 10149 and
        // 10150.
        log.appendString(stringBuilder.toString());
        log.appendMarker(10150);
        log.flush();

        target.appendLabels(deviceType, labels);
    }

    @Override
    public void writeBytes(DeviceType deviceType, byte[] data) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10194);
        log.appendEnum(deviceType);
        log.appendMarker(10195);
        // Only deviceType is logged; the byte array is forwarded without being written.
        log.flush();

        target.writeBytes(deviceType, data);
    }

    @Override
    public void removeObject(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10154);
        log.appendEnum(request);
        log.appendMarker(10155);
        log.flush();

        target.removeObject(request);
    }

    @Override
    public void setObjectIndex(Request request, int index) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10204);
        log.appendEnum(request);
        log.appendMarker(10205);
        log.appendInt(index);
        log.appendMarker(10206);
        log.flush();

        target.setObjectIndex(request, index);
    }

    @Override
    public void setOptions(Request request, List<String> options) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10229);
        log.appendEnum(request);
        log.appendMarker(10230);
        // Only the request is logged. The options list is forwarded without being read, so a null
        // list reaches the delegate unchanged.
        log.flush();

        target.setOptions(request, options);
    }

    @Override
    public void createObject(String model, PropertyType propertyType, PropertyIndex propertyIndex, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10246);
        log.appendString(model);
        log.appendMarker(10247);
        log.appendEnum(propertyType);
        log.appendMarker(10248);
        log.appendEnum(propertyIndex);
        log.appendMarker(10249);
        log.appendEnum(request);
        log.appendMarker(10250);
        log.flush();

        target.createObject(model, propertyType, propertyIndex, request);
    }

    @Override
    public void setProperty(String value, UrlBlockReason reason) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10196);
        // The value is written with appendEncoded instead of appendString, unlike model in
        // createObject.
        log.appendEncoded(value);
        log.appendMarker(10197);
        log.appendEnum(reason);
        log.appendMarker(10198);
        log.flush();

        target.setProperty(value, reason);
    }

    @Override
    public void release() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10203);
        log.flush();

        target.release();
    }

    @Override
    public void endSession(DeviceType deviceType) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10240);
        log.appendEnum(deviceType);
        log.appendMarker(10241);
        log.flush();

        target.endSession(deviceType);
    }

    @Override
    public void removeRange(DeviceType deviceType, int handle) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10237);
        log.appendEnum(deviceType);
        log.appendMarker(10238);
        log.appendInt(handle);
        log.appendMarker(10239);
        log.flush();

        target.removeRange(deviceType, handle);
    }

    @Override
    public void unbindKey(DeviceType deviceType, ConnectionState connection) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10166);
        log.appendEnum(deviceType);
        log.appendMarker(10167);
        log.appendEnum(connection);
        log.appendMarker(10168);
        log.flush();

        target.unbindKey(deviceType, connection);
    }

    @Override
    public void deleteChild(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10207);
        log.appendEnum(deviceType);
        log.appendMarker(10208);
        log.appendEnum(request);
        log.appendMarker(10209);
        log.flush();

        target.deleteChild(deviceType, request);
    }

    @Override
    public void removeAt(DeviceType deviceType, Request request, int objectNr) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10184);
        log.appendEnum(deviceType);
        log.appendMarker(10185);
        log.appendEnum(request);
        log.appendMarker(10186);
        log.appendInt(objectNr);
        log.appendMarker(10187);
        log.flush();

        target.removeAt(deviceType, request, objectNr);
    }

    @Override
    public void releaseObject(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10253);
        log.appendEnum(request);
        log.appendMarker(10254);
        log.flush();

        target.releaseObject(request);
    }
    @Override
    public void removeOptions(Request request, List<String> optionsToDelete){
        StringBuilder options = new StringBuilder();
        // This follows the same joining rule as appendLabels: ["x", "y"] becomes ", x, y", and a
        // null list throws before anything is logged or forwarded. The joined options are written
        // with appendText rather than appendString.
        for (String option: optionsToDelete) {
            options.append(", ").append(option);
        }

        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10227);
        log.appendEnum(request);
        log.appendText(options.toString());
        log.appendMarker(10228);
        log.flush();

        target.removeOptions(request, optionsToDelete);
    }

    @Override
    public void sync() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10251);
        log.flush();

        target.sync();
    }

    @Override
    public void verifyObject(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10156);
        log.appendEnum(deviceType);
        log.appendMarker(10157);
        log.appendEnum(request);
        log.appendMarker(10158);
        log.flush();

        target.verifyObject(deviceType, request);
    }

    @Override
    public void lockObject(Request request){
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10233);
        log.appendEnum(request);
        log.appendMarker(10234);
        log.flush();

        target.lockObject(request);
    }

    @Override
    public void finish() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10179);
        log.flush();

        target.finish();
    }

    @Override
    public void updateObject(DeviceType deviceType, Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10146);
        log.appendEnum(deviceType);
        log.appendMarker(10147);
        log.appendEnum(request);
        log.appendMarker(10148);
        log.flush();

        target.updateObject(deviceType, request);
    }

    @Override
    public void unlockObject(Request request){
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10231);
        log.appendEnum(request);
        log.appendMarker(10232);
        log.flush();

        target.unlockObject(request);
    }

    @Override
    public void commit() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10180);
        log.flush();

        target.commit();
    }

    @Override
    public void resolveObject(DeviceType deviceType, Request request)
    {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10215);
        log.appendEnum(deviceType);
        log.appendMarker(10216);
        log.appendEnum(request);
        log.appendMarker(10217);
        log.flush();

        target.resolveObject(deviceType, request);
    }

    @Override
    public void activateObject(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10201);
        log.appendEnum(request);
        log.appendMarker(10202);
        log.flush();

        target.activateObject(request);
    }

    @Override
    public void abort() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10242);
        log.flush();

        target.abort();
    }


    @Override
    public void refreshObject(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10244);
        log.appendEnum(request);
        log.appendMarker(10245);
        log.flush();

        target.refreshObject(request);
    }


    @Override
    public void reboot() {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10243);
        log.flush();

        target.reboot();
    }

    @Override
    public void validateObject(Request request) {
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10255);
        log.appendEnum(request);
        log.appendMarker(10256);
        log.flush();

        target.validateObject(request);
    }
}
