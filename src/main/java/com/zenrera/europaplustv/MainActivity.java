/*
 * Runs the app's main screen: a tabbed content area, a two-sided sliding menu with the left menu
 * and the favorites list, and a bottom sliding layer that holds the online player view. onCreate
 * counts launches, builds the whole UI in setupUI, picks a video stream and then shows either the
 * login screen or a banner from a notification. Tab changes go through ActionBarController, which
 * calls the listener attached to each NaviSpec; TabListener and SearchTabListener attach or detach
 * fragments and set mCurrentTabFragment. Back handling, favorites, search and notification opens
 * all push a BannerDetailsFragment onto mCurrentTabFragment. Lifecycle callbacks pause and resume
 * the online view, the player service, analytics sessions and the on-air informer, and
 * mIsInStateLoss (true between onStop and onStart) stops favorites from starting fragment
 * transactions.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenrera.common.fragments.ActionBarController;
import com.zenrera.common.fragments.ActionBarController.NaviSpec;
import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.common.fragments.TabFragment;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.AdMobBanner;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.view.CustomSlidingLayer;
import com.zenrera.europaplustv.view.OnlineView;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.OnAirInformer;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.LikeCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.services.PlayerService;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.slidinglayer.SlidingLayer;

import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, IBaseActivity{
	
	/**
	 * Only the constructor writes this, so it holds the most recently constructed activity; it is
	 * not cleared in onDestroy.
	 */
	private static MainActivity sInstance;
	
	public static MainActivity getInstance(){
		return sInstance;
	}	
	
	//Extra для повідомлень
	public static final String ATTRIBUTE_NOTIFICATION_ID = "notification_id";
	/**
	 * Both extras are read in onCreate and onNewIntent; the id is read as a long and the type as
	 * an int, and a type of 0 opens nothing.
	 */
	public static final String ATTRIBUTE_NOTIFICATION_TYPE = "notification_type";	
	
	/**
	 * Used by like(): a finished LikeCommand calls exactly one of these methods, and a cancelled
	 * command calls neither.
	 */
	public interface TaskCallback {  
	    void taskSucceeded(); 
	    void taskFailed();
	}
	
	/**
	 * Called with true from the sliding menu's closed listener, and only when
	 * mSlidingMenuAnimationCompletionBlock is non-null.
	 */
	private interface SlidingMenuCompletionBlock {
		void completed(boolean success);
	}
	
	/**
	 * A listener that returns true from onTouch consumes the event in dispatchTouchEvent before
	 * any view of the activity receives it.
	 */
	public interface FragmentOnTouchListener {
		boolean onTouch(MotionEvent ev);
	}
	
	
	private SlidingMenuCompletionBlock mSlidingMenuAnimationCompletionBlock = null;
    
    //ID фрагментов для навигации        
    static final String TAB_MAIN_TAG = "tab_main";
    static final String TAB_ONLINE_TAG = "tab_online";
    static final String TAB_VIDEO_TAG = "tab_video";
    static final String TAB_NEWS_TAG = "tab_news";
    static final String TAB_BIOGRAPHY_TAG = "tab_biography";
    static final String TAB_SEARCH_TAG = "tab_search";
    static final String TAB_PROGRAMM_TAG = "tab_programm";

    
    /**
     * No NaviSpec is built for these four tags in setupUI, so they add no tabs to the controller.
     */
    static final String TAB_PROFILE_TAG = "tab_profile";
    static final String TAB_CHAT_TAG = "tab_chat";
    static final String TAB_BEEPS_TAG = "tab_beeps";
    static final String TAB_SETTINGS_TAG = "tab_settings";
    
    public boolean shownInYoutube;
    /**
     * When one of these three is set, the next back press in onBackButton shows the fullscreen ad
     * and clears only the first flag found set, checked in the order video, news, artist.
     */
    public boolean videoTab; 
    public boolean newsTab; 
    public boolean artistTab; 
    public boolean toMainPage; 
    
    /**
     * onBackButton resets all three to false on every back press that is not consumed by the open
     * online layer.
     */
    public boolean fromVideo; 
    public boolean fromNews; 
    public boolean fromBiography; 
    
    public double previewCount;
    
    
    /**
     * Set just before showLoginActivity is called from onCreate; onActivityResult clears it for
     * any request code and any result.
     */
    public boolean mIsLoginActivityShowed = false;
    /**
     * Ties startActivityForResult in showLoginActivity to the matching case in onActivityResult.
     */
    private final int LOGIN_ACTIVITY_REQUEST_CODE = 300;
    
    //Private
    private NaviSpec mMainSpec = null;
    /**
     * Each spec is built and registered in setupUI, and the order of addTabItem calls fixes the
     * tab indices: main 0, online 1, video 2, news 3, biography 4, programm 5, settings 6, search
     * 7. menuSearchSelected depends on search being index 7, and onPostResume selects index 0.
     */
    private NaviSpec mOnlineSpec = null;
    private NaviSpec mVideoSpec = null;
    private NaviSpec mNewsSpec = null;
    private NaviSpec mBiographySpec = null;
    private NaviSpec mSearchSpec = null;
    private NaviSpec mProfileSpec = null;
    private NaviSpec mChatSpec = null;
    private NaviSpec mBeepsSpec = null;
    private NaviSpec mSettingsSpec = null;
    private NaviSpec mProgrammSpec = null;

    
    /**
     * On a fresh start both menu fragments are created and committed in setupUI; after recreation
     * they are looked up by container id, so the restored instances are reused and no second copy
     * is added.
     */
    private LeftMenuContainerFragment mLeftMenuFragment = null;
    private FavoritesFragment mFavoritesFragment = null;
    
    private ActionBarController mActionBarController = null;
    /**
     * Set by TabListener or SearchTabListener each time a tab is attached, or after recreation by
     * looking up R.id.content; on a fresh start it stays null until the deferred first tab
     * selection in onPostResume.
     */
    private TabFragment mCurrentTabFragment = null;

    //Public
    public AdMobBanner.Interstitial mInterstitialAd = AdMobBanner.Interstitial.getInstance();
    
    
    /**
     * The bottom layer that holds the online view. Whether it is open decides how back is handled,
     * whether setContentFullscreen may change the layout, and whether the side menus may slide.
     */
    private CustomSlidingLayer mSlidingLayer;
    OnlineView mOnlineView; 
    
    
    /**
     * Progress overlay shown while a like command runs; because this activity is its click
     * listener, it takes taps while visible and onClick ignores them.
     */
    private View mGlobalActivityProgressView;
    // Listeners
    private OnAirInformer.OnAirInformerListener mOnAirInformerListener = new OnAirInformer.OnAirInformerListener() {			
			
		// Registered with the informer in onStart and removed in onDestroy; on success it shows
		// the informer's current clip name, and on failure it passes null to clear the title.
		@Override
		public void updateSucceded() {
			mOnlineView.setOnAirClipTitle(OnAirInformer.sharedInstance().getCurrentClipName());				
		}
		
		@Override
		public void updateFailed() {
			mOnlineView.setOnAirClipTitle(null);
		
		}
	};
	
    /**
     * Created with capacity 10 in the constructor, so it is never null; dispatchTouchEvent asks
     * the listeners in the order they were registered.
     */
    private ArrayList<FragmentOnTouchListener> mOnTouchListeners;
	
	/**
	 * The dialog methods, like isActive and isInactive below, only forward to mBaseActivityHelper.
	 */
	@Override
	public void showDialog(Dialog dlg) {
		mBaseActivityHelper.showDialog(dlg);
	}
	
	@Override
	public void onDialogShowed(){
		mBaseActivityHelper.onDialogShowed();
	}
	
	@Override
	public void onDialogHidden(){
		mBaseActivityHelper.onDialogHidden();
	}

	
	/**
	 * Retry budget for opening a notification banner. With 3, the banner is tried once at once and
	 * up to three more times at 500 ms intervals, four tries in all. It is reset to 3 only after a
	 * successful show.
	 */
	private int mTryCountShowNotification = 3;
	/**
	 * True from onStop until the next onStart; while it is true favoritesSelectedBanner only
	 * closes the menus and starts no fragment.
	 */
	private boolean mIsInStateLoss = false;
	
	/**
	 * Gets onResume, onPause and onSaveInstanceState from this activity, and isActive and
	 * isInactive answer from it.
	 */
	private IBaseActivity.Helper mBaseActivityHelper = new IBaseActivity.Helper(this);
	
	
	@Override
	public boolean isActive() {
		return mBaseActivityHelper.isActive();		
	}
	
	@Override
	public boolean isInactive() {
		return mBaseActivityHelper.isInactive();
	}
	
    /**
     * Sets sInstance before onCreate, so getInstance returns this object as soon as it exists. The
     * touch listener list is also created here, before any fragment can register.
     */
    public MainActivity (){
    	super();
    	sInstance = this;

    	mOnTouchListeners = new ArrayList<MainActivity.FragmentOnTouchListener>(10);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        boolean recreating = (savedInstanceState != null);
        Log.i("EPLifeCycle", "onCreate(). Recreated: " + recreating);
        
        //Счётчик запусков приложения
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The launch count is kept under the key "firstrun" in preferences named after the package
        // and rises on every onCreate, recreations included; for example, a stored 0 becomes 1 on
        // the first launch. commit writes it at once.
        int launchCount = prefs.getInt("firstrun", 0);
        ++launchCount;
        prefs.edit().putInt("firstrun", launchCount).commit();
        
        boolean openObjectFromNotification = false;
        long   notificationObjectId = 0;
        int	   notificationObjectType = 0;
        
        // The UI and tab specs are built before the intent is read; the notification path retries
        // when no tab fragment is attached yet.
        setupUI(savedInstanceState);
        
        String _openUri = null; 
        Intent intent = getIntent();
        // A notification intent carries both extras; without the id extra, both values stay 0 and
        // no banner is opened.
        if (intent != null && intent.hasExtra(ATTRIBUTE_NOTIFICATION_ID)){
        	notificationObjectId = intent.getExtras().getLong(ATTRIBUTE_NOTIFICATION_ID);
        	notificationObjectType = intent.getExtras().getInt(ATTRIBUTE_NOTIFICATION_TYPE);
        	openObjectFromNotification = true;
        }        
        Log.d("DeviceInfo", Utils.getDeviceScreenInfo(this));
        
        
        // This broadcast is sent on every onCreate, recreation included.
        Intent i = new Intent();
        i.setAction("com.zenrera.europaplustv.ACTION_APPLICATION_STARTED");
        this.sendBroadcast(i);
        
        // The viewed-news and shown-ad counters are reset only on a fresh start, not when the
        // activity is rebuilt from saved state.
        if (!recreating){
        	Connection.getPrefs().setCountViewedNews(0);
        	Connection.getPrefs().setCountDisplayedFullscreenAdmobs(0);
        }
        
        //Конфигурируем приложение в зависимости от версии!
        configureVideoStream();
        // On the very first run the flag is cleared and login is shown if the user is not
        // authorized; a notification is not opened on that run. Otherwise a notification with a
        // non-zero type opens its banner and skips the login check. With no notification, login is
        // shown when the activity is new and unauthorized. _openUri is null, so no redirect extra
        // is added.
        if (Prefs.getInstance(getApplicationContext()).isFirstTimeRunning()){
        	Prefs.getInstance(getApplicationContext()).setFirstTimeRunning(false);        
            if (!recreating && !Prefs.getInstance(getApplicationContext()).isAuthorized()){                   
                mIsLoginActivityShowed = true;
                showLoginActivity(_openUri);
            }            
        }else if (openObjectFromNotification && notificationObjectType != 0){
        	showBannerDetailsFromNotification(notificationObjectId, notificationObjectType);
        }else{
        	if (!recreating && !Prefs.getInstance(getApplicationContext()).isAuthorized()){    
                mIsLoginActivityShowed = true;
                showLoginActivity(_openUri);
        	}        	
        }
	}
    
    /**
     * The Handler is made on the calling thread, the main thread when called from onCreate or
     * onNewIntent, so each try runs later on that thread. If the activity is finishing or no tab
     * fragment is attached, the same Runnable is posted again after 500 ms while
     * mTryCountShowNotification is above 0. Example: counter 3 gives retries at 500, 1000 and 1500
     * ms, then stops at 0.
     */
    private void showBannerDetailsFromNotification(final long objectId, final int objectType){    	
    	final Handler h = new Handler();
    	h.post(new Runnable() {

			@Override
			public void run() {
				Log.i("MainActivity", "Notification> received id=" + objectId + ", " +
						"type=" + objectType);
				//Put banner
				if (!isFinishing() && mCurrentTabFragment != null && mCurrentTabFragment.isAdded()){
					// Any exception while building or starting the fragment is swallowed; it
					// neither retries nor resets the counter.
					try{					
	            		BannerDetailsFragment f = new BannerDetailsFragment();
	            		Bundle arg = new Bundle();
	            		arg.putLong("banner_id", objectId);
	            		arg.putLong("banner_type", objectType);
	            		// Source type 3 marks a notification open; search uses 2 and favorites 4.
	            		// The banner type is stored as a long even though it arrives as an int.
	            		arg.putInt("banner_source_type", 3);
	            		f.setArguments(arg);
	            		Log.i("MainActivity", "Notification> show success.");
	    				mCurrentTabFragment.startFragment(f);
	    				mTryCountShowNotification = 3;
	    				
					}catch (Exception ex){ }
				}else{
					//Try to show later
					Log.e("MainActivity", "Notification> break present. " +
							"isFinishing=" + isFinishing() + ", " +
							"tabIsNull=" + (mCurrentTabFragment == null) + ", " +
							"isAdded=" + (mCurrentTabFragment != null && mCurrentTabFragment.isAdded()) );
					if (mTryCountShowNotification > 0){
						Log.i("MainActivity", "Notification> try delayed show: " + 
								mTryCountShowNotification);
						// The Runnable is re-posted before the counter is decremented, but both
						// happen on the same thread before the next try runs, so the next try sees
						// the lower count.
						h.postDelayed(this, 500);
						--mTryCountShowNotification;
					}					
				}	
			}    		
    	});    	
    }
    
    //+ Called when exit    
    @Override
    public void onDestroy() {
		// The informer listener added in onStart is removed here. PlayerService is stopped unless
		// background audio is enabled and PlayerService.isShouldPlay() is true; if either is
		// false, the service stops.
		super.onDestroy();
		
		Log.i("EPLifeCycle", "onDestroy()");
		OnAirInformer.sharedInstance().removeListener(mOnAirInformerListener);
		
        if (!Prefs.getInstance(this).isShouldPlayAudioInBackground() || !PlayerService.isShouldPlay()){
        	stopService(new Intent(this, PlayerService.class));
        } 
    }
    //- Called when exit
    
    
    //free memory when low memory
    @Override
    public void onLowMemory() {
        // Only logs and asks the VM for a garbage collection; no caches are released here.
        Log.i("LowMemory", "MainActivity>>> Low memory");
        System.gc();
    }
    
    
    /**
     * Handles a notification delivered to the running activity with the same extras rules as
     * onCreate, but with no login check. setIntent is not called, so getIntent() keeps returning
     * the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	boolean openObjectFromNotification = false;
        long   notificationObjectId = 0;
        int	   notificationObjectType = 0;
        
    	if (intent != null && intent.hasExtra(ATTRIBUTE_NOTIFICATION_ID)){
        	notificationObjectId = intent.getExtras().getLong(ATTRIBUTE_NOTIFICATION_ID);
        	notificationObjectType = intent.getExtras().getInt(ATTRIBUTE_NOTIFICATION_TYPE);
        	openObjectFromNotification = true;
        }        
    	
    	if (openObjectFromNotification && notificationObjectType != 0){
        	showBannerDetailsFromNotification(notificationObjectId, notificationObjectType);
        }
    	
    	
    }
    
    
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        
        // Passes the saved state to the helper after the framework has written its own state.
        mBaseActivityHelper.onSaveInstanceState(savedInstanceState);
        Log.i("EPLifeCycle", "onSaveInstanceState()");
    }
    
    /**
     * Listener for the search tab. It attaches TabSearchFragment much as TabListener does, but it
     * passes a null search string on each attach, pushes nothing onto a previous-fragment stack,
     * and does nothing when the tab is about to be reselected.
     */
    public class SearchTabListener implements ActionBarController.ItemListener {
    	@SuppressWarnings("unused")
		private final String mTag;
    	@SuppressWarnings("unused")
		private final FragmentActivity mActivity;
    	private TabSearchFragment mFragment;
    	
    	public SearchTabListener(FragmentActivity activity, String tag) {
    		mActivity = activity;
    		mTag = tag;
    	}
    	
		@Override
		public  boolean onTabSelected(NaviSpec spec) {
			// Refuses the change while the activity is inactive; otherwise the controller switches
			// fragments with the state check enabled.
			return (isInactive()) ? false : mActionBarController.changeFragment(spec, true, null);
		}
		
		@Override
		public  boolean onTabSelected(NaviSpec spec, boolean withCheckState, Integer prevFragmentId) {
			// Unlike TabListener, an inactive activity blocks the switch whatever withCheckState
			// is.
			return (isInactive()) ? false : mActionBarController.changeFragment(spec, withCheckState, prevFragmentId);
		}
		
		@Override
		public boolean onTabUnselected(NaviSpec spec) { return false; }

		@Override
		public boolean onTabReselected(NaviSpec spec) { return false; }
		
		@Override
		public void onTabSelected(NaviSpec spec, FragmentTransaction ft, Integer prevFragmentId) {
			// Looking the fragment up by tag first lets a fragment restored by the FragmentManager
			// after recreation be reused instead of adding a second one.
			if (mFragment == null) {
				mFragment = (TabSearchFragment) getSupportFragmentManager().findFragmentByTag(mTag);
			}
			
			String searchString = null;
			
			if (mFragment == null) {
				// A new fragment goes into R.id.content under mTag, so a later lookup by tag finds
				// it.
				mFragment = (TabSearchFragment) Fragment.instantiate(mActivity, TabSearchFragment.class.getName(), null);
				mFragment.setSearchString(searchString);
				ft.add(R.id.content, mFragment, mTag);
			}
			else {
				// prepareToAttach is called before the attach is queued on the transaction.
				mFragment.prepareToAttach();
				mFragment.setSearchString(searchString);					
				ft.attach(mFragment);
			}
			
			// Set when the attach is queued, before the caller commits the transaction.
			mCurrentTabFragment = mFragment;

		}

		@Override
		public void onTabUnselected(NaviSpec spec, FragmentTransaction ft) {
			// Detaching keeps the fragment instance in the manager so it can be attached again
			// later.
			if (mFragment != null) {
				// Detach the fragment, because another one is being attached
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(NaviSpec spec, FragmentTransaction ft) {
			// Reselecting only rebuilds the tab when the fragment is missing or no longer added.
			if (mFragment == null || !mFragment.isAdded()) onTabSelected(spec, ft, null);
			else {
				if (mFragment != null && mFragment.isAdded()) {
				}
			}
		}
		
		/**
		 * The deattach hooks are forwarded only when the fragment has been created or found.
		 */
		@Override
		public void onTabPrepareToDeattach(NaviSpec spec, FragmentTransaction ft) {	
			if (mFragment != null) {
				mFragment.prepareToDeattach();
			}
		}
		
		@Override
		public void onTabCompletionDeattach(NaviSpec spec) {	
			if (mFragment != null) {
				mFragment.deattachCompleted();
			}
		}
		
		@Override
		public void onTabPrepareToReselect(NaviSpec spec) {
			
		}
		
    }
    
    /**
     * Generic listener for the regular content tabs: it creates, finds or reuses a TabFragment of
     * mClass under mTag and attaches or detaches it in the transaction the controller provides. A
     * reattached tab records prevFragmentId on its top child fragment; a newly created one does
     * not.
     */
    public class TabListener<T extends TabFragment> implements ActionBarController.ItemListener {
        private TabFragment mFragment;
        private final FragmentActivity mActivity;
        private final String mTag;
        private final Class<T> mClass;
        private Bundle mSavedInstanceState;
        
        /** Constructor used each time a new tab is created.
          * @param activity  The host Activity, used to instantiate the fragment
          * @param tag  The identifier tag for the fragment
          * @param clz  The fragment's Class, used to instantiate the fragment
          */
        public TabListener(FragmentActivity activity, Bundle savedInstanceState, String tag, Class<T> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
            mSavedInstanceState = savedInstanceState;
        }
        
        /**
         * There are three paths: a cached mFragment is attached again; otherwise one restored
         * under mTag is attached; otherwise a new one is created and added. Both reattach paths
         * cast the top child to EuropaPlusInTabFragment, so a tab whose top child is another type
         * fails here with a ClassCastException.
         */
        public void onTabSelected(NaviSpec spec, FragmentTransaction ft, Integer prevFragmentId) {
            if (mFragment == null) {
                // If not, instantiate and add it to the activity
            	mFragment = (TabFragment) getSupportFragmentManager().findFragmentByTag(mTag);
            	if (mFragment == null) {
            		// Fragment.instantiate builds the class by name with no arguments, so every
            		// tab fragment class needs a public no-argument constructor.
            		mFragment = (TabFragment) Fragment.instantiate(mActivity, mClass.getName(), null);
            		
            		ft.add(R.id.content, mFragment, mTag);
            	}
            	else {
            		mFragment.prepareToAttach();
            		ft.attach(mFragment);
            		EuropaPlusInTabFragment topFragment = (EuropaPlusInTabFragment) mFragment.getTopChildFragment();
            		topFragment.addToPrevFragmentsStack(prevFragmentId);
            	}
            } else {
                // If it exists, simply attach it in order to show it
            	mFragment.prepareToAttach();
                ft.attach(mFragment);
                EuropaPlusInTabFragment topFragment = (EuropaPlusInTabFragment) mFragment.getTopChildFragment();
                topFragment.addToPrevFragmentsStack(prevFragmentId);
            }
            // Becomes the fragment that onBackButton, favorites, search and notifications push
            // banners onto.
            mCurrentTabFragment = mFragment;            
        }

        public void onTabUnselected(NaviSpec spec, FragmentTransaction ft) {
            if (mFragment != null) {
                // Detach the fragment, because another one is being attached
                ft.detach(mFragment);
            }
        }

        /**
         * Rebuilds the tab only if its fragment is gone or detached; it passes a null
         * previous-fragment id.
         */
        public void onTabReselected(NaviSpec spec, FragmentTransaction ft) {
            // User selected the already selected tab. Usually do nothing.
        	if (mFragment == null || !mFragment.isAdded()) onTabSelected(spec, ft, null);
        }
        
        @Override
		public void onTabPrepareToDeattach(NaviSpec spec, FragmentTransaction ft) {	
        	if (mFragment != null) {
        		mFragment.prepareToDeattach();
        	}
		}
		
		@Override
		public void onTabCompletionDeattach(NaviSpec spec) {	
			if (mFragment != null) {
				mFragment.deattachCompleted();
			}
		}

		@Override
		public boolean onTabSelected(NaviSpec spec) {
			return (isInactive()) ? false : mActionBarController.changeFragment(spec, true, null);
		}
		
		@Override
		public boolean onTabSelected(NaviSpec spec, boolean withCheckState, Integer prevFragmentId) {
			// With withCheckState false, the switch goes ahead even while the activity is
			// inactive; with true it is refused while inactive.
			return (withCheckState && isInactive()) ? false : mActionBarController.changeFragment(spec, withCheckState, prevFragmentId);
		}
		
		@Override
		public boolean onTabUnselected(NaviSpec spec) { return false; }

		@Override
		public boolean onTabReselected(NaviSpec spec) { return false; }
		
		/**
		 * Reselecting a regular tab asks its fragment to move back to its home child fragment.
		 */
		@Override
		public void onTabPrepareToReselect(NaviSpec spec) {	
			if (mFragment != null) {
				mFragment.moveToHome(false);
			}
		}
    }
    
    /**
     * The online tab attaches no fragment; selecting it opens the bottom sliding layer and returns
     * false. Both showChat and showOnlineView open the same layer, so mShowChat does not change
     * what happens.
     */
    public class OnlineTabListener implements ActionBarController.ItemListener {
        private boolean mShowChat = false; 
        
        public OnlineTabListener(boolean showChat) {
        	mShowChat = showChat; 
        }
                  
                
        public void onTabUnselected(NaviSpec spec, FragmentTransaction ft) {
        	
        }

        public void onTabReselected(NaviSpec spec, FragmentTransaction ft) {
            
        }

		@Override
		public boolean onTabSelected(NaviSpec spec) {
			if (mShowChat) showChat();
			else showOnlineView();
			return false;
		}
		
		@Override
		public boolean onTabSelected(NaviSpec spec, boolean withCheckState, Integer prevFragmentId) {
			if (mShowChat) showChat();
			else showOnlineView();
			return false;
		}
		
		@Override
		public boolean onTabUnselected(NaviSpec spec) { return false; }

		@Override
		public boolean onTabReselected(NaviSpec spec) { return false; } 
		
		@Override
		public void onTabSelected(NaviSpec spec, FragmentTransaction ft, Integer prevFragmentId) { }

		@Override
		public void onTabPrepareToDeattach(NaviSpec spec,
				FragmentTransaction ft) { }

		@Override
		public void onTabCompletionDeattach(NaviSpec spec) { }

		@Override
		public void onTabPrepareToReselect(NaviSpec spec) {
			
		}
    }
	
	public ActionBarController getActionBarController() { return mActionBarController; }
	
	// Tabs
	public void menuSelectTab(int index) {
		// Ignored while inactive. Otherwise it selects the tab and toggles the sliding menu, which
		// closes the menu when the call comes from the open menu.
		if (!isInactive()) {
			mActionBarController.setTabItemSelected(index);
			getSlidingMenu().toggle();
		}
	}
	
	public void menuSearchSelected(String searchString) {
		// Index 7 (the search tab) is passed directly as the tab index, and searchString is not used here.
		mActionBarController.setTabItemSelected(7);
		// Unlike menuSelectTab, this path has no isInactive check.
		getSlidingMenu().toggle();
	}
	
	/**
	 * Back handling goes in this order. An open online layer only leaves fullscreen mode.
	 * Otherwise a pending ad flag shows the ad, and the tab fragment is asked to handle back, then
	 * to move back. Only when neither applies and the press came from the system back key does the
	 * activity finish.
	 */
	public void onBackButton(boolean fromActionBarBackButton) {	
		if (!isInactive()) {
			if (mSlidingLayer.isOpened()){
				mOnlineView.closeFullscreenMode();
				
			}else {
				// Only the first flag found set is cleared, so one back press shows at most one
				// ad.
				if (videoTab) {
					displayFullscreenAd();
					videoTab = false;
				}else if (newsTab) {
					displayFullscreenAd();
					newsTab = false;
				}else if (artistTab) {
					displayFullscreenAd();
					artistTab = false;
				}
					
				this.fromNews = false;
				this.fromBiography = false;
				this.fromVideo = false;
				if (mCurrentTabFragment != null) {
					if (!mCurrentTabFragment.handleBackButtonClick()) {
						if (!mCurrentTabFragment.moveToBack()) {
							if (!fromActionBarBackButton) {
								finish();
							}
						}
						
						// After going back, if the new top fragment is a banner opened from search
						// results, the left menu is opened in search mode with the saved query, so
						// back leads to the result list.
						if (mCurrentTabFragment != null) {
							InTabFragment topFragment = mCurrentTabFragment.getTopChildFragment();
							if (topFragment != null && topFragment instanceof BannerDetailsFragment) {
								if (((BannerDetailsFragment) topFragment).isShowSearchResultBanner()) {
									getSlidingMenu().showMenu();
									mLeftMenuFragment.showForceSearchMode(((BannerDetailsFragment) topFragment).getSavedSearchQuery());
								}
							}
						}
					}
				}
			}
		}
	}
	
	// Left Menu
	public void onMenuButtonClick() {
		// The left menu is the primary menu; favorites is the secondary menu on the other side.
		getSlidingMenu().showMenu();
	}
	
	// Favorites
	public void onFavoritesButtonClick() {
		getSlidingMenu().showSecondaryMenu();
	}
	
	public void favoritesSelectedBanner(long bannerId) {
		// A fragment transaction after onStop could fail, so in this state only the menus are
		// closed and reset.
		if (mIsInStateLoss) {
			Log.i("EPLifeCycle", "Trying open favorite banner, when activity in state loss!");
			
			getSlidingMenu().toggle(false);
			mLeftMenuFragment.setForceMenuMode();
			mFavoritesFragment.onClosed();
			
			return;
		}
		
		try{
			Log.i("Fragments", "Try put favorite banner: " + bannerId);
			if (!isInactive() && mCurrentTabFragment != null && mCurrentTabFragment.isAdded()){
				BannerDetailsFragment fragment = new BannerDetailsFragment();
        		Bundle bundle = new Bundle();
        		bundle.putLong("banner_id", bannerId);
        		// Source type 4 marks a banner opened from favorites.
        		bundle.putInt("banner_source_type", 4);
        		fragment.setArguments(bundle);
				
				
				mCurrentTabFragment.startFragment(fragment);
				
				// toggle(false) closes the menu without animation once the fragment has been
				// started.
				getSlidingMenu().toggle(false);
				mLeftMenuFragment.setForceMenuMode();
				mFavoritesFragment.onClosed();
			}
			else {
				Log.i("Fragments", "Try put favorite banner in pause state!");
			}
		}catch (Exception ex){ }
		// The analytics event is sent after the try block, even when the activity was inactive or
		// the fragment failed to start; only the state-loss return skips it.
		AnalyticsHelper.sendEventSomeOpenInFavorites();
	}
	
	/**
	 * Opens a banner from the search list with source type 2 and stores the query, which
	 * onBackButton later reads back through getSavedSearchQuery to restore the search view.
	 */
	public void searchSelectedBanner(long bannerId, String searchKey) {
		try{
			Log.i("Fragments", "Try put search banner: " + bannerId);
			if (!isInactive() && mCurrentTabFragment != null && mCurrentTabFragment.isAdded()){
        		BannerDetailsFragment f = new BannerDetailsFragment();				
        		Bundle arg = new Bundle();
        		arg.putLong("banner_id", bannerId);
        		arg.putInt("banner_source_type", 2);
        		arg.putString("banner_search_query", searchKey);        		
        		f.setArguments(arg);
				
				mCurrentTabFragment.startFragment(f);				
				// The keyboard is hidden before the menu is closed and set back to plain menu
				// mode.
				mLeftMenuFragment.hideKeyboard();
				
				getSlidingMenu().toggle(false);
				mLeftMenuFragment.setForceMenuMode();
			}
			else {
				Log.i("Fragments", "Try put search banner in pause state!");
			}
		}catch (Exception ex){ }
	}
	
	/**
	 * Nothing is started while the activity is finishing; the redirect extra is added only for a
	 * non-null URI.
	 */
	public void showLoginActivity(String redirectUri) {
		if (!isFinishing()) {
			Intent myIntent = new Intent(this, LoginActivity.class); 
			if (redirectUri != null){
				myIntent.putExtra("EXTRA_OPEN_URI_KEY", redirectUri);
			}
	    	startActivityForResult(myIntent, LOGIN_ACTIVITY_REQUEST_CODE);
		}
    }
	
	/**
	 * The text and URL are joined with one space into EXTRA_TEXT, for example "Watch this" and a
	 * link give "Watch this <link>"; the chooser is titled with the app name.
	 */
	public void share(String text, String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        Log.d("Sharing", "Text: " + text + " " + url);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));
	}
	
	public void shareOnline() {
		String url = "http://www.tv-channel.example/online";
		share(getString(R.string.share_online_text), url);
	}
	
	public void shareNews(String newsTitle, long newsId) {
		// The news id is appended to a fixed path, and the title is put into the news share text
		// format.
		String url = "http://www.tv-channel.example/news/view/id/" + newsId;
		String text = String.format(getString(R.string.share_news_text), newsTitle);
		share(text, url);
	}
	
	public void shareVideo(String videoTitle, String artistTitle, long videoId) {
		String url = "http://www.tv-channel.example/video/view/id/" + videoId;
		// The format receives the artist title first and the video title second.
		String text = String.format(getString(R.string.share_video_text), artistTitle, videoTitle);
		share(text, url);
	}
	
	public void shareBio(String bioTitle, long bioId) {
		String url = "http://www.tv-channel.example/artist/view/id/" + bioId;
		String text = String.format(getString(R.string.share_bio_text), bioTitle);
		share(text, url);
	}
	
	/**
	 * An unauthorized user is only asked to log in. Otherwise the progress overlay is shown and a
	 * LikeCommand is sent; its callback hides the overlay and then reports to task.
	 */
	public void like(long objectId, int objectType, final TaskCallback task) {
		if (!Connection.getPrefs().isAuthorized()) {
			showLoginActivityWithDialog();
		}
		else {
			updateProgressActivity(true);
			
			LikeCommand command = new LikeCommand(objectId, objectType);
			CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
				
				@Override
				public void commandSucceeded(CommandBase command) {
					updateProgressActivity(false);
					task.taskSucceeded();
				}
				
				@Override
				public void commandFailed(CommandBase command) {
					// After hiding the overlay and calling taskFailed, a not-authorized error code
					// prompts for login, and any other error shows its description in an alert
					// unless the activity is finishing. A null error shows nothing more.
					updateProgressActivity(false);
					task.taskFailed();
					CommandBase.CommandError error = command.getError();
					if (error != null) {
						if (error.code == CloudApi.ERROR.ERROR_CODE_ACCOUNT_NOT_AUTHORIZED) {
							showLoginActivityWithDialog();
						}
						else if (!isFinishing()) {
							try {
								CustomDialog.getAlertDialog(MainActivity.this, error.description, 
										R.string.dialog_negative_button_title, null, null).show();
							}catch(WindowManager.BadTokenException ex) {
								Log.i("MainActivity", "Activity can't show dialog - like set failed!");
							}
							catch(Exception ex) {
								Log.i("MainActivity", "Activity can't show dialog - like set failed!");
							}
						}
					}
				}
				
				@Override
				public void commandCancelled(CommandBase command) {
					
				}
			};
			command.setCallback(callback);
			
			CommandManager.sharedManager().sendCommand(command, true);
		}
	}
	
	public void openRemoteUrl(String url) {
		openRemoteUrl(this, url, null, null);
	}
	
	public static void openRemoteUrl(Activity activity, String url) {
		openRemoteUrl(activity, url, null, null);
	}
	
	/**
	 * Does nothing when the activity is finishing, and then neither Runnable runs. If no app can
	 * handle the ACTION_VIEW intent, a dialog is shown and either button runs
	 * onNoApplicationFound; otherwise the intent is started and onIntentStarted runs right after.
	 */
	public static void openRemoteUrl(final Activity activity, final String url, final Runnable onIntentStarted, final Runnable onNoApplicationFound) {
		if (!activity.isFinishing()) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (!Utils.isIntentSupported(activity, browserIntent)) {
				try{
					CustomDialog.getDialog(activity, activity.getString(R.string.error_choose_external_app), R.string.dialog_negative_button_title, 0,  
						new CustomDialog.OnDialogResultListener() {
							
							@Override
							public void rejected() {
								if (onNoApplicationFound != null) {
									onNoApplicationFound.run();
								}						
							}
							
							@Override
							public void accepted() {
								if (onNoApplicationFound != null) {
									onNoApplicationFound.run();
								}
							}
						}, null).show();
				}catch(WindowManager.BadTokenException ex) {
					Log.i("MainActivity", "Activity can't show dialog - and I don't know why!!");
				}catch(Exception ex) {
					Log.i("MainActivity", "Activity can't show dialog - and I don't know why!!");
				}			
			}
			else {
				activity.startActivity(browserIntent);
				
				if (onIntentStarted != null) {
					onIntentStarted.run();
				}
			}		
		}
	}
		
	/**
	 * Accepting opens the login activity with no redirect; rejecting does nothing.
	 */
	public void showLoginActivityWithDialog() {
		if (!isFinishing()) {
			try{
				CustomDialog.OnDialogResultListener listener = new CustomDialog.OnDialogResultListener() {
					
					@Override
					public void rejected() {
						
					}
					
					@Override
					public void accepted() {
						showLoginActivity(null);
					}
				};
				CustomDialog.getDialog(this, getString(R.string.dialog_required_authorization_message), R.string.dialog_button_yes, 
						R.string.dialog_button_no, listener, null).show();
			}catch(WindowManager.BadTokenException ex) {
				Log.i("MainActivity", "Activity can't show dialog - need login!");
			}catch(Exception ex) {
				Log.i("MainActivity", "Activity can't show dialog - need login!");
			}					
		}
	}
	
	//--СЕКЦИЯ OnlineView и Chat
		
	private void showOnlineView() {	
		// Opens with animation; the layer's onOpened callback in setupUI then disables the menus
		// and resumes the online view.
		mSlidingLayer.openLayer(true);
	}
	
	public CustomSlidingLayer getBottomSlidingLayer() {
		return mSlidingLayer;
	}
	
	/**
	 * Returns false and changes nothing while the online layer is open. Otherwise the content's
	 * bottom margin becomes 0 in fullscreen, or the online action bar height when not fullscreen,
	 * the same dimension used as the layer's offset width in setupUI.
	 */
	public boolean setContentFullscreen(boolean flag) {
		if (mSlidingLayer.isOpened()){
			return false;
		}
		
		View content = findViewById(R.id.content);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
		
		int bottomMargin = getResources().getDimensionPixelSize(R.dimen.online_action_bar_height);
		lp.bottomMargin = (flag ? 0 : bottomMargin);
		content.setLayoutParams(lp);
		return true;
	}
	
	// Чат открывается в том же слое, что и онлайн
	private void showChat() {
		mSlidingLayer.openLayer(true);					
	}
	
	public void updateProgressActivity(boolean show) {
		// GONE rather than INVISIBLE, so the overlay takes no layout space and no taps when
		// hidden.
		mGlobalActivityProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Maps the three SQLite error codes to their toasts as non-user actions and returns true; a
	 * null error or any other code returns false so the caller can handle it.
	 */
	public boolean handleCommandError(CommandBase.CommandError error) {
		if (error != null) {
			if (error.code == CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION) {
				showSqliteFullError(false);
				return true;
			}
			else if (error.code == CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION) {
				showSqliteDiscIOError(false);
				return true;
			}
			else if (error.code == CloudApi.ERROR.ERROR_CODE_SQLITE_EXCEPTION) {
				showSqliteError(false);
				return true;
			}
		}
		
		return false;
	}
	
	public void showSqliteFullError(boolean isUserMakeAction) {
		// The CommonDefs flag decides whether anything is shown; the message depends on whether
		// the user started the action, and a failing toast is ignored.
		if (CommonDefs.CAN_SHOW_SQLITE_FULL_ERROR) {
			int messageId = R.string.error_sqlite_full_message_update;
			if (isUserMakeAction) {
				messageId = R.string.error_sqlite_full_message_user_interaction;
			}
			
			try {
				Utils.showToast(this, getString(messageId));
			}
			catch(Exception ex) {
				
			}
		}
	}
	
	public void showSqliteDiscIOError(boolean isUserMakeAction) {
		// Uses the same messages as showSqliteError but has its own enabling flag.
		if (CommonDefs.CAN_SHOW_SQLITE_DISC_IO_ERROR) {
			int messageId = R.string.error_sqlite_message_update;
			if (isUserMakeAction) {
				messageId = R.string.error_sqlite_message_user_interaction;
			}
			
			try {
				Utils.showToast(this, getString(messageId));
			}
			catch(Exception ex) {
				
			}
		}
	}
	
	public void showSqliteError(boolean isUserMakeAction) {
		// Shows the generic SQLite message under its own flag; isUserMakeAction picks the
		// user-action text.
		if (CommonDefs.CAN_SHOW_SQLITE_ERROR) {
			int messageId = R.string.error_sqlite_message_update;
			if (isUserMakeAction) {
				messageId = R.string.error_sqlite_message_user_interaction;
			}
			
			try {
				Utils.showToast(this, getString(messageId));
			}
			catch(Exception ex) {
				
			}
		}
	}
	
    /** Called when activity created
     */		
	private void setupUI(Bundle savedInstanceState) {
    	// Must run first: every findViewById below needs this layout.
    	setContentView(R.layout.activity_main);
    	
    	// The controller must exist before the NaviSpec objects are built, since they are its
    	// inner class instances.
    	mActionBarController = ActionBarController.getInstance(this);
    	
        mSlidingLayer = (CustomSlidingLayer) findViewById(R.id.slidingLayer);
        mOnlineView = (OnlineView) findViewById(R.id.onlineView);
        
        mGlobalActivityProgressView = findViewById(R.id.progressContainer);
        mGlobalActivityProgressView.setOnClickListener(this);
        
        mSlidingLayer.addIgnoredView(mOnlineView.getIgnoreVideoContainerView());
    	
        mOnlineView.setActivity(this);
    	// The online view's button toggles the layer open or closed; landscape turns layer sliding
    	// off and portrait turns it back on.
    	mOnlineView.setListener(new OnlineView.OnlineViewListener() {
			@Override
			public void onOpenClose() {
				if (mSlidingLayer.isOpened()) {					
					mSlidingLayer.closeLayer(true);
				}
				else {
					mSlidingLayer.openLayer(true);
				}				
			}
			
			@Override
			public void onOrientationChangedToLandscape() {
				mSlidingLayer.setSlidingEnabled(false);
			}

			@Override
			public void onOrientationChangedToPortrait() {
				mSlidingLayer.setSlidingEnabled(true);
			}
		});
        
        // Sliding Layer
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
        mSlidingLayer.setStickTo(-5);
        // The layer is aligned to the bottom and fills the parent.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT; 
        rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mSlidingLayer.setLayoutParams(rlp);
        
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.online_action_bar_height);
        // The online action bar height is reused as the offset width here, matching the content
        // margin in setContentFullscreen.
        mSlidingLayer.setOffsetWidth(bottomMargin);
        // With both tap modes off, the layer moves only by dragging or by openLayer and closeLayer
        // calls.
        mSlidingLayer.setCloseOnTapEnabled(false);
        mSlidingLayer.setOpenOnTapEnabled(false);
        
      
        // Opening turns off menu sliding and records the state; only when
        // isOpenedStateReallyChanged reports a change is the online view resumed and any open side
        // menu closed without animation. Closing turns menu sliding back on and pauses the view on
        // a real change.
        mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {

			@Override
			public void onOpened() {
				getSlidingMenu().setSlidingEnabled(false);
				mSlidingLayer.setOpenedState(true);
				if (mSlidingLayer.isOpenedStateReallyChanged()) {
					mOnlineView.resume();
					if (getSlidingMenu().isSecondaryMenuShowing() || getSlidingMenu().isMenuShowing()) {
						getSlidingMenu().toggle(false);
					}
				}
				Log.d("Online", "onOpened");
			}

			@Override
			public void onOpen() {
				Log.d("Online", "onOpen");				
			}

			@Override
			public void onClosed() {
				getSlidingMenu().setSlidingEnabled(true);
				mSlidingLayer.setOpenedState(false);
				if (mSlidingLayer.isOpenedStateReallyChanged()) {
					mOnlineView.pause();					
				}
				Log.d("Online", "onClosed");
			}

			@Override
			public void onClose() {
				Log.d("Online", "onClose");
			}        	
        });
        
        // SlidinMenu
        getSlidingMenu().setMode(com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.LEFT_RIGHT);
        // LEFT_RIGHT puts the left menu on one side and the favorites menu on the other;
        // full-screen touch mode lets a swipe start anywhere, and a behind scroll scale of 0 keeps
        // the menu still while the content slides.
        getSlidingMenu().setTouchModeAbove(com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().setBehindScrollScale(0.0f);
        setBehindContentView(R.layout.menu_left);
        
        // commit is asynchronous, so mLeftMenuFragment points to the new fragment before it is
        // attached.
        if (savedInstanceState == null) {
        	Log.i("Fragments", "Create menu fragment");
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mLeftMenuFragment = new LeftMenuContainerFragment();
            t.replace(R.id.menu_left, mLeftMenuFragment);
            t.commit();
        }
        else {
        	Log.i("Fragments", "Load saved menu fragment");
        	mLeftMenuFragment = (LeftMenuContainerFragment) getSupportFragmentManager().findFragmentById(R.id.menu_left);
        }
        
        //Secondary Menu
        getSlidingMenu().setSecondaryMenu(R.layout.menu_favorites);
        getSlidingMenu().setBehindWidthRes(R.dimen.side_menu_width);
        getSlidingMenu().setShadowWidthRes(R.dimen.side_menu_shadow_width);
		getSlidingMenu().setFadeDegree(0.35f);
        setSlidingActionBarEnabled(true);
        
        // Each menu's fragment gets its own open event; close and closed events go to both
        // fragments, and the closed event also runs the completion block when one is set.
        getSlidingMenu().setSecondaryOnOpenListner(new com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				mFavoritesFragment.onOpen();
			}
		});
        
        getSlidingMenu().setOnOpenListener(new com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				mLeftMenuFragment.onOpen();
			}
		});
        
        getSlidingMenu().setOnCloseListener(new com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener() {
			
			@Override
			public void onClose() {
				mLeftMenuFragment.onClose();
				mFavoritesFragment.onClose();
			}
		});
        
        getSlidingMenu().setOnClosedListener(new com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
				mFavoritesFragment.onClosed();
				mLeftMenuFragment.onClosed();				
				if (mSlidingMenuAnimationCompletionBlock != null) {
					mSlidingMenuAnimationCompletionBlock.completed(true);
				}
			}
		});
        
        getSlidingMenu().setOnOpenedListener(new com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener () {
			
			@Override
			public void onOpened() {
				// A menu that finishes opening while the online layer is open is closed again at
				// once, so a side menu and the online layer are not left open together.
				if (mSlidingLayer.isOpened()) {
					getSlidingMenu().toggle(false);
				}
				else if (getSlidingMenu().isSecondaryMenuShowing()) {
					mFavoritesFragment.onOpened();
				}
			}
		});
        
        if (savedInstanceState == null) {
        	Log.i("Fragments", "Create favorites fragment");
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFavoritesFragment = new FavoritesFragment();
            t.replace(R.id.menu_favorites, mFavoritesFragment);
            t.commit();
        }
        else {
        	Log.i("Fragments", "Load saved favorites fragment");
        	mFavoritesFragment = (FavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.menu_favorites);
        }

        
        // Tabs
        mMainSpec = mActionBarController.new NaviSpec(TAB_MAIN_TAG).setListener(
        		new TabListener<TabMainFragment>(this, savedInstanceState, TAB_MAIN_TAG, TabMainFragment.class));
        // Registration order sets the tab indices used by menuSelectTab, menuSearchSelected and
        // onPostResume.
        mActionBarController.addTabItem(mMainSpec);
        
        mOnlineSpec = mActionBarController.new NaviSpec(TAB_ONLINE_TAG).setListener(
        		new OnlineTabListener(false));
        mActionBarController.addTabItem(mOnlineSpec);
        
       
        mVideoSpec = mActionBarController.new NaviSpec(TAB_VIDEO_TAG).setListener(
        		new TabListener<TabVideoFragment>(this, savedInstanceState, TAB_VIDEO_TAG, TabVideoFragment.class));
        mActionBarController.addTabItem(mVideoSpec);
        
        mNewsSpec = mActionBarController.new NaviSpec(TAB_NEWS_TAG).setListener(
        		new TabListener<TabNewsFragment>(this, savedInstanceState, TAB_NEWS_TAG, TabNewsFragment.class));
        mActionBarController.addTabItem(mNewsSpec);
        
        mBiographySpec = mActionBarController.new NaviSpec(TAB_BIOGRAPHY_TAG).setListener(
        		new TabListener<TabBiographyFragment>(this, savedInstanceState, TAB_BIOGRAPHY_TAG, TabBiographyFragment.class));
        mActionBarController.addTabItem(mBiographySpec);
        
        mProgrammSpec = mActionBarController.new NaviSpec(TAB_PROGRAMM_TAG).setListener(
        		new TabListener<TabOnlineProgrammFragment>(this, savedInstanceState, TAB_PROGRAMM_TAG, TabOnlineProgrammFragment.class));
        mActionBarController.addTabItem(mProgrammSpec);
        
        mSettingsSpec = mActionBarController.new NaviSpec(TAB_SETTINGS_TAG).setListener(
        		new TabListener<TabSettingsFragment>(this, savedInstanceState, TAB_SETTINGS_TAG, TabSettingsFragment.class));
        mActionBarController.addTabItem(mSettingsSpec);
        
        mSearchSpec = mActionBarController.new NaviSpec(TAB_SEARCH_TAG).setListener(
        		new SearchTabListener(this, TAB_SEARCH_TAG));
        mActionBarController.addTabItem(mSearchSpec);
        
        // On a fresh start, selecting tab 0 is deferred to onPostResume, with the state check off;
        // after recreation the tab already in R.id.content becomes the current one.
        if (savedInstanceState == null) {
        	mSetCurrentTab = new Runnable() {				
				@Override
				public void run() {
					mActionBarController.setTabItemSelected(0, false);					
				}
			};
        } else {        	
        	mCurrentTabFragment = (TabFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }    
	}
	
	
	/**
	 * Runs once and is then cleared, so later resumes do not reset the tab.
	 */
	Runnable mSetCurrentTab = null;
	@Override
	public void onPostResume() {
		super.onPostResume();
		
		if (mSetCurrentTab != null) {
			mSetCurrentTab.run();
			mSetCurrentTab = null;
		}
	}
	
	//++Utils
        
	public void updateFullscreenMenu(boolean flag) {		
		// True widens the menu to the full display width; false restores the side_menu_width
		// dimension.
		if (flag) {
			Point size = Utils.getDeviceDisplaySize(this);
			getSlidingMenu().setFullscreenMode(true, true, size.x);
		}
		else {
			getSlidingMenu().setFullscreenMode(false, false, (int) getResources().getDimension(R.dimen.side_menu_width));
		}
	}
	//--Utils
	
	//СЕКЦИЯ ГЛОБАЛЬНОГО ЖИЗНЕННОГО ЦИКЛА ПРИЛОЖЕНИЯ
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}
	
	/** 
	 * Для Android 4.0 (API 14) и выше используется HLS, для более старых устройств - RTSP<br>
	 * Качество HLS выбирается по меньшей стороне экрана
	 */
	private void configureVideoStream() {
		Point size = Utils.getDeviceDisplaySize(this);
		// The smaller side picks the HLS quality. Example: 720x1280 gives 720, at least 540, so
		// the high-resolution playlist with 4; 480x800 gives 480, so the 480p playlist with 5.
		// Below API 14 an RTSP URL with 0 is stored, and only HLS URLs get the query suffix.
		int min = Math.min(size.x, size.y);
		
		if (Build.VERSION.SDK_INT >= 14) {
			if (min >= 540) {
				Prefs.getInstance(this).setVideoStreamUrl(CommonDefs.toCDNString("http://live.media-cdn.example/live/hires_main.sdp/playlist.m3u8")+"&zoid=android", 4);
			}else {
				Prefs.getInstance(this).setVideoStreamUrl(CommonDefs.toCDNString("http://live.media-cdn.example/live/480p_main.sdp/playlist.m3u8")+"&zoid=android", 5);
			}
		} else {
			Prefs.getInstance(this).setVideoStreamUrl(CommonDefs.toCDNString("rtsp://media-cdn.example/live/200p_main.sdp"), 0);
		}	
	}
	
	/**
	 * Конфигурация аудиопотока
	 */
	private void configureAudioStream() {
		// Both branches store the same URL, so the API level check does not change the result.
		if (Build.VERSION.SDK_INT >= 14) { 
			Prefs.getInstance(this).setAudioStreamUrl(CommonDefs.toCDNString("http://live.media-cdn.example/live/audio_main.sdp/playlist.m3u8"));
		} else {
			Prefs.getInstance(this).setAudioStreamUrl(CommonDefs.toCDNString("http://live.media-cdn.example/live/audio_main.sdp/playlist.m3u8"));
		}
	}
	
	/**
     * Метод обрабатывает обратное нажатие - возврат
     */
    @Override
	public void onBackPressed() { onBackButton(false); }
    /**
     * Срабатывает при смене конфигурации устройства
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    /**
     * Метод срабатывает при создании и восстановлении
     */
    @Override
	public void onResume() {
    	super.onResume();
    	// The helper is told first, so isActive reflects the resumed state before the online view
    	// and player resume.
    	mBaseActivityHelper.onResume();
        
		Log.i("EPLifeCycle", "onResume()");    	
        //Восстановление слайдера
        if (mSlidingLayer.isOpened())
        	mOnlineView.resume();
        
        // The interstitial ad is prepared on every resume.
        PlayerService.PlaybackResume(this);
        
        // Admob prepare
        prepareFullscreenAd();
    }    
    
	@Override
    public void onPause() {
        // The online view is paused only if the layer is open, and playback stops unless
        // background audio is enabled in Prefs.
        super.onPause();
        mBaseActivityHelper.onPause();
        Log.i("EPLifeCycle", "onPause()");
        //Приостановка слайдера
        if (mSlidingLayer.isOpened())
        	mOnlineView.pause();
        
        if (!Prefs.getInstance(this).isShouldPlayAudioInBackground()) {
            PlayerService.PlaybackStop(getApplicationContext());
        } 
    }

	
    @Override
	public void onStart() { 	
    	super.onStart();
    	Log.i("EPLifeCycle", "onStart()");
    	
    	// Analytics sessions start only when CommonDefs.ENABLE_STATISTIC is set, matching the stop
    	// calls in onStop.
    	if (CommonDefs.ENABLE_STATISTIC) {
    		AnalyticsHelper.configureFlurryAgeAndGender(); 
    		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    		EasyTracker.getInstance(this).activityStart(this);   		
    	}
    	
		// The on-air listener is added and the informer started on every onStart; mIsInStateLoss
		// is cleared last.
		OnAirInformer.sharedInstance().addListener(mOnAirInformerListener);
		OnAirInformer.sharedInstance().startInformer(true);
		mIsInStateLoss = false;
    }
    
    @Override
	public void onStop() {
        // The informer stops under the same rule onDestroy uses for the player service: unless
        // background audio is enabled and the player should play.
        super.onStop();
        
        Log.i("EPLifeCycle", "onStop()");
        if (CommonDefs.ENABLE_STATISTIC) {
			FlurryAgent.onEndSession(this);
			EasyTracker.getInstance(this).activityStop(this);   		
		}
        
        if (!Prefs.getInstance(this).isShouldPlayAudioInBackground() || !PlayerService.isShouldPlay()) {
        	OnAirInformer.sharedInstance().stopInformer();
        	OnAirInformer.sharedInstance().markInformerDisabled();
        }        
        
        // From here until onStart, favoritesSelectedBanner starts no fragment.
        mIsInStateLoss = true;
    }   
    
    //СЮДА ОБРАБОТЧИК ОКОНЧАНИЯ РАБОТЫ АКТИВИТИ LoginActivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // The flag is cleared for any request code; RESULT_OK from the login activity triggers
         // nothing further here.
         mIsLoginActivityShowed = false;
         
         switch(requestCode) {
         	case LOGIN_ACTIVITY_REQUEST_CODE:
         		switch(resultCode) {
         			case RESULT_OK:
         				break;
         		}
         }                 
    }
    
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnTouchListeners != null) {
	        for (FragmentOnTouchListener l : mOnTouchListeners) {
	        	if (l != null) {
	        		try {
	        			if (l.onTouch(ev)) {
	        				return true;	//interception of event established
	        	        }
	        		}
	        		catch(Exception ex) {}
	        	}
	        }
        }
        
        try {
        	return super.dispatchTouchEvent(ev);
        }
        catch(Exception ex) { }
        
        return false;
    }

	@Override
	public void onClick(View v) {		
		// Taps on the progress overlay land here and are ignored, so they do not reach the views
		// beneath.
		switch(v.getId()) {
		case R.id.progressContainer: {
			// do nothing
			break;
		}
		}
		
	}
	
	public void registerFragmentOnTouchListener(FragmentOnTouchListener listener) {
		// Duplicates are allowed, so one listener added twice is asked twice per event.
		mOnTouchListeners.add(listener);
	}
	
	public void unregisterFragmentOnTouchListener(FragmentOnTouchListener listener) {
		// ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
		// needs two unregister calls.
		if (mOnTouchListeners.contains(listener)) {
			mOnTouchListeners.remove(listener);
		}
	}
	
	public void displayFullscreenAd() {
		// Only forwards to the interstitial singleton; onBackButton calls this when a video, news
		// or artist flag is set.
		mInterstitialAd.display(this);
	}
	
	public void prepareFullscreenAd() {
		// The ad unit id comes from resources and the maximum show count from
		// CommonDefs.ADMOB_MAXSHOW_FULLSCREEN_BANNER.
		mInterstitialAd.init(this, getResources().getString(R.string.banner_ad_unit_id_full_screen), CommonDefs.ADMOB_MAXSHOW_FULLSCREEN_BANNER);
	}

}
