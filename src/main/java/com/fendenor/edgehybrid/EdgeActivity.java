package com.fendenor.edgehybrid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fendenor.edgehybrid.cache.ProgressUpdate;
import com.fendenor.edgehybrid.cache.ResourceCache;
import com.fendenor.edgehybrid.cache.UpdateListener;
import com.fendenor.edgehybrid.cache.UpdateResult;
import com.fendenor.edgehybrid.components.EdgeWebViewClientHelper;
import com.fendenor.edgehybrid.util.AppPrefs;
import com.mcbbank.mcbapps.R;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.edge.EdgeWebViewClient;

/**
 * The launcher: Cordova's activity with the edge web view client, showing the start page in the
 * user's language.
 */
public class EdgeActivity extends CordovaActivity implements UpdateListener {

    static final int REQUEST_PREFERENCES = 1;

    private EdgeResources resources;
    private EdgeWebViewClientHelper webViewHelper;
    private boolean fallbackLoaded = false;
    private String appliedLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs.resetPreferences(this);
        AppPrefs.applyLocale(this);
        appliedLanguage = AppPrefs.getUserLanguage(this);

        init();
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        webViewHelper = new EdgeWebViewClientHelper(engine);
        webViewHelper.init(this, ResourceCache.getInstance(getApplicationContext()), getAssets());
        webViewHelper.addEdgeJavascriptInterface();
        ((WebView) engine.getView()).setWebViewClient(new EdgeWebViewClient(engine, webViewHelper));
        loadUrl(launchUrl);
    }

    @Override
    protected void createViews() {
        super.createViews();
        addContentView(getLayoutInflater().inflate(R.layout.update_progress, null),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public Resources getResources() {
        Resources base = super.getResources();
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

    public void checkUpdatesOnLaunch() {
    }

    public void startDownload(UpdateResult update) {
    }

    public void showUpdateErrorPage() {
    }

    @Override
    public void onProgress(ProgressUpdate progress) {
    }

    @Override
    public void onFilesDownloaded(UpdateResult result) {
    }

    @Override
    public void onUpdateChecked(UpdateResult result) {
    }
}
