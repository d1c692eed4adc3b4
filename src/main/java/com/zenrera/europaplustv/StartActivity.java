/*
 * Shows the splash screen and gates entry to the app. It logs free storage, and if the database
 * directory reports fewer than 1024 KB free it shows an alert and finishes. Otherwise it resolves
 * the device IP in the background, stores it, and then runs InitTask, which waits two seconds,
 * clears temporary database data and the image memory cache, and moves on on the UI thread.
 * Leaving the splash needs two flags, init completed and video completed, and both are checked in
 * startMainActivity. Database failures become error codes that showError either ignores, going
 * ahead with startup, or shows in an alert that closes the activity.
 */
package com.zenrera.europaplustv;

import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class StartActivity extends IBaseActivity.BaseActivity {
  /**
   * Both flags must be true before startMainActivity leaves the splash; they are set on separate
   * paths, the video flag here only when the splash video is disabled.
   */
  private boolean mIsVideoPlaybackCompleted = false;
  private boolean mIsInitTaskCompleted = false;


  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    return false; // Dont create menu.
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_start);

    // The storage dumps below only write to the log and do not change the startup flow.
    Log.i("Profiling", "Memory usage dump:");
    File internalRootStorage = Connection.getInternalRootStorage();
    if (internalRootStorage != null) {
      int freeInternalMemory = Utils.getFreeStorageSpaceMb(internalRootStorage.getAbsolutePath());
      Log.i("Profiling", "free internal root memory: " + freeInternalMemory + " Mb.");
    }
    File internalStorage = Connection.getInternalStorage();
    if (internalStorage != null) {
      int freeInternalMemory = Utils.getFreeStorageSpaceMb(internalStorage.getAbsolutePath());
      Log.i("Profiling", "free internal memory: " + freeInternalMemory + " Mb.");
    }
    File externalStorage = Connection.getExternalStorage();
    if (externalStorage != null) {
      int freeExternalMemory = Utils.getFreeStorageSpaceMb(externalStorage.getAbsolutePath());
      Log.i("Profiling", "free external memory: " + freeExternalMemory + " Mb.");
    } else {
      Log.i("Profiling", "External storage not available!");
    }
    Log.i("Profiling", "External storage state: " + Environment.getExternalStorageState());
    // Environment.isExternalStorageRemovable exists only from API 9, so the call is guarded.
    if (Utils.isApiLevelSupported(Build.VERSION_CODES.GINGERBREAD)) {
      Log.i("Profiling", "External storage isRemovable: " + Environment.isExternalStorageRemovable());
    }
    File dbStorage = Connection.getDatabaseDir();
    if (dbStorage != null) {
      // Free space is in KB. A negative value skips the check; for example 800 triggers the alert,
      // while 2048 or -1 lets startup continue.
      int freeMemory = Utils.getFreeStorageSpaceKb(dbStorage.getAbsolutePath());
      Log.i("Profiling", "free db memory: " + freeMemory + " Kb.");
      if (freeMemory >= 0 && freeMemory < 1024) {
        String message = getString(R.string.start_error_low_space_message);
        // Both dialog buttons close the activity.
        safeShowAlert(message, R.string.dialog_button_ok, new CustomDialog.OnDialogResultListener() {
          @Override
          public void rejected() {
            finish();
          }

          @Override
          public void accepted() {
            finish();
          }
        });

        // Returning here means neither the IP lookup nor InitTask runs, so the splash never moves
        // on.
        return;
      }
    }


    // With the video disabled, a static image is shown and the video flag is set at once, so
    // startup then waits only on InitTask.
    if (!CommonDefs.SPLASH_SHOW_VIDEO) {
      findViewById(R.id.videoView).setVisibility(View.GONE);
      findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
      mIsVideoPlaybackCompleted = true;
    }

    Connection.getPrefs().setOnlineMessageTarget(Prefs.ONLINE_MESSAGE_TARGET.WALL);

    // get ip-address
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String ipAddress = null;
        try {
          ipAddress = CommonDefs.getIpAddress();
        } catch (Exception e) {
        }
        return ipAddress;
      }

      @Override
      protected void onPostExecute(String s) {
        // onPostExecute runs on the UI thread, so the IP is stored before InitTask starts and init
        // always follows the IP step.
        EuropaPlusTVApplication.getPreferences().setMyIp(s);

        // Process init queries
        new InitTask().execute();
      }
    };
    task.execute();
  }

  class InitTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      // Names the worker thread after the task so its log lines can be told apart.
      Thread.currentThread().setName(this.getClass().getSimpleName());
      try {
        // Fixed two-second delay before cleanup; if it is interrupted, the catch at the end skips
        // all the work and startMainActivity is not called from this task.
        Thread.sleep(2000);

        // Clean database
        CommandBase.CommandError error = null;
        // The subclasses SQLiteFullException and SQLiteDiskIOException must be caught before
        // SQLiteException. Any other exception is only logged and leaves error null, so startup
        // continues as if cleanup succeeded.
        try {
          Connection.getDatabaseManager().getDatabaseConnection().clearTempData();
        } catch (SQLiteFullException e) {
          Log.e(e);
          // showError and errorDescriptionForSQLiteError map the database error codes back to
          // messages.
          error = new CommandBase.CommandError(CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION,
              getString(R.string.error_sqlite_full_message_user_interaction));
        } catch (SQLiteDiskIOException e) {
          Log.e(e);
          error = new CommandBase.CommandError(CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION, null);
        } catch (SQLiteException e) {
          Log.e(e);
          error = new CommandBase.CommandError(CloudApi.ERROR.ERROR_CODE_SQLITE_EXCEPTION, null);
        } catch (Exception e) {
          Log.e(e);
        }


        if (error != null) {
          final CommandBase.CommandError finalError = error;
          // showError may open a dialog, so it is posted to the UI thread.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showError(finalError);
            }
          });
        } else {
          // Init is marked done before the UI hop; startMainActivity still also needs the video
          // flag.
          mIsInitTaskCompleted = true;

          // The cache size is logged before and after clearing, for profiling only.
          Log.i("Profiling", "Cache size before clear: " + ImageLoader.getInstance().getMemoryCache().keys().size());
          ImageLoader.getInstance().clearMemoryCache();
          Log.i("Profiling", "Cache size after clear: " + ImageLoader.getInstance().getMemoryCache().keys().size());

          // Start new if all initializations complete
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startMainActivity();
            }
          });
        }
      } catch (InterruptedException interruptedException) {
        Log.e(interruptedException);
      }

      return null;
    }
  }

  /**
   * Does nothing until both flags are true, so whichever of init or video finishes last starts the
   * app. A first run opens the tutorial and any other run opens MainActivity; finish() keeps the
   * splash out of the back stack.
   */
  private void startMainActivity() {

    if (mIsInitTaskCompleted && mIsVideoPlaybackCompleted) {
      // Если состояние "первый запуск" приложения, то запускаем туториал, если нет - главную активность.
      Intent activityIntent;
      if (Connection.getPrefs().isFirstTimeRunning()) {
        activityIntent = new Intent(StartActivity.this, TutorialActivity.class);
      } else {
        activityIntent = new Intent(StartActivity.this, MainActivity.class);
      }
      startActivity(activityIntent);
      finish();
    }
  }

  /**
   * Fallback text used when an error carries no description: the full-disk code has its own
   * message, disk I/O and other SQLite errors share one, and any other code returns null.
   */
  private String errorDescriptionForSQLiteError(int errorId) {
    String ret = null;
    switch (errorId) {
      // sqlite full
      case CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION: {
        ret = getString(R.string.error_sqlite_full_message_user_interaction);
        break;
      }

      // sqlite disk io
      case CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION: {
        ret = getString(R.string.start_error_sqlite_message);
        break;
      }

      // other sqlite error
      case CloudApi.ERROR.ERROR_CODE_SQLITE_EXCEPTION: {
        ret = getString(R.string.start_error_sqlite_message);
        break;
      }

      default:
        break;
    }

    return ret;
  }

  /**
   * Ignores null and non-SQLite errors. For the three SQLite codes, a CAN_SHOW flag set to false
   * treats init as done and continues startup; for example, a full-disk error with
   * CAN_SHOW_SQLITE_FULL_ERROR false proceeds straight to startMainActivity. Otherwise an alert is
   * shown whose buttons close the activity.
   */
  private void showError(CommandBase.CommandError err) {
    if (err != null) {
      if ((err.code == CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION
          || err.code == CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION
          || err.code == CloudApi.ERROR.ERROR_CODE_SQLITE_EXCEPTION)) {
        if (err.code == CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION && !CommonDefs.CAN_SHOW_SQLITE_FULL_ERROR) {
          mIsInitTaskCompleted = true;
          startMainActivity();
        } else if (err.code == CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION && !CommonDefs.CAN_SHOW_SQLITE_DISC_IO_ERROR) {
          mIsInitTaskCompleted = true;
          startMainActivity();
        } else if (err.code == CloudApi.ERROR.ERROR_CODE_SQLITE_EXCEPTION && !CommonDefs.CAN_SHOW_SQLITE_ERROR) {
          mIsInitTaskCompleted = true;
          startMainActivity();
        } else {
          // Show some information to user & finish application
          if (!isFinishing()) {
            try {
              String message = err.description;
              // Disk I/O and generic SQLite errors are created without a description, so they take
              // their text from errorDescriptionForSQLiteError.
              if (message == null) {
                message = errorDescriptionForSQLiteError(err.code);
              }

              // With no message, no dialog appears and the activity stays on the splash.
              if (message != null) {
                CustomDialog.getAlertDialog(StartActivity.this,
                    message,
                    R.string.dialog_button_ok,
                    new CustomDialog.OnDialogResultListener() {
                      @Override
                      public void rejected() {
                        finish();
                      }

                      @Override
                      public void accepted() {
                        finish();
                      }
                    }, null).show();
              }
            } catch (WindowManager.BadTokenException e) {
              Log.i("StartActivity", "Activity can't show dialog - sqlite error");
            } catch (Exception e) {
              Log.i("StartActivity", "Activity can't show dialog - sqlite error");
            }
          }
        }
      }
    }
  }

  /**
   * Shows a one-button alert unless the activity is finishing or the message is null; failures
   * while showing it are logged, not rethrown.
   */
  private void safeShowAlert(String message, int rightButtonTitleId, CustomDialog.OnDialogResultListener rightButtonListener) {
    if (!isFinishing() && message != null) {
      try {
        CustomDialog.getAlertDialog(StartActivity.this, message,
            rightButtonTitleId, rightButtonListener, null).show();
      } catch (WindowManager.BadTokenException e) {
        Log.i("StartActivity", "Activity can't show dialog - " + message);
      } catch (Exception e) {
        Log.i("StartActivity", "Activity can't show dialog - " + message);
      }
    }
  }
}
