/*
 * Shows the user's favorite clips from the local Realm database in one list and opens a clip's
 * detail screen on tap. The live query is fetched once in onCreate. onStart builds the list and
 * subscribes to changes, and onStop drops the listeners, so updates reach the list only while the
 * fragment is started. Each change swaps the new results into the adapter and re-runs the
 * empty-list check.
 */
package com.zenrera.evropa.ui.fragments.video;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.FavoriteClip;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.list.clips.FavoriteClipsAdapter;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.ClipsMapper;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.utils.UiUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class FavoriteVideoFragment extends BaseFragment implements OnItemClickListener<FavoriteClip> {

    @BindView(R.id.no_items)
    TextView noItemsTextView;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    private FavoriteClipsAdapter clipsAdapter;
    /**
     * Live favorite-clip results, replaced by each change notification and read by checkEmptyList,
     * so they must be set before onStart runs.
     */
    private RealmResults<FavoriteClip> realmClips;
    private Parcelable clipsRecyclerState;

    public static FavoriteVideoFragment getInstance() {
        return new FavoriteVideoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realmClips = DatabaseHelper.getFavoriteClips();

        AnalyticsHelper.sendEventViewFavorites();
    }

    @Override
    public void onStart() {
        super.onStart();

        initRecyclerView();

        realmClips.addChangeListener(clipsListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes every listener on these results, not only clipsListener; onStart adds
        // clipsListener again on the next start.
        realmClips.removeAllChangeListeners();
    }

    private RealmChangeListener<RealmResults<FavoriteClip>> clipsListener = favoriteClips -> {
        // Keeps the field in step with the delivered results so checkEmptyList sees the current
        // count.
        realmClips = favoriteClips;

        if (clipsAdapter == null)
            clipsAdapter = new FavoriteClipsAdapter(getActivity(), realmClips);
        else
            clipsAdapter.updateItems(realmClips);

        checkEmptyList();
    };

    private void initRecyclerView() {
        // The adapter outlives a stop/start cycle, so on restart it is refilled rather than
        // recreated.
        if (clipsAdapter == null)
            clipsAdapter = new FavoriteClipsAdapter(getActivity(), realmClips);
        else
            clipsAdapter.updateItems(realmClips);

        clipsAdapter.setOnClipClickListener(this);

        UiUtils.configRecycleView(recyclerView, new LinearLayoutManager(getContext()), true);
        recyclerView.setAdapter(clipsAdapter);

        // Scroll position is restored only when a saved state exists; otherwise the list starts at
        // the top.
        if (clipsRecyclerState != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(clipsRecyclerState);

        checkEmptyList();
    }

    @Override
    public void onItemClicked(FavoriteClip item, int position) {
        AnalyticsHelper.sendEventSomeOpenInFavorites();

        // The favorite is wrapped in a Clip and serialized to JSON, the same form VideoFragment
        // and VideoPageFragment pass to the detail screen for ordinary clips.
        Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_MAIN, DetailType.CLIP.ordinal(),
                ClipsMapper.clipToJson(new Clip(item)));
    }

    private void checkEmptyList() {
        // The message text is set only when the list is empty, but visibility below is toggled
        // either way, so a list that gains items hides the message again.
        if (realmClips.isEmpty())
            noItemsTextView.setText(R.string.error_videos_no_favorite);

        noItemsTextView.setVisibility(realmClips.isEmpty() ? View.VISIBLE: View.GONE);
    }
}
