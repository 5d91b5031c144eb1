/*
 * Reacts to the SDK's login-begin event, which brings the list of offered user ids. Three cases
 * are checked in priority order. A pending user deletion comes before a status query, and login
 * proceeds with a user only when neither is pending.
 */
package com.selrira.SelriraPlugin;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

class LoginBeginTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final DeviceType handle;
    final List<String> userIds;

    LoginBeginTask(SdkEventDispatcher plugin, DeviceType handle, List<String> userIdList) {
        this.plugin = plugin;
        this.handle = handle;
        this.userIds = userIdList;
    }

    @Override
    public void run() {
        Log.d("SelriraPlugin", "onLoginBegin: " + this.handle + ", userIdList: " + Arrays.toString(this.userIds.toArray()));
        // Deletion is checked first, so it is served even if a status query is also pending.
        if (this.plugin.callback.isUserDeletionRequested()) {
            this.plugin.callback.deactivateUser();
        } else if (this.plugin.callback.isStatusRequest()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("status", "1");
            // Ids are joined with commas, e.g. ["a","b"] becomes "a,b"; an empty list gives "".
            map.put("users", TextUtils.join(",", this.userIds));
            JSONObject json = new JSONObject(map);
            final PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            // true is passed as isLogout; what that flag does is up to the callback.
            this.plugin.callback.sendUserLoginResult(result, true);
        } else {
            // The first offered id is always chosen. The list must be non-empty on this path, or
            // get(0) throws IndexOutOfBoundsException.
            this.plugin.callback.selectUser(this.userIds.get(0));
        }
    }
}
