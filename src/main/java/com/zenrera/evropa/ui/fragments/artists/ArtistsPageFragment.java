/*
 * Standard-mode artist grid, shown from the live query DatabaseHelper.getArtists, with more pages
 * requested through Tasks.getArtists. onCreate deletes the stored artists so paging starts from an
 * empty table. onStart attaches a change listener to the query and requests currentPage with
 * Settings.ARTISTS_LIMIT_COUNT items. Each change notification advances currentPage and refreshes
 * the adapter, while an ArtistsCount event received through EventBus decides whether Paginate may
 * ask for more through onLoadMore.
 */
package com.zenrera.evropa.ui.fragments.artists;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Artist;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.list.artists.ArtistsAdapter;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.ArtistsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.eventbus.ArtistsCount;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.utils.UiUtils;
import com.paginate.Paginate;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistsPageFragment extends BaseFragment implements OnItemClickListener<Artist>, Paginate.Callbacks {

	private Parcelable recyclerState;
	private Paginate paginate;
	@BindView(R.id.list)
	RecyclerView recyclerViewArtists;
	private ArtistsAdapter artistsAdapter;
	private boolean isLoading = true;
	private boolean hasLoadedAllItems = false;
	private int currentPage = 0;
	private RealmResults<Artist> realmArtistItems;
	/**
	 * Runs whenever the stored artists change. Each change is counted as a delivered page, so the
	 * next onLoadMore requests the following one, and clearing isLoading lets Paginate ask again.
	 */
	private RealmChangeListener<RealmResults<Artist>> artistsItemsListener = artists -> {
		realmArtistItems = artists;
		currentPage++;

		if (artistsAdapter == null) {
			artistsAdapter = new ArtistsAdapter(getActivity(), realmArtistItems);
		} else {
			artistsAdapter.updateItems(realmArtistItems);
		}
		isLoading = false;
	};
	private String searchText = "";
	private Handler handler = new Handler();

	public static ArtistsPageFragment getInstance() {
		return new ArtistsPageFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_list;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears previously stored artists so the table and currentPage 0 start out together.
		DatabaseHelper.deleteArtists();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onArtistsCountDelivered(ArtistsCount artistsCount) {
		// Paging ends when the server's total equals the stored count or the page cap is reached.
		// For example, a total of 40 with 40 stored ends it, as does currentPage reaching
		// Settings.CONTENT_MAX_PAGES_LOADED with fewer stored.
		hasLoadedAllItems = artistsCount.getCount() == DatabaseHelper.getArtistsCount() || currentPage >= Settings.CONTENT_MAX_PAGES_LOADED;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(R.string.artists_title);
		realmArtistItems = DatabaseHelper.getArtists();
		// Added on every start and removed in onStop, so changes made while stopped do not touch
		// the adapter.
		realmArtistItems.addChangeListener(artistsItemsListener);
		initRecyclerView(realmArtistItems);
		Tasks.getArtists(currentPage, Settings.ARTISTS_LIMIT_COUNT, "");
		AnalyticsHelper.sendEventViewBiographies();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		realmArtistItems.removeAllChangeListeners();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		// Saved here and restored by initRecyclerView on the next onStart.
		recyclerState = recyclerViewArtists.getLayoutManager().onSaveInstanceState();
	}

	@Override
	public void onItemClicked(Artist item, int position) {
		Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN, DetailType.ARTIST.ordinal(), ArtistsMapper.artistToJson(item));
	}

	@Override
	public void onLoadMore() {
		if (!hasLoadedAllItems) {
			isLoading = true;
			// Requests currentPage, which the change listener advanced when the previous page
			// arrived.
			Tasks.getArtists(currentPage, Settings.ARTISTS_LIMIT_COUNT, "");
		} else {
			isLoading = false;
			hasLoadedAllItems = true;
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

	private void initRecyclerView(List<Artist> list) {
		if (artistsAdapter == null) {
			artistsAdapter = new ArtistsAdapter(getActivity(), list);
		} else {
			artistsAdapter.updateItems(list);
		}
		// Clicks come back to onItemClicked, which opens the artist's detail screen with the
		// artist as JSON.
		artistsAdapter.setOnArtistClickListener(this);
		UiUtils.configRecycleView(recyclerViewArtists
				, new GridLayoutManager(getContext(), 2)
				, true);
		recyclerViewArtists.setAdapter(artistsAdapter);

		if (recyclerState != null) {
			recyclerViewArtists.getLayoutManager().onRestoreInstanceState(recyclerState);
		}
		bindPagination();
	}

	private void bindPagination() {
		// Built anew on each onStart, since initRecyclerView runs from there.
		paginate = Paginate.with(recyclerViewArtists, this)
				.addLoadingListItem(true)
				.build();
	}

}
