/*
 * Shows a member's payment receipt or full payment history as a server-rendered page and turns it
 * into a PDF. initVariable reads the launch extras, builds a form-encoded POST body and loads it
 * into a hidden WebView while a progress block is shown. When the page finishes loading,
 * myWebClient prints the WebView through PdfView into a file under the external MemberShip folder,
 * then finishes this screen and opens that file. The save-PDF menu item repeats the print but
 * shows the result inside the WebView through the bundled pdf.js viewer, and onPageFinished skips
 * that viewer page.
 */
package com.galsano.sdca.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galsano.sdca.Model.Config;
import com.galsano.sdca.Model.PdfView;
import com.galsano.sdca.R;

import java.io.File;

public class PaymentReportWebActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private WebView webView;
    /**
     * Only shown by myWebClient.shouldOverrideUrlLoading, and only when it is non-null and not
     * already showing.
     */
    ProgressDialog pd;
    /**
     * Receipt fields taken from the launch intent; entry_no stays empty in the "all" mode, so it
     * adds nothing to the PDF file name there.
     */
    String entry_no = "";
    String mem_code = "";
    String recptno = "";
    String recptdate = "";
    /**
     * Orientation string passed unchanged to PdfView.createWebPrintJob: "asPortrait()" for a
     * single receipt and "asLandscape()" for the history table.
     */
    String pdforientatio = "asPortrait()";

    /*Chrome*/
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";

    /*Android Browser*/
    private static final String MOBILE_USER_AGENT =
            "Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) " +
                    "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
    Config config=new Config();
    /**
     * Loading overlay; initVariable sets the WebView to GONE, so this overlay is what the user
     * sees while the page loads and prints.
     */
    RelativeLayout progressblock;

    /**
     * Finishes the activity and plays the slide-out animation; also reached from the toolbar arrow
     * and after a successful automatic PDF save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Must run after setContentView, because it looks up the toolbar, WebView and progress block
     * by id.
     */
    public void initVariable() {
        mToolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        progressblock = findViewById(R.id.progressblock);

        webView.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Receipt");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String url = "";
        String data = "";

        Intent intent = getIntent();
        // The "flage" extra picks the mode: "entry" posts one receipt's entry, receipt number,
        // member code and date, while "all" posts only the member code for the whole history. If
        // the extra is missing or holds any other value, url and data stay empty strings.
        if (intent.hasExtra("flage")) {
            if (intent.getStringExtra("flage").equalsIgnoreCase("entry")) {
                entry_no=intent.getStringExtra("entryno");
                mem_code=intent.getStringExtra("memcode");
                recptno=intent.getStringExtra("recptno");
                recptdate=intent.getStringExtra("recptdate");
                pdforientatio="asPortrait()";
                url = "https://www.members-portal.example/member_json_v8/" + "member_view_recpt.php";
                // Worked example: entry 45, receipt R9 and member M12 give
                // entryno=45&recptno=R9&memcode=M12&payflage=0&recptdate= followed by the date
                // extra.
                data = "entryno=" + entry_no + "&recptno=" + recptno + "&memcode=" +  mem_code + "&payflage=0&recptdate=" + recptdate;
                Log.e("DATA:", "DATA IS:"+url + data);
            } else if (intent.getStringExtra("flage").equalsIgnoreCase("all")) {
                mem_code=intent.getStringExtra("memcode");
                url = "https://www.members-portal.example/member_json_v8/" + "payment_history_view.php";
                data = "memcode=" +  mem_code;
                pdforientatio="asLandscape()";
                Log.e("DATA:", "DATA IS:"+url + data);
            }
        }

        // Hidden again in the print-job success branch, when the file exists, and on failure.
        progressblock.setVisibility(View.VISIBLE);

        // myWebClient does the printing once the posted page finishes, so it has to be attached
        // before postUrl starts the load.
        webView.setWebViewClient(new myWebClient(PaymentReportWebActivity.this));
        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        // Scale 0 leaves scaling to the WebView default, which with overview mode and a wide
        // viewport fits the page to the view width.
        webView.setInitialScale(0);
        webView.getSettings().setUserAgentString(MOBILE_USER_AGENT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // This later call replaces MOBILE_USER_AGENT, so requests go out with "AndroidWebView" as
        // their user agent.
        webView.getSettings().setUserAgentString("AndroidWebView");
        webView.clearCache(true);
        // postUrl sends data as an application/x-www-form-urlencoded POST body, encoded with the
        // platform default charset.
        webView.postUrl(url, data.getBytes()); //Post webView with pamametres and URL
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pdf_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.


        {
            int id = item.getItemId();
            // Only the save-PDF item is handled here; every item, this one included, still falls
            // through to the superclass.
            if (id == R.id.action_save_pdf) {
                String path = Environment.getExternalStorageDirectory() + "/MemberShip/";
                // Create a new folder in SD Card
                File dir = new File(path);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Same name the automatic save uses, so this overwrites that file; for example,
                // member M12 and entry 45 give member_M1245.pdf.
                final String fileName = "member_" + mem_code + entry_no + ".pdf";
                File dirpath = new File(Environment.getExternalStorageDirectory() + "/MemberShip/");
                final File pathname = new File(dirpath + "/" + fileName);
                // Deleting the earlier copy first means the exists check in success cannot pass on
                // a stale file.
                if (pathname.exists()) {
                    pathname.delete();
                }
                final ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(PaymentReportWebActivity.this);
                progressDialog.setMessage("Please wait");
                progressDialog.show();

                // Prints whatever the WebView currently shows, so the report page must already be
                // loaded; the dialog is dismissed in both callbacks.
                PdfView.createWebPrintJob(PaymentReportWebActivity.this, webView, dirpath, fileName, pdforientatio, new PdfView.Callback() {
                    @Override
                    public void success(String path) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "PDF saved successfully. ", Toast.LENGTH_LONG).show();
                        final File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MemberShip/" + fileName);
                        if (savedFile.exists()) {
                            // Loading this asset URL fires onPageFinished again, which returns
                            // early for asset URLs instead of printing the viewer.
                            webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + savedFile + "#zoom=page-width");
                        } else {
                            Log.e("FILE:","FILE NOT EXIXT ON CURRENT PATH.");
                        }
                    }

                    @Override
                    public void failure() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "PDF could not be saved.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }




        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // Destroys the WebView before the superclass teardown so its page and any pending load are
        // released with the activity.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Keeps navigation inside the WebView and, after each report page loads, saves it as a PDF and
     * opens it.
     */
    public class myWebClient extends WebViewClient {

        private Context context;
        public myWebClient(Context context) {

            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loads the link in this same WebView and returns true, so no outside browser handles
            // it.
            view.loadUrl(url);
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            return true;
        }
        @Override
        public void onPageFinished(WebView view,String url){
            // The saved PDF shown in the bundled viewer is not a report page to print again.
            if (url.startsWith("file:///android_asset/")) return;
            String path = Environment.getExternalStorageDirectory() + "/MemberShip/";
            // Create a new folder in SD Card
            File dir = new File(path);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Folder and name match the menu save: the folder is created if missing, and any older
            // file is deleted before printing.
            final String fileName = "member_" + mem_code + entry_no +".pdf";
            File dirpath=new File(Environment.getExternalStorageDirectory() + "/MemberShip/");
            final File pathname=new File(dirpath + "/" + fileName);
            if (pathname.exists()) {
                pathname.delete();
            }
            // Runs for every finished non-asset page, including pages reached through
            // shouldOverrideUrlLoading.
            PdfView.createWebPrintJob(PaymentReportWebActivity.this, webView, dirpath, fileName,pdforientatio, new PdfView.Callback() {
                @Override
                public void success(String path) {

                    Toast.makeText(getApplicationContext(), "PDF saved successfully. ", Toast.LENGTH_LONG).show();
                    final File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MemberShip/" + fileName);
                    if (savedFile.exists()) {
                        progressblock.setVisibility(View.GONE);
                        // onBackPressed finishes this activity first; openPdfFile still receives
                        // it as the context for opening the file.
                        onBackPressed();

                        // Uses the path reported by the callback, not savedFile.
                        PdfView.openPdfFile(PaymentReportWebActivity.this,"View PDF","Message PDF",path);
                    }else {
                        Log.e("FILE:","FILE NOT EXIXT ON CURRENT PATH.");
                    }
                }

                @Override
                public void failure() {
                    // Hides the overlay so no spinner is left on screen; the activity itself stays
                    // open.
                    progressblock.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "PDF could not be saved.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_report_web);
        // The network load and the printing that follows all start from this call.
        initVariable();
    }
}
