/*
 * Shows a paged news list with a banner carousel, fed from Realm query results that the fragment
 * observes. onCreate clears stored news and comments. onStart registers for EventBus events,
 * attaches change listeners to the news and banner results, builds the list and starts network
 * tasks for banners and the current page. Each change to the news results advances currentPage and
 * clears isLoading, and Paginate checks that flag before calling onLoadMore. A NewsCount event
 * ends paging, and onStop detaches the listeners and unregisters.
 */
package com.zenrera.evropa.ui.fragments.news;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Banner;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.list.CenterLayoutManager;
import com.zenrera.evropa.list.news.NewsAdapter;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.NewsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.eventbus.NewsCount;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.utils.UiUtils;
import com.paginate.Paginate;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsPageFragment extends BaseFragment implements OnItemClickListener<News>, Paginate.Callbacks {

    private NewsAdapter newsAdapter;
    private Paginate paginate;

    private RealmResults<News> realmNewsItems;
    private RealmResults<Banner> realmCarouselItems;
    private Parcelable newsRecyclerState;

    /**
     * Starts as true so that Paginate does not request another page before the first news results
     * arrive.
     */
    private boolean isLoading = true;
    private boolean hasLoadedAllItems = false;

    /**
     * Counts change notifications of the news results and is passed to Tasks.getNews. It is never
     * reset in onStart, so after a restart the fragment requests the page after the last one seen.
     */
    private int currentPage = 0;

    @BindView(R.id.list)
    RecyclerView recyclerViewNews;

    public static NewsPageFragment getInstance() {
        return new NewsPageFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, before onStart queries the database, so the list starts
        // empty and is rebuilt from the network pages.
        DatabaseHelper.deleteNews();
        DatabaseHelper.deleteComments();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsCountDelivered(NewsCount newsCount) {
        // Stop paginating once everything is stored or after 100 pages
        hasLoadedAllItems = newsCount.getCount() == DatabaseHelper.getNewsCount() || currentPage >= Settings.CONTENT_MAX_PAGES_LOADED;
        // For example, if the server reports 45 items and 45 are stored, paging ends. Unbinding
        // Paginate stops scrolling from triggering any further onLoadMore calls.
        if (hasLoadedAllItems) paginate.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("Hello", "MAIN onViewCreated");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e("Hello", "MAIN onViewStateRestored");
    }

    /**
     * Realm calls this on each change to the news results, such as a task writing a page. For
     * example, when the first page arrives, currentPage goes from 0 to 1 and the next onLoadMore
     * requests page 1.
     */
    private RealmChangeListener<RealmResults<News>> newsItemsListener = news -> {
        realmNewsItems = news;
        currentPage++;
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(getActivity(), getActivity() != null ? getActivity().getSupportFragmentManager() : getChildFragmentManager(), realmNewsItems, realmCarouselItems);
        }
        isLoading = false;
        newsAdapter.updateItems(realmNewsItems);
    };

    /**
     * Replaces the carousel data. If no adapter exists yet, it is built here using whatever news
     * results are currently held.
     */
    private RealmChangeListener<RealmResults<Banner>> bannerItemsListener = banners -> {
        realmCarouselItems = banners;
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(getActivity(), getActivity() != null ? getActivity().getSupportFragmentManager() : getChildFragmentManager(), realmNewsItems, realmCarouselItems);
        } else {
            newsAdapter.updateCarousel(realmCarouselItems);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.news_title);
        // Pairs with the unregister call in onStop; EventBus throws if the same subscriber is
        // registered twice, so the start and stop calls must stay balanced.
        EventBus.getDefault().register(this);
        // The queries run before initNewsRecyclerView so the adapter is built or refreshed with
        // them. Listeners are attached afterwards, so notifications reach an adapter that already
        // exists.
        realmNewsItems = DatabaseHelper.getNews();
        realmCarouselItems = DatabaseHelper.getCarouselBanners();
        initNewsRecyclerView();

        realmNewsItems.addChangeListener(newsItemsListener);
        realmCarouselItems.addChangeListener(bannerItemsListener);

        // Both tasks start after the listeners are attached, so the data they write reaches the
        // adapter through those listeners.
        Tasks.getBanners();
        Tasks.getNews(currentPage);
        AnalyticsHelper.sendEventViewNews();
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        realmNewsItems.removeAllChangeListeners();
        realmCarouselItems.removeAllChangeListeners();
        newsAdapter.incrementCurrentPageGroup();
    }

    @Override
    public void onPause() {
        super.onPause();
        newsAdapter.stopAutoScroll();
        // This saved scroll state is restored in initNewsRecyclerView on the next onStart.
        newsRecyclerState = recyclerViewNews.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        newsAdapter.startAutoScroll();
    }

    @Override
    public void onItemClicked(News item, int position) {
        Log.e("Hello", "news: " + NewsMapper.newsToJson(item));
        Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN, DetailType.NEWS.ordinal(), NewsMapper.newsToJson(item));
    }

    /**
     * Paginate calls this when scrolling nears the end of the list while isLoading and
     * hasLoadedAllItems are both false. isLoading is set here and cleared again by the news
     * listener.
     */
    @Override
    public void onLoadMore() {
        if (!hasLoadedAllItems) {
            isLoading = true;
            Tasks.getNews(currentPage);
        }
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return hasLoadedAllItems;
    }

    /**
     * An adapter kept from an earlier start is reused by swapping in the new results. Paginate is
     * built last because it wraps the adapter already set on the list to add its loading row.
     */
    private void initNewsRecyclerView() {
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(getActivity(), getActivity() != null ? getActivity().getSupportFragmentManager() : getChildFragmentManager(), realmNewsItems, realmCarouselItems);
        } else {
            newsAdapter.updateItems(realmNewsItems);
            newsAdapter.updateCarousel(realmCarouselItems);
        }
        newsAdapter.setOnNewsClickListener(this);

        UiUtils.configRecycleView(recyclerViewNews, new CenterLayoutManager(getContext()), true);
        recyclerViewNews.setAdapter(newsAdapter);

        if (newsRecyclerState != null) {
            recyclerViewNews.getLayoutManager().onRestoreInstanceState(newsRecyclerState);
        }

        paginate = Paginate.with(recyclerViewNews, this)
                .addLoadingListItem(true)
                .build();
    }
}
