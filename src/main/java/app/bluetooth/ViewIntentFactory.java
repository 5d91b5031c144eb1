package app.bluetooth;

import android.content.Intent;

import app.sdk.base.contract.IntentFactory;

public final class ViewIntentFactory implements IntentFactory {
   public static Intent createViewIntent() {
      Intent intent = new Intent("android.intent.action.VIEW");
      // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which is required when the intent is started from a
      // non-Activity context.
      intent.addFlags(268435456);
      return intent;
   }
}
