/*
 * Follows a repeating alarm through a ringing that comes after one snooze, using the snooze and
 * stop buttons of SvegliaDialog. Stopping it from the snoozed screen must schedule the next day's
 * 6:30. The intent that was scheduled, delivered to AlarmReceiver, must restore alarm 7 with its
 * original time and start the stop screen again.
 */
package com.app.impossibletosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.alarm.AlarmRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SnoozedRepeatingAlarmTest {

    @Test
    public void stoppingASnoozedRepeatingAlarmSchedulesItForTheReceiverWithItsIdAndTime() {
        Application app = RuntimeEnvironment.getApplication();
        Sveglia alarm = new Sveglia();
        alarm.id = 7; alarm.ora = 6; alarm.minuti = 30; alarm.colore = 1;
        alarm.ripetiGiorniSett = "1234567";
        alarm.percorsoFile = "audio/tono01.wav";
        new AlarmRepository().insertAlarm(app, alarm);

        // the alarm rang, was snoozed once and rings again: Snooze, then the snoozed screen's Stop ends it
        Intent ringing = new Intent(app, SvegliaDialog.class).putExtra("sveglia", alarm)
                .putExtra("numeroPosticipa", 1).putExtra("oraOriginale", 6).putExtra("minutiOriginale", 30);
        SvegliaDialog dialog = Robolectric.buildActivity(SvegliaDialog.class, ringing).setup().get();
        dialog.findViewById(R.id.buttonPosticipa).performClick();
        // Drains the main looper, so whatever Snooze posted has run before Stop is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.buttonStopSveglia).performClick();
        assertTrue(dialog.isFinishing());

        // the snooze is replaced by the next day's 6:30
        ShadowAlarmManager.ScheduledAlarm next = JobSteps.receiverAlarms().get(7);
        // The trigger time must equal tomorrow at 6:30 as JobSteps.tomorrowAt computes it. The
        // pending operation's saved intent is what gets delivered to the receiver next.
        assertEquals(JobSteps.tomorrowAt(6, 30), next.triggerAtTime);
        Intent fired = shadowOf(next.operation).getSavedIntent();

        AlarmReceiver receiver = new AlarmReceiver();
        // The receiver is called directly with that intent. It must restore id 7 and the original
        // 6:30, and start SvegliaDialog carrying the same alarm.
        receiver.onReceive(app, fired);

        assertEquals(7, receiver.alarm.id);
        assertEquals(6, receiver.originalHour);
        assertEquals(30, receiver.originalMinute);
        Intent stopScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(SvegliaDialog.class.getName(), stopScreen.getComponent().getClassName());
        assertEquals(7, ((Sveglia) stopScreen.getSerializableExtra("sveglia")).id);
    }
}
