/*
 * The send button validates the form, then shows a blocking progress dialog and starts
 * Tasks.sendReport. The answer comes back as a ReportResponse on the EventBus and is handled on
 * the main thread. That handler dismisses the dialog and either shows a toast or shows an error
 * dialog, leaving the form filled so the user can press send again.
 */
package com.zenrera.evropa.ui.activities.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.response.ReportResponse;
import com.zenrera.evropa.ui.dialog.InfoDialog;
import com.zenrera.evropa.ui.dialog.ProgressDialog;
import com.zenrera.evropa.utils.DeviceUtils;
import com.zenrera.evropa.utils.UiUtils;
import com.zenrera.evropa.utils.ValidationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sends a problem report (Tasks.sendReport) with the user's e-mail, name and message; the device
 * and app version are added under the message. Closes once the server has it.
 */
public class ReportActivity extends AppCompatActivity {

    private EditText emailView;
    private EditText nameView;
    private EditText messageView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_problem);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> finish());

        emailView = (EditText) findViewById(R.id.email);
        nameView = (EditText) findViewById(R.id.name);
        messageView = (EditText) findViewById(R.id.message);
        findViewById(R.id.send_button).setOnClickListener(v -> send());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the handler runs only while the activity is
        // started, and the subscriber is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void send() {
        // The e-mail and name are trimmed but the message is not, so its spacing reaches the
        // server as typed. The name is never checked, so an empty name is sent as "".
        String email = emailView.getText().toString().trim();
        String message = messageView.getText().toString();
        if (!ValidationUtils.isEmailValid(email)) {
            emailView.setError(getString(R.string.sign_error_email));
            return;
        }
        if (UiUtils.isTextEmpty(message)) {
            messageView.setError(getString(R.string.report_error_empty_message));
            return;
        }
        // The dialog is also added under the tag "ProgressDialog". If the field is null when the
        // answer arrives, for example after the activity was recreated, the handler finds the
        // dialog by that tag.
        progressDialog = ProgressDialog.getInstance("");
        progressDialog.show(getSupportFragmentManager(), "ProgressDialog");
        // Two blank lines separate the user's text from the device information, so "Hi" is sent as
        // "Hi", then "\n\n", then DeviceUtils' text.
        Tasks.sendReport(email, nameView.getText().toString().trim(),
                message + "\n\n" + DeviceUtils.getFullDeviceInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportResponseDelivered(ReportResponse response) {
        if (progressDialog == null) {
            progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("ProgressDialog");
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response.isSuccessful()) {
            Toast.makeText(this, R.string.report_sent, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            InfoDialog.getInstance(getString(R.string.error_title_base), getString(R.string.sign_error_server))
                    .show(getSupportFragmentManager(), "InfoDialog");
        }
    }
}
