package app.bluetooth;

import app.sdk.base.protocol.Request;
import com.selrira.midapp.ast.sdk.sdkapi.g;

/**
 * Checked exception pairing a Request error code with a g detail, both stored exactly as passed.
 */
public final class SdkException extends Exception {
   private final Request errorCode;
   private final g detail;

   public SdkException(Request errorCode, g detail) {
      this.errorCode = errorCode;
      this.detail = detail;
   }

   public final Request getErrorCode() {
      return this.errorCode;
   }

   public final g getDetail() {
      return this.detail;
   }
}
