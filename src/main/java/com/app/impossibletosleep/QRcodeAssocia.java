/*
 * Opens a barcode scanner as soon as the activity is created and has no layout of its own, so the
 * activity only waits for the scan result under request code 236. Before scanning, it loads the
 * "Impostazioni_impossible" preferences and applies the saved theme (default 5). A successful scan
 * stores the decoded text under "testoQR" and shows it in a centred custom toast. onActivityResult
 * then finishes the activity whether or not a scan succeeded.
 */
package com.app.impossibletosleep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import app.alarm.ThemeSwitcher;

public class QRcodeAssocia extends Activity {

    // Dichiarazione shared preferences
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * Set to this activity in onCreate. showToast and onActivityResult cast it back to Activity to
     * check isFinishing.
     */
    public Context host;


    /**
     * Needs preferences to have been set in onCreate. commit writes synchronously, so the text is
     * stored before the toast appears.
     */
    public final void saveQrText(String code) {
        // Aggiornamento shared preferences
        editor = preferences.edit();
        editor.putString("testoQR", code);
        editor.commit();
    }

    public final void showToast(String text){
    // Toast con il codice letto
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView textoToast = (TextView) layout.findViewById(R.id.text);
        ImageView imageToast = (ImageView) layout.findViewById(R.id.image);

        imageToast.setImageResource(R.drawable.qr_code);
        // The message is the testoQR_7 string, a space, then the scanned text.
        textoToast.setText(getString(R.string.testoQR_7)+ " " +text);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        if (!((Activity) host).isFinishing()) {
            toast.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Risultato scansione
        if (requestCode == 236 && resultCode == RESULT_OK) {
            // Reached only for request 236 with RESULT_OK. The scanned text is saved before the
            // toast is built.
            String code = intent.getStringExtra("SCAN_RESULT");
            saveQrText(code);
            if (!((Activity) host).isFinishing()) {
                showToast(code);
            }
        }
        // A cancelled scan closes this screen too, since it has no layout of its own.
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        host = this;
        // Caricamento shared preferences
        preferences = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE);

        // Cambio tema
        ThemeSwitcher.applyTheme(this, preferences.getInt("theme", 5));

        // Finestra di scansione
        Intent i = new Intent(this, ZBarScannerActivity.class);
        // This request code must match the 236 checked in onActivityResult.
        startActivityForResult(i, 236);

    }

}
