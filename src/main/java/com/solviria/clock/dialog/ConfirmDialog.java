package com.solviria.clock.dialog;

import android.app.Activity;

/**
 * Asks a yes/no question; yes opens the app's store page. With finishAfter set, either answer
 * then finishes the activity.
 */
public class ConfirmDialog {

    /**
     * The yes answer always opens this app's own store page.
     */
    public void showConfirmDialog(Activity activity, String title, String message, boolean finishAfter) {
        PromptDialogs.ask(activity, title, message, PromptDialogs.storePage(activity.getPackageName()), finishAfter);
    }
}
