package com.zenrera.evropa.ui.activities.detail;

import android.support.v7.app.AppCompatActivity;

/**
 * The detail screen that notifications open (NotificationsManager names only the class so far).
 */
public class DetailActivity extends AppCompatActivity {
}
