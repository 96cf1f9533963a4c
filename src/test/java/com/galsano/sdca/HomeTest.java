/*
 * Robolectric tests of the home screen, with PostingWebView registered as the WebView shadow so
 * the payment page's POST can be read back. Most tests start by registering a member through
 * PhoneTest's register, then drive views directly, using settle and waitFor to let background
 * loads finish before asserting. serverData is called before the action whose requests it should
 * answer. The static helpers shown and homeView are reused by ListTabsTest to reach the fragment
 * in the activity's container.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.AmenitiesActivity;
import com.galsano.sdca.Activity.EventsFragment;
import com.galsano.sdca.Activity.HomeActivity;
import com.galsano.sdca.Activity.HomeFragment;
import com.galsano.sdca.Activity.InboxFragment;
import com.galsano.sdca.Activity.MoreFragment;
import com.galsano.sdca.Activity.NewsListActivity;
import com.galsano.sdca.Activity.PaymentWebViewActivity;
import com.galsano.sdca.Activity.ProfileFragment;
import com.galsano.sdca.BottomNavigation.BottomNavigationMenuView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The home shell, the home tab, adding an email, paying dues, amenities. */
@Config(shadows = PostingWebView.class)
public class HomeTest extends PhoneTest {

    /**
     * Returns the fragment currently placed in the activity's container_body, or null before any
     * is added.
     */
    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * HomeFragment's own layout also has a container_body. Searching from the fragment's view
     * finds that one, which turns visible only once the totals are on screen, so callers can read
     * the tab's fields straight after.
     */
    static View homeView(HomeActivity home) {
        waitFor("the home tab's totals", () -> shown(home) instanceof HomeFragment
                && shown(home).getView().findViewById(R.id.container_body).getVisibility() == View.VISIBLE);
        return shown(home).getView();
    }

    @Test
    public void homeShellShowsTabsBadgesAndSwapsFragments() {
        HomeActivity home = register("A101", "9800000001", "secret1");
        settle();
        // The bar's first child is the app's BottomNavigationMenuView, which has one child per
        // menu item.
        BottomNavigationMenuView bar = (BottomNavigationMenuView) home.customBottomNavigationView.getChildAt(0);
        assertEquals(5, bar.getChildCount());
        // Icons are expected at 28dp converted to pixels for the test display: at density 1.0 that
        // is 28, at 2.0 it is 56.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, home.getResources().getDisplayMetrics());
        String[] titles = {"Home", "Profile", "Events", "Inbox", "More"};
        for (int i = 0; i < 5; i++) {
            View item = bar.getChildAt(i);
            assertEquals(px, item.findViewById(R.id.icon).getLayoutParams().height);
            TextView label = item.findViewById(R.id.largeLabel);
            assertEquals(titles[i], label.getText().toString());
            assertEquals(ResourcesCompat.getFont(home, R.font.montserrat_light), label.getTypeface());
        }
        // The server counts 2 events and 2 inbox messages not fetched yet: each tab gets its dot,
        // once however often the counts come.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("updateBadgesnotification"));
        settle();
        assertEquals(3, home.itemViewEvent.getChildCount());
        assertEquals(3, home.itemViewInbox.getChildCount());
        // With unread news, the toolbar shows the badged news action and hides the plain one.
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_news_bagdes).isVisible());
        assertFalse(menu.findItem(R.id.action_news).isVisible());

        // Home is already shown, so the loop starts on Profile and ends back on Home. fragments[i]
        // is the fragment expected after clicking ids[i].
        Class<?>[] fragments = {ProfileFragment.class, EventsFragment.class, InboxFragment.class, MoreFragment.class, HomeFragment.class};
        int[] ids = {R.id.action_profile, R.id.action_events, R.id.action_mail, R.id.action_more, R.id.action_home};
        for (int i = 0; i < ids.length; i++) {
            home.customBottomNavigationView.findViewById(ids[i]).performClick();
            settle();
            assertEquals(fragments[i], shown(home).getClass());
        }
        // This is called directly with the badged item, as a toolbar tap would call it, and it
        // must start NewsListActivity.
        home.onOptionsItemSelected(menu.findItem(R.id.action_news_bagdes));
        next(home, NewsListActivity.class);

        // Pressing back on the home shell asks before leaving; the positive button finishes the
        // activity.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the app to close", home::isFinishing);
    }

    @Test
    public void positionExtraPicksTheTab() {
        register("A101", "9800000001", "secret1");
        // The position extra picks the starting tab and checks its bar item: 2 is Events and 3 is
        // Inbox.
        HomeActivity events = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("position", 2)).setup().get();
        settle();
        assertTrue(shown(events) instanceof EventsFragment);
        assertTrue(events.customBottomNavigationView.getMenu().findItem(R.id.action_events).isChecked());
        HomeActivity inbox = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("position", 3)).setup().get();
        settle();
        assertTrue(shown(inbox) instanceof InboxFragment);
        // Position 5 has no tab: it starts NewsListActivity while the home tab stays in the
        // container.
        HomeActivity news = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("position", 5)).setup().get();
        next(news, NewsListActivity.class);
        assertTrue(shown(news) instanceof HomeFragment);
    }

    @Test
    public void homeTabShowsTotalsInRupeesAndNews() {
        HomeActivity home = register("A101", "9800000001", "secret1");
        View tab = homeView(home);
        assertEquals("Rajesh Kumar", ((TextView) tab.findViewById(R.id.membernameTV)).getText().toString());
        assertEquals("A101", ((TextView) tab.findViewById(R.id.membernnoTV)).getText().toString());
        assertEquals("Last logged on 01-12-2026 09:30 AM", ((TextView) tab.findViewById(R.id.lastdateTV)).getText().toString());
        assertEquals("Last due summary as on 15-04-2026", ((TextView) tab.findViewById(R.id.lastduesummtitleTV)).getText().toString());
        // Totals are shown as rupees with thousands separators and two decimals, such as
        // ₹12,500.00.
        assertEquals("₹12,500.00", ((TextView) tab.findViewById(R.id.amountpaidTV)).getText().toString());
        assertEquals("₹4,500.00", ((TextView) tab.findViewById(R.id.outstandingTV)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.outstandingBlockLL).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.paybuttonblock).getVisibility());
        // The two news rows come from the server's data for this member.
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.newsRecycleView)).getAdapter().getItemCount());
        // The version name is saved under VersionName in the main preferences only after a further
        // settle.
        settle();
        assertEquals("1.0.9", pref("main", "VersionName"));
    }

    @Test
    public void memberWithoutDuesSeesServerMessageAndNoPayButton() {
        // This member has no outstanding dues. The server's status message replaces the amount
        // block, and neither the pay button nor the email prompt is shown.
        HomeActivity home = register("B202", "9800000003", "meera9");
        View tab = homeView(home);
        assertEquals(View.GONE, tab.findViewById(R.id.outstandingBlockLL).getVisibility());
        assertEquals("No dues are outstanding. Thank you.", ((TextView) tab.findViewById(R.id.osstatusmessageTV)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.paybuttonblock).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.emailRootBlockLL).getVisibility());
    }

    @Test
    public void addEmailSendsVerificationLink() {
        HomeActivity home = register("A101", "9800000001", "secret1");
        View tab = homeView(home);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emailRootBlockLL).getVisibility());
        // With the email field empty, tapping add only shows a toast.
        tap(tab.findViewById(R.id.addTV));
        assertEquals("Please enter email", toast());
        ((TextView) tab.findViewById(R.id.emailED)).setText("rajesh@mail.example");
        tap(tab.findViewById(R.id.addTV));
        settle();
        // Once the request completes, the title names the address and the entry block hides.
        assertEquals("Verification link sent to rajesh@mail.example Please verify your email.",
                ((TextView) tab.findViewById(R.id.emailTitleTV)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.addEmailBlockLL).getVisibility());
    }

    @Test
    public void payWarnsOfUnverifiedEmailThenPostsToPaymentPage() throws Exception {
        HomeActivity home = register("A101", "9800000001", "secret1");
        View tab = homeView(home);
        // This member's email is unverified, so paying first warns about e-receipts; the positive
        // button goes on to the payment page.
        tap(tab.findViewById(R.id.payTV));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().startsWith("For E-Receipt"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PaymentWebViewActivity payment = next(home, PaymentWebViewActivity.class);

        PostingWebView web = (PostingWebView) shadowOf((android.webkit.WebView) payment.findViewById(R.id.webView));
        // The shadow records the URL and body of the WebView's POST. The amount is the outstanding
        // 4,500 with two decimals, sent alongside the web entry and member codes.
        assertEquals("https://www.members-portal.example/member_json_v8/payment/disclaimer.php", web.postedUrl);
        assertEquals("webentryno=W5001&amount=4500.00&device_type=0&memcode=M1001", web.postedData);
        // The same request is made against the test server, whose page must answer 200 and call
        // ok.performClick().
        String page = postPage(web.postedUrl, web.postedData);
        assertTrue(page, page.startsWith("200 ") && page.contains("ok.performClick()"));

        // The page's button calls the "ok" interface, as the WebView would.
        Object ok = web.getJavascriptInterface("ok");
        // The test does not know the interface object's class, so it finds the method and makes it
        // accessible by reflection.
        java.lang.reflect.Method performClick = ok.getClass().getMethod("performClick");
        performClick.setAccessible(true);
        performClick.invoke(ok);
        Intent back = shadowOf(payment).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TASK starts HomeActivity in a fresh task, leaving no payment screen to go back to.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void amenitiesListEachCategoryWithItsOwnSessions() throws Exception {
        HomeActivity home = register("A101", "9800000001", "secret1");
        View tab = homeView(home);
        // The games tile opens AmenitiesActivity titled Games, which loads its list from the
        // server.
        tap(tab.findViewById(R.id.gamesClickLL));
        AmenitiesActivity games = next(home, AmenitiesActivity.class);
        assertEquals("Games", games.getSupportActionBar().getTitle());
        settle();
        RecyclerView list = games.findViewById(R.id.recyclerview);
        waitFor("the amenity rows", () -> list.getChildCount() == 2);
        View tennis = list.getChildAt(0);
        assertEquals("Tennis Court", ((TextView) tennis.findViewById(R.id.nameTV)).getText().toString());
        assertEquals("Member Fees : 200", ((TextView) tennis.findViewById(R.id.memberfeesTV)).getText().toString());
        assertEquals("Non Member Fees : 500", ((TextView) tennis.findViewById(R.id.nonmemberfeesTV)).getText().toString());
        ViewGroup sessions = tennis.findViewById(R.id.sessionLL);
        // AmenityAdapter filters sessions by aid, so the first amenity shows two lines and the
        // second shows one.
        assertEquals(2, sessions.getChildCount());
        assertEquals("Morning : 6 AM - 9 AM", ((TextView) sessions.getChildAt(0)).getText().toString());
        assertEquals(1, ((ViewGroup) list.getChildAt(1).findViewById(R.id.sessionLL)).getChildCount());

        // An empty amenities array leaves the list visible with no rows, rather than showing the
        // message block.
        serverData("{\"amenities\": []}");
        tap(tab.findViewById(R.id.institutionClickLL));
        AmenitiesActivity none = next(home, AmenitiesActivity.class);
        settle();
        RecyclerView empty = none.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, empty.getChildCount());

        // With getamenities down, the message block shows and the loader hides.
        serverData("{\"down\": [\"getamenities\"]}");
        tap(tab.findViewById(R.id.recreationClickLL));
        AmenitiesActivity down = next(home, AmenitiesActivity.class);
        settle();
        assertEquals(View.VISIBLE, down.findViewById(R.id.messageblock).getVisibility());
        assertEquals(View.GONE, down.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void homeTabTellsWhenTheServerIsDown() throws Exception {
        HomeActivity home = register("A101", "9800000001", "secret1");
        View tab = homeView(home);
        // From here on, both the email verification request and the home totals request fail.
        serverData("{\"down\": [\"verify_email\", \"get_tot_payment_home\"]}");
        ((TextView) tab.findViewById(R.id.emailED)).setText("rajesh@mail.example");
        tap(tab.findViewById(R.id.addTV));
        settle();
        assertEquals("No Internet Connection", dialogTitle());
        // The failed email request shows the no-internet dialog, yet leaves the tab's content
        // shown and its progress block hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.container_body).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.progressblock).getVisibility());

        // A fresh HomeActivity loads the totals again; with that request failing, the tab shows
        // its message block instead.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        settle();
        View down = shown(again).getView();
        waitFor("the message block", () -> down.findViewById(R.id.messageblock).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, down.findViewById(R.id.progressblock).getVisibility());
    }
}
