/*
 * Shows one content item, a video (type 1), a news story (type 2) or an artist biography (type 3),
 * as a list: a header with title, preview image and ad, then detail cells picked by type, then the
 * item's comments. setupUi reads the fragment arguments and loads the item's row from the local
 * media resolver. If no local row exists, loadUnexistInfo fetches it through a command and
 * retrieveData repeats the local read. onResume registers content observers whose changes reload
 * comments, artist info and favourite state on background tasks, and starts remote comment paging;
 * onPause undoes that registration. DataAdapter maps the first mDetailItems.size() positions to
 * detail cells and every later position to a row of mDataCursor.
 */
package com.zenrera.europaplustv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenrera.common.adapters.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zenrera.common.tools.Log;
import com.zenrera.common.youtubeApi.YoutubePlayerViewActivity;
import com.zenrera.europaplustv.tool.AdMobBanner;
import com.zenrera.europaplustv.tool.Reachibility;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.AdditionalBannersView;
import com.zenrera.europaplustv.view.ArtistDescriptionView;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.view.CustomListView;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.CacheWebViewCommand;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetBiographieCommand;
import com.zenrera.europaplustv.work.commands.GetCommentsCommand;
import com.zenrera.europaplustv.work.commands.GetOneNewsCommand;
import com.zenrera.europaplustv.work.commands.GetVideoCommand;
import com.zenrera.europaplustv.work.commands.SendCommentCommand;
import com.zenrera.europaplustv.work.db.DatabaseConnection;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class BannerDetailsFragment extends EuropaPlusInTabFragment implements AdditionalBannersView.AdditionalBannersViewListener {
	/**
	 * Resource id used as the key for View.setTag(int, Object), which needs an id from the app's
	 * resources; CellItemController stores a comment author's homepage under it.
	 */
	private static final int VIEW_TAG_DATA = R.string.banner_controller_view_tag_data;
	private static final String TAG = BannerDetailsFragment.class.getSimpleName();
	
	/**
	 * Bundle keys read in setupUi: the id and type are stored as longs, the source as an int and
	 * the search query as a string; openInternalLink and onBanner write them for the fragments
	 * they open.
	 */
	public static final String BANNER_ID_ATTRIBUTE_KEY = "banner_id";
	public static final String BANNER_SEARCH_QUERY_ATTRIBUTE_KEY = "banner_search_query";
	public static final String BANNER_SOURCE_ATTRIBUTE_KEY = "banner_source_type";
	public static final String BANNER_TYPE_ATTRIBUTE_KEY = "banner_type";
	
	private boolean testFromArchiveLoaded;

	private ListView mListView;
	private AdditionalBannersView mArtistNewsVideosView;
	private AdditionalBannersView mTaggedNewsView;
	
	private RelativeLayout mAdViewContainer;
	
	private WebView mWebView;
	
	/**
	 * Set from each GetCommentsCommand result and read when scrolling stops, so paging only
	 * continues while the server reports more comments.
	 */
	private boolean mCanLoadMoreComments = false;
	/**
	 * Gate that allows one comment request at a time; updateRemoteFrom clears it and every
	 * callback path sets it again.
	 */
	private boolean mCanExecuteUpdateRemote = true;
	private View mFakeFooterView;
	private TextView mTitleBannerTextView;
	private CheckBox mFavoritesCheckBox;
	private ImageView mBannerPreviewImageView;
	private ArtistDescriptionView mArtistDescription;
	
	private DisplayImageOptions mImageLoaderOptions;
	private DisplayImageOptions mCommentImageLoaderOptions;
	
	private LoadDataTask mLoadDataTask;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	/**
	 * Comment rows for this item, newest first; replaced only on the UI thread in
	 * LoadDataTask.onPostExecute, which closes the previous cursor first.
	 */
	private Cursor mDataCursor;
	
	/**
	 * Ordered detail cells shown above the comments; its size is the adapter position where
	 * comment rows begin.
	 */
	private ArrayList<DetailItem> mDetailItems;
	
	/**
	 * Last values reported by onScroll, kept so onScrollStateChanged can decide on paging once the
	 * list is idle.
	 */
	private int mScrollFirstVisibleItem;
	private int mScrollVisibleItemCount;
	private int mScrollTotalItemCount;
	
	private long mBannerId;
	private boolean mInFavorites;
	
	/**
	 * Stays null until the local row is read; setupUi's offline branch and the no-row branch leave
	 * it null, and many methods below dereference it without a check.
	 */
	private ResponseParserObject.BannerInfo mBannerInfo;
	
	/**
	 * Set only for news (type 2) and biographies (type 3), so only those items get a web view URL.
	 */
	private String mWebViewUrl = null;
	
	private ArrayList<ResponseParserObject.Genre> mGenres = null;
	private ArrayList<ResponseParserObject.Disc> mDiscs = null;

	private EditText mCommentEditText;

	private TextView mLikesCountBadgeTextView2;
	private TextView mLikesCountBadgeTextView;
	/**
	 * Adapter position of the create-comment cell, recorded when that cell is first inflated and
	 * used by the keyboard listener to scroll to it.
	 */
	private int mCommentEditCellIdx = 0;
	private View mCreateCommentContainer;
	private Button mCommentSendButton;
	
	/**
	 * Selects the provider URI for every local query: 1 banners, 2 search results, 3 additional
	 * banners, 4 favourites; setupUi defaults it to 1.
	 */
	private int mBannerSourceType;
	private String mSavedSearchQuery = null;

	/**
	 * Optional type filter taken from the arguments; 0 means no filter, and loadUnexistInfo also
	 * uses it to choose which remote command to run.
	 */
	private long mTempBannerType = 0;
	
	/**
	 * False only for videos; it picks the dark or light layouts, colours and provider icons
	 * throughout the adapter.
	 */
	private boolean mUseLightTheme = true;
	/**
	 * Cleared when setupUi finds no connection; onResume and onPause then skip all registration,
	 * so the two stay paired.
	 */
	private boolean mIsInternetConnectionAvailable = true;
	private LayoutInflater mLayoutInflater = null;
	
	/**
	 * When an EditText has focus and a down touch lands outside it, hides the keyboard and moves
	 * focus to the list, consuming the touch only if the keyboard was showing.
	 */
	private MainActivity.FragmentOnTouchListener mTouchDispatchListener = new MainActivity.FragmentOnTouchListener() {
		
		@Override
		public boolean onTouch(MotionEvent ev) {
			boolean result = false;
			if ((getBaseActivity() == null) || !isAdded()) return result;
			
			View view = getActivity().getCurrentFocus();
			if (view instanceof EditText) {
				View w = getActivity().getCurrentFocus();
		        int scrcoords[] = new int[2];
		        w.getLocationOnScreen(scrcoords);
		        // Turns raw screen coordinates into the focused view's parent coordinates: raw
		        // minus the view's screen origin plus its left or top. With left 16 and screen x
		        // 16, a raw x of 10 gives 10, which is left of 16 and so outside.
		        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
		        float y = ev.getRawY() + w.getTop() - scrcoords[1];
			        
		        // Only the left, top and bottom edges are tested, so a touch to the right of the
		        // field counts as inside.
		        if (ev.getAction() == MotionEvent.ACTION_DOWN && 
		        		(x < w.getLeft() || y < w.getTop() || y > w.getBottom())) {
		        	if (mKeyboardShowed) {
	        			hideKeyboard(mCommentEditText);
	        			mListView.requestFocus();
			        } else {
			        	// With no keyboard on screen the touch is not consumed and reaches the
			        	// views normally.
			        	return false;
			        }
		        	return true;
		        }
			}
			return false;
		}
	};
	
	

	/**
	 * Written by the layout listener and read by the touch listener and the create-comment cell.
	 */
	private boolean mKeyboardShowed = false;

	/**
	 * Last measured height difference, so the fullscreen switch runs only when the difference
	 * changes, not on every layout pass.
	 */
	private int mPrevLayoutHeightDiff = 0;
	
	/**
	 * Infers whether the soft keyboard is open by comparing the root view height with the visible
	 * window frame; this works because setupUi sets SOFT_INPUT_ADJUST_RESIZE.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mContainerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			if ((mView != null) && (MainActivity.getInstance() != null)) {
				Rect r = new Rect();

		        mView.getWindowVisibleDisplayFrame(r);

		        // Example: root height 1920 and visible frame from 0 to 1100 give 820, read as
		        // keyboard open; a frame from 75 to 1920 gives 75, read as closed.
		        int heightDiff = mView.getRootView().getHeight() - (r.bottom - r.top);
		        if (heightDiff != mPrevLayoutHeightDiff) {
		        	mPrevLayoutHeightDiff = heightDiff;
		        	if (heightDiff > 100) { //NOTE: if more than 100 pixels, its probably a keyboard...
			        	// The bottom layer is hidden and the flag set only when
			        	// setContentFullscreen returns true.
			        	if (MainActivity.getInstance().setContentFullscreen(true)) {
			        		MainActivity.getInstance().getBottomSlidingLayer().setVisibility(View.GONE);
			        		mKeyboardShowed = true;
			        		// If the keyboard opened while focus was not in an EditText, focus is
			        		// moved to the comment field and the list is scrolled to its cell
			        		// after the next layout.
			        		View focusedView = getActivity().getCurrentFocus();
			        		if (!(focusedView instanceof EditText)) {
			        			if (mCommentEditText != null) {
			        				mCommentEditText.requestFocus();
			        				mListView.post(new Runnable() {
										
										@Override
										public void run() {
											// For videos the stored adapter index is shifted by
											// one before setSelection, since list position 0 is
											// taken by the header view; other types use the index
											// unchanged.
											int selection = mCommentEditCellIdx;
											if (mBannerInfo.type == 1) {
												selection += 1;
											}
											mListView.setSelection(selection);
										}
									});
			        			}
			        		}
			        	} 
			        } else{
			             // Ok now we know the keyboard is down...
			        	if (MainActivity.getInstance().setContentFullscreen(false)) {
			        		mKeyboardShowed = false;
			        		MainActivity.getInstance().getBottomSlidingLayer().setVisibility(View.VISIBLE);
			        	}
			        }
		        }
			}
		}
	};
	
	/**
	 * Used to re-post the send-button sizing step until the comment field has been laid out.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Each observer is built with its own Handler, so onChange is delivered on the thread that
	 * created the fragment; this one reloads the comment cursor when the comments URI changes.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		
		@Override
		public void onChange(boolean selfChange) {
			updateContentData();
		}
	};

	/**
	 * Registered only for biographies; reloads genres and discs whenever the artist info URI
	 * reports a change.
	 */
	private ContentObserver mArtistDescriptionObserver = new ContentObserver(new Handler()) {
		
		@Override
		public void onChange(boolean selfChange) {
			updateArtistDescriptionData();
		}
	};
	
	/**
	 * Keeps the favourites checkbox in step when the favourites URI changes, whether the change
	 * came from this screen or elsewhere.
	 */
	private ContentObserver mFavoritesObserver = new ContentObserver(new Handler()) {
		
		@Override
		public void onChange(boolean selfChange) {
			updateInFavoritesData();
		}
	};
	
	/**
	 * One shared click handler for every comment row; the row's tag says which homepage to open.
	 */
	private CellItemController mCellItemController = new CellItemController();
	
	private TextWatcher mCommentTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}
		
		// Input made only of spaces trims to length 0 and keeps the send button hidden.
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString().trim();
			mCommentSendButton.setVisibility((text.length() > 0) ? View.VISIBLE : View.GONE);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent; the inflater is kept because the adapter
		// inflates every cell with it.
		mView = inflater.inflate(R.layout.fragment_banner_details, null, false);
		mLayoutInflater = inflater;
		
		setupUi(mView, savedInstanceState);
		
		return mView;
	}
	
	@Override
	public void onResume() {
		// Runs only when setupUi found a connection. It requests the first comment page, reloads
		// the local comment cursor and, for biographies, refreshes artist data, then adds the
		// touch and layout listeners that onPause removes.
		super.onResume();
		
		if (mIsInternetConnectionAvailable) {
			attachReceiver();
			
			// mBannerInfo is null when the item was not stored locally; loadUnexistInfo's success
			// callback repeats these steps once the row exists.
			if (mBannerInfo != null) {
				updateRemoteFrom(0);
			}
			
			updateContentData();
			
			if (mBannerInfo != null && mBannerInfo.type == 3) {
				updateArtistDescriptionData();
				updateRemoteArtistDescription();
			}
			
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().registerFragmentOnTouchListener(mTouchDispatchListener);
			}
			mView.getViewTreeObserver().addOnGlobalLayoutListener(mContainerLayoutListener);
		}
	}
	
	@Override
	public void onPause() {
		// Mirrors onResume under the same connection check so each registration is undone exactly
		// once.
		super.onPause();
		
		if (mIsInternetConnectionAvailable) {
			deattachReceiver();
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().unregisterFragmentOnTouchListener(mTouchDispatchListener);
			}
			// API 16 added removeOnGlobalLayoutListener; older releases only offer
			// removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mView.getViewTreeObserver().removeOnGlobalLayoutListener(mContainerLayoutListener);
			} else {
				mView.getViewTreeObserver().removeGlobalOnLayoutListener(mContainerLayoutListener);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Runs for every item type and also when the screen opened offline.
		Connection.getPrefs().incrementCountViewedNews();
		
		if (mWebView != null) {
			try {
				mWebView.setVisibility(View.INVISIBLE);
				mWebView.setWebViewClient(null);
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				// The web view is detached, freed and destroyed only below KitKat; on newer
				// releases it is hidden and loses its client.
				if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
					ViewGroup webviewParent = (ViewGroup) mWebView.getParent();
					if (webviewParent != null) {
						webviewParent.removeView(mWebView);
					}
					
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
						mWebView.freeMemory();
					}
					
					mWebView.destroy();
				}
			} catch (NullPointerException ex) {
				Log.d("BannerDetails", "WebView destroyed in process free!");
			}			
		}

		// Hides the keyboard through the focused view's window token; with no focused view the
		// lookup throws and the exception is swallowed.
		if ((MainActivity.getInstance() != null) && (getBaseActivity() != null)) {
			MainActivity.getInstance().getSlidingMenu().clearIgnoredViews();
			try {
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(getActivity().getWindow()
						.getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The query passed under BANNER_SEARCH_QUERY_ATTRIBUTE_KEY, or null when none was given.
	 */
	public String getSavedSearchQuery() {
		return mSavedSearchQuery;
	}

	/**
	 * Builds the screen once. Offline it only shows the status container. Online it reads the
	 * arguments, queries the local row, fills mBannerInfo, mDetailItems and mWebViewUrl, sets the
	 * header and theme, or starts a remote fetch when no row exists.
	 */
	private void setupUi(View view, Bundle savedInstanceState) {
		super.setupUI(view, savedInstanceState);
		
		// Without a connection nothing else is set up: no adapter, no mBannerInfo and no listeners
		// later.
		if (!Reachibility.isInternetConnectionAvailable()) {
			mIsInternetConnectionAvailable = false;
			mView.findViewById(R.id.statusContainer).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.listView).setVisibility(View.GONE);
		} else {
			if (getBaseActivity() != null) { 
				// ADJUST_RESIZE makes the window shrink when the keyboard opens, which is the
				// change mContainerLayoutListener measures.
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
			
			mDetailItems = new ArrayList<DetailItem>();
			mBannerSourceType = 1;
			
			Bundle arguments = getArguments();
			if (arguments != null) {
				if (arguments.containsKey(BANNER_ID_ATTRIBUTE_KEY)) {
					mBannerId = arguments.getLong(BANNER_ID_ATTRIBUTE_KEY);
				}
				if (arguments.containsKey(BANNER_SOURCE_ATTRIBUTE_KEY)) {
					mBannerSourceType = arguments.getInt(BANNER_SOURCE_ATTRIBUTE_KEY);
				}
				if (arguments.containsKey(BANNER_TYPE_ATTRIBUTE_KEY)) {
					mTempBannerType = arguments.getLong(BANNER_TYPE_ATTRIBUTE_KEY);
				}
				if (arguments.containsKey(BANNER_SEARCH_QUERY_ATTRIBUTE_KEY)) {
					mSavedSearchQuery = arguments.getString(BANNER_SEARCH_QUERY_ATTRIBUTE_KEY);
				}
			}
			
			// Preview images skip the memory cache but are cached on disk; RGB_565 uses 2 bytes
			// per pixel instead of 4 for ARGB_8888.
			mImageLoaderOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.banner_preview_loading_image)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
			// Avatars are also cached in memory, since the same authors appear in many comment
			// rows.
			mCommentImageLoaderOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_profile_default_avatar)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
			mListView = (ListView) mView.findViewById(R.id.listView);
			((CustomListView) mListView).setShouldPreventParentTouches(false);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Paging needs the list to have scrolled past its first item. When the last
					// visible position reaches the total, the next page starts at the cursor's row
					// count. Example: first 10, visible 6, total 16 gives 16 >= 16, so with 20
					// comments loaded the request uses offset 20.
					if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (mScrollFirstVisibleItem > 0)) {
						if (mCanLoadMoreComments) {
							boolean needLoadMore = ((mScrollFirstVisibleItem + mScrollVisibleItemCount) >= mScrollTotalItemCount);
							if (needLoadMore && (mDataCursor != null)) {
								updateRemoteFrom(mDataCursor.getCount());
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
			
			mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
				}
			});
			// Header holding the ad container, the title and the news preview image.
			int resource = R.layout.inc_details_header;
			View headerView = mLayoutInflater.inflate(resource, null, false);
			
			mAdViewContainer = (RelativeLayout) headerView.findViewById(R.id.adViewRelativeLayout);
			mTitleBannerTextView = (TextView) headerView.findViewById(R.id.bannerTitleTextView);
			
			mBannerPreviewImageView = (ImageView) headerView.findViewById(R.id.bannerPreviewImageView);
			Point displaySize = Utils.getDeviceDisplaySize(getActivity());
			int w = displaySize.x;
			w += 0;
			// Preview height is two thirds of the display width: 1080 pixels wide gives 720 pixels
			// high.
			mBannerPreviewImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (w * (2/3.f)))); 
			
			mListView.addHeaderView(headerView);
			
			// An unlisted source type leaves uri null, and that null is passed to the query below.
			Uri uri = null;
			switch (mBannerSourceType) {
				case 1:
					uri = MediaProvider.URI_BANNERS;
					break;
				case 2:
					uri = MediaProvider.URI_SEARCH_BANNERS;
					break;
				case 3:
					uri = MediaProvider.URI_ADDITIONAL_BANNERS;
					break;
				case 4:
					uri = MediaProvider.URI_FAVORITES;
					break;
			}
			Connection.AbsMediaResolver mr = Connection.getMediaResolver();
			// The id, and the type when one was passed, select the row; the same clause is rebuilt
			// in retrieveData and updateInFavoritesData.
			String where = "identifier=" + mBannerId;
			if (mTempBannerType != 0) {
				where += " AND type=" + mTempBannerType;
			}
			// Nine columns; the last is a subquery counting favourites rows with this identifier
			// and isRemoved=0, read at index 8 as the favourite flag.
			Cursor c = mr.query(uri, new String[] {
					"identifier",
					"title", 
					"src",
					"type",
					"video_path",
					"artist_provenience",
					"likes",
					"video_performer",
					"(SELECT COUNT(*) FROM favorites WHERE identifier=" + mBannerId + " AND isRemoved=0)"
				}, 
				where, 
				null, 
				null);
			
			// Three outcomes: a row builds the screen, an empty cursor starts the remote fetch,
			// and a null cursor does neither, leaving only the theme applied.
			if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
				String title = c.getString(1);
				String previewUrlShort = c.getString(2);
				long type = c.getLong(3);
				String videoPath = c.getString(4);
				String provenience = c.getString(5);
				long likes = c.getLong(6);
				String videoPerformer = c.getString(7);
				boolean inFavorites = c.getLong(8) > 0;
				
				mBannerInfo = new ResponseParserObject.BannerInfo();
				mBannerInfo.title = title;
				mBannerInfo.previewUrl = previewUrlShort;
				mBannerInfo.type = type;
				mBannerInfo.videoPath = videoPath;
				mBannerInfo.artistProvenience = provenience;
				mBannerInfo.likes = likes;
				mBannerInfo.videoPerformer = videoPerformer;
				Log.i("BannerDetails", "Open page: type= "+type+", id= "+mBannerId);
				// Cell order by type. Video: video preview, create comment. News: web description,
				// tagged news, create comment. Biography: artist description, web description,
				// artist news and videos, create comment. Any other type: web description, create
				// comment. Ads are added only for news and biographies.
				if (type == 3) {
					initAdView(getResources().getString(R.string.banner_ad_unit_id_biography_item_header));
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_ARTIST_DESCRIPTION));
				}
				if (type != 1) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_WEB_VIEW_DESCRIPTION));
				}
				if (type == 2) {
					initAdView(getResources().getString(R.string.banner_ad_unit_id_news_item_header));
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_TAGGED_NEWS));
				}
				if (type == 1) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_VIDEO_PREVIEW));
				}
				if (type == 3) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_ARTIST_NEWS_VIDEOS));
				}
				mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_CREATE_COMMENT));
				
				// The URL is the base plus the id, then width, height and, on KitKat and later, a
				// version, all joined with '&'. Example on a 1080x1920 KitKat device: base + id +
				// "&width=1080&height=1920&version=2".
				if (type == 2) {
					mWebViewUrl = CommonDefs.toBackendUrl(CommonDefs.NEWS_DESCRIPTION_BASE_URL)+mBannerId;
				}
				if (type == 3) {
					mWebViewUrl = CommonDefs.toBackendUrl(CommonDefs.BIO_DESCRIPTION_BASE_URL)+mBannerId;
				}
				if (mWebViewUrl != null) {
					mWebViewUrl += "&width=" + displaySize.x;
					mWebViewUrl += "&height=" + displaySize.y;
					
		            boolean t = false;
		            if (Utils.isApiLevelSupported(Build.VERSION_CODES.KITKAT) || t) {
		            	mWebViewUrl += "&version=2";
		            }
				}
				
				// Videos show "performer - title" on the dark theme; every other type shows the
				// title on the light theme.
				if (type == 1) {
					mTitleBannerTextView.setText(videoPerformer + " - " +title);
					mUseLightTheme = false;
				} else{
					mTitleBannerTextView.setText(title);
					mUseLightTheme = true;
				}
				// Only news shows the header preview, and only when src is not null.
				if (type == 2) {
					mBannerPreviewImageView.setVisibility(View.VISIBLE);
					if (previewUrlShort == null) {
						mBannerPreviewImageView.setVisibility(View.GONE);
					} else {
						mBannerPreviewImageView.setVisibility(View.VISIBLE);
						String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
						mImageLoader.displayImage(previewUrl, mBannerPreviewImageView, mImageLoaderOptions);
					}
				} else {
					mBannerPreviewImageView.setVisibility(View.GONE);
				}
				Log.i("VideoView", "WebView url= "+mWebViewUrl);
				
				// The checkbox normally does not exist yet; the create-comment cell reads
				// mInFavorites when it is first built.
				mInFavorites = inFavorites;
				if (mFavoritesCheckBox != null) {
					mFavoritesCheckBox.setChecked(mInFavorites);
				}
				
				// Each type sends two read events with the same title; a video's title includes
				// its performer.
				if (type == 2) {
					AnalyticsHelper.sendEventReadNews(mBannerInfo.title);
					AnalyticsHelper.sendEventReadArtistNews(mBannerInfo.title);
				} else if (type == 1) {
					AnalyticsHelper.sendEventReadVideo(videoPerformer + " - " +title);
					AnalyticsHelper.sendEventReadArtistVideo(videoPerformer + " - " +title);
				} else if (type == 3) {
					AnalyticsHelper.sendEventReadBiography(mBannerInfo.title);
					AnalyticsHelper.sendEventReadArtistBiography(mBannerInfo.title);
				}
			} else if ((c != null) && (c.getCount() == 0)) {
				if (mTempBannerType == 1) {
					mUseLightTheme = false;
				} else {
					mUseLightTheme = true;
				}
				loadUnexistInfo();
			}
			// Runs for every outcome of the query, so the theme is always set.
			applyTheme();
			
			// The cursor is closed here after all its values have been copied into fields.
			if ((c != null) && !c.isClosed()) {
				c.close();
			}
		}
	}
	
	/**
	 * Creates a full-width, auto-height AdMob view in the header container. AdMobBanner receives
	 * CommonDefs.ADMOB_BANNER_ENABLED with the view, and resume is called on it at once.
	 */
	private void initAdView(String adUnitId) {
		AdView adView  = new AdView(getActivity());
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
		if (mAdViewContainer != null) {
			mAdViewContainer.addView(adView);
			AdMobBanner adBanner = new AdMobBanner(CommonDefs.ADMOB_BANNER_ENABLED, adView);
			adBanner.resume();
		} 
	}

	/**
	 * Sets the title colour and the root background from mUseLightTheme; called once from setupUi.
	 */
	private void applyTheme() {
		int titleColor = getActivity().getResources().getColor(mUseLightTheme 
				? R.color.banner_details_title_color : R.color.banner_details_title_color_dark_theme);
		mTitleBannerTextView.setTextColor(titleColor);
		
		View rootContainer = mView.findViewById(R.id.rootContainer);
		rootContainer.setBackgroundResource(mUseLightTheme 
				? R.color.tabs_background_light_gray_color : R.color.tabs_background_black_color);
	}
	
	/**
	 * Repeats setupUi's local read after a remote fetch has stored the row. It adds no ads and
	 * leaves the theme alone, and it appends to mDetailItems, which is still empty because the
	 * no-row branch added nothing.
	 */
	private void retrieveData() {
		if (isAdded() && (getBaseActivity() != null)) {
			Uri uri = null;
			switch (mBannerSourceType) {
				case 1:
					uri = MediaProvider.URI_BANNERS;
					break;
				case 2:
					uri = MediaProvider.URI_SEARCH_BANNERS;
					break;
				case 3:
					uri = MediaProvider.URI_ADDITIONAL_BANNERS;
					break;
				case 4:
					uri = MediaProvider.URI_FAVORITES;
					break;
			}
			Connection.AbsMediaResolver mr = Connection.getMediaResolver();
			String where = "identifier=" + mBannerId;
			if (mTempBannerType != 0) {
				where += " AND type=" + mTempBannerType;
			}
			Cursor c = mr.query(uri, new String[] {
					"identifier",
					"title", 
					"src",
					"type",
					"video_path",
					"artist_provenience",
					"likes",
					"video_performer",
					"(SELECT COUNT(*) FROM favorites WHERE identifier=" + mBannerId + " AND isRemoved=0)"
				}, 
				where, 
				null, 
				null);
			
			if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
				String title = c.getString(1);
				String previewUrlShort = c.getString(2);
				long type = c.getLong(3);
				String videoPath = c.getString(4);
				String provenience = c.getString(5);
				long likes = c.getLong(6);
				String videoPerformer = c.getString(7);
				boolean inFavorites = c.getLong(8) > 0;
				
				mBannerInfo = new ResponseParserObject.BannerInfo();
				mBannerInfo.title = title;
				mBannerInfo.previewUrl = previewUrlShort;
				mBannerInfo.type = type;
				mBannerInfo.videoPath = videoPath;
				mBannerInfo.artistProvenience = provenience;
				mBannerInfo.likes = likes;
				mBannerInfo.videoPerformer = videoPerformer;
				Log.i("BannerDetails", "Open page: type= "+type+", id= "+mBannerId);
				if (type == 3) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_ARTIST_DESCRIPTION));
				}
				if (type != 1) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_WEB_VIEW_DESCRIPTION));
				}
				if (type == 2) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_TAGGED_NEWS));
				}
				if (type == 1) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_VIDEO_PREVIEW));
				}
				if (type == 3) {
					mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_ARTIST_NEWS_VIDEOS));
				}
				mDetailItems.add(new DetailItem(DetailItem.CELL_TYPE_CREATE_COMMENT));
				
				if (type == 2) {
					mWebViewUrl = CommonDefs.toBackendUrl(CommonDefs.NEWS_DESCRIPTION_BASE_URL)+mBannerId;
				}
				if (type == 3) {
					mWebViewUrl = CommonDefs.toBackendUrl(CommonDefs.BIO_DESCRIPTION_BASE_URL)+mBannerId;
				}
				if (mWebViewUrl != null) {
					// The display size is read again here because setupUi's local value is not
					// kept.
					Point displaySize = Utils.getDeviceDisplaySize(getActivity());
					mWebViewUrl += "&width=" + displaySize.x;
					mWebViewUrl += "&height=" + displaySize.y;
					
		            if (Utils.isApiLevelSupported(Build.VERSION_CODES.KITKAT)) {
		            	mWebViewUrl += "&version=2";
		            }
				}
				
				if (type == 1) {
					mTitleBannerTextView.setText(videoPerformer + " - " +title);
				} else{
					mTitleBannerTextView.setText(title);
				}
				if (type == 2) {
					mBannerPreviewImageView.setVisibility(View.VISIBLE);
					if (previewUrlShort == null) {
						mBannerPreviewImageView.setVisibility(View.GONE);
					} else {
						mBannerPreviewImageView.setVisibility(View.VISIBLE);
						String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, previewUrlShort);
						mImageLoader.displayImage(previewUrl, mBannerPreviewImageView, mImageLoaderOptions);
					}
				} else {
					mBannerPreviewImageView.setVisibility(View.GONE);
				}
				
				mInFavorites = inFavorites;
				if (mFavoritesCheckBox != null) {
					mFavoritesCheckBox.setChecked(mInFavorites);
				}
				
				if (type == 2) {
					AnalyticsHelper.sendEventReadNews(mBannerInfo.title);
					AnalyticsHelper.sendEventReadArtistNews(mBannerInfo.title);
				} else if (type == 1) {
					AnalyticsHelper.sendEventReadVideo(videoPerformer + " - " +title);
					AnalyticsHelper.sendEventReadArtistVideo(videoPerformer + " - " +title);
				} else if (type == 3) {
					AnalyticsHelper.sendEventReadBiography(mBannerInfo.title);
					AnalyticsHelper.sendEventReadArtistBiography(mBannerInfo.title);
				}
			} 
			
			if ((c != null) && !c.isClosed()) {
				c.close();
			}
		}
	}
	
	/**
	 * Re-reads only the favourites subquery for this item and updates mInFavorites and the
	 * checkbox if it exists; called from mFavoritesObserver.
	 */
	private void updateInFavoritesData() {
		Uri uri = null;
		switch (mBannerSourceType) {
			case 1:
				uri = MediaProvider.URI_BANNERS;
				break;
			case 2:
				uri = MediaProvider.URI_SEARCH_BANNERS;
				break;
			case 3:
				uri = MediaProvider.URI_ADDITIONAL_BANNERS;
				break;
			case 4:
				uri = MediaProvider.URI_FAVORITES;
				break;
		}
		Connection.AbsMediaResolver mr = Connection.getMediaResolver();
		String where = "identifier=" + mBannerId;
		if (mTempBannerType != 0) {
			where += " AND type=" + mTempBannerType;
		}
		Cursor c = mr.query(uri, new String[] {
				"identifier",
				"(SELECT COUNT(*) FROM favorites WHERE identifier=" + mBannerId + " AND isRemoved=0)"
			}, 
			where, 
			null, 
			null);
		
		if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
			mInFavorites = c.getLong(1) > 0;
			if (mFavoritesCheckBox != null) {
				mFavoritesCheckBox.setChecked(mInFavorites);
			}
		}
		
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
	}

	@Override
	protected int getBackLogoId() {
		return R.drawable.top_bar_back_button_background;
	}
	
	@Override
	protected boolean shouldShowFavoritesButton() {
		return false;
	}
	
	@Override
	protected boolean isSlidingMenuSlidingEnabled() {
		return true;
	}

	@Override
	protected boolean shouldSupportSaveView() {
		return false;
	}

	/**
	 * The list of this screen is returned to the base fragment class.
	 */
	@Override
	protected ListView getRootListView() {
		return mListView;
	}

	/**
	 * True when the screen was opened from search results, the source type that uses
	 * URI_SEARCH_BANNERS.
	 */
	public boolean isShowSearchResultBanner() {
		return mBannerSourceType == 2;
	}
	
	/**
	 * Receives clicks from the cell buttons wired in DataAdapter; any other id goes to the base
	 * class.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.videoPlayButton:
				if ((getBaseActivity() != null) && isAdded()
						&& (mBannerInfo.videoPath != null)) {
					String videoUrl = Utils.buildImageUrl(
							CommonDefs.IMAGES_BASE_URL, mBannerInfo.videoPath);
					if (videoUrl.contains("http://img.youtube.com/") 
							|| videoUrl.contains("youtube://")) {
						String youtube_code = Utils.getYoutubeCode("youtube://", videoUrl);
						Intent i = new Intent(getActivity(), YoutubePlayerViewActivity.class);
						
						// For a playlist code such as "x?list=PL1", the text after the first '='
						// ("PL1") becomes the code and the list flag is set.
						if (youtube_code.contains("?list")) {
							youtube_code = youtube_code.split("=")[1];
							i.putExtra(YoutubePlayerViewActivity.YOUTUBE_VIDEO_LIST_TYPE, true);
						}
							
							
						i.putExtra(
								YoutubePlayerViewActivity.YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY,
								youtube_code);
						getActivity().startActivity(i);
					} else {
						Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
						i.putExtra(
								VideoPlayerActivity.VIDEO_URL_ATTRIBUTE_KEY,
								videoUrl);
						getActivity().startActivity(i);
					}
				}
				break;
			case R.id.checkboxFavorites:
				// The checkbox has already toggled when the click arrives; its new state is
				// written, and any exception reverts it to the state it had before the click.
				final boolean checked = mFavoritesCheckBox.isChecked();
				try {
					DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
					if (database.ready()) {
						database.getUpdater().updateFavoritesState(mFavoritesCheckBox.isChecked(), mBannerId, mBannerSourceType);
						if (mFavoritesCheckBox.isChecked()) {
							AnalyticsHelper.sendEventAddFavorites();
						} else {
							AnalyticsHelper.sendEventRemoveFavorites();
						}
					}
				} catch (SQLiteDiskIOException e) {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().showSqliteDiscIOError(true);
					}
					mFavoritesCheckBox.setChecked(!checked);
				} catch (SQLiteFullException e) {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().showSqliteFullError(true);
					}
					mFavoritesCheckBox.setChecked(!checked);
				} catch (SQLiteException e) {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().showSqliteError(true);
					}
					mFavoritesCheckBox.setChecked(!checked);
				} catch (Exception e) {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().showSqliteError(true);
					}
					mFavoritesCheckBox.setChecked(!checked);
				}
				
				break;
			case R.id.buttonShare: 
				if (MainActivity.getInstance() != null) {
					// Sharing goes through MainActivity by type; videos also pass the performer.
					if (mBannerInfo.type == 2) {
						MainActivity.getInstance().shareNews(mBannerInfo.title, mBannerId);
					} else if (mBannerInfo.type == 3) {
						MainActivity.getInstance().shareBio(mBannerInfo.title, mBannerId);
					} else if (mBannerInfo.type == 1) {
						MainActivity.getInstance().shareVideo(mBannerInfo.title, mBannerInfo.videoPerformer, mBannerId);
					}
				}
				break;
			// Both like buttons in the create-comment cell share one handler.
			case R.id.buttonLike:
			case R.id.buttonLike2:
				addLike();
				break;
			case R.id.buttonSendComment:
				checkAndSendComment();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	/**
	 * The artist-info observer is registered only for biographies; deattachReceiver checks the
	 * same condition when unregistering.
	 */
	private void attachReceiver() {
		Connection.getContentResolver().registerContentObserver(MediaProvider.URI_COMMENTS, true, mObserver);
		if (mBannerInfo != null && mBannerInfo.type == 3) {
			Connection.getContentResolver().registerContentObserver(MediaProvider.URI_ARTIST_ADDITIONAL_INFO, true, mArtistDescriptionObserver);
		}
		Connection.getContentResolver().registerContentObserver(MediaProvider.URI_FAVORITES, true, mFavoritesObserver);
	}
	
	private void deattachReceiver() {
		Connection.getContentResolver().unregisterContentObserver(mObserver);
		Connection.getContentResolver().unregisterContentObserver(mFavoritesObserver);
		if (mBannerInfo != null && mBannerInfo.type == 3) {
			Connection.getContentResolver().unregisterContentObserver(mArtistDescriptionObserver);
		}
	}
	
	/**
	 * The first call creates the adapter; later calls refresh it. Because of the header view,
	 * getAdapter returns a HeaderViewListAdapter, which is unwrapped to reach the adapter that can
	 * be notified.
	 */
	private void updateContent() {
		if (isAdded() && (getBaseActivity() != null))  {
			if (mListView.getAdapter() != null) {
				ListAdapter adapter = mListView.getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				} else {
					mListView.invalidateViews();
				}
			} else {
		        // DataAdapter is wrapped in SwingBottomInAnimationAdapter, which must be given the
		        // list before the adapter is set.
		        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new DataAdapter());
		        swingBottomInAnimationAdapter.setAbsListView(mListView);
		        mListView.setAdapter(swingBottomInAnimationAdapter);
			}
		}
	}
	
	/**
	 * Pushes provenience, genres and discs into the artist cell and hides its photo when there is
	 * no preview URL; does nothing until that cell exists.
	 */
	private void updateAdditionalInfo() {
		if ((mArtistDescription != null) && isAdded() && (getBaseActivity() != null)) {
			mArtistDescription.updateContent(mBannerInfo.artistProvenience, mGenres, mDiscs, getActivity());
			if (mBannerInfo.previewUrl == null) {
				mArtistDescription.getPhotoView().setVisibility(View.GONE);
			} else {
				mArtistDescription.getPhotoView().setVisibility(View.VISIBLE);
				String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, mBannerInfo.previewUrl);
				mImageLoader.displayImage(previewUrl, mArtistDescription.getPhotoView(), mImageLoaderOptions);
			}
		}
	}
	
	/**
	 * Pages of comments are requested 20 at a time.
	 */
	private void updateRemoteFrom(int offset) {
		updateRemoteFrom(offset, 20);
	}
	
	private void updateRemoteFrom(int offset, int limit) {
		// Calls made while a request is in flight are dropped, not queued. A scroll during
		// onResume's first request does nothing.
		if (mCanExecuteUpdateRemote) {
			mCanExecuteUpdateRemote = false;
			GetCommentsCommand cmd = new GetCommentsCommand(offset, limit, mBannerId, (int) mBannerInfo.type);
			CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
				
				@Override
				public void commandSucceeded(CommandBase command) {
					// The command's flag decides whether idle scrolling keeps asking for pages;
					// the cursor is reloaded by mObserver, not here.
					mCanLoadMoreComments = ((GetCommentsCommand) command).isCanLoadMore();
					mCanExecuteUpdateRemote = true;
				}
				
				@Override
				public void commandFailed(CommandBase command) {
					mCanExecuteUpdateRemote = true;
					if (MainActivity.getInstance() != null) {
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
	
	/**
	 * The success callback is empty; the artist cell updates only when mArtistDescriptionObserver
	 * sees the artist info URI change.
	 */
	private void updateRemoteArtistDescription() {
		GetBiographieCommand cmd = new GetBiographieCommand(mBannerId, false);
		CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
			
			@Override
			public void commandSucceeded(CommandBase command) {
				
			}
			
			@Override
			public void commandFailed(CommandBase command) {
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().handleCommandError(command.getError());
				}
			}
			
			@Override
			public void commandCancelled(CommandBase command) {
				
			}
		};
		cmd.setCallback(callback);
		CommandManager.sharedManager().sendCommand(cmd, true);
	}
	
	/**
	 * At most one LoadDataTask runs at a time; the task clears the field in onPostExecute, and
	 * calls made before then are dropped.
	 */
	private void updateContentData() {
		if (mLoadDataTask == null) {
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.execute();
		}
	}

	/**
	 * Unlike the comment loader, each call starts a new task, so observer bursts can run several
	 * at once.
	 */
	private void updateArtistDescriptionData() {
		new BioInfoLoadDataTask().execute();
	}
	
	/**
	 * Writes the current page as a web archive into a folder under external storage, creating the
	 * folder first; any exception is logged.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void saveArchive(String fileName){
		try{
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File (sdCard.getAbsolutePath() + "/EuropaPlusTV/");
			if(!dir.exists()){
				dir.mkdirs();
			}
	
			Log.d("BannerDetatils", "Saving webview archive: "+dir.toString()+File.separator+fileName);
			
				mWebView.saveWebArchive(dir.toString()+File.separator+fileName);
	
		}
		catch(Exception e){
			Log.e(e);
		}
	}
	
	/**
	 * Caches mWebViewUrl into the favourites cache directory under a file name from
	 * Utils.getStringMd5 of that URL; results are only logged.
	 */
	private void saveWebView() {
		File cacheDir = Connection.getFavoritesCacheDir();
		File cacheFile = new File(cacheDir, Utils.getStringMd5(mWebViewUrl));
		CacheWebViewCommand cmd = new CacheWebViewCommand(mWebViewUrl, cacheFile.getAbsolutePath());
		CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
			
			@Override
			public void commandSucceeded(CommandBase command) {
				Log.d("BannerDetatils", "WebView cached!");
			}
			
			@Override
			public void commandFailed(CommandBase command) {
				Log.d("BannerDetatils", "WebView cache error!");
			}
			
			@Override
			public void commandCancelled(CommandBase command) {
				
			}
		};
		cmd.setCallback(callback);
		CommandManager.sharedManager().sendCommand(cmd, true);
	}
	
	/**
	 * A bare text/plain ACTION_SEND intent with no extras.
	 */
	private Intent getShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");		
		return intent;
	}
	
	/**
	 * Likes go through MainActivity; on success the count is re-read from the local row, and
	 * failure is ignored.
	 */
	private void addLike() {
		if ((MainActivity.getInstance() != null) && isAdded() && 
				(getBaseActivity() != null)) {
				MainActivity.getInstance().like(mBannerId, (int) mBannerInfo.type, new MainActivity.TaskCallback() {
					
					@Override
					public void taskSucceeded() {
						updateLikes();
					}
					
					@Override
					public void taskFailed() {
						
					}
				});
		}
	}

	/**
	 * Reads the likes column for this identifier and writes it to both badges; the badges exist
	 * only after the create-comment cell is built.
	 */
	private void updateLikes() {
		Uri uri = null;
		switch (mBannerSourceType) {
			case 1:
				uri = MediaProvider.URI_BANNERS;
				break;
			case 2:
				uri = MediaProvider.URI_SEARCH_BANNERS;
				break;
			case 3:
				uri = MediaProvider.URI_ADDITIONAL_BANNERS;
				break;
			case 4:
				uri = MediaProvider.URI_FAVORITES;
				break;
		}
		Connection.AbsMediaResolver mr = Connection.getMediaResolver();
		Cursor c = mr.query(uri, new String[] {
				"identifier",
				"likes"
			}, 
			"identifier=" + mBannerId, 
			null, 
			null);
		
		if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
			mBannerInfo.likes = c.getLong(1);
			mLikesCountBadgeTextView.setText(String.valueOf(mBannerInfo.likes));
			mLikesCountBadgeTextView2.setText(String.valueOf(mBannerInfo.likes));
		} 
		
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
	}
	
	/**
	 * Unauthorised users get the login dialog and empty text does nothing. Otherwise the keyboard
	 * is hidden, progress is shown and the comment is sent. Success reloads the first page, clears
	 * the field and shows an alert; failure shows the login dialog for a not-authorised error and
	 * an alert for anything else.
	 */
	private void checkAndSendComment() {
		if ((MainActivity.getInstance() != null) && (getBaseActivity() != null) && isAdded()) {
			if (!Connection.getPrefs().isAuthorized()) {
				MainActivity.getInstance().showLoginActivityWithDialog();
			} else {
				String text = mCommentEditText.getText().toString();
				if (Utils.isNotNullString(text)) {
					hideKeyboard(mCommentEditText);
					MainActivity.getInstance().updateProgressActivity(true);
					SendCommentCommand cmd = new SendCommentCommand(mBannerId, (int) mBannerInfo.type, text);
					CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
						
						@Override
						public void commandSucceeded(CommandBase command) {
							// Callbacks can arrive after the screen has gone, so every UI step
							// checks the activity and attachment first.
							if ((getBaseActivity() != null) && !getBaseActivity().isFinishing() && isAdded() &&
									(MainActivity.getInstance() != null)) {
								MainActivity.getInstance().updateProgressActivity(false);
								
								// The refresh goes through the paging gate, so it is skipped if a
								// page request is still running.
								updateRemoteFrom(0);
	
								mCommentEditText.setText(null);
								
								String message = getActivity().getResources().getString(R.string.alert_comment_send_succeded);
								try {
									CustomDialog.getAlertDialog(getActivity(), message, R.string.dialog_negative_button_title, null, null).show();
								} catch (WindowManager.BadTokenException e) {
									Log.i("BannerDetails", "Activity can't show dialog - comment sent succeded!");
								} catch (Exception e) {
									Log.i("BannerDetails", "Activity can't show dialog - comment sent succeded!");
								}
							}
						}
						
						@Override
						public void commandFailed(CommandBase command) {
							if ((getBaseActivity() != null) && !getBaseActivity().isFinishing() && isAdded() &&
									(MainActivity.getInstance() != null)) {
								MainActivity.getInstance().updateProgressActivity(false);
								CommandBase.CommandError err = command.getError();
								if ((err != null) && (err.code == CloudApi.ERROR.ERROR_CODE_ACCOUNT_NOT_AUTHORIZED)) {
									MainActivity.getInstance().showLoginActivityWithDialog();
								} else {
									String message = getActivity().getResources().getString(R.string.alert_comment_send_failed);
									try {
										CustomDialog.getAlertDialog(getActivity(), message, R.string.dialog_negative_button_title, null, null).show();
									} catch (WindowManager.BadTokenException e) {
										Log.i("BannerDetails", "Activity can't show dialog - comment sent failed!");
									} catch (Exception e) {
										Log.i("BannerDetails", "Activity can't show dialog - comment sent failed!");
									}
								}
							}
						}
						
						@Override
						public void commandCancelled(CommandBase command) {
							
						}
					};
					cmd.setCallback(callback);
					CommandManager.sharedManager().sendCommand(cmd, true);
				} 
			}
		}
	}
	
	/**
	 * Hides the list behind a progress view and fetches the item by mTempBannerType: news,
	 * biography or video. With type 0 or any other value no command is sent and the progress view
	 * stays up.
	 */
	private void loadUnexistInfo() {
		final View listView = mView.findViewById(R.id.listView);
		final View progressContainer = mView.findViewById(R.id.progressContainer);
		listView.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		CommandBase cmd = null;
		if (mTempBannerType == 2) {
			cmd = new GetOneNewsCommand(mBannerId);
		} else if (mTempBannerType == 3) {
			cmd = new GetBiographieCommand(mBannerId, false, true);
		} else if (mTempBannerType == 1) {
			cmd = new GetVideoCommand(mBannerId);
		}
		if (cmd != null) {
			CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
				
				@Override
				public void commandSucceeded(CommandBase command) {
					Log.i("BannerDetails", "Remote update unexist info done!");
					// On success the list is shown again, the row is read locally, and then the
					// steps onResume skipped are run.
					if ((getBaseActivity() != null) && !getBaseActivity().isFinishing() && isAdded() &&
							(MainActivity.getInstance() != null)) {
						listView.setVisibility(View.VISIBLE);
						progressContainer.setVisibility(View.GONE);
						retrieveData();
						if (mBannerInfo != null) {
							updateRemoteFrom(0);
						}
						updateContentData();
						
						if (mBannerInfo != null && mBannerInfo.type == 3) {
							updateArtistDescriptionData();
							updateRemoteArtistDescription();
						}
					}
				}
				
				@Override
				public void commandFailed(CommandBase command) {
					// On failure the error is handed to MainActivity and the list stays hidden.
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().handleCommandError(command.getError());
					}
				}
				
				@Override
				public void commandCancelled(CommandBase command) {
					
				}
			};
			cmd.setCallback(callback);
			CommandManager.sharedManager().sendCommand(cmd, true);
		}
	}
	
	/**
	 * Opens a nested details screen for an item linked from the web page, using source 3 and the
	 * given type as a filter; exceptions while starting it are logged.
	 */
	private void openInternalLink(long objectId, int objectType) {
		if (isCanApplyActionWithActivity() && (MainActivity.getInstance() != null)
				&& !MainActivity.getInstance().isInactive()) {
			/* Guards against opening a Fragment after the Activity is gone */
			try {
				BannerDetailsFragment f = new BannerDetailsFragment();
				Bundle args = new Bundle();
				args.putLong(BANNER_ID_ATTRIBUTE_KEY, objectId);
				args.putLong(BANNER_TYPE_ATTRIBUTE_KEY, objectType);
				args.putInt(BANNER_SOURCE_ATTRIBUTE_KEY, 3);
				f.setArguments(args);
	
				startFragment(f);
			} catch (Exception e) {
				Log.i("BannerDetails", "Prevent crash> open internal link if Activity not added!");
			}
		}
	}
	
	/**
	 * Hides the soft keyboard for the given view's window; skipped when the view is null or the
	 * activity cannot act, and exceptions are swallowed.
	 */
	private void hideKeyboard(View view) {
		if (isCanApplyActionWithActivity() && (view != null)) {
			try {
				InputMethodManager in = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * All four must hold: a base activity exists, it is not inactive, the fragment is added, and
	 * MainActivity has an instance.
	 */
	private boolean isCanApplyActionWithActivity() {
		return ((getBaseActivity() != null) && !getBaseActivity().isInactive() && 
				isAdded() && (MainActivity.getInstance() != null));
	}
	
	/**
	 * Compares the host, ignoring case, with the hosts of the current web URL and the three base
	 * URLs; null entries are skipped and a null host never matches.
	 */
	private boolean isContentHost(String host) {
		if (host == null) return false;
		String[] urls = { mWebViewUrl, CommonDefs.NEWS_DESCRIPTION_BASE_URL,
				CommonDefs.BIO_DESCRIPTION_BASE_URL, CommonDefs.IMAGES_BASE_URL };
		for (String u : urls) {
			if (u != null && host.equalsIgnoreCase(Uri.parse(u).getHost())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onBanner(long bannerId) {
		// Opened from an AdditionalBannersView cell, with source 3 and no type filter.
		if (isCanApplyActionWithActivity() && MainActivity.getInstance().isActive()) {
			BannerDetailsFragment f = new BannerDetailsFragment();
			Bundle args = new Bundle();
			args.putLong(BANNER_ID_ATTRIBUTE_KEY, bannerId);
			args.putInt(BANNER_SOURCE_ATTRIBUTE_KEY, 3);
			f.setArguments(args);

			startFragment(f);
		}
	}
	
	/**
	 * Stores each comment author's homepage on the row; a click asks for confirmation in a dialog
	 * and, if accepted, opens the homepage through MainActivity.
	 */
	public class CellItemController implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			String data = (String) v.getTag(VIEW_TAG_DATA);
			if (data != null) {
				final String authorHomepage = data;
				// With a homepage present, the click is ignored when the activity is missing or
				// inactive or the fragment is detached.
				if ((authorHomepage != null) && (authorHomepage.length() > 0) && 
						(((getBaseActivity() == null) || getBaseActivity().isInactive()) || !isAdded())) {
					return;
				}
				try {
					CustomDialog.getDialog(getActivity(), getString(R.string.dialog_show_profile_homepage_message), 
							R.string.dialog_button_yes, R.string.dialog_button_no, new CustomDialog.OnDialogResultListener() {
						
						@Override
						public void rejected() {
							
						}
						
						@Override
						public void accepted() {
							// Checked again because the dialog can be accepted after the screen
							// has gone.
							if (isCanApplyActionWithActivity()) {
								MainActivity.getInstance().openRemoteUrl(authorHomepage);
							}
						}
					}, null).show();
				} catch (WindowManager.BadTokenException e) {
					Log.i("BannerDetails", "Activity can't show dialog - show profile page!");
				} catch (Exception e) {
					Log.i("BannerDetails", "Activity can't show dialog - show profile page!");
				}
			}
		}
		
		/**
		 * Called on every bind, so a recycled row always carries the current author's homepage; a
		 * null homepage makes the click do nothing.
		 */
		public void connectItem(ViewGroup item, String data) {
			item.setTag(VIEW_TAG_DATA, data);
			item.setOnClickListener(this);
		}
	}
	
	/**
	 * Loads this item's comments off the UI thread, newest first by _id, and swaps them in on the
	 * UI thread.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private Cursor cursor = null;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Lowered priority keeps the query from competing with UI work.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			Cursor c = Connection.getMediaResolver().query(MediaProvider.URI_COMMENTS, 
					null, 
					"object_id=" + mBannerId, 
					null, 
					"_id DESC");
			// An empty result leaves cursor null, so the adapter then shows no comment rows.
			if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
				cursor = c;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The old cursor is closed before the swap; the adapter reads mDataCursor on every
			// getCount and getView call.
			if ((mDataCursor != null) && !mDataCursor.isClosed()) {
				mDataCursor.close();
			}
			mDataCursor = cursor;
			
			mLoadDataTask = null;
			updateContent();
		}
	}
	
	/**
	 * Reads the artist's genres and discs off the UI thread; each list stays null when there are
	 * no rows or the database is not ready.
	 */
	private class BioInfoLoadDataTask extends AsyncTask<Void, Void, Void> {
		ArrayList<ResponseParserObject.Genre> genres = null;
		ArrayList<ResponseParserObject.Disc> discs = null;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			DatabaseConnection db = Connection.getDatabaseManager().getDatabaseConnection();
			if (db.ready()) {
				// LEFT JOIN keeps artist_genre rows that have no matching genre, and their name is
				// then null.
				String query = "SELECT ag.*, g.title FROM artist_genre AS ag " +
						"LEFT JOIN genre as g ON ag.genre_id=g._id " +
						"WHERE ag.artist_id="+mBannerId;
				Cursor c = db.rawQuery(query, null);
				
				if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
					ArrayList<ResponseParserObject.Genre> _genres = new ArrayList<ResponseParserObject.Genre>();
					do {
						ResponseParserObject.Genre g = new ResponseParserObject.Genre();
						g.name = c.getString(c.getColumnIndex("title"));
						_genres.add(g);
					} while (c.moveToNext());
					if (_genres.size() > 0) {
						genres = _genres;
					}
				}
				if ((c != null) && !c.isClosed()) {
					c.close();
				}
				
				//NOTE: Discs
				c = Connection.getMediaResolver().query(MediaProvider.URI_ARTIST_DISCS, 
						null, 
						"artist_id="+mBannerId, 
						null, 
						null);
				
				if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
					ArrayList<ResponseParserObject.Disc> _discs = new ArrayList<ResponseParserObject.Disc>();
					do {
						ResponseParserObject.Disc d = new ResponseParserObject.Disc();
						d.name = c.getString(c.getColumnIndex("title"));
						_discs.add(d);
					} while (c.moveToNext());
					if (_discs.size() > 0) {
						discs = _discs;
					}
				}
				if ((c != null) && !c.isClosed()) {
					c.close();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mDiscs = discs;
			mGenres = genres;
			updateAdditionalInfo();
		}
	}
	
	/**
	 * Serves detail cells first, then comments. Cells that must keep state, the web view and the
	 * comment form, are built once and cached, whatever convertView is passed in.
	 */
	private class DataAdapter extends BaseAdapter {
		/**
		 * The web view cell is built once and returned for every later call.
		 */
		private View mWebViewContainer = null;
		
		/**
		 * Rows are not selectable as list items; clicks come from the listeners set on views
		 * inside the cells.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public int getCount() {
			// Detail cells plus comment rows: a news item has 3 detail cells, so with 25 comments
			// the count is 28.
			int count = mDetailItems.size();
			
			if ((mDataCursor != null) && !mDataCursor.isClosed()) {
				count += mDataCursor.getCount();
			} 
			return count;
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
			// The first three checks and the later chain are separate, but each type matches
			// exactly one branch.
			int type = getItemViewType(position);
			if (type == DetailItem.CELL_TYPE_VIDEO_PREVIEW) {
				convertView = getVideoPreview(position, convertView, parent);
			} 
			if (type == DetailItem.CELL_TYPE_TAGGED_NEWS) {
				convertView = getTaggedNewsView(position, convertView, parent);
			}
			if (type == DetailItem.CELL_TYPE_ARTIST_NEWS_VIDEOS) {
				convertView = getArtistNewsVideosView(position, convertView, parent);
			}
			
			if (type == DetailItem.CELL_TYPE_CREATE_COMMENT) {
				convertView = getCreateCommentView(position, convertView, parent);
			} else if (type == DetailItem.CELL_TYPE_COMMENT) {
				convertView = getCommentView(position, convertView, parent);
			} else if (type == DetailItem.CELL_TYPE_WEB_VIEW_DESCRIPTION) {
				convertView = getWebViewDescription(position, convertView, parent);
			} else if (type == DetailItem.CELL_TYPE_ARTIST_DESCRIPTION) {
				convertView = getArtistDescription(position, convertView, parent);
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every DetailItem constant, 0 to 6, since getItemViewType has to return a
			// value below this count.
			return 7;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with 3 detail cells, position 3 is the first comment, which is cursor row
			// 0.
			return (position >= mDetailItems.size()) ? DetailItem.CELL_TYPE_COMMENT
					: mDetailItems.get(position).type;
		}
		
		/**
		 * Inflates the theme's comment layout unless a recycled row is given, then fills it from
		 * the cursor row at position minus the detail cell count.
		 */
		private View getCommentView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int resource;
				if (mUseLightTheme) {
					resource = R.layout.inc_comment_cell;
				} else {
					resource =  R.layout.inc_comment_cell_dark_theme;
				}		
				convertView = mLayoutInflater.inflate(resource, parent, false);
			}
			
			// If the activity is gone the row is returned unfilled.
			if ((getBaseActivity() == null) || getBaseActivity().isInactive()) return convertView;
			ImageView previewView = (ImageView) convertView.findViewById(R.id.authorPhotoView);
			TextView authorNameView = (TextView) convertView.findViewById(R.id.authorNameView);
			TextView postDateView = (TextView) convertView.findViewById(R.id.commentCreatedDateView);
			TextView textView = (TextView) convertView.findViewById(R.id.commentTextView);
			ImageView socialView = (ImageView) convertView.findViewById(R.id.imageViewSocial);
			if (mDataCursor.moveToPosition(position - mDetailItems.size())) {
				long postedTimestamp = mDataCursor.getLong(mDataCursor.getColumnIndex("created_at"));
				String authorName = mDataCursor.getString(mDataCursor.getColumnIndex("author_name"));
				String photoUrlShort = mDataCursor.getString(mDataCursor.getColumnIndex("author_photo"));
				String text = mDataCursor.getString(mDataCursor.getColumnIndex("text"));
				int social = mDataCursor.getInt(mDataCursor.getColumnIndex("author_social"));
				String authorHomepage = mDataCursor.getString(mDataCursor.getColumnIndex("author_homepage"));
				authorHomepage = Utils.validUserHomepage(authorHomepage);
				
				// A null or blank author name is replaced by the default name string.
				if (authorName == null || authorName.trim().length() == 0) {
					authorName = getActivity().getString(R.string.chat_author_default_name);
				}
				authorNameView.setText(authorName);
				textView.setText(text);
				Date publishedDate = new Date(postedTimestamp);
				String publishedDateFormat = getString(R.string.comment_posted_date_date_format);
				String publishedTimeFormat = getString(R.string.comment_posted_date_time_format);
				// The date and the time are formatted separately from resource formats and joined
				// by three spaces.
				String publishedDateString = Utils.formattedDateString(publishedDate, publishedDateFormat) + "   " + Utils.formattedDateString(publishedDate, publishedTimeFormat);
				postDateView.setText(publishedDateString);
				
				// Value 1 hides the icon. Values 2 to 4 have their own provider icons, and 5 or
				// any other value uses the email icon; the light theme uses the _dark drawables.
				if (social == 1) {
					socialView.setVisibility(View.GONE);
				} else {
					int socialIconResId = mUseLightTheme ? R.drawable.ic_profile_login_provider_email_normal_dark : R.drawable.ic_profile_login_provider_email_normal;
					switch (social) {
						case 2:
							socialIconResId = mUseLightTheme ? R.drawable.ic_profile_login_provider_facebook_normal_dark : R.drawable.ic_profile_login_provider_facebook_normal;
							break;
						case 3:
							socialIconResId = mUseLightTheme ? R.drawable.ic_profile_login_provider_twitter_normal_dark : R.drawable.ic_profile_login_provider_twitter_normal;
							break;
						case 4:
							socialIconResId = mUseLightTheme ? R.drawable.ic_profile_login_provider_vk_normal_dark : R.drawable.ic_profile_login_provider_vk_normal;
							break;
						case 5:
							socialIconResId = mUseLightTheme ? R.drawable.ic_profile_login_provider_email_normal_dark : R.drawable.ic_profile_login_provider_email_normal;
							break;
					}
					socialView.setImageResource(socialIconResId);
					socialView.setVisibility(View.VISIBLE);
				}
				
				// Rows without a photo get the default avatar explicitly, so a recycled row never
				// keeps another author's picture.
				if (Utils.isNotNullString(photoUrlShort)) {
					String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, photoUrlShort);
					mImageLoader.displayImage(previewUrl, previewView, mCommentImageLoaderOptions);
				} else {
					previewView.setImageResource(R.drawable.ic_profile_default_avatar);
				}
				
				mCellItemController.connectItem((ViewGroup)convertView, authorHomepage);
			}
			
			return convertView;
		}
		
		/**
		 * One form view is cached for the whole list. On first build it records its position, sets
		 * MainActivity flags for the item type, wires the buttons to the fragment and fills likes
		 * and favourite state; the send button starts hidden until text is typed.
		 */
		private View getCreateCommentView(int position, View convertView, ViewGroup parent) {
			
			convertView = mCreateCommentContainer;
			
			if (convertView == null) {
				mCommentEditCellIdx = position;
				int resource;
				if (mUseLightTheme) {
					resource = R.layout.inc_details_create_comment_cell;
				} else {
					resource =  R.layout.inc_details_create_comment_cell_dark_theme;
				}
				convertView = mLayoutInflater.inflate(resource, parent, false);
				RelativeLayout layout =(RelativeLayout) convertView.findViewById(R.id.yandexRelativeLayout);
				
				if(mBannerInfo.type == 2){
					MainActivity.getInstance().fromNews = true;
				}
				if(mBannerInfo.type == 1){
					MainActivity.getInstance().fromVideo = true;
				}
				if(mBannerInfo.type == 3){
					MainActivity.getInstance().fromBiography = true;
				}
				
				// If the activity is gone the view is returned unwired, and because
				// mCreateCommentContainer stays null the next call builds it again.
				if ((getBaseActivity() == null) || !isAdded() || getBaseActivity().isInactive()) {
					return convertView;
				}
				
				mCommentEditText = (EditText) convertView.findViewById(R.id.commentEditText);
				mCommentEditText.setScroller(new Scroller(getActivity()));
			    mCommentEditText.setVerticalScrollBarEnabled(true);
			    mCommentEditText.setMovementMethod(new ScrollingMovementMethod());
			    
				convertView.findViewById(R.id.buttonSendComment).setOnClickListener(BannerDetailsFragment.this);
				
				mFavoritesCheckBox = (CheckBox) convertView.findViewById(R.id.checkboxFavorites);
				mFavoritesCheckBox.setOnClickListener(BannerDetailsFragment.this);
				
				mLikesCountBadgeTextView = (TextView) convertView.findViewById(R.id.likesCountTextView);
				mLikesCountBadgeTextView2 = (TextView) convertView.findViewById(R.id.likesCountTextView2);
				
				mCommentSendButton = (Button) convertView.findViewById(R.id.buttonSendComment);
				convertView.findViewById(R.id.buttonLike).setOnClickListener(BannerDetailsFragment.this);
				convertView.findViewById(R.id.buttonLike2).setOnClickListener(BannerDetailsFragment.this);
				convertView.findViewById(R.id.buttonShare).setOnClickListener(BannerDetailsFragment.this);
				
				mLikesCountBadgeTextView.setText(String.valueOf(mBannerInfo.likes));
				mLikesCountBadgeTextView2.setText(String.valueOf(mBannerInfo.likes));
				mFavoritesCheckBox.setChecked(mInFavorites);
				
				mCommentEditText.addTextChangedListener(mCommentTextWatcher);
				
				mCommentSendButton.setVisibility(View.GONE);
				
				mCreateCommentContainer = convertView;
				// While a finger is on the field, the parent list may not intercept the touch, so
				// the multi-line field scrolls itself; ACTION_UP gives the touch back to the list.
				mCommentEditText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {
				        if (v.getId() == R.id.commentEditText) {
				            v.getParent().requestDisallowInterceptTouchEvent(true);
	
				            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
				                case MotionEvent.ACTION_UP:
				                    v.getParent().requestDisallowInterceptTouchEvent(false);
				                    break;
				            }
				        }
	
				        return false;
				    }
				});
				
				// Match the send button height to the first text line once the edit text is laid out
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A height of 0 means no layout yet, so the runnable re-posts itself. Once
						// laid out, the button height is the first line's height plus top and
						// bottom padding: 48 + 12 + 12 = 72.
						int h = mCommentEditText.getHeight();
						if (h > 0) {
							Rect rect = new Rect();
							mCommentEditText.getLineBounds(0, rect);

							mCommentSendButton.getLayoutParams().height = rect.height() + mCommentEditText.getPaddingTop() + mCommentEditText.getPaddingBottom();
						} else {
							mHandler.post(this);
						}
					}
				});
			}
			// While the keyboard is open, each rebind puts focus back in the field.
			if (mKeyboardShowed) {
				mCommentEditText.requestFocus();
			}
			Log.d("Comment", "CreateCommentCell created!");
			return convertView;
		}
		
		/**
		 * Builds the tagged-news strip once for this item, with the fragment as listener so taps
		 * arrive in onBanner, and sets MainActivity's newsTab flag.
		 */
		private View getTaggedNewsView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int resource = R.layout.inc_details_additional_banners;
				convertView = mLayoutInflater.inflate(resource, parent, false);
				AdditionalBannersView v = (AdditionalBannersView) convertView;
				Activity activity = getActivity();
				v.load(AdditionalBannersView.AdditionalType.NEWS, mBannerId, activity);
				v.setListener(BannerDetailsFragment.this);
				mTaggedNewsView = v;
				MainActivity.getInstance().newsTab = true;
			}
			return convertView;
		}
		
		/**
		 * Same as the tagged-news strip but loads the ARTIST set for this id.
		 */
		private View getArtistNewsVideosView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int resource = R.layout.inc_details_additional_banners;
				convertView = mLayoutInflater.inflate(resource, parent, false);
				AdditionalBannersView v = (AdditionalBannersView) convertView;
				Activity activity = getActivity();
				v.load(AdditionalBannersView.AdditionalType.ARTIST, mBannerId, activity);
				v.setListener(BannerDetailsFragment.this);
				mArtistNewsVideosView = v;
			}
			return convertView;
		}
		
		/**
		 * Builds the video preview at two thirds of the display width, shows the preview image
		 * when a URL exists, and wires the play button to onClick.
		 */
		private View getVideoPreview(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int resource = R.layout.inc_detail_video_preview_cell;
				
				convertView = mLayoutInflater.inflate(resource, parent, false);
				MainActivity.getInstance().videoTab = true;
				if ((getBaseActivity() == null) || (getBaseActivity().isInactive())) return convertView;
				
				if (isCanApplyActionWithActivity()) {
					Point displaySize = Utils.getDeviceDisplaySize(getActivity());
					int w = displaySize.x;
					w += 0;
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (w * (2/3.f))));
				}
				
				ImageView iv = (ImageView) convertView.findViewById(R.id.videoPreviewImageView);
				if (mBannerInfo.previewUrl == null) {
					iv.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.VISIBLE);
					String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, mBannerInfo.previewUrl);
					mImageLoader.displayImage(previewUrl, iv, mImageLoaderOptions);
				}
				convertView.findViewById(R.id.videoPlayButton).setOnClickListener(BannerDetailsFragment.this);
			}
			return convertView;
		}
		
		/**
		 * True whenever the connectivity service reports an active network entry.
		 */
		private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo != null;
		}
		
		/**
		 * Builds the web view cell once: it sets layout and text settings, loads mWebViewUrl, and
		 * installs a client for credentials, page styling and link routing.
		 */
		private View getWebViewDescription(int position, View convertView, ViewGroup parent) {
			convertView = mWebViewContainer;
			if (convertView == null) {
				int resource = R.layout.inc_details_webview_cell;
				convertView = mLayoutInflater.inflate(resource, parent, false);
				
				if ((getBaseActivity() == null) || !isAdded() || getBaseActivity().isInactive()) {
					return convertView;
				}
				
				convertView.requestFocus();
				convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						
					}
				});
				
				mWebViewContainer = convertView;
				mWebView = (WebView) convertView.findViewById(R.id.webView);
				final ProgressBar loadingProgress = (ProgressBar) convertView.findViewById(R.id.loadingProgress);

				// Focus given to the web view is cleared at once, so it never holds focus.
				mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mWebView.clearFocus();
						}	
					}
				});
				
				mWebView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

				// On KitKat and later the page starts at scale 200 with TEXT_AUTOSIZING. If that
				// throws, or on older releases, tablets use NARROW_COLUMNS and phones
				// SINGLE_COLUMN.
				boolean useClassicSettings = true;
				if (Utils.isApiLevelSupported(Build.VERSION_CODES.KITKAT)) {
					try {
						
						mWebView.setInitialScale(200);
						if (mWebView.getSettings() != null) {
							mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
						}
						useClassicSettings = false;
					} catch (Exception e) {
						Log.e(e);
					}
				}
				
				if (useClassicSettings && (mWebView.getSettings() != null)) {
					if(Prefs.sIsTabletDevice) {
						mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
					} else {
						mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					}
				} 
				
				mWebView.loadUrl(mWebViewUrl);
				
				if (mWebView.getSettings() != null) {
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
					mWebView.getSettings().setLoadWithOverviewMode(true);
					mWebView.getSettings().setUseWideViewPort(true);
					// Tablets get larger text: a 120 percent zoom from Ice Cream Sandwich on,
					// LARGER before, plus the serif family as the fixed font.
					if (Prefs.sIsTabletDevice) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							mWebView.getSettings().setTextZoom(120);
						} else {
							mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
						}
						mWebView.getSettings().setFixedFontFamily(mWebView.getSettings().getSerifFontFamily());
					}
				}
				
				// Clears both memory and disk cache; onPageFinished clears it again after every
				// load.
				mWebView.clearCache(true);
				
				// The HTMLOUT bridge is exposed only from API 17, the level where methods need
				// @JavascriptInterface to be visible to scripts.
				if (Build.VERSION.SDK_INT >= 17)
					mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
				
					mWebView.setWebViewClient(new WebViewClient() {
						
						@TargetApi(Build.VERSION_CODES.FROYO)
						@Override
						public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
							return null;
						}
						
						// Credentials are given only to hosts accepted by isContentHost; every
						// other request is cancelled.
						@Override
						public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
							Log.i(TAG, "HttpAuth host="+host);
	
							if (isContentHost(host)) {
								handler.proceed("api", Utils.simplePassword());
							} else {
								handler.cancel();
							}
						}
						
						// After each load it hides the spinner, rescales to the display width,
						// adds a non-scalable viewport, forces sans-serif fonts (10px on tablets)
						// and hands the page HTML to HTMLOUT.
						@Override
						public void onPageFinished(WebView view, String url) {
							Log.i(TAG, "onPageFinished url="+url);
							loadingProgress.setVisibility(View.GONE);
							mWebView.setInitialScale(getScale(view.getMeasuredWidth()));
							String styleTablet = "";
							if (Prefs.sIsTabletDevice) {
								styleTablet += "font-size:10px !important;";
							}
	
						mWebView.loadUrl("javascript:document.getElementsByTagName('head')[0].innerHTML+='<meta name=\"viewport\" content=\"width=device-width"
								+ ", initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />'");
						
							injectCssIntoWebView(mWebView, "body, input, textarea, td, th, tr, p, span, a, a:hover, a:visited {" +
									"font-family:sans-serif !important; " + styleTablet + " }");
							mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
							mWebView.clearCache(true);
						}
						
						@Override
						public void onLoadResource(WebView view, String url) {
						
						}
						
						// Always returns true, so the web view never navigates itself. Video links
						// open a player, gallery links the photo gallery, links to the site become
						// in-app screens, and every other URL opens externally.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							Log.i(TAG, "UrlLoading url="+url);
							Uri uri = Uri.parse(url);
							if (url.startsWith("europaplus://showVideo")) {
								String videoCode = uri.getQueryParameter("id");
								if (videoCode != null) {
									if (isCanApplyActionWithActivity()) {
										Intent i1 = new Intent(getActivity(), YoutubePlayerViewActivity.class);
										i1.putExtra(YoutubePlayerViewActivity.YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY, videoCode);
										getActivity().startActivity(i1);
									}
								} else {
									String videoUrl = uri.getQueryParameter("video_url");
									if (videoUrl != null) {
										if (isCanApplyActionWithActivity()) {
											Intent i1 = new Intent(getActivity(), VideoPlayerActivity.class);
											String videoFullUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, videoUrl);
											i1.putExtra(VideoPlayerActivity.VIDEO_URL_ATTRIBUTE_KEY, videoFullUrl);
											getActivity().startActivity(i1);
										}
									}
								}
							} else if (url.startsWith("europaplus://showGallery")) {
								if (isCanApplyActionWithActivity()) {
									String galleryItemIds = uri.getQueryParameter("ids");
									Intent i1 = new Intent(getActivity(), PhotoGalleryActivity.class);
									i1.putExtra(PhotoGalleryActivity.GALLERY_ITEMS_IDS_ATTRIBUTE_KEY, galleryItemIds);
									getActivity().startActivity(i1);
								}
							} else {
								if (url.contains("europaplustv.com")) {
									// The identifier is the text after the last '/': a link ending
									// "/news/123" gives id 123 with type 2. "news" is tested
									// before "artist", so a link containing both counts as news.
									String identifier = url.substring(url.lastIndexOf("/")+1);
									Log.d("Internal", "How to show link: "+url+"\nidentifier: "+identifier);
									int bannerType = 0;
									if (url.contains("news")) {
										bannerType = 2;
									} else if (url.contains("artist")) {
										bannerType = 3;
									}
									if (bannerType != 0) {
										try {
											// A non-numeric identifier throws, is swallowed, and
											// the link falls through to opening externally.
											openInternalLink(Long.valueOf(identifier), bannerType);
											return true;
										} catch (NumberFormatException ex) {
										} catch (Exception ex) {
										}
										
									}
								}
								if (isCanApplyActionWithActivity()) {
									MainActivity.openRemoteUrl(getActivity(), url);
								}
							}
							return true;
						}
						
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							Log.e(TAG, "onReceivedError url="+failingUrl+": "+errorCode+"("+description+")");
							// Any load error hides the web view; the cell keeps its space in the
							// list.
							mWebView.setVisibility(View.GONE);
						}
					});
				
				mWebView.setWebChromeClient(new WebChromeClient() {
				});
				
				mWebView.setBackgroundColor(getResources().getColor(R.color.tabs_background_light_gray_color));
			}
			return convertView;
		}
		
		/**
		 * Display width over content width as a percentage, truncated: 1080 / 540 gives 200. A
		 * content width of 0 yields Infinity, which intValue turns into Integer.MAX_VALUE.
		 */
		private int getScale(int contentSize){
			Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = display.getWidth();
			Double val = new Double(width)/new Double(contentSize);
			val = val * 100d;
			return val.intValue();
		}
		
		/**
		 * Receives the page HTML sent from onPageFinished; the method body is empty.
		 */
		class MyJavaScriptInterface {
			@JavascriptInterface
			public void processHTML(String html) {
			}
		}
		
		/**
		 * Builds one javascript: URL that creates a global style sheet the first time and inserts
		 * each rule at index 0, 1, and so on. Rules are placed inside single quotes, so they must
		 * not contain any.
		 */
		void injectCssIntoWebView(final WebView webView, final String... cssRules)
	    {
	        final String CREATE_CUSTOM_SHEET = "if (typeof(document.head) != 'undefined' && typeof(customSheet) == 'undefined') {" +
	                "var customSheet = (function() {" +
	                "var style = document.createElement(\"style\");" +
	                "style.appendChild(document.createTextNode(\"\"));" +
	                "document.head.appendChild(style);" +
	                "return style.sheet;" +
	                "})();" +
	                "}";
	        StringBuilder jsUrl = new StringBuilder("javascript:");
	        jsUrl.append(CREATE_CUSTOM_SHEET).append("if (typeof(customSheet) != 'undefined') {");
	        int cnt = 0;
	        for (final String cssRule : cssRules)
	        {
	            jsUrl.append("customSheet.insertRule('").append(cssRule).append("', ").append(cnt++).append(");");
	        }
	        jsUrl.append("}");
	        webView.loadUrl(jsUrl.toString());
	    }
		
		/**
		 * Reads a text asset and joins its lines with '\n' and no trailing newline: lines "a" and
		 * "b" give "a\nb". Returns null on a read error; the reader is closed in every case.
		 */
		private String loadAssetTextAsString(String file) {
		    BufferedReader in = null;
		    try {
		        StringBuilder buf = new StringBuilder();
		        InputStream is = getResources().getAssets().open(file);
		        in = new BufferedReader(new InputStreamReader(is));

		        String str;
		        boolean isFirst = true;
		        while ((str = in.readLine()) != null) {
		            if (isFirst)
		                isFirst = false;
		            else
		                buf.append('\n');
		            buf.append(str);
		        }
		        return buf.toString();
		    } catch (IOException e) {
		        Log.e(TAG, "Error opening asset " + file);
		    } finally {
		        if (in != null) {
		            try {
		                in.close();
		            } catch (IOException e) {
		                Log.e(TAG, "Error closing asset " + file);
		            }
		        }
		    }

		    return null;
		}
		
		/**
		 * Builds the artist cell once. Its photo is a square of display width minus twice the
		 * title padding: 1080 - 2 * 16 = 1048. The cached view is returned on every call, and the
		 * whole cell is hidden when there is no preview URL.
		 */
		private View getArtistDescription(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int resource = R.layout.inc_details_artist_description;
				
				convertView = mLayoutInflater.inflate(resource, parent, false);
				mArtistDescription = (ArtistDescriptionView)convertView;
				if ((getBaseActivity() == null) || !isAdded() || getBaseActivity().isInactive()) {
					return convertView;
				}
				
				if (isCanApplyActionWithActivity()) {
					Point displaySize = Utils.getDeviceDisplaySize(getActivity());
					AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) mArtistDescription.getLayoutParams();
					int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.banner_details_title_padding);
					int w = displaySize.x - padding * 2;
					mArtistDescription.getPhotoView().setLayoutParams(new LinearLayout.LayoutParams(w, w)); 
				}
				
				Activity activity = getActivity();
				MainActivity.getInstance().artistTab = true;
				mArtistDescription.updateContent(mBannerInfo.artistProvenience, mGenres, mDiscs, activity);
				if (mBannerInfo.previewUrl == null) {
					mArtistDescription.setVisibility(View.GONE);
				} else {
					mArtistDescription.setVisibility(View.VISIBLE);
					String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, mBannerInfo.previewUrl);
					mImageLoader.displayImage(previewUrl, mArtistDescription.getPhotoView(), mImageLoaderOptions);
				}
			}
			return mArtistDescription;
		}
	}
	
	/**
	 * The constants are the adapter's view types, 0 to 6. CELL_TYPE_COMMENT is never stored in
	 * mDetailItems; getItemViewType returns it for positions past the list.
	 */
	private class DetailItem {
		public static final int CELL_TYPE_COMMENT = 0;
		public static final int CELL_TYPE_CREATE_COMMENT = 1;
		public static final int CELL_TYPE_TAGGED_NEWS = 2;
		public static final int CELL_TYPE_ARTIST_NEWS_VIDEOS= 3;
		public static final int CELL_TYPE_WEB_VIEW_DESCRIPTION = 4;
		public static final int CELL_TYPE_VIDEO_PREVIEW = 5;
		public static final int CELL_TYPE_ARTIST_DESCRIPTION = 6;
		int type;
		
		public DetailItem(int type) {
			this.type = type;
		}
	}
}
