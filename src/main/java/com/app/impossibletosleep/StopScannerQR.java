package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import androidx.core.app.NotificationCompat;

import app.alarm.AlarmRepository;
import app.alarm.AlarmScheduler;
import app.alarm.ThemeSwitcher;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class StopScannerQR extends AppCompatActivity {
	public Toolbar toolbar;
	public LinearLayout scannerLayout;
	public NotificationManager notificationManager;
	public NotificationCompat.Builder notificationBuilder;
	public SharedPreferences impostazioni;
	public Handler mHandler;
	public Runnable mRunnable;
	public int stopMinuti, tipoSveglia, posticipaMinuti;
	public AlarmScheduler alarmScheduler = new AlarmScheduler();
	public int volumePartenza;
	public Vibrator vibratore;
	public long [] pattern = {0, 500, 500, 500, 2000};
	public PowerManager pm;
	public PowerManager.WakeLock wakelock;
	// variabili impiegate per il salvataggio dei dati relativi all'attivazione del posticipa
	public int oraOriginale, minutiOriginale;
	public int snooze_ora, snooze_minuti;
	public TelephonyManager telephonyManager;
	public PhoneStateListener phoneListener;
	public boolean posticipato = false;
	// oggetto sveglia e gestione database
	public Sveglia sveglia = new Sveglia();
	public AlarmRepository alarmStore = new AlarmRepository();
	
	
	public int contaPosticipi = 0;
	// testo del QR code associato, il solo che spegne la sveglia
	public String testoQR;
	
	/*
	 * Metodo attivato durante lo scaricamento della sveglia
	 */
	
	@SuppressLint("InlinedApi") public void dismissAlarm(){
		
		// Any of these may be null. The catch lets the rest of the teardown run, but a null stops
		// the remaining interrupts in this block.
		try{
		mHandler.removeCallbacks(mRunnable);
		timeoutThread.interrupt();
		scannerThread.interrupt();
		if (sveglia.torcia){
		}else{
		torchThread.interrupt();
		}
		}catch(NullPointerException npe){
			
		}

		if (wakelock.isHeld()){
			wakelock.release();
		}
		if (tipoSveglia != 0){
			try{
			vibratore.cancel();
			}catch (NullPointerException npe){
				
			}
		}
		// Stops call-state callbacks so an incoming call can no longer trigger finishAlarm after
		// dismissal.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		finish();
		
	    Intent allarmeList = new Intent(getApplicationContext(), MainAlarmActivity.class);
	    // Clearing the task drops this screen and anything above it, so back cannot return to the
	    // ringing alarm.
	    allarmeList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    allarmeList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(allarmeList);
	}
	public int numSveglieAttive=0;
	public void checkActiveAlarms(){
		// Before Lollipop the ALARM_CHANGED broadcast is sent with false first, then with true if
		// alarms remain.
		if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
		    broadcastAlarmChanged(false);
		}
		// The notification comes back only when more than one alarm is counted as coloured.
		notificationManager.cancel(123);
		
		numSveglieAttive = alarmStore.countColored(getApplicationContext());
		if (numSveglieAttive>1){
			fase = 2;
			if(notifica){
				showAlarmNotification(fase);
			}
			if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			    broadcastAlarmChanged(true);
			}
		}
	}
	
	public final void loadSettings(){
		stopMinuti = impostazioni.getInt("tempoStop", 3);
		tipoSveglia = impostazioni.getInt("tipoSveglia", 0);
		posticipaMinuti = impostazioni.getInt("posticipa", 3);
		testoQR = impostazioni.getString("testoQR", getString(R.string.stringa_qr_code));
	}

	public int fase = 1;
	// valore "notifica" ricevuto dall'intent di avvio
	public int daNotifica = 0;
	
	@SuppressLint("InlinedApi") public final void showAlarmNotification(int stato) {
		try{
		// cancello le notifiche della stessa App
		notificationManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// passi per la creazione della notifica sulla barra dei messaggi
		  // parametri relativi alla visualizzazione della notifica sulla barra di sistema
		  notificationBuilder = new NotificationCompat.Builder(this);
		  notificationBuilder.setContentTitle(getString(R.string.titoloNotification));
		  notificationBuilder.setContentText(getString(R.string.titoloNotification));
		  notificationBuilder.setWhen(System.currentTimeMillis());
		  notificationBuilder.setSmallIcon(R.drawable.icona_sveglia_menu);
		  if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			  notificationBuilder.setOngoing(true);
		  }
		  // oggetto Intent da aprire al tocco della notifica
		  Intent intent;
		  // State 1, used while snoozed, reopens this screen with the same alarm. Any other state
		  // opens the alarm list.
		  if (stato == 1){
			  
		  boolean allarmeScaricato;
		  if (daNotifica == 1){
			  allarmeScaricato = true;
		  }else {
			  allarmeScaricato = false;
		  }
		  daNotifica = 1;
		  intent = new Intent(getApplicationContext(), StopScannerQR.class);
		  intent.putExtra("minutiOriginale", minutiOriginale);
		  intent.putExtra("oraOriginale", oraOriginale);
		  intent.putExtra("sveglia", sveglia);
		  intent.putExtra("notifica", daNotifica);
		  intent.putExtra("numeroPosticipa", contaPosticipi);
		  intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		  if (allarmeScaricato) {
		  	    daNotifica = 1;
		  }else{
		  	    daNotifica = 0;
		  }
		  }else{
			  intent = new Intent(getApplicationContext(), MainAlarmActivity.class);
			  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  }
		  
		  // Request code 123 with FLAG_CANCEL_CURRENT replaces any earlier tap intent.
		  // Notification id 123 matches the cancel in checkActiveAlarms.
		  PendingIntent pending = PendingIntent.getActivity(StopScannerQR.this, 123, 
		  	    intent, PendingIntent.FLAG_CANCEL_CURRENT);
		  	    
		notificationBuilder.setContentIntent(pending);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel 	notiChannel = null;

			String 			channelId = "my_channel_10";
			CharSequence 	description = getString(R.string.app_name);

			int importance = NotificationManager.IMPORTANCE_LOW;
			notiChannel = new NotificationChannel(channelId, description, importance);

			notificationBuilder.setChannelId(channelId);

			notificationBuilder.build();

			// Registering an existing channel id again does not change its importance.
			notificationManager.createNotificationChannel(notiChannel);
		}
		
		  // genero la notifica da visualizzare sulla barra notifiche
		Notification notification = notificationBuilder.build();
		notificationManager.notify(123, notification);
		if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			    broadcastAlarmChanged(true);
		}
		 }



	public void computeSnoozeTime(){
		// A snooze of 0 on the alarm falls back to the "posticipa" setting, whose default is 3.
		if (sveglia.posticipa == 0){
			sveglia.posticipa = posticipaMinuti;
		}
			Calendar cal = Calendar.getInstance();
			snooze_ora = cal.get(Calendar.HOUR_OF_DAY);
			// Minutes are not normalised: 14:58 with 5 minutes of snooze gives 14 and 63.
			snooze_minuti = cal.get(Calendar.MINUTE) + sveglia.posticipa;

	}
	
	public final void setupToolbar(){
		toolbar = findViewById(R.id.toolbar);
		toolbar.setLogo(R.drawable.icona_sveglia_menu);
		setSupportActionBar(toolbar);
	}

	public AudioManager audio;

	public Thread timeoutThread;
	public final void rescheduleAlarms(){
		ArrayList<Sveglia> listaTemp = new ArrayList<Sveglia>();
		listaTemp.clear();
		
		listaTemp = alarmStore.getAllAlarms(getApplicationContext());

        for(int i = 0; i < listaTemp.size(); i++)
		 {
		 	if(listaTemp.get(i).colore == 1)
			 {
				Calendar cal = Calendar.getInstance();
				int tempoOre = cal.get(Calendar.HOUR_OF_DAY);
				int tempoMinuti = cal.get(Calendar.MINUTE);
				
				// An alarm set for the current minute is moved 2 minutes back and saved. At minute
				// 0 or 1 this goes into the previous hour.
				if (listaTemp.get(i).ora == tempoOre && listaTemp.get(i).minuti == tempoMinuti){
					cal.add(Calendar.MINUTE, -2);
					listaTemp.get(i).ora = cal.get(Calendar.HOUR_OF_DAY);
					listaTemp.get(i).minuti = cal.get(Calendar.MINUTE);
					alarmStore.updateTime(getApplicationContext(), 
					listaTemp.get(i).id, listaTemp.get(i).ora, listaTemp.get(i).minuti);
				}
				
				AlarmManager altManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				
				Intent intentAltManager = new Intent(getApplicationContext(), AlarmReceiver.class);
				
				PendingIntent pendingIntentAltManager;
				// A PendingIntent's identity includes its data URI. Each alarm id therefore
				// cancels only its own broadcast, even though all share request code 1234567.
				intentAltManager.setData(Uri.parse(Integer.toString(listaTemp.get(i).id)));
				pendingIntentAltManager = PendingIntent.getBroadcast(this, 1234567, intentAltManager, 0);
				
				altManager.cancel(pendingIntentAltManager);
				alarmScheduler.loadAlarm(getApplicationContext(), listaTemp.get(i).ora, listaTemp.get(i).minuti);
				alarmScheduler.scheduleAlarm(getApplicationContext(), listaTemp.get(i), 1234567, 1);
				
			 }
		 }
	}



	public void broadcastAlarmChanged(boolean active){
	    Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
	    intent.putExtra("alarmSet", active);
	    sendBroadcast(intent);
	}
	
	public void finishAlarm(){
		
		// chiudo il servizio di riproduzione audio
		stopService(new Intent(getApplicationContext(), MPlayerService.class));
		//==============================================================================================
		//IL CODICE CHE SEGUE VIENE ESEGUITO SOLAMENTE PER IL POSTICIPA
		// assegno alla variabile associata al numero di minuti ed ore
		// corrispondenti all'associazione dell'allarme il valore indicato dall'utente
		// al momento dello spegnimento della sveglia
		if (posticipato || contaPosticipi != 0){
			// After a snooze the original time is reloaded from the store, and this alarm's
			// pending snooze broadcast is cancelled before any rescheduling.
			int[] orarioSveglia = new int[2];
			orarioSveglia = alarmStore.getAlarmTime(getApplicationContext(), sveglia.id);
			oraOriginale = orarioSveglia[0];
			minutiOriginale = orarioSveglia[1];
		
			//SEZIONE PER LA RIATTIVAZIONE AUTOMATICA DEL POSTICIPA
			AlarmManager altManager;
			Intent intentAltManager;
			PendingIntent pendingIntentAltManage;
			altManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			intentAltManager = new Intent(getApplicationContext(), AlarmReceiver.class);
			intentAltManager.setData(Uri.parse(Integer.toString(sveglia.id)));
			pendingIntentAltManage = PendingIntent.getBroadcast(this, 1234567, intentAltManager, 0);
			altManager.cancel(pendingIntentAltManage);
			
			posticipato = false;

			
			
			
			//IMPOSTO IL CALCOLO DEL MINUTO DA CUI FAR PARTIRE LA SUCCESSIVE ATTIVAZIONI INFINITE
			if (sveglia.ripetiGiorniSett != null && !sveglia.ripetiGiorniSett.equals("")){

				alarmScheduler.loadAlarm(getApplicationContext(), oraOriginale, minutiOriginale);
				alarmScheduler.snoozeRepeating(getApplicationContext(), sveglia, oraOriginale, minutiOriginale, 
						contaPosticipi, 1234567);
				
			}



		}
		
		//==============================================================================================
		
		checkActiveAlarms();

		// An empty day string marks a one-shot alarm, which gets disabled. A null string goes to
		// the else branch like a repeating alarm.
		if (sveglia.ripetiGiorniSett != null && sveglia.ripetiGiorniSett.equals("")){
			// funzione che permette di disattivare l'allarme
			alarmStore.disableAlarm(getApplicationContext(), sveglia.id);
		}else{
			fase = 2;
			if(notifica){
				showAlarmNotification(fase);
			}
			if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
				    broadcastAlarmChanged(true);
			}
		}
		// 1000 is the default id of a new Sveglia, which is what onCreate builds when the intent
		// carries no alarm.
		if (sveglia.id == 1000){
			rescheduleAlarms();
		}
		impostazioni = getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = impostazioni.edit();
		
		editor.putBoolean("svegliaAttiva", false);
		// Written with commit, not apply, so the flag is stored before the activity finishes.
		editor.commit();
		
		dismissAlarm();
	}
	public Thread torchThread;
	public Thread scannerThread;
	
	public boolean notifica = false;



	@SuppressLint("InlinedApi")
	public void snooze(){



		// Counted before scheduling, so snoozeOnce receives the total including this snooze.
		contaPosticipi++;



		// chiudo il servizio di riproduzione audio
		stopService(new Intent(getApplicationContext(), MPlayerService.class));
		int[] orarioSveglia = new int[2];
		orarioSveglia = alarmStore.getAlarmTime(getApplicationContext(), sveglia.id);
		oraOriginale = orarioSveglia[0];
		minutiOriginale = orarioSveglia[1];
		notificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			fase = 1;
			if(notifica){
				showAlarmNotification(fase);
			}
			if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
				    broadcastAlarmChanged(true);
			}
		// richiamo la funzione di calcolo del tempo da attendere prima di posticipare la sveglia
		computeSnoozeTime();
		alarmScheduler.loadAlarm(getApplicationContext(), snooze_ora, snooze_minuti);
		alarmScheduler.snoozeOnce(getApplicationContext(), sveglia, snooze_ora, snooze_minuti, 
				oraOriginale, minutiOriginale, contaPosticipi, 1234567);
		// imposto la variabile che verifica se l'allarme è stato posticipato
		posticipato = true;
		// cancello il puntatore al Runnable loop e interrompo i thread
		try{
			mHandler.removeCallbacks(mRunnable);
		timeoutThread.interrupt();

			scannerThread.interrupt();

			if (sveglia.torcia){
			}else{
			torchThread.interrupt();
			}
		}catch(NullPointerException npe){
			
		}

		
		if (wakelock.isHeld()){
			wakelock.release();
		}
		if (tipoSveglia != 0){
			try {

			vibratore.cancel();
			} catch (NullPointerException npe){
				
			}

		}

		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);


		finish();
		
		Intent allarmeList = new Intent(getApplicationContext(), MainAlarmActivity.class);
		allarmeList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { // API 11
		    allarmeList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
		startActivity(allarmeList);
	}
	public void openScanner(){
		Intent scannerIntent = new Intent(this, ZBarScannerActivity.class);
		startActivityForResult(scannerIntent, 236);
	}
	
	/*
	 * Alla chiusura dello scanner con un codice letto la sveglia viene spenta
	 */
	@Override
	public void onActivityResult(int requestCode,
            						int resultCode,
            						Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
		switch (requestCode){
	    	case 236: 
	    		// Only the associated code (testoQR) stops the alarm.
	    		if (resultCode == RESULT_OK){
	    			if (testoQR.equals(data.getStringExtra("SCAN_RESULT")))
						finishAlarm();
					}
	    		break;
	    		
	    }
	}
	

	/* 
	 * esecuzione quando l'utente preme il tasto BACK
	 */
	
	@Override
    public void onBackPressed() {
		// Back reopens the scanner, so the screen cannot be left without scanning.
		openScanner();
	}
	/*
	 * Gestione di tutti i tasti inseriti come KeyEvent: vengono tutti consumati
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, volume keys included, so the ring cannot be turned down from the
		// hardware keys.
		return true;
    }
	 
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		impostazioni = getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);
		int themeFlag = impostazioni.getInt("theme", 5);
		// The theme is applied before setContentView so inflated views pick it up.
		ThemeSwitcher.applyTheme(this, themeFlag);

		notifica = impostazioni.getBoolean("notifica", false);
        setContentView(R.layout.layout_stop_qr);

		// Setup Toolbar
		setupToolbar();

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen is turned on and held on until dismissal. The lock has no timeout and is
		// released in dismissAlarm, snooze or onDestroy.
		wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
		| PowerManager.ON_AFTER_RELEASE, "mytag: INFO");
		wakelock.acquire();
		
		// Lets the alarm show over the lock screen.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		scannerLayout = findViewById(R.id.layoutScanner);
		Intent intentDownload = getIntent();

        daNotifica = intentDownload.getIntExtra("notifica", 0);
        oraOriginale = intentDownload.getIntExtra("oraOriginale", 0);
        minutiOriginale = intentDownload.getIntExtra("minutiOriginale", 0);
        sveglia = (Sveglia) intentDownload.getSerializableExtra("sveglia");
        // The snooze count arrives under the key "numeroPosticipa", not the field name.
        contaPosticipi = intentDownload.getIntExtra("numeroPosticipa", 0);


		if(sveglia == null){
			sveglia = new Sveglia();
		}
		fase = 1;
		notificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        loadSettings();

        View.OnClickListener scannerListener = new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
            	
                openScanner();
            }
            
        };
        scannerLayout.setOnClickListener(scannerListener);
		
		// verifico se la sveglia è del tipo silenzioso o con vibrazione
		if (tipoSveglia != 0){
			vibratore = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Repeat index 0 replays the whole pattern until cancel(). The pattern is 500 ms on,
			// 500 off, 500 on, then a 2000 ms pause.
			vibratore.vibrate(pattern, 0);

			// Type 1 vibrates only, so the audio service is stopped. Other non-zero types vibrate
			// and keep the sound.
			if(tipoSveglia == 1){
			stopService(new Intent(getApplicationContext(), MPlayerService.class));
			}
		}
		
		// Integer division: the ramp starts at a quarter of the alarm volume, so 15 gives 3 and
		// anything below 4 gives 0.
		volumePartenza = sveglia.volume/4;
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, volumePartenza, 0);
		

		// istanzio il runnable impiegato per effettuare le operazioni di incremento volume
		mHandler = new Handler();
		if (mRunnable == null) {
			mRunnable = new Runnable() {
				
				@Override
				public void run() {
					audio.setStreamVolume(AudioManager.STREAM_ALARM, volumePartenza, 0);
					
					if (sveglia.volume<=audio.getStreamVolume(AudioManager.STREAM_ALARM)){
					}else{
						audio.setStreamVolume(AudioManager.STREAM_ALARM, volumePartenza++, 0);
						if(mHandler != null) {
							mHandler.postDelayed(this, 1000);
						}
					}
	             
				}
			
			}; 
		} else {
			audio.setStreamVolume(AudioManager.STREAM_ALARM, sveglia.volume, 0);
		}
		mHandler.post(mRunnable);

		if(stopMinuti > 0){

			timeoutThread = new Thread() {
				public void run() {
					try {
						// Minutes to milliseconds in int arithmetic, e.g. 3 gives 180000. Values
						// above 35791 minutes overflow.
						Thread.sleep(stopMinuti*60*1000);
						if(contaPosticipi<10) {
							posticipato = false;

							// A screen reopened from the notification only closes on timeout.
							// Otherwise it snoozes until 10 snoozes have happened, and after that
							// the timeout stops the alarm for good.
							if (daNotifica == 1) {
								finish();
							}else {
								snooze();
							}
						} else {
							daNotifica = 1;
							finishAlarm();
						}
					} catch (InterruptedException e) {
						// NON SO SE LA FINALITA' E' QUELLA DI AVVISARE CHE IL SOFTWARE NON ESEGUE CORRETTAMENTE L'OPERAZIONE
						e.printStackTrace();
					}
				}
			};
			// avvio il thread associato allo spegnimento della sveglia in assenza di interazioni
			timeoutThread.start();
			
		}else{
			// A timeout of zero or less falls back to a fixed 3 minutes. The behaviour is
			// otherwise the same as the branch above.
			timeoutThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(3*60*1000);
						if(contaPosticipi<10) {
							posticipato = false;

							if (daNotifica == 1) {
								finish();
							}else {
								snooze();
							}
						}else {
							daNotifica =1;
							finishAlarm();
						}
					} catch (InterruptedException e) {
						// NON SO SE LA FINALITA' E' QUELLA DI AVVISARE CHE IL SOFTWARE NON ESEGUE CORRETTAMENTE L'OPERAZIONE
						e.printStackTrace();
						
					}
				}
			};
			// avvio il thread associato allo spegnimento della sveglia in assenza di interazioni
			timeoutThread.start();
			
		}
		
		// verifica in caso di chiamata in entrata e conseguente chiusura applicazione
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneStateListener() {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		 		// Both ringing and off-hook snooze the alarm, so it rings again after the call.
		 		if (state == TelephonyManager.CALL_STATE_RINGING) {
		 			snooze();
		 		}
		 		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
		 			snooze();
		 		}
		 	}
		};

		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The scanner opens at once. Tapping the layout reopens it after it is closed.
		openScanner();
	}
	
	@Override
	public void onDestroy(){
		
		try{
		mHandler.removeCallbacks(mRunnable);
		timeoutThread.interrupt();
		scannerThread.interrupt();
		if (sveglia.torcia){
		}else{
		torchThread.interrupt();
		}
		
		}catch(NullPointerException npe){
			
		}
		if (wakelock.isHeld()){
			wakelock.release();
		}
		if (vibratore != null){
			vibratore.cancel();
		}
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	     
		finish();
		
		super.onDestroy();
	}
	
	
	
}
