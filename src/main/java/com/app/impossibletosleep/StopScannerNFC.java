/*
 * Rings an alarm on a screen shown over the lock screen, which is meant to be stopped by scanning
 * an NFC tag while the screen is in the foreground. onCreate reads the Sveglia and snooze state
 * from the intent, starts vibration according to the preferences, ramps up the alarm stream
 * volume, starts a timeout thread, registers a call listener and prepares NFC foreground dispatch,
 * which onResume enables. A tag leads to onNewIntent and then dismissAlarm. The timeout snoozes,
 * finishes, or dismisses after ten snoozes, and a phone call always snoozes. Dismissal and snooze
 * end with the same teardown of handler callback, threads, wake lock, vibration and call listener,
 * and then reopen MainAlarmActivity. Without an NFC adapter, onResume leaves through exitToMain.
 */
package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.app.NotificationCompat;

import app.alarm.ThemeSwitcher;
import app.alarm.AlarmRepository;
import app.alarm.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity per lo spegnimento della sveglia tramite scansione di un tag NFC
 */
@SuppressLint("NewApi")
public class StopScannerNFC extends AppCompatActivity {

    // Dichiarazione shared preferences
    public SharedPreferences preferences;

    /**
     * Rebuilt on every showNotification call. The notification is always posted under id 123.
     */
    public NotificationCompat.Builder notificationBuilder;

    // Dichiarazione classi necessarie
    public AlarmScheduler alarmScheduler = new AlarmScheduler();
    public AlarmRepository alarmDatabase = new AlarmRepository();
    /**
     * Replaced in onCreate by the intent's "sveglia" extra, or by a new default Sveglia when that
     * extra is absent.
     */
    public Sveglia alarm = new Sveglia();

    // Dichiarazione variabili
    public int stopDuration;
    /**
     * Comes from "tipoSveglia". 0 means no vibration, any other value vibrates, and 1 also stops
     * MPlayerService.
     */
    public int alarmType;
    /**
     * Starts at a quarter of alarm.volume and grows by one on each step of volumeRunnable.
     */
    public int currentVolume;
    /**
     * originalHour and originalMinutes hold the alarm's stored time. They come from the intent and
     * are reloaded from the database before a snooze is scheduled or cancelled.
     */
    public int originalHour;
    public int originalMinutes;
    /**
     * The minute is the current minute plus the snooze length, with no carry into the hour, so it
     * can exceed 59.
     */
    public int snoozeEndHour;
    public int snoozeEndMinute;
    /**
     * Comes from "posticipa" (default 3) and is used only when the alarm's own posticipa is 0.
     */
    public int snoozeDuration;
    /**
     * Comes from the "notifica" extra. A value of 1 makes the timeout finish this screen instead
     * of snoozing again.
     */
    public int notificationFlag;
    /**
     * Played with repeat index 0, so it loops: no delay, 500 ms on, 500 ms off, 500 ms on, 2000 ms
     * off.
     */
    public long[] vibratePattern = {0, 500, 500, 500, 2000};
    /**
     * Comes from the "numeroPosticipa" extra. snoozeAlarm increments it, and the timeout dismisses
     * once it reaches 10.
     */
    public int snoozeCount = 0;
    /**
     * Set after snoozeAlarm schedules a snooze. Either this flag or a non-zero snoozeCount makes
     * dismissAlarm cancel the pending snooze.
     */
    public boolean snoozeScheduled = false;

    public int activeAlarmCount = 0;
    /**
     * Type 1 builds a notification that reopens this screen; type 2 builds one that opens
     * MainAlarmActivity.
     */
    public int notificationType = 1;
    /**
     * Comes from the "notifica" preference. Every showNotification call in this class is skipped
     * when it is false.
     */
    public boolean notifyEnabled=false;

    // Oggetti per la gestione del volume
    public Handler handler;
    /**
     * Reposts itself every second on handler while the stream is below alarm.volume. Each teardown
     * path removes it.
     */
    public Runnable volumeRunnable;
    public AudioManager audioManager;

    // Oggetti servizi di sistema
    public Vibrator vibrator;
    public NotificationManager notificationManager;
    public TelephonyManager telephonyManager;
    public PhoneStateListener callStateListener;

    public Toolbar toolbar;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    // Oggetti NFC
    public NfcAdapter nfcAdapter;
    /**
     * nfcIntentFilters and nfcPendingIntent are created only when the device has an NFC adapter.
     */
    public IntentFilter[] nfcIntentFilters;
    public PendingIntent nfcPendingIntent;

    // Threads principali
    public Thread timeoutThread;
    public Thread flashThread;
    public Thread alarmThread;


    /**
     * Tears down the ringing state and returns to MainAlarmActivity without changing stored
     * alarms. dismissAlarm ends here, and onResume calls it directly when there is no NFC adapter.
     */
    @SuppressLint("InlinedApi")
    public void  exitToMain(){
        // Rimuovo la chiamata di aumento del volume se scaduta
        try {
            // A null object in this block throws, and the catch ignores it, which skips the
            // remaining steps of the block.
            handler.removeCallbacks(volumeRunnable);
            timeoutThread.interrupt();
            alarmThread.interrupt();
            if(alarm.torcia!= true){
                flashThread.interrupt();
            }
            }
        catch (NullPointerException e){
        }

        // Release Wakelock
        if(wakeLock.isHeld()){
            // Releasing a wake lock that is not held throws, so isHeld is checked first.
            wakeLock.release();
        }

        // The vibrator is obtained in onCreate only when alarmType is not 0.
        if(alarmType!=0){
            try {
                vibrator.cancel();
            }
            catch (NullPointerException e){
            }
        }

        // Unregistered before finishing so a later call does not run snoozeAlarm for a closed
        // screen.
        telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_NONE);

        finish();

        Intent i = new Intent(getApplicationContext(), MainAlarmActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Removes notification 123, then counts alarms through countColored. With more than one, it
     * posts the list notification when notifications are enabled. Below Lollipop it first
     * broadcasts alarmSet false and then true again only when more than one remains; for example,
     * a count of 1 leaves no notification and only the false broadcast.
     */
    public void refreshSnoozeState() {
        // Invio broadcast di aggiornamento stato sveglie
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            sendAlarmChanged(false);
        }
        notificationManager.cancel(123);

        activeAlarmCount = alarmDatabase.countColored(getApplicationContext());

        if(activeAlarmCount>1){
            notificationType=2;
            if(notifyEnabled){
            showNotification(notificationType);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                sendAlarmChanged(true);
            }
        }
    }

    /**
     * Defaults are 3 minutes before the timeout, vibration type 0 and a 3-minute snooze. This must
     * run before the timeout thread starts, since that thread reads stopDuration.
     */
    public final void loadPreferences(){
        // Caricamento shared preferences
        stopDuration = preferences.getInt("tempoStop",3);
        alarmType = preferences.getInt("tipoSveglia", 0);
        snoozeDuration = preferences.getInt("posticipa",3);
    }

    /**
     * Clears all of the app's notifications, then posts one under id 123. FLAG_CANCEL_CURRENT with
     * request code 123 replaces any earlier PendingIntent, so the new extras take effect.
     */
    @SuppressLint("InlinedApi")
    public final void showNotification(int type){
        // Rimuovo le notifiche
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent;
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(getString(R.string.titoloNotification));
        notificationBuilder.setContentText(getString(R.string.titoloNotification));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.icona_sveglia_menu);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the notification is ongoing and cannot be swiped away.
            notificationBuilder.setOngoing(true);
        }

        if (type == 1) {
            // The intent always carries notifica 1. If the field was not already 1, it is set to 0
            // afterwards; for example 0 → extra 1 → field 0, so the current screen's timeout keeps
            // snoozing.
            boolean flagWasUnset = notificationFlag != 1;
            if(flagWasUnset){
                notificationFlag = 1;
            }
            else{
                notificationFlag = 1;
            }
            // Type 1 reopens this screen with the original time, alarm and snooze count, so a tag
            // scanned there cancels the pending snooze. With notifica = 1, the timeout there
            // finishes instead of snoozing again. Any other type opens MainAlarmActivity.
            intent = new Intent(getApplicationContext(), StopScannerNFC.class);
            intent.putExtra("minutiOriginale", originalMinutes);
            intent.putExtra("oraOriginale", originalHour);
            intent.putExtra("sveglia", alarm);
            intent.putExtra("notifica", notificationFlag);
            intent.putExtra("numeroPosticipa", snoozeCount);
            // NEW_TASK with MULTIPLE_TASK starts a separate instance from the application context
            // instead of reusing an existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if(flagWasUnset){
                notificationFlag = 0;
            }
        } else {
            intent = new Intent(getApplicationContext(), MainAlarmActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Codice per mostrare lista sveglie al tocco della notifica
        PendingIntent contentIntent = PendingIntent.getActivity(this, 123, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        // From Android 8.0 a notification needs a channel, so the low-importance channel
        // "my_channel_10" is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            CharSequence name = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_10", name, importance);
            notificationBuilder.setChannelId("my_channel_10");
            notificationBuilder.build();
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Aggiornamento notifica
        notificationManager.notify(123, notificationBuilder.build());
        // Invio broadcast per cambiamento stato sveglia (disattivata/attivata)
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            sendAlarmChanged(true);
        }
    }

    /**
     * Uses alarm.posticipa, first replacing 0 with the preference value on the alarm object
     * itself. For example, at 7:58 with a 5-minute snooze the result is hour 7, minute 63, which
     * is passed unchanged to loadAlarm and snoozeOnce.
     */
    public void  computeSnoozeTime(){
        if(alarm.posticipa==0) {
            alarm.posticipa = snoozeDuration;
        }
        Calendar calendar = Calendar.getInstance();
        snoozeEndHour = calendar.get(Calendar.HOUR_OF_DAY);
        snoozeEndMinute = calendar.get(Calendar.MINUTE)+alarm.posticipa;
    }

    /**
     * Needs setContentView to have run first, because the toolbar is looked up in layout_stop_nfc.
     */
    public final void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.icona_sveglia_menu);
        setSupportActionBar(toolbar);
    }

    /**
     * Cancels and reschedules every alarm whose colore is 1, using request code 1234567 for all of
     * them. Each PendingIntent also carries the alarm id as its data URI, which keeps them
     * distinct despite the shared code. dismissAlarm calls this only for alarm id 1000.
     */
    public final void rescheduleAlarms(){
        // Recupero dati sveglia esistente
        ArrayList<Sveglia> svegliee = new ArrayList<Sveglia>();
        svegliee.clear();

        // Carico lista sveglie
        svegliee = alarmDatabase.getAllAlarms(getApplicationContext());

        for(int i=0;i<svegliee.size();i++){
            if(svegliee.get(i).colore==1){
                Calendar calendar = Calendar.getInstance();
                int savedHour = calendar.get(Calendar.HOUR_OF_DAY);
                int savedMinutes = calendar.get(Calendar.MINUTE);
                // An alarm set to the current minute is moved 2 minutes earlier and saved, e.g.
                // 7:30 at 7:30 becomes 7:28, and 8:00 becomes 7:58.
                if(svegliee.get(i).ora==savedHour&&svegliee.get(i).minuti==savedMinutes){
                    // modifico ora attuale - 2 minuti
                    calendar.add(Calendar.MINUTE, -2);
                    svegliee.get(i).ora=calendar.get(Calendar.HOUR_OF_DAY);
                    svegliee.get(i).minuti=calendar.get(Calendar.MINUTE);
                    // Saved before scheduling so the database and the scheduled time agree.
                    alarmDatabase.updateTime(getApplicationContext(),svegliee.get(i).id, svegliee.get(i).ora, svegliee.get(i).minuti);
                }
                AlarmManager am1 = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                Intent i1 = new Intent(getApplicationContext(), AlarmReceiver.class);
                i1.setData(Uri.parse(Integer.toString(svegliee.get(i).id)));
                // Built the same way as in dismissAlarm, so both cancel the same PendingIntent for
                // a given id.
                PendingIntent pi1 = PendingIntent.getBroadcast(this, 1234567, i1, 0);
                am1.cancel(pi1);
                alarmScheduler.loadAlarm(getApplicationContext(),svegliee.get(i).ora, svegliee.get(i).minuti);
                alarmScheduler.scheduleAlarm(getApplicationContext(),svegliee.get(i), 1234567, 1);
            }
        }
    }

    /**
     * Broadcasts the system ALARM_CHANGED action with the alarmSet flag. Every caller here sends
     * it only below Lollipop.
     */
    public void sendAlarmChanged(boolean alarmSet) {
        // Invio broadcast di cambiamento stato ad altre applicazioni
        Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
        intent.putExtra("alarmSet", alarmSet);
        sendBroadcast(intent);
    }

    /**
     * Ends the alarm: stops the player, cancels a pending snooze, updates notifications and the
     * svegliaAttiva flag, then leaves through exitToMain. Reached from an NFC tag or the timeout
     * after 10 snoozes.
     */
    public void dismissAlarm(){
        stopService(new Intent(getApplicationContext(), MPlayerService.class));
        // A snooze may be pending when one was scheduled here or when the screen was opened with a
        // snooze count. The original time is reloaded, with index 0 as the hour and index 1 as the
        // minute.
        if (snoozeScheduled||snoozeCount !=0) {
            int[] alarmTime = alarmDatabase.getAlarmTime(getApplicationContext(), alarm.id);
            originalHour = alarmTime[0];
            originalMinutes = alarmTime[1];
            // Tolgo eventuali allarmi in corso (posticipi)
            AlarmManager am1 = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            Intent i1 = new Intent(getApplicationContext(), AlarmReceiver.class);
            i1.setData(Uri.parse(Integer.toString(alarm.id)));
            PendingIntent pi1 = PendingIntent.getBroadcast(this, 1234567, i1, 0);
            am1.cancel(pi1);
            snoozeScheduled = false;
            // Attivo allarmi ripetuti su altri giorni durante posticipo
            if (alarm.ripetiGiorniSett != null && alarm.ripetiGiorniSett.equals("") != true) {
                // A null repeat string skips this call but still takes the else branch below, like
                // a repeating alarm.
                alarmScheduler.loadAlarm(getApplicationContext(),originalHour, originalMinutes);
                alarmScheduler.snoozeRepeating(getApplicationContext(), alarm, originalHour, originalMinutes, snoozeCount, 1234567);
            }
        }
        // Refresh notifica
        refreshSnoozeState();

        // Caso sveglia non ripetuta
        if (alarm.ripetiGiorniSett != null && alarm.ripetiGiorniSett.equals("")) {
            // Only an empty repeat string marks a one-shot alarm, which is disabled in the
            // database.
            alarmDatabase.disableAlarm(getApplicationContext(), alarm.id);
        } else {
            // Riattiva notifica (sveglie ripetute)
            notificationType = 2;
            // This runs after refreshSnoozeState, which may already have posted the same
            // notification.
            if(notifyEnabled){
            showNotification(notificationType);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                sendAlarmChanged(true);
            }
        }
        if (alarm.id == 1000) {
            // Riattivo sveglia di ripristino
            rescheduleAlarms();
        }
        // svegliaAttiva is cleared with a synchronous commit before leaving.
        preferences = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("svegliaAttiva", false);
        editor.commit();
        // Chiudo l'activity
        exitToMain();
    }

    /**
     * Counts the snooze, stops the player and schedules a one-shot ring at computeSnoozeTime's
     * result with request code 1234567. It then tears down the same way exitToMain does. Reached
     * from the timeout thread and the call listener.
     */
    @SuppressLint("InlinedApi")
    public void snoozeAlarm(){
        // Incremented first so the scheduled snooze and the notification carry the new count, e.g.
        // 0 → 1.
        snoozeCount++;
        stopService(new Intent(getApplicationContext(), MPlayerService.class));
        int[] alarmTime = alarmDatabase.getAlarmTime(getApplicationContext(), alarm.id);
        originalHour = alarmTime[0];
        originalMinutes = alarmTime[1];
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationType=1;
        if(notifyEnabled){
        showNotification(notificationType);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            sendAlarmChanged(true);
        }
        computeSnoozeTime();
        alarmScheduler.loadAlarm(getApplicationContext(),snoozeEndHour, snoozeEndMinute);
        alarmScheduler.snoozeOnce(getApplicationContext(), alarm, snoozeEndHour, snoozeEndMinute, originalHour, originalMinutes, snoozeCount, 1234567);
        snoozeScheduled=true;
        // Rimuovo la chiamata di aumento del volume se scaduta
        try {
            handler.removeCallbacks(volumeRunnable);
            timeoutThread.interrupt();
            alarmThread.interrupt();
            if(alarm.torcia != true){
                flashThread.interrupt();
            }
        }
        catch (NullPointerException e){
        }

        // Release Wakelock
        if(wakeLock.isHeld()){
            wakeLock.release();
        }

        if(alarmType!=0){
            try {
                vibrator.cancel();
            }
            catch (NullPointerException e){
            }
        }

        // Removing the listener keeps a later call from snoozing again after this screen closes.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        finish();

        Intent i = new Intent(getApplicationContext(), MainAlarmActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tema stopScreen
        preferences = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE);
        ThemeSwitcher.applyTheme(this,preferences.getInt("theme", 5));
        // Gates every showNotification call in this activity.
        notifyEnabled = preferences.getBoolean("notifica", false);

        setContentView(R.layout.layout_stop_nfc);
        // Toolbar
        setupToolbar();

        // Wakelock e schermo acceso sopra il blocco
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock turns the screen on and has no timeout. It is released in exitToMain,
        // snoozeAlarm and onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "mytag: INFO");
        wakeLock.acquire();
        // Lets the window appear above the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Recupero dati sveglia
        Intent intent = getIntent();
        // Each extra defaults to 0 when absent. A type 1 notification intent supplies all of them.
        notificationFlag = intent.getIntExtra("notifica",0);
        originalHour = intent.getIntExtra("oraOriginale",0);
        originalMinutes = intent.getIntExtra("minutiOriginale",0);
        alarm = (Sveglia) intent.getSerializableExtra("sveglia");
        snoozeCount = intent.getIntExtra("numeroPosticipa",0);

        if (alarm == null) {
            // Creo una sveglia generica
            alarm = new Sveglia();
        }

        notificationType =1;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creazione oggetti per servizi
        loadPreferences();
        // Type 0 gives no vibration. Type 1 vibrates and stops MPlayerService, and other non-zero
        // values vibrate without stopping it.
        if (alarmType != 0) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, 0);
            if (alarmType == 1) {
                stopService(new Intent(getApplicationContext(), MPlayerService.class));
            }
        }
            // Audio manager per la gestione del volume
        currentVolume = ((alarm.volume)/4);
        // currentVolume is alarm.volume / 4 with integer division, e.g. 10 → 2 and 3 → 0.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
        handler = new Handler();
        if (volumeRunnable == null) {
            volumeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each step sets the stream to currentVolume. While the stream is below
                    // alarm.volume, the step sets it again with a post-increment and reposts
                    // itself after 1 s. With alarm.volume 8 the stream goes 2, 3, … 8; at 8 the
                    // check fails and the ramp stops.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                        if (alarm.volume > audioManager.getStreamVolume(AudioManager.STREAM_ALARM)) {
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume++, 0);
                            if (handler != null)
                            handler.postDelayed(volumeRunnable, 1000);
                    }
                }
            };
            handler.post(volumeRunnable);
        }
        else{
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.volume, 0);
        }

        // Timer scadenza (3 minuti se non impostato)
        timeoutThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Sleep in base alla durata impostata nelle SharedPreferences
                    if (stopDuration>0) {
                        // stopDuration is in minutes, e.g. 3 → 180000 ms. A value of 0 or below
                        // also falls back to 180000 ms.
                        sleep((stopDuration * 60 * 1000));
                    } else {
                        sleep(180000);
                    }
                    // A count of 9 still snoozes; a count of 10 or more dismisses instead.
                    if (snoozeCount < 10) {
                        snoozeScheduled = false;
                        // Caso solo posticipo, no stop
                        if(notificationFlag!=1){
                            snoozeAlarm();
                        }
                        else{
                            finish();
                        }
                    } else {
                        // Caso rimozione completa da lista, no posticipo
                        notificationFlag = 1;
                        dismissAlarm();
                    }
                } catch (InterruptedException e) {
                    // An interrupt from a teardown path lands here and ends the thread without
                    // snoozing or dismissing.
                    e.printStackTrace();
                }
            }
        };
        timeoutThread.start();

        // Listener per fermare il servizio di allarme se si riceve una chiamata
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Both an incoming and an active call snooze the alarm, so it rings again after the
                // call.
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        snoozeAlarm();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        snoozeAlarm();
                        break;
                    default:
                        break;
                }
            }
        };
        // Registrazione del listener
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Codice per controllo NFC e assegnazione variabili

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Without an adapter nothing is prepared, and onResume then leaves through exitToMain.
        if (nfcAdapter != null) {
            // SINGLE_TOP reuses this running instance, so a discovered tag arrives in onNewIntent
            // instead of creating a new screen.
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            nfcIntentFilters = new IntentFilter[]{filter};
        }
    }

    /**
     * Same teardown as exitToMain, but without starting another activity. Here the vibrator is
     * null-checked instead of relying on a catch.
     */
    @Override
    public void onDestroy() {
        // Rimuovo la chiamata di aumento del volume se scaduta
        try {
            handler.removeCallbacks(volumeRunnable);
            timeoutThread.interrupt();
            alarmThread.interrupt();
            if(alarm.torcia !=true){
                flashThread.interrupt();
            }
        }
        catch (NullPointerException e){
        }
        if(wakeLock.isHeld()){
            wakeLock.release();
        }
        if(vibrator != null){
            vibrator.cancel();
        }
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // Chiudo l'activity
        finish();
        super.onDestroy();
    }


    /**
     * Returning true marks every key event delivered here as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disattivo i tasti
        return true;
    }

    /**
     * Foreground dispatch delivers a discovered tag here, and any such intent dismisses the alarm.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Recupero il tag nfc dall'intent attivato
        Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        //Elimino quindi la sveglia
        dismissAlarm();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // enableForegroundDispatch has to be called while the activity is in the foreground, so it
        // is renewed on each resume.
        super.onResume();
        //Activazione della lettura nfc solo in foreground
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, null);
        else
            //Se il dispositivo non supporta nfc rimando l'utente alla lista sveglie
            exitToMain();
    }

    /**
     * The empty body keeps Back from finishing this screen.
     */
    @Override
    public void onBackPressed() {
        // Disattivo il tasto "back"
    }
}
