/*
 * Forwards an SDK display message to the transaction channel as an OK result with JSON
 * {"from":"onDisplayMessage","displayMessage":<text>}.
 */
package com.selrira.SelriraPlugin;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

class DisplayMessageTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final String displayMessage;

    DisplayMessageTask(SdkEventDispatcher plugin, String displayMessage) {
        this.plugin = plugin;
        this.displayMessage = displayMessage;
    }

    @Override
    public void run() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "onDisplayMessage");
        map.put("displayMessage", this.displayMessage);
        JSONObject json = new JSONObject(map);
        PluginResult result = new PluginResult(PluginResult.Status.OK, json);
        // Goes through sendTransactionResult, not sendResult, so it shares a channel with
        // transaction PIN prompts and onTransactionEnd.
        plugin.callback.sendTransactionResult(result);
    }
}
