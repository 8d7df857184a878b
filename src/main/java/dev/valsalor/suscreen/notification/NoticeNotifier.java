/*
 * Posts a persistent notification with a custom layout whose switch reads ON or OFF, depending on
 * whether the service is running when show() is called. show() checks the running services and
 * sets up two pending intents. Tapping the layout opens the main activity, and tapping the switch
 * sends a broadcast to the receiver with a "Start" extra. The notification is then posted under a
 * fixed id. cancel() has effect only after show() has stored the notification manager.
 */
package dev.valsalor.suscreen.notification;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import dev.valsalor.suscreen.MainActivity;
import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.Receiver.ReceiverNotice;
import dev.valsalor.suscreen.Services.SuperService;

public class NoticeNotifier {
    /**
     * A fixed id means each later show() call replaces the same notification instead of adding
     * another.
     */
    public static int NOTIFICATION_ID = 774;
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;

    private boolean serviceRunning;
    private Context context;

    public NoticeNotifier(Context context) {
        this.context = context;
    }

    /**
     * Walks every running service and compares fully qualified class names; it returns false when
     * nothing matches or the list is empty.
     */
    private boolean isServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public void show(){
        serviceRunning = isServiceRunning(SuperService.class,context);
        Intent intent = new Intent(context,MainActivity.class);
        final int requestCode = 0;
        // FLAG_CANCEL_CURRENT discards any earlier activity pending intent with this request code
        // before building a new one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        RemoteViews remoteViews =  new RemoteViews(context.getPackageName(),R.layout.layout_notice);
        Intent intent2 = new Intent(context,ReceiverNotice.class);
        intent2.putExtra("Start",true);
        // FLAG_UPDATE_CURRENT keeps the existing broadcast pending intent and replaces its extras
        // with these.
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context,0,intent2,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.switch_notice,pendingSwitchIntent);
        remoteViews.setOnClickPendingIntent(R.id.layout_Notice,pendingIntent);

        // The label shows the service state sampled at the top of show(). It does not refresh
        // itself, so show() has to run again after the service starts or stops.
        if (serviceRunning) {
            remoteViews.setTextViewText(R.id.switch_notice,"ON");
            remoteViews.setTextColor(R.id.switch_notice,context.getResources().getColor(R.color.colorPrimary));
        }
        else {
            remoteViews.setTextViewText(R.id.switch_notice,"OFF");
            remoteViews.setTextColor(R.id.switch_notice,Color.RED);
        }


        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notice)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContent(remoteViews);
        notificationManager = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);


        notificationManager.notify(NOTIFICATION_ID,builder.build());

    }


    public void cancel(){
        // The manager is null until show() has run once. cancelAll removes every notification this
        // app has posted, not only NOTIFICATION_ID.
        if (notificationManager!=null)
            notificationManager.cancelAll();
    }
}
