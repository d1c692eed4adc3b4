/*
 * Builds the settings screen as rows added in code to one container, in two variants depending on
 * whether a signed-in user is stored. Each start reloads the user from the database, hides the
 * host activity's tab bar when it has one, renders the matching variant and requests the profile
 * from the network. The profile and logout responses arrive over EventBus, only between resume and
 * pause, and cause a full re-render. The sign-out menu item shows a progress dialog that the
 * logout response dismisses.
 */
package com.zenrera.evropa.ui.fragments.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrera.europaplustv.EuropaPlusTVApplication;
import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.User;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.mapper.ProfileMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.response.sign.LogoutResponse;
import com.zenrera.evropa.network.response.sign.ProfileResponse;
import com.zenrera.evropa.services.PlayerService;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.callbacks.TabLayoutCallbacks;
import com.zenrera.evropa.ui.dialog.ProgressDialog;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.utils.transformations.CircleTransform;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends BaseFragment {
    @BindView(R.id.settings_container)
    protected ViewGroup container;

    private ProgressDialog progressDialog;

    /**
     * Null when no one is signed in; addProfileView reads it, so it must be set before a signed-in
     * render.
     */
    private User user;

    public static ProfileFragment getInstance() {
        return new ProfileFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile2;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new dialog is created on each start; the logout handler dismisses whichever instance
        // was shown from this start.
        progressDialog = ProgressDialog.getInstance("");

        user = DatabaseHelper.getUser();

        // The tab bar is hidden only when the activity implements TabLayoutCallbacks; other hosts
        // are left alone.
        if (getActivity() instanceof TabLayoutCallbacks) {
            ((TabLayoutCallbacks) getActivity()).getTabLayout().setVisibility(View.GONE);
        }

        // Renders from local data first so the screen is not empty while the profile request is in
        // flight.
        initSettingsView(user != null);
        Tasks.getProfile();
        AnalyticsHelper.sendEventViewSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("Hello", "item.getItemId(): " + item.getItemId());

        switch (item.getItemId()) {
            // Returns true so the selection is consumed here; the dialog stays up until
            // onLogoutResponseDelivered dismisses it.
            case R.id.action_sign_out:
                Log.e("Hello", "action_sign_out");
                progressDialog.show(getChildFragmentManager(), "ProgressDialog");
                Tasks.logout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lives in resume and pause, so a response that arrives while paused is not
        // delivered to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileResponseDelivered(ProfileResponse profileResponse) {
        // On success the user is reread from the database, not taken from the response. On failure
        // the signed-out variant is shown even if a user is stored.
        if (profileResponse.isSuccessful()) {
            user = DatabaseHelper.getUser();
            initSettingsView(true);
        } else {
            initSettingsView(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutResponseDelivered(LogoutResponse logoutResponse) {
        progressDialog.dismiss();
        // The dialog is dismissed whatever the outcome, but the view switches to signed-out only
        // on success; a failed logout leaves the current rows in place.
        if (logoutResponse.isSuccessful()) {
            user = null;
            initSettingsView(false);
        }
    }

    private void initSettingsView(boolean isAuthorized) {
        // Every call rebuilds the rows from scratch, so repeated renders do not duplicate them.
        // The subtitle is set only when signed out. The signed-in variant adds a profile row and a
        // separator. The signed-out variant adds a sign-in row, a separator, a description and a
        // separator. Both then add rate, problem report, agreement, about, an empty spacer and the
        // player-mode switch with its description, each followed by a separator.
        container.removeAllViews();
        setTitleWithSubtitle(getString(R.string.profile_title), isAuthorized ? null : getString(R.string.profile_no_authorized_subtitle));

        if (isAuthorized) {
            // The options menu, and with it sign-out, exists only in the signed-in variant.
            setHasOptionsMenu(true);

            addProfileView();
            addSeparator();
            
        } else {
            setHasOptionsMenu(false);
            addElement(R.drawable.ic_login, R.string.profile_enter, view -> {
	            AnalyticsHelper.sendEventClickEnterFromSettings();
                Router.openSignInActivity(getActivity(), Router.ACTIVITY_CODE_MAIN);
            }, false);
            addSeparator();
            addDescription(R.string.profile_enter_description);
            addSeparator();
        }

        addElement(R.drawable.ic_star, R.string.profile_rate, view -> {
            if (getActivity() != null) {
                AnalyticsHelper.sendEventEvaluateApplication();
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags keep the store screen out of this app's back stack and let it open
                // in its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No market app installed: open the store page in a browser instead
                    try {
                        // If this browser fallback also fails, the exception is swallowed, and so
                        // is any other exception from the first attempt, so a tap on this row
                        // never crashes the screen.
                        Intent google = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        getActivity().startActivity(google);
                    } catch (Exception ignored) {

                    }
                } catch (Exception ignored) {
                }
            }
        }, false);
        addSeparator();

        addElement(R.drawable.ic_warning, R.string.profile_problem, view -> Router.openReportActivity(getActivity(), Router.ACTIVITY_CODE_MAIN), false);
        addSeparator();

        addElement(R.drawable.ic_document, R.string.profile_agreement, view -> Router.openAgreementActivity(getActivity(), Router.ACTIVITY_CODE_MAIN), false);
        addSeparator();

        addElement(R.drawable.ic_users, R.string.profile_about, view -> Router.openAboutActivity(getActivity(), Router.ACTIVITY_CODE_MAIN), false);
        addSeparator();

        addEmptyView();
        addSeparator();
        // Because isShowSwitch is true, addElement replaces this empty listener with one that
        // toggles the switch.
        addElement(R.drawable.ic_volume_1, R.string.profile_player_mode, view -> {}, true);
        addSeparator();
        addDescription(R.string.profile_player_mode_description);
        addSeparator();
    }

    private void addSeparator() {
        container.addView(getActivity().getLayoutInflater().inflate(R.layout.row_profile_separator, null));
    }

    /**
     * Inflates one row, sets its icon, title and click listener, and appends it to the container.
     * With isShowSwitch set, the given listener is overwritten and a tap on the row flips the
     * switch instead.
     */
    private void addElement(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener onClickListener, boolean isShowSwitch) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.row_profile_item, null);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.image);
        TextView titleView = (TextView) rootView.findViewById(android.support.v4.R.id.text);
        
        iconView.setImageResource(iconRes);
        titleView.setText(titleRes);
        rootView.setOnClickListener(onClickListener);

        if (isShowSwitch) {
            SwitchCompat switchView = (SwitchCompat) rootView.findViewById(R.id.switch_view);
            switchView.setVisibility(View.VISIBLE);
            // The initial state comes from the stored preference. It is set before the change
            // listener is attached, so showing the row never starts or stops playback.
            switchView.setChecked(HelperFactory.getPreferenceHelper().getBackgroundPlaying());
            rootView.setOnClickListener(v -> {
                switchView.setChecked(!switchView.isChecked());
            });

            // Every toggle, whether from the switch or a tap on the row, saves the preference and
            // at once starts or stops playback through PlayerService using the application
            // context.
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                HelperFactory.getPreferenceHelper().setBackgroundPlaying(isChecked);
                if (isChecked) {
                    PlayerService.PlaybackPlay(EuropaPlusTVApplication.getApp());
                } else {
                    PlayerService.PlaybackStop(EuropaPlusTVApplication.getApp());
                }
            });
        }

        container.addView(rootView);
    }

    private void addDescription(@StringRes int descRes) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.row_profile_description, null);
        TextView descriptionView = (TextView) rootView.findViewById(R.id.description);

        descriptionView.setText(descRes);

        container.addView(rootView);
    }

    private void addEmptyView() {
        container.addView(getActivity().getLayoutInflater().inflate(R.layout.row_profile_empty, null));
    }

    /**
     * Requires user to be non-null; it is called only in the signed-in variant.
     */
    private void addProfileView() {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.row_profile_user, null);
        
        ImageView avatarView = (ImageView) rootView.findViewById(R.id.image);
        ImageView logoView = (ImageView) rootView.findViewById(R.id.social_logo);

        // The provider string selects the small logo by substring, checked in order, and the first
        // match wins; null or empty values and any unmatched value fall back to the mail icon.
        if (TextUtils.isEmpty(user.getLoginzaProvider())) {
            logoView.setImageResource(R.drawable.ic_email_white_24dp);

        } else if (user.getLoginzaProvider().contains("facebook")) {
            logoView.setImageResource(R.drawable.mini_fb_logo);

        } else if (user.getLoginzaProvider().contains("twitter")) {
            logoView.setImageResource(R.drawable.mini_twi_logo);

        } else if (user.getLoginzaProvider().contains("vk")) {
            logoView.setImageResource(R.drawable.mini_vk_logo);

        } else {
            logoView.setImageResource(R.drawable.ic_email_white_24dp);
        }

        TextView nameView = (TextView) rootView.findViewById(R.id.name);
        nameView.setText(ProfileMapper.userToName(user));
   
        // The placeholder shows while the photo loads, and the error image shows if loading fails.
        // fit and centerCrop scale the photo to the avatar view's bounds, and CircleTransform
        // makes it round. fit makes Picasso wait until the view has been measured before loading.
        Picasso.with(getContext())
                .load(ProfileMapper.userToPhotoPath(user))
                .transform(new CircleTransform())
                .error(R.drawable.ic_profile_default_avatar)
                .placeholder(R.drawable.ic_profile_default_avatar)
                .fit()
                .centerCrop()
                .into(avatarView);

        container.addView(rootView);
    }
}
