/*
 * Opens ActivitySetAlarm from the main screen's "+" button and works every control: time, days,
 * date, name, snooze, volume, torch and the challenges. It then saves, hands the result back to
 * the main screen and checks the stored Sveglia and its registration. The @Before hook sets a
 * later start and 12-hour display, grants the camera permission and gives the shadow camera a
 * torch mode before the screen opens, because the torch checkbox is asserted visible. The helpers
 * text and type act on the set field, so they rely on that setup.
 */
package com.app.impossibletosleep;

import static com.app.impossibletosleep.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.alarm.AlarmRepository;
import lib.date.picker.dialog.DatePickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Every control of ActivitySetAlarm, from the main screen's "+" to the stored alarm. */
@RunWith(RobolectricTestRunner.class)
public class SetAlarmJobTest {

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainAlarmActivity> main;
    ActivitySetAlarm set;

    @Before
    public void openFromPlus() {
        app.getSharedPreferences("Impostazioni_impossible", 0).edit()
                .putString("accesso", "secondoAccesso").putBoolean("ore24", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera camera = Camera.open();                    // a phone with a torch
        // Offering the "torch" flash mode makes checkBoxTorcia visible, as checked below.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        camera.release();
        main = startMain();
        main.get().findViewById(R.id.buttonTuner).performClick();
        set = open(main, ActivitySetAlarm.class).get();
    }

    String text(int id) {
        return ((TextView) set.findViewById(id)).getText().toString();
    }

    /** Opens a text dialog (name, snooze), types and confirms. */
    void type(int row, int field, String input) {
        set.findViewById(row).performClick();
        // The latest dialog is the one the row click opened; it is null if the click opened none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(input);
        dialog.findViewById(R.id.buttonConferma).performClick();
    }

    @Test
    public void everyControlReachesTheStoredAlarm() {
        pickTime(set, 2, 45, 1);                          // "03" : "45" PM
        assertEquals("03:45", text(R.id.textTempo));
        assertEquals("PM", text(R.id.text24h));

        set.findViewById(R.id.layoutGiorni).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the days list fill before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = days.findViewById(R.id.listaGiorni);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick(); // "Every day"
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).isChecked()); // Monday shows it
        assertTrue(((CheckBox) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).isChecked()); // "Every day" stays on
        days.findViewById(R.id.buttonOk).performClick();
        // Every day is stored as all seven DAY_OF_WEEK digits and shown from Sunday to Saturday.
        assertEquals("1234567", set.alarm.ripetiGiorniSett);
        assertEquals("Sun - Mon - Tue - Wed - Thu - Fri - Sat", text(R.id.textGiorniSett));

        set.findViewById(R.id.layoutData).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) set.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        DatePickerDialog date = (DatePickerDialog) picker.getDialog();
        // Next year, so the chosen date is always in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        date.updateDate(year, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date is shown as day/month/year, and picking a date clears the repeat days.
        assertEquals("05/03/" + year, text(R.id.textData));
        assertEquals("", text(R.id.textGiorniSett));

        type(R.id.layoutNome, R.id.nome, "Lavoro");
        type(R.id.layoutPosticipa, R.id.Edit, "10");
        assertEquals("Lavoro", text(R.id.textNomeSveglia));
        assertEquals("10 minutes", text(R.id.textPosticipaMin));
        ((SeekBar) set.findViewById(R.id.seekBar1)).setProgress(4);
        assertEquals(View.VISIBLE, set.findViewById(R.id.checkBoxTorcia).getVisibility());
        set.findViewById(R.id.checkBoxTorcia).performClick();
        set.findViewById(R.id.lyMate).performClick();
        set.findViewById(R.id.lyNumeri).performClick();  // a second challenge replaces the first
        set.findViewById(R.id.buttonSalva).performClick();
        giveResult(main, set);

        Sveglia saved = new AlarmRepository().getAllAlarms(app).get(0);
        assertEquals(15, saved.ora);
        assertEquals(45, saved.minuti);
        // The days were cleared by the date, so the saved alarm repeats on none.
        assertEquals("", saved.ripetiGiorniSett);
        assertEquals(5, saved.giorno);
        assertEquals(Calendar.MARCH, saved.mese);
        assertEquals(year, saved.anno);
        assertEquals("Lavoro", saved.nomeSveglia);
        assertEquals(10, saved.posticipa);
        assertEquals(4, saved.volume);
        assertTrue(saved.torcia);
        // The second challenge is the one kept: ordina is on and matematica is off.
        assertTrue(saved.ordina);
        assertFalse(saved.matematica);
        // 3:45 PM on the chosen date is registered as 15:45 local time.
        assertEquals(new GregorianCalendar(year, Calendar.MARCH, 5, 15, 45).getTimeInMillis(),
                receiverAlarms().get(saved.id).triggerAtTime);
    }

    @Test
    public void emptyNameAndNonNumberSnoozeKeepThePreviousValues() {
        // An empty name and a snooze that is not a number are ignored, so the defaults "Alarm" and
        // 3 minutes stay in the alarm and on screen.
        type(R.id.layoutNome, R.id.nome, "");
        type(R.id.layoutPosticipa, R.id.Edit, "abc");
        assertEquals("Alarm", set.alarm.nomeSveglia);
        assertEquals("Alarm", text(R.id.textNomeSveglia));
        assertEquals(3, set.alarm.posticipa);
        assertEquals("3 minutes", text(R.id.textPosticipaMin));
    }
}
