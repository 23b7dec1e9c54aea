package com.solviria.clock.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks a yes/no question; yes opens the app's store page. With finishAfter set, either answer
 * then finishes the activity.
 */
public class ConfirmDialog {

    public void showConfirmDialog(final Activity activity, String title, String message,
                                  final boolean finishAfter) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(PromptDialogs.storePage(activity.getPackageName()));
                        if (finishAfter) activity.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishAfter) activity.finish();
                    }
                })
                .show();
    }
}
