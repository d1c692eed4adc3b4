/*
 * Shows the about screen: onCreate logs a view event, inflates the layout and calls setupUI, which
 * sets the top-bar icon and title and routes clicks on the back icon, the logo and the web text to
 * this activity's onClick. There, back controls finish the activity and the other two open a
 * remote page through MainActivity.
 */
package com.zenrera.europaplustv;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.evropa.helpers.AnalyticsHelper;

public class AboutActivity extends IBaseActivity.BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.sendEventViewAboutDeveloper();
        setContentView(R.layout.activity_about);
        setupUI();
    }

    private void setupUI() {

        ImageView backButtonIcon = (ImageView) findViewById(R.id.icon_back);
        TextView titleTextView = (TextView) findViewById(R.id.title_text_view);

        backButtonIcon.setImageResource(R.drawable.top_bar_back_button_background);
        titleTextView.setText(R.string.label_settings_item_developer_info);

        findViewById(R.id.textViewWeb).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.logoContainer).setOnClickListener(this);
    }

    /**
     * Builds a 600 ms fade from transparent to opaque paired with a shrink from double size to
     * normal about the view centre, both held back by the same delay; passing true makes the set
     * share one interpolator across both parts.
     */
    private AnimationSet getAnimation(long delay) {

        AnimationSet as = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0.f, 1.f);
        aa.setDuration(600L);
        aa.setStartOffset(delay);
        as.addAnimation(aa);
        ScaleAnimation sa = new ScaleAnimation(2.f, 1.f, 2.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(600L);
        sa.setStartOffset(delay);
        as.addAnimation(sa);

        return as;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Either back control ends the screen with finish.
            case R.id.icon_back:
            case R.id.button_back:
                finish();
                break;
            case R.id.logoContainer:
            // The logo and the web text lead to the same page through MainActivity's shared
            // helper.
            case R.id.textViewWeb:
                MainActivity.openRemoteUrl(this, "http://www.developer.example");
                break;
        }
    }
}
