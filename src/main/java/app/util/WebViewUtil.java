/*
 * Prepares a WebView for the site and tears it down afterwards. configure turns on JavaScript and
 * DOM storage and adds the app's user agent, returning the same view for chaining; release stops
 * loading, detaches the view and destroys it, and must be the last call made on that view.
 */
package app.util;

import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.AppConfig;

public final class WebViewUtil {
    private WebViewUtil() {}

    /** Turns on what the site needs, and adds the app's user agent so that the site knows it. */
    public static WebView configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends rather than replaces, so the system's WebView user agent stays and the app's own
        // tag follows after a space.
        settings.setUserAgentString(settings.getUserAgentString() + " " + AppConfig.USER_AGENT);
        return webView;
    }

    public static void release(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        // Removing the view from its parent first leaves no layout holding a destroyed view.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    /** Opens the links that the site's pages follow in this WebView, not in a browser. */
    public static class AppWebViewClient extends WebViewClient {
    }
}
