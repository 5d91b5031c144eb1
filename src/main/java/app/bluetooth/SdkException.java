package app.bluetooth;

import vendor.security.auth.mobile.api.protocol.Request;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;

/**
 * Checked exception pairing a Request error code with an SdkErrorCode detail, both stored exactly
 * as passed.
 */
public final class SdkException extends Exception {
   private final Request errorCode;
   private final SdkErrorCode detail;

   public SdkException(Request errorCode, SdkErrorCode detail) {
      this.errorCode = errorCode;
      this.detail = detail;
   }

   public final Request getErrorCode() {
      return this.errorCode;
   }

   public final SdkErrorCode getDetail() {
      return this.detail;
   }
}
