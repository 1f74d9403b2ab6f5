/*
 * Builds a cancelable about dialog from the alert_info_battiti layout and gives it a custom title
 * from alert_titolo_layout. It shows the dialog unless the activity is finishing, then recolours
 * the platform title divider with R.color.bianco when one exists. Each showInfoDialog call creates
 * a new dialog and overwrites infoDialog.
 */
package app.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.impossibletosleep.R;

public class InfoDialog {

    /**
     * Holds the latest dialog; the close button cancels it and sets it to null, so a repeated tap
     * does nothing.
     */
    public AlertDialog infoDialog = null;

    public InfoDialog() {
        super();
    }

    public static final int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * context must be an Activity, because it is cast to one for the title inflater and for the
     * isFinishing check.
     */
    public void showInfoDialog (final Context context, final ViewGroup container) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View infoDialogView = LayoutInflater.from(context).inflate(R.layout.alert_info_battiti, container, false);
        builder.setView(infoDialogView);
        infoDialog = builder.create();

        infoDialog.setCancelable(true);

        Button buttonClose = infoDialogView.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoDialog != null && infoDialog.isShowing()) {
                    infoDialog.cancel();
                    infoDialog = null;
                }
            }
        });

        //COSTRUISCO IL MIO TITOLO
        View titleView = ((Activity) context).getLayoutInflater().inflate(R.layout.alert_titolo_layout,
                container, false);
        // titolo
        TextView tv = (TextView) titleView.findViewById(R.id.textTitolo);
        tv.setText(context.getString(R.string.about));

        infoDialog.setCustomTitle(titleView);
        if (!((Activity) context).isFinishing())
            infoDialog.show();

        // divisore del titolo
        int color = getColor(infoDialog.getContext(), R.color.bianco);
        // getIdentifier gives 0 when the platform has no titleDivider id; the null check below
        // covers that case and a missing view.
        int dividerId = infoDialog.getContext().getResources().
                getIdentifier("titleDivider", "id", "android");
        View divider = infoDialog.getWindow().getDecorView().
                findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(color);

    }

}
