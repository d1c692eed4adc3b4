// Stand-in for the Plus1 (WapStart) ad SDK's Plus1BannerView (ru.wapstart.plus1.sdk), as
// MainFragment uses it: an ad view that shows nothing (it stays hidden); it records its settings
// and the listeners it is given, which are never told of a banner since none is fetched.
package ru.wapstart.plus1.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Plus1BannerView extends FrameLayout {

    public interface OnShowListener {
        void onShow(Plus1BannerView view);
    }

    public interface OnHideListener {
        void onHide(Plus1BannerView view);
    }

    public interface OnCloseButtonListener {
        void onCloseButton(Plus1BannerView view);
    }

    private boolean mAnimationFromTop;
    private final List<Object> mListeners = new ArrayList<Object>();

    public Plus1BannerView(Context context) {
        this(context, null);
    }

    public Plus1BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public Plus1BannerView enableAnimationFromTop() {
        mAnimationFromTop = true;
        return this;
    }

    public boolean isAnimationFromTop() {
        return mAnimationFromTop;
    }

    /** No banner page is ever opened here, so there is no history to go back in. */
    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    public Plus1BannerView addListener(OnShowListener listener) {
        mListeners.add(listener);
        return this;
    }

    public Plus1BannerView addListener(OnHideListener listener) {
        mListeners.add(listener);
        return this;
    }

    public Plus1BannerView addListener(OnCloseButtonListener listener) {
        mListeners.add(listener);
        return this;
    }

    public List<Object> getListeners() {
        return mListeners;
    }
}
