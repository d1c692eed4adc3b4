/*
 * Installs a list scroll listener that pauses image loading while the list moves and forwards
 * every scroll event to a listener supplied by the caller. The pausing wrapper is built only when
 * the fragment has an activity, because the Wi-Fi check needs a context.
 */
package com.zenrera.europaplustv.work;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenrera.europaplustv.EuropaPlusInTabFragment;
import com.zenrera.europaplustv.tool.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class BaseBannerListFragment extends EuropaPlusInTabFragment {

    protected void setOnScrollListener(ListView actualListView, ImageLoader imageLoader, AbsListView.OnScrollListener actualOnScrollListener) {
        Context context = getActivity();
        // Without an activity only the caller's listener is set; if that is null too, the list's
        // current listener is left in place.
        if (context == null) {
            if (actualOnScrollListener != null) {
                actualListView.setOnScrollListener(actualOnScrollListener);
            }
        } else {
            // Pauses during normal scrolling only when Wi-Fi is off, and always during flings; the
            // Wi-Fi state is read once here and is not updated on later network changes.
            PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, !Utils.isWifiConnected(context), true) {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    if (actualOnScrollListener != null) {
                        actualOnScrollListener.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    if (actualOnScrollListener != null) {
                        actualOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            };
            actualListView.setOnScrollListener(listener);
        }
    }

}
