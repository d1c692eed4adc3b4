/*
 * Shows a strip of related banners for one parent banner, either news items or artist items, laid
 * out two per cell in a horizontally scrolling grid. load() stores the type and parent id and
 * sends a remote fetch command through CommandManager. Every outcome of that command, and every
 * change under MediaProvider.URI_ADDITIONAL_BANNERS seen by the content observer, starts
 * LoadDataTask, which queries the provider off the UI thread and swaps in a new mDataCursor.
 * updateContent then chooses between the empty message and the grid, and BannersAdapter binds the
 * cursor rows. Scrolling idle at the end fetches another page while mCanLoadMore holds. A click on
 * a cell half passes that row's identifier to the listener.
 */
package com.zenrera.europaplustv.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.MainActivity;
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetAdditionalBioBannersCommand;
import com.zenrera.europaplustv.work.commands.GetAdditionalNewsBannersCommand;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.LinePageIndicator;

public class AdditionalBannersView extends LinearLayout {

	/**
	 * Receives the value of the "identifier" column of the clicked banner row.
	 */
	public static interface AdditionalBannersViewListener {
		void onBanner(long identifier);
	}
	/**
	 * The type picks the command: NEWS asks for pages of 6 sorted by published_at DESC, ARTIST
	 * asks for pages of 20 in the provider's default order. It also picks the title text.
	 */
	public static enum AdditionalType {
		NEWS,
		ARTIST;
	}
	
	/**
	 * Number of cursor rows packed into one grid cell. COLUMN_IDS must hold exactly this many
	 * child ids, because the bind loops index it from 0 to COLUMN_COUNT - 1.
	 */
	static final int COLUMN_COUNT = 2;
	static final int COLUMN_IDS[] = {R.id.item0, R.id.item1};
	
	private TextView mTitleView;
	private TextView mEmptyStatusTextView;
	private TwoWayGridView mListView;
	private PreviewPager mViewPager;
	private LinePageIndicator mViewPagerIndicator;
	private ProgressBar mLoadingProgress;
	/**
	 * Owned by this view: onPostExecute closes the previous cursor before storing the next one,
	 * and both adapters read this field directly on every bind.
	 */
	private Cursor mDataCursor = null;
	private Activity mActivity;
	/**
	 * Non-null while a provider query is running, which keeps updateContentData from starting a
	 * second one.
	 */
	private LoadDataTask mLoadDataTask = null;
	private boolean mCanLoadMore = false;
	/**
	 * Cleared when a remote command is sent and set again in all three callbacks, so at most one
	 * fetch is outstanding.
	 */
	private boolean mCanExecuteUpdateRemote = true;
	private DisplayImageOptions mImageLoaderOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private BannerItemController mBannerItemController = new BannerItemController();
	
	private AdditionalBannersViewListener mListener;
	private AdditionalType mType;
	private long mParentId;
	/**
	 * Only the ARTIST success callback advances this, using the command's getNextOffset().
	 */
	private int mNextRemoteUpdateOffset = 0; 
	
	public AdditionalBannersView(Context context) {
		super(context);
	}

	public AdditionalBannersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AdditionalBannersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// These lookups need the inflated children, so load() can only be called after inflation
		// has finished.
		mTitleView = (TextView) findViewById(R.id.titleTextView);
		mListView = (TwoWayGridView) findViewById(R.id.gridview);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgressBar);
		mEmptyStatusTextView = (TextView) findViewById(R.id.emptyStatusTextView);
		mViewPager = (PreviewPager) findViewById(R.id.viewPager);
		mViewPagerIndicator = (LinePageIndicator) findViewById(R.id.viewPagerIndicator);
		
		mListView.setSelector(android.R.color.transparent);
		// Falls back to 480x800 when the display size cannot be read.
		Point p = Utils.getDeviceDisplaySize(MainActivity.getInstance());
		if (p == null)
			p = new Point(480, 800);
		int cellsWidth = p.x;
		int cellWidth;
		int cellHeight;
		int padding = 0;
		double coeff = (2.f / 3.f); // 3:2
		if (MainActivity.getInstance() != null)
			padding = MainActivity.getInstance().getResources().getDimensionPixelSize(
					R.dimen.additional_banners_padding);
		
		// Splits the width into two cells with padding on both outer edges and between them.
		// Example: width 480 and padding 10 give (480 - 30) / 2 = 225 wide and (int)(225 * 2/3) =
		// 150 high, and the grid is set to that single-cell height.
		cellWidth = (cellsWidth - padding * (COLUMN_COUNT + 1)) / (COLUMN_COUNT);
		cellHeight = (int)(cellWidth * coeff);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, cellHeight);
		mListView.setLayoutParams(lp);
		mImageLoaderOptions = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.banner_preview_loading_image)
								.cacheInMemory(true)
								.cacheOnDisc(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.build();
		// onScroll only caches the latest positions, and onScrollStateChanged acts on them once
		// scrolling stops. Example: first 3, visible 2, total 5 gives 3 + 2 >= 5, so the next page
		// is requested. The check for first > 0 skips the case where everything fits without
		// scrolling.
		mListView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
			public void onScrollStateChanged(TwoWayAbsListView view,
										     int scrollState) {
				if ( scrollState == SCROLL_STATE_IDLE 
					&& lScrollFirstVisibleItem>0
					&& lScrollFirstVisibleItem + lScrollVisibleItemCount >= lScrollTotalItemCount
					&& mCanLoadMore) {
					updateRemoteFrom(mNextRemoteUpdateOffset);
				}
			}

			int lScrollFirstVisibleItem;
			int lScrollVisibleItemCount;
			int lScrollTotalItemCount;
			
			public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lScrollFirstVisibleItem = firstVisibleItem;
				lScrollVisibleItemCount = visibleItemCount;
				lScrollTotalItemCount = totalItemCount;
			}
		});
		// Registered here and unregistered in onDetachedFromWindow.
		attachReceiver();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		deattachReceiver();
	}
	
	public void setParentBannerObjectId(long parentId) {
		mParentId = parentId;
	}
	
	public void setType(AdditionalType type) {
		mType = type;
	}
	
	public void setListener(AdditionalBannersViewListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * A null activity makes this a no-op. The adapter later needs mActivity for its layout
	 * inflater.
	 */
	public void load(AdditionalType type, long parentId, Activity activity) {
		if (activity == null)
			return;

		mType = type;
		mParentId = parentId;
		mActivity  = activity;
		mListView.setVisibility(View.VISIBLE);
		findViewById(R.id.viewPagerContainer).setVisibility(View.GONE);
		mTitleView.setText((mType == AdditionalType.NEWS)
				? R.string.additional_banners_news_title
				: R.string.additional_banners_news_videos_title);
		// Requests the first page. The request is ignored if another remote command is still
		// pending.
		updateRemoteFrom(0);
	}

	/**
	 * The Handler is created on the thread that builds this view, so onChange runs there.
	 * Registration uses notifyForDescendants = true, so changes to child URIs also trigger a
	 * requery.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateContentData();
		}
	};
	
	private void attachReceiver() {
		Connection.getContentResolver().registerContentObserver(MediaProvider.URI_ADDITIONAL_BANNERS, true, mObserver);
	}
	
	private void deattachReceiver() {
		Connection.getContentResolver().unregisterContentObserver(mObserver);
	}
	
	/**
	 * A change that arrives while a query is running is dropped, not queued.
	 */
	private void updateContentData() {
		if (mLoadDataTask == null) {
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.execute();
		}
	}
	
	/**
	 * A null cursor counts as empty; LoadDataTask leaves it null when the query returns no rows.
	 * The adapter is created once, and later calls only invalidateViews, because it reads
	 * mDataCursor directly.
	 */
	private void updateContent() {
		if (mDataCursor != null && mDataCursor.getCount() > 0) {
			mEmptyStatusTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyStatusTextView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		
		updateLoadingState(false);
		
		// Stops before the adapter is touched, since getView inflates through mActivity.
		if (mActivity == null || mActivity.isFinishing())
			return;
		
		if (mListView.getAdapter() != null) {
			mListView.invalidateViews();
		} else  {
			mListView.setAdapter(new BannersAdapter());
		}
	}
	
	/**
	 * The flag is checked and cleared on the UI thread, which serializes fetches for both types.
	 */
	private void updateRemoteFrom(int offset) {
		if (mCanExecuteUpdateRemote) {
			updateLoadingState(true);
			mCanExecuteUpdateRemote = false;
			if (mType == AdditionalType.NEWS) {
				updateRemoteNewsFrom(offset);
			} else {
				updateRemoteNewsVideosFrom(offset);
			}
		}
	}
	
	private void updateRemoteNewsFrom(final int offset) {
		GetAdditionalNewsBannersCommand cmd = new GetAdditionalNewsBannersCommand(offset, 6, mParentId);
		CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

			public void commandSucceeded(CommandBase command) {
				mCanLoadMore = ((GetAdditionalNewsBannersCommand)command).isCanLoadMore();
				mCanExecuteUpdateRemote = true;
				// The requery runs on success, failure and cancel alike, so the progress bar is
				// always hidden and the grid shows whatever the provider now holds.
				updateContentData();
			}

			public void commandFailed(CommandBase command) {
				mCanExecuteUpdateRemote = true;
				updateContentData();
			}

			public void commandCancelled(CommandBase command) {
				mCanExecuteUpdateRemote = true;
				updateContentData();
			}
		};
		cmd.setCallback(callback);
		CommandManager.sharedManager().sendCommand(cmd, true);
	}
	
	private void updateRemoteNewsVideosFrom(final int offset) {
		GetAdditionalBioBannersCommand cmd = new GetAdditionalBioBannersCommand(offset, 20, mParentId);
		CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

			public void commandSucceeded(CommandBase command) {
				// The casts match the command type this callback was attached to.
				mCanLoadMore = ((GetAdditionalBioBannersCommand)command).isCanLoadMore();
				mCanExecuteUpdateRemote = true;
				mNextRemoteUpdateOffset = ((GetAdditionalBioBannersCommand)command).getNextOffset();
				updateContentData();
			}

			public void commandFailed(CommandBase command) {
				mCanExecuteUpdateRemote = true;
				updateContentData();
			}

			public void commandCancelled(CommandBase command) {
				mCanExecuteUpdateRemote = true;
				updateContentData();
			}
		};
		cmd.setCallback(callback);
		CommandManager.sharedManager().sendCommand(cmd, true);
	}
	
	private void updateLoadingState(boolean loading) {
		mLoadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Runs the provider query in the background at minimum thread priority. The result is kept
	 * only when the cursor is non-null, has rows and moveToFirst succeeds; otherwise cursor stays
	 * null.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		
		private Cursor cursor = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// The parent id is a long, so the selection is a plain numeric comparison.
			String selection = "parent_id=" + mParentId;
			String sortOrder = "published_at DESC";
			// A null sort order leaves ARTIST rows in the provider's default order.
			if (mType == AdditionalType.ARTIST) {
				sortOrder = null;
			}
			Connection.AbsMediaResolver mediaResolver = Connection.getMediaResolver();
			Cursor c = mediaResolver.query(MediaProvider.URI_ADDITIONAL_BANNERS,
					null,
					selection,
					null,
					sortOrder);

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					cursor = c;
				}
			}
			return null;
		}
		/**
		 * Runs on the UI thread, so closing and replacing the cursor does not race with binding.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (mDataCursor != null && !mDataCursor.isClosed())
				mDataCursor.close();
			
			mDataCursor = cursor;
			// Cleared before updateContent so that the next content change can start a new task.
			mLoadDataTask = null;
			updateContent();
		}
	}
	
	/**
	 * Each adapter position is one cell that holds COLUMN_COUNT consecutive cursor rows. The
	 * observer methods do nothing, so the grid refreshes only through invalidateViews in
	 * updateContent.
	 */
	private class BannersAdapter implements ListAdapter {

		public void registerDataSetObserver(DataSetObserver observer) {
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		public int getCount() {
			int result = 0;
			int dataCount;
			
			if (mDataCursor == null)
				result = 0;
			else {
				dataCount = mDataCursor.getCount();
				// Ceiling division. Example: 5 rows give (5 + 1) / 2 = 3 cells, and the second
				// half of the last cell stays invisible.
				result = ((dataCount + COLUMN_COUNT - 1) / COLUMN_COUNT);
			}
			return result;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public int getItemViewType(int position) {
			return 1;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Layout params are set only on a fresh inflate; recycled views keep theirs. Example:
		 * width 480 and padding 10 give itemWidth (480 - 20) / 2 = 230, height (int)(230 * 2/3) =
		 * 153, and a 460-wide cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = convertView;
			
			if (result == null) {
				LayoutInflater inflater = mActivity.getLayoutInflater();
				result = inflater.inflate(R.layout.inc_additional_banners_group_cell, parent, false);
				Point displaySize = Utils.getDeviceDisplaySize(mActivity);
				int padding = getResources().getDimensionPixelOffset(R.dimen.additional_banners_padding);
				double coeff = (2.f / 3.f); // 3:2
				TwoWayAbsListView.LayoutParams lps = (TwoWayAbsListView.LayoutParams)result.getLayoutParams();
				int itemWidth = (displaySize.x - padding * COLUMN_COUNT) / COLUMN_COUNT;
				int itemHeight = (int) (itemWidth * coeff);
				result.setLayoutParams(new TwoWayAbsListView.LayoutParams(displaySize.x - padding * COLUMN_COUNT, itemHeight));
			}
			// getCount returns 0 for a null cursor, so this runs only when a cursor is present.
			int dataCount = mDataCursor.getCount();
			int basePosition = position * COLUMN_COUNT;
			String title;
			String previewUrlShort;
			long type;
			String previewUrl;
			long identifier;
			String videoPerformer;
			int bannerTypeId;
			
			for (int i = 0; i < COLUMN_COUNT; i++) {
				View miniItem = result.findViewById(COLUMN_IDS[i]);
				// Example: position 2, half 1 gives row 5. With 5 rows that half is hidden.
				int currentEntryPosition = basePosition + i;
				if (currentEntryPosition >= dataCount)
					miniItem.setVisibility(View.INVISIBLE);
				else {
					miniItem.setVisibility(View.VISIBLE);
					int cursorPosition = position * COLUMN_COUNT + i;
					// If the move fails, the half stays visible with whatever it showed before.
					if (!mDataCursor.moveToPosition(cursorPosition)) {
						continue;
					}
					TextView titleView = (TextView)miniItem.findViewById(R.id.titleView);
					TextView descriptionView = (TextView)miniItem.findViewById(R.id.descriptionView);
					ImageView previewImage = (ImageView) miniItem.findViewById(R.id.previewImage);
					ImageView bannerTypeImage = (ImageView) miniItem.findViewById(R.id.bannerType);
					title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
					previewUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("src"));
					identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
					type = mDataCursor.getLong(mDataCursor.getColumnIndex("type"));
					
					// 3 - biography, 1 - video, anything else - news
					if (type == 3L) {
						titleView.setText(title);
						titleView.setVisibility(View.VISIBLE);
						descriptionView.setVisibility(View.GONE);
						bannerTypeId = R.drawable.ic_banner_type_biography;
					} else if (type == 1L) {
						videoPerformer = mDataCursor.getString(mDataCursor.getColumnIndex("video_performer"));
						// A video shows "performer - title" in the description line and hides the
						// title view.
						descriptionView.setText(videoPerformer + " - " + title);
						titleView.setVisibility(View.GONE);
						descriptionView.setVisibility(View.VISIBLE);
						bannerTypeId = R.drawable.ic_banner_type_video;
					} else {
						descriptionView.setText(title);
						titleView.setVisibility(View.GONE);
						descriptionView.setVisibility(View.VISIBLE);
						bannerTypeId = R.drawable.ic_banner_type_news;
					}
					bannerTypeImage.setImageResource(bannerTypeId);
					// Without a src the preview is hidden. Otherwise the URL is joined to the
					// image base URL and loaded asynchronously, showing the loading drawable until
					// it arrives.
					if (previewUrlShort == null) {
						previewImage.setVisibility(View.GONE);
					} else {
						previewImage.setVisibility(View.VISIBLE);
						previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
						mImageLoader.displayImage(previewUrl, previewImage, mImageLoaderOptions);
					}
					// Stores the row index and identifier on the half itself, so one shared click
					// listener can serve every cell.
					mBannerItemController.connectItem((ViewGroup) miniItem, currentEntryPosition, identifier);
				}
				
			}
			
			return result;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public boolean isEmpty() {
			return false;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public boolean isEnabled(int position) {
			return true;
		}
		
	}

	/**
	 * Builds pager pages using the same two-rows-per-page rule as the grid. Pages are inflated
	 * fresh each time and never recycled.
	 */
	private PagerAdapter mViewPagerAdapter = new PagerAdapter() {

        public boolean isViewFromObject(View collection, Object view) {
            return collection.equals(view);
        }
        
		// Removes the page view that instantiateItem added.
		public void destroyItem(View container, int position, Object view) {
			((PreviewPager) container).removeView((View) view);
		}
 
		public int getCount() {
			int result = 0;
			int dataCount;
			
			if (mDataCursor == null)
				result = 0;
			else {
				dataCount = mDataCursor.getCount();
				result = ((dataCount + COLUMN_COUNT - 1) / COLUMN_COUNT);
			}
			return result;
		}

		// Each page gets its own inflated cell, and the new page is inserted at index 0 of the
		// container.
		public Object instantiateItem(View container, int position) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			View itemView = inflater.inflate(R.layout.inc_additional_banners_group_cell, null, false);
			int dataCount = mDataCursor.getCount();
			int basePosition = position * COLUMN_COUNT;
			String title;
			String previewUrlShort;
			long type;
			String previewUrl;
			long identifier;
			String videoPerformer;
			int bannerTypeId;
			
			for (int i = 0; i < COLUMN_COUNT; i++) {
				View miniItem = itemView.findViewById(COLUMN_IDS[i]);
				int currentEntryPosition = basePosition + i;
				if (currentEntryPosition >= dataCount)
					miniItem.setVisibility(View.INVISIBLE);
				else {
					miniItem.setVisibility(View.VISIBLE);
					int cursorPosition = position * COLUMN_COUNT + i;
					if (!mDataCursor.moveToPosition(cursorPosition)) {
						continue;
					}
					TextView titleView = (TextView)miniItem.findViewById(R.id.titleView);
					TextView descriptionView = (TextView)miniItem.findViewById(R.id.descriptionView);
					ImageView previewImage = (ImageView) miniItem.findViewById(R.id.previewImage);
					ImageView bannerTypeImage = (ImageView) miniItem.findViewById(R.id.bannerType);
					title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
					previewUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("src"));
					identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
					type = mDataCursor.getLong(mDataCursor.getColumnIndex("type"));
					
					// 3 - biography, 1 - video, anything else - news
					if (type == 3L) {
						titleView.setText(title);
						titleView.setVisibility(View.VISIBLE);
						descriptionView.setVisibility(View.GONE);
						bannerTypeId = R.drawable.ic_banner_type_biography;
					} else if (type == 1L) {
						videoPerformer = mDataCursor.getString(mDataCursor.getColumnIndex("video_performer"));
						// Unlike the grid, a video shows the performer and the title in separate
						// visible lines.
						titleView.setText(videoPerformer);
						descriptionView.setText(title);
						titleView.setVisibility(View.VISIBLE);
						descriptionView.setVisibility(View.VISIBLE);
						bannerTypeId = R.drawable.ic_banner_type_video;
					} else {
						descriptionView.setText(title);
						titleView.setVisibility(View.GONE);
						descriptionView.setVisibility(View.VISIBLE);
						bannerTypeId = R.drawable.ic_banner_type_news;
					}
					bannerTypeImage.setImageResource(bannerTypeId);
					if (previewUrlShort == null) {
						previewImage.setVisibility(View.GONE);
					} else {
						previewImage.setVisibility(View.VISIBLE);
						previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
						mImageLoader.displayImage(previewUrl, previewImage, mImageLoaderOptions);
					}
					mBannerItemController.connectItem((ViewGroup) miniItem, currentEntryPosition, identifier);
				}
				
			}
			((PreviewPager) container).addView(itemView, 0);
			return itemView;
		}
	};
	
	/**
	 * One instance is shared by every cell half and reads the row data back from the view tags.
	 */
	private class BannerItemController implements OnClickListener {

		public void onClick(View v) {
			Long bannersInt;
			Integer positionInt;
			bannersInt = (Long) v.getTag(VIEW_TAG_ID);
			positionInt = (Integer) v.getTag(VIEW_TAG_POS);
			// Views that connectItem never touched carry no tags, and their clicks are ignored.
			if (bannersInt == null || positionInt == null) {
				return;
			}

			Log.d("Additional", "Click on banner: " + positionInt);	
			if (mListener != null) {
				mListener.onBanner(bannersInt);
			}
		}
		
		/**
		 * Tag keys must be application resource ids, which the R.string constants below provide.
		 */
		public void connectItem(ViewGroup item, int position, long identifier) {
			item.setTag(VIEW_TAG_ID, identifier);
			item.setTag(VIEW_TAG_POS, position);
			item.setOnClickListener(this);
		}
	}
	
	private static final int VIEW_TAG_ID = R.string.banner_controller_view_tag_id;
	private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
}
