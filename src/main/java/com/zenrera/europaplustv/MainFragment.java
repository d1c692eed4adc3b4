/*
 * Builds the main screen: a pull-to-refresh list whose header holds an AdMob banner and an
 * endlessly looping, auto-scrolling pager of featured banners, with rows of promo banners below.
 * Data reaches the screen along one path. A ContentObserver registered in onResume starts
 * LoadDataTask. The task queries two provider URIs off the UI thread, then swaps the two cursor
 * fields on the UI thread and calls updateContent, which re-binds the pager and list adapters.
 * Both adapters read those shared cursor fields directly. updateRemote asks the server for fresh
 * banners through GetMainTabBannersCommand and is guarded by a flag so only one request runs at a
 * time. Clicks read ids and links stored as view tags and open either the browser or
 * BannerDetailsFragment.
 */
package com.zenrera.europaplustv;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrera.common.adapters.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.AdMobBanner;
import com.zenrera.europaplustv.tool.Reachibility;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.InfiniteViewPager.InfinitePagerAdapter;
import com.zenrera.europaplustv.view.InfiniteViewPager.InfiniteViewPager;
import com.zenrera.europaplustv.view.InfiniteViewPagerAutoScroller;
import com.zenrera.europaplustv.view.PreviewPager;
import com.zenrera.europaplustv.view.ViewPagerAutoScroller;
import com.zenrera.europaplustv.work.BaseBannerListFragment;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetMainTabBannersCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CircleInfinitePageIndicator;

import ru.wapstart.plus1.sdk.Plus1BannerAsker;
import ru.wapstart.plus1.sdk.Plus1BannerView;
import ru.wapstart.plus1.sdk.Plus1Request;

/**
 * MainFragment - фрагмент экрана "Главный".
 */
public class MainFragment extends BaseBannerListFragment {

    /**
     * Created once in setupUi and wired to the indicator's page-change events; setAutoscrollMode
     * forwards to it, so setupUi must have run before onResume or onPause call it.
     */
    private ViewPagerAutoScroller mViewPagerAutoScroller;
    private PullToRefreshListView mListView;
    private DisplayImageOptions mImageLoaderOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private LoadDataTask mLoadDataTask;
    /**
     * Rows for the header pager. LoadDataTask replaces this cursor on the UI thread and closes the
     * old one. It is null when the query returned nothing, and the pager adapter then reports 0
     * pages.
     */
    private Cursor mMainBannersDataCursor;
    /**
     * Rows for the list below the header. Replaced and closed the same way as the pager cursor;
     * while it is null the list adapter reports 0 rows, including no native ad row.
     */
    private Cursor mOtherBannersDataCursor;
    private ProgressBar mLoadingProgressView;
    private CircleInfinitePageIndicator mViewPagerIndicator;
    private InfiniteViewPager mMainBannersPager;
    private Plus1BannerView mBannerView;
    /**
     * 1 when either the WapStart or the AdMob banner flag is on, otherwise 0.
     */
    private int mCountBanner = ((CommonDefs.WAPSTART_BANNER_ENABLED || CommonDefs.ADMOB_BANNER_ENABLED) ? 1 : 0);
    /**
     * 1 when the native ad row is enabled. It is added to the list row count and subtracted when a
     * list position at or after AD_YANDEX_POSITION is mapped back to a cursor row.
     */
    private int mCountYaBanner = CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED ? 1 : 0;
    /**
     * The one view handed out for the native ad row. It is created lazily in getView and returned
     * for that row every time.
     */
    private View yandexCachedView;
    /**
     * List position of the native ad row. With the ad enabled, positions map to cursor rows as
     * 0→0, 1→ad, 2→1, 3→2. With it disabled, mCountYaBanner is 0, so positions and rows match one
     * to one.
     */
    private static final int AD_YANDEX_POSITION = 1;
    /**
     * Created only when a WapStart cell is inflated in getView. The fragment lifecycle resumes and
     * pauses it when it exists.
     */
    private Plus1BannerAsker mAsker;
    /**
     * One shared click listener for every list cell. Each cell carries its own data in view tags
     * set by connectItem.
     */
    private BannerItemController mBannerItemController = new BannerItemController();

    /**
     * View.setTag(int, Object) needs an application resource id as its key, so string resource ids
     * serve as the three unique tag keys for id, position and link.
     */
    private static final int VIEW_TAG_ID = R.string.banner_controller_view_tag_id;
    private static final int VIEW_TAG_POS = R.string.banner_controller_view_tag_position;
    private static final int VIEW_TAG_DATA = R.string.banner_controller_view_tag_data;
    /**
     * Wraps the AdMob view created in setupUi together with the enabled flag. It is paused,
     * resumed and destroyed alongside the fragment.
     */
    private AdMobBanner mAdView;
    private EuropaPlusTVApplication mApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class may hand back a view it kept from an earlier creation. The layout is
        // inflated and setupUi runs only when it did not, so listeners and header views are never
        // added twice to the same list.
        mView = super.onCreateView(inflater, container, savedInstanceState);

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_main, null, false);
            setupUi(mView, savedInstanceState);
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        // The AdMob view is released when the fragment view is torn down. This pairs with the
        // pause and resume calls in onPause and onResume.
        super.onDestroyView();
        if (mAdView != null) {
            mAdView.destroy();;
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Инфлейт меню с кнопками.
        inflater.inflate(R.menu.fragment_main, menu);
    }

    @Override
    public Boolean handleBackButtonClick() {
        // The WapStart banner is a web-based view. When it has page history, the Back press
        // navigates inside it and is reported as handled; otherwise the base fragment decides.
        Boolean result = false;
        if (mBannerView != null && mBannerView.canGoBack()) {
            mBannerView.goBack();
            result = true;
        } else {
            result = super.handleBackButtonClick();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered before anything else, so provider changes caused by the
        // remote update started below reach updateContentData.
        attachReceiver();

        AnalyticsHelper.sendEventViewMain();

        // Убираем индикатор загрузки.
        updateLoadingState(false);

        // Если использована сохранённая View и данных на экране нет,
        // нужно их запросить.
        if (mIsUsedSavedView) {
            // A kept view may come back with no list data. That covers a cursor that was never
            // loaded, one that was closed, or one with 0 rows. In any of these cases the provider
            // is queried again and the spinner is shown until LoadDataTask finishes.
            if (mOtherBannersDataCursor == null || mOtherBannersDataCursor.isClosed()
                    || mOtherBannersDataCursor.getCount() == 0) {
                updateLoadingState(true);
                updateContentData();
            }
        }
        
        // резюмим только если создан MainActivity
        if (MainActivity.getInstance() != null){
            // Запрашиваем обновление данных страницы с сервера, если требуется.
            if (!mIsUsedSavedView || isNeedRemoteUpdate()) {
                // No server request is sent while MainActivity reports its login screen as shown.
                if(!MainActivity.getInstance().mIsLoginActivityShowed){
                    updateRemote(true);
                }
            }

            // Устанавливаем режим автоматического скроллинга страниц, понятное дело если
            // адаптер уже прикреплён.
            if (mViewPagerAutoScroller != null && mMainBannersPager.getAdapter() != null) {
                // Before the first adapter is attached, updateContent starts auto-scroll itself;
                // here it is only resumed after a pause.
                setAutoscrollMode(true);
            }

            if(mAsker != null){
                mAsker.onResume();
            }

            if (mAdView != null) {
                mAdView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops provider changes from starting LoadDataTask while the fragment is
        // paused. onResume registers the observer again.
        deattachReceiver();
        setAutoscrollMode(false);

        if(mAsker != null){
            mAsker.onPause();
        }
        if (mAdView != null) {
            mAdView.pause();;
        }
    }

    /**
     * testGetListView - возвращает ListView так как необходимо в тестах.
     * 
     * @return ListView используемый для отображения основного списка баннеров
     */
    public PullToRefreshListView testGetListView() {
        return mListView;
    }
    /**
     * setupUi - инициализация UI.
     * 
     * @param view
     * @param savedInstanceState
     */
    private void setupUi(View view, Bundle savedInstanceState) {

        super.setupUI(view, savedInstanceState);

        // Preview images show a placeholder while loading and are cached in memory and on disk.
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving bitmap
        // memory.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_preview_loading_image)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mLoadingProgressView = (ProgressBar) mView.findViewById(R.id.loadingProgressBar);

        mListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull stamps the refresh header with the current abbreviated date and time. It
                // then asks the server for data without the full-screen spinner, since the pull
                // indicator is already visible; LoadDataTask.onPostExecute later calls
                // onRefreshComplete to hide it.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                updateRemote(false);
            }
        });

        final ListView actualListView = mListView.getRefreshableView();

        // The scroll callback only records the last positions, and the state-change callback
        // compares them. For example, first 6, visible 4 and total 10 means the last item is on
        // screen, so the end-of-list analytics event is sent. The totals include the two header
        // views.
        setOnScrollListener(actualListView, mImageLoader, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Если при скролле достигли конца списка.
                if (mScrollFirstVisibleItem + mScrollVisibleItemCount == mScrollTotalItemCount) {
                    AnalyticsHelper.sendEventMainPromoBannersEnd();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                mScrollFirstVisibleItem = firstVisibleItem;
                mScrollVisibleItemCount = visibleItemCount;
                mScrollTotalItemCount = totalItemCount;
            }
        });

        View header = getActivity().getLayoutInflater().inflate(R.layout.inc_main_fragment_header, null, false);
        View viewPagerContainer = header.findViewById(R.id.viewPagerContainer);
        
        // Добавление адмоб баннера
        View headerAdMob = getActivity().getLayoutInflater().inflate(R.layout.inc_adview, null, false);
        RelativeLayout adMobContainer = (RelativeLayout) headerAdMob.findViewById(R.id.adMobContainer);
        
        AdView adView = new AdView(getActivity());
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
        adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        adMobContainer.addView(adView);
        mAdView = new AdMobBanner(CommonDefs.ADMOB_BANNER_ENABLED, adView);

        
        // The pager header is sized from the screen width minus the side padding on both edges, at
        // a 2:3 height ratio. For example, a 1080 px wide screen with 16 px padding gives 1048 px,
        // and a height of (int)(1048 × 0.6666667) = 698 px.
        Point screenSize = Utils.getDeviceDisplaySize(getActivity());
        screenSize.x = (int) (screenSize.x - getActivity().getResources().getDimensionPixelSize(
                R.dimen.main_banners_padding) * 2);
        viewPagerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int)(screenSize.x * 0.6666667f)));

        // Both headers are added here, before updateContent sets the list adapter, with the AdMob
        // header above the pager header.
        actualListView.addHeaderView(headerAdMob);
        actualListView.addHeaderView(header);

        mMainBannersPager = (InfiniteViewPager) header.findViewById(R.id.viewPager);
        mMainBannersPager.setListener(new PreviewPager.PreviewPagerListener() {

            @Override
            public void onViewItemClick(int position) {

                if (mMainBannersDataCursor == null || mMainBannersDataCursor.isClosed()) {
                    return;
                }

                // The pager reports positions in its looped range; getRealCurrentItem folds them
                // back to a cursor row index before the cursor is read.
                position = mMainBannersPager.getRealCurrentItem(position);
                mMainBannersDataCursor.moveToPosition(position);
                Long bannerId = mMainBannersDataCursor.getLong(mMainBannersDataCursor
                        .getColumnIndex("b1_identifier"));
                // In admin mode a non-empty external link opens in the browser first. If starting
                // that activity throws, the exception is swallowed and the code falls through to
                // the in-app details screen.
                if (CommonDefs.MAIN_TAB_BANNERS_USE_ADMIN_MODE) {
                    String externalLink = mMainBannersDataCursor.getString(mMainBannersDataCursor
                            .getColumnIndex("external_link"));
                    if (externalLink != null && externalLink.length() > 0) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
                            getActivity().startActivity(browserIntent);
                            return;
                        } catch (Exception ex) {
                            // Перехватываем исключение если не удалось открыть в
                            // браузере и продолжаем открывать в приложении.
                        }
                    }
                }

                // A banner id of 0 means there is nothing to open in the app, so the click ends
                // here.
                if (bannerId == null || bannerId == 0) {
                    return;
                }

                BannerDetailsFragment f = new BannerDetailsFragment();
                Bundle arguments = new Bundle();
                arguments.putLong("banner_id", bannerId);
                f.setArguments(arguments);
                startFragment(f);
            }

            @Override
            public boolean canScrollPage() {
                // Returning true allows the pages to be swiped by hand as well as scrolled
                // automatically.
                return true;
            }
        });

        // The indicator draws circles whose colors, stroke width and radii come from resources,
        // with the radii converted from dip to pixels. It does not snap between pages and is not
        // centered.
        mViewPagerIndicator = (CircleInfinitePageIndicator) header.findViewById(R.id.viewPagerIndicator);
        mViewPagerIndicator.setPageColor(getResources().getColor(R.color.main_banner_page_indicator_color));
        mViewPagerIndicator.setFillColor(getResources().getColor(R.color.main_banner_page_indicator_current_color));
        mViewPagerIndicator.setStrokeWidth(
                getResources().getInteger(R.integer.main_banner_page_indicator_stroke_width));
        mViewPagerIndicator.setCurrentPageRadius(Utils.dipToPixels(getResources().getInteger(
                R.integer.main_banner_page_indicator_current_radius)));
        mViewPagerIndicator.setRadius(Utils.dipToPixels(getResources().getInteger(
                R.integer.main_banner_page_indicator_radius)));
        mViewPagerIndicator.setSnap(false);
        mViewPagerIndicator.setCentered(false);
        // These callbacks let the indicator draw one dot per real cursor row while the pager
        // exposes a larger looped page count. They cast the pager's adapter to
        // InfinitePagerAdapter, which updateContent always sets, so they rely on that adapter
        // being attached.
        mViewPagerIndicator.setInfiniteListener(new CircleInfinitePageIndicator.CircleInfinitePageIndicatorListener() {

            @Override
            public int getRealCountItems() {
                InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) mMainBannersPager
                        .getAdapter();
                return infiniteAdapter.getRealCount();
            }

            @Override
            public int getFakeCountItems() {
                InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) mMainBannersPager
                        .getAdapter();
                return infiniteAdapter.getCount();
            }

            @Override
            public int getRealCurrentItem(int fakeCurrentItem) {
                return mMainBannersPager.getRealCurrentItem(fakeCurrentItem);
            }
        });

        // The indicator becomes the pager's page listener once setViewPager runs in updateContent
        // and forwards page changes to the auto-scroller registered here.
        mViewPagerAutoScroller = new InfiniteViewPagerAutoScroller(mMainBannersPager);
        mViewPagerIndicator.setOnPageChangeListener(mViewPagerAutoScroller);

    }

    /**
     * setAutoscrollMode - устанавливает режим автоматического скроллинга.
     * 
     * @param enable флаг - требуется ли включить скроллинг или выключить
     */
    private void setAutoscrollMode(boolean enable) {
        mViewPagerAutoScroller.setAutoscrollMode(enable);
    }

    /**
     * attachReceiver - подсоединяем к ContentProvider-у.
     */
    private void attachReceiver() {
        // The second argument, true, also delivers changes made to URIs below the main-tab banners
        // URI.
        Connection.getContentResolver().registerContentObserver(MediaProvider.URI_MAIN_TAB_BANNERS,
                true, mObserver);
    }

    /**
     * deattachReceiver - отсоединяемся от ContentProvider-а.
     */
    private void deattachReceiver() {
        Connection.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * mObserver - получение информации о том, что в ContentProvider-е появились
     * новые данные.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            updateContentData();
        };
    };

    /**
     * updateContentData - обновляет данные из ContentProvider-а.
     */
    private void updateContentData() {
        // A new task starts on every call, and an earlier one is not cancelled. Each task swaps in
        // its own results when it finishes.
        new LoadDataTask().execute();
    }

    /**
     * Queries both banner URIs off the UI thread and keeps only the cursors that have rows. The
     * cursor fields shared with the adapters are touched only in onPostExecute, on the UI thread,
     * so an adapter never sees a cursor change in the middle of layout.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        private Cursor mainBannersCursor = null;
        private Cursor mainTabBannersCursor = null;

        @Override
        protected Void doInBackground(Void... params) {
            // The query thread runs at minimum priority so it competes less with UI drawing.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            Cursor c = Connection.getMediaResolver().query(MediaProvider.URI_MAIN_TAB_BANNERS,
                    null, null, null, null);
            // A cursor is kept only if it exists, has at least one row and can move to its first
            // row. Otherwise the field stays null, and the screen treats that section as empty.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                mainTabBannersCursor = c;
            }

            Cursor c2 = Connection.getMediaResolver().query(MediaProvider.URI_MAIN_BANNERS,
                    null, null, null, null);
            if (c2 != null && c2.getCount() > 0 && c2.moveToFirst()) {
                mainBannersCursor = c2;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The old cursor is closed before the field is replaced, so each swap releases the
            // previous query's resources. A cursor that was already closed is skipped.
            if (mMainBannersDataCursor != null && !mMainBannersDataCursor.isClosed()) {
                mMainBannersDataCursor.close();
            }
            mMainBannersDataCursor = mainBannersCursor;

            if (mOtherBannersDataCursor != null && !mOtherBannersDataCursor.isClosed()) {
                mOtherBannersDataCursor.close();
            }
            mOtherBannersDataCursor = mainTabBannersCursor;

            mLoadDataTask = null;

            // Content is re-bound only after both fields point at the new cursors. The
            // pull-to-refresh indicator is finished here whether or not a pull started it.
            updateContent();
            mListView.onRefreshComplete();
        }
    };

    /** Внутренний флаг - можно ли выполнять запрос обновления данных. */
    private boolean mCanExecuteUpdateRemote = true;

    /**
     * updateRemote - инициирует обновление данных с удалённого сервера.
     * 
     * @param withProgress флаг - использовать ли Progress bar
     */
    private void updateRemote(boolean withProgress) {

        if (!mCanExecuteUpdateRemote) {
            return;
        }
        // если withProgress - то прогрессбар надо показать
        if (withProgress) {
            // The full-screen spinner is requested only by the onResume path; a pull passes false.
            updateLoadingState(true);
        }

        // Any offline notice is hidden while the request runs. updateContent shows it again if the
        // device is still offline with no data.
        hideInternetConnectionStatus();

        // The flag is cleared before the command is sent, so a second call made before any
        // callback arrives is dropped.
        mCanExecuteUpdateRemote = false;
        GetMainTabBannersCommand cmd = new GetMainTabBannersCommand();
        CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
            @Override
            public void commandSucceeded(CommandBase command) {
                // Success only re-enables requests. In this class the screen is reloaded through
                // the content observer, not from here.
                mCanExecuteUpdateRemote = true;
            }

            @Override
            public void commandFailed(CommandBase command) {

                // On failure the cached provider data is loaded again. That also hides the pull
                // indicator through onPostExecute. The error is then passed to MainActivity if it
                // exists.
                mCanExecuteUpdateRemote = true;
                updateLoadingState(false);
                updateContentData();
                
                // обрабатываем ошибку только если создан MainActivity
                if (MainActivity.getInstance() != null){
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

    /**
     * updateContent - функция, вызываемая каждый раз при изменении данных Cursor.
     */
    private void updateContent() {

        // Скрываем индикатор загрузки.
        updateLoadingState(false);

        // Проверяем доступность интернет-подключения.
        checkInternetConnectionAvailable();

        // Проверяем состояние Activity, фрагмента и возможность отображения
        // фрагмента.
        if (getBaseActivity() == null || !isAdded()) {
            return;
        }

        boolean needLaunchAutoscroll = false;

        // Проверяем если у нас не установлен ещё адаптер, то это значит
        // что автоскролл ещё не запускался - надо запустить
        if (mMainBannersPager.getAdapter() == null) {
            // A missing pager adapter means this is the first binding; only that case starts
            // auto-scroll here.
            needLaunchAutoscroll = true;
        }

        // Прикрепляем адаптер с данными.
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(
                mMainBannersAdapter);
        // A new looping wrapper is built around the same page adapter on every update, so the
        // pager reads the new main cursor's row count.
        mMainBannersPager.setAdapter(adapter);

        // Привязываем индикатор страниц к пейджеру.
        mViewPagerIndicator.setViewPager(mMainBannersPager);

        if (needLaunchAutoscroll) {
            setAutoscrollMode(true);
        }

        ListView actualListView = mListView.getRefreshableView();
        // Once the list adapter is attached, it is told of the new row count and redrawn, because
        // the adapters read the cursor field directly.
        if (actualListView.getAdapter() != null) {
            // The first binding wraps the list adapter in a bottom-in animation adapter; later
            // bindings only refresh it.
            mBannersAdapter.notifyDataSetChanged();
            actualListView.invalidateViews();
        } else {
            // Адаптер списка с анимацией появления элементов.
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                    mBannersAdapter);
            swingBottomInAnimationAdapter.setAbsListView(actualListView);
            actualListView.setAdapter(swingBottomInAnimationAdapter);
            actualListView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }

                @Override
                public void onChildViewAdded(View parent, View child) {
                }
            });
        }

    }

    /**
     * updateLoadingState - обновляет текущее состояние Loading-я, какие
     * компоненты должны быть видимы а какие нет.
     * 
     * @param showLoading флаг показывать или нет
     */
    private void updateLoadingState(boolean showLoading) {
        // The spinner is either shown or removed from layout (GONE), never left invisible while
        // still taking space.
        mLoadingProgressView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * checkInternetConnectionAvailable - если интернет-подключение не
     * доступно и недоступны данные СPR - то отображаем на экране предупреждающее
     * об этом.
     * 
     * @return false, если интернет недоступен, но данные есть; иначе true
     */
    private boolean checkInternetConnectionAvailable() {
        // Returns true when online. When offline, it returns true only if both cursors are missing
        // or empty, which is also when the notice is shown. For example, offline with 3 pager rows
        // and no list cursor leaves the notice hidden and returns false.
        boolean showStatus = true;
        final View statusView = mView.findViewById(R.id.statusView);
        if (Reachibility.isInternetConnectionAvailable()) {
            statusView.setVisibility(View.GONE);
            return true;
        }

        boolean existMainBanners = (mMainBannersDataCursor != null && mMainBannersDataCursor
                .getCount() > 0);
        boolean existOtherBanners = (mOtherBannersDataCursor != null && mOtherBannersDataCursor
                .getCount() > 0);

        showStatus = !(existMainBanners || existOtherBanners);
        final boolean finalShowStatus = showStatus;

        if (showStatus) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        return finalShowStatus;
    }

    /**
     * hideInternetConnectionStatus - убирает View с информацией об отсутствии
     * интернет-соединения.
     */
    private void hideInternetConnectionStatus() {
        // Used just before a server request so a stale notice does not stay visible while the
        // request runs.
        final View statusView = mView.findViewById(R.id.statusView);
        statusView.setVisibility(View.GONE);
    }

    /**
     * isNeedRemoteUpdate - проверяет в CPR наличие данных и если нет, то
     * возврашает флаг - требуется ли получить данные с удалённого сервера.
     */
    private boolean isNeedRemoteUpdate() {

        // True only when neither cursor has rows. onResume uses it to decide whether a kept view
        // needs a server request.
        boolean existMainBanners = (mMainBannersDataCursor != null && mMainBannersDataCursor
                .getCount() > 0);
        boolean existOtherBanners = (mOtherBannersDataCursor != null && mOtherBannersDataCursor
                .getCount() > 0);

        return (!existMainBanners && !existOtherBanners);
    }

    
    @Override       
    public void onCreate(Bundle savedInstanceState)
    {                       

        // Without setHasOptionsMenu(true), onCreateOptionsMenu would not be called for this
        // fragment.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mApp = (EuropaPlusTVApplication)getActivity().getApplication();
    }
    
    @Override
    protected int getTopBarLogoId() {
        return R.drawable.ic_logo;
    }

    @Override
    protected ListView getRootListView() {
        // Null until setupUi has created the pull-to-refresh list; after that, the inner ListView.
        return (mListView == null) ? null : mListView.getRefreshableView();
    }
    
    /**
     * Maps list positions onto rows of the list cursor, with one extra native ad row at
     * AD_YANDEX_POSITION when it is enabled. getItemViewType both chooses the layout and moves the
     * cursor to the row being drawn.
     */
    private class BannersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Cursor rows plus the ad row. For example, 4 rows with the native ad enabled gives 5
            // list items, while a null cursor gives 0 and shows no ad row either.
            return (mOtherBannersDataCursor == null) ? 0 : mOtherBannersDataCursor.getCount() + mCountYaBanner;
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
        public int getViewTypeCount() {
            // ListView needs every returned view type to be below this count. The size_type values
            // from the data, together with 5 and 6 for ad rows, must stay in the range 0–6.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == -1 && (CommonDefs.WAPSTART_BANNER_ENABLED || CommonDefs.ADMOB_BANNER_ENABLED)) {
                return 5;
            }
            // The native ad row has no cursor row, so it returns type 6 without moving the cursor.
            if(position == AD_YANDEX_POSITION && CommonDefs.YANDEX_MOBILE_ADS_NATIVE_ENABLED){
                return 6;
            }

            // Moves the cursor to the row behind this position, skipping the ad slot. With the ad
            // enabled, position 3 reads row 2.
            if (position < AD_YANDEX_POSITION) {
                mOtherBannersDataCursor.moveToPosition(position);
            } else {
                mOtherBannersDataCursor.moveToPosition(position - mCountYaBanner);
            }

            // The stored size_type becomes the view type directly. 1 is a wide cell, 2 a square
            // cell, 4 a pair of small cells, and any other value falls back to the small-pair
            // layout.
            int sizeType = (int) mOtherBannersDataCursor.getLong(mOtherBannersDataCursor
                    .getColumnIndex("size_type"));

            return sizeType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Besides choosing the type, this call leaves the cursor on the matching row. The type
            // 4 branch below reads columns without moving the cursor again.
            int sizeType = getItemViewType(position);

            // The native ad row has no cursor row, so it shows the single cached ad view and
            // nothing below binds it or reads the cursor for it.
            if (sizeType == 6) {
                if (yandexCachedView == null) {
                    yandexCachedView = new View(getActivity());
                }
                return yandexCachedView;
            }

            // Layout and height are set only for a freshly inflated cell. A recycled convertView
            // always comes from the same view type, so it already has the right layout and height.
            if (convertView == null) {
                int layoutId;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                if (sizeType == 2) {
                    layoutId = R.layout.inc_big_quad_banner_cell;
                } else if (sizeType == 1) {
                    layoutId = R.layout.inc_big_rect_banner_cell;
                } else {
                    layoutId = R.layout.inc_main_little_banners_group_cell;
                }

                // Type 5 rows take the ad cell layout and return before any sizing or data
                // binding.
                if (sizeType == 5) {
                    layoutId = R.layout.inc_admod_banner_cell;
                    convertView = inflater.inflate(layoutId, null, false);
                    return convertView;
                }
                else if (sizeType == 5 && CommonDefs.WAPSTART_BANNER_ENABLED) {
                    layoutId = R.layout.inc_wapstart_banner_cell;
                    
                    convertView = inflater.inflate(layoutId, null, false);
                    mBannerView = (Plus1BannerView) convertView.findViewById(R.id.plus1BannerView);

                    mAsker = new Plus1BannerAsker(new Plus1Request()
                            .setApplicationId(CommonDefs.WAPSTART_BANNER_ID)
                            .setDisabledOpenLinkAction(true),
                            mBannerView.enableAnimationFromTop())
                    .setCallbackUrl("wsp1europaplustv://ru.wapstart.plus1.europaplustv")
                    .setDisabledWebViewCorePausing(true)
                    .setRefreshDelay(CommonDefs.WAPSTART_BANNER_REFRESH_DELAY);

                    if (mAsker != null) {
                        mAsker.onResume();
                    }

                    mBannerView
                    .addListener(new Plus1BannerView.OnShowListener() {
                        @Override
                        public void onShow(Plus1BannerView pbv) {
                            setBannerShown(mBannerView, true);
                        }
                    })
                    .addListener(new Plus1BannerView.OnHideListener() {
                        @Override
                        public void onHide(Plus1BannerView pbv) {
                            setBannerShown(mBannerView, false);
                        }
                    }).addListener(new Plus1BannerView.OnCloseButtonListener() {

                        @Override
                        public void onCloseButton(Plus1BannerView pbv) {
                            setBannerShown(mBannerView, false);
                        }
                    });
                    return convertView;
                }
                // Inflating with the parent but without attaching gives the cell list-style layout
                // params, which the fixed height below then replaces.
                convertView = inflater.inflate(layoutId, parent, false);

                // Устанавливаем размеры ячейки.
                Point screenSize = Utils.getDeviceDisplaySize(getActivity());
                int physicalWidth = screenSize.x;

                int countPaddings = (int) (getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.main_banners_padding));
                int countItems = 0;
                double heightRatio = 1.0f;
                if (sizeType == 2) {
                    countItems = 2;
                    heightRatio = 1.0f;
                } else if (sizeType == 1) {
                    countItems = 3;
                    heightRatio = 0.6666667f;
                } else if (sizeType == 4) {
                    countItems = 3;
                    heightRatio = 0.5f;
                }

                physicalWidth = physicalWidth - countPaddings * countItems;

                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int)(physicalWidth * heightRatio )));

            }

            // Заполняем данные для отображения одного фрагмента.
            if (sizeType == 4) {
                // A small-pair row stores two banners side by side. Cell 0 reads the columns
                // prefixed b1_ and tb1_, and cell 1 reads b2_ and tb2_, matching the views listed
                // in COLUMN_IDS.
                for (int cellNum = 0; cellNum < 2; ++cellNum) {
                    View littleBanner = convertView.findViewById(COLUMN_IDS[cellNum]);

                    String bannerIdxStr = "b" + (cellNum + 1) + "_identifier";
                    Long bannerId = mOtherBannersDataCursor.getLong(mOtherBannersDataCursor
                            .getColumnIndex(bannerIdxStr));

                    if (bannerId == null) {
                        littleBanner.setVisibility(View.INVISIBLE);
                        continue;
                    } else {
                        littleBanner.setVisibility(View.VISIBLE);
                    }

                    TextView titleView = (TextView) littleBanner.findViewById(R.id.titleView);
                    TextView descriptionView = (TextView) littleBanner.findViewById(R.id.descriptionView);
                    ImageView previewImage = (ImageView) littleBanner.findViewById(R.id.previewImage);
                    ImageView bannerTypeImage = (ImageView) littleBanner.findViewById(R.id.bannerType);

                    String bannerTitleIdxStr = "b" + (cellNum + 1) + "_title";
                    String bannerPreviewIdxStr = "b" + (cellNum + 1) + "_src";
                    String bannerPerformerIdxStr = "b" + (cellNum + 1) + "_video_performer";
                    String bannerTypeIdxStr = "b" + (cellNum + 1) + "_type";
                    String bannerMainPreviewIdxStr = "tb" + (cellNum + 1) + "_preview";
                    String bannerMainExternalLinkIdxStr = "tb" + (cellNum + 1) + "_external_link";
                    String bannerMainDescriptionIdxStr = "tb" + (cellNum + 1) + "_description";

                    String title = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                            .getColumnIndex(bannerTitleIdxStr));
                    String preview = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                            .getColumnIndex(bannerPreviewIdxStr));
                    String performer = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                            .getColumnIndex(bannerPerformerIdxStr));
                    long bannerType = mOtherBannersDataCursor.getLong(mOtherBannersDataCursor
                            .getColumnIndex(bannerTypeIdxStr));
                    String mainPreview = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                            .getColumnIndex(bannerMainPreviewIdxStr));
                    String mainExternalLink = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                            .getColumnIndex(bannerMainExternalLinkIdxStr));
                    String mainDescription = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                            .getColumnIndex(bannerMainDescriptionIdxStr));

                    // Outside admin mode the admin description and link are dropped, so the text
                    // falls back to banner data and a click opens the in-app details. An empty
                    // description counts as missing in every mode.
                    if (!CommonDefs.MAIN_TAB_BANNERS_USE_ADMIN_MODE) {
                        mainDescription = null;
                        mainExternalLink = null;
                    }
                    if (mainDescription != null && mainDescription.length() == 0) {
                        mainDescription = null;
                    }

                    // Banner type picks the icon and the text. 3 puts the title in the title view,
                    // 2 puts the title in the description view, and 1 shows "performer - title",
                    // so performer A and title B give "A - B". An admin description replaces any
                    // of these. Other types hide the icon and show only an admin description, if
                    // there is one.
                    int resId = R.drawable.ic_banner_type_video;
                    bannerTypeImage.setVisibility(View.VISIBLE);
                    if (bannerType == 3) {
                        resId = R.drawable.ic_banner_type_biography;
                        titleView.setText((mainDescription != null) ? mainDescription : title);
                        titleView.setVisibility(View.VISIBLE);
                        descriptionView.setVisibility(View.GONE);
                    } else if (bannerType == 2) {
                        resId = R.drawable.ic_banner_type_news;
                        descriptionView.setText((mainDescription != null) ? mainDescription : title);
                        titleView.setVisibility(View.GONE);
                        descriptionView.setVisibility(View.VISIBLE);
                    } else if (bannerType == 1) {
                        resId = R.drawable.ic_banner_type_video;
                        descriptionView.setText((mainDescription != null) ? mainDescription : (performer
                                + " - " + title));
                        titleView.setVisibility(View.GONE);
                        descriptionView.setVisibility(View.VISIBLE);
                    } else {
                        bannerTypeImage.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);

                        if (mainDescription != null) {
                            titleView.setText(mainDescription);
                            titleView.setVisibility(View.VISIBLE);
                        }

                        descriptionView.setVisibility(View.GONE);
                    }

                    bannerTypeImage.setImageResource(resId);

                    // The image is hidden only when neither preview exists. The admin preview wins
                    // when it is longer than one character: with preview "x.jpg" and admin preview
                    // "y.jpg", the URL is the main-tab base plus "y.jpg". With no preview and a
                    // one-character admin preview, the view is shown but no load starts.
                    if (preview == null && (mainPreview == null || mainPreview.length() == 0)) {
                        previewImage.setVisibility(View.GONE);
                    } else {
                        previewImage.setVisibility(View.VISIBLE);

                        String url = null;
                        if (preview != null) {
                            url = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, preview);
                        }
                        if (mainPreview != null && mainPreview.length() > 1) {
                            url = CommonDefs.MAIN_TAB_IMAGES_BASE_URL + mainPreview;
                        }
                        
                        if (url != null) {
                            mImageLoader.displayImage(url, previewImage, mImageLoaderOptions);
                        }
                    }

                    ViewGroup viewGroup = (ViewGroup) littleBanner;
                    // The stored position is the cursor row index, with the ad slot skipped,
                    // rather than the list position.
                    if (position < AD_YANDEX_POSITION){
                        mBannerItemController.connectItem(viewGroup, position, bannerId, mainExternalLink);    
                    }else{
                        mBannerItemController.connectItem(viewGroup, position - mCountYaBanner, bannerId, mainExternalLink);
                    }
                }
            } else if(sizeType == 5){
                
            }else if (sizeType != 6) {
                // Single-banner rows read the unprefixed admin columns preview, external_link and
                // description, alongside the b1_ banner columns.
                if (position < AD_YANDEX_POSITION) {
                    mOtherBannersDataCursor.moveToPosition(position);
                } else {
                    mOtherBannersDataCursor.moveToPosition(position - mCountYaBanner);
                }

                TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
                TextView descriptionView = (TextView) convertView.findViewById(R.id.descriptionView);
                ImageView previewImage = (ImageView) convertView.findViewById(R.id.previewImage);
                ImageView bannerTypeImage = (ImageView) convertView.findViewById(R.id.bannerType);

                String mainPreview = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                        .getColumnIndex("preview"));
                String mainExternalLink = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                        .getColumnIndex("external_link"));
                String mainDescription = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                        .getColumnIndex("description"));
                String title = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                        .getColumnIndex("b1_title"));
                String preview = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                        .getColumnIndex("b1_src"));
                String performer = mOtherBannersDataCursor.getString(mOtherBannersDataCursor
                        .getColumnIndex("b1_video_performer"));
                long bannerType = mOtherBannersDataCursor.getLong(mOtherBannersDataCursor
                        .getColumnIndex("b1_type"));
                long bannerId = mOtherBannersDataCursor.getLong(mOtherBannersDataCursor
                        .getColumnIndex("b1_identifier"));

                // Admin-mode and empty-description handling match the small-pair cells, so both
                // row kinds treat admin data the same way.
                if (!CommonDefs.MAIN_TAB_BANNERS_USE_ADMIN_MODE) {
                    mainDescription = null;
                    mainExternalLink = null;
                }
                if (mainDescription != null && mainDescription.length() == 0) {
                    mainDescription = null;
                }

                int resId = R.drawable.ic_banner_type_video;
                bannerTypeImage.setVisibility(View.VISIBLE);
                // Text, icon and preview rules are the same as in the small-pair branch, applied
                // to one banner per row.
                if (bannerType == 3) {
                    resId = R.drawable.ic_banner_type_biography;
                    titleView.setText((mainDescription != null) ? mainDescription : title);
                    titleView.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.GONE);
                } else if (bannerType == 2) {
                    resId = R.drawable.ic_banner_type_news;
                    descriptionView.setText((mainDescription != null) ? mainDescription : title);
                    titleView.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.VISIBLE);
                } else if (bannerType == 1) {
                    resId = R.drawable.ic_banner_type_video;
                    descriptionView.setText((mainDescription != null) ? mainDescription : (performer + " - " + title));
                    titleView.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    bannerTypeImage.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);

                    if (mainDescription != null) {
                        titleView.setText(mainDescription);
                        titleView.setVisibility(View.VISIBLE);
                    }

                    descriptionView.setVisibility(View.GONE);
                }

                bannerTypeImage.setImageResource(resId);

                if (preview == null && (mainPreview == null || mainPreview.length() == 0)) {
                    previewImage.setVisibility(View.GONE);
                } else {
                    previewImage.setVisibility(View.VISIBLE);
                    String url = null;
                    if (preview != null) {
                        url = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, preview);
                    }
                    if (mainPreview != null && mainPreview.length() > 1) {
                        url = CommonDefs.MAIN_TAB_IMAGES_BASE_URL + mainPreview;
                    }
                    if (url != null) {
                        mImageLoader.displayImage(url, previewImage, mImageLoaderOptions);
                    }
                }
                ViewGroup viewGroup = (ViewGroup) convertView;
                
                // Connects the whole cell as one click target, storing the cursor row index after
                // the ad slot is skipped.
                if (position < AD_YANDEX_POSITION){
                    mBannerItemController.connectItem(viewGroup, position, bannerId, mainExternalLink);    
                }else{
                    mBannerItemController.connectItem(viewGroup, position - mCountYaBanner, bannerId, mainExternalLink);
                }
            }
            // m_id is read from whatever row the cursor is on. When it matches the stored promo
            // banner id, the event is sent each time the row is bound, so scrolling a promo row
            // back into view sends it again.
            final Long mId = mOtherBannersDataCursor.getLong(mOtherBannersDataCursor
                    .getColumnIndex("m_id"));
            if (mId.equals(Connection.getPrefs().PROMO_BANNER_ID)) {
                AnalyticsHelper.sendEventShowPromoBanner();
            }

            return convertView;
        }
    }

    /**
     * setBannerShown - показывает или скрывает View баннера.
     *
     */
    private void setBannerShown(View view, Boolean isShow) {
        // A null view is ignored; otherwise the view is made VISIBLE or GONE, so a hidden banner
        // also gives up its space in the layout.
        if (view != null) {
            if (!isShow ) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private BannersAdapter mBannersAdapter = new BannersAdapter();
    /**
     * View ids of the two cells inside the small-pair layout, indexed by cellNum, so cell 0 uses
     * the b1_ columns and cell 1 uses b2_.
     */
    static final int[] COLUMN_IDS = new int[] {
        R.id.item0,
        R.id.item1 };

    static final int COLUMN_COUNT = COLUMN_IDS.length;
    

    /**
     * One listener serves every connected cell. It carries no per-cell fields; each click reads
     * the banner id, position and link back from the clicked view's tags.
     */
    public class BannerItemController implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Long bannerId = (Long) v.getTag(VIEW_TAG_ID);
            Integer bannerPos = (Integer) v.getTag(VIEW_TAG_POS);
            String externalLink = (String) v.getTag(VIEW_TAG_DATA);
            
            // A view without an id or position tag was never passed to connectItem, so the click
            // is ignored.
            if (bannerId == null || bannerPos == null) {
                return;
            }

            Log.d("Main", "Click on banner: " + bannerPos);

            // A non-empty link goes to the browser and counts as a promo click. If starting the
            // browser throws, for example because no app can handle the link, the click continues
            // to the in-app screen.
            if (externalLink != null && externalLink.length() > 0) {
                try {
                    AnalyticsHelper.sendEventClickPromoBanner();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
                    getActivity().startActivity(browserIntent);
                    return;
                } catch (Exception ex) {
                    // Перехватываем исключение если не удалось открыть в
                    // браузере и продолжаем открывать в приложении.
                }
            }

            // Id 0 has no details screen, so nothing opens when there is no link either.
            if (bannerId == 0) {
                return;
            }

            // Открываем в приложении
            BannerDetailsFragment f = new BannerDetailsFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("banner_id", bannerId);
            f.setArguments(arguments);
            startFragment(f);
        }

        /**
         * Stores the banner data on the view and makes this controller its click listener. Calling
         * it again on a recycled view overwrites every tag.
         */
        public void connectItem(ViewGroup viewGroup, int pos, long bannerId, String link) {
            viewGroup.setTag(VIEW_TAG_ID, Long.valueOf(bannerId));
            viewGroup.setTag(VIEW_TAG_POS, Integer.valueOf(pos));
            // The link tag is always replaced, so a recycled view never keeps a link
            // from an earlier row.
            viewGroup.setTag(VIEW_TAG_DATA, link);
            viewGroup.setOnClickListener(this);
        }

    }

    /** Первый видимый итем, количество видимых и всего итемов списка. */
    private int mScrollFirstVisibleItem;
    private int mScrollVisibleItemCount;
    private int mScrollTotalItemCount;

    /** Банеры первого таба проложения */
    private PagerAdapter mMainBannersAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity comes
            // down to comparing the two.
            return view.equals(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((PreviewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Counts real cursor rows only. InfinitePagerAdapter wraps this adapter and exposes
            // the looped count.
            return (mMainBannersDataCursor == null) ? 0 : mMainBannersDataCursor.getCount();
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.inc_big_quad_banner_cell, null, false);

            // Устанавливаем размеры ячейки.
            Point screenSize = Utils.getDeviceDisplaySize(getActivity());
            int physicalWidth = screenSize.x;
            physicalWidth = (int) (physicalWidth - getActivity().getResources()
                    .getDimensionPixelSize(R.dimen.main_banners_padding) * 2);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int)(physicalWidth * 0.6666666865348816)));

            // Заполняем данные для отображения одного фрагмента.
            mMainBannersDataCursor.moveToPosition(position);

            // Получаем высоту индикатора страниц, чтобы текст не перекрывался им.
            int imageSize = mViewPagerIndicator.getHeight();
            if (imageSize <= 0) {
                imageSize = (Utils.dipToPixels(getResources().getInteger(
                        R.integer.main_banner_page_indicator_current_radius))
                        + getResources().getDimensionPixelSize(
                                R.dimen.main_banner_page_indicator_padding)) * 2;
            }

            TextView titleView = (TextView) view.findViewById(R.id.titleView);
            TextView descriptionView = (TextView) view.findViewById(R.id.descriptionView);
            ImageView previewImage = (ImageView) view.findViewById(R.id.previewImage);
            ImageView bannerTypeImage = (ImageView) view.findViewById(R.id.bannerType);

            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(),
                    titleView.getPaddingRight(), imageSize);
            descriptionView.setPadding(descriptionView.getPaddingLeft(), descriptionView.getPaddingTop(),
                    descriptionView.getPaddingRight(), imageSize);

            // Получаем данные из Cursor.
            String title = mMainBannersDataCursor.getString(mMainBannersDataCursor
                    .getColumnIndex("b1_title"));
            String preview = mMainBannersDataCursor.getString(mMainBannersDataCursor
                    .getColumnIndex("b1_src"));
            String performer = mMainBannersDataCursor.getString(mMainBannersDataCursor
                    .getColumnIndex("b1_video_performer"));
            long bannerType = mMainBannersDataCursor
                    .getLong(mMainBannersDataCursor.getColumnIndex("b1_type"));
            long bannerId = mMainBannersDataCursor.getLong(mMainBannersDataCursor
                    .getColumnIndex("b1_identifier"));
            String mainDescription = mMainBannersDataCursor.getString(mMainBannersDataCursor
                    .getColumnIndex("description"));
            String mainPreview = mMainBannersDataCursor.getString(mMainBannersDataCursor
                    .getColumnIndex("preview"));

            // Outside admin mode the admin description is dropped, and an empty one counts as
            // missing. This page reads no external link; the pager click listener reads it from
            // the cursor itself.
            if (!CommonDefs.MAIN_TAB_BANNERS_USE_ADMIN_MODE) {
                mainDescription = null;
            }
            if (mainDescription != null && mainDescription.length() == 0) {
                mainDescription = null;
            }

            // Заполяем UI.
            int resId = R.drawable.ic_banner_type_video;
            bannerTypeImage.setVisibility(View.VISIBLE);
            // Type-to-text and preview rules are the same as for list rows: biography in the
            // title, news and video in the description, and an admin preview overriding the
            // regular one.
            if (bannerType == 3) {
                resId = R.drawable.ic_banner_type_biography;
                titleView.setText((mainDescription != null) ? mainDescription : title);
                titleView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
            } else if (bannerType == 2) {
                resId = R.drawable.ic_banner_type_news;
                descriptionView.setText((mainDescription != null) ? mainDescription : title);
                titleView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.VISIBLE);
            } else if (bannerType == 1) {
                resId = R.drawable.ic_banner_type_video;
                descriptionView.setText((mainDescription != null) ? mainDescription :
                    (performer + " - " + title));
                titleView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                bannerTypeImage.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);

                if (mainDescription != null) {
                    titleView.setText(mainDescription);
                    titleView.setVisibility(View.VISIBLE);
                }

                descriptionView.setVisibility(View.GONE);
            }

            bannerTypeImage.setImageResource(resId);

            if (preview == null && (mainPreview == null || mainPreview.length() == 0)) {
                previewImage.setVisibility(View.GONE);
            } else {
                previewImage.setVisibility(View.VISIBLE);

                String url = null;

                if (preview != null) {
                    url = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, preview);
                }
                
                if (mainPreview != null && mainPreview.length() > 1) {
                    url = CommonDefs.MAIN_TAB_IMAGES_BASE_URL + mainPreview;
                }  
                
                if (url != null) {
                    mImageLoader.displayImage(url, previewImage, mImageLoaderOptions);
                }
            }

            // These tags are not used for clicks. Page taps go through the pager listener set in
            // setupUi, which reads the cursor for the real position.
            view.setTag(VIEW_TAG_ID, Long.valueOf(bannerId));
            view.setTag(VIEW_TAG_POS, Integer.valueOf(position));
            // Отображаем на экране.
            ((PreviewPager) collection).addView(view, 0);
            return view;
        }
    };
}
