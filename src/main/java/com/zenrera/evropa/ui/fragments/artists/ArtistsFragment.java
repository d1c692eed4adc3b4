/*
 * Artists screen with two modes, switched by the search action in the toolbar. In standard mode a
 * ViewPager holds a single ArtistsPageFragment page with the tab strip hidden. Expanding search
 * hides the pager and shows a two-column grid fed by Tasks.getArtistsBySearch, whose
 * ArtistsResponse events arrive through EventBus while the fragment is resumed. Typing resets the
 * search state and requests page zero after Settings.SEARCH_REQUEST_DELAY. Paginate then asks for
 * further pages through onLoadMore, reading isLoading and hasLoadedAllItems, and each delivered
 * page is appended to searchArtistsList before the adapter is refreshed.
 */
package com.zenrera.evropa.ui.fragments.artists;

import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Artist;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.entity.enums.PaginationMode;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.list.artists.ArtistsAdapter;
import com.zenrera.evropa.mapper.ArtistsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.response.artists.ArtistsResponse;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.adapters.TabFragmentPageAdapter;
import com.zenrera.evropa.ui.fragments.BaseViewPagerFragment;
import com.zenrera.evropa.utils.UiUtils;
import com.paginate.Paginate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistsFragment extends BaseViewPagerFragment implements Paginate.Callbacks {

	/**
	 * Grid scroll position, saved in onStop while in search mode and restored by initRecyclerView.
	 */
	private Parcelable recyclerState;
	private Paginate paginate;
	private ArtistsAdapter artistsAdapter;
	@BindView(R.id.list)
	protected RecyclerView recyclerView;
	private PaginationMode paginationMode = PaginationMode.STANDARD;
	/**
	 * Page index for the next search request; it is reset to 0 on each text change and advanced
	 * only while more results remain.
	 */
	private int currentPageSearch;
	private boolean isLoadingSearch = true;
	private boolean hasLoadedAllItemsSearch = false;
	private String searchText = "";
	/**
	 * Carries the delayed search request, so a text change can cancel the one still waiting.
	 */
	private Handler handler = new Handler();
	private List<Artist> searchArtistsList = new ArrayList<>();
	/**
	 * Whether a search response for the current text is still expected; a response that arrives
	 * while none is, answers text that has since changed, and is skipped.
	 */
	private boolean isSearchRequestPending = false;

	public static ArtistsFragment getInstance() {
		return new ArtistsFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(R.string.artists_title);
		initViewPager();

		setHasOptionsMenu(true);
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

	@Override
	public void onStop() {
		super.onStop();
		if (paginationMode == PaginationMode.SEARCH) {
			// Saved only in search mode, since the grid is hidden in standard mode.
			recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			// Called when the action expands: switch to search mode
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				AnalyticsHelper.sendEventViewSearch();
				paginationMode = PaginationMode.SEARCH;
				initSearchMode();
				return true;
			}
			// Called when the action collapses: back to standard mode
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				paginationMode = PaginationMode.STANDARD;
				initStandardMode();
				return true;
			}
		});

		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				searchText = newText;
				// Every keystroke restarts the search: responses still expected are dropped,
				// paging goes back to page 0 and the grid is emptied before any new request is
				// made.
				isSearchRequestPending = false;
				isLoadingSearch = true;
				hasLoadedAllItemsSearch = false;
				currentPageSearch = 0;
				searchArtistsList = new ArrayList<>();
				artistsAdapter.updateItems(searchArtistsList);
				// Cancels a request still waiting out its delay, so typing "ab" and then "abc"
				// within the delay sends only the request for "abc".
				handler.removeCallbacksAndMessages(null);
				if (!TextUtils.isEmpty(searchText)) {
					handler.postDelayed(() -> {
						// Checked again because searchText can be cleared before the delay ends,
						// for example by initStandardMode when search collapses.
						if (!TextUtils.isEmpty(searchText)) {
							isSearchRequestPending = true;
							Tasks.getArtistsBySearch(currentPageSearch, searchText);
							paginate.setHasMoreDataToLoad(true);
						}
					}, Settings.SEARCH_REQUEST_DELAY);
				} else {
					// With empty text nothing is requested and paging is marked finished, so
					// Paginate does not call onLoadMore.
					isLoadingSearch = false;
					hasLoadedAllItemsSearch = true;
					paginate.setHasMoreDataToLoad(false);
				}
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSearchArtistsDelivered(ArtistsResponse artistsResponse) {
		if (!isSearchRequestPending) {
			return;
		}
		isSearchRequestPending = false;
		// If the text was emptied after the request was sent, the results are discarded and the
		// grid is left empty.
		if (TextUtils.isEmpty(searchText)) {
			currentPageSearch = 0;
			isLoadingSearch = false;
			hasLoadedAllItemsSearch = true;
			searchArtistsList = new ArrayList<>();
			artistsAdapter.updateItems(searchArtistsList);
		} else {
			searchArtistsList.addAll(ArtistsMapper.artistsResponseToArtistsList(artistsResponse));
			// Paging ends on an empty page or when the list holds the reported total. For example,
			// a total of 25 with 20 items held leaves it false and advances currentPageSearch,
			// while 25 held ends it.
			hasLoadedAllItemsSearch = artistsResponse.getArtistsItems().isEmpty() || artistsResponse.getArtistsCount() == searchArtistsList.size();
			if (!hasLoadedAllItemsSearch) {
				currentPageSearch++;
			}
			isLoadingSearch = false;

			// The adapter update is posted to the grid's message queue rather than applied inside
			// the event handler.
			recyclerView.post(() -> artistsAdapter.updateItems(searchArtistsList));
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_video_artist_view_pager;
	}

	private void initViewPager() {
		fragments = new ArrayList<>();
		fragments.add(ArtistsPageFragment.getInstance());
		titles = new ArrayList<>();
		titles.add("");
		pageAdapter = new TabFragmentPageAdapter(getChildFragmentManager(), titles, fragments);

		getTablayout().setVisibility(View.GONE);

		viewPager.setAdapter(pageAdapter);
	}

	/**
	 * The tab strip is shown here but hidden again by initViewPager, which runs last; clearing the
	 * text and results means search reopens on an empty grid.
	 */
	public void initStandardMode() {
		getTablayout().setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);

		searchText = "";
		searchArtistsList  = new ArrayList<>();

		initViewPager();
	}

	public void initSearchMode() {
		getTablayout().setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);

		// Reuses the existing adapter; when the text is empty the grid is then given a fresh empty
		// list.
		initRecyclerView(searchArtistsList);
		if (TextUtils.isEmpty(searchText)) {
			searchArtistsList = new ArrayList<>();
			artistsAdapter.updateItems(searchArtistsList);
		}
	}

	@Override
	public void onLoadMore() {
		// Paginate calls this when the grid nears its end; the page sent is currentPageSearch,
		// which onSearchArtistsDelivered advances.
		if (!hasLoadedAllItemsSearch) {
			isLoadingSearch = true;
			if (!TextUtils.isEmpty(searchText)) {
				isSearchRequestPending = true;
				Tasks.getArtistsBySearch(currentPageSearch, searchText);
			} else {
				isLoadingSearch = false;
				hasLoadedAllItemsSearch = true;
			}
		}
	}

	@Override
	public boolean isLoading() {
		return isLoadingSearch;

	}

	@Override
	public boolean hasLoadedAllItems() {
		return hasLoadedAllItemsSearch;
	}

	private void initRecyclerView(List<Artist> list) {
		// The adapter is built once, and later calls only swap its items.
		if (artistsAdapter == null) {
			artistsAdapter = new ArtistsAdapter(getActivity(), list);
		} else {
			artistsAdapter.updateItems(list);
		}
		// A tapped artist opens the detail screen, with the artist passed as JSON by
		// ArtistsMapper.
		artistsAdapter.setOnArtistClickListener((item, position) -> Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN, DetailType.ARTIST.ordinal(), ArtistsMapper.artistToJson(item)));
		UiUtils.configRecycleView(recyclerView
				, new GridLayoutManager(getContext(), 2)
				, true);
		recyclerView.setAdapter(artistsAdapter);

		if (recyclerState != null) {
			recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
		}
		bindPagination();
	}

	private void bindPagination() {
		// Built only once, so later switches into search mode do not build another Paginate for
		// the grid.
		if (paginate == null) {
			paginate = Paginate.with(recyclerView, this)
					.addLoadingListItem(true)
					.build();
		}
	}

}
