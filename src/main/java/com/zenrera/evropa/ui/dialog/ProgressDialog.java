/*
 * Inflates a spinner layout into an AlertDialog with no title or buttons. The message comes from
 * the arguments, and its view is hidden when the message is empty, so getInstance("") shows the
 * spinner alone.
 */
package com.zenrera.evropa.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenrera.europaplustv.R;

/**
 * Spinner with an optional message while a request runs; the user cannot dismiss it, the caller
 * does when the answer arrives.
 */
public class ProgressDialog extends DialogFragment {

    private static final String FIELD_MESSAGE = "field_message";

    public static ProgressDialog getInstance(String message) {
        Bundle args = new Bundle();
        args.putString(FIELD_MESSAGE, message);
        ProgressDialog dialog = new ProgressDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog exists, so back press and outside touches do nothing. Only a
        // dismiss from the code that showed it closes the dialog, which is why every response
        // handler must dismiss it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        TextView messageView = view.findViewById(R.id.progress_message);
        String message = getArguments().getString(FIELD_MESSAGE);
        messageView.setText(message);
        // GONE rather than INVISIBLE, so an empty message takes no space in the layout.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }
}
