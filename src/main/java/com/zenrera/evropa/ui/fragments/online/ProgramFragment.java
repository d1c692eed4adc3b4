/*
 * Shows the program schedule from the local Realm database in a list and keeps it current.
 * Creating the fragment requests the program items from the network once. Each start reads the
 * stored items, attaches the list adapter and listens for Realm changes, which are pushed into the
 * adapter. An EventBus subscription marks the current program and scrolls to it. Stop removes both
 * the EventBus registration and the change listeners, so start and stop must stay paired.
 */
package com.zenrera.evropa.ui.fragments.online;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.ProgramItem;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.list.CenterLayoutManager;
import com.zenrera.evropa.list.program.ProgramAdapter;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.utils.UiUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProgramFragment extends BaseFragment {
    @BindView(R.id.list)
    RecyclerView recyclerViewPrograms;

    private RealmResults<ProgramItem> realmProgramItems;
    private ProgramAdapter programAdapter;

    /**
     * Runs on each change to the Realm results. It caches the new results so scrollToPosition
     * searches the latest data, and forwards them to the adapter only after
     * initProgramRecyclerView has created it.
     */
    private RealmChangeListener<RealmResults<ProgramItem>> programItemsListener = programItems -> {
        realmProgramItems = programItems;
        if (programAdapter != null) {
            programAdapter.updateList(realmProgramItems);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, not once per start; the data reaches the list through
        // the Realm change listener, not through a return value.
        Tasks.getProgramItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // The query comes first, then adapter setup, then listener registration, so the adapter
        // starts with the current results and later changes reach it through the listener.
        realmProgramItems = DatabaseHelper.getProgramItems();
        initProgramRecyclerView();
        realmProgramItems.addChangeListener(programItemsListener);

        AnalyticsHelper.sendEventViewProgramm();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        // Removes every listener on these results, including the one added in onStart, so repeated
        // start/stop cycles do not stack listeners.
        realmProgramItems.removeAllChangeListeners();
    }

    /**
     * Receives ProgramItem events on the main thread, and only while started. An event that
     * arrives before the adapter exists is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentProgramEvent(ProgramItem currentProgram) {
        if (programAdapter != null) {
            programAdapter.updateTimestamp(currentProgram.getStartTimestamp());
            scrollToPosition(currentProgram.getStartTimestamp());
        }
    }

    /**
     * Searches linearly for the first item whose start timestamp equals the given one; if none
     * matches, position stays 0 and the list scrolls to the top. For start timestamps 100, 200 and
     * 300, a value of 200 gives position 1 and 250 gives 0.
     */
    private void scrollToPosition(long startTimestamp) {
        if (realmProgramItems == null || realmProgramItems.size() <= 0) {
            return;
        }
        int position = 0;
        for (int i = 0; i < realmProgramItems.size(); i++) {
            if (startTimestamp == realmProgramItems.get(i).getStartTimestamp()) {
                position = i;
                break;
            }
        }
        if (recyclerViewPrograms != null) {
            recyclerViewPrograms.smoothScrollToPosition(position);
        }
    }

    private void initProgramRecyclerView() {
        // The adapter survives stop/start cycles; only the first start creates it, using the
        // results read in that start.
        if (programAdapter == null) {
            programAdapter = new ProgramAdapter(getActivity(), realmProgramItems);
        }

        UiUtils.configRecycleView(recyclerViewPrograms, new CenterLayoutManager(getContext()), true);
        recyclerViewPrograms.setAdapter(programAdapter);
    }
}
