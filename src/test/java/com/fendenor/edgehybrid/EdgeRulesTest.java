/*
 * Checks three start-up rules against the app's singletons under Robolectric: how EdgeSettings
 * lays out its languages and looks up their names, how UrlUtils cuts a resource URL down to a
 * cache-relative path, and how ResourceCache handles an update path that climbs out of its folder.
 * No setup is done here, so the expected values come from whatever configuration the singletons
 * load.
 */
package com.fendenor.edgehybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fendenor.edgehybrid.cache.ResourceCache;
import com.fendenor.edgehybrid.util.UrlUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the app's start rests on: language parsing, resource paths, the cache's bounds. */
@RunWith(RobolectricTestRunner.class)
public class EdgeRulesTest {

    @Test
    public void languagesAreParsedIntoAliasesLabelsAndThePhoneLanguage() {
        EdgeSettings settings = EdgeSettings.getInstance();
        // The alias and label arrays run in parallel, index for index, and the repeated "mm" is
        // kept twice in both rather than merged.
        assertArrayEquals(new String[] {"mm", "mm", "USE_PHONE_LANGUAGE"}, settings.getLanguageAliases());
        assertArrayEquals(new String[] {"mm", "mm", "Use phone language"}, settings.getLanguageLabels());
        // the later entry of an alias wins; an unknown alias stands for itself
        assertEquals("Burmes", settings.getLocalizedString("mm"));
        assertEquals("de", settings.getLocalizedString("de"));
        // The phone-language alias goes through the same lookup and gives "en" in this
        // environment.
        assertEquals("en", settings.getLocalizedString("USE_PHONE_LANGUAGE"));
    }

    @Test
    public void resourcePathsDropTheCacheBaseOrTheAppsContextPath() {
        ResourceCache cache = ResourceCache.getInstance(RuntimeEnvironment.getApplication());
        // The same last argument is used for both forms: a URL under the app's context path loses
        // that path, and a URL beginning with the cache's base URL loses the base, while a bare
        // host with no path gives null.
        assertEquals("js/app.js", UrlUtils.extractResourcePath(cache,
                "https://ibanking.bank.example/RetailBanking/js/app.js", 2));
        assertEquals("css/site.css", UrlUtils.extractResourcePath(cache,
                cache.getBaseUrl() + "css/site.css", 2));
        assertNull(UrlUtils.extractResourcePath(cache, "https://ibanking.bank.example", 2));
    }

    @Test
    public void anUpdatePathLeavingTheCacheIsRejected() {
        ResourceCache cache = ResourceCache.getInstance(RuntimeEnvironment.getApplication());
        // A path starting with ".." would resolve outside the cache folder, so commitUpdates
        // answers false and the entry is not recorded as cached.
        assertFalse(cache.commitUpdates(Arrays.asList("../cachedFiles.map")));
        assertFalse(cache.isCached("../cachedFiles.map"));
    }
}
