package com.zenrera.europaplustv.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenrera.europaplustv.R;

/**
 * The app's dialogs. A dialog's positive button reports accepted(); its negative button, the only
 * button of an alert or chooser, and backing out report rejected(). An action sheet reports the
 * chosen row, or rejected() on its close button or back. Listeners may be null. The dialogs are
 * returned unshown.
 */
public class CustomDialog {

    public interface OnDialogResultListener {
        void rejected();

        void accepted();
    }

    public interface OnActionSheetResultListener {
        void selectedItem(int index);

        void rejected();
    }

    /** A message with one button (rejected()); content, when given, is shown below the message. */
    public static Dialog getAlertDialog(Context context, String message, int buttonTitleId,
                                        OnDialogResultListener listener, View content) {
        return build(context, null, message, 0, buttonTitleId, listener, content);
    }

    /** A message with a positive button and, unless negativeTitleId is 0, a negative one. */
    public static Dialog getDialog(Context context, String message, int positiveTitleId, int negativeTitleId,
                                   OnDialogResultListener listener, View content) {
        return build(context, null, message, positiveTitleId, negativeTitleId, listener, content);
    }

    /** A titled dialog around content (a list of choices) with one closing button (rejected()). */
    public static Dialog getChooserDialog(Context context, String title, int buttonTitleId,
                                          OnDialogResultListener listener, View content) {
        return build(context, title, null, 0, buttonTitleId, listener, content);
    }

    public static Dialog getActionSheet(Context context, String title, String[] items,
                                        final OnActionSheetResultListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.selectedItem(which);
                    }
                })
                .setNegativeButton(R.string.dialog_negative_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.rejected();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.rejected();
                    }
                })
                .create();
    }

    private static Dialog build(Context context, String title, String message, int positiveTitleId,
                                int negativeTitleId, final OnDialogResultListener listener, View content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (content != null)
            builder.setView(content);
        if (positiveTitleId != 0) {
            builder.setPositiveButton(positiveTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.accepted();
                }
            });
        }
        if (negativeTitleId != 0) {
            builder.setNegativeButton(negativeTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.rejected();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.rejected();
            }
        });
        return builder.create();
    }
}
