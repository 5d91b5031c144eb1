/*
 * Holds no state and forwards nothing, so an event reaches the plugin or JavaScript only if a
 * subclass overrides its method. Because the class is abstract it cannot be instantiated, and any
 * Callback method not defined here stays abstract until a concrete subclass implements it.
 */
package com.selrira.SelriraPlugin;

import vendor.security.auth.mobile.api.Callback;
import vendor.security.auth.mobile.api.protocol.ConnectionState;
import vendor.security.auth.mobile.api.protocol.DataOffset;
import vendor.security.auth.mobile.api.protocol.DeviceInfoKey;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.MessageType;
import vendor.security.auth.mobile.api.protocol.PropertyIndex;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;
import vendor.security.auth.mobile.api.protocol.TransportPinType;
import vendor.security.auth.mobile.api.protocol.UrlBlockReason;

import java.util.List;

/**
 * No-op implementations of every SDK Callback method, so subclasses override only the events they
 * handle. Any event a subclass does not override is silently dropped, including
 * onInfoHardwareDisplayMessageBegin, onRegisterMessagingEnd and onDeviceConnection. Adding a
 * method to Callback needs a default here, or every subclass must implement it.
 */
public abstract class SdkEventAdapter implements Callback {
  @Override
  public void onBusyBegin() {

  }

  /**
   * The error code is dropped here, so a subclass that must fail the pending JavaScript call when
   * the SDK reports an error has to override this method.
   */
  @Override
  public void onError(int errorCode) {
  }

  @Override
  public void onTransportPinBegin(TransportPinType pinType) {
  }

  @Override
  public void onInformationAvailable(MessageType messageType, DeviceInfoKey key, Object value) {
  }

  @Override
  public void onServerConnection(DeviceType deviceType, ConnectionState connectionState) {

  }

  @Override
  public void onGetPropertyEnd(DeviceType deviceType, Request request, byte[] data,
      DataOffset dataOffset, int propertySize, int sessionKeyAlgorithmCounter) {
  }

  @Override
  public void onCertificateDataAvailable(DeviceType deviceType, byte[] data) {

  }

  @Override
  public void onReActivationEnd(Request request) {

  }

  @Override
  public void onPinUnblockEnd(Request request, int result) {

  }

  @Override
  public void onDetectHwDevicesEnd(Request request, List<String> hwDeviceNames) {
  }

  @Override
  public void onPropertySynchronization(String text, PropertyType propertyType, PropertyIndex propertyIndex,
      Request request) {
  }

  /**
   * A blocked host is ignored unless a subclass overrides this, so nothing here sends a result for
   * it.
   */
  @Override
  public void onUrlBlocked(String host, UrlBlockReason reason) {
  }

  @Override
  public void onInfoHardwareTransactionBegin() {

  }

  @Override
  public void onDeviceConnection(DeviceType deviceType, ConnectionState connectionState) {

  }

  @Override
  public void onTransportPinEnd(Request request) {

  }

  @Override
  public void onBusyEnd() {

  }

  @Override
  public void onRegisterMessagingEnd(Request request) {

  }

  @Override
  public void onPinUnblockBegin() {

  }

  @Override
  public void onConnectHwDeviceEnd(Request request) {

  }

  @Override
  public void onInfoHardwareDisplayMessageBegin() {

  }

  @Override
  public void onGetPropertyBegin(DeviceType deviceType, Request request) {
  }

  @Override
  public void onSetUserIdEnd(Request request) {

  }

  @Override
  public void onInfoHardwareDisplayMessageEnd() {

  }

  @Override
  public void onRegisterOfflineFunctionsEnd(Request request) {

  }

  @Override
  public void onInfoHardwareTransactionEnd() {

  }

  @Override
  public void onDisconnectHwDeviceEnd(Request request) {

  }
}
