/*
 * Drives the ringing side under Robolectric: alarms scheduled through AlarmScheduler are fired
 * through ShadowAlarmManager, AlarmReceiver opens a stop screen and starts MPlayerService, and the
 * tests snooze, stop, place a phone call or send a boot broadcast. The application's shadow keeps
 * started activities and started and stopped services in order, and each getNext call removes one,
 * so every test must take them in the order the app produced them. State passes between steps
 * through the "Impostazioni_impossible" preferences, the colore value AlarmRepository stores,
 * notification 123 and the registrations receiverAlarms() returns keyed by alarm id.
 */
package com.app.impossibletosleep;

import static com.app.impossibletosleep.JobSteps.receiverAlarms;
import static com.app.impossibletosleep.JobSteps.tomorrowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import app.alarm.AlarmRepository;
import app.alarm.AlarmScheduler;
import app.alarm.SnoozeFragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

/** An alarm fires, rings, is snoozed or stopped; boot schedules the alarms again. */
@RunWith(RobolectricTestRunner.class)
public class RingingJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the system services, taken once per test instance and shared by the helpers.
     */
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    SharedPreferences prefs = app.getSharedPreferences("Impostazioni_impossible", 0);

    /** An active alarm at 7:15. */
    Sveglia alarm(int id, String days) {
        Sveglia s = new Sveglia();
        // days holds Calendar DAY_OF_WEEK digits, for example "246" for Monday, Wednesday and
        // Friday; "" is a one-shot alarm.
        s.id = id; s.ora = 7; s.minuti = 15; s.colore = 1; s.ripetiGiorniSett = days;
        return s;
    }

    Sveglia save(Sveglia s) {
        new AlarmRepository().insertAlarm(app, s);
        // Returns the same object so calls can be chained, as in schedule(save(...)).
        return s;
    }

    int colour(int id) {
        // Scans every stored alarm; -1 means the id is not stored, so it cannot be confused with 0
        // (off) or 1 (on).
        for (Sveglia s : new AlarmRepository().getAllAlarms(app))
            if (s.id == id) return s.colore;
        return -1;
    }

    /** Scheduled as the list does when an alarm is saved or switched on. */
    void schedule(Sveglia s) {
        AlarmScheduler scheduler = new AlarmScheduler();
        // loadAlarm gets the hour and minute before scheduleAlarm registers the alarm; afterwards
        // receiverAlarms() holds an entry under s.id.
        scheduler.loadAlarm(app, s.ora, s.minuti);
        scheduler.scheduleAlarm(app, s, 1234567, 1);
    }

    /** AlarmManager fires the alarm's AlarmReceiver broadcast; gives the stop screen it opens. */
    Intent fire(int id) {
        // The id must be registered, since get() gives null otherwise; idling runs the work the
        // receiver posts to the main thread.
        alarms.fireAlarm(receiverAlarms().get(id));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver starts no screen, which the phone-call test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    void assertStopped(SvegliaDialog d) {
        // getBoolean defaults to true, so a missing "svegliaAttiva" key fails the check instead of
        // passing it.
        assertTrue(d.isFinishing());
        assertEquals(MPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainAlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("svegliaAttiva", true));
    }

    @Test
    public void firedAlarmOpensTheStopScreenOfItsKindPlaysItsToneAndGetsItsNextDay() throws Exception {
        Sveglia daily = alarm(3, "1234567"), qr = alarm(4, ""), nfc = alarm(5, "");
        daily.percorsoFile = "audio/tono04.wav";
        qr.QRcode = true;
        nfc.tagNFC = true;
        // The every-day alarm has its own tone; qr and nfc are one-shot alarms flagged for the QR
        // and NFC stop screens.
        schedule(save(daily)); schedule(save(qr)); schedule(save(nfc));

        Intent screen = fire(3);
        assertEquals(SvegliaDialog.class.getName(), screen.getComponent().getClassName());
        assertEquals(3, ((Sveglia) screen.getSerializableExtra("sveglia")).id);
        assertTrue(prefs.getBoolean("svegliaAttiva", false));
        // Once fired, the every-day alarm is already registered again for 7:15 on the next day.
        assertEquals(tomorrowAt(7, 15), receiverAlarms().get(3).triggerAtTime);

        // the player knows the bundled tone only by where it lies in the app's package
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        // The tone's offset within the package; with the transform above, the service's data
        // source becomes "apk@" plus this offset.
        long tone = app.getAssets().openFd("audio/tono04.wav").getStartOffset();
        // Registers a 1000 ms duration for exactly that source, so the shadow player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("apk@" + tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric does not run started services on its own, so the service is built here from
        // the intent fire(3) recorded.
        Intent started = shadowOf(app).getNextStartedService();
        MPlayerService player = Robolectric.buildService(MPlayerService.class, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.mediaPlayer.isPlaying());
        // The service posts notification 123, and its content intent opens the screen that belongs
        // to the alarm.
        Notification shown = notifications.getNotification(123);
        assertEquals(SvegliaDialog.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals(StopScannerQR.class.getName(), fire(4).getComponent().getClassName());
        // A second service built for the QR alarm replaces notification 123, which then points to
        // StopScannerQR.
        Robolectric.buildService(MPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shown = notifications.getNotification(123);
        assertEquals(StopScannerQR.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(StopScannerNFC.class.getName(), fire(5).getComponent().getClassName());
        // The one-shot QR alarm is not registered again after firing.
        assertNull(receiverAlarms().get(4));
    }

    @Test
    public void snoozeRingsAgainAfterItsMinutesAndStopOnTheSnoozedScreenSwitchesTheOneShotAlarmOff() {
        Sveglia once = alarm(6, "");
        // A snooze of 5 minutes, which the trigger-time bounds below are built from.
        once.posticipa = 5;
        schedule(save(once));
        SvegliaDialog ringing = Robolectric.buildActivity(SvegliaDialog.class, fire(6)).setup().get();
        // Taken before the click; the trigger must be more than 4 minutes after it and at most 5
        // minutes after now, so rounding to whole minutes is accepted.
        long before = System.currentTimeMillis();
        ringing.findViewById(R.id.buttonPosticipa).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long at = receiverAlarms().get(6).triggerAtTime;
        assertTrue(at > before + 4 * 60000 && at <= System.currentTimeMillis() + 5 * 60000);
        Calendar until = Calendar.getInstance();
        until.setTimeInMillis(at);
        // The label is the string resource, then the hour without padding and two-digit minutes,
        // e.g. "7:05".
        assertEquals(app.getString(R.string.testo_posicipa) + " " + until.get(Calendar.HOUR_OF_DAY) + ":"
                        + String.format("%02d", until.get(Calendar.MINUTE)),
                ((TextView) ringing.findViewById(R.id.textPosticipa)).getText().toString());
        // Snoozing also stops the player service.
        assertEquals(MPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        Intent again = fire(6);
        // The second firing carries the count of snoozes so far, here 1.
        assertEquals(1, again.getIntExtra("numeroPosticipa", 0));
        SvegliaDialog d = Robolectric.buildActivity(SvegliaDialog.class, again).setup().get();
        d.findViewById(R.id.buttonPosticipa).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).getNextStoppedService();   // the snooze's
        // The second snooze registered the alarm again, so Stop has a registration to remove.
        assertNotNull(receiverAlarms().get(6));
        d.findViewById(R.id.buttonStopSveglia).performClick();   // the snoozed screen's Stop
        assertStopped(d);
        // Stopping a one-shot alarm drops its registration and stores colore 0.
        assertNull(receiverAlarms().get(6));
        assertEquals(0, colour(6));
    }

    @Test
    public void ringingTimeoutSnoozesUntilTheTenthSnoozeThenStops() throws Exception {
        prefs.edit().putInt("tempoStop", 1).commit();   // the shortest timeout: one real minute
        // Built straight at 9 and 10 snoozes; only the screen at 10 is expected to stop instead of
        // snoozing.
        SvegliaDialog ninth = ringing(save(alarm(9, "")), 9), tenth = ringing(save(alarm(10, "")), 10);
        // Real sleeps, up to 700 times 100 ms or 70 seconds, enough for the one-minute timeout; it
        // stops once the tenth screen has finished and alarm 9 is registered again.
        for (int i = 0; i < 700 && !(tenth.isFinishing() && receiverAlarms().get(9) != null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertStopped(tenth);
        assertEquals(0, colour(10));
        assertFalse(ninth.isFinishing());
        // The ninth screen snoozed instead: it stays open showing SnoozeFragment.
        assertTrue(ninth.getSupportFragmentManager().findFragmentById(R.id.spazioFragment) instanceof SnoozeFragment);
        // The snoozed alarm 9 carries its count, now 10, inside the "bundle" extra of its
        // registered intent.
        assertEquals(10, shadowOf(receiverAlarms().get(9).operation).getSavedIntent().getBundleExtra("bundle").getSerializable("numeroPosticipa"));
    }

    @Test
    public void aBroadcastForAnAlarmNoLongerStoredRingsWithTheDefaultTone() {
        // Id 42 was never stored, yet the receiver still opens the ringing screen and starts the
        // player with the default tone's path.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("idSveglia", 42));
        assertEquals(SvegliaDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.suoneria_path_predefinito), shadowOf(app).getNextStartedService().getStringExtra("percorsoFile"));
    }

    @Test
    public void aRepeatingAlarmDuringACallRingsThreeMinutesLaterThenGetsItsNextDay() {
        schedule(save(alarm(11, "1234567")));
        // An off-hook call is active, so firing opens no screen.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        long before = System.currentTimeMillis();
        assertNull(fire(11));
        long at = receiverAlarms().get(11).triggerAtTime;
        // Instead the alarm is registered about 3 minutes later: after before plus 2 minutes and
        // at most 3 minutes after now.
        assertTrue(at > before + 2 * 60000 && at <= System.currentTimeMillis() + 3 * 60000);

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the phone idle the delayed firing rings normally and the alarm gets its next day.
        assertEquals(11, ((Sveglia) fire(11).getSerializableExtra("sveglia")).id);
        assertEquals(tomorrowAt(7, 15), receiverAlarms().get(11).triggerAtTime);
    }

    SvegliaDialog ringing(Sveglia s, int snoozes) {
        // Opens the ringing screen directly with a chosen snooze count, without going through the
        // receiver.
        Intent intent = new Intent(app, SvegliaDialog.class).putExtra("sveglia", s).putExtra("numeroPosticipa", snoozes);
        return Robolectric.buildActivity(SvegliaDialog.class, intent).setup().get();
    }

    @Test
    public void bootSchedulesEveryActiveAlarmAgainAndShowsTheNotification() {
        save(alarm(7, "246"));
        Sveglia off = alarm(8, "");
        // colore 0 marks the alarm as off, so boot must not schedule it.
        off.colore = 0;
        save(off);
        // With "notifica" on, boot is expected to post notification 123.
        prefs.edit().putBoolean("notifica", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs delivery of the broadcast to the receivers the app declares.
        shadowOf(Looper.getMainLooper()).idle();

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(receiverAlarms().get(7).triggerAtTime);
        assertTrue(at.after(Calendar.getInstance()));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // The next trigger is 7:15 on one of the alarm's days, e.g. DAY_OF_WEEK 4, a Wednesday, is
        // in "246".
        assertTrue("246".contains(Integer.toString(at.get(Calendar.DAY_OF_WEEK))));
        assertNull(receiverAlarms().get(8));
        assertNotNull(notifications.getNotification(123));
    }

    /**
     * The three stop screens, handled in this order by both loops below.
     */
    static final Class<?>[] SCREENS = {SvegliaDialog.class, StopScannerQR.class, StopScannerNFC.class};
    void call() {
        // A call that rings and then ends, with no off-hook state in between.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** The user ends the alarm: Stop, the associated QR code scanned, or an NFC tag. */
    void stop(ActivityController<? extends Activity> screen) {
        Activity a = screen.get();
        // StopScannerQR is answered through the scan it started for a result, which must be
        // pending, or getNextStartedActivityForResult gives null; the scan result is the app's own
        // QR string.
        if (a instanceof StopScannerQR)
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", app.getString(R.string.stringa_qr_code)));
        else if (a instanceof StopScannerNFC)
            screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        else a.findViewById(R.id.buttonStopSveglia).performClick();
    }

    @Test
    public void aCallSnoozesTheRingingAlarmAndTheScreenReopenedFromTheSnoozeNotificationEndsIt() {
        prefs.edit().putBoolean("notifica", true).commit();
        // Reports NFC as present, so StopScannerNFC is set up for the tag check.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        for (int i = 0; i < SCREENS.length; i++) {
            Class<? extends Activity> screen = SCREENS[i].asSubclass(Activity.class);
            // Ids 20, 21 and 22, one per screen, so the registrations of the three rounds never
            // mix.
            Sveglia once = save(alarm(20 + i, ""));
            Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("sveglia", once)).setup();
            // A call while the screen is open snoozes the alarm: it is registered again and stays
            // on.
            call();
            assertNotNull(screen.getName(), receiverAlarms().get(once.id));   // it rings again after the call
            assertEquals(1, colour(once.id));
            Notification snoozed = notifications.getNotification(123);
            // The snooze notification's content intent rebuilds the same screen class, and
            // stopping there ends the alarm and stores colore 0.
            ActivityController<? extends Activity> reopened = Robolectric.buildActivity(screen, shadowOf(snoozed.contentIntent).getSavedIntent()).setup();
            stop(reopened);
            assertTrue(reopened.get().isFinishing());
            assertNull(screen.getName(), receiverAlarms().get(once.id));
            assertEquals(0, colour(once.id));
        }
    }

    @Test
    public void aScreenReopenedFromTheNotificationStopsVibratingAndListeningAndLetsTheScreenOffWhenItCloses() {
        prefs.edit().putInt("tipoSveglia", 1).commit();   // vibration only
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        for (Class<?> type : SCREENS) {
            Class<? extends Activity> screen = type.asSubclass(Activity.class);
            ActivityController<? extends Activity> reopened = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("sveglia", alarm(24, "")).putExtra("notifica", 1)).setup();
            // The wake lock the screen took during setup, checked again after the screen is
            // destroyed.
            PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
            assertTrue(shadowOf(vibrator).isVibrating());
            reopened.pause().stop().destroy();   // its timeout finished it, or the phone was turned
            assertFalse(screen.getName(), shadowOf(vibrator).isVibrating());
            assertFalse(screen.getName(), screenOn.isHeld());
            call();
            // With the screen destroyed, a call no longer snoozes anything, so no alarm gets
            // registered.
            assertTrue(screen.getName(), receiverAlarms().isEmpty());
        }
    }
}
