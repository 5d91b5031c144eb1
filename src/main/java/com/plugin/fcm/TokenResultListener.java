package com.plugin.fcm;

import android.util.Log;

import com.google.firebase.iid.InstanceIdResult;

import d.a.a.a.g.h;

class TokenResultListener implements d.a.a.a.g.c_2<InstanceIdResult> {

    final TokenStore tokenStore;

    TokenResultListener(TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }

    @Override
    public void onComplete(h<InstanceIdResult> task) {
        // On failure the stored token stays as it was.
        if (!task.e()) {
            Log.w("fcm", "getInstanceId failed", task.a());
            return;
        }

        String token = task.b().a();

        // Goes through the static store, not the held tokenStore.
        TokenStore.saveToken(token);
    }
}
