/*
 * Hands a WebView to one shared SdkInterface via nb_20; the static synchronized method lets only
 * one call run at a time.
 */
package app.bluetooth;

import android.webkit.WebView;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

public class WebViewBridge {
   private static final String logTag;
   private static final SdkInterface sdk;

   public static synchronized void attachWebView(WebView view)  {
      sdk.nb_20( view );
   }

   static {
      logTag = SdkLogger.tagOf(WebViewBridge.class);
      sdk = new SdkInterface();

   }
}
