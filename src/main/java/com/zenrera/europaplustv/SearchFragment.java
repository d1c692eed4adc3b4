/*
 * Shows a banner search screen with two banners per list row. The search key on the keyboard, or
 * resuming with a fresh view, sends a SearchBannersCommand through CommandManager. Its callback
 * only updates the paging flags. The list itself refreshes when the ContentObserver on the
 * search-banners URI fires while the fragment is resumed: that runs LoadDataTask, which queries
 * the provider off the main thread, swaps in the new mDataCursor and calls updateContent.
 * Scrolling to the end requests the next page at offset mDataCursor.getCount(), and
 * mCanExecuteUpdateRemote lets only one request run at a time.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.ClearableEditText;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.SearchBannersCommand;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressWarnings("ResourceType")
public class SearchFragment extends EuropaPlusInTabFragment {

    //Info : constants
    private static final int VIEW_TAG_DATA = R.string.banner_controller_view_tag_data;
    /**
     * Tag keys are resource ids because View.setTag(int, Object) rejects keys that are not
     * application resource ids.
     */
    private static final int VIEW_TAG_ID = R.string.banner_controller_view_tag_id;
    private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;

    /**
     * Null until setupUi runs, so setSearchString and getSearchString must not be called before
     * the view is created.
     */
    private ClearableEditText mSearchField = null;
    /**
     * Null when the field was empty at the last request, because getSearchString maps "" to null.
     */
    private String mSearchString;
    private Cursor mDataCursor;
    /**
     * Copied from the last successful command and cleared on failure; it decides whether the
     * loading footer is shown and whether scrolling to the end asks for more.
     */
    private boolean mCanLoadMore = false;
    /**
     * Cleared just before a command is sent and set again by every callback outcome, so
     * overlapping taps or scrolls send no second request.
     */
    private boolean mCanExecuteUpdateRemote = true;

    private ContentObserver mObserver;
    private BannerItemController mBannerItemController;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mImageLoaderOptions;
    private TextView mEmptyStatusTextView;
    private ListView mListView;
    private ProgressBar mLoadingProgressView;
    private View mFooterView;
    /**
     * The latest values from onScroll, cached so that onScrollStateChanged can tell whether the
     * list end is visible when scrolling stops.
     */
    private int mScrollFirstVisibleItem;
    private int mScrollVisibleItemCount;
    private int mScrollTotalItemCount;

    /**
     * Non-null only while a provider query runs, so observer notifications that arrive during a
     * load start no second task.
     */
    private LoadDataTask mLoadDataTask;

    //Info : constants
    static final int COLUMN_COUNT = 2;
    /**
     * Indexed by the column number in getChildView, so it must hold exactly COLUMN_COUNT ids that
     * exist in the row layout.
     */
    static final int[] COLUMN_IDS = {R.id.item0, R.id.item1};

    //Info member class & interfaces

    public class BannerItemController implements View.OnClickListener {
        /**
         * Reads the tags written by connectItem; a view missing either tag is ignored, so a cell
         * that has never been bound cannot open details.
         */
        @Override
        public void onClick(View v) {
            final Long id = (Long) v.getTag(VIEW_TAG_ID);
            final Integer pos = (Integer) v.getTag(VIEW_TAG_POS);

            if ((id == null) || (pos == null)) {
                return;
            }

            Log.d("Main", "Click on banner: " + pos);

            final BannerDetailsFragment details = new BannerDetailsFragment();
            Bundle args = new Bundle();
            args.putLong("banner_id", id);
            args.putInt("banner_source_type", 2);
            details.setArguments(args);

            SearchFragment.this.startFragment(details);
        }

        /**
         * One controller instance serves every cell, and recycled cells get their tags overwritten
         * on each bind, so a click always reports the banner last drawn there.
         */
        public void connectItem(ViewGroup item, int pos, long id) {
            item.setTag(VIEW_TAG_ID, id);
            item.setTag(VIEW_TAG_POS, pos);
            item.setOnClickListener(this);
        }

    }

    /**
     * Reads mDataCursor directly on every call instead of holding its own copy, so whoever
     * replaces the cursor must call notifyDataSetChanged afterwards, as updateContent does.
     */
    private class BannersAdapter extends BaseAdapter {

        // Each list row holds COLUMN_COUNT banners
        @Override
        public int getCount() {
            int count = 0;
            if (mDataCursor == null) {
                count = 0;
            } else {
                final int countAll = mDataCursor.getCount();
                // Rounds up so a final odd banner still gets a row: 5 banners give (5 + 1) / 2 = 3
                // rows, and 0 banners or a null cursor give 0 rows.
                count = (countAll + COLUMN_COUNT - 1) / COLUMN_COUNT;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed as items; clicks are handled per cell by BannerItemController.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getChildView(int groupPosition,
                                 final int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.inc_little_banners_group_cell, parent, false);
            }

            // mDataCursor is non-null here because getCount returns 0 rows when it is null, so the
            // list never asks for a row.
            final int allCount = mDataCursor.getCount();
            final int baseCount = childPosition * COLUMN_COUNT;

            for (int n = 0; n < COLUMN_COUNT; ++n) {

                View littleBanner = convertView.findViewById(COLUMN_IDS[n]);
                final int itemPosition = baseCount + n;

                // With 5 banners, row 2 starts at position 4: column 0 shows banner 4, and column
                // 1 would be position 5, so it is hidden with INVISIBLE, which keeps its space and
                // the left cell's width.
                if (itemPosition >= allCount) {

                    littleBanner.setVisibility(View.INVISIBLE);

                } else {

                    littleBanner.setVisibility(View.VISIBLE);

                    final int cursorIdx = childPosition * COLUMN_COUNT + n;
                    // Moves the shared cursor, so every column value below must be read before the
                    // next column moves it again.
                    if (mDataCursor.moveToPosition(cursorIdx)) {

                        TextView titleView = (TextView) littleBanner.findViewById(R.id.titleView);
                        TextView descriptionView = (TextView) littleBanner.findViewById(R.id.descriptionView);
                        ImageView preview = (ImageView) littleBanner.findViewById(R.id.previewImage);
                        ImageView bannerType = (ImageView) littleBanner.findViewById(R.id.bannerType);

                        String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
                        String previewUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("src"));
                        long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
                        long type = mDataCursor.getLong(mDataCursor.getColumnIndex("type"));

                        int typeResId;
                        // Type 3 shows only the title with the biography icon, type 1 shows the
                        // performer above the title with the video icon, and any other type shows
                        // the title as description with the news icon.
                        if (type == 3L) {

                            titleView.setText(title);
                            titleView.setVisibility(View.VISIBLE);
                            descriptionView.setVisibility(View.GONE);

                            typeResId = R.drawable.ic_banner_type_biography;

                        } else if (type == 1L) {

                            String performer = mDataCursor.getString(mDataCursor.getColumnIndex("video_performer"));

                            titleView.setText(performer);
                            descriptionView.setText(title);

                            titleView.setVisibility(View.VISIBLE);
                            descriptionView.setVisibility(View.VISIBLE);

                            typeResId = R.drawable.ic_banner_type_video;
                        } else {
                            descriptionView.setText(title);

                            titleView.setVisibility(View.GONE);
                            descriptionView.setVisibility(View.VISIBLE);

                            typeResId = R.drawable.ic_banner_type_news;
                        }

                        bannerType.setImageResource(typeResId);

                        // A null src hides the preview; otherwise the relative path is joined to
                        // the images base URL and loaded asynchronously with the options built in
                        // setupUi.
                        if (previewUrlShort == null) {
                            preview.setVisibility(View.GONE);
                        } else {
                            preview.setVisibility(View.VISIBLE);

                            final String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
                            mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
                        }

                        mBannerItemController.connectItem((ViewGroup) littleBanner, itemPosition, identifier);
                    }

                }
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row maps to group 0, with the row position used as the child index.
            int[] pos = translateLinearToExpandable(position);
            return getChildView(pos[0], pos[1], true, convertView, parent);
        }

        private int[] translateLinearToExpandable(int pos) {
            return new int[]{0, pos};
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies the remembered query to the field after the framework restores view state, so
        // a null query clears the text.
        setSearchString(mSearchString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may hand back a saved view; setupUi runs only when a new layout is
        // inflated, so listeners are not bound twice.
        mView = super.onCreateView(inflater, container, savedInstanceState);

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_search, null, false);
            setupUi(mView, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        attachReceiver();

        // Restarts the search from the first page only for a newly built view; a reused view keeps
        // its current list.
        if (mIsUsedSavedView == false)
            updateRemoteFrom(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so provider changes reload
        // the list only while the fragment is resumed.
        deattachReceiver();
    }

    public SearchFragment() {
        mSearchField = null;
        mBannerItemController = new BannerItemController();

        // new Handler() binds to the looper of the thread that constructs the fragment, and
        // onChange is delivered there.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                SearchFragment.this.updateContentData();
            }
        };

        mSearchString = "";
    }

    /**
     * Needs mSearchField, so it may only be called after setupUi; the cursor is placed after the
     * last character.
     */
    public void setSearchString(String searchString) {
        mSearchString = searchString;

        mSearchField.setText(mSearchString);
        if (mSearchString != null) {
            mSearchField.setSelection(mSearchString.length());
        }
    }

    @Override
    public void prepareToAttach() {
        mSavedView = null;
    }

    private void setupUi(View view, Bundle savedInstanceState) {
        super.setupUI(view, savedInstanceState);

        //bind image loader library
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_preview_loading_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mLoadingProgressView = (ProgressBar) mView.findViewById(R.id.loadingProgressBar);

        // Inflated once and reused; attachLoadingFooter adds and removes this same view.
        mFooterView = this.getActivity().getLayoutInflater().inflate(R.layout.inc_loading_footer_cell, null, false);

        mSearchField = (ClearableEditText) mView.findViewById(R.id.searchFragmentField);
        mSearchField.setText(mSearchString);
        if (mSearchString != null) {
            mSearchField.setSelection(mSearchString.length());
        }

        mEmptyStatusTextView = (TextView) mView.findViewById(R.id.emptyStatusTextView);

        mListView = (ListView) mView.findViewById(R.id.searchResultsListView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetches the next page once scrolling stops, the list has moved past its first
                // row, more results exist, and the last visible row reaches the total. For
                // example, first 5 + visible 4 >= total 9 triggers it, and the total includes the
                // footer.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) &&
                        (mScrollFirstVisibleItem > 0) &&
                        (mCanLoadMore == true) &&
                        ((mScrollFirstVisibleItem + mScrollVisibleItemCount >= mScrollTotalItemCount) == true)) {
                    // The offset counts banners, not rows: after 20 banners it requests from 20
                    // even though the list shows 10 rows.
                    updateRemoteFrom(mDataCursor.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mScrollFirstVisibleItem = firstVisibleItem;
                mScrollVisibleItemCount = visibleItemCount;
                mScrollTotalItemCount = totalItemCount;
            }
        });

        TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed; any other editor action falls through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getActivity().getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            mSearchField.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS
                    );

                    // Starts again from the first page and jumps back above the first row, so a
                    // new query is not shown at the old scroll position.
                    updateRemoteFrom(0);
                    mListView.setSelectionAfterHeaderView();

                    return true;
                }
                return false;
            }
        };
        mSearchField.setOnEditorActionListener(editListener);
    }

    private void attachReceiver() {
        // Passing true also reports changes to URIs below the search-banners URI.
        Connection.getContentResolver().registerContentObserver(MediaProvider.URI_SEARCH_BANNERS, true, mObserver);
    }

    private void deattachReceiver() {
        Connection.getContentResolver().unregisterContentObserver(mObserver);
    }

    public String getSearchString() {
        String searchString = mSearchField.getText().toString();
        // An empty field becomes null, which updateRemoteFrom treats as "no query" and answers by
        // clearing the list.
        if (searchString.equalsIgnoreCase("")) searchString = null;

        return searchString;
    }

    /**
     * When the list already has an adapter, it is unwrapped and notified; otherwise it is created
     * on first use.
     */
    private void updateContent() {

        if (mListView.getAdapter() != null) {
            attachLoadingFooter(mCanLoadMore);
            ListAdapter adapter = mListView.getAdapter();
            // After a footer is added, ListView returns a HeaderViewListAdapter wrapper, so the
            // wrapped adapter is unwrapped before it is notified.
            if (adapter instanceof HeaderViewListAdapter)
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            ((BaseAdapter) adapter).notifyDataSetChanged();
            mListView.invalidateViews();
            mEmptyStatusTextView.setVisibility((mListView.getAdapter().getCount() <= 0) ? View.VISIBLE : View.GONE);
            updateLoadingState(false);
        } else {
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter =
                    new SwingBottomInAnimationAdapter(new BannersAdapter());
            swingBottomInAnimationAdapter.setAbsListView(mListView);

            // The footer is attached before setAdapter because older Android versions allow
            // addFooterView only before an adapter is set.
            attachLoadingFooter(mCanLoadMore);

            mListView.setAdapter(swingBottomInAnimationAdapter);
            mEmptyStatusTextView.setVisibility((mListView.getAdapter().getCount() <= 0) ? View.VISIBLE : View.GONE);

            updateLoadingState(false);
        }
    }

    private void updateRemoteFrom(int offset) {
        // Pages hold 20 banners unless a limit is given.
        updateRemoteFrom(offset, 20);
    }

    private void updateRemoteFrom(int offset, int limit) {
        if (mCanExecuteUpdateRemote == true) {
            mSearchString = getSearchString();

            // With an empty query no request is sent: the old cursor is closed and dropped, and
            // updateContent shows the empty state.
            if (mSearchString == null) {
                if ((mDataCursor != null) && (mDataCursor.isClosed() == false)) {
                    mDataCursor.close();
                }
                mDataCursor = null;
                updateContent();
            } else {
                // The full-screen spinner appears only for a first page; later pages are signalled
                // by the footer row.
                if (offset == 0) {
                    updateLoadingState(true);
                }

                mCanExecuteUpdateRemote = false;

                SearchBannersCommand cmd = new SearchBannersCommand(offset, limit, mSearchString, 0);
                CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
                    @Override
                    public void commandSucceeded(CommandBase command) {
                        // Success only stores the paging flag and opens the gate; new rows reach
                        // the list through the content observer.
                        SearchFragment.this.mCanLoadMore = ((SearchBannersCommand) command).isCanLoadMore();
                        SearchFragment.this.mCanExecuteUpdateRemote = true;
                    }

                    @Override
                    public void commandFailed(CommandBase command) {
                        // On failure paging stops, the spinner is hidden and the empty-status text
                        // is shown, even when older rows are still listed.
                        SearchFragment.this.mCanExecuteUpdateRemote = true;
                        SearchFragment.this.mCanLoadMore = false;

                        updateLoadingState(false);
                        mEmptyStatusTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void commandCancelled(CommandBase command) {
                        // Cancelling only opens the gate again, leaving the paging flag and the
                        // spinner as they were.
                        SearchFragment.this.mCanExecuteUpdateRemote = true;
                    }
                };
                cmd.setCallback(callback);
                CommandManager.sharedManager().sendCommand(cmd, true);
            }
        }
    }

    /**
     * Queries the provider on a background thread and hands the cursor to the main thread in
     * onPostExecute, so the adapter's cursor is only changed on the main thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private Cursor cursor = null;

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            String where = "search_query LIKE ?";
            // Selects the stored rows whose search_query matches the current mSearchString, which
            // is passed as a bound argument rather than joined into the SQL.
            final Cursor queried = Connection.getMediaResolver().query(MediaProvider.URI_SEARCH_BANNERS, null, where, new String[] { String.valueOf(mSearchString) }, null);
            // An empty or failed query leaves cursor null after closing any empty result, so the
            // list falls back to its empty state.
            if ((queried != null) && (queried.getCount() > 0) && queried.moveToFirst()) {
                cursor = queried;
            } else if (queried != null) {
                queried.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The old cursor is closed only after its replacement is ready, so the adapter never
            // reads a closed cursor during a redraw.
            if ((SearchFragment.this.mDataCursor != null) && (SearchFragment.this.mDataCursor.isClosed() == false)) {
                SearchFragment.this.mDataCursor.close();
            }

            SearchFragment.this.mDataCursor = cursor;
            // Clearing the task lets the next provider change start a fresh load.
            SearchFragment.this.mLoadDataTask = null;

            updateContent();
        }

    }

    private void updateContentData() {
        // A change notified while a load runs is dropped instead of queued.
        if (mLoadDataTask == null) {
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.execute();
        }
    }

    private void updateLoadingState(boolean show) {
        mLoadingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void attachLoadingFooter(boolean attach) {
        // Removing the footer first keeps repeated calls from adding it twice; removing one that
        // is not attached is harmless.
        mListView.removeFooterView(mFooterView);
        if (attach == true) {
            mListView.addFooterView(mFooterView);
        }
    }

}
