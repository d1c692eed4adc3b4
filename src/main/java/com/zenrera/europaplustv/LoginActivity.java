package com.zenrera.europaplustv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetProfileCommand;
import com.zenrera.europaplustv.work.commands.LoginCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;

/**
 * Sign-in screen MainActivity opens for a result: e-mail and password (prefilled with the ones
 * RegisterActivity saved), a new registration, after which it signs in with the new account, or a
 * social network's web sign-in (EPSocialLoginDialog). On success the token goes to Prefs and the
 * API session, the profile is loaded into Prefs, and the screen closes with RESULT_OK.
 */
public class LoginActivity extends IBaseActivity.BaseActivity implements View.OnClickListener {

	/**
	 * Passwords shorter than 6 characters are refused before any request is sent.
	 */
	private static final int MIN_PASS_LEN = 6;
	/**
	 * Only this code's RESULT_OK triggers the automatic sign-in in onActivityResult.
	 */
	private static final int REGISTER_ACTIVITY_REQUEST_CODE = 301;
	/** The route the server's web sign-in ends on; the session token is its europa_plus parameter. */
	private static final String SOCIAL_LOGIN_RESULT_URL = "register/SocialAuthResult";

	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private View mProgressContainerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android throws if a window feature is requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		mEditTextEmail = (EditText) findViewById(R.id.editTextEmail);
		mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);
		mProgressContainerView = findViewById(R.id.progressContainerView);
		findViewById(R.id.buttonLogin).setOnClickListener(this);
		findViewById(R.id.buttonRegister).setOnClickListener(this);
		findViewById(R.id.icon_back).setOnClickListener(this);
		findViewById(R.id.buttonLoginVkontakte).setOnClickListener(this);
		findViewById(R.id.buttonLoginFacebook).setOnClickListener(this);
		findViewById(R.id.buttonLoginTwitter).setOnClickListener(this);
		// Prefilled from Prefs, so a saved account needs only the login button.
		fillSavedAuth();

		// The default result. Only signedIn replaces it with RESULT_OK, so back, a failure or a
		// cancel all report RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.sendEventViewLogin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icon_back:
				finish();
				break;
			case R.id.buttonLogin:
				AnalyticsHelper.sendEventClickEnter();
				login();
				break;
			case R.id.buttonRegister:
				AnalyticsHelper.sendEventClickRegistration();
				startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER_ACTIVITY_REQUEST_CODE);
				break;
			case R.id.buttonLoginVkontakte:
				socialLogin(CloudApi.COMMAND.SOCIAL_LOGIN_VKONTAKTE_URL, Prefs.SOCIAL_VKONTAKTE);
				break;
			case R.id.buttonLoginFacebook:
				socialLogin(CloudApi.COMMAND.SOCIAL_LOGIN_FACEBOOK_URL, Prefs.SOCIAL_FACEBOOK);
				break;
			case R.id.buttonLoginTwitter:
				socialLogin(CloudApi.COMMAND.SOCIAL_LOGIN_TWITTER_URL, Prefs.SOCIAL_TWITTER);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The registration has just saved its account in Prefs. It is read back and signed in
		// without another tap.
		if (requestCode == REGISTER_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			fillSavedAuth();
			login();
		}
	}

	private void fillSavedAuth() {
		Pair<String, String> auth = Prefs.getInstance(getApplicationContext()).getAuth();
		if (auth != null) {
			mEditTextEmail.setText(auth.first);
			mEditTextPassword.setText(auth.second);
		}
	}

	private void login() {
		// The e-mail is trimmed, but the password is taken as typed, spaces included.
		final String email = mEditTextEmail.getText().toString().trim();
		final String password = mEditTextPassword.getText().toString();

		// The e-mail is checked first; focus goes to the first bad field and no request is sent.
		if (!Utils.isEmailValid(email)) {
			mEditTextEmail.requestFocus();
			showError(getString(R.string.registration_alert_fill_email));
			return;
		}
		if (password.length() < MIN_PASS_LEN) {
			mEditTextPassword.requestFocus();
			showError(getString(R.string.login_error_short_password));
			return;
		}

		LoginCommand cmd = new LoginCommand(email, password);
		cmd.setCallback(new CommandBase.CommandCallback() {
			@Override
			public void commandSucceeded(CommandBase command) {
				// Saved only after the server accepts them, so the next prefill holds a pair that
				// worked.
				Prefs.getInstance(getApplicationContext()).setAuth(email, password);
				signedIn(((LoginCommand) command).getToken(), Prefs.SOCIAL_EMAIL);
			}

			@Override
			public void commandFailed(CommandBase command) {
				mProgressContainerView.setVisibility(View.GONE);
				String message = ((LoginCommand) command).getErrorMessage();
				// The server's own message is shown when it sent one; otherwise a generic bad
				// e-mail or password text.
				showError(message != null ? message : getString(R.string.login_error_bad_email_or_password));
			}

			@Override
			public void commandCancelled(CommandBase command) {
				mProgressContainerView.setVisibility(View.GONE);
			}
		});
		CommandManager.sharedManager().sendCommand(cmd, true);
		// Shown once the command is queued. Failure and cancel hide it; success hands over to
		// signedIn, which shows it again until done().
		mProgressContainerView.setVisibility(View.VISIBLE);
	}

	/** The network's web sign-in on the API server; its result redirect carries the session token. */
	private void socialLogin(String route, final int social) {
		AnalyticsHelper.sendEventClickSocialButton();
		// Built from apiServer(), so web sign-in follows the backend setting like every other API
		// call.
		String api = CommonDefs.apiServer() + "?r=";
		new EPSocialLoginDialog(this, api + route, api + SOCIAL_LOGIN_RESULT_URL, CloudApi.COMMAND.SOCIAL_LOGIN_ERROR_URL,
				new EPSocialLoginDialog.EPSocialLoginDialogListener() {
					@Override
					public void succeeded(String url) {
						// The token is the redirect url's session parameter. Without it nothing is
						// stored and the screen stays open.
						String token = Uri.parse(url).getQueryParameter(CloudApi.PARAM.SESSION_ID);
						if (token != null) {
							signedIn(token, social);
						} else {
							showError(getString(R.string.error_auth_required));
						}
					}

					@Override
					public void failed(int errorCode, String description, String failedUrl) {
						showError(description);
					}
				}).show();
	}

	/** Keeps the session, then loads the profile (the chat needs its name) and closes. */
	private void signedIn(String token, int social) {
		Prefs prefs = Prefs.getInstance(getApplicationContext());
		// Token and network are stored and the API session updated before the profile request goes
		// out, so that request carries the new sign-in.
		prefs.setToken(token);
		prefs.setActiveSocial(social);
		Connection.updateCloudApiSession();

		GetProfileCommand cmd = new GetProfileCommand();
		cmd.setCallback(new CommandBase.CommandCallback() {
			@Override
			public void commandSucceeded(CommandBase command) {
				done();
			}

			@Override
			public void commandFailed(CommandBase command) {
				done();
			}

			@Override
			public void commandCancelled(CommandBase command) {
				done();
			}

			// The sign-in already holds, so a failed or cancelled profile load still closes with
			// RESULT_OK.
			private void done() {
				mProgressContainerView.setVisibility(View.GONE);
				setResult(RESULT_OK);
				finish();
			}
		});
		CommandManager.sharedManager().sendCommand(cmd, true);
		mProgressContainerView.setVisibility(View.VISIBLE);
	}

	private void showError(String message) {
		// A finishing activity gets no dialog; its window may already be gone.
		if (!isFinishing()) {
			try {
				CustomDialog.getAlertDialog(LoginActivity.this, message, R.string.dialog_negative_button_title, null, null).show();
			} catch (WindowManager.BadTokenException e) {
				com.zenrera.common.tools.Log.i("LoginActivity", "Activity can't show dialog - " + message);
			}
		}
	}
}
