/*
 * Lets the user silence an alarm by shaking. Each action fired by the ShakeDetector advances an
 * ArcProgress by a step chosen from the difficulty, and at 100 the host AlarmListener gets
 * onSnooze for a real alarm or onSkip in trial mode. onCreateView reads the alarm, difficulty and
 * trial mode from the fragment arguments and creates the detector, which onResume registers and
 * onPause unregisters. For a real alarm with torcia set, the camera flash is held on as a torch
 * and turned off on finish or destroy.
 */
package app.alarm;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;
import com.app.impossibletosleep.Sveglia;
import com.github.lzyzsd.circleprogress.ArcProgress;

public class ShakeStopFragment extends Fragment {

    public TextView descriptionView;
    public ArcProgress progressView;
    public View rootView;

    public AlarmListener listener;
    public ShakeDetector shakeDetector;

    public int difficulty;
    public int trialMode = 0;
    public int progress = 0;
    /**
     * Percentage added per shake tick, set from difficulty in onCreateView.
     */
    public int progressIncrement;

    public Sveglia alarm = new Sveglia();
    /**
     * Open only while the torch is lit; turnOffTorch releases it and sets it to null.
     */
    public Camera camera;

    /**
     * A call when camera is already null, such as onDestroy after onShakeFinished, throws inside
     * the try and is caught, leaving camera null.
     */
    public final void turnOffTorch() {
        try {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
            // A camera that rejects the flash setting is still released.
            if (camera != null) camera.release();
            camera = null;
        }
    }

    /**
     * Camera.open() takes the first back-facing camera; if opening or configuring fails, the error
     * is printed and camera may be null or open without the torch.
     */
    public final void startTorch() {
        try {
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // Unregistered here and registered again in onResume; keep the two calls paired.
        shakeDetector.unregister();
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement AlarmListener, otherwise attaching fails with a
            // ClassCastException naming the activity.
            listener = (AlarmListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ControlloSvegliaListener");
        }
    }

    
    public final void onShakeFinished() {
        // notifies the listener that the shaking is finished
        if (trialMode == 0) {
            if (alarm.torcia)
                turnOffTorch();
            listener.onSnooze();
        } else {
            listener.onSkip();
        }
    }

    public void onShakeTick() {
        // The view update is posted only when getActivity() is non-null and isAdded() holds; the
        // finish check below runs either way.
        if (getActivity()!=null && isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setProgress(progress);
                }
            });
        // The check runs before the increment, so the view shows 100 on the finishing tick. With
        // difficulty 1 (step 10), ticks show 0, 10 … 100, the eleventh tick finishes, and progress
        // moves to 110, so later ticks cannot finish again.
        if(progress == 100) {
            onShakeFinished();
        }
        progress += progressIncrement;
    }

    @Override
    public void onResume() {
        super.onResume();
        shakeDetector.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // recuperare dati passati
        if (getArguments() != null) {
            // Arguments replace the default Sveglia; without arguments, difficulty and trialMode
            // keep their field defaults of 0.
            alarm = (Sveglia)getArguments().getSerializable("sveglia");
            difficulty = getArguments().getInt("difficolta");
            trialMode = getArguments().getInt("prova");
        }

        rootView = inflater.inflate(R.layout.fragment_stop_shake, container, false);
        descriptionView = (TextView)rootView.findViewById(R.id.textDescrizione);
        progressView = (ArcProgress)rootView.findViewById(R.id.arc_progress);
        descriptionView.setText(getResources().getString(R.string.spiega_shake));

        // avvio il rilevamento dello scuotimento
        shakeDetector = new ShakeDetector(getActivity());
        // Each action the detector runs advances the progress by one step.
        shakeDetector.addListener(new Action() {
            @Override
            public void run() {
                onShakeTick();
            }
        });
        // The torch is used only for a real alarm; onDestroy checks the same condition.
        if (trialMode == 0 && alarm.torcia)
            startTorch( );

        // risolvo il livello di difficoltà
        switch (difficulty){
            // Steps of 20, 10 and 5 reach 100 after 5, 10 and 20 increments, so a higher
            // difficulty needs more ticks.
            case 0:
                progressIncrement = 20;
                break;
            case 1:
                progressIncrement = 10;
                break;
            case 2:
                progressIncrement = 5;
                break;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (trialMode == 0 && alarm.torcia)
            turnOffTorch();
        super.onDestroy();
    }
}
