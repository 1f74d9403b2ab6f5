/*
 * Fragment that shows a long scrolling text built from string resources, with a button whose click
 * calls stop() on the host activity. onAttach casts the activity to ShakeStoppable and keeps it as
 * listener, so a host that does not implement that interface fails as soon as the fragment
 * attaches. The integer stored under the "intro" argument chooses the button label and which image
 * views are hidden.
 */
package app.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;

public class AlertIntroFragment extends Fragment {

    /**
     * Set in onAttach. dismissIntro depends on it and throws a NullPointerException if called
     * before the fragment is attached.
     */
    public ShakeStoppable listener;
    /**
     * Stays 1 when no arguments are passed. If arguments exist but lack the "intro" key,
     * Bundle.getInt returns 0. A 0 takes the same else branch below as 1, but keeps the label
     * defined in the layout.
     */
    public int introType = 1;

    //HO DEFINITO UN CALLBACK PER GLI EVENTI ONCLICK
    public static void onDialogButtonClick(AlertIntroFragment fragment) {
        fragment.dismissIntro();
    }

    public final void dismissIntro(){
        listener.stop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ShakeStoppable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement alertIntroListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment returns no view, so nothing is inflated or shown.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.alert_intro4, container, false);

        if ( getArguments() != null) {
            Bundle bundle =  getArguments();
            introType = bundle.getInt("intro");
        }

        TextView testo = (TextView) view.findViewById(R.id.testo);
        // Lets the TextView itself scroll text that is longer than its height.
        testo.setMovementMethod(new ScrollingMovementMethod());
        String testoPrivacy = getString(R.string.privacy_testo_1)+"\n\n\n"+
                getString(R.string.privacy_testo_2)+"\n\n"+
                getString(R.string.privacy_testo_3)+"\n\n\n"+
                getString(R.string.privacy_testo_4)+"\n\n"+
                getString(R.string.privacy_testo_5)+"\n\n\n"+
                getString(R.string.privacy_testo_6)+"\n\n"+
                getString(R.string.privacy_testo_7)+"\n"+
                getString(R.string.privacy_testo_8)+"\n\n"+
                getString(R.string.privacy_testo_9)+"\n\n"+
                getString(R.string.privacy_testo_10)+"\n\n\n"+
                getString(R.string.privacy_testo_11)+"\n\n"+
                getString(R.string.privacy_testo_12)+"\n\n\n"+
                getString(R.string.privacy_testo_14)+"\n\n"+
                getString(R.string.privacy_testo_15)+"\n\n"+
                getString(R.string.privacy_testo_16)+"\n\n"+
                getString(R.string.privacy_testo_17)+"\n"+
                getString(R.string.privacy_testo_18)+"\n\n\n"+
                getString(R.string.privacy_testo_19)+"\n\n\n\n"+
                getString(R.string.privacy_testo_20)+"\n"+
                getString(R.string.privacy_testo_21)+"\n"+
                getString(R.string.privacy_testo_22)+"\n";
        testo.setText(testoPrivacy);

        Button dialogButton = (Button) view.findViewById(R.id.dialogButton);
        if (introType == 1){
            dialogButton.setText(getString(R.string.cancel));
        }
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogButtonClick(AlertIntroFragment.this);
            }
        });

        // Type 2 hides both button1 and the dialog button; every other value keeps them visible
        // and hides button5 instead.
        if(introType == 2){
            ImageView okButton = (ImageView) view.findViewById(R.id.button1);
            okButton.setVisibility(View.GONE);
            dialogButton.setVisibility(View.GONE);
        }
        else {
            ImageView newBtn = (ImageView) view.findViewById(R.id.button5);
            newBtn.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
