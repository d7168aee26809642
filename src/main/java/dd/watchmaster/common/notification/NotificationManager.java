/*
 * Builds and posts notifications through the support library's NotificationCompat.
 * notificationLocationPermission posts, at most once per preferences flag, a notice that opens
 * this app's system settings page; notificationPush assembles a notification from optional title,
 * text, images and link and posts it. Both first call createNoticeChannel, because from Android O
 * a notification needs its channel to exist. Pushes always use the single id NOTI_ID_NOTIFICATION,
 * so a new push replaces one still shown, and cancel removes it.
 */
package dd.watchmaster.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import dd.watchmaster.common.Cons;
import dd.watchmaster.common.R;
import dd.watchmaster.common.util.WmLogger;

import org.apache.commons.lang3.StringUtils;

public class NotificationManager {

    /**
     * Preferences key set to true after the location notice is posted, which keeps
     * notificationLocationPermission from posting it again.
     */
    private static final String PREF_PERMISSION_NOTI_SHOW = "pref_permssion_noti_showed";

    private static final int NOTI_ID_LOCATION_PERMISSION = 406;
    private static final int NOTI_ID_WEATHER_FAILED = 407;
    private static final int NOTI_ID_NOTIFICATION = 410;
    private static final String CHANNEL_NOTICE = "watch_master_Notice";

    public static final String KEY_NOTIFICATION_ID = "key_notification_id";
    /**
     * Extra name under which the link rides on the launch-to-phone intent.
     */
    public static final String KEY_NOTIFICATION_LINK = "key_notification_link";


    public static void notificationLocationPermission(Context context, int smallIcon, int largeIcon) {
        boolean isShowed = Cons.getPref(context).getBoolean(PREF_PERMISSION_NOTI_SHOW, false);
        if (isShowed)
            return;

        Intent it = new Intent();
        // Opens the system details page for this package, where the user can change the app's
        // permissions.
        it.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        it.setData(Uri.fromParts("package", context.getPackageName(), null));
        PendingIntent pIntent = PendingIntent
                .getActivity(context, 0, it, 0);

        createNoticeChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NOTICE);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle("The weather information request failed.");
        builder.setContentText("Please allow to access your location information.");
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setPriority(Notification.PRIORITY_LOW);
        // A pattern of just {0} holds no vibration time at all.
        builder.setVibrate(new long[]{0});

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        notificationManager.notify(NOTI_ID_LOCATION_PERMISSION, builder.build());

        // apply saves in the background; the flag is written only after notify returns without
        // throwing.
        Cons.getPref(context).edit().putBoolean(PREF_PERMISSION_NOTI_SHOW, true).apply();
    }

    public static void notificationPush(Context context, int id, String title, String text, Bitmap largeIcon, Bitmap bigPicture, String link,
                                        boolean localOnly, int smallIcon) {
        // Same as the full form with needPhoneOpen false, so a link opens directly on this device.
        notificationPush(context, id, title, text, largeIcon, bigPicture, link, localOnly, smallIcon, false);
    }


    /**
     * From Android O a notification needs a channel; creating an existing channel again is a no-op.
     * Returns the system NotificationManager on O and later, null before.
     */
    private static android.app.NotificationManager createNoticeChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_NOTICE,
                context.getString(R.string.noti_service_type_alarm), android.app.NotificationManager.IMPORTANCE_LOW));
        return notificationManager;
    }

    /**
     * Posting always uses NOTI_ID_NOTIFICATION rather than id; any exception while building or
     * posting is caught, and printed only when Cons.DEBUG is set.
     */
    public static void notificationPush(Context context, int id, String title, String text, Bitmap largeIcon, Bitmap bigPicture, String link,
                                        boolean localOnly, int smallIcon, boolean needPhoneOpen) {
        // Stays null before Android O, where posting goes through NotificationManagerCompat
        // instead.
        android.app.NotificationManager notificationManager = null;

        WmLogger.i(WmLogger.TAG.UI, "[NM] notificationFromFCM : " +title+" / " + bigPicture);
        try{

            notificationManager = createNoticeChannel(context);

            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, CHANNEL_NOTICE);
                builder.setSmallIcon(smallIcon);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setLocalOnly(localOnly);
                // The pattern alternates off and on times in milliseconds: start at once, vibrate
                // 300, pause 100, vibrate 70, pause 50, vibrate 60.
                builder.setVibrate(new long[]{0, 300, 100, 70, 50, 60});
            } else {
                builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(smallIcon);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setLocalOnly(localOnly);
                // Before O the priority is set directly; from O the channel's IMPORTANCE_LOW plays
                // that role.
                builder.setPriority(Notification.PRIORITY_LOW);
                builder.setVibrate(new long[]{0, 300, 100, 70, 50, 60});
            }

            if (needPhoneOpen) {
                // For a notification meant to be opened on the phone: the wearable hint shows only
                // the background, and dismissing it starts a service with the package's
                // ".action.dissmiss" action.
                builder.extend(new NotificationCompat.WearableExtender().setHintShowBackgroundOnly(true));
                builder.setDeleteIntent(PendingIntent.getService(context, 0,
                        new Intent(context.getPackageName() + ".action.dissmiss"), PendingIntent.FLAG_UPDATE_CURRENT));
            }

            if (StringUtils.isNotEmpty(title)) {
                builder.setContentTitle(title);
            }

            if (StringUtils.isNotEmpty(text)) {
                builder.setContentText(text);
            }

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            // A null or empty link adds neither an action nor a content intent, leaving the
            // notification with no tap target.
            if (StringUtils.isNotEmpty(link)) {
                // get from phone
                if (needPhoneOpen) {
                    String actionText = "View from phone";
                    String packageName = context.getPackageName();
                    String actionLaunchToPhone = packageName + ".action.launchToPhone";

                    Intent intent = new Intent(actionLaunchToPhone);
                    intent.putExtra(KEY_NOTIFICATION_LINK, link);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent
                    // and overwrites its extras, so the newest link wins.
                    PendingIntent pi = PendingIntent.getService(context, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(new NotificationCompat.Action.Builder(
                            android.R.drawable.ic_menu_view, actionText, pi).build());

                } else {
                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // NEW_TASK lets the viewer activity start from a non-activity context.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PendingIntent contentIntent = PendingIntent.getActivity(
                            context, 0, notificationIntent, 0);

                    builder.setContentIntent(contentIntent);
                }
            }

            Notification noti = null;

            if (bigPicture != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
                style.bigPicture(bigPicture);
                style.setBigContentTitle(title);

                // style.build() builds through the attached builder, so every setting above is
                // kept and the big picture view is added; setBigContentTitle shows title in the
                // expanded view.
                noti = style.build();
            }

            if (noti == null) {
                noti = builder.build();
            }

            if (noti != null) {
                // On O and later the manager returned by createNoticeChannel is used, which is
                // non-null there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.notify(NOTI_ID_NOTIFICATION, noti);
                else
                    NotificationManagerCompat.from(context).notify(NOTI_ID_NOTIFICATION, noti);
            }
        } catch (Exception e){
            if(Cons.DEBUG) e.printStackTrace();
        }
    }

    public static void cancel(Context context) {
        // Removes the current push, since every push shares this id.
        NotificationManagerCompat.from(context).cancel(NOTI_ID_NOTIFICATION);
    }

    /**
     * For any other id, such as the location notice posted under NOTI_ID_LOCATION_PERMISSION.
     */
    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

}
