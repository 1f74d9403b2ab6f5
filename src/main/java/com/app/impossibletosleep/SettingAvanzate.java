/*
 * Shows a settings screen where the user picks which challenge game is enabled and sets difficulty
 * levels, then stores those choices in the "Impostazioni_impossible" preferences. onCreate applies
 * the stored theme, inflates the layout and starts StartupTask. It then looks up every view into
 * fields. StartupTask loads the stored values, probes the camera for flash modes and reads the
 * difficulty labels off the main thread. Its onPostExecute highlights the stored games, may
 * disable the pulse option, and calls initControls to wire spinners and click listeners. Pressing
 * Back saves through savePreferences, which writes nothing until the task has finished.
 */
package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.alarm.QrCodeDialog;
import app.alarm.ThemeSwitcher;

import java.util.List;

public class SettingAvanzate extends AppCompatActivity
{
    /**
     * Started in onCreate; savePreferences reads its status to tell whether the fields and
     * spinners have been filled yet.
     */
    public StartupTask loadTask;
    public Context context;
    public ViewGroup mainLayout;
    public SharedPreferences prefs;
    public Editor editor;
    /**
     * Row colour for the selected game, resolved from the theme attribute sfondoChiaroColor in
     * onPostExecute; unselected rows get R.color.bianco instead.
     */
    public int lightBackgroundColor;

    /**
     * Masks the size bits out of screenLayout and compares them with LARGE; the size constants
     * rise small < normal < large < xlarge, so large and xlarge screens return true.
     */
    public static boolean isLargeScreen(Context context)
    {
        int screenLayout =
            context.getResources().getConfiguration().screenLayout;
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Resolves the theme attribute with reference resolution on and returns the raw data word,
     * which for a colour attribute is the packed colour int.
     */
    public static int resolveThemeBackgroundColor(Context context)
    {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.sfondoChiaroColor, typedValue, true);
        return typedValue.data;
    }

    // Button
    public Button mateTestButton;
    /**
     * Each test button opens SettingProvaGiochi for one game at the difficulty currently shown in
     * that game's spinner.
     */
    public Button orderTestButton;
    public Button memoryTestButton;
    public Button shakeTestButton;
    public Button tapTestButton;

    // TextView
    public TextView qrInfoText;

    // Layout
    public LinearLayout mateLayout;
    /**
     * Game rows: each row and its matching check view share one click listener, and the row's
     * background colour shows whether that game is selected.
     */
    public LinearLayout numbersLayout;
    public LinearLayout memoryLayout;
    public LinearLayout shakeLayout;
    public LinearLayout heartLayout;
    public LinearLayout qrLayout;
    public LinearLayout nfcLayout;
    public LinearLayout mateCheck;
    public LinearLayout orderCheck;
    public LinearLayout memoryCheck;
    public LinearLayout shakeCheck;
    public LinearLayout pulseCheck;
    public LinearLayout qrCheck;
    public LinearLayout tagNfcCheck;
    public LinearLayout hiddenPulseLayout;
    public View nfcDivider;

    // Spinner
    public Spinner mateSpinner;
    public Spinner orderSpinner;
    public Spinner memorySpinner;
    public Spinner shakeSpinner;
    public Spinner tapSpinner;

    /**
     * Loaded from R.array.elencoSpinnerDifficolta in doInBackground and shared by all five
     * spinners; a spinner position is an index into this array and is what gets stored as the
     * difficulty.
     */
    public String[] difficultyLabels;
    /**
     * Read only by the pulse click listener; onPostExecute sets it false when the camera has no
     * "torch" flash mode, so that listener then ignores clicks.
     */
    public boolean controlsEnabled = true;

    // Variabili valori difficoltà giochi
    public int pulseStop;
    public int mateDifficulty;
    public int orderDifficulty;
    public int memoryDifficulty;
    public int shakeDifficulty;
    public int tapDifficulty;
    public int themeIndex;

    // Variabili abilitazione giochi

    public boolean mateSelected;
    public boolean orderSelected;
    public boolean memorySelected;
    public boolean shakeSelected;
    public boolean pulseSelected;
    public boolean qrSelected;
    public boolean nfcSelected;

    /**
     * Flash modes reported by the camera; stays null when opening the camera throws, and
     * onPostExecute treats null like a list without "torch".
     */
    public List<String> flashModes;
    /**
     * Not assigned in this class; onDestroy cancels it if it is showing.
     */
    public AlertDialog dialog;

    /**
     * Copies stored values into the fields, using defaults when a key is absent: difficulty 0 (the
     * first label), every game off, pulseStop 4. Called from doInBackground, so the values are
     * ready before onPostExecute highlights rows and initControls sets the spinner positions.
     */
    public final void loadPreferences()
    {
        pulseStop = prefs.getInt("pulsazioniStop", 4);
        memoryDifficulty = prefs.getInt("difficoltaMemory", 0);
        orderDifficulty = prefs.getInt("difficoltaOrdina", 0);
        mateDifficulty = prefs.getInt("difficoltaMate", 0);
        shakeDifficulty = prefs.getInt("difficoltaShake", 0);
        tapDifficulty = prefs.getInt("difficoltaBattiti", 0);
        orderSelected = prefs.getBoolean("ordina", false);
        memorySelected = prefs.getBoolean("memory", false);
        qrSelected = prefs.getBoolean("codeQR", false);
        mateSelected = prefs.getBoolean("mate", false);
        nfcSelected = prefs.getBoolean("tagNFC", false);
        shakeSelected = prefs.getBoolean("shake", false);
        pulseSelected = prefs.getBoolean("pulsazioni", false);
    }

    /**
     * Difficulties are taken from the spinner positions, not from the int fields, so a change in a
     * spinner is saved even if its test button was never pressed. pulseStop is written back as it
     * was loaded. Before StartupTask has loaded the values and set up the spinners nothing is
     * written, so the stored choices stay.
     */
    public final void savePreferences()
    {
        if(loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            return;
        }
        // The edits are written together by the commit below.
        editor = prefs.edit();
        editor.putInt("pulsazioniStop", pulseStop);
        editor.putInt("difficoltaMemory", memorySpinner.getSelectedItemPosition());
        editor.putInt("difficoltaOrdina", orderSpinner.getSelectedItemPosition());
        editor.putInt("difficoltaMate", mateSpinner.getSelectedItemPosition());
        editor.putInt("difficoltaShake", shakeSpinner.getSelectedItemPosition());
        editor.putInt("difficoltaBattiti", tapSpinner.getSelectedItemPosition());
        editor.putBoolean("ordina", orderSelected);
        editor.putBoolean("memory", memorySelected);
        editor.putBoolean("codeQR", qrSelected);
        editor.putBoolean("mate", mateSelected);
        editor.putBoolean("tagNFC", nfcSelected);
        editor.putBoolean("shake", shakeSelected);
        editor.putBoolean("pulsazioni", pulseSelected);
        // commit writes synchronously, so the values are stored before saveAndFinish calls finish.
        editor.commit();
    }

    @TargetApi(10)
    public final void initControls()
    {
        // Each spinner gets its own adapter, all built over the same difficultyLabels array.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        ArrayAdapter arrayAdapterDifficulty =
            new ArrayAdapter(context,
                             R.layout.spinner_layout,
                             difficultyLabels);
        memorySpinner.setAdapter(arrayAdapterDifficulty);

        @SuppressWarnings({ "unchecked", "rawtypes" })
        ArrayAdapter arrayAdapterDifficulty1 =
            new ArrayAdapter(context,
                             R.layout.spinner_layout,
                             difficultyLabels);
        orderSpinner.setAdapter(arrayAdapterDifficulty1);
        @SuppressWarnings({ "unchecked", "rawtypes" })

        ArrayAdapter arrayAdapterDifficulty2 =
            new ArrayAdapter(context,
                             R.layout.spinner_layout,
                             difficultyLabels);
        mateSpinner.setAdapter(arrayAdapterDifficulty2);
        @SuppressWarnings({ "unchecked", "rawtypes" })
        ArrayAdapter arrayAdapterDifficulty3 =
            new ArrayAdapter(context,
                             R.layout.spinner_layout,
                             difficultyLabels);
        shakeSpinner.setAdapter(arrayAdapterDifficulty3);
        @SuppressWarnings({ "unchecked", "rawtypes" })
        ArrayAdapter arrayAdapterDifficulty4 =
            new ArrayAdapter(context,
                             R.layout.spinner_layout,
                             difficultyLabels);
        tapSpinner.setAdapter(arrayAdapterDifficulty4);
        // Positions are set after the adapters are attached because a position refers to an
        // adapter item; stored difficulties come from earlier spinner positions, so they index the
        // same label array.
        memorySpinner.setSelection(memoryDifficulty);
        orderSpinner.setSelection(orderDifficulty);
        mateSpinner.setSelection(mateDifficulty);
        shakeSpinner.setSelection(shakeDifficulty);
        tapSpinner.setSelection(tapDifficulty);

        // getDefaultAdapter returns null on a device without NFC, so the NFC check, row and
        // divider are hidden and the NFC option cannot be clicked; nfcSelected still keeps its
        // stored value and is saved back.
        if(NfcAdapter.getDefaultAdapter(this) == null)
        {
            tagNfcCheck.setVisibility(View.GONE);
            nfcLayout.setVisibility(View.GONE);
            nfcDivider.setVisibility(View.GONE);
        }

        // Abilitazione gioco "pulsazioni"
        OnClickListener pulsazioniClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(controlsEnabled)
                {
                    // A second click on the selected game turns it off and repaints only its own
                    // row; otherwise it becomes the only selected game.
                    if(pulseSelected)
                    {
                        pulseSelected = false;
                        heartLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    }
                    else
                    {
                        mateSelected = false;
                        orderSelected = false;
                        memorySelected = false;
                        shakeSelected = false;
                        pulseSelected = true;
                        qrSelected = false;
                        nfcSelected = false;

                        // All other rows are repainted bianco, so no stale highlight stays after
                        // the flags are cleared.
                        mateLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                        numbersLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                        memoryLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                        shakeLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                        heartLayout.setBackgroundColor(lightBackgroundColor);
                        qrLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                        nfcLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    }
                }
            }
        };
        pulseCheck.setOnClickListener(pulsazioniClick);
        heartLayout.setOnClickListener(pulsazioniClick);

        // Abilitazione gioco "equazioni matematiche"
        OnClickListener mateClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(mateSelected)
                {
                    mateSelected = false;
                    mateLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
                else
                {
                    mateSelected = true;
                    orderSelected = false;
                    memorySelected = false;
                    shakeSelected = false;
                    pulseSelected = false;
                    qrSelected = false;
                    nfcSelected = false;

                    mateLayout.setBackgroundColor(lightBackgroundColor);
                    numbersLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    memoryLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    shakeLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    heartLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    qrLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    nfcLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
            }
        };
        mateCheck.setOnClickListener(mateClick);
        mateLayout.setOnClickListener(mateClick);

        // Abilitazione gioco "ordina i numeri"
        OnClickListener orderClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(orderSelected)
                {
                    orderSelected = false;
                    numbersLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
                else
                {
                    mateSelected = false;
                    orderSelected = true;
                    memorySelected = false;
                    shakeSelected = false;
                    pulseSelected = false;
                    qrSelected = false;
                    nfcSelected = false;

                    mateLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    numbersLayout.setBackgroundColor(lightBackgroundColor);
                    memoryLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    shakeLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    heartLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    qrLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    nfcLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
            }
        };
        orderCheck.setOnClickListener(orderClick);
        numbersLayout.setOnClickListener(orderClick);

        // Abilitazione gioco "memory"
        OnClickListener memoryClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(memorySelected)
                {
                    memorySelected = false;
                    memoryLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
                else
                {
                    mateSelected = false;
                    orderSelected = false;
                    memorySelected = true;
                    shakeSelected = false;
                    pulseSelected = false;
                    qrSelected = false;
                    nfcSelected = false;

                    mateLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    numbersLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    memoryLayout.setBackgroundColor(lightBackgroundColor);
                    shakeLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    heartLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    qrLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    nfcLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
            }
        };
        memoryCheck.setOnClickListener(memoryClick);
        memoryLayout.setOnClickListener(memoryClick);

        // Abilitazione gioco "shake"
        OnClickListener shakeClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(shakeSelected)
                {
                shakeSelected = false;
                shakeLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
                else
                {
                    mateSelected = false;
                    orderSelected = false;
                    memorySelected = false;
                    shakeSelected = true;
                    pulseSelected = false;
                    qrSelected = false;
                    nfcSelected = false;

                    mateLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    numbersLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    memoryLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    shakeLayout.setBackgroundColor(lightBackgroundColor);
                    heartLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    qrLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    nfcLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
            }
        };
        shakeCheck.setOnClickListener(shakeClick);
        shakeLayout.setOnClickListener(shakeClick);

        // Abilitazione gioco "qr code"
        OnClickListener qrClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(qrSelected)
                {
                    qrSelected = false;
                    qrLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
                else
                {
                    mateSelected = false;
                    orderSelected = false;
                    memorySelected = false;
                    shakeSelected = false;
                    pulseSelected = false;
                    qrSelected = true;
                    nfcSelected = false;

                    mateLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    numbersLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    memoryLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    shakeLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    heartLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    qrLayout.setBackgroundColor(lightBackgroundColor);
                    nfcLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
            }
        };
        qrCheck.setOnClickListener(qrClick);
        qrLayout.setOnClickListener(qrClick);

        // Abilitazione gioco "tag nfc"
        OnClickListener nfcClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(nfcSelected)
                {
                    nfcSelected = false;
                    nfcLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                }
                else
                {
                    mateSelected = false;
                    orderSelected = false;
                    memorySelected = false;
                    shakeSelected = false;
                    pulseSelected = false;
                    qrSelected = false;
                    nfcSelected = true;

                    mateLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    numbersLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    memoryLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    shakeLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    heartLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    qrLayout.setBackgroundColor(getResources().getColor(R.color.bianco));
                    nfcLayout.setBackgroundColor(lightBackgroundColor);
                }
            }
        };
        tagNfcCheck.setOnClickListener(nfcClick);
        nfcLayout.setOnClickListener(nfcClick);

        // Test listeners copy the spinner position into the difficulty field and pass a game
        // number in "tipoGioco": mate 1, order 2, memory 3, shake 4, tap 5. savePreferences reads
        // the spinners directly, so the field copy does not change what is saved.
        OnClickListener mateTestClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mateDifficulty = mateSpinner.getSelectedItemPosition();
                Intent i = new Intent(getApplicationContext(), SettingProvaGiochi.class);
                i.putExtra("difficolta", mateDifficulty);
                i.putExtra("tipoGioco", 1);
                startActivity(i);
            }
        };
        mateTestButton.setOnClickListener(mateTestClick);

        OnClickListener orderTestClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                orderDifficulty = orderSpinner.getSelectedItemPosition();
                Intent i = new Intent(getApplicationContext(), SettingProvaGiochi.class);
                i.putExtra("difficolta", orderDifficulty);
                i.putExtra("tipoGioco", 2);
                startActivity(i);
            }
        };
        orderTestButton.setOnClickListener(orderTestClick);

        OnClickListener memoryTestClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                memoryDifficulty = memorySpinner.getSelectedItemPosition();
                Intent i = new Intent(getApplicationContext(), SettingProvaGiochi.class);
                i.putExtra("difficolta", memoryDifficulty);
                i.putExtra("tipoGioco", 3);
                startActivity(i);
            }
        };
        memoryTestButton.setOnClickListener(memoryTestClick);

        OnClickListener shakeTestClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                shakeDifficulty = shakeSpinner.getSelectedItemPosition();
                Intent i = new Intent(getApplicationContext(), SettingProvaGiochi.class);
                i.putExtra("difficolta", shakeDifficulty);
                i.putExtra("tipoGioco", 4);
                startActivity(i);
            }
        };
        shakeTestButton.setOnClickListener(shakeTestClick);

        // Test listener for game type 5; it copies the tap spinner position into tapDifficulty
        // before starting SettingProvaGiochi.
        OnClickListener tapTestClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tapDifficulty = tapSpinner.getSelectedItemPosition();
                Intent i = new Intent(getApplicationContext(), SettingProvaGiochi.class);
                i.putExtra("tipoGioco", 5);
                startActivity(i);
            }
        };
        tapTestButton.setOnClickListener(tapTestClick);

        // Shows QrCodeDialog over mainLayout, but only while the activity is not finishing,
        // because a dialog cannot be attached to a window that is going away.
        OnClickListener qrInfoClick =
            new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(!((Activity)context).isFinishing())
                {
                    QrCodeDialog qrCodeDialog = new QrCodeDialog();
                    qrCodeDialog.showQrDialog(SettingAvanzate.this, SettingAvanzate.this, mainLayout);
                }
            }
        };
        qrInfoText.setOnClickListener(qrInfoClick);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme must be applied before setContentView so the inflated views and the later
        // sfondoChiaroColor lookup use it.
        super.onCreate(savedInstanceState);

        // Recupero preferenze
        prefs =
            getSharedPreferences("Impostazioni_impossible",
                                 Context.MODE_PRIVATE);
        // Theme index 5 is used when no theme has been stored.
        themeIndex = prefs.getInt("theme", 5);
        ThemeSwitcher.applyTheme(this, themeIndex);

        setContentView(R.layout.layout_setting_2);
        // context must be set before the task starts because doInBackground and onPostExecute read
        // it.
        context = this;
        loadTask = new StartupTask();
        // onPostExecute is delivered on the main thread and cannot run before onCreate returns, so
        // the view lookups below are done before it uses them.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Recupero checkbox
        mateCheck = (LinearLayout)findViewById(R.id.CheckMatematica);
        orderCheck = (LinearLayout)findViewById(R.id.CheckOrdinaNumeri);
        memoryCheck = (LinearLayout)findViewById(R.id.CheckMemory);
        shakeCheck = (LinearLayout)findViewById(R.id.CheckShake);
        pulseCheck = (LinearLayout)findViewById(R.id.CheckPulsazioni);
        qrCheck = (LinearLayout)findViewById(R.id.CheckQRcode);
        tagNfcCheck = (LinearLayout)findViewById(R.id.CheckTagNFC);

        // Recupero spinner
        mateSpinner = (Spinner)findViewById(R.id.SpinnerDifficolta1);
        orderSpinner = (Spinner)findViewById(R.id.SpinnerDifficolta2);
        memorySpinner = (Spinner)findViewById(R.id.SpinnerDifficolta3);
        shakeSpinner = (Spinner)findViewById(R.id.SpinnerDifficolta4);
        tapSpinner = (Spinner)findViewById(R.id.SpinnerDifficolta5);

        hiddenPulseLayout = (LinearLayout)findViewById(R.id.textPulsazioniNonVisibile);

        // Recupero bottoni per prove
        mateTestButton = (Button)findViewById(R.id.ButtonProva1);
        orderTestButton = (Button)findViewById(R.id.ButtonProva2);
        memoryTestButton = (Button)findViewById(R.id.ButtonProva3);
        shakeTestButton = (Button)findViewById(R.id.ButtonProva4);
        tapTestButton = (Button)findViewById(R.id.ButtonProva5);

        qrInfoText = (TextView)findViewById(R.id.textQRImpostazione);

        mateLayout = (LinearLayout)findViewById(R.id.lyMate);
        numbersLayout = (LinearLayout)findViewById(R.id.lyNumeri);
        memoryLayout = (LinearLayout)findViewById(R.id.lyMemory);
        shakeLayout = (LinearLayout)findViewById(R.id.lyShake);
        heartLayout = (LinearLayout)findViewById(R.id.lyCuore);
        qrLayout = (LinearLayout)findViewById(R.id.lyQrcode);
        nfcLayout = (LinearLayout)findViewById(R.id.lyNfc);
        nfcDivider = (View)findViewById(R.id.dividerNFC);

        mainLayout = (ViewGroup)findViewById(R.id.layoutPrincipale);
    }

    /**
     * Loads data off the main thread, then finishes setting up the screen on the main thread in
     * onPostExecute.
     */
    public class StartupTask
        extends AsyncTask<String, Void, String>
    {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public String doInBackground(String... arg0)
        {
            if(isLargeScreen(context))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            loadPreferences();
            try
            {
                // Camera.open returns null when there is no back-facing camera, so getParameters
                // then throws; the catch leaves flashModes null, which later hides the pulse
                // option.
                Camera camera = Camera.open();
                Parameters param = camera.getParameters();
                flashModes = param.getSupportedFlashModes();
                // The camera is released right after reading its parameters because it was opened
                // only to query the flash modes.
                camera.release();

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            difficultyLabels =
                getResources().
                getStringArray(R.array.elencoSpinnerDifficolta);
            return "Executed";
        }

        @TargetApi(10)
        @Override
        public void onPostExecute(String result)
        {
            // The colour is resolved first because the highlighting below and the click listeners
            // set up later both use it.
            lightBackgroundColor = resolveThemeBackgroundColor(context);
            // Paints the row of every stored flag that is true, one by one, so if several are
            // stored as true, several rows are highlighted.
            if(mateSelected) {mateLayout.setBackgroundColor(lightBackgroundColor);}
            if(orderSelected) {numbersLayout.setBackgroundColor(lightBackgroundColor);}
            if(memorySelected) {memoryLayout.setBackgroundColor(lightBackgroundColor);}
            if(shakeSelected) {shakeLayout.setBackgroundColor(lightBackgroundColor);}
            if(pulseSelected) {heartLayout.setBackgroundColor(lightBackgroundColor);}
            if(qrSelected) {qrLayout.setBackgroundColor(lightBackgroundColor);}
            if(nfcSelected) {nfcLayout.setBackgroundColor(lightBackgroundColor);}
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Without a "torch" flash mode the pulse check is hidden, hiddenPulseLayout is shown
            // in its place, and controlsEnabled is turned off before initControls attaches the
            // pulse listener.
            if(flashModes == null || !flashModes.contains("torch"))
            {
                pulseCheck.setVisibility(View.GONE);
                hiddenPulseLayout.setVisibility(View.VISIBLE);
                controlsEnabled = false;
            }
            // initControls needs difficultyLabels, lightBackgroundColor and controlsEnabled, all
            // of which are settled by this point.
            initControls();
            loadTask.cancel(true);
        }

        @Override
        public void onProgressUpdate(Void... values)
        {

        }
    }

    /**
     * The only route to savePreferences in this class; leaving any other way does not store the
     * choices.
     */
    public void saveAndFinish()
    {
        savePreferences();
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back saves the choices and closes the screen.
        saveAndFinish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // A dialog still showing is cancelled before the activity is destroyed, and the reference
        // is cleared.
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
            dialog = null;
        }
        super.onDestroy();
    }
}
