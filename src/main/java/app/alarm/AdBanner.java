package app.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.app.impossibletosleep.R;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdBanner
{
	public AdManagerAdView adView;
	
	/**
	 * adView must already exist. Screens 320 px wide or narrower get a 230 by 50 size; wider
	 * screens get the e_2.m value. getSize reports pixels.
	 */
	public final void configureAdSize(Context context)
	{
		 Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);		 
		 if (size.x <= 320)
		 {
		    adView.setAdSizes(new e.g.b.b.a.e_2 (230, 50));
		 }
		 else
		 {
		    adView.setAdSizes(e.g.b.b.a.e_2.m);
		 }
	}
	
	
	public void pause()
	{
		if (adView != null)
		{
		    adView.a();
		}
	}
	
	
	/**
	 * A null context does nothing and leaves adView null, so pause, resume and destroy skip.
	 * Otherwise context must be an Activity whose layout holds admobLayout.
	 */
	public void showBanner(Context context, String adUnit)
	{
	    // ad banner
   	    if (context != null)
   	    {
			adView = new AdManagerAdView(context);
		    adView.setAdUnitId(adUnit);
		    // Unit id and sizes are set before the view is attached and requested.
		    configureAdSize(context);
		    LinearLayout layoutInfo = (LinearLayout) ((Activity) context).findViewById(R.id.admobLayout);
		    layoutInfo.addView(adView);
		    e.g.b.b.a.s.a.a_2 adRequest = new e.g.b.b.a.s.a.a_2();
  		    adView.b(adRequest.d());		   		    
   	    }	
	}
	
	
	public void resume()
	{
		if (adView != null)
		{
		     adView.c();
		}
	}
	
	
	public void destroy()
	{
	    // Destroy ads
      	if (adView != null)
  		{
          adView.d();
  		}
	}

}
