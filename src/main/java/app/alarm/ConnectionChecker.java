/*
 * Reports whether a mobile or Wi-Fi network is in the CONNECTED state. Mobile is checked first,
 * and Wi-Fi only when mobile is not connected. Any other transport type gives false.
 */
package app.alarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {

    public boolean isNetworkAvailable(Context context) {
        boolean test = false;
        try{
            ConnectivityManager connectivity =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                test = true;
            }
            else {
                NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi != null) {
                    if (wifi.getState() == NetworkInfo.State.CONNECTED) {
                        test = true;
                    }
                }
            }
        }catch (Exception e){
            // Any failure during the lookup, such as a missing network-state permission or a null
            // context, is printed and reported as no connection.
            e.printStackTrace();
            test = false;
        }
        return test;
    }
}
