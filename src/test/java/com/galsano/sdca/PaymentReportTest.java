/*
 * Tests account details, payment history and the web report screen that turns a receipt or a
 * statement into a PDF. @Config installs PostingWebView as the WebView shadow, and the tests read
 * its postedUrl, postedData and printedWith fields. The posted form is replayed with postPage to
 * check what the server returns. Saving is triggered by calling the WebViewClient's onPageFinished
 * directly, or through the save menu item. The tests then check the PDF file under MemberShip on
 * external storage, the page orientation, the toast, and what the screen opens or loads next.
 * Without storage permission, the screen must ask for it and save nothing.
 */
package com.galsano.sdca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.AccountDetailsActivity;
import com.galsano.sdca.Activity.PaymentHistoryActivity;
import com.galsano.sdca.Activity.PaymentReportWebActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Account details, payment history, and a receipt or the statement saved as PDF. */
@Config(shadows = PostingWebView.class)
public class PaymentReportTest extends PhoneTest {

    @Test
    public void paymentHistoryRowOpensItsReceiptAndStatementOpensAll() {
        register("A101", "9800000001", "secret1");
        AccountDetailsActivity account = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
        tap(account.findViewById(R.id.paymentshitoryBtn));
        PaymentHistoryActivity history = next(account, PaymentHistoryActivity.class);
        // The history list must hold two receipts. The second row shows receipt R2188 with the
        // amount formatted in rupees with a thousands separator.
        RecyclerView rows = history.findViewById(R.id.recyclerview);
        waitFor("the receipts", () -> rows.getChildCount() == 2);
        View second = rows.getChildAt(1);
        assertEquals("Receipt No. : R2188", ((TextView) second.findViewById(R.id.recptnoTV)).getText().toString());
        assertEquals("Date : 10-10-2025", ((TextView) second.findViewById(R.id.dateTV)).getText().toString());
        assertEquals("₹3,200.50", ((TextView) second.findViewById(R.id.amountTV)).getText().toString());
        // Tapping a receipt opens the report in "entry" mode, with the memcode, receipt number,
        // date and entry number as extras.
        tap(second);
        Intent receipt = next(history, PaymentReportWebActivity.class).getIntent();
        assertEquals("entry", receipt.getStringExtra("flage"));
        assertEquals("M1001 R2188 10-10-2025 E8842", receipt.getStringExtra("memcode") + " " + receipt.getStringExtra("recptno")
                + " " + receipt.getStringExtra("recptdate") + " " + receipt.getStringExtra("entryno"));

        // The statement button opens the same report screen in "all" mode with only the memcode.
        tap(account.findViewById(R.id.statementBtn));
        Intent statement = next(account, PaymentReportWebActivity.class).getIntent();
        assertEquals("all M1001", statement.getStringExtra("flage") + " " + statement.getStringExtra("memcode"));
    }

    @Test
    public void unknownMemberHasNoPaymentHistory() {
        // Only a memcode the server does not know is stored. The history screen must end on its
        // message block with the loader hidden.
        app.getSharedPreferences("main", 0).edit().putString("memcode", "M9999").commit();
        PaymentHistoryActivity history = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        waitFor("the no-data block", () -> history.findViewById(R.id.messageblock).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.loader).getVisibility());
    }

    static PaymentReportWebActivity report(Intent intent) {
        return Robolectric.buildActivity(PaymentReportWebActivity.class, intent).setup().get();
    }

    /**
     * Extras for one receipt in "entry" mode, matching what a tapped history row passes.
     */
    static Intent receiptIntent() {
        return new Intent().putExtra("flage", "entry").putExtra("memcode", "M1001").putExtra("recptno", "R2301")
                .putExtra("recptdate", "15-04-2026").putExtra("entryno", "E9001");
    }

    @Test
    public void finishedReceiptPageIsSavedAsPortraitPdfAndOpened() throws Exception {
        grantPermissions();
        PaymentReportWebActivity activity = report(receiptIntent());
        WebView webView = activity.findViewById(R.id.webView);
        PostingWebView web = (PostingWebView) shadowOf(webView);
        assertEquals("https://www.members-portal.example/member_json_v8/member_view_recpt.php", web.postedUrl);
        // The form carries entryno, recptno, memcode, payflage 0 and recptdate in this order.
        // Replaying it must return status 200 with the receipt number and amount.
        assertEquals("entryno=E9001&recptno=R2301&memcode=M1001&payflage=0&recptdate=15-04-2026", web.postedData);
        String page = postPage(web.postedUrl, web.postedData);
        assertTrue(page, page.startsWith("200 ") && page.contains("Receipt R2301") && page.contains("12500.00"));

        // Finishing the receipt page saves member_ plus memcode plus entryno, here
        // member_M1001E9001.pdf. The file must be a real PDF printed in portrait.
        web.getWebViewClient().onPageFinished(webView, web.postedUrl);
        File pdf = new File(Environment.getExternalStorageDirectory(), "MemberShip/member_M1001E9001.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        assertTrue(web.printedWith.getMediaSize().isPortrait());
        assertEquals("PDF saved successfully. ", ShadowToast.getTextOfLatestToast());
        // After saving, the screen finishes and starts a chooser. The chooser wraps a view intent
        // for the file's FileProvider content URI under external_files.
        assertTrue(activity.isFinishing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.package.name.fileprovider/external_files/MemberShip/member_M1001E9001.pdf", view.getData().toString());
    }

    @Test
    public void statementIsLandscapeAndMenuSaveShowsItInTheViewer() throws Exception {
        grantPermissions();
        PaymentReportWebActivity activity = report(new Intent().putExtra("flage", "all").putExtra("memcode", "M1001"));
        WebView webView = activity.findViewById(R.id.webView);
        PostingWebView web = (PostingWebView) shadowOf(webView);
        // In "all" mode the form holds only the memcode, and the page must list both receipts.
        assertEquals("memcode=M1001", web.postedData);
        String page = postPage(web.postedUrl, web.postedData);
        assertTrue(page, page.contains("R2301") && page.contains("R2188"));

        // The save menu item writes member_M1001.pdf in landscape. It then loads the bundled
        // pdf.js viewer with the file path and page-width zoom.
        shadowOf(activity).clickMenuItem(R.id.action_save_pdf);
        File pdf = new File(Environment.getExternalStorageDirectory(), "MemberShip/member_M1001.pdf");
        assertTrue(pdf.exists());
        assertFalse(web.printedWith.getMediaSize().isPortrait());
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + pdf + "#zoom=page-width", web.getLastLoadedUrl());
        // The viewer page finishing loading leaves the saved file and the screen as they are.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        assertTrue(pdf.exists());
    }

    @Test
    public void withoutStoragePermissionItAsksAndSavesNothing() {
        // Storage permission is not granted here, unlike the tests above.
        PaymentReportWebActivity activity = report(receiptIntent());
        WebView webView = activity.findViewById(R.id.webView);
        // Finishing the page without permission must request WRITE_EXTERNAL_STORAGE. No file may
        // be written, and the screen stays open with its progress block hidden and a failure
        // toast.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MemberShip/member_M1001E9001.pdf").exists());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.progressblock).getVisibility());
        assertEquals("PDF could not be saved.", ShadowToast.getTextOfLatestToast());
    }
}
