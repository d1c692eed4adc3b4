/*
 * Shows a pull-to-refresh list of beep entries read from a local content provider, where tapping a
 * row opens an SMS composer prefilled with that entry's code. Remote fetches run as
 * GetBeepsCommand in pages of 20, and a guard flag lets only one be pending at a time. On success
 * the list is refreshed only through the content observer on the beeps URI, registered between
 * onResume and onPause, which starts LoadDataTask to requery in the background and swap
 * mDataCursor. updateContent then creates or refreshes the adapter and shows the loading footer
 * while more pages are reported. When the list comes to rest at its end, the next page is
 * requested from the current row count.
 */
package com.zenrera.europaplustv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrera.common.adapters.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetBeepsCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BeepsFragment extends EuropaPlusInTabFragment {

    // Tag keys for the item data stored on list cells.
    private static final int VIEW_TAG_ID = R.string.banner_controller_view_tag_id;
    private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
    private static final int VIEW_TAG_DATA = R.string.banner_controller_view_tag_data;

    /**
     * Cursor over all beep rows backing ContentAdapter; it is replaced and the old one closed in
     * LoadDataTask.onPostExecute, and it is null when the query yields no rows.
     */
    private Cursor mDataCursor;

    private ProgressBar mLoadingProgressView;
    /**
     * Non-null while a requery runs, so updateContentData ignores change notifications that arrive
     * during a load instead of starting a second task.
     */
    private LoadDataTask mLoadDataTask;
    private PullToRefreshListView mListView;
    private View mFooterView;

    private ContentAdapter mContentAdapter = new ContentAdapter();
    private ItemController mItemController = new ItemController();
    /**
     * Cleared when a command is sent and set again in each callback, so later updateRemoteFrom
     * calls do nothing until the pending request ends.
     */
    private boolean mCanExecuteUpdateRemote = true;
    /**
     * Taken from the last successful command and cleared on failure; it controls both the footer
     * cell and scroll paging.
     */
    private boolean mCanLoadMore = false;
    /**
     * Latest onScroll values, kept so onScrollStateChanged can tell on idle whether the end of the
     * list is visible.
     */
    private int mScrollFirstVisibleItem;
    private int mScrollVisibleItemCount;
    private int mScrollTotalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // A non-null view from the base class is reused as is, so setupUi runs only when a new
        // layout is inflated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_beeps, null, false);
            setupUi(mView, savedInstanceState);
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        attachReceiver();

        // When mIsUsedSavedView is set, no first-page fetch is made on resume.
        if (!mIsUsedSavedView) {
            updateRemoteFrom(0, true);
        }
        AnalyticsHelper.sendEventViewBeeps();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with attachReceiver in onResume, so provider changes made while paused trigger no
        // requery.
        deattachReceiver();
    }

    private void setupUi(View view, Bundle savedInstanceState) {
        super.setupUI(view, savedInstanceState);

        mLoadingProgressView = (ProgressBar) mView.findViewById(R.id.loadingProgressBar);
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.inc_loading_footer_cell, null, false);

        mListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        mListView.setShowIndicator(false);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reloads from offset 0 without the centre progress bar, because the pull header
                // already shows progress; the header is closed by LoadDataTask.
                updateRemoteFrom(0, false);
            }

        });

        ListView actualListView = mListView.getRefreshableView();
        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if ((mScrollFirstVisibleItem > 0) && mCanLoadMore) {
                        // For example, first=12, visible=9, total=21 gives 21 >= 21, so the next
                        // page starts at the number of rows already in the cursor; the first > 0
                        // check keeps a short list at rest at the top from paging.
                        if (mScrollFirstVisibleItem + mScrollVisibleItemCount >= mScrollTotalItemCount) {
                            updateRemoteFrom(mDataCursor.getCount(), true);
                        }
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
        // Passing true for descendants makes changes to any URI under URI_BEEPS fire mObserver as
        // well.
        Connection.getContentResolver().registerContentObserver(MediaProvider.URI_BEEPS, true, mObserver);
    }

    private void deattachReceiver() {
        Connection.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * The Handler binds to the thread that constructs the fragment, so onChange and thus
     * updateContentData run on that thread's looper.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            updateContentData();
        }
    };

    private void updateContentData() {
        if (mLoadDataTask == null) {
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.execute();
        }
    }

    private void updateRemoteFrom(int offset, boolean withProgress) {
        // Pages hold 20 rows.
        updateRemoteFrom(offset, 20, withProgress);
    }

    private void updateRemoteFrom(int offset, int limit, boolean withProgress) {

        if (mCanExecuteUpdateRemote) {
            // The centre progress bar is shown only for a first-page load that asks for it; later
            // pages rely on the footer cell.
            if ((offset == 0) && withProgress) {
                updateLoadingState(true);
            }
            mCanExecuteUpdateRemote = false;
            GetBeepsCommand cmd = new GetBeepsCommand(offset, limit);
            CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

                @Override
                public void commandSucceeded(CommandBase command) {
                    // Progress is not hidden here; that waits for updateContent after the
                    // observer-driven reload.
                    mCanLoadMore = ((GetBeepsCommand) command).isCanLoadMore();
                    mCanExecuteUpdateRemote = true;
                }

                @Override
                public void commandFailed(CommandBase command) {
                    mCanExecuteUpdateRemote = true;
                    mCanLoadMore = false;
                    // On failure the progress is hidden and local rows are reloaded, so whatever
                    // is stored is still shown.
                    updateLoadingState(false);
                    updateContentData();
                }

                @Override
                public void commandCancelled(CommandBase command) {
                    // Cancellation only releases the guard and leaves mCanLoadMore as it was.
                    mCanExecuteUpdateRemote = true;
                }
            };
            cmd.setCallback(callback);
            CommandManager.sharedManager().sendCommand(cmd, true);
        }
    }

    private void updateLoadingState(boolean show) {
        mLoadingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void attachLoadingFooter(boolean attach) {
        // Removing first keeps repeated calls from adding the footer twice;
        // ListView.removeFooterView just returns false when the footer is absent.
        mListView.getRefreshableView().removeFooterView(mFooterView);

        if (attach) {
            mListView.getRefreshableView().addFooterView(mFooterView);
        }
    }

    private void updateContent() {
        updateLoadingState(false);

        ListView actualListView = mListView.getRefreshableView();
        if (actualListView.getAdapter() != null) {
            // The footer is toggled before the adapter is set, and a reused adapter is told of the
            // new row count.
            attachLoadingFooter(mCanLoadMore);
            mContentAdapter.notifyDataSetChanged();
            actualListView.invalidateViews();
        } else {
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mContentAdapter);
            // The wrapping adapter is given the list it is attached to.
            swingBottomInAnimationAdapter.setAbsListView(actualListView);
            attachLoadingFooter(mCanLoadMore);
            actualListView.setAdapter(swingBottomInAnimationAdapter);
        }
    }

    /**
     * Добавляет на позицию view со всей информацией.<br>
     * После чего вью готово к использованию.
     */
    public class ItemController implements View.OnClickListener {

        /**
         * Привязывает контроллер к вью.
         *
         * @param item - к какому view привязать.
         * @param pos  - позиция в списке (для передаче в листенер
         * @param id   - id объекта (для передачи в листенер
         */
        public void connectItem(ViewGroup item, int pos, long id, ResponseParserObject.BeepInfo data) {
            // Tags are rewritten on each bind because a recycled cell moves between positions and
            // rows.
            item.setTag(VIEW_TAG_ID, Long.valueOf(id));
            item.setTag(VIEW_TAG_POS, Integer.valueOf(pos));
            item.setTag(VIEW_TAG_DATA, data);

            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Long id = (Long) v.getTag(VIEW_TAG_ID);
            Integer pos = (Integer) v.getTag(VIEW_TAG_POS);
            ResponseParserObject.BeepInfo data = (ResponseParserObject.BeepInfo) v.getTag(VIEW_TAG_DATA);

            // Views never bound by connectItem carry no tags and are ignored.
            if ((id != null) && (pos != null) && (data != null)) {
                try {
                    // Opens the SMS composer addressed to the entry's phone with the code as body
                    // through the "sms_body" extra; the user still sends it.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + data.phone));
                    sendIntent.putExtra("sms_body", String.valueOf(data.code));
                    getActivity().startActivity(sendIntent);
                } catch (ActivityNotFoundException anfe) {
                    Log.e(anfe);
                    Log.d("BeepsTab", "Send sms activity not found!");
                    CustomDialog.getAlertDialog(getActivity(),
                            getResources().getString(R.string.error_sending_sms_support),
                            R.string.dialog_negative_button_title, null, null).show();
                }
            }
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        private Cursor cursor = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Lowest priority keeps the query from competing with the UI thread.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            Cursor c = Connection.getMediaResolver().query(MediaProvider.URI_BEEPS, null, null, null, null);

            // A cursor with no rows is not kept, so mDataCursor becomes null and the adapter
            // reports 0 rows.
            if ((c != null) && (c.getCount() > 0) && c.moveToFirst()) {
                cursor = c;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The swap runs in onPostExecute on the UI thread, where the adapter also reads the
            // cursor.
            if ((mDataCursor != null) && !mDataCursor.isClosed()) {
                mDataCursor.close();
            }
            mDataCursor = cursor;
            // Clearing the reference lets the next change notification start a fresh load.
            mLoadDataTask = null;
            updateContent();
            // Ends the pull-to-refresh state whether or not the load came from a pull.
            mListView.onRefreshComplete();
        }
    };

    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mDataCursor == null) ? 0 : mDataCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from the cursor, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 when the cursor is missing or closed or the position is out of range.
            if ((mDataCursor != null) && !mDataCursor.isClosed() && mDataCursor.moveToPosition(position)) {
                return mDataCursor.getLong(mDataCursor.getColumnIndex("_id"));
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only new ones are inflated.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                int resource = R.layout.inc_beep_cell;
                convertView = inflater.inflate(resource, parent, false);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.beepTitleView);
            TextView codeView = (TextView) convertView.findViewById(R.id.beepCodeView);

            // getView is only asked for positions below getCount, so the cursor is non-null here;
            // column indexes are looked up by name for each cell.
            if (mDataCursor.moveToPosition(position)) {
                long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("_id"));
                String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
                String phone = mDataCursor.getString(mDataCursor.getColumnIndex("phone"));
                long code = mDataCursor.getLong(mDataCursor.getColumnIndex("code"));

                titleView.setText(title);
                codeView.setText(String.valueOf(code));
                // The row is copied into a BeepInfo attached to the cell, so the click handler
                // does not depend on the cursor's position or on the cursor being replaced later.
                ResponseParserObject.BeepInfo data = new ResponseParserObject.BeepInfo();
                data.id = identifier;
                data.title = title;
                data.phone = phone;
                data.code = code;
                mItemController.connectItem((ViewGroup) convertView, position, identifier, data);
            }

            return convertView;
        }
    }

    @Override
    protected int getTopBarTitleId() {
        return R.string.tab_beeps_title;
    }

    @Override
    protected ListView getRootListView() {
        // Null until setupUi has created the list.
        return mListView == null ? null : mListView.getRefreshableView();
    }
}
