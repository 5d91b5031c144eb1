/*
 * Keeps the FCM registration token in the app-private SharedPreferences file fcm_token_store under
 * key fcm_reg_id. It uses EdgeApplication's application context, so the static methods need no
 * Context. fetchToken requests the current token asynchronously, and TokenResultListener saves it
 * later.
 */
package com.plugin.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fendenor.edgehybrid.EdgeApplication;

public class TokenStore {
    private Context context;

    public TokenStore(Context context) {
        this.context = context;
    }

    public static void saveToken(String token) {
        //Store the Token
        SharedPreferences settings = EdgeApplication.getAppContext().getSharedPreferences("fcm_token_store", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fcm_reg_id", token);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getToken sees the new value immediately.
        editor.apply();
    }

    /** The token stored last, or null. */
    public static String getToken() {
        return EdgeApplication.getAppContext().getSharedPreferences("fcm_token_store", Context.MODE_PRIVATE)
                .getString("fcm_reg_id", null);
    }

    public void fetchToken() {
        // This returns before the token is known; getToken may still give the old value or null
        // until the listener runs.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenResultListener(this));
    }
}
