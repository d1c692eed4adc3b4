/*
 * Runs the video section in two modes held in paginationMode. Standard mode shows a tab pager with
 * a Favorites tab followed by one tab per stored clip type. Search mode hides the tabs and shows
 * one paged list of search results. Expanding the search menu item switches to search mode,
 * collapsing it switches back, and onStart restores whichever mode was active. Typed text is
 * debounced through a Handler before Tasks.getClipsBySearch is called, results return as
 * ClipsResponse events on the main thread while the fragment is resumed, and the search fields
 * double as the state Paginate reads.
 */
package com.zenrera.evropa.ui.fragments.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.ClipType;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.entity.enums.PaginationMode;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.list.clips.ClipsAdapter;
import com.zenrera.evropa.mapper.ClipsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.response.clip.ClipsResponse;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.adapters.TabFragmentPageAdapter;
import com.zenrera.evropa.ui.fragments.BaseViewPagerFragment;
import com.zenrera.evropa.utils.UiUtils;
import com.paginate.Paginate;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseViewPagerFragment implements Paginate.Callbacks {

    @BindView(R.id.list)
    protected RecyclerView recyclerView;

    /**
     * Selected pager tab. Starting at 1 opens on the first clip-type tab, since index 0 is always
     * Favorites; onPageChangeListener tracks it and initViewPager reapplies it on each rebuild.
     */
    private int currentPage = 1;
    private ClipsAdapter clipsAdapter;
    private RealmResults<ClipType> realmClipTypes;
    private PaginationMode paginationMode = PaginationMode.STANDARD;
    /**
     * Saved only when stopping in search mode, and restored when the search list is set up again.
     */
    private Parcelable recyclerState;
    private Paginate paginate;
    /**
     * Starts true, so Paginate requests nothing before the first search request has been made.
     */
    private boolean isLoadingSearch = true;
    private boolean hasLoadedAllItemsSearch = false;
    /**
     * Zero-based page index sent with the next search request; it advances only after a response
     * that leaves more items to load.
     */
    private int currentPageSearch = 0;
    private String searchText = "";
    /**
     * Holds delayed search requests; each text change drops all pending posts, which gives the
     * typing debounce.
     */
    private Handler handler = new Handler();
    private List<Clip> searchClipsList = new ArrayList<>();
    /**
     * Whether a search response for the current text is still expected; a response that arrives
     * while none is, answers text that has since changed, and is skipped.
     */
    private boolean isSearchRequestPending = false;

    public static VideoFragment getInstance() {
        return new VideoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_artist_view_pager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realmClipTypes = DatabaseHelper.getClipTypes();
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(R.string.video_title);
        setHasOptionsMenu(true);

        switch (paginationMode) {
            case STANDARD:
                initStandardMode();
                break;
            case SEARCH:
                initSearchMode();
                break;
        }

        AnalyticsHelper.sendEventViewVideos();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipsDelivered(ClipsResponse clipsResponse) {
        // A false flag means the text changed after this request was sent, so these results would
        // mix into the new query's list.
        if (!isSearchRequestPending) {
            return;
        }
        isSearchRequestPending = false;
        if (!TextUtils.isEmpty(searchText)) {
            searchClipsList.addAll(clipsResponse.getClips());

            // Paging stops on an empty page or once the collected total matches the server count.
            // For example, with a count of 25 and 10 clips collected, paging continues on the next
            // page; with 25 collected, it stops.
            hasLoadedAllItemsSearch = clipsResponse.getClips().isEmpty()
                    || clipsResponse.getCount() == searchClipsList.size();

            if (!hasLoadedAllItemsSearch)
                currentPageSearch += 1;

            isLoadingSearch = false;

            // The lambda reads searchClipsList when the posted message runs, not when it is
            // posted, so a reset in between shows the newer list.
            recyclerView.post(() -> clipsAdapter.updateItems(searchClipsList));

        } else {
            // Empty search text clears all search state and shows an empty list with no further
            // paging.
            currentPageSearch = 0;
            isLoadingSearch = false;
            hasLoadedAllItemsSearch = true;

            searchClipsList = new ArrayList<>();

            clipsAdapter.updateItems(searchClipsList);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Each expansion enters search mode, and each collapse rebuilds the standard pager from
        // scratch.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                AnalyticsHelper.sendEventViewSearch();

                paginationMode = PaginationMode.SEARCH;
                initSearchMode();

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                paginationMode = PaginationMode.STANDARD;
                initStandardMode();

                return true;
            }
        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only drops focus from the search field; requests are driven entirely
                // by text changes.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchText = s;
                // Cleared first so that a response to the previous text still in flight is ignored
                // by onClipsDelivered.
                isSearchRequestPending = false;

                // Every text change restarts the search from page 0 with an empty result list.
                isLoadingSearch = true;
                hasLoadedAllItemsSearch = false;
                currentPageSearch = 0;
                searchClipsList = new ArrayList<>();

                clipsAdapter.updateItems(searchClipsList);

                // Cancels any request still waiting out its delay, so only the last text typed
                // within the delay is requested.
                handler.removeCallbacksAndMessages(null);

                // Wait until typing pauses before requesting search results
                if (!TextUtils.isEmpty(searchText))
                    handler.postDelayed(() -> {
                        if (!TextUtils.isEmpty(searchText)) {
                            isSearchRequestPending = true;
                            Tasks.getClipsBySearch(currentPageSearch, searchText);
                            // Reopens paging, which an earlier empty text may have switched off.
                            paginate.setHasMoreDataToLoad(true);
                        }
                    }, Settings.SEARCH_REQUEST_DELAY);
                else {
                    // With no text there is nothing to load, so paging stays off until text is
                    // typed again.
                    isLoadingSearch = false;
                    hasLoadedAllItemsSearch = true;
                    paginate.setHasMoreDataToLoad(false);
                }

                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both listeners are added again by initStandardMode the next time standard mode is set
        // up.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        realmClipTypes.removeAllChangeListeners();

        // Scroll position is kept only for the search list; the pager tabs keep their own lists.
        if (paginationMode == PaginationMode.SEARCH)
            recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    public void initStandardMode() {
        getTablayout().setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Leaving search discards the query and its results, so the next search starts empty.
        searchText = "";
        searchClipsList = new ArrayList<>();

        initViewPager();

        // Besides this initial build, clipTypeListener rebuilds the pager whenever the stored clip
        // types change.
        realmClipTypes.addChangeListener(clipTypeListener);

        Tasks.getVideoCategories();

        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void initSearchMode() {
        getTablayout().setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        // The current results are bound first and emptied below only when no text is set, so
        // returning to search with a query keeps its list.
        initRecyclerView(searchClipsList);

        if (TextUtils.isEmpty(searchText)) {
            searchClipsList = new ArrayList<>();

            clipsAdapter.updateItems(searchClipsList);
        }
    }

    private void initViewPager() {
        // Both lists are recreated, so each rebuild makes new tab fragments rather than reusing
        // earlier ones.
        titles = new ArrayList<>();
        fragments = new ArrayList<>();

        titles.add(getString(R.string.favorite));
        fragments.add(FavoriteVideoFragment.getInstance());

        for (ClipType clipType : realmClipTypes) {
            titles.add(clipType.getName());
            fragments.add(VideoPageFragment.getInstance(clipType.getId()));
        }

        pageAdapter = new TabFragmentPageAdapter(getChildFragmentManager(), titles, fragments);

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage);

        getTablayout().setVisibility(View.VISIBLE);
        getTablayout().setupWithViewPager(viewPager);
    }

    private void initRecyclerView(List<Clip> list) {
        // One adapter is kept for the fragment's life and refilled on later calls.
        if (clipsAdapter == null)
            clipsAdapter = new ClipsAdapter(getActivity(), list);
        else
            clipsAdapter.updateItems(list);

        clipsAdapter.setOnClipClickListener((clip, position) -> {
            Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN, DetailType.CLIP.ordinal(), ClipsMapper.clipToJson(clip));
        });

        UiUtils.configRecycleView(recyclerView, new LinearLayoutManager(getContext()), true);
        recyclerView.setAdapter(clipsAdapter);

        if (recyclerState != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);

        // Paginate is created only once; it then calls onLoadMore as the list nears its end, gated
        // by isLoading and hasLoadedAllItems.
        bindPagination();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private RealmChangeListener<RealmResults<ClipType>> clipTypeListener = element -> {
        // Any change to the clip types rebuilds every tab, with the selected tab restored from
        // currentPage.
        realmClipTypes = element;
        initViewPager();
    };

    @Override
    public void onLoadMore() {
        // Requests currentPageSearch, which onClipsDelivered has already moved past the last page
        // received.
        if (!hasLoadedAllItemsSearch) {
            isLoadingSearch = true;

            if (!TextUtils.isEmpty(searchText)) {
                isSearchRequestPending = true;
                Tasks.getClipsBySearch(currentPageSearch, searchText);
            } else {
                isLoadingSearch = false;
                hasLoadedAllItemsSearch = true;
            }
        }
    }

    @Override
    public boolean isLoading() {
        Log.e("Hello", "isLoading " + isLoadingSearch);
        return isLoadingSearch;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return hasLoadedAllItemsSearch;
    }

    private void bindPagination() {
        if (paginate == null)
            paginate = Paginate.with(recyclerView, this).addLoadingListItem(true).build();
    }
}
