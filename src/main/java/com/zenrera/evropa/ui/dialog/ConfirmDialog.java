/*
 * Builds a two-button AlertDialog from the title and message kept in its arguments, so both
 * survive recreation. Each button and onCancel funnel into deliver, which reports to the optional
 * listener set after getInstance.
 */
package com.zenrera.evropa.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.listener.OnConfirmListener;

/**
 * Yes/no question. The listener gets true for "yes", false for "no" or when the dialog is
 * cancelled. An empty title shows the message alone.
 */
public class ConfirmDialog extends DialogFragment {

    private static final String FIELD_TITLE = "field_title";
    private static final String FIELD_MESSAGE = "field_message";

    /**
     * The listener is a plain field, not an argument. After the fragment is recreated it is null,
     * and deliver reports nothing until setOnConfirmListener is called again.
     */
    private OnConfirmListener onConfirmListener;

    public static ConfirmDialog getInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(FIELD_TITLE, title);
        args.putString(FIELD_MESSAGE, message);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(FIELD_MESSAGE))
                .setPositiveButton(R.string.dialog_yes, (dialog, which) -> deliver(true))
                .setNegativeButton(R.string.dialog_no, (dialog, which) -> deliver(false));
        String title = getArguments().getString(FIELD_TITLE);
        // TextUtils.isEmpty treats null and "" alike, so both leave the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press and touches outside end here as "no". Button clicks dismiss rather than
        // cancel, so they do not reach onCancel, and each way of closing reports once.
        deliver(false);
    }

    private void deliver(boolean confirmed) {
        if (onConfirmListener != null) {
            onConfirmListener.onConfirmDelivered(confirmed);
        }
    }
}
