/*
 * Builds a DatePickerDialog on the current date with this fragment as its listener, and passes
 * each chosen date on to a DatePickerListener set with setListener.
 */
package lib.date.picker.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog opened on today's date. The chosen date goes to the listener with a 0-based
 * month, as Calendar.MONTH counts it.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerListener {
        void onDateSet(DatePickerFragment dialog, int year, int month, int day);
    }

    public DatePickerListener listener;

    /**
     * The fragment system recreates dialogs through this no-argument constructor, and a recreated
     * fragment has no listener until setListener runs again.
     */
    public DatePickerFragment() {
        super();
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar oggi = Calendar.getInstance();
        return new DatePickerDialog(requireActivity(), this, oggi.get(Calendar.YEAR),
                oggi.get(Calendar.MONTH), oggi.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker already gives the month 0-based, so it is passed on unchanged.
        if (listener != null) {
            listener.onDateSet(this, year, month, day);
        }
    }
}
