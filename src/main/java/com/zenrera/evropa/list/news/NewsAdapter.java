/*
 * Feeds a RecyclerView with news rows, preceded by one banner carousel row whenever the banner
 * list is non-empty. The carousel is an InfiniteViewPager backed by a CarouselPageAdapter. An
 * RxJava interval timer advances it one page at a time while the row is attached. currentPage
 * outlives pager rebinds, so a recycled or rebuilt carousel returns to the same page. getItem
 * subtracts the carousel row so adapter positions map onto the news list. Banner and news images
 * share one height computed once from the screen width.
 */
package com.zenrera.evropa.list.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Banner;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.list.viewholder.NewsItemCarouselViewHolder;
import com.zenrera.evropa.list.viewholder.NewsItemViewHolder;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.NewsMapper;
import com.zenrera.evropa.ui.adapters.CarouselPageAdapter;
import com.zenrera.evropa.ui.widgets.InfiniteViewPager;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Banner> carouselNews = new ArrayList<>();
    private List<News> items = new ArrayList<>();

    private boolean hasCarousel;

    /**
     * Page the carousel is restored to on each bind; onPageSelected keeps it in step with the
     * pager.
     */
    private int currentPage;
    private boolean isPageIncremented = false;
    private int imageHeight;

    private Activity activity;
    private Context context;

    private CarouselPageAdapter carouselPagerAdapter;

    /**
     * At most one timer is live, because startAutoScroll disposes the previous one first.
     */
    private Disposable autoScrollTimer;

    private OnItemClickListener<News> onNewsClickListener;
    private FragmentManager fragmentManager;
    /**
     * Pager of the most recently bound or attached carousel row; the timer ticks and the detach
     * handling act on it.
     */
    private InfiniteViewPager pager;

    public NewsAdapter(Activity activity, FragmentManager fragmentManager, List<News> items, List<Banner> carouselItems) {
        this.context = activity;
        this.activity = activity;
        this.items = items;
        this.fragmentManager = fragmentManager;
        this.carouselNews = carouselItems;

        // Carousel presence is set here and changed only by updateCarousel. Item count, view types
        // and getItem all depend on it.
        hasCarousel = !carouselNews.isEmpty();

        // Starts far from page zero at a multiple of the banner count, leaving room to scroll
        // backward; with 4 banners it is 2000.
        currentPage = carouselItems.size() * 500;
        // Computed once from the activity's display size and reused for every banner and news
        // image.
        imageHeight = getImageHeight();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 0 = carousel, 10 = news item
        switch (viewType) {
            case Constants.ListItemTypes.CAROUSEL:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_news_carousel, parent, false);
                holder = new NewsItemCarouselViewHolder(v);
                break;

            case Constants.ListItemTypes.ITEM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_news, parent, false);
                holder = new NewsItemViewHolder(v);
                break;

            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class, which matches the view type chosen in getItemViewType.
        if (holder instanceof NewsItemCarouselViewHolder) {
            bindCarousel((NewsItemCarouselViewHolder) holder, carouselNews, position);
        } else if (holder instanceof NewsItemViewHolder) {
            bindNews((NewsItemViewHolder) holder, getItem(position), position);
        }
    }

    private void bindCarousel(NewsItemCarouselViewHolder viewHolder, List<Banner> banners, int position) {
        // The pager height matches the news image height.
        viewHolder.pager.getLayoutParams().height = imageHeight;
        pager = viewHolder.pager;
        // Keeps the pager out of the list's saved-state restore; the page comes from currentPage
        // instead.
        pager.setSaveFromParentEnabled(false);

        // A pager adapter per bind, with the banners of now: the row may come with a new pager,
        // and an adapter's pages stay in the pager they were first added to.
        carouselPagerAdapter = new CarouselPageAdapter(fragmentManager, banners);
        pager.setAdapter(carouselPagerAdapter);
        // Restores the last selected page, so a rebind does not jump back to the first banner.
        pager.setCurrentItem(currentPage);
        pager.addOnPageChangeListener(onPageChangeListener);
        viewHolder.pageIndicator.setViewPager(viewHolder.pager);

        pager.getAdapter().notifyDataSetChanged();
        // Restarts the timer, so its first tick comes a full delay after this bind.
        startAutoScroll();
    }

    private void bindNews(NewsItemViewHolder viewHolder, News news, int position) {
        viewHolder.image.getLayoutParams().height = imageHeight;
        viewHolder.itemView.setOnClickListener(view -> {
            if (onNewsClickListener != null) {
                // Reports the index within the news list, which excludes the carousel row, rather
                // than the adapter position. It is -1 if the list no longer holds this item.
                onNewsClickListener.onItemClicked(news, items.indexOf(news));
            }
        });

        viewHolder.title.setText(news.getTitle());
        viewHolder.date.setText(NewsMapper.newsToDate(news));
        Picasso.with(context)
                .load(NewsMapper.newsToImagePath(news))
                .fit().centerCrop()
                .into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        // One extra row for the carousel; for example, 10 news items with banners give 11 rows.
        return items.size() + (hasCarousel ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isReturnCarousel(position) ? Constants.ListItemTypes.CAROUSEL : Constants.ListItemTypes.ITEM;
    }

    public void updateItems(List<News> items) {
        this.items = items;
        // Redraws all rows, the carousel included, which gives it a fresh pager adapter.
        notifyDataSetChanged();
    }

    public void updateCarousel(List<Banner> carouselItems) {
        this.carouselNews = carouselItems;
        hasCarousel = !carouselItems.isEmpty();
        // All rows, since the carousel row may come or go; a change of row 0 alone would be
        // animated with a second carousel row, two pagers of one id for the banner pages.
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops ticking while the carousel is off screen and unhooks the listener, so the pager no
        // longer updates currentPage.
        if (holder instanceof NewsItemCarouselViewHolder) {
            stopAutoScroll();
            if (pager != null) {
                pager.removeOnPageChangeListener(onPageChangeListener);
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof NewsItemCarouselViewHolder) {
            pager = ((NewsItemCarouselViewHolder) holder).pager;
            // Removing before adding means a pager that already has the listener, as after
            // bindCarousel, does not get it twice.
            pager.removeOnPageChangeListener(onPageChangeListener);
            pager.addOnPageChangeListener(onPageChangeListener);
            startAutoScroll();
        }
    }

    private News getItem(int position) {
        // Shifts by one when the carousel occupies row 0; for example, position 3 with a carousel
        // reads the news at index 2.
        return items.get(position - (hasCarousel ? 1 : 0));
    }

    private boolean isReturnCarousel(int position) {
        return hasCarousel && position == 0;
    }

    public void startAutoScroll() {
        stopAutoScroll();
        // Ticks come every BANNERS_AUTO_SCROLL_DELAY seconds and are observed on the main thread,
        // where the pager may be changed.
        autoScrollTimer = Observable.interval(Settings.BANNERS_AUTO_SCROLL_DELAY, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Skips ticks while there is no pager or no banner. It also stops at
                    // Integer.MAX_VALUE so the next index cannot overflow.
                    if (pager != null && !carouselNews.isEmpty() && pager.getCurrentItem() < Integer.MAX_VALUE) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    }
                }, Throwable::printStackTrace);
    }

    public void stopAutoScroll() {
        if (autoScrollTimer != null && !autoScrollTimer.isDisposed()) {
            autoScrollTimer.dispose();
        }
    }

    public void setOnNewsClickListener(OnItemClickListener<News> onNewsClickListener) {
        this.onNewsClickListener = onNewsClickListener;
    }

    public void incrementCurrentPageGroup() {
        // Moves the saved page by a whole group of banners, keeping the same banner; with 4
        // banners and isPageIncremented false, 2000 becomes 1996. It takes effect at the next
        // carousel bind.
        currentPage += isPageIncremented ? carouselNews.size() : -carouselNews.size();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll away from page 0 with a non-zero offset disposes the timer, the timer's
            // own animated step included. onPageScrollStateChanged starts a new one, so the delay
            // counts from the last scroll state change.
            if (position != 0 && positionOffsetPixels != 0) {
                stopAutoScroll();
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Sends the analytics event on the last banner of each group; with a getRealCount of
            // 4, page 2003 gives 2004 % 4 == 0.
            if ((currentPage + 1) % carouselPagerAdapter.getRealCount() == 0) {
                AnalyticsHelper.sendEventMainPromoBannersEnd();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Runs on every scroll state change, so a fresh timer follows each drag, settle and
            // return to idle.
            startAutoScroll();
        }
    };

    // Banner height is two thirds of the screen width minus side paddings
    private int getImageHeight() {
        Point displaySize = Utils.getDeviceDisplaySize(activity);
        int width = displaySize.x;
        int padding = context.getResources().getDimensionPixelSize(R.dimen.main_banners_padding);

        // For a 1080-pixel width and 24-pixel padding: (1080 - 48) * 2/3 = 688, with any fraction
        // dropped by the int cast.
        return (int) ((width - (padding * 2)) * (2f / 3));
    }
}
