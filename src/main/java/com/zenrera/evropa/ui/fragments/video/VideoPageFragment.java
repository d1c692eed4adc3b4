/*
 * Shows one clip type's clips as an endless paged list backed by the Realm database. onCreate
 * reads the type id from its arguments and clears that type's stored clips on a separate thread.
 * onStart opens a live query, builds the list and requests the current page through
 * Tasks.getClipsByType. New pages reach the list only through the database change listener, which
 * advances currentPage and clears isLoading; ClipsCount events decide when paging stops, and
 * Paginate calls onLoadMore for each further page.
 */
package com.zenrera.evropa.ui.fragments.video;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.ClipType;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.list.clips.ClipsAdapter;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.ClipsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.eventbus.ClipsCount;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.utils.UiUtils;
import com.paginate.Paginate;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPageFragment extends BaseFragment implements OnItemClickListener<Clip>, Paginate.Callbacks {

    @BindView(R.id.list)
    RecyclerView recyclerView;

    private ClipsAdapter clipsAdapter;
    private RealmResults<Clip> realmClipItems;
    private Parcelable clipsRecyclerState;
    private Paginate paginate;
    private boolean isLoading = true;
    private boolean hasLoadedAllItems = false;
    /**
     * Zero-based page for the next request; it starts at 0 and grows only in clipItemsListener.
     */
    private int currentPage = 0;
    /**
     * Clip count seen at the last change, used to tell growth from other changes.
     */
    private int storedClipsCount = 0;
    private long clipTypeId;
    private ClipType clipType;

    public static VideoPageFragment getInstance(long id) {
        Bundle args = new Bundle();
        // The clip type id travels in the arguments, so it is still there when the system
        // recreates the fragment.
        args.putLong("clip_type_id", id);
        VideoPageFragment f = new VideoPageFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, clipTypeId stays 0 and clipType stays null.
            clipTypeId = getArguments().getLong("clip_type_id", 0);
            clipType = DatabaseHelper.getClipTypeById(clipTypeId);
        }

        // This runs on its own thread, so the delete is not ordered against the query and first
        // request made in onStart.
        new Thread(() -> DatabaseHelper.deleteClipsForType(clipTypeId)).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    private RealmChangeListener<RealmResults<Clip>> clipItemsListener = clips -> {
        realmClipItems = clips;
        // A database change that adds clips is taken as one page arriving, so the next request asks
        // for the following page.
        if (clips.size() > storedClipsCount)
            currentPage += 1;
        // For example, going from 0 to 20 clips moves currentPage from 0 to 1, while a change that
        // leaves 20 or fewer only records the size.
        storedClipsCount = clips.size();

        if (clipsAdapter == null)
            clipsAdapter = new ClipsAdapter(getActivity(), realmClipItems);
        else
            clipsAdapter.updateItems(realmClipItems);

        // Clearing the flag lets Paginate call onLoadMore again for the next page.
        isLoading = false;
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipsCountDelivered(ClipsCount clipsCount) {
        // Every started tab receives each count; only this tab's clip type is compared.
        if (clipsCount.getTypeId() != clipTypeId)
            return;

        // Stop paging once every clip is stored or the page limit is reached
        hasLoadedAllItems = clipsCount.getCount() == DatabaseHelper.getClipByTypeCount(clipTypeId)
                || currentPage >= Settings.CONTENT_MAX_PAGES_LOADED;

        // Unbinding detaches Paginate from the list, so onLoadMore is not triggered again for this
        // start.
        if (hasLoadedAllItems)
            paginate.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        // A fresh live query on each start; the listener added below is removed in onStop.
        realmClipItems = DatabaseHelper.getClipsByType(clipTypeId);

        initRecyclerView();

        realmClipItems.addChangeListener(clipItemsListener);

        // Asks for the page currentPage points at; after a restart that is the page after the last
        // one counted.
        Tasks.getClipsByType(currentPage, clipTypeId);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        realmClipItems.removeAllChangeListeners();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved on pause and restored in initRecyclerView when the fragment starts again.
        clipsRecyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onItemClicked(Clip item, int position) {
        Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN, DetailType.CLIP.ordinal(),
                ClipsMapper.clipToJson(item));
    }

    @Override
    public void onLoadMore() {
        if (!hasLoadedAllItems) {
            isLoading = true;

            // currentPage was already advanced by clipItemsListener when the previous page was
            // stored.
            Tasks.getClipsByType(currentPage, clipTypeId);
        }
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return hasLoadedAllItems;
    }

    private void initRecyclerView() {
        if (clipsAdapter == null)
            clipsAdapter = new ClipsAdapter(getActivity(), realmClipItems);
        else
            clipsAdapter.updateItems(realmClipItems);

        clipsAdapter.setOnClipClickListener(this);

        UiUtils.configRecycleView(recyclerView, new LinearLayoutManager(getContext()), true);
        recyclerView.setAdapter(clipsAdapter);

        if (clipsRecyclerState != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(clipsRecyclerState);

        // A new Paginate is built on every start, bound to the adapter just set on the list.
        paginate = Paginate.with(recyclerView, this).addLoadingListItem(true).build();
    }
}
