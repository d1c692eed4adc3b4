/*
 * Login, social sign-in and password reset each call showProgress and fire one Tasks request. Each
 * answer arrives as its own EventBus event type on the main thread. Both sign-in paths end in
 * signedIn on success. Every failure and every reset outcome goes to showMessage.
 */
package com.zenrera.evropa.ui.activities.sign;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.enums.ResetPasswordResponseType;
import com.zenrera.evropa.entity.enums.SocialType;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.response.sign.RegisterSocialResponse;
import com.zenrera.evropa.network.response.sign.SignInResponse;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.dialog.InfoDialog;
import com.zenrera.evropa.ui.dialog.ProgressDialog;
import com.zenrera.evropa.utils.ValidationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;
import socialsignin.SocialSignIn;

/**
 * Signs in with e-mail and password (Tasks.login) or a social network (its SDK's token to
 * Tasks.registerSocial); on success keeps the token, fetches the profile and closes with
 * RESULT_OK. Also asks for a password reminder and opens the registration.
 */
public class SignInActivity extends AppCompatActivity {

    private EditText emailView;
    private EditText passwordView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sign_in_title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> finish());

        emailView = (EditText) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(v -> signIn());
        findViewById(R.id.reset_password_button).setOnClickListener(v -> resetPassword());
        findViewById(R.id.sign_up_button).setOnClickListener(v -> {
            AnalyticsHelper.sendEventClickRegistration();
            Router.openSignUpActivity(this, Router.ACTIVITY_CODE_SIGN_IN, Router.ACTIVITY_CODE_SIGN_UP);
        });
        findViewById(R.id.sign_in_vk).setOnClickListener(v -> signInSocial(SocialType.VK));
        findViewById(R.id.sign_in_facebook).setOnClickListener(v -> signInSocial(SocialType.FB));
        findViewById(R.id.sign_in_twitter).setOnClickListener(v -> signInSocial(SocialType.TWI));
        // A progress dialog shown before the activity was recreated survives in the fragment
        // manager under its tag. Fetching it here lets the response handlers dismiss it even
        // though the field starts empty.
        progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("ProgressDialog");
        // Set first so that every exit other than signedIn, such as the toolbar back arrow,
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so answers are handled here only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.sendEventViewLogin();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void signIn() {
        AnalyticsHelper.sendEventClickEnter();
        String email = emailView.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count toward MIN_PASS_LEN.
        // The minimum is also the format argument of the error text.
        String password = passwordView.getText().toString();
        if (!ValidationUtils.isEmailValid(email)) {
            emailView.setError(getString(R.string.sign_error_email));
            return;
        }
        if (password.length() < Settings.MIN_PASS_LEN) {
            passwordView.setError(getString(R.string.sign_error_short_password, Settings.MIN_PASS_LEN));
            return;
        }
        showProgress();
        Tasks.login(email, password, true);
    }

    private void signInSocial(SocialType type) {
        AnalyticsHelper.sendEventClickSocialButton();
        showProgress();
        // The token is looked up by type.toString(), which for an enum that does not override it
        // is the constant name, such as VK. Nothing checks the token before the progress dialog
        // and the request start.
        Tasks.registerSocial(type, SocialSignIn.token(type.toString()));
    }

    private void resetPassword() {
        String email = emailView.getText().toString().trim();
        // Reset needs only a valid e-mail; the password field is ignored.
        if (!ValidationUtils.isEmailValid(email)) {
            emailView.setError(getString(R.string.sign_error_email));
            return;
        }
        showProgress();
        Tasks.resetPassword(email);
    }

    /**
     * A successful answer is not enough on its own: one with a null or empty token takes the error
     * branch too. There, a blank server message falls back to the generic server-error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignInResponseDelivered(SignInResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response.isSuccessful() && !TextUtils.isEmpty(response.getToken())) {
            signedIn(response.getToken());
        } else {
            showMessage(TextUtils.isEmpty(response.getErrorMessage())
                    ? getString(R.string.sign_error_server) : response.getErrorMessage());
        }
    }

    /**
     * This answer is the whole Retrofit Response, whose body() is null for a non-2xx status. That
     * case is shown as a server error, the same as an unsuccessful body.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterSocialDelivered(Response<RegisterSocialResponse> response) {
        progressDialog.dismiss();
        RegisterSocialResponse body = response.body();
        if (body != null && body.isSuccessful() && !TextUtils.isEmpty(body.getToken())) {
            signedIn(body.getToken());
        } else {
            showMessage(getString(R.string.sign_error_server));
        }
    }

    /** Tasks.registerSocial posts its failure as the Throwable itself. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterSocialFailed(Throwable throwable) {
        // EventBus matches event types including subclasses by default. Any Throwable posted on
        // the default bus while this screen is registered ends here and is shown as a sign-in
        // failure.
        progressDialog.dismiss();
        showMessage(getString(R.string.sign_error_server));
    }

    private void signedIn(String token) {
        // The token is stored before the profile is requested. The screen then closes without
        // waiting, and the profile's answer is not handled in this class.
        HelperFactory.getPreferenceHelper().setToken(token);
        Tasks.getProfile();
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPasswordResponseDelivered(ResetPasswordResponseType response) {
        progressDialog.dismiss();
        // Every ResetPasswordResponseType other than OK and NO_EMAIL shows the generic
        // server-error message.
        switch (response) {
            case OK:
                showMessage(getString(R.string.reset_password_sent));
                break;
            case NO_EMAIL:
                showMessage(getString(R.string.reset_password_no_email));
                break;
            default:
                showMessage(getString(R.string.sign_error_server));
                break;
        }
    }

    private void showProgress() {
        // Each call makes a new dialog, and the field then points at the newest one, which is the
        // one the handlers dismiss.
        progressDialog = ProgressDialog.getInstance("");
        progressDialog.show(getSupportFragmentManager(), "ProgressDialog");
    }

    private void showMessage(String message) {
        // The sign-in title is used both for errors and for reset outcomes.
        InfoDialog.getInstance(getString(R.string.sign_in_title), message).show(getSupportFragmentManager(), "InfoDialog");
    }
}
