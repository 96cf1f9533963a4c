/*
 * Tests of HomeActivity's events and inbox tabs, each opened through the position extra by tab.
 * rows waits until a tab's list is visible with a given number of rows, and flags reads which rows
 * show the new-entry marker. The inbox constants are message objects joined into inbox responses
 * with serverData, so a test can add messages between fetches and check which are marked new.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The events tab and the inbox tab, with their refetch on a push broadcast. */
public class ListTabsTest extends PhoneTest {

    /**
     * Messages 503 and 504 are the ones added later to test the new-entry flags; an empty PDFFILE
     * means no attachment.
     */
    static final String INBOX_503 = "{\"INBOXID\": \"503\", \"TITLE\": \"AGM Notice\", \"MESSAGE\": \"m\", \"MSGDATE\": \"12-12-2026\", \"PDFFILE\": \"\"}";
    static final String INBOX_504 = "{\"INBOXID\": \"504\", \"TITLE\": \"Fees\", \"MESSAGE\": \"f\", \"MSGDATE\": \"13-12-2026\", \"PDFFILE\": \"\"}";
    /**
     * This is the base inbox: message 501 has an attachment and 502 does not. The string holds two
     * objects without brackets, so more can be appended after a comma.
     */
    static final String INBOX = "{\"INBOXID\": \"501\", \"TITLE\": \"Dues Reminder\", \"MESSAGE\": \"d\", \"MSGDATE\": \"02-12-2026\", \"PDFFILE\": \"dues-dec.pdf\"},"
            + "{\"INBOXID\": \"502\", \"TITLE\": \"Welcome\", \"MESSAGE\": \"w\", \"MSGDATE\": \"06-12-2026\", \"PDFFILE\": \"\"}";

    /**
     * Builds HomeActivity with the position extra, where 2 opens Events and 3 opens Inbox.
     */
    static HomeActivity tab(int position) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("position", position)).setup().get();
        settle();
        return home;
    }

    /**
     * Waiting for both visibility and the count avoids reading the list while it is still hidden
     * or still holds an earlier response's rows.
     */
    static RecyclerView rows(HomeActivity home, int count) {
        RecyclerView list = HomeTest.shown(home).getView().findViewById(R.id.recyclerview);
        waitFor(count + " rows", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == count);
        return list;
    }

    /**
     * Gives one letter per row in screen order, with Y where newEntryFlage is visible: rows marked
     * visible, hidden, visible give "YNY".
     */
    static String flags(RecyclerView list) {
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            flags.append(list.getChildAt(i).findViewById(R.id.newEntryFlage).getVisibility() == View.VISIBLE ? "Y" : "N");
        }
        return flags.toString();
    }

    @Test
    public void eventsTabListsEventsWithImagesAndRefetchesOnPush() throws Exception {
        register("A101", "9800000001", "secret1");
        HomeActivity home = tab(2);
        RecyclerView events = rows(home, 2);
        View party = events.getChildAt(0);
        assertEquals("Christmas Party", ((TextView) party.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("24-12-2026", ((TextView) party.findViewById(R.id.timeTV)).getText().toString());
        ImageView image = party.findViewById(R.id.eventIV);
        // Picasso's own drawable shows the picture fetched from Config.IMGURLIMG; the placeholder or error would not be one.
        waitFor("the event image", () -> image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // A push broadcast makes the open tab fetch again, and the list is replaced by the single
        // new event.
        serverData("{\"events\": [{\"EVENTID\": \"703\", \"EVENTTITLE\": \"Quiz\", \"EVENTDESC\": \"q\", \"EVENTDATE\": \"01-02-2027\", \"EVENTIMAGE\": \"\"}]}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("eventnotification"));
        assertEquals("Quiz", ((TextView) rows(home, 1).getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void eventsTabShowsNoDataOrNoInternet() throws Exception {
        register("A101", "9800000001", "secret1");
        serverData("{\"events\": []}");
        View empty = HomeTest.shown(tab(2)).getView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.messageblock).getVisibility());
        // With no events, the message block shows the no_datafound image; offline, a reopened tab
        // shows no_internet instead.
        assertEquals(R.drawable.no_datafound, shadowOf(((ImageView) empty.findViewById(R.id.msgimgIV)).getDrawable()).getCreatedFromResId());
        offline();
        View offline = HomeTest.shown(tab(2)).getView();
        assertEquals(R.drawable.no_internet, shadowOf(((ImageView) offline.findViewById(R.id.msgimgIV)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inboxListsMessagesWithAttachmentLink() {
        register("A101", "9800000001", "secret1");
        HomeActivity home = tab(3);
        RecyclerView inbox = rows(home, 2);
        View reminder = inbox.getChildAt(0);
        assertEquals("Dues Reminder", ((TextView) reminder.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Your dues for December are pending.", ((TextView) reminder.findViewById(R.id.descTV)).getText().toString().trim());
        assertEquals("02-12-2026", ((TextView) reminder.findViewById(R.id.timeTV)).getText().toString());
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.viewattechBlock).getVisibility());
        assertEquals(View.GONE, inbox.getChildAt(1).findViewById(R.id.viewattechBlock).getVisibility());
        // Messages present at the first load are not marked new.
        assertEquals("NN", flags(inbox));

        reminder.findViewById(R.id.viewattechBlock).performClick();
        Intent pdf = shadowOf(home).getNextStartedActivity();
        // The attachment's file name is appended to the inbox PDF path, and the intent asks
        // another app to open it as application/pdf.
        assertEquals("https://www.portal.example/member_json/images/Inbox/PDF/dues-dec.pdf", pdf.getData().toString());
        assertEquals("application/pdf", pdf.getType());

        // A phone with no app for PDF files
        shadowOf(app).checkActivities(true);
        reminder.findViewById(R.id.viewattechBlock).performClick();
        assertEquals("No app found to open PDF", toast());
    }

    @Test
    public void tabsShowNoInternetWhenServerIsDown() throws Exception {
        register("A101", "9800000001", "secret1");
        serverData("{\"down\": [\"getinboxmessage\", \"getevents\"]}");
        // Inbox first, then events; each position opens a fresh HomeActivity against the same
        // failing server.
        for (int position : new int[]{3, 2}) {
            View down = HomeTest.shown(tab(position)).getView();
            waitFor("the message block", () -> down.findViewById(R.id.messageblock).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, down.findViewById(R.id.loader).getVisibility());
            assertEquals(R.drawable.no_internet, shadowOf(((ImageView) down.findViewById(R.id.msgimgIV)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void inboxNewFlagsStayRightAcrossRefreshesAndReopening() throws Exception {
        register("A101", "9800000001", "secret1");
        HomeActivity home = tab(3);
        rows(home, 2);
        serverData("{\"inbox\": [" + INBOX + "," + INBOX_503 + "]}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("inboxnotification"));
        // Only 503, new since the last fetch, is flagged. Refetching the same data clears the
        // flag, giving NNN.
        assertEquals("NNY", flags(rows(home, 3)));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("inboxnotification"));
        settle();
        assertEquals("NNN", flags(rows(home, 3)));

        // A newly built activity still knows messages 501 to 503, so only 504 is flagged.
        serverData("{\"inbox\": [" + INBOX + "," + INBOX_503 + "," + INBOX_504 + "]}");
        assertEquals("NNNY", flags(rows(tab(3), 4)));
    }
}
