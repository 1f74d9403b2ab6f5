/*
 * Rings an alarm with one challenge switched on and drives that challenge through its views,
 * sensors or camera frames. It checks that only a solved challenge ends the alarm. ring builds the
 * stop screen with the alarm as its "sveglia" extra, and game and tiles reach into the fragment it
 * hosts. assertStopped checks the three effects of a stop: the screen finishing, MPlayerService
 * stopped and the main screen started. Later tests cover the shake detector's time window, the
 * luminance sampling and the repository's rescheduling, with camera failures simulated through
 * shadows given in Config.
 */
package com.app.impossibletosleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Button;

import app.alarm.Action;
import app.alarm.AlarmRepository;
import app.alarm.CalculatorStopFragment;
import app.alarm.Problem;
import app.alarm.ShakeDetector;
import app.alarm.ShakeStopFragment;
import app.alarm.StopDialogFragment;
import app.alarm.YuvDecoder;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** Each challenge stops the ringing alarm only once solved; then the rules the games rest on. */
@RunWith(RobolectricTestRunner.class)
public class StopChallengesTest {
    /**
     * Every test works on this application context, whose started activities and stopped services
     * assertStopped reads.
     */
    Application app = RuntimeEnvironment.getApplication();

    <T extends Activity> T ring(Class<T> screen, Sveglia alarm) {
        // setup() takes the screen through create, start and resume, so the challenge fragment
        // exists by the time game() looks it up.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("sveglia", alarm)).setup().get();
    }

    SvegliaDialog ring(Sveglia alarm) {
        return ring(SvegliaDialog.class, alarm);
    }

    View game(SvegliaDialog d) {
        // Each stop screen hosts its challenge in spazioFragment, and the view returned is that
        // fragment's root.
        return d.getSupportFragmentManager().findFragmentById(R.id.spazioFragment).getView();
    }

    /** The games number their tiles 0, 1, 2... in place of the layout's ids. */
    List<Button> tiles(SvegliaDialog d, int count) {
        List<Button> tiles = new ArrayList<>();
        // Index i of the list is the tile whose id is i.
        for (int i = 0; i < count; i++) tiles.add((Button) game(d).findViewById(i));
        return tiles;
    }

    void assertStopped(Activity a) {
        assertTrue(a.isFinishing());
        // Robolectric's queues of stopped services and started activities are consumed in order,
        // so this must be called right after the stop it checks.
        assertEquals(MPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainAlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mathsStopsOnTheRightAnswerAndAWrongOneGivesANewProblem() {
        Sveglia alarm = new Sveglia();
        alarm.matematica = true;
        SvegliaDialog d = ring(alarm);
        CalculatorStopFragment maths = (CalculatorStopFragment) d.getSupportFragmentManager().findFragmentById(R.id.spazioFragment);
        // Answering result + 1 is always wrong, so the screen must stay open and a different
        // Problem object must be dealt.
        Problem first = maths.problem;
        type(maths, first.getResult() + 1);
        assertFalse(d.isFinishing());
        assertNotSame(first, maths.problem);
        type(maths, maths.problem.getResult());
        assertStopped(d);
    }

    void type(CalculatorStopFragment maths, int answer) {
        // For each character of the answer, clicks every key whose label starts with that
        // character, then presses the result button.
        for (char digit : Integer.toString(answer).toCharArray())
            for (Button key : maths.buttons)
                if (key.getText().charAt(0) == digit) key.performClick();
        maths.resultButton.performClick();
    }

    /** What a tile shows: a number, or (hardest level) a sum such as "25+17" or "50-8". */
    static int value(Button tile) {
        int sum = 0;
        // The split looks ahead for a sign, so each sign stays with its term. "50-8" gives "50"
        // and "-8", which sum to 42. "25+17" gives "25" and "+17", which Integer.parseInt reads as
        // 17, also summing to 42. A plain number is a single term.
        for (String term : tile.getText().toString().split("(?=[+-])")) sum += Integer.parseInt(term);
        return sum;
    }

    List<Button> risingOrder(SvegliaDialog d) {
        List<Button> tiles = tiles(d, 9);
        // Sorting by value gives the tap order that solves the game. List.sort is stable, so equal
        // values keep their tile order.
        tiles.sort(Comparator.comparingInt(StopChallengesTest::value));
        return tiles;
    }

    static String labels(List<Button> tiles) {
        // The labels joined with spaces act as a fingerprint of the deal, compared before and
        // after a wrong order.
        StringBuilder labels = new StringBuilder();
        for (Button tile : tiles) labels.append(tile.getText()).append(' ');
        return labels.toString();
    }

    @Test
    public void numbersTappedInRisingOrderStopAndAnotherOrderDealsNewOnes() {
        Sveglia alarm = new Sveglia();
        alarm.ordina = true;
        SvegliaDialog d = ring(alarm);
        List<Button> tiles = risingOrder(d);
        String dealt = labels(tiles);
        // Tapping from the highest value down is a wrong order. The screen must stay open, and the
        // labels of the same nine tiles must change, showing a new deal.
        for (int i = 8; i >= 0; i--) tiles.get(i).performClick();
        assertFalse(d.isFinishing());
        assertNotEquals(dealt, labels(tiles));
        // risingOrder is computed again because the new deal has new values.
        for (Button tile : risingOrder(d)) tile.performClick();
        assertStopped(d);
    }

    @Test
    public void numberOrderCountsTheValueOfTheSumsShownOnTheHardestLevel() {
        // Difficulty 2 is stored before the alarm rings, so the dealt tiles show sums. The
        // smallest tile's label must be digits, a sign, then digits.
        app.getSharedPreferences("Impostazioni_impossible", 0).edit().putInt("difficoltaOrdina", 2).commit();
        Sveglia alarm = new Sveglia();
        alarm.ordina = true;
        SvegliaDialog d = ring(alarm);
        List<Button> tiles = risingOrder(d);
        assertTrue(tiles.get(0).getText().toString().matches("\\d+[+-]\\d+"));
        for (Button tile : tiles) tile.performClick();
        assertStopped(d);
    }

    static boolean shows(View tile, int colour) {
        Drawable background = tile.getBackground();
        // A tile counts as shown only when its background is a plain ColorDrawable of exactly that
        // colour; any other background reads as hidden.
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == colour;
    }

    @Test
    public void findingAllMemoryPairsStops() {
        Sveglia alarm = new Sveglia();
        alarm.memory = true;
        SvegliaDialog d = ring(alarm);
        Map<Integer, List<Button>> pairs = new HashMap<>();
        List<Button> all = tiles(d, 12);
        for (Button tile : all) {   // a first look at every tile
            tile.performClick();
            // Groups the tiles by the colour each showed when tapped. Six colours across twelve
            // tiles means six pairs.
            pairs.computeIfAbsent(((ColorDrawable) tile.getBackground()).getColor(), c -> new ArrayList<>()).add(tile);
        }
        assertEquals(6, pairs.size());
        for (List<Button> pair : pairs.values()) {
            // Tapping in list order pairs tiles 0–1, 2–3 and so on. A pair whose indexes share the
            // same half, such as 4 and 5 (4/2 = 5/2 = 2), was already matched on the first look
            // and is skipped.
            if (all.indexOf(pair.get(0)) / 2 == all.indexOf(pair.get(1)) / 2) continue;   // found at the first look
            assertFalse(d.isFinishing());
            // Each remaining pair is tapped back to back, and the screen must stay open until the
            // last pair closes it.
            pair.get(0).performClick();
            pair.get(1).performClick();
        }
        assertStopped(d);
    }

    @Test
    public void memoryPairStaysShownOnlyWhenItsColoursMatch() {
        Sveglia alarm = new Sveglia();
        alarm.memory = true;
        SvegliaDialog d = ring(alarm);
        List<Button> tiles = tiles(d, 12);
        int[] colour = new int[12];
        int matched = 0;
        for (int i = 0; i < 12; i++) {
            tiles.get(i).performClick();
            colour[i] = ((ColorDrawable) tiles.get(i).getBackground()).getColor();
            // An odd i closes the pair of tiles i−1 and i. Counting the matches tells whether all
            // six matched in this single pass.
            if (i % 2 == 1 && colour[i] == colour[i - 1]) matched++;
            if (i % 2 == 0 && i > 0)   // the tap after a pair: a matching pair stays, another turns back
                for (int j = i - 2; j < i; j++) assertEquals(colour[i - 2] == colour[i - 1], shows(tiles.get(j), colour[j]));
        }
        // The screen finishes exactly when all six pairs matched during this pass; with any
        // unmatched pair it must still be open.
        assertEquals(matched == 6, d.isFinishing());
    }

    @Test
    public void shakingStops() throws Exception {
        // An accelerometer is registered with the shadow sensor manager before the alarm rings, so
        // the shake screen has a sensor to listen to.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        Sveglia alarm = new Sveglia();
        alarm.shake = true;
        SvegliaDialog d = ring(alarm);
        assertFalse(d.isFinishing());
        // the phone swings along x, a sample each 10 ms, until the sixth shake detected fills the arc
        for (int i = 0; i < 500 && !d.isFinishing(); i++) {
            // x alternates 9 and 1 from one sample to the next while y and z stay at 1. At most
            // 500 samples, about five seconds' worth, are sent before the stop is checked.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 9 : 1, 1, 1}).build());
            Thread.sleep(10);
        }
        assertStopped(d);
    }

    @Test
    public void shakeDetectorCountsOnlyReversalsWithinTheLastSecondAndAHalf() {
        ShakeDetector detector = new ShakeDetector(app);
        int[] shakes = {0};
        detector.addListener(new Action() {
            @Override public void run() { shakes[0]++; }
        });
        long now = System.currentTimeMillis();
        // All fourteen samples are stamped now. With the sign changing only once, no shake may be
        // reported.
        for (int i = 0; i < 14; i++) detector.samples.add(detector.new AccelSample(i < 7 ? 3 : -3, 0, 0, now));
        detector.detectShake();   // one push each way
        assertEquals(0, shakes[0]);
        detector.samples.clear();
        // y alternates 3 and −3, starting with 3. Only sample 0 is stamped 1600 ms back, outside
        // the 1.5 s window, which leaves six up moves inside the window against seven down.
        for (int i = 0; i < 14; i++) detector.samples.add(detector.new AccelSample(0, i % 2 == 0 ? 3 : -3, 0, i == 0 ? now - 1600 : now));
        detector.detectShake();   // seven moves down, but the first move up is too old: six up
        assertEquals(0, shakes[0]);
        // A seventh up move inside the window must report exactly one shake and empty the sample
        // list.
        detector.samples.add(detector.new AccelSample(0, 3, 0, now));
        detector.detectShake();
        assertEquals(1, shakes[0]);
        assertTrue(detector.samples.isEmpty());
    }

    /** Starts the measurement, its preview texture made available; gives a frame of the preview's size. */
    static byte[] startPulse(SvegliaDialog d) {
        // The button is a static field, as are the camera, bpm and textBattiti used below, so
        // their values outlive a single ringing.
        StopHeartRateFragment.layoutBottone.performClick();
        // The listener is called with a null texture and a 480×640 size, as the window would call
        // it once the preview surface is available.
        d.heartRateFragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 480, 640);
        Camera.Size size = StopHeartRateFragment.camera.getParameters().getPreviewSize();
        // An NV21 frame: width×height luma bytes, then half that again of chroma, set here to the
        // neutral 128. show() rewrites only the luma part.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }

    /** The camera sees the frame at brightness {@code luma}. */
    static void show(byte[] frame, int luma) {
        // frame.length × 2 / 3 is the luma plane's size. For example, a 640×480 preview gives a
        // 460800-byte frame, of which the first 307200 bytes are luma.
        Arrays.fill(frame, 0, frame.length * 2 / 3, (byte) luma);
        shadowOf(StopHeartRateFragment.camera).invokePreviewCallback(frame);
    }

    /** A lit fingertip until {@code over} (or 25 s): each beat, one every {@code period} ms, darkens the frame for 200 ms and brightens it back. */
    static void pulse(SvegliaDialog d, int period, BooleanSupplier over) throws InterruptedException {
        byte[] frame = startPulse(d);
        long start = System.currentTimeMillis();
        // Frames come every 40 ms until over holds or 25 s pass, so a screen that never reacts
        // cannot hang the test.
        while (!over.getAsBoolean() && System.currentTimeMillis() - start < 25000) {
            int t = (int) ((System.currentTimeMillis() - start) % period);
            // Within each period, t below 200 dims from 200 to 161, so t = 100 gives 180. t from
            // 200 to 399 brightens from 160 to 199, and the rest stays at 200. A period of 667 ms
            // is 60000 / 667 ≈ 90 beats a minute.
            show(frame, t < 200 ? 200 - t / 5 : t < 400 ? 160 + (t - 200) / 5 : 200);
            Thread.sleep(40);
        }
    }

    @Test
    public void aPulseOverTheThresholdStops() throws Exception {
        Sveglia alarm = new Sveglia();
        alarm.pulsazioni = true;
        SvegliaDialog d = ring(alarm);
        // 90 bpm, over the easiest threshold (70); the measurement takes its real 14 seconds
        pulse(d, 667, d::isFinishing);
        assertStopped(d);
    }

    @Test
    public void heartRateSamplesAverageSquaresOfTheFrame() {
        int width = 640, height = 480;   // a landscape preview frame: squares of side 138, 3 rows of 4
        byte[] frame = new byte[width * height * 3 / 2];
        // The whole frame starts at 128, so the chroma half stays neutral; only the luma rows are
        // rewritten below.
        Arrays.fill(frame, (byte) 128);
        // Luma 200 is expected to read as 214 and 16 as 0, the values (Y − 16) × 255 / 219 gives:
        // 184 × 255 / 219 ≈ 214. Sixteen squares are asked for but only twelve fit, so the last
        // four read 0.
        for (int y = 0; y < height; y++)   // a bright band over the second row of squares, dark elsewhere
            Arrays.fill(frame, y * width, (y + 1) * width, (byte) (y >= 138 && y < 276 ? 200 : 16));
        // the sizes in the order StopHeartRateFragment passes them
        assertArrayEquals(new int[] {0, 0, 0, 0, 214, 214, 214, 214, 0, 0, 0, 0, 0, 0, 0, 0},
                YuvDecoder.sampleLuminance(frame, width, height, 16));
    }

    /** A camera with no torch: it rejects the flash setting. */
    @Implements(Camera.class)
    public static class CameraWithoutTorch extends ShadowCamera {
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // Every change of camera parameters fails, so the torch setting the fragments try is
            // refused.
            throw new RuntimeException("setParameters failed");
        }
    }

    @Test
    @Config(shadows = CameraWithoutTorch.class)
    public void aCameraWithoutTorchIsReleasedWhenTheAlarmStops() {
        Sveglia alarm = new Sveglia();
        alarm.torcia = true;
        SvegliaDialog d = ring(alarm);
        StopDialogFragment plain = (StopDialogFragment) d.getSupportFragmentManager().findFragmentById(R.id.spazioFragment);
        // The camera is kept before the stop so its released state can be checked afterwards.
        Camera camera = plain.camera;
        plain.stopButton.performClick();
        assertStopped(d);
        assertTrue(shadowOf(camera).isReleased());

        // The same alarm, now with shake switched on, rings a second screen whose
        // ShakeStopFragment also holds a camera. Ending the shake must release that camera too.
        alarm.shake = true;
        ShakeStopFragment shake = (ShakeStopFragment) ring(alarm).getSupportFragmentManager().findFragmentById(R.id.spazioFragment);
        camera = shake.camera;
        shake.onShakeFinished();   // the arc is full
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aPulseTooSlowToMeasureDoesNotStopWithTheRateAnEarlierMeasurementLeft() throws Exception {
        // bpm is static, so an earlier measurement's value would still be there. Setting it to 90,
        // above the easiest threshold, makes the test fail if the screen stops on the stale value.
        StopHeartRateFragment.bpm = 90;   // an earlier alarm's measurement
        Sveglia alarm = new Sveglia();
        alarm.pulsazioni = true;
        SvegliaDialog d = ring(alarm);
        // beats 1.9 s apart (32 bpm): counted, but too far apart for a rate; the result comes after 19 s
        pulse(d, 1900, () -> StopHeartRateFragment.layoutBottone.getVisibility() == View.VISIBLE);
        assertFalse(d.isFinishing());
        // The result shown must be 0, not the earlier 90.
        assertEquals("0", StopHeartRateFragment.textBattiti.getText().toString());
    }

    @Test
    public void aMeasurementStartedAgainAfterTheFingerSlippedGetsTheCameraBackOnResume() {
        Sveglia alarm = new Sveglia();
        alarm.pulsazioni = true;
        ActivityController<SvegliaDialog> c = Robolectric.buildActivity(SvegliaDialog.class,
                new Intent(app, SvegliaDialog.class).putExtra("sveglia", alarm)).setup();
        byte[] frame = startPulse(c.get());
        // Five bright frames, then one at 80, well below the lit level; the start button must come
        // back.
        for (int i = 0; i < 5; i++) show(frame, 200);
        show(frame, 80);   // the finger slipped off the light: the measurement stops
        assertEquals(View.VISIBLE, StopHeartRateFragment.layoutBottone.getVisibility());
        // Starting again, then pausing and resuming, must leave the fragment with an open camera.
        startPulse(c.get());
        c.pause().resume();
        assertNotNull(StopHeartRateFragment.camera);
        c.pause();
    }

    /** The camera is busy, or not allowed. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            // Every Camera.open fails, so the measurement cannot start. The screen must hand back
            // the start button without stopping the alarm.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraGivesTheStartButtonBack() {
        Sveglia alarm = new Sveglia();
        alarm.pulsazioni = true;
        SvegliaDialog d = ring(alarm);
        StopHeartRateFragment.layoutBottone.performClick();
        d.heartRateFragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 480, 640);
        assertEquals(View.VISIBLE, StopHeartRateFragment.layoutBottone.getVisibility());
        assertFalse(d.isFinishing());
    }

    @Test
    public void theAssociatedQrCodeScannedStopsAndAnotherDoesNot() throws Exception {
        Sveglia alarm = new Sveglia();
        alarm.QRcode = true;
        StopScannerQR stop = ring(StopScannerQR.class, alarm);
        // StopScannerQR starts the ZBar scanner for a result. The scanner is built from that very
        // intent so that its own result can be fed back.
        Intent scan = shadowOf(stop).getNextStartedActivityForResult().intent;
        ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan).setup().get();
        // The scanner's camera is a private field named camera, read through reflection to drive
        // its preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A plain grey frame holds no code, so the scanner must keep running.
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());
        // The expected QR text, encoded at the preview size, is painted into the luma plane with
        // dark modules as 0 and light ones as 255; the chroma stays at 128.
        BitMatrix code = new QRCodeWriter().encode(app.getString(R.string.stringa_qr_code), BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals(app.getString(R.string.stringa_qr_code), shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        // A result with other text, here "sveglia", must not stop the alarm. The scanner's own
        // result and result code must stop it.
        shadowOf(stop).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "sveglia"));
        assertFalse(stop.isFinishing());
        shadowOf(stop).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertStopped(stop);
    }

    @Test
    public void aQrAlarmStoppedOnTheHourMovesAnAlarmOfThatMinuteIntoThePreviousHour() {
        TimeZone zone = TimeZone.getDefault();
        try {   // a clock that shows hh:00:01 now
            // An offset equal to minus the milliseconds since the last whole hour, plus 1000, puts
            // the local clock at one second past the hour. For example, at 1234567 ms into the
            // hour the offset is −1233567.
            TimeZone.setDefault(new SimpleTimeZone((int) -(System.currentTimeMillis() % 3600000) + 1000, "on the hour"));
            Calendar now = Calendar.getInstance();
            Sveglia other = new Sveglia();
            // The other alarm is set at the current hour, with no minutes set.
            other.id = 5; other.ora = now.get(Calendar.HOUR_OF_DAY); other.colore = 1;
            new AlarmRepository().insertAlarm(app, other);
            // a stop screen without its own alarm schedules the active ones again when it ends
            StopScannerQR stop = Robolectric.buildActivity(StopScannerQR.class).setup().get();
            // The scanned text is the expected QR string, so the screen finishes and schedules the
            // active alarms again.
            shadowOf(stop).receiveResult(shadowOf(stop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", app.getString(R.string.stringa_qr_code)));
            assertTrue(stop.isFinishing());
            // Two minutes before hh:00:01 is the previous hour's :58. For example, 07:00:01 gives
            // 6 and 58, the time the repository is expected to hold for alarm 5.
            now.add(Calendar.MINUTE, -2);
            assertArrayEquals(new int[] {now.get(Calendar.HOUR_OF_DAY), 58}, new AlarmRepository().getAlarmTime(app, 5));
        } finally {
            // The default zone is process-wide, so it is put back even when an assertion fails,
            // before other tests read the clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDiscoveredNfcTagStops() {
        // The device is given the NFC feature before the screen is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Sveglia alarm = new Sveglia();
        alarm.tagNFC = true;
        ActivityController<StopScannerNFC> stop = Robolectric.buildActivity(StopScannerNFC.class,
                new Intent(app, StopScannerNFC.class).putExtra("sveglia", alarm)).setup();
        assertFalse(stop.get().isFinishing());
        // the foreground dispatch the screen enabled hands it the tag
        Intent dispatch = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent()).getSavedIntent();
        // A copy of the dispatch intent, with ACTION_TAG_DISCOVERED and a mock tag added, is
        // delivered through newIntent, the way a foreground-dispatched tag reaches an activity
        // that is already running.
        stop.newIntent(new Intent(dispatch).setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        assertStopped(stop.get());
    }
}
