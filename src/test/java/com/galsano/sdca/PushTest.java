/*
 * Feeds messages into MyFirebaseMessagingService the way the system would, then checks the local
 * broadcasts it sends, the one notification it posts and the intent a tap on it starts. A receiver
 * registered before each test records the action of every broadcast in arrival order. push() sets
 * the top task, clears old notifications, delivers a message and returns the notification's saved
 * intent. The tests vary the screen on top and the notitype field to see which activity the tap
 * opens and which position extra it carries.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsano.sdca.Activity.AccountProfileActivity;
import com.galsano.sdca.Activity.HomeActivity;
import com.galsano.sdca.Activity.LoginPasswordActivity;
import com.galsano.sdca.Activity.MyFirebaseMessagingService;
import com.galsano.sdca.Activity.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A push message updates the badges and its list, and its notification opens the right tab. */
public class PushTest extends PhoneTest {

    /**
     * Accumulates over all pushes of a test, so the broadcasts of a second push come after those
     * of the first.
     */
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // One receiver listens for all four actions, so their order in the list is the order they
        // were sent.
        for (String action : new String[]{"updateBadgesnotification", "inboxnotification", "eventnotification", "newsnotification"}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /** The system's part: the screen on top (null: no task of the app), then the message delivered to the app's service. */
    Intent push(Class<?> onTop, String type) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = onTop == null ? null : new ComponentName(app, onTop);
        // No task is modelled as an empty task list, not as a task with a null top activity.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(onTop == null ? Collections.emptyList() : Collections.singletonList(task));
        // The count is kept so that the wait below ends on broadcasts from this push, not earlier
        // ones.
        int before = broadcasts.size();
        // Clearing first lets the check below expect exactly one notification, the one from this
        // message.
        app.getSystemService(NotificationManager.class).cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sdca")
                .addData("Title", "AGM").addData("Message", "<b>AGM</b> on Friday").addData("notitype", type)
                .addData("image", "https://www.clubsite.example/member_json/images/eventimg/xmas.jpg").build());
        waitFor("the broadcasts", () -> broadcasts.size() > before);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // The notification shows the message without its bold tags: "<b>AGM</b> on Friday" becomes
        // "AGM on Friday".
        assertEquals("AGM on Friday", shadowOf(notification).getContentText().toString());
        // The intent saved in the notification's PendingIntent is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushWhileLoggedInOpensItsTab() {
        Intent inbox = push(HomeActivity.class, "inbox");
        // An inbox push sends the badge update first, then the broadcast of its own type.
        assertEquals(List.of("updateBadgesnotification", "inboxnotification"), broadcasts);
        assertEquals(HomeActivity.class.getName(), inbox.getComponent().getClassName());
        // The position extra picks the home tab: in these checks inbox gives 3, event 2 and news
        // 5.
        assertEquals(3, inbox.getIntExtra("position", -1));
        assertEquals(2, push(HomeActivity.class, "event").getIntExtra("position", -1));
        // Index 3 is the second broadcast of the second push: the first push gave entries 0 and 1,
        // and the event push added its badge update at 2.
        assertEquals("eventnotification", broadcasts.get(3));
        assertEquals(5, push(HomeActivity.class, "news").getIntExtra("position", -1));
    }

    @Test
    public void pushWithNoTaskOrOfAnotherTypeStillNotifies() {
        Intent noTask = push(null, "inbox");
        // With no task, the tap goes to the password screen, still carrying the inbox position.
        assertEquals(LoginPasswordActivity.class.getName(), noTask.getComponent().getClassName());
        assertEquals(3, noTask.getIntExtra("position", -1));
        // The general type opens the splash screen rather than a home tab.
        assertEquals(SplashActivity.class.getName(), push(HomeActivity.class, "general").getComponent().getClassName());
    }

    @Test
    public void pushOverPreLoginScreenGoesThroughPasswordScreen() {
        register("A101", "9800000001", "secret1");
        // A pre-login screen on top sends the tap through the password screen, marked with isnoti
        // "Y".
        Intent tap = push(AccountProfileActivity.class, "event");
        assertEquals(LoginPasswordActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Y", tap.getStringExtra("isnoti"));
        assertEquals(2, tap.getIntExtra("position", -1));

        // The password screen started from the tap intent greets the registered member, and the
        // correct password passes position 2 on to HomeActivity.
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class, tap).setup().get();
        assertEquals("Hello!\nRajesh Kumar", text(login, R.id.welcomeTV));
        type(login, R.id.passwordED, "secret1");
        tap(login.findViewById(R.id.passNextBlockRL));
        assertEquals(2, next(login, HomeActivity.class).getIntent().getIntExtra("position", -1));
    }
}
