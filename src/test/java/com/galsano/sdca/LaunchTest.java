/*
 * Tests of the launch flow. SplashActivity asks for phone-state and storage permissions and, once
 * they are granted, finishes and opens AccountProfileActivity, which compares the app's version
 * with the server's. A differing server version brings up the update prompt, and with no
 * connection the landing screen shows the no-internet dialog right after setup.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galsano.sdca.Activity.AccountProfileActivity;
import com.galsano.sdca.Activity.SplashActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The launcher asks for the permissions and opens the landing screen, which checks the version. */
public class LaunchTest extends PhoneTest {

    @Test
    public void launcherAsksPermissionsThenLandingChecksVersion() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // The permissions are granted on the shadow, and the result is delivered by hand with
        // request code 1, where 0 means PERMISSION_GRANTED for each.
        grantPermissions();
        splash.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertTrue(splash.isFinishing());

        AccountProfileActivity landing = next(splash, AccountProfileActivity.class);
        assertEquals("Login", text(landing, R.id.loginTV));
        settle();
        // No dialog after settling means the server reported the same version.
        assertNull("the server has the app's version", ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherServerVersionBringsUpdatePrompt() throws Exception {
        serverData("{\"versionname\": {\"0\": \"1.1.0\"}}");
        Robolectric.buildActivity(AccountProfileActivity.class).setup();
        settle();
        assertEquals("New Update Available", dialogTitle());
    }

    @Test
    public void offlineLandingSaysNoInternet() {
        offline();
        Robolectric.buildActivity(AccountProfileActivity.class).setup();
        assertEquals("No Internet Connection", dialogTitle());
    }
}
