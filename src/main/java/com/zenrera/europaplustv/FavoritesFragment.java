/*
 * Shows the user's favorite items in a swipeable list backed by a database cursor, and lets the
 * user remove an item by swiping its cell open and tapping its remove control. On resume the
 * fragment registers a content observer on the favorites URI and starts a background query. Each
 * finished query closes the previous cursor, installs the new one and refreshes the list. Later
 * changes under that URI start another query unless one is already running. The list reports zero
 * rows until onOpened marks the content as showable; onClosed hides it again behind the progress
 * bar and remembers the scroll position.
 */
package com.zenrera.europaplustv;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment {
	
	/**
	 * Length of the collapse animation in removeCellAnimated, passed to Animation.setDuration in
	 * milliseconds.
	 */
	static final int ANIMATION_DURATION = 200;
	
	View mView = null;
	
    private ListView mListView;
    private DisplayImageOptions mImageLoaderOptions;
    private ProgressBar mLoadingProgressView;
    
    private ArrayList<Integer> mItems;    
    private FavoritesListAdapter mListViewAdapter;
    
    private SwipeListView mSwipeListView;
    
    private LoadDataTask mLoadDataTask;
    /**
     * Current result set, holding rows with isRemoved=0 in ascending adding_date order. It is null
     * when the query returned no cursor or no rows. It is replaced only in onPostExecute, and the
     * adapter and swipe callbacks read it.
     */
    private Cursor mDataCursor;
    
    /**
     * Row index whose removal was requested through the remove control, or -1 when none is
     * pending. onClosed compares the closed position against it to decide whether to update the
     * database.
     */
    private int mRemovedPosition = -1;
    
    // имедж лоадер
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    
    // признак режима удаления ячеек        
    private boolean mRemoveState = false; 
        
    /**
     * One adapter instance is created with the fragment, so setupUi and updateContent both attach
     * the same object that reads mDataCursor.
     */
    private FavoritesSwipeListAdapter mFavoritesAdapter = new FavoritesSwipeListAdapter();
    
    // признак того, что контент фрагмента верстку можно показывать
    // если вьюшка не полностью показана - то только ее скелет и прогрессбар
    private boolean mCanShowContent = false;
    
    /**
     * First visible row, saved by onClosed and restored by onOpened so that reopening keeps the
     * scroll position. It is 0 before the first close.
     */
    private int mLastVisiblePosition = 0; 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {        
    	mView = inflater.inflate(R.layout.fragment_favorites, null, false);
    	setupUi(mView, savedInstanceState);
    	return mView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Registration here pairs with the unregister in onPause, so database changes trigger
    	// reloads only while the fragment is resumed.
    	attachReceiver();
    	updateContentData();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	deattachReceiver();
    }
    
    public void onOpen() {    	
    	
	}

    public void onClose() {
		// Swings any swiped-open cell back when the fragment starts closing.
		mSwipeListView.closeOpenedItems();
	}

	public void onOpened() {
		// The flag must be set before updateContent so that getCount returns the cursor's row
		// count and the progress bar is hidden.
		mCanShowContent = true;
		AnalyticsHelper.sendEventViewFavorites();
		updateContent();
		mSwipeListView.setSelection(mLastVisiblePosition);
	}

	public void onClosed() {
		// After the first close getCount returns 0, so without this guard a repeated close would
		// overwrite the saved position with the top of an empty list.
		if (mCanShowContent) {
			mLastVisiblePosition = mSwipeListView.getFirstVisiblePosition();
			mCanShowContent = false;
			updateContent();
		}
	}

    
    
    private void setupUi(View view, Bundle savedInstanceState) {    	
    	mListView = (ListView) mView.findViewById(R.id.favoritesListView);
    	mImageLoaderOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.banner_preview_loading_image)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    	
    	TextView tabTitle = (TextView) mView.findViewById(R.id.tabTitleTextView);
    	tabTitle.setText(getString(R.string.title_favorites).toUpperCase());
    	
    	mLoadingProgressView = (ProgressBar) mView.findViewById(R.id.loadingProgressBar);
    	    	
    	// свайп для удаления
        int w = getResources().getDimensionPixelOffset(R.dimen.side_menu_width);
        int cellPadding = getResources().getDimensionPixelOffset(R.dimen.main_banners_padding);
        
    	mSwipeListView = (SwipeListView) mView.findViewById(R.id.favoritesListView2);
    	// The left offset is three quarters of the side menu width plus half the cell padding,
    	// using integer division. For example, 400 px and 20 px give 300 + 10 = 310.
    	mSwipeListView.setOffsetLeft(w*3/4 + cellPadding/2);
    	mSwipeListView.setAdapter(mFavoritesAdapter);
    	mSwipeListView.setSwipeListViewListener(new FavoritesSwipeListViewListener());
    }
    
    private void attachReceiver() {
		// Passing true also delivers changes for URIs below the favorites URI.
		Connection.getContentResolver().registerContentObserver(MediaProvider.URI_FAVORITES, true, mObserver);
	}
	
	private void deattachReceiver() {
		Connection.getContentResolver().unregisterContentObserver(mObserver);
	}
	
	/**
	 * A Handler built without arguments uses the looper of the thread that constructs the
	 * fragment, so onChange, and with it the task start, runs on that thread.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			updateContentData();
		}    	
    };
    
    private void updateContent() {
    	// The progress bar stays visible whenever content is not yet allowed, matching the empty
    	// count the adapter reports then.
    	mLoadingProgressView.setVisibility(mCanShowContent ? View.GONE : View.VISIBLE);
    	// notifyDataSetChanged makes the list ask getCount again, and that count depends on both
    	// mCanShowContent and mDataCursor. invalidateViews then rebuilds the rows already on
    	// screen.
    	if (mSwipeListView.getAdapter() != null) {
    		mSwipeListView.invalidate();
    		mFavoritesAdapter.notifyDataSetChanged();
    		mSwipeListView.invalidateViews();
    	} else {
    		mSwipeListView.setAdapter(mFavoritesAdapter);
    	}    	
    }

    private void updateContentData() {
    	// Only one load runs at a time. A request that arrives while a task is running is dropped,
    	// not queued, because mLoadDataTask is cleared only in onPostExecute.
    	if (mLoadDataTask == null) {    		
    		mLoadDataTask = new LoadDataTask();
    		mLoadDataTask.execute();
    	}    		
    }
    
    // схлопывание ячейки по высоте
    private void removeCellAnimated(final View v, Animation.AnimationListener al) {
    	// The height shrinks linearly from the measured height to zero, and on the last frame the
    	// view is hidden. For example, with 300 px at interpolatedTime 0.25, the height is 300 -
    	// 75 = 225.
    	final int initialHeight = v.getMeasuredHeight();
    	Animation anim = new Animation() {
    		
    		@Override
    		protected void applyTransformation(float interpolatedTime, Transformation t) {
    			if (interpolatedTime == 1.0f) {
    				v.setVisibility(View.GONE);
    			} else {
    				v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
    				v.requestLayout();
    			}
    		}
    		
    		@Override
    		public boolean willChangeBounds() {
    			// Reports that the view's bounds change during the animation, which the height
    			// change requires.
    			return true;
    		}
    	};
    	if (al != null) {
    		anim.setAnimationListener(al);
    	}
    	anim.setDuration(ANIMATION_DURATION);
    	v.startAnimation(anim);
    }
    
    /**
     * The query runs on a background thread. The result is kept in the task's own field and handed
     * to the fragment only in onPostExecute, which runs on the main thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		
    	private Cursor cursor = null;
		@Override
    	protected Void doInBackground(Void... params) {
    		// ставим самый низкий приоритет
    		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    		
    		// Keeps only rows not flagged as removed, oldest addition first.
    		String where = "isRemoved=0";
    		String order = "adding_date ASC"; 
    		
    		cursor = Connection.getMediaResolver().query(MediaProvider.URI_FAVORITES, null,
                    where, null, "identifier,type", order, null);    		
    		
    		// A cursor with no rows, or one that cannot move to its first row, is closed and
    		// dropped. Later code can then treat null as empty without leaking the cursor.
    		if (cursor != null && !(cursor.getCount() > 0 && cursor.moveToFirst())) {
    			// пустой курсор закрываем
    			cursor.close();
    			cursor = null;
    		}
    		
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		// The old cursor is closed before it is replaced; adapter reads after updateContent
    		// use the new one.
    		if (mDataCursor != null && !mDataCursor.isClosed()) {
    			mDataCursor.close();
    		}
    		mDataCursor = cursor;
    		// Clearing the task reference lets the next updateContentData start a fresh load.
    		mLoadDataTask = null;
    		updateContent();
    	}
    	
    }
    
    private class FavoritesSwipeListViewListener extends BaseSwipeListViewListener {
    	
    	@Override
    	public void onOpened(int position, boolean toRight) {    		
    	}
    	
    	@Override
    	public void onClosed(int position, boolean fromRight) {
    		Log.d("swipe", "Closed position: "+position);
    		// Only the close started by the remove control, through closeAnimate on the recorded
    		// position, marks the favorite as removed. Ordinary swipe-closes of any row are
    		// ignored.
    		if (position == mRemovedPosition) {
    			Log.d("swipe", "Remove");
    			// удалили
    			if (mDataCursor != null && !mDataCursor.isClosed()) {    				
    				mDataCursor.moveToPosition(mRemovedPosition);    				
    				long id = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));
    				try {
    					// SQLiteDiskIOException and SQLiteFullException are subclasses of
    					// SQLiteException, so they must be caught first to reach their specific
    					// error displays. Any other failure shows the general database error.
    					Connection.getDatabaseManager().getDatabaseConnection().getUpdater().updateFavoritesState(false, id);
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
    			}    			
    			
    			// The pending removal is cleared and the list re-enabled whether or not the cursor
    			// was usable.
    			mRemovedPosition = -1;
    			updateRemovingState(false);
    		}
    		
    	}
    	
    	@Override
    	public void onListChanged() {
    		
    	}
    	
    	@Override
    	public void onMove(int position, float x) {
    		
    	}
    	
    	@Override
    	public void onStartOpen(int position, int action, boolean right) {
    		Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
    	}
    	
    	@Override
    	public void onStartClose(int position, boolean right) {
    		Log.d("swipe", String.format("onStartClose %d", position));
    	}
    	
    	
    	@Override
    	public void onClickFrontView(int position) {
    		Log.d("swipe", String.format("onClickFrontView %d", position));
    		if (mDataCursor != null && !mDataCursor.isClosed()) {
    			// moveToPosition returns false for an out-of-range position, and then the tap does
    			// nothing.
    			if (mDataCursor.moveToPosition(position)) {
    				long identifier = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));    				
    				if (MainActivity.getInstance() != null) {
    					MainActivity.getInstance().favoritesSelectedBanner(identifier);
    				}
    			}    			
    		}    		
    	}
    	
    	@Override
    	public void onClickBackView(int position) {
    		Log.d("swipe", String.format("onClickBackView %d", position));
    	}
    	
    	@Override
    	public void onDismiss(int[] reverseSortedPositions) {
    		if (mDataCursor != null && !mDataCursor.isClosed()) {
    			// удалить
    			mDataCursor.moveToPosition(mRemovedPosition);    				
				long id = mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));		
				Connection.getDatabaseManager().getDatabaseConnection().getUpdater().updateFavoritesState(false, id);
				
				// убираем строку
				mListViewAdapter.remove(mRemovedPosition);
                mListViewAdapter.notifyDataSetChanged();
				
    		}
    		
    		mRemovedPosition = -1;
			updateRemovingState(false);
    	}
    }

    private void updateRemovingState(boolean remove) {
    	mRemoveState = remove;
    	// While a removal is pending the whole list is disabled. It is re-enabled only through the
    	// onClosed or onDismiss path, which calls this with false.
    	mSwipeListView.setEnabled(!mRemoveState);
    }
    
    private class FavoritesSwipeListAdapter extends BaseAdapter {
    	
    	@Override
		public int getCount() {
			// Zero rows are reported while content is hidden or no cursor exists, so the list
			// shows only its skeleton.
			return mCanShowContent && mDataCursor != null ? mDataCursor.getCount() : 0;
		}
    	
    	@Override
		public Object getItem(int position) {
			return null;
		}
    	
    	@Override
		public long getItemId(int position) {
			// Returns the row's identifier column, or 0 when there is no open cursor or the
			// position is out of range.
			if (mDataCursor != null && !mDataCursor.isClosed()) {
    			if (mDataCursor.moveToPosition(position)) {
    				return mDataCursor.getLong(mDataCursor.getColumnIndex("identifier"));	
    			}    			
    		}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Sizing and view lookup happen only for newly inflated cells. Recycled cells get
			// their holder back from the tag.
			if (convertView == null) {
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.inc_favorites_banner_cell, parent, false);
	            
	            // задаем высоту ячейки
	            int width = (int)getActivity().getResources().getDimension(R.dimen.side_menu_width);
				int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.main_banners_padding);
				// The cell height is two thirds of the side menu width minus padding on both
				// sides. For example, 400 px with 20 px padding gives 360, and 360 × 2/3 = 240.
				width = width - 2*padding;
				
				double factor = 2.0f/3.0f;
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(width*factor)));
				
				// контейнер ячейки
				holder = new ViewHolder();
				
				View bannerView = convertView.findViewById(R.id.banner);
				View controlLayerView = convertView.findViewById(R.id.controlLayer);
				
				holder.titleView = (TextView)bannerView.findViewById(R.id.titleView);
				holder.descriptionView = (TextView)bannerView.findViewById(R.id.descriptionView);
				holder.preview = (ImageView)bannerView.findViewById(R.id.previewImage);
				holder.typeView = (ImageView)bannerView.findViewById(R.id.bannerType);
				holder.buttonRemove = controlLayerView.findViewById(R.id.buttonRemove);
				holder.buttonRemoveContainer = controlLayerView.findViewById(R.id.buttonRemoveContainer);
				
				bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(width*factor)));
				controlLayerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(width*factor)));
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.position = position;
			
			TextView titleView = holder.titleView;
			TextView descriptionView = holder.descriptionView;
			ImageView preview = holder.preview;
			ImageView typeView = holder.typeView;
			
			// No null check is needed here because the list asks for views only when getCount is
			// above zero, which requires a non-null cursor.
			if (mDataCursor.moveToPosition(position)) {
				String title = mDataCursor.getString(mDataCursor.getColumnIndex("title"));
				String previewUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("src"));
				String performer = mDataCursor.getString(mDataCursor.getColumnIndex("video_performer"));
				long type = mDataCursor.getLong(mDataCursor.getColumnIndex("type"));
				int typeResId = R.drawable.ic_banner_type_video;
				
				// Type 3 shows the title in the title view. Type 2 shows it in the description
				// view. Type 1 shows "performer - title" in the description view.
				if (type == 3L) {
					typeResId = R.drawable.ic_banner_type_biography;
	    			
					titleView.setText(title);
					titleView.setVisibility(View.VISIBLE);
	    			descriptionView.setVisibility(View.GONE);
	    			
	    		} else if (type == 2L) {
	    			typeResId = R.drawable.ic_banner_type_news;
	    			descriptionView.setText(title);
	    			titleView.setVisibility(View.GONE);
	    			descriptionView.setVisibility(View.VISIBLE);
	    		} else if (type == 1L) {
	    			typeResId = R.drawable.ic_banner_type_video;
	    			descriptionView.setText(performer + " - " + title);
	    			titleView.setVisibility(View.GONE);
	    			descriptionView.setVisibility(View.VISIBLE);
	    		}
				
				typeView.setImageResource(typeResId);
				
				// preview
				if (previewUrlShort == null) {
					preview.setVisibility(View.GONE);
				} else {
					preview.setVisibility(View.VISIBLE);
					String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
					mImageLoader.displayImage(previewUrl, preview, mImageLoaderOptions);
				}
			}
			
			
			// кнопка удалить
			final int pos = position;
			// A new listener is set on every bind so that a recycled cell always captures its
			// current row position.
			View.OnClickListener l = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mRemovedPosition = pos;
					updateRemovingState(true);
					AnalyticsHelper.sendEventRemoveFavorites();
					// Closing this cell makes the swipe view report onClosed for the same
					// position, which performs the database update.
					mSwipeListView.closeAnimate(pos);
				}
			};
			holder.buttonRemoveContainer.setOnClickListener(l);
			
			
			return convertView;
		}
    }
    
    /**
     * Caches the cell's looked-up views so that recycled cells skip findViewById. The position
     * field is rewritten on every bind.
     */
    private class ViewHolder {    		
    	public TextView titleView;
    	public TextView descriptionView;
		public ImageView preview;
		public ImageView typeView;
		public View buttonRemove;
		public View buttonRemoveContainer;
		public int position = -1;
    }
    
    private class FavoritesListAdapter extends ArrayAdapter<Integer> { 

	    public FavoritesListAdapter(ArrayList<Integer> items) {
	        super(items);
	    }
	    
	    @Override
		public long getItemId(int position) {
			// Integer.hashCode returns the value itself, so each id equals the stored number and
			// stays stable as long as the values are distinct.
			return getItem(position).hashCode();
		}
	        
	    @Override
		public boolean hasStableIds() {
			return true;
		}
	    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {    			
				convertView = getActivity().getLayoutInflater().inflate(R.layout.inc_big_rect_banner_cell, parent, false);
	        }
			
			View testCell = convertView.findViewById(R.id.testCell);
			
			TextView tv = (TextView)convertView.findViewById(R.id.numberView);
			
			testCell.setBackgroundColor(Color.parseColor("#440000ff"));
			// Shows the stored value plus one, so an item holding 0 is labelled "Number: 1".
			tv.setText("Number: "+String.valueOf(getItem(position)+1 ));
			
			return convertView;
		}	

    }
    
}
