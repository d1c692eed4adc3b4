/*
 * Defines the lifecycle and dialog hooks an activity exposes so fragments can ask whether to act
 * now. Helper tracks the pause state, the saved-state state and a count of open dialogs to answer
 * that question. BaseActivity is a FragmentActivity that forwards each hook to its Helper, calling
 * super first in the lifecycle methods. The Helper reports active only between onResume and the
 * next onPause or onSaveInstanceState, and only while the activity is neither destroyed nor
 * finishing; showDialog checks this and counts dialogs through a dismiss listener.
 */
package com.zenrera.common.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenrera.common.tools.Log;

public interface IBaseActivity {
    public void onPause();
    public void onResume();

    public void onDialogShowed();
    public void onDialogHidden();
    public void showDialog(Dialog dlg);

    public void onSaveInstanceState(Bundle out);

    public boolean isActive();
    public boolean isInactive();
    public boolean isFinishing();

    public static class Helper
    {
        private final static String TAG = "BaseActivity";

        /**
         * Starts true, so the helper reads as inactive until the first onResume.
         */
        private boolean mIsPaused = true;
        /**
         * Set by onSaveInstanceState and cleared only by onResume; while it is set, isActive
         * returns false.
         */
        private boolean mStateSaved = false;
        /**
         * Raised when showDialog shows a dialog and lowered by that dialog's dismiss listener.
         */
        private int mDialogsCount = 0;
        private Activity mActivity;

        public Helper(Activity act) {
            assert(act != null);
            mActivity = act;
        }

        public void onPause() {
            mIsPaused = true;
        }

        public void onResume() {
            mIsPaused = false;
            mStateSaved = false;
        }


        public void onDialogShowed() {
            mDialogsCount ++;
        }

        public void onDialogHidden() {
            mDialogsCount --;
        }

        public void onSaveInstanceState(Bundle out) {
            mStateSaved = true;
        }

        public boolean isPaused() {
            return(mIsPaused);
        }

        /**
         * Does nothing when inactive. With counts of 0, 1 or 2 the dialog is shown, which can
         * raise the count to 3; further calls are refused until a dialog is dismissed.
         */
        public void showDialog(Dialog dlg) {
            if(!isInactive()) {
                if(mDialogsCount > 2) {
                    Log.e(TAG, "isActive>>> Cannot show a dialog. Maybe one or two are already showed?");
                    return;
                }

                // setOnDismissListener replaces any dismiss listener the caller set on the dialog;
                // this listener keeps the count in step when the dialog closes.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlg) {
                        onDialogHidden();
                    }
                });

                // The count rises before show, so the dismiss listener's decrement always has a
                // matching increment.
                onDialogShowed();
                dlg.show();
            }
        }


        /**
         * Checks run in order and the first match wins: destroyed, finishing, paused, state saved.
         * Only when none holds does it return true. Activity.isDestroyed exists only from API 17,
         * so the SDK guard skips that check on older devices.
         */
        public boolean isActive() {
            final int SDK_INT_JELLY_BEAN_JELLY_BEAN_MR1 = 17;


            boolean res = false;

            if(Build.VERSION.SDK_INT >= SDK_INT_JELLY_BEAN_JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
                Log.i(TAG, "isActive>>> I am destroyed ! Paused ? " + mIsPaused);
            }
            else if(mActivity.isFinishing()) {
                Log.i(TAG, "isActive>>> I am finishing ! Paused ? " + mIsPaused);
            }
            else if(isPaused()) {
                Log.i(TAG, "isActive>>> I am finishing ! Paused ? " + mIsPaused);
            }
            else if(mStateSaved) {
                Log.i(TAG, "isActive>>> IThe state has been already saved ! Preventing from actions. Paused ? " + mIsPaused);
            }
            else {
                Log.d(TAG, "isActive>>> I am all right ! Do whatever you want !");
                res = true;
            }

            return(res);
        }

        public boolean isInactive() {
            return(!isActive());
        }

        public ActionBarController getActionBarController() {
            return null;
        }

        public void startInMenuFragment(InTabFragment fragment, boolean withCheckState, boolean animation) {
        }

        public TabFragment getMenuFragment() {
            return null;
        }
    }

    /**
     * Forwards each hook to one Helper made with this activity; the lifecycle methods call super
     * first, so the Helper's flags change after the framework's own handling.
     */
    public static class BaseActivity extends FragmentActivity implements IBaseActivity
    {
        Helper mHelper = new Helper(this);


        @Override
        public void onPause() {
            super.onPause();
            mHelper.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            mHelper.onResume();
        }

        @Override
        public void onDialogShowed() {
            mHelper.onDialogShowed();
        }

        @Override
        public void onDialogHidden() {
            mHelper.onDialogHidden();
        }

        @Override
        public void showDialog(Dialog dlg) {
            mHelper.showDialog(dlg);
        }

        /**
         * Marks the state as saved after super runs, so isActive stays false until the next
         * onResume.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            mHelper.onSaveInstanceState(outState);
        }

        @Override
        public boolean isActive() {
            return(mHelper.isActive());
        }

        @Override
        public boolean isInactive() {
            return(mHelper.isInactive());
        }
    }
}
