/*
 * Mutable holder for one update's six values, passed between UpdateBridge's pending slots and its
 * listener. The no-argument constructor leaves every reference null and sequence 0, so
 * handleUpdate can park a record that update() later fills in place.
 */
package app.bluetooth;

import vendor.security.auth.mobile.api.protocol.DialogResult;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;

final class UpdateRecord {
   DeviceType handle;
   Request resultCode;
   DialogResult confirmation;
   String firstText;
   String secondText;
   int sequence;

   public UpdateRecord() {
   }

   public UpdateRecord(DeviceType handle, Request resultCode, DialogResult confirmation, String firstText, String secondText, int sequence) {
      this.handle = handle;
      this.resultCode = resultCode;
      this.confirmation = confirmation;
      this.firstText = firstText;
      this.secondText = secondText;
      this.sequence = sequence;
   }

   public final void update(DeviceType handle, Request resultCode, DialogResult confirmation, String firstText, String secondText, int sequence) {
      this.handle = handle;
      this.resultCode = resultCode;
      this.confirmation = confirmation;
      this.firstText = firstText;
      this.secondText = secondText;
      this.sequence = sequence;
   }

   public final boolean equals(Object obj) {
      if(!(obj instanceof UpdateRecord)) {
         return false;
      } else {
         UpdateRecord other = (UpdateRecord)obj;
         // Texts match when both are null or equal; the other fields must all match, with sequence
         // compared by value.
         return this.resultCode.equals(other.resultCode) && (this.firstText != null?this.firstText.equals(other.firstText):other.firstText == null) && (this.secondText != null?this.secondText.equals(other.secondText):other.secondText == null) && this.confirmation.equals(other.confirmation) && this.handle.equals(other.handle) && this.sequence == other.sequence;
      }
   }

   /**
    * Starts at 17 and folds each value in with a multiplier of 31; every value it reads is also
    * compared in equals.
    */
   public final int hashCode() {
      int result = 17;
      int result2 = 31 * result + this.resultCode.hashCode();
      result2 = 31 * result2 + this.firstText.hashCode();
      result2 = 31 * result2 + this.secondText.hashCode();
      result2 = 31 * result2 + this.firstText.hashCode();
      result2 = 31 * result2 + this.sequence;
      return result2;
   }

   /**
    * Used by UpdateBridge.dispatchUpdate for logging; unset fields print as null.
    */
   public final String toString() {
      return "[" + this.handle + ", " + this.resultCode + ", " + this.confirmation + ", " + this.firstText + ", " + this.secondText + ", " + this.sequence + "]";
   }
}
