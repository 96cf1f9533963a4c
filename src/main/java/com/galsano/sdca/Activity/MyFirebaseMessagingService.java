/*
 * Turns incoming push data messages into notifications that open a screen when tapped, and tells
 * open screens to refresh through local broadcasts. onMessageReceived reads the title, message,
 * type and image from the data payload, broadcasts a badge update, posts the notification through
 * sendNotification and then sends a list-refresh broadcast that matches the type. sendNotification
 * picks the target from the activity on top of the app's task. Four login-flow screens route
 * through LoginPasswordActivity with stored values, and any other screen goes straight to
 * HomeActivity, in both cases with a tab position chosen by type. A type other than inbox, event
 * or news still posts a notification, and it opens SplashActivity.
 */
package com.galsano.sdca.Activity;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Rebuilt on every sendNotification call, so it holds only the last notification's settings.
     */
    NotificationCompat.Builder notificationBuilder;
    Config config=new Config();
    /**
     * The id is fixed, so every notification on Oreo and later goes to the same channel.
     */
    String CHANNEL_ID = "my_channel_01";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only payloads with at least one data key are handled; a message with no data does
        // nothing here.
        if (remoteMessage.getData().size() > 0) {
            final String title = remoteMessage.getData().get("Title");
            final String Message = remoteMessage.getData().get("Message");
            final String noti_type = remoteMessage.getData().get("notitype");
            final String image = remoteMessage.getData().get("image");
            Log.e("NOTIRECV", title + " -" + Message);

            // Update badges
            Intent updateBadges = new Intent("updateBadgesnotification");
            // This is sent for every data message, before and regardless of the type, so badge
            // counts refresh each time.
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateBadges);
            sendNotification(title, Message,noti_type, image);

            // Each known type gets its own refresh action after the notification is posted: inbox
            // maps to inboxnotification, event to eventnotification and news to newsnotification.
            if (remoteMessage.getData().get("notitype").equalsIgnoreCase("inbox"))
            {
                Intent updateList = new Intent("inboxnotification");
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateList);
            }
            else if(remoteMessage.getData().get("notitype").equalsIgnoreCase("event"))
            {
                Intent updateList = new Intent("eventnotification");
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateList);
            }
            else if(remoteMessage.getData().get("notitype").equalsIgnoreCase("news"))
            {
                Intent updateList = new Intent("newsnotification");
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateList);
            }

        }

    }

    private void sendNotification(String title, String messageBody, String noti_type, String image) {

        Log.e("BGNOTI",title+" -"+messageBody);
        String bodyFormatted = "";
        // Converts the HTML body to plain text. FROM_HTML_MODE_COMPACT is only accepted from
        // Nougat on, so older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bodyFormatted = String.valueOf(Html.fromHtml(messageBody, Html.FROM_HTML_MODE_COMPACT));
        } else {
            bodyFormatted = String.valueOf(Html.fromHtml(messageBody));
        }

        Intent intent = null;

        //get the runtime activity
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // With no task of the app running, the notification goes through login as from the launcher.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Only the class name of the top activity is used below, and an empty task list is treated
        // like the splash screen.
        ComponentName cn = tasks.isEmpty() ? new ComponentName(this, SplashActivity.class) : tasks.get(0).topActivity;

        // When one of these four screens is on top, the tap goes through LoginPasswordActivity
        // with member values read from the main preferences. Any other top screen leads to
        // HomeActivity instead.
        if (cn.getClassName().equalsIgnoreCase("com.galsano.sdca.Activity.LoginMemberDetailActivity")
                || cn.getClassName().equalsIgnoreCase("com.galsano.sdca.Activity.AccountProfileActivity")
                || cn.getClassName().equalsIgnoreCase("com.galsano.sdca.Activity.OtpActivity")
                || cn.getClassName().equalsIgnoreCase("com.galsano.sdca.Activity.SplashActivity")
                )
        {
            // Positions are inbox 3, event 2 and news 5, the same as in the HomeActivity branch.
            // setPassFlage is sent as N here, whereas the membership check screen sends Y.
            if (noti_type.equalsIgnoreCase("inbox"))
            {
                intent = new Intent(this, LoginPasswordActivity.class);
                intent.putExtra("position", 3);
                intent.putExtra("mid", config.getSharedPreferences(getApplicationContext(), "mid" ,"main"));
                intent.putExtra("memno", config.getSharedPreferences(getApplicationContext(), "memno" ,"main"));
                intent.putExtra("mobile", config.getSharedPreferences(getApplicationContext(), "mobile","main"));
                intent.putExtra("regmobile", config.getSharedPreferences(getApplicationContext(), "regmobile","main"));
                intent.putExtra("checkpassword", config.getSharedPreferences(getApplicationContext(), "password", "main"));
                intent.putExtra("setPassFlage", "N");
                intent.putExtra("isnoti","Y");
            }
            else if (noti_type.equalsIgnoreCase("event"))
            {

                intent = new Intent(this, LoginPasswordActivity.class);
                intent.putExtra("position", 2);
                intent.putExtra("mid", config.getSharedPreferences(getApplicationContext(), "mid" ,"main"));
                intent.putExtra("memno", config.getSharedPreferences(getApplicationContext(), "memno" ,"main"));
                intent.putExtra("mobile", config.getSharedPreferences(getApplicationContext(), "mobile","main"));
                intent.putExtra("regmobile", config.getSharedPreferences(getApplicationContext(), "regmobile","main"));
                intent.putExtra("checkpassword", config.getSharedPreferences(getApplicationContext(), "password", "main"));
                intent.putExtra("setPassFlage", "N");
                intent.putExtra("isnoti","Y");
                getBitmapFromURL(image);
            }
            else if (noti_type.equalsIgnoreCase("news"))
            {
                intent = new Intent(this, LoginPasswordActivity.class);
                intent.putExtra("position", 5);
                intent.putExtra("mid", config.getSharedPreferences(getApplicationContext(), "mid" ,"main"));
                intent.putExtra("memno", config.getSharedPreferences(getApplicationContext(), "memno" ,"main"));
                intent.putExtra("mobile", config.getSharedPreferences(getApplicationContext(), "mobile","main"));
                intent.putExtra("regmobile", config.getSharedPreferences(getApplicationContext(), "regmobile","main"));
                intent.putExtra("checkpassword", config.getSharedPreferences(getApplicationContext(), "password", "main"));
                intent.putExtra("setPassFlage", "N");
                intent.putExtra("isnoti","Y");
            }

        }
        else
        {
            // Only the position is passed here, and no stored values are read.
            if (noti_type.equalsIgnoreCase("inbox")) {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("position", 3);
            } else if (noti_type.equalsIgnoreCase("event")) {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("position", 2);
            } else if (noti_type.equalsIgnoreCase("news")) {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("position", 5);
            }
        }

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Oreo and later need a channel before posting. Creating it again with the same id on each
        // message keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //If on Oreo then notification required a notification channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A type with no screen of its own opens the app from its launcher screen.
        if (intent == null) intent = new Intent(this, SplashActivity.class);

        Random random = new Random();
        // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. The same value serves as
        // the PendingIntent request code, which keeps intents apart for notifications with
        // different ids.
        int notificationId = random.nextInt(9999 - 1000) + 1000;

        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // FLAG_ONE_SHOT lets the pending intent fire only once, which matches setAutoCancel
        // removing the notification on tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The two builders differ only in the channel id, which is needed from Oreo on. Both set a
        // fixed count of 3 and show the full text when expanded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(bodyFormatted)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyFormatted))
                    .setSmallIcon(R.drawable.noti_icon)
                    .setNumber(3)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(bodyFormatted)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyFormatted))
                    .setAutoCancel(true)
                    .setNumber(3)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setSmallIcon(R.drawable.noti_icon)
                    .setContentIntent(pendingIntent);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Downloads on the calling thread and returns null on any IOException. BitmapFactory also
     * returns null when the bytes are not a decodable image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }
}
