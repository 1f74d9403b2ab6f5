/*
 * Shows and edits the alarm settings kept in the "Impostazioni_impossible" SharedPreferences:
 * alarm type, ringtone, volume, snooze and stop values, torch, 24-hour and notification flags, and
 * theme. onCreate applies the stored theme, finds the views, wires their listeners and starts
 * FlashCheckTask. That task loads the preferences and asks the camera about torch support off the
 * main thread, then fills the views in onPostExecute. Dialogs, listeners, the slider and the audio
 * picker result change only the public fields until saveSetting writes them back. Back saves and
 * opens MainAlarmActivity, while picking a theme commits it at once and restarts the screen.
 */
package com.app.impossibletosleep;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.alarm.ThemeSwitcher;

import java.util.ArrayList;
import java.util.List;

public class Setting extends AppCompatActivity{

	/**
	 * alarm_type indexes array_spinner, theme indexes array_colori, and volume is a step on the
	 * STREAM_ALARM scale. color holds the resolved sfondoChiaroColor used to highlight rows.
	 * readPreferences fills all but theme and color, and saveSetting writes the same ones back.
	 */
	public int alarm_type,volume,time_stop,snooze_time,theme,color;

	/**
	 * Stored under "ore24", "torciaOn" and "notifica"; sveglia_mattina is true exactly when the
	 * ore24 radio button is checked.
	 */
	public boolean sveglia_mattina,flash_on,sveglia_notifica;

	/**
	 * Ringtone name and path, set by readPreferences or by the ElencoFileAudio result, and saved
	 * as "nomeFile" and "percorsoFile".
	 */
	public String nomefile="";
	public String percorso_file="";

	public String[]array_colori;
	public String[]array_spinner;

	public TextView posticipa_value,tempostoptextview,alarm_selection,audio_selection,theme_selection;
	public SeekBar volumeControl;
	public AudioManager audioManager;
	public Spinner spinner;
	public EditText Edit,Edit2;

	/**
	 * One field holds whichever dialog was built last; every close path and onDestroy cancel it
	 * and set it to null.
	 */
	public AlertDialog alertDialog;
	public AlertDialog.Builder builder;
	public View layout;

	public LinearLayout audio_layout, layout_color, layout_torcia,torciaNonVisibile,
	             layout_posticipa,layout_stop,alarm_layout,layout_funzioni,lyFuzioni,lyFlash;
	public ViewGroup layout_principale;
	public RadioGroup radioGroup;
	public CheckBox checkBoxNotifica;

	public SharedPreferences AppPreferences;
	public SharedPreferences.Editor AppPreferencesEditor;

	/**
	 * The activity itself; listeners cast it back to Activity to check isFinishing before showing
	 * a dialog.
	 */
	public Context context;

	/**
	 * Stays null if opening the camera or reading its parameters fails, which onPostExecute treats
	 * the same as no torch mode.
	 */
	public List<String> supportedFlashModes;
	/**
	 * Starts true and is cleared only by onPostExecute when no torch mode is reported.
	 */
	public boolean FlashDisponibile=true;
	/**
	 * Its status gates saveSetting, so it must be assigned before anything can save.
	 */
	public FlashCheckTask flashcheck ;

	@Override
	@SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPreferences=getSharedPreferences("Impostazioni_impossible",MODE_PRIVATE);
		// The theme is read and applied before setContentView inflates the layout; default 5
		// selects the sixth entry of array_colori.
		theme=AppPreferences.getInt("theme",5);
	    ThemeSwitcher.applyTheme(this,theme);
		setContentView(R.layout.layout_setting);
		context=this;

		// Until this task finishes, the setting fields hold Java defaults and saveSetting returns
		// without writing.
		flashcheck=new FlashCheckTask();
		flashcheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		audio_layout=(LinearLayout)findViewById(R.id.layoutAudio);
		layout_color=(LinearLayout)findViewById(R.id.layoutTheme);
		audio_selection=(TextView)findViewById(R.id.textAudioSelez);
		layout_torcia=(LinearLayout)findViewById(R.id.checkBoxTorcia);
		torciaNonVisibile=(LinearLayout)findViewById(R.id.textTorciaNonVisibile);
		theme_selection=(TextView)findViewById(R.id.themeSelect);
		radioGroup=(RadioGroup)findViewById(R.id.radioTime);
		checkBoxNotifica=(CheckBox) findViewById(R.id.checkBoxNotifica);
		layout_posticipa=(LinearLayout)findViewById(R.id.layoutPosticipa);
		posticipa_value=(TextView)findViewById(R.id.textPosticipaMin);
		layout_stop=(LinearLayout)findViewById(R.id.layoutStop);
		tempostoptextview=(TextView)findViewById(R.id.textTempoStopMin);
		alarm_layout=(LinearLayout)findViewById(R.id.layoutAlarmType);
		alarm_selection=(TextView)findViewById(R.id.textAlarmType);
		layout_funzioni = (LinearLayout)findViewById(R.id.layoutFunzioni);
		lyFuzioni=(LinearLayout)findViewById(R.id.lyFunzioni);
		lyFlash=(LinearLayout)findViewById(R.id.lyFlash);
		layout_principale = (ViewGroup)findViewById(R.id.layoutPrincipale);

		array_colori=getResources().getStringArray(R.array.colori);
		theme_selection.setText(array_colori[theme]);
		array_spinner=getResources().getStringArray(R.array.elencoSpinnerTipoSveglia);

		layout_posticipa.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each row listener checks isFinishing so no dialog is opened for an activity that
				// is closing.
				if(!((Activity)context).isFinishing())showAlertSnooze();
			}
	    });
		layout_stop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!((Activity)context).isFinishing())showAlertStop();
			}
	    });
	    alarm_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!((Activity)context).isFinishing())showAlertAlarmType();
			}
	    });
	    layout_color.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!((Activity)context).isFinishing())showAlertColor();
			}
        });
	    checkBoxNotifica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	// The checkbox only updates the field; nothing is written until saveSetting.
            	sveglia_notifica=isChecked;
           }
        });
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	    	@Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	    		// Any other checked id, i.e. ore12, clears the flag.
	    		if(checkedId==R.id.ore24)sveglia_mattina=true;
	    		else sveglia_mattina=false;
	        }
	    });
	    audio_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getApplicationContext(),ElencoFileAudio.class);
				// Request code 1234 is the one onActivityResult matches before reading the chosen
				// file.
				startActivityForResult(intent,1234);
			}
        });
	    // Runs while FlashCheckTask may still be loading, so it must not depend on the loaded
	    // settings.
	    initPlegable();
    }

	public void showAlertAlarmType(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    View layout=LayoutInflater.from(this).inflate(R.layout.alert_alarm_type, layout_principale,false);
	    builder.setView(layout);
	    spinner=(Spinner)layout.findViewById(R.id.SpinnerTipoSveglia);
	    alertDialog=builder.create();
	    alertDialog.setCancelable(true);
	    spinner.setAdapter(new ArrayAdapter(this,R.layout.spinner_layout,array_spinner));
	    // The spinner opens on the current type, so confirming without a change keeps alarm_type
	    // as it was.
	    spinner.setSelection(alarm_type);

	    Button buttonConferma=(Button)layout.findViewById(R.id.buttonConferma);
	    buttonConferma.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The selected position is both the stored value and the index of the label shown
				// on the row.
				alarm_type=spinner.getSelectedItemPosition();
				alarm_selection.setText(array_spinner[alarm_type]);
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
					alertDialog=null;
				}
			}
	    });
	    Button buttonClose=(Button)layout.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
					alertDialog=null;
				}
			}
	    });
        View myTitleView = getLayoutInflater().inflate(R.layout.alert_titolo_layout, layout_principale,false);
        TextView myTextView = (TextView) myTitleView.findViewById(R.id.textTitolo);
        myTextView.setBackgroundColor(getResources().getColor(R.color.bianco));
        myTextView.setTextColor(getResources().getColor(R.color.nero));
        myTextView.setText(getString(R.string.titoloTipoSveglia));
        alertDialog.setCustomTitle(myTitleView);
		// The dialog must be shown before its window's decor view holds the title divider looked
		// up below.
		if(!((Activity) context).isFinishing())alertDialog.show();
	      // getIdentifier returns 0 when the platform has no "titleDivider" id; the null check
	      // then skips recoloring.
	      int dividerId = alertDialog.getContext().getResources()
	        .getIdentifier("titleDivider", "id", "android");
	      View divider = alertDialog.getWindow().getDecorView().findViewById(dividerId);
	      if(divider!=null)
	    	 divider.setBackgroundColor(getResources().getColor(R.color.bianco));
	 }

	 public void showAlertSnooze(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    View layout=LayoutInflater.from(this).inflate(R.layout.alert_snooze_minuti,layout_principale,false);
	    builder.setView(layout);
	    Edit=(EditText)layout.findViewById(R.id.Edit);
	    alertDialog=builder.create();
	    alertDialog.setCancelable(true);
	    // The hint shows the current value, so an empty field visibly means no change.
	    Edit.setHint(Integer.toString(snooze_time));

	    Button buttonConferma=(Button)layout.findViewById(R.id.buttonConferma);
	    buttonConferma.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty or non-numeric text throws NumberFormatException and leaves snooze_time
				// unchanged, e.g. "" keeps 3 while "10" sets 10; the label is refreshed in both
				// cases.
				try{snooze_time=Integer.parseInt(Edit.getText().toString());}
				catch(NumberFormatException e){}
				posticipa_value.setText(Integer.toString(snooze_time)+" "+getResources().getString(R.string.testo_toast5));
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
					alertDialog=null;
				}
			}
	    });
	    Button buttonClose=(Button)layout.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
					alertDialog=null;
				}
			}
	    });
        View myTitleView = getLayoutInflater().inflate(R.layout.alert_titolo_layout, layout_principale,false);
        TextView myTextView = (TextView) myTitleView.findViewById(R.id.textTitolo);
        myTextView.setBackgroundColor(getResources().getColor(R.color.bianco));
        myTextView.setTextColor(getResources().getColor(R.color.nero));
        myTextView.setText(getString(R.string.posticipa));
        alertDialog.setCustomTitle(myTitleView);
		if(!((Activity) context).isFinishing())alertDialog.show();
	    int dividerId = alertDialog.getContext().getResources()
	    .getIdentifier("titleDivider", "id", "android");
	    View divider = alertDialog.getWindow().getDecorView().findViewById(dividerId);
	    if(divider!=null)
	    	 divider.setBackgroundColor(getResources().getColor(R.color.bianco));
	}

	 public void showAlertStop(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View layout=LayoutInflater.from(this).inflate(R.layout.alert_stop_minuti,layout_principale,false);
	    builder.setView(layout);
	    Edit2=(EditText)layout.findViewById(R.id.EditTempo);
	    alertDialog=builder.create();
	    alertDialog.setCancelable(true);
	    // Same pattern as the snooze dialog: the hint shows time_stop, and unparsable input keeps
	    // it.
	    Edit2.setHint(Integer.toString(time_stop));

	    Button buttonConferma=(Button)layout.findViewById(R.id.buttonConferma);
	    buttonConferma.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// "" keeps the current time_stop, while "5" stores 5 and shows it on
				// tempostoptextview.
				try{time_stop=Integer.parseInt(Edit2.getText().toString());}
				catch(NumberFormatException e){}
				 tempostoptextview.setText(Integer.toString(time_stop)+" "+getResources().getString(R.string.testo_toast5));
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
					alertDialog=null;
				}
			}
	    });
	    Button buttonClose=(Button)layout.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
					alertDialog=null;
				}
			}
        });
        View myTitleView = getLayoutInflater().inflate(R.layout.alert_titolo_layout, layout_principale,false);
        TextView myTextView = (TextView) myTitleView.findViewById(R.id.textTitolo);
        myTextView.setBackgroundColor(getResources().getColor(R.color.bianco));
        myTextView.setTextColor(getResources().getColor(R.color.nero));
        myTextView.setText(getString(R.string.spiega_stop));
        alertDialog.setCustomTitle(myTitleView);
		if(!((Activity) context).isFinishing())alertDialog.show();
	    int dividerId = alertDialog.getContext().getResources()
	    .getIdentifier("titleDivider", "id", "android");
	    View divider = alertDialog.getWindow().getDecorView().findViewById(dividerId);
	    if(divider!=null)
	    	divider.setBackgroundColor(getResources().getColor(R.color.bianco));
	}

	public void showAlertColor(){
		builder = new AlertDialog.Builder(this);
	    // The throwaway LinearLayout only supplies layout params; with attachToRoot false the
	    // inflated view is not added to it.
	    layout = LayoutInflater.from(this).inflate(R.layout.alert_theme, new LinearLayout(getApplicationContext()), false);
	    builder.setView(layout);
	    alertDialog = builder.create();
	    alertDialog.setCancelable(true);
	    List<Button> buttonArray = new ArrayList<>();
	    // The order here must match the order of array_colori, since the position becomes the
	    // stored theme number.
	    int[] buttonIds={
	    	R.id.buttonRed,
	    	R.id.buttonBlue,
	    	R.id.buttonIndingo,
	    	R.id.buttonTeal,
	    	R.id.buttonAmber,
	    	R.id.buttonPink,
	    	R.id.buttonPurple,
	    	R.id.buttonNero
	    };
	    // each button's id becomes its index in the color list
	    for (int i=0,idCount=0;i<buttonIds.length;idCount++,i++){
	    	Button button = layout.findViewById(buttonIds[i]);
	    	button.setId(idCount);
	    	buttonArray.add(button);
	    }

	    for (int i=0;i<buttonIds.length;i++)
		    buttonArray.get(i).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// The id is the button's position, e.g. buttonIndingo becomes 2, so
					// array_colori[2] is shown and theme 2 is committed.
					int number=v.getId();
					theme_selection.setText(array_colori[number]);
					// The theme is committed right away, before the restart, so that onCreate
					// reads the new value at the "theme" key. saveSetting never writes this key;
					// it keeps the other settings changed so far through the restart.
					AppPreferencesEditor = AppPreferences.edit();
    	            AppPreferencesEditor.putInt("theme",number);
    	            AppPreferencesEditor.commit();
    	            saveSetting();
					ThemeSwitcher.restartActivity(Setting.this,number);
					if(alertDialog!=null&&alertDialog.isShowing()){
						alertDialog.cancel();
						alertDialog=null;
					}
				}
			});
	    Button buttonClose=(Button)layout.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
					alertDialog=null;
				}
			}
        });
        View myTitleView = getLayoutInflater().inflate(R.layout.alert_titolo_layout, layout_principale,false);
        TextView myTextView = (TextView) myTitleView.findViewById(R.id.textTitolo);
        // Unlike the other dialogs, the title background is left to the layout here.
        myTextView.setTextColor(getResources().getColor(R.color.nero));
        myTextView.setText(getString(R.string.titoloIntAlarm));
        alertDialog.setCustomTitle(myTitleView);
        if(!((Activity) context).isFinishing())alertDialog.show();
	    int dividerId = alertDialog.getContext().getResources()
	    .getIdentifier("titleDivider", "id", "android");
	    View divider = alertDialog.getWindow().getDecorView().findViewById(dividerId);
	    if(divider!=null)
	    	divider.setBackgroundColor(getResources().getColor(R.color.bianco));
	}

	@Override
	public void onActivityResult(int request,int result,Intent data){
		super.onActivityResult(request,result,data);
		// A cancelled picker or another request code leaves nomefile and percorso_file as they
		// were.
		if((result==RESULT_OK)&&(request==1234)){
			// The keys, spaces included, must match those ElencoFileAudio puts into the result
			// extras.
			nomefile=data.getExtras().getString("nome file");
			percorso_file=data.getExtras().getString("percorso file");
			audio_selection.setText(nomefile);
		}
	}

	@Override
	public void onBackPressed(){
		Salva_esci();
	}

	public void Salva_esci(){
        // Saving comes first; if FlashCheckTask has not finished, this saves nothing but the
        // screen still closes.
        saveSetting();
        this.finish();
        startActivity(new Intent(this,MainAlarmActivity.class));
	}

	@Override
	public void onDestroy(){
	    // Cancelling here keeps an open dialog's window from outliving the activity.
	    if(alertDialog!=null&&alertDialog.isShowing()){
			alertDialog.cancel();
			alertDialog=null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Clears the highlight that the functions listener set when opening SettingAvanzate, once
		// the user comes back.
		layout_funzioni.setBackgroundColor(getResources().getColor(R.color.bianco));
	}

	/**
	 * Does the slow startup work in doInBackground, then pushes the loaded values into the views
	 * in onPostExecute on the main thread.
	 */
	public class FlashCheckTask extends AsyncTask<String,Void,String>{

		@Override
        public void onPreExecute() {
        }   
        
        @Override
        public String doInBackground(String... arg0){
        	// Large and extra-large screens follow the sensor; all other sizes are locked to
        	// portrait.
        	if(isLargeScreen(context)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	// Preferences are read here, off the main thread; onPostExecute reads the fields only
        	// after this returns.
        	readPreferences();
        	try{
        		// Camera.open can return null when there is no back camera; that, or any failure,
        		// is caught and supportedFlashModes stays null.
        		Camera camera =Camera.open();
        		Camera.Parameters parameters = camera.getParameters();
        		supportedFlashModes=parameters.getSupportedFlashModes();
        		// Released right away because the camera is only needed for the list of flash
        		// modes.
        		camera.release();
        	}catch(Exception e){e.printStackTrace();}
            return "Executed";
        }
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
        public void onPostExecute(String result){
        	initVolumeSlider();
        	// setChecked fires the radio and checkbox listeners, which just store the same loaded
        	// values again.
        	if(sveglia_mattina)((RadioButton)findViewById(R.id.ore24)).setChecked(true);
	        else ((RadioButton)findViewById(R.id.ore12)).setChecked(true);
	        checkBoxNotifica.setChecked(sveglia_notifica);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        posticipa_value.setText(Integer.toString(snooze_time)+" "+getResources().getString(R.string.testo_toast5));
	        tempostoptextview.setText(Integer.toString(time_stop)+" "+getResources().getString(R.string.testo_toast5));
	        // Without torch mode the torch row is hidden and the notice row shown instead.
	        if(supportedFlashModes==null||!supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
	        	layout_torcia.setVisibility(View.GONE);
				torciaNonVisibile.setVisibility(View.VISIBLE);
				FlashDisponibile=false;
			}
	        color=resolveThemeColor(context);
			// Restores the highlight for a torch setting loaded as on, matching what the toggle
			// listener does.
			if(flash_on)lyFlash.setBackgroundColor(color);
			alarm_selection.setText(array_spinner[alarm_type]);
			audio_selection.setText(nomefile);
			flashcheck.cancel(true);
       }
        @Override
        public void onProgressUpdate(Void... values){
        }
    }

	/**
	 * Writes every setting on this screen except the theme, synchronously. Before FlashCheckTask
	 * has loaded them it writes nothing, so the stored settings are not overwritten by the Java
	 * defaults.
	 */
	public final void saveSetting(){
		// The status becomes FINISHED only after onPostExecute has returned, so a theme pick
		// before that saves nothing but the theme.
		if(flashcheck.getStatus()!=AsyncTask.Status.FINISHED)return;
		AppPreferencesEditor=AppPreferences.edit();
		AppPreferencesEditor.putString("nomeFile",nomefile);
	    AppPreferencesEditor.putString("percorsoFile",percorso_file);
	    AppPreferencesEditor.putInt("tempoStop",time_stop);
	    AppPreferencesEditor.putInt("tipoSveglia",alarm_type);
	    AppPreferencesEditor.putInt("volume",volume);
	    AppPreferencesEditor.putInt("posticipa",snooze_time);
	    AppPreferencesEditor.putBoolean("torciaOn",flash_on);
	    AppPreferencesEditor.putBoolean("ore24",sveglia_mattina);
	    AppPreferencesEditor.putBoolean("notifica",sveglia_notifica);
	    // commit writes synchronously, so the values are stored before the following finish or
	    // restart.
	    AppPreferencesEditor.commit();
	}

	public final void readPreferences(){
		AudioManager audio=(AudioManager)getSystemService(AUDIO_SERVICE);
		// The alarm stream's maximum is the default volume when none has been stored.
		int maxvolume=audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		AppPreferences.getString("accesso","secondoAccesso");
        // Defaults come from string resources when nothing has been saved yet.
        nomefile=AppPreferences.getString("nomeFile",getString(R.string.suoneria_predefinita));
        percorso_file=AppPreferences.getString("percorsoFile",getString(R.string.suoneria_path_predefinito));

        time_stop=AppPreferences.getInt("tempoStop",3);
	    alarm_type=AppPreferences.getInt("tipoSveglia",0);
	    volume=AppPreferences.getInt("volume",maxvolume);
	    snooze_time=AppPreferences.getInt("posticipa",3);
	    flash_on=AppPreferences.getBoolean("torciaOn",false);
	    sveglia_mattina=AppPreferences.getBoolean("ore24",true);
	    sveglia_notifica=AppPreferences.getBoolean("notifica",false);
	 }

	/**
	 * Called from onCreate, before onPostExecute can run on the main thread, so FlashDisponibile
	 * still holds its initial true here.
	 */
	public final void initPlegable(){
		color=resolveThemeColor(context);
		View.OnClickListener listenerFunzioni = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(Setting.this,SettingAvanzate.class);
				startActivity(intent);
				// Highlights the row while SettingAvanzate is open; onResume resets it to bianco.
				layout_funzioni.setBackgroundColor(color);
			}
		};
		layout_funzioni.setOnClickListener(listenerFunzioni);
		lyFuzioni.setOnClickListener(listenerFunzioni);
		if(FlashDisponibile){
			View.OnClickListener listenerFlash=new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Each tap flips flash_on and switches the row between the theme color and
					// bianco, so the background always shows the current state.
					if(!flash_on){
						flash_on=true;
						lyFlash.setBackgroundColor(color);
					}
					else{
						flash_on=false;
						lyFlash.setBackgroundColor(getResources().getColor(R.color.bianco));
					}
				}
			};
			layout_torcia.setOnClickListener(listenerFlash);
			lyFlash.setOnClickListener(listenerFlash);
		}
	}

	public final void initVolumeSlider(){
	 	try{
	 		volumeControl=(SeekBar)findViewById(R.id.seekBar1);
		    audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
	 		// A stored value above the device's maximum is clamped, e.g. 15 with a maximum of 7
	 		// becomes 7, before it sets the slider's progress.
	 		if(volume>audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM))
	 			volume=audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
	        volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
	 		volumeControl.setProgress(volume);
	 		volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
	 			@Override
	 		    public void onProgressChanged(SeekBar volumecontrol,int volume_iniziale,boolean flag){
	 		        // Dragging only updates the field; saveSetting stores it, and nothing here
	 		        // changes the stream volume.
	 		        volume=volume_iniziale;
	 			}
	 			@Override
	 		    public void onStartTrackingTouch(SeekBar arg0){}
	 			@Override
	 		    public void onStopTrackingTouch(SeekBar arg0){}
	 		});
	 	}catch (Exception e){e.printStackTrace();}
	}

    /**
     * Masks the size bits of screenLayout; large and extra-large pass, small and normal do not.
     */
    public static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
			>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

    /**
     * With resolveRefs true, references are followed to the final value, so data holds the color
     * int of sfondoChiaroColor in the current theme.
     */
    public static int resolveThemeColor(Context context) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.sfondoChiaroColor, typedValue,  true);
		return typedValue.data;
	}
}
