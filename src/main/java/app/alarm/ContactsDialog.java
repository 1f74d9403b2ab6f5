/*
 * Builds and shows a cancelable contact dialog from a custom layout with a scrollable thanks text,
 * a close button, an email button and a custom title view. showContacts reads the app's version
 * name from the package manager before it wires the email button, whose subject includes that
 * name. After the dialog is shown, it tints the platform title divider white. The context passed
 * in must be an Activity, because it is cast to one for the title inflater and the finishing
 * check.
 */
package app.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.impossibletosleep.R;

public class ContactsDialog{

	/**
	 * Held so the close button can cancel it, then set to null after that cancel.
	 */
	private AlertDialog dialog;
	/**
	 * Stays empty if the package lookup fails. The email subject reads it when the button is
	 * clicked, not when the listener is created.
	 */
	public String versionName="";
	
	public void showContacts(final Context context,ViewGroup container){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.alert_contatti, container, false);
	    
		alertDialogBuilder.setView(view);
		
		dialog = alertDialogBuilder.create();
		dialog.setCancelable(true);
		
		TextView testo = (TextView) view.findViewById(R.id.testo);
		// Lets the text scroll inside its own view when it is longer than the space the layout
		// gives it.
		testo.setMovementMethod(new ScrollingMovementMethod());
		testo.setText(context.getString(R.string.testo_contatti1)+" "+context.getString(R.string.app_name)+" "+context.getString(R.string.testo_contatti2)
				+"\n\n"+context.getString(R.string.ringraziamento));
		
		Button buttonClose = (Button) view.findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// After the first close, dialog is null, so further clicks do nothing.
				if(dialog != null && dialog.isShowing()){
					dialog.cancel();
					dialog=null;
				}
			}
		});
			
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.app.impossibletosleep", 0);
			versionName = pInfo.versionName;
			int versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		
		Button buttonContatti = (Button) view.findViewById(R.id.buttonContatti);
		buttonContatti.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
	            i.setType("message/rfc822"); 
	            // EXTRA_EMAIL takes an array of recipient addresses, here the single one from
	            // resources.
	            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{v.getContext().getString(R.string.mail)});
	            i.putExtra(android.content.Intent.EXTRA_SUBJECT,v.getContext().getString(R.string.oggMail)+" '"+
	            		v.getContext().getString(R.string.app_name)+"' v"+versionName);
	            v.getContext().startActivity(Intent.createChooser(i, "Email"));
			}	
		});
		
        // Throws ClassCastException if showContacts was given a context that is not an Activity.
        Activity activity = (Activity)context;
        
        View vt = activity.getLayoutInflater().inflate(R.layout.alert_titolo_layout, container, false);
     	TextView titolo = (TextView) vt.findViewById(R.id.textTitolo);
        titolo.setText(context.getString(R.string.contatti));
        
		dialog.setCustomTitle(vt);
		
	    // The dialog is shown only while the activity is not finishing; the divider lookup below
	    // runs either way.
	    if(!activity.isFinishing())
		     dialog.show();
	    
	    int titleDividerId = dialog.getContext().getResources().getIdentifier(
	            "titleDivider", "id", "android");
	    View titleDivider = dialog.getWindow().getDecorView()
	            .findViewById(titleDividerId);
	    // The tint is applied only when a view with the platform's titleDivider id is found.
	    if (titleDivider!=null){
	        titleDivider.setBackgroundColor(getColor(dialog.getContext(), R.color.bianco));
	    }
	}

	private final static int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}
}
