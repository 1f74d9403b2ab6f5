package app.alarm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listening starts in the constructor. unregister stops it, and register resumes it.
 */
public class ShakeDetector implements SensorEventListener{

    /**
     * {@link SensorManager} che rileva il movimento del dispositivo
     */
    public SensorManager sensorManager;

    /**
     * Valori rilevati sui tre assi X, Y e Z
     */
    public float lastX;
    public float lastY;
    public float lastZ;

    /**
     * Istante dell'ultimo scuotimento rilevato
     */
    public long lastShake;

    /**
     * Istante di tempo dell'ultimo controllo
     */
    public long lastCheck;

    /**
     * {@link ArrayList} di {@link AccelSample}
     */
    public List<AccelSample> samples;

    /**
     * {@link ArrayList} di callback
     */
    public ArrayList<Action> listeners;

    /**
     * Costruttore della classe
     * @param context Context in cui l'applicazione è attiva
     */
    public ShakeDetector(Context context) {
        samples = new ArrayList<AccelSample>();
        lastShake = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        listeners = new ArrayList<Action>();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Aggiunge una callback
     * @param callback callback da aggiungere
     */
    public void addListener(Action callback){
        listeners.add(callback);
    }

    /**
     * Rileva lo scuotimento del dispositivo
     */
    public void detectShake(){
        long now = System.currentTimeMillis();
        long shakeThreshold = 1500;
        long shakeCount = 7;

        // Samples are appended in arrival order, so the oldest are at the front. Pruning stops at
        // the first sample no older than 1500 ms.
        while(samples.size() > 0) {
            AccelSample sample = samples.get(0);
            if(sample.timestamp < now - shakeThreshold) {
                samples.remove(0);
            } else {
                break;
            }
        }

        // Conteggi dei movimenti positivi e negativi per ciascun asse (X+, X-, Y+, Y-, Z+, Z-)
        int[] directionCounters = {0, 0, 0, 0, 0, 0};
        // Ultima direzione rilevata per ciascun asse (1, -1 oppure 0)
        int[] directions = {0, 0, 0};

        // A counter rises only when an axis changes direction, so a sustained push in one
        // direction counts once. The threshold is a delta above 2 or below -2.
        for(AccelSample sample: samples) {

            if(sample.deltaX > 2  && directions[0] < 1) {
                directionCounters[0]++;
                directions[0] = 1;
            }

            if(sample.deltaX < -2  && directions[0] > -1) {
                directionCounters[1]++;
                directions[0] = -1;
            }

            if(sample.deltaY > 2  && directions[1] < 1) {
                directionCounters[2]++;
                directions[1] = 1;
            }

            if(sample.deltaY < -2  && directions[1] > -1) {
                directionCounters[3]++;
                directions[1] = -1;
            }

            if(sample.deltaZ > 2  && directions[2] < 1) {
                directionCounters[4]++;
                directions[2] = 1;
            }

            if(sample.deltaZ < -2  && directions[2] > -1) {
                directionCounters[5]++;
                directions[2] = -1;
            }
        }

        // A shake needs at least 7 moves each way on one axis within the 1.5 s window. Example: X
        // deltas alternating +3 and -3 over 14 samples give 7 and 7.
        if ((directionCounters[0] >= shakeCount &&
                directionCounters[1] >= shakeCount) ||
                (directionCounters[2] >= shakeCount &&
                        directionCounters[3] >= shakeCount) ||
                (directionCounters[4] >= shakeCount &&
                        directionCounters[5] >= shakeCount)
                ){

            // Clearing the samples stops the same movements from triggering again. Zeroing the
            // last values makes the next reading only a new baseline.
            lastShake = System.currentTimeMillis();
            lastX = 0;
            lastY = 0;
            lastZ = 0;
            samples.clear();

            notifyListeners();
        }
    }

    /**
     * Notifica i listener
     */
    public void notifyListeners()
    {
        // Callbacks run in the order they were added, inside the sensor event that completed the
        // shake.
        for (Action callback : listeners)
        {
            callback.run();
        }
    }

    /**
     * Non utilizzato
     * @param sensor Oggetto Sensor
     * @param accuracy Precisione
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Quando il sensore cambia valore
     * @param event Oggetto SensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long now = System.currentTimeMillis();
            long timeToWait = 10;
            long timeToWaitForCheck = 100;

            // Events arriving within 10 ms after a detected shake are ignored.
            if(lastShake != 0 && now - lastShake < timeToWait) {
                return;
            }

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Zero marks "no previous reading". A reading with an exact 0 on any axis adds no
            // sample, and an identical reading adds none either.
            if(lastX != 0 && lastY != 0 && lastZ != 0) {
                if(lastX != x || lastY != y || lastZ != z) {
                    // The delta is the previous value minus the current one. Both signs are
                    // counted symmetrically, so the reversed sign does not matter.
                    float deltaX = lastX - x;
                    float deltaY = lastY - y;
                    float deltaZ = lastZ - z;

                    AccelSample sample = this.new AccelSample(deltaX, deltaY, deltaZ, now);
                    samples.add(sample);

                    // The check runs at most once every 100 ms. lastCheck starts at 0, so the
                    // first sample is checked at once.
                    if(now - lastCheck > timeToWaitForCheck) {
                        lastCheck = now;
                        detectShake();
                    }
                }
            }

            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    /**
     * Annulla la registrazione del sensore
     */
    public void unregister(){
        sensorManager.unregisterListener(this);
    }

    /**
     * Registra il sensore al servizio dell'accelerometro
     */
    public void register(){
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Classe che contiene le informazioni della variazione del sensore
     */
    public class AccelSample {
        public float deltaX;
        public float deltaY;
        public float deltaZ;
        public long timestamp;

        public AccelSample(float deltaX, float deltaY, float deltaZ, long timestamp) {
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            this.deltaZ = deltaZ;
            this.timestamp = timestamp;
        }
    }
}
