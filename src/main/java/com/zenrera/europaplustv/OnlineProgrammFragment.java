/*
 * Shows today's broadcast schedule in a pull-to-refresh list and scrolls it to the program now on
 * air. On resume it registers a content observer on the online-program URI and then either only
 * refocuses the list (a reused view that still holds rows) or sends a remote fetch command. Each
 * observer notification starts a background LoadDataTask that queries today's titled rows and,
 * back on the UI thread, swaps them into the shared cursor mDataCursor, which ContentAdapter reads
 * directly for every row. mCanExecuteUpdateRemote allows one fetch at a time, and a non-null
 * mLoadDataTask allows one local load at a time.
 */
package com.zenrera.europaplustv;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrera.common.adapters.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Reachibility;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.OnAirInformer;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetOnlineProgrammCommand;
import com.zenrera.europaplustv.work.db.DatabaseConnection;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.TimeZone;

public class OnlineProgrammFragment extends EuropaPlusInTabFragment {
	
	/**
	 * Cleared when a fetch command is sent and set back by each of its three callbacks, so a
	 * resume or pull gesture during a running fetch sends nothing.
	 */
	private boolean mCanExecuteUpdateRemote = true;
	private PullToRefreshListView mListView = null;
	private ProgressBar mLoadingProgressView = null;
	/**
	 * Shared by the adapter, isNeedRemoteUpdate and checkInternetConnectionAvailable; it is
	 * replaced, and the old cursor closed, only in LoadDataTask.onPostExecute, and it becomes null
	 * when the last query found no rows.
	 */
	private Cursor mDataCursor = null;
	/**
	 * Non-null while a load runs; a change notification that arrives meanwhile starts no second
	 * load, and onPostExecute clears it so the next notification can.
	 */
	private LoadDataTask mLoadDataTask = null;
	private ContentAdapter mContentAdapter = new ContentAdapter();

	// section for models observers
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		// The Handler is built during field setup, so notifications arrive on the looper of the
		// thread that creates the fragment; each one only asks for a local reload.
		public void onChange(boolean selfChange) {
			updateContentData();
		}
	};
	// end section for models observers

	// section for fragment lifecycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass may hand back a view kept from an earlier creation; only when it returns
		// null is the layout inflated and setupUi run, so listeners are attached once per fresh
		// view.
		mView = super.onCreateView(inflater, container, savedInstanceState);		
		if(mView == null) {
			mView = inflater.inflate(R.layout.fragment_programm, null, false);
			setupUi(mView, savedInstanceState);
		}
		
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The observer is live only between onResume and onPause, so changes made while paused
		// trigger no reload; the branch below refreshes the screen instead.
		attachReceiver();
		AnalyticsHelper.sendEventViewProgramm();
		
		// Clears any spinner left visible from before the pause; updateRemote(true) shows it again
		// if a fetch is sent.
		updateLoadingState(false);
		
		// A reused view with rows already in the cursor only needs its scroll position refreshed;
		// a fresh view, or an empty or missing cursor, sends a fetch with the spinner. Example: on
		// the first start mDataCursor is null, so isNeedRemoteUpdate is true and
		// updateRemote(true) runs.
		if(mIsUsedSavedView == true && !isNeedRemoteUpdate()) {
			focusCurrentProgram();
		} else {
			updateRemote(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		deattachReceiver();
	}
	// end section for fragment lifecycle
	
	// section for setup ui and states
	private void setupUi(View view, Bundle savedInstanceState) {
		super.setupUI(view, savedInstanceState);
		
		mLoadingProgressView = (ProgressBar) mView.findViewById(R.id.loadingProgressBar);
		mListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.				
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Stamps the pull header with the current date and time, then fetches without the
				// center spinner because the header shows its own indicator; onRefreshComplete in
				// LoadDataTask closes the header.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				updateRemote(false);
			}			
		});
	}
	// end section for setup ui and states
	
	// section for model attaching/deattaching
	private void attachReceiver() {
		// Passing true also reports changes to URIs below the online-program URI.
		Connection.getContentResolver().registerContentObserver(MediaProvider.URI_ONLINE_PROGRAMM, true, mObserver);
	}
	
	private void deattachReceiver() {
		Connection.getContentResolver().unregisterContentObserver(mObserver);
	}
	// end section for model attaching/deattaching
	
	private void updateContentData() {
		if(mLoadDataTask == null) {
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.execute();
		}
	}
	
	private void updateRemote(boolean withProgress) {
		if(mCanExecuteUpdateRemote) {
			
			// The spinner is shown only on request; the pull-to-refresh path passes false.
			if(withProgress) updateLoadingState(true);	
			
			// The no-connection banner is hidden while fetching; updateContent decides again once
			// rows are loaded.
			hideInternetConnectionStatus();
			
			// Cleared before the command is sent, so a second call made before any callback
			// arrives is refused.
			mCanExecuteUpdateRemote = false;
			GetOnlineProgrammCommand cmd = new GetOnlineProgrammCommand();
			CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {			
				@Override
				public void commandSucceeded(CommandBase command) {
					// Success only reopens the flag and starts no reload here; the list changes
					// only when the observer reports a change.
					mCanExecuteUpdateRemote = true;
				}
				
				@Override
				public void commandFailed(CommandBase command) {
					mCanExecuteUpdateRemote = true;
					// On failure the spinner is hidden and stored rows are reloaded, so the list
					// and banner still reflect local data; the error goes to the main activity
					// only when an instance exists.
					updateLoadingState(false);
					updateContentData();
					
					if(MainActivity.getInstance() != null) {
						MainActivity.getInstance().handleCommandError(command.getError());
					}
				}
				
				@Override
				public void commandCancelled(CommandBase command) {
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
	
	// section for update ui
	private void updateContent() {
		updateLoadingState(false);
		// Called for its effect on the banner; the returned flag is not used.
		checkInternetConnectionAvailable();		

		ListView actualListView = mListView.getRefreshableView();
		// The first load wraps ContentAdapter in the swing-in animation adapter; later loads only
		// notify and redraw, so the wrapper is reused. Both paths end by scrolling to the current
		// program.
		if(actualListView.getAdapter() != null) {
			mContentAdapter.notifyDataSetChanged();
			actualListView.invalidateViews();
			focusCurrentProgram();
		} else {
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mContentAdapter);
			swingBottomInAnimationAdapter.setAbsListView(actualListView);
            actualListView.setAdapter(swingBottomInAnimationAdapter);
            focusCurrentProgram();
		}		
	}
	
	/**
	 * The banner is shown only when offline and no rows are held. Example: offline with 5 rows
	 * gives hidden and false, offline with 0 rows gives shown and true, online gives hidden and
	 * true.
	 */
	private boolean checkInternetConnectionAvailable() {
		boolean result = false;
		View statusView = mView.findViewById(R.id.statusView);
			
		if(!Reachibility.isInternetConnectionAvailable()) {
			if (mDataCursor != null && mDataCursor.getCount() != 0) {
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setVisibility(View.VISIBLE);
				result = true;
			}
		} else {
			statusView.setVisibility(View.GONE);
			result = true;
		}
		
		return result;
	}
	
	private void hideInternetConnectionStatus() {
		View statusView = mView.findViewById(R.id.statusView);
		statusView.setVisibility(View.GONE);
	}
	
	private boolean isNeedRemoteUpdate() {	
		// A missing or empty cursor counts as needing a fetch.
		return (mDataCursor == null || mDataCursor.getCount() == 0);				
	}
	
	private void focusCurrentProgram() {
		// Stays -1 when nothing is on air, the database is not ready or the query gives no row;
		// any value of 0 or below leaves the scroll position unchanged.
		int currentProgrammIdx = -1;		
		long currentClipStartTimestamp = OnAirInformer.sharedInstance().getCurrentClipStartTimestamp();		
		
		if (currentClipStartTimestamp > 0) {
			// Start of today in the device zone, turned from milliseconds into seconds; it is the
			// same value LoadDataTask filters on, so the count covers the same row set as the
			// list.
			long currentDayTimestamp = Utils.startOfDay(System.currentTimeMillis(), TimeZone.getDefault()) / 1000;
			// Counts today's titled rows whose _id is smaller than that of the first row starting
			// at the on-air clip's start timestamp; the count serves as that program's position.
			String query = "SELECT count(*) FROM programm " +
					"WHERE title IS NOT NULL AND date=? AND " +
					"(_id < (SELECT _id FROM programm WHERE (start_timestamp=" + currentClipStartTimestamp + ") limit 1))";

			Log.i("Profiling", "Current programm idx query: " + query);
			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			
			if (database.ready()) {
				Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(currentDayTimestamp) }, true);
				if(cursor != null && cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					currentProgrammIdx = cursor.getInt(0);
				}
				
				// The cursor is closed here because only its first value is needed.
				if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
			}
			
			Log.i("Profiling", "Current programm idx: " + currentProgrammIdx);
			// Example: seven earlier rows give an index of 7 and select list position 8; an index
			// of 0 leaves the list where it is.
			if(currentProgrammIdx > 0) {
				mListView.getRefreshableView().setSelection(currentProgrammIdx + 1);
			}
		}
	}
	// end section for update ui
	
	// section for common interface methods
	@Override
	protected int getTopBarTitleId() {
		return R.string.tab_programm_title;
	}
	
	@Override
	protected ListView getRootListView() {
		// Null until onCreateView has set up the list.
		return mListView == null ? null : mListView.getRefreshableView();
	}
	// end section for common interface methods
	
	// section for helper inner classes
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the query returns no rows, so onPostExecute then sets mDataCursor to
		 * null and the list empties.
		 */
		private Cursor cursor = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Lowered so the database query competes less with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			// Same seconds value as in focusCurrentProgram; it is concatenated into the selection
			// as a number.
			long currentDayTimestamp = Utils.startOfDay(System.currentTimeMillis(), TimeZone.getDefault()) / 1000;
			Cursor queryCursor = Connection.getMediaResolver().query(MediaProvider.URI_ONLINE_PROGRAMM, null, 
					"title IS NOT NULL AND date=" + currentDayTimestamp, null, null);
			if(queryCursor != null && queryCursor.getCount() > 0 && queryCursor.moveToFirst()) {
				cursor = queryCursor;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where the adapter reads the cursor; the old cursor is closed
			// before the reference is replaced, and clearing mLoadDataTask lets the next change
			// start a new load.
			if(mDataCursor != null && !mDataCursor.isClosed()) {
				mDataCursor.close();
			}
			mDataCursor = cursor;
			mLoadDataTask = null;
			updateContent();
			// Called after every load, so the pull header is closed whether or not a pull started
			// it.
			mListView.onRefreshComplete();
		}
	}


	/**
	 * Holds no data of its own; each call moves the shared mDataCursor to the requested position,
	 * so rows always come from the latest swap.
	 */
	private class ContentAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			// Together with isEnabled returning false, no row can be clicked or selected.
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return mDataCursor == null ? 0 : mDataCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 when the cursor is missing, closed or cannot reach the position.
			long result = 0;
			
			if (mDataCursor != null && !mDataCursor.isClosed() && mDataCursor.moveToPosition(position)) {
		        result = mDataCursor.getLong(mDataCursor.getColumnIndex("_id"));
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = convertView;
			if (result == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				int resource = R.layout.inc_programm_cell;
				result = inflater.inflate(resource, parent, false);
			}
			
			TextView titleView = (TextView)result.findViewById(R.id.programmTitleView);
			TextView startTimeView = (TextView)result.findViewById(R.id.programmStartTimeView);
			
			// mDataCursor is non-null here because getCount is 0 while it is null, so no rows are
			// requested.
			if (mDataCursor.moveToPosition(position)) {
				// Prepare data
				String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
				// start_time is used as milliseconds and formatted with the HH:mm pattern in the
				// GMT zone instead of the device default.
				long startTime = mDataCursor.getLong(mDataCursor.getColumnIndex("start_time"));
				Date startDate = new Date(startTime);
				
				// Set data
				String startDateFormat = "HH:mm";				
				startTimeView.setText(Utils.formattedDateString(startDate, startDateFormat, TimeZone.getTimeZone("gmt")));
				titleView.setText(title);
			}
			
			return result;
		}
	}
	// end section for helper inner classes
}
