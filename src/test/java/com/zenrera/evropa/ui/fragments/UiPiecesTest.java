/*
 * Checks small UI rules under Robolectric, with native graphics so bitmaps hold real pixels. A
 * fresh FragmentActivity and an inflater themed with AppTheme are built before each test. The
 * tests cover ButterKnife bindings against their layouts, BaseAdapter.updateItems,
 * CustomViewPager's paging switch, and the pixels and source recycling of CircleTransform and
 * BlurTransformation.
 */
package com.zenrera.evropa.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.list.BaseAdapter;
import com.zenrera.evropa.list.viewholder.NewsItemCarouselViewHolder;
import com.zenrera.evropa.ui.widgets.CustomViewPager;
import com.zenrera.evropa.utils.transformations.BlurTransformation;
import com.zenrera.evropa.utils.transformations.CircleTransform;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules under the current UI's screens: ButterKnife bindings against their layouts, list updates,
 * pager swiping, and the Picasso transformations' pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiPiecesTest {

    private FragmentActivity activity;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Wrapping in AppTheme inflates the app's layouts under its own theme rather than whatever
        // theme the bare activity has.
        inflater = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AppTheme));
    }

    @Test
    public void bindingsFindTheViewsTheirHoldersName() {
        // With a null parent the view gets no layout params; only the bindings are checked, so
        // none are needed.
        View carousel = inflater.inflate(R.layout.item_news_carousel, null);
        NewsItemCarouselViewHolder holder = new NewsItemCarouselViewHolder(carousel);
        // assertSame demands the very view in the inflated tree, not just one of the same type.
        assertSame(carousel.findViewById(R.id.pager), holder.pager);
        assertSame(carousel.findViewById(R.id.page_indicator), holder.pageIndicator);

        // A pager fragment that binds nothing itself (NewsFragment, CommonOnlineFragment) gets
        // the base binding: ButterKnife falls back to the superclass.
        BaseViewPagerFragment fragment = new BaseViewPagerFragment() { };
        View pagerLayout = inflater.inflate(fragment.getLayoutId(), null);
        ButterKnife.bind(fragment, pagerLayout);
        // The bound viewPager is the layout's root view itself.
        assertSame(pagerLayout, fragment.viewPager);
    }

    @Test
    public void updateItemsShowsTheNewListAndRedrawsEveryRow() {
        // The anonymous subclass supplies a bare holder and binds nothing, so only the list and
        // its change notice are tested.
        BaseAdapter<String> adapter = new BaseAdapter<String>(activity, Arrays.asList("a", "b")) {
            @Override
            protected RecyclerView.ViewHolder createViewHolder(int type) {
                return new RecyclerView.ViewHolder(createView(R.layout.item_artist)) { };
            }

            @Override
            protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        // A one-slot array lets the anonymous observer count through a captured, effectively final
        // reference.
        int[] changes = new int[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        adapter.updateItems(Arrays.asList("c", "d", "e"));

        // Exactly one onChanged means a single full refresh; ranged notices such as inserts would
        // reach other observer methods and leave this at 0.
        assertEquals(1, changes[0]);
        // Three items, not five, and e at index 2 show the old list is replaced, not added to.
        assertEquals(3, adapter.getItemCount());
        assertEquals("e", adapter.getItem(2));
    }

    @Test
    public void pagerTakesNoSwipeWhilePagingIsDisabled() {
        // Three pages give the pager something to swipe between.
        CustomViewPager pager = new CustomViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new FrameLayout(activity);
                container.addView(page);
                return page;
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0);

        // With paging on, the pager takes the down event.
        assertTrue(pager.onTouchEvent(down));
        pager.setPagingEnabled(false);
        // Once disabled it neither handles nor intercepts the same event.
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
    }

    @Test
    public void circleKeepsTheCentredSquareAndClearsItsCorners() {
        // RGB_565 has no alpha, so any transparency in the result comes from the transform; the
        // centred square spans columns 10 to 29.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.RGB_565);
        source.eraseColor(Color.RED);
        // The left 10 columns fall outside the centred 20 x 20 square.
        for (int y = 0; y < 20; y++) for (int x = 0; x < 10; x++) source.setPixel(x, y, Color.BLUE);

        // The square's side is min(40, 20) = 20, taken from x = (40 - 20) / 2 = 10.
        Bitmap circle = new CircleTransform().transform(source);

        assertEquals(20, circle.getWidth());
        assertEquals(20, circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(10, 10));
        // Pixel (1, 10) is 8.5 from the centre, inside the radius of 10, and red rather than blue
        // shows the left columns were cut away.
        assertEquals(Color.RED, circle.getPixel(1, 10));
        // Corners lie outside the circle and come out fully transparent.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(19, 19)));
        // As Picasso's Transformation contract requires, a transform returning a new bitmap
        // recycles its source.
        assertTrue(source.isRecycled());
    }

    @Test
    public void blurAveragesEachPixelOverItsBox() {
        Bitmap source = Bitmap.createBitmap(11, 11, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(5, 5, Color.WHITE);

        // Radius 1 gives a 3 x 3 box around each pixel.
        Bitmap blurred = new BlurTransformation(activity, 1).transform(source);

        // One white pixel spreads over its 3 x 3 box: 255 / 3 = 85 along the row, 85 / 3 = 28 down.
        assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(5, 5));
        // The box is applied along the row and then down the column, so the diagonal neighbour (4,
        // 6) gets the same 28 as the centre.
        assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(4, 6));
        // Two columns from the white pixel, (3, 5) lies outside every box that holds it and stays
        // black.
        assertEquals(Color.BLACK, blurred.getPixel(3, 5));
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertTrue(source.isRecycled());
    }
}
