/*
 * Restores alarms when its broadcast arrives. onReceive first stores the context, the notification
 * manager and the notifica preference in fields, then loads every stored alarm. If at least one
 * alarm has colore equal to 1, it shows a status notification, and it then passes each such alarm
 * to AlarmScheduler to be scheduled again. showNotification reads those fields, so it may run only
 * after onReceive has set them.
 */
package com.app.impossibletosleep;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.alarm.AlarmRepository;
import app.alarm.AlarmScheduler;

import java.util.ArrayList;

public class AlarmBootReceiver extends BroadcastReceiver {

    public AlarmScheduler alarmHelper;
    public ArrayList<Sveglia> alarms;
    public Context context;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public boolean notificationsEnabled;

    public AlarmBootReceiver() {
        alarmHelper = new AlarmScheduler();
        alarms = new ArrayList<Sveglia>();
        notificationsEnabled = false;
    }

    /**
     * Cancels all of this app's notifications, then posts one under id 123 that opens
     * MainAlarmActivity. When notificationsEnabled is false, nothing is cancelled or posted.
     */
    public final void showNotification() {
        if (notificationsEnabled) {
            notificationManager.cancelAll();
            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setContentTitle(context.getString(R.string.app_name));
            notificationBuilder.setContentText(context.getString(R.string.titoloNotification));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(R.drawable.icona_sveglia_menu);
            if (Build.VERSION.SDK_INT < 21) {
                // Below API 21 the notification is made ongoing, so the user cannot swipe it away.
                notificationBuilder.setOngoing(true);
            }
            Intent intent = new Intent(context, MainAlarmActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainAlarmActivity instead of
            // stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 123, intent, 0);
            notificationBuilder.setContentIntent(contentIntent);
            if (Build.VERSION.SDK_INT >= 26) {
                Notification notif;
                String CHANNEL_ID = "my_channel_10";
                String CHANNEL_NAME = context.getString(R.string.app_name);
                // From API 26 a notification needs a channel. The channel is created before
                // notify, and creating it again with the same id on a later broadcast keeps the
                // existing channel.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationBuilder.setChannelId(CHANNEL_ID);
                notif= notificationBuilder.build();
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(123, notif);
            }
            else {
                notificationManager.notify(123, notificationBuilder.build());
            }
        }
        // This check sits outside the notificationsEnabled branch. Below API 21 the broadcast is
        // therefore sent whenever an alarm with colore 1 exists, even with notifications off.
        if (Build.VERSION.SDK_INT < 21) {
            sendAlarmChangedBroadcast(true);
        }
    }

    public void sendAlarmChangedBroadcast(boolean isEnabled) {
        Intent  intent = new Intent("android.intent.action.ALARM_CHANGED");
        intent.putExtra("alarmSet", isEnabled);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean svegliaPresente = false;
        this.context=context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationsEnabled=context.getSharedPreferences("Impostazioni_impossible", Context.MODE_PRIVATE).getBoolean("notifica", false);
        alarms.clear();
        alarms = new AlarmRepository().getAllAlarms(this.context);
        for(int i=0;i<alarms.size();i++){
            if(alarms.get(i).colore==1){
                svegliaPresente=true;
                break;
            }
        }
        if(svegliaPresente){
            showNotification();
        }
        // Reschedule every active alarm after the device has booted
        for (int i = 0; i < alarms.size(); i++) {

            if (alarms.get(i).colore==1) {

                // The Alarm returned by loadAlarm is not kept here.
                alarmHelper.loadAlarm(this.context, alarms.get(i).ora, alarms.get(i).minuti);
                alarmHelper.scheduleAlarm(this.context, alarms.get(i), 1234567, 2);
            }
        }
    }
}
