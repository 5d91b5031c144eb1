/*
 * Codes 1 to 3 that UpdateBridge.alert reports when an update task catches a Throwable.
 */
package app.bluetooth;

public enum UpdateErrorCode {
   UNCHECKED_EXCEPTION_ON_UPDATE_BEGIN(1),
   UNCHECKED_EXCEPTION_ON_OPEN_INFO_URL_END(2),
   UNCHECKED_EXCEPTION_ON_UPDATE_INFORMATION_AVAILABLE(3);

   int code;

   private UpdateErrorCode(int code) {
      this.code = code;
   }
}
