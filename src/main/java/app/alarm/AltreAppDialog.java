/*
 * Shows a cancelable dialog that links to other apps' store pages. show() inflates the layout,
 * wires a close button and two buttons that each open a Play Store listing, sets a custom title,
 * displays the dialog and tints the title divider. The static helpers let the anonymous click
 * listeners read and clear the dialog field and call openMarket through the outer instance.
 */
package app.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.impossibletosleep.R;

import java.util.ArrayList;
import java.util.List;

public class AltreAppDialog {
    /**
     * Set by show(). The close button cancels it and resets it to null, so later clicks on that
     * button do nothing.
     */
    public AlertDialog dialog;
    /**
     * Filled by show() with the activities the package manager reports for a plain-text
     * ACTION_SEND intent.
     */
    public List<ResolveInfo> shareActivities;
    public Context context;

    public static AlertDialog getDialog(AltreAppDialog a) {
        return a.dialog;
    }

    public static final int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    public static AlertDialog setDialog(AltreAppDialog a, AlertDialog dialog) {
        a.dialog = dialog;
        return dialog;
    }

    public static void openStoreFromView(AltreAppDialog a, View view, String nome) {
        a.openMarket(view, nome);
    }

    public final void openMarket(View view, String nomeApp) {
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + nomeApp)));
        }
        catch (ActivityNotFoundException anfe) {
            Toast.makeText(view.getContext(), "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * context must be an Activity, because it is cast for the title inflater and for the
     * isFinishing check. Any other Context throws ClassCastException.
     */
    public void show(Context context, ViewGroup container) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View layout = LayoutInflater.from(this.context).inflate(R.layout.alert_altre_app, container, false);

        builder.setView(layout);

        dialog = builder.create();

        dialog.setCancelable(true);

        //Prepariamo la lista di app sul dispositivo che permattono di "condividere"
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareActivities = this.context.getPackageManager().queryIntentActivities(shareIntent, 0);

        //Inizializziamo le variabili utili per il dialog
        Button buttonDismiss = layout.findViewById(R.id.buttonClose);
        Button buttonApp1 = layout.findViewById(R.id.buttonApp1);
        Button buttonApp3 = layout.findViewById(R.id.buttonApp3);

        buttonDismiss.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog(AltreAppDialog.this) != null && getDialog(AltreAppDialog.this).isShowing()) {
                    getDialog(AltreAppDialog.this).cancel();
                    setDialog(AltreAppDialog.this, null);
                }
            }
        });

        buttonApp1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is read from a string resource when the button is clicked, so
                // the linked app can change without touching this listener.
                openStoreFromView(AltreAppDialog.this, v, v.getContext().getString(R.string.FunnyGooglePlay));
            }
        });

        buttonApp3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreFromView(AltreAppDialog.this, v, v.getContext().getString(R.string.ripitGooglePlay));
            }
        });

        //Titolo
        View titleView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.alert_titolo_layout, container, false);
        TextView titolo = titleView.findViewById(R.id.textTitolo);
        titolo.setText(this.context.getString(R.string.altreApp));

        dialog.setCustomTitle(titleView);

        // For an activity that is finishing, the dialog is built but not displayed.
        if (!((Activity) this.context).isFinishing()){
            dialog.show();
        }

        //Coloriamo la riga di separazione tra il titolo
        //e il contenuto
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        // The divider is looked up by name among the platform's ids. When nothing matches, divider
        // is null and the coloring step is skipped.
        View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getColor(dialog.getContext(), R.color.bianco));
        }
    }
}
