/*
 * Inflates a layout with one text field into an AlertDialog titled from the arguments. The send
 * button reads the field at click time and passes its text to an optional listener set after
 * getInstance.
 */
package com.zenrera.evropa.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.listener.OnDeliveryMessageListener;

/**
 * Asks for the text of a new message: "send" hands the typed text, as it is, to the listener
 * (the caller decides what to do with an empty one); "cancel" closes the dialog.
 */
public class CreateCommentDialog extends DialogFragment {

    private static final String FIELD_TITLE = "field_title";

    /**
     * The listener is not kept in the arguments. After recreation, a send click reports nothing
     * unless the listener is set again.
     */
    private OnDeliveryMessageListener onDeliveryMessageListener;

    public static CreateCommentDialog getInstance(String title) {
        Bundle args = new Bundle();
        args.putString(FIELD_TITLE, title);
        CreateCommentDialog dialog = new CreateCommentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDeliveryMessageListener(OnDeliveryMessageListener onDeliveryMessageListener) {
        this.onDeliveryMessageListener = onDeliveryMessageListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with a null parent because setView on the builder attaches it to
        // the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_comment, null);
        EditText commentEditText = view.findViewById(R.id.comment_edittext);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(FIELD_TITLE))
                .setView(view)
                .setPositiveButton(R.string.dialog_send, (dialog, which) -> {
                    // The text is neither trimmed nor checked, so "" or spaces alone are passed on
                    // as typed. The dialog closes after the click either way.
                    if (onDeliveryMessageListener != null) {
                        onDeliveryMessageListener.onDeliveryMessage(commentEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
