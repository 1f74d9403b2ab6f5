/*
 * Runs a memory game that must be won to stop an alarm: a grid of 12, 16 or 20 buttons hides pairs
 * of colors, and the player reveals two at a time until every tile is matched. onCreateView reads
 * the alarm, difficulty and trial from the arguments, picks the layout and grid, and renumbers
 * each button's view id to its list position. It then builds a shuffled color list of the same
 * length and attaches one click handler per tile. That handler tracks the two open picks in
 * selected, with 99 meaning empty, and the solved positions in matchedIds. When all tiles are
 * matched, completeGame reports to the activity's AlarmListener, which onAttach requires.
 */
package app.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;
import com.app.impossibletosleep.Sveglia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemoryGameFragment extends Fragment{

    /**
     * Set in onAttach from the host activity. completeGame calls onSnooze on trial 0 and onSkip
     * otherwise.
     */
    private AlarmListener listener;

	/**
	 * Replaced by the serialized alarm from the arguments; its torcia flag decides whether the
	 * torch is used.
	 */
	private Sveglia alarm = new Sveglia();
	
	/**
	 * True while two revealed tiles do not match. They stay visible until the next click on an
	 * unmatched tile hides them.
	 */
	private boolean mismatchPending;
	
	/**
	 * Positions of solved tiles, added in pairs; the game ends when it holds as many entries as
	 * there are colors.
	 */
	private List<Integer> matchedIds= new ArrayList<Integer>();
	private List<Button> buttons= new ArrayList<Button>();
	private List<Integer> colors= new ArrayList<Integer>();
	
	private View rootView;
	/**
	 * Read from the prova argument: 0 leads to onSnooze on completion, any other value to onSkip.
	 */
	private int trial = 0;
	private int difficolta;
	private int[] selected = {99,99};//99 = nessuna casella selezionata
	/**
	 * Null until turnOnTorch opens it, and null again after turnOffTorch releases it.
	 */
	private Camera camera;
	
	private static final int[] gridIds12 = {R.id.buttonA1, R.id.buttonA2, R.id.buttonA3, R.id.buttonA4, R.id.buttonB1, R.id.buttonB2, R.id.buttonB3, R.id.buttonB4, R.id.buttonC1, R.id.buttonC2, R.id.buttonC3, R.id.buttonC4};
	private static final int[] gridIds16 = {R.id.buttonA1, R.id.buttonA2, R.id.buttonA3, R.id.buttonA4, R.id.buttonB1, R.id.buttonB2, R.id.buttonB3, R.id.buttonB4, R.id.buttonC1, R.id.buttonC2, R.id.buttonC3, R.id.buttonC4, R.id.buttonD1, R.id.buttonD2, R.id.buttonD3, R.id.buttonD4};
	private static final int[] gridIds20 = {R.id.buttonA1, R.id.buttonA2, R.id.buttonA3, R.id.buttonA4, R.id.buttonA5, R.id.buttonB1, R.id.buttonB2, R.id.buttonB3, R.id.buttonB4, R.id.buttonB5, R.id.buttonC1, R.id.buttonC2, R.id.buttonC3, R.id.buttonC4, R.id.buttonC5, R.id.buttonD1, R.id.buttonD2, R.id.buttonD3, R.id.buttonD4, R.id.buttonD5};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(this.getArguments()!=null){
			this.alarm = (Sveglia)this.getArguments().getSerializable("sveglia");
			difficolta = this.getArguments().getInt("difficolta");
			trial = this.getArguments().getInt("prova");
		}
		rootView = inflater.inflate(R.layout.fragment_stop_memory_12, container, false);
		
		// Difficulty 0, 1 and 2 select 12, 16 and 20 tiles. populateColors must produce the same
		// count, since colors is indexed by tile position.
		switch (difficolta) {
	    case 0:
	    	rootView=inflater.inflate(R.layout.fragment_stop_memory_12, container, false);
	    	setupButtons(gridIds12);
	    break;
	    case 1:
	    	rootView=inflater.inflate(R.layout.fragment_stop_memory_16, container, false);
	    	setupButtons(gridIds16);
        break;
	    case 2:
	    	rootView=inflater.inflate(R.layout.fragment_stop_memory_24, container, false);
	    	setupButtons(gridIds20);
        break;
	    }
		
		// The torch is used only when trial is 0. completeGame and onDestroy switch it off under the
		// same condition.
		if(trial==0 && alarm.torcia)
            turnOnTorch();
		
		populateColors(difficolta);
					    	
        for (int i = 0; i < buttons.size(); i++) {
			Button tile = buttons.get(i);    
		    View.OnClickListener tileOnClickListener = new View.OnClickListener() {
		        @SuppressLint("NewApi")
				@Override
		        public void onClick(View v) {
		            // setupButtons replaced each tile's id with its position, so the id is
		            // directly the index into buttons and colors.
		            int index = Integer.valueOf(v.getId());
		            int[] attrs= {R.attr.backgroundIntro}; //attributo riferito alla risorsa drawable del tema
		            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
		         
		            if(!matchedIds.contains(index)) {
		            // A pending mismatch is cleared first: both wrong tiles go back to the theme
		            // background before the new click is handled.
		            if(mismatchPending) {
                        if (android.os.Build.VERSION.SDK_INT < 16) {
                            // setBackground exists only from API 16, so older versions use
                            // setBackgroundDrawable. Both restore the theme's backgroundIntro
                            // drawable, the only attribute in attrs, so ta.length()-1 is index 0.
                            buttons.get(selected[0]).setBackgroundDrawable(getResources().getDrawable(ta.getResourceId(ta.length()-1, 0)));;//Il background torna quello del tema
                            buttons.get(selected[1]).setBackgroundDrawable(getResources().getDrawable(ta.getResourceId(ta.length()-1, 0)));;
                        }
                        else{
                            buttons.get(selected[0]).setBackground(getResources().getDrawable(ta.getResourceId(ta.length()-1, 0)));;//Il background torna quello del tema
                            buttons.get(selected[1]).setBackground(getResources().getDrawable(ta.getResourceId(ta.length()-1, 0)));;
                        }
		        	selected[0] = 99;
                selected[1] = 99;
                mismatchPending = false;
		            }

		            buttons.get(index).setBackgroundColor(colors.get(index));

		            // Clicking the open first tile again keeps it as the first pick, so a tile
		            // cannot pair with itself. For example, tile 3 then tile 3 leaves selected at
		            // {3, 99}.
		            if(selected[0] == 99 || selected[0] == index) {
		                selected[0] = index;
		            } else if (selected[1] == 99) {
		                selected[1] = index;
		            }

		            // Example: if tiles 3 and 7 are both red, they go into matchedIds and selected
		            // resets to {99, 99}. If tiles 2 and 5 differ, mismatchPending is set, and a
		            // click on tile 9 first hides 2 and 5 and then opens 9 as the new first pick.
		            if(selected[0] != 99 && selected[1] != 99) {
		                if(colors.get(selected[0]).intValue() == colors.get(selected[1]).intValue()) {
		                    matchedIds.add(selected[0]);
		                    matchedIds.add(selected[1]);
		                    selected[0] = 99;
		                    selected[1] = 99;
		                } else {
		                	mismatchPending = true;
		                }
		            }

		            // In a 12-tile game this fires after the sixth pair, when matchedIds reaches
		            // 12.
		            if(matchedIds.size() == colors.size()) {
		                completeGame();
		            }
		        }
		        ta.recycle();
		    }
		        }; 
		    tile.setOnClickListener(tileOnClickListener);
		}
        
		return rootView;
	}	

	/**
	 * Six base colors, plus two on difficulty 1 and four on difficulty 2, give 6, 8 or 10 colors.
	 * Doubling yields 12, 16 or 20, one per tile, and the shuffle places the pairs at random
	 * positions.
	 */
	private void populateColors(int difficolta) {
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.rosso_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.blu_light_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.verde_mem));	    	
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.giallo_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.nero_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.blu_indingo_mem));
		switch(difficolta){
		case 1:
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.viola_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.marrone_mem));
		break;
		case 2:
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.viola_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.marrone_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.arancio_mem));
		colors.add(getActivity().getApplicationContext().getResources().getColor(R.color.grigio_mem));
		break;
		}
		// ArrayList.addAll copies its argument to an array before appending, so adding the list to
		// itself duplicates each color once.
		colors.addAll(colors);
		Collections.shuffle(colors);
	}
	
	/**
	 * Numbers the tiles 0, 1, 2 and onward in grid order and collects them. Later code reaches
	 * tiles through this list, not through their layout ids.
	 */
	private void setupButtons(int[] gridIds) {
		int i=0;
		 for (int id : gridIds) {
				Button tile = (Button)rootView.findViewById(id);
				tile.setId(i++);
				buttons.add(tile);
		 }
	}
	
	private void completeGame(){
		// The torch is turned off before onSnooze only on trial 0, the only case where it was
		// turned on.
		if(trial == 0){
			if(alarm.torcia)
                turnOffTorch();
			listener.onSnooze();
		}
		else
			listener.onSkip();
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // The host activity must implement AlarmListener; otherwise attaching fails with a
	        // ClassCastException.
	        listener = (AlarmListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement ControlloSvegliaListener");
	    }
	}
	
	@Override
	public void onDestroy() {
		// If completeGame already switched the torch off, camera is null here. turnOffTorch
		// catches the resulting exception and releases nothing twice.
		if(trial == 0 && alarm.torcia)
            turnOffTorch();

	    super.onDestroy();
	}
	
	private void turnOnTorch(){
		try {
            // Torch flash mode plus startPreview keeps the flash lit. Any failure here is logged
            // and leaves the torch off.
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
