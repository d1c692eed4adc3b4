/*
 * Full-screen gallery that pages through zoomable images whose ids arrive as one comma-separated
 * intent extra. onCreate splits the ids into mItemsIds and then calls setupUI, which must come
 * after because the inner PagerAdapter reads that array for its count and for each page. Each page
 * loads the base URL plus its id into a touch-zoom view and is tagged with its position; that
 * adapter is wrapped in InfinitePagerAdapter, and a circle indicator maps the wrapped positions
 * back to real ones through a listener. Swiping to another page is allowed only when the zoom view
 * of the current page reports that the pager may scroll.
 */
package com.zenrera.europaplustv;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.InfiniteViewPager.InfinitePagerAdapter;
import com.zenrera.europaplustv.view.InfiniteViewPager.InfiniteViewPager;
import com.zenrera.europaplustv.view.PreviewPager;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CircleInfinitePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PhotoGalleryActivity extends IBaseActivity.BaseActivity {
	
	/**
	 * Intent extra key whose value is a comma-separated id list; for example "12,15,20" yields
	 * three pages.
	 */
	public static String GALLERY_ITEMS_IDS_ATTRIBUTE_KEY = "items_ids";
	/**
	 * A string resource id used only as a unique key for setTag and getTag on page cells, since
	 * keyed tags need a resource id.
	 */
	private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
	
	/**
	 * Must be set before setupUI attaches the adapter, because getCount and instantiateItem read
	 * it.
	 */
	private String[] mItemsIds = null;
	private InfiniteViewPager mViewPager = null;
	private CircleInfinitePageIndicator mViewPagerIndicator = null;
	private FrameLayout mGalleryContainer = null;
	/**
	 * Captures the container's square layout params in setupUI before they are copied and
	 * replaced.
	 */
	private FrameLayout.LayoutParams mParamsPortraitGalleryView = null;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageLoaderOptions;
	private PagerAdapter mAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its cell view itself.
			return view.equals(object);
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			View cell = getLayoutInflater().inflate(R.layout.inc_photo_gallery_item_cell, null, false);
			ImageView view = (ImageView) cell.findViewById(R.id.imageView);
			ImageViewTouch ivtouch = (ImageViewTouch) cell.findViewById(R.id.imageViewTouch);
			
			ivtouch.setFitToScreen(true);
			
			// The id is appended to the base URL; for id "15" the image comes from that base
			// followed by 15.
			String previewUrl = CommonDefs.GALLERY_ITEM_BASE_URL + mItemsIds[position];
			mImageLoader.displayImage(previewUrl, ivtouch, mImageLoaderOptions);
			
			// The real position is stored on the cell so canScrollPage can find the displayed page
			// among the pager's children.
			cell.setTag(VIEW_TAG_POS, position);
			((PreviewPager) collection).addView(cell, 0);
			
			return cell;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((PreviewPager) collection).removeView((View) view);
		}

		@Override
		public int getCount() {
			return mItemsIds.length;
		}		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_gallery);
		
		AnalyticsHelper.sendEventViewPhotoGallery();
		
		Intent intent = getIntent();
		// Without extras the activity closes and returns before any UI is built.
		if(intent != null) {
			
			if(intent.getExtras() == null) {
				finish();
				return;
			}
			
			if(intent.getExtras().containsKey(GALLERY_ITEMS_IDS_ATTRIBUTE_KEY)) {
				// Splits the id list on commas into one page per element.
				mItemsIds = intent.getExtras().getString(GALLERY_ITEMS_IDS_ATTRIBUTE_KEY).split(",");
			}
		}
		
		setupUI();
		
		if(CommonDefs.ENABLE_FLURRY_TRACK_PAGE_VIEWS) {
			FlurryAgent.onPageView();
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupUI() {
		// Images are cached on disk only, decoded as RGB_565 to halve memory per pixel, with a
		// placeholder shown while loading.
		mImageLoaderOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.banner_preview_loading_image)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		mViewPager = (InfiniteViewPager) findViewById(R.id.viewPager);
		mViewPagerIndicator = (CircleInfinitePageIndicator) findViewById(R.id.viewPagerIndicator);
		mGalleryContainer = (FrameLayout) findViewById(R.id.galleryContainer);
		
		Point displaySize = Utils.getDeviceDisplaySize(this);
		// Sized square first: full width and a height equal to the display width, so a 720 px wide
		// screen gives a 720 px tall container; the end of this method copies and replaces these
		// params.
		mGalleryContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displaySize.x, Gravity.CENTER));
		
		mViewPagerIndicator.setPageColor(getResources().getColor(R.color.main_banner_page_indicator_color));
		mViewPagerIndicator.setFillColor(getResources().getColor(R.color.main_banner_page_indicator_current_color));
		mViewPagerIndicator.setStrokeWidth(getResources().getInteger(R.integer.main_banner_page_indicator_stroke_width));
		mViewPagerIndicator.setCurrentPageRadius(Utils.dipToPixels(getResources().getInteger(R.integer.main_banner_page_indicator_current_radius)));
		mViewPagerIndicator.setRadius(Utils.dipToPixels(getResources().getInteger(R.integer.main_banner_page_indicator_radius)));
		mViewPagerIndicator.setSnap(false);
		// The indicator asks the listener for the real count of ids, the wrapped adapter's count,
		// and the real index of the current item, so its dots follow ids and not wrapped pages.
		mViewPagerIndicator.setInfiniteListener(new CircleInfinitePageIndicator.CircleInfinitePageIndicatorListener() {
			
			@Override
			public int getRealCountItems() {
				InfinitePagerAdapter infinitePagerAdapter = (InfinitePagerAdapter) mViewPager.getAdapter();
				return infinitePagerAdapter.getRealCount();
			}
			
			@Override
			public int getFakeCountItems() {
				InfinitePagerAdapter infinitePagerAdapter = (InfinitePagerAdapter) mViewPager.getAdapter();
				return infinitePagerAdapter.getCount();
			}
			
			@Override
			public int getRealCurrentItem(int fakeCurrentItem) {
				return mViewPager.getRealCurrentItem(fakeCurrentItem);
			}
		});
		
		// The inner adapter is wrapped before being set, and the indicator is attached afterwards,
		// so the listener's casts of getAdapter find an InfinitePagerAdapter.
		InfinitePagerAdapter infinitePagerAdapter = new InfinitePagerAdapter(mAdapter);
		mViewPager.setAdapter(infinitePagerAdapter);		
		mViewPagerIndicator.setViewPager(mViewPager);
		
		mViewPager.setFirstMode(true);
		
		mViewPager.setListener(new PreviewPager.PreviewPagerListener() {
			
			@Override
			public void onViewItemClick(int curPos) {
				
			}
			
			@Override
			public boolean canScrollPage() {
				// Stays false when no child carries the current real position, which blocks the
				// swipe.
				boolean result = false;
				
				int current = mViewPager.getRealCurrentItem(mViewPager.getCurrentItem());
				for(int i = 0; i < mViewPager.getChildCount(); i++) {
					View cell = mViewPager.getChildAt(i);
					Integer pos = (Integer) cell.getTag(VIEW_TAG_POS);
					// Compares the tag set in instantiateItem with the real current index, then
					// lets that page's zoom view decide.
					if(pos == current) {
						ImageViewTouch ivtouch = (ImageViewTouch) cell.findViewById(R.id.imageViewTouch);
						result = ivtouch.canScrollPager();						
						break;
					}					
				}
				
				return result;
			}
		});
		
		// Copies the square params, clears their margins and makes the container fill its parent
		// centered, so the final layout fills the screen.
		mParamsPortraitGalleryView = (FrameLayout.LayoutParams) mGalleryContainer.getLayoutParams();		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)mParamsPortraitGalleryView);		
		params.setMargins(0, 0, 0, 0);
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		mGalleryContainer.setLayoutParams(params);
	}
}
