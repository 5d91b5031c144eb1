package app.bluetooth;

import android.content.Intent;

import app.sdk.base.contract.IntentFactory;

public final class ViewIntentFactory implements IntentFactory {
   public static Intent createViewIntent() {
      Intent intent = new Intent("android.intent.action.VIEW");
      // FLAG_ACTIVITY_NEW_TASK is required when the intent is started from a non-Activity context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return intent;
   }
}
