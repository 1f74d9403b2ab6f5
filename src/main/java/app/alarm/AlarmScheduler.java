package app.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.app.impossibletosleep.Alarm;
import com.app.impossibletosleep.AlarmReceiver;
import com.app.impossibletosleep.Sveglia;
import com.app.impossibletosleep.WakeupTelefono;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;

@SuppressLint("NewApi")
public class AlarmScheduler {
    /**
     * Must be set by loadAlarm before any scheduling method runs, since they all read its hour and
     * minute.
     */
    public Alarm savedAlarm;

    public Calendar now;
    public int repeatDay;
    /**
     * Only recomputed by scheduleAlarm when delayMode is 1; otherwise the previous value is
     * returned again.
     */
    public long snoozeDelayMillis;

    public Calendar alarmTime;

    /**
     * Reads the saved alarm from "alarm.serial". With no file, it builds an active one at the
     * given hour and minute. On other read errors it returns null.
     */
    public Alarm loadAlarm(Context context, int hour, int minute){
        savedAlarm = null;
        try (ObjectInputStream oin = new ObjectInputStream(context.openFileInput("alarm.serial"))) {
            savedAlarm = (Alarm) oin.readObject();
        }
        catch (FileNotFoundException fnfe) {
            //Se la sveglia non è stata creata
            savedAlarm = new Alarm();
            savedAlarm.setActive(true);
            // Calendar is lenient here, so out-of-range values roll over: hour 7 with minute 75 is
            // stored as 8:15.
            Calendar calendario = Calendar.getInstance();
            calendario.set(Calendar.HOUR_OF_DAY, hour);
            calendario.set(Calendar.MINUTE, minute);
            savedAlarm.setOra(calendario.get(Calendar.HOUR_OF_DAY));
            savedAlarm.setMinuti(calendario.get(Calendar.MINUTE));
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

        return savedAlarm;
    }

    /**
     * Works out the next firing time from savedAlarm and the alarm's date or repeat days,
     * registers it, and returns it with the remaining delay.
     */
    public CalendarEntry scheduleAlarm(Context context, Sveglia sveglia, int requestCode, int delayMode) {
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent;
        PendingIntent pendingIntent;

        alarmIntent = new Intent(context, AlarmReceiver.class);
        // Using the id as data makes each alarm's intent distinct for PendingIntent matching,
        // which ignores extras.
        alarmIntent.setData(Uri.parse(Integer.toString(sveglia.id)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("idSveglia", sveglia.id);
        bundle.putSerializable("sveglia", sveglia);
        // 0 marks the original alarm; the snooze methods send 1.
        bundle.putSerializable("originaleOposticipa", 0);


        alarmIntent.putExtra("bundle", bundle);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent instead of creating
        // a second one.
        pendingIntent = PendingIntent.getBroadcast(context,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //Controllo in quale giorno bisogna far partire la sveglia
        //Se si tratta di una sveglia su data specifica
        if (sveglia.giorno != 0) {
            alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR_OF_DAY, savedAlarm.getOra());
            alarmTime.set(Calendar.MINUTE, savedAlarm.getMinuti());

            alarmTime.set(Calendar.DAY_OF_MONTH, sveglia.giorno);
            // Calendar.MONTH is zero-based, so mese must be 0 for January.
            alarmTime.set(Calendar.MONTH, sveglia.mese);
            alarmTime.set(Calendar.YEAR, sveglia.anno);

            //Sicurezza nel caso l'anno sia troppo vecchio, riportiamolo al prossimo
            //anno corretto
            if (alarmTime.compareTo(Calendar.getInstance()) == -1)
                alarmTime.add(Calendar.YEAR, 1);

            now = Calendar.getInstance();
        } else {
            //Altrimenti se si tratta di una sveglia verrà controllato in che giorno
            //si trova la seguente impostata
            //Se l'utente non ha impistato nessun giorno di ripetizione
            if (sveglia.ripetiGiorniSett.equals("")) {
                // Adding to DAY_OF_WEEK below advances the whole date, rolling over month and
                // year.
                alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.HOUR_OF_DAY, savedAlarm.getOra());
                alarmTime.set(Calendar.MINUTE, savedAlarm.getMinuti());

                //Dobbiamo controllare che la sveglia
                //sia impostata al prossimo giorno libero da adesso
                //in poi. Se l'utente ha inserito nel campo ora il giorno di oggi
                //ma con un ora che è già passata lo spostiamo di un giorno.
                if (alarmTime.compareTo(Calendar.getInstance()) == -1)
                    alarmTime.add(Calendar.DAY_OF_WEEK, 1);
                now = Calendar.getInstance();
                //Altrimenti se invece ha inserito una ripetizione
                //dobbiamo controllare che la sveglia sia impostata ad i giorni
                //impostati dall'utente
            } else {
                Calendar calendario = Calendar.getInstance();

                //Assegnamo da dove poter partire a confrontare il giorno/ora
                //Può essere lo stesso giorno oppure shiftato domani
                int oggi = calendario.get(Calendar.DAY_OF_WEEK);
                int ora = calendario.get(Calendar.HOUR_OF_DAY);
                int minuto = calendario.get(Calendar.MINUTE);

                //Controlliamo se oggi è un giorno in cui l'utente ha impostato la sveglia attiva
                repeatDay = Integer.parseInt(Character.toString(sveglia.ripetiGiorniSett.charAt(0)));
                // ripetiGiorniSett holds one digit per day, matched against DAY_OF_WEEK (1 Sunday
                // to 7 Saturday); a non-digit makes parseInt throw. The loop takes the first entry
                // that is today with the time still ahead, or that falls after today, so the
                // digits must be ascending. If none matches, the first listed day is kept.
                // Example: "246" on Thursday (5) gives 6; on Saturday (7) it stays 2.
                int flag = 0;
                while (flag < sveglia.ripetiGiorniSett.length()) {
                    int giornoConfronto = Integer.parseInt(Character.toString(sveglia.ripetiGiorniSett.charAt(flag)));
                    //Se si tratta dello stesso giorno
                    if (oggi == giornoConfronto) {
                        //Dobbiamo controllare il time perchè non posso partire con una sveglia successiva se
                        //per oggi ho ancora un time in arrivo
                        if (ora == savedAlarm.getOra()) {
                            // An equal minute counts as still ahead, so an alarm for the current
                            // minute stays on today.
                            if (minuto <= savedAlarm.getMinuti()) {
                                repeatDay = giornoConfronto;
                                break;
                            }
                            //In queste condizioni q sopra si tratta dello stesso giorno basta quindi
                            //confrontare ore
                        } else if (ora < savedAlarm.getOra()) {
                            repeatDay = giornoConfronto;
                            break;
                        }
                    } else if (oggi < giornoConfronto) {
                        repeatDay = giornoConfronto;
                        break;
                    }
                    flag++;
                }

                alarmTime = Calendar.getInstance();
                // Setting DAY_OF_WEEK picks that day within the current calendar week, which may
                // already be past; the +7 below handles that.
                alarmTime.set(Calendar.DAY_OF_WEEK, repeatDay);
                alarmTime.set(Calendar.HOUR_OF_DAY, savedAlarm.getOra());
                alarmTime.set(Calendar.MINUTE, savedAlarm.getMinuti());

                // Reading the field makes the calendar resolve the pending set; the loop exits
                // once it reads back repeatDay.
                while (true) {
                    if (alarmTime.get(Calendar.DAY_OF_WEEK) == repeatDay)
                        break;
                    else
                        alarmTime.set(Calendar.DAY_OF_WEEK, repeatDay);
                }

                now = Calendar.getInstance();
                //Se l'orario è già passato spostiamo la sveglia
                //alla settimana successiva
                if (alarmTime.compareTo(now) == -1)
                    alarmTime.add(Calendar.DAY_OF_WEEK, 7);

            }
        }

        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        // Example: alarm 07:30, now 07:10:42; both are trimmed to the minute, giving 20 minutes =
        // 1,200,000 ms.
        if (delayMode == 1) {
            //Tempo che manca alla sveglia, in millisecondi
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            snoozeDelayMillis = alarmTime.getTimeInMillis() - now.getTimeInMillis();
        }

        long triggerTime = alarmTime.getTimeInMillis();

        // On API 23+ a separate broadcast to WakeupTelefono fires 5000 ms before the alarm, and
        // setExactAndAllowWhileIdle lets it run in Doze. Its different target class keeps it apart
        // from pendingIntent despite the shared request code.
        if (Build.VERSION.SDK_INT >= 23) { //Dalla versione M in poi
            //-5 secondi di buffer
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    triggerTime - 5000, PendingIntent.getBroadcast(context,
                            requestCode, new Intent(context, WakeupTelefono.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // pendingIntent serves both as the intent shown for the alarm clock and as the one
            // fired at triggerTime.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 21) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 set() may be deferred, so setExact keeps the time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime,
                    pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }

        return new CalendarEntry(alarmTime, snoozeDelayMillis);
    }

    /**
     * Schedules the next regular occurrence of a repeating alarm, tagged 1. With no repeat days
     * alarmTime is not recomputed, so a previous call must already have set it.
     */
    public void snoozeRepeating(Context context, Sveglia sveglia,int originalHour, int originalMinute, int snoozeCount, int requestCode) {
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent;
        PendingIntent pendingIntent;

        alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setData(Uri.parse(Integer.toString(sveglia.id)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("idSveglia", sveglia.id);
        bundle.putSerializable("numeroPosticipa", snoozeCount);
        bundle.putSerializable("posticipaSveglia", 1);
        bundle.putSerializable("minutiOriginale", originalMinute);
        bundle.putSerializable("oraOriginale", originalHour);
        bundle.putSerializable("sveglia", sveglia);
        bundle.putSerializable("originaleOposticipa", 1);


        alarmIntent.putExtra("bundle", bundle);

        // The same request code plus the same id data replaces an earlier pending intent.
        pendingIntent = PendingIntent.getBroadcast(context,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //Se l'utente ha impostato dei giorni di ripetizione
        if (!sveglia.ripetiGiorniSett.equals("")) {
            Calendar calendario = Calendar.getInstance();

            //Assegnamo da dove poter partire a confrontare il giorno/ora
            //Può essere lo stesso giorno oppure shiftato domani
            int oggi = calendario.get(Calendar.DAY_OF_WEEK);
            int nuovo_giorno = Integer.parseInt(Character.toString(sveglia.ripetiGiorniSett.charAt(0)));

            //E' stato inserito 1 solo giorno di ripetizione quindi non devo cercarne altri quindi
            //aggiungo 7 giorni alla data e ripeto l'alarm
            if (sveglia.ripetiGiorniSett.length() == 1) {
                // A single day always moves 7 days from its slot in the current week, so it is
                // never today. Example: Monday set on Wednesday lands on next Monday.
                alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.DAY_OF_WEEK, nuovo_giorno);
                alarmTime.set(Calendar.HOUR_OF_DAY, savedAlarm.getOra());
                alarmTime.set(Calendar.MINUTE, savedAlarm.getMinuti());

                alarmTime.add(Calendar.DAY_OF_YEAR, 7);
            } else {
                //Controlliamo se oggi è un giorno in cui l'utente ha impostato la sveglia attiva

                int flag = 0;
                // Today itself is never chosen here; only a day strictly after today counts, else
                // the first listed day is used.
                while (flag < sveglia.ripetiGiorniSett.length()) {
                    int giornoConfronto = Integer.parseInt(Character.toString(sveglia.ripetiGiorniSett.charAt(flag)));
                    if (oggi < giornoConfronto) {
                        nuovo_giorno = giornoConfronto;
                        break;
                    }
                    flag++;
                }

                alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.DAY_OF_WEEK, nuovo_giorno);
                alarmTime.set(Calendar.HOUR_OF_DAY, savedAlarm.getOra());
                alarmTime.set(Calendar.MINUTE, savedAlarm.getMinuti());

                while (true) {
                    if (alarmTime.get(Calendar.DAY_OF_WEEK) == nuovo_giorno)
                        break;
                    else
                        alarmTime.set(Calendar.DAY_OF_WEEK, nuovo_giorno);
                }

                Calendar calendarioAttuale = Calendar.getInstance();
                //Se l'orario è già passato spostiamo la sveglia
                //alla settimana successiva
                if (alarmTime.compareTo(calendarioAttuale) == -1)
                    alarmTime.add(Calendar.DAY_OF_WEEK, 7);
            }


        }

        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        setAlarm(alarmManager, alarmTime.getTimeInMillis(), pendingIntent, context, requestCode);
    }

    /**
     * Schedules a one-off snooze at savedAlarm's hour and minute, today or tomorrow if already
     * past. requestCode is the request code, so each snooze number gets its own pending
     * intent.
     */
    public void snoozeOnce(Context context, Sveglia sveglia, int snoozeHour, int snoozeMinute, int originalHour, int originalMinute, int snoozeCount, int requestCode) {
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent;
        PendingIntent pendingIntent;

        alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setData(Uri.parse(Integer.toString(sveglia.id)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("idSveglia", sveglia.id);
        bundle.putSerializable("numeroPosticipa", snoozeCount);
        bundle.putSerializable("posticipaSveglia", 1);
        bundle.putSerializable("minutiOriginale", originalMinute);
        bundle.putSerializable("oraOriginale", originalHour);
        bundle.putSerializable("sveglia", sveglia);
        bundle.putSerializable("originaleOposticipa", 1);

        alarmIntent.putExtra("bundle", bundle);

        pendingIntent = PendingIntent.getBroadcast(context,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar snoozeTime = Calendar.getInstance();

        snoozeTime.set(Calendar.HOUR_OF_DAY, savedAlarm.getOra());
        snoozeTime.set(Calendar.MINUTE, savedAlarm.getMinuti());

        //Dobbiamo controllare che la sveglia
        //sia impostata al prossimo giorno libero da adesso
        //in poi. Se l'utente ha inserito nel campo ora il giorno di oggi
        //ma con un ora che è già passata lo spostiamo di un giorno.
        if (snoozeTime.compareTo(Calendar.getInstance()) == -1)
            snoozeTime.add(Calendar.DAY_OF_WEEK, 1);


        snoozeTime.set(Calendar.SECOND, 0);
        snoozeTime.set(Calendar.MILLISECOND, 0);
        setAlarm(alarmManager, snoozeTime.getTimeInMillis(), pendingIntent, context, requestCode);
    }

    /**
     * Same per-API scheduling as scheduleAlarm; requestCode is only the request code of the early
     * WakeupTelefono broadcast.
     */
    @SuppressLint("NewApi")
    public final void setAlarm(AlarmManager alarmManager, long triggerTime, PendingIntent pendingIntent, Context context, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) { //Dalla versione M in poi
            //-5 secondi di buffer
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    triggerTime - 5000, PendingIntent.getBroadcast(context,
                            requestCode, new Intent(context, WakeupTelefono.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 21) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime,
                    pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }
}
