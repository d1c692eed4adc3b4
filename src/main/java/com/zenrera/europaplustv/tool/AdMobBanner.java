/*
 * Wraps an AdMob banner view and a shared interstitial ad. The banner is found in a layout by id
 * and hidden. A listener shows it once an ad loads and hides it if loading fails. pause, resume
 * and destroy pass the activity lifecycle to the AdView. The nested Interstitial is a lazily
 * created singleton: init must run before display, which dereferences the ad it creates. display
 * raises a counter on MainActivity and shows a loaded ad only when that counter is a multiple of 4
 * and the stored launch count is above 1.
 */
package com.zenrera.europaplustv.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.zenrera.europaplustv.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobBanner
{
	public final static String RESTART = "restart";
	public final static String PAUSE = "pause";
	public final static String DESTROY = "destroy";
	
	private AdView		mAdView;
	
	private Boolean		mIsEnabled;
	
	public AdMobBanner(Boolean isEnabled, AdView view)
	{
		mIsEnabled = isEnabled;
		mAdView = view;
	}

	/**
	 * Does nothing when disabled, so the view given to the constructor stays in use. Otherwise the
	 * view is replaced by the one found under resource_id. A missing id leaves mAdView null, and
	 * every later call then does nothing.
	 */
	public void launch(Activity holder, View view, int resource_id)
	{
		if(mIsEnabled)
		{
			mAdView = (AdView) view.findViewById(resource_id);
			if (mAdView != null)
			{
				mAdView.setVisibility(View.GONE);
				mAdView.setBackgroundColor(Color.BLACK);
				adModResume();
			}
		}
	}
	
	 /**
	  * Requests a fresh ad every time, hiding the view first so an old ad is not shown while the
	  * new one loads. The listener is what makes the banner visible again.
	  */
	 private void adModResume()
	{
		if (mAdView != null)
		{
			mAdView.resume();
			mAdView.setVisibility(View.GONE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			
			mAdView.setAdListener(new AdListener() 
			{
				@Override
				public void onAdLoaded() 
				{
					super.onAdLoaded();
					mAdView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAdFailedToLoad(int error_code) 
				{
					super.onAdFailedToLoad(error_code);
					mAdView.setVisibility(View.GONE);
				}
			});			
		}
	}
	
	 
	/**
	 * Reloads a new ad rather than only resuming the paused view.
	 */
	public void resume()
	{
		if (mAdView != null)
		{
			adModResume();
		}
	}
	
	public void pause()
	{
		if (mAdView != null)
		{
			mAdView.pause();
		}
	}
	
	public void destroy()
	{
		if (mAdView != null)
		{
			mAdView.destroy();
			mAdView.setVisibility(View.GONE);
		}
	}
	
	public static class Interstitial
	{
		public static Interstitial mInstance = null;
		private InterstitialAd 	mInterstitialAd;
		private Integer 		mCountMaxShow = -1;  
		
		/**
		 * Created on the first call, and the same instance is returned afterwards.
		 */
		public static Interstitial getInstance()
		{
			if (mInstance == null)
				mInstance = new Interstitial();
			return mInstance;
		}
	
		/**
		 * The ad object is created once, with the first unitId given. Later calls with another
		 * unitId reuse the existing ad and only load again if nothing is loaded yet.
		 */
		public void init(Context context, String unitId, int maxShow)
		{
			mCountMaxShow = maxShow;
			if(mInterstitialAd == null)
			{
				mInterstitialAd = new InterstitialAd(context);
				mInterstitialAd.setAdUnitId(unitId);
			}
			if(!mInterstitialAd.isLoaded())
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);				
			}
		}
		
		/**
		 * The counter rises on every call, even when no ad is loaded. For example, going from 3.0
		 * to 4.0 gives 4.0 % 4 == 0, so a loaded ad is shown if firstRun is false.
		 */
		public void display(Activity activity)
		{
			MainActivity.getInstance().previewCount = MainActivity.getInstance().previewCount + 1.0;
			if (mInterstitialAd.isLoaded())
			{
				if (!firstRun(activity))
					if (MainActivity.getInstance().previewCount % 4 == 0)
						mInterstitialAd.show();
			}
		}
		
		/**
		 * Reads the int "firstrun" from preferences named after the package, defaulting to 0. It
		 * treats the counts 0 and 1 as a first run.
		 */
		public boolean firstRun(Activity activity)
		{
			SharedPreferences sharedPreferences = activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE);
			int launchCount = sharedPreferences.getInt("firstrun", 0);
			if (launchCount <= 1)
				return true;
			else
				return false;
		}
	}
}
