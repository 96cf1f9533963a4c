package com.galsano.sdca;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.galsano.sdca.Activity.AccountProfileActivity;
import com.galsano.sdca.Activity.HomeActivity;
import com.galsano.sdca.Activity.LoginMemberDetailActivity;
import com.galsano.sdca.Activity.LoginPasswordActivity;
import com.galsano.sdca.Activity.OtpActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone for the tests, tall enough to show every row of a list: the system's part (providers, permissions, running the app's tasks and
 * screens) and a fresh club server for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class PhoneTest {

    protected Application app;

    @Before
    public void startPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // On a phone the system creates the manifest's providers before the app runs.
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.galsano.sdca.firebaseinitprovider");
        }
        serverData("");
    }

    /** Registers a member from the landing screen as a new user does, and returns the home screen. */
    protected HomeActivity register(String memno, String mobile, String password) {
        grantPermissions();
        AccountProfileActivity landing = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        tap(landing.findViewById(R.id.loginTV));
        LoginMemberDetailActivity detail = next(landing, LoginMemberDetailActivity.class);
        type(detail, R.id.memnoED, memno);
        type(detail, R.id.mobileED, mobile);
        tap(detail.findViewById(R.id.nextBlockRL));
        LoginPasswordActivity setPassword = next(detail, LoginPasswordActivity.class);
        type(setPassword, R.id.setpasswordED, password);
        type(setPassword, R.id.setrepasswordED, password);
        tap(setPassword.findViewById(R.id.setPassNextBlockRL));
        OtpActivity otp = next(setPassword, OtpActivity.class);
        type(otp, R.id.otpED, otp.getIntent().getStringExtra("otp"));
        tap(otp.findViewById(R.id.verifyBlockRL));
        return next(otp, HomeActivity.class);
    }

    /** Posts a form to a page as a WebView would, and returns the status and the page. */
    protected static String postPage(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        try (java.io.InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Puts the club server's data back as loaded, with the given top-level keys replaced. */
    protected static void serverData(String json) throws Exception {
        if (!postPage("https://www.club.example/__reset", json).startsWith("200 ")) fail("club server did not reset");
    }

    /** The user granting what SplashActivity asks for. */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Takes the phone off every network. */
    protected void offline() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Runs the main thread until the condition holds, while the app's tasks talk to the server. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every task the app has started finish, with what their results start in turn. */
    protected static void settle() {
        for (int round = 0; round < 4; round++) {
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            waitFor("the app's tasks", () -> drained.getCount() == 0);
        }
    }

    /** Waits for the activity to start another screen, starts that screen and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but " + started[0].getComponent().getClassName() + " started");
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A tap, after the one-second guard that the screens keep against double taps. */
    protected static void tap(View view) {
        android.os.SystemClock.sleep(1100);
        if (!view.performClick()) fail("nothing handles the tap on " + view);
    }

    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** The title of the alert dialog on screen, or null when none shows. */
    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title != null ? title.getText().toString() : shadowOf((android.app.AlertDialog) dialog).getTitle().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String pref(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }
}
