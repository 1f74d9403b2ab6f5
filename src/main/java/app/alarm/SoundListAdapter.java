package app.alarm;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.impossibletosleep.R;

import java.util.ArrayList;

/**
 * Adapter over file paths; playingStates runs parallel to filePaths, with 1 for the row shown as
 * playing and 0 for the others.
 */
public class SoundListAdapter extends ArrayAdapter<String> {
	public Activity activity;
	public String[] filePaths;
	public String[] titles;
	public int layoutResourceId;
	/**
	 * Holds one 0/1 entry per file path. After a click on a stopped row, at most one entry is 1.
	 */
	public ArrayList <Integer> playingStates = new ArrayList<>();
	public MediaPlayer mediaPlayer = new MediaPlayer();
	public Handler handler = new Handler();
	public Runnable pendingResetTask;
	public Thread playerThread;
	public LayoutInflater inflater;
	public View currentView;
	public ViewGroup parentView;
	
	/* per evitare findViewbyId frequenti */
	public static class SoundViewHolder {
		public TextView titleView;
		public ImageButton playButton;
	}

	public SoundListAdapter(Activity activity, int layoutResourceId,
							int textViewResourceId, String[] filePaths,
							String[] titles, MediaPlayer mediaPlayer, Handler handler, Runnable pendingResetTask) {
        super(activity, layoutResourceId, textViewResourceId, filePaths);
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
		inflater = LayoutInflater.from(activity);
        this.filePaths = filePaths;
        this.titles = titles;
        // the player created with the field gives way to the screen's own
        this.mediaPlayer.release();
        this.mediaPlayer = mediaPlayer;
		this.handler = handler;
		this.pendingResetTask = pendingResetTask;

		// inizializzo tutti i file a non in riproduzione
        for(int index = 0; index < this.filePaths.length; index ++){
        	// Fills one entry per path so that get(pos) in getView and onClick stays in range for
        	// every row.
        	playingStates.add(0);
        }

		/* imposta lo stream di riproduzione
		* al canale delle sveglie */
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
      }


	/* riproduce il file con indice alarmID */
	// playSound (on playerThread) and stopSound (on the UI thread) take turns on the shared player.
	public synchronized void playSound(String nomeFile, int alarmID){
		try{
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.reset();
			}

			// Indices below 20 are read from the app's assets through a descriptor with offset and
			// length. Any other index is passed to setDataSource as a path or URI string.
			if (alarmID<20) {
				AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd(nomeFile);
				mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				assetFileDescriptor.close();
			} else {
				mediaPlayer.setDataSource(nomeFile);
			}

			/* a fine riproduzione riavvio il file dopo 3 secondi di pausa */
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// The task is reassigned on each completion so that stopSound removes the most
					// recently posted restart.
					pendingResetTask = new Runnable() {
						public void run() {
							try {
								// After the 3000 ms pause, playback resumes from 100 ms instead of
								// from the start.
								mp.seekTo(100);
								mp.start(); }
							catch (IllegalStateException e) { e.printStackTrace();}
						}
					};

					handler.removeCallbacks(pendingResetTask);
					handler.postDelayed(pendingResetTask, 3000);
				}
			});

			/* avvia la riproduzione appena possibile */
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// Starts only once prepareAsync has finished loading. Calling start before that
				// point would throw IllegalStateException.
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});

			/* inizia a caricare i dati, attende l'evento OnPreparedListener */
			mediaPlayer.prepareAsync();
		}
		catch (Exception e) { e.printStackTrace();}
	}

	/* interrompe la riproduzione del media player e resetta la task di attesa
	*  se presente */
	public synchronized void stopSound(){
		try{
			if(mediaPlayer.isPlaying())  mediaPlayer.stop();
			// reset always runs here, so the player goes back to idle and can accept a new data
			// source on the next playSound.
			mediaPlayer.reset();
			handler.removeCallbacks(pendingResetTask);

			// playerThread is null until the first play click. The NullPointerException is
			// swallowed so stopSound still works then.
			try { playerThread.interrupt();}
			catch(NullPointerException e){}

		}
		catch(IllegalArgumentException e){ e.printStackTrace();}
		catch(SecurityException e){ e.printStackTrace();}
		catch(IllegalStateException e){ e.printStackTrace();}
	}
	
	/* modifica lo stato
	 * del pulsante
	 * */
	public void updatePlayIcon(ImageButton buttonPlay, int pos, ArrayList <Integer> playingStates ){
		/* cambia l'immagine del bottone della traccia
		 * in base allo stato */
			if (playingStates.get(pos) == 1) {
				buttonPlay.setImageResource(R.drawable.ic_stop);
			}
			else buttonPlay.setImageResource(R.drawable.ic_play);
	}



    @Override  
    public View getView(final int pos, View viewAttuale, ViewGroup parent) {
    	SoundViewHolder holder;  /* holder per operazioni ottimizzate */
    	parentView = parent; currentView = viewAttuale;
    
         if (viewAttuale == null) {
            viewAttuale = inflater.inflate(layoutResourceId, parent, false);

			/* evita i findViewById() frequenti
			* memorizza gli ID nel holder della View */
			holder = new SoundViewHolder();
			holder.titleView = (TextView) viewAttuale.findViewById(R.id.textNomeFile);
			holder.playButton = (ImageButton) viewAttuale.findViewById(R.id.buttonPlay);
			viewAttuale.setTag(holder);
         }
  	    else{
			/* riprende il holder associato alla View */
			holder = (SoundViewHolder) viewAttuale.getTag();
  	   		}
		 
         if(!activity.isFinishing()){

		    /* colora le celle in modo alternato */

			if (pos % 2 == 0) {
				 viewAttuale.setBackgroundResource(R.color.bianco_scuro);
				 holder.titleView.setBackgroundResource(R.color.bianco_scuro);
				 holder.playButton.setBackgroundResource(R.color.bianco_scuro);
			} else {
				 viewAttuale.setBackgroundResource(R.color.bianco);
				 holder.titleView.setBackgroundResource(R.color.bianco);
				 holder.playButton.setBackgroundResource(R.color.bianco);
			}   
         }
         
         updatePlayIcon(holder.playButton, pos, playingStates);
         
		 /* aggiorna il titolo della traccia
		  * nella cella (listview)
		  * */
         holder.titleView.setText(titles[pos]);
         
		 /* aggiunge l'id della canzone al pulsante play 
		  * in modo da riprodurre l'item corretto al click del pulsante
		  *  */
         holder.playButton.setTag(pos);

		 // Final copy lets the anonymous listener capture this row's holder.
		 final SoundViewHolder holderRef = holder;
         holder.playButton.setOnClickListener(new View.OnClickListener() {  
              
              
             // Reads the position from the button tag, which is rewritten on every bind, because
             // recycled views carry older listeners.
             public void onClick(View arg0) {
            	  
            	 // recupero la posizione dell'item da riprodurre
            	 int newPos=(Integer) 	arg0.getTag();

				 // interrompe la riproduzione
				 stopSound();

 				 /* riproduzione traccia selezionata */

            	 if (playingStates.get(newPos) == 0){
					 // modifica lo stato di riproduzione dell'item scelto

		    		// occhio! modificare soltanto l'element selezionato, analizzare tutti gli altri
					for (int i = 0; i < filePaths.length; i++) {

						 if (playingStates.get(i) == 1) {

							playingStates.set(i, 0);
							updatePlayIcon(holderRef.playButton,i,playingStates);
							// Redraws every row so that each icon follows playingStates.
							SoundListAdapter.this.notifyDataSetChanged();
						}

						}

            		 // modifica lo stato di riproduzione dell'item scelto
 					 playingStates.set(newPos, 1);

            		// cambia l'immagine del bottone dell'item scelto
            		updatePlayIcon(holderRef.playButton,newPos,playingStates);
 					
            		// riproduce il file scelto in un thread separato
           			playerThread = (new Thread(new Runnable() {
           			    // playSound runs off the UI thread. Its errors are only printed.
           			    public void run() {
           			    	playSound(filePaths[newPos], newPos);
           			    }
           			}));

           			playerThread.start();
            	 }
            	 
            	 // sono in riproduzione
            	/* interrompe la riproduzione con un secondo click del pulsante */
            	 else {
					 // A second click on the playing row clears every state. stopSound has already
					 // halted the player.
					 for (int i = 0; i < filePaths.length ; i++){
						 playingStates.set(i,0);
					 }
  				     /* cambia lo stato di riproduzione */
					updatePlayIcon(holderRef.playButton,newPos,playingStates);
            	 }
              }
         });
         
        return viewAttuale;
    }  
}
