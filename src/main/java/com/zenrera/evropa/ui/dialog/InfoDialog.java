/*
 * Builds an AlertDialog from the title and message kept in its arguments. The OK button has no
 * listener, so it only closes the dialog, and nothing is reported back.
 */
package com.zenrera.evropa.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.zenrera.europaplustv.R;

/**
 * Message with a single OK button. An empty title shows the message alone.
 */
public class InfoDialog extends DialogFragment {

    private static final String FIELD_TITLE = "field_title";
    private static final String FIELD_MESSAGE = "field_message";

    public static InfoDialog getInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(FIELD_TITLE, title);
        args.putString(FIELD_MESSAGE, message);
        InfoDialog dialog = new InfoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(FIELD_MESSAGE))
                .setPositiveButton(R.string.dialog_ok, null);
        String title = getArguments().getString(FIELD_TITLE);
        // Both null and "" skip setTitle, so getInstance("", text) gives a dialog with only the
        // message and the OK button.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
