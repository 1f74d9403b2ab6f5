/*
 * Builds and shows a cancelable dialog that asks the user to rate the app. It inflates
 * alert_votazione and fills a scrolling text from four string resources. A rate button opens the
 * store listing for the app's own package, and a close button dismisses the dialog. It then adds a
 * custom title and recolors the platform title divider. Both click handlers share the dialog
 * field: each one cancels the dialog and sets the field to null, so a second click does nothing.
 */
package app.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.impossibletosleep.R;

public class RateDialog
{
	/**
	 * Kept so the rate handler can check whether the activity is finishing before it shows a
	 * toast; it must be an Activity.
	 */
	public Context ctx;
	public AlertDialog dialog; 
	 
	public void show(Context context, ViewGroup viewGroup)
	{
		ctx = context;
		// StartRateDialog alert
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		LayoutInflater inflater = LayoutInflater.from(context);  
		// attachToRoot is false, so viewGroup only supplies layout parameters and the view is not
		// added to it.
		View layout = inflater.inflate(R.layout.alert_votazione, viewGroup, false);  			 	
		builder.setView(layout);
		dialog = builder.create();  	
		dialog.setCancelable(true); 		 	
		TextView text = (TextView) layout.findViewById(R.id.testo);
		text.setMovementMethod(new ScrollingMovementMethod());
		text.setText(context.getString(R.string.messPrimaParte) + context.getString(R.string.app_name) + context.getString(R.string.messSecondaParte) + "\n\n" + context.getString(R.string.ringraziamento)); 
		 	
		Button votaButton= (Button) layout.findViewById(R.id.buttonUrl);
		votaButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + v.getContext().getPackageName())));
				}
				catch (ActivityNotFoundException anfe)
				{
				    // The toast appears only while the activity is still alive.
				    if (!((Activity) ctx).isFinishing())
				    {
				       Toast.makeText(v.getContext(), "No Play Store installed on device", Toast.LENGTH_SHORT).show();
				    }       				    
				}
				
				// Codice per l'uscita
				if (dialog != null && dialog.isShowing())
				{
					// Runs whether or not the store opened, so the dialog closes on either
					// outcome.
					dialog.cancel();
					dialog = null;
				}
			} 
		 });

		 Button closeButton= (Button) layout.findViewById(R.id.buttonClose);
		 closeButton.setOnClickListener(new Button.OnClickListener()
		 {
			 public void onClick(View v)
			 {
				// Codice per l'uscita
				 if (dialog != null && dialog.isShowing())
				 {
					 dialog.cancel();
					 dialog = null;
			     }
			 } 
		  });
		
		// Titolo
		Activity activity = (Activity) context;
		LayoutInflater inflater2 = activity.getLayoutInflater();
		View layout2 = inflater2.inflate(R.layout.alert_titolo_layout, viewGroup, false);
		TextView title = (TextView) layout2.findViewById(R.id.textTitolo);
		title.setText(context.getString(R.string.titoloRate));
		dialog.setCustomTitle(layout2);
		
		// The dialog is shown only if the activity is not finishing, so no window is opened for an
		// activity that is going away.
		if (!activity.isFinishing())
		{ 
			dialog.show();  
		}
		
        // getIdentifier returns 0 when the platform has no titleDivider id; the null check below
        // then skips the recolor.
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider","id", "android");
        View dividerTitle = dialog.getWindow().getDecorView().findViewById(dividerId);
        if (dividerTitle != null)
        {
      	   dividerTitle.setBackgroundColor(getColor(dialog.getContext(), R.color.bianco));       		     
        }  
	};
	 
	/**
	 * Turns a color resource id into its int value through the context's Resources.
	 */
	public static final int getColor(Context ctx, int idRes)
	{
		return ctx.getResources().getColor(idRes);
	}
	
	  
}
