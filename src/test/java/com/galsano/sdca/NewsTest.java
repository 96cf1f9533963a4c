/*
 * Covers the news screens against the club server: the two-row preview on the home tab, the full
 * list with its "new" markers, and the detail screen for one news id. Helpers poll until rows are
 * laid out, relying on PhoneTest's tall screen so that every row exists as a child view. Detail
 * screens are built with a NEWSID extra and settled before they are read. Replacing the server's
 * news with serverData between two list visits shows which ids are flagged as new. Server outages
 * and unknown ids are checked through the message block's image resource.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.HomeActivity;
import com.galsano.sdca.Activity.NewsDetailActivity;
import com.galsano.sdca.Activity.NewsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The news preview, the news list with its new flags, and a news item's detail. */
public class NewsTest extends PhoneTest {

    /**
     * Returns only once the list is visible and holds exactly count child rows. It fails after
     * waitFor's 15 second limit otherwise.
     */
    static RecyclerView rows(NewsListActivity list, int count) {
        RecyclerView view = list.findViewById(R.id.newsRecycleView);
        waitFor(count + " news rows", () -> view.getVisibility() == View.VISIBLE && view.getChildCount() == count);
        return view;
    }

    /**
     * Reads one row's new marker as "new" when visible and "-" otherwise. Joining three rows gives
     * strings such as "- new -".
     */
    static String flag(RecyclerView view, int row) {
        return view.getChildAt(row).findViewById(R.id.newEntryFlage).getVisibility() == View.VISIBLE ? "new" : "-";
    }

    @Test
    public void previewRowOpensTheNewsItem() {
        HomeActivity home = register("A101", "9800000001", "secret1");
        View tab = HomeTest.homeView(home);
        RecyclerView preview = tab.findViewById(R.id.newsRecycleView);
        // The home tab's preview must hold two rows. Its first row is "Pool Closed", which opens
        // detail for id 303.
        waitFor("the news preview", () -> preview.getChildCount() == 2);
        assertEquals("Pool Closed", ((TextView) preview.getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
        preview.getChildAt(0).performClick();
        NewsDetailActivity detail = next(home, NewsDetailActivity.class);
        assertEquals("303", detail.getIntent().getStringExtra("NEWSID"));
    }

    @Test
    public void listFlagsOnlyIdsUnseenLastTime() throws Exception {
        register("A101", "9800000001", "secret1");
        RecyclerView first = rows(Robolectric.buildActivity(NewsListActivity.class).setup().get(), 3);
        assertEquals("Annual General Meeting", ((TextView) first.getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
        assertEquals("The AGM is on 20 December at the main hall.",
                ((TextView) first.getChildAt(0).findViewById(R.id.descTV)).getText().toString().trim());
        assertEquals("01-12-2026", ((TextView) first.getChildAt(0).findViewById(R.id.timeTV)).getText().toString());
        // On the first visit, none of the three rows is marked.
        assertEquals("- - -", flag(first, 0) + " " + flag(first, 1) + " " + flag(first, 2));

        // The server's news is replaced by 303, shown on the previous visit, and 304, which was
        // not. The list must therefore read "- new", and tapping the second row opens 304.
        serverData("{\"news\": [{\"NID\": \"303\", \"NEWSTITTLE\": \"Pool Closed\", \"NEWSDESC\": \"x\", \"NEWSDATE\": \"10-12-2026\", \"NEWSIMAGE\": \"\", \"PDFFILE\": \"\"},"
                + "{\"NID\": \"304\", \"NEWSTITTLE\": \"Diwali Night\", \"NEWSDESC\": \"y\", \"NEWSDATE\": \"12-12-2026\", \"NEWSIMAGE\": \"\", \"PDFFILE\": \"\"}]}");
        NewsListActivity second = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        RecyclerView view = rows(second, 2);
        assertEquals("- new", flag(view, 0) + " " + flag(view, 1));
        view.getChildAt(1).performClick();
        assertEquals("304", next(second, NewsDetailActivity.class).getIntent().getStringExtra("NEWSID"));
    }

    /**
     * The screen's detail request has finished by the time this returns, so its views can be read
     * at once.
     */
    static NewsDetailActivity detail(String nid) {
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("NEWSID", nid)).setup().get();
        settle();
        return detail;
    }

    @Test
    public void detailShowsImageOrAttachment() {
        // Item 301 has an image and no attachment. Item 302 has no image but a PDF, opened through
        // an ACTION_VIEW intent with the full URL and the application/pdf type.
        NewsDetailActivity agm = detail("301");
        assertEquals("Annual General Meeting", text(agm, R.id.titleTV));
        assertEquals("01-12-2026", text(agm, R.id.timeTV));
        assertEquals(View.VISIBLE, agm.findViewById(R.id.photoIV).getVisibility());
        assertEquals(View.GONE, agm.findViewById(R.id.viewattechBlock).getVisibility());

        NewsDetailActivity rules = detail("302");
        assertEquals(View.GONE, rules.findViewById(R.id.photoIV).getVisibility());
        assertEquals(View.VISIBLE, rules.findViewById(R.id.viewattechBlock).getVisibility());
        tap(rules.findViewById(R.id.viewAttechmentTV));
        Intent pdf = shadowOf(rules).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://www.memberportal.example/member_json/images/News/PDF/rules-2027.pdf", pdf.getData().toString());
        assertEquals("application/pdf", pdf.getType());

        // A phone with no app for PDF files
        shadowOf(app).checkActivities(true);
        tap(rules.findViewById(R.id.viewAttechmentTV));
        assertEquals("No app found to open PDF", toast());
    }

    @Test
    public void listAndDetailShowNoInternetWhenServerIsDown() throws Exception {
        // Both news requests are down. The list and the detail must each show the message block
        // with the no-internet image and hide the loader.
        serverData("{\"down\": [\"get_news_list\", \"get_news_detail\"]}");
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        settle();
        NewsDetailActivity detail = detail("301");
        for (android.app.Activity screen : new android.app.Activity[]{list, detail}) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.messageblock).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.loader).getVisibility());
            assertEquals(R.drawable.no_internet, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.msgimgIV)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void unknownNewsShowsNoData() {
        // Id 999 is unknown to the server. The detail screen shows the no-data image and hides its
        // body.
        NewsDetailActivity missing = detail("999");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.messageblock).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.container_body).getVisibility());
        assertEquals(R.drawable.no_datafound, shadowOf(((android.widget.ImageView) missing.findViewById(R.id.msgimgIV)).getDrawable()).getCreatedFromResId());
    }
}
