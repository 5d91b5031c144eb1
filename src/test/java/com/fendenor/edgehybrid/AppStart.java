/*
 * Starts the app as the launcher would and prints what the screen shows, without asserting
 * anything. It resolves the launch intent through the package manager and builds that activity
 * with Robolectric. It prints the web view's first URL with that page's visible text from the
 * assets. It then fires onPageFinished so the app runs its script, and prints the next loaded URL
 * and any dialog or toast.
 */
package com.fendenor.edgehybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): launches the manifest's launcher activity as Android does and prints
 * what the screen shows. Not one of the tests; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity; without one it
        // gives null and getComponent fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, as a real launch
        // does.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Started " + type.getName() + " (" + app.getClass().getName() + ")");

        // The app's web view has id 100, which EdgeActivityTest also relies on.
        WebView webView = (WebView) activity.findViewById(100);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Web view shows " + url + ":");
        System.out.println(pageText(activity, url));

        // the page has loaded: the app runs its script on it
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Idling runs the work the callback posted before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The app runs on the page: " + shadowOf(webView).getLastLoadedUrl());

        // Null when no dialog has been shown, so nothing is printed for it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The text of a page in the app's assets, without its markup and scripts. */
    private static String pageText(Activity activity, String url) throws Exception {
        // Only asset pages can be read. Any other URL, null included, is printed as it stands.
        String prefix = "file:///android_asset/";
        if (url == null || !url.startsWith(prefix)) {
            return "  (" + url + ")";
        }
        // Uses the \A delimiter, which makes next() return the whole stream; an empty asset makes
        // next() throw NoSuchElementException.
        try (InputStream in = activity.getAssets().open(url.substring(prefix.length()));
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String html = scanner.next();
            // Scripts are removed first, so their code doesn't remain as text. Tags then become
            // spaces, and whitespace runs collapse. Example: "<p>Hi</p><script>x</script>" gives
            // "Hi".
            return "  " + html.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]+>", " ")
                    .replaceAll("\\s+", " ").trim();
        }
    }
}
