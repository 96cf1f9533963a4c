/*
 * Drives the profile tab of HomeActivity under Robolectric. profile() opens the tab through the
 * bottom navigation and waits for the member block, and text() reads a TextView from the returned
 * view. Each test starts from register() with a member number, a mobile and a password, and the
 * expected texts follow from that member's data. The tests cover the member fields, the family
 * list, switching between the two tabs, and removing the email behind a confirm dialog. They also
 * cover what the tab shows once serverData marks the endpoints as down, and a fresh HomeActivity
 * built afterwards shows what a new load reads back.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.HomeActivity;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The profile tab with the member's details, the family tab, and removing the email. */
public class ProfileTest extends PhoneTest {

    static View profile(HomeActivity home) {
        home.customBottomNavigationView.findViewById(R.id.action_profile).performClick();
        settle();
        View tab = HomeTest.shown(home).getView();
        // Polls until the member block is visible, since its views may not hold the data yet right
        // after settle(); a load that never shows the block keeps this waiting, which is why the
        // last test opens the tab by hand.
        waitFor("the member details", () -> tab.findViewById(R.id.contentbodyMember).getVisibility() == View.VISIBLE);
        return tab;
    }

    static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void primaryMemberSeesDetailsAndFamily() {
        View tab = profile(register("A101", "9800000001", "secret1"));
        assertEquals("Primary Member", text(tab, R.id.membertypeTV));
        assertEquals("Rajesh Kumar|A101|12 Lake View Road, Pune|9800000001|-|Life Member|Male|12-05-1975",
                String.join("|", text(tab, R.id.memnameTV), text(tab, R.id.memnoTV), text(tab, R.id.addressTV),
                        text(tab, R.id.mobileTV), text(tab, R.id.emailTV), text(tab, R.id.categorynameTV),
                        text(tab, R.id.genderTV), text(tab, R.id.birthdateTV)));
        // Age is whole years from the birth date to today, so it is computed rather than fixed:
        // the day before a 12 May birthday it is one less than the difference of the years.
        assertEquals(Period.between(LocalDate.of(1975, 5, 12), LocalDate.now()).getYears() + " Years", text(tab, R.id.ageTV));
        // The icon stays hidden for this member, whose email shows as "-"; the third test's
        // member, who has an email, gets it.
        assertEquals(View.GONE, tab.findViewById(R.id.removeemailIV).getVisibility());

        tap(tab.findViewById(R.id.familytab));
        settle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.contentbodyFamily).getVisibility());
        RecyclerView family = tab.findViewById(R.id.recyclerview);
        // The list is filled after the tap, so this waits for exactly two rows: the spouse first,
        // then a row whose age shows "-".
        waitFor("the family rows", () -> family.getChildCount() == 2);
        View spouse = family.getChildAt(0);
        assertEquals("Sunita Kumar|Spouse|Female|03-09-1978|" + Period.between(LocalDate.of(1978, 9, 3), LocalDate.now()).getYears() + " Years",
                String.join("|", text(spouse, R.id.nameTV), text(spouse, R.id.relationTV), text(spouse, R.id.genderTV),
                        text(spouse, R.id.birthdateTV), text(spouse, R.id.ageTV)));
        assertEquals("-", text(family.getChildAt(1), R.id.ageTV));

        // The checks follow this tap with no settle(), so switching back must take effect within
        // the click itself.
        tap(tab.findViewById(R.id.membertab));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.contentbodyMember).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.contentbodyFamily).getVisibility());
    }

    @Test
    public void secondaryMemberIsLabelledSo() {
        View tab = profile(register("A101", "9800000002", "sunita1"));
        assertEquals("Secondary Member", text(tab, R.id.membertypeTV));
        assertEquals(View.GONE, tab.findViewById(R.id.removeemailIV).getVisibility());
    }

    @Test
    public void primaryMemberRemovesEmailAndServerKeepsIt() {
        HomeActivity home = register("B202", "9800000003", "meera9");
        View tab = profile(home);
        assertEquals("meera@mail.example", text(tab, R.id.emailTV));
        tap(tab.findViewById(R.id.removeemailIV));
        // The confirm dialog is the latest one Robolectric recorded; pressing its positive button
        // sends the removal, after which a toast reports success and the field falls back to "-".
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Email", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Email removed successfully.", toast());
        assertEquals("-", text(tab, R.id.emailTV));

        // A new HomeActivity loads the profile again, and "-" there shows the removal is read back
        // from the server side rather than only changed on the open screen.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        assertEquals("-", text(profile(again), R.id.emailTV));
    }

    @Test
    public void serverDownShowsTheMessageBlockOrTellsTheUser() throws Exception {
        View tab = profile(register("B202", "9800000003", "meera9"));
        // From here on the three named calls fail, acting on a tab that already shows the email.
        serverData("{\"down\": [\"removeemail\", \"family_detail\", \"membership_detail\"]}");
        tap(tab.findViewById(R.id.removeemailIV));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A failed removal shows the connection dialog and leaves the member block visible, the
        // loader hidden and the old email in place.
        assertEquals("No Internet Connection", dialogTitle());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.contentbodyMember).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.loader).getVisibility());
        assertEquals("meera@mail.example", text(tab, R.id.emailTV));

        tap(tab.findViewById(R.id.familytab));
        settle();
        // A failed family load swaps the list's container for the message block.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.messageblock).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.container_body).getVisibility());

        // profile() cannot be used here, because it waits for the member block, which a failed
        // details load never shows; the view is polled for the message block instead.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        again.customBottomNavigationView.findViewById(R.id.action_profile).performClick();
        settle();
        View details = HomeTest.shown(again).getView();
        waitFor("the message block", () -> details.findViewById(R.id.messageblock).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.container_body).getVisibility());
    }
}
