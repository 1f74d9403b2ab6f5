/*
 * Runs when a scheduled alarm goes off and books its next occurrence. onReceive holds a full wake
 * lock, recovers the Sveglia and its snooze data from the Intent or from AlarmRepository, and
 * starts a stop activity and MPlayerService. It also sets the svegliaAttiva preference and, for
 * repeating alarms, calls scheduleAlarm, whose PendingIntent targets this same receiver.
 * scheduleAlarm takes the weekday from ripetiGiorniSett but the hour and minute from the static
 * currentAlarm, so currentAlarm must be loaded first through AlarmScheduler.loadAlarm. While a
 * phone call is active, the ring is instead deferred three minutes through
 * AlarmScheduler.snoozeOnce.
 */
package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.alarm.AlarmRepository;
import app.alarm.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint({"NewApi"})
public class AlarmReceiver extends BroadcastReceiver {
    // Static, so every instance shares it. scheduleAlarm reads only its hour and minute, and it
    // must be non-null whenever scheduleAlarm runs.
    public static Alarm currentAlarm;
    public Sveglia alarm;
    // A Calendar.DAY_OF_WEEK value, where 1 is Sunday and 7 is Saturday. scheduleAlarm sets it
    // from one digit of ripetiGiorniSett.
    public int nextRepeatDay;
    public Context context;
    public AlarmScheduler scheduler;
    // Snooze data copied from the incoming extras. These stay 0 when the Intent carries none.
    public int snoozeCount;
    public int snoozed;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;
    public int originalMinute;
    public int originalHour;

    public AlarmReceiver() {
        scheduler = new AlarmScheduler();
        snoozeCount = 0;
        snoozed = 0;
        originalMinute = 0;
        originalHour = 0;
    }

    // Books the next ring for alarm through AlarmManager, with three cases decided by
    // ripetiGiorniSett: several days, a single day, or an empty string for a non-repeating alarm.
    // ripetiGiorniSett must be non-null.
    public final void scheduleAlarm(Sveglia alarm, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("sveglia", alarm);
        alarmIntent.putExtra("idSveglia", alarm.id);
        // PendingIntent matching compares the Intent's data but not its extras, so using the id as
        // data gives each alarm its own PendingIntent under the shared request code 1234567. For
        // example, ids 3 and 4 don't replace each other, while booking id 3 again updates its
        // extras through FLAG_UPDATE_CURRENT.
        alarmIntent.setData(Uri.parse(Integer.toString(alarm.id)));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234567, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (!alarm.ripetiGiorniSett.equals("")) {
            Calendar calendarCorrente = Calendar.getInstance();
            int giornoAttuale = calendarCorrente.get(Calendar.DAY_OF_WEEK);
            // Each character is one weekday digit. The first one is the fallback when no later day
            // is found.
            nextRepeatDay = Integer.parseInt(Character.toString(alarm.ripetiGiorniSett.charAt(0)));
            if (alarm.ripetiGiorniSett.length() != 1) {
                // Pick the first repeat day after today, otherwise keep the first one of the week
                int d=0;
                // The comparison is strict, so today's weekday is never picked here. For example,
                // "246" on a Wednesday (4) yields 6, while on a Saturday (7) no digit is greater
                // and 2 stays. If the digits are in ascending order, the result is the nearest
                // later day.
                while (d < alarm.ripetiGiorniSett.length()) {
                    int i_t_settimana = Integer.parseInt(Character.toString(alarm.ripetiGiorniSett.charAt(d)));
                    if (giornoAttuale < i_t_settimana) {
                        nextRepeatDay = i_t_settimana;
                        break;
                    }
                    d++;
                }
                Calendar calendarioSveglia = Calendar.getInstance();
                calendarioSveglia.set(Calendar.DAY_OF_WEEK, nextRepeatDay);
                calendarioSveglia.set(Calendar.HOUR_OF_DAY, currentAlarm.getOra());
                calendarioSveglia.set(Calendar.MINUTE, currentAlarm.getMinuti());
                // Calendar recomputes fields lazily, so the loop repeats the set until get reports
                // the requested weekday.
                while (calendarioSveglia.get(Calendar.DAY_OF_WEEK) != nextRepeatDay) {
                    calendarioSveglia.set(Calendar.DAY_OF_WEEK, nextRepeatDay);
                }
                // compareTo returns -1 when the candidate is earlier than now. A past candidate
                // moves seven days on; for example, a Monday slot seen on a Thursday becomes next
                // Monday.
                if (calendarioSveglia.compareTo(Calendar.getInstance()) == -1) {
                    calendarioSveglia.add(Calendar.DAY_OF_WEEK, 7);
                }
                calendarioSveglia.set(Calendar.SECOND, 0);
                calendarioSveglia.set(Calendar.MILLISECOND, 0);
                if (alarmManager != null) {
                    Intent wakeupIntent;
                    PendingIntent wakeupPendingIntent;
                    // From API 23 a second, exact broadcast to WakeupTelefono is set 5000 ms
                    // before the ring, and it may fire during Doze. That Intent has no data, so
                    // all alarms share one wake-up PendingIntent and each new call replaces the
                    // previous one.
                    if (Build.VERSION.SDK_INT >= 23) {
                        wakeupIntent = new Intent(context, WakeupTelefono.class);
                        wakeupPendingIntent = PendingIntent.getBroadcast(context, 1234567, wakeupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis() - 5000, wakeupPendingIntent);
                        // setAlarmClock uses pendingIntent both as the show intent and as the
                        // operation fired at the ring time.
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarioSveglia.getTimeInMillis(), pendingIntent), pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarioSveglia.getTimeInMillis(), pendingIntent), pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        // RTC_WAKEUP is wall-clock time that wakes the device. From API 19
                        // set() may be delivered late, so setExact is used.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis(), pendingIntent);
                    }
                } else {
                    Toast.makeText(context, "Error: Alarm not set", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Single repeat day: nextRepeatDay already holds the only digit. The date is set
                // to that weekday in the current week, and seven days are then added with no past
                // check. For example, "2" on a Monday at 06:00 for a 07:00 alarm gives next Monday
                // at 07:00.
                Calendar calendarioSveglia = Calendar.getInstance();
                calendarioSveglia.set(Calendar.DAY_OF_WEEK, nextRepeatDay);
                calendarioSveglia.set(Calendar.HOUR_OF_DAY, currentAlarm.getOra());
                calendarioSveglia.set(Calendar.MINUTE, currentAlarm.getMinuti());
                calendarioSveglia.add(Calendar.DAY_OF_YEAR, 7);
                calendarioSveglia.set(Calendar.SECOND, 0);
                calendarioSveglia.set(Calendar.MILLISECOND, 0);
                if (alarmManager != null) {
                    Intent wakeupIntent;
                    PendingIntent wakeupPendingIntent;
                    if (Build.VERSION.SDK_INT >= 23) {
                        wakeupIntent = new Intent(context, WakeupTelefono.class);
                        wakeupPendingIntent = PendingIntent.getBroadcast(context, 1234567, wakeupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis() - 5000, wakeupPendingIntent);
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarioSveglia.getTimeInMillis(), pendingIntent), pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarioSveglia.getTimeInMillis(), pendingIntent), pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis(), pendingIntent);
                    }
                } else {
                    Toast.makeText(context, "Error: Alarm not set", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Non-repeating alarm: booked for today at the stored time, or for the next day if
            // that time has passed. For example, at 22:00 a 07:00 alarm is booked for 07:00
            // tomorrow.
            Calendar calendarioSveglia = Calendar.getInstance();
            calendarioSveglia.set(Calendar.HOUR_OF_DAY, currentAlarm.getOra());
            calendarioSveglia.set(Calendar.MINUTE, currentAlarm.getMinuti());
            if (calendarioSveglia.compareTo(Calendar.getInstance()) == -1) {
                calendarioSveglia.add(Calendar.DAY_OF_WEEK, 1);
            }
            calendarioSveglia.set(Calendar.SECOND, 0);
            calendarioSveglia.set(Calendar.MILLISECOND, 0);
            if (alarmManager != null) {
                Intent wakeupIntent;
                PendingIntent wakeupPendingIntent;
                if (Build.VERSION.SDK_INT >= 23) {
                    wakeupIntent = new Intent(context, WakeupTelefono.class);
                    wakeupPendingIntent = PendingIntent.getBroadcast(context, 1234567, wakeupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis() - 5000, wakeupPendingIntent);
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarioSveglia.getTimeInMillis(), pendingIntent), pendingIntent);
                } else if (Build.VERSION.SDK_INT >= 21) {
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendarioSveglia.getTimeInMillis(), pendingIntent), pendingIntent);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendarioSveglia.getTimeInMillis(), pendingIntent);
                }
            } else {
                Toast.makeText(context, "Error: Alarm not set", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        context = c;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
            // acquired. ON_AFTER_RELEASE keeps the screen on briefly after release.
            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "mytag: INFO");
        }
        wakeLock.acquire();
        try {
            // 999 marks "no id". When it stays 999, the alarm is later looked up by time instead
            // of by id.
            int idSveglia = 999;
            Bundle bundle = intent.getBundleExtra("bundle");
            // Reads first from a nested "bundle" extra. If that Bundle is absent, or any Integer
            // value is missing so that unboxing null throws, the catch reads the same keys
            // directly from the Intent extras with defaults.
            try {
                idSveglia = (Integer) bundle.getSerializable("idSveglia");
                alarm = (Sveglia) bundle.getSerializable("sveglia");
                // Snooze data comes from the Bundle only when originaleOposticipa is 1. Otherwise
                // the counters keep their defaults.
                if (((Integer) bundle.getSerializable("originaleOposticipa")) == 1) {
                    snoozeCount = (Integer) bundle.getSerializable("numeroPosticipa");
                    snoozed = (Integer) bundle.getSerializable("posticipaSveglia");
                    originalMinute = (Integer) bundle.getSerializable("minutiOriginale");
                    originalHour = (Integer) bundle.getSerializable("oraOriginale");
                }
            }
            catch (NullPointerException e) {
                idSveglia = intent.getIntExtra("idSveglia", 999);
                snoozeCount = intent.getIntExtra("numeroPosticipa", 0);
                snoozed = intent.getIntExtra("posticipaSveglia", 0);
                originalMinute = intent.getIntExtra("minutiOriginale", 0);
                originalHour = intent.getIntExtra("oraOriginale", 0);
                alarm = (Sveglia) intent.getSerializableExtra("sveglia");
            }
            if (alarm == null) {
                int ora;
                int minuti;
                Calendar currentTime = Calendar.getInstance();
                ora = currentTime.get(Calendar.HOUR_OF_DAY);
                minuti = currentTime.get(Calendar.MINUTE);
                // A snoozed ring fires later than the alarm's own time, so the original hour and
                // minute identify it. For example, a 07:00 alarm snoozed to 07:10 still matches
                // the 07:00 entry.
                if (snoozeCount != 0) {
                    ora = originalHour;
                    minuti = originalMinute;
                }
                ArrayList<Sveglia> listaSveglia = new AlarmRepository().getAllAlarms(this.context);
                if (idSveglia!= 999) {
                    for (int i = 0; i < listaSveglia.size(); i++) {
                        if (idSveglia == listaSveglia.get(i).id) {
                            alarm = listaSveglia.get(i);
                            break;
                        }
                    }
                } else {
                    // This loop has no break, so when several alarms share the hour and minute,
                    // the last one in the list wins.
                    for (int i = 0; i < listaSveglia.size(); i++) {
                        if (ora == listaSveglia.get(i).ora && minuti == listaSveglia.get(i).minuti) {
                            alarm = listaSveglia.get(i);
                        }
                    }
                }
                // Placeholder alarm with the default ringtone, when neither lookup finds one, so
                // the player still gets a file path.
                if (alarm == null) {
                    alarm = new Sveglia();
                    alarm.percorsoFile = context.getString(R.string.suoneria_path_predefinito);
                }
            } else if (alarm.percorsoFile == null) {
                alarm.percorsoFile = new AlarmRepository().getRadioLink(context, alarm.id);
            }
            // CALL_STATE_IDLE: the alarm rings only when no call is active or
            // ringing.
            if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                Intent svegliaIntent;
                // Boolean.TRUE.equals treats a null flag as false. QR takes priority over NFC, so
                // an alarm with both flags set opens StopScannerQR.
                if (alarm != null && Boolean.TRUE.equals(alarm.QRcode)) {
                    svegliaIntent = new Intent(context.getApplicationContext(), StopScannerQR.class);
                    svegliaIntent.putExtra("numeroPosticipa", snoozeCount);
                    svegliaIntent.putExtra("oraOriginale", originalHour);
                    svegliaIntent.putExtra("minutiOriginale", originalMinute);
                    svegliaIntent.putExtra("sveglia", alarm);
                    // NEW_TASK is required to start an activity from a non-activity context such
                    // as the application context.
                    svegliaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.getApplicationContext().startActivity(svegliaIntent);
                } else if (alarm == null || !Boolean.TRUE.equals(alarm.tagNFC)) {
                    svegliaIntent = new Intent(context.getApplicationContext(), SvegliaDialog.class);
                    svegliaIntent.putExtra("numeroPosticipa", snoozeCount);
                    svegliaIntent.putExtra("oraOriginale", originalHour);
                    svegliaIntent.putExtra("minutiOriginale", originalMinute);
                    svegliaIntent.putExtra("sveglia", alarm);
                    // Only this dialog adds NO_HISTORY, so it leaves no back-stack entry once the
                    // user leaves it.
                    svegliaIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.getApplicationContext().startActivity(svegliaIntent);
                } else {
                    svegliaIntent = new Intent(context.getApplicationContext(), StopScannerNFC.class);
                    svegliaIntent.putExtra("numeroPosticipa", snoozeCount);
                    svegliaIntent.putExtra("oraOriginale", originalHour);
                    svegliaIntent.putExtra("minutiOriginale", originalMinute);
                    svegliaIntent.putExtra("sveglia", alarm);
                    svegliaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.getApplicationContext().startActivity(svegliaIntent);
                }
                SharedPreferences.Editor editor = context.getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE).edit();
                editor.putBoolean("svegliaAttiva", true);
                // commit writes synchronously, so the flag is stored before the player service
                // starts.
                editor.commit();
                Intent playerServiceIntent = new Intent(context, MPlayerService.class);
                playerServiceIntent.putExtra("percorsoFile", alarm.percorsoFile);
                playerServiceIntent.putExtra("oraOriginale", originalHour);
                playerServiceIntent.putExtra("minutiOriginale", originalMinute);
                playerServiceIntent.putExtra("sveglia", alarm);
                if (Build.VERSION.SDK_INT >= 26) {
                    // A service started this way on API 26 and above must call startForeground
                    // shortly after it starts.
                    context.startForegroundService(playerServiceIntent);
                } else {
                    context.startService(playerServiceIntent);
                }
                String giorni_sett = alarm.ripetiGiorniSett;
                // Only repeating alarms are booked again here. This receiver does not reschedule a
                // non-repeating alarm.
                if (!(giorni_sett == null || giorni_sett.equals(""))) {
                    // scheduleAlarm takes its time from currentAlarm, so after a snooze the
                    // original hour and minute are loaded. For example, a 07:00 alarm snoozed to
                    // 07:10 is booked again for 07:00 on its next day.
                    if (snoozed == 0) {
                        currentAlarm = null;
                        currentAlarm = scheduler.loadAlarm(context, alarm.ora, alarm.minuti);
                        scheduleAlarm(alarm, context);
                    } else {
                        currentAlarm = null;
                        currentAlarm = scheduler.loadAlarm(context, originalHour, originalMinute);
                        scheduleAlarm(alarm, context);
                    }
                }
            } else {
                // A call is in progress: try again three minutes from now, once, as a snooze that
                // keeps the count and the alarm's own time, so a repeating alarm then gets its
                // next day as usual
                Calendar retry = Calendar.getInstance();
                // Calendar.add rolls the hour and date over; for example, 23:58 becomes 00:01 on
                // the next day.
                retry.add(Calendar.MINUTE, 3);
                int retryHour = retry.get(Calendar.HOUR_OF_DAY);
                int retryMinute = retry.get(Calendar.MINUTE);
                currentAlarm = null;
                currentAlarm = scheduler.loadAlarm(context, retryHour, retryMinute);
                scheduler.snoozeOnce(context, alarm, retryHour, retryMinute, alarm.ora, alarm.minuti, snoozeCount, 1234567);
            }
        }
        finally {
            wakeLock.release();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
