/*
 * Static helpers for activity themes. applyTheme maps index 0 to 7 onto eight styles through
 * setTheme, and restartActivity finishes the activity and starts a fresh instance of the same
 * class.
 */
package app.alarm;

import android.app.Activity;
import android.content.Intent;

import com.app.impossibletosleep.R;

public class ThemeSwitcher {

  /**
   * finish runs before startActivity. The new instance gets a plain intent with no extras, so
   * whatever theme it shows must come from its own startup code.
   */
  public static void restartActivity(Activity act, int themeIndex) {
    act.finish();
    Intent intent = new Intent(act, act.getClass());
    act.startActivity(intent);
  }

  /**
   * Set the theme of the Activity from the given theme index.
   */
  public static void applyTheme(Activity act, int themeIndex) {
    // Activity.setTheme affects only views created afterwards, so this belongs before the content
    // view is set. Any index outside 0 to 7 leaves the current theme unchanged.
    switch(themeIndex) {
      case 0: {
        act.setTheme(R.style.ThemeRed);
        break;
      }
      case 1: {
        act.setTheme(R.style.ThemeBlue);
        break;
      }
      case 2: {
        act.setTheme(R.style.ThemeIndigo);
        break;
      }
      case 3: {
        act.setTheme(R.style.ThemeTeal);
        break;
      }
      case 4: {
        act.setTheme(R.style.ThemeAmber);
        break;
      }
      case 5: {
        act.setTheme(R.style.ThemePink);
        break;
      }
      case 6: {
        act.setTheme(R.style.ThemePurple);
        break;
      }
      case 7: {
        act.setTheme(R.style.ThemeGreen);
        break;
      }
      default: {
        break;
      }
    }
  }

}
