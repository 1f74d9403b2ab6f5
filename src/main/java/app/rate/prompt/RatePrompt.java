/*
 * Each show() call counts one start in shared preferences and, once the count reaches ratingCount,
 * builds the caller's dialog and takes over its three buttons. setDialogBuilder must come before
 * show(), or starts are still counted but no dialog appears. The dont-show flag ends everything,
 * and a later choice sets the count back to zero.
 */
package app.rate.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Asks for a vote once the app has been started ratingCount times. Starts are counted in the
 * preferences "apprate_prefs". The caller's builder gives the dialog with three buttons: positive
 * (vote) opens this package's store page, negative (no) and vote end the prompt for good, neutral
 * (later) starts the count again.
 */
public class RatePrompt {

    public static final String PREFS_NAME = "apprate_prefs";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_DONT_SHOW = "dont_show_again";

    public Activity activity;
    public AlertDialog.Builder dialogBuilder;
    /**
     * With the default of 1, the first call to show() already asks.
     */
    public int ratingCount = 1;
    public SharedPreferences prefs;

    public RatePrompt(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setDialogBuilder(AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    // conta un avvio e, raggiunto il numero, mostra la richiesta di voto
    public void show() {
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        // Written at once with commit() so the count is stored before the dialog appears; with
        // ratingCount 3, calls one and two return below, and call three and every call after it
        // show the dialog until vote or no is chosen.
        int count = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, count).commit();
        if (count < ratingCount || dialogBuilder == null) {
            return;
        }

        final AlertDialog dialog = dialogBuilder.create();
        // create() builds the buttons now, so the builder's null listeners can be replaced.
        dialog.create();
        // Setting a listener straight on a button replaces the dialog's own handler, which would
        // otherwise close it, so this listener must call dismiss() itself.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == dialog.getButton(AlertDialog.BUTTON_POSITIVE)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // nessuno store sul dispositivo: la richiesta finisce comunque
                    }
                    prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
                } else if (v == dialog.getButton(AlertDialog.BUTTON_NEGATIVE)) {
                    prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
                } else {
                    // rimanda: il conteggio riparte da zero
                    prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).commit();
                }
                dialog.dismiss();
            }
        };
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(buttonListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(buttonListener);
        // The neutral button is wired the same way, and any view that is neither the positive nor
        // the negative button counts as later.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(buttonListener);
        dialog.show();
    }
}
