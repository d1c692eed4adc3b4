package com.zenrera.evropa.ui.activities.detail;

import android.content.Intent;
import android.os.Bundle;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.ui.activities.BaseActivity;
import com.zenrera.evropa.ui.fragments.details.DetailFragment;

/**
 * Shows one news item, artist or clip (DetailFragment) from the extras Router and the
 * notifications set: "field_detail_type" (a DetailType ordinal) with "field_detail_content_json"
 * or "field_detail_id". The toolbar holds the back arrow and the share action.
 */
public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initToolbar();
        // The back arrow finishes the activity directly instead of going through onBackPressed.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> finish());
        // No action bar is set, so the menu is inflated on the toolbar itself.
        toolbar.inflateMenu(R.menu.menu_detail);
        // After a recreation the fragment manager restores the shown fragment.
        if (savedInstanceState == null) {
            showDetail(getIntent());
        }
    }

    /**
     * Notifications open this screen single-top: a new one replaces the item shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the latest intent from now on.
        setIntent(intent);
        showDetail(intent);
    }

    private void showDetail(Intent intent) {
        // A missing type falls back to UNKNOWN's ordinal.
        int detailType = intent.getIntExtra("field_detail_type", DetailType.UNKNOWN.ordinal());
        String contentJson = intent.getStringExtra("field_detail_content_json");
        // JSON content wins when both extras are present; a missing id reads as 0.
        DetailFragment fragment = contentJson != null
                ? DetailFragment.getInstance(detailType, contentJson)
                : DetailFragment.getInstance(detailType, intent.getLongExtra("field_detail_id", 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
