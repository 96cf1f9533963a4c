/*
 * Drives the member sign-in screens end to end under Robolectric, using PhoneTest's tap, type,
 * settle and next helpers against a club server that PhoneTest resets before each test. Each step
 * taps a button after the one-second double-tap guard. It then reads the latest toast, lets the
 * app's background tasks finish with settle, or asserts which activity was started and builds that
 * activity from the started intent. Tests that need a stored member first call register, which
 * walks the landing, member-detail, set-password and OTP screens and leaves the member in the
 * "main" preferences. Server failures are produced by serverData with a "down" list of request
 * names.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galsano.sdca.Activity.AccountProfileActivity;
import com.galsano.sdca.Activity.HomeActivity;
import com.galsano.sdca.Activity.LoginMemberDetailActivity;
import com.galsano.sdca.Activity.LoginPasswordActivity;
import com.galsano.sdca.Activity.OtpActivity;
import com.galsano.sdca.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Login routing, member check, registration with OTP, password login, forgot password. */
public class LoginTest extends PhoneTest {

    @Test
    public void freshInstallLoginOpensMemberDetail() {
        // No member is stored on a fresh install, so the landing screen's login link must lead to
        // the member-detail screen. After register, the same link leads to password login instead.
        AccountProfileActivity landing = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        tap(landing.findViewById(R.id.loginTV));
        next(landing, LoginMemberDetailActivity.class);
    }

    @Test
    public void memberCheckChecksFieldsAndServerAnswer() {
        LoginMemberDetailActivity detail = Robolectric.buildActivity(LoginMemberDetailActivity.class).setup().get();
        // With both fields empty, the mobile number is checked first, so its toast comes first.
        // The membership-number toast appears only once a mobile number is typed.
        tap(detail.findViewById(R.id.nextBlockRL));
        assertEquals("Please enter register mobile no", toast());
        type(detail, R.id.mobileED, "9800000001");
        tap(detail.findViewById(R.id.nextBlockRL));
        assertEquals("Please enter membership no", toast());

        type(detail, R.id.memnoED, "A101");
        // Membership number A101 is paired with a mobile the server does not match. settle lets
        // the check request finish so that its toast is the latest one, and no screen may have
        // started.
        type(detail, R.id.mobileED, "9899999999");
        tap(detail.findViewById(R.id.nextBlockRL));
        settle();
        assertEquals("Membership no and mobile no do not match our records.", toast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The same membership number with the matching mobile 9800000001 passes. The password
        // screen opens in set-password mode and receives the server's member id "1" as the "mid"
        // extra.
        type(detail, R.id.mobileED, "9800000001");
        tap(detail.findViewById(R.id.nextBlockRL));
        LoginPasswordActivity setPassword = next(detail, LoginPasswordActivity.class);
        assertEquals("Setup new password", text(setPassword, R.id.welcomeTV));
        assertEquals("1", setPassword.getIntent().getStringExtra("mid"));
    }

    @Test
    public void registrationWithOtpSavesTheMemberAndOpensHome() {
        // After the full first-time flow, the stored values fall into three groups. Some come from
        // the server for A101: tran_id 11, the name, mid 1, is_main Y, memcode M1001 and the login
        // time. Others echo what was typed: memno, both mobiles and the password. The logout flag
        // is kept apart, in a separate "login" preferences file.
        HomeActivity home = register("A101", "9800000001", "secret1");
        assertEquals("11", pref("main", "tran_id"));
        assertEquals("Rajesh Kumar", pref("main", "tran_name"));
        assertEquals("A101", pref("main", "memno"));
        assertEquals("9800000001", pref("main", "mobile"));
        assertEquals("9800000001", pref("main", "regmobile"));
        assertEquals("1", pref("main", "mid"));
        assertEquals("Y", pref("main", "is_main"));
        assertEquals("M1001", pref("main", "memcode"));
        assertEquals("secret1", pref("main", "password"));
        assertEquals("01-12-2026 09:30 AM", pref("main", "last_logedin_date"));
        assertEquals("N", pref("login", "islogout"));
        // Home must have attached at least one fragment, which shows that its first tab was set
        // up.
        assertTrue(home.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void registrationRefusesUnequalPasswordsAndWrongOtp() {
        grantPermissions();
        // The set-password screen is built directly with the extras a registration carries, so no
        // member check has to run first.
        LoginPasswordActivity setPassword = Robolectric.buildActivity(LoginPasswordActivity.class,
                new android.content.Intent().putExtra("setPassFlage", "Y").putExtra("isforgot", "N").putExtra("mid", "1")
                        .putExtra("memno", "A101").putExtra("mobile", "9800000001").putExtra("regmobile", "9800000001"))
                .setup().get();
        type(setPassword, R.id.setpasswordED, "secret1");
        type(setPassword, R.id.setrepasswordED, "secret2");
        tap(setPassword.findViewById(R.id.setPassNextBlockRL));
        assertEquals("Password and Re-Password should be same.", toast());
        // settle runs any background work the tap started, so the following null check really
        // proves that no screen was opened.
        settle();
        assertNull(shadowOf(setPassword).getNextStartedActivity());

        type(setPassword, R.id.setrepasswordED, "secret1");
        tap(setPassword.findViewById(R.id.setPassNextBlockRL));
        OtpActivity otp = next(setPassword, OtpActivity.class);
        String sent = otp.getIntent().getStringExtra("otp");
        // The wrong code is derived from the sent one so that it always differs. If the OTP extra
        // is "000000", the test types "111111"; for any other code, such as "482913", it types
        // "000000".
        type(otp, R.id.otpED, sent.equals("000000") ? "111111" : "000000");
        tap(otp.findViewById(R.id.verifyBlockRL));
        assertEquals("Invalid OTP.", toast());
        settle();
        assertNull(shadowOf(otp).getNextStartedActivity());
        // A rejected OTP must not save the member, so tran_id stays absent from "main".
        assertNull(pref("main", "tran_id"));
    }

    @Test
    public void storedMemberLogsInWithPassword() {
        register("A101", "9800000001", "secret1");
        // The stored serial number is read whether or not the phone-state permission is granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // With a member stored, the landing screen goes straight to password login. The screen
        // greets the member by the stored name and shows the stored mobile number.
        AccountProfileActivity landing = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        tap(landing.findViewById(R.id.loginTV));
        LoginPasswordActivity login = next(landing, LoginPasswordActivity.class);
        assertEquals("Hello!\nRajesh Kumar", text(login, R.id.welcomeTV));
        assertEquals("9800000001", text(login, R.id.mobilenoED));

        // A wrong password gives a toast and opens nothing. settle makes sure no delayed start
        // follows.
        type(login, R.id.passwordED, "wrong");
        tap(login.findViewById(R.id.passNextBlockRL));
        assertEquals("Invalid Password.", toast());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // The right password opens home and stores the login photo name, A101.jpg for member A101.
        type(login, R.id.passwordED, "secret1");
        tap(login.findViewById(R.id.passNextBlockRL));
        next(login, HomeActivity.class);
        assertEquals("A101.jpg", pref("main", "loginphoto"));
    }

    @Test
    public void serverDownTellsTheUserAndGivesTheButtonBack() throws Exception {
        register("A101", "9800000001", "secret1");
        // The server is reset with three requests listed under "down". Each of the three screens
        // below must then show the No Internet Connection dialog and make its button visible
        // again, so the user can retry.
        serverData("{\"down\": [\"check_member_mobile\", \"checkserialno\", \"send_otp\"]}");
        LoginMemberDetailActivity detail = Robolectric.buildActivity(LoginMemberDetailActivity.class).setup().get();
        type(detail, R.id.memnoED, "A101");
        type(detail, R.id.mobileED, "9800000001");
        tap(detail.findViewById(R.id.nextBlockRL));
        settle();
        assertEquals("No Internet Connection", dialogTitle());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nextBTN).getVisibility());
        // dialogTitle reads only a dialog that is still showing. Dismissing this one ensures the
        // next title check sees a newly shown dialog.
        ShadowDialog.getLatestDialog().dismiss();

        AccountProfileActivity landing = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        tap(landing.findViewById(R.id.loginTV));
        LoginPasswordActivity login = next(landing, LoginPasswordActivity.class);
        type(login, R.id.passwordED, "secret1");
        tap(login.findViewById(R.id.passNextBlockRL));
        settle();
        assertEquals("No Internet Connection", dialogTitle());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginBTN).getVisibility());
        // The password screen must also hide its progress bar again after the failed request.
        assertEquals(View.GONE, login.findViewById(R.id.progressBarPass).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // The set-password screen uses the same registration extras as
        // registrationRefusesUnequalPasswordsAndWrongOtp.
        LoginPasswordActivity setPassword = Robolectric.buildActivity(LoginPasswordActivity.class,
                new android.content.Intent().putExtra("setPassFlage", "Y").putExtra("isforgot", "N").putExtra("mid", "1")
                        .putExtra("memno", "A101").putExtra("mobile", "9800000001").putExtra("regmobile", "9800000001"))
                .setup().get();
        type(setPassword, R.id.setpasswordED, "secret1");
        type(setPassword, R.id.setrepasswordED, "secret1");
        tap(setPassword.findViewById(R.id.setPassNextBlockRL));
        settle();
        assertEquals("No Internet Connection", dialogTitle());
        assertEquals(View.VISIBLE, setPassword.findViewById(R.id.setPassNextBTN).getVisibility());
        assertEquals(View.GONE, setPassword.findViewById(R.id.progressBarNewPass).getVisibility());
    }

    @Test
    public void serialMismatchAlertClearsTheMemberAndRestarts() {
        grantPermissions();
        // Meera registered with an older app that stored her device's serial number.
        for (String[] kv : new String[][]{{"tran_id", "21"}, {"tran_name", "Meera Shah"}, {"memno", "B202"},
                {"mobile", "9800000003"}, {"mid", "2"}, {"is_main", "Y"}, {"memcode", "M1002"}, {"password", "meera123"}}) {
            // The member's keys are committed one by one before the landing screen is built, so it
            // finds a stored member. regmobile and the other values that registration writes are
            // not set here.
            app.getSharedPreferences("main", 0).edit().putString(kv[0], kv[1]).commit();
        }
        AccountProfileActivity landing = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        tap(landing.findViewById(R.id.loginTV));
        LoginPasswordActivity login = next(landing, LoginPasswordActivity.class);
        type(login, R.id.passwordED, "meera123");
        tap(login.findViewById(R.id.passNextBlockRL));
        settle();
        // The latest dialog is the re-register alert. It is cast to the AppCompat AlertDialog so
        // that its message view can be read.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("It is necessary to re-register your application for android version above 9.0.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The sleep passes the one-second double-tap guard, as tap does, before the OK button is
        // pressed.
        SystemClock.sleep(1100);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The preferences are cleared in the background, so the test polls until tran_id is gone.
        // The next started screen must then be SplashActivity.
        waitFor("the preferences to clear", () -> pref("main", "tran_id") == null);
        next(login, SplashActivity.class);
    }

    @Test
    public void forgotPasswordSetsNewPasswordThroughOtp() {
        register("A101", "9800000001", "secret1");
        AccountProfileActivity landing = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        tap(landing.findViewById(R.id.loginTV));
        LoginPasswordActivity login = next(landing, LoginPasswordActivity.class);
        // For a stored member, the forgot-password link opens the OTP screen directly, with
        // isforgot "Y". The test types the code carried in that screen's own intent.
        tap(login.findViewById(R.id.forgotpasswordTV));
        OtpActivity otp = next(login, OtpActivity.class);
        assertEquals("Y", otp.getIntent().getStringExtra("isforgot"));
        type(otp, R.id.otpED, otp.getIntent().getStringExtra("otp"));
        tap(otp.findViewById(R.id.verifyBlockRL));
        // A verified reset OTP leads back to the password screen in set-password mode, where the
        // new password is entered twice.
        LoginPasswordActivity newPassword = next(otp, LoginPasswordActivity.class);
        assertEquals("Setup new password", text(newPassword, R.id.welcomeTV));
        type(newPassword, R.id.setpasswordED, "newpass9");
        type(newPassword, R.id.setrepasswordED, "newpass9");
        tap(newPassword.findViewById(R.id.setPassNextBlockRL));
        next(newPassword, HomeActivity.class);

        // Logging in again from a fresh landing screen with "newpass9" proves that the reset
        // replaced the password "secret1" that was stored at registration.
        AccountProfileActivity again = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        tap(again.findViewById(R.id.loginTV));
        LoginPasswordActivity relogin = next(again, LoginPasswordActivity.class);
        type(relogin, R.id.passwordED, "newpass9");
        tap(relogin.findViewById(R.id.passNextBlockRL));
        next(relogin, HomeActivity.class);
    }
}
