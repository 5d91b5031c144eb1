/*
 * Routes five calls to a shared SdkProtocol delegate, each through a static task class. Each task
 * logs the call, invokes the delegate, and turns any Throwable into a logged error plus an alert.
 * init goes on only when nb_15() returns -1. It then takes a parameter array from nb_12(0L) and
 * runs the tasks in a fixed order: begin pin, provide pin, OTP, secure sequence, resynchronize.
 * All tasks share logTag, which is set once in the static initializer.
 */
package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import app.sdk.base.SdkProtocol;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;

public class SdkBootstrap {
   private static final String logTag;
   /**
    * Target of every task; it is not null-checked, so an unset delegate throws
    * NullPointerException inside the try and ends in that task's alert.
    */
   static SdkProtocol delegate;

   public static void init() {
      SdkInterface router = new SdkInterface();
      // Any result other than -1 skips all five tasks.
      if(router.nb_15() != -1) {
         return;
      }

      String[] params = router.nb_12(0L);
      PinBeginTask.beginPin();
      PinTask.providePin((Integer)(Object)params[0], (Integer)(Object)params[1], (Integer)(Object)params[2]);
      OtpTask.generateOtp((Integer)(Object)params[0], params[1]);
      SecureSequenceTask.generateSecureSequence((Integer)(Object)params[0], (byte[])(Object)params[1]);
      ResynchronizeTask.resynchronize((Integer)(Object)params[0], (String)params[1], (Integer)(Object)params[2]);
   }

   static String getLogTag() {
      return logTag;
   }

   static {
      logTag = SdkLogger.tagOf(SdkBootstrap.class);
   }

   public static class PinBeginTask {
      public static void beginPin() {
         SdkLogger log = SdkLogger.LOG;
         log.begin(SdkBootstrap.logTag);
         log.appendText(10257);
         log.commit();
         // Logging runs before the try, so only the delegate call's failures are caught; catching
         // Throwable means even Errors from the delegate never reach the caller.
         try {
            SdkBootstrap.delegate.beginPin();
         } catch(Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(SdkBootstrap.logTag);
            errorLog.appendText(10258);
            errorLog.append(t);
            errorLog.appendText(10259);
            errorLog.commit();
            (new SdkInterface()).doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_OFFLINE_FUNCTIONS_LISTENER.getId(), PinError.UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_BEGIN.code);
         }

      }
   }

   public static class PinTask {
      public static void providePin(int device, int confirmation, int accessType) {
         SdkLogger log = SdkLogger.LOG;
         log.begin(SdkBootstrap.logTag);
         log.appendText(10260);
         // Request.fromValue(device) runs once for the log outside the try and again for the call,
         // so if it throws here the exception escapes uncaught.
         log.append(Request.fromValue(device));
         log.appendText(10261);
         log.appendValue(confirmation);
         log.appendText(10262);
         log.appendValue(accessType);
         log.appendText(10263);
         log.commit();
         try {
            SdkBootstrap.delegate.providePin(Request.fromValue(device), confirmation, accessType);
         } catch(Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(SdkBootstrap.logTag);
            errorLog.appendText(10264);
            errorLog.append(t);
            errorLog.appendText(10265);
            errorLog.commit();
            (new SdkInterface()).doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_OFFLINE_FUNCTIONS_LISTENER.getId(), PinError.UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_END.code);
         }

      }
   }

   public static class OtpTask {
      public static void generateOtp(int confirmation, String email) {
         SdkLogger log = SdkLogger.LOG;
         log.begin(SdkBootstrap.logTag);
         log.appendText(10266);
         // Only the request value is logged; email goes to the delegate unlogged.
         log.append(Request.fromValue(confirmation));
         log.appendText(10267);
         log.commit();
         try {
            SdkBootstrap.delegate.generateOtp(Request.fromValue(confirmation), email);
         } catch(Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(SdkBootstrap.logTag);
            errorLog.appendText(10268);
            errorLog.append(t);
            errorLog.appendText(10269);
            errorLog.commit();
            (new SdkInterface()).doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_OFFLINE_FUNCTIONS_LISTENER.getId(), PinError.UNCHECKED_EXCEPTION_ON_GENERATE_OTP_END.code);
         }

      }
   }

   public static class SecureSequenceTask {
      public static void generateSecureSequence(int device, byte[] info) {
         SdkLogger log = SdkLogger.LOG;
         log.begin(SdkBootstrap.logTag);
         log.appendText(10270);
         log.append(Request.fromValue(device));
         log.appendText(10271);
         log.commit();
         try {
            // info is passed through as given; its bytes are not logged.
            SdkBootstrap.delegate.generateSecureSequence(Request.fromValue(device), info);
         } catch(Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(SdkBootstrap.logTag);
            errorLog.appendText(10272);
            errorLog.append(t);
            errorLog.appendText(10273);
            errorLog.commit();
            (new SdkInterface()).doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_OFFLINE_FUNCTIONS_LISTENER.getId(), PinError.UNCHECKED_EXCEPTION_ON_GENERATE_SECURE_SEQUENCE_END.code);
         }

      }
   }

   public static class ResynchronizeTask {
      public static void resynchronize(int info, String email, int otpdata) {
         SdkLogger log = SdkLogger.LOG;
         log.begin(SdkBootstrap.logTag);
         log.appendText(10274);
         log.append(Request.fromValue(info));
         log.appendText(10275);
         log.commit();
         try {
            // The int named info is the Request value; email and otpdata go to the delegate
            // unlogged.
            SdkBootstrap.delegate.resynchronize(Request.fromValue(info), email, otpdata);
         } catch(Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(SdkBootstrap.logTag);
            errorLog.appendText(10276);
            errorLog.append(t);
            errorLog.appendText(10277);
            errorLog.commit();
            (new SdkInterface()).doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_OFFLINE_FUNCTIONS_LISTENER.getId(), PinError.UNCHECKED_EXCEPTION_ON_GET_RE_SYNCHRONIZATION_DATA_END.code);
         }

      }
   }
}
