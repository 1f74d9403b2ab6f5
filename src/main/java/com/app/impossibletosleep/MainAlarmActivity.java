package com.app.impossibletosleep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.alarm.AdBanner;
import app.alarm.AlarmListAdapter;
import app.alarm.AlarmRepository;
import app.alarm.AlarmScheduler;
import app.alarm.AltreAppDialog;
import app.alarm.CalendarEntry;
import app.alarm.ConnectionChecker;
import app.alarm.ContactsDialog;
import app.alarm.RateDialog;
import app.alarm.ShareDialog;
import app.alarm.util.SwipeDismissListener;
import app.alarm.ThemeSwitcher;
import app.alarm.ToastMessages;
import app.alarm.TranslationDialog;
import app.rate.prompt.RatePrompt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class MainAlarmActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, TimePickerDialog.OnTimeSetListener{

	public Context context;
	public Toolbar toolbar;
	public NavigationView navigationView;
	public DrawerLayout drawerLayout;

	//variabile che indica se la lista delle sveglie sarà caricata per la prima volta oppure no
	public boolean firstLoad = false;

	public int nextAlarmId = 1;

	//variabili per le notifiche
	public NotificationCompat.Builder notificationBuilder;
	public NotificationManager notificationManager;
	public boolean notificationsEnabled = false;

	public ViewGroup rootLayout;

	public Sveglia editingAlarm = new Sveglia();
	public ArrayList<Sveglia> alarms = new ArrayList<>();
	public Thread backgroundThread;

	public SharedPreferences.Editor prefsEditor;

	public ListView alarmList;

	public String accessState = "primoAccesso";

	public AlarmRepository alarmStore = new AlarmRepository();

	//variabili per la modifica di una sveglia
	public int resultMode;
	public int resultPosition;

	public SharedPreferences prefs;
	public boolean use24Hour = true;

	public Button tunerButton;

	//adapter per la gestione della listView
	public AlarmListAdapter adapter;

	//variabile booleana per verificare se sono state attivate gli advertising
	public boolean showAds = false;

	public ConnectionChecker connectionChecker = new ConnectionChecker();

	//variabile booleana per verificare se è stata caricato un oggetto di tipo Adban
	public boolean adLoaded = false;
	public AdBanner adBanner = new AdBanner();

	public int ratingCount = 4;

	//oggetto utilizzato per la registrazione di un evento su firebase analytics
	public FirebaseAnalytics analytics;

	public ToastMessages timeFormatter = new ToastMessages();

	//sveglia che sarà salvata sullo storage del device
	public static Alarm scheduledAlarm;

	//variabile di supporto (array list di sveglie) utilizzata durante il caricamento delle sveglie
	public ArrayList<Sveglia> tempAlarms = new ArrayList<>();

	//metodo per la selezione di un item nell'elenco
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// "modifica" 1 together with the position makes onActivityResult replace this entry, and
		// request code 123 is the only one it handles.
		Intent intent = new Intent(this,ActivitySetAlarm.class);
		intent.putExtra("modifica", 1);
		intent.putExtra("posizione", pos);
		intent.putExtra("sveglia", alarms.get(pos));
		startActivityForResult(intent, 123);
	}
	//metodo che si attiva dopo il settaggio del time picker
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		final Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hourOfDay);
		time.set(Calendar.MINUTE, minute);
		// Hour and minute pass through Calendar before being stored, so the alarm always receives
		// the fields Calendar reports.
		scheduledAlarm.setOra(time.get(Calendar.HOUR_OF_DAY));
		scheduledAlarm.setMinuti(time.get(Calendar.MINUTE));
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//stabilisco il tema per l'interfaccia
		prefs = getSharedPreferences("Impostazioni_impossible",Context.MODE_PRIVATE);
		// The theme is applied before setContentView because views already inflated do not pick up
		// a theme change. 5 is the default index when none is stored.
		ThemeSwitcher.applyTheme(this, prefs.getInt("theme", 5));

		use24Hour = prefs.getBoolean("ore24",true);

		notificationsEnabled = prefs.getBoolean("notifica", false);


		boolean svegliaAttiva = prefs.getBoolean("svegliaAttiva", false);

		// The same check runs again in every later onResume, so the alarm screen opens whenever
		// the "svegliaAttiva" flag is set.
		if(svegliaAttiva)
			launchAlarmDialog();


		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		//su tablet l'orientamento segue il sensore, altrimenti resta verticale
		if(isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.layout_main_alarm);

		//layout principale dell'activity
		context = this;
		rootLayout = findViewById(R.id.layoutPrincipale);
		notificationManager = (NotificationManager) getSystemService(context.NOTIFICATION_SERVICE);

		//stabilisco che è in corso il primo caricamento dell'actionBar
		firstLoad = true;

		alarmList = (ListView) findViewById(R.id.listaSveglie);

		loadAlarmsAsync();

		//permission request
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only the camera permission is requested, with request code 111. Below Android M
			// permissions are granted at install.
			int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			List<String> permissions = new ArrayList<String>();
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (!permissions.isEmpty()) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
			}
		}

		initViews();

		// create ListViewTouchListener and add it to the list
		SwipeDismissListener touchListener =
				new SwipeDismissListener(
						alarmList,
						new SwipeDismissListener.DismissCallbacks() {
							@Override
							public boolean canDismiss(int position) {

								return true;
							}

							@Override
							public void onDismiss(ListView listView, int[] reverseSortedPositions) {
								// Positions come sorted from highest to lowest, so removing one
								// does not shift the indexes of the ones still to be handled.
								for (int position : reverseSortedPositions) {
									AlarmRepository alarmStore = new AlarmRepository();

									//se position è minore del numero di sveglie già inserite cancello l'elemento dalla tabella
									if(position < alarms.size())
									    alarmStore.deleteAlarm(getApplicationContext(), alarms.get(position).id);

									//cancella la sveglia non più richiesta
									AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
									//id della sveglia precedente
									final int id = 1234567;
									Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
									//il data è utilizzato per filtrare la pending intent
									intent.setData(Uri.parse(Integer.toString(alarms.get(position).id)));
									// Cancelling matches a PendingIntent by request code and by an
									// equal Intent (component and data included), so this code and
									// the alarm id set as data have to agree with what
									// onActivityResult passes to AlarmScheduler.scheduleAlarm,
									// request code 1234567, or the alarm is left scheduled.
									PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, 0);
									am.cancel(pendingIntent);

									//rimuovo la sveglia dalla lista delle sveglie
									alarms.remove(position);

									//aggiorno le notifiche in base alle sveglie rimaste
									refreshNotifications();

									ListView alarmList = (ListView) findViewById(R.id.listaSveglie);
									adapter = new AlarmListAdapter(MainAlarmActivity.this, R.layout.list_layout, R.id.textTempo, alarms, use24Hour);
									alarmList.setAdapter(adapter);

									//Va in fondo alla lista quando aggiungo una sveglia
									alarmList.setSelection(alarmList.getCount() - 1);

									alarmList.setOnItemClickListener(MainAlarmActivity.this);
								}
								adapter.notifyDataSetChanged();
							}
						});
		alarmList.setOnTouchListener(touchListener);
		// listener di scroll fornito dal touch listener
		alarmList.setOnScrollListener(touchListener.makeScrollListener());

		tunerButton = (Button) findViewById(R.id.buttonTuner);
		tunerButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						startSetAlarmActivity();
					}
				});

		backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// The thread only posts work to the main looper, so both first-access setup and
				// the rating dialog run on the UI thread.
				new Handler(Looper.getMainLooper())
						.post(
								new Runnable() {
									@Override
									public void run() {

										runFirstAccessSetup(MainAlarmActivity.this);

									}
								});
				new Handler(Looper.getMainLooper())
						.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										// The rating dialog runs 1000 ms later, so it is skipped
										// if the activity started finishing in the meantime.
										if (!((Activity) context).isFinishing()) {

											showRating(MainAlarmActivity.this, getRatingCount(MainAlarmActivity.this));
										}
									}
								},
								1000);
			}
		});
		backgroundThread.start();

		analytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "mainImpossible");
		analytics.logEvent("select_content", bundle);

	}

	//metodo che carica la lista delle sveglie asincrono
	public final void loadAlarmsAsync(){
		Thread loadAlarms = new Thread(new Runnable() {
			@Override
			public void run() {

				// The database read runs off the UI thread. The alarms list and the adapter are
				// replaced only inside runOnUiThread, so the ListView never sees a list that is
				// being changed from another thread.
				getTempAlarms(MainAlarmActivity.this).clear();
				setTempAlarms(MainAlarmActivity.this, alarmStore.getAllAlarms(getActivityContext(MainAlarmActivity.this)));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
							// The shown list receives a copy of tempAlarms, so a later load that
							// clears tempAlarms does not empty what is displayed.
							getAlarms(MainAlarmActivity.this).clear();
							setAlarms(MainAlarmActivity.this, new ArrayList<Sveglia>(getTempAlarms(MainAlarmActivity.this)));

							adapter = new AlarmListAdapter(MainAlarmActivity.this,
									R.layout.list_layout, R.id.textTempo, getAlarms(MainAlarmActivity.this), is24Hour(MainAlarmActivity.this));

							alarmList.setAdapter(adapter);

							//Va in fondo alla lista quando aggiungo una sveglia

							alarmList.setSelection(alarmList.getCount() - 1);

							alarmList.setOnItemClickListener(MainAlarmActivity.this);

							adapter.notifyDataSetChanged();
							alarmList.invalidateViews();

					}
				});
			}
		});
		loadAlarms.start();

	}
	public static ArrayList getAlarms(MainAlarmActivity activity){
		return activity.alarms;
	}
	public static ArrayList setAlarms(MainAlarmActivity activity, ArrayList alarms){
		activity.alarms = alarms;
		return alarms;
	}
	public static ArrayList getTempAlarms(MainAlarmActivity activity){
		return activity.tempAlarms;
	}
	public static ArrayList setTempAlarms(MainAlarmActivity activity, ArrayList alarms){
		activity.tempAlarms = alarms;
		return alarms;
	}

	public static boolean is24Hour(MainAlarmActivity activity){
		return activity.use24Hour;
	}

	//metodo utilizzato per avviare la nuova activity per l'inserimento di una sveglia
	public static void onTunerClicked(MainAlarmActivity activity) {
		activity.startSetAlarmActivity();
	}
	public static void runFirstAccessSetup(MainAlarmActivity activity) {
		activity.setupFirstAccess();
	}

	public static Context getActivityContext(MainAlarmActivity activity) {
		return activity.context;
	}

	public static int getRatingCount(MainAlarmActivity activity){
		return activity.ratingCount;
	}
	public static void showRating(MainAlarmActivity activity, int count){
		activity.showRatingDialog(count);
	}

	//metodo che crea l'alert dialog utilizzato per la richiesta di voto
	public final void showRatingDialog(int ratingCount) {
		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(this)
						.setTitle(
								getString(R.string.titoloRate) + " " + getString(R.string.app_name))
						.setMessage(
								getString(R.string.messPrimaParte)
										+ getString(R.string.app_name)
										+ getString(R.string.messSecondaParte)
										+ " "
										+ getString(R.string.ringraziamento))
						.setPositiveButton(getString(R.string.vota), null)
						.setNegativeButton(getString(R.string.negativo), null)
						.setNeutralButton(getString(R.string.rimanda), null);
		RatePrompt ratePrompt = new RatePrompt(this);
		ratePrompt.setDialogBuilder(dialogBuilder);
		ratePrompt.setRatingCount(ratingCount);
		ratePrompt.show();
	}
	//metodo che lancia una nuova activity che gestisce la sveglia del sistema
	public final void launchAlarmDialog() {

		Intent dialog = new Intent(getApplicationContext(), SvegliaDialog.class);
		dialog.putExtra("sveglia", editingAlarm);
		// The alarm dialog starts from the application context in a task of its own and is left
		// out of history, so it does not stay on the back stack.
		dialog.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		getApplicationContext().startActivity(dialog);
	}
	//metodo che si attiva dopo la modifica dell'elenco delle sveglie
	public void refreshNotifications() {
		//se la versione di android è minore di lollipop
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			sendAlarmChangedBroadcast(false);
		}
		if (notificationsEnabled) {
			// Notification id 123 is the same one showNotification posts, so cancelling here
			// clears the previous state before it is rebuilt.
			notificationManager.cancel(123);
		}
		boolean activeAlarms = false;
		for (int i = 0; i < alarms.size(); i++) {
			// A non-zero colore marks an alarm as active. Edits and insertions set it to 1.
			if (alarms.get(i).colore != 0) {
				activeAlarms = true;
				break;
			}
		}
		if (activeAlarms) {
			showNotification();
		}
	}

	public final void setupFirstAccess() {
		//predispongo le impostazioni al primo avvio di impossibleTosleep
		accessState = prefs.getString("accesso", "primoAccesso");

		// A missing "accesso" value counts as a first access, so defaults are written once on a
		// fresh install.
		if (accessState.equals("primoAccesso")) {

			accessState = "secondoAccesso";

			//verifico il volume massimo della sveglia
			AudioManager audioManagerSettings = (AudioManager) getSystemService(AUDIO_SERVICE);
			// The default alarm volume is the maximum of the alarm stream on this device.
			int maxVolume = audioManagerSettings.getStreamMaxVolume(AudioManager.STREAM_ALARM);

			prefsEditor = prefs.edit();
			prefsEditor.putString("accesso", accessState);
			prefsEditor.putString("nomeFile", getString(R.string.suoneria_predefinita));
			prefsEditor.putString("percorsoFile", getString(R.string.suoneria_path_predefinito));
			//qrCode settings
			prefsEditor.putString("testoQR", getString(R.string.stringa_qr_code));
			prefsEditor.putInt("tempoStop", 2);
			// setto il tipo di sveglia predefinito
			prefsEditor.putInt("tipoSveglia", 0);
			prefsEditor.putInt("volume", maxVolume);
			prefsEditor.putInt("posticipa",3);
			// variabili prefs per il pulsazioni
			prefsEditor.putInt("pulsazioniStop", 4);
			// difficoltà sfida
			prefsEditor.putInt("difficoltaMemory", 0);
			prefsEditor.putInt("difficoltaOrdina", 0);
			prefsEditor.putInt("difficoltaMate", 0);
			prefsEditor.putInt("difficoltaShake", 0);
			prefsEditor.putInt("difficoltaBattiti", 0);

			prefsEditor.putInt("soglia_1_battiti", 70);
			prefsEditor.putInt("soglia_2_battiti", 100);
			prefsEditor.putInt("soglia_3_battiti", 130);

			prefsEditor.putBoolean("ordina", false);
			prefsEditor.putBoolean("memory", false);
			prefsEditor.putBoolean("codeQR", false);
			prefsEditor.putBoolean("torciaOn", false);
			prefsEditor.putBoolean("mate", false);
			prefsEditor.putBoolean("tagNFC", false);
			prefsEditor.putBoolean("shake", false);
			prefsEditor.putBoolean("pulsazioni", false);

			//preferenze relative al setting dell'app
			prefsEditor.putBoolean("ore24", true);

			// commit writes synchronously, so "secondoAccesso" is stored before the intro opens
			// and the defaults are not written again.
			prefsEditor.commit();

			// add the new intent
			Intent intent = new Intent(this, AlertIntroApp.class);
			intent.putExtra("intro", 0);
			startActivity(intent);
		}
	}

	//metodo per la gestione della creazione della notifica relativa alla sveglia non ancora spenta
	@SuppressLint("NewApi")
	public final void showNotification() {
		if (notificationsEnabled) {
			try {
				// Clears every notification of the app, not only id 123, before posting the new
				// one.
				notificationManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			notificationBuilder = new NotificationCompat.Builder(this);
			notificationBuilder.setContentTitle(getString(R.string.app_name));
			notificationBuilder.setContentText(getString(R.string.titoloNotification));
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setSmallIcon(R.drawable.icona_sveglia_menu);
			Intent intent = new Intent(this, MainAlarmActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// CLEAR_TOP with SINGLE_TOP brings back an existing instance of this activity instead
			// of stacking a new one when the notification is tapped.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 123,
					intent, 0);
			notificationBuilder.setContentIntent(pendingIntent);

			// From Android O a notification needs a channel. Creating an existing channel again is
			// a no-op, so this is safe to call on every refresh.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				CharSequence name = getString(R.string.app_name);
				int importance = NotificationManager.IMPORTANCE_LOW;
				String id = "my_channel_10";
				NotificationChannel mChannel = new NotificationChannel(
						id, name, importance);
				notificationBuilder.setChannelId(id);
				notificationBuilder.build();

				notificationManager.createNotificationChannel(mChannel);
			}
			notificationManager.notify(123, notificationBuilder.build());
		}
		//se la versione di android è minore di lollipop
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			sendAlarmChangedBroadcast(true);
		}
	}

	public final void initViews() {

		toolbar = findViewById(R.id.toolbar);
		toolbar.setLogo(R.drawable.icona_sveglia_menu);
		setSupportActionBar(toolbar);

		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nvView);

		setupNavigation(navigationView);

	}


	public void onDrawerItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_set:
					// launch new intent instead of loading fragment

				Intent intent = new Intent(this, Setting.class);
				// This activity is finished before Setting starts, so going back from the settings
				// screen does not return here.
				this.finish();
				this.startActivity(intent);

				break;
			case R.id.menu_about:
				Intent intent2 = new Intent(this, AlertIntroApp.class);
				intent2.putExtra("intro", 1);
				startActivity(intent2);

				break;
            case R.id.menu_altre_app:
                AltreAppDialog altreAppDialog = new AltreAppDialog();
                altreAppDialog.show(this, rootLayout);
                break;
			case R.id.menu_privacy:
				Intent intent3 = new Intent(this, AlertPrivacy.class);
				intent3.putExtra("intro", 2);

				this.startActivity(intent3);


				break;
            case R.id.menu_contatti:
                ContactsDialog contactsDialog = new ContactsDialog();
                contactsDialog.showContacts(this, rootLayout);
                break;
            case R.id.menu_share:
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.show(this, rootLayout);
                break;
            case R.id.menu_traduzione:
                TranslationDialog translationDialog = new TranslationDialog();
                translationDialog.show(this, rootLayout);
                break;
            case R.id.menu_voto:
                RateDialog dialogRate = new RateDialog();
                dialogRate.show(this, rootLayout);
                break;
            case R.id.menu_seguici:
                openFacebookPage();
                break;
			case R.id.menu_open:
				drawerLayout.openDrawer(Gravity.START);
				break;
			default:
				drawerLayout.openDrawer(Gravity.START);
				break;
		}

		// close the drawer
		drawerLayout.closeDrawers();
	}
	public final void disableCheckableGroups(){
		//elenco con id contenuti nei gruppi di menu
		ArrayList<Integer> gruppi = new ArrayList<Integer>() {
			{
				add(R.id.grp1);
				add(R.id.grp2);
				add(R.id.grp3);
			}
		};

		for (int i = 0; i < gruppi.size(); i++) {
			// Turns off checkable state for the three groups, so a tapped drawer item is never
			// left highlighted.
			navigationView.getMenu().setGroupCheckable(gruppi.get(i), false, false);
		}

	}

	public void sendAlarmChangedBroadcast(boolean enabled) {
		Intent intent = new Intent(
				"android.intent.action.ALARM_CHANGED");
		intent.putExtra("alarmSet", enabled);
		sendBroadcast(intent);
	}
	public final void setupNavigation(NavigationView navigationView) {

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {

				menuItem.setChecked(false);

				//riporto tutti i gruppi di menu da checkable a normal
				resetMenuGroups(MainAlarmActivity.this);

				getDrawerLayout(MainAlarmActivity.this).closeDrawers();

				// gestisco la voce di menu selezionata
				onDrawerItemSelected(menuItem);

				return true;
			}
		});
	}
	//metodo che gestisce la pressione del tasto menu
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				drawerLayout.openDrawer(Gravity.START);
				return true;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	//la toolbar, action bar di appcompat, prende il tasto menu prima di onKeyDown: glielo passo
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
			return onKeyDown(event.getKeyCode(), event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.main_menu, menu);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				drawerLayout.openDrawer(Gravity.START);
				return true;
			case R.id.menu_open:
				drawerLayout.openDrawer(Gravity.START);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public static void resetMenuGroups(MainAlarmActivity activity) {
		activity.disableCheckableGroups();
	}

	public static DrawerLayout getDrawerLayout(MainAlarmActivity activity) {
		return activity.drawerLayout;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {

		//verifico la disponibilità della connessione
		this.showAds = connectionChecker.isNetworkAvailable(this);

		//ricreo le notifiche in verosimiglianza alle sveglie attive
		if (alarms.size() > 0) {
			// Reposts the ongoing notification if any alarm is active, then finishes without
			// calling super.
			boolean activeAlarms = false;
			for (int i = 0; i < alarms.size(); i++) {
				if (alarms.get(i).colore != 0) {
					activeAlarms = true;
				}
			}
			if (activeAlarms) {
				showNotification();
			}
		}

		finish();

	}

	public final void openFacebookPage(){
		String facebookUrl = context.getString(R.string.httpPaginaFacebook);
		try {
			// If the Facebook app is not installed, the lookup throws and the page opens in the
			// browser instead.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001")));
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
		}

	}
	//metodo che avvia l'activity utilizzata per l'inserimento di una nuova sveglia
	public final void startSetAlarmActivity() {
		// No extras are sent, so the result mode comes from ActivitySetAlarm, and an unrecognised
		// mode is handled as a new alarm.
		startActivityForResult(new Intent(this, ActivitySetAlarm.class),123);
	}

	//metodo che gestisce il toast che conferma l'attivazione della sveglia corrente
	public final void showToast(Calendar timeNow, long delay){


		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView textView = (TextView) layout.findViewById(R.id.text);

		String text;
		// The delay arrives in milliseconds and becomes whole minutes. For example, 9,000,000 ms
		// is 150 minutes, which gives 2 hours.
		delay = delay / 60000;
		long hours = (delay / 60);
		//oltre le 48 ore vengono visualizzate le informazioni del giorno di attivazione
		if (hours > 48) {
			String minuteText;
			// Pads the minute to two digits, so 7 is shown as "07".
			if (timeNow.get(Calendar.MINUTE) < 10) {
				minuteText = "0" + Integer.toString(timeNow.get(Calendar.MINUTE));
			} else {
				minuteText = Integer.toString(timeNow.get(Calendar.MINUTE));
			}

			text = timeFormatter.formatTimestampMessage(this, timeNow, minuteText);

			textView.setText(text);

		} else {
			String minuteText;
			long minute = delay;
			if (minute == 1) {
				minuteText = getString(R.string.testo_toast3);
			} else {
				minuteText = getString(R.string.testo_toast5);
			}
			// Above 60 minutes the value splits into hours and leftover minutes, so 150 gives 2 h
			// 30 min. At 60 or less the hours are 0 and the minutes are the full count, so 60
			// shows as 60 minutes.
			if (minute > 60) {
				minute = minute % 60;
				if (minute == 1) {
					minuteText = getString(R.string.testo_toast3);
				} else {
					minuteText = getString(R.string.testo_toast5);
				}
				hours = delay / 60;
			} else {
				hours = 0;
			}


			text = timeFormatter.formatCountdownMessage(this, timeNow, hours, minute, minuteText);

			textView.setText(text);
		}

		Toast toast = new Toast(getApplicationContext());

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);

		if (!((Activity) context).isFinishing()) { toast.show(); }
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//ritorno sull'activity
		if (resultCode == RESULT_OK) {
			if (requestCode == 123) {
				Bundle extras = data.getExtras();
				resultMode = extras.getInt("modifica");
				editingAlarm = (Sveglia) data.getSerializableExtra("sveglia");

				// Mode 1 is an edit of the alarm at "posizione", as sent by onItemClick. Mode 2
				// removes that position. Any other value adds a new alarm with a fresh id.
				if (resultMode == 1) {
					extras = data.getExtras();
					resultPosition = extras.getInt("posizione");
					//reimposto il colore della sveglia
					editingAlarm.colore = 1;
					//gestisco anche il caso in cui non ci sono ancora altre sveglie inserite
					if (alarms.size() > resultPosition)
						alarms.set(resultPosition, editingAlarm);
					else {
						alarms.add(editingAlarm);
					}
					alarmStore.updateAlarm(getApplicationContext(), editingAlarm);

				} else if (resultMode == 2) {
					extras = data.getExtras();
					resultPosition = extras.getInt("posizione");
					// Guards against a position that no longer exists, for example after the list
					// was reloaded while the other activity was open.
					if (alarms.size() > 0 && resultPosition < alarms.size()) {
						alarms.remove(resultPosition);
					}

					refreshNotifications();
				} else {
					//calcolo l'id massimo della sveglia
					if (!alarms.isEmpty()) {
						// New ids start above 500 whenever alarms already exist. With ids 3 and
						// 700 the next id is 701, and with ids 2 and 5 it is 501. On an empty list
						// nextAlarmId keeps its current value, which starts at 1.
						int maxId = 500;
						for (int i = 0; i < alarms.size(); i++) {
							if (alarms.get(i).id > maxId)
								maxId = alarms.get(i).id;
						}
						nextAlarmId = ++maxId;
					}
					editingAlarm.id = nextAlarmId;
					editingAlarm.colore = 1;
					alarms.add(editingAlarm);

					alarmStore.insertAlarm(getApplicationContext(), editingAlarm);

				}

				//ordino l'array delle sveglie
				Collections.sort(alarms, new Comparator<Sveglia>() {
					@Override
					public int compare(Sveglia arg0, Sveglia arg1) {
						int cmp;
						// Orders by hour and then by minute, so 7:30 comes before 8:05 and 8:05
						// before 8:40. The sort is in place, so list positions after this point
						// refer to the new order.
						if (arg0.ora == arg1.ora) {
							cmp = arg0.minuti - arg1.minuti;
						} else {
							cmp = arg0.ora - arg1.ora;

						}
						return cmp;
					}
				});

				// Removals are not rescheduled or toasted. Edits and insertions both reschedule
				// the edited alarm and show when it will ring.
				if (resultMode != 2) {
					showNotification();

					//resetto la sveglia salvata per ricaricarla con le info aggiornate
					scheduledAlarm = null;

					//creazione di un oggetto di tipo AlarmScheduler

					AlarmScheduler alarmScheduler = new AlarmScheduler();


					// scheduledAlarm is static, so it is shared by every instance of this
					// activity. It is rebuilt here from the edited alarm's hour and minute.
					scheduledAlarm = alarmScheduler.loadAlarm(getApplicationContext(), editingAlarm.ora, editingAlarm.minuti);
					CalendarEntry calendarEntry = alarmScheduler.scheduleAlarm(getApplicationContext(), editingAlarm, 1234567, 1);
					showToast(calendarEntry.getCalendar(), calendarEntry.getMillis());
					scheduledAlarm.isActive();

				}

			}


		}

	}



	@Override
	public void onResume() {
		super.onResume();

		this.showAds = connectionChecker.isNetworkAvailable(this);

		//stabilisco se attivare le pubblicità oppure no
		if(showAds)
		{
			if(this.adLoaded){
				adBanner.resume();
			}
			else{
				adBanner.showBanner(this, "ca-app-pub-0000000000000000/0000000000");
				this.adLoaded = true;
			}

		}

		// onCreate already starts a load and sets firstLoad, so the first onResume skips a second
		// load. Every later resume reloads, picking up changes made by other activities.
		if(!firstLoad) {
			loadAlarmsAsync();
		}


		boolean svegliaAttiva = prefs.getBoolean("svegliaAttiva", false);

		// onCreate has already opened the alarm screen, so the resume that directly follows it
		// does not open a second one.
		if(svegliaAttiva && !firstLoad)
			launchAlarmDialog();

		// Cleared on every resume, so only the resume that directly follows onCreate skips the
		// reload and the alarm screen.
		firstLoad = false;
	}



	@Override
	public void onPause() {
		adBanner.pause();
		super.onPause();

	}
	@Override
	public void onDestroy() {
		adBanner.destroy();
		try {
			// backgroundThread is null only if onCreate did not reach its creation, and the empty
			// catch covers that case.
			backgroundThread.interrupt();
		}
		catch (NullPointerException e){}
		super.onDestroy();
	}

	public static boolean isTablet(Context context) {
		// Masks the size bits of screenLayout, so both LARGE and XLARGE screens count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
