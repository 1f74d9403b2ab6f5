package app.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;
import com.app.impossibletosleep.Sveglia;

import java.util.Calendar;

/**
 * Classe che gestisce il fragment che si apre quando viene avviato il menu posticipa
 */
public class SnoozeFragment extends Fragment {

    /**
     * Elementi presenti del menu
     */
    public TextView snoozeText;
    public Button stopButton;

    /**
     * Informazioni sulla sveglia ritardata
     */
    public int snoozeMinutes;
    public Sveglia alarm;
    public String timeText;
    public int targetMinute;
    public int targetHour;
    public int displayMinute;
    public int displayHour;

    /**
     * Listener che notifica l'Activity
     */
    public AlarmListener listener;

    /**
     * Costruttore della classe
     */
    public SnoozeFragment() {
        timeText = "";
        alarm = new Sveglia();
    }

    /**
     * Dopo che {@link SnoozeFragment} è stata associata ad un'{@link Activity}
     * @param context Activity di associazione
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host Activity must implement AlarmListener, otherwise attaching fails with a
        // ClassCastException.
        try {
            listener = (AlarmListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement ControlloSvegliaListener");
        }
    }

    /**
     * Inizializza il menu
     * @param inflater oggetto {@link LayoutInflater}
     *
     * @return view Vista principale del fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When getArguments() returns null, the blank Sveglia from the constructor is kept, and its
        // posticipa of 0 falls back to snoozeMinutes.
        if(getArguments() != null)
            alarm = (Sveglia) getArguments().getSerializable("sveglia");

        View v = inflater.inflate(R.layout.fragment_posticipa, container, false);

        /**
         * Settaggio degli elementi del menu
         */
        snoozeText = (TextView) v.findViewById(R.id.textPosticipa);
        stopButton = (Button) v.findViewById(R.id.buttonStopSveglia);

        /**
         * Pulsante per fermare la sveglia posticipata
         */
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyStop();
            }
        });

        /**
         * Calcolo e impostazione dell'orario in cui la sveglia risuonerà,
         * calcolato in base ai minuti di posticipo passati tramite l'oggetto {@link Sveglia}
         */
        computeSnoozeTime();
        // Must run after computeSnoozeTime, because it reads targetHour and targetMinute.
        showSnoozeTime();

        return v;
    }

    /**
     * Calcolo del tempo di posticipo della sveglia
     */
    public void computeSnoozeTime(){
        // A posticipa of 0 is replaced by snoozeMinutes, which stays 0 unless it is set before the
        // view is created. targetMinute may exceed 59 here, and the carry into the hour happens in
        // showSnoozeTime.
        if(alarm.posticipa == 0)
            alarm.posticipa = snoozeMinutes;
        Calendar actualTime = Calendar.getInstance();
        targetHour = actualTime.get(Calendar.HOUR_OF_DAY);
        targetMinute = actualTime.get(Calendar.MINUTE) + alarm.posticipa;
    }

    /**
     * Visualizzazione del testo contenente l'orario ritardato
     */
    public final void showSnoozeTime(){
        // Only one hour of carry is applied. The rule is that targetMinute stays below 120, so
        // posticipa must be 60 or less. Example: 23:55 plus 10 gives targetMinute 65, shown as
        // 0:05.
        displayMinute = targetMinute;
        displayHour = targetHour;

        if(displayMinute > 59){
            if(displayHour + 1 > 23){
                displayHour = 0;
            }else{
                displayHour++;
            }
            displayMinute -= 60;
        }
        // Single-digit minutes are padded, so 5 becomes "05". The hour is passed as a number
        // without padding.
        if(displayMinute < 10){
            timeText = "0";
            timeText = timeText.concat(Integer.toString(displayMinute));
        }else{
            timeText = Integer.toString(displayMinute);
        }
        ToastMessages toast = new ToastMessages();
        String tempMsg = toast.formatSnoozeMessage(getActivity().getApplicationContext(), displayHour, timeText);

        snoozeText.setText(tempMsg);
    }

    /**
     * Notifica all'Activity lo stop della sveglia posticipata (onSnooze, come in StopDialogFragment)
     */
    public final void notifyStop() {
        listener.onSnooze();
    }
}
