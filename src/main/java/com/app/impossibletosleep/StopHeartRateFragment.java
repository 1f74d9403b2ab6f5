/*
 * Measures the pulse from camera frames with the torch on and uses the result to judge or to set
 * alarm thresholds. A start click resets all counters, adds a TextureView whose listener opens the
 * camera and installs previewCallback, and starts a one-second progress ticker. Each frame's
 * luminance samples are compared with the previous frame's. Runs of darkening frames become beat
 * candidates, and the intervals between accepted beats give bpm through a median-centred average.
 * All state is held in static fields shared by the UI, the preview callback and the ticker, so
 * onCreateView must bind the views before restart(), updateProgress or showResult run.
 */
package com.app.impossibletosleep;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;

import app.alarm.AlarmListener;
import app.alarm.InfoDialog;
import app.alarm.YuvDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment that runs one pulse measurement and either compares it with a threshold (prova 0) or
 * derives new thresholds from it (prova 1).
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@SuppressWarnings("deprecation")
public class StopHeartRateFragment extends Fragment implements SurfaceTextureListener
{

    /**
     * A new instance is made on each start click and on each resume that restarts the measurement,
     * and is then added to preview.
     */
    public TextureView textureView;
    /**
     * Set in onAttach from the host activity. finishMeasurement reports the outcome through it.
     */
    static public AlarmListener listener;

    /**
     * Lets onPreviewFrame analyse one frame at a time. Each return after the compareAndSet sets it
     * back to false; if one did not, every later frame would be dropped.
     */
    static public final AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * A single shared instance, where null means not open. openCamera fills it and releaseCamera
     * clears it.
     */
    static public Camera camera = null;
    static public TYPE currentType = TYPE.GREEN; // if we are on a green point or a red point
    /**
     * Holds the beatCount at which the running bpm was last shown, so the estimate is not redone
     * until a new beat arrives.
     */
    static public double lastAverage = 0.0; //sarà l'ultima media dei battiti che ha rilevato (beatCount attuale)

    /**
     * Static so that the static helpers can post to the UI thread and read strings.
     */
    static public Activity activity;
    public View rootView;
    public ImageView layoutImage;
    /**
     * Read from preferences. The dialog opens by itself only while this is true, and it is saved
     * as false after the first time.
     */
    public boolean showInfo;
    static public LinearLayout layoutInfo;
    static public LinearLayout layoutBottone;
    static public LinearLayout layoutBattiti;
    static public LinearLayout layoutPulsazioni;
    static public LinearLayout layoutDescrizione;
    static public TextView textDescrizione = null;
    static public TextView textBattiti = null;
    static public FrameLayout preview = null;
    static public DonutProgress progress = null;
    /**
     * difficolta indexes soglie, so it must be 0, 1 or 2. bpm stays 0 until at least five
     * intervals have been recorded.
     */
    static public int difficolta, bpm = 0;
    static public int prova = 0;

    /**
     * The three thresholds, loaded from preferences with defaults of 70, 100 and 130. showResult
     * rewrites them when prova is 1.
     */
    static public int[] soglie = new int[3];

    static final private int DEFAULT_SAMPLE_SIZE = 10;
    /**
     * Number of luminance samples taken per frame. It grows while beats are weak or missing, and
     * restart sets it back to defaultSampleSize. A 19.1 s timeout copies the grown value into
     * defaultSampleSize so the next attempt keeps it.
     */
    static public int sampleSize = DEFAULT_SAMPLE_SIZE;
    static public int defaultSampleSize = DEFAULT_SAMPLE_SIZE;

    static public double beatCount = 0.0; //battiti che riconosce
    /**
     * Before the first beat, maxValue adds up the fallingCount of each darkening frame and
     * peakCount counts those frames, so smoothedValue is their mean. For example, falls of 6, 8
     * and 10 give 24 / 3 = 8. Once the first beat is found, maxValue is reused as the largest run
     * average.
     */
    static public int peakCount = 0;
    /**
     * Baseline fall size. A frame counts as darkening when fallingCount is greater than
     * smoothedValue / ratioDivisor.
     */
    static public int smoothedValue = 10;
    static public int maxValue = 0;
    /**
     * Number of frames added into the current darkening run. Each per-run average divides by it.
     */
    static public int frameCount = 0;
    /**
     * Time of the last beat or reset. The 2 s and 5 s timeouts and each beatInterval are measured
     * from it.
     */
    static public long lastBeatTime = 0;
    static public long lastIntervalTime = 0;
    static public boolean stopped = false;
    /**
     * While true, no interval is recorded and intervalDeviation averages nothing. Every baseline
     * reset sets it back to true.
     */
    static public boolean firstBeat = true;

    /**
     * True from the start click until a stop. onResume rebuilds the measurement only while it is
     * set.
     */
    static public boolean cameraPreviewEnabled = false;
    static public Thread thread;
    /**
     * Samples from the last analysed frame. An array of zeros means there is no baseline, which
     * sends the next frame to the path at the end of onPreviewFrame. Each change of sampleSize
     * replaces it with a fresh zero array.
     */
    static public int previousValues[] = new int[sampleSize];
    /**
     * The first five usable frames only set lastFrameTime, so the 14.1 s and 19.1 s limits count
     * from the fifth frame. Only the start click zeroes it, so a restart during a measurement
     * skips this warm-up.
     */
    static public int frameCounter = 0;
    /**
     * sumBattiti adds up the fallingCount values of a run and sumTimes adds up their clock times.
     * sumTimes / frameCount is then the run's middle time; for example, frames at 1000 and 1040 ms
     * give 1020.
     */
    static public int sumBattiti = 0;
    static public long sumTimes = 0;
    /**
     * Start of the result windows. Set during warm-up and by restart.
     */
    static public long lastFrameTime = 0;

    /**
     * Growth factor for weak edges: sampleSize += sampleCount * sampleSize, so sizes go 10, 20,
     * 60, 240 as sampleCount goes 1, 2, 3.
     */
    static public int sampleCount = 1;

    /**
     * Runs on the UI thread once the new TextureView has a surface. It opens the camera unless
     * onResume already did, turns the torch on, sends the preview into this surface and installs
     * previewCallback. It then hides the views while frames keep arriving.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        preview.setVisibility(View.VISIBLE);
        textureView.setVisibility(View.VISIBLE);

        if(camera == null) {

            camera = openCamera();
        }
        // The camera is busy or not allowed: the start button comes back for another try.
        if(camera == null) {

            stopMeasurement();
            return;
        }
        textureView.setVisibility(View.VISIBLE);
        Camera.Parameters parameters = null;
        try {

            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // mi abilita il flash
        } catch(Exception e) {

            e.printStackTrace();
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(480, 640, Gravity.CENTER);
        textureView.setLayoutParams(layoutParams);

        camera.setParameters(parameters);

        try {

            camera.setPreviewTexture(surface);
            camera.startPreview();
            camera.setPreviewCallback(previewCallback);

            textureView.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
        } catch(IOException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {

    }

    /**
     * Returning true tells the TextureView to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    public StopHeartRateFragment() {

        new Sveglia();
    }

    public enum TYPE {

        GREEN, RED
    };

    /**
     * The host must implement AlarmListener. Otherwise the ClassCastException is rethrown with a
     * clearer message.
     */
    @Override
    public void onAttach(Activity activity)
    {

        super.onAttach(activity);
        Context context = activity.getApplicationContext();

        try {

            listener = (AlarmListener) activity;
        } catch(ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    /**
     * Reads the arguments, binds every view into the static fields, loads the thresholds and wires
     * the start and info buttons. Until this has run, restart, updateProgress and showResult have
     * no views to use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        if(getArguments() != null) {

            Sveglia sveglia = (Sveglia) getArguments().getSerializable("sveglia");
            difficolta = getArguments().getInt("difficolta");
            prova = getArguments().getInt("prova");
        }

        rootView = inflater.inflate(R.layout.fragment_stop_heart_rate, container, false);

        activity = getActivity();

        layoutInfo = (LinearLayout) rootView.findViewById(R.id.layoutInfo);
        layoutImage = (ImageView) rootView.findViewById(R.id.layoutImage);
        layoutBottone = (LinearLayout) rootView.findViewById(R.id.layoutBottone);
        layoutBattiti = (LinearLayout) rootView.findViewById(R.id.layoutBattiti);
        layoutPulsazioni = (LinearLayout) rootView.findViewById(R.id.layoutPulsazioni);
        layoutDescrizione = (LinearLayout) rootView.findViewById(R.id.layoutDescrizione);
        textDescrizione = (TextView) rootView.findViewById(R.id.textDescrizione);
        textBattiti = (TextView) rootView.findViewById(R.id.textBattiti);
        progress = (DonutProgress) rootView.findViewById(R.id.arc_progress);
        // The ticker stops counting at 20 and steps once a second, so the ring is full after about
        // 20 s.
        progress.setMax(20);

        SharedPreferences prefs = activity.getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);

        soglie[0] = prefs.getInt("soglia_1_battiti", 70);
        soglie[1] = prefs.getInt("soglia_2_battiti", 100);
        soglie[2] = prefs.getInt("soglia_3_battiti", 130);

        showInfo = prefs.getBoolean("info_battiti", true);

        // A new view goes back to 10 samples, dropping any size that grew in an earlier session.
        defaultSampleSize = DEFAULT_SAMPLE_SIZE;

        // In prova 0 the text names the target soglie[difficolta]. Otherwise it asks for the
        // measurement that sets the thresholds.
        if(prova == 0) {

            textDescrizione.setText(getString(R.string.descrizione_pulsazioni2) + " " + soglie[difficolta] + " " + getString(R.string.pulsazioni_bpm));
        } else {

            textDescrizione.setText(getString(R.string.imposta_pulsazioni));
        }

        preview = (FrameLayout) rootView.findViewById(R.id.preview);
        preview.setVisibility(View.GONE);

        layoutPulsazioni.setVisibility(View.GONE);

        // The order of steps matters. The flags and layout change first, then restart() clears the
        // counters and shows "--", and frameCounter is zeroed to restart the warm-up. The new
        // TextureView's listener opens the camera once its surface is ready. The ticker starts
        // last.
        View.OnClickListener startListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cameraPreviewEnabled = true;
                stopped = false;

                layoutBottone.setVisibility(View.GONE);
                layoutBattiti.setVisibility(View.VISIBLE);
                layoutPulsazioni.setVisibility(View.VISIBLE);
                layoutDescrizione.setVisibility(View.GONE);

                restart();
                frameCounter = 0;

                preview.setVisibility(View.VISIBLE);

                textureView = new TextureView(activity);
                textureView.setSurfaceTextureListener(StopHeartRateFragment.this);
                preview.addView(textureView);

                thread = new Thread() {

                    @Override
                    public void run() {

                        try {

                            // A one-element static array, so the anonymous Runnable can change it.
                            // restart() also zeroes it.
                            progressCounter[0] = 0;


                            // This ticks once a second until interrupted or the fragment is
                            // removed. An interrupt sets the counter to 20 to fill the ring.
                            while (isAdded()) {

                                if (activity != null && isAdded()) {

                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            updateProgress(progressCounter[0]);

                                            if(progressCounter[0] < 20) {

                                                progressCounter[0]++;
                                            }
                                        }
                                    });
                                }

                                Thread.sleep(1000);
                            }
                        }
                        catch (InterruptedException e) {

                            e.printStackTrace();
                            progressCounter[0] = 20;
                        }
                    }
                };

                thread.start();
            }
        };

        layoutBottone.setOnClickListener(startListener);

        // The info row and the info image open the same dialog.
        View.OnClickListener infoListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ViewGroup mainView = (ViewGroup) v.findViewById(R.id.layout);
                new InfoDialog().showInfoDialog(activity, mainView);
            }
        };

        // Shown once by itself. The false flag is written with commit(), which saves it at once,
        // so later openings show the dialog only on a click.
        if(showInfo) {

            ViewGroup mainView = (ViewGroup) rootView.findViewById(R.id.layout);
            new InfoDialog().showInfoDialog(activity, mainView);
            showInfo = false;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("info_battiti", showInfo);
            editor.commit();
        }

        layoutInfo.setOnClickListener(infoListener);
        layoutImage.setOnClickListener(infoListener);

        return rootView;
    }

    /**
     * Takes a full wake lock so the screen stays on while measuring; onPause releases it. If
     * onPause closed the camera in the middle of a measurement (enabled and not stopped), all
     * counters are reset and a new TextureView is attached, so the measurement starts over.
     */
    @Override
    public void onResume()
    {

        super.onResume();

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mytag: DoNotDimScreen");
        wakeLock.acquire();

        if(camera == null && !stopped && cameraPreviewEnabled) {

            restart();

            // Opened here, so onSurfaceTextureAvailable finds it non-null and only sets it up.
            camera = openCamera();

            textureView = new TextureView(activity);
            preview.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.VISIBLE);
            textureView.setSurfaceTextureListener(this);
            preview.addView(textureView);
        }
    }

    /**
     * Releases the lock and the camera but leaves cameraPreviewEnabled set, which lets onResume
     * start the measurement again.
     */
    @Override
    public void onPause()
    {

        super.onPause();

        if(wakeLock.isHeld()) {

            wakeLock.release();
        }

        releaseCamera();
        camera = null;
    }

    /**
     * Posts to the UI thread because both the ticker thread and the frame analysis call it. The
     * value is a step from 0 to 20 against a maximum of 20, cut to an int.
     */
    static public void updateProgress(final double percentage) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                progress.setProgress((int) percentage);
            }
        });
    }

    public static WakeLock wakeLock = null;

    /**
     * Clears the callback before stopping so no frame is delivered during release. A second call
     * finds camera null and only sets it to null again.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static public void releaseCamera() {

        if(camera != null) {

            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        
        camera = null;
    }

    /**
     * Camera.open() gives the first back-facing camera, or null if there is none. Any exception,
     * such as a busy camera, also ends in null.
     */
    @SuppressWarnings("deprecation")
    static public Camera openCamera() {

        Camera camera = null;

        try {

            camera = Camera.open();
        }
        catch(Exception e) {

            e.printStackTrace();
        }

        return camera;
    }

    static public int[] progressCounter = { 0 };

    /**
     * Sets every timer to now, so all timeouts and result windows start again. It also sets
     * sampleSize back to defaultSampleSize and empties every list. It writes textBattiti, so the
     * views must already be bound.
     */
    static public void restart() {

        // resetta tutto
        
        lastBeatTime = System.currentTimeMillis();
        lastIntervalTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
        sumTimes = 0;

        progressCounter[0] = 0;

        sampleCount = 1;
        sampleSize = defaultSampleSize;
        smoothedValue = 0;
        peakCount = 0;
        maxValue = 0;
        frameCount = 0;
        sumBattiti = 0;
        beatCount = 0.0;
        lastAverage = 0.0;
        bpm = 0;

        // A zero array, so the next frame takes the baseline path.
        previousValues = new int[sampleSize];
        history.clear();

        firstBeat = true;

        intervals.clear();
        rawValues.clear();
        timestamps.clear();
        valVector.clear();
        timeVector.clear();
        tempVector.clear();

        bpmVector.clear();
        textBattiti.setText("--");
    }

    /**
     * Analyses each frame. It averages the luminance samples, skips frames that are all dark or
     * saturated and skips the warm-up. It then sorts the samples into falling and rising against
     * the last frame, groups darkening frames into runs, and turns the end of each run into a beat
     * candidate whose interval feeds the bpm.
     */
    static public PreviewCallback previewCallback = new PreviewCallback() {

        // Returns how far the time since lastIntervalTime is from the mean recorded interval. The
        // mean stays 0 when there are no intervals or firstBeat is set. For example, intervals of
        // 800 and 900 with 1000 ms elapsed give |1000 - 850| = 150.
        private double intervalDeviation(long time) {

            double interval = time - lastIntervalTime;
            double average = 0;

            if(intervals.size() > 0 && !firstBeat) {

                for(int i = 0; i < intervals.size(); i++) {

                    average += intervals.get(i);
                }

                average /= intervals.size();
            }

            return Math.abs(interval - average);
        }

		// Adds the pulse to history, which only restart empties. With more than two entries it
		// returns the integer mean of the whole history; for example, 8, 10, 12 give 10. With one
		// or two entries it returns the current smoothedValue unchanged.
		private int smooth(int pulse) {

			int result = 0;
			history.add(pulse);

			if(history.size() > 2) {

				for(int i = 0; i < history.size(); ++i) {
					
					result += history.get(i);
				}
				
				result /= history.size();
			} else {

				result = smoothedValue;
			}

			return result;
		}

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {

            if(data == null) {

                throw new NullPointerException();
            }

            Camera.Size size = cam.getParameters().getPreviewSize();

            if(size == null) {

                throw new NullPointerException();
            }

            // If another frame is still being analysed, this one is dropped.
            if(!processing.compareAndSet(false, true)) {

                return;
            }

            int width = size.width;
            int height = size.height;

            // clone() gives the decoder its own copy of the frame buffer.
            int[] values = YuvDecoder.sampleLuminance(data.clone(), width, height, sampleSize);

            int acc = 0;
            int value = 0;

            for(int i = 0; i < values.length; i++) {

                acc += values[i];
            }

            value = acc / values.length;

            // A mean of exactly 0 or 255 skips the frame without touching any counter.
            if(value == 0 || value == 255) {

                processing.set(false);
                return;
            }

            long currentTime = 0;
            ++frameCounter;

            if(frameCounter <= 5) {

                lastFrameTime = System.currentTimeMillis();
                processing.set(false);
                return;
            }

            TYPE newType = currentType;
            int fallingCount = 0;
            int risingCount = 0;

            // A non-zero first sample means a baseline exists.
            if(previousValues[0] != 0) {

                for(int i = 0; i < sampleSize - 1; i++) {

                    // This counts the samples above luminance 100 that got darker (fallingCount)
                    // and those that got brighter (risingCount) since the previous frame.
                    if(values[i] < previousValues[i] && values[i] > 100) {

                        fallingCount++;
                    } else if(values[i] > previousValues[i] && values[i] > 100) {

                        risingCount++;
                    } else if(values[i] <= 100 && values[i] != 0) {

                        // A dark sample more than 5 s after the last beat or reset, with fewer
                        // than 3 beats, clears the baseline and goes on. In every other case it
                        // stops the measurement; for example, a dark sample 2 s in stops it.
                        if((((double) (System.currentTimeMillis() - lastBeatTime)) / 1000) > 5 && beatCount < 3) {

                            lastBeatTime = System.currentTimeMillis();
                            previousValues = new int[sampleSize]; //resetta tutto perché è troppo buio
                            firstBeat = true;
                            processing.set(false);
                            return;
                        } else {

                            stopMeasurement();
                            processing.set(false);
                            return;
                        }
                    }
                }

                // Calibration: before the first beat, each mostly-falling frame feeds the running
                // mean behind smoothedValue.
                if(beatCount == 0 && fallingCount != 0 && fallingCount > risingCount) {

                    maxValue += fallingCount;
                    ++peakCount;
                    smoothedValue = maxValue / peakCount;
                }

                // With smoothedValue 8 and ratioDivisor 2, a frame needs more than 4 falling
                // samples (integer division), and more falling than rising samples, to count as
                // darkening.
                if(fallingCount > smoothedValue / ratioDivisor && fallingCount > risingCount) {

                    // During the first four beats, a fall of fewer than 5 samples enlarges
                    // sampleSize, clears the baseline and ends the frame.
                    if(fallingCount < 5 && beatCount < 4) {

                        sampleSize += sampleCount * sampleSize;
                        ++sampleCount;
                        previousValues = new int[sampleSize];
                        lastBeatTime = System.currentTimeMillis();
                        firstBeat = true;
                        processing.set(false);
                        return;
                    } else {

                        newType = TYPE.RED;

                        // Adds only when leaving GREEN. The first frame returns before currentType
                        // is updated, so the type stays GREEN and the second darkening frame is
                        // added too. After that currentType is RED, and later frames are skipped
                        // until a rising frame sets GREEN.
                        if(newType != currentType) { // non stessa zona, ancora red

                            if(sumBattiti == 0) {

                                sumBattiti = fallingCount;
                                sumTimes = System.currentTimeMillis();
                                ++frameCount;

                                processing.set(false);
                                return;
                            } else if(sumBattiti != 0) {

                                sumBattiti += fallingCount;
                                sumTimes += System.currentTimeMillis();
                                ++frameCount;
                            }
                        }
                    }
                } else if(risingCount > 0 && risingCount > fallingCount) {

                    newType = TYPE.GREEN;
                }

                // A run ends when samples are stored and this frame's fall is below the threshold.
                if(sumBattiti != 0 && (fallingCount == 0 || fallingCount < smoothedValue / ratioDivisor)) {

                    // The first beat only sets the baseline from the run average. No interval is
                    // recorded.
                    if(beatCount == 0) {

                        maxValue = 0;
                        lastBeatTime = System.currentTimeMillis();
                        smoothedValue = smooth(sumBattiti / frameCount);
                        ++beatCount;
                        firstBeat = false;
                    } else if(lastBeatTime != 0) {

                        // The run's middle time, measured from the last beat.
                        currentTime = (sumTimes / frameCount); // lettura nel mezzo del tempo
                        double beatInterval = currentTime - lastBeatTime;
                        int pixelAverage = (sumBattiti / frameCount);

                        rawValues.add(pixelAverage);
                        timestamps.add(currentTime);

                        if(pixelAverage > maxValue) {

                            maxValue = pixelAverage;
                        }

                        // Strong beat: the run average is above the threshold, more than 300 ms
                        // have passed and the run spans at least two frames. An interval is kept
                        // only after more than 3 beats and only if it lies between 300 and 1800
                        // ms, which is 200 to about 33 bpm.
                        if(pixelAverage > smoothedValue / ratioDivisor && beatInterval > 300 && frameCount > 1) {

                            // calcola questa interval
                            smoothedValue = smooth(pixelAverage);
                            lastIntervalTime = currentTime;
                            lastBeatTime = currentTime;
                            ++beatCount;
                            if(!firstBeat && beatCount > 3 && beatInterval > 300 && beatInterval < 1800) {

                                intervals.add(beatInterval);
                            }

                            firstBeat = false;
                        } else if(!firstBeat) {

                            double bInterval = intervalDeviation(currentTime);
                            // calcola questa interval
                            if(pixelAverage >= smoothedValue / (ratioDivisor * 2) && beatInterval > 300 && beatInterval < 1800) {

                                smoothedValue = smooth(pixelAverage);
                                intervals.add(beatInterval);
                                lastIntervalTime = currentTime;
                                lastBeatTime = currentTime;
                                firstBeat = false;
                                ++beatCount;
                            }
                        }
                    }

                    // The run sums are cleared whether or not a beat was accepted.
                    sumBattiti = 0;
                    sumTimes = 0;
                    frameCount = 0;
                }

                double sinceLastBeat = (double) (System.currentTimeMillis() - lastBeatTime);

                // With no beat for 2 s and no open run, 20 more samples are taken (for example, 10
                // becomes 30) and the baseline is cleared.
                if(sinceLastBeat / 1000 > 2 && sumBattiti == 0) {

                    sampleSize += 20;
                    previousValues = new int[sampleSize];
                    lastBeatTime = System.currentTimeMillis();
                    firstBeat = true;
                    processing.set(false);
                    return;
                }

                previousValues = values;

                if(newType != currentType) {

                    currentType = newType;
                }

                // Final result: more than 19.1 s since lastFrameTime and at least 10 beats.
                if(System.currentTimeMillis() - lastFrameTime > 19100 && beatCount >= 10) {

                    // somma e media dei pesi
                    double totalWeight = 0;

                    // With fewer than 5 intervals, bpm stays 0 as restart left it. The count can't
                    // be zero, because the median always lies inside its own window.
                    if(intervals.size() >= 5) {

                        Collections.sort(intervals);
                        // The index (n - 1) / 2 takes the lower middle. For example, sorted [700,
                        // 720, 750, 800, 1400] gives 750. The window (450, 1050) keeps four values
                        // with a mean of 742.5 ms, and 60 / 0.7425 cuts down to 80 bpm.
                        double interval = intervals.get((intervals.size() - 1) / 2);
                        int count = 0;

                        for(int i = 0; i < intervals.size(); i++) {

                            if(intervals.get(i) > interval - 300 && intervals.get(i) < interval + 300) {

                                totalWeight += intervals.get(i);
                                count++;
                            }
                        }

                        bpm = (int) (60 / (totalWeight / count / 1000));
                    }

                    textBattiti.setText(Integer.toString(bpm));

                    showResult();

                } else if(beatCount >= 5.0 && beatCount != lastAverage) {

                    double totalWeight = 0;

                    if(intervals.size() >= 5) {

                        Collections.sort(intervals);

                        double interval = intervals.get((intervals.size() - 1) / 2);

                        int counter = 0;

                        for(int i = 0; i < intervals.size(); i++) {

                            if(intervals.get(i) > interval - 300 && intervals.get(i) < interval + 300) {

                                totalWeight += intervals.get(i);
                                counter++;
                            }
                        }

                        bpm = (int) (60 / (totalWeight / counter / 1000));

                        // A value outside 30 to 180 bpm discards the whole measurement and starts
                        // again.
                        if(bpm < 30 || bpm > 180) {

                            // errore!
                            restart();
                            processing.set(false);
                            return;
                        }

                        // The value is shown only when more than 3 intervals fall inside the
                        // window. Only then is lastAverage updated, which blocks recomputing until
                        // the next beat.
                        if(counter > 3) {

                            textBattiti.setText(Integer.toString(bpm));
                            lastAverage = beatCount;
                        }

                        // Early finish: more than 7 intervals inside the window and more than 14.1
                        // s elapsed. The ticker is stopped and the result is shown.
                        if(counter > 7 && System.currentTimeMillis() - lastFrameTime > 14100) {

                            try {

                                thread.interrupt();
                            }
                            catch(NullPointerException e) {

                                e.printStackTrace();
                            }

                            showResult();
                        }
                    }
                }
                else if(System.currentTimeMillis() - lastFrameTime > 19100 && beatCount < 9) {

                    defaultSampleSize = sampleSize;

                    restart();
                    processing.set(false);
                    return;
                }

                processing.set(false);

                return;
            }

            // No baseline yet. A dark sample is checked with the same 5 s rule, but without the
            // beat-count condition. Otherwise this frame becomes the baseline.
            for(int i = 0; i < sampleSize - 1; i++) {

                if(values[i] <= 100 && values[i] != 0){

                    if((((double) (System.currentTimeMillis() - lastBeatTime)) / 1000) > 5) {

                        lastBeatTime = System.currentTimeMillis();
                        previousValues = new int[sampleSize]; //resetta tutto perché è troppo buio
                        firstBeat = true;
                        processing.set(false);
                        return;
                    } else {

                        stopMeasurement();
                        processing.set(false);
                        return;
                    }
                }
            }
            
            // Resetting lastBeatTime starts the 2 s no-beat timeout only once a baseline exists.
            lastBeatTime = System.currentTimeMillis();
            firstBeat = true;
            previousValues = values;

            processing.set(false);
        }
    };

    /**
     * stopped keeps onResume from reopening the camera. The thread interrupt fills the progress ring.
     */
    static public void stopMeasurement(){

        stopped = true;
        releaseCamera();
        cameraPreviewEnabled = false;
        
        // View changes are posted to the UI thread, since frame analysis and showResult also call
        // this.
        if(activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    layoutBottone.setVisibility(View.VISIBLE);
                    layoutBattiti.setVisibility(View.GONE);
                    layoutPulsazioni.setVisibility(View.GONE);
                    layoutDescrizione.setVisibility(View.VISIBLE);
                }
            });
        }
        
        try {

            thread.interrupt();
        }
        catch(NullPointerException e) {

            e.printStackTrace();
        }
    }

    static public ArrayList<Double> bpmVector = new ArrayList<Double>();
    static public ArrayList<Integer> valVector = new ArrayList<Integer>();
    static public ArrayList<Integer> timeVector = new ArrayList<Integer>();
    static public ArrayList<Integer> tempVector = new ArrayList<Integer>();
    /**
     * Divides smoothedValue to get the darkening threshold. It is doubled for the weaker-candidate
     * check.
     */
    static public int ratioDivisor = 2;

    /**
     * In prova 0, a bpm above soglie[difficolta] ends the alarm through finishMeasurement;
     * otherwise the measurement stops and the text shows the bpm reached. In prova 1 the camera is
     * released, the ring is filled and new thresholds are derived and saved.
     */
    static public void showResult() {

        layoutInfo.setVisibility(View.GONE);

        if(prova == 0) {

            if(bpm > soglie[difficolta]) {
                
                finishMeasurement();
            } else {
                
                stopMeasurement();
                textDescrizione.setText(activity.getString(R.string.pulsazioni) + ": " + Integer.toString(bpm) + " " + activity.getString(R.string.pulsazioni_bpm) + activity.getString(R.string.descrizione_battiti_4) + " " + activity.getString(R.string.descrizione_pulsazioni1));
            }
        } else if(prova == 1) {

            layoutPulsazioni.setVisibility(View.GONE);
            layoutDescrizione.setVisibility(View.VISIBLE);
            releaseCamera();
            cameraPreviewEnabled = false;

            updateProgress(20);

            final String elencoDifficolta[] = activity.getResources().getStringArray(R.array.elencoSpinnerDifficolta);

            // Rounds down to tens: 87 bpm gives 80, so the thresholds become 85, 110 and 140.
            int soglia =  (int)((double)bpm/10.0)*10; //semplice conversione;
            if(soglia > 0) {

                //variabile memorizzata in un file di shared preferences!
                soglie[0] = soglia + 5;
                soglie[1] = soglia + 30;
                soglie[2] = soglia + 60;

                textDescrizione.setText(activity.getString(R.string.liv_difficolta) + ": \n" + elencoDifficolta[0] + " " + soglie[0] + " " + activity.getString(R.string.pulsazioni_bpm) + "\n" + elencoDifficolta[1] + " " + soglie[1] + " " + activity.getString(R.string.pulsazioni_bpm) + "\n" + elencoDifficolta[2] + " " + soglie[2] + " " + activity.getString(R.string.pulsazioni_bpm));

                SharedPreferences prefs = activity.getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("soglia_1_battiti", soglie[0]);
                editor.putInt("soglia_2_battiti", soglie[1]);
                editor.putInt("soglia_3_battiti", soglie[2]);
                editor.commit();

            } else {

                // errore
                restart();
            }
        }
    }

    /**
     * Stops everything, then tells the listener: onSnooze for prova 0, onSkip otherwise.
     */
    static public void finishMeasurement() {

        stopped = true;
        
        stopMeasurement();

        if(prova == 0) {

            listener.onSnooze();
        } else {

            listener.onSkip();
        }
    }

    /**
     * Accepted beat intervals in ms. The bpm step sorts the list in place, and only restart
     * empties it.
     */
    static public final ArrayList<Double> intervals = new ArrayList<Double>();
    /**
     * Run averages and middle times of later runs, in matching order. restart empties both.
     */
    static public ArrayList<Integer> rawValues = new ArrayList<Integer>();
    static public ArrayList<Long> timestamps = new ArrayList<Long>();

    /**
     * Every value passed to smooth since the last restart. It feeds the mean in smooth.
     */
    static public ArrayList<Integer> history = new ArrayList<Integer>();
}
