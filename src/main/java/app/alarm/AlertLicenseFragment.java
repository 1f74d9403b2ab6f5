/*
 * Fragment that shows the licence description followed by the Apache text in a scrolling view,
 * under a licences title. Its one button calls stop() on the host activity when clicked. Attach
 * and argument handling match AlertIntroFragment, except that introType changes only the button's
 * label and no view is hidden.
 */
package app.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;

public class AlertLicenseFragment extends Fragment {

    public ShakeStoppable listener;
    public int introType = 1;

    //HO DEFINITO UN CALLBACK PER GLI EVENTI ONCLICK
    public static void onDialogButtonClick(AlertLicenseFragment fragment) {
        fragment.dismissLicense();
    }

    public final void dismissLicense(){
        listener.stop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ShakeStoppable; otherwise attaching throws a
            // ClassCastException whose message names the activity.
            listener = (ShakeStoppable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement alertIntroListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null before inflating when there is no container, so no licence view is shown in
        // that case.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.alert_intro5, container, false);

        if ( getArguments() != null) {
            Bundle bundle =  getArguments();
            introType = bundle.getInt("intro");
        }

        String mText = getString(R.string.descrizione_licenze)+"\n\n\n";
        String apache = getString(R.string.apache)+"\n";
        TextView licenze = view.findViewById(R.id.testo);
        licenze.setMovementMethod(new ScrollingMovementMethod());
        licenze.setText(mText+apache);
        TextView titoloLicenza = view.findViewById(R.id.textTitolo);
        titoloLicenza.setText(getString(R.string.licenze));

        Button dialogButton = view.findViewById(R.id.dialogButton);
        // Only type 1, which is also the value when no arguments are given, replaces the label
        // with cancel.
        if (introType == 1){
            dialogButton.setText(getString(R.string.cancel));
        }
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogButtonClick(AlertLicenseFragment.this);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
