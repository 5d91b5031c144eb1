/*
 * Connects to a bonded Bluetooth hardware device by name and exchanges framed, encrypted commands
 * with it. The first connect or discoverDevices call runs initialize(), which builds the
 * transport, registers adapter and device broadcast receivers and obtains the controller session
 * and adapter. connect() then enables the adapter, opens the link and reads a 16-byte challenge
 * that seeds the CipherChannel. transceive() depends on that cipher and frames each message
 * through ScsiPacketBuffer. commandLock serializes connect, transceive, discovery and the teardown
 * in disconnect, and failures surface as SdkInterface alerts plus a -1 or null result rather than
 * as exceptions.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import vendor.security.auth.mobile.api.protocol.DeviceType;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothConnector
{
   /**
    * Tag passed to every log entry written by this class.
    */
   static final String logTag;
   static {
      logTag = SdkLogger.tagOf(BluetoothConnector.class);
   }

   private BlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();

   /**
    * Handed to BluetoothController.getInstance during initialize().
    */
   private DeviceChecker deviceChecker;

   /**
    * Assigned in initialize(); it enables the adapter, supplies it, and handles the auto-disable
    * timer.
    */
   BluetoothController session;
   /**
    * Created in initialize(). It carries raw chunks, acknowledgements and responses, and the
    * DeviceParameterAccess helpers reuse it.
    */
   private BluetoothTransport transport;

   /**
    * Current lifecycle stage; every write goes through setState, which logs the old and new value.
    */
   private ConnectionState state;
   /**
    * Built in connect from the device challenge. Its counter advances on every encrypt and
    * decrypt, so both sides must process messages in the same order.
    */
   private CipherChannel cipher;

   /**
    * discoverDevices returns these entries as an array after its wait; nothing in this class adds
    * to or clears the set.
    */
   Set<String> foundDevices = new HashSet<String>();
   private SdkInterface sdkInterface = new SdkInterface();

   /**
    * disconnect signals this condition to wake any thread waiting on it.
    */
   final ReentrantLock signalLock = new ReentrantLock();
   final Condition signalCondition = signalLock.newCondition();
   static ReentrantLock enableLock = new ReentrantLock();
   static Condition enableCondition = enableLock.newCondition();
   static ReentrantLock disableLock = new ReentrantLock();
   static Condition disableCondition = disableLock.newCondition();
   /**
    * cancelDiscovery waits on this condition for up to 5 s and discoverDevices for up to 60 s; a
    * signal, for example from disconnect, ends either wait early.
    */
   final ReentrantLock discoveryLock = new ReentrantLock();
   final Condition discoveryCondition = discoveryLock.newCondition();

   /**
    * A fair lock, so queued callers acquire it in arrival order; connect checks hasQueuedThreads
    * to give way to a waiting caller.
    */
   final ReentrantLock commandLock = new ReentrantLock(true);
   /**
    * Static, so every instance shares the adapter last set by initialize().
    */
   static BluetoothAdapter adapter;

   /**
    * Both receivers are registered in initialize() and unregistered in disconnect().
    */
   private final BroadcastReceiver adapterReceiver = new AdapterStateReceiver(this);
   private final BroadcastReceiver deviceReceiver = new DeviceFoundReceiver(this);

   /**
    * No Bluetooth work happens here; initialization waits for the first connect or
    * discoverDevices.
    */
   public BluetoothConnector(DeviceChecker deviceChecker) {
      this.deviceChecker = deviceChecker;
      setState(ConnectionState.UNINITIALIZED);
   }

   /**
    * FINAL_STATE makes transceive reject further commands, just as UNCONNECTED does; the alert
    * carries the device type, the component id and the error code.
    */
   void abort(int errorCode) {
      setState(ConnectionState.FINAL_STATE);
      sdkInterface.doAlert(DeviceType.MIDENTITY.getValue(), ComponentId.HARDWARE_DEVICE.getId(), errorCode);
   }

   synchronized void setState(ConnectionState newState) {
      SdkLogger.LOG.beginEntry(logTag)
            .appendMarker(10464).appendEnum(state)
            .appendMarker(10465).appendEnum(newState)
            .flush();
      state = newState;
   }

   /**
    * Writes one chunk at a time and waits up to 10,000 ms for its acknowledgement before sending
    * the next; an SdkException from either call stops the remaining chunks.
    */
   private void sendChunks(ScsiPacketBuffer buf) throws SdkException {
      byte[] chunk;
      while ((chunk = buf.pollChunk()) != null) {
         transport.writeBytes(chunk);
         transport.verifyAck(10 * 1000);
      }
   }

   /**
    * A device with no cached name is never accepted; otherwise only the fixed name prefix decides.
    */
   public static boolean isMidentityDevice(BluetoothDevice btDevice) {
      String name = btDevice.getName();

      if (name == null) {
         return false;
      }

      // Return true for names beginning with "mIDentity".
      return name.startsWith("mIDentity");
   }

   /**
    * The state moves to UNCONNECTED only as the last step, so if any step throws, the state stays
    * UNINITIALIZED and the next connect or discoverDevices runs initialize() again.
    */
   private void initialize() throws SdkException {
      // Prepare transport layer
      transport = new BluetoothTransport(ComponentId.HARDWARE_DEVICE, this);

      // Register broadcast receiver to listen for bluetooth adapter events
      SdkLogger.LOG.beginEntry(logTag).appendMarker(10485).flush();
      IntentFilter intentFilter = new IntentFilter();
      for (String intentAction : getAdapterActions()) {
         intentFilter.addAction(intentAction);
      }
      ReceiverRegistry.INSTANCE.register(adapterReceiver, intentFilter);

      // Register broadcast receiver to listen for bluetooth device events
      registerDeviceReceiver();

      // Initialize bluetooth session
      session = BluetoothController.getInstance(deviceChecker, ComponentId.HARDWARE_DEVICE);

      // Get bluetooth adapter
      adapter = session.getAdapter();

      setState(ConnectionState.UNCONNECTED);
   }

   /**
    * Does nothing unless a discovery is running. It then waits up to 5 s for the discovery
    * condition; a timeout and an interrupt both fall through to unlock.
    */
   private void cancelDiscovery() {
      if (adapter.isDiscovering()) {
         SdkLogger.LOG.beginEntry(logTag).appendMarker(10440).flush();
         adapter.cancelDiscovery();
         try {
            discoveryLock.lock();
            discoveryCondition.await(5, TimeUnit.SECONDS);
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10441).flush();
         } catch (InterruptedException ie) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10442)
                  .appendThrowable(ie).flush();
         } finally {
            discoveryLock.unlock();
         }
      }
   }

   private void registerDeviceReceiver() {
      SdkLogger.LOG.beginEntry(logTag).appendMarker(10487).flush();
      IntentFilter intentFilter = new IntentFilter();
      for (String intentAction : getDeviceActions()) {
         intentFilter.addAction(intentAction);
      }
      ReceiverRegistry.INSTANCE.register(deviceReceiver, intentFilter);
   }

   /**
    * The strings match the BluetoothAdapter action constants; each call builds a new set.
    */
   static Set<String> getAdapterActions() {
      Set<String> adapterActions = new HashSet<>();

      adapterActions.add("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
      adapterActions.add("android.bluetooth.adapter.action.DISCOVERY_STARTED");
      adapterActions.add("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
      adapterActions.add("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
      adapterActions.add("android.bluetooth.adapter.action.REQUEST_ENABLE");
      adapterActions.add("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
      adapterActions.add("android.bluetooth.adapter.action.STATE_CHANGED");

      return adapterActions;
   }

   /**
    * The strings match the BluetoothDevice action constants; each call builds a new set.
    */
   static Set<String> getDeviceActions() {
      Set<String> deviceActions = new HashSet<>();

      deviceActions.add("android.bluetooth.device.action.ACL_CONNECTED");
      deviceActions.add("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
      deviceActions.add("android.bluetooth.device.action.ACL_DISCONNECTED");
      deviceActions.add("android.bluetooth.device.action.BOND_STATE_CHANGED");
      deviceActions.add("android.bluetooth.device.action.CLASS_CHANGED");
      deviceActions.add("android.bluetooth.device.action.FOUND");
      deviceActions.add("android.bluetooth.device.action.NAME_CHANGED");

      return deviceActions;
   }

   /**
    * Returns 0 once the challenge has seeded the cipher and the state is CONNECTED, and -1 on any
    * failure. Failures before the connection attempt only raise an alert. An SdkException during
    * the exchange also resets the state through abort().
    */
   public final int connect(String deviceId) {
      SdkLogger.LOG.beginEntry(logTag).appendMarker(10450).appendString(deviceId).flush();

      try {
         commandLock.lock();

         // Create instances only if they do not exist already
         if (state == ConnectionState.UNINITIALIZED) {
            try {
               initialize();
            } catch (SdkException se) {
               SdkLogger.LOG.beginEntry(logTag).appendMarker(10451).appendInt(se.sourceId)
                     .appendMarker(10452).appendInt(se.errorCode).flush();
               sdkInterface.setBtDeviceAlert(se.errorCode);
               return -1;
            }
         }

         // Enable bluetooth adapter
         try {
            // Adapter enabling runs on every call, not only on first initialization.
            session.enableAdapter();
         } catch (SdkException se) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10453).appendInt(se.sourceId)
                  .appendMarker(10454).appendInt(se.errorCode).flush();
            sdkInterface.setBtDeviceAlert(se.errorCode);
            return -1;
         }
         // discoverDevices schedules an auto-disable on the session; connect calls cancelTimer
         // once the adapter is enabled.
         session.cancelTimer();

         // Look for device by name
         BluetoothDevice targetDevice = null;
         // Matching uses the exact, case-sensitive name and the first hit wins. Only bonded
         // devices are searched, so a device seen only by discovery never matches.
         for (BluetoothDevice btDevice : adapter.getBondedDevices()) {
            if (deviceId.equals(btDevice.getName())) {
               targetDevice = btDevice;
               break;
            }
         }

         if (targetDevice == null) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10455).appendEnum(ComponentId.HARDWARE_DEVICE)
                  .appendMarker(10456).appendEnum(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED)
                  .flush();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.errorCode);
            return -1;
         } else if (commandLock.hasQueuedThreads()) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10457).appendEnum(ComponentId.HARDWARE_DEVICE)
                  .appendMarker(10458).appendEnum(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED)
                  .flush();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.errorCode);
            return -1;
         } else {
            // Set system state
            setState(ConnectionState.CONNECTING);

            SdkLogger.LOG.beginEntry(logTag).appendMarker(10459).appendString(targetDevice.getName()).flush();
            // Any running discovery is stopped before the socket opens, with a wait of up to 5 s.
            cancelDiscovery();

            // Establish connection
            boolean connected = transport.openConnection(targetDevice);

            if (connected) {
               ScsiPacketBuffer buf = new ScsiPacketBuffer(ComponentId.HARDWARE_DEVICE);
               // The payload is the challenge request built by CipherChannel, framed as a
               // CHALLENGE message.
               buf.enqueueFrame(MessageType.CHALLENGE, CipherChannel.requestChallenge());

               sendChunks(buf);

               // This first response holds the challenge bytes; only its first 16 bytes are logged
               // as hex and later used.
               byte[] response = transport.readResponse(10 * 1000);
               SdkLogger.LOG.beginEntry(logTag).appendMarker(10433).appendString(Utils.toHexLimit(response, 16)).flush();
               // A second response is read and must pass isResponseHeader; otherwise
               // BT_GETCHALLENGE_COMMAND_FAILED is thrown and handled by the outer catch.
               boolean success = ScsiPacketBuffer.isResponseHeader(transport.readResponse(10 * 1000));

               if (success) {
                  SdkLogger.LOG.beginEntry(logTag).appendMarker(10434).flush();
                  // copyOf always yields 16 bytes, so the CipherChannel length check passes. A
                  // 20-byte response keeps its first 16 bytes, and a 10-byte one gets 6 trailing
                  // zeros.
                  byte[] challenge = Arrays.copyOf(response, 16);
                  cipher = new CipherChannel(ComponentId.HARDWARE_DEVICE, challenge);
               } else {
                  throw new SdkException(ComponentId.HARDWARE_DEVICE, DeviceErrorCode.BT_GETCHALLENGE_COMMAND_FAILED.errorCode);
               }

               setState(ConnectionState.CONNECTED);
               return 0;
            } else {
               SdkLogger.LOG.beginEntry(logTag).appendMarker(10460).appendEnum(ComponentId.HARDWARE_DEVICE)
                     .appendMarker(10461).appendEnum(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED)
                     .flush();
               sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.errorCode);
               return -1;
            }
         }
      } catch (SdkException e) {
         // Reached from sendChunks, readResponse or the challenge check. UNCONNECTED is logged
         // first, then abort() replaces it with FINAL_STATE and raises the alert.
         setState(ConnectionState.UNCONNECTED);
         SdkLogger.LOG.beginEntry(logTag).appendMarker(10462).appendInt(e.sourceId)
               .appendMarker(10463).appendInt(e.errorCode).flush();
         abort(e.errorCode);
         return -1;
      } finally {
         commandLock.unlock();
      }
   }

   /**
    * The state checks run without commandLock. The outgoing message passes through cipher.decrypt
    * before framing and the reply through cipher.encrypt before return, so the caller sees only
    * the cipher's encrypted form. Each call advances the counter twice. For example, a 20-byte
    * message moves it 2 blocks and a 32-byte reply 2 more.
    */
   public final byte[] transceive(byte[] message) {
      if (state == ConnectionState.UNINITIALIZED) {
         SdkLogger.LOG.beginEntry(logTag)
               .appendEnum(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED).flush();
         sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED.errorCode);
         return null;
      } else if (state == ConnectionState.UNCONNECTED || state == ConnectionState.FINAL_STATE) {
         SdkLogger.LOG.beginEntry(logTag)
               .appendEnum(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED).flush();
         sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED.errorCode);
         return null;
      } else if (message == null) {
         SdkLogger.LOG.beginEntry(logTag)
               .appendEnum(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).flush();
         sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_TRANSFER_DATA.errorCode);
         return null;
      }

      // Framing happens before commandLock is taken; only the send and receive are serialized.
      ScsiPacketBuffer buf = new ScsiPacketBuffer(ComponentId.HARDWARE_DEVICE);
      try {
         buf.enqueueFrame(MessageType.COMMAND, cipher.decrypt(message));
      } catch (SdkException e) {
         SdkLogger.LOG.beginEntry(logTag)
               .appendEnum(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).flush();
         sdkInterface.setBtDeviceAlert(DeviceErrorCode.ERROR_BT_TRANSFER_DATA.errorCode);
         return null;
      }

      try {
         commandLock.lock();
         sendChunks(buf);

         // Each read inside the first pass waits up to 10,000 ms.
         int timeout = 10 * 1000;

         // Each pass reassembles one frame from as many reads as needsMoreInput demands. A frame
         // that carries a status is dropped and another is awaited with a longer timeout. The loop
         // ends on a frame without a status, whose payload is returned.
         do {
            int received = 0;
            buf = new ScsiPacketBuffer(ComponentId.HARDWARE_DEVICE);
            while (buf.needsMoreInput()) {
               byte[] response = transport.readResponse(timeout);
               buf.feed(response);

               received += response.length;
               SdkLogger.LOG.beginEntry(logTag).appendMarker(10435).appendInt(response.length)
                     .appendMarker(10436).appendInt(received).flush();
            }

            SdkLogger.LOG.beginEntry(logTag).appendMarker(10437).appendBoolean(buf.hasStatus()).flush();
            if (buf.hasStatus()) {
               SdkLogger.LOG.beginEntry(logTag).appendMarker(10438)
                     .appendInt(buf.getStatus()).appendMarker(10439).flush();

               // Scale the timeout by the status value reported by the device
               timeout = buf.getStatus() * 1000 * 10;
            }
         } while (buf.hasStatus());

         byte[] bdc = buf.takePayload();
         return cipher.encrypt(bdc);
      } catch (SdkException e) {
         // Any SdkException from sending or reading is turned into an alert with its own error
         // code, and the call returns null; the state is left unchanged.
         SdkLogger.LOG.beginEntry(logTag).appendEnum(DeviceErrorCode.ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL).flush();
         sdkInterface.setBtDeviceAlert(e.errorCode);
         return null;
      } finally {
         commandLock.unlock();
      }
   }

   /**
    * Returns null if initialization or adapter enabling fails; otherwise returns the entries of
    * foundDevices. The wait of up to 60 s happens while commandLock is held, so connect and
    * transceive block until it ends. An interrupted wait is logged and the collected entries are
    * still returned.
    */
   public final Object[] discoverDevices() {
      SdkLogger.LOG.beginEntry(logTag).appendMarker(10443).appendEnum(state).flush();

      try {
         commandLock.lock();

         // Create instances only if they do not exist already
         if (state == ConnectionState.UNINITIALIZED) {
            try {
               initialize();
            } catch (SdkException se) {
               SdkLogger.LOG.beginEntry(logTag).appendMarker(10444).appendInt(se.sourceId)
                     .appendMarker(10445).appendInt(se.errorCode).flush();
               sdkInterface.setBtDeviceAlert(se.errorCode);
               return null;
            }
         }

         // Enable bluetooth adapter
         try {
            session.enableAdapter();
         } catch (SdkException se) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10446).appendInt(se.sourceId)
                  .appendMarker(10447).appendInt(se.errorCode).flush();
            sdkInterface.setBtDeviceAlert(se.errorCode);
            return null;
         }
         // Unlike connect, which cancels the timer, discovery leaves the adapter scheduled for
         // automatic disabling.
         session.scheduleAutoDisable();

         // Stop a discovery that may still be running
         cancelDiscovery();

         // Start discovery
         adapter.startDiscovery();

         // Await results
         try {
            discoveryLock.lock();
            discoveryCondition.await(60, TimeUnit.SECONDS);
         } catch (InterruptedException ie) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10448).appendThrowable(ie).flush();
         } finally {
            discoveryLock.unlock();
         }
      } finally {
         commandLock.unlock();
      }

      SdkLogger.LOG.beginEntry(logTag).appendMarker(10449).appendInt(foundDevices.size()).flush();
      return foundDevices.toArray();
   }

   /**
    * Works only after the session has recorded an enable request, and it does not take
    * commandLock. A null name sends a zero-length name. The parameter holds two fixed leading
    * bytes, a length byte and the UTF-8 name; "AB" gives DF 31 02 41 42.
    */
   public final int setDeviceName(String deviceName) {
      SdkLogger.LOG.beginEntry(logTag).appendMarker(10469).appendString(deviceName).flush();

      if (!session.isEnableRequested()) {
         return -1;
      }

      // These defaults yield the 3-byte parameter DF 31 00 when deviceName is null.
      byte[] nameBytes = new byte[0];
      byte nameLength = 0;

      if (deviceName != null) {
         try {
            nameBytes = deviceName.getBytes("UTF-8");
         } catch (UnsupportedEncodingException e) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10470).appendThrowable(e).flush();
            sdkInterface.setBtDeviceAlert(DeviceErrorCode.DEVICE_ERROR_SET_DEVICE_ENCODING.errorCode);
            return -1;
         }

         // Get device name length
         nameLength = (byte) nameBytes.length;
      }

      // Build command parameter
      byte[] parameter = new byte[3 + nameLength];
      parameter[0] = (byte)0xDF;
      parameter[1] = (byte)0x31;
      parameter[2] = (byte)nameLength;
      System.arraycopy(nameBytes, 0, parameter, 3, nameLength);

      SdkLogger.LOG.beginEntry(logTag).appendMarker(10471).appendString(new String(nameBytes))
            .appendMarker(10472).appendString(new String(parameter)).flush();

      // The write reuses the shared transport with a 10,000 ms timeout.
      DeviceParameterAccess parameterAccess = new DeviceParameterAccess(ComponentId.HARDWARE_DEVICE,
            transport, 10 * 1000);

      try {
         parameterAccess.sendSetParameter(parameter);
      } catch (SdkException e) {
         SdkLogger.LOG.beginEntry(logTag).appendMarker(10473).appendInt(e.sourceId)
               .appendMarker(10474).appendInt(e.errorCode).flush();
         sdkInterface.setBtDeviceAlert(e.errorCode);
         return -1;
      }

      return 0;
   }

   /**
    * Uses a 3,000 ms timeout and discards the value read. Unlike the other parameter reads, it
    * checks no enable request, and a failure calls abort(), which moves the state to FINAL_STATE.
    */
   public final void measureBattery() {
      try {
         DeviceParameterAccess parameterAccess = new DeviceParameterAccess(ComponentId.HARDWARE_DEVICE,
               transport, 3 * 1000);
         parameterAccess.getParameter(DeviceParameterAccess.ParameterId.BATTERY_CHECK);
      } catch (SdkException e) {
         SdkLogger.LOG.beginEntry(logTag)
               .appendMarker(10466).appendInt(e.sourceId)
               .appendMarker(10467).appendInt(e.errorCode).flush();
         abort(e.errorCode);
      }
   }

   /**
    * The two conditions are signalled before commandLock is taken, so a waiter woken by the signal
    * can leave its wait. Setting UNINITIALIZED makes the next connect or discoverDevices rebuild
    * the transport and register the receivers again, so both are unregistered here first.
    */
   public final void disconnect() {
      if (state != ConnectionState.UNINITIALIZED) {
         try {
            signalLock.lock();
            signalCondition.signal();
         } finally {
            signalLock.unlock();
         }

         try {
            discoveryLock.lock();
            discoveryCondition.signal();
         } finally {
            discoveryLock.unlock();
         }

         try {
            commandLock.lock();
            transport.closeStreams();
            // The transport streams close first, then the session disables the adapter
            // automatically, both under commandLock so no command is in progress.
            session.autoDisableAdapter();
         } finally {
            commandLock.unlock();
         }

         setState(ConnectionState.UNINITIALIZED);
         SdkLogger.LOG.beginEntry(logTag).appendMarker(10486).flush();
         ReceiverRegistry.INSTANCE.unregister(adapterReceiver);

         SdkLogger.LOG.beginEntry(logTag).appendMarker(10488).flush();
         ReceiverRegistry.INSTANCE.unregister(deviceReceiver);
      } else {
         // Reached when the connector was never initialized or is already disconnected; nothing is
         // torn down.
         SdkLogger.LOG.beginEntry(logTag).appendMarker(10468).flush();
      }
   }

   public final boolean isConnected() {
      // Only CONNECTED counts; CONNECTING and FINAL_STATE both report false.
      return state == ConnectionState.CONNECTED;
   }

   /**
    * Returns the name bytes exactly as read, without the null terminator the other reads add. It
    * returns null when no enable was requested or the read fails.
    */
   public final byte[] readDeviceName() {
      if (session.isEnableRequested()) {
         DeviceParameterAccess parameterAccess = new DeviceParameterAccess(ComponentId.HARDWARE_DEVICE,
               transport, 10 * 1000);

         byte[] parameter;
         try {
            parameter = parameterAccess.getParameter(DeviceParameterAccess.ParameterId.DEVICE_NAME);
         } catch (SdkException e) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10475).appendInt(e.sourceId)
                  .appendMarker(10476).appendInt(e.errorCode).flush();
            sdkInterface.setBtDeviceAlert(e.errorCode);
            return null;
         }

         SdkLogger.LOG.beginEntry(logTag).appendMarker(10477).appendString(Utils.toHex(parameter)).flush();
         return parameter;
      }

      return null;
   }

   /**
    * The serial number is logged as hex, then returned with a null terminator appended; the result
    * is null when no enable was requested or the read fails.
    */
   public final byte[] readSerialNumber() {
      if (session.isEnableRequested()) {
         DeviceParameterAccess parameterAccess = new DeviceParameterAccess(ComponentId.HARDWARE_DEVICE,
               transport, 10 * 1000);

         byte[] serialNumber;
         try {
            serialNumber = parameterAccess.getParameter(DeviceParameterAccess.ParameterId.SERIAL_NUMBER);
         } catch (SdkException e) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10478).appendInt(e.sourceId)
                  .appendMarker(10479).appendInt(e.errorCode).flush();
            sdkInterface.setBtDeviceAlert(e.errorCode);
            return null;
         }

         SdkLogger.LOG.beginEntry(logTag).appendMarker(10480).appendString(Utils.toHex(serialNumber)).flush();
         return Utils.appendNullTerminator(serialNumber);
      }

      return null;
   }

   /**
    * Same pattern as readSerialNumber but for the firmware version, and without logging the value.
    */
   public final byte[] readFirmwareVersion() {
      if (session.isEnableRequested()) {
         DeviceParameterAccess parameterAccess = new DeviceParameterAccess(ComponentId.HARDWARE_DEVICE,
               transport, 10 * 1000);

         byte[] firmwareVersion;
         try {
            firmwareVersion = parameterAccess.getParameter(DeviceParameterAccess.ParameterId.FIRMWARE_VERSION);
         } catch (SdkException e) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10481).appendInt(e.sourceId)
                  .appendMarker(10482).appendInt(e.errorCode).flush();
            sdkInterface.setBtDeviceAlert(e.errorCode);
            return null;
         }

         return Utils.appendNullTerminator(firmwareVersion);
      }

      return null;
   }

   /**
    * Same pattern as readFirmwareVersion, reading the Bluetooth version parameter.
    */
   public final byte[] readBluetoothVersion() {
      if (session.isEnableRequested()) {
         DeviceParameterAccess parameterAccess = new DeviceParameterAccess(ComponentId.HARDWARE_DEVICE,
               transport, 10 * 1000);

         byte[] bluetoothVersion;
         try {
            bluetoothVersion = parameterAccess.getParameter(DeviceParameterAccess.ParameterId.BLUETOOTH_VERSION);
         } catch (SdkException e) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10483).appendInt(e.sourceId)
                  .appendMarker(10484).appendInt(e.errorCode).flush();
            sdkInterface.setBtDeviceAlert(e.errorCode);
            return null;
         }

         return Utils.appendNullTerminator(bluetoothVersion);
      }

      return null;
   }

}
