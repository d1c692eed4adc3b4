// Stand-in for the Plus1 (WapStart) ad SDK's Plus1BannerAsker (ru.wapstart.plus1.sdk), as
// MainFragment uses it: it records the request, the view, its settings and whether it was
// resumed or paused; it fetches no banner.
package ru.wapstart.plus1.sdk;

public class Plus1BannerAsker {

    private final Plus1Request mRequest;
    private final Plus1BannerView mView;
    private String mCallbackUrl;
    private boolean mDisabledWebViewCorePausing;
    private int mRefreshDelay;
    private boolean mResumed;

    public Plus1BannerAsker(Plus1Request request, Plus1BannerView view) {
        mRequest = request;
        mView = view;
    }

    public Plus1BannerAsker setCallbackUrl(String url) {
        mCallbackUrl = url;
        return this;
    }

    public Plus1BannerAsker setDisabledWebViewCorePausing(boolean disabled) {
        mDisabledWebViewCorePausing = disabled;
        return this;
    }

    public Plus1BannerAsker setRefreshDelay(int seconds) {
        mRefreshDelay = seconds;
        return this;
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public Plus1Request getRequest() { return mRequest; }
    public Plus1BannerView getView() { return mView; }
    public String getCallbackUrl() { return mCallbackUrl; }
    public boolean isDisabledWebViewCorePausing() { return mDisabledWebViewCorePausing; }
    public int getRefreshDelay() { return mRefreshDelay; }
    public boolean isResumed() { return mResumed; }
}
