/*
 * Shows a full-screen, themed two-page pager with a welcome page followed by an intro page. The
 * intro page receives the "intro" value from the launching intent. Leaving the screen, by back or
 * by the ShakeStoppable stop() call, finishes the activity. When that value is 0, stop() first
 * stores "mostra" as false in the "Impostazioni_impossible" preferences.
 */
package com.app.impossibletosleep;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.alarm.AlertIntroFragment;
import app.alarm.AlertWelcomeFragment;
import app.alarm.FragmentListAdapter;
import app.alarm.ShakeStoppable;
import app.alarm.ThemeSwitcher;

import java.util.List;
import java.util.Vector;

public class AlertIntroApp extends FragmentActivity implements ShakeStoppable {
    public SharedPreferences prefs;
    public List<Fragment> fragments = new Vector<Fragment>();
    public FragmentListAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Kept when the intent has no "intro" extra; only the value 0 makes stop() write the
     * preference.
     */
    public int intro = 1;

    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // nasconde lo status bar del sistema
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature, the theme and these flags are all set before setContentView, since
        // requesting a window feature after content is set throws an AndroidRuntimeException.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;

        SharedPreferences impostazioniPreferenze = getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);
        int theme = impostazioniPreferenze.getInt("theme", 5);
        ThemeSwitcher.applyTheme(this,theme);

        setContentView(R.layout.alert_intro);
        prefs = getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE);
        prefs.edit();

        intro = getIntent().getIntExtra("intro", intro);
        Bundle args = new Bundle();
        // Stored as a boxed Integer, so the intro fragment reads it back as a Serializable.
        args.putSerializable("intro", intro);

        Fragment welcomePage = Fragment.instantiate(this, AlertWelcomeFragment.class.getName());
        Fragment introPage = Fragment.instantiate(this, AlertIntroFragment.class.getName());
        introPage.setArguments(args);

        // The order of these adds is the page order: welcome at position 0, intro at position 1.
        this.fragments.add(welcomePage);
        this.fragments.add(introPage);
        this.pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);

        viewPager = (ViewPager) super.findViewById(R.id.spazioFragment);
        viewPager.setAdapter(this.pagerAdapter);
    }

    @Override
    public void stop() {
        // For example, an intent with intro=0 saves mostra=false before closing, while the default
        // 1 just closes.
        if (intro == 0) {
            // aggiorno il valore nelle preferenze
            SharedPreferences impostazioniPref = getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorImpostazioni = impostazioniPref.edit();
            editorImpostazioni.putBoolean("mostra", false);
            editorImpostazioni.commit();
        }

        activity.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through stop() so that it also performs the preference write.
        stop();
    }
}
