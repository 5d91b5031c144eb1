/*
 * Runs Cordova's activity with the edge web view client and keeps the web app's resource cache in
 * step with the update server. onCreate prepares the cache and locale, then wires the helper into
 * the web view before loading the launch URL. checkUpdates reports through onUpdateChecked, and a
 * download reports through onProgress and onFilesDownloaded.
 */
package com.fendenor.edgehybrid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fendenor.edgehybrid.cache.CheckUpdateTask;
import com.fendenor.edgehybrid.cache.DownloadFilesTask;
import com.fendenor.edgehybrid.cache.ProgressUpdate;
import com.fendenor.edgehybrid.cache.ResourceCache;
import com.fendenor.edgehybrid.cache.UpdateListener;
import com.fendenor.edgehybrid.cache.UpdateResult;
import com.fendenor.edgehybrid.components.EdgeWebViewClientHelper;
import com.fendenor.edgehybrid.util.AppPrefs;
import com.fendenor.edgehybrid.util.DialogUtils;
import com.fendenor.edgehybrid.util.UrlUtils;
import com.mcbbank.mcbapps.R;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.edge.EdgeWebViewClient;

/**
 * The launcher: Cordova's activity with the edge web view client, showing the start page in the
 * user's language, and keeping the web app's cache up to date from the update server.
 */
public class EdgeActivity extends CordovaActivity implements UpdateListener {

    /**
     * Request code of the preferences screen; onActivityResult only acts on results carrying it.
     */
    static final int REQUEST_PREFERENCES = 1;

    private EdgeResources resources;
    private EdgeWebViewClientHelper webViewHelper;
    /**
     * True while a fallback page or the update error page is shown; set by loadUrlForLanguage and
     * showUpdateErrorPage.
     */
    private boolean fallbackLoaded = false;
    /**
     * Never reset here, so each activity instance checks once; forced checks skip it.
     */
    private boolean updatesChecked = false;
    /**
     * The language in force when the start page was last loaded; changeLanguageIfNeeded compares
     * the stored preference against it.
     */
    private String appliedLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPrefs.needsUpdate(this)) {
            ResourceCache.getInstance(getApplicationContext()).reset();
        }
        // Preferences are reset and the locale applied before the language is read, so
        // appliedLanguage matches the locale the start page loads in.
        AppPrefs.resetPreferences(this);
        AppPrefs.applyLocale(this);
        appliedLanguage = AppPrefs.getUserLanguage(this);

        init();
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        webViewHelper = new EdgeWebViewClientHelper(engine);
        webViewHelper.init(this, ResourceCache.getInstance(getApplicationContext()), getAssets());
        // The JavaScript interface is added before the edge client is installed and the launch URL
        // loaded, so the first page can already reach it.
        webViewHelper.addEdgeJavascriptInterface();
        ((WebView) engine.getView()).setWebViewClient(new EdgeWebViewClient(engine, webViewHelper));
        loadUrl(launchUrl);
    }

    @Override
    protected void createViews() {
        super.createViews();
        // Overlays the update progress layout full width at the bottom, added after Cordova's own
        // views.
        addContentView(getLayoutInflater().inflate(R.layout.update_progress, null),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public Resources getResources() {
        Resources base = super.getResources();
        // The wrapper is built from the first non-null base and then reused; while the base is
        // null, null is returned.
        if (resources == null && base != null) {
            resources = new EdgeResources(this, base.getAssets(), base.getDisplayMetrics(),
                    base.getConfiguration());
        }
        return resources != null ? resources : base;
    }

    /**
     * Loads a page of the web-resource cache, in the user's language where the cache holds one,
     * else the given fallback page.
     */
    public void loadUrlForLanguage(String page, String fallbackUrl) {
        ResourceCache cache = ResourceCache.getInstance(getApplicationContext());
        // If the resolved language is "de" and page is "index.html", "de/index.html" is tried,
        // then "index.html", and only if both are missing is fallbackUrl loaded.
        String url = cache.getLocalPath(AppPrefs.resolveLanguage(this) + "/" + page);
        if (url == null) {
            url = cache.getLocalPath(page);
        }
        fallbackLoaded = url == null;
        loadUrl(fallbackLoaded ? fallbackUrl : url);
    }

    /** Whether the page shown is a fallback page, which runs none of the edge scripts. */
    public boolean isFallbackLoaded() {
        return fallbackLoaded;
    }

    /** Applies a language that the user chose since the start page was loaded, and reloads it. */
    public void changeLanguageIfNeeded() {
        String language = AppPrefs.getUserLanguage(this);
        // Reloads the launch URL, not the page shown, and only when the stored language differs
        // from the one last applied.
        if (!language.equals(appliedLanguage)) {
            appliedLanguage = language;
            AppPrefs.applyLocale(this);
            loadUrl(launchUrl);
        }
    }

    public void openPreferences() {
        startActivityForResult(new Intent(this, AppPreferences.class), REQUEST_PREFERENCES);
    }

    /** Shows or hides the view with the given id. */
    public void showUpdateProgress(int viewId) {
        runOnUiThread(new ToggleVisibilityTask(this, viewId));
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** Checks the update server for a newer web app, once a launch. */
    public void checkUpdatesOnLaunch() {
        if (!updatesChecked) {
            updatesChecked = true;
            checkUpdates(false);
        }
    }

    private void checkUpdates(boolean forced) {
        // Sends the installed version name and the update URL to the task.
        new CheckUpdateTask(this, forced).execute(AppPrefs.getVersionName(this),
                AppPrefs.getUpdateUrl(this));
    }

    /** Downloads the files of the update from the app's server into the cache. */
    public void startDownload(UpdateResult update) {
        // Files are fetched relative to the edge URL's parent path from UrlUtils.
        new DownloadFilesTask(this).execute(UrlUtils.parentPath(AppPrefs.getEdgeUrl(this)), update);
    }

    public void showUpdateErrorPage() {
        fallbackLoaded = true;
        loadUrl(EdgeWebViewClientHelper.forceUpdateErrorPageUrl);
    }

    @Override
    public void onUpdateChecked(UpdateResult result) {
        if (result.getStatus() == UpdateResult.Status.update) {
            // One listener serves both buttons, and the dialog cannot be cancelled, so the user
            // must choose download or decline.
            ConfirmClickListener listener = new ConfirmClickListener(this, result);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.update_available_title)
                    .setMessage(getString(R.string.update_available, result.getVersion()))
                    .setPositiveButton(R.string.update_download, listener)
                    .setNegativeButton(R.string.update_decline, listener)
                    .setCancelable(false)
                    .show();
        } else if (result.getStatus() == UpdateResult.Status.major_update) {
            // A major update replaces the app with the error page; other statuses are ignored.
            showUpdateErrorPage();
        }
    }

    @Override
    public void onProgress(ProgressUpdate progress) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressbar);
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(progress.getPercent());
        Toast.makeText(this, progress.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFilesDownloaded(UpdateResult result) {
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        if (result.getStatus() == UpdateResult.Status.ok) {
            // The stored version name moves on only after a successful download, so after a
            // failure the next check still sends the old version.
            AppPrefs.saveVersionName(this, result.getVersion());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.update_restart_title)
                    .setMessage(R.string.update_restart)
                    .setPositiveButton(R.string.update_restart_now, new RestartClickListener(this))
                    .setNegativeButton(R.string.update_restart_later, null)
                    .show();
        } else {
            DialogUtils.showAlert(this, getString(R.string.update_available_title),
                    getString(R.string.downloading_updates_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the forced-check result of the preferences screen is handled here; every other
        // result goes to Cordova.
        if (requestCode == REQUEST_PREFERENCES && resultCode == AppPreferences.RESULT_CHECK_UPDATES) {
            checkUpdates(true);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
