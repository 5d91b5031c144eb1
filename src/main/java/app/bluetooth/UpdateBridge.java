/*
 * Pairs two callbacks per device kind before handing an update to the registered UpdateListener.
 * handleUpdate and UpdateInfoTask.recordUpdate share a pending slot: pendingMidentity for
 * MIDENTITY, pendingOther for every other type. Whichever call arrives first leaves a record in
 * the slot, and the second dispatches it and clears the slot. BeginUpdateTask and OpenInfoUrlTask
 * forward straight to the listener. Each task catches Throwable, logs it and calls alert with its
 * UpdateErrorCode.
 */
package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import app.sdk.base.UpdateListener;
import vendor.security.auth.mobile.api.protocol.DialogResult;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;
import app.sdk.base.protocol.UpdateEvent;

import java.util.ArrayList;
import java.util.List;

public class UpdateBridge {
   /**
    * Each slot is null when nothing waits, or holds the record left by whichever of handleUpdate
    * and recordUpdate came first for its device kind.
    */
   static UpdateRecord pendingOther;
   static UpdateRecord pendingMidentity;
   private static final String logTag;
   /**
    * May be null: dispatchUpdate then only logs and drops the record, while the Begin and
    * OpenInfoUrl tasks throw inside their try and take the alert path.
    */
   static UpdateListener listener;

   public static void init() {
      SdkInterface router = new SdkInterface();
      // Any nb_15() result other than -1 returns before the tasks run.
      if(router.nb_15() != -1) {
         return;
      }

      String[] params = router.nb_12( 0L );
      BeginUpdateTask.beginUpdate((Integer)(Object)params[0], (Integer)(Object)params[1]);
      OpenInfoUrlTask.openInfoUrl((Integer)(Object)params[0], (Integer)(Object)params[1]);
      UpdateInfoTask.recordUpdate((Integer)(Object)params[0], (Integer)(Object)params[1], (String)params[2], (String)params[3], (Integer)(Object)params[4], (Integer)(Object)params[5]);
   }

   static void alert(int error) {
      (new SdkInterface()).doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_UPDATE_LISTENER.getId(), error);
   }

   public static void handleUpdate(DeviceType deviceType) {
      SdkLogger log = SdkLogger.LOG;
      log.begin(logTag);
      log.appendText(10664);
      log.append(deviceType);
      log.commit();
      // Arriving first, this stores an empty record (null fields, sequence 0) for recordUpdate to
      // fill; arriving second, it dispatches the record recordUpdate stored. Two calls in a row
      // with no recordUpdate between them dispatch an empty record.
      if(deviceType == DeviceType.MIDENTITY) {
         if(pendingMidentity != null) {
            dispatchUpdate(pendingMidentity);
            pendingMidentity = null;
         } else {
            pendingMidentity = new UpdateRecord();
         }

      } else if(pendingOther != null) {
         dispatchUpdate(pendingOther);
         pendingOther = null;
      } else {
         pendingOther = new UpdateRecord();
      }
   }

   /**
    * Does not clear the slot; callers set it to null afterwards. Fields go out in listener order
    * (handle, resultCode, texts, confirmation, sequence), unlike the UpdateRecord constructor,
    * where confirmation comes third.
    */
   private static void dispatchUpdate(UpdateRecord update) {
      if(listener != null) {
         SdkLogger log = SdkLogger.LOG;
         log.begin(logTag);
         log.appendText(10665);
         log.appendValue(update.toString());
         log.appendText(10666);
         log.commit();
         listener.recordUpdate(update.handle, update.resultCode, update.firstText, update.secondText, update.confirmation, update.sequence);
      } else {
         SdkLogger log = SdkLogger.LOG;
         log.begin(logTag);
         log.appendText(10667);
         log.commit();
      }

   }

   /**
    * Rows follow the order Begin, OpenInfoUrl, UpdateInfo; each describeMethods result must be an
    * Object[] or toArray throws ArrayStoreException.
    */
   public static Object[][] getTaskEntries() {
      List taskEntries = new ArrayList();
      taskEntries.add(NativeLoader.describeMethods(BeginUpdateTask.class));
      taskEntries.add(NativeLoader.describeMethods(OpenInfoUrlTask.class));
      taskEntries.add(NativeLoader.describeMethods(UpdateInfoTask.class));
      Object[][] entries = new Object[taskEntries.size()][];
      taskEntries.toArray(entries);
      return entries;
   }

   static {
      logTag = SdkLogger.tagOf(UpdateBridge.class);
   }

   public static class UpdateInfoTask {
      public static void recordUpdate(int handleId, int requestId, String firstText, String secondText, int confirmationId, int sequence) {
         try {
            DeviceType deviceType = DeviceType.fromValue(handleId);
            SdkLogger log = SdkLogger.LOG;
            log.begin(UpdateBridge.logTag);
            log.appendText(10661);
            log.append(deviceType);
            log.commit();
            // If handleUpdate came first, its empty record is filled in place and dispatched;
            // otherwise a full record is stored to wait for handleUpdate. A second recordUpdate
            // before handleUpdate overwrites the stored fields and dispatches at once.
            if(deviceType == DeviceType.MIDENTITY) {
               if(UpdateBridge.pendingMidentity != null) {
                  UpdateBridge.pendingMidentity.update(DeviceType.fromValue(handleId), Request.fromValue(requestId), DialogResult.fromValue(confirmationId), firstText, secondText, sequence);
                  UpdateBridge.dispatchUpdate(UpdateBridge.pendingMidentity);
                  UpdateBridge.pendingMidentity = null;
               } else {
                  UpdateBridge.pendingMidentity = new UpdateRecord(DeviceType.fromValue(handleId), Request.fromValue(requestId), DialogResult.fromValue(confirmationId), firstText, secondText, sequence);
               }
            } else if(UpdateBridge.pendingOther != null) {
               UpdateBridge.pendingOther.update(DeviceType.fromValue(handleId), Request.fromValue(requestId), DialogResult.fromValue(confirmationId), firstText, secondText, sequence);
               UpdateBridge.dispatchUpdate(UpdateBridge.pendingOther);
               UpdateBridge.pendingOther = null;
            } else {
               UpdateBridge.pendingOther = new UpdateRecord(DeviceType.fromValue(handleId), Request.fromValue(requestId), DialogResult.fromValue(confirmationId), firstText, secondText, sequence);
            }
         } catch (Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(UpdateBridge.logTag);
            errorLog.appendText(10662);
            errorLog.append(t);
            errorLog.appendText(10663);
            errorLog.commit();
            UpdateBridge.alert(UpdateErrorCode.UNCHECKED_EXCEPTION_ON_UPDATE_INFORMATION_AVAILABLE.code);
         }
      }
   }

   public static class OpenInfoUrlTask {
      public static void openInfoUrl(int handleId, int infoId) {
         try {
            DeviceType deviceType = DeviceType.fromValue(handleId);
            // Both ids are converted before logging, so a conversion failure skips the listener
            // and goes straight to the alert.
            UpdateEvent updateEvent = UpdateEvent.fromValue(infoId);
            SdkLogger log = SdkLogger.LOG;
            log.begin(UpdateBridge.logTag);
            log.appendText(10656);
            log.append(deviceType);
            log.appendText(10657);
            log.append(updateEvent);
            log.appendText(10658);
            log.commit();
            UpdateBridge.listener.openInfoUrl(deviceType, updateEvent);
         } catch (Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(UpdateBridge.logTag);
            errorLog.appendText(10659);
            errorLog.append(t);
            errorLog.appendText(10660);
            errorLog.commit();
            UpdateBridge.alert(UpdateErrorCode.UNCHECKED_EXCEPTION_ON_OPEN_INFO_URL_END.code);
         }
      }
   }

   public static class BeginUpdateTask {
      public static void beginUpdate(int handleId, int infoId) {
         try {
            DeviceType deviceType = DeviceType.fromValue(handleId);
            UpdateEvent updateEvent = UpdateEvent.fromValue(infoId);
            SdkLogger log = SdkLogger.LOG;
            log.begin(UpdateBridge.logTag);
            log.appendText(10651);
            log.append(deviceType);
            log.appendText(10652);
            log.append(updateEvent);
            log.appendText(10653);
            log.commit();
            UpdateBridge.listener.beginUpdate(deviceType, updateEvent);
         } catch (Throwable t) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.begin(UpdateBridge.logTag);
            errorLog.appendText(10654);
            errorLog.append(t);
            errorLog.appendText(10655);
            errorLog.commit();
            UpdateBridge.alert(UpdateErrorCode.UNCHECKED_EXCEPTION_ON_UPDATE_BEGIN.code);
         }
      }
   }
}
