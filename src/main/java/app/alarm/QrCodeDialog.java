/*
 * Shows a cancelable dialog with three buttons: one saves the bundled qr_code drawable as a JPEG
 * in the external Download folder, one opens the QRcodeAssocia activity, and one closes the
 * dialog. A successful save or the launch sets the boolean imposta_qr in the apprate_prefs
 * preferences to true; a failed save leaves both the dialog and the preference as they were.
 * showQrDialog stores the dialog, prefs and editor in fields that the click handlers read later,
 * so it must run before any button is clicked.
 */
package app.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.impossibletosleep.QRcodeAssocia;
import com.app.impossibletosleep.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrCodeDialog {

    public SharedPreferences prefs;
    /**
     * Opened in showQrDialog; both the save and the associate handlers write through this one
     * editor.
     */
    public SharedPreferences.Editor prefsEditor;
    public AlertDialog dialog = null;
    //singola pref condivisa coi rate
    public String prefKey = "imposta_qr";

    public QrCodeDialog() {
        super();
    }


    //salvo immagine qrCode nella cartella Download
    public final boolean saveQrBitmap(AlertDialog alertDialog) {

        Bitmap bitmap;

        // Decodes the full drawable through the given dialog's context, so the dialog passed in
        // must be non-null.
        bitmap = BitmapFactory.decodeResource(alertDialog.getContext().getResources(), R.drawable.qr_code);

        String path = Environment.getExternalStorageDirectory().getPath() + "/Download/";
        // The file name is fixed, and FileOutputStream truncates an existing file, so each save
        // replaces the previous one.
        File f = new File(path, "QRcode Fanny Alarm.jpg");
        FileOutputStream outStream;


        // Write errors are printed and reported as false, so the caller keeps the dialog open and
        // the pref unset.
        try {

            outStream = new FileOutputStream(f);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static final int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Inflation uses context and preferences use activity; context is also cast to Activity for
     * the title, so it must be one.
     */
    public void showQrDialog(final Activity activity, final Context context, ViewGroup container) {

        //costruisco la dialog dell alert del qrCode
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_qrcode, container, false);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(true);

        prefs = activity.getSharedPreferences(
                "apprate_prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Button buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        Button buttonScarica = view.findViewById(R.id.buttonScarica);
        buttonScarica.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saveQrBitmap(dialog)) return;

                // The null and isShowing checks make the cancel a no-op if the dialog was already
                // dismissed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }

                //setto che ho scaricato il qr code
                prefsEditor.putBoolean(prefKey, true);
                // commit() writes synchronously. The flag is set only once the image is saved.
                prefsEditor.commit();
            }
        });

        Button buttonAssocia = view.findViewById(R.id.buttonAssocia);
        buttonAssocia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the button's context; the dialog stays open, and the
                // preference is set right after the launch call.
                Intent intent = new Intent(v.getContext(), QRcodeAssocia.class);
                v.getContext().startActivity(intent);
                // aggiorno preferenze
                prefsEditor.putBoolean(prefKey, true);
                prefsEditor.commit();
            }
        });

        //COSTRUISCO IL MIO TITOLO
        View titleView = ((Activity) context).getLayoutInflater().inflate(R.layout.alert_titolo_layout,
                container, false);
        // titolo
        TextView tv = (TextView) titleView.findViewById(R.id.textTitolo);
        tv.setText(context.getString(R.string.testoQR_titolo));

        dialog.setCustomTitle(titleView);
        // Skipped when the activity is finishing; the divider lookup below runs either way.
        if (!((Activity) context).isFinishing())
            dialog.show();

        // divisore del titolo
        int color = getColor(dialog.getContext(), R.color.bianco);
        // getIdentifier returns 0 when the platform defines no titleDivider, and the null check
        // leaves the default divider in that case.
        int dividerId = dialog.getContext().getResources().
                getIdentifier("titleDivider", "id", "android");
        View divider = dialog.getWindow().getDecorView().
                findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(color);

    }

}
