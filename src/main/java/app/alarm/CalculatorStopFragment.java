/*
 * Presents an arithmetic problem that must be answered to dismiss an alarm. onCreateView reads the
 * alarm, difficulty and trial from the arguments, maps ten buttons to digits, turns on the camera
 * torch when asked and generates the first problem. Digit presses append to digits, and
 * updateDisplay echoes them after the question. verifyAnswer turns the digits into a number and
 * either reports success through the host's AlarmListener or starts a new problem. The torch is
 * lit only on trial 0 and is turned off on success or in onDestroy.
 */
package app.alarm;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;
import com.app.impossibletosleep.Sveglia;

import java.util.ArrayList;
import java.util.List;

public class CalculatorStopFragment extends Fragment {
    /**
     * Values 0, 1 and 2 select the problem generator used by resetSequence.
     */
    public int difficulty;
    public Sveglia alarm = new Sveglia();
    //Prova attuale, letta dagli argomenti del fragment
    public int trial = 0;

    public AlarmListener listener;

    public TextView numbersText;
    public TextView descriptionText;

    //Mettiamo in una lista le cifre con cui viene
    //composto il numero inserito dall'utente.
    public List<Integer> digits = new ArrayList<Integer>();
    /**
     * Index i holds the button whose id was rewritten to i in onCreateView, which is how a click
     * finds its button.
     */
    public ArrayList<Button> buttons = new ArrayList<Button>();
    //Pulsanti delle cifre 0-9
    public static final int buttonIds[] = {
            R.id.buttonA1, R.id.buttonA2,
            R.id.buttonA3, R.id.buttonB1,
            R.id.buttonB2, R.id.buttonB3,
            R.id.buttonC1, R.id.buttonC2,
            R.id.buttonC3, R.id.buttonD3
    };
    public Button resultButton, newButton;
    public ImageView cancelButton;
    public String answer = "";
    public Problem problem;
    /**
     * Set by turnOnTorch; turnOffTorch releases it and sets it back to null.
     */
    public Camera camera;

    public View rootView;

    /**
     * The host activity must implement AlarmListener, otherwise attaching fails with a
     * ClassCastException whose message names the activity.
     */
    @Override
    public void onAttach(Activity attachedActivity) {
        super.onAttach(attachedActivity);
        try {
            listener = (AlarmListener) attachedActivity;
        } catch (ClassCastException ce) {
            throw new ClassCastException(attachedActivity.toString() + " must implement ControlloSvegliaListener");
        }
    }

    /**
     * Opens the default camera and switches the flash to torch mode. Any failure is only logged,
     * so the torch simply stays off.
     */
    public final void turnOnTorch() {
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
    /**
     * Each digit is weighted by ten to the power of the number of digits after it. Example: digits
     * 4, 2, 7 give 4*100 + 2*10 + 7*1 = 427. An empty entry gives 0. A wrong answer replaces the
     * problem rather than letting the user retry the same one.
     */
    public final void verifyAnswer() {
        //Componiamo il numero inserito: ogni cifra di digits
        //viene moltiplicata per la sua potenza di dieci e
        //sommata al risultato.
        int index = digits.size();
        int grezzo = 0;
        int potenza = 10;

        for (int i = 0; i < digits.size(); ++i) {
            //Quando abbiamo solo un cifra NON DOBBIAMO fare nessun calcolo, cosa che verrebbe
            //fatta facendo 10^0
            int base = 1;
            if(index > 1) {
                for (int ar = 0; ar < index - 1; ++ar) {
                    base *= potenza;
                }
            }

            grezzo += (digits.get(i) * base);
            --index;
        }

        if(grezzo == problem.getResult()) {
            answer = getResources().getString(R.string.risultato_corretto);
            numbersText.setText(answer);

            onSolved();
        } else {
            answer = getResources().getString(R.string.risultato_sbagliato);
            numbersText.setText(answer);
            resetSequence();
        }
    }
    /**
     * Clears the entered digits and draws a new problem matching difficulty. For any other
     * difficulty value the current problem is kept. The question text then replaces whatever
     * numbersText showed.
     */
    public void resetSequence() {
        digits.clear();
        MathProblemGenerator problema = new MathProblemGenerator();
        if(difficulty == 0) {
            problem = problema.generateAddSubtractProblem();
        } else if(difficulty == 1) {
            problem = problema.generateMultiplyAddProblem();
        } else if(difficulty == 2) {
            problem = problema.generateExpressionProblem();
        }
        descriptionText.setText(getResources().getString(R.string.descrizione_mate));
        answer = problem.getQuestion();
        numbersText.setText(answer);
    }
    /**
     * Rebuilds the text from scratch each time as the question followed by every entered digit, so
     * removing a digit needs no separate text edit.
     */
    public void updateDisplay() {
        answer = problem.getQuestion();
        Integer toConcat;
        for(int i = 0; i < digits.size(); ++i) {
            toConcat = digits.get(i);
            answer = answer.concat(Integer.toString(toConcat));
        }
        numbersText.setText(answer);
    }
    /**
     * On trial 0 the torch is switched off first and the listener is told to snooze. Any other
     * trial calls listener.onSkip.
     */
    public final void onSolved() {
        //Switchiamo tra le due possibilità di prova
        //in base alla prova attuale
        if(trial == 0) {
            //Per prima cosa spegniamo la torcia
            if(alarm.torcia) {
                turnOffTorch();
            }
            listener.onSnooze();
        } else {
            listener.onSkip();
        }
    }
    /**
     * If camera is already null, getParameters throws, the exception is logged and camera stays
     * null. A second call, as from onSolved and then onDestroy, therefore ends in the same state.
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
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getArguments() != null) {
            alarm = (Sveglia) getArguments().getSerializable("sveglia");
            difficulty = getArguments().getInt("difficolta");
            trial = getArguments().getInt("prova");
        }

        rootView = inflater.inflate(R.layout.fragment_stop_calcolatrice, container, false);
        numbersText = rootView.findViewById(R.id.textNumeri);
        descriptionText = rootView.findViewById(R.id.textDescrizione);

        //Aggiungiamo i pulsanti che servono all'utente per inserire
        //il valore
        int i = 0;
        // Each button's id is overwritten with its position 0 to 9 so that the click listener can
        // use v.getId() as an index into buttons. After this the buttons can no longer be found by
        // their layout ids.
        for(int id : buttonIds) {
            Button button = rootView.findViewById(id);
            button.setId(i);
            buttons.add(button);
            ++i;
        }

        //La torcia viene accesa solo alla prima prova
        if(trial == 0) {
            if(alarm.torcia) {
                turnOnTorch();
            }
        }
        resetSequence();

        for (int i1 = 0; i1 < 10; ++i1) {
            View.OnClickListener digitListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // The digit value is parsed from the button's label, not taken from its index,
                    // so the labels in the layout decide which number each button enters.
                    Integer buttonId = Integer.valueOf(v.getId());
                    //Prendiamo l'id del pulsanti premuto e prendiamo da buttons il pulsante cui
                    //id è ugaule al buttonId.
                    digits.add(Integer.parseInt(buttons.get(buttonId).getText().toString()));
                    updateDisplay();
                }
            };
            (this.buttons.get(i1)).setOnClickListener(digitListener);
        }

        resultButton = rootView.findViewById(R.id.buttonRisultato);
        resultButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAnswer();
            }
        });

        cancelButton = rootView.findViewById(R.id.buttonCanc);
        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the last digit. On an empty entry it only redraws.
                if(digits.size() > 0) {
                    digits.remove(digits.size() - 1);
                }
                updateDisplay();
            }
        });

        newButton = rootView.findViewById(R.id.buttonNew);
        newButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer = getResources().getString(R.string.nuova_sequenza);
                numbersText.setText(answer);
                resetSequence();
            }
        });
        return rootView;
    }
    @Override
    public void onDestroy() {
        // Uses the same condition under which onCreateView lit the torch, so the camera is also
        // released when the fragment goes away without a solved problem.
        if(trial == 0) {
            if(alarm.torcia) {
                turnOffTorch();
            }
        }
        super.onDestroy();
    }
}
