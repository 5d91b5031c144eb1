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
 * handle. Any event a subclass does not override is silently dropped, including onError,
 * onRequestFailed and onDisconnected. Adding a method to Callback needs a default here, or every
 * subclass must implement it.
 */
public abstract class SdkEventAdapter implements Callback {
  @Override
  public void onStart() {

  }

  @Override
  public void onProgress(int progress) {
  }

  @Override
  public void onPinType(TransportPinType type) {
  }

  @Override
  public void onMessage(MessageType msgType, DeviceInfoKey key, Object value) {
  }

  @Override
  public void onConnectionChange(DeviceType deviceType, ConnectionState newState) {

  }

  @Override
  public void onDataReceived(DeviceType deviceType, Request request, byte[] tpdu,
      DataOffset offset, int property, int read) {
  }

  @Override
  public void onBytesReceived(DeviceType type, byte[] data) {

  }

  @Override
  public void onRequestResult(Request request) {

  }

  @Override
  public void onRequestCode(Request request, int code) {

  }

  @Override
  public void onUserList(Request request, List<String> userNames) {
  }

  @Override
  public void onPropertyResult(String key, PropertyType type, PropertyIndex index,
      Request request) {
  }

  @Override
  public void onUrlBlocked(String url, UrlBlockReason reason) {
  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDisconnected(DeviceType deviceType, ConnectionState state) {

  }

  @Override
  public void onRequestDone(Request request) {

  }

  @Override
  public void onIdle() {

  }

  @Override
  public void onRequestFailed(Request request) {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onRequestAck(Request request) {

  }

  @Override
  public void onError() {

  }

  @Override
  public void onDeviceRequest(DeviceType deviceType, Request request) {
  }

  @Override
  public void onRequestEnd(Request request) {

  }

  @Override
  public void onTick() {

  }

  @Override
  public void onRequestStep(Request request) {

  }

  @Override
  public void onClose() {

  }

  @Override
  public void onRequestClose(Request request) {

  }
}
