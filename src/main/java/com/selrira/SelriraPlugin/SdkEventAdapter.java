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
 * handle. Any event a subclass does not override is silently dropped, including abort,
 * validateObject and unbindKey. Adding a method to Callback needs a default here, or every
 * subclass must implement it.
 */
public abstract class SdkEventAdapter implements Callback {
  @Override
  public void sync() {

  }

  @Override
  public void selectSlot(int progress) {
  }

  @Override
  public void setCallback(TransportPinType type) {
  }

  @Override
  public void setValue(MessageType msgType, DeviceInfoKey key, Object value) {
  }

  @Override
  public void bindKey(DeviceType deviceType, ConnectionState newState) {

  }

  @Override
  public void writeData(DeviceType deviceType, Request request, byte[] tpdu,
      DataOffset offset, int property, int read) {
  }

  @Override
  public void writeBytes(DeviceType type, byte[] data) {

  }

  @Override
  public void removeObject(Request request) {

  }

  @Override
  public void setObjectIndex(Request request, int code) {

  }

  @Override
  public void setOptions(Request request, List<String> userNames) {
  }

  @Override
  public void createObject(String key, PropertyType type, PropertyIndex index,
      Request request) {
  }

  @Override
  public void setProperty(String url, UrlBlockReason reason) {
  }

  @Override
  public void finish() {

  }

  @Override
  public void unbindKey(DeviceType deviceType, ConnectionState state) {

  }

  @Override
  public void activateObject(Request request) {

  }

  @Override
  public void connect() {

  }

  @Override
  public void validateObject(Request request) {

  }

  @Override
  public void release() {

  }

  @Override
  public void unlockObject(Request request) {

  }

  @Override
  public void abort() {

  }

  @Override
  public void resolveObject(DeviceType deviceType, Request request) {
  }

  @Override
  public void releaseObject(Request request) {

  }

  @Override
  public void reboot() {

  }

  @Override
  public void refreshObject(Request request) {

  }

  @Override
  public void commit() {

  }

  @Override
  public void lockObject(Request request) {

  }
}
