/*
 * Checks the "more" tab of the home screen for a registered member. It shows the member's name and
 * mobile, and opens Contact Us, whose back press finishes it. Logout asks for confirmation, then
 * returns to the landing screen and finishes home.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galsano.sdca.Activity.AccountProfileActivity;
import com.galsano.sdca.Activity.ContactUsActivity;
import com.galsano.sdca.Activity.HomeActivity;
import com.galsano.sdca.Activity.LoginPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The more tab with the member, contact us, and logout back to the landing screen. */
public class MoreTest extends PhoneTest {

    @Test
    public void moreTabShowsMemberContactAndLogsOut() {
        HomeActivity home = register("A101", "9800000001", "secret1");
        // Clicking the bottom navigation's more item swaps the fragment, and settle lets that run
        // before the tab's view is read.
        home.customBottomNavigationView.findViewById(R.id.action_more).performClick();
        settle();
        View tab = HomeTest.shown(home).getView();
        assertEquals("Rajesh Kumar", ((TextView) tab.findViewById(R.id.nameTV)).getText().toString());
        assertEquals("9800000001", ((TextView) tab.findViewById(R.id.mobileTV)).getText().toString());

        tap(tab.findViewById(R.id.ContactUsBlockLL));
        ContactUsActivity contact = next(home, ContactUsActivity.class);
        assertEquals("Contact Us", contact.getSupportActionBar().getTitle());
        contact.onBackPressed();
        assertTrue(contact.isFinishing());

        tap(tab.findViewById(R.id.LogoutBlockLL));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to logout?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After logout, the landing screen's login link still opens password login rather than
        // member detail. This shows the stored member survives logout.
        AccountProfileActivity landing = next(home, AccountProfileActivity.class);
        assertTrue(home.isFinishing());
        tap(landing.findViewById(R.id.loginTV));
        next(landing, LoginPasswordActivity.class);
    }
}
