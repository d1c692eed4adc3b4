/*
 * Shows the news feed tab: a pull-to-refresh list of news rows read from the local media provider,
 * with an AdMob banner as a list header and an optional native-ad slot inside the list. Server
 * pages are requested through GetNewsCommand, and the screen picks up new rows only through a
 * content observer on the news URI. When that observer fires, LoadDataTask queries the provider
 * off the main thread, swaps mDataCursor, and updateContent binds or refreshes the adapter. The
 * flags mCanExecuteUpdateRemote and mCanLoadMore are shared by the scroll listener, the command
 * callbacks and the footer. The observer is registered in onResume and removed in onPause.
 */
package com.zenrera.europaplustv;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrera.common.adapters.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.AdMobBanner;
import com.zenrera.europaplustv.tool.Reachibility;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.work.BaseBannerListFragment;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetNewsCommand;
import com.zenrera.europaplustv.work.db.DatabaseConnection;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class NewsFragment extends BaseBannerListFragment
{
	/**
	 * View tag keys for setTag(int, Object), which needs app resource ids as keys; they are set in
	 * the static block below.
	 */
	private static final int VIEW_TAG_ID;
	private static final int VIEW_TAG_POS;
	/**
	 * Adapter position of the native-ad slot, counted without the list header and only used when
	 * native ads are enabled.
	 */
	private static final int AD_YANDEX_POSITION = 4;

	static
	{
		VIEW_TAG_ID = R.string.banner_controller_view_tag_id;
		VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
	}

	/**
	 * Stores a row's banner id and cursor position as view tags and opens BannerDetailsFragment
	 * when the row is clicked.
	 */
	public class BannerItemController implements View.OnClickListener
	{
		public void onClick(View v)
		{
			Long id = (Long)v.getTag(VIEW_TAG_ID);
			Integer pos = (Integer)v.getTag(VIEW_TAG_POS);
			// A view that never went through connectItem has no tags, so the click is ignored.
			if ((id == null) || (pos == null))
				return;
			Log.d("Main", "Click on banner: " + pos);
			BannerDetailsFragment bdf = new BannerDetailsFragment();
			Bundle argBundle = new Bundle();
			argBundle.putLong("banner_id", id.longValue());
			argBundle.putLong("banner_type", 2L);
			bdf.setArguments(argBundle);
			startFragment(bdf);
		}

		/**
		 * Overwrites both tags on each bind, so a row always opens the item it currently shows.
		 */
		public void connectItem(ViewGroup v, int pos, long id)
		{
			v.setTag(VIEW_TAG_ID, id);
			v.setTag(VIEW_TAG_POS, pos);
			v.setOnClickListener(this);
		}
	}

	private PullToRefreshListView mListView;
	private BannerItemController mBannerItemController = new BannerItemController();
	private boolean mCanLoadMore = false;
	private boolean mCanExecuteUpdateRemote = true;
	private Cursor mDataCursor;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageLoaderOptions;
	private LoadDataTask mLoadDataTask;
	private View mFooterView;
	private ProgressBar mLoadingProgressView;
	private int mScrollFirstVisibleItem;
	private int mScrollVisibleItemCount;
	private int mScrollTotalItemCount;

	private AdMobBanner mAdView;
	/**
	 * Number of extra non-cursor rows in the adapter: 1 with native ads enabled, otherwise 0.
	 */
	private int mCountYaBanner = (CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED == true ? 1 : 0);
	/**
	 * One view instance reused for the ad slot every time it is bound.
	 */
	private View yandexCachedView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = super.onCreateView(inflater, container, savedInstanceState);

		// The base class may return an already built view; only a fresh inflate is set up here, so
		// listeners and the header are not added twice.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.fragment_news, null, false);
			setupUi(mView, savedInstanceState);
		}
		return mView;
	}

	public void onResume()
	{
		super.onResume();
		// The observer is attached before the first-page request, so rows written while the
		// fragment is resumed trigger a reload.
		attachReceiver();
		AnalyticsHelper.sendEventViewNews();

		updateLoadingState(false);
		// Fetches the first page for a view that was not reused, or when no rows are cached (null
		// or empty cursor).
		if ((!mIsUsedSavedView) || (isNeedRemoteUpdate())) {
			updateRemoteFrom(0, true);
		}

		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void onPause()
	{
		super.onPause();
		deattachReceiver();
		mAdView.pause();
	}

	public void onDestroyView()
	{
		super.onDestroyView();

		if (mAdView != null)
			mAdView.destroy();
	}

	protected int getTopBarTitleId()
	{
		return R.string.tab_news_title;
	}

	protected ListView getRootListView()
	{
		// Null until setupUi has found the pull-to-refresh widget.
		return mListView == null ? null : mListView.getRefreshableView();
	}

	private void setupUi(View v, Bundle savedInstanceState)
	{
		super.setupUI(v, savedInstanceState);

		// Preview images use RGB_565 and both memory and disc caches, with a placeholder shown
		// while loading.
		mImageLoaderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_preview_loading_image)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		TextView tabTitle = (TextView)this.mView.findViewById(R.id.tabTitleTextView);
		tabTitle.setText(getString(R.string.tab_news_title).toUpperCase());

		this.mLoadingProgressView = ((ProgressBar)this.mView.findViewById(R.id.loadingProgressBar));

		// Inflated once and kept so attachLoadingFooter can remove and re-add the same instance.
		this.mFooterView = getActivity().getLayoutInflater().inflate(R.layout.inc_loading_footer_cell, null, false);

		// The ad container is built in code and becomes the list header, so list positions are
		// offset by one.
		View hv = getActivity().getLayoutInflater().inflate(R.layout.inc_adview, null, false);
		RelativeLayout adMobContainer = (RelativeLayout) hv.findViewById(R.id.adMobContainer);
		AdView adView = new AdView(getActivity());
		adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
		adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id_news_header));
		adMobContainer.addView(adView);
		mAdView = new AdMobBanner(CommonDefs.ADMOB_BANNER_ENABLED, adView);

		this.mListView = ((PullToRefreshListView)this.mView.findViewById(R.id.listView));
		this.mListView.setShowIndicator(false);
		this.mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(NewsFragment.this.getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-to-refresh draws its own indicator, so the first page is requested without
				// the progress bar.
				NewsFragment.this.updateRemoteFrom(0, false);
			}
		});
		ListView actualListView = this.mListView.getRefreshableView();
		// The header is added here, before updateContent first calls setAdapter; the ListView then
		// wraps the adapter in a HeaderViewListAdapter.
		actualListView.addHeaderView(hv);
		actualListView.invalidate();
		setOnScrollListener(actualListView, this.mImageLoader, new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Loads the next page only when scrolling stops past the first row, more pages
				// exist, and the last visible item reaches the end. Example: first 16, visible 7,
				// total 23 gives 23 >= 23, so the request skips mDataCursor.getCount() rows. That
				// count excludes the header, footer and ad rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					if ((NewsFragment.this.mScrollFirstVisibleItem > 0) && (NewsFragment.this.mCanLoadMore) && (NewsFragment.this.mScrollFirstVisibleItem + NewsFragment.this.mScrollVisibleItemCount >= NewsFragment.this.mScrollTotalItemCount))
						NewsFragment.this.updateRemoteFrom(NewsFragment.this.mDataCursor.getCount(), true);
			}

			// Only records the scroll window; onScrollStateChanged reads it once scrolling goes
			// idle.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				NewsFragment.this.mScrollFirstVisibleItem = firstVisibleItem;
				NewsFragment.this.mScrollVisibleItemCount = visibleItemCount;
				NewsFragment.this.mScrollTotalItemCount = totalItemCount;
			}

		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// The id comes from BannersAdapter.getItemId, which is the identifier column, or 0
			// when no row matches.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.i("Fragments", "Try put news banner: " + id + "(from news tab)");

				BannerDetailsFragment bdf = new BannerDetailsFragment();
				Bundle argBundle = new Bundle();
				argBundle.putLong("banner_id", id);
				argBundle.putLong("banner_type", 2L);
				bdf.setArguments(argBundle);
				NewsFragment.this.startFragment(bdf);
			}
		});
	}

	/**
	 * The Handler is created when the fragment is constructed, so onChange is delivered on that
	 * thread's looper and any change reloads through updateContentData.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			NewsFragment.this.updateContentData();
		}
	};

	private void attachReceiver() {
		Connection.getContentResolver().registerContentObserver(MediaProvider.URI_NEWS_BANNERS, true, this.mObserver);
	}

	private void deattachReceiver() {
		Connection.getContentResolver().unregisterContentObserver(this.mObserver);
	}

	/**
	 * On first use it builds the adapter chain; after that it only re-syncs the footer with
	 * mCanLoadMore and notifies the existing adapter.
	 */
	private void updateContent() {
		updateLoadingState(false);
		checkInternetConnectionAvailable();

		ListView actualListView = this.mListView.getRefreshableView();
		if (actualListView.getAdapter() != null) {
			attachLoadingFooter(this.mCanLoadMore);
			ListAdapter adapter = actualListView.getAdapter();
			// The ListView returns the header wrapper, so it is unwrapped to reach the adapter
			// that can be notified.
			if (adapter instanceof HeaderViewListAdapter)
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			((BaseAdapter) adapter).notifyDataSetChanged();
			actualListView.invalidateViews();
		}
		else {
			BannersAdapter adapter = new BannersAdapter();
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
			swingBottomInAnimationAdapter.setAbsListView(actualListView);
			// The footer is attached before setAdapter, so the footer and header views are part of
			// the adapter wrapping.
			attachLoadingFooter(this.mCanLoadMore);
			actualListView.setAdapter(swingBottomInAnimationAdapter);
		}
	}

	/**
	 * Uses a page size of 20. The paging analytics event is sent for any skip other than 0,
	 * whether or not the gated request below actually starts.
	 */
	private void updateRemoteFrom(int skip, boolean withProgress)
	{
		updateRemoteFrom(skip, 20, withProgress);

		if (skip != 0)
			AnalyticsHelper.sendEventUploadNews();
	}

	/**
	 * Allows one request at a time: the flag is cleared before sending and set back in each of the
	 * three callbacks.
	 */
	private void updateRemoteFrom(int skip, int take, boolean withProgress)
	{
		if (this.mCanExecuteUpdateRemote)
		{
			// The central progress bar is shown only for a first-page load that asks for it.
			if ((skip == 0) && (withProgress))
				updateLoadingState(true);
			hideInternetConnectionStatus();
			this.mCanExecuteUpdateRemote = false;
			GetNewsCommand cmd = new GetNewsCommand(skip, take);

			CommandBase.CommandCallback callback = new CommandBase.CommandCallback()
			{
				// Success does not reload the list itself; the progress bar is hidden by
				// updateContent after the observer-triggered reload.
				public void commandSucceeded(CommandBase command)
				{
					NewsFragment.this.mCanLoadMore = ((GetNewsCommand)command).isCanLoadMore();
					NewsFragment.this.mCanExecuteUpdateRemote = true;
				}

				// On failure paging is turned off, the progress bar is hidden, and cached rows are
				// reloaded so the list and footer still show before the error is reported.
				public void commandFailed(CommandBase command)
				{
					NewsFragment.this.mCanExecuteUpdateRemote = true;
					NewsFragment.this.mCanLoadMore = false;
					NewsFragment.this.updateLoadingState(false);
					NewsFragment.this.updateContentData();

					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().handleCommandError(command.getError());
					}
				}

				public void commandCancelled(CommandBase command) {
					NewsFragment.this.mCanExecuteUpdateRemote = true;
				}
			};
			cmd.setCallback(callback);
			CommandManager.sharedManager().sendCommand(cmd, true);
		}
	}

	/**
	 * Only one LoadDataTask runs at a time. A change notification that arrives while it is running
	 * is dropped, because mLoadDataTask stays non-null until onPostExecute.
	 */
	private void updateContentData() {
		if (this.mLoadDataTask == null) {
			this.mLoadDataTask = new LoadDataTask();
			this.mLoadDataTask.execute();
		}
	}

	private boolean isNeedRemoteUpdate() {
		// A missing cursor and an empty one both count as having nothing to show.
		return (this.mDataCursor == null) || (this.mDataCursor.getCount() == 0);
	}

	private void updateLoadingState(boolean show) {
		this.mLoadingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void attachLoadingFooter(boolean attach) {
		ListView actualListView = this.mListView.getRefreshableView();
		// Removing first keeps the footer from being added twice; removing a footer that is not
		// attached does nothing.
		actualListView.removeFooterView(this.mFooterView);
		if (attach)
			actualListView.addFooterView(this.mFooterView);
	}

	/**
	 * Counts live (isRemoved=0) favorite rows for the id to label the first action, then shows a
	 * three-item sheet. The selectedItem indices 0, 1 and 2 must match the order of toShow.
	 */
	private void showActionSheet(final long objectId, final String title)
	{
		boolean inFavorites = false;

		Connection.AbsMediaResolver mediaResolver = Connection.getMediaResolver();
		Cursor cursor = mediaResolver.query(MediaProvider.URI_FAVORITES,
				new String[] { "COUNT(*)" }, "identifier=" + objectId + " AND isRemoved=0", null, null);
		// With no cursor or no row, the item is treated as not in favorites.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			if (cursor.moveToFirst())
				inFavorites = cursor.getInt(0) > 0;
		}
		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		final boolean existInFavorites = inFavorites;

		try {
			String[] toShow = { getString(existInFavorites ? R.string.alert_action_favorites_remove : R.string.alert_action_favorites_add), getString(R.string.alert_action_share), getString(R.string.alert_action_like) };

			CustomDialog.getActionSheet(getActivity(), null, toShow, new CustomDialog.OnActionSheetResultListener()
			{
				public void rejected()
				{
				}

				public void selectedItem(int itemIndex)
				{
					switch (itemIndex)
					{
						case 0:
						{
							try
							{
								DatabaseConnection dbc = Connection.getDatabaseManager().getDatabaseConnection();
								if (dbc.ready()) {
									// Toggles relative to the state read when the sheet opened, so
									// choosing add writes true and choosing remove writes false.
									dbc.getUpdater().updateFavoritesState(!existInFavorites, objectId, 1);

									if (existInFavorites)
										Log.i("I delete", "I click");
									else
										Log.i("I add", "I click");
								}
							}
							catch (SQLiteDiskIOException ex) {
								if (MainActivity.getInstance() != null)
									MainActivity.getInstance().showSqliteDiscIOError(true);
							}
							catch (SQLiteFullException ex) {
								if (MainActivity.getInstance() != null)
									MainActivity.getInstance().showSqliteFullError(true);
							}
							catch (SQLiteException ex) {
								if (MainActivity.getInstance() != null)
									MainActivity.getInstance().showSqliteError(true);
							}
							catch (Exception ex) {
								if (MainActivity.getInstance() != null)
									MainActivity.getInstance().showSqliteError(true);
							}

							break;
						}
						case 1:
						{
							NewsFragment.this.share(title, objectId);
							break;
						}
						case 2:
						{
							NewsFragment.this.like(objectId);
							break;
						}
						default:
							break;
					}
				}
			}).show();
		}
		catch (WindowManager.BadTokenException e)
		{
			Log.i("NewsFragment", "Activity can't show dialog - actionsheet!");
		}
		catch (Exception e)
		{
			Log.i("NewsFragment", "Activity can't show dialog - actionsheet!");
		}
	}

	private void share(String bannerTitle, long bannerId)
	{
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().shareNews(bannerTitle, bannerId);
	}

	private void like(long objectId)
	{
		if (MainActivity.getInstance() != null)
		{
			// Both callbacks are empty, so the outcome of the like is not shown on this screen.
			MainActivity.getInstance().like(objectId, 2, new MainActivity.TaskCallback()
			{
				public void taskSucceeded() {

				}

				public void taskFailed() {

				}
			});
		}
	}

	/**
	 * The status view is shown only when offline with nothing cached. Results: offline and empty
	 * gives visible and true; offline with rows gives hidden and false; online gives hidden and
	 * true.
	 */
	private boolean checkInternetConnectionAvailable()
	{
		boolean res = false;

		View statusView = mView.findViewById(R.id.statusView);
		if (!Reachibility.isInternetConnectionAvailable()) {
			if ((mDataCursor == null) || (mDataCursor.getCount() == 0)) {
				statusView.setVisibility(View.VISIBLE);
				res = true;
			} else {
				statusView.setVisibility(View.GONE);
			}
		} else {
			statusView.setVisibility(View.GONE);
			res = true;
		}
		return res;
	}

	private void hideInternetConnectionStatus()
	{
		View statusView = mView.findViewById(R.id.statusView);
		statusView.setVisibility(View.GONE);
	}

	/**
	 * The adapter reads mDataCursor directly, so its count and rows change as soon as LoadDataTask
	 * swaps the cursor.
	 */
	private class BannersAdapter extends BaseAdapter
	{
		ImageView plusButton;
		TextView postDateView;
		ImageView preview;
		TextView titleView;

		public int getCount()
		{
			// Example: 20 cursor rows with native ads enabled gives 21 items; with no cursor the
			// count is 0 and the ad slot is not shown either.
			return mDataCursor == null ? 0 : (mDataCursor.getCount() + NewsFragment.this.mCountYaBanner);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// Reads the identifier at the raw position, or 0 when the cursor is missing, closed or
			// has no such row.
			return (mDataCursor == null || mDataCursor.isClosed()) ? 0L : mDataCursor.moveToPosition(position) ? mDataCursor.getLong(mDataCursor.getColumnIndex("identifier")) : 0L;
		}

		@Override
		public int getItemViewType(int position)
		{
			int type = 0;

			// With native ads enabled, slot AD_YANDEX_POSITION holds the cached ad view instead of
			// a cursor row; only it is type 6, every news row is type 0.
			if (position == AD_YANDEX_POSITION && CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED)
				type = 6;

			return type;
		}

		/**
		 * News rows are inflated fresh on each call and convertView is not reused. With ads
		 * enabled, position 3 reads cursor row 3, position 4 is the ad view, and position 5 reads
		 * cursor row 4.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
            View v;

			if (getItemViewType(position) == 6) {
				if (yandexCachedView == null)
					yandexCachedView = new View(getActivity());
				v = yandexCachedView;
			} else {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				v = inflater.inflate(R.layout.inc_news_banner_cell, parent, false);

				Point displaySize = Utils.getDeviceDisplaySize(getActivity());
				final float NEWS_WIDTH = 0.66666666666666666666666666666667F;
				int listWidth = displaySize.x;
				// The row height is two thirds of half the display width; a 1080 px wide display
				// gives 540 and then 360 px. The integer halving drops odd pixels, so 1081 also
				// gives 540.
				int newsHeight = (int)(NEWS_WIDTH * (listWidth / 2));
				v.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, newsHeight));

				// These adapter fields are overwritten for each row and must be set before
				// cursorMoveToPos, which writes into them.
				titleView = ((TextView)v.findViewById(R.id.newsTitleTextView));
				postDateView = ((TextView)v.findViewById(R.id.newsPostDateTextView));
				preview = ((ImageView)v.findViewById(R.id.newsPreviewImageView));
				plusButton = ((ImageView)v.findViewById(R.id.newsButtonPlus));

				// Rows from the ad slot on read the cursor row mCountYaBanner earlier.
				if (position < AD_YANDEX_POSITION)
					cursorMoveToPos(position, v);
				else
					cursorMoveToPos(position - NewsFragment.this.mCountYaBanner, v);
			}

            return v;
		}

		/**
		 * Does nothing when the cursor has no such row, leaving the freshly inflated cell
		 * unfilled.
		 */
		private void cursorMoveToPos(final int position, View convertView) {

			if (mDataCursor.moveToPosition(position))
			{
				long postedTimestamp = mDataCursor.getLong(mDataCursor.getColumnIndex("published_at"));
				final String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
				String previewUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("src"));
				final long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));

				titleView.setText(title);

				// published_at is passed straight to Date, so it is read as milliseconds since the
				// epoch.
				Date publishedDate = new Date(postedTimestamp);
				String publishedDateFormat = getString(R.string.posted_date_format);
				postDateView.setText(Utils.formattedDateString(publishedDate, publishedDateFormat));

				plusButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						NewsFragment.this.showActionSheet(identifier, title);
					}
				});

				// The surrounding container opens the same action sheet as the plus icon, giving
				// it a larger touch target.
				convertView.findViewById(R.id.newsButtonPlusContainer).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NewsFragment.this.showActionSheet(identifier, title);
					}
				});

				// A row with no src hides its preview instead of showing the loading placeholder.
				if (previewUrlShort == null) {
					preview.setVisibility(View.GONE);
				} else {
					preview.setVisibility(View.VISIBLE);
					String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
					mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
				}

				// The stored position is the cursor row, already shifted past the ad slot.
				mBannerItemController.connectItem((ViewGroup)convertView, position, identifier);
			}
		}
	}

	/**
	 * Queries the news URI in the background and hands the cursor to the main thread in
	 * onPostExecute. Only a cursor that has rows and can move to its first one is kept; otherwise
	 * the result is null.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void>
	{
		private Cursor cursor = null;

		private LoadDataTask()
		{
		}

		protected Void doInBackground(Void[] params)
		{
			// Runs at minimum priority so the query competes less with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			Connection.AbsMediaResolver mediaResolver = Connection.getMediaResolver();
			Cursor cursor = mediaResolver.query(MediaProvider.URI_NEWS_BANNERS, null, null, null, null);
			if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
				this.cursor = cursor;
			}
			return null;
		}

		protected void onPostExecute(Void param)
		{
			// The previous cursor is closed before the swap, because the adapter reads only
			// mDataCursor.
			if ((NewsFragment.this.mDataCursor != null) && (!NewsFragment.this.mDataCursor.isClosed())) {
				NewsFragment.this.mDataCursor.close();
			}
			NewsFragment.this.mDataCursor = this.cursor;
			// Cleared before updateContent, so a change notified from here on can start a new
			// load.
			NewsFragment.this.mLoadDataTask = null;

			NewsFragment.this.updateContent();
			// Ends any pull-to-refresh animation, including one started by a pull that reached the
			// server.
			NewsFragment.this.mListView.onRefreshComplete();
		}
	}
}
