/*
 * Parses the app's config.xml with Cordova's ConfigXmlParser. It checks that the SelriraPlugin,
 * PushPlugin and Device services map to their plugin classes, and that the launch URL ends in
 * index-hybrid.html.
 */
package com.fendenor.edgehybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigXmlTest {

    @Test
    public void configXmlRegistersThePluginsAndTheStartPage() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(RuntimeEnvironment.getApplication());

        // Maps each service name to its plugin class; if a service appeared twice, only its last
        // entry would remain.
        Map<String, String> plugins = new HashMap<>();
        for (PluginEntry entry : parser.getPluginEntries()) {
            plugins.put(entry.service, entry.pluginClass);
        }
        assertEquals("com.selrira.SelriraPlugin.SelriraPlugin", plugins.get("SelriraPlugin"));
        assertEquals("com.plugin.fcm.PushPlugin", plugins.get("PushPlugin"));
        assertEquals("org.apache.cordova.device.Device", plugins.get("Device"));
        // The launch URL is passed as the message, so a failure shows the URL actually found.
        assertTrue(parser.getLaunchUrl(), parser.getLaunchUrl().endsWith("/index-hybrid.html"));
    }
}
