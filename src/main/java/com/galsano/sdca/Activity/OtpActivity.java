/*
 * Takes the member's identity, password, the expected OTP and an isforgot flag from the launching
 * Intent, and compares the typed code with that OTP on the device. When isforgot is "Y", it
 * forwards the identity to LoginPasswordActivity in password-setting mode. Otherwise it posts mid,
 * mobile, password and a push id to the update_verify endpoint. A reply with code 100 is saved
 * into shared preferences and opens HomeActivity as a new task. onCreate chooses the push id once
 * before any click, and config.mLastClickTime ignores a second tap that comes less than a second
 * after an accepted one.
 */
package com.galsano.sdca.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;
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

/**
 * Checks the OTP that send_otp.php sent. For a forgotten password it goes on to set a new one;
 * otherwise it verifies the registration and logs the member in.
 */
public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    ImageView bg, verifyBTN;
    EditText otpED;
    TextView otpTitleTV;
    RelativeLayout verifyBlockRL;
    ProgressBar progressBar;
    Config config = new Config();
    /**
     * The empty defaults are replaced in initvariable with the launching Intent's extras; push_id
     * is set in onCreate.
     */
    String mid = "", memno = "", mobile = "", regmobile = "", otp = "", password = "", isforgot = "", push_id = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Must run after setContentView, since it looks up views and sets the toolbar as the action
     * bar.
     */
    public void initvariable() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        bg = (ImageView) findViewById(R.id.bg);
        otpTitleTV = (TextView) findViewById(R.id.otpTitleTV);
        otpED = (EditText) findViewById(R.id.otpED);
        verifyBlockRL = (RelativeLayout) findViewById(R.id.verifyBlockRL);
        verifyBTN = (ImageView) findViewById(R.id.verifyBTN);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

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

        Intent in = getIntent();
        mid = in.getStringExtra("mid");
        memno = in.getStringExtra("memno");
        mobile = in.getStringExtra("mobile");
        regmobile = in.getStringExtra("regmobile");
        otp = in.getStringExtra("otp");
        password = in.getStringExtra("password");
        isforgot = in.getStringExtra("isforgot");
        otpTitleTV.setText("Enter the OTP sent to " + regmobile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        initvariable();
        LoginPasswordActivity.setStatusBarGradiant(this, bg);
        verifyBlockRL.setOnClickListener(this);

        // A token already saved under "token" in "main" takes priority; Firebase's current token
        // is read only when none is stored.
        if (config.getSharedPreferences(OtpActivity.this, "token", "main") == null) {
            push_id = FirebaseInstanceId.getInstance().getToken();
        } else {
            push_id = config.getSharedPreferences(OtpActivity.this, "token", "main");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verifyBlockRL) {
            // Debounce: with accepted clicks at elapsedRealtime 5000 and then 5600, the difference
            // is 600, below 1000, so the second tap returns early.
            if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                return;
            }
            // The time is recorded only for a tap that gets past the debounce, so ignored taps do
            // not extend the window.
            config.mLastClickTime = SystemClock.elapsedRealtime();

            String typedOtp = otpED.getText().toString().trim();
            if (typedOtp.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), "Please enter OTP", Toast.LENGTH_SHORT).show();
            } else if (!typedOtp.equals(otp)) {
                Toast.makeText(getApplicationContext(), "Invalid OTP.", Toast.LENGTH_SHORT).show();
            } else if (isforgot.equalsIgnoreCase("Y")) {
                Intent intent = new Intent(OtpActivity.this, LoginPasswordActivity.class);
                intent.putExtra("mid", mid);
                intent.putExtra("memno", memno);
                intent.putExtra("mobile", mobile);
                intent.putExtra("regmobile", regmobile);
                intent.putExtra("setPassFlage", "Y");
                intent.putExtra("isforgot", "Y");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finish();
            } else if (config.isConnectingToInternet(getApplicationContext())) {
                // Argument order must match doInBackground's params[0] to params[3]: mid, mobile,
                // password, push_id.
                new update_verify_Task().execute(mid, mobile, password, push_id);
            } else {
                config.showAlertForInternet(OtpActivity.this);
            }
        }
    }

    class update_verify_Task extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the block stops a second submit while this request is still running;
            // finally in onPostExecute turns it back on.
            verifyBlockRL.setEnabled(false);
            verifyBTN.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                URL url = new URL(config.MYURL + config.update_verify);
                Log.e("URL", "URL is : " + url.toString());

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();

                Uri.Builder builder = new Uri.Builder().appendQueryParameter("mid", params[0])
                        .appendQueryParameter("mobile", params[1])
                        .appendQueryParameter("password", params[2])
                        .appendQueryParameter("push_id", params[3])
                        .appendQueryParameter("device_type", "0");
                String query = builder.build().getEncodedQuery();

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                // For any status other than 200, result stays empty. The JSON parse then fails,
                // and the user sees the internet alert.
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                }
                httpURLConnection.disconnect();
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("message");
                // Only code 100 counts as success; any other code shows the server's message and
                // leaves the user on this screen.
                if (code == 100) {
                    config.saveSharedPreferences(getApplicationContext(), "tran_id", jsonObject.getString("TID"), "main");
                    config.saveSharedPreferences(getApplicationContext(), "tran_name", jsonObject.getString("TRANMEMNAME"), "main");
                    config.saveSharedPreferences(getApplicationContext(), "memno", memno, "main");
                    config.saveSharedPreferences(getApplicationContext(), "mobile", mobile, "main");
                    config.saveSharedPreferences(getApplicationContext(), "regmobile", regmobile, "main");
                    config.saveSharedPreferences(getApplicationContext(), "mid", mid, "main");
                    config.saveSharedPreferences(getApplicationContext(), "is_main", jsonObject.getString("is_main"), "main");
                    config.saveSharedPreferences(getApplicationContext(), "memcode", jsonObject.getString("MEMCODE"), "main");
                    config.saveSharedPreferences(getApplicationContext(), "password", password, "main");
                    // islogout goes to the "login" preference file, while every other key in this
                    // block goes to "main".
                    config.saveSharedPreferences(getApplicationContext(), "islogout", "N", "login");
                    config.saveSharedPreferences(getApplicationContext(), "last_logedin_date", jsonObject.getString("last_logedin_date"), "main");

                    Intent in = new Intent(OtpActivity.this, HomeActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the back stack, so back from HomeActivity
                    // cannot reach the OTP or login screens.
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
                config.showAlertForInternet(OtpActivity.this);
            } finally {
                verifyBlockRL.setEnabled(true);
                verifyBTN.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
