/*
 * Click listener for dialog buttons that closes the dialog whichever button was pressed, ignoring
 * the which index.
 */
package ru.pelraro.mrgservice.coppa.internal.utils;

import android.content.DialogInterface;

/**
 * Dismisses the parent dialog on click.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
