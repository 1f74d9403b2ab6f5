/*
 * Edits one alarm on screen and hands it back to the calling activity as a result. onCreate
 * applies the saved theme, reads the mode and, when editing, the alarm from the intent, starts
 * LoadSettingsTask, binds the views and attaches the click listeners. The task then fills the
 * alarm with saved defaults or keeps the passed one, and its onPostExecute paints every field. The
 * name, snooze, weekday and time dialogs, the date picker, the sound list, the volume bar and the
 * option rows all write into the shared alarm object and refresh their own text views. Save
 * returns the alarm with the mode and list position; delete removes a stored alarm, cancels its
 * scheduled broadcast and returns mode 2.
 */
package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aigestudio.wheelpicker.WheelPicker;

import app.alarm.AlarmRepository;
import app.alarm.DayListAdapter;
import app.alarm.ThemeSwitcher;
import lib.date.picker.dialog.DatePickerFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ActivitySetAlarm extends AppCompatActivity implements DatePickerFragment.DatePickerListener {
    /**
     * The one alarm being edited. Every dialog, listener and the load task read and write its
     * public fields, and save or delete put it into the result intent. In edit mode onCreate
     * replaces this instance with the one carried by the intent.
     */
    public Sveglia alarm = new Sveglia();
    public TextView soundNameText;
    public TextView dateText, snoozeText, nameText, daysText;        // campi di testo per data, posticipo, nome e giorni scelti
    /**
     * text24hText holds the AM or PM label. formatTime12h fills it and makes it visible, while the
     * 24-hour path leaves it as the layout defines it.
     */
    public TextView timeText, text24hText;                            // variabili per il campo di testo della ora scelta
    public Button saveButton, deleteButton;
    public LinearLayout daysLayout, dataLayout, audioLayout;
    public LinearLayout timeLayout, nameLayout, snoozeLayout;
    /**
     * These rows act as checkboxes. A click toggles a flag on alarm, and the row colour shows the
     * state: lightBackground when on, the bianco colour when off.
     */
    public LinearLayout torchCheckBox, matematicaCheckBox, ordinaCheckBox, memoryCheckBox, shakeCheckBox, pulsazioniCheckBox, qrCheckBox, nfcCheckBox;
    /**
     * Shown in place of torchCheckBox and pulsazioniCheckBox when the camera reports no torch
     * flash mode.
     */
    public LinearLayout torchHiddenLayout,  pulsazioniHiddenLayout;
    public LinearLayout flashLayout, matematicaLayout, ordinaLayout, memoryLayout, shakeLayout, pulsazioniLayout, qrLayout, nfcLayout;
    public View nfcDivider;
    public ViewGroup rootLayout;
    /**
     * Started in onCreate; its own onPostExecute cancels it as the last step.
     */
    public LoadSettingsTask loadTask;
    public SharedPreferences preferences;
    /**
     * mode is 1 when the intent carries an existing alarm to edit, otherwise 0 from the default.
     * Delete sets it to 2 before sending it back. lightBackground is the theme highlight colour:
     * it is read in onPostExecute and used to mark chosen options.
     */
    public int mode = 0, lightBackground;
    /**
     * Index of the edited alarm in the caller's list. It is read from the intent in edit mode and
     * returned unchanged on save or delete.
     */
    public int position;
    /**
     * Filled by captureCurrentTime with five values per call, in the order day, month counted from
     * 1, year, hour, minute. Nothing here clears the list, so indices 3 and 4 hold the hour and
     * minute of the first call.
     */
    public ArrayList<Integer> captureTime = new ArrayList<>();
    /**
     * Labels for the weekday list shown through DayListAdapter, filled in doInBackground.
     */
    public ArrayList<String> nomiGiorni = new ArrayList<String>();
    /**
     * One flag per weekday at indices 0 to 6. The days dialog turns a true flag at index i into
     * the digit i+1 in alarm.ripetiGiorniSett, and onPostExecute sets index d-1 for each stored
     * digit d.
     */
    public ArrayList<Boolean> selGiorni = new ArrayList<Boolean>();
    public AlertDialog.Builder builder;
    /**
     * Holds whichever dialog is open, and each show method overwrites it. Every close path cancels
     * it and sets it to null, so onDestroy only dismisses a dialog that is still on screen.
     */
    public AlertDialog dialog;
    /**
     * torcia and pulsazioni start true and are cleared in onPostExecute when no torch mode is
     * found. is24format comes from the ore24 preference and selects both the time label format and
     * the wheel contents.
     */
    public boolean is24format = true, torcia = true, pulsazioni = true; // formato 24h e disponibilità di torcia e pulsazioni
    /**
     * Rebound from the time dialog's view on each showTimeDialog call. setupWheelPickers fills
     * them, and the OK button reads their positions.
     */
    public WheelPicker wheel, wheel2, wheelAmPm;
    public SeekBar volumeSeekBar;
    public AudioManager audioManager;
    /**
     * Set to this activity in onCreate. It is cast to Activity for the isFinishing checks made
     * before a dialog is shown.
     */
    public Context context;
    /**
     * Supported flash modes read from the camera parameters. The list stays null if the camera
     * could not be opened, and onPostExecute treats null as having no torch.
     */
    public List<String> flashModes;

    // Metodo per la lettura di un colore dalle risorse
    public static final int getColorValue(Context context, int id) {
        // Uses Resources.getColor without a theme argument and returns the packed ARGB int for the
        // colour resource id.
        return context.getResources().getColor(id);
    }

    // metodo per verificare se il device è tablet
    public static boolean isLargeScreen(Context context)
    {
        // Masks the size bits of screenLayout and compares them with LARGE, so both large and
        // extra-large screens qualify. doInBackground uses the result to allow sensor rotation
        // instead of fixed portrait.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Only finishes the activity. A result set earlier stays in place; otherwise the caller
     * receives RESULT_CANCELED.
     */
    public void closeActivity(){
        finish();
    }

    // Metodo per la lettura del colore associato all'attributo sfondoChiaroColor del tema
    public static int getThemeBackground(Context context) {
        TypedValue themeTypedValue = new TypedValue();
        // Resolves the theme attribute sfondoChiaroColor, following references. The data field
        // then holds the colour value when the attribute resolves to a colour.
        context.getTheme().resolveAttribute((R.attr.sfondoChiaroColor), themeTypedValue, true);
        return themeTypedValue.data;
    }

    // salva la data e l'ora correnti del sistema
    public ArrayList<Integer> captureCurrentTime(){
        // A new GregorianCalendar holds the current date and time in the default time zone.
        Calendar mcurrentTime = new GregorianCalendar();
        // salva la data del sistema
        captureTime.add(mcurrentTime.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, so one is added to store the usual month number.
        captureTime.add(mcurrentTime.get(Calendar.MONTH)+1);
        captureTime.add(mcurrentTime.get(Calendar.YEAR));
        captureTime.add(mcurrentTime.get(Calendar.HOUR_OF_DAY));
        captureTime.add(mcurrentTime.get(Calendar.MINUTE));
        // Callers read the values from captureTime and ignore this return value.
        return null;
    }

    // Metodo per la lettura della configurazione salvata
    public final void loadPreferences(){
        // lettura del volume massimo del canale sveglia
        AudioManager audioMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Fallback maximum used as the default volume when no AudioManager is returned.
        int volMax = 3;
        if (audioMan != null) {
            // A new alarm defaults to the loudest level of the alarm stream unless a saved volume
            // exists.
            volMax = audioMan.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        }
        final String name = getString(R.string.suoneria_predefinita);
        final String path = getString(R.string.suoneria_path_predefinito);
        // Same preference file that onCreate and LoadSettingsTask open. The keys read here are the
        // defaults a new alarm starts with, and only the load task calls this, for modes other
        // than 1.
        preferences = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE); // recupera il file delle preferenze
        alarm.nomeFile = preferences.getString("nomeFile", name);   // nome Suoneria
        alarm.percorsoFile = preferences.getString("percorsoFile", path);// percorso Suoneria
        alarm.volume = preferences.getInt("volume", volMax);   // volume
        alarm.posticipa = preferences.getInt("posticipa", 3); // tempo di posticipa default =3 min
        alarm.ordina = preferences.getBoolean("ordina", false);     // gioco ordina numeri
        alarm.memory = preferences.getBoolean("memory", false);     // gioco memory
        alarm.QRcode = preferences.getBoolean("codeQR", false);     // codice QR
        alarm.torcia = preferences.getBoolean("torciaOn", false);   // sveglia torcia accesa
        alarm.matematica = preferences.getBoolean("mate", false);   // problemi di matematica
        alarm.tagNFC = preferences.getBoolean("tagNFC", false);   // tag NFC
        alarm.shake = preferences.getBoolean("shake", false);   // shake
        alarm.pulsazioni = preferences.getBoolean("pulsazioni", false);   // pulsazioni
        is24format = preferences.getBoolean("ore24",true); // formato 24h
    }

    // imposta i listener per la torcia e per le prove di risveglio
    public final void setupOptionListeners() {
        // Set listener for the torch check box
        if (torcia) {
            // The torch is independent of the challenge options below: a click flips only
            // alarm.torcia and the flash row colour. torcia is checked once, when onCreate
            // attaches the listeners, before the load task can clear it.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alarm.torcia) {
                        alarm.torcia = true;
                        flashLayout.setBackgroundColor(lightBackground);
                    } else {
                        alarm.torcia = false;
                        flashLayout.setBackgroundColor(getColorValue(getApplicationContext(), R.color.bianco));
                    }
                }
            };

            // Both the checkbox-like view and the whole row toggle the same flag.
            torchCheckBox.setOnClickListener(listener);
            flashLayout.setOnClickListener(listener);
        }

        {
            // The heart-rate option belongs to an exclusive group with matematica, ordina, memory,
            // shake, QRcode and tagNFC. Turning it on clears the other six flags and whitens their
            // rows; turning it off clears only its own flag.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing once onPostExecute has found no torch, because pulsazioni
                    // is then false.
                    if (pulsazioni) {
                        if (!alarm.pulsazioni) {
                            alarm.pulsazioni = true;
                            alarm.matematica = false;
                            alarm.ordina = false;
                            alarm.memory = false;
                            alarm.shake = false;
                            alarm.QRcode = false;
                            alarm.tagNFC = false;

                            matematicaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                    R.color.bianco));
                            ordinaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                    R.color.bianco));
                            memoryLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                    R.color.bianco));
                            shakeLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                    R.color.bianco));
                            pulsazioniLayout.setBackgroundColor(lightBackground);
                            qrLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                    R.color.bianco));
                            nfcLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                    R.color.bianco));
                        } else {
                            alarm.pulsazioni = false;
                            pulsazioniLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                    R.color.bianco));
                        }

                        // While the info_battiti preference is true, its default, every click
                        // opens SettingProvaGiochi with tipoGioco 5. This includes a click that
                        // turns the option off.
                        if(preferences.getBoolean("info_battiti",true)){
                            Intent intent = new Intent(getApplicationContext(), SettingProvaGiochi.class);
                            intent.putExtra("tipoGioco", 5);
                            startActivity(intent);
                        }
                    }
                }
            };

            pulsazioniCheckBox.setOnClickListener(listener);
            pulsazioniLayout.setOnClickListener(listener);
            // The placeholder row shares the listener, but a click on it does nothing while
            // pulsazioni is false.
            pulsazioniHiddenLayout.setOnClickListener(listener);
        }
        // Set listener for the matematica check box
        {
            // Same exclusive pattern: selecting matematica clears every other challenge flag and
            // whitens its row, and a second click clears only matematica. A new challenge option
            // would need its flag and row reset in each of these listeners, or two could end up
            // selected together.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alarm.matematica) {
                        alarm.matematica = true;
                        alarm.ordina = false;
                        alarm.memory = false;
                        alarm.shake = false;
                        alarm.pulsazioni = false;
                        alarm.QRcode = false;
                        alarm.tagNFC = false;

                        matematicaLayout.setBackgroundColor(lightBackground);
                        ordinaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        memoryLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        shakeLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
						pulsazioniLayout.setBackgroundColor(getColorValue(getApplicationContext(),
								R.color.bianco));
                        qrLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        nfcLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    } else {
                        alarm.matematica = false;
                        matematicaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    }
                }
            };

            matematicaCheckBox.setOnClickListener(listener);
            matematicaLayout.setOnClickListener(listener);
        }

        {
            // Exclusive toggle for ordina. The resets mirror the matematica listener, with
            // ordina's row highlighted instead.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alarm.ordina) {
                        alarm.ordina = true;
                        alarm.matematica = false;
                        alarm.memory = false;
                        alarm.shake = false;
                        alarm.pulsazioni = false;
                        alarm.QRcode = false;
                        alarm.tagNFC = false;

                        matematicaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        ordinaLayout.setBackgroundColor(lightBackground);
                        memoryLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        shakeLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
						pulsazioniLayout.setBackgroundColor(getColorValue(getApplicationContext(),
								R.color.bianco));
                        qrLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        nfcLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    } else {
                        alarm.ordina = false;
                        ordinaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    }
                }
            };

            ordinaCheckBox.setOnClickListener(listener);
            ordinaLayout.setOnClickListener(listener);
        }

        {
            // Exclusive toggle for memory. It clears the same six other challenge flags before
            // highlighting its own row.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alarm.memory) {
                        alarm.memory = true;
                        alarm.matematica = false;
                        alarm.ordina = false;
                        alarm.shake = false;
                        alarm.pulsazioni = false;
                        alarm.QRcode = false;
                        alarm.tagNFC = false;

                        matematicaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        ordinaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        memoryLayout.setBackgroundColor(lightBackground);
                        shakeLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
						pulsazioniLayout.setBackgroundColor(getColorValue(getApplicationContext(),
								R.color.bianco));
                        qrLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        nfcLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    } else {
                        alarm.memory = false;
                        memoryLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    }
                }
            };

            memoryCheckBox.setOnClickListener(listener);
            memoryLayout.setOnClickListener(listener);
        }

        {
            // Exclusive toggle for shake. It follows the same order as the others: set the flag,
            // clear the rest, then repaint all seven rows.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alarm.shake) {
                        alarm.shake = true;
                        alarm.matematica = false;
                        alarm.ordina = false;
                        alarm.memory = false;
                        alarm.pulsazioni = false;
                        alarm.QRcode = false;
                        alarm.tagNFC = false;

                        matematicaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        ordinaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        memoryLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        shakeLayout.setBackgroundColor(lightBackground);
						pulsazioniLayout.setBackgroundColor(getColorValue(getApplicationContext(),
								R.color.bianco));
                        qrLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        nfcLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    } else {
                        alarm.shake = false;
                        shakeLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    }
                }
            };

            shakeCheckBox.setOnClickListener(listener);
            shakeLayout.setOnClickListener(listener);
        }

        // Set listener for the QR code check box
        {
            // Exclusive toggle for QR code. Turning it off touches only its own flag and row and
            // leaves the others unchanged.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alarm.QRcode) {
                        alarm.QRcode = true;
                        alarm.matematica = false;
                        alarm.ordina = false;
                        alarm.shake = false;
                        alarm.memory = false;
						alarm.pulsazioni = false;
                        alarm.tagNFC = false;

                        matematicaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        ordinaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        memoryLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        shakeLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
						pulsazioniLayout.setBackgroundColor(getColorValue(getApplicationContext(),
								R.color.bianco));
                        qrLayout.setBackgroundColor(lightBackground);
                        nfcLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    } else {
                        alarm.QRcode = false;
                        qrLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    }
                }
            };

            qrCheckBox.setOnClickListener(listener);
            qrLayout.setOnClickListener(listener);
        }

        {
            // Exclusive toggle for the NFC tag. Its row is hidden in onCreate on devices without
            // an NFC adapter, but the flag can still arrive set from the preferences or the edited
            // alarm.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alarm.tagNFC) {
                        alarm.tagNFC = true;
                        alarm.matematica = false;
                        alarm.ordina = false;
                        alarm.shake = false;
                        alarm.memory = false;
						alarm.pulsazioni = false;
                        alarm.QRcode = false;

                        matematicaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        ordinaLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        memoryLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        shakeLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
						pulsazioniLayout.setBackgroundColor(getColorValue(getApplicationContext(),
								R.color.bianco));
                        qrLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                        nfcLayout.setBackgroundColor(lightBackground);
                    } else {
                        alarm.tagNFC = false;
                        nfcLayout.setBackgroundColor(getColorValue(getApplicationContext(),
                                R.color.bianco));
                    }
                }
            };

            nfcCheckBox.setOnClickListener(listener);
            nfcLayout.setOnClickListener(listener);
        }
    }

    // visualizza la data nel campo della data in formato stringa
    public final void showDate(int dayOfMonth, int month, int year) {
        // Pads day and month to two digits. month counts from 0, as onDateSet passes it, so the
        // test is month<9 and the printed value is month+1. For example, day 5 and month 8 give
        // "05/09/" followed by the year.
        String text = "";
        if(dayOfMonth<10)
            text = text.concat("0").concat(Integer.toString(dayOfMonth)).concat("/");
        else
            text = text.concat(Integer.toString(dayOfMonth)).concat("/");
        if(month<9)
            text = text.concat("0").concat(Integer.toString(month+1)).concat("/").concat(Integer.toString(year));
        else
            text = text.concat(Integer.toString(month+1)).concat("/").concat(Integer.toString(year));
        dateText.setText(text);
    }

    //Mostra i giorni selezionati nell'apposito campo.
    public final void showDays(TextView tDaysText, String days){
        // days is a string of digits, one per chosen day, as built by the days dialog. Each digit
        // from 1 to 7 maps to a string resource, from R.string.domenica for 1 through
        // R.string.sabato for 7, and the names are joined with " - ". So "26" gives the lunedi
        // name, a dash, then the venerdi name.
        String text = "";
        for(int j = 0; j<days.length(); j++) {
            // Each character must be a digit, or Integer.parseInt throws NumberFormatException. A
            // digit outside 1 to 7 adds no name but still gets a separator.
            int giorno = Integer.parseInt(Character.toString(days.charAt(j)));
            switch (giorno) {
                case 1:
                    text = text.concat(getResources().getString(R.string.domenica));
                    break;
                case 2:
                    text = text.concat(getResources().getString(R.string.lunedi));
                    break;
                case 3:
                    text = text.concat(getResources().getString(R.string.martedi));
                    break;
                case 4:
                    text = text.concat(getResources().getString(R.string.mercoledi));
                    break;
                case 5:
                    text = text.concat(getResources().getString(R.string.giovedi));
                    break;
                case 6:
                    text = text.concat(getResources().getString(R.string.venerdi));
                    break;
                case 7:
                    text = text.concat(getResources().getString(R.string.sabato));
                    break;
            }
            // No separator follows the last entry, and an empty string leaves the field empty.
            if(j!=days.length()-1)
                text = text.concat(" - ");
        }
        tDaysText.setText(text);
    }
    /**
     * Input field of the name dialog currently open, rebound on each showNameDialog call.
     */
    public EditText nomeEdit;

    //Lancia l'input dialog per impostare il nome della sveglia
    public void showNameDialog(){
        // Inflating against rootLayout with attach set to false gives the view the parent's layout
        // params without adding it to the screen.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_nome_sveglia, rootLayout, false);
        dialogBuilder.setView(dialogView);
        nomeEdit = (EditText) dialogView.findViewById(R.id.nome);
        dialog = dialogBuilder.create();
        dialog.setCancelable(true);
        // The current name is shown as the hint, so confirming with the field left empty keeps it.
        nomeEdit.setHint(alarm.nomeSveglia);
        Button b2 = (Button) dialogView.findViewById(R.id.buttonConferma);
        Button b3 = (Button) dialogView.findViewById(R.id.buttonClose);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String text_nome = nomeEdit.getText().toString();
                // Empty input keeps the existing name; any other text, even spaces only, replaces
                // it. The label is refreshed in both cases.
                if (!text_nome.equals(""))
                    alarm.nomeSveglia = text_nome;
                nameText.setText(alarm.nomeSveglia);
                // Cancelling and clearing the field means onDestroy later finds no dialog to
                // dismiss.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        // crea un titolo per l'alert dialog
        LayoutInflater li = this.getLayoutInflater();
        // The custom title view is given a fixed white background and black text, independent of
        // the theme.
        View titleView = li.inflate(R.layout.alert_titolo_layout, rootLayout, false);
        TextView title = (TextView) titleView.findViewById(R.id.textTitolo);
        title.setBackgroundColor(getResources().getColor(R.color.bianco));
        title.setTextColor(getResources().getColor(R.color.nero));
        title.setText(getString(R.string.nomeSveglia));
        dialog.setCustomTitle(titleView);
        // Showing a dialog while the activity is finishing can throw a window token error, so it
        // is skipped then.
        if (!((Activity)context).isFinishing())
            dialog.show();

        // Looks up the platform id titleDivider by name. Where the dialog contains such a view it
        // is painted white to match the title; where it is absent, nothing changes.
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
        if(divider != null)
            divider.setBackgroundColor(getResources().getColor(R.color.bianco));
    }

    /**
     * Input field of the snooze dialog currently open, rebound on each showSnoozeDialog call.
     */
    public EditText snoozeEdit;

    //Lancia l'input dialog per impostare i minuti di posticipo
    public void showSnoozeDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_snooze_minuti, rootLayout, false);
        dialogBuilder.setView(dialogView);
        snoozeEdit = (EditText) dialogView.findViewById(R.id.Edit);
        dialog = dialogBuilder.create();
        dialog.setCancelable(true);
        // The current snooze minutes appear as the hint.
        snoozeEdit.setHint(alarm.posticipa + "");
        Button b2 = (Button) dialogView.findViewById(R.id.buttonConferma);
        Button b3 = (Button) dialogView.findViewById(R.id.buttonClose);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int text_snooze;
                try {
                    // Any text Integer.parseInt accepts becomes the snooze minutes. Empty or
                    // non-numeric input throws, the exception is swallowed and the old value is
                    // kept, and the label is still refreshed.
                    text_snooze = Integer.parseInt(snoozeEdit.getText().toString());
                    alarm.posticipa = text_snooze;
                } catch (NumberFormatException e) {
                }
                // The label is the minute count followed by the testo_toast5 string, the same
                // format onPostExecute writes.
                snoozeText.setText(Integer.toString(alarm.posticipa) + " " +
                        getResources().getString(R.string.testo_toast5));
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        // crea un titolo per l'alert dialog
        LayoutInflater li = this.getLayoutInflater();
        View titleView = li.inflate(R.layout.alert_titolo_layout, rootLayout, false);
        TextView title = (TextView) titleView.findViewById(R.id.textTitolo);
        title.setBackgroundColor(getResources().getColor(R.color.bianco));
        title.setTextColor(getResources().getColor(R.color.nero));
        title.setText(getString(R.string.posticipa));
        dialog.setCustomTitle(titleView);
        if (!((Activity)context).isFinishing())
            dialog.show();

        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
        if(divider != null)
            divider.setBackgroundColor(getResources().getColor(R.color.bianco));
    }

    /**
     * Rewrites timeText from alarm.ora and alarm.minuti. In 24-hour mode both values are padded,
     * so 7 and 5 give "07:05"; otherwise the 12-hour formatter also fills the AM/PM label.
     */
    public final void updateTimeText(){
        if (is24format) {
            DecimalFormat df = new DecimalFormat("00");
            String s1 = df.format(alarm.ora);
            String s2 = df.format(alarm.minuti);
            String time = s1.concat(":").concat(s2);
            timeText.setText(time);
        }
        else
            formatTime12h(alarm.ora, alarm.minuti, timeText, text24hText);
    }

    /**
     * Maps an hour from 0 to 23 onto a 12-hour clock. Hour 0 becomes 12 AM, 12 stays 12 PM, 13 to
     * 23 lose 12 and are PM, and 1 to 11 are AM; for example, 15 and 30 give "03:30" and PM.
     */
    public final void formatTime12h(int ora, int minuti, TextView timeTextView, TextView ampmTextView){
        int hour;
        String AMPM;
        if(ora==0) {
            hour = 12;
            AMPM = "AM";
        }
        else if(ora==12) {
            hour = ora;
            AMPM = "PM";
        }
        else if(ora>12) {
            hour = ora - 12;
            AMPM = "PM";
        }
        else {
            hour = ora;
            AMPM = "AM";
        }

        DecimalFormat df = new DecimalFormat("00");
        String s1 = df.format(hour);
        String s2 = df.format(minuti);
        String time = s1.concat(":").concat(s2);
        timeTextView.setText(time);
        ampmTextView.setText(AMPM);
        // Made visible here because the 24-hour path never changes its visibility.
        ampmTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Content view of the days or time dialog being built; each of those show methods replaces it.
     */
    public View view;
    public ListView listaGiorni;
    /**
     * Adapter for the weekday list. It is handed nomiGiorni and selGiorni, and the OK button reads
     * selGiorni afterwards.
     */
    public DayListAdapter adapter;

    //Lancia il dialog per la scelta del giorno della settimana in cui impostare la sveglia
    public void showDaysDialog(){

        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.alert_giorni_dialog, rootLayout, false);

        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(true);

        Button button4 = (Button)view.findViewById(R.id.buttonOk);
        button4.setText(R.string.salvaAlarm);

        // inizializza l'adapter per la lista dei giorni
        adapter = new DayListAdapter(this, R.layout.list_layout_giorni, R.id.checkBoxGiorni, nomiGiorni, selGiorni);
        listaGiorni = (ListView)view.findViewById(R.id.listaGiorni);
        listaGiorni.setAdapter(adapter);

        // se il contatore dei giorni è a zero, imposta tutti i giorni come false
        if(selGiorni.size()==0) {
            for (int j = 0; j < 7; j++)
                selGiorni.add(false);
        }

        dialog.setCancelable(true);

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm.ripetiGiorniSett = "";
                // Builds ripetiGiorniSett in index order, adding the digit i+1 for each true flag
                // at index i. True flags at indices 1 and 5 give "26"; indices past 6 add nothing.
                for (int i = 0; i < selGiorni.size(); i++) {
                    if (selGiorni.get(i)) {
                        switch (i) {
                            case 0:
                                alarm.ripetiGiorniSett = alarm.ripetiGiorniSett.concat("1");
                                break;
                            case 1:
                                alarm.ripetiGiorniSett = alarm.ripetiGiorniSett.concat("2");
                                break;
                            case 2:
                                alarm.ripetiGiorniSett = alarm.ripetiGiorniSett.concat("3");
                                break;
                            case 3:
                                alarm.ripetiGiorniSett = alarm.ripetiGiorniSett.concat("4");
                                break;
                            case 4:
                                alarm.ripetiGiorniSett = alarm.ripetiGiorniSett.concat("5");
                                break;
                            case 5:
                                alarm.ripetiGiorniSett = alarm.ripetiGiorniSett.concat("6");
                                break;
                            case 6:
                                alarm.ripetiGiorniSett = alarm.ripetiGiorniSett.concat("7");
                                break;
                        }
                    }
                }
                // A weekly repeat and a specific date are mutually exclusive, so choosing at least
                // one day clears the date. If no day is chosen, any date already set is kept and
                // the days field is emptied.
                showDays(daysText, alarm.ripetiGiorniSett);
                if (alarm.ripetiGiorniSett.length()>0) {
                    // resetta il contatore per la data scelta
                    alarm.giorno = 0;
                    alarm.mese = 0;
                    alarm.anno = 0;
                    dateText.setText("");
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        // Closing leaves alarm.ripetiGiorniSett and the date untouched.
        Button button4c = (Button)view.findViewById(R.id.buttonClose);
        button4c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        // crea un titolo per l'alert dialog
        LayoutInflater li = this.getLayoutInflater();
        View titleView = li.inflate(R.layout.alert_titolo_layout, rootLayout, false);
        TextView title = (TextView) titleView.findViewById(R.id.textTitolo);
        // Unlike the name and snooze dialogs, this title keeps the colours from
        // alert_titolo_layout.
        title.setText(getString(R.string.titoloIntAlarm));
        dialog.setCustomTitle(titleView);
        if (!((Activity) context).isFinishing())
            dialog.show();

        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(getColorValue(getApplicationContext(), R.color.bianco));
    }

    //Lancia l'input dialog per l'impostazione del tempo
    public void showTimeDialog(){
        // Each call builds a new dialog and rebinds the three wheel fields from its view.
        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.alert_tempo_dialog, rootLayout, false);

        builder.setView(view);

        wheel = (WheelPicker) view.findViewById(R.id.main_wheel_left);
        wheel2 = (WheelPicker) view.findViewById(R.id.main_wheel_right);
        wheelAmPm = (WheelPicker) view.findViewById(R.id.main_wheel_AMPM);

        // Must run after the three wheels are bound and before the OK listener reads them, since
        // it sets their data and starting positions from alarm.
        setupWheelPickers();

        dialog = builder.create();

        Button button3 = (Button)view.findViewById(R.id.buttonOk);
        button3.setText(R.string.salvaAlarm);

        dialog.setCancelable(true);

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour, min;
                //Hours 0-23
                if (is24format) {
                    // In 24-hour mode the wheel position equals the value: the hour wheel covers 0
                    // to 23 and the minute wheel 0 to 59.
                    hour = wheel.getCurrentItemPosition();
                    min = wheel2.getCurrentItemPosition();
                }
                //Hours 1-12
                else {
                    hour = wheel.getCurrentItemPosition();
                    min = wheel2.getCurrentItemPosition();
                    // In 12-hour mode the hour wheel lists 01 to 12, so position p shows p+1.
                    // dayPortion 0 is AM and 1 is PM.
                    int dayPortion = wheelAmPm.getCurrentItemPosition();
                    //AM
                    if (dayPortion == 0) {
                        // AM case: position 11, the 12 entry, becomes hour 0, and any other p
                        // becomes p+1, so "07" AM gives 7.
                        if (hour == 11)
                            hour = 0;
                        else
                            hour += 1;
                    } else if (dayPortion == 1) {
                        // PM case: position 11 becomes 12, and any other p becomes p+13, so "03"
                        // PM at position 2 gives 15.
                        if (hour == 11)
                            hour = 12;
                        else
                            hour += 13;
                    } else {
                        // Any other AM/PM position is read as p+1.
                        hour += 1;
                    }
                }
                // The stored hour is always in the 0 to 23 form, whatever the display format.
                alarm.ora = hour;
                alarm.minuti = min;
                updateTimeText();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        Button button3c = (Button)view.findViewById(R.id.buttonClose);
        button3c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        // The title is added only when the screen size class is not SMALL.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL){
            // crea un titolo per l'alert dialog
            LayoutInflater li = this.getLayoutInflater();
            View titleView = li.inflate(R.layout.alert_titolo_layout, rootLayout, false);
            TextView title = (TextView) titleView.findViewById(R.id.textTitolo);
            title.setText(getString(R.string.titoloOrario));
            dialog.setCustomTitle(titleView);
        }
        if (!((Activity)context).isFinishing())
            dialog.show();

        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
        if(divider != null)
            divider.setBackgroundColor(getColorValue(getApplicationContext(), R.color.bianco));
    }

    /**
     * Fills the wheels for the current format and positions them on alarm.ora and alarm.minuti. It
     * is the inverse of the mapping in the time dialog's OK button, so the two must change
     * together.
     */
    public final void setupWheelPickers(){
        List<String> data = new ArrayList<>();
        List<String> data2 = new ArrayList<>();
        //24hours
        if (is24format) {
            // 24-hour list of "00" to "23"; the position equals the hour.
            for (int i = 0; i < 24; i++) {
                DecimalFormat df0 = new DecimalFormat("00");
                String s0 = df0.format(i);
                data.add(s0);
            }
        }
        //AM - PM
        else{
            // 12-hour list of "01" to "12"; position p stands for hour p+1.
            for (int i = 1; i<13; i++){
                DecimalFormat df0 = new DecimalFormat("00");
                String s0 = df0.format(i);
                data.add(s0);
            }
        }
        // Minute list of "00" to "59"; the position equals the minute.
        for (int i = 0; i<60; i++){
            DecimalFormat df0 = new DecimalFormat("00");
            String s0 = df0.format(i);
            data2.add(s0);
        }
        wheel.setData(data);
        wheel2.setData(data2);
        if(is24format)
            wheel.setSelectedItemPosition(alarm.ora);
        else {
            List<String> data3 = new ArrayList<>();
            data3.add("AM");
            data3.add("PM");
            wheelAmPm.setData(data3);
            // Hour 0 is 12 AM: position 11 with AM selected.
            if(alarm.ora==0) {
                wheelAmPm.setSelectedItemPosition(0);
                wheel.setSelectedItemPosition(11);
            }
            else if(alarm.ora == 12) {
                // Hour 12 is 12 PM: position 11 with PM selected.
                wheelAmPm.setSelectedItemPosition(1);
                wheel.setSelectedItemPosition(11);
            }
            else if(alarm.ora>12) {
                // Afternoon hours 13 to 23 sit at ora-13, so 15 lands on position 2, the "03"
                // entry.
                wheelAmPm.setSelectedItemPosition(1);
                wheel.setSelectedItemPosition(alarm.ora-13);
            }
            else {
                // Morning hours 1 to 11 sit at ora-1.
                wheelAmPm.setSelectedItemPosition(0);
                wheel.setSelectedItemPosition(alarm.ora-1);
            }
            // The AM/PM wheel is made visible only in 12-hour mode.
            wheelAmPm.setVisibility(View.VISIBLE);
        }
        wheel2.setSelectedItemPosition(alarm.minuti);
    }

    // Inizializza la seekBar
    public final void setupVolumeSeekBar() {
        // Any exception while binding or configuring the bar is printed and the rest of the setup
        // is skipped.
        try {
            volumeSeekBar = (SeekBar) findViewById(R.id.seekBar1);

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // A saved volume above the alarm stream maximum is clamped to it, so the bar and the
            // stored value agree.
            if(audioManager!= null && alarm.volume > audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM))
                alarm.volume=audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            // Without an AudioManager the bar range falls back to 0 to 10.
            if(audioManager!=null)
                volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            else
                volumeSeekBar.setMax(10);
            volumeSeekBar.setProgress(alarm.volume);
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Every change, whether by the user or by setProgress, is written straight to
                    // alarm.volume.
                    alarm.volume = progress;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerFragment dialog, int year, int month, int day){
        // salva le variabili di set della data
        alarm.giorno = day;
        alarm.mese = month;
        alarm.anno = year;
        showDate(day,month,year);
        alarm.ripetiGiorniSett = "";
        daysText.setText("");
    }

    // funzione eseguita al ritorno dell'activity elenco audio
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super .onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code the sound row uses when opening ElencoFileAudio; other results
        // are ignored. The extras "nome file" and "percorso file" carry the chosen sound's name
        // and path.
        if (resultCode == RESULT_OK && requestCode == 1234){
            alarm.nomeFile = data.getExtras().getString("nome file");
            alarm.percorsoFile = data.getExtras().getString("percorso file");
            soundNameText.setText(alarm.nomeFile);
        }
    }

    /**
     * doInBackground loads labels, defaults and the camera's torch support on a pool thread,
     * writing straight into the activity's fields. onPostExecute then paints the views from alarm
     * on the main thread.
     */
    public class LoadSettingsTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {}

        @Override
        public String doInBackground(String... params) {

            // inizializza la lista contenente i nomi dei giorni
            nomiGiorni.add(getResources().getString(R.string.giornoTutti));
            nomiGiorni.add(getResources().getString(R.string.giornoL));
            nomiGiorni.add(getResources().getString(R.string.giornoM));
            nomiGiorni.add(getResources().getString(R.string.giornoMer));
            nomiGiorni.add(getResources().getString(R.string.giornoG));
            nomiGiorni.add(getResources().getString(R.string.giornoV));
            nomiGiorni.add(getResources().getString(R.string.giornoS));
            nomiGiorni.add(getResources().getString(R.string.giornoD));
            // inizializza i giorni selezionati a false
            for(int i=0; i<7; i++)
                selGiorni.add(false);

            // context must already be set, which onCreate does before starting this task.
            if (ActivitySetAlarm.isLargeScreen(context))
                // tablet: orientamento in base al sensore
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                // smartphone: orientamento verticale
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Only a new alarm takes the saved defaults and the nomeAlarm string as its name. An
            // edited alarm keeps the values that came with the intent.
            if (mode != 1) {
                loadPreferences();
                alarm.nomeSveglia = getResources().getString(R.string.nomeAlarm);
            }
            preferences = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE);
            // Read again here so that an edited alarm, which skips loadPreferences, still follows
            // the ore24 setting.
            is24format = preferences.getBoolean("ore24", true); // formato 24h

            // Check if torch is available
            try {
                // Opens the camera only to read its flash modes and releases it at once. If
                // opening fails, flashModes stays null.
                Camera camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                flashModes = p.getSupportedFlashModes();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {

            // Runs on the main thread after onCreate has returned, so every view field bound there
            // is set.
            lightBackground = getThemeBackground(context);

            // Highlights each option already set on alarm, whether it came from the preferences or
            // from the edited alarm.
            if (alarm.torcia)
                flashLayout.setBackgroundColor(lightBackground);
            if (alarm.matematica)
                matematicaLayout.setBackgroundColor(lightBackground);
            if (alarm.ordina)
                ordinaLayout.setBackgroundColor(lightBackground);
            if (alarm.memory)
                memoryLayout.setBackgroundColor(lightBackground);
            if (alarm.shake)
                shakeLayout.setBackgroundColor(lightBackground);
            if (alarm.pulsazioni)
                pulsazioniLayout.setBackgroundColor(lightBackground);
            if (alarm.QRcode)
                qrLayout.setBackgroundColor(lightBackground);
            if (alarm.tagNFC)
                nfcLayout.setBackgroundColor(lightBackground);

            // nasconde l'opzione per la gestione della torcia se il dispositivo non la supporta
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                torchCheckBox.setVisibility(View.GONE);
                torchHiddenLayout.setVisibility(View.VISIBLE);
                pulsazioniCheckBox.setVisibility(View.GONE);
                pulsazioniHiddenLayout.setVisibility(View.VISIBLE);
                torcia = false;
                // senza torcia viene disattivata anche l'opzione delle pulsazioni
                pulsazioni = false;
            }

            //imposta il nome del file
            soundNameText.setText(alarm.nomeFile);

            // visualizza i giorni scelti
            if (mode == 1) {
                // imposta il nome del file e legge la lista dei giorni settimanali
                if (!alarm.nomeFile.equals(""))
                    soundNameText.setText(alarm.nomeFile);
                // Rebuilds selGiorni from the stored digit string so the days dialog opens with
                // those days checked. Digit d sets index d-1, so "26" sets indices 1 and 5.
                if (alarm.ripetiGiorniSett.length()>0) {
                    for (int j = 0; j < alarm.ripetiGiorniSett.length(); j++) {
                        int giorno = Integer.parseInt(Character.toString(alarm.ripetiGiorniSett.charAt(j)));
                        if (giorno == 1)
                            selGiorni.set(0, true);
                        else
                            selGiorni.set(giorno - 1, true);
                    }
                }
            }
            else {
                // prendi i dati per l'impostazione del tempo dall'orario di sistema
                captureCurrentTime();
                // A new alarm starts at the current time, taking the hour and minute from
                // captureTime indices 3 and 4.
                alarm.ora = captureTime.get(3);
                alarm.minuti = captureTime.get(4);
            }

            // inizializza la seekbar
            setupVolumeSeekBar();
            // Same label format the snooze dialog writes.
            snoozeText.setText(Integer.toString(alarm.posticipa) + " " +
                    getResources().getString(R.string.testo_toast5));
            nameText.setText(alarm.nomeSveglia);
            // Draws the time label from the hour and minute chosen above.
            updateTimeText();
            // data
            if (alarm.giorno != 0) {
                // pulisci i giorni settimanali nel caso sia impostata una data
                alarm.ripetiGiorniSett = "";
                // A stored date wins over a weekly repeat: when giorno is non-zero, the days
                // string is emptied and the date is shown.
                daysText.setText(alarm.ripetiGiorniSett);
                // setta la data
                showDate(alarm.giorno, alarm.mese, alarm.anno);
            }
            // visualizza i giorni settimanali se presenti
            if(alarm.ripetiGiorniSett.length()>0)
                showDays(daysText, alarm.ripetiGiorniSett);

            // Same rule as above: a non-zero day keeps the date and empties the weekly repeat.
            if(alarm.giorno!=0){
                alarm.ripetiGiorniSett = "";
                showDate(alarm.giorno, alarm.mese, alarm.anno);
            }

            // visualizza i giorni settimanali se presenti
            if(alarm.ripetiGiorniSett.length()>0)
                showDays(daysText, alarm.ripetiGiorniSett);

            // For a new alarm the hour and minute are set again from captureTime indices 3 and 4.
            if (mode == 1) {
                // imposta il nome del file
                if (!alarm.nomeFile.equals(""))
                    soundNameText.setText(alarm.nomeFile);
            }
            else {
                // prendi l'orario corrente dal sistema
                captureCurrentTime();
                alarm.ora = captureTime.get(3);
                alarm.minuti = captureTime.get(4);
            }

            // Cancels the task object; doInBackground has already returned by this point.
            loadTask.cancel(true);
        }

        @Override
        public void onProgressUpdate(Void... values) {}
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // recupera le impostazioni
        preferences = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE);
        // Theme id from preferences, default 5. It is applied before super.onCreate and
        // setContentView so the layout inflates with that theme.
        int actTheme = preferences.getInt("theme",5); // tema scelto (default 5)
        // Imposta il tema
        ThemeSwitcher.applyTheme(this, actTheme);
        preferences.getString("accesso", "secondoAccesso");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setup_alarm);

        context = this;

        // riceve e legge i dati dell'intent
        Intent intent = getIntent();
        // A modifica value of 1 means edit: the alarm and its list position come from the intent,
        // and a missing alarm is replaced by a new one.
        mode = intent.getIntExtra("modifica", 0);
        if (mode == 1) {
            position = intent.getIntExtra("posizione", 0);
            alarm = (Sveglia) intent.getSerializableExtra("sveglia");
            if (alarm == null)
                alarm = new Sveglia();
        }

        // Started before the views are bound. This works because onPostExecute, which uses them,
        // cannot run until onCreate returns on the main thread, and doInBackground touches no view
        // fields.
        loadTask = new ActivitySetAlarm.LoadSettingsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Crea i riferimenti ai pulsanti, alle textview ed agli altri oggetti della GUI
        timeLayout = (LinearLayout) findViewById(R.id.layoutTempo);
        text24hText = (TextView) findViewById(R.id.text24h);
        timeText = (TextView) findViewById(R.id.textTempo);
        saveButton = (Button) findViewById(R.id.buttonSalva);
        deleteButton = (Button) findViewById(R.id.buttonElimina);
        daysLayout = (LinearLayout) findViewById(R.id.layoutGiorni);
        dataLayout = (LinearLayout) findViewById(R.id.layoutData);
        audioLayout = (LinearLayout) findViewById(R.id.layoutAudio);
        torchCheckBox = (LinearLayout) findViewById(R.id.checkBoxTorcia);
        matematicaCheckBox = (LinearLayout) findViewById(R.id.CheckMatematica);
        ordinaCheckBox = (LinearLayout) findViewById(R.id.CheckOrdinaNumeri);
        memoryCheckBox = (LinearLayout) findViewById(R.id.CheckMemory);
        shakeCheckBox = (LinearLayout) findViewById(R.id.CheckShake);
        pulsazioniCheckBox = (LinearLayout) findViewById(R.id.CheckPulsazioni);
        qrCheckBox = (LinearLayout) findViewById(R.id.CheckQRcode);
        nfcCheckBox = (LinearLayout) findViewById(R.id.CheckTagNFC);
        soundNameText = (TextView) findViewById(R.id.textRadioSelez);
        dateText = (TextView) findViewById(R.id.textData);
        torchHiddenLayout = (LinearLayout) findViewById(R.id.textTorciaNonVisibile);
        pulsazioniHiddenLayout = (LinearLayout) findViewById(R.id.textPulsazioniNonVisibile);
        daysText = (TextView) findViewById(R.id.textGiorniSett);
        nameLayout = (LinearLayout) findViewById(R.id.layoutNome);
        nameText = (TextView) findViewById(R.id.textNomeSveglia);
        snoozeLayout = (LinearLayout) findViewById(R.id.layoutPosticipa);
        snoozeText = (TextView) findViewById(R.id.textPosticipaMin);
        LinearLayout lyWeek = (LinearLayout) findViewById(R.id.lyWeek);
        LinearLayout lyData = (LinearLayout) findViewById(R.id.lyData);
        LinearLayout lySuoni = (LinearLayout) findViewById(R.id.lySuoni);
        LinearLayout lyNome = (LinearLayout) findViewById(R.id.lyNome);
        LinearLayout lySnooze = (LinearLayout) findViewById(R.id.lySnooze);
        LinearLayout lyVolume = (LinearLayout) findViewById(R.id.lyVolume);
        flashLayout = (LinearLayout) findViewById(R.id.lyFlash);
        matematicaLayout = (LinearLayout) findViewById(R.id.lyMate);
        ordinaLayout = (LinearLayout) findViewById(R.id.lyNumeri);
        memoryLayout = (LinearLayout) findViewById(R.id.lyMemory);
        shakeLayout = (LinearLayout) findViewById(R.id.lyShake);
        pulsazioniLayout = (LinearLayout) findViewById(R.id.lyCuore);
        qrLayout = (LinearLayout) findViewById(R.id.lyQrcode);
        nfcLayout = (LinearLayout) findViewById(R.id.lyNfc);
        nfcDivider = (View) findViewById(R.id.dividerNFC);
        // Parent used when inflating every dialog layout.
        rootLayout = (ViewGroup) findViewById(R.id.layoutPrincipale);

        // Make the section to set tag for NFC invisible if NFC is not available for the device
        if (NfcAdapter.getDefaultAdapter(this) == null) {
            nfcCheckBox.setVisibility(View.GONE);
            nfcLayout.setVisibility(View.GONE);
            nfcDivider.setVisibility(View.GONE);
        }

        // resetta e dichiara il click listener per il dialog del nome della sveglia
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each dialog opens only while the activity is not finishing.
                if (!((Activity)context).isFinishing())
                    showNameDialog();
            }
        };

        nameLayout.setOnClickListener(listener);

        // resetta e dichiara il click listener per il dialog dei minuti per il posticipa
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((Activity)context).isFinishing())
                    showSnoozeDialog();
            }
        };
        snoozeLayout.setOnClickListener(listener1);

        // resetta e dichiara il click listener per il dialog della scelta dei giorni
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((Activity)context).isFinishing())
                    showDaysDialog();
            }
        };
        daysLayout.setOnClickListener(listener2);

        // dichiara il click listener per il dialog per l'impostazione del tempo
        View.OnClickListener listener3 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((Activity)context).isFinishing())
                    showTimeDialog();
            }
        };
        timeLayout.setOnClickListener(listener3);
        // Must come after every option view is bound, since the listeners are attached to those
        // views.
        setupOptionListeners();

        // dichiara il listener del pulsante DATA
        View.OnClickListener listener4 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((Activity)context).isFinishing()) {
                    // A new picker each time; it reports back through onDateSet on this activity.
                    DatePickerFragment newFragment = new DatePickerFragment();
                    newFragment.setListener(ActivitySetAlarm.this);
                    newFragment.show(getSupportFragmentManager(), "fragment_date_picker_name");
                }
            }
        };

        dataLayout.setOnClickListener(listener4);

        // dichiara il listener per il pulsante RADIO SELEZIONATA che permette di modificare il suono
        View.OnClickListener listener5 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ElencoFileAudio.class);
                // Request code 1234 is the one onActivityResult checks.
                startActivityForResult(intent, 1234);
            }
        };
        audioLayout.setOnClickListener(listener5);

        // salva la sveglia corrente, restituisce il dato del modo, la posizione e la sveglia
        // e fa la finish dell'activity
        View.OnClickListener listener6 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result carries the mode, the alarm as a Serializable and, when editing, its
                // list position; the caller gets RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("modifica",mode);
                intent.putExtra("sveglia",alarm);
                if(mode==1)
                    intent.putExtra("posizione",position); // passa la posizione della sveglia nella lista
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        saveButton.setOnClickListener(listener6);

        // elimina la sveglia
        View.OnClickListener listener7 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // se si sta modificando una sveglia esistente la elimina dall'archivio
                if(mode==1) {
                    // Removes the stored alarm by its id through AlarmRepository.
                    AlarmRepository alarmRepository=new AlarmRepository();
                    alarmRepository.deleteAlarm(getApplicationContext(), alarm.id);
                    // Mode 2 tells the caller the alarm at this position was deleted.
                    mode=2;
                    // rimuove la sveglia dall'AlarmManager cancellando i pending intent correlati
                    AlarmManager am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The cancel matches a pending broadcast to AlarmReceiver with the same
                    // request code 1234567 and a data URI built from the alarm id. PendingIntent
                    // matching compares the intent's component and data, not its extras.
                    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

                    intent.setData(Uri.parse(Integer.toString(alarm.id)));
                    // Flags 0 return the existing matching PendingIntent, or a new one, which
                    // AlarmManager.cancel then uses to find the scheduled alarm.
                    PendingIntent pendingIntent= PendingIntent.getBroadcast(getApplicationContext(), 1234567, intent,0);
                    am.cancel(pendingIntent);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("modifica", mode);
                    resultIntent.putExtra("posizione", position); // passa la posizione della sveglia nella lista
                    resultIntent.putExtra("sveglia", alarm);
                    setResult(RESULT_OK, resultIntent);
                }
                // For a new alarm this closes the screen without setting a result.
                closeActivity(); // chiude la activity
            }
        };

        deleteButton.setOnClickListener(listener7);
    }
    @Override
    public void onDestroy()
    {
        // Dismisses a dialog still on screen so it is not leaked along with the destroyed window.
        if (dialog != null && dialog.isShowing()){
            dialog.cancel();
            dialog = null;
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Back closes the screen without saving and without setting a result here.
        closeActivity();
    }
}
