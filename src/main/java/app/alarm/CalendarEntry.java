/*
 * Pairs a Calendar with a millisecond value exactly as given; the code never checks the two
 * against each other.
 */
package app.alarm;

import java.util.Calendar;

public class CalendarEntry 
{
   public long millis;
   public Calendar calendar;
   
   public CalendarEntry(Calendar calendar, long millis)
   {
      this.calendar = calendar;	   
	  this.millis = millis;
   }

   public long getMillis()
   {
      return this.millis;
   }

   public Calendar getCalendar()
   {
      return this.calendar;
   }   
   
}
