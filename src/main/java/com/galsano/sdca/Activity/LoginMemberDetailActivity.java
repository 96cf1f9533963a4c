/*
 * Collects a membership number and a registered mobile number, checks the pair with the server
 * and, on success, opens LoginPasswordActivity with the member details. onCreate binds the views
 * through initvariable, styles the window and registers the activity as the click listener for the
 * next block. An accepted click is throttled and validated, and when the device is online both
 * values go to check_member_mobile_Task. That task posts them off the main thread and parses the
 * JSON reply back on the UI thread. While the request runs, the next block is disabled and its
 * arrow is replaced by a spinner.
 */
package com.galsano.sdca.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginMemberDetailActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout MemberNoBlockLL;
    private Toolbar mToolbar;
    ImageView nextBTN, bg;
    EditText memnoED, mobileED;
    RelativeLayout nextBlockRL;
    ProgressBar progressBar;
    /**
     * The fields are filled on each accepted click and memno and mobile are forwarded from there.
     * mid and regmobile are filled from a successful reply before being passed to the next screen.
     */
    String memno = "", mobile = "", mid = "", otp = "", checkpassword = "", regmobile = "";
    Config config = new Config();
    int RESOLVE_HINT = 2;

    /**
     * The system back key and the toolbar navigation icon both end up here. It finishes the screen
     * and plays a left-to-right slide, the mirror of the right-to-left slide used when moving
     * forward.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Binds every view that the click handler and the task use, so it must run after
     * setContentView and before any listener is set. It also installs the toolbar as the action
     * bar with a blank title and a white back icon that routes to onBackPressed.
     */
    public void initvariable() {
        //Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        MemberNoBlockLL = (LinearLayout) findViewById(R.id.MemberNoBlockLL);

        nextBTN = (ImageView) findViewById(R.id.nextBTN);
        memnoED = (EditText) findViewById(R.id.memnoED);
        mobileED = (EditText) findViewById(R.id.mobileED);

        nextBlockRL = (RelativeLayout) findViewById(R.id.nextBlockRL);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bg = (ImageView) findViewById(R.id.bg);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(" ");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_member_detail);
        initvariable();
        setStatusBarGradiant(this, bg);
        nextBlockRL.setOnClickListener(this);
        TelephonyManager tMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
        }

    }

    /**
     * From Lollipop on, the window draws behind transparent status and navigation bars and its
     * background is painted with the slider drawable, so the image shows under both bars. Older
     * releases cannot recolor the bars, so the bg image view is made visible to supply the
     * background instead.
     */
    public static void setStatusBarGradiant(Activity activity, ImageView bg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.sliderbg9);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        } else {
            bg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the next block is handled, and a click within 1000 ms of the last accepted one is
        // ignored.
        if (v.getId() == R.id.nextBlockRL) {
            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                return;
            }
            // The timestamp is recorded only when a click is accepted. After an accepted click at
            // 5,000 ms, a click at 5,600 ms is dropped, while one at 6,200 ms passes and becomes
            // the new reference.
            config.mLastClickTime = SystemClock.elapsedRealtime();

            // Both fields are checked before deciding. When both are empty, two toasts are shown
            // and no request is made.
            boolean flage = true;
            memno = memnoED.getText().toString();
            mobile = mobileED.getText().toString();

            if (memno.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), "Please enter membership no", Toast.LENGTH_SHORT).show();
                flage = false;
            }
            if (mobile.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), "Please enter register mobile no", Toast.LENGTH_SHORT).show();
                flage = false;
            }

            if (flage) {
                if (config.isConnectingToInternet(getApplicationContext())) {
                    // The two strings arrive in doInBackground as param[0] and param[1], in this
                    // order.
                    new check_member_mobile_Task().execute(memno, mobile);
                } else {
                    // With no connection, config shows its internet alert and the task is not
                    // started.
                    config.showAlertForInternet(this);
                }
            }
        }
    }

    /**
     * Runs one membership check. onPreExecute and onPostExecute run on the UI thread around the
     * blocking request in doInBackground.
     */
    class check_member_mobile_Task extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the block stops a second request while this one is in flight, and the
            // finally block in onPostExecute restores it.
            nextBlockRL.setEnabled(false);
            nextBTN.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            // The response stays empty unless the server answers HTTP 200. An exception during
            // connect, write or read also leaves it empty, and onPostExecute then fails to parse
            // it.
            String response = "";
            try {
                String my_url_str = "https://www.member-portal.example/member_json_v8/" + "check_member_mobile.php";
                URL url = new URL(my_url_str);
                Log.e("URL", "URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // Builds the form body, for example memno=A12&mobile=98765 with each value
                // percent-encoded, and then writes it as UTF-8 in the POST body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("memno", param[0])
                        .appendQueryParameter("mobile", param[1]);

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Lines are joined without separators, which does not change a JSON document.
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty or non-JSON string throws here, so a failed request ends in the
                // internet alert rather than a toast.
                JSONObject jsonObj = new JSONObject(s);
                int code = jsonObj.getInt("code");
                String message = jsonObj.getString("message");
                // Code 100 means the pair matched. The reply must then also carry ID and
                // REGMOBILE, or getString throws into the catch below.
                if (code == 100) {
                    mid = jsonObj.getString("ID");
                    regmobile = jsonObj.getString("REGMOBILE");
                    Intent intent = new Intent(LoginMemberDetailActivity.this, LoginPasswordActivity.class);
                    intent.putExtra("mid", mid);
                    intent.putExtra("memno", memno);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("regmobile", regmobile);
                    // Both flags are fixed for this path. The notification service sends
                    // setPassFlage as N instead.
                    intent.putExtra("setPassFlage", "Y");
                    intent.putExtra("isforgot", "N");
                    // This screen is not finished, so going back from the password screen returns
                    // here.
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    // Any other code shows the server's own message text.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
                config.showAlertForInternet(LoginMemberDetailActivity.this);
            } finally {
                // This runs after success, the error toast and a parse failure alike, so the form
                // is usable again when the user returns.
                nextBlockRL.setEnabled(true);
                nextBTN.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }


}
