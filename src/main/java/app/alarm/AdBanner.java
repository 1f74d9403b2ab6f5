/*
 * Shows an Ad Manager banner: showBanner creates the view, sizes it from the screen width, adds it
 * to the activity's admobLayout and loads one ad request. pause, resume and destroy pass lifecycle
 * calls on to the view. adView exists only after showBanner has run with a non-null context, which
 * is why each lifecycle method checks it for null first.
 */
package app.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.app.impossibletosleep.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdBanner
{
	/**
	 * Stays null until showBanner runs with a non-null context, so the lifecycle methods can
	 * safely be called before any banner exists.
	 */
	public AdManagerAdView adView;
	
	/**
	 * adView must already exist. Screens 320 px wide or narrower get a 230 by 50 size; wider
	 * screens get AdSize.BANNER. getSize reports pixels.
	 */
	public final void configureAdSize(Context context)
	{
		 Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);		 
		 if (size.x <= 320)
		 {
		    adView.setAdSizes(new AdSize (230, 50));
		 }
		 else
		 {
		    adView.setAdSizes(AdSize.BANNER);
		 }
	}
	
	
	public void pause()
	{
		if (adView != null)
		{
		    adView.pause();
		}
	}
	
	
	public void showBanner(Context context, String adUnit)
	{
	    // ad banner
   	    if (context != null)
   	    {
			adView = new AdManagerAdView(context);
		    adView.setAdUnitId(adUnit);
		    // Must come after the assignment above, because configureAdSize calls setAdSizes on
		    // adView.
		    configureAdSize(context);
		    // The context must be an Activity whose layout holds admobLayout; if it is not, the
		    // cast or addView fails.
		    LinearLayout layoutInfo = (LinearLayout) ((Activity) context).findViewById(R.id.admobLayout);
		    layoutInfo.addView(adView);
		    AdManagerAdRequest.Builder adRequest = new AdManagerAdRequest.Builder();
  		    adView.loadAd(adRequest.build());		   		    
   	    }	
	}
	
	
	public void resume()
	{
		if (adView != null)
		{
		     adView.resume();
		}
	}
	
	
	public void destroy()
	{
	    // Destroy ads
      	if (adView != null)
  		{
          adView.destroy();
  		}
	}

}
