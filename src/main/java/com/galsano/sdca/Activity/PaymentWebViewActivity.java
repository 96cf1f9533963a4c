/*
 * Opens the payment disclaimer page for an outstanding entry by POSTing the entry number, the
 * amount, a device type of 0 and the stored member code into a visible WebView. A JavaScript
 * bridge named "ok" lets the page call performClick, which ends the payment flow and returns to
 * HomeActivity with the task cleared. myWebClient keeps every link inside the WebView and only
 * logs page loads.
 */
package com.galsano.sdca.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;

public class PaymentWebViewActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private WebView webView;
    String webentryno = "";
    /**
     * Both come from the launch intent and are null if the extra is absent; string concatenation
     * then puts the text "null" into the POST body.
     */
    String osamount = "";

    /*Chrome*/
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";

    /*Android Browser*/
    private static final String MOBILE_USER_AGENT =
            "Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) " +
                    "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
    Config config=new Config();
    RelativeLayout progressblock;

    /**
     * Finishes the activity with the slide-out animation; the toolbar arrow also leads here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void initVariable() {
        mToolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        progressblock = findViewById(R.id.progressblock);

        webView.setVisibility(View.VISIBLE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Payment");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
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
        if(intent != null) {
            webentryno = intent.getStringExtra("webentryno");
            osamount = intent.getStringExtra("osamount");
            url="https://www.members-portal.example/member_json_v8/"+"payment/"+"disclaimer.php";
            // The member code is read through Config.getSharedPreferences with "memcode" and
            // "main"; for example, entry 45, amount 100 and member M12 give
            // webentryno=45&amount=100&device_type=0&memcode=M12.
            data = "webentryno=" + webentryno + "&amount=" + osamount + "&device_type=" + 0+ "&memcode=" + config.getSharedPreferences(getApplicationContext(), "memcode","main");
            Log.e("DATA:", "DATA IS:"+url + data);

            webView.setWebViewClient(new myWebClient(PaymentWebViewActivity.this));
            webView.setScrollbarFadingEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // Exposes performClick to page scripts as ok.performClick(); only methods marked
            // @JavascriptInterface can be reached from the page.
            webView.addJavascriptInterface(new
                    Object()
            {
                @JavascriptInterface
                public void performClick()
                {
                    Intent intent=new Intent(PaymentWebViewActivity.this,HomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current
                    // task, so Back from Home cannot return to this payment page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }, "ok");

            webView.clearCache(true);
            // The load comes after the client and the bridge are set, so the first page already
            // sees the "ok" object.
            webView.postUrl(url, data.getBytes()); //Post webView with pamametres and URL
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        initVariable();
    }
    /**
     * Only logs page loads and keeps navigation inside the app; unlike the report screen's client,
     * it starts no printing.
     */
    public class myWebClient extends WebViewClient {

        private Context context;
        public myWebClient(Context context) {

            this.context = context;
        }

        @Override
        public void onPageFinished(WebView view,String url){
            Log.d("WebView FInish","your current url when webpage loading.. finish" + url);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true after loading the URL here keeps every redirect and link inside this
            // WebView.
            view.loadUrl(url);
            Log.d("WebView", "your current url when webpage loading.. finish" + url);
            return true;
        }

    }
}
