package com.zenrera.europaplustv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.LoginCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;

/**
 * Sign-in screen MainActivity opens for a result: e-mail and password (prefilled with the ones
 * RegisterActivity saved), or a new registration, after which it signs in with the new account.
 * On success the token goes to Prefs and the API session, and the screen closes with RESULT_OK.
 */
public class LoginActivity extends IBaseActivity.BaseActivity implements View.OnClickListener {

	private static final int MIN_PASS_LEN = 6;
	private static final int REGISTER_ACTIVITY_REQUEST_CODE = 301;

	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private View mProgressContainerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		mEditTextEmail = (EditText) findViewById(R.id.editTextEmail);
		mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);
		mProgressContainerView = findViewById(R.id.progressContainerView);
		findViewById(R.id.buttonLogin).setOnClickListener(this);
		findViewById(R.id.buttonRegister).setOnClickListener(this);
		findViewById(R.id.icon_back).setOnClickListener(this);
		fillSavedAuth();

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
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		final String email = mEditTextEmail.getText().toString().trim();
		final String password = mEditTextPassword.getText().toString();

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
				mProgressContainerView.setVisibility(View.GONE);
				Prefs prefs = Prefs.getInstance(getApplicationContext());
				prefs.setToken(((LoginCommand) command).getToken());
				prefs.setAuth(email, password);
				Connection.updateCloudApiSession();

				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void commandFailed(CommandBase command) {
				mProgressContainerView.setVisibility(View.GONE);
				String message = ((LoginCommand) command).getErrorMessage();
				showError(message != null ? message : getString(R.string.login_error_bad_email_or_password));
			}

			@Override
			public void commandCancelled(CommandBase command) {
				mProgressContainerView.setVisibility(View.GONE);
			}
		});
		CommandManager.sharedManager().sendCommand(cmd, true);
		mProgressContainerView.setVisibility(View.VISIBLE);
	}

	private void showError(String message) {
		if (!isFinishing()) {
			try {
				CustomDialog.getAlertDialog(LoginActivity.this, message, R.string.dialog_negative_button_title, null, null).show();
			} catch (WindowManager.BadTokenException e) {
				com.zenrera.common.tools.Log.i("LoginActivity", "Activity can't show dialog - " + message);
			}
		}
	}
}
