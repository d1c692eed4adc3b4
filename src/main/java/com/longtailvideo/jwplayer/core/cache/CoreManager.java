/*
 * Rebuilds each live player's page from the cached player core once the core is ready, and relays
 * the outcome to listeners. The first-run copy reports to onCopied, which starts a
 * ManifestUpdateTask on the jw_core directory. That task reports to onSuccess, which loads a
 * rewritten container page into every player's WebView, or to onFailure, which sends the error on
 * to listeners. Players, invalidatables and both listener kinds are all held as weak references.
 * Entries whose target has been collected are skipped but not removed.
 */
package com.longtailvideo.jwplayer.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.core.bridge2.PlayerErrorListener;
import com.longtailvideo.jwplayer.core.web.PlayerWebViewClient;
import com.longtailvideo.jwplayer.utils.FileUtils;
import com.longtailvideo.jwplayer.license.LicenseUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CoreManager implements ManifestUpdateTask.ManifestListener, FirstRunCopyTask.FirstRunListener, PlayerWebViewClient.PageFinishedListener {

    public static CoreManager instance;

    public Context context;
    /**
     * Weak references let registration here leave players, listeners and invalidatables free to be
     * collected. Each loop below must therefore null-check what get() returns.
     */
    public List<WeakReference<Invalidatable>> invalidatables;
    public List<WeakReference<PlayerCore>> playerInstances;
    public List<WeakReference<CacheListener>> manifestListeners;
    public List<WeakReference<PlayerErrorListener>> playbackListeners;
    private ManifestUpdateTask manifestTask;
    public FirstRunCopyTask copyTask;
    /**
     * Parent of the core: the core files live in coreDir + "/jw_core", and the manifest task uses
     * that same path.
     */
    public String coreDir;
    public String sdkVersion;
    /**
     * Private preferences shared with both tasks, which read the stored "version" and
     * "lastManifestFetch" values from them.
     */
    public SharedPreferences prefs;

    public CoreManager(Context context, String sdkVersion) {
        this.context = context;
        this.invalidatables = new ArrayList<>();
        this.playerInstances = new ArrayList<>();
        this.playbackListeners = new ArrayList<>();
        this.manifestListeners = new ArrayList<>();
        this.coreDir = context.getFilesDir() + "/jwplayer";
        this.sdkVersion = sdkVersion;
        this.prefs = context.getSharedPreferences("JW_CORE", Context.MODE_PRIVATE);
    }

    @Override
    public void onCopied(byte flags) {
        // The SDK version fills the placeholder in the manifest URL. The copy task's flags are
        // passed on so the manifest task can OR its own bits into them.
        manifestTask = new ManifestUpdateTask(context, "https://cdn.example/android/#SDK_VERSION#/manifest".
                replace("#SDK_VERSION#", sdkVersion),
                coreDir + "/jw_core",
                prefs,
                sdkVersion,
                this,
                flags);
        manifestTask.execute();
    }

    @Override
    public void onCopyFailed(UpdateError error) {
        // A failed copy starts no manifest task. Playback listeners get the message with a null
        // second argument, and cache listeners get the whole error.
        for(WeakReference<PlayerErrorListener> listener : playbackListeners) {
            PlayerErrorListener errorListener = listener.get();
            if(errorListener != null) {
                errorListener.onError(error.message, null);
            }
        }

        notifyManifestFailed(error);

        copyTask = null;
    }

    @Override
    public void onSuccess(List<String> fileUrls, byte flags) {

        // Every live player gets its own page, built from the core directory under that player's
        // own context, which follows the same jwplayer/jw_core layout as coreDir.
        for(WeakReference<PlayerCore> playerRef : playerInstances) {
            PlayerCore player = playerRef.get();
            if(player == null) {
                continue;
            }
            String coreFilePath = player.context.getFilesDir().getAbsolutePath() + "/jwplayer/jw_core";

            // This base URL puts the core path under the intercept host, so the relative src and
            // href values in the page resolve to paths registered with addInterceptPath below.
            String coreURL = "http://intercept.example/" + coreFilePath + "/";

            String containerFileName = null;
            // The first manifest name ending in ".html" is taken as the container page, for
            // example jwplayer_container.html.
            for (String fileUrl : fileUrls) {
                if (fileUrl.endsWith(".html")) {
                    containerFileName = fileUrl;
                    break;
                }
            }

            String contents = FileUtils.readFileToString(new File(coreFilePath + "/" + containerFileName));

            for (String fileUrl : fileUrls) {
                String insertionPoint = null;
                String insertPattern = null;
                // Only these four scripts and the .css skins get tags. Each replace puts the tag
                // before "</head>" and keeps "</head>" in place, so tags stack in manifest order.
                // For example, jwplayer.js then controlbar.js gives two script tags in that order.
                if (fileUrl.equals("html5_provider_mobile.js") ||
                        fileUrl.equals("mobile_workarounds.js") ||
                        fileUrl.equals("jwplayer.js") ||
                        fileUrl.equals("controlbar.js")) {
                    insertPattern = "<script type=\"text/javascript\" src=\"" + fileUrl + "\"></script>";
                    insertionPoint = "</head>";
                } else if (fileUrl.endsWith(".css")) {
                    insertPattern = "<link rel=\"stylesheet\" type=\"text/css\" href=\"skins/" + fileUrl + "\" />";
                    insertionPoint = "</head>";
                }

                if (insertPattern != null) {
                    contents = contents.replace(insertionPoint, insertPattern + insertionPoint);
                }

                // Every manifest file is registered for interception, tagged or not. CSS files are
                // registered under skins/, the folder the tasks store them in.
                player.webViewClient.addInterceptPath(coreFilePath + "/" + (fileUrl.endsWith(".css") ? ("skins/" + fileUrl) : fileUrl));
            }

            // add the license key and analytics info
            contents = contents.replace("</head>", "<script>jwplayer.key=mk.mtp(\"" + LicenseUtil.getLicenseKey(player.context) + "\");</script></head>");
            contents = contents.replace("</head>", "<script>analyticsValues=" + player.analytics.toJson().toString() + ";</script></head>");
            // jw_pings.js goes in last, after the license and analytics scripts, so those values
            // are already set when it runs.
            contents = contents.replace("</head>", "<script type=\"text/javascript\" src=\"jw_pings.js\"></script></head>");

            player.webView.loadDataWithBaseURL(coreURL, contents, "text/html", "UTF-8", "about:blank");
        }

        // Cache listeners hear of success only after every player's page load has been started.
        for(WeakReference<CacheListener> listener : manifestListeners) {
            CacheListener cacheListener = listener.get();
            if(cacheListener != null) {
                cacheListener.onCopied(flags);
            }
        }

        copyTask = null;
    }

    @Override
    public void onFailure(UpdateError error) {

        // Invalidatables are reset before the error is reported, unlike onCopyFailed, which
        // reports without invalidating.
        for(WeakReference<Invalidatable> invalidatable : invalidatables) {
            Invalidatable target = invalidatable.get();
            if(target != null) {
                target.invalidate();
            }
        }

        for(WeakReference<PlayerErrorListener> listener : playbackListeners) {
            PlayerErrorListener errorListener = listener.get();
            if(errorListener != null) {
                errorListener.onError(error.message, null);
            }
        }

        notifyManifestFailed(error);

        copyTask = null;
    }

    @Override
    public void onPageReady(WebView webView) {
        // Runs each time a player page finishes loading, so registered invalidatables refresh
        // against the newly loaded core.
        for(WeakReference<Invalidatable> invalidatable: invalidatables) {
            Invalidatable target = invalidatable.get();
            if(target != null) {
                target.invalidate();
            }
        }

        copyTask = null;
    }

    private void notifyManifestFailed(UpdateError error) {
        for(WeakReference<CacheListener> listener : manifestListeners) {
            CacheListener cacheListener = listener.get();
            if(cacheListener != null) {
                cacheListener.onFailure(error);
            }
        }
    }

    public interface Invalidatable {
        void invalidate();
    }

    public interface CacheListener {
        void onCopied(byte flagsBits);
        void onFailure(UpdateError error);
    }
}
