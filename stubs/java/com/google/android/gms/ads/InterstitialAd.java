// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (see AdView). A plain
// ad stand-in: serves no ads (never loaded), keeps the unit id, the requests and the show calls.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class InterstitialAd {

    private String adUnitId;
    private final List<AdRequest> requests = new ArrayList<>();
    private int shows;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Records the request; no ad is fetched, so isLoaded stays false. */
    public void loadAd(AdRequest request) {
        requests.add(request);
    }

    public List<AdRequest> getRequests() {
        return requests;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Counted though never loaded; Mobile Ads shows nothing before a load.
     */
    public void show() {
        shows++;
    }

    public int getShows() {
        return shows;
    }
}
