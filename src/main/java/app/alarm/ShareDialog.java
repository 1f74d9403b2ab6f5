/*
 * Shows a share dialog with close, email and three social buttons. show asks the package manager
 * once for activities that accept plain-text ACTION_SEND and keeps them in resolveInfos.
 * shareWithPackage later searches that list by package-name substring, builds an explicit share
 * intent and opens a chooser. If nothing matches, it shows a custom long toast saying the app is
 * missing. The click handlers share the context and dialog fields, so show must run before any
 * button can reach shareWithPackage, and context must be an Activity.
 */
package app.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.impossibletosleep.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog
{
	 public Context context;
	 public AlertDialog dialog; 
	 /**
	  * Filled once on each show call. If the list is empty, every social button falls through to
	  * the not-found toast.
	  */
	 public List<ResolveInfo> resolveInfos;
	 /**
	  * show resets this to an empty list; shareWithPackage adds and then removes one intent for
	  * each match.
	  */
	 public List<Intent> shareIntents;

	 public void show(Context ctx, ViewGroup viewGroup)
	 {
		 context = ctx;
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 LayoutInflater inflater = LayoutInflater.from(context);  
		 View layout = inflater.inflate(R.layout.alert_share, viewGroup, false);  			 	
		 builder.setView(layout);
		 dialog = builder.create();  	
		 dialog.setCancelable(true);
		 	
		// Creiamo un intent e prendiamo la lista delle possibili route di condivisione
		shareIntents = new ArrayList<Intent>();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Flag 0 adds no extra filtering. The result is a snapshot taken when the dialog opens, so
		// apps installed later are not seen until show runs again.
		resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
		 	
        Button buttonClose= (Button) layout.findViewById(R.id.buttonClose);
    	buttonClose.setOnClickListener(new View.OnClickListener()
        {
       		public void onClick(View v)
       		{
       			// Cancelling and nulling the shared field turns a repeated close click into a
       			// no-op.
       			if (dialog != null && dialog.isShowing())
       			{
       				dialog.cancel();
       				dialog = null;
          	    } 
       		} 
        });
        
        Button emailButton= (Button) layout.findViewById(R.id.buttonEmail);
        emailButton.setOnClickListener(new View.OnClickListener()
        {
       		public void onClick(View v)
       		{
    		  Intent emailIntent = new Intent(Intent.ACTION_SEND);
    		  // message/rfc822 narrows the chooser to mail-capable apps. The recipient array holds
    		  // the single address from the mail string resource.
    		  emailIntent.setType("message/rfc822");
    		  emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { v.getContext().getString(R.string.mail) });
    		  emailIntent.putExtra(Intent.EXTRA_SUBJECT, v.getContext().getString(R.string.shareMail) + " '" + v.getContext().getString(R.string.app_name) + "'");
    		  emailIntent.putExtra(Intent.EXTRA_TEXT, v.getContext().getString(R.string.shareOggMail) + " '" + v.getContext().getString(R.string.app_name) + "\n\n"+ v.getContext().getString(R.string.shareOggMail2) + "\n" + v.getContext().getString(R.string.httpGooglePlay));
    		  // Starts from the context stored by show, not the context of the clicked view.
    		  context.startActivity(Intent.createChooser(emailIntent, "Email")); 
       		} 
        });

        
        Button facebookButton= (Button) layout.findViewById(R.id.buttonFacebook);
        facebookButton.setOnClickListener(new View.OnClickListener()
        {
       		public void onClick(View v) 
       		{
       			// Matching uses contains, so any installed package whose name includes
       			// "com.facebook" qualifies.
       			shareWithPackage(v, "com.facebook");
       		} 
        });

        Button twitterButton= (Button) layout.findViewById(R.id.buttonTwitter);
        twitterButton.setOnClickListener(new View.OnClickListener()
        {
       		public void onClick(View v)
       		{
       			// Any package whose name contains "twitter" matches; it gets the Play link as its
       			// page.
       			shareWithPackage(v, "twitter");
       		} 
        });

        Button googlePlusButton= (Button) layout.findViewById(R.id.buttonGmail);
        googlePlusButton.setOnClickListener(new View.OnClickListener()
        {
       		public void onClick(View v)
       		{
       			// Packages containing "android.apps.plus" also get the Play link, because only the
       			// exact Facebook key chooses a different page.
       			shareWithPackage(v, "android.apps.plus");
       		} 
        });
       
            // Titolo
    		Activity activity = (Activity) context;
    		LayoutInflater inflater2 = activity.getLayoutInflater();
    		View layout2 = inflater2.inflate(R.layout.alert_titolo_layout, viewGroup, false);
    		TextView title = (TextView) layout2.findViewById(R.id.textTitolo);
    		title.setText(context.getString(R.string.shareTitolo));
    		dialog.setCustomTitle(layout2);

    		if (!activity.isFinishing())
    		{ 
    			dialog.show();  
    		}
    
            int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider","id", "android");
    	    View dividerTitle = dialog.getWindow().getDecorView().findViewById(dividerId);
    		if (dividerTitle != null)
    		{
    		     dividerTitle.setBackgroundColor(getColor(dialog.getContext(), R.color.bianco));       		     
    		}
    }
		
    /**
     * Walks resolveInfos. For each activity whose package name contains packageName, it builds a
     * plain-text ACTION_SEND intent aimed at that exact component and package, then opens a
     * chooser, so two matching activities open two choosers. For example, key "twitter" with one
     * matching activity opens one chooser; with no match, trovato stays false and the toast is
     * shown. resolveInfos must already have been set by show.
     */
    public final void shareWithPackage(View v, String packageName) 
	{
		  boolean trovato = false;
		  
		  // Ricerca l'elenco completo dei package di share ed atttiva quello indicato 
	      if (!resolveInfos.isEmpty())
		  {
		      for (ResolveInfo info : resolveInfos)
			  {
				  String pkg = info.activityInfo.packageName;
				  
				  if (pkg.contains(packageName))
				  {
					  Intent intent = new Intent();
					  intent.setComponent(new ComponentName(pkg, info.activityInfo.name));
					  intent.setAction(Intent.ACTION_SEND);
					  intent.setType("text/plain");
					  
					  // Definiamo le pagine di condivisione a seconda del social attivato
					  String pagina = "";
					  // This test uses equals, not contains, so only the exact key "com.facebook"
					  // picks the Facebook page.
					  if (packageName.equals("com.facebook"))
					  {
					     pagina = v.getContext().getString(R.string.httpPaginaFacebook);  
					  }
					  else
					  {
						 pagina = v.getContext().getString(R.string.httpGooglePlay);  
					  }
					  intent.putExtra(Intent.EXTRA_TEXT, v.getContext().getString(R.string.shareOggMail) + " '" + v.getContext().getString(R.string.app_name) + "'\n\n"+ v.getContext().getString(R.string.shareOggMail2) + " "+ pagina);
					  intent.putExtra(Intent.EXTRA_SUBJECT, v.getContext().getString(R.string.shareMail));
				      intent.setPackage(pkg);
				      shareIntents.add(intent);
				      
					  // shareIntents holds only the intent just added, so remove(0) makes that
					  // intent the chooser target and leaves the list, and the initial-intents
					  // array built from it, empty again.
					  Intent openInChooser = Intent.createChooser(shareIntents.remove(0), "Choose app to share");
					  openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[] {}));
					  context.startActivity(openInChooser); 
					  
					  trovato = true;
				  }
			  }
		  }
		  
		  // Reached when resolveInfos is empty or when no package name contains the key.
		  if (!trovato)
		  {
			  // Messaggio di App non trovata
			  Activity activity = (Activity) context;
			  LayoutInflater inflater = activity.getLayoutInflater();
			  View layouts = inflater.inflate(R.layout.alert_titolo_layout,(ViewGroup) ((Activity) context).findViewById(R.id.titolo));
			  TextView text = (TextView) layouts.findViewById(R.id.textTitolo);
			  text.setText(v.getContext().getString(R.string.appNonPresente));
			  Toast toast = new Toast(context);
			  text.setBackgroundColor(android.graphics.Color.WHITE);
			  toast.setDuration(Toast.LENGTH_LONG);
			  toast.setView(layouts);
			  // The toast appears only while the activity is not finishing.
			  if(!activity.isFinishing())
			  {
			    toast.show();
			  }
		  }

	  } 
	 
	  /**
	   * Turns a color resource id into its int value; show uses it for the title divider.
	   */
	  public static final int getColor(Context ctx, int idRes)
	  {
		return ctx.getResources().getColor(idRes);
	  }
	  
	  
}
