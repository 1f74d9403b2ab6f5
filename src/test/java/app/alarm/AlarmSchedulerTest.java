/*
 * Builds alarms relative to the current minute, schedules each through a fresh AlarmScheduler and
 * compares both the returned calendar and AlarmManager's next alarm clock with the expected ring
 * time. A time that has passed must move to the next day, to the next matching weekday or to the
 * next year.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Context;

import com.app.impossibletosleep.Sveglia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The next ring AlarmScheduler works out: one-shot, repeating and dated alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    Context app = RuntimeEnvironment.getApplication();

    /** This minute moved by the given days and minutes. */
    static Calendar fromNow(int days, int minutes) {
        Calendar time = Calendar.getInstance();
        // Seconds and milliseconds are cleared so the expected time matches a ring time that holds
        // only hours and minutes.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DAY_OF_YEAR, days);
        time.add(Calendar.MINUTE, minutes);
        return time;
    }

    static Sveglia at(Calendar time, String days) {
        Sveglia alarm = new Sveglia();
        alarm.ora = time.get(Calendar.HOUR_OF_DAY);
        alarm.minuti = time.get(Calendar.MINUTE);
        alarm.ripetiGiorniSett = days;
        return alarm;
    }

    /** Schedules as the main screen does; checks the ring time and that AlarmManager holds it. */
    void assertRings(Calendar expected, Sveglia alarm) {
        AlarmScheduler scheduler = new AlarmScheduler();
        scheduler.loadAlarm(app, alarm.ora, alarm.minuti);
        assertEquals(expected.getTime(), scheduler.scheduleAlarm(app, alarm, 1234567, 1).getCalendar().getTime());
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(expected.getTimeInMillis(), manager.getNextAlarmClock().getTriggerTime());
    }

    static String weekday(Calendar time, int plusDays) {
        Calendar day = (Calendar) time.clone();
        day.add(Calendar.DAY_OF_YEAR, plusDays);
        // Calendar numbers weekdays from Sunday as 1 to Saturday as 7, so each day is a single
        // digit in the days string.
        return Integer.toString(day.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void oneShotRingsTodayOrTomorrowIfItsTimeHasPassed() {
        assertRings(fromNow(0, 60), at(fromNow(0, 60), ""));
        assertRings(fromNow(1, -1), at(fromNow(0, -1), ""));
    }

    @Test
    public void repeatingRingsOnItsNextDayAfterNow() {
        Calendar passed = fromNow(0, -1);
        // A time one minute gone on today's only repeat day can next ring a week later.
        assertRings(fromNow(7, -1), at(passed, weekday(passed, 0)));
        String days = weekday(passed, 0) + weekday(passed, 2);
        // The two digits are put in ascending order: on a Friday, 6 and Sunday's 1 become 16, and
        // the expected ring is still two days ahead.
        if (days.charAt(0) > days.charAt(1)) days = new StringBuilder(days).reverse().toString();
        assertRings(fromNow(2, -1), at(passed, days));
    }

    @Test
    public void datedRingsOnItsDateOrItsNextYearIfPassed() {
        Calendar date = fromNow(3, 0);
        date.set(Calendar.HOUR_OF_DAY, 7);
        date.set(Calendar.MINUTE, 15);
        Sveglia alarm = at(date, "");
        alarm.giorno = date.get(Calendar.DAY_OF_MONTH);
        alarm.mese = date.get(Calendar.MONTH);
        alarm.anno = date.get(Calendar.YEAR);
        assertRings(date, alarm);

        // Moving 13 days back puts the date 10 days in the past at 07:15, so the alarm must ring
        // on that date one year on.
        date.add(Calendar.DAY_OF_YEAR, -13);
        alarm.giorno = date.get(Calendar.DAY_OF_MONTH);
        alarm.mese = date.get(Calendar.MONTH);
        alarm.anno = date.get(Calendar.YEAR);
        date.add(Calendar.YEAR, 1);
        assertRings(date, alarm);
    }
}
