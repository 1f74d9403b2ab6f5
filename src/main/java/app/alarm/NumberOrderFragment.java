/*
 * Runs a number-ordering puzzle that must be solved to stop an alarm: nine buttons show nine
 * distinct numbers from 0 to 99, and the player taps them in ascending order. generateNumbers
 * fills targetNumbers, labels the buttons and sorts the targets. Each tap appends a value to
 * enteredNumbers, and the ninth tap triggers verifySequence. Difficulty 1 adds a background thread
 * that reshuffles the labels every few seconds, and difficulty 2 shows each number as a sum or
 * difference. A correct sequence reports to the activity's AlarmListener; a wrong one starts a new
 * round.
 */
package app.alarm;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;
import com.app.impossibletosleep.Sveglia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NumberOrderFragment extends Fragment{
	
    private AlarmListener listener;

	private Sveglia alarm = new Sveglia();
	
	private TextView numbersText;
	private TextView descriptionText;
	private Button clearButton;
	private Button undoButton;

	/**
	 * Holds the nine values. generateNumbers leaves it sorted ascending, but the difficulty-1
	 * thread reshuffles it to relabel the buttons.
	 */
	private List<Integer> targetNumbers= new ArrayList<Integer>();
	/**
	 * Values tapped so far, in tap order; a tile may be tapped more than once.
	 */
	private List<Integer> enteredNumbers= new ArrayList<Integer>();
	private int trial = 0;
	/**
	 * Text last put into numbersText: either the entered values or a result message.
	 */
	private String status = "";
	private int difficolta;
	private Random random= new Random();
	/**
	 * Created only on difficulty 1, so interrupts of it are wrapped in a NullPointerException
	 * catch for the other difficulties.
	 */
	protected Thread shuffleThread;
	private int shuffleDelay=3000;
	private ArrayList<Button> buttons= new ArrayList<Button>();
	/**
	 * On difficulty 2, holds the value behind each button position, since the label there is an
	 * expression rather than a number.
	 */
	private List<Integer> numShown= new ArrayList<Integer>();;
	private View rootView;

	private Camera camera;
	
	private static final int[] gridIds9 = {R.id.buttonA1, R.id.buttonA2, R.id.buttonA3, R.id.buttonB1, R.id.buttonB2, R.id.buttonB3, R.id.buttonC1, R.id.buttonC2, R.id.buttonC3};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(this.getArguments()!=null){
			this.alarm = (Sveglia)this.getArguments().getSerializable("sveglia");
			difficolta = this.getArguments().getInt("difficolta");
			trial = this.getArguments().getInt("prova");
		}
		rootView = inflater.inflate(R.layout.fragment_stop_ordina_numeri, container, false);
		
		numbersText = (TextView) rootView.findViewById(R.id.textNumeri);
		descriptionText = (TextView) rootView.findViewById(R.id.textDescrizione);
		
		int position=0;
		 for (int id : gridIds9) {
				Button tile = (Button)rootView.findViewById(id);
				// Each button's id becomes its position, 0 to 8, which the click handler uses as
				// the index into buttons and numShown.
				tile.setId(position++);
				buttons.add(tile);
		 }
		
		if(trial==0 && alarm.torcia)
            turnOnTorch();	
		
		generateNumbers();
		
		for (int i = 0; i < 9; i++) {
		    View.OnClickListener buttonListener = new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            int index = Integer.valueOf(v.getId());
		            // Difficulty 2 labels cannot be parsed, so the value comes from numShown. On
		            // other difficulties the label itself is the number, even after a reshuffle.
		            if(difficolta==2)
		            	enteredNumbers.add(numShown.get(index));	
		        	else{
		            	int num= Integer.parseInt(buttons.get(index).getText().toString());
		                enteredNumbers.add(num); 
		            }
		            updateEnteredText();
		            
		            // Only the ninth tap checks the sequence; fewer taps just update the display.
		            if(enteredNumbers.size() == 9)
		            	verifySequence(enteredNumbers, targetNumbers);
		        }
		    };
		    buttons.get(i).setOnClickListener(buttonListener);
		}
		
		undoButton = (Button) rootView.findViewById(R.id.buttonUltimo);
		undoButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// On an empty list nothing is removed and the display is simply refreshed.
				if(enteredNumbers.size()>0)
					enteredNumbers.remove(enteredNumbers.size()-1);
				updateEnteredText();
			}
		});
		
		clearButton = (Button) rootView.findViewById(R.id.buttonCanc);
		clearButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The running shuffle thread is stopped before generateNumbers starts a new one.
				if(difficolta==1){
		    		try {shuffleThread.interrupt();}
		    		catch(NullPointerException e) {}
				}
				status= getResources().getString(R.string.nuova_sequenza);
	            numbersText.setText(status);
				generateNumbers();
			}
		});
		return rootView;
	}	
	
	void generateNumbers(){
		enteredNumbers.clear();
		targetNumbers.clear();
		
		for (int i = 0; i < 9; i++) {
			// nextInt(100) gives 0 to 99, and a repeated value is redrawn, so the nine targets are
			// distinct.
			int num = random.nextInt(100);
			while(targetNumbers.contains(num)){
				num = random.nextInt(100);
			}
			targetNumbers.add(num);
			buttons.get(i).setText(Integer.toString(num));	
		}
		if(difficolta==1){
		// On difficulty 1 the labels are reshuffled every shuffleDelay ms (3000) until the thread is
		// interrupted. The shuffle runs on the UI thread, so it never overlaps a click reading a
		// label.
		shuffleThread = new Thread() {
		    // Each shuffle is posted to the UI thread, which is still busy in generateNumbers, so
		    // the first shuffle runs after the sort below. Interrupting the sleep ends the loop.
		    @Override
		    public void run() {
		        try {
		            while(true) {
		                getActivity().runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {	
		                    	Collections.shuffle(targetNumbers);
		                    	for (int i = 0; i < 9; i++) {
		                			int num = targetNumbers.get(i);
		                			buttons.get(i).setText(Integer.toString(num));	
		                			}
		                    }
		                });
		                Thread.sleep(shuffleDelay);
		            }
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		    }
		};
		shuffleThread.start();
		}
		//ottengo una lista ordinata di numeri random mentre quelli sui bottoni sono nell'ordine random
		else if(difficolta==2){	
			numShown.clear();
			for (int i = 0; i < 9; i++) {
				numShown.add(targetNumbers.get(i));
				// numA is 0 to 89 and numB is the target minus numA. For example, target 70 with
				// numA 25 gives numB 45 and the label 45+25. Target 30 with numA 50 gives numB
				// -20, and the concatenation reads 50-20.
				int numA = random.nextInt(90);
				int numB = targetNumbers.get(i)-numA;
				if (targetNumbers.get(i)>=numA)	
				buttons.get(i).setText(Integer.toString(numB)+"+"+Integer.toString(numA));
				else buttons.get(i).setText(Integer.toString(numA)+Integer.toString(numB));
			}
		}
		// Sorting after the labels are set leaves the buttons in random order while targetNumbers
		// holds the ascending answer.
		Collections.sort(targetNumbers);	
        descriptionText.setText(getResources().getString(R.string.ordine_crescente));
	}
	
	void updateEnteredText(){
		status = "";
        // Example: entries 12 and 40 give "12  40  ", with each value followed by two spaces.
        for(int i= 0; i< enteredNumbers.size(); i++) {
            status = status.concat(Integer.toString(enteredNumbers.get(i))).concat("  ");
        }
        numbersText.setText(status);
	}
	
	private void verifySequence(List<Integer> enteredNumbers, List<Integer> targetNumbers) {
		// Sorts again because the difficulty-1 thread may have shuffled targetNumbers since
		// generateNumbers sorted it.
		Collections.sort(targetNumbers);
        // List.equals compares element by element, so a duplicate tap or an out-of-order tap makes
        // it false.
        boolean correct = enteredNumbers.equals(targetNumbers);
        if(correct) {
        	status= getResources().getString(R.string.ordine_risultato_corretto);
            numbersText.setText(status);   
    		try {shuffleThread.interrupt();}
    		catch(NullPointerException e) {}
            completeGame();//lo stop e' stato completato con successo
        } else {
        	// On a wrong sequence the thread is stopped and the failure message stays in
        	// numbersText. generateNumbers then starts a fresh round with an empty entry list.
        	try {shuffleThread.interrupt();}
    		catch(NullPointerException e) {}
        	status= getResources().getString(R.string.ordine_risultato_sbagliato);
            numbersText.setText(status);
            generateNumbers();
        }
    }
	
	private void completeGame(){
		if(trial == 0){
			if(alarm.torcia)
                turnOffTorch();
			listener.onSnooze();
		}
		else{
			listener.onSkip();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        listener = (AlarmListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement ControlloSvegliaListener");
	    }
	}
	
	@Override
	public void onDestroy() {
		// Ends the difficulty-1 reshuffle loop along with the fragment.
		try {shuffleThread.interrupt();}
		catch(NullPointerException e) {}
	    
		if(trial == 0 && alarm.torcia)
            turnOffTorch();

	    super.onDestroy();
	}
	
	private void turnOnTorch(){
		try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
       } catch (Exception e) {
          e.printStackTrace();
       } 
	}
	
	private void turnOffTorch(){
		try {
        	// If completeGame already turned the torch off or it never opened, camera is null and
        	// the catch below logs the error and leaves camera null.
        	Camera.Parameters parameters = camera.getParameters();
        	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.release();
            camera = null;
       } catch (Exception e) {
          e.printStackTrace();
          // A camera that rejects the flash setting is still released.
          if (camera != null) camera.release();
          camera = null;
       }
	}
	
}
