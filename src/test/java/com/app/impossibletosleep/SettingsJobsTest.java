/*
 * Drives the settings screens from end to end under Robolectric. It checks what they write to the
 * one preferences file that prefs() opens, and that a new alarm, the intro pages and the challenge
 * tries pick those values up. The helpers chain screens together: each start takes the intent the
 * previous activity launched, asserts its target class and runs the full lifecycle. openSetting
 * then holds back until the screen's flashcheck task has finished. Values carry across screens
 * within a test through that shared file, so the order of clicks, back presses and restarts
 * decides every assertion.
 */
package com.app.impossibletosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.alarm.CalculatorStopFragment;
import app.alarm.FragmentListAdapter;
import app.alarm.MemoryGameFragment;
import app.alarm.NumberOrderFragment;
import app.alarm.ShakeStopFragment;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Mode 0 is MODE_PRIVATE. Every assertion in this class reads this one file, and the screens
     * under test are expected to write into it.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Impostazioni_impossible", 0);
    }

    /**
     * Checking the launched intent's class first means a wrong navigation shows up as a clear
     * mismatch, not as a cast or view lookup failing later. setup() carries the activity through
     * create, start and resume before it is returned.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Works on whichever dialog was shown last, so it must come right after the click that opens
     * the dialog. Both the snooze and the stop-time dialogs confirm through the same
     * buttonConferma id.
     */
    static void typeInDialog(int editId, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.findViewById(R.id.buttonConferma).performClick();
    }

    /**
     * Views of the new screen are touched only after JobSteps.settle has been given the condition
     * that the flashcheck task reports FINISHED. This keeps assertions from racing that background
     * check.
     */
    static Setting openSetting(Activity from) throws InterruptedException {
        Setting s = start(Setting.class, shadowOf(from).getNextStartedActivity());
        JobSteps.settle(() -> s.flashcheck.getStatus() == AsyncTask.Status.FINISHED);
        return s;
    }

    /** The device's camera has a torch. */
    static void torchCamera() {
        // Opening, adjusting and releasing the camera gives the shadow camera's parameters a torch
        // mode. The later tests that expect checkBoxTorcia or a torch rely on that.
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        shadowOf(p).setSupportedFlashModes("off", "torch");
        camera.setParameters(p);
        camera.release();
    }

    @Test
    public void settingsAreSavedOnBackAndANewAlarmTakesThem() throws Exception {
        torchCamera();

        // On a freshly built main screen, choosing the settings entry in the drawer must both
        // finish it and launch Setting. openSetting picks Setting up from the main screen's
        // started intents.
        MainAlarmActivity main = Robolectric.buildActivity(MainAlarmActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.menu_set, 0);
        assertTrue(main.isFinishing());
        Setting s = openSetting(main);

        s.findViewById(R.id.layoutPosticipa).performClick();
        typeInDialog(R.id.Edit, "8");   // kept through the new theme's restart
        // Choosing a theme restarts the settings screen. The snooze value typed just above must
        // already be stored by then, and the assertion of 8 below checks exactly that.
        s.findViewById(R.id.layoutTheme).performClick();
        // Drains the main looper, so anything the theme click posted has run before the picker's
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView themes = (ScrollView) s.layout;   // on a small screen the last theme and Close lie below the dialog
        // Scrolling by the full height of the scroll view's only child reaches its bottom.
        // getGlobalVisibleRect returning true then proves that Close can be seen.
        themes.scrollTo(0, themes.getChildAt(0).getHeight());
        assertTrue(themes.findViewById(R.id.buttonClose).getGlobalVisibleRect(new Rect()));
        themes.findViewById(7).performClick(); // green
        // A theme pick finishes Setting at once, so theme 7 and snooze 8 are saved without any
        // back press.
        assertTrue(s.isFinishing());
        assertEquals(7, prefs().getInt("theme", 5));
        assertEquals(8, prefs().getInt("posticipa", 0));
        // Reopens from the finished screen's started intent, and the restarted activity must carry
        // the green theme.
        s = openSetting(s);
        assertEquals(R.style.ThemeGreen, (int) shadowOf(s).callGetThemeResId());

        // In the second round every control is changed once, so the single back press below has to
        // save all of them.
        s.findViewById(R.id.layoutPosticipa).performClick();
        typeInDialog(R.id.Edit, "10");
        s.findViewById(R.id.layoutStop).performClick();
        typeInDialog(R.id.EditTempo, "5");
        s.findViewById(R.id.layoutAlarmType).performClick();
        ((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.SpinnerTipoSveglia)).setSelection(2);
        // Position 2 chosen on the spinner above is confirmed here and expected back as
        // tipoSveglia 2. Picking ore12 next is expected to store ore24 as false.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonConferma).performClick();
        s.findViewById(R.id.ore12).performClick();
        // Turning the notification on and setting the seek bar to 2 are read back as notifica true
        // and volume 2.
        s.findViewById(R.id.checkBoxNotifica).performClick();
        ((SeekBar) s.findViewById(R.id.seekBar1)).setProgress(2);
        // The torch option is expected to be visible here, since the camera was given a torch mode
        // at the start of the test.
        assertEquals(View.VISIBLE, s.findViewById(R.id.checkBoxTorcia).getVisibility());
        s.findViewById(R.id.checkBoxTorcia).performClick();
        s.findViewById(R.id.layoutAudio).performClick();
        // The audio row launches ElencoFileAudio for a result. The result sent back carries a name
        // and a path under the extras "nome file" and "percorso file", which Setting is expected
        // to save as nomeFile and percorsoFile.
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(ElencoFileAudio.class.getName(), pick.getComponent().getClassName());
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("nome file", "Tone 4").putExtra("percorso file", "audio/tono04.wav"));
        // Back is the save point for this round, and every value below is read only after it.
        s.onBackPressed();

        // Every default in these reads differs from its expected value, for example 0 against 10
        // and true against false. An unwritten key therefore fails instead of passing by chance.
        SharedPreferences prefs = prefs();
        assertEquals(10, prefs.getInt("posticipa", 0));
        assertEquals(5, prefs.getInt("tempoStop", 0));
        assertEquals(2, prefs.getInt("tipoSveglia", 0));
        assertFalse(prefs.getBoolean("ore24", true));
        assertTrue(prefs.getBoolean("notifica", false));
        assertEquals(2, prefs.getInt("volume", 0));
        assertTrue(prefs.getBoolean("torciaOn", false));
        assertEquals("Tone 4", prefs.getString("nomeFile", ""));
        assertEquals("audio/tono04.wav", prefs.getString("percorsoFile", ""));

        // Setting hands over to the main screen on back. buttonTuner there opens ActivitySetAlarm,
        // whose new alarm must take its defaults from the values just saved.
        main = start(MainAlarmActivity.class, shadowOf(s).getNextStartedActivity());
        main.findViewById(R.id.buttonTuner).performClick();
        ActivitySetAlarm set = start(ActivitySetAlarm.class, shadowOf(main).getNextStartedActivity());
        // The new alarm is filled in by loadTask, so its fields are read only once that task
        // reports FINISHED.
        JobSteps.settle(() -> set.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(10, set.alarm.posticipa);
        assertEquals(2, set.alarm.volume);
        assertTrue(set.alarm.torcia);
        assertEquals("audio/tono04.wav", set.alarm.percorsoFile);
        assertFalse(set.is24format);
    }

    /**
     * Ordered like the five difficulty spinners and try buttons below, so the i-th spinner and try
     * button go with the i-th class.
     */
    static final Class<?>[] GAMES = {CalculatorStopFragment.class, NumberOrderFragment.class,
            MemoryGameFragment.class, ShakeStopFragment.class, StopHeartRateFragment.class};

    /** Starts a heart-rate measurement and feeds the camera a fingertip's frames, pulsing at 75 bpm. */
    static void measurePulse(StopHeartRateFragment pulse) throws InterruptedException {
        pulse.rootView.findViewById(R.id.layoutBottone).performClick();
        // the preview texture becomes available, as the window would make it
        pulse.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        Camera.Size size = StopHeartRateFragment.camera.getParameters().getPreviewSize();
        // A preview frame in the camera's default NV21 layout: width×height luma bytes followed by
        // half as many chroma bytes, all starting at the neutral 128.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        long start = System.currentTimeMillis();
        // Frames are fed every 40 ms until the measurement has written soglia_1_battiti or 30 s
        // have passed. A measurement that never finishes therefore ends the loop instead of
        // hanging the test.
        while (!prefs().contains("soglia_1_battiti") && System.currentTimeMillis() - start < 30000) {
            long t = (System.currentTimeMillis() - start) % 800; // darker as the blood comes, then lighter
            // Only the luma plane changes, over an 800 ms cycle (60000 / 800 = 75 bpm). For t
            // below 400 it falls from 200 to 121; for example, t = 100 gives 200 − 20 = 180. It
            // then climbs from 120 back to 199; for example, t = 600 gives 40 + 120 = 160.
            Arrays.fill(frame, 0, size.width * size.height, (byte) (t < 400 ? 200 - t / 5 : 40 + t / 5));
            shadowOf(StopHeartRateFragment.camera).invokePreviewCallback(frame);
            // Drains the main looper after every frame, so the work each frame posts runs before
            // the next frame arrives.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }

    @Test
    public void challengeDifficultiesTriesAndQrAreStored() throws Exception {
        torchCamera();
        // Setting is built directly here. Its advanced-functions row must launch SettingAvanzate,
        // whose options come from loadTask and are touched only after that task reports FINISHED.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.layoutFunzioni).performClick();
        SettingAvanzate a = start(SettingAvanzate.class, shadowOf(setting).getNextStartedActivity());
        JobSteps.settle(() -> a.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // Turning memory on is checked at the end through the memory key.
        a.findViewById(R.id.CheckMemory).performClick();
        int[] spinners = {R.id.SpinnerDifficolta1, R.id.SpinnerDifficolta2, R.id.SpinnerDifficolta3,
                R.id.SpinnerDifficolta4, R.id.SpinnerDifficolta5};
        int[] tries = {R.id.ButtonProva1, R.id.ButtonProva2, R.id.ButtonProva3, R.id.ButtonProva4, R.id.ButtonProva5};
        Fragment game = null;
        // i % 2 + 1 gives the selections 1, 2, 1, 2, 1. These are the difficulties asserted at the
        // end for maths, order, memory, shake and heart rate, in that order.
        for (int i = 0; i < 5; i++) {
            ((Spinner) a.findViewById(spinners[i])).setSelection(i % 2 + 1);
            a.findViewById(tries[i]).performClick();
            // Every try starts SettingProvaGiochi, which must host in spazioFragment the game that
            // matches the loop's index.
            SettingProvaGiochi g = start(SettingProvaGiochi.class, shadowOf(a).getNextStartedActivity());
            game = g.getSupportFragmentManager().findFragmentById(R.id.spazioFragment);
            assertEquals(GAMES[i], game.getClass());
            if (i == 0) { // the maths problem solved closes the screen
                CalculatorStopFragment maths = (CalculatorStopFragment) game;
                assertEquals(1, maths.difficulty);
                // Types the result digit by digit by clicking every button labelled with that
                // digit, then presses the result button. At difficulty 1, the solved problem must
                // finish the try screen.
                for (char digit : Integer.toString(maths.problem.getResult()).toCharArray())
                    for (Button b : maths.buttons)
                        if (b.getText().toString().equals("" + digit)) b.performClick();
                maths.resultButton.performClick();
                assertTrue(g.isFinishing());
            }
        }
        measurePulse((StopHeartRateFragment) game); // try mode stores the thresholds the pulse gives
        // The loop leaves game at the fifth try, the heart-rate screen. The 75 bpm fed in becomes
        // the first threshold, and the second and third are expected at 100 and 130.
        assertEquals(75, prefs().getInt("soglia_1_battiti", 0));
        assertEquals(100, prefs().getInt("soglia_2_battiti", 0));
        assertEquals(130, prefs().getInt("soglia_3_battiti", 0));

        // the QR help dialog: the image is saved (not while there is no Download folder), and
        // "associate" stores the scanned text
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // The QR flag lives in a separate preferences file, apprate_prefs, not in the one prefs()
        // opens.
        SharedPreferences qr = a.getSharedPreferences("apprate_prefs", 0);
        a.findViewById(R.id.textQRImpostazione).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // With no Download folder yet, saving must neither set imposta_qr nor close the dialog.
        // Once the folder exists, the same button saves, sets the flag and closes the dialog.
        help.findViewById(R.id.buttonScarica).performClick();
        assertFalse(qr.getBoolean("imposta_qr", false));
        assertTrue(help.isShowing());
        download.mkdirs();
        help.findViewById(R.id.buttonScarica).performClick();
        assertTrue(qr.getBoolean("imposta_qr", false));
        assertFalse(help.isShowing());
        // Exactly one file is expected. Its first two bytes, read as one big-endian number, must
        // be FF D8, the JPEG start-of-image marker.
        File[] saved = download.listFiles();
        assertEquals(1, saved.length);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved[0])) { in.read(head); }
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF); // a JPEG
        a.findViewById(R.id.textQRImpostazione).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonAssocia).performClick();
        // Associate opens QRcodeAssocia, which in turn starts the ZBar scanner for a result. The
        // scanned text must be stored as testoQR and the screen must finish.
        QRcodeAssocia q = start(QRcodeAssocia.class, shadowOf(a).getNextStartedActivity());
        ShadowActivity.IntentForResult scan = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(ZBarScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(q).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "kitchen door"));
        assertEquals("kitchen door", prefs().getString("testoQR", ""));
        assertTrue(q.isFinishing());

        // Back on the advanced screen saves the memory switch and all five difficulties together.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("memory", false));
        assertEquals(1, prefs.getInt("difficoltaMate", 0));
        assertEquals(2, prefs.getInt("difficoltaOrdina", 0));
        assertEquals(1, prefs.getInt("difficoltaMemory", 0));
        assertEquals(2, prefs.getInt("difficoltaShake", 0));
        assertEquals(1, prefs.getInt("difficoltaBattiti", 0));
    }

    /** Shows a page of an intro pager and gives its view. */
    static View page(Activity pages, int i) {
        // The pager shares the spazioFragment id. After setCurrentItem, the looper is drained so
        // the page's fragment has a view before it is read through the adapter.
        ViewPager pager = pages.findViewById(R.id.spazioFragment);
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentListAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /**
     * Every intro and privacy page shows its text in the view with the testo id.
     */
    static String text(View page) {
        return ((TextView) page.findViewById(R.id.testo)).getText().toString();
    }

    @Test
    public void introAndPrivacyShowTheirPagesAndClose() throws Exception {
        MainAlarmActivity main = Robolectric.buildActivity(MainAlarmActivity.class).setup().get();
        JobSteps.settle(() -> prefs().contains("accesso")); // the first start opens the intro with intro 0
        // Both the first-start intro and the drawer's about entry open AlertIntroApp. Back on the
        // about screen must leave the mostra key absent.
        AlertIntroApp first = start(AlertIntroApp.class, shadowOf(main).getNextStartedActivity());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
        drawer.performIdentifierAction(R.id.menu_about, 0);
        AlertIntroApp about = start(AlertIntroApp.class, shadowOf(main).getNextStartedActivity());
        about.onBackPressed();
        assertTrue(about.isFinishing());
        assertFalse(prefs().contains("mostra"));

        // Page 0 shows exactly the welcome text. Page 1 begins with the first privacy text, and
        // its dialogButton must close the intro and store mostra as false.
        assertEquals(main.getString(R.string.testo_benvenuto), text(page(first, 0)));
        View intro = page(first, 1);
        assertTrue(text(intro).startsWith(main.getString(R.string.privacy_testo_1)));
        intro.findViewById(R.id.dialogButton).performClick();
        assertTrue(first.isFinishing());
        assertFalse(prefs().getBoolean("mostra", true));

        // The privacy screen uses the same pager: privacy text first, then the licences page,
        // whose button closes the screen.
        drawer.performIdentifierAction(R.id.menu_privacy, 0);
        AlertPrivacy privacy = start(AlertPrivacy.class, shadowOf(main).getNextStartedActivity());
        assertTrue(text(page(privacy, 0)).startsWith(main.getString(R.string.privacy_testo_1)));
        View licences = page(privacy, 1);
        assertTrue(text(licences).startsWith(main.getString(R.string.descrizione_licenze)));
        licences.findViewById(R.id.dialogButton).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void aNonNumberInTheSnoozeOrStopDialogKeepsTheOldValue() throws Exception {
        // commit() writes the starting values synchronously, before the screen is built and reads
        // them.
        prefs().edit().putInt("posticipa", 7).putInt("tempoStop", 4).commit();
        Setting s = Robolectric.buildActivity(Setting.class).setup().get();
        JobSteps.settle(() -> s.flashcheck.getStatus() == AsyncTask.Status.FINISHED);
        s.findViewById(R.id.layoutPosticipa).performClick();
        // Neither "ten" nor an empty text is a number. Both dialogs must therefore keep 7 and 4,
        // shown at the start of the two labels and saved unchanged on back.
        typeInDialog(R.id.Edit, "ten");
        s.findViewById(R.id.layoutStop).performClick();
        typeInDialog(R.id.EditTempo, "");
        assertTrue(((TextView) s.findViewById(R.id.textPosticipaMin)).getText().toString().startsWith("7 "));
        assertTrue(((TextView) s.findViewById(R.id.textTempoStopMin)).getText().toString().startsWith("4 "));
        s.onBackPressed();
        assertEquals(7, prefs().getInt("posticipa", 0));
        assertEquals(4, prefs().getInt("tempoStop", 0));
    }

    @Test
    public void backBeforeTheSettingsHaveLoadedKeepsTheStoredOnes() {
        prefs().edit().putInt("posticipa", 10).putBoolean("memory", true).putInt("difficoltaMate", 2).commit();
        ShadowPausedAsyncTask.overrideExecutor(task -> { });   // the screens' loading has not run yet
        // With every task dropped, back is pressed on screens whose loading never ran. The stored
        // snooze, memory and maths values must survive that save.
        Robolectric.buildActivity(Setting.class).setup().get().onBackPressed();
        Robolectric.buildActivity(SettingAvanzate.class).setup().get().onBackPressed();
        assertEquals(10, prefs().getInt("posticipa", 0));
        assertTrue(prefs().getBoolean("memory", false));
        assertEquals(2, prefs().getInt("difficoltaMate", 0));
    }

    @Test
    public void aChallengeChosenClearsTheOthers() throws Exception {
        torchCamera();
        // Maths starts switched on. Choosing heart rate and then shake must leave only shake on.
        prefs().edit().putBoolean("mate", true).commit();
        SettingAvanzate a = Robolectric.buildActivity(SettingAvanzate.class).setup().get();
        JobSteps.settle(() -> a.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        a.findViewById(R.id.CheckPulsazioni).performClick();
        a.findViewById(R.id.lyShake).performClick();
        a.onBackPressed();
        // With true as the default, each key must have been written as false; a key that is simply
        // missing fails.
        for (String game : new String[] {"mate", "ordina", "memory", "pulsazioni", "codeQR", "tagNFC"})
            assertFalse(game, prefs().getBoolean(game, true));
        assertTrue(prefs().getBoolean("shake", false));
    }
}
