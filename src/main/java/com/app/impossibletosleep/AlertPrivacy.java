/*
 * Shows the same full-screen, themed pager layout, with the intro page first and the license page
 * second. stop() and back both just finish the activity, with no preference writes.
 */
package com.app.impossibletosleep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.alarm.AlertIntroFragment;
import app.alarm.AlertLicenseFragment;
import app.alarm.FragmentListAdapter;
import app.alarm.ShakeStoppable;
import app.alarm.ThemeSwitcher;

import java.util.List;
import java.util.Vector;

public class AlertPrivacy extends FragmentActivity implements ShakeStoppable {
    public SharedPreferences prefs;
    public List<Fragment> fragments = new Vector<Fragment>();
    public FragmentListAdapter pagerAdapter;
    public ViewPager viewPager;
    public int intro = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // nasconde lo status bar del sistema
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SharedPreferences impostazioniPreferenze = getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE);
        int theme = impostazioniPreferenze.getInt("theme", 5);
        ThemeSwitcher.applyTheme(this,theme);

        setContentView(R.layout.alert_intro);
        // Defaults to 2 here, unlike the default of 1 in AlertIntroApp, so the intro fragment can
        // tell this launch apart when no extra is given.
        intro = this.getIntent().getIntExtra("intro", 2);
        prefs = getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE);
        prefs.edit();

        Bundle args = new Bundle();
        // Only the intro page receives these arguments; the license page is created without any.
        args.putSerializable("intro", intro);

        Fragment introPage = Fragment.instantiate(this, AlertIntroFragment.class.getName());
        Fragment licensePage = Fragment.instantiate(this, AlertLicenseFragment.class.getName());
        introPage.setArguments(args);

        // The add order fixes the pages: intro at position 0, license at position 1.
        this.fragments.add(introPage);
        this.fragments.add(licensePage);
        this.pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);

        viewPager = (ViewPager) super.findViewById(R.id.spazioFragment);
        viewPager.setAdapter(this.pagerAdapter);
    }

    @Override
    public void stop() {
        // Back is routed here as well, so every exit from this screen ends in finish().
        finish();
    }

    @Override
    public void onBackPressed() {
        stop();
    }
}
