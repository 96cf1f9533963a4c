/*
 * Runs an animated welcome screen that checks for a newer app version each time it resumes and
 * routes the login tap to one of two login screens. onCreate binds views through initVariable and
 * starts the entrance animations. onResume then launches GetGlobleVersionDetailTask if Config
 * reports a connection, or shows Config's internet alert if not. The task posts to the server in
 * the background, and on the UI thread it compares the returned "versionname" with the installed
 * version name, showing a non-cancellable update dialog when they differ. The login tap chooses
 * between the password screen and the member detail screen from values Config reads from shared
 * preferences.
 */
package com.galsano.sdca.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

public class AccountProfileActivity extends Activity implements View.OnClickListener {

    Config config = new Config();
    TextView loginTV;
    ImageView animationBG;
    String mobile_detail = "";
    TextView welcomeTV;
    LinearLayout iconBlockLL, bottomIconLL;
    /**
     * Filled in initVariable from Config and compared in onPostExecute with the server's version
     * name. The version code and device model are loaded but only the name takes part in the
     * check.
     */
    String appVersionName = "";
    String appVersionCode = "";

    public void initVariable() {
        loginTV = (TextView) findViewById(R.id.loginTV);
        animationBG = (ImageView) findViewById(R.id.animationBG);
        welcomeTV = (TextView) findViewById(R.id.welcomeTV);
        iconBlockLL = (LinearLayout) findViewById(R.id.iconBlockLL);
        bottomIconLL = (LinearLayout) findViewById(R.id.bottomIconLL);
        mobile_detail = config.GetDeviceModelNo();
        appVersionName = config.GetAppVersionName(getApplicationContext());
        appVersionCode = config.GetAppVersionCode(getApplicationContext());
    }

    /**
     * Runs on every return to this screen, so each resume starts a new version check or shows the
     * internet alert again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (config.isConnectingToInternet(getApplicationContext()))
            new GetGlobleVersionDetailTask().execute();
        else
            config.showAlertForInternet(AccountProfileActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_profile);
        initVariable();
        loginTV.setOnClickListener(this);
        Animation animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        animationBG.startAnimation(animZoomIn);
        Animation slide_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right_slow);
        loginTV.startAnimation(slide_left);
        Animation slide_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_left_slow);
        welcomeTV.startAnimation(slide_right);
        Animation animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_animation);
        iconBlockLL.startAnimation(animSlideDown);
        Animation animSlideUP = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_animation);
        bottomIconLL.startAnimation(animSlideUP);
        // Sets only the system navigation bar colour; the status bar is left as the theme sets it.
        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.colorBlack));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginTV: {
                // Ignores a tap within 1000 ms of the last accepted one, so a double tap cannot
                // open two login screens.
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();
                // A stored "Y" under "islogout" in "login" means the member logged out earlier, so
                // they go straight to the password screen with their saved ids rather than
                // repeating member lookup.
                if ("Y".equalsIgnoreCase(config.getSharedPreferences(getApplicationContext(), "islogout", "login"))) {
                    Intent intent = new Intent(AccountProfileActivity.this, LoginPasswordActivity.class);
                    intent.putExtra("mid", config.getSharedPreferences(getApplicationContext(), "mid", "main"));
                    intent.putExtra("memno", config.getSharedPreferences(getApplicationContext(), "memno", "main"));
                    intent.putExtra("mobile", config.getSharedPreferences(getApplicationContext(), "mobile", "main"));
                    intent.putExtra("regmobile", config.getSharedPreferences(getApplicationContext(), "regmobile", "main"));
                    intent.putExtra("checkpassword", config.getSharedPreferences(getApplicationContext(), "password", "main"));
                    intent.putExtra("setPassFlage", "N");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (config.getSharedPreferences(getApplicationContext(), "tran_id", "main") != null && !config.getSharedPreferences(getApplicationContext(), "tran_id", "main").equalsIgnoreCase("")) {
                    Intent intent = new Intent(AccountProfileActivity.this, LoginPasswordActivity.class);
                    intent.putExtra("mid", config.getSharedPreferences(getApplicationContext(), "mid", "main"));
                    intent.putExtra("memno", config.getSharedPreferences(getApplicationContext(), "memno", "main"));
                    intent.putExtra("mobile", config.getSharedPreferences(getApplicationContext(), "mobile", "main"));
                    intent.putExtra("regmobile", config.getSharedPreferences(getApplicationContext(), "regmobile", "main"));
                    intent.putExtra("checkpassword", config.getSharedPreferences(getApplicationContext(), "password", "main"));
                    intent.putExtra("setPassFlage", "N");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Intent i = new Intent(getApplicationContext(), LoginMemberDetailActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                break;
            }
        }
    }

    /**
     * Builds the update prompt with a single UPDATE button. setCancelable(false) means back or an
     * outside tap cannot dismiss it.
     */
    public void alertMessageForNewUpdate() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final String appPackageName = getPackageName();
                    try {
                        // Tries the store app first. If no activity handles that URI,
                        // ActivityNotFoundException is caught and the same package id is opened as
                        // a web page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    dialog.dismiss();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(AccountProfileActivity.this);
        builder.setMessage("New SDCA App update is available now. Click UPDATE to update application.").setTitle("New Update Available").setPositiveButton("UPDATE", dialogClickListener).setCancelable(false).show();
    }

    /**
     * Each call to execute needs a new instance, because an AsyncTask runs only once. That is why
     * onResume creates one every time.
     */
    class GetGlobleVersionDetailTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String URL;
            URL url;
            String response = "";
            HttpURLConnection conn;
            try {
                URL = "https://www.members-portal.example/member_json_v8/" + "GetGlobleVersionDetail.php";
                url = new URL(URL);
                Log.e("URL", "URL is : " + url.toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // Encodes the single pair device_type=0 as a form body. The "0" is sent as a
                // literal string.
                String query = new Uri.Builder().appendQueryParameter("device_type", "0").build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Reading the status code completes the request. Only an HTTP 200 reply is read
                // into the response string.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Any difference in the version name shows the prompt, whether the server's name
                // is newer or older. The comparison ignores case, so "1.0.9" and "1.0.9" match and
                // no dialog appears.
                if (!jsonObj.getString("versionname").equalsIgnoreCase(appVersionName)) {
                    alertMessageForNewUpdate();
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
