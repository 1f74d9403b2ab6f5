/*
 * Builds alarm confirmation texts by joining string resources with date and time numbers. The word
 * order depends on the default locale's language code. Each method tests the code with a chain of
 * equals checks and falls back to a default order. Callers pass the minutes already formatted as
 * text, and for the countdown also the unit label. No state is kept between calls.
 */
package app.alarm;

import android.content.Context;

import com.app.impossibletosleep.R;

import java.util.Calendar;
import java.util.Locale;

public class ToastMessages
{
	   /**
	    * Calendar.MONTH is zero-based, hence the +1: MONTH 2 prints as 3. Day, month and
	    * HOUR_OF_DAY are not zero-padded, so HOUR_OF_DAY 7 with minutesText "05" prints "7:05".
	    * minutesText is appended after the colon exactly as given.
	    */
	   public String formatTimestampMessage(Context context, Calendar timestamp, String minutesText)
	   {
		   String str;
		   
		   // Only the bare language code is compared, so region variants such as tr-TR take the
		   // Turkish branch. The locale is read again on every call, not cached.
		   if (Locale.getDefault().getLanguage().equals("tr"))
		   {
				// Lingua turca
			    String testo = context.getString(R.string.testo_toast);
			    String testo6 = context.getString(R.string.testo_toast6);
			    // Turkish order is testo_toast, the date as day/month/year, the time, and
			    // testo_toast6 at the end. For example, day 9, MONTH 0, hour 7 and "05" give
			    // testo_toast + " 9/1/" + the year + " 7:05 " + testo_toast6.
			    str = testo + " "+ timestamp.get(Calendar.DAY_OF_MONTH) + "/" + (timestamp.get(Calendar.MONTH)+1) + "/" + timestamp.get(Calendar.YEAR) + " " + timestamp.get(Calendar.HOUR_OF_DAY) + ":" + minutesText + " " +  testo6;				    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("kn"))
		   {
				// Lingua kannada
				String testo = context.getString(R.string.testo_toast);
				String testo6 = context.getString(R.string.testo_toast6);
				String testo7 = context.getString(R.string.testo_toast7);
				
				// Kannada puts the time first, then testo_toast6, the date, and a closing
				// testo_toast7.
				str = testo + " "+ timestamp.get(Calendar.HOUR_OF_DAY) + ":" + minutesText + " " + testo6 + " " + timestamp.get(Calendar.DAY_OF_MONTH) + "/" + (timestamp.get(Calendar.MONTH)+1) + "/" + timestamp.get(Calendar.YEAR) + " " + testo7;				    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("ar"))
		   {
				// Lingua araba
			    String testo = context.getString(R.string.testo_toast);
			    String testo6 = context.getString(R.string.testo_toast6);
				// Arabic starts with testo_toast6, then the date and testo_toast, and ends with
				// the time, with no word after it.
				str = testo6 + " "+ timestamp.get(Calendar.DAY_OF_MONTH) + "/" + (timestamp.get(Calendar.MONTH)+1) + "/" + timestamp.get(Calendar.YEAR) + " " + testo + " " + timestamp.get(Calendar.HOUR_OF_DAY) + ":" + minutesText;				    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("ur"))
		   {
				// Lingua urdu
			    String testo = context.getString(R.string.testo_toast4);
			    String testo6 = context.getString(R.string.testo_toast6);
			    String testo7 = context.getString(R.string.testo_toast);
				// Urdu puts testo_toast4 between date and time and ends with testo_toast, which is
				// held here in testo7.
				str = testo6 + " " + timestamp.get(Calendar.DAY_OF_MONTH) + "/" + (timestamp.get(Calendar.MONTH)+1) + "/" + timestamp.get(Calendar.YEAR) + " " + testo + " " + timestamp.get(Calendar.HOUR_OF_DAY) + ":" + minutesText + " " + testo7;				    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("ja"))
		   {
				// Lingua giapponese
			    String testo = context.getString(R.string.testo_toast);
			    String testo6 = context.getString(R.string.testo_toast6);
			    String testo7 = context.getString(R.string.testo_toast7);
			    String testo8 = context.getString(R.string.testo_toast8);
			    String testo9 = context.getString(R.string.testo_toast9);
				// Japanese order is year, testo_toast6, the month with testo_toast7 attached
				// directly with no space, day, testo_toast8, time, and testo_toast9.
				str = testo + " " + timestamp.get(Calendar.YEAR) + " " + testo6 + " " + (timestamp.get(Calendar.MONTH) + 1) + testo7 + " " + timestamp.get(Calendar.DAY_OF_MONTH) + " " + testo8 + " " + timestamp.get(Calendar.HOUR_OF_DAY) + ":" + minutesText + " " + testo9;				    		
		   }
		   else
		   {
			    // Lingua default
			    String testo = context.getString(R.string.testo_toast);
			    String testo4 = context.getString(R.string.testo_toast4);
			    // Default order is testo_toast, date, testo_toast4, time. For example, day 9,
			    // MONTH 0, hour 7 and "05" give testo_toast + " 9/1/" + the year + " " +
			    // testo_toast4 + " 7:05".
			    str = testo + " " + timestamp.get(Calendar.DAY_OF_MONTH)+"/"+(timestamp.get(Calendar.MONTH) + 1)+"/"+timestamp.get(Calendar.YEAR) + " " + testo4 + " " + timestamp.get(Calendar.HOUR_OF_DAY) + ":" + minutesText;				
		   }
		   
		   return str;
	   }

	   /**
	    * hour is printed as a plain int: hour 7 with minutesText "05" gives "7:05". Unlike
	    * formatTimestampMessage, this method has a separate "hu" branch.
	    */
	   public String formatSnoozeMessage(Context context, int hour, String minutesText)
	   {
		   String str;
		   
		   if (Locale.getDefault().getLanguage().equals("tr"))
		   {
				// Lingua turca
				String testo = context.getString(R.string.testo_toast);
				String testo6 = context.getString(R.string.testo_toast6);
				// Turkish places the time between testo_toast and testo_toast6.
				str = testo + " " + hour + ":" + minutesText + " " + testo6;	    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("kn"))
		   {
				// Lingua kannada
				String testo = context.getString(R.string.testo_toast);	
				String testo7 = context.getString(R.string.testo_toast7);
				// Kannada places the time between testo_toast and testo_toast7.
				str = testo + " " + hour + ":" + minutesText + " " + testo7;	    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("ar"))
		   {
				// Lingua araba
				String testo2 = context.getString(R.string.testo_posicipa);
				// Arabic and the default branch give the same text: testo_posicipa, then the time.
				str = testo2 + " " + hour + ":" + minutesText;	    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("ur"))
		   {
				// Lingua urdu
				String testo6 = context.getString(R.string.testo_toast6);
				String testo2 = context.getString(R.string.testo_posicipa);
				// Urdu puts testo_toast6 before the time and testo_posicipa after it.
				str = testo6 + " " + hour + ":" + minutesText + " " + testo2;	    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("hu"))
		   {
				// Lingua ungherese
				String testo1= context.getString(R.string.testo_toast1);
				String testo2 = context.getString(R.string.testo_posicipa);
				// Hungarian puts testo_toast1 before the time and testo_posicipa after it.
				str = testo1 + " " + hour + ":" + minutesText + " " + testo2;	    		
		   }
		   else if (Locale.getDefault().getLanguage().equals("ja"))
		   {
				// Lingua giapponese
				String testo = context.getString(R.string.testo_toast);
				String testo9 = context.getString(R.string.testo_toast9);
				// Japanese places the time between testo_toast and testo_toast9.
				str = testo + " " + hour + ":" + minutesText + " " + testo9;	    		
		   }
		   else
		   {
				// Lingua default
				String testo2 = context.getString(R.string.testo_posicipa);
				str = testo2 + " " + hour + ":" + minutesText;				
		   }
		
		   return str;
	   }

	   /**
	    * When hours is 0, both the hour count and the testo_toast2 label are dropped. Minutes are
	    * printed even when 0. With hours 0, minutes 15 and minutesLabel "minutes", the default
	    * gives testo_toast1 + " 15 minutes". et is not read here.
	    */
	   public String formatCountdownMessage(Context context, Calendar et, long hours, long minutes, String minutesLabel)
	   {
		   String str;
		   
		   if (Locale.getDefault().getLanguage().equals("tr"))
		   {
				// Lingua turca
				String testo= context.getString(R.string.testo_toast);
				String testo2 = context.getString(R.string.testo_toast2);
				String testo1 = context.getString(R.string.testo_toast1);

			    // The test is != 0, not > 0, so a negative hour count still prints with its label.
			    if (hours != 0)
			    {
  			       // For example, hours 1, minutes 30 and label "minutes" give testo_toast + " 1 "
  			       // + testo_toast2 + " 30 minutes " + testo_toast1.
  			       str = testo+ " " + hours + " " + testo2 + " " + minutes + " " + minutesLabel + " " + testo1; 
				}
			    else
			    {
			       str = testo + " " + minutes + " " + minutesLabel + " " + testo1;	
			    }
		   }
		   else if (Locale.getDefault().getLanguage().equals("kn"))
		   {
				// Lingua kannada
				String testo= context.getString(R.string.testo_toast);
				String testo2 = context.getString(R.string.testo_toast2);
				String testo1 = context.getString(R.string.testo_toast1);

			   if (hours != 0)
			   {
			     // Kannada builds exactly the same text as Turkish.
			     str = testo + " " + hours + " " + testo2 + " " + minutes + " " + minutesLabel + " "+ testo1; 
			   }
			   else
			   {
			     str = testo + " " + minutes + " " + minutesLabel + " " + testo1;	
			   }
		   }
		   else if (Locale.getDefault().getLanguage().equals("ar"))
		   {
				// Lingua araba
				String testo1 = context.getString(R.string.testo_toast1);
				String testo2 = context.getString(R.string.testo_toast2);
				
			    if (hours != 0)
			    {
  			       // Arabic matches the default branch: testo_toast1 comes first and nothing
  			       // follows the label.
  			       str = testo1 + " " + hours + " " + testo2 + " " + minutes + " " + minutesLabel;
  			       
				}
			    else
			    {
			       str = testo1 + " " + minutes + " " + minutesLabel;
			    }
		   }
		   else if (Locale.getDefault().getLanguage().equals("ur"))
		   {
				// Lingua urdu
				String testo = context.getString(R.string.testo_toast6);
				String testo2 = context.getString(R.string.testo_toast2);
				String testo1 = context.getString(R.string.testo_toast1);
				
			    if (hours != 0)
			    {
 			       // Urdu starts with testo_toast6 and ends with testo_toast1.
 			       str = testo + " " + hours + " " + testo2 + " " + minutes + " " + minutesLabel + " " + testo1;
			    }
			    else
			    {
			       str= testo + " " + minutes + " " + minutesLabel + " " + testo1; 	
			    }
		   }
		   else if (Locale.getDefault().getLanguage().equals("hu"))
		   {
				// Lingua ungherese
				String testo= context.getString(R.string.testo_toast1);
				String testo2 = context.getString(R.string.testo_toast2);
				String testo1 = context.getString(R.string.testo_toast6);
			
				if (hours != 0)
				{
 			       // Here the variable testo holds testo_toast1 and testo1 holds testo_toast6, so
 			       // testo_toast1 leads and testo_toast6 ends the text.
 			       str = testo + " " + hours + " " + testo2 + " " + minutes + " " + minutesLabel + " " + testo1;
				}
				else
				{
			       str = testo + " " + minutes + " " + minutesLabel + " " + testo1; 	
				}
		   }
		   else if (Locale.getDefault().getLanguage().equals("ja"))
		   {
				// Lingua giapponese
				String testo= context.getString(R.string.testo_toast1);
				String testo2 = context.getString(R.string.testo_toast2);
				String testo1 = context.getString(R.string.testo_toast10);
			
				if (hours != 0)
				{
 			       // Same shape as Hungarian, but testo_toast10 comes last.
 			       str = testo + " " + hours + " " + testo2 + " " + minutes + " " + minutesLabel + " " + testo1;
				}
				else
				{
			       str = testo + " " + minutes + " " + minutesLabel + " " + testo1; 	
				}
		   }
		   else
		   {
				// Lingua default
				String testo= context.getString(R.string.testo_toast1);
				String testo2 = context.getString(R.string.testo_toast2);
		
				if (hours != 0)
				{
  			       // For example, hours 2 and minutes 0 give testo_toast1 + " 2 " + testo_toast2 +
  			       // " 0 " + the label.
  			       str = testo + " " + hours + " " + testo2 + " " + minutes + " "+ minutesLabel;
				}
			    else
			    {
			      str = testo + " " + minutes + " " + minutesLabel;  
			    }			
		   } 
		   
		   return str;
	   }
	   
	  	   
}
