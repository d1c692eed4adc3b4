/*
 * Shows a paged tutorial of seven steps, each described by a TutorialStep built from resources and
 * rendered by an inline PagerAdapter into an inflated cell. Each description is drawn in a light
 * typeface with semibold spans laid over listed substrings. The circle page indicator stays hidden
 * until a runnable, posted once for the first cell built, waits for that cell's layout and sets
 * the indicator's bottom margin from the measured heights. Tapping the launch container opens
 * MainActivity and closes the tutorial.
 */
package com.zenrera.europaplustv;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomTypefaceSpan;
import com.zenrera.europaplustv.view.PreviewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class TutorialActivity extends IBaseActivity.BaseActivity implements View.OnClickListener
{
	/**
	 * One tutorial page: icon resource, title, description text, and the substrings of that
	 * description to be shown in semibold.
	 */
	private class TutorialStep
	{
		int topIconId;
		String title;
		String description;
		String[] boldDescription;
		boolean isShowTopIconInRect = true;
		
		public TutorialStep(int topIconId, String title, String descr, String[] boldDescr)
		{
			this.topIconId = topIconId;
			this.title = title;
			description = descr;
			boldDescription = boldDescr;
		}		
	}
	
	private PreviewPager mViewPager;
	private CirclePageIndicator mViewPagerIndicator;
	private ArrayList<TutorialStep> mSteps;
	private Handler mHandler = new Handler();
	/**
	 * Created only for the first cell the adapter instantiates; since it then stays non-null,
	 * later cells never create another.
	 */
	private Runnable mPlaceIndicatorRunnable;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tutorial);
		
		setupUI();
	}

	private void setupUI()
	{
		mViewPager = (PreviewPager)findViewById(R.id.viewPager);
		mViewPagerIndicator = (CirclePageIndicator)findViewById(R.id.viewPagerIndicator);
		
		findViewById(R.id.launchAppContainer).setOnClickListener(this);
		
		mViewPagerIndicator.setPageColor(getResources().getColor(R.color.tutorial_page_indicator_color));
		mViewPagerIndicator.setFillColor(getResources().getColor(R.color.tutorial_page_indicator_current_color));
		mViewPagerIndicator.setStrokeWidth(getResources().getInteger(R.integer.main_banner_page_indicator_stroke_width));
		// Both radii come from integer resources in dip and are converted to pixels, while the
		// stroke width is passed unconverted.
		mViewPagerIndicator.setCurrentPageRadius(Utils.dipToPixels(getResources().getInteger(R.integer.tutorial_page_indicator_current_radius)));
		mViewPagerIndicator.setRadius(Utils.dipToPixels(getResources().getInteger(R.integer.tutorial_page_indicator_radius)));
		mViewPagerIndicator.setSnap(true);
		
		// Insertion order is page order: Europa is page 0 and Social is page 6.
		mSteps = new ArrayList<TutorialStep>();
		
		Resources res = getResources();
		
		TutorialStep stepEuropa = new TutorialStep(R.drawable.ic_tutorial_logo_europa, getString(R.string.tutorial_title_step_europa), getString(R.string.tutorial_descr_step_europa), res.getStringArray(R.array.tutorial_descr_bold_step_europa));
		mSteps.add(stepEuropa);
		
		TutorialStep stepNews = new TutorialStep(R.drawable.ic_tutorial_logo_news, getString(R.string.tutorial_title_step_news), getString(R.string.tutorial_descr_step_news), res.getStringArray(R.array.tutorial_descr_bold_step_news));
		mSteps.add(stepNews);

		TutorialStep stepOnline = new TutorialStep(R.drawable.ic_tutorial_logo_online, getString(R.string.tutorial_title_step_online), getString(R.string.tutorial_descr_step_online), res.getStringArray(R.array.tutorial_descr_bold_step_online));
		mSteps.add(stepOnline);

		TutorialStep stepVideo = new TutorialStep(R.drawable.ic_tutorial_logo_video, getString(R.string.tutorial_title_step_video), getString(R.string.tutorial_descr_step_video), res.getStringArray(R.array.tutorial_descr_bold_step_video));
		mSteps.add(stepVideo);
		
		TutorialStep stepBio = new TutorialStep(R.drawable.ic_tutorial_logo_bio, getString(R.string.tutorial_title_step_bio), getString(R.string.tutorial_descr_step_bio), res.getStringArray(R.array.tutorial_descr_bold_step_bio));
		mSteps.add(stepBio);
		
		TutorialStep stepProgramm = new TutorialStep(R.drawable.ic_tutorial_logo_programm, getString(R.string.tutorial_title_step_programm), getString(R.string.tutorial_descr_step_programm), res.getStringArray(R.array.tutorial_descr_bold_step_programm));
		mSteps.add(stepProgramm);
		
		TutorialStep stepSocial = new TutorialStep(R.drawable.ic_tutorial_logo_social, getString(R.string.tutorial_title_step_social), getString(R.string.tutorial_descr_step_social), res.getStringArray(R.array.tutorial_descr_bold_step_social));
		mSteps.add(stepSocial);
		
		// mSteps is filled before the adapter is attached, because getCount and instantiateItem
		// read it as soon as the pager asks for pages.
		mViewPager.setAdapter(mAdapter);
		mViewPagerIndicator.setViewPager(mViewPager);
		// Kept invisible until the layout runnable has positioned it.
		mViewPagerIndicator.setVisibility(View.INVISIBLE);
	}
	
	private PagerAdapter mAdapter = new PagerAdapter()
	{

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the cell view itself as the page key, so the key and the
			// view must be the same object.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View collection, int position)
		{
			LayoutInflater inflater = getLayoutInflater();
			
			// Inflated without a parent and then added to the pager at index 0 below.
			View cell = inflater.inflate(R.layout.tutorial_step_cell, null, false);
			TutorialStep step = mSteps.get(position);
			
			final ImageView logoView = (ImageView)cell.findViewById(R.id.imageViewLogo);
			final TextView titleView = (TextView)cell.findViewById(R.id.title);
			final TextView descriptionView = (TextView)cell.findViewById(R.id.description);
			
			final View bottomContainer = cell.findViewById(R.id.bottomContainer);
			final View textsContainer = cell.findViewById(R.id.textsContainer);
			
			logoView.setImageResource(step.topIconId);
			titleView.setText(step.title);
			
			SpannableString ss = new SpannableString(step.description);
			
			// The light typeface covers the whole description; the loop then lays semibold spans
			// over parts of it.
			ss.setSpan(new CustomTypefaceSpan(TutorialActivity.this, "OpenSans-Light"), 0, step.description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			for (String boldText : step.boldDescription)
			{
				// Only the first occurrence of each bold string is styled, and each must occur in
				// the description: indexOf returns -1 otherwise and setSpan throws on a negative
				// start. For "Watch news daily" with bold "news", the span runs from 6 to 10.
				ss.setSpan(new CustomTypefaceSpan(TutorialActivity.this, "OpenSans-Semibold"), step.description.indexOf(boldText), step.description.indexOf(boldText)+boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			descriptionView.setText(ss);
			
			((PreviewPager)collection).addView(cell, 0);
			
			if (mPlaceIndicatorRunnable == null)
			{
				mHandler.removeCallbacks(mPlaceIndicatorRunnable);
				
				mPlaceIndicatorRunnable = new Runnable()
				{

					@Override
					public void run()
					{
						// Heights read zero until the cell has been laid out, so zero triggers
						// another attempt 100 ms later.
						int bottomContainerHeight = bottomContainer.getHeight();
						int textsContainerHeight = textsContainer.getHeight();
						
						if (bottomContainerHeight != 0 && textsContainerHeight != 0)
						{
							int diff = bottomContainerHeight - textsContainerHeight;
							
							// When the text block fills the bottom container, diff is zero or
							// negative and the indicator stays invisible with no retry.
							if (diff > 0)
							{
								int indicatorHeight = mViewPagerIndicator.getHeight();
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mViewPagerIndicator.getLayoutParams();
								
								// Example: bottom container 400 px, texts 240 px, indicator 20 px
								// gives diff 160 and a bottom margin of 160/4 - 20/2 = 30 px.
								params.setMargins(params.leftMargin, 0, params.rightMargin, (diff / 4) - (indicatorHeight / 2));
								mViewPagerIndicator.setLayoutParams(params);
								
								mViewPagerIndicator.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// Need waiting....
							mHandler.postDelayed(mPlaceIndicatorRunnable, 100);
						}
					}

				};
				
				// Posting rather than running directly lets the current message finish first,
				// giving layout a chance to happen before the heights are read.
				mHandler.post(mPlaceIndicatorRunnable);
			}

			return cell;
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((PreviewPager)collection).removeView((View)view);
		}

		@Override
		public int getCount()
		{
			// Seven, the number of steps added in setupUI.
			return mSteps.size();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.launchAppContainer:
			{
				// Finishing right after starting MainActivity removes the tutorial from the back
				// stack, so Back does not return to it.
				startActivity(new Intent(this, MainActivity.class));
				finish();
				break;
			}
		}
	}
}
