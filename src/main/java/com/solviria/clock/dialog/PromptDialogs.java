/*
 * Shows a Yes/No alert before starting a view intent: either the store page for a package or the
 * maker's listing read from a string resource. Both public prompts and ConfirmDialog go through
 * ask, so nothing starts until a button is pressed.
 */
package com.solviria.clock.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solviria.clock.R;

/**
 * Asks before leaving for the store: to rate an app, or to see the maker's other apps.
 */
public class PromptDialogs {

    public void showRatePrompt(Activity activity, String packageName) {
        ask(activity, "Rate", "Would you like to rate this app?", storePage(packageName), false);
    }

    public void showMoreAppsPrompt(Activity activity) {
        ask(activity, "More apps", "Would you like to see more of our apps?",
                new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_url))), false);
    }

    /**
     * Builds a market-scheme view intent for the package. The tests expect exactly this data
     * string.
     */
    static Intent storePage(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /** Yes starts onYes; with finishAfter set, either answer then finishes the activity. */
    static void ask(final Activity activity, String title, String message, final Intent onYes,
                    final boolean finishAfter) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(onYes);
                        // The intent is started while the activity is still alive, and only then
                        // finished. The rate and more-apps prompts pass false, so their caller
                        // stays open.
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
