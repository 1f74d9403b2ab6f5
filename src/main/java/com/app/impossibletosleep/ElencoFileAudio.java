/*
 * Lists ringtones to pick from: bundled sounds under assets/audio, then, once storage read
 * permission is granted, music files found through MediaStore. Tapping a row returns its name and
 * path as a RESULT_OK result and closes the screen. SoundListAdapter shares this activity's
 * MediaPlayer and Handler. releaseAndFinish() frees the player and closes the screen; it runs on
 * back, on selection, when no entries exist, and on any pause other than the one caused by the
 * permission dialog. If permission is first missing, the list shows only assets until
 * onRequestPermissionsResult reloads it and sets a new adapter.
 */
package com.app.impossibletosleep;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.alarm.AdBanner;
import app.alarm.ConnectionChecker;
import app.alarm.SoundListAdapter;
import app.alarm.ThemeSwitcher;

import java.io.IOException;

public class ElencoFileAudio extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public SoundListAdapter audioAdapter;
    /**
     * One player for the whole activity, shared with the adapter for previews; once
     * releaseAndFinish() releases it, it cannot be used again.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();

    public Runnable playbackRunnable;
    public Handler handler = new Handler();
    public Toolbar toolbar;

    // vari per i parametri di query
    public String[] projection;
    public String selection;
    public String sortOrder;

    /**
     * mediaNames and mediaPaths are parallel: index i in both comes from the same cursor row.
     */
    public String[] mediaNames;
    public String[] mediaPaths;
    public Cursor cursor;
    public int audioCount;
    public int dataColumn;
    public int displayNameColumn;

    /**
     * Stays null if listing the asset folder fails; otherwise it holds paths such as "audio/x.mp3"
     * after onCreate adds the folder prefix.
     */
    public String[] assetFiles = null;
    public String[] ringtoneNames;
    public String assetDir = "audio";

    /**
     * Parallel arrays indexed by list position: asset tones first, then device files.
     */
    public String[] fileNames;
    public String[] filePaths;

    public boolean adLoaded = false;
    public AdBanner adHelper = new AdBanner();
    // Set while the storage permission dialog, which pauses this screen, waits for an answer.
    public boolean askingPermission = false;

    // funzione per concatenare due array di stringhe
    public static String[] concatArrays(String[] arr1, String[] arr2) {

        // arr1 must not be null; a null arr2 returns a copy of arr1. For example, lengths 3 and 2
        // give 5 entries, with arr2 at indices 3 and 4.
        if (arr2 != null) {
            String[] resultArr = new String[arr1.length + arr2.length];
            System.arraycopy(arr1, 0, resultArr, 0, arr1.length);
            System.arraycopy(arr2, 0, resultArr, arr1.length, arr2.length);
            return resultArr;
        } else {
            String[] resultArr = new String[arr1.length];
            System.arraycopy(arr1, 0, resultArr, 0, arr1.length);
            return resultArr;
        }
    }

    /**
     * A second call, as when onPause follows the call from onItemClick, makes the released player
     * throw IllegalStateException; that exception is caught, so finish() still runs.
     */
    public void releaseAndFinish() {
        try {
            // se si è in riproduzione si ferma
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            // si resetta e rilascia il lettore;
            mediaPlayer.reset();
            mediaPlayer.release();
            // si rimuove il runnable in sospeso
            handler.removeCallbacks(playbackRunnable);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        finish();
    }

    public final void setupToolbar() {
        // setta barra
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.icona_sveglia_menu);

        setSupportActionBar(toolbar);
    }

    public final void queryAudio() {
        // Uses the projection, selection and sortOrder that onCreate sets beforehand; the returned
        // cursor can be null.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, sortOrder);
    }

    public final void loadFiles() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // The permission request is asynchronous, so on a first run without permission the cursor
        // stays null and only assets are listed now.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // Set before the dialog appears, because the pause it causes would otherwise close the
            // screen.
            askingPermission = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);

        } else {
            queryAudio();
        }

        if (cursor != null) {

            // Starts at -1 so the pre-increment puts the first row at index 0.
            int i = -1;

            // The arrays are sized to the row count so the loop fills them exactly.
            audioCount = cursor.getCount();

            // indici delle colonne nell'array di stringhe
            dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);

            mediaNames = new String[audioCount];
            mediaPaths = new String[audioCount];

            while (cursor.moveToNext()) {

                i++;
                mediaNames[i] = cursor.getString(displayNameColumn);
                mediaPaths[i] = cursor.getString(dataColumn);
            }
            cursor.close();
        }

        // Without permission, mediaPaths is null and only the asset entries remain. With 4 assets
        // and 10 songs, song k ends up at index 4+k. Names and paths pair by index, so
        // elencoSuonerie must match the asset files in count and in the order AssetManager.list
        // returns them.
        filePaths = concatArrays(assetFiles, mediaPaths);
        fileNames = concatArrays(ringtoneNames, mediaNames);
    }


    @Override
    public void onBackPressed() {
        releaseAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences impostazioniPreferenze = getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);
        int theme = impostazioniPreferenze.getInt("theme", 5);

        ThemeSwitcher.applyTheme(this,theme);

        impostazioniPreferenze.getString("accesso", "secondoAccesso");

        setContentView(R.layout.layout_suonerie);
        setupToolbar();

        // Previews played through this player use the alarm stream, so they follow the alarm
        // volume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

        // controllo connessione
        ConnectionChecker networkUtilities = new ConnectionChecker();
        // The banner is requested only when a network is available, while pause and resume are
        // still forwarded to adHelper either way.
        adLoaded = networkUtilities.isNetworkAvailable(this);
        if (adLoaded) {
            // banner annuncio
            adHelper.showBanner(this, "ca-app-pub-0000000000000000/0000000000");
        }

        // SUONERIE ASSET

        AssetManager manager = getAssets();

        try {
            assetFiles = manager.list(assetDir);
        } catch (IOException e) {

            e.printStackTrace();
        }
        // Adds the folder prefix so each path starts with "audio/". MPlayerService treats a path
        // whose first character is 'a' as an asset, for example "bell.mp3" becoming
        // "audio/bell.mp3".
        for (int i = 0; i < assetFiles.length; i++) {

            assetFiles[i] = assetDir.concat("/").concat(assetFiles[i]);
        }

        ringtoneNames = getResources().getStringArray(R.array.elencoSuonerie);

        // SUONERIE MEMORIA
        projection = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE};

        // Keeps only files flagged as music, ordered by title A to Z.
        selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

        loadFiles();

        // Closes the screen when there is nothing to pick. releaseAndFinish() makes isFinishing()
        // true, so the list below is not built.
        if (filePaths == null || fileNames == null || filePaths.length <= 0 || filePaths[0] == null) {
            // nessun file trovato: si chiude
            releaseAndFinish();
        }

        // activity ancora visibile
        if (!isFinishing()) {

            audioAdapter = new SoundListAdapter(this, R.layout.list_layout_file, R.id.textNomeFile,
                    filePaths, fileNames, mediaPlayer, handler, playbackRunnable);

            ListView lstRadio = (ListView) findViewById(R.id.listaRadio);

            lstRadio.setAdapter(audioAdapter);
            lstRadio.setOnItemClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        adHelper.pause();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ringtonePath
        String filePath = filePaths[position];
        // ringtoneName
        String fileName = fileNames[position];
        Intent filesIntent = new Intent();
        filesIntent.putExtra("nome file", fileName);
        filesIntent.putExtra("percorso file", filePath);

        // The caller reads the "nome file" and "percorso file" extras in onActivityResult; the
        // result has to be set before finish().
        setResult(RESULT_OK, filesIntent);

        releaseAndFinish();

    }

    /**
     * Any pause but the permission dialog's finishes the screen and releases the player, so this
     * list never stays in the background.
     */
    @Override
    public void onPause() {
        adHelper.pause();
        if (!askingPermission)
            releaseAndFinish();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adHelper.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in loadFiles().
            case 1: {

                // Cleared first so that any later pause closes the screen again.
                askingPermission = false;
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // the device's music joins the bundled tones in the list
                    loadFiles();
                    // A new adapter is needed because loadFiles() built new arrays, and the old
                    // adapter still holds the previous ones.
                    audioAdapter = new SoundListAdapter(this, R.layout.list_layout_file, R.id.textNomeFile,
                            filePaths, fileNames, mediaPlayer, handler, playbackRunnable);
                    ((ListView) findViewById(R.id.listaRadio)).setAdapter(audioAdapter);

                } else {

                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
        // Request codes other than 1 go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
