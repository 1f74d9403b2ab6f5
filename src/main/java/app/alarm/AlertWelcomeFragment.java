/*
 * Inflates the alert_welcome layout and, when its dialogButton is pressed, calls stop() on the
 * host activity, which onAttach stored as a ShakeStoppable.
 */
package app.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.app.impossibletosleep.R;

/**
 * First page of the intro pager: the welcome text. The dialog button hands closing to the host
 * activity's stop().
 */
public class AlertWelcomeFragment extends Fragment {

    public ShakeStoppable listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is cast once here, so a host that is not a ShakeStoppable fails on attach
            // rather than later on a button press.
            listener = (ShakeStoppable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement alertIntroListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach the layout to, so no view is made and the
        // button never gets its listener.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.alert_welcome, container, false);

        Button dialogButton = view.findViewById(R.id.dialogButton);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.stop();
            }
        });

        return view;
    }
}
