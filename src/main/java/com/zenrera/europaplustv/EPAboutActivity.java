package com.zenrera.europaplustv;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.evropa.helpers.AnalyticsHelper;

/**
 * About the app (the settings' "О приложении"; the current UI's profile opens it too): the logo,
 * the app's name and version as the package gives them; the back icon closes the screen.
 */
public class EPAboutActivity extends IBaseActivity.BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.sendEventViewAbout();
        setContentView(R.layout.activity_ep_about);

        ((TextView) findViewById(R.id.title_text_view)).setText(R.string.old_label_about);
        ((TextView) findViewById(R.id.textViewAppName)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        // Stays "" when the package lookup fails, so the label shows without a number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; the screen still opens.
            com.zenrera.common.tools.Log.e(e);
        }
        ((TextView) findViewById(R.id.textViewVersion)).setText(getString(R.string.old_label_version, version));
        // The only click handled; onClick ignores every other id.
        findViewById(R.id.icon_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon_back) {
            finish();
        }
    }
}
