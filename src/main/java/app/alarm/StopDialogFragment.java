/*
 * Shows the alarm's stop, snooze and torch buttons and routes them to the host AlarmListener. Stop
 * turns the torch off, clears the snooze image and calls onSnooze, while snooze turns the torch
 * off and calls onDismiss. When the alarm's torcia flag is set, onCreateView opens the camera with
 * the flash in torch mode and shows a button that only turns it off. The snooze image is decoded
 * on a background thread, sampled against the screen size and set on the main thread after a
 * delay. onDestroy interrupts that thread, drops the image and turns the torch off.
 */
package app.alarm;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;
import com.app.impossibletosleep.Sveglia;

public class StopDialogFragment extends Fragment {

    public AlarmListener listener;
    public Sveglia alarm = new Sveglia();
    /**
     * Captured in onCreateView; the loader thread and its posted runnable check it before touching
     * the button.
     */
    public Activity activity;

    public ImageButton snoozeButton;
    public Button stopButton;
    public Button torchButton;

    //per torcia
    public Camera camera ;
    /**
     * Created in onCreateView; onDestroy interrupts it and catches the NullPointerException raised
     * when it was never created.
     */
    public Thread loaderThread;

    public Bitmap snoozeBitmap;

    //evita crash x image button
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight){

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeResource(res, resId, options);

        //resize
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // Each ratio is truncated and kept at least 1, and the smaller one wins so neither side
        // drops below the request. For a 2000×2000 image and a 500×400 request, height gives 5,
        // width gives 4, and scale is 4.
        int divideHeight = (int)Math.max(1, ((double)outHeight)/((double)reqHeight));
        int divideWidth = (int)Math.max(1, ((double)outWidth)/((double)reqWidth));
        int scale = Math.min(divideHeight, divideWidth);

        // Rounds scale down to a power of two: 6 gives 2^floor(log2 6) = 4, and 1 stays 1.
        int realScale = (int)Math.pow(2, Math.floor(Math.log(scale) / Math.log(2)));

        options.inJustDecodeBounds = false;
        options.inSampleSize = realScale;
        options.inPurgeable = true;

        Bitmap bm = null;
        //tolgo iterativamente per evitare crash for image
        do {
            // realScale runs one doubling ahead of inSampleSize, so starting from 1 the attempts
            // use 1, 2, 4 … 256, after which realScale reaches 512 and the loop ends.
            realScale = realScale*2;
            try {
                bm = BitmapFactory.decodeResource(res, resId, options);
            } catch (OutOfMemoryError exception) {
                options.inSampleSize = realScale;
            }
        } while (bm == null && realScale <= 256);

        if(bm == null) {
            return null;
        } else return bm;
    }

    public final void turnOffTorch() {
        // Each call hides the torch button; a later call finds it already GONE and skips the post.
        if (torchButton.getVisibility() == View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    torchButton.setVisibility(View.GONE);
                }
            });
        }
        // With camera already null, as on the second call when onStopClicked is followed by
        // dismissAlarm, getParameters throws and the catch leaves camera null.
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

    public void onStopClicked() {
        if (alarm.torcia)
            turnOffTorch();
        // Clearing the drawable drops the button's reference to the decoded snooze bitmap before
        // the listener is told.
        snoozeButton.setImageDrawable(null);
        dismissAlarm();
    }

    /**
     * Reached from onStopClicked; this path ends in the listener's onSnooze.
     */
    public final void dismissAlarm() {
        // è stato premuto il pulsante disattiva sveglia, dismetto
        if (alarm.torcia)
            turnOffTorch();
        listener.onSnooze();
    }

    public void onSnooze() {
        // è stato premuto il pulsante posticipa
        if (alarm.torcia)
            turnOffTorch();
        snoozeAlarm();
    }

    /**
     * Reached from onSnooze, the snooze button's handler; this path ends in the listener's
     * onDismiss.
     */
    public final void snoozeAlarm() {
        // è stato premuto il pulsante posticipa
        if (alarm.torcia)
            turnOffTorch();
        listener.onDismiss();
    }

    /**
     * Static entry used by the torch button's listener; it only turns the torch off and does not
     * notify the listener.
     */
    public static void turnOffTorchFor(StopDialogFragment fragment) {
        fragment.turnOffTorch();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (AlarmListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ControlloSvegliaListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments()!= null)
            alarm = (Sveglia) getArguments().getSerializable("sveglia");

        // inflate the layout
        View view = inflater.inflate(R.layout.fragment_stop_dialog, container, false);

        snoozeButton = (ImageButton)view.findViewById(R.id.buttonPosticipa);
        torchButton = (Button)view.findViewById(R.id.buttonTorcia);
        torchButton.setVisibility(View.GONE);
        snoozeButton.setVisibility(View.VISIBLE);
        activity = getActivity();

        // The torch is lit as soon as the view is built; on failure the error is printed, the
        // torch button still shows, and camera may be null.
        if(alarm.torcia) {
            torchButton.setVisibility(View.VISIBLE);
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

        stopButton = (Button)view.findViewById(R.id.buttonStopSveglia);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClicked();
            }
        });

        final View.OnClickListener torchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffTorchFor(StopDialogFragment.this);
            }
        };

        torchButton.setOnClickListener(torchListener);


        final View.OnClickListener snoozeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSnooze();
            }
        };
        snoozeButton.setOnClickListener(snoozeListener);

        // prendo risoluzione schermo
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked once on the worker thread before decoding, so the decode itself stays
                // off the main thread.
                if(activity != null && isAdded()) {
                    snoozeBitmap = decodeSampledBitmap(getResources(), R.drawable.sveglia_snooze, width, height);
                    // The bitmap is applied on the main looper 300 ms later, and only if the
                    // button and activity fields are still non-null.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (snoozeButton != null && activity != null)
                                snoozeButton.setImageBitmap(snoozeBitmap);

                        }
                    }, 300);
                }
            }
        });
        loaderThread.start();

        return view;
    }


    @Override
    public void onDestroy() {
        try {
            loaderThread.interrupt();
        } catch(NullPointerException npe) {
            // thread non ancora creato
        }
        snoozeButton.setImageDrawable(null);

        // Runs even if the torch was already turned off, since turnOffTorch catches the failure
        // from a null camera.
        if (alarm.torcia)
            turnOffTorch();

        super.onDestroy();
    }
}
