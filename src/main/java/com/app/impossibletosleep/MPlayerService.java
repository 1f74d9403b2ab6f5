/*
 * onCreate clears the app's notifications, creates a low-importance channel on API 26+, and goes
 * foreground with an ongoing notification that has id 123. Each start request reads the ringtone
 * path, the original hour and minute, and the Sveglia from its intent. It then reposts
 * notification 123 with a tap intent carrying those values and plays the ringtone. Playback loops:
 * after each completion it waits 3 seconds, then seeks to 100 ms and starts again. onDestroy stops
 * and releases the player and drops any pending restart.
 */
package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that loops the alarm ringtone and keeps a notification that opens the
 * alarm's stop screen (SvegliaDialog, StopScannerQR or StopScannerNFC).
 */
public class MPlayerService extends Service {

    /**
     * Reset before each ring and released only in onDestroy.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public int originalMinutes;
    public int originalHour;
    public String ringtonePath;
    /**
     * Replaced in onStart by the Sveglia carried in the intent; its QRcode and tagNFC flags choose
     * the stop screen.
     */
    public Sveglia alarm = new Sveglia();

    /**
     * Either 0 or 1; the notification intent always carries 1 in its "notifica" extra, while this
     * field keeps its earlier value.
     */
    public int notificationShown = 0;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    public Handler handler = new Handler();
    public Runnable resumeRunnable;

    @Override
    public IBinder onBind( Intent intent ) {

        return null;
    }

    public void playRingtone(String songPath) {

        try {

            // Stop comes before reset so a ring already playing ends before the new source is set.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();

            // suoneria inclusa negli asset
            if(songPath.charAt(0) == 'a') {

                AssetFileDescriptor descriptor = getAssets().openFd(songPath);
                // Offset and length are needed because the asset sits inside the packaged file,
                // not in a file of its own.
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();

            } else {

                mediaPlayer.setDataSource(songPath);
            }

            // setta la funzione once complete che riparte con un piccolo ritardo
            mediaPlayer.setOnCompletionListener((new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    resumeRunnable = new Runnable() {
                        public void run() {

                        try {

                            mediaPlayer.seekTo(100);
                            mediaPlayer.start();

                        } catch (IllegalStateException ise) {

                            ise.printStackTrace();
                        }
                        }
                    };

                    handler.removeCallbacks(resumeRunnable);

                    // The 3000 ms delay leaves a 3-second gap between loops, and seekTo(100)
                    // restarts 100 ms into the track.
                    handler.postDelayed(resumeRunnable, 3000);
                }

            }));

            // when prepared si chiama play
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Starts only once the asynchronous prepare has finished.
                    player.start();
                }
            });

            // Returns at once; any failure while setting up the source is caught and logged, and
            // the service keeps running without sound.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @SuppressLint("InlinedApi")
    public final void showAlarmNotification() {

        boolean previousNotification = false;

        if (notificationShown == 1)
            previousNotification = true;

        // Set to 1 before the extras are filled, so "notifica" is always 1. For example, a first
        // call with 0 sends 1, and the field is then restored to 0 further down.
        notificationShown = 1;

        PendingIntent mPendingIntent;
        Intent intentoSvegliaDialog;

        // The screen of the alarm's kind, as AlarmReceiver opens it, so a QR or NFC alarm is not
        // stopped from the plain dialog.
        intentoSvegliaDialog = new Intent(this.getApplicationContext(), Boolean.TRUE.equals(alarm.QRcode) ? StopScannerQR.class
                : Boolean.TRUE.equals(alarm.tagNFC) ? StopScannerNFC.class : SvegliaDialog.class);

        // imposta i parametri nell'intent della finestra di dialogo
        intentoSvegliaDialog.putExtra("minutiOriginale", originalMinutes);
        intentoSvegliaDialog.putExtra("oraOriginale", originalHour);
        intentoSvegliaDialog.putExtra("sveglia", alarm);
        intentoSvegliaDialog.putExtra("notifica", notificationShown);

        // NEW_TASK is needed to start an activity from a service context, and NO_HISTORY keeps the
        // stop screen out of the back stack once it is left.
        intentoSvegliaDialog.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Combined with NEW_TASK, this clears any existing task before the stop screen opens.
            intentoSvegliaDialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (previousNotification == true)
            notificationShown = 1;
        else
            notificationShown = 0;

        // crea il PendingIntent utilizzato per l'attivazione sull'evento click su notifica
        mPendingIntent = PendingIntent.getActivity(this, 123,
                intentoSvegliaDialog, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder.setContentIntent(mPendingIntent);
        // Uses the same id 123 as startForeground, so this updates the foreground notification
        // instead of adding a second one.
        notificationManager.notify(123, notificationBuilder.build());

        // Only below API 21 is the system's alarm-changed broadcast sent, with alarmSet true.
        if (Build.VERSION.SDK_INT < 21) {

            broadcastAlarmChanged(true);
        }
    }

    public void broadcastAlarmChanged(boolean set) {

        Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
        intent.putExtra("alarmSet", set);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // METODO PER CREARE UNA NOTIFICA DI LANCIO DELL'APP
        String channelId = "";

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        try {

            // Clears this app's earlier notifications, and any failure is only logged.
            notificationManager.cancelAll();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        // crea canali for API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canale
            channelId = "my_channel_10";
            CharSequence channelName = getString(R.string.app_name);
            // Low importance keeps the notification silent; the sound comes from the player. The
            // HIGH priority set on the builder affects only versions before channels existed.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.titoloNotification));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.icona_sveglia_menu);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);

        // Makes the service foreground with id 123, the same id that showAlarmNotification() later
        // updates.
        startForeground(123, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        mediaPlayer.release();
        // Drops a pending loop restart so it cannot call start() on the released player.
        handler.removeCallbacks(resumeRunnable);
    }

    // procedura di inizio associata all'esecuzione del servizio
    @Override
    public void onStart( Intent intent, int startId ) {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The alarm stream is set before any data source, as MediaPlayer requires.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

        Context app = getApplicationContext();

        try {

            ringtonePath = intent.getStringExtra("percorsoFile");

            // A null or empty extra falls back to the default ringtone path from resources.
            if (ringtonePath == null || ringtonePath.equals("")) {

                ringtonePath = getString(R.string.suoneria_path_predefinito);
            }

            // Both values default to 0 when the extra is missing.
            originalHour = intent.getIntExtra("oraOriginale", 0);
            originalMinutes = intent.getIntExtra("minutiOriginale", 0);
            alarm = (Sveglia) intent.getSerializableExtra("sveglia");

        } catch (NullPointerException ne) {

            // Reached when the intent is null: the default ringtone is used, and the hour, minutes
            // and alarm keep their previous values.
            ringtonePath = getString(R.string.suoneria_path_predefinito);
        }

        // lanciare la notifica e la suoneria
        showAlarmNotification();

        playRingtone(ringtonePath);
    }
}
