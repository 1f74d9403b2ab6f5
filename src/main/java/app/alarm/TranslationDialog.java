/*
 * Shows a cancelable dialog about translations. It inflates alert_traduzione and fills a scrolling
 * text from three string resources. One button opens the url string resource in a browser, and
 * another closes the dialog. The custom title, the finishing check and the divider recolor follow
 * the same steps as RateDialog. The close handler shares the dialog field, cancels the dialog and
 * sets the field to null.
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

import com.app.impossibletosleep.R;

public class TranslationDialog 
{
	 /**
	  * Set on each show call and set to null on close, so the close handler's null check makes
	  * repeated clicks no-ops.
	  */
	 public AlertDialog dialog; 
	  
	 public void show(Context context, ViewGroup viewGroup)
	 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		 LayoutInflater inflater = LayoutInflater.from(context);  
		 View layout = inflater.inflate(R.layout.alert_traduzione, viewGroup, false);  			 	
		 builder.setView(layout);
	     dialog = builder.create();  	
		 dialog.setCancelable(true); 
		 	
		 TextView text = (TextView) layout.findViewById(R.id.testo);
		 text.setMovementMethod(new ScrollingMovementMethod());
		 text.setText(context.getString(R.string.testo_traduzione1) + "\n\n" + context.getString(R.string.testo_traduzione2)+"\n\n" + context.getString(R.string.ringraziamento)); 
		 	
		 Button buttonUrl = (Button) layout.findViewById(R.id.buttonUrl);
		 buttonUrl.setOnClickListener(new View.OnClickListener() 
		 {
				@Override
				public void onClick(View v) 
				{
				    try
				    {
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContext().getString(R.string.url)));
					    // CATEGORY_BROWSABLE limits matches to activities that accept links. If
					    // none exists, the exception is caught, the click does nothing and the
					    // dialog stays open.
					    intent.addCategory(Intent.CATEGORY_BROWSABLE);
					    v.getContext().startActivity(intent);        			            			
				    } 
					catch (ActivityNotFoundException e) 
				    {
					     // Web browser non trovato sul device .....
					}    		
				 } 
		  });
		 	
		  Button closeButton= (Button) layout.findViewById(R.id.buttonClose);
		  closeButton.setOnClickListener(new Button.OnClickListener()
		  {
		  			 public void onClick(View v)
		  			 {
		  			  
		  			  // Codice per l'uscita dal dialogo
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
		   title.setText(context.getString(R.string.traduzione));
		   dialog.setCustomTitle(layout2);

		   // The context must be an Activity for the cast above. The dialog is shown only while
		   // that activity is not finishing.
		   if (!activity.isFinishing())
		   { 
			  dialog.show();  
		   }
		    
           // getIdentifier returns 0 when there is no titleDivider id; the null check then leaves
           // the divider as it is.
           int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider","id", "android");
    	   View dividerTitle = dialog.getWindow().getDecorView().findViewById(dividerId);
    	   if (dividerTitle != null)
    	   {
    		   dividerTitle.setBackgroundColor(getColor(dialog.getContext(), R.color.bianco));       		     
    	   }
		  
	  }
	  
	  /**
	   * Turns a color resource id into its int value through the context's Resources.
	   */
	  public static final int getColor(Context ctx, int idRes)
	  {
		return ctx.getResources().getColor(idRes);
	  }
 	  
	  
}
