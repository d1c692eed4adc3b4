// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (play-services-ads-lite's
// real view fails at construction under Robolectric). A plain ad stand-in: an empty view that
// serves no ads and keeps what it was asked so it can be read back.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private final List<AdRequest> requests = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Records the request; no ad is fetched, so the listener hears nothing. */
    public void loadAd(AdRequest request) {
        requests.add(request);
    }

    public List<AdRequest> getRequests() {
        return requests;
    }

    public void resume() {
        calls.add("resume");
    }

    public void pause() {
        calls.add("pause");
    }

    public void destroy() {
        calls.add("destroy");
    }

    /** resume/pause/destroy calls in order. */
    public List<String> getCalls() {
        return calls;
    }
}
