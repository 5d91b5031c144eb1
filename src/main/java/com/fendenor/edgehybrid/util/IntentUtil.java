package com.fendenor.edgehybrid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Utility methods related to intents.
 */
public class IntentUtil {

    /**
     * Opens a URL in the app that handles it, outside this app.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
