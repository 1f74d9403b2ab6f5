package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alarm.AdBanner;
import app.alarm.AlarmListener;
import app.alarm.AlarmRepository;
import app.alarm.AlarmScheduler;
import app.alarm.CalculatorStopFragment;
import app.alarm.ConnectionChecker;
import app.alarm.MemoryGameFragment;
import app.alarm.NumberOrderFragment;
import app.alarm.ShakeStopFragment;
import app.alarm.SnoozeFragment;
import app.alarm.StopDialogFragment;
import app.alarm.ThemeSwitcher;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen shown while an alarm rings. It picks the stop challenge from the alarm's flags, ramps
 * screen brightness and alarm volume, vibrates, snoozes on phone calls, and ends itself after a
 * timeout.
 */
public class SvegliaDialog extends AppCompatActivity implements AlarmListener {
	public int sleepDelay=30000;		//dopo quanti millisecondi rilasciare il wakelock
	public boolean brightnessRamping=true;
	public float brightness=0.0f;
	public int streamVolume;
	public int stopTimeout;		//minuti di suoneria prima del timeout

	public AudioManager audioManager;

	public boolean adLoaded = false;
	public AdBanner adManager = new AdBanner();
	public int alarmCount = 0;
	public int alarmState = 1;
	public boolean notificationEnabled=false;
	private final int FIRST_NOTIFICATION = 1;	//notifica che riapre la sveglia posticipata
	private final int MULTI_NOTIFICATION = 2;	//notifica che apre la schermata principale
	public Handler handler;
	public Runnable volumeRunnable;
	public Context context;
	public int alarmType;
	public int orderDifficulty, memoryDifficulty, mathDifficulty, shakeDifficulty, heartDifficulty;
	public AlarmScheduler alarmScheduler = new AlarmScheduler();
	public long[] vibrationPattern = {0,500,500,500,2000};

	public int snoozeHour, snoozeMinute;		//ora e minuto per il posticipa
	public int defaultSnoozeMinutes;	//minuti di posticipo predefiniti
	public int originalHour, originalMinute; //ora e minuti originali della sveglia
	public int snoozeTimes=0;				//numero di posticipazioni
	public boolean snoozed=false;               //true dopo una posticipazione

	public Vibrator vibrator;		//vibrazione
	public NotificationManager notificationManager;
	public NotificationCompat.Builder notificationBuilder;
	public Sveglia alarm = new Sveglia();
	public AlarmRepository alarmStore = new AlarmRepository();
	public SharedPreferences prefs;
	public StopHeartRateFragment heartRateFragment;
	public TelephonyManager telephonyManager;
	public PhoneStateListener phoneStateListener;
	public PowerManager powerManager;
	public PowerManager.WakeLock wakeLock;
	public WindowManager.LayoutParams windowParams;			//parametri finestra correnti dell'alarm activity
	public Thread brightnessThread;	//thread che si occupa di aumentare il valore della luminosità
	public Thread adThread;			//thread che attiva gli annunci
	public Thread timeoutThread;		//thread che posticipa o ferma la sveglia dopo il timeout
	public Thread wakeLockThread;		//dopo 30 secondi rilascia il wakelock
	public Thread ringThread;			//non viene mai assegnato
	public int notificationFlag=0;			//1 se l'activity è stata aperta dalla notifica

	/**
	 * Returns true for every key, so key presses are consumed and get no default handling while
	 * this screen is up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same preferences file is reopened by name in onSnooze, so both names must stay
		// identical.
		prefs = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE);
		int theme = prefs.getInt("theme", 5);
		ThemeSwitcher.applyTheme(this, theme);
		notificationEnabled = prefs.getBoolean("notifica", false);
		setContentView(R.layout.layout_sveglia_dialog);

		context = this;

		// Fa si che la sveglia rimanga attiva
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock has no timeout; it is released by
		// wakeLockThread, onDismiss, dismissAlarm or onDestroy.
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "mytag: INFO");
		wakeLock.acquire();

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		//prendi gli ultimi dati relativi alla notifica
		Intent startIntent = getIntent();
		// notifica is 1 only when the activity is reopened from the FIRST_NOTIFICATION intent
		// built in showNotification. Missing extras read as 0.
		notificationFlag = startIntent.getIntExtra("notifica", 0);
		originalHour = startIntent.getIntExtra("oraOriginale", 0);
		originalMinute = startIntent.getIntExtra("minutiOriginale", 0);
		alarm = (Sveglia) startIntent.getSerializableExtra("sveglia");
		snoozeTimes = startIntent.getIntExtra("numeroPosticipa", 0);
		if (alarm == null) alarm = new Sveglia();		//il minimo indispensabile
		alarmState = FIRST_NOTIFICATION;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Must run before the fragment choice and the vibration, volume and timeout setup below,
		// because they read alarmType, stopTimeout and the difficulties set here.
		loadPreferences();

		//scegli il fragment per come stoppare la sveglia
		if (alarm.ordina) {   //se la sveglia è condizionata dal numero da ordinare
			Bundle b = new Bundle();
			b.putSerializable("sveglia", alarm);
			b.putInt("difficolta", orderDifficulty);
			b.putInt("prova", 0);
			NumberOrderFragment fragment = new NumberOrderFragment();
			fragment.setArguments(b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.spazioFragment, fragment);
			ft.commit();
		} else if (alarm.memory) {    //se stoppi la sveglia con il memory
			Bundle b = new Bundle();
			b.putSerializable("sveglia", alarm);
			b.putInt("difficolta", memoryDifficulty);
			b.putInt("prova", 0);
			MemoryGameFragment fragment = new MemoryGameFragment();
			fragment.setArguments(b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.spazioFragment, fragment);
			ft.commit();
		} else if (alarm.matematica) {    //se stoppi la sveglia con l'operazione
			Bundle b = new Bundle();
			b.putSerializable("sveglia", alarm);
			b.putInt("difficolta", mathDifficulty);
			b.putInt("prova", 0);
			CalculatorStopFragment fragment = new CalculatorStopFragment();
			fragment.setArguments(b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.spazioFragment, fragment);
			ft.commit();
		} else if (alarm.shake) {   //se stoppi la sveglia agitando il telefono
			Bundle b = new Bundle();
			b.putSerializable("sveglia", alarm);
			b.putInt("difficolta", shakeDifficulty);
			b.putInt("prova", 0);
			ShakeStopFragment fragment = new ShakeStopFragment();
			fragment.setArguments(b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.spazioFragment, fragment);
			ft.commit();
		} else if (alarm.pulsazioni) {    //se stoppi la sveglia con le pulsazioni
			Bundle b = new Bundle();
			b.putSerializable("sveglia", alarm);
			b.putInt("difficolta", heartDifficulty);
			b.putInt("prova", 0);
			// Kept in a field, unlike the other fragments.
			heartRateFragment = new StopHeartRateFragment();
			heartRateFragment.setArguments(b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.spazioFragment, heartRateFragment);
			ft.commit();
		} else {
			Bundle b = new Bundle();
			b.putSerializable("sveglia", alarm);
			StopDialogFragment fragment = new StopDialogFragment();
			fragment.setArguments(b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.spazioFragment, fragment);
			ft.commit();
		}

		if (alarmType!=0) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// With repeat index 0 the pattern loops: 0 ms off, 500 on, 500 off, 500 on, 2000 off,
			// so one cycle lasts 3.5 s until cancel().
			vibrator.vibrate(vibrationPattern, 0);
			if (alarmType==1) {
				//ferma il servizio musicale
				Intent playerIntent = new Intent(getApplicationContext(), MPlayerService.class);
				stopService(playerIntent);
			}
		}
		// rilascia il wakelock dopo sleepDelay ms, tranne con torcia e tipo sveglia 0
		if (alarm.torcia && alarmType==0) {

		} else {
			wakeLockThread = new Thread() {
				@Override
				public void run() {
					try {
						if (sleepDelay > 0)
							Thread.sleep(sleepDelay);
						if (wakeLock.isHeld()) wakeLock.release();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			wakeLockThread.start();
		}

		// Steps of 0.01 every 100 ms take brightness from 0.0 to 1.0 in about 100 steps, roughly
		// 10 s. The test is >= 1 because float sums of 0.01 may not hit 1 exactly.
		brightnessThread = new Thread() {		//thread che aumenta la luminosità
			@Override
			public void run() {
				try {
					windowParams = getWindow().getAttributes();
					while (brightnessRamping) {
						runOnUiThread(new Runnable() {		//la finestra va modificata sul thread UI
							@Override
							public void run() {
								brightness +=0.01;
								if (brightness >= 1) brightnessRamping = false;
								windowParams.screenBrightness = brightness;
								getWindow().setAttributes(windowParams);
							}
						});
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		brightnessThread.start();
		// Integer division: a volume of 12 starts the stream at 3.
		streamVolume = alarm.volume/4;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, streamVolume, 0);
		handler = new Handler();
		if (volumeRunnable==null) { //sempre vera, new Runnable ogni volta
			volumeRunnable = new Runnable() {
				@Override
				public void run() {
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, streamVolume, 0);
					// Each tick raises the stream by one step per second. The post-increment sets
					// the old value now, and the new value is applied at the next tick's first
					// line. Ramping stops once the stream reaches alarm.volume or streamVolume
					// equals the maximum.
					if (alarm.volume > audioManager.getStreamVolume(AudioManager.STREAM_ALARM) && streamVolume != audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)) {
						audioManager.setStreamVolume(AudioManager.STREAM_ALARM, streamVolume++, 0);
						if (handler != null) {
							handler.postDelayed(volumeRunnable, 1000); // ripeti tra un secondo
						}
					}
				}
			};
			handler.post(volumeRunnable);
		} else
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.volume, 0);

		// Default is 3 minutes ("tempoStop"), also used when the value is 0 or less. The product
		// is int arithmetic, so it stays valid only up to 35791 minutes. A negative result makes
		// sleep throw IllegalArgumentException, which is caught below.
		timeoutThread = new Thread() {		//spegnili dopo x minuti (timeout)
			@Override
			public void run() {
				try {
					if (stopTimeout >0)
						Thread.sleep(stopTimeout*60*1000);		//minuti in millisecondi
					else
						Thread.sleep(3*60*1000);
					// Below 10 snoozes the timeout snoozes through onDismiss, or only finishes
					// when opened from the notification. From 10 on it goes through onSnooze
					// instead.
					if (snoozeTimes < 10) {
						snoozed=false;
						if (notificationFlag!=1)
							onDismiss();
						else
							SvegliaDialog.this.finish();
					} else {
						notificationFlag=1;
						onSnooze();
					}
				} catch (InterruptedException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		};
		timeoutThread.start();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Both ringing and answering a call go to onDismiss, which snoozes. The listener is removed
		// with LISTEN_NONE in onDismiss, dismissAlarm and onDestroy.
		phoneStateListener = new PhoneStateListener() {
			@Override public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:	//squilla il telefono
						onDismiss();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:	//rispondo ad una chiamata
						onDismiss();
						break;
				}
			}
		};
		telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		adThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectionChecker cc = new ConnectionChecker();
				// The network check runs off the main thread. The banner is shown on the main
				// looper 2 s later, and only if the flag and context are still set.
				adLoaded = cc.isNetworkAvailable(SvegliaDialog.this);
				if (adLoaded)
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							if (adLoaded && context!=null)
								adManager.showBanner(SvegliaDialog.this, "YOUR_AD_UNIT_ID");
						}
					}, 2000);
			}
		});
		adThread.start();
	}
	@Override
	public void onDestroy() {
		adManager.destroy();
		// A null field throws out of the block at that point, so every call after it is skipped.
		// Keep this in mind when ordering entries.
		try {
			brightnessThread.interrupt();
			adThread.interrupt();
			handler.removeCallbacks(volumeRunnable);
			timeoutThread.interrupt();
			ringThread.interrupt();
			if (!alarm.torcia)
				wakeLockThread.interrupt();
		} catch (NullPointerException e) { 		//alcuni thread possono essere null
		}
		if (wakeLock.isHeld()) wakeLock.release();
		if (vibrator != null) vibrator.cancel();
		if (phoneStateListener != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		SvegliaDialog.this.finish();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {		//non puoi uscire se non stoppi la sveglia
		// Back snoozes only when no challenge flag is set; with a challenge it does nothing.
		if (!alarm.ordina && !alarm.matematica && !alarm.memory && !alarm.shake && !alarm.pulsazioni)
			onSnooze();
	}
	@Override
	public void onPause() {
		adManager.pause();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		adManager.resume();
	}

	/**
	 * Ends the ringing for good. It stops the player, cancels a pending snooze, rebuilds a
	 * repeating alarm, disables a one-shot alarm, clears "svegliaAttiva" and closes the screen.
	 */
	@Override
	public void onSnooze() {
		//ferma il servizio musicale
		Intent playerIntent = new Intent(getApplicationContext(), MPlayerService.class);
		stopService(playerIntent);
		if (snoozed || snoozeTimes != 0) {     //se la sveglia è stata posticipata
			//rileggo l'ora originale
			int[] orari = alarmStore.getAlarmTime(getApplicationContext(), alarm.id);
			originalHour = orari[0];
			originalMinute = orari[1];

			AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
			Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
			// PendingIntent matching compares the intent data, so the alarm id as URI keeps each
			// alarm's request 1234567 distinct. cancel() must rebuild exactly this intent.
			myIntent.setData(Uri.parse(Integer.toString(alarm.id)));
			PendingIntent pending = PendingIntent.getBroadcast(this, 1234567, myIntent, 0);
			alarmManager.cancel(pending);
			snoozed = false;

			//se ripetitiva ricalcola la sveglia
			if (alarm.ripetiGiorniSett!=null && !alarm.ripetiGiorniSett.equals("")){
				alarmScheduler.loadAlarm(getApplicationContext(), originalHour, originalMinute);
				alarmScheduler.snoozeRepeating(getApplicationContext(),alarm, originalHour, originalMinute, snoozeTimes, 1234567);
			}
		}
		refreshAlarmState();
		//sveglia non ripetitiva: disabilitala
		if (alarm.ripetiGiorniSett!=null && alarm.ripetiGiorniSett.equals(""))
			alarmStore.disableAlarm(getApplicationContext(),alarm.id);
		else {
			alarmState = MULTI_NOTIFICATION;
			if (notificationEnabled) showNotification(MULTI_NOTIFICATION);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				sendAlarmChangedBroadcast(true);
		}
		//riprogramma le sveglie attive
		if (alarm.id==1000)
			rescheduleAlarms();
		SharedPreferences.Editor editor = (prefs = context.getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE)).edit();
		editor.putBoolean("svegliaAttiva", false);
		// commit() writes synchronously before dismissAlarm finishes the activity.
		editor.commit();
		dismissAlarm();
	}
	@Override
	public void onDismiss() {
		if (alarm.pulsazioni)
			StopHeartRateFragment.stopMeasurement();
		Bundle args = new Bundle();
		args.putSerializable("sveglia", alarm);
		//mostra dialog di posticipo
		SnoozeFragment snoozeFragment= new SnoozeFragment();
		snoozeFragment.setArguments(args);
		if (!((Activity) context).isFinishing()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.spazioFragment, snoozeFragment);
			ft.commitAllowingStateLoss();
		}
		// Incremented before snoozeOnce, so the first snooze passes 1.
		snoozeTimes++;
		//stoppa MPlayerService in ogni caso
		Intent playerIntent = new Intent(getApplicationContext(), MPlayerService.class);
		stopService(playerIntent);
		int[] orariOriginali = alarmStore.getAlarmTime(getApplicationContext(), alarm.id);
		originalHour = orariOriginali[0];
		originalMinute = orariOriginali[1];
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		alarmState = FIRST_NOTIFICATION;
		if (notificationEnabled) showNotification(FIRST_NOTIFICATION);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			sendAlarmChangedBroadcast(true);
		// No carry into the hour is done: at 07:58 with posticipa 5 this yields hour 7, minute 63.
		computeSnoozeTime();
		alarmScheduler.loadAlarm(getApplicationContext(), snoozeHour, snoozeMinute);
		alarmScheduler.snoozeOnce(getApplicationContext(), alarm, snoozeHour, snoozeMinute, originalHour, originalMinute, snoozeTimes, 1234567);
		snoozed = true;
		try {
			brightnessThread.interrupt();
			handler.removeCallbacks(volumeRunnable);
			timeoutThread.interrupt();
			ringThread.interrupt();
			if (!alarm.torcia)
				wakeLockThread.interrupt();
		} catch (NullPointerException e) { 		//alcuni thread possono essere null
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		//disattiva le successive vibrazioni
		if (alarmType!=0) {
			try {
				vibrator.cancel();
			} catch (NullPointerException e) {
			}
		}
		if (phoneStateListener!=null)
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
	}
	@Override
	public void onSkip() {
	}
	@SuppressLint("InlinedApi")
	public void dismissAlarm() {
		try {
			brightnessThread.interrupt();
			handler.removeCallbacks(volumeRunnable);
			timeoutThread.interrupt();
			ringThread.interrupt();
			if (!alarm.torcia)
				wakeLockThread.interrupt();
		} catch (NullPointerException e) { 		//alcuni thread possono essere null
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		//disattiva le successive vibrazioni
		if (alarmType!=0) {
			try {
				vibrator.cancel();
			} catch (NullPointerException e) {		//se é silenziosa nn c'è stato
			}
		}
		if (phoneStateListener!=null)
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
		// Guards against calling finish() twice when both timeout and user end the alarm.
		if (!((Activity) context).isFinishing()) {		//in questo modo la mi chiusura sarà sempre una sola
			this.finish();
		}
		Intent intent = new Intent(getApplicationContext(),MainAlarmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	public void refreshAlarmState() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)		//fai partire la funzione toggle per i widget
			sendAlarmChangedBroadcast(false);
		// Id 123 is the same id showNotification posts under.
		notificationManager.cancel(123);
		//più di una sveglia attiva: mostra la notifica
		alarmCount = alarmStore.countColored(getApplicationContext());
		// The notification appears only when more than one alarm counts as colored.
		if (alarmCount>1) {
			alarmState = MULTI_NOTIFICATION;
			if (notificationEnabled) showNotification(MULTI_NOTIFICATION);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				sendAlarmChangedBroadcast(true);
		}
	}
	public final void loadPreferences(){
		stopTimeout = prefs.getInt("tempoStop", 3);
		alarmType = prefs.getInt("tipoSveglia", 0);
		defaultSnoozeMinutes = prefs.getInt("posticipa", 3);
		memoryDifficulty = prefs.getInt("difficoltaMemory", 0);
		orderDifficulty = prefs.getInt("difficoltaOrdina", 0);
		mathDifficulty = prefs.getInt("difficoltaMate", 0);
		shakeDifficulty = prefs.getInt("difficoltaShake", 0);
		heartDifficulty = prefs.getInt("difficoltaBattiti", 0);
	}
	@SuppressLint("InlinedApi")
	public final void showNotification(int flag) {
		try {
			// Only one notification of this class is visible at a time.
			notificationManager.cancelAll();
		} catch (Exception e) {	e.printStackTrace();}

		int importance = NotificationManager.IMPORTANCE_LOW;
		String NOTIFICATION_CHANNEL_ID = "";
		// The channel exists only from Android O. Creating it again with the same id does not
		// duplicate it.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NOTIFICATION_CHANNEL_ID = "my_channel_10";
			CharSequence name = getString(R.string.app_name);
			NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			notificationManager.createNotificationChannel(mChannel);
		}
		notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
		notificationBuilder.setContentTitle(getString(R.string.titoloNotification));
		notificationBuilder.setContentText(getString(R.string.titoloNotification));
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setSmallIcon(R.drawable.icona_sveglia_menu);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			notificationBuilder.setOngoing(true);

		Intent contentIntent = null;
		if (flag == FIRST_NOTIFICATION) {
			// notificationFlag is set to 1 only to go into the extra, then restored unless it was
			// already 1. The snooze count goes along, so Stop there cancels the pending snooze.
			boolean fromNotification = notificationFlag == 1;
			notificationFlag = 1;        //l'intent porta notifica=1
			contentIntent = new Intent(getApplicationContext(), SvegliaDialog.class);
			contentIntent.putExtra("minutiOriginale", originalMinute);
			contentIntent.putExtra("oraOriginale", originalHour);
			contentIntent.putExtra("sveglia", alarm);
			contentIntent.putExtra("notifica", notificationFlag);
			contentIntent.putExtra("numeroPosticipa", snoozeTimes);

			contentIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			if (!fromNotification)		//ripristina il valore precedente
				notificationFlag = 0;

		} else {
			contentIntent = new Intent(getApplicationContext(), MainAlarmActivity.class);
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		// FLAG_CANCEL_CURRENT replaces the previous intent under request 123, so the new extras
		// take effect.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 123, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setContentIntent(pendingIntent);

		Notification toShow = notificationBuilder.build();
		notificationManager.notify(123, toShow);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			sendAlarmChangedBroadcast(true);		//dammi la bandiera della sveglia
	}
	public void computeSnoozeTime() {
		//usa il posticipo predefinito se non impostato
		if (alarm.posticipa == 0)
			alarm.posticipa = defaultSnoozeMinutes;
		Calendar cal = Calendar.getInstance();
		snoozeHour = cal.get( Calendar.HOUR_OF_DAY );
		snoozeMinute=cal.get(Calendar.MINUTE);
		snoozeMinute+= alarm.posticipa;
	}
	public final void rescheduleAlarms() {
		ArrayList<Sveglia> alarms = new ArrayList<>();
		alarms.clear();
		alarms = alarmStore.getAllAlarms(getApplicationContext());
		for (int i = 0; i < alarms.size(); i++) {
			// Only entries with colore 1 are rescheduled.
			if (alarms.get(i).colore == 1) {
				Calendar cal = Calendar.getInstance();
				int ore = cal.get(Calendar.HOUR_OF_DAY);
				int minuti = cal.get(Calendar.MINUTE);

				//se coincide con l'ora attuale, anticipa di 2 minuti
				if (alarms.get(i).ora == ore && alarms.get(i).minuti == minuti) {
					cal.add(Calendar.MINUTE, -2);
					alarms.get(i).ora = cal.get(Calendar.HOUR_OF_DAY);
					alarms.get(i).minuti = cal.get(Calendar.MINUTE);
					alarmStore.updateTime(getApplicationContext(),alarms.get(i).id, alarms.get(i).ora, alarms.get(i).minuti);
				}
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
				myIntent.setData(Uri.parse(Integer.toString(alarms.get(i).id)));
				PendingIntent pending = PendingIntent.getBroadcast(SvegliaDialog.this, 1234567, myIntent, 0);
				alarmManager.cancel(pending);
				alarmScheduler.loadAlarm(getApplicationContext(), alarms.get(i).ora, alarms.get(i).minuti);
				alarmScheduler.scheduleAlarm(getApplicationContext(),alarms.get(i),1234567, 1);
			}
		}
	}
	/**
	 * Called only below API 21 in this class.
	 */
	public void sendAlarmChangedBroadcast(boolean enabled) {			//avvisa il sistema che lo stato della sveglia è cambiato
		Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
		intent.putExtra("alarmSet", enabled);

		sendBroadcast(intent);
	}
}
