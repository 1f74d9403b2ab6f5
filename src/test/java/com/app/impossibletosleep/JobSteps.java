/*
 * Drives the app's screens the way the job tests need: startMain opens the main list, open follows
 * an activity started for a result, giveResult returns that screen's result and waits for the main
 * list to reload, and settle is the wait they all use. The last helpers read what the app left
 * behind: the ring time to expect, the alarms AlarmManager holds and the latest toast.
 */
package com.app.impossibletosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Steps the job tests share: waiting for the app's threads, opening screens, reading results. */
class JobSteps {

    /** Runs the main looper until the app's threads have done what {@code done} waits for. */
    static void settle(BooleanSupplier done) {
        // At most 200 rounds with a 10 ms pause each, about two seconds of sleep; the condition is
        // checked right after each idle, so a state that already holds returns after one round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("the app did not get there");
    }

    /** Starts the launcher screen and waits for its list and its start-up thread. */
    static ActivityController<MainAlarmActivity> startMain() {
        ActivityController<MainAlarmActivity> main = Robolectric.buildActivity(MainAlarmActivity.class).setup();
        // Both conditions are needed: the adapter shows the list was built, and a finished
        // backgroundThread shows the start-up work is done.
        settle(() -> main.get().adapter != null && !main.get().backgroundThread.isAlive());
        return main;
    }

    /** Opens the activity {@code from} started for a result (which goes to the background), and waits for it to load. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        // peek leaves the request in place, so giveResult can still find it later.
        Intent intent = shadowOf(from.get()).peekNextStartedActivityForResult().intent;
        // Pausing the caller mirrors it going behind the new screen; resume in giveResult brings
        // it back.
        from.pause();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        if (screen.get() instanceof ActivitySetAlarm)
            settle(() -> ((ActivitySetAlarm) screen.get()).loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return screen;
    }

    /** Hands the result {@code to} finished with back to {@code from}, which comes to the front again. */
    static void giveResult(ActivityController<?> from, Activity to) {
        assertTrue(to.isFinishing());
        ShadowActivity.IntentForResult request;
        // Requests are taken off in order until one for the finished activity's class turns up,
        // and earlier ones are dropped; the list must hold a matching one, since an emptied list
        // yields null here.
        do request = shadowOf(from.get()).getNextStartedActivityForResult();   // a permission request may come between
        while (!to.getComponentName().equals(request.intent.getComponent()));
        shadowOf(from.get()).receiveResult(request.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        from.resume();
        if (from.get() instanceof MainAlarmActivity) {
            MainAlarmActivity main = (MainAlarmActivity) from.get();
            Object shown = main.adapter;
            // The reference taken before the wait lets settle notice when the main screen builds a
            // new adapter for the returned result.
            settle(() -> main.adapter != shown);
        }
    }

    /** Turns the time wheels (positions, as the user sees them) and confirms with OK. */
    static void pickTime(ActivitySetAlarm screen, int hour, int minute, int amPm) {
        screen.findViewById(R.id.layoutTempo).performClick();
        screen.wheel.setValue(hour);
        screen.wheel2.setValue(minute);
        screen.wheelAmPm.setValue(amPm);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
    }

    /** Tomorrow at hour:minute, to the minute: a daily alarm's next ring, in ms. */
    static long tomorrowAt(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // The clock time is set directly, so tomorrowAt(7, 30) gives tomorrow at 07:30:00.000
        // whatever the current time.
        time.add(Calendar.DAY_OF_YEAR, 1);
        time.set(Calendar.HOUR_OF_DAY, hour); time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0); time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** The alarms AlarmManager holds for AlarmReceiver, by alarm id. */
    static Map<Integer, ShadowAlarmManager.ScheduledAlarm> receiverAlarms() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> found = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(AlarmReceiver.class.getName()))
                found.put(Integer.valueOf(intent.getData().toString()), scheduled);
        }
        return found;
    }

    static String toastText() {
        // The latest toast must carry a custom view with an R.id.text TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
