/*
 * Builds the settings tab: a background-audio checkbox, a test video stream picker, a profile
 * block that switches between a login button and the signed-in user's name, photo and social icon,
 * and links to the EULA, about screens and a support mail chooser. Every time the tab resumes it
 * draws the profile from stored prefs, then asks the server for a fresh profile, and the command
 * callback draws it again. Logout clears cookies and stored auth locally before the logout command
 * is sent, and MainActivity shows a progress state until a callback arrives. The inflated view is
 * cached by the base class, so UI setup runs only when a new view is built.
 */
package com.zenrera.europaplustv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.view.CustomFontTextView;
import com.zenrera.europaplustv.view.Typefaces;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetProfileCommand;
import com.zenrera.europaplustv.work.commands.LogoutCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SettingsFragment extends EuropaPlusInTabFragment {
  private View mLoginButton;
  /**
   * Shown only while Prefs reports the user as authorized; the logout button follows the same rule
   * and the login button the opposite one.
   */
  private View mLoginedContainer;
  private View mLogoutButton;

  private CheckBox mPlayInBackgroundCheckBox;
  private Spinner mTestStreamSpinner;
  private ImageView mProfilePhotoView;
  private ImageView mProfileSocialIconView;
  private CustomFontTextView mProfileNameView;

  /**
   * Built in setupUi, so it is null until the view has been set up; updateProfileState depends on
   * it already being set.
   */
  private DisplayImageOptions mImageLoaderOptions;
  private ImageLoader mImageLoader = ImageLoader.getInstance();


  /**
   * Read in parallel with streamSpinnerTitles: the spinner position indexes both arrays, so the
   * two must keep the same length and order. For example, picking "hls" at position 4 stores
   * streams[4] together with index 4.
   */
  String[] streams = {
      "rtsp://stream.example/live/200p_main.sdp",
      "rtsp://stream.example/live/200p_main.sdp",
      "rtsp://stream.example/live/hires_main.sdp/playlist.m3u8",
      "rtsp://stream.example/live/200p_main.sdp",
      "http://live.stream.example/live/hires_main.sdp/playlist.m3u8"
  };

  /**
   * Labels the spinner adapter shows; entry N describes streams[N].
   */
  String[] streamSpinnerTitles = {"320x240 baseline", "320x240 baseline 2.2-2.3", "720x540 baseline", "original",
      "hls"};


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class may hand back a view it built earlier; inflating and wiring only when it
    // returns null keeps listeners and the adapter from being attached twice.
    mView = super.onCreateView(inflater, container, savedInstanceState);
    if (mView == null) {
      mView = inflater.inflate(R.layout.fragment_settings, null, false);
      setupUi(mView, savedInstanceState);
    }
    return mView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Local state is drawn first so the screen shows the cached profile at once;
    // updateProfileRemote then redraws it from its command callback.
    AnalyticsHelper.sendEventViewSettings();
    updateProfileState();
    updateProfileRemote();

    // Debug-only profiling: drops the image memory cache and requests GC before dumping memory
    // use.
    if (CommonDefs.DEBUG_MEMORY_USING) {
      ImageLoader.getInstance().clearMemoryCache();
      System.gc();
      Utils.showMemoryAllocatedDump();
    }
  }

  @Override
  protected int getTopBarTitleId() {
    return R.string.tab_settings_title;
  }

  ///////////////////////////////////////////////////////
//---------------------- Private methods --------------
  ///////////////////////////////////////////////////////
  private void setupUi(View view, Bundle savedInstanceState) {
    // Base UI setup runs before this fragment looks up its own views.
    super.setupUI(view, savedInstanceState);

    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving avatar memory; the
    // default avatar is shown while the photo loads, and results are cached both in memory and on
    // disk.
    mImageLoaderOptions = new DisplayImageOptions.Builder().
        cacheInMemory(true).
        cacheOnDisc(true).
        showImageOnLoading(R.drawable.ic_profile_default_avatar).
            bitmapConfig(Bitmap.Config.RGB_565)
        .build();

    // find elements
    mPlayInBackgroundCheckBox = (CheckBox) mView.findViewById(R.id.playInBackgroundCheckBox);
    mTestStreamSpinner = (Spinner) mView.findViewById(R.id._TEST_SpinnerStream);
    mLogoutButton = mView.findViewById(R.id.buttonLogout);
    mLoginedContainer = mView.findViewById(R.id.profileLoginedContainer);
    mLoginButton = mView.findViewById(R.id.buttonLogin);
    mProfilePhotoView = (ImageView) mView.findViewById(R.id.profilePhotoView);
    mProfileSocialIconView = (ImageView) mView.findViewById(R.id.profileSocialIcon);
    mProfileNameView = (CustomFontTextView) mView.findViewById(R.id.profileName);


    // Every clickable item here is routed to this fragment's onClick, which dispatches on the view
    // id.
    mPlayInBackgroundCheckBox.setOnClickListener(this);
    mLogoutButton.setOnClickListener(this);
    mLoginButton.setOnClickListener(this);
    mView.findViewById(R.id.settingsRate).setOnClickListener(this);
    mView.findViewById(R.id.settingsOfferta).setOnClickListener(this);
    mView.findViewById(R.id.settingsErrorReport).setOnClickListener(this);
    mView.findViewById(R.id.settingsAbout).setOnClickListener(this);
    mView.findViewById(R.id.settingsDeveloperInfo).setOnClickListener(this);
    mView.findViewById(R.id.asdevelLink).setOnClickListener(this);

    mPlayInBackgroundCheckBox.setTypeface(Typefaces.getTypeface(getActivity(), "HelveticaNeueLight"));
    mPlayInBackgroundCheckBox.setPaintFlags(mPlayInBackgroundCheckBox.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    // Initial state comes from Prefs; onClick writes the toggled value back.
    mPlayInBackgroundCheckBox.setChecked(Prefs.getInstance(getActivity()).isShouldPlayAudioInBackground());

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, streamSpinnerTitles);

    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    mTestStreamSpinner.setAdapter(adapter);

    // Restores the saved index, which must be a valid position in streamSpinnerTitles.
    mTestStreamSpinner.setSelection(Prefs.getInstance(getActivity()).getVideoStreamUrlIdx());
    mTestStreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Saves the URL together with its index, so the next setup can restore the same spinner
        // position.
        Prefs.getInstance(getActivity()).setVideoStreamUrl(streams[pos], pos);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  /**
   * Draws the profile block purely from the stored Prefs state; it is called from onResume and
   * again from the profile and logout command callbacks, so it must stay cheap and idempotent.
   */
  private void updateProfileState() {
    boolean authorized = Connection.getPrefs().isAuthorized();

    if (authorized) {
      mLoginedContainer.setVisibility(View.VISIBLE);
      mLogoutButton.setVisibility(View.VISIBLE);
      mLoginButton.setVisibility(View.GONE);
    } else {
      mLoginedContainer.setVisibility(View.GONE);
      mLogoutButton.setVisibility(View.GONE);
      mLoginButton.setVisibility(View.VISIBLE);
    }

    if (authorized) {
      Prefs prefs = Connection.getPrefs();

      // Name
      mProfileNameView.setText(prefs.getProfileName());

      // Photo
      String profilePhoto = prefs.getProfilePhoto();
      // With no stored photo path the loader is skipped and the view keeps whatever image it
      // already has.
      if (profilePhoto != null) {
        // The full URL is built by Utils from the images base URL and the stored photo path.
        mImageLoader.displayImage(Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, profilePhoto),
            mProfilePhotoView,
            mImageLoaderOptions,
            new ImageLoadingListener() {
              @Override
              public void onLoadingStarted(String s, View view) {

              }

              @Override
              public void onLoadingFailed(String s, View view, FailReason failReason) {

              }

              @Override
              public void onLoadingComplete(String s, View view, Bitmap bitmap) {

              }

              @Override
              public void onLoadingCancelled(String s, View view) {

              }
            }
        );
      }

      // Social
      int socialIconResId = R.drawable.ic_settings_social_email;
      // A value that matches no case keeps the default settings email icon assigned just above.
      switch (prefs.getProfileSocial()) {
        case 1:
          socialIconResId = R.drawable.ic_profile_login_provider_email_normal;
          break;

        case Prefs.SOCIAL_FACEBOOK:
          socialIconResId = R.drawable.ic_profile_login_provider_facebook_normal;
          break;

        case Prefs.SOCIAL_TWITTER:
          socialIconResId = R.drawable.ic_profile_login_provider_twitter_normal;
          break;

        case Prefs.SOCIAL_VKONTAKTE:
          socialIconResId = R.drawable.ic_profile_login_provider_vk_normal;
          break;

        case 5:
          socialIconResId = R.drawable.ic_profile_login_provider_email_normal;
          break;
      }

      mProfileSocialIconView.setImageResource(socialIconResId);
    }
  }

  /**
   * Yes opens the login screen through MainActivity; No runs the same local and remote logout as
   * the logout button. Failures to show the dialog, such as a stale window token, are logged and
   * not rethrown.
   */
  private void showNeedLoginDialog() {
    // Show dialog & return to login
    if (isAdded()) {
      try {
        CustomDialog.getDialog(getActivity(),
            getString(R.string.dialog_required_authorization_for_get_profile_message),
            R.string.dialog_button_yes, R.string.dialog_button_no, new CustomDialog.OnDialogResultListener() {
              @Override
              public void rejected() {
                onLogout();
              }

              @Override
              public void accepted() {
                if (MainActivity.getInstance() != null) {
                  MainActivity.getInstance().showLoginActivity(null);
                }

              }
            }, null).show();
      } catch (WindowManager.BadTokenException e) {
        Log.i("SettingsFragment", "Activity can't show dialog - need login!");
      } catch (Exception e) {
        Log.i("SettingsFragment", "Activity can't show dialog - need login!");
      }
    }
  }

  /**
   * Does nothing for unauthorized users; otherwise it sends GetProfileCommand through the shared
   * CommandManager, and the result is handled in the callback below.
   */
  private void updateProfileRemote() {
    if (Connection.getPrefs().isAuthorized()) {
      GetProfileCommand cmd = new GetProfileCommand();
      CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
        @Override
        public void commandSucceeded(CommandBase command) {
          // Redraws the profile block from Prefs once the command finishes.
          updateProfileState();
        }

        @Override
        public void commandFailed(CommandBase command) {
          // The screen is redrawn before any dialog appears, so what it shows matches Prefs.
          updateProfileState();
          CommandBase.CommandError err = command.getError();
          // A failure carrying no error object shows no dialog.
          if (err != null) {
            // 300: authorization required
            if (err.code == CloudApi.ERROR.ERROR_CODE_ACCOUNT_NOT_AUTHORIZED) {
              showNeedLoginDialog();
            } else {
              // Any other error shows the server's description in a single-button alert;
              // exceptions while showing it are only logged.
              try {
                CustomDialog.getAlertDialog(getActivity(), err.description,
                    R.string.dialog_negative_button_title, null, null).show();
              } catch (WindowManager.BadTokenException e) {
                Log.i("SettingsFragment", "Activity can't show dialog - update profile error!");
              } catch (Exception e) {
                Log.i("SettingsFragment", "Activity can't show dialog - update profile error!");
              }
            }
          }
        }

        // Cancellation leaves the screen as onResume drew it.
        @Override
        public void commandCancelled(CommandBase command) {

        }
      };
      cmd.setCallback(callback);
      CommandManager.sharedManager().sendCommand(cmd, true);
    }
  }

  /**
   * Local cleanup runs before the network call, so the app counts as logged out locally whatever
   * the logout command's result. CookieSyncManager.createInstance is called before CookieManager
   * is used, which older Android versions require.
   */
  private void onLogout() {

    // Очистка куков
    CookieSyncManager.createInstance(getActivity().getApplicationContext());
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookie();


    // The token, auth data and active social are cleared in Prefs before the cloud API session is
    // refreshed, so the session is rebuilt from the cleared values.
    Connection.getPrefs().setToken(null);
    Connection.getPrefs().clearAuth();
    Connection.getPrefs().getActiveSocial();
    Connection.getPrefs().setActiveSocial(Prefs.SOCIAL_INACTIVE);
    Connection.updateCloudApiSession();

    if (MainActivity.getInstance() != null) {
      // Progress is switched on here; each callback below switches it off again.
      MainActivity.getInstance().updateProgressActivity(true);
    }

    LogoutCommand cmd = new LogoutCommand();
    CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
      @Override
      public void commandSucceeded(CommandBase command) {
        if (MainActivity.getInstance() != null) {
          MainActivity.getInstance().updateProgressActivity(false);
        }
        // Redraws the block, which now shows the login button because the local auth was already
        // cleared.
        updateProfileState();
      }

      @Override
      public void commandFailed(CommandBase command) {
        if (MainActivity.getInstance() != null) {
          MainActivity.getInstance().updateProgressActivity(false);
        }
        updateProfileState();
      }

      @Override
      public void commandCancelled(CommandBase command) {
        // Cancellation only hides progress; the profile block is not redrawn.
        if (MainActivity.getInstance() != null) {
          MainActivity.getInstance().updateProgressActivity(false);
        }
      }
    };
    cmd.setCallback(callback);
    CommandManager.sharedManager().sendCommand(cmd, true);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.buttonLogin:
        AnalyticsHelper.sendEventClickEnterFromSettings();
        if (MainActivity.getInstance() != null) {
          MainActivity.getInstance().showLoginActivity(null);
        }
        break;

      case R.id.settingsRate:
        AnalyticsHelper.sendEventEvaluateApplication();

        if (getBaseActivity() != null && isAdded()) {
        }

        break;

      case R.id.settingsOfferta:
        // Guard so getActivity() is not null when the fragment is detached.
        if (getActivity() != null && isAdded()) {
          Intent intent = new Intent(getActivity(), EulaActivity.class);
          getActivity().startActivity(intent);
        }
        break;

      case R.id.settingsErrorReport:
        AnalyticsHelper.sendEventResponseAboutProblem();

        // Opens a mailto URI through a chooser started from MainActivity; if no app can handle it,
        // the ActivityNotFoundException is swallowed and nothing happens.
        Intent i = new Intent(android.content.Intent.ACTION_VIEW);

        Uri data = Uri.parse("mailto:" + "appsupport@mail.example");

        i.setData(data);
        try {
          if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().startActivity(Intent.createChooser(i,
                getString(R.string.label_settings_item_error_report)));
          }
        } catch (ActivityNotFoundException ex) {
        }

        break;

      case R.id.settingsAbout:
        if (getBaseActivity() != null && isAdded()) {
          Intent intent = new Intent(getActivity(), EPAboutActivity.class);
          getActivity().startActivity(intent);
        }
        break;

      case R.id.settingsDeveloperInfo:
        if (getBaseActivity() != null && isAdded()) {
          Intent intent = new Intent(getActivity(), AboutActivity.class);
          getActivity().startActivity(intent);
        }
        break;
      case R.id.playInBackgroundCheckBox:
        // By the time the click listener runs the checkbox has already toggled, so isChecked() is
        // the new value.
        Prefs.getInstance(getActivity()).setPlayAudioInBackground(mPlayInBackgroundCheckBox.isChecked());
        // Returns instead of breaking, so this click is not passed on to the base class.
        return;

      case R.id.buttonLogout:
        onLogout();
        break;
    }

    // Clicks on every other id, including ones not listed here, are passed on to the base
    // fragment.
    super.onClick(v);
  }


}
