/*
 * Drives the web-app update flow end to end against a local UpdateServer serving version 2.2 from
 * a temporary folder. An activity "finishes" a server page, which leads to an update check;
 * dialogs then offer the download and a restart, and the downloaded files land in the
 * ResourceCache. Setup sets the EdgeSettings field localOnly by reflection and writes the server
 * and update URLs into the default preferences, and teardown undoes the flag. AsyncTasks run on
 * one background thread, and finishTasks alternates between draining it and idling the main
 * looper. Later tests call CheckUpdateTask and DownloadFilesTask directly to check error statuses,
 * concurrent downloads and HTTPS certificate checks.
 */
package com.fendenor.edgehybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fendenor.edgehybrid.cache.CheckUpdateTask;
import com.fendenor.edgehybrid.cache.DownloadFilesTask;
import com.fendenor.edgehybrid.cache.ProgressUpdate;
import com.fendenor.edgehybrid.cache.ResourceCache;
import com.fendenor.edgehybrid.cache.UpdateListener;
import com.fendenor.edgehybrid.cache.UpdateResult;
import com.fendenor.edgehybrid.components.EdgeWebViewClientHelper;
import com.fendenor.edgehybrid.util.AppPrefs;
import com.mcbbank.mcbapps.R;
import com.selrira.SelriraPlugin.PluginHarness;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import updateserver.UpdateServer;

/** Web-app updates from the update server stand-in, in a development build that points at it. */
@RunWith(RobolectricTestRunner.class)
public class WebAppUpdateTest {

    /**
     * A single thread for all AsyncTask work, installed in setup. Because tasks run in order,
     * waiting on an empty task means everything queued before it has finished.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private Path folder;
    private UpdateServer server;
    private ResourceCache cache;
    /**
     * Every activity that launch() starts, so that teardown can stop each one's page load.
     */
    private final List<EdgeActivity> launched = new ArrayList<>();

    private void write(String name, String text) throws Exception {
        Path file = folder.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * This writes the private localOnly field of the EdgeSettings singleton. The singleton
     * outlives the test, so stop() must set the field back to false.
     */
    private static void setLocalOnly(boolean localOnly) throws Exception {
        Field field = EdgeSettings.class.getDeclaredField("localOnly");
        field.setAccessible(true);
        field.set(EdgeSettings.getInstance(), localOnly);
    }

    @Before
    public void serveVersion22() throws Exception {
        folder = Files.createTempDirectory("updates");
        write("version", "2.2\n");
        // js/missing.js is listed but never written, so the download has to cope with a listed
        // file that the server lacks.
        write("files", "js/hybrid.js\nhybrid/offline/OfflineEnabled_Offline.html\njs/missing.js\n");
        write("js/hybrid.js", "// version 2.2\n");
        write("hybrid/offline/OfflineEnabled_Offline.html", "<p>offline 2.2</p>");
        server = new UpdateServer(folder, 0);

        // a development build, whose settings point the app at this machine
        setLocalOnly(true);
        // Both addresses go into the default preferences under the AppPrefs keys, so every
        // activity launched afterwards reads them from there.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppPrefs.EDGE_SERVER_URL_KEY, server.url() + "/servletcontroller")
                .putString(AppPrefs.EDGE_UPDATE_URL_KEY, server.url() + "/mobileUpdate").commit();
        // From here on, AsyncTask background work runs on the background executor, which
        // finishTasks depends on.
        ShadowPausedAsyncTask.overrideExecutor(background);
        cache = ResourceCache.getInstance(RuntimeEnvironment.getApplication());
        // The cache is a singleton that outlives each test, so it is reset before every test.
        cache.reset();
    }

    @After
    public void stop() throws Exception {
        // the page loads' timers would show an "Application Error" dialog in a later test
        for (EdgeActivity activity : launched) {
            PluginHarness.webView(activity).stopLoading();
        }
        server.stop();
        setLocalOnly(false);
        background.shutdown();
    }

    /** Waits for the tasks started so far, and for their results on the main thread. */
    private void finishTasks() throws Exception {
        // Each round waits for the queued background work and then runs the results posted to the
        // main thread, which may queue more work. Three rounds therefore let a chain of up to
        // three background-then-main-thread steps finish; a longer chain would need more rounds.
        for (int i = 0; i < 3; i++) {
            background.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private EdgeActivity launch() {
        EdgeActivity activity = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        launched.add(activity);
        return activity;
    }

    private EdgeActivity launchAndLoadAServerPage() throws Exception {
        EdgeActivity activity = launch();
        WebView webView = (WebView) activity.findViewById(100);
        // This calls the client's onPageFinished directly, with a RecordingWebView and the server
        // page URL, as if that page had just loaded. finishTasks then lets the resulting update
        // check run until its dialog appears.
        shadowOf(webView).getWebViewClient().onPageFinished(new EdgeActivityTest.RecordingWebView(activity),
                server.url() + "/servletcontroller");
        finishTasks();
        return activity;
    }

    private String cached(String key) throws Exception {
        String url = cache.getLocalPath(key);
        return url == null ? null : new String(Files.readAllBytes(new File(url.substring(7)).toPath()),
                StandardCharsets.UTF_8);
    }

    /** Clicks a button of the latest dialog, which must have the given title. */
    private void click(EdgeActivity activity, int title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is asserted first so that the click lands on the expected dialog and not on
        // one left over from an earlier step.
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling runs the click's handler and anything that handler posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOlderVersionDownloadsTheUpdateIntoTheCacheAndIsOfferedARestart() throws Exception {
        EdgeActivity activity = launchAndLoadAServerPage();
        // Accepting the offer starts the download, and finishTasks lets it finish.
        click(activity, R.string.update_available_title, DialogInterface.BUTTON_POSITIVE);
        finishTasks();

        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressbar);
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("// version 2.2\n", cached("js/hybrid.js"));
        // The file served as hybrid/offline/OfflineEnabled_Offline.html is cached under its bare
        // file name.
        assertEquals("<p>offline 2.2</p>", cached("OfflineEnabled_Offline.html"));
        // listed but missing on the server: skipped, and no empty file is left
        assertFalse(cache.isCached("js/missing.js"));
        // The base URL is a file URL for the cache folder, and its parent also holds tempUpdates,
        // which is checked here for a leftover empty file.
        File files = new File(new URI(cache.getBaseUrl())).getParentFile();
        assertFalse(new File(files, "tempUpdates/js/missing.js").exists());
        // The stored version moves to the server's 2.2 only after a download that succeeds; the
        // failed-download test below keeps 2.1.
        assertEquals("2.2", AppPrefs.getVersionName(activity));

        click(activity, R.string.update_restart_title, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(EdgeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCurrentVersionHearsNothing() throws Exception {
        // With the server's 2.2 stored as the current version, the check finds nothing newer and
        // no dialog is shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppPrefs.PREF_VERSION_KEY, "2.2").commit();
        launchAndLoadAServerPage();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void decliningShowsTheUpdateErrorPage() throws Exception {
        EdgeActivity activity = launchAndLoadAServerPage();
        click(activity, R.string.update_available_title, DialogInterface.BUTTON_NEGATIVE);
        WebView webView = (WebView) activity.findViewById(100);
        assertEquals(EdgeWebViewClientHelper.forceUpdateErrorPageUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.isFallbackLoaded());
    }

    @Test
    public void aNewerMajorVersionShowsTheForceUpdatePageAndNoDialog() throws Exception {
        // A change in the major number, from 2 to 3, is not offered as a download; the
        // force-update page is loaded straight away.
        write("version", "3.0\n");
        EdgeActivity activity = launchAndLoadAServerPage();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WebView webView = (WebView) activity.findViewById(100);
        assertEquals(EdgeWebViewClientHelper.forceUpdateErrorPageUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anUpgradedAppCopiesItsAssetsAgainAndLaterLaunchesKeepTheCache() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored 2.0 is older than the app's own 2.1, so this launch acts as the first one after
        // an app upgrade.
        preferences.edit().putString(AppPrefs.PREF_VERSION_KEY, "2.0").commit();
        Path copy = new File(new URI(cache.getLocalPath("js/hybrid.js"))).toPath();
        // The cached copy is overwritten so the test can tell whether the upgrade copies the
        // assets over it again.
        Files.write(copy, "// cached by the older app\n".getBytes(StandardCharsets.UTF_8));
        EdgeActivity activity = launch();
        WebView webView = (WebView) activity.findViewById(100);
        // The response to the server's js/hybrid.js must equal the bundled asset
        // webResources/js/hybrid.js, not the text just written to the cache.
        WebResourceResponse script = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, server.url() + "/js/hybrid.js");
        assertEquals(new String(activity.getAssets().open("webResources/js/hybrid.js").readAllBytes(),
                StandardCharsets.UTF_8), new String(script.getData().readAllBytes(), StandardCharsets.UTF_8));

        // launched again (the stored version is now 2.1), then after a web-app update to 2.4
        Files.write(copy, "// kept\n".getBytes(StandardCharsets.UTF_8));
        launch();
        // The launch replaced the stored 2.0 with the app's own version.
        assertEquals("2.1", AppPrefs.getVersionName(activity));
        preferences.edit().putString(AppPrefs.PREF_VERSION_KEY, "2.4").commit();
        // A stored 2.4 is newer than the app's 2.1, so this launch copies no assets and the "//
        // kept" text survives.
        launch();
        assertEquals("// kept\n", cached("js/hybrid.js"));
    }

    @Test
    public void aFailedDownloadLeavesTheCacheAndRemovesItsTemporaryFiles() throws Exception {
        // This second path climbs two folders up; the download has to fail rather than write
        // outside its folder.
        write("files", "js/hybrid.js\n../../escape.js\n");
        String before = cached("js/hybrid.js");
        EdgeActivity activity = launchAndLoadAServerPage();
        click(activity, R.string.update_available_title, DialogInterface.BUTTON_POSITIVE);
        finishTasks();

        // The cached file and the version 2.1 recorded at launch both stay as they were.
        assertEquals(before, cached("js/hybrid.js"));
        assertEquals("2.1", AppPrefs.getVersionName(activity));
        File files = new File(new URI(cache.getBaseUrl())).getParentFile();
        assertFalse(new File(files, "tempUpdates/js/hybrid.js").exists());
        // Resolved against tempUpdates, "../../escape.js" points at files/../escape.js, which is
        // the parent of files, so this is where an escaped write would land.
        assertFalse(new File(files.getParentFile(), "escape.js").exists());
        assertEquals(activity.getString(R.string.downloading_updates_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSettingsCheckButtonRunsAForcedCheck() throws Exception {
        EdgeActivity activity = launch();
        // openPreferences starts AppPreferences for a result. Clicking its check item finishes it,
        // and handing its result code back to the activity starts a forced check that ends in the
        // update dialog.
        activity.openPreferences();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        AppPreferences settings = Robolectric.buildActivity(AppPreferences.class, opened).setup().get();
        settings.findPreference("pref_checkUpdates").performClick(settings.getPreferenceScreen());
        assertTrue(settings.isFinishing());

        shadowOf(activity).receiveResult(opened, shadowOf(settings).getResultCode(), null);
        finishTasks();
        click(activity, R.string.update_available_title, DialogInterface.BUTTON_NEGATIVE);
    }

    private UpdateResult check(String version, String url) throws Exception {
        UpdateResult[] result = new UpdateResult[1];
        EdgeActivity activity = launch();
        // onPostExecute is overridden so the result is captured instead of acted on; every check
        // here passes true as the second argument.
        new CheckUpdateTask(activity, true) {
            @Override
            protected void onPostExecute(UpdateResult updateResult) {
                result[0] = updateResult;
            }
        }.execute(version, url);
        finishTasks();
        return result[0];
    }

    @Test
    public void aBadRequestOrAnAnswerOtherThan200IsAnError() throws Exception {
        // The non-numeric version "latest" gives status error, and a path the server has no
        // handler for gives processing_error.
        assertEquals(UpdateResult.Status.error, check("latest", server.url() + "/mobileUpdate").getStatus());
        assertEquals(UpdateResult.Status.processing_error,
                check("2.1", server.url() + "/noSuchService").getStatus());
    }

    @Test
    public void aSecondDownloadWhileOneRunsIsTurnedAway() throws Exception {
        // A real check supplies the UpdateResult that both downloads use.
        UpdateResult update = check("2.1", server.url() + "/mobileUpdate");
        EdgeActivity activity = launch();
        CountDownLatch firstRunning = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        // When the first download asks for the application context, it signals firstRunning and
        // then blocks until secondDone opens. It is therefore still mid-run while the second
        // download runs on the test thread.
        UpdateListener waitsForTheSecond = new UpdateListener() {
            public void onProgress(ProgressUpdate progress) { }
            public void onFilesDownloaded(UpdateResult result) { }
            public void onUpdateChecked(UpdateResult result) { }
            public Context getContext() {
                return activity;
            }
            public Context getApplicationContext() {
                firstRunning.countDown();
                try {
                    secondDone.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return activity.getApplicationContext();
            }
        };
        // A local subclass reaches the protected doInBackground, so each download runs
        // synchronously on a chosen thread without an executor.
        class Download extends DownloadFilesTask {
            Download(UpdateListener listener) {
                super(listener);
            }

            UpdateResult run() {
                return doInBackground(server.url(), update);
            }
        }
        ExecutorService firstThread = Executors.newSingleThreadExecutor();
        // The first download needs its own thread because it blocks until the test thread opens
        // secondDone.
        Future<UpdateResult> first = firstThread.submit(new Download(waitsForTheSecond)::run);
        firstRunning.await();
        UpdateResult second = new Download(activity).run();
        // Opening secondDone releases the first download, which then finishes normally and caches
        // version 2.2.
        secondDone.countDown();
        UpdateResult firstResult = first.get();
        firstThread.shutdown();

        assertEquals(UpdateResult.Status.concurent_operation, second.getStatus());
        assertEquals(UpdateResult.Status.ok, firstResult.getStatus());
        assertEquals("// version 2.2\n", cached("js/hybrid.js"));
    }

    /** Makes a key store with a new self-signed certificate for the host name localhost. */
    private Path keyStore(String name) throws Exception {
        Path store = folder.resolve(name + ".p12");
        // keytool from the running JDK generates an RSA key pair with a self-signed certificate,
        // which names localhost both as CN and as a DNS subject alternative name.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.toString(), "-storepass", "secret", "-alias", name, "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost").inheritIO().start();
        // A non-zero exit code means that no key store was made.
        assertEquals(0, keytool.waitFor());
        return store;
    }

    /** An update server on HTTPS with the key store's certificate, which answers "ok". */
    private static HttpsServer httpsServer(Path store) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; passing null takes the JDK's default trust managers and
        // random source, and the server asks for no client certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 on the loopback address lets the system pick a free port, which the test reads
        // back through getAddress.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/mobileUpdate", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        https.start();
        return https;
    }

    @Test
    public void aDevelopmentBuildChecksTheUpdateServersCertificateAndHostName() throws Exception {
        Path trusted = keyStore("trusted");
        HttpsServer trustedServer = httpsServer(trusted);
        HttpsServer untrustedServer = httpsServer(keyStore("untrusted"));
        // The trusted key store also serves as the trust store, so the first server's certificate
        // is trusted and the second one's is not.
        System.setProperty("javax.net.ssl.trustStore", trusted.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            // The untrusted server's self-signed certificate is not in the trust store, so the
            // handshake fails and the check reports processing_error.
            assertEquals(UpdateResult.Status.processing_error, check("2.1",
                    "https://localhost:" + untrustedServer.getAddress().getPort() + "/mobileUpdate").getStatus());
            // trusted, but reached under a name that its certificate does not give
            int port = trustedServer.getAddress().getPort();
            assertEquals(UpdateResult.Status.processing_error,
                    check("2.1", "https://127.0.0.1:" + port + "/mobileUpdate").getStatus());
            assertEquals(UpdateResult.Status.ok, check("2.1", "https://localhost:" + port + "/mobileUpdate").getStatus());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            trustedServer.stop(0);
            untrustedServer.stop(0);
        }
    }
}
