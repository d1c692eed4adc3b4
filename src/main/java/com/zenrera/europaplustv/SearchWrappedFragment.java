/*
 * Runs a banner search screen: a typed query is debounced, then sent as a paged
 * SearchBannersCommand, and the list is refreshed whenever the content observed at
 * URI_SEARCH_BANNERS changes, by LoadDataTask querying the rows for the current query and swapping
 * mDataCursor. updateContent then shows that cursor either as one row per result (news and video
 * segments) or as a two-column grid (bio segment), with a footer and scroll listener asking for
 * the next page while the last command allowed more. The mCanExecuteUpdateRemote flag lets only
 * one command run at a time and is reopened by every command callback, by a new query and by a
 * segment switch. After a banner click the current view and query are kept in onDestroyView, so a
 * host that sets the recovery flag gets the same view back from onCreateView.
 */
package com.zenrera.europaplustv;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.view.SegmentedControl.SegmentedRadioGroup;
import com.zenrera.europaplustv.view.Typefaces;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.SearchBannersCommand;
import com.zenrera.europaplustv.work.db.DatabaseConnection;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class SearchWrappedFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Debounce delay in milliseconds for the single-argument setSearchString; each call removes
	 * the pending runnable first, so only the last query typed within one second starts a request.
	 */
	private final long SEARCH_DELAY = 1000;
	
	/**
	 * Host callback: it supplies the query text used when the segment changes or the view is
	 * saved, and hears which segment is now selected.
	 */
	public interface SearchWrappedFragmentListener {
		void segmentTypeChanged(SegmentType newType);
		String getCurrentSearchQuery();
	}
	
	private ListView mListView;
	private View mView;
	private View mFooterView;
	private SegmentedRadioGroup mSegmentType;
	private TextView mEmptyStatusTextView;
	private ProgressBar mLoadingProgressView;
	private DisplayImageOptions mImageLoaderOptions;
	/**
	 * Shared by both adapters and the paging scroll listener; it is replaced only in
	 * LoadDataTask.onPostExecute or cleared for an empty query, and the old cursor is closed
	 * before either.
	 */
	private Cursor mDataCursor;
	/**
	 * Taken from the last successful command; it drives the loading footer and whether reaching
	 * the list end asks for another page.
	 */
	private boolean mCanLoadMore = false;
	/**
	 * Closed just before a command is sent and reopened by each callback, so updateRemoteFrom is a
	 * no-op while a request is in flight.
	 */
	private boolean mCanExecuteUpdateRemote = true;
	private SearchBannersCommand mRemoteUpdateCommand;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Non-null while a load runs; updateContentData starts no second load until onPostExecute
	 * clears it.
	 */
	private LoadDataTask mLoadDataTask;
	/**
	 * Snapshot written by onScroll and read when scrolling stops, since onScrollStateChanged gets
	 * no positions itself.
	 */
	private int mScrollVisibleItemCount;
	private int mScrollTotalItemCount;
	private int mScrollFirstVisibleItem;
	private BannerItemController mBannerItemController = new BannerItemController();
	/**
	 * True when the latest request started at offset 0, so the next refresh jumps back to the
	 * first row instead of keeping the paging position.
	 */
	private boolean mShouldScrollToTop = false;
	private SearchWrappedFragmentListener mListener;
	/**
	 * Set by a banner click and cleared in onResume; while true, onDestroyView keeps the view and
	 * query for later reuse.
	 */
	private boolean mShouldSaveCurrentView = false;
	private boolean mShouldRecoverySavedView = false;
	private View mSavedView;
	private String mSavedLastSearchText = null;
	private Handler mUpdateHandler = new Handler();
	/**
	 * Always restarts the search from offset 0; posted with a delay so quick repeated queries
	 * collapse into one request.
	 */
	private Runnable mUpdateRunnable = new Runnable() {
        public void run() {
        	updateRemoteFrom(0);
        }
    };
	/**
	 * Set by checkEqualsSearchQuery when the query differs from the saved one; onResume then
	 * refetches for a recovered view.
	 */
	private boolean mShouldForceRemoteUpdate = false;
	
	/**
	 * setTag(int, Object) needs application resource ids as keys, so these string resource ids
	 * serve only as unique tag keys.
	 */
	private static final int VIEW_TAG_ID = R.string.banner_controller_view_tag_id;
	private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
	
	/**
	 * Child view ids of one grid row; their count gives the number of columns, here two.
	 */
	final static int[] COLUMN_IDS = new int[] { R.id.item0, R.id.item1 };
	final static int COLUMN_COUNT = COLUMN_IDS.length;

	
	public SearchWrappedFragment() {
		
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// When no saved view is being reused, reapplying the query either clears the list or
		// schedules a fresh request after the debounce delay.
		if (!mShouldRecoverySavedView) {
			setSearchString(mSearchString);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The kept view may still be attached to its old container; a view with a parent cannot be
		// added again, so it is detached first, and the field is cleared so it is reused only
		// once.
		if (mShouldRecoverySavedView && mSavedView != null) {
			ViewGroup parent = (ViewGroup)mSavedView.getParent();
			if (parent != null) {
				parent.removeView(mSavedView);
			}
			
			View savedView =  mSavedView;
			mSavedView = null;
			return savedView;
		}

		
		// The base class may supply the view; setupUi runs only when the search layout is freshly
		// inflated here.
		mView = super.onCreateView(inflater, container, savedInstanceState);
        if (mView == null) {
    		// Inflate the search layout.
    		mView = (ViewGroup) 
    				inflater.inflate(R.layout.fragment_wrapped_search, null, false);
    		
    		setupUi(mView, savedInstanceState);
        }
		return mView;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// A banner click set this flag, so the view and the host's current query are kept;
		// mListener must already be set on this path.
		if (mShouldSaveCurrentView) {
			mSavedView = mView;
			mSavedLastSearchText = mListener.getCurrentSearchQuery();
		}
	}

	@Override 
	public void onResume() {
		super.onResume();
		
		attachReceiver();
		
		AnalyticsHelper.sendEventViewSearch();
		
		// A recovered view keeps its old rows, so it is refreshed from the first page only when
		// checkEqualsSearchQuery found a different query.
		if (mShouldRecoverySavedView && mShouldForceRemoteUpdate) {
			updateRemoteFrom(0);
		}
		// Cleared here so a later onDestroyView keeps the view only after another banner click.
		mShouldSaveCurrentView = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Unregistering stops reloads while paused; changes made meanwhile are not picked up until
		// the next change after onResume.
		deattachReceiver();
	}
	
	/**
	 * An empty or null query closes the cursor and clears the list at once; otherwise any running
	 * command is cancelled, the gate reopened, and the search restarted after SEARCH_DELAY.
	 */
	public void setSearchString(String searchString) {
		
		mSearchString = searchString;
		if (!isNotEmpty(mSearchString)) {
			if (mDataCursor != null && !mDataCursor.isClosed()) {
				mDataCursor.close();
			}
			mDataCursor = null;
			mCanLoadMore = false;
			updateContent();	
		} else {
			if (mRemoteUpdateCommand != null) {
				CommandManager.sharedManager().cancelCommand(mRemoteUpdateCommand);
			}
			mCanExecuteUpdateRemote = true;
			
			mUpdateHandler.removeCallbacks(mUpdateRunnable);
			mUpdateHandler.postDelayed(mUpdateRunnable, SEARCH_DELAY);
		}
	}

	/**
	 * Same as the one-argument form but with a caller-chosen delay; a segment switch passes 0 so
	 * the request runs on the handler's next turn.
	 */
	public void setSearchString(String searchString, long delay) {
		
		mSearchString = searchString;
		if (!isNotEmpty(mSearchString)) {
			if (mDataCursor != null && !mDataCursor.isClosed()) {
				mDataCursor.close();
			}
			mDataCursor = null;
			mCanLoadMore = false;
			updateContent();	
		} else {
			if (mRemoteUpdateCommand != null) {
				CommandManager.sharedManager().cancelCommand(mRemoteUpdateCommand);
			}
			mCanExecuteUpdateRemote = true;
			
			mUpdateHandler.removeCallbacks(mUpdateRunnable);
			mUpdateHandler.postDelayed(mUpdateRunnable, delay);
		}
	}
	
	public void setShouldRecoveryLastView(boolean should) {
		mShouldRecoverySavedView = should;
	}
	
	/**
	 * Only meaningful in recovery mode; otherwise null so the host does not restore a stale query.
	 */
	public String getSavedLastSearchString() {
		return mShouldRecoverySavedView ? mSavedLastSearchText : null;
	}

	/**
	 * The query must be non-null; comparison ignores case, so "Rock" and "rock" count as the same
	 * query and do not force a refetch.
	 */
	public void checkEqualsSearchQuery(String query) {
		mShouldForceRemoteUpdate = !query.equalsIgnoreCase(mSavedLastSearchText);
		if (mShouldForceRemoteUpdate) {
			mSearchString = query;
		}
	}
	
	public void setListener(SearchWrappedFragmentListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Images use a loading placeholder, memory and disk caching, and RGB_565, which takes two
	 * bytes per pixel instead of four.
	 */
	private void setupUi(View view, Bundle savedInstanceState) {
		
		mImageLoaderOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.banner_preview_loading_image)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
		mLoadingProgressView = (ProgressBar) mView.findViewById(R.id.loadingProgressBar);
		// create progressFooterView
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.inc_loading_footer_cell, null, false);
		mEmptyStatusTextView = (TextView) mView.findViewById(R.id.emptyStatusTextView);
		
		
		// listview
		mListView = (ListView) mView.findViewById(R.id.searchResultsListView);
		// Paging trigger: on reaching idle, if the list is not at its top and the last visible row
		// reaches the total, the next page is requested from the cursor's row count. Example:
		// first 15, visible 6, total 21 gives 21 >= 21, so with 20 cursor rows the request starts
		// at 20.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
		     public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		    	 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
		    		 if (mScrollFirstVisibleItem > 0) {
		    			 boolean reachedEnd = mScrollFirstVisibleItem + mScrollVisibleItemCount >= mScrollTotalItemCount;
		    			 if (mCanLoadMore && reachedEnd) {
		    				 updateRemoteFrom(mDataCursor.getCount());
		    			 }
		    		 }
		    	 }
		     }
		
		     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	 mScrollFirstVisibleItem = firstVisibleItem;
		    	 mScrollVisibleItemCount = visibleItemCount;
		    	 mScrollTotalItemCount = totalItemCount;
		     }
		});
		
		// The footer is added before any adapter is set, so the ListView wraps later adapters in a
		// HeaderViewListAdapter; updateContent unwraps it again.
		mListView.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		
		mSegmentType = (SegmentedRadioGroup) mView.findViewById(R.id.segment_type);
		mSegmentType.setOnCheckedChangeListener(SearchWrappedFragment.this);
		
		// All three segment buttons get the same light typeface and subpixel text rendering.
		RadioButton tracklists = (RadioButton) mSegmentType.findViewById(R.id.segment_type_news);
        RadioButton songs = (RadioButton) mSegmentType.findViewById(R.id.segment_type_video);
        RadioButton profiles = (RadioButton) mSegmentType.findViewById(R.id.segment_type_bio);
        tracklists.setTypeface(Typefaces.getTypeface(getActivity(), "HelveticaNeueLight"));
        songs.setTypeface(Typefaces.getTypeface(getActivity(), "HelveticaNeueLight"));
        profiles.setTypeface(Typefaces.getTypeface(getActivity(), "HelveticaNeueLight"));
        
        tracklists.setPaintFlags(tracklists.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        songs.setPaintFlags(songs.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        profiles.setPaintFlags(profiles.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		
	}
	
	private void attachReceiver() {
		// The true flag also reports changes to URIs below the search banners URI.
		Connection.getContentResolver().registerContentObserver(MediaProvider.URI_SEARCH_BANNERS, true, mObserver);
	}
	
	private void deattachReceiver() {
		Connection.getContentResolver().unregisterContentObserver(mObserver);
	}

	/**
	 * Treats an empty string like null so callers test only for null.
	 */
	public String getSearchString() {
		
		String searchString = mSearchString;
		if (mSearchString == null || mSearchString.equalsIgnoreCase("")) {
			searchString = null;
		}
		
		return searchString;
	}

	/**
	 * Falls back to NEWS before setupUi has run or when no button id matches.
	 */
	public SegmentType getCurrentSegmentType() {
		
		if (mSegmentType == null) {
			return SegmentType.NEWS;
		}
		
		SegmentType segmentType = null;
		switch (mSegmentType.getCheckedRadioButtonId()) {
			case R.id.segment_type_news:
				segmentType = SegmentType.NEWS;
				break;
			case R.id.segment_type_video:
				segmentType = SegmentType.VIDEOS;
				break;
			case R.id.segment_type_bio:
				segmentType = SegmentType.BIO;
				break;
			default:
				segmentType = SegmentType.NEWS;
			break;
		}
		
		return segmentType;
	}
	
	/**
	 * Reuses the current adapter when its class fits the segment (ListBannersAdapter for news and
	 * video, BannersAdapter for bio), unwrapping the footer wrapper first; otherwise a new adapter
	 * is set. Either way the footer follows mCanLoadMore, the spinner is hidden, and the empty
	 * label shows only for a non-empty query.
	 */
	private void updateContent() {

		// Nothing to refresh before setupUi has created the list.
		if (mListView != null) {
			
			if (mListView.getAdapter() != null) {
				boolean isTypeContentAvaliable = false;

				ListAdapter mainAdapter = mListView.getAdapter();
				if (mainAdapter instanceof HeaderViewListAdapter) {
					mainAdapter = ((HeaderViewListAdapter)mainAdapter).getWrappedAdapter();
				}
				
				// check news/videos
				if (getCurrentSegmentType() != SegmentType.BIO) {
					if (mainAdapter instanceof ListBannersAdapter) {
						isTypeContentAvaliable = true;
					}
				}
				
				// check biography
				if (getCurrentSegmentType() == SegmentType.BIO) {
					if (mainAdapter instanceof BannersAdapter) {
						isTypeContentAvaliable = true;
					}
				}
				
				if (isTypeContentAvaliable) {
					attachLoadingFooter(mCanLoadMore);
					
					((BaseAdapter) mainAdapter).notifyDataSetChanged();
					mListView.invalidateViews();
					
					if (!isNotEmpty(mSearchString)) {
						mEmptyStatusTextView.setVisibility(View.GONE);
					} else {
						mEmptyStatusTextView.setVisibility(mListView.getAdapter().getCount() > 0 ? View.GONE : View.VISIBLE);
					}
					updateLoadingState(false);
					if (mShouldScrollToTop) {
						mListView.setSelectionAfterHeaderView();
					}
					
					return;
				}
			}
			
			attachLoadingFooter(mCanLoadMore);
			
			if (getCurrentSegmentType() != SegmentType.BIO) {
				mListView.setAdapter(new ListBannersAdapter());
			} else {
				mListView.setAdapter(new BannersAdapter());
			}
			if (!isNotEmpty(mSearchString)) {
				mEmptyStatusTextView.setVisibility(View.GONE);
			} else {
				mEmptyStatusTextView.setVisibility(mListView.getAdapter().getCount() > 0 ? View.GONE : View.VISIBLE);
			}
			
			updateLoadingState(false);
			if (mShouldScrollToTop) {
				mListView.setSelectionAfterHeaderView();
			}
		}
	}
	
	/**
	 * Pages are requested 20 rows at a time.
	 */
	private void updateRemoteFrom(int pos) {
		updateRemoteFrom(pos, 20);
	}	
	
	private void updateRemoteFrom(int pos, int size) {

		// Dropped silently while a command is running; the callbacks reopen the gate.
		if (!mCanExecuteUpdateRemote) {
			return;
		}
		
		// Normalizing here turns "" into null so the empty branch clears the list.
		mSearchString = getSearchString();
		if (mSearchString == null) {
			if (mDataCursor != null && !mDataCursor.isClosed()) {
				mDataCursor.close();
			}
			mDataCursor = null;
			updateContent();	
		}
		else {
			// The full spinner is shown only for the first page; later pages rely on the footer.
			if (pos == 0) {
				updateLoadingState(true);
			}
			mEmptyStatusTextView.setVisibility(View.GONE);
			mShouldScrollToTop = pos == 0;
			
			// Segment codes sent to the server match the adapters' type column checks: 1 video, 2
			// news, 3 biography; 0 stays if no button is checked.
			int type = 0;
			
			switch (mSegmentType.getCheckedRadioButtonId()) {
				case R.id.segment_type_news:
					type = 2;	// News
					break;

				case R.id.segment_type_video:
					type = 1;	// Video
					break;

				case R.id.segment_type_bio:
					type = 3;	// Biography
					break;
			}
			// Closed before sending so a scroll or a repeated post cannot start a second request
			// for the same page.
			mCanExecuteUpdateRemote = false;
			mRemoteUpdateCommand = new SearchBannersCommand(pos, size, mSearchString, type);
			mRemoteUpdateCommand.setCallback(new CommandContentCallback());
			CommandManager.sharedManager().sendCommand(mRemoteUpdateCommand, true);
		}
	}
	
	/**
	 * Runs when the observed content changes; at most one load runs at a time.
	 */
	private void updateContentData() {

		if (mLoadDataTask == null) {
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.execute();
		}
	}
	
	private void updateLoadingState(boolean show) {
		mLoadingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the footer's visibility, then removes it when the list is wrapped and re-adds it as
	 * non-selectable only when paging is possible. Example: attach false with a wrapped list drops
	 * the footer; attach true removes and re-adds it.
	 */
	private void attachLoadingFooter(boolean attach) {
		mFooterView.setVisibility(attach ? View.VISIBLE : View.GONE);
		
		boolean hasHeaderAdapter = mListView.getAdapter() != null && mListView.getAdapter() instanceof HeaderViewListAdapter;
		if ((mListView.getFooterViewsCount() > 0) && hasHeaderAdapter) {
			mListView.removeFooterView(mFooterView);
		}
		if (attach && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooterView, null, false);
		}
	}
	
	private boolean isNotEmpty(String value) {
		return (value != null && value.length() > 0);
	}
	
	/**
	 * Counts non-removed favorites rows with this identifier to label the first action as add or
	 * remove; the state is captured once, so the toggle writes its opposite even if it changed
	 * since the sheet opened.
	 */
	private void showActionSheet(final long objectId, final String title) {
		
		// check if object exist in favorites
		// query db
        Connection.AbsMediaResolver mr = Connection.getMediaResolver();

        Cursor c = mr.query(MediaProvider.URI_FAVORITES, new String[] {"COUNT(*)"},
    			"identifier=" + objectId + " AND isRemoved=0", null, null);
    	boolean inFavorites = false;
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			
    		int count = c.getInt(0);
			if (count > 0) {
				inFavorites = true;
			}
    		else {
    			inFavorites = false;
    		}
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
		}

		final boolean existInFavorites = inFavorites;

		// The favorites query has already run; the sheet is skipped when the activity is gone or
		// inactive.
		if (getBaseActivity() == null || getBaseActivity().isInactive()) {
			return;
		}
		
		try {
			CustomDialog.getActionSheet(getActivity(), null, new String[] {
					getString(existInFavorites ? R.string.alert_action_favorites_remove : R.string.alert_action_favorites_add),
					getString(R.string.alert_action_share),
					getString(R.string.alert_action_like)
			},
			new CustomDialog.OnActionSheetResultListener() {

				@Override
				public void selectedItem(int index) {
					// handle any selected item
					switch (index) {
					case 0: // add / remove from favorites
						// SQLiteDiskIOException and SQLiteFullException are subclasses of
						// SQLiteException, so they must be caught before it to get their own error
						// messages.
						try {
							DatabaseConnection dbConnection = Connection.getDatabaseManager().getDatabaseConnection();
							if (dbConnection.ready()) {
								
								// update DB
								dbConnection.getUpdater().updateFavoritesState(!existInFavorites, objectId, 2);
					        }
						} catch (SQLiteDiskIOException e) {
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().showSqliteDiscIOError(true);
							}
						}
						catch (SQLiteFullException e) {
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().showSqliteFullError(true);
							}
						}
						catch (SQLiteException e) {
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().showSqliteError(true);
							}
						}
						catch (Exception e) {
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().showSqliteError(true);
							}
						}
						break;
	
					case 1: // share
						share(title, objectId);
						break;
	
					case 2: // like
						like(objectId);
						break;
	
					default:
						break;
					}
				}

				@Override
				public void rejected() {
					// nothing to do when the selection is rejected
				}
			}).show();
		}
		catch (WindowManager.BadTokenException e) {
			// Showing a dialog on a finishing activity throws BadTokenException; here it and any
			// other failure are only logged.
			Log.i("SearchFragment", "Activity can't show dialog - action sheet!");
		}
		catch (Exception e) {
			Log.i("SearchFragment", "Activity can't show dialog - action sheet!");
		}
	}

	private void share(String title, long bannerId) {
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().shareNews(title, bannerId);
		}
	}
	
	/**
	 * Defaults to type 2, switches to 1 for the video segment; the bio segment also sends 2.
	 */
	private void like(long bannerId) {
		
		int type = 2;
		if (getCurrentSegmentType() == SearchWrappedFragment.SegmentType.NEWS) {
			type = 2;
		}
		else if (getCurrentSegmentType() == SearchWrappedFragment.SegmentType.VIDEOS) {
			type = 1;
		}
		
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().like(bannerId, type, new MainActivity.TaskCallback() {
				
				@Override
				public void taskSucceeded() {
				}
				
				@Override
				public void taskFailed() {
					// nothing happen here
				}
			});
		}
	}

	/**
	 * Current query; written by setSearchString, checkEqualsSearchQuery and updateRemoteFrom, and
	 * read by LoadDataTask on its background thread.
	 */
	private String mSearchString = null;
	
	/**
	 * A Handler built without a Looper binds to the constructing thread, so onChange and the load
	 * it starts run there.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            updateContentData();
        }

    };
	
	/**
	 * Switching segments cancels any running command, reopens the gate, reruns the host's current
	 * query with no delay (or directly without a host), then tells the host.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == mSegmentType) {
			if (mRemoteUpdateCommand != null) {
				CommandManager.sharedManager().cancelCommand(mRemoteUpdateCommand);
			}
			mCanExecuteUpdateRemote = true;
			
			if (mListener != null) {
				setSearchString(mListener.getCurrentSearchQuery(), 0);
			}
			else {
				updateRemoteFrom(0);	
			}
			
			if (mListener != null) {
				mListener.segmentTypeChanged(getCurrentSegmentType());
			}
		}
	}

	/**
	 * The callbacks only update paging and gate state; new rows reach the list through the content
	 * observer, not through these methods.
	 */
	private class CommandContentCallback implements CommandBase.CommandCallback {

		@Override
		public void commandSucceeded(CommandBase command) {

			mCanLoadMore = ((SearchBannersCommand)command).isCanLoadMore();
			mCanExecuteUpdateRemote = true;
			mRemoteUpdateCommand = null;
		}

		@Override
		public void commandFailed(CommandBase command) {

			// A failure stops paging, hides the spinner, shows the empty label, and passes the
			// command's error to the activity.
			mCanExecuteUpdateRemote = true;
			mCanLoadMore = false;
			updateLoadingState(false);
			mEmptyStatusTextView.setVisibility(View.VISIBLE);
			mRemoteUpdateCommand = null;
            
            if (MainActivity.getInstance() != null) {
            	MainActivity.getInstance().handleCommandError(command.getError());
            }
		}

		@Override
		public void commandCancelled(CommandBase command) {
			// A cancel only reopens the gate, since a newer request usually follows at once.
			mCanExecuteUpdateRemote = true;
			mRemoteUpdateCommand = null;
			Log.d("Search", "Cancel received");
		}
	};
	
	
	/**
	 * Carries each cell's banner id and position as view tags; a click with both tags sets the
	 * save flag before navigating, so onDestroyView keeps this view.
	 */
	public class BannerItemController implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			Long bannerId = (Long) v.getTag(VIEW_TAG_ID);
			Integer bannerIndex = (Integer) v.getTag(VIEW_TAG_POS);

			if (bannerId != null && bannerIndex != null && MainActivity.getInstance() != null) {
				mShouldSaveCurrentView = true;
				
				MainActivity.getInstance().searchSelectedBanner(bannerId, mSearchString);
			}
		}

		public void connectItem(ViewGroup item, int position, long bannerId) {
			item.setTag(VIEW_TAG_ID, bannerId);
			item.setTag(VIEW_TAG_POS, position);
			item.setOnClickListener(this);
		}
	}
	

	/**
	 * One list row per cursor row, used for the news and video segments.
	 */
	private class ListBannersAdapter extends BaseAdapter {
		
		public ListBannersAdapter() {

		}
		
		@Override
		public int getCount() {

			if (mDataCursor == null) return 0;
			
			return mDataCursor.getCount();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			// Falls back to 0 when the cursor is missing, closed or cannot reach the position.
			long objectIdentifier = 0;
			if (mDataCursor != null && !mDataCursor.isClosed() && mDataCursor.moveToPosition(position)) {
				objectIdentifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
			}
			
			return objectIdentifier;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				int layoutId = R.layout.inc_search_news_banner_cell;
				convertView = inflater.inflate(layoutId, parent, false);
				
				// Row height is two thirds of half the screen width; a 1080 px wide screen gives
				// 540 and then a 360 px row.
				Point size = Utils.getDeviceDisplaySize(getActivity());
				
				int screenPadding = 0;
				
				
				int bannerSide = (size.x + screenPadding) / 2;
				double scaleFactor = 2f / 3f;

				
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (bannerSide * scaleFactor)));
			}
			
			final TextView newsTitle = (TextView) convertView.findViewById(R.id.newsTitleTextView);
			final TextView newsDate = (TextView) convertView.findViewById(R.id.newsPostDateTextView);
			ImageView preview = (ImageView) convertView.findViewById(R.id.newsPreviewImageView);
			View newsButtonPlus = convertView.findViewById(R.id.newsButtonPlus);

			if (mDataCursor.moveToPosition(position)) {
				
				long publishedAt = mDataCursor.getLong(mDataCursor.getColumnIndex("published_at"));
				final String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
				String previewSrc = mDataCursor.getString(mDataCursor.getColumnIndex("src"));

				final long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
				
				long type = mDataCursor.getLong(mDataCursor.getColumnIndex("type"));
				
				// Only types 1 and 2 set the title: video shows performer and title and hides the
				// date, news shows the title and a formatted date.
				if (type == 1) {
					// video content
					
					String performer = mDataCursor.getString(mDataCursor.getColumnIndex("video_performer"));
					
					newsTitle.setText(performer + " - " +  title);
					newsDate.setVisibility(View.GONE);
				}
				else if (type == 2) {
					// news content
					newsTitle.setText(title);
					// published_at is read as milliseconds since the epoch, as Date(long) expects.
					Date date = new Date(publishedAt);
					String format = getString(R.string.posted_date_format);
					newsDate.setText(Utils.formattedDateString(date, format));
					newsDate.setVisibility(View.VISIBLE);
				}
				
				// Both the plus button and its container open the action sheet; listeners are set
				// on every bind because recycled rows otherwise keep the previous banner's id.
				newsButtonPlus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showActionSheet(identifier, title);
					}
				});
				convertView.findViewById(R.id.newsButtonPlusContainer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showActionSheet(identifier, title);
					}
				});
				
				// Rows without an image source hide the preview instead of showing the
				// placeholder.
				if (previewSrc == null) {
					preview.setVisibility(View.GONE);
				}
				else {
					preview.setVisibility(View.VISIBLE);
					
					String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewSrc);
					mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
				}
				
				// Tags are rewritten on every bind so a recycled row reports its current banner.
				mBannerItemController.connectItem((ViewGroup)convertView, position, identifier);
			}
			
			return convertView;
		}
	}

	/**
	 * Two-column grid for the bio segment: each list row shows up to COLUMN_COUNT cursor rows.
	 */
	private class BannersAdapter extends BaseAdapter {

		public BannersAdapter() {

		}
		
		@Override
		public int getCount() {

			if (mDataCursor == null) return 0;
			
			int cursorCount = mDataCursor.getCount();
			// Ceiling division: 5 cursor rows give (5 + 1) / 2 = 3 list rows.
			int itemCount = (cursorCount + SearchWrappedFragment.COLUMN_COUNT - 1) / SearchWrappedFragment.COLUMN_COUNT;
			return itemCount;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int[] pos = translateLinearToExpandable(position);
			return getChildView(pos[0], pos[1], true, convertView, parent);
		}
		
		/**
		 * Always maps to group 0, with the list position as the child index.
		 */
		private int[] translateLinearToExpandable(int position) {
			
			int groupPosition = 0;
			int childPosition = position;

			return new int[] { groupPosition, childPosition };
		}

		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View v,
				ViewGroup parent) {

			if (v == null) {

				LayoutInflater inflater = getActivity().getLayoutInflater();
				int layoutId = R.layout.inc_little_banners_group_cell;
				v = inflater.inflate(layoutId, parent, false);
				
				Point size = Utils.getDeviceDisplaySize(getActivity());
				
				// Padding is counted once per gap including both edges (three gaps for two
				// columns); with a 1080 px screen and 10 px padding the row is (1080 - 30) * 0.5 =
				// 525 px tall.
				int screenPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.main_banners_padding) * (COLUMN_COUNT + 1);
				
				int bannersWidth = size.x - screenPadding;
				double scaleFactor = 0.5;

				
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (bannersWidth * scaleFactor)));
			}
			
			int columnCount = COLUMN_COUNT;
			int columnSize = mDataCursor.getCount();
			// Cell i of list row r shows cursor row r * 2 + i; cells past the end are made
			// INVISIBLE rather than GONE so the last cell keeps its width. Example: 5 rows, list
			// row 2 shows cursor row 4 and hides the cell for 5.
			int currentPosition = childPosition * columnCount;
			for (int i = 0; i < columnCount; ++i) {
				
				View littleBanner = v.findViewById(COLUMN_IDS[i]);

				int linearPosition = currentPosition + i;
				if (linearPosition >= columnSize) {
					littleBanner.setVisibility(View.INVISIBLE);
				}
				else {
					littleBanner.setVisibility(View.VISIBLE);
					final int absolutePosition = childPosition * columnCount + i;
					

					if (mDataCursor.moveToPosition(absolutePosition)) {
						
						final TextView titleLabel = (TextView) littleBanner.findViewById(R.id.titleView);
						final TextView descriptionLabel = (TextView) littleBanner.findViewById(R.id.descriptionView);
						ImageView preview = (ImageView) littleBanner.findViewById(R.id.previewImage);
						ImageView bannerType = (ImageView) littleBanner.findViewById(R.id.bannerType);

						
						String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
						String previewSrc = mDataCursor.getString(mDataCursor.getColumnIndex("src"));

						final long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
						
						long type = mDataCursor.getLong(mDataCursor.getColumnIndex("type"));
						
						int drawableResId = 0;
						
						// Type 3 shows the title label, type 1 shows performer and title in the
						// description, and any other type is shown as news; each gets its matching
						// type icon.
						if (type == 3) {
							// biography
							titleLabel.setText(title);
							titleLabel.setVisibility(View.VISIBLE);
							descriptionLabel.setVisibility(View.GONE);

							drawableResId = R.drawable.ic_banner_type_biography;
						}
						else if (type == 1) {
							// video content
							
							String performer = mDataCursor.getString(mDataCursor.getColumnIndex("video_performer"));
							descriptionLabel.setText(performer + " - " +  title);
							
							titleLabel.setVisibility(View.GONE);
							descriptionLabel.setVisibility(View.VISIBLE);

							drawableResId = R.drawable.ic_banner_type_video;
						}
						else {
							// news content
							descriptionLabel.setText(title);
							titleLabel.setVisibility(View.GONE);
							descriptionLabel.setVisibility(View.VISIBLE);

							drawableResId = R.drawable.ic_banner_type_news;
						}
						
						bannerType.setImageResource(drawableResId);
						
						if (previewSrc == null) {
							preview.setVisibility(View.GONE);
						}
						else {
							preview.setVisibility(View.VISIBLE);
							
							String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewSrc);
							mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
						}
						
						// bind banner id and position for click handling
						mBannerItemController.connectItem((ViewGroup)littleBanner, absolutePosition, identifier);
					
					}
				}
				
			}

			return v;
		}
	}

	/**
	 * Segments of the search screen; NEWS is the fallback when nothing is checked.
	 */
	public enum SegmentType {
		NEWS,
		VIDEOS,
		BIO
	}
	
	/**
	 * Loads the stored result rows for the current query off the main thread; an empty result is
	 * closed and left null, so the list then clears.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private Cursor cursor = null;

		@Override
		protected Void doInBackground(Void... params) {

			// Lowest priority so the query competes less with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			String where = "search_query LIKE ?";

			Connection.AbsMediaResolver mr = Connection.getMediaResolver();

			// String.valueOf turns a null query into the text "null".
			Cursor c = mr.query(MediaProvider.URI_SEARCH_BANNERS, null, where, new String[] { String.valueOf(mSearchString) }, null);
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				cursor = c;
			} else if (c != null) {
				c.close();
			}
			return null;
		}

		/**
		 * Runs on the main thread: closes the old cursor, installs the new one, clears the task so
		 * the next change can load again, then refreshes the list.
		 */
		@Override
		protected void onPostExecute(Void result) {

			// remove previous cursor 
			if (mDataCursor != null && !mDataCursor.isClosed()) {
				mDataCursor.close();
			}
			mDataCursor = cursor;
			mLoadDataTask = null;
			
			updateContent();
		}
	}
}
