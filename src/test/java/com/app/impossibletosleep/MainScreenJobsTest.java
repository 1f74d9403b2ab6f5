/*
 * Drives MainAlarmActivity under Robolectric the way a user would: first and later starts, adding,
 * editing, deleting and switching alarms, the drawer and its dialogs, and the time-left toast.
 * Every test calls start() first, which fills ctl and main; add, saveAt, row and rowTime all act
 * on that activity, so none of them can run before it. Results are read back from three places:
 * the "Impostazioni_impossible" preferences, the rows AlarmRepository stores, and the alarms
 * receiverAlarms() returns keyed by alarm id with their triggerAtTime. The @Before hook writes the
 * "accesso" value and grants the camera permission, so every test begins as a later start unless
 * it clears the preferences itself.
 */
package com.app.impossibletosleep;

import static com.app.impossibletosleep.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.alarm.AlarmListAdapter;
import app.alarm.AlarmRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** The main screen, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences the tests seed and read back; the first-start test checks values the
     * activity wrote here, so this name must match the one the app uses.
     */
    SharedPreferences prefs = app.getSharedPreferences("Impostazioni_impossible", 0);
    ActivityController<MainAlarmActivity> ctl;
    MainAlarmActivity main;

    @Before
    public void laterStart() {
        // commit() writes synchronously, so the value is in place before any activity is built in
        // the test.
        prefs.edit().putString("accesso", "secondoAccesso").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    void start() {
        // Each call builds a new activity and replaces ctl and main, which is how the first-start
        // test simulates several launches in a row.
        ctl = startMain();
        main = ctl.get();
    }

    /** In ActivitySetAlarm: the wheels at the time {@code minutes} from now, save: returns that time. */
    Calendar saveAt(ActivitySetAlarm set, int minutes) {
        // Seconds and milliseconds are cleared so the returned time can be compared exactly with
        // triggerAtTime; for example, now 10:17:42 plus 150 minutes gives 12:47:00.000.
        Calendar ring = Calendar.getInstance();
        ring.add(Calendar.MINUTE, minutes);
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        pickTime(set, ring.get(Calendar.HOUR_OF_DAY), ring.get(Calendar.MINUTE), 0);
        set.findViewById(R.id.buttonSalva).performClick();
        // Hands the closed ActivitySetAlarm's result back to the main activity in ctl; the later
        // checks on the list and on the scheduled alarms rely on it.
        giveResult(ctl, set);
        return ring;
    }

    Calendar add(int minutes) {
        // The "+" button starts ActivitySetAlarm, and open() builds the activity it started, so
        // the click must come first.
        main.findViewById(R.id.buttonTuner).performClick();
        return saveAt(open(ctl, ActivitySetAlarm.class).get(), minutes);
    }

    View row(int pos) {
        // getChildAt counts laid-out child views, not adapter positions, so this matches a list
        // position only while every row is visible, as it is with the few alarms used here.
        return main.alarmList.getChildAt(pos);
    }

    String rowTime(int pos) {
        return ((TextView) row(pos).findViewById(R.id.textTempo)).getText().toString();
    }

    List<Sveglia> stored() {
        // Reads the repository again on each call, so it reflects changes made since the previous
        // read.
        return new AlarmRepository().getAllAlarms(app);
    }

    static String hhmm(Calendar time) {
        // Zero-padded 24-hour form, e.g. 6:05 becomes "06:05", the same form rowTime reads from a
        // row.
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    @Test
    public void firstStartWritesDefaultsAndOpensIntroLaterStartsListAlarmsAndAskForARating() {
        // Clearing also removes the "accesso" value written in @Before, so the next start is
        // treated as the first.
        prefs.edit().clear().commit();
        start();
        // Lets delayed main-thread work run before the checks on preferences and dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("secondoAccesso", prefs.getString("accesso", ""));
        assertEquals("audio/tono01.wav", prefs.getString("percorsoFile", ""));
        assertEquals(3, prefs.getInt("posticipa", 0));
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertIntroApp.class.getName(), intro.getComponent().getClassName());
        assertEquals(0, intro.getIntExtra("intro", -1));
        assertTrue(main.toolbar.isShown() && main.tunerButton.isShown());
        // On the first start no dialog is shown, only the intro screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Inserted straight into the repository, bypassing the UI, so later starts have exactly
        // one row to show.
        Sveglia alarm = new Sveglia();
        alarm.id = 501; alarm.ora = 6; alarm.minuti = 5; alarm.colore = 1;
        new AlarmRepository().insertAlarm(app, alarm);
        // count is the launch number, the first start above being launch 1; only launch 4 may
        // leave a dialog.
        for (int count = 2; count <= 4; count++) {       // RatePrompt asks on the 4th start
            start();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(1, main.alarmList.getCount());
            assertEquals("06:05", rowTime(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(count == 4, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }

    @Test
    public void aRowShownAgainForAnAlarmWithNoDateNorDaysHidesTheDate() {
        Sveglia dated = new Sveglia();
        dated.id = 1; dated.ora = 6; dated.giorno = 5; dated.mese = 2; dated.anno = 2030;
        Sveglia plain = new Sveglia();
        plain.id = 2; plain.ora = 7;
        new AlarmRepository().insertAlarm(app, dated);
        new AlarmRepository().insertAlarm(app, plain);
        start();
        // A null convertView makes the adapter inflate a fresh row for the dated alarm, which
        // shows its date.
        View reused = main.adapter.getView(0, null, main.alarmList);
        main.adapter.getView(1, reused, main.alarmList);   // the list scrolls: the dated row shows the other alarm
        // The adapter must reset the date's visibility whenever it refills a row, or the previous
        // alarm's date would remain on screen.
        assertEquals(View.GONE, reused.findViewById(R.id.textData).getVisibility());
    }

    @Test
    public void aRingingAlarmsScreenOpensOnceWhenTheListStarts() {
        prefs.edit().putBoolean("svegliaAttiva", true).commit();
        start();
        assertEquals(SvegliaDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second started activity being null shows the ringing screen was launched exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void addAnAlarm() {
        start();
        Calendar ring = add(150);

        Sveglia saved = stored().get(0);
        assertEquals(ring.get(Calendar.HOUR_OF_DAY), saved.ora);
        assertEquals(ring.get(Calendar.MINUTE), saved.minuti);
        // A newly added alarm is stored with colore 1; the on/off test shows that switching it off
        // stores 0.
        assertEquals(1, saved.colore);
        assertEquals(hhmm(ring), rowTime(0));
        assertEquals(ring.getTimeInMillis(), receiverAlarms().get(saved.id).triggerAtTime);
        // The ring time had its seconds cleared, so the gap from now is between 149 and 150
        // minutes and either minute figure is accepted.
        assertTrue(toastText(), toastText().matches("Alarm in 2 h and (29|30) minutes"));
    }

    @Test
    public void editAnAlarm() {
        start();
        add(150);
        int id = stored().get(0).id;
        // Clicking a row opens ActivitySetAlarm on that alarm; saving it must update the same id
        // rather than insert a second alarm.
        main.alarmList.performItemClick(row(0), 0, 0);
        Calendar ring = saveAt(open(ctl, ActivitySetAlarm.class).get(), 30);

        assertEquals(1, stored().size());
        assertEquals(id, stored().get(0).id);
        assertEquals(ring.get(Calendar.MINUTE), stored().get(0).minuti);
        assertEquals(1, main.alarmList.getCount());
        assertEquals(hhmm(ring), rowTime(0));
        // The new time replaces the old registration instead of adding a second one.
        assertEquals(1, receiverAlarms().size());
        assertEquals(ring.getTimeInMillis(), receiverAlarms().get(id).triggerAtTime);
    }

    @Test
    public void deleteBySwipeAndWithTheButton() {
        start();
        Calendar first = add(150);
        add(200);
        // This is the +150 alarm, as the checks after the swipe show: row 0 then still reads
        // hhmm(first), so row 1 held the later alarm.
        int kept = stored().get(0).id;

        View swiped = row(1);
        // y is the vertical middle of the swiped row; x runs from 10 pixels to 10 short of the
        // list's width, a swipe almost the full width.
        float y = swiped.getTop() + swiped.getHeight() / 2f, width = main.alarmList.getWidth();
        long down = SystemClock.uptimeMillis();
        // Each step is {action, x}; all four events share one down time, so the list sees them as
        // one gesture, and the action is cast back to int for obtain().
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, width / 2},
                {MotionEvent.ACTION_MOVE, width - 10}, {MotionEvent.ACTION_UP, width - 10}})
            main.alarmList.dispatchTouchEvent(MotionEvent.obtain(down, down, (int) step[0], step[1], y, 0));
        // Runs the removal the list posts after the gesture ends.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.alarmList.getCount());
        assertEquals(hhmm(first), rowTime(0));
        assertEquals(1, stored().size());
        assertEquals(kept, stored().get(0).id);
        assertEquals(Collections.singleton(kept), receiverAlarms().keySet());

        main.alarmList.performItemClick(row(0), 0, 0);
        ActivitySetAlarm set = open(ctl, ActivitySetAlarm.class).get();
        // The delete button of ActivitySetAlarm removes the alarm, its row and its registration.
        set.findViewById(R.id.buttonElimina).performClick();
        giveResult(ctl, set);
        assertEquals(0, main.alarmList.getCount());
        assertTrue(stored().isEmpty());
        assertTrue(receiverAlarms().isEmpty());
    }

    @Test
    public void onOffButtonOfARow() {
        start();
        Calendar ring = add(150);
        int id = stored().get(0).id;
        View button = row(0).findViewById(R.id.buttonSveglia);

        // The first click switches the alarm off: colore becomes 0, the registration is removed
        // and the button turns white.
        button.performClick();
        assertEquals(0, stored().get(0).colore);
        assertTrue(receiverAlarms().isEmpty());
        assertEquals("Alarm off", toastText());
        // The background is cast to ColorDrawable, so another drawable type would fail here with a
        // ClassCastException.
        assertEquals(main.getResources().getColor(R.color.bianco), ((ColorDrawable) button.getBackground()).getColor());

        // The second click switches it back on at the same time, since the ring time computed when
        // the alarm was added is still in the future.
        button.performClick();
        assertEquals(1, stored().get(0).colore);
        assertEquals(ring.getTimeInMillis(), receiverAlarms().get(id).triggerAtTime);
        assertTrue(toastText(), toastText().matches("Alarm in 2 h and (29|30) minutes"));
        assertEquals(AlarmListAdapter.getThemeColor(main), ((ColorDrawable) button.getBackground()).getColor());
    }

    Intent next() {
        // Pops from the application's shadow, which records activities started from any context,
        // including dialogs.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A drawer item that opens a dialog, then the dialog's button: the intent it starts. */
    Intent dialogButton(Menu drawer, int item, int button) {
        // Selecting the drawer item opens a dialog; getLatestAlertDialog is then that dialog, and
        // it is null if none opened.
        drawer.performIdentifierAction(item, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        return next();
    }

    /** The drawer slides while the screen is drawn: draws it until the slide is over. */
    void assertDrawer(boolean open, Runnable action) {
        action.run();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 40 rounds of 20 ms, 800 ms of looper time, stopping as soon as the drawer
        // reaches the expected state.
        for (int i = 0; i < 40 && main.drawerLayout.isDrawerOpen(Gravity.START) != open; i++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(open, main.drawerLayout.isDrawerOpen(Gravity.START));
    }

    void assertDrawerOpens(Runnable action) {
        // Closing first means each action is checked from a closed drawer; otherwise a drawer left
        // open by the previous action would pass unchecked.
        assertDrawer(false, main.drawerLayout::closeDrawers);
        assertDrawer(true, action);
    }

    @Test
    public void drawerAndOptionsMenu() {
        start();
        Menu drawer = main.navigationView.getMenu();
        drawer.performIdentifierAction(R.id.menu_about, 0);
        Intent about = next();
        assertEquals(AlertIntroApp.class.getName(), about.getComponent().getClassName());
        // The same intro screen opens with "intro" 1 here and 0 on the first start.
        assertEquals(1, about.getIntExtra("intro", -1));
        drawer.performIdentifierAction(R.id.menu_privacy, 0);
        assertEquals(AlertPrivacy.class.getName(), next().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.menu_seguici, 0);
        assertEquals(main.getString(R.string.httpPaginaFacebook), next().getDataString());
        // These entries open a dialog first; the URI the button starts is compared as an exact
        // string.
        assertEquals("market://details?id=com.example.funny", dialogButton(drawer, R.id.menu_altre_app, R.id.buttonApp1).getDataString());
        assertEquals("market://details?id=com.app.impossibletosleep", dialogButton(drawer, R.id.menu_voto, R.id.buttonUrl).getDataString());
        // The rating dialog is still the latest dialog after its button was clicked, so its text
        // can be read here.
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.testo)).getText().toString()
                .startsWith("If you like Impossible to sleep please take a moment to rate it."));
        assertEquals(main.getString(R.string.url), dialogButton(drawer, R.id.menu_traduzione, R.id.buttonUrl).getDataString());
        // The contact and share buttons start a chooser, which carries the real intent under
        // EXTRA_INTENT, so the address and the text are read from that inner intent.
        Intent mail = dialogButton(drawer, R.id.menu_contatti, R.id.buttonContatti).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent share = dialogButton(drawer, R.id.menu_share, R.id.buttonEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.httpGooglePlay)));

        // Three routes to open the drawer: the toolbar's home item, the menu_open item and the
        // hardware menu key.
        assertDrawerOpens(() -> main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertDrawerOpens(() -> shadowOf(main).clickMenuItem(R.id.menu_open));
        assertDrawerOpens(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        // Checked last, because this entry starts Setting and finishes the main activity.
        drawer.performIdentifierAction(R.id.menu_set, 0);
        assertEquals(Setting.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void toastSaysHoursAndMinutesLeftOrTheDateBeyond48Hours() {
        start();
        // GregorianCalendar months start at 0, so MARCH gives 5 March 2027 at 7:05.
        Calendar ring = new GregorianCalendar(2027, Calendar.MARCH, 5, 7, 5);
        long minute = 60000;
        // Each case is the minutes left and the expected text: 60 is still shown in minutes, 61
        // switches to hours, and 2940 minutes is 49 hours, beyond 48, so the date is shown
        // instead.
        String[][] cases = {{"1", "Alarm in 1 minute"}, {"45", "Alarm in 45 minutes"}, {"60", "Alarm in 60 minutes"},
                {"61", "Alarm in 1 h and 1 minute"}, {"150", "Alarm in 2 h and 30 minutes"},
                {"2940", "Alarm set for 5/3/2027 at 7:05"}};
        for (String[] c : cases) {
            // showToast takes the ring time and the milliseconds left, here the minutes of the
            // case times 60000.
            main.showToast(ring, Long.parseLong(c[0]) * minute);
            assertEquals(c[1], toastText());
        }
    }
}
