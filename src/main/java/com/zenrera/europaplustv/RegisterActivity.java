/*
 * Runs the registration screen: the user fills in login, email, password and a confirmation, the
 * fields are checked locally, and a RegistrationCommand is then sent through CommandManager. On
 * success the command's callback saves the credentials in Prefs and either finishes with RESULT_OK
 * or shows the server's message, finishing when that dialog's rejected callback fires. On failure
 * it shows the server error, or a retry dialog that runs register() again. A global layout
 * listener, attached in onResume and removed in onPause, keeps mKeyboardShowed current, and
 * dispatchTouchEvent reads it to hide the keyboard when the user touches outside the focused
 * field.
 */
package com.zenrera.europaplustv;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.RegistrationCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.flurry.android.FlurryAgent;

public class RegisterActivity extends IBaseActivity.BaseActivity implements View.OnClickListener {

	/**
	 * Minimum password length, checked by register() through checkString on the untrimmed text, so
	 * surrounding spaces count toward it.
	 */
	private static final int MIN_PASS_LEN = 6;

	private EditText mEditTextLogin;
	private EditText mEditTextPassword;
	private EditText mEditTextConfirmPassword;
	private EditText mEditTextEmail;
	private View mProgressContainerView;
	private ProgressBar mProgressBar;
	private TextView mProgressStatusView;
	private FrameLayout mContainerLayout;
	/**
	 * mEmail and mPassword keep the trimmed values from the latest register() attempt because the
	 * asynchronous success callback reads them later to store credentials.
	 */
	private String mEmail;
	private String mPassword;
	/**
	 * Written only by the layout listener and read by handleTouchEventEditText; it stays false
	 * until the first layout pass after onResume.
	 */
	private boolean mKeyboardShowed = false;
	private ViewTreeObserver.OnGlobalLayoutListener mContainerLayoutListener;

	/**
	 * The listener only dereferences mContainerLayout when it fires, which happens after onResume
	 * attaches it, so setupUi has assigned the field by then.
	 */
	public RegisterActivity() {
		mContainerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect r = new Rect();
				mContainerLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = mContainerLayout.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - (r.bottom - r.top);

				// Differences of 100 pixels or less are treated as no keyboard.
				if (keypadHeight > 100) {
					// keyboard is opened
					mKeyboardShowed = true;
				} else {
					// keyboard is closed
					mKeyboardShowed = false;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		setupUi();

		// initial result value
		setResult(RESULT_CANCELED);

		if (CommonDefs.ENABLE_FLURRY_TRACK_PAGE_VIEWS) {
			FlurryAgent.onPageView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.sendEventViewRegistration();
		mContainerLayout.getViewTreeObserver().addOnGlobalLayoutListener(mContainerLayoutListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
		// Below API 16 only the older method name removeGlobalOnLayoutListener exists, so the SDK
		// check picks the name the device supports.
		if (Build.VERSION.SDK_INT >= 16) {
			mContainerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mContainerLayoutListener);
		} else {
			mContainerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mContainerLayoutListener);
		}
	}

	private void setupUi() {
		mContainerLayout = (FrameLayout)findViewById(R.id.containerLayout);
		mEditTextLogin = (EditText)findViewById(R.id.editTextLogin);
		mEditTextEmail = (EditText)findViewById(R.id.editTextEmail);
		mEditTextPassword = (EditText)findViewById(R.id.editTextPassword);
		mEditTextConfirmPassword = (EditText)findViewById(R.id.editTextConfirmPassword);

		mProgressContainerView = findViewById(R.id.progressContainerView);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mProgressStatusView = (TextView)findViewById(R.id.textViewProgress);

		Button registerButton = (Button)findViewById(R.id.buttonRegister);
		registerButton.setOnClickListener(this);

		// Giving the overlay a click listener makes it clickable, so taps land in onClick, which
		// ignores this id, instead of reaching the fields underneath.
		mProgressContainerView.setOnClickListener(this);

		TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					register();
					return true;
				}
				return false;
			}
		};

		// Only the confirm-password field starts registration from the keyboard's Done action; the
		// other fields keep the default editor behaviour.
		mEditTextConfirmPassword.setOnEditorActionListener(editListener);
	}

	private void register() {
		// The checks run in order login, email, password, confirmation, and the first failure
		// focuses and selects that field and stops the attempt.
		if (!checkString(mEditTextLogin, 0, true, R.string.registration_alert_fill_login))
			return;

		if (!checkString(mEditTextEmail, 0, true, R.string.registration_alert_fill_email))
			return;

		// messageId 0 suppresses the toast, so a short password is reported through the alert
		// dialog instead.
		if (!checkString(mEditTextPassword, MIN_PASS_LEN, false, 0)) {
			updateErrorStatusState(true, getString(R.string.login_error_short_password));
			return;
		}

		if (!checkString(mEditTextConfirmPassword, 0, true, R.string.registration_alert_fill_password))
			return;

		final String nickname = mEditTextLogin.getText().toString().trim();
		mEmail = mEditTextEmail.getText().toString().trim();
		mPassword = mEditTextPassword.getText().toString().trim();
		String confirmPassword = mEditTextConfirmPassword.getText().toString().trim();

		// An invalid email only refocuses and selects the field; no message is shown.
		if (!Utils.isEmailValid(mEmail)) {
			mEditTextEmail.requestFocus();
			mEditTextEmail.selectAll();
			return;
		}

		// Both values have been trimmed, so passwords that differ only in outer spaces count as
		// equal.
		if (!mPassword.equals(confirmPassword)) {
			updateErrorStatusState(true, getString(R.string.register_dialog_error_confirm_password));
			mEditTextConfirmPassword.requestFocus();
			mEditTextConfirmPassword.selectAll();
			return;
		}

		hideKeyboard();

		RegistrationCommand cmd = new RegistrationCommand(nickname, mEmail, mPassword);

		// The callback captures the final nickname for the analytics event and reads mEmail and
		// mPassword from the fields.
		CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {
			@Override
			public void commandSucceeded(CommandBase command) {

				// Credentials are handed to Prefs before checking for a server message, so they are kept
				// even when a dialog is shown instead of finishing at once.
				Prefs.getInstance(getApplicationContext()).setAuth(mEmail, mPassword);
				updateProgressState(false, null);

				RegistrationCommand c = (RegistrationCommand)command;

				String message = c.getResultMessage();
				boolean showMessage = c.shouldShowResultMessage();

				// Finishes at once when the server asks for no message or sends none.
				if (!showMessage || message == null) {
					AnalyticsHelper.sendEventRegisterByEmail(nickname);

					setResult(RESULT_OK);
					finish();
				} else {
					// The dialog is shown only while the activity is not finishing; if showing it
					// throws, the error is only logged and the result stays RESULT_CANCELED even
					// though credentials were already saved.
					if (!isFinishing()) {
						try {
							CustomDialog.getAlertDialog(RegisterActivity.this, message, R.string.dialog_negative_button_title, new CustomDialog.OnDialogResultListener() {
								@Override
								public void rejected() {
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void accepted() {
								}
							}, null).show();
						} catch (WindowManager.BadTokenException e) {
							com.zenrera.common.tools.Log.i("RegisterActivity", "Activity can't show dialog - register error!");
						} catch (Exception e) {
							com.zenrera.common.tools.Log.i("RegisterActivity", "Activity can't show dialog - register error!");
						}
					}
				}
			}

			@Override
			public void commandFailed(CommandBase command) {
				// The server's error text is preferred; without it, the generic retry dialog is
				// offered.
				updateProgressState(false, null);
				RegistrationCommand c = (RegistrationCommand)command;
				String errorString = c.getErrorMessage();
				if (errorString != null) {
					updateErrorStatusState(true, errorString);
				} else {
					registerUndefinedError();
				}
				Log.d("Registration", "Error>>> code=" + c.getResponseCode() + ", message=" + c.getErrorMessage());
			}

			@Override
			public void commandCancelled(CommandBase command) {
				updateProgressState(false, null);
			}

		};

		cmd.setCallback(callback);
		// The progress overlay appears after the command is handed to CommandManager, and each of
		// the three callbacks hides it again.
		CommandManager.sharedManager().sendCommand(cmd, true);
		updateProgressState(true, getString(R.string.registration_status_register_title));

	}

	/**
	 * Only show affects visibility; the status label is hidden in both states.
	 */
	private void updateProgressState(boolean show, String status) {
		mProgressStatusView.setVisibility(View.GONE);
		mProgressContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Accepting reruns register() with whatever the fields now hold, so every local check is
	 * repeated before another command is sent.
	 */
	private void registerUndefinedError() {
		if (!isFinishing()) {
			try {
				CustomDialog.getDialog(RegisterActivity.this, getString(R.string.registration_error_alert_message), R.string.error_auth_update_profile_retry_button,
									   0,
									   new CustomDialog.OnDialogResultListener() {

										   @Override
										   public void rejected() {
										   }

										   @Override
										   public void accepted() {
											   register();
										   }
									   }, null).show();
			} catch (WindowManager.BadTokenException e) {
				com.zenrera.common.tools.Log.i("RegisterActivity", "Activity can't show dialog - register undefined error!");
			} catch (Exception e) {
				com.zenrera.common.tools.Log.i("RegisterActivity", "Activity can't show dialog - register undefined error!");
			}
		}
	}

	/**
	 * Returns true when the field is valid; otherwise it focuses and selects the field and shows a
	 * toast only when messageId is positive.
	 */
	private boolean checkString(EditText textView, int minLength, boolean trim, int messageId) {
		if (!checkString(textView.getText().toString(), minLength, trim)) {
			textView.requestFocus();
			textView.selectAll();
			if (messageId > 0) {
				Utils.showShortToast(this, getString(messageId));
			}
			return false;
		}

		return true;
	}


	/**
	 * Null or empty text fails, and minLength 0 only requires non-empty text; for example,
	 * minLength 6 with "abcde" fails at the length check.
	 */
	private boolean checkString(String text, int minLength, boolean trim) {
		if (text == null)
			return false;

		if (trim) {
			text = text.trim();
		}

		if (minLength > 0) {
			if (text.length() < minLength)
				return false;
		}

		if (text.length() == 0)
			return false;

		return true;
	}


	/**
	 * Called before the command is sent and in onPause, so the keyboard is closed whichever field
	 * currently holds it.
	 */
	private void hideKeyboard() {

		InputMethodManager in = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(mEditTextLogin.getApplicationWindowToken(),
								   InputMethodManager.HIDE_NOT_ALWAYS);
		in.hideSoftInputFromWindow(mEditTextEmail.getApplicationWindowToken(),
								   InputMethodManager.HIDE_NOT_ALWAYS);
		in.hideSoftInputFromWindow(mEditTextPassword.getApplicationWindowToken(),
								   InputMethodManager.HIDE_NOT_ALWAYS);
		in.hideSoftInputFromWindow(mEditTextConfirmPassword.getApplicationWindowToken(),
								   InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * A null status or a finishing activity shows nothing, and failures to show the dialog are
	 * only logged.
	 */
	private void updateErrorStatusState(boolean show, String status) {
		if (status != null && !isFinishing()) {
			try {
				CustomDialog.getAlertDialog(RegisterActivity.this, status, R.string.dialog_negative_button_title, null, null).show();
			} catch (WindowManager.BadTokenException e) {
				com.zenrera.common.tools.Log.i("RegisterActivity", "Activity can't show dialog - update error state!");
			} catch (Exception e) {
				com.zenrera.common.tools.Log.i("RegisterActivity", "Activity can't show dialog - update error state!");
			}
		}
	}

	/**
	 * Returns true to consume the event; it maps raw screen coordinates into the focused view's
	 * parent coordinates as rawX + left - screenX, so a field with left 40 drawn at screen x 60
	 * maps a touch at rawX 300 to 280 and compares that with its left and right.
	 */
	private boolean handleTouchEventEditText(MotionEvent ev) {
		View view = getCurrentFocus();
		if (!(view instanceof EditText)) {
			return false;
		}

		final View v = getCurrentFocus();
		int scrcoords[] = new int[2];
		v.getLocationOnScreen(scrcoords);
		float x = ev.getRawX() + v.getLeft() - scrcoords[0];
		float y = ev.getRawY() + v.getTop() - scrcoords[1];

		// Acts only on ACTION_DOWN outside the focused field's bounds; all other events pass
		// through.
		if ((ev.getAction() == MotionEvent.ACTION_DOWN)
				&& ((x < v.getLeft()) || (x >= v.getRight()) || (y < v.getTop()) || (y > v.getBottom()))) {

			if (mKeyboardShowed) {
				InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				// Consume the touch so it doesn't propagate further (e.g. focusing another EditText
				// and bringing the keyboard back), unless it lands on the register button.

				View registerBtn = findViewById(R.id.buttonRegister);
				int btnScrcoords[] = new int[2];
				registerBtn.getLocationOnScreen(btnScrcoords);
				float xBtn = (ev.getRawX() + registerBtn.getLeft()) - btnScrcoords[0];
				float yBtn = (ev.getRawY() + registerBtn.getTop()) - btnScrcoords[1];
				// Returns false when the touch falls inside the register button, so the click
				// still goes through while the keyboard hides; any other outside touch is
				// consumed.
				return !((ev.getAction() == MotionEvent.ACTION_DOWN)
						&& ((xBtn >= registerBtn.getLeft()) && (xBtn <= registerBtn.getRight()) && (yBtn >= registerBtn.getTop()) && (yBtn <= registerBtn.getBottom())));
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// register() runs first, and the analytics event is sent on every click, even when
			// validation stops the attempt.
			case R.id.buttonRegister:
				register();
				AnalyticsHelper.sendEventContinueRegistration();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Events consumed by handleTouchEventEditText never reach the view hierarchy.
		if (handleTouchEventEditText(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

}
