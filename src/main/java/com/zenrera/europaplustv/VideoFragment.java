/*
 * Shows a scrolling list of videos read from a local content provider, with pull-to-refresh,
 * page-by-page loading, an ad header, an optional ad slot and a per-row action sheet. A remote
 * fetch (updateRemoteFrom sending a GetVideosCommand) and the local reload are separate steps. The
 * local reload happens when the ContentObserver on URI_VIDEO_BANNERS fires or a fetch fails:
 * updateContentData starts LoadDataTask, which queries in the background, swaps mDataCursor on the
 * UI thread and calls updateContent to attach or refresh the adapter. The flags
 * mCanExecuteUpdateRemote and mLoadDataTask each allow one fetch and one reload at a time. setupUi
 * must run before any list or progress method is used.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.zenrera.europaplustv.work.ImageProcessor;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetVideosCommand;
import com.zenrera.europaplustv.work.db.DatabaseConnection;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * mView and mIsUsedSavedView are not declared here, so they come from BaseBannerListFragment;
 * onCreateView and onResume depend on them.
 */
public class VideoFragment extends BaseBannerListFragment {

    private PullToRefreshListView mListView;
    /**
     * Current rows shown by the adapters; it is replaced and the old one closed only in
     * LoadDataTask.onPostExecute. It stays null until the first load finishes, and becomes null
     * again whenever the query returns no rows.
     */
    private Cursor mDataCursor;
    /**
     * Non-null only while a load is running; updateContentData checks it so that a second task is
     * never started alongside the first.
     */
    private LoadDataTask mLoadDataTask;
    private View mFooterView;
    private ProgressBar mLoadingProgressView;

    private DisplayImageOptions mImageLoaderOptions;

    /**
     * Copied from each successful GetVideosCommand; it decides whether the loading footer is
     * attached and whether scrolling to the end asks for the next page.
     */
    private boolean mCanLoadMore = false;
    /**
     * Request gate: cleared when a command is sent and set back in each of the three callbacks, so
     * a fetch requested while another is pending is dropped.
     */
    private boolean mCanExecuteUpdateRemote = true;

    /**
     * Last values reported by onScroll, cached so onScrollStateChanged can tell whether the end of
     * the list is visible when scrolling stops.
     */
    private int mScrollFirstVisibleItem;
    private int mScrollVisibleItemCount;
    private int mScrollTotalItemCount;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private AdMobBanner mAdView;
    /**
     * Adapter position taken by the ad slot when it is enabled; data rows at or after this
     * position are shifted down by mCountYaBanner.
     */
    private static final int AD_YANDEX_POSITION = 4;

    //Yandex Ads
    private View yandexCachedView;

    /**
     * One shared click listener for every row; each row's id and position travel in view tags
     * rather than in per-row listener objects.
     */
    private BannerItemController mBannerItemController = new BannerItemController();

    /**
     * Cell ids inside one row of the two-column layout used by BannersAdapter; COLUMN_COUNT is
     * therefore 2.
     */
    static final int[] COLUMN_IDS = {R.id.item0, R.id.item1};
    static final int COLUMN_COUNT = COLUMN_IDS.length;

    /**
     * 1 when the ad slot is enabled, else 0; it is added to the list count and subtracted from
     * positions past the slot.
     */
    private int mCountYaBanner = CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED ? 1 : 0;


    private ListBannersAdapter mListBannersAdapter = new ListBannersAdapter();

    /**
     * View.setTag(int, Object) only accepts application resource ids as keys, which is why string
     * resource ids serve as the tag keys here.
     */
    private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
    private static final int VIEW_TAG_ID = R.string.banner_controller_view_tag_id;

    /**
     * Lays the cursor rows out two per list row, hiding a cell that has no data.
     */
    private class BannersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mDataCursor == null) {
                return 0;
            }

            int countAll = mDataCursor.getCount();

            // Rounds up so a trailing odd item still gets a row: 5 items give (5 + 2 - 1) / 2 = 3
            // rows.
            return (countAll + COLUMN_COUNT - 1) / COLUMN_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new row gets its height from the display width minus three paddings, halved. For
         * example, 1080 px with 16 px padding gives 1080 - 48 = 1032, then 516 px. The compound
         * assignment casts the product back to int. A recycled convertView keeps the height it
         * already has.
         */
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.inc_little_banners_group_cell, parent, false);

                Point displaySize = Utils.getDeviceDisplaySize(getActivity());

                int width = displaySize.x;

                int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.main_banners_padding);

                width -= padding * 3;

                final double resizePercent = 0.5;
                width *= resizePercent;

                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, width);
                convertView.setLayoutParams(lp);
            }

            // Each column maps to cursor row childPosition * 2 + column. With 5 items, row 2 shows
            // item 4 in column 0 and hides column 1, because index 5 is past the end.
            int allCount = mDataCursor.getCount();

            int baseCount = childPosition * COLUMN_COUNT;

            for (int column = 0; column < COLUMN_COUNT; column++) {
                View littleBanner = convertView.findViewById(COLUMN_IDS[column]);

                int itemPosition = baseCount + column;
                if (itemPosition >= allCount) {
                    // INVISIBLE rather than GONE, so the remaining cell keeps its half-width
                    // place.
                    littleBanner.setVisibility(View.INVISIBLE);
                } else {
                    littleBanner.setVisibility(View.VISIBLE);

                    int cursorIdx = childPosition * COLUMN_COUNT + column;
                    if (mDataCursor.moveToPosition(cursorIdx)) {
                        TextView titleView = (TextView) littleBanner.findViewById(R.id.titleView);
                        TextView descriptionView = (TextView) littleBanner.findViewById(R.id.descriptionView);
                        ImageView preview = (ImageView) littleBanner.findViewById(R.id.previewImage);

                        final String performer = mDataCursor.getString(mDataCursor.getColumnIndex("video_performer"));
                        final String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
                        String previewUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("src"));
                        long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));

                        descriptionView.setText(performer + " - " + title);

                        titleView.setVisibility(View.GONE);
                        descriptionView.setVisibility(View.VISIBLE);

                        // A row with no src has no preview, so the image view is collapsed instead
                        // of showing a loading placeholder.
                        if (previewUrlShort == null) {
                            preview.setVisibility(View.GONE);
                        } else {
                            preview.setVisibility(View.VISIBLE);

                            String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
                            mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
                        }

                        // Stores the item's position and id on the cell so the shared controller
                        // can open its details.
                        mBannerItemController.connectItem((ViewGroup) littleBanner, itemPosition, identifier);

                    } else {
                        Log.d("Videos", "Error>>> Move cursor to position " + cursorIdx + ", for item: " + itemPosition);
                    }

                }
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // translateLinearToExpandable always returns group 0 with the list position as child,
            // so each list row maps directly to childPosition.
            int[] pos = translateLinearToExpandable(position);
            return getChildView(pos[0], pos[1], true, convertView, parent);
        }

        private int[] translateLinearToExpandable(int position) {
            int groupPosition = 0;
            int childPosition = position;

            return new int[]{groupPosition, childPosition};
        }

    }

    /**
     * Single-column list adapter that inserts the ad slot at AD_YANDEX_POSITION. Its view fields
     * are reassigned on every getView call for a data row and then read by cursorMoveToPos for
     * that same row, so they must be set before that call.
     */
    private class ListBannersAdapter extends BaseAdapter {

        TextView titleView;
        TextView postDateView;
        ImageView preview;
        View plusButton;

        @Override
        public int getCount() {
            if (mDataCursor == null) {
                return 0;
            }

            // The ad slot adds one extra row only when enabled; with no cursor the list is empty,
            // and the slot is not shown either.
            return mDataCursor.getCount() + mCountYaBanner;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            // Returns 0 when there is no cursor, it has been closed, or the position is out of
            // range, instead of reading a missing row.
            if (mDataCursor == null || mDataCursor.isClosed() || !mDataCursor.moveToPosition(position)) {
                return 0;
            }

            return mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
        }

        @Override
        public int getItemViewType(int position) {

            // View type 6 marks the ad slot. Only the ad slot returns 6, so getView can test for
            // it; every data row is type 0.
            if (position == AD_YANDEX_POSITION && CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED) {
                return 6;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // The ad slot never inflates the data layout; it reuses the same placeholder view on
            // every call.
            if (getItemViewType(position) == 6) {
                if (yandexCachedView == null) {
                    yandexCachedView = new View(getActivity());
                }
                view = yandexCachedView;
            } else {
                // Data rows are inflated anew on every call, and convertView is not reused.
                view = getActivity().getLayoutInflater().inflate(R.layout.inc_news_banner_cell, parent, false);

                Point displaySize = Utils.getDeviceDisplaySize(getActivity());

                int width = displaySize.x;

                // Row height is half the display width times 2/3. A 1080 px display gives 540,
                // then a height of 360 px. The result is cast to int when the layout params are
                // built.
                double resizePercent = 0.66666666f; // 2/3!!!

                width = (width / 2);

                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * resizePercent));
                view.setLayoutParams(lp);

                titleView = (TextView) view.findViewById(R.id.newsTitleTextView);
                postDateView = (TextView) view.findViewById(R.id.newsPostDateTextView);
                preview = (ImageView) view.findViewById(R.id.newsPreviewImageView);
                plusButton = view.findViewById(R.id.newsButtonPlus);
                // Converts the list position to a cursor row. Before the slot the two are equal;
                // from the slot on, one is subtracted when ads are enabled. With the slot at 4,
                // list position 5 reads cursor row 4. When ads are disabled, mCountYaBanner is 0
                // and the two always match.
                if (position < AD_YANDEX_POSITION) {
                    cursorMoveToPos(position, view);
                } else {
                    cursorMoveToPos(position - mCountYaBanner, view);
                }
            }

            return view;
        }

        /**
         * Fills the row from the cursor row at position and wires the plus button and its
         * container to the same action sheet. It captures the row's id, title and performer as
         * finals, so later cursor moves do not change what they open. If the move fails, the row
         * keeps its inflated default content and gets no listeners.
         */
        private void cursorMoveToPos(int position, final View convertView) {

            if (mDataCursor.moveToPosition(position)) {

                final String performer = mDataCursor.getString(mDataCursor
                        .getColumnIndex("video_performer"));
                final String title = mDataCursor.getString(mDataCursor
                        .getColumnIndex("title"));
                String previewUrlShort = mDataCursor.getString(mDataCursor
                        .getColumnIndex("src"));
                final long identifier = mDataCursor.getLong(mDataCursor
                        .getColumnIndex("identifier"));

                titleView.setText(performer + " - " + title);
                postDateView.setVisibility(View.GONE);

                plusButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showActionSheet(identifier, title, performer);
                    }
                });

                convertView.findViewById(R.id.newsButtonPlusContainer).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showActionSheet(identifier, title, performer);
                            }
                        });

                if (previewUrlShort == null) {
                    preview.setVisibility(View.GONE);
                } else {
                    preview.setVisibility(View.VISIBLE);

                    String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL,
                            previewUrlShort);
                    mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
                }

                // Stores the cursor row index, not the list position, together with the id used to
                // open the details screen.
                mBannerItemController
                        .connectItem((ViewGroup) convertView, position, identifier);

            }
        }
    }

    /**
     * Reads the tags written by connectItem and opens the details screen for that id.
     */
    public class BannerItemController implements View.OnClickListener {

        public void connectItem(ViewGroup item, int pos, long id) {
            item.setTag(VIEW_TAG_ID, id);
            item.setTag(VIEW_TAG_POS, pos);

            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Long id = (Long) v.getTag(VIEW_TAG_ID);
            Integer pos = (Integer) v.getTag(VIEW_TAG_POS);

            // A view that was never passed to connectItem has no tags, so the click is ignored.
            if (id == null || pos == null) {
                return;
            }

            BannerDetailsFragment fragment = new BannerDetailsFragment();

            Bundle bundle = new Bundle();
            bundle.putLong("banner_id", id);
            bundle.putLong("banner_type", 1L);

            fragment.setArguments(bundle);

            startFragment(fragment);
        }
    }

    /**
     * Callbacks are delivered through the Handler created with the fragment. Each change under the
     * watched URI triggers a local reload, and the observer is registered only between onResume
     * and onPause.
     */
    private android.database.ContentObserver mObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            updateContentData();
        }
    };

    /**
     * Passes a null bitmap through unchanged and crops any other bitmap with ImageProcessor.
     */
    private BitmapProcessor mPreviewCropProcessor = new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return bitmap != null ? ImageProcessor.cropBitmap(bitmap) : bitmap;
        }
    };

    /**
     * The base class may hand back a view it kept earlier; only when it returns null is the layout
     * inflated and setupUi run, so setup happens once per new view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_video, null, false);

            setupUi(mView, savedInstanceState);
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        attachReceiver();

        if (mAdView != null) {
            mAdView.resume();
        }

        AnalyticsHelper.sendEventViewVideos();

        // Hides the progress bar first. A fetch of the first page with progress follows only for a
        // freshly built view or when no rows are held, so returning to a filled list does not
        // refetch.
        updateLoadingState(false);

        if (!mIsUsedSavedView || isNeedRemoteUpdate()) {
            updateRemoteFrom(0, true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters so provider changes no longer reload the list while the fragment is paused.
        deattachReceiver();

        mAdView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected int getTopBarTitleId() {
        return R.string.tab_video_title;
    }

    @Override
    protected ListView getRootListView() {
        // Null until setupUi has found the list view.
        return mListView == null ? null : mListView.getRefreshableView();
    }

    @Override
    public void prepareToAttach() {
    }

    /**
     * Builds the list, header, footer view and listeners once per inflated view. The header is
     * added here, before updateContent first calls setAdapter.
     */
    private void setupUi(View view, Bundle savedInstanceState) {
        super.setupUI(view, savedInstanceState);

        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory for previews; images are
        // cached in memory and on disk.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_preview_loading_image).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        TextView tabTitle = (TextView) mView.findViewById(R.id.tabTitleTextView);
        tabTitle.setText(getString(R.string.tab_video_title).toUpperCase());

        View headerAdMob = getActivity().getLayoutInflater().inflate(R.layout.inc_adview, null,
                false);

        RelativeLayout adMobContainer = (RelativeLayout) headerAdMob
                .findViewById(R.id.adMobContainer);
        // The AdMob view spans the full width with automatic height. AdMobBanner receives the
        // enable flag together with the view, and the lifecycle methods drive it through that
        // wrapper.
        AdView adView = new AdView(getActivity());
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
        adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id_news_header));
        adMobContainer.addView(adView);

        mAdView = new AdMobBanner(CommonDefs.ADMOB_BANNER_ENABLED, adView);

        mLoadingProgressView = (ProgressBar) mView.findViewById(R.id.loadingProgressBar);

        mFooterView = getActivity().getLayoutInflater().inflate(
                R.layout.inc_loading_footer_cell, null, false);

        mListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        // Pulling stamps the refresh label with the current date and time, then fetches the first
        // page without the progress bar, since the pull indicator is already visible. The
        // indicator is closed in LoadDataTask.onPostExecute.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity()
                                .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                updateRemoteFrom(0, false);
            }
        });

        ListView actualListView = mListView.getRefreshableView();

        // On older Android versions ListView only accepts a header before setAdapter, so it is
        // added here, ahead of the adapter set in updateContent.
        actualListView.addHeaderView(headerAdMob);
        actualListView.invalidate();

        setOnScrollListener(actualListView, mImageLoader, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops, the list is scrolled past the top, and
                // the last command reported more data. It fires when the last visible item reaches
                // the total: with 22 items, first visible 15 and 7 visible, 15 + 7 >= 22 triggers
                // a fetch.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mScrollFirstVisibleItem > 0
                        && mCanLoadMore) {
                    boolean lastItem = (mScrollFirstVisibleItem + mScrollVisibleItemCount >= mScrollTotalItemCount);
                    if (lastItem) {
                        // The offset is the number of rows already held, so the next page
                        // continues right after them.
                        updateRemoteFrom(mDataCursor.getCount(), true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                mScrollFirstVisibleItem = firstVisibleItem;
                mScrollVisibleItemCount = visibleItemCount;
                mScrollTotalItemCount = totalItemCount;
            }
        });
    }

    private void attachReceiver() {
        // The true flag also reports changes on URIs below URI_VIDEO_BANNERS.
        Connection.getContentResolver().registerContentObserver(MediaProvider.URI_VIDEO_BANNERS,
                true, mObserver);
    }

    private void deattachReceiver() {
        Connection.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Runs after every local reload. On the first run it wraps the adapter in the bottom swing-in
     * animation and sets it; on later runs it only refreshes it. The footer is re-attached each
     * time to match mCanLoadMore.
     */
    private void updateContent() {
        updateLoadingState(false);

        // The return value is not used here; the call only updates the status view for the new
        // data.
        checkInternetConnectionAvailable();

        ListView actualListView = mListView.getRefreshableView();

        // The adapter is created once. Later updates notify it and refresh views, so the animation
        // adapter is not rebuilt and the scroll position is kept.
        if (actualListView.getAdapter() != null) {
            attachLoadingFooter(mCanLoadMore);
            mListBannersAdapter.notifyDataSetChanged();
            actualListView.invalidateViews();
        } else {
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                    mListBannersAdapter);
            swingBottomInAnimationAdapter.setAbsListView(actualListView);

            attachLoadingFooter(mCanLoadMore);
            actualListView.setAdapter(swingBottomInAnimationAdapter);
        }
    }

    /**
     * Uses a page size of 20. The analytics event is sent only for later pages, that is when
     * offset is not 0.
     */
    private void updateRemoteFrom(int offset, boolean withProgress) {
        updateRemoteFrom(offset, 20, withProgress);

        if (offset != 0) {
            AnalyticsHelper.sendEventUploadVideos();
        }
    }

    /**
     * Does nothing while a fetch is pending. The progress bar appears only for the first page and
     * only when asked. The status view is hidden and the gate closed before the command is queued.
     */
    private void updateRemoteFrom(int offset, int count, boolean withProgress) {

        if (!mCanExecuteUpdateRemote) {
            return;
        }

        if (offset == 0) {
            if (withProgress) {
                updateLoadingState(true);
            }
        }

        hideInternetConnectionStatus();

        mCanExecuteUpdateRemote = false;

        GetVideosCommand cmd = new GetVideosCommand(offset, count);
        CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

            @Override
            public void commandSucceeded(CommandBase command) {
                // Records only whether more pages exist and reopens the gate; this callback does
                // not reload the list itself.
                mCanLoadMore = ((GetVideosCommand) command).isCanLoadMore();

                mCanExecuteUpdateRemote = true;
            }

            @Override
            public void commandFailed(CommandBase command) {
                // A failure reopens the gate, hides progress and reloads local rows, so the list,
                // footer and pull indicator settle. The error then goes to the main activity when
                // one exists.
                mCanExecuteUpdateRemote = true;

                updateLoadingState(false);

                updateContentData();

                MainActivity activity = MainActivity.getInstance();
                if (activity != null) {
                    activity.handleCommandError(command.getError());
                }

            }

            @Override
            public void commandCancelled(CommandBase command) {
                // A cancelled command only reopens the gate; nothing is reloaded.
                mCanExecuteUpdateRemote = true;
            }
        };

        cmd.setCallback(callback);

        CommandManager.sharedManager().sendCommand(cmd, true);
    }

    /**
     * Runs the provider queries off the UI thread at minimum priority. onPostExecute hands only
     * the cursor held in c to the list.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private Cursor c = null;
        private Cursor mainBannersCursor = null;
        private Cursor mainTabBannersCursor = null;

        @Override
        protected Void doInBackground(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            Cursor videoBannerCursor = Connection.getMediaResolver().query(MediaProvider.URI_VIDEO_BANNERS,
                    null, null, null, null);

            // A cursor is kept only when it is non-null, has rows and can move to its first row.
            // Otherwise c stays null, so an empty result shows as an empty list.
            if (videoBannerCursor != null && videoBannerCursor.getCount() > 0 && videoBannerCursor.moveToFirst()) {
                c = videoBannerCursor;
            }

            Cursor mainTabBannerCursor = Connection.getMediaResolver().query(MediaProvider.URI_MAIN_TAB_BANNERS,
                    null, null, null, null);

            if (mainTabBannerCursor != null && mainTabBannerCursor.getCount() > 0 && mainTabBannerCursor.moveToFirst()) {
                mainTabBannersCursor = mainTabBannerCursor;
            }

            Cursor mainBannerCursor = Connection.getMediaResolver().query(MediaProvider.URI_MAIN_BANNERS,
                    null, null, null, null);

            if (mainBannerCursor != null && mainBannerCursor.getCount() > 0 && mainBannerCursor.moveToFirst()) {
                mainBannersCursor = mainBannerCursor;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Closes the previous cursor before the swap; both the swap and the close run on the
            // UI thread, the same thread that calls the adapters.
            if (mDataCursor != null && !mDataCursor.isClosed()) {
                mDataCursor.close();
            }

            mDataCursor = c;

            // Cleared before updateContent so that a change notified from now on can start a new
            // load.
            mLoadDataTask = null;

            updateContent();

            mListView.onRefreshComplete();
        }

    }

    /**
     * A request made while a load is running is dropped, not queued.
     */
    private void updateContentData() {
        if (mLoadDataTask == null) {
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.execute();
        }
    }

    private void updateLoadingState(boolean isLoadingData) {
        mLoadingProgressView.setVisibility(isLoadingData ? View.VISIBLE : View.GONE);
    }

    /**
     * Removing the footer first means repeated calls never add it twice. When attachFooter is
     * false, the footer simply stays removed.
     */
    private void attachLoadingFooter(boolean attachFooter) {
        ListView actualListView = mListView.getRefreshableView();

        actualListView.removeFooterView(mFooterView);

        if (attachFooter) {
            actualListView.addFooterView(mFooterView);
        }
    }

    /**
     * Counts matching favourites that are not removed, with a synchronous query on the calling
     * thread. It then shows three actions whose indexes 0, 1 and 2 match the order of the strings
     * below. The favourite state is read once, when the sheet opens, and the first label and the
     * toggle both use that value.
     */
    private void showActionSheet(final long objectId, final String title, final String performer) {
        Connection.AbsMediaResolver resolver;

        resolver = Connection.getMediaResolver();
        Cursor cursor = resolver.query(MediaProvider.URI_FAVORITES, new String[]{"COUNT(*)"},
                "identifier=" + objectId + " AND isRemoved=0", null, null);

        final boolean existInFavorites;

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // COUNT(*) yields a single row, so column 0 holds the count.
            existInFavorites = cursor.getInt(0) > 0;
        } else {
            existInFavorites = false;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        try {
            CustomDialog.OnActionSheetResultListener actionSheetResultListener
                    = new CustomDialog.OnActionSheetResultListener() {

                @Override
                public void selectedItem(int itemIndex) {
                    switch (itemIndex) {
                        case 0:
                            // The disk I/O and full-disk exceptions are subclasses of
                            // SQLiteException, so they must be caught before it for their own
                            // messages to show. Any other exception gets the general database
                            // error.
                            try {

                                DatabaseConnection database = Connection.getDatabaseManager()
                                        .getDatabaseConnection();

                                if (database.ready()) {
                                    // Passing the negation flips the state: it adds the item when
                                    // it was absent and removes it when it was present. When the
                                    // database is not ready, the tap does nothing.
                                    database.getUpdater().updateFavoritesState(
                                            !existInFavorites, objectId,
                                            1);
                                }
                            } catch (SQLiteDiskIOException e) {
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().showSqliteDiscIOError(true);
                                }
                            } catch (SQLiteFullException e) {
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().showSqliteFullError(true);
                                }
                            } catch (SQLiteException e) {
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().showSqliteError(true);
                                }
                            } catch (Exception e) {
                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().showSqliteError(true);
                                }
                            }
                            break;
                        case 1:
                            share(title, performer, objectId);
                            break;
                        case 2:
                            like(objectId);
                            break;
                    }
                }

                @Override
                public void rejected() {

                }
            };

            // Showing the dialog can fail once the activity's window is gone; such failures are
            // logged and no sheet appears.
            CustomDialog.getActionSheet(
                    getActivity(),
                    null,
                    new String[]{
                            getString(existInFavorites ? R.string.alert_action_favorites_remove
                                    : R.string.alert_action_favorites_add),
                            getString(R.string.alert_action_share),
                            getString(R.string.alert_action_like)}, actionSheetResultListener).show();

        } catch (WindowManager.BadTokenException e) {
            Log.i("VideoFragment", "Activity can't show dialog - action sheet!");
        } catch (Exception e) {
            Log.i("VideoFragment", "Activity can't show dialog - action sheet!");
        }

    }

    /**
     * Does nothing when no main activity instance exists.
     */
    private void share(String title, String performer, long id) {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().shareVideo(title, performer, id);
        }
    }

    /**
     * The outcome is ignored, since both callbacks are empty.
     */
    private void like(long objectId) {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().like(objectId, 1,
                    new MainActivity.TaskCallback() {
                        @Override
                        public void taskSucceeded() {
                        }

                        @Override
                        public void taskFailed() {

                        }
                    });
        }
    }

    /**
     * When offline with no rows, it shows the status view and returns true. When offline but rows
     * exist, it hides the status view and returns false. When online, it hides the status view and
     * returns true.
     */
    private boolean checkInternetConnectionAvailable() {
        View statusView = mView.findViewById(R.id.statusView);

        boolean result = true;

        if (!Reachibility.isInternetConnectionAvailable()) {
            if (mDataCursor == null || mDataCursor.getCount() == 0) {
                // Show status view - no internet connection
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
                result = false;
            }
        } else {
            statusView.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Called before each remote request, so a stale offline notice is cleared while the fetch
     * runs.
     */
    private void hideInternetConnectionStatus() {
        View statusView = mView.findViewById(R.id.statusView);
        statusView.setVisibility(View.GONE);
    }

    /**
     * True when nothing is loaded or the last load returned no rows.
     */
    private boolean isNeedRemoteUpdate() {
        return (mDataCursor == null || (mDataCursor.getCount() == 0));
    }

}
