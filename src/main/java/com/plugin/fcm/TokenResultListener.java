/*
 * Completion callback for the Firebase instance-id request started by TokenStore.fetchToken,
 * saving the delivered token through the static TokenStore.saveToken.
 */
package com.plugin.fcm;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

class TokenResultListener implements OnCompleteListener<InstanceIdResult> {

    final TokenStore tokenStore;

    TokenResultListener(TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // On failure the exception is logged and the previously stored token, if any, stays
        // unchanged.
        if (!task.isSuccessful()) {
            Log.w("fcm", "getInstanceId failed", task.getException());
            return;
        }

        String token = task.getResult().getToken();

        TokenStore.saveToken(token);
    }
}
