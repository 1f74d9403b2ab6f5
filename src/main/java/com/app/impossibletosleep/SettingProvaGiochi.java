/*
 * Runs a trial of one alarm-stopping game inside layout_sveglia_dialog, chosen by the "tipoGioco"
 * extra with difficulty from "difficolta". onCreate applies the saved theme and shows an ad banner
 * only when a network is available. It then puts the matching fragment in spazioFragment with
 * "prova" set to 1. As an AlarmListener, the activity closes on snooze or skip and stays open on
 * dismiss. The banner is paused, resumed and destroyed alongside the activity, and Back first
 * stops the heart-rate measurement when that game is running.
 */
package com.app.impossibletosleep;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.CalculatorStopFragment;
import app.alarm.MemoryGameFragment;
import app.alarm.NumberOrderFragment;
import app.alarm.ShakeStopFragment;
import app.alarm.AdBanner;
import app.alarm.ThemeSwitcher;
import app.alarm.AlarmListener;
import app.alarm.ConnectionChecker;

public class SettingProvaGiochi extends AppCompatActivity implements AlarmListener {

    // Adv
    public AdBanner adGestione = new AdBanner();


    //Variabili di stato
    public int difficolta;			// Difficoltà del gioco
    /**
     * 1 is calculator, 2 number order, 3 memory, 4 shake and 5 heart rate. Any other value,
     * including 0 when the extra is missing, adds no fragment.
     */
    public int tipoGioco;			// Tipo gioco

    /**
     * Assigned only in the tipoGioco 5 branch.
     */
    public StopHeartRateFragment stopHeartRateFragment;


    @Override
    public void onSnooze() {
        finish();
    }

    @Override
    public void onSkip() {
        finish();
    }

    /**
     * Left empty, so a dismiss event does not close this screen.
     */
    @Override
    public void onDismiss() {
    }

    @Override
    public void onBackPressed(){
        // stopMeasurement is static, so it is called on the class rather than through the field.
        if(tipoGioco==5){
            StopHeartRateFragment.stopMeasurement();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tema
        SharedPreferences preferences = getSharedPreferences("Impostazioni_impossible", MODE_PRIVATE);
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeSwitcher.applyTheme(this,preferences.getInt("theme", 5));

        Intent i = getIntent();
        difficolta  = i.getIntExtra("difficolta", 0);
        tipoGioco  = i.getIntExtra("tipoGioco",0);

        setContentView(R.layout.layout_sveglia_dialog);

        if (new ConnectionChecker().isNetworkAvailable(this)) {
            adGestione.showBanner(this, "ca-app-pub-0000000000000000/0000000000");
        }

        if(tipoGioco==1){
            Bundle args = new Bundle();
            args.putInt("difficolta",difficolta);
            // Every game branch sets "prova" to 1 in the fragment arguments.
            args.putInt("prova",1);
            Fragment calcStop = new CalculatorStopFragment();
            calcStop.setArguments(args);

            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.spazioFragment, calcStop);
            // The transaction goes on the back stack, but onBackPressed finishes the activity
            // instead of popping it.
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
        else if(tipoGioco==2){
            Bundle args = new Bundle();
            args.putInt("difficolta",difficolta);
            args.putInt("prova",1);
            Fragment numStop = new NumberOrderFragment();
            numStop.setArguments(args);

            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.spazioFragment, numStop);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
        else if(tipoGioco==3){
            Bundle args = new Bundle();
            args.putInt("difficolta",difficolta);
            args.putInt("prova",1);
            Fragment MemStop = new MemoryGameFragment();
            MemStop.setArguments(args);

            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.spazioFragment, MemStop);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
        else if(tipoGioco==4){
            Bundle args = new Bundle();
            args.putInt("difficolta",difficolta);
            args.putInt("prova",1);
            Fragment shkStop = new ShakeStopFragment();
            shkStop.setArguments(args);

            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.spazioFragment, shkStop);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
        else if (tipoGioco == 5) {
            Bundle args = new Bundle();
            // The heart-rate game receives no difficulty, only "prova".
            args.putInt("prova", 1);
            stopHeartRateFragment = new StopHeartRateFragment();
            stopHeartRateFragment.setArguments(args);

            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.replace(R.id.spazioFragment, stopHeartRateFragment);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        adGestione.destroy();
        // Chiudo l'activity
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, mirroring
        // the lifecycle order.
        adGestione.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adGestione.resume();
    }
}
