/*
 * Shows biography banners as a pull-to-refresh list of two-column rows, with one blank placeholder
 * row for a native ad at list position 2 when that is enabled. Remote pages are requested through
 * GetBiographiesCommand on CommandManager, but the list is filled only from the MediaProvider
 * biography URI, which LoadDataTask reads into mDataCursor. The ContentObserver registered between
 * onResume and onPause re-queries that URI on each change. mCanExecuteUpdateRemote allows one
 * remote request at a time and mLoadDataTask one local query at a time. Pull-to-refresh restarts
 * from a random remote offset, and scrolling to the end while mCanLoadMore is set requests the
 * next page from the current row count.
 */
package com.zenrera.europaplustv;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrera.common.adapters.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Reachibility;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.BaseBannerListFragment;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetBiographiesCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BiographyFragment extends BaseBannerListFragment {
    /**
     * Adapter list position of the native ad row; rows at or after it shift back by one banner row
     * in getView.
     */
    private static final int AD_YANDEX_POSITION = 2;
    /**
     * Resource ids serve as keys for View.setTag(int, Object), which accepts only ids defined by
     * the app; these two keys carry a slot's banner id and position to the click handler.
     */
    private static final int VIEW_TAG_ID = R.string.banner_controller_view_tag_id;
    private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
    private PullToRefreshListView mListView;
    private View mFooterView;
    private ProgressBar mLoadingProgressView;
    /**
     * Set from each successful command; decides whether the loading footer shows and whether
     * reaching the list end requests another page.
     */
    private boolean mCanLoadMore = false;
    /**
     * Cleared while a GetBiographiesCommand is in flight and set again in every callback, so
     * overlapping refresh, paging and resume calls are dropped rather than queued.
     */
    private boolean mCanExecuteUpdateRemote = true;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mImageLoaderOptions;
    /**
     * Replaced, with the old cursor closed, only in LoadDataTask.onPostExecute; null when the
     * provider returned no rows.
     */
    private Cursor mDataCursor;
    /**
     * Non-null while a local query runs, so repeated observer notifications start at most one
     * task.
     */
    private LoadDataTask mLoadDataTask;
    private Handler mHandler = new Handler();
    /**
     * Banners per row; COLUMN_IDS must list a slot view id for each column.
     */
    static final int COLUMN_COUNT = 2;
    static final int[] COLUMN_IDS = {R.id.item0, R.id.item1};
    /**
     * Latest values from onScroll, read when scrolling comes to rest to decide on paging.
     */
    private int mScrollFirstVisibleItem;
    private int mScrollVisibleItemCount;
    private int mScrollTotalItemCount;
    /**
     * Single blank view returned for the ad row each time it is shown.
     */
    private View yandexCachedView;
    // 1 when the native ad occupies a row, otherwise 0
    private int mCountYaBanner = CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED ? 1 : 0;
    /**
     * Routes clicks on banner slots to a detail screen, using the id and position that connectItem
     * stored on the slot view.
     */
    public class BannerItemController implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view lacking either tag, such as one never passed to connectItem, is ignored.
            Long id = (Long) v.getTag(VIEW_TAG_ID);
            Integer pos = (Integer) v.getTag(VIEW_TAG_POS);
            if (id != null && pos != null) {
                Log.d("Main", "Click on banner: " + pos);
                BannerDetailsFragment f = new BannerDetailsFragment();
                Bundle args = new Bundle();
                args.putLong("banner_id", id);
                // The type is always 3 for banners opened from this list.
                args.putLong("banner_type", 3L);
                f.setArguments(args);
                startFragment(f);
            }
        }
        /**
         * Tags are overwritten on each bind, so a reused slot view opens the banner bound last.
         */
        public void connectItem(ViewGroup item, int pos, long id) {
            item.setTag(VIEW_TAG_ID, id);
            item.setTag(VIEW_TAG_POS, pos);
            item.setOnClickListener(this);
        }
    };
    private BannerItemController mBannerItemController = new BannerItemController();
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return an existing view; only when it returns null is the layout
        // inflated and set up, so setup runs once per inflated layout.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_biography, null, false);
            setupUi(mView, savedInstanceState);
        }
        return mView;
    }
    @Override
    public void prepareToAttach() {
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so provider changes refresh the list only while
        // the fragment is resumed.
        attachReceiver();
        AnalyticsHelper.sendEventViewBiographies();
        updateLoadingState(false);
        // A new view, or one with no rows, asks the server for the first page at the stored random
        // offset; rows reach the list through mObserver when the provider reports the change.
        if (!mIsUsedSavedView || isNeedRemoteUpdate()) {
            updateRemoteFrom(0, Connection.getPrefs().getRequestBioRandomOffset(), true);
        }
        // A reused view whose cursor is missing, closed or empty reloads from the provider at
        // once, showing the spinner until LoadDataTask finishes.
        if (mIsUsedSavedView) {
            if (mDataCursor == null || mDataCursor.isClosed() || mDataCursor.getCount() == 0) {
                updateLoadingState(true);
                updateContentData();
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        deattachReceiver();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    protected int getTopBarTitleId() {
        return R.string.tab_biography_title;
    }
    @Override
    protected ListView getRootListView() {
        // Null until setupUi has run.
        return mListView == null ? null : mListView.getRefreshableView();
    }
    @SuppressLint("InflateParams")
    private void setupUi(View view, Bundle savedInstanceState) {
        super.setupUI(view, savedInstanceState);
        mImageLoaderOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.banner_preview_loading_image)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        // Inflated once, then attached or detached by attachLoadingFooter.
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.inc_loading_footer_cell, null, false);
        mLoadingProgressView = (ProgressBar)mView.findViewById(R.id.loadingProgressBar);
        mListView = (PullToRefreshListView)mView.findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time before the request.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Each pull starts from page 0 at a new random remote offset, without the spinner,
                // since the pull header already shows progress.
                int newOffset = generateRandomOffset();
                updateRemoteFrom(0, newOffset, false);
            }
        });
        ListView actualListView = mListView.getRefreshableView();
        setOnScrollListener(actualListView, mImageLoader, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling stops, using the values cached by
                // onScroll, and only once the list is scrolled off its first item.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mScrollFirstVisibleItem <= 0) {
                    } else
                        if (mCanLoadMore && mScrollFirstVisibleItem + mScrollVisibleItemCount >= mScrollTotalItemCount) {
                            // The end is reached when the last visible index meets the total,
                            // footer included. Example: first 18 with 4 visible and total 22 gives
                            // 22 >= 22, so the next page starts at the cursor's row count.
                            updateRemoteFrom(mDataCursor.getCount(), Connection.getPrefs().getRequestBioRandomOffset(), true);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mScrollFirstVisibleItem = firstVisibleItem;
                mScrollVisibleItemCount = visibleItemCount;               
                mScrollTotalItemCount = totalItemCount;
            }
        });
    }
    private void attachReceiver() {
        Connection.getContentResolver().registerContentObserver(MediaProvider.URI_BIOGRAPHY_BANNERS, true, mObserver);
    }
    private void deattachReceiver() {
        Connection.getContentResolver().unregisterContentObserver(mObserver);
    }
    /**
     * Built with a Handler on the constructing thread, so onChange runs there and may touch views;
     * each change re-queries the provider unless a query is already running.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateContentData();
        }
    };
    private void updateContent() {
        updateLoadingState(false);
        // Shows the offline status only when there is also nothing to display.
        checkInternetConnectionAvailable();
        // An existing adapter is told of the new row count and redrawn, keeping scroll position;
        // the animation adapter is created only once.
        ListView actualListView = mListView.getRefreshableView();
        if (actualListView.getAdapter() != null) {
            attachLoadingFooter(mCanLoadMore);
            ListAdapter adapter = actualListView.getAdapter();
            // Header or footer views make the ListView wrap the adapter, so the inner BaseAdapter
            // is unwrapped before notifying.
            if (adapter instanceof HeaderViewListAdapter)
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            ((BaseAdapter) adapter).notifyDataSetChanged();
            actualListView.invalidateViews();
        } else {
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new BannersAdapter());
            swingBottomInAnimationAdapter.setAbsListView(actualListView);
            // The footer goes in before setAdapter, since older ListView versions throw on
            // addFooterView after an adapter is set.
            attachLoadingFooter(mCanLoadMore);
            actualListView.setAdapter(swingBottomInAnimationAdapter);
        }
    }
    /**
     * Requests 20 rows; the paging event is sent for any non-zero offset, even when the guard
     * skips the request.
     */
    private void updateRemoteFrom(int offset, int remoteOffset, boolean withProgress) {
        updateRemoteFrom(offset, 20, remoteOffset, withProgress);
        if (offset != 0) {
            AnalyticsHelper.sendEventUploadBiographies();
        }
    }
    /**
     * Does nothing while another request is pending. The spinner shows only for a first page asked
     * with progress; paging relies on the footer instead.
     */
    private void updateRemoteFrom(int offset, int limit, int remoteOffset, boolean withProgress) {
        if (mCanExecuteUpdateRemote) {
            if (offset == 0 && withProgress) {
                updateLoadingState(true);
            }
            hideInternetConnectionStatus();
            mCanExecuteUpdateRemote = false;
            GetBiographiesCommand cmd = new GetBiographiesCommand(offset, limit, remoteOffset);
            CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
                @Override
                public void commandSucceeded(CommandBase command) {
                    // Success only updates paging state; the spinner and rows change once the
                    // provider notifies mObserver and LoadDataTask finishes.
                    mCanLoadMore = ((GetBiographiesCommand) command).isCanLoadMore();
                    mCanExecuteUpdateRemote = true;
                    // The command may report that more rows are still needed; the guard is already
                    // reset, so this follow-up request goes out at the returned offset without a
                    // spinner.
                    if (((GetBiographiesCommand) command).isNeedForceLoadingMore()) {
                        int offset = ((GetBiographiesCommand) command).getOffsetNeedForceLoadingMore();
                        updateRemoteFrom(offset, Connection.getPrefs().getRequestBioRandomOffset(), false);
                    }
                }
                @Override
                public void commandFailed(CommandBase command) {
                    // On failure the list is reloaded from whatever the provider holds, then the
                    // error goes to MainActivity if an instance exists.
                    mCanExecuteUpdateRemote = true;
                    updateLoadingState(false);
                    updateContentData();
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().handleCommandError(command.getError());
                    }
                }
                @Override
                public void commandCancelled(CommandBase command) {
                    // Cancellation only resets the guard and hides the spinner.
                    mCanExecuteUpdateRemote = true;
                    updateLoadingState(false);
                }
            };
            cmd.setCallback(callback);
            CommandManager.sharedManager().sendCommand(cmd, true);
        }
    }
    private void updateContentData() {
        if (mLoadDataTask == null) {
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.execute();
        }
    }
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        private Cursor cursor = null;
        @Override
        protected Void doInBackground(Void... params) {
            // Low priority keeps the query from competing with the UI thread.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            String where;
            where = null;
            Cursor c = Connection.getMediaResolver().query(MediaProvider.URI_BIOGRAPHY_BANNERS,
                null, where, null, null);
            // A cursor is kept only if it has rows and can move to the first; otherwise it is
            // closed here and the result stays null, so the adapter reports zero rows.
            if (c != null) {
                boolean hasData = c.getCount() > 0;
                if (hasData) {
                    boolean moveSuccess = c.moveToFirst();
                    if (moveSuccess) {
                        cursor = c;
                    }
                }
                if (cursor == null) {
                    c.close();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: the old cursor is closed only after the new one exists, the
            // task slot is cleared so the next change can start a query, and the pull header is
            // released after the list is rebuilt.
            if (mDataCursor != null && !mDataCursor.isClosed()) {
                mDataCursor.close();
            }
            mDataCursor = cursor;
            mLoadDataTask = null;
            updateContent();
            mListView.onRefreshComplete();
        }
    }
    private void updateLoadingState(boolean loading) {
        mLoadingProgressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    private void attachLoadingFooter(boolean attach) {
        ListView actualListView = mListView.getRefreshableView();
        // Removing first keeps the footer from being added twice; if it is not attached, removal
        // changes nothing.
        actualListView.removeFooterView(mFooterView);
        if (attach) {
            actualListView.addFooterView(mFooterView);
        }
    }
    /**
     * Picks a start between 0 and the stored total biography count, with bounds as Utils.randomInt
     * defines them.
     */
    private int generateRandomOffset() {
        return Utils.randomInt(0, Connection.getPrefs().getTotalRemoteBioCount());
    }
    private class BannersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int res;
            if (mDataCursor == null) {
                res = 0;
            } else {
                // Rows are the banner count plus one full row of slots for the ad, divided by
                // COLUMN_COUNT and rounded up. Example: 5 banners with the ad give (5 + 2 + 1) / 2
                // = 4 rows, positions 0, 1 and 3 for banners and 2 for the ad; without it (5 + 1)
                // / 2 = 3.
                int countAll = mDataCursor.getCount() + mCountYaBanner * COLUMN_COUNT;
                res = (countAll + COLUMN_COUNT - 1) / COLUMN_COUNT;
            }
            return res;
        }
        @Override
        public Object getItem(int position) {
            // Rows are not looked up through items; each slot reads its data straight from
            // mDataCursor in getChildView.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Builds the banner row numbered childPosition; of the other parameters only parent is
         * used.
         */
        @SuppressLint("InflateParams")
        public View getChildView(int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.inc_little_banners_group_cell, parent, false);
            Point displaySize = Utils.getDeviceDisplaySize(getActivity());
            int width = displaySize.x;
            int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.main_banners_padding);
            // Row height is half the width left after three paddings, one on each side and one
            // between the columns. Example: 1080 px wide with 16 px padding gives (1080 - 48) *
            // 0.5 = 516 px.
            width -= padding * (COLUMN_COUNT + 1);
            double d = 0.5;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(width * d)));
            // Counts only banners, since childPosition already excludes the ad row, so the last row
            // hides exactly the slots past the end of the data.
            final int allCount = mDataCursor.getCount();
            for (int n = 0; n < COLUMN_COUNT; ++n) {
                View littleBanner = view.findViewById(COLUMN_IDS[n]);
                int itemPosition = childPosition * COLUMN_COUNT + n;
                // Slots past the data are made INVISIBLE rather than GONE, so a lone banner in the
                // last row keeps its column width.
                if (itemPosition >= allCount) {
                    littleBanner.setVisibility(View.INVISIBLE);
                    continue;
                }
                littleBanner.setVisibility(View.VISIBLE);
                int cursorIdx = childPosition * COLUMN_COUNT + n;
                // The cursor is shared, so it is repositioned for every slot before its columns
                // are read.
                boolean moveSuccess = mDataCursor.moveToPosition(cursorIdx);
                if (moveSuccess) {
                    TextView titleView = (TextView)littleBanner.findViewById(R.id.titleView);
                    TextView descriptionView = (TextView)littleBanner.findViewById(R.id.descriptionView);
                    ImageView preview = (ImageView)littleBanner.findViewById(R.id.previewImage);
                    ImageView bannerType = (ImageView)littleBanner.findViewById(R.id.bannerType);
                    String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
                    String previewUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("src"));
                    final long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
                    titleView.setText(title);
                    descriptionView.setVisibility(View.GONE);
                    bannerType.setVisibility(View.GONE);
                    // A banner without an image source hides the preview; otherwise the short path
                    // is joined to CommonDefs.IMAGES_BASE_URL and loaded with the shared cached
                    // options.
                    if (previewUrlShort == null) {
                        preview.setVisibility(View.GONE);
                    } else {
                        preview.setVisibility(View.VISIBLE);
                        String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
                        mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
                    }
                    // The stored position is the banner's index in the cursor, not the list row.
                    mBannerItemController.connectItem((ViewGroup)littleBanner, itemPosition, identifier);
                }
            }
            return view;
        }
        /**
         * Holds the result of the latest translateLinearToExpandable call.
         */
        int[] pos;
        // view type 6 marks the native ad row
        @Override
        public int getItemViewType(int position) {
            // Position 2 is the ad row only while native ads are enabled; otherwise it is an
            // ordinary banner row, type 0.
            if (position == AD_YANDEX_POSITION ? CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED : false) {
                return 6;
            } else {
                return 0;
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View res;
            if (getItemViewType(position) == 6) {
                // Every request for the ad row gets this same blank view.
                if (yandexCachedView == null) {
                    yandexCachedView = new View(getActivity());
                }
                res = yandexCachedView;
            } else {
                int groupPosition;
                // Rows after the ad slot shift back by mCountYaBanner to find their banner row.
                // Example: with the ad on, position 3 maps to banner row 2, items 4 and 5.
                if (position < AD_YANDEX_POSITION) {
                    groupPosition = position;
                } else {
                    groupPosition = position - mCountYaBanner;
                }
                pos = translateLinearToExpandable(groupPosition);
                res = getChildView(pos[0], pos[1], true, convertView, parent);
            }
            return res;
        }
        /**
         * Maps a flat row to group 0 with a child index equal to the row, which getChildView uses
         * as the row number.
         */
        private int[] translateLinearToExpandable(int flatPosition) {
            return new int[] {0, flatPosition};
        }
    }
    /**
     * Returns true when online or when the offline status is shown; false only when offline with
     * rows already on screen, where the status stays hidden.
     */
    private boolean checkInternetConnectionAvailable() {
        boolean res = false;
        View statusView = mView.findViewById(R.id.statusView);
        if (!Reachibility.isInternetConnectionAvailable()) {
            boolean showStatus = mDataCursor == null || mDataCursor.getCount() == 0;
            if (showStatus) {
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
    /**
     * Hidden before each request, so an old offline notice is not shown while fetching.
     */
    private void hideInternetConnectionStatus() {
        View statusView = mView.findViewById(R.id.statusView);
        statusView.setVisibility(View.GONE);
    }
    /**
     * A missing or empty cursor means nothing is loaded, so onResume asks the server again.
     */
    private boolean isNeedRemoteUpdate() {
        return mDataCursor == null || mDataCursor.getCount() == 0;
    }
}
