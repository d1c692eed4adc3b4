/*
 * Exposes methods to a WebView page's JavaScript and relays each call to a single listener. The
 * listener must be assigned before the page calls in, because every method dereferences it.
 * License calls also persist the license date through LicenseStore before notifying.
 */
package com.longtailvideo.jwplayer.core.bridge2;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.license.License;
import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.license.data.LicenseStore;
import com.longtailvideo.jwplayer.license.data.LicenseType;

import java.util.Locale;

public final class LicenseJsBridge
{

    public interface BridgeListener {
        void onReady2();

        void onWebplayerVersion(String version);

        void onLicense(License license);
    }

    public BridgeListener listener;
    private Context context;


    public LicenseJsBridge(Context context)
    {
        this.context = context;
    }


    @SuppressWarnings("unused")
    @JavascriptInterface
    public final void onReady()
    {
        listener.onReady2();
    }


    @SuppressWarnings({"unused"})
    @JavascriptInterface
    public final void storeKeyInformation(String type, String key, long date)
    {
        // "ads" in any letter case is renamed to LEGACY_ADS; any other type must match a
        // LicenseType constant once upper-cased, or valueOf throws IllegalArgumentException.
        if (type.toUpperCase(Locale.US).equals("ADS"))
            type = "LEGACY_ADS";
        final LicenseType licenseType = LicenseType.valueOf(type.toUpperCase(Locale.US));
        final LicenseInfo license = new LicenseInfo(licenseType, key, date);
        // The date is stored before the listener runs, so it is saved even if the listener fails.
        LicenseStore.storeLicenseDate(context, licenseType, date);
        listener.onLicense(license);
    }


    @SuppressWarnings({"unused"})
    @JavascriptInterface
    public final void storeWebplayerVersion(String version)
    {
        listener.onWebplayerVersion(version);
    }

}
