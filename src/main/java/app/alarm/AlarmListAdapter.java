/*
 * Binds a list of Sveglia alarms to rows that show the time, the name, a date or the repeat days,
 * and a toggle button that turns each alarm on or off. A tap changes the colore of the shared
 * sveglie entry, recolors the button, and then cancels or schedules the system alarm through
 * AlarmManager or AlarmScheduler. It also refreshes the ongoing notification with id 123, shows a
 * custom toast, and finally stores the new colore through AlarmRepository. Whether that
 * notification appears depends on notificationsEnabled, which is read once in the constructor.
 * Below Lollipop, each change also sends an ALARM_CHANGED broadcast.
 */
package app.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.app.impossibletosleep.Alarm;
import com.app.impossibletosleep.AlarmReceiver;
import com.app.impossibletosleep.MainAlarmActivity;
import com.app.impossibletosleep.R;
import com.app.impossibletosleep.Sveglia;

import java.util.ArrayList;
import java.util.Calendar;

//Estensione ArrayAdapter custom con un ArrayList
public class AlarmListAdapter extends ArrayAdapter<Sveglia> {

	/**
	 * Held as the host screen; the toast and notification code inflates layouts and reads
	 * resources through it.
	 */
	public Activity activity;
	/* definizione campi View */
	// Oggetti
	public ArrayList<Sveglia> sveglie;

	/**
	 * Used only when an alarm is switched on, to load it and to schedule its system alarm.
	 */
	public AlarmScheduler alarmScheduler = new AlarmScheduler();

	// int
	public int layoutResourceId,activeCount=0;
	// Other
	public NotificationManager notificationManager;
	public ToastMessages toastMessages = new ToastMessages();
	public LayoutInflater inflater;
	// Boolean
	public boolean is24HourFormatEnabled, notificationsEnabled=false;
	// Context
	public Context context;


	/**
	 * Static, so the alarm loaded on each switch-on is shared by every adapter instance and
	 * outlives them.
	 */
	public static Alarm alarm;


	/* costruttore AlarmListAdapter */
	public AlarmListAdapter(Activity activity, int layoutResourceId, int textViewResourceId,
							ArrayList<Sveglia> objects, boolean is24HourFormatEnabled) {

		// The same list is kept in sveglie, so entries changed in onClick are what ArrayAdapter
		// counts and returns.
		super(activity, layoutResourceId, textViewResourceId, objects);

		new Sveglia();

		this.activity = activity;

		this.layoutResourceId = layoutResourceId;

		inflater = LayoutInflater.from(activity);

		// This must stay an Activity, because both toast methods cast it back to Activity to check
		// isFinishing.
		this.context = this.activity;
		this.is24HourFormatEnabled = is24HourFormatEnabled;
		this.sveglie = objects;
		
		
	    notificationManager = (NotificationManager) getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

		// MODE_PRIVATE keeps the file private to the app. The "notifica" flag is read once, so later changes need a
		// new adapter.
		SharedPreferences settings = context.getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);

	    notificationsEnabled = settings.getBoolean("notifica", false);
	}

	public static class AlarmViewHolder{
		public TextView timeText;
		public TextView amPmText;
		public TextView nameText;
		public TextView dateText;
		public ImageButton toggleButton;

	}

	/* aggiorna il valore del contatore delle sveglie attive */
	public final void countActiveAlarms(){
		// Reset first so that repeated calls recount from zero instead of accumulating.
		activeCount = 0;

		AlarmDatabase mDbHelper = new AlarmDatabase(activity);
		mDbHelper.open();

		Cursor c = mDbHelper.getAllAlarms();
		// colore is read as text and parsed below, so a non-numeric value throws
		// NumberFormatException; an empty table skips the loop and leaves the count at 0.
		int colore = c.getColumnIndex("colore");
		
		if (c.moveToFirst()) { 
 		      do {
 		    	   int col = Integer.parseInt(c.getString(colore));
 		    	   if (col == 1) activeCount+=1;
 		    	   
 		    } while (c.moveToNext());
 		}
			
		// The cursor is closed before its helper.
		c.close();
		mDbHelper.close();
	}

	/* cancella la notifica e la stampa una nuova */
	public void refresh (){
		// Sends false first; if showNotification runs below, it follows with true.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
			sendAlarmChangedBroadcast(false);
		}

		// Clears the notification that showNotification posts under the same id 123.
		if (notificationsEnabled){
			// cancella la notifica stampata precedentemente
			notificationManager.cancel(123);
		}

		countActiveAlarms();

	    // refresh runs before the listener calls updateColor, so the alarm being switched off
	    // still counts: with two stored active alarms the count is 2 and the notification is
	    // posted again, and with one it stays cleared.
	    if (activeCount > 1) showNotification();
	}



	/* recupera il colore del tema */
	public static int getThemeColor(Context context) {
	    // Passing true follows attribute references, so data holds the final color value.
	    TypedValue value = new TypedValue();
	    context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
	    return value.data;
	}
	
	/* modifica il colore dell'area
	* cliccabile */
     public void updateColorButton (int pos, ImageButton buttonToggle){
    	// Only 0 (off, white) and 1 (on, theme color) change the background; any other value
    	// leaves the color of the recycled row unchanged.
    	int colore = sveglie.get(pos).colore;

    	// modifica il colore del bottone in base allo stato della sveglia
    	switch(colore)
		{
	   		case 0: buttonToggle.setBackgroundColor(context.getResources().getColor(R.color.bianco));
	   		break;
	   		case 1: buttonToggle.setBackgroundColor(getThemeColor(context));
	   		break;
	   		default: break;
		}

    }
    
     
    @Override  
    public View getView(final int pos, View viewAttuale, ViewGroup parent) {

    	AlarmViewHolder holder;
    
         // A null view means there is no row to recycle, so one is inflated and its subviews are
         // cached in a holder kept as the view tag.
         if (viewAttuale == null) {
        	 
            // With attachToRoot set to false, the ListView adds the row itself.
            viewAttuale = inflater.inflate(layoutResourceId, parent, false);
            
            /* evita i findViewById() frequenti */
			holder = new AlarmViewHolder();
            holder.timeText = (TextView) viewAttuale.findViewById(R.id.textTempo);
            holder.amPmText = (TextView) viewAttuale.findViewById(R.id.textAM_PM);
            holder.nameText = (TextView) viewAttuale.findViewById(R.id.textNomeSveglia);
            holder.dateText = (TextView) viewAttuale.findViewById(R.id.textData);
            holder.toggleButton = (ImageButton) viewAttuale.findViewById(R.id.buttonSveglia);
            viewAttuale.setTag(holder);
         }
  	    else{
             /* riprende il holder associato alla View */
  	   		 holder = (AlarmViewHolder) viewAttuale.getTag();
  	   		}

		// The format flag is fixed when the adapter is created.
		if (!is24HourFormatEnabled) setTimeText12h (sveglie.get(pos).ora, sveglie.get(pos).minuti, holder.timeText, holder.amPmText);

		else setTimeText24h (sveglie.get(pos).ora, sveglie.get(pos).minuti, holder.timeText);

  	    // Falls back to the file name. If both are empty, the recycled row keeps its old text; a
  	    // row with no date and no repeat days hides the date below.
  	    if (sveglie.get(pos).nomeSveglia.length() > 0) holder.nameText.setText(sveglie.get(pos).nomeSveglia);
  	   	else if (sveglie.get(pos).nomeFile.length() >0) holder.nameText.setText(sveglie.get(pos).nomeFile);
  	    
  	   	// giorno 0 means no single date and an empty string means no repeat days; if both hold,
  	   	// the date line is hidden.
  	   	if ((sveglie.get(pos).giorno != 0) || (!sveglie.get(pos).ripetiGiorniSett.equals("")))
  	   		setDateText(holder.dateText, sveglie.get(pos).ripetiGiorniSett,  sveglie.get(pos).giorno, sveglie.get(pos).mese, sveglie.get(pos).anno);
  	   	else holder.dateText.setVisibility(View.GONE);

		// Runs on every bind because recycled rows still carry the previous row's background.
		updateColorButton(pos, holder.toggleButton);
              
		/* aggiunge l'id della sveglia al bottone toggle */
		holder.toggleButton.setTag(pos);

		// Final copy so the anonymous listener below can recolor this row's button.
		final AlarmViewHolder viewHolder = holder;

		// Each bind replaces the listener, and the tag set above gives the position that the row
		// currently shows.
		holder.toggleButton.setOnClickListener(new View.OnClickListener() {  
              
              
          public void onClick(View arg0) {
            
            int newPos=(Integer) 	arg0.getTag();
              
           	// colore 1 means the alarm is on, so this branch switches it off.
           	if (sveglie.get(newPos).colore == 1){

                // Called before colore changes, so its count still includes this alarm.
                refresh();

           		Sveglia sveglia1= new Sveglia();
           		sveglia1 = sveglie.get(newPos);
           		// The list element is changed in place; it is the same object that sveglie holds.
           		sveglia1.colore = 0;
           		sveglie.set(newPos, sveglia1);

			   updateColorButton(newPos,viewHolder.toggleButton);

			   /* disattiva la sveglia precedentemente impostata */
				AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

            	    Intent myIntent = new Intent(getContext(), AlarmReceiver.class);
    
                	// Every alarm shares request code 1234567, so the data URI built from the id
                	// is what tells them apart; AlarmManager.cancel matches intents by action,
                	// data, type, class and categories, ignoring extras.
                	Uri data =	Uri.parse(Integer.toString(sveglie.get(newPos).id));
            
                	myIntent.setData(data);
                	PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 1234567,
                							myIntent, 0);
                
                	/* cancella l'allarme scelto */
                	alarmManager.cancel(pendingIntent);
									 
					// Confirms the switch-off only after the system alarm has been cancelled.
					showDisabledToast();
                }
              
           	 // sveglia spenta
           		 
            else{

				// Off branch: the notification is shown before this alarm's colore becomes 1.
				showNotification();

				Sveglia sveglia1= new Sveglia();
				sveglia1 = sveglie.get(newPos);
				sveglia1.colore = 1;
				sveglie.set(newPos, sveglia1);

				updateColorButton(newPos, viewHolder.toggleButton);

				alarm = null;
				// Replaces the shared static alarm with the one matching this hour and minute.
				alarm = alarmScheduler.loadAlarm(getContext(), sveglie.get(newPos).ora, sveglie.get(newPos).minuti);
				// Uses the same request code that the cancel branch rebuilds, and returns the
				// target calendar and the milliseconds left for the toast.
				CalendarEntry entry = alarmScheduler.scheduleAlarm(getContext(), sveglie.get(newPos), 1234567, 1);

				showTimeLeftToast(entry.getCalendar(),entry.getMillis());
              }  

		   /* aggiorna il campo "colore" */
			AlarmRepository alarmRepository = new AlarmRepository();
			// Both branches end here, storing the new colore under the alarm's id.
			alarmRepository.updateColor(getContext(), sveglie.get(newPos).id, sveglie.get(newPos).colore);
          }
       });


		return viewAttuale;
    }


    
    	/* costruisce una
    	 * notifica
    	 * 
    	 * */
	@SuppressLint("NewApi")
	public final void showNotification(){
		// Everything except the pre-Lollipop broadcast depends on the setting read in the
		// constructor.
		if(notificationsEnabled){
			// Removes every notification posted by the app, not only id 123.
			notificationManager.cancelAll();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					activity.getApplicationContext());
			
			/* imposta un titolo */
			builder.setContentTitle(activity.getApplicationContext().getString(R.string.titoloNotification));
			// The title string is used for both the title and the body.
			builder.setContentText(activity.getApplicationContext().getString(R.string.titoloNotification));
			
			/* imposta i millisecondi dall'1/01/1970 */
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.icona_sveglia_menu);  
    
			
			Intent intent = new Intent(activity.getApplicationContext(), MainAlarmActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainAlarmActivity to the front instead
			// of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    // Request code 123 identifies this PendingIntent.
		    PendingIntent pIntent = PendingIntent.getActivity(activity.getApplicationContext(), 123, intent, 0);
		                    
		 
		    /* modifica l'accoppiamento con l'intento return (123) */
		    builder.setContentIntent(pIntent);
		    
		    /* ottengo la notifica */
			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				 // From Android O onward, a notification needs a channel; creating a channel whose
				 // id already exists does not create a second one.
				 CharSequence name = context.getString(R.string.app_name);
				 String CHANNEL_ID = "my_channel_10";
				 // IMPORTANCE_LOW posts the notification without sound.
				 NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
				 builder.setChannelId(CHANNEL_ID);
				 builder.build();
				 notificationManager.createNotificationChannel(mChannel);
			 }

			/* avvisa il gestore che è stata creata la notifica  */
			notificationManager.notify(123, builder.build());
		}

		// Sent even when notifications are disabled.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
			sendAlarmChangedBroadcast(true);
		}
	}

		// modifica valori in base alla data
    public final void setDateText(TextView dateText, String giorniSettimana, int giorno, int mese, int anno){

    // A nonzero giorno is shown as a dd/mm/yyyy date; otherwise the repeat days are listed.
    if (giorno != 0) {
   		  String data = "";
    	  if (giorno < 10){ data += "0"; data += Integer.toString(giorno);}
    	  else data += Integer.toString(giorno);

    	  data += "/";

    	  // mese is zero-based and shown as mese+1, so mese < 9 means a single digit: mese 8 gives
    	  // "09" and mese 9 gives "10".
    	  if (mese < 9){ data += "0"; data += Integer.toString(mese+1);}
    	  else data += Integer.toString(mese+1);

    	  data += "/";
    	  // The year is written without padding.
    	  data += Integer.toString(anno);

    	  dateText.setText(data);
    	  dateText.setVisibility(View.VISIBLE);
    	}

	    else {
			// Made visible again because getView hides this view on rows with neither a date nor
			// repeat days, and the view may be reused.
			dateText.setVisibility(View.VISIBLE);

	    	// The smaller repeat-day text size is set only in this branch.
	    	dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
					getDimension(R.dimen.dim_settimana));

	    	String giorniString = "";

	    	for (int i = 0; i < giorniSettimana.length(); i++){
	    		// Each character must be a digit, or parseInt throws; digits outside 1 to 7 add
	    		// nothing. The text follows the string's order: 1 adds domenica with no leading
	    		// space and the other digits add a space before their day, so "27" gives " lunedi
	    		// sabato" and "12" gives "domenica lunedi".
	    		switch (Integer.parseInt(Character.toString(giorniSettimana.charAt(i)))){
	    		  case 1: giorniString += activity.getResources().getString(R.string.domenica);
	    		  break;

	    		  case 2: giorniString += " "; giorniString += activity.getResources().getString(R.string.lunedi);
				  break;

	    		  case 3: giorniString += " "; giorniString += activity.getResources().getString(R.string.martedi);
				  break;

	    		  case 4: giorniString += " "; giorniString += activity.getResources().getString(R.string.mercoledi);
				  break;

	    		  case 5: giorniString += " "; giorniString += activity.getResources().getString(R.string.giovedi);
				  break;

	    		  case 6: giorniString += " "; giorniString += activity.getResources().getString(R.string.venerdi);
				  break;

	    		  case 7: giorniString += " "; giorniString += activity.getResources().getString(R.string.sabato);
				  break;
	    		}
	    	}
	    	dateText.setText(giorniString);
    	}
    }
      
    /* modifica l'ora in formato 12h */
    public final void setTimeText12h (int ora, int minuti, TextView timeText, TextView amPmTextView)
    {
    	String am_pm;

		// Maps the 0 to 23 hour onto the 12-hour clock: ora 0 with minuti 30 gives 12:30 AM, and
		// ora 13 with minuti 5 gives 01:05 PM.
		if (ora==0) {ora+=12; am_pm = "AM";}

		else if (ora==12) am_pm = "PM";

		else if (ora>12) {ora-=12; am_pm = "PM";}

		else am_pm = "AM";

		String ore = Integer.toString(ora);
		String min = Integer.toString(minuti);

		String newTimeText = "";
		// The hour is padded after the conversion, so 1 PM shows as "01".
		if (ora < 10) {newTimeText += "0"; newTimeText+=ore;}

		else newTimeText += ore;

		newTimeText += ":";

		if (minuti < 10) {newTimeText += "0"; newTimeText+=min;}

		else newTimeText += min;

		timeText.setText(newTimeText);

		amPmTextView.setText(am_pm);
		// Shown here because the 24-hour path never touches this view.
		amPmTextView.setVisibility(View.VISIBLE);
    }
    
	      // modifica l'ora in formato 24h
	public final void setTimeText24h (int ora, int minuti, TextView timeText)
	{
		String newTimeText = "";
		String ore = Integer.toString(ora);
		String min = Integer.toString(minuti);
		
		// Both fields are padded to two digits: ora 9 with minuti 7 gives "09:07".
		if (ora < 10) {newTimeText += "0"; newTimeText+=ore;}

		else newTimeText += ore;

		newTimeText += ":";
		if (minuti < 10) {newTimeText += "0"; newTimeText+=min;}

		else newTimeText += min;
		
		timeText.setText(newTimeText);
	}

	public void sendAlarmChangedBroadcast(boolean alarmSet) {
		Intent intentAlarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
		// The extra carries whether an alarm is now set.
		intentAlarmChanged.putExtra("alarmSet", alarmSet);
		context.sendBroadcast(intentAlarmChanged);
	}
	
	 // mostra un toast con il tempo mancante alla sveglia
	 // oppure con la data se è troppo distante
	 public final void showTimeLeftToast(Calendar c, long timeInMilliseconds){

    	View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

    	//  inserisce il tempo ricalcolato nella stringa "toast"
        TextView text = layout.findViewById(R.id.text);
		
		// imposta l'icona del toast
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.icona_sveglia_selez);

		// Whole hours left, truncated: 49.9 hours gives 49.
		long timeDifference = (timeInMilliseconds/1000/60)/60;

		// stampa la data della nuova sveglia perché troppo distante nel tempo 
        if (timeDifference > 48){
        	String mins = "";

            // Minutes under 10 get a leading zero, so 7 becomes "07".
            if (c.get(Calendar.MINUTE) < 10){
            	mins += "0";
            	mins += Integer.toString(c.get(Calendar.MINUTE));
            }
            else mins += Integer.toString(c.get(Calendar.MINUTE));

          	text.setText(toastMessages.formatTimestampMessage(activity.getApplicationContext(), c, mins));
          }
         else{
        	 
        	 long ore, minuti ;
        	 
             // Total minutes left, truncated.
             minuti = timeInMilliseconds/1000/60;

			 String varString = activity.getApplicationContext().getString(R.string.testo_toast5);
             // Exactly one minute selects testo_toast3 instead of testo_toast5.
             if(minuti == 1) varString = activity.getApplicationContext().
					getString(R.string.testo_toast3);
                    
                        
             // Only more than 60 minutes splits into hours, so exactly 60 minutes shows 0 hours
             // and 60 minutes.
             if(minuti > 60){
            	 // Example: 9,000,000 ms gives 150 minutes, so minuti becomes 30 and the hour
            	 // count below is 2.
            	 minuti = minuti % 60;
                 varString = activity.getApplicationContext().
						 getString(R.string.testo_toast5);
                 if(minuti == 1) varString = activity.getApplicationContext().
				 		getString(R.string.testo_toast3);
                                
                ore = (timeInMilliseconds/1000/60)/60;
                text.setText(toastMessages.formatCountdownMessage(activity.getApplicationContext(), c, ore, minuti , varString));
             }
           
        	 
           else text.setText(toastMessages.formatCountdownMessage(activity.getApplicationContext(), c, 0, minuti , varString));                       
         }
   
       // se la finestra è attiva stampa la notifica
       Toast toast = new Toast(activity.getApplicationContext());
           		
       // Places the custom layout vertically centered on the screen.
       toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
       toast.setDuration(Toast.LENGTH_LONG);
       toast.setView(layout);
           		
       // The toast is skipped while the activity is finishing.
       if  (!((Activity)(context)).isFinishing()){
    	   toast.show();
       }

    }
    
    /* crea un toast per la disattivazione della sveglia */
    public final void showDisabledToast(){
    	
    	LayoutInflater inflater = activity.getLayoutInflater();
        // The same toast_layout as the countdown toast is used, with fixed text.
        View layout = inflater.inflate(R.layout.toast_layout,
          (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        
        TextView text = layout.findViewById(R.id.text);
		text.setText(activity.getApplicationContext().getString(R.string.testo_toast_sveglia_disattivata));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.icona_sveglia_selez);
        
         Toast toast = new Toast(activity.getApplicationContext());
         toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
         toast.setDuration(Toast.LENGTH_LONG);
         toast.setView(layout);
         
          // The same check as in showTimeLeftToast: no toast while the activity is finishing.
          if  (!((Activity)(context)).isFinishing()){
       	   toast.show();
          }
    }
}
