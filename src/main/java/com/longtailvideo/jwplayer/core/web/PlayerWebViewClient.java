/*
 * WebViewClient for the player page. After the page loads, it runs a script that passes license
 * key details and the web player version to InitializationHandler and defines the global
 * playerInstance. It then notifies every registered PageFinishedListener. Requests under the
 * intercept host are answered from local assets when their path was registered. Every navigation
 * goes to a window opener instead of loading inside the WebView.
 */
package com.longtailvideo.jwplayer.core.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.longtailvideo.jwplayer.analytics.PlayerEventTracker;
import com.longtailvideo.jwplayer.core.bridge2.IntentWindowOpener;
import com.longtailvideo.jwplayer.utils.AssetLoader;
import com.longtailvideo.jwplayer.utils.WebViewUtils;
import com.longtailvideo.jwplayer.events.listeners.WindowOpenHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayerWebViewClient extends WebViewClient {
    /**
     * Only paths added through addInterceptPath are served; anything else under the intercept host
     * falls through to normal loading.
     */
    private HashSet<String> interceptPaths = new HashSet<>();
    private Context context;
    public WindowOpenHandler windowOpenHandler;

    /**
     * A copy-on-write set lets listeners be added or removed while onPageFinished iterates, and it
     * ignores duplicates.
     */
    public CopyOnWriteArraySet<PageFinishedListener> listeners;

    public PlayerWebViewClient(Context context, PlayerEventTracker eventTracker) {
        this.context = context;
        listeners = new CopyOnWriteArraySet<>();
        listeners.add(eventTracker);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // A key with no expiration is reported as -1; playerInstance is bound to the "container"
        // element and is the object the trigger calls in the progress updaters address.
        WebViewUtils.evaluateJavascript(webView, "var licenseInfo = {};" + "licenseInfo.key = new jwplayer.utils.key(jwplayer.key);" + "licenseInfo.edition = licenseInfo.key.edition();" + "licenseInfo.token = licenseInfo.key.token();" + "licenseInfo.expiration = licenseInfo.key.expiration();" + "licenseInfo.expiration = licenseInfo.expiration == null ? -1 : licenseInfo.expiration.getTime();" + "InitializationHandler.storeKeyInformation(licenseInfo.edition, licenseInfo.token, licenseInfo.expiration);" + "InitializationHandler.storeWebplayerVersion(jwplayer.version);" + "var playerInstance = jwplayer(\"container\");");
        for (PageFinishedListener currentListener : listeners) {
            if (currentListener != null) {
                currentListener.onPageReady(webView);
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse response;
        // On API 21 and up the request overload below already tried interception, and its super
        // call can route back here, so the check keeps the lookup to one pass.
        if (Build.VERSION.SDK_INT < 21) {
            response = interceptResponse(url);
            if (response != null) {
                return response;
            }
        }

        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    @TargetApi(21)
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        WebResourceResponse response = interceptResponse(request.getUrl().toString());
        if (response == null) {
            response = super.shouldInterceptRequest(webView, request);
        }
        return response;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Falls back to an IntentWindowOpener created on first use when no handler has been
        // assigned.
        if (windowOpenHandler == null) {
            windowOpenHandler = new IntentWindowOpener(context);
        }
        windowOpenHandler.openWindow(url);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient implementation cancels the load; this only adds a log line.
        super.onReceivedSslError(view, handler, error);
        Log.e("JWPlayerSDK", "SSL Certificate error retrieving: " + error.getUrl());
    }

    // Serves registered local assets for requests to the intercept host.
    private WebResourceResponse interceptResponse(String url) {

        if (url.startsWith("http://intercept.jw/")) {
            String assetPath = url.substring(20);
            if (interceptPaths.contains(assetPath)) {
                try {
                    InputStream assetStream = AssetLoader.openAsset(context, assetPath);
                    if (assetStream != null) {
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                        // An unknown or missing extension is served as application/octet-stream.
                        if (mimeType == null) {
                            mimeType = "application/octet-stream";
                        }

                        return new WebResourceResponse(mimeType, "UTF-8", assetStream);
                    }
                } catch (IOException | URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null tells the callers to fall back to the WebView's normal handling.
        return null;
    }

    public final void addInterceptPath(String path) {
        // The path must equal the URL text after the intercept prefix exactly, including any query
        // string.
        interceptPaths.add(path);
    }

    public interface PageFinishedListener {
        void onPageReady(WebView webView);
    }
}
