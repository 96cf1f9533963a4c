/*
 * Runs a member's login screen in one of two modes, either checking an existing password or
 * setting a new one, and moves on to the home or OTP screen once the server agrees. initvariable
 * reads the launching intent's extras to pick which input block is visible and to fill the shared
 * member fields. onClick sends taps from three views into one of three AsyncTasks, which post form
 * data and branch on the JSON reply. getserialno compares the server's serial with the locally
 * stored one and then either opens HomeActivity or, on the forgot path, chains into send_otp_Task.
 * update_data_task stores the returned member data in the "main" preferences before opening
 * HomeActivity.
 */
package com.galsano.sdca.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views, so every tap is routed through the single
 * onClick switch on view id.
 */
public class LoginPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The two clickable "next" blocks: setPassNextBlockRL confirms a new password and
     * passNextBlockRL submits the existing one.
     */
    RelativeLayout setPassNextBlockRL,passNextBlockRL;
    EditText setpasswordED,setrepasswordED,mobilenoED,passwordED;
    LinearLayout paswordBlockLL,setpaswordBlockLL;
    TextView loginBTN;

    private Toolbar mToolbar;
    Config config = new Config();
    /**
     * forgotflage is 0 for a plain login and 1 after a forgot-password tap;
     * getserialno.onPostExecute reads it to choose its branch. position is forwarded to
     * HomeActivity only on the notification path.
     */
    int forgotflage = 0,position = 0;
    ImageView setPassNextBTN;
    /**
     * These start as empty strings, and initvariable replaces them with whatever the launching
     * intent carries. The AsyncTasks read them later on the UI thread in onPostExecute.
     */
    String memno = "",mobile = "",setrepassword = "",password = "",mid = "",checkpassword = "",loginphoto = "";
    /**
     * isnoti turns to "Y" only when the intent's isnoti extra says so. serialno is loaded from
     * preferences in onCreate and compared with the server's serial.
     */
    String push_id = "",serialno = "",regmobile = "",otp = "",isforgot = "",isnoti ="N";

    CircleImageView profileIV;
    TextView welcomeTV,forgotpasswordTV;
    ImageView bg;
    /**
     * Filled from config just before a network request on the new-password path.
     */
    String mobile_detail = "",appVersionName= "",appVersionCode= "";
    ProgressBar progressBarNewPass,progressBarPass;

    /**
     * Plays the reverse of the forward slide used when this screen opens other screens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Must run after setContentView because each lookup needs the inflated layout. Its mode choice
     * sets which block onClick can reach, and it fills mid, mobile, regmobile and the other fields
     * the tasks send.
     */
    public void initvariable() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setPassNextBTN = (ImageView) findViewById(R.id.setPassNextBTN);
        loginBTN = (TextView) findViewById(R.id.loginBTN);
        setpasswordED = (EditText) findViewById(R.id.setpasswordED);
        setrepasswordED = (EditText) findViewById(R.id.setrepasswordED);
        passwordED = (EditText) findViewById(R.id.passwordED);
        paswordBlockLL = (LinearLayout) findViewById(R.id.paswordBlockLL);
        setpaswordBlockLL = (LinearLayout) findViewById(R.id.setpaswordBlockLL);
        mobilenoED = (EditText) findViewById(R.id.mobilenoED);

        welcomeTV = (TextView) findViewById(R.id.welcomeTV);
        profileIV = (CircleImageView) findViewById(R.id.profileIV);
        forgotpasswordTV = (TextView) findViewById(R.id.forgotpasswordTV);
        setPassNextBlockRL = (RelativeLayout) findViewById(R.id.setPassNextBlockRL);

        progressBarNewPass = (ProgressBar) findViewById(R.id.progressBarNewPass);
        passNextBlockRL = (RelativeLayout) findViewById(R.id.passNextBlockRL);
        progressBarPass = (ProgressBar) findViewById(R.id.progressBarPass);

        bg= (ImageView) findViewById(R.id.bg);

        // The title is set to a single space so the action bar shows no app name next to the back
        // arrow.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(" ");
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        // The toolbar arrow goes through onBackPressed, so it gets the same finish and animation
        // as the system back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent in = getIntent();
        if (in != null) {

            // Handles a launch from a notification by showing the password block and keeping
            // position for HomeActivity. The setPassFlage check below still runs afterwards, so
            // its branch sets the final visibility and writes the same fields again.
            if (in.hasExtra("isnoti")){

                if (in.getStringExtra("isnoti").equalsIgnoreCase("Y")){

                    isnoti = "Y";
                    position = in.getIntExtra("position",0);
                    setpaswordBlockLL.setVisibility(View.GONE);
                    paswordBlockLL.setVisibility(View.VISIBLE);
                    mobilenoED.setVisibility(View.VISIBLE);

                    mid = in.getStringExtra("mid");
                    memno = in.getStringExtra("memno");
                    mobile = in.getStringExtra("mobile");
                    regmobile = in.getStringExtra("regmobile");
                    checkpassword = in.getStringExtra("checkpassword");
                    mobilenoED.setText(mobile);
                    // The greeting and photo appear only when a tran_id is stored, which
                    // update_data_task saves after a successful password setup. A first-time user
                    // sees the layout's default text instead.
                    if (config.getSharedPreferences(getApplicationContext(), "tran_id", "main") != null && !config.getSharedPreferences(getApplicationContext(), "tran_id", "main").equalsIgnoreCase("")) {

                        welcomeTV.setText("Hello!\n"+config.getSharedPreferences(getApplicationContext(), "tran_name", "main"));
                        loginphoto = config.getSharedPreferences(getApplicationContext(), "loginphoto", "main");
                        // The stored file name is appended to the photo base path. The round
                        // profile drawable is shown while loading and also if the load fails.
                        Picasso.with(getApplicationContext()).load("https://www.members.example/member_json/photo/" + loginphoto).placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_profile_round)).error(getApplicationContext().getResources().getDrawable(R.drawable.ic_profile_round)).into(profileIV);
                        profileIV.setBorderColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                        profileIV.setBorderWidth(3);
                    }
                }else {
                    isnoti = "N";
                }
            }

            // "Y" selects new-password mode. isforgot is read only here, and onClick uses it to
            // choose between update_data_task and send_otp_Task.
            if (in.getStringExtra("setPassFlage").equalsIgnoreCase("Y")){

                setpaswordBlockLL.setVisibility(View.VISIBLE);
                paswordBlockLL.setVisibility(View.GONE);
                welcomeTV.setText("Setup new password");

                mid = in.getStringExtra("mid");
                memno = in.getStringExtra("memno");
                mobile = in.getStringExtra("mobile");
                regmobile = in.getStringExtra("regmobile");
                isforgot = in.getStringExtra("isforgot");
            }else {
                setpaswordBlockLL.setVisibility(View.GONE);
                paswordBlockLL.setVisibility(View.VISIBLE);
                mobilenoED.setVisibility(View.VISIBLE);

                mid = in.getStringExtra("mid");
                memno = in.getStringExtra("memno");
                mobile = in.getStringExtra("mobile");
                regmobile = in.getStringExtra("regmobile");
                checkpassword = in.getStringExtra("checkpassword");
                mobilenoED.setText(mobile);
                if (config.getSharedPreferences(getApplicationContext(), "tran_id", "main") != null && !config.getSharedPreferences(getApplicationContext(), "tran_id", "main").equalsIgnoreCase("")) {

                    welcomeTV.setText("Hello!\n"+config.getSharedPreferences(getApplicationContext(), "tran_name", "main"));
                    loginphoto = config.getSharedPreferences(getApplicationContext(), "loginphoto", "main");
                    Picasso.with(getApplicationContext()).load("https://www.members.example/member_json/photo/" + loginphoto).placeholder(getApplicationContext().getResources().getDrawable(R.drawable.ic_profile_round)).error(getApplicationContext().getResources().getDrawable(R.drawable.ic_profile_round)).into(profileIV);
                    profileIV.setBorderColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                    profileIV.setBorderWidth(3);
                }
            }
        }
    }

    /**
     * On Lollipop and later the status and navigation bars are made transparent and the window
     * background is painted with the drawable, so it shows behind both bars. Older versions cannot
     * recolor the bars, so the bg ImageView is shown instead.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        // initvariable must come first, since the listeners below and setStatusBarGradiant use the
        // views it binds.
        initvariable();
        setStatusBarGradiant(LoginPasswordActivity.this, bg);
        setPassNextBlockRL.setOnClickListener(this);
        passNextBlockRL.setOnClickListener(this);
        forgotpasswordTV.setOnClickListener(this);

        // A stored token takes priority; the Firebase token is fetched only when none is stored.
        // push_id is later sent by update_data_task.
        if (config.getSharedPreferences(LoginPasswordActivity.this, "token", "main") == null) {
            push_id = FirebaseInstanceId.getInstance().getToken();
        }else {
            push_id = config.getSharedPreferences(LoginPasswordActivity.this, "token", "main");
        }

        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(LoginPasswordActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        }

        // On a first run the serial is seeded with "-" so the later comparison always has a value.
        // For example, a stored "-" matching a server SERIALNO of "-" lets the login continue.
        if (config.getSharedPreferences(getApplicationContext(), "serialno", "main") == null) {
            config.saveSharedPreferences(getApplicationContext(), "serialno", "-", "main");
        }
        serialno = config.getSharedPreferences(getApplicationContext(), "serialno", "main");
    }

    /**
     * Each branch drops taps that come within 1000 ms of the last accepted one, using
     * config.mLastClickTime, which the dialog button in alertMessage also uses. For example, taps
     * at 5000, 5600 and 6100 ms are accepted, dropped (600 < 1000) and accepted.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.forgotpasswordTV:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();

                // The flag must be set before the task starts, because onPostExecute reads it to
                // send the user to the OTP request instead of the home screen.
                forgotflage = 1;
                if (config.isConnectingToInternet(getApplicationContext())) {
                    new getserialno().execute(mid, mobile, config.getSharedPreferences(getApplicationContext(), "is_main", "main"));
                } else {
                    config.showAlertForInternet(LoginPasswordActivity.this);
                }

                break;

            // The typed password is first checked against checkpassword from the intent, with an
            // exact, case-sensitive match. The server serial check runs only when they match.
            case R.id.passNextBlockRL:

                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();

                forgotflage = 0;
                setPassNextBlockRL.setEnabled(false);
                int flage = 0;

                password = passwordED.getText().toString();
                // Comparing with "" this way is the same as an emptiness check, since no other
                // string equals "" while ignoring case.
                if (password.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_SHORT).show();
                    setPassNextBlockRL.setEnabled(true);
                } else if (checkpassword.equals(password)) {
                    flage = 1;
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Password.", Toast.LENGTH_SHORT).show();
                    setPassNextBlockRL.setEnabled(true);
                }
                // flage becomes 1 only in the matching branch, so an empty or wrong password never
                // starts a request.
                if (flage != 0) {
                    if (config.isConnectingToInternet(getApplicationContext())) {
                        new getserialno().execute(mid, mobile, config.getSharedPreferences(getApplicationContext(), "is_main", "main"));
                    } else {
                        config.showAlertForInternet(LoginPasswordActivity.this);
                    }
                }

                break;


            // Both entries must be non-empty and match exactly. On the forgot path the new
            // password goes straight to update_data_task along with push_id. Otherwise an OTP is
            // requested with isforgot "N", and the password travels on to OtpActivity.
            case R.id.setPassNextBlockRL:

                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();

                int flage1 = 0;

                password = setpasswordED.getText().toString();
                setrepassword = setrepasswordED.getText().toString();
                if (password.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_SHORT).show();
                } else if (setrepassword.equals(password)) {
                    flage1 = 1;
                } else {
                    Toast.makeText(getApplicationContext(), "Password and Re-Password should be same.", Toast.LENGTH_SHORT).show();
                }
                if (flage1 != 0) {

                    // get device info
                    mobile_detail = config.GetDeviceModelNo();
                    appVersionName = config.GetAppVersionName(getApplicationContext());
                    appVersionCode = config.GetAppVersionCode(getApplicationContext());

                    if (config.isConnectingToInternet(getApplicationContext())) {
                        if (isforgot.equalsIgnoreCase("Y")){
                            new update_data_task().execute(mid,mobile,password,push_id);
                        }else {
                            new send_otp_Task().execute(mid,mobile,regmobile,"N");
                        }

                    } else {
                        config.showAlertForInternet(LoginPasswordActivity.this);
                    }
                }
                break;
        }
    }

    /**
     * The OK button wipes the "main" and "login" preference files, closes this screen and restarts
     * SplashActivity. Because the stored serialno lives in "main", the next onCreate seeds it
     * again with "-". commit writes synchronously, so the wipe has finished before the new
     * activity starts.
     */
    public void alertMessage(String msg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                            return;
                        }
                        config.mLastClickTime = SystemClock.elapsedRealtime();

                        SharedPreferences.Editor edit = getSharedPreferences("main", MODE_PRIVATE).edit();
                        edit.clear();
                        edit.commit();

                        SharedPreferences.Editor edit1 = getSharedPreferences("login", MODE_PRIVATE).edit();
                        edit1.clear();
                        edit1.commit();

                        finish();
                        Intent in = new Intent(getApplicationContext(), SplashActivity.class);
                        startActivity(in);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginPasswordActivity.this);
        builder.setMessage(msg).setPositiveButton("ok", dialogClickListener).show();
    }

    /**
     * Takes mid, mobile and ismain, in that order. onPreExecute hides the login button and shows
     * the spinner, and the mismatch and failure branches in onPostExecute restore them.
     */
    class getserialno extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setPassNextBTN.setEnabled(false);
            loginBTN.setVisibility(View.GONE);
            progressBarPass.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // result stays empty on a non-200 reply or any exception. new JSONObject("") then
            // throws in onPostExecute and ends in its catch, which shows the internet alert.
            String result = "";
            try {
                URL url = new URL("https://www.members.example/member_json_v8/" + "checkserialno.php");
                Log.e("URL", "URL is : " + url.toString());

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();


                // Builds a URL-encoded form body from the parameters and writes it as UTF-8 into
                // the POST body after the connection opens.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("mid", params[0]).appendQueryParameter("mobile", params[1]).appendQueryParameter("ismain", params[2]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                int responseCode = httpURLConnection.getResponseCode();
                // The body is read only on HTTP 200, and its lines are joined with no separator,
                // which is enough for a JSON reply.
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

                // Code 100 means the member was found and SERIALNO is present; any other code
                // shows the server message in the reset dialog.
                if (code == 100){

                    String SERIALNO = jsonObject.getString("SERIALNO");
                    // Login path. A serial match saves the last login date, name and photo name,
                    // which initvariable shows on the next launch, and then opens HomeActivity.
                    if (forgotflage == 0){
                        if (serialno.equalsIgnoreCase(SERIALNO)){

                            String last_logedin_date = jsonObject.getString("last_logedin_date");
                            config.saveSharedPreferences(getApplicationContext(),"last_logedin_date",last_logedin_date,"main");
                            config.saveSharedPreferences(getApplicationContext(), "tran_name", jsonObject.getString("TRANMEMNAME"), "main");
                            config.saveSharedPreferences(getApplicationContext(),"loginphoto",jsonObject.getString("TRANPHOTOFILENAME"),"main");
                            Intent in = new Intent(LoginPasswordActivity.this, HomeActivity.class);
                            if (isnoti.equalsIgnoreCase("Y")){
                                in.putExtra("position",position);
                            }
                            // CLEAR_TASK with NEW_TASK makes HomeActivity the only activity in the
                            // task, so back from home cannot return to this screen.
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            finish();
                        }else {
                            // A mismatch shows the server message if the server's serial contains
                            // "-", or a fixed re-registration message if it does not. Either
                            // dialog's OK clears preferences and restarts at the splash screen.
                            if (SERIALNO.contains("-")){
                                alertMessage(msg);
                            }else {
                                alertMessage("It is necessary to re-register your application for android version above 9.0.");
                            }
                            setPassNextBTN.setEnabled(true);
                            loginBTN.setVisibility(View.VISIBLE);
                            progressBarPass.setVisibility(View.GONE);
                        }
                    }else {
                        // Forgot path. A serial match saves the last login date and chains
                        // straight into an OTP request with isforgot "Y", whose own onPreExecute
                        // shows the new-password spinner.
                        if (serialno.equalsIgnoreCase(SERIALNO)){

                            String last_logedin_date = jsonObject.getString("last_logedin_date");
                            config.saveSharedPreferences(getApplicationContext(),"last_logedin_date",last_logedin_date,"main");
                            new send_otp_Task().execute(mid,mobile,regmobile,"Y");
                        }else {
                            if (SERIALNO.contains("-")){
                                alertMessage(msg);
                            }else {
                                alertMessage("It is necessary to re-register your application for android version above 9.0.");
                            }
                            setPassNextBTN.setEnabled(true);
                            loginBTN.setVisibility(View.VISIBLE);
                            progressBarPass.setVisibility(View.GONE);
                        }
                    }

                }else {
                    alertMessage(msg);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
                setPassNextBTN.setEnabled(true);
                loginBTN.setVisibility(View.VISIBLE);
                progressBarPass.setVisibility(View.GONE);
                config.showAlertForInternet(LoginPasswordActivity.this);
            }
        }
    }

    /**
     * Takes mid, mobile, regmobile and the isforgot flag, in that order. It is started either by
     * the new-password tap with "N" or by getserialno's forgot branch with "Y".
     */
    class send_otp_Task extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disables the confirm block and swaps its arrow for the spinner so it cannot be
            // tapped twice while the request runs.
            setPassNextBlockRL.setEnabled(false);
            setPassNextBTN.setVisibility(View.GONE);
            progressBarNewPass.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = "";
            try {
                URL url = new URL("https://www.members.example/member_json_v8/" + "send_otp.php");
                Log.e("URL", "URL is : " + url.toString());

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();


                Uri.Builder builder = new Uri.Builder().appendQueryParameter("mid", strings[0]).appendQueryParameter("mobile", strings[1]).appendQueryParameter("regmobile", strings[2]).appendQueryParameter("isforgot", strings[3]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            // the response carries the OTP, so only its length is logged
            Log.e("Response", "Length is : " + result.length());
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("message");
                // On success it opens OtpActivity with the OTP, the member fields and the typed
                // password, leaving this activity on the back stack. The local isforgot is the
                // server's echo and shadows the field of the same name.
                if (code == 100) {
                    try {
                        otp = jsonObject.getString("OTP");
                        String isforgot = jsonObject.getString("isforgot");

                        Intent in = new Intent(LoginPasswordActivity.this, OtpActivity.class);
                        in.putExtra("mid", mid);
                        in.putExtra("memno", memno);
                        in.putExtra("mobile", mobile);
                        in.putExtra("regmobile", regmobile);
                        in.putExtra("otp", otp);
                        in.putExtra("password", password);
                        in.putExtra("isforgot", isforgot);
                        startActivity(in);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }

                // The confirm controls are restored after both success and a non-100 code, so the
                // user can retry after coming back from the OTP screen.
                setPassNextBlockRL.setEnabled(true);
                setPassNextBTN.setVisibility(View.VISIBLE);
                progressBarNewPass.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
                setPassNextBlockRL.setEnabled(true);
                setPassNextBTN.setVisibility(View.VISIBLE);
                progressBarNewPass.setVisibility(View.GONE);
                config.showAlertForInternet(LoginPasswordActivity.this);
            }

        }
    }

    /**
     * Takes mid, mobile, password and push_id, in that order. It runs only on the forgot path once
     * the new password is confirmed, and it sends device_type "0" with every request.
     */
    class update_data_task extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {
                URL url = new URL("https://www.members.example/member_json_v8/" + "update_verify.php");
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
                // This task shows no progress UI in onPreExecute, so the screen stays as it was
                // while the request runs.
                String query = builder.build().getEncodedQuery();

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                }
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
                // Saves the server's member id, name, is_main, member code and last login date,
                // along with the local memno, mobile, mid and password, into "main". It also marks
                // "login" as not logged out. The stored tran_id is what turns on the greeting in
                // initvariable on later launches.
                if (code == 100) {
                    try {
                        config.saveSharedPreferences(getApplicationContext(), "tran_id", jsonObject.getString("TID"), "main");
                        config.saveSharedPreferences(getApplicationContext(), "tran_name", jsonObject.getString("TRANMEMNAME"), "main");
                        config.saveSharedPreferences(getApplicationContext(), "memno", memno, "main");
                        config.saveSharedPreferences(getApplicationContext(), "mobile", mobile, "main");
                        config.saveSharedPreferences(getApplicationContext(), "mid", mid, "main");
                        config.saveSharedPreferences(getApplicationContext(), "is_main", jsonObject.getString("is_main"), "main");
                        config.saveSharedPreferences(getApplicationContext(), "memcode", jsonObject.getString("MEMCODE"), "main");
                        config.saveSharedPreferences(getApplicationContext(), "password", password, "main");
                        config.saveSharedPreferences(getApplicationContext(), "islogout", "N", "login");
                        config.saveSharedPreferences(getApplicationContext(),"last_logedin_date",jsonObject.getString("last_logedin_date"),"main");

                        // Clears the task as in the login path, so the home screen replaces every
                        // earlier screen.
                        Intent in = new Intent(LoginPasswordActivity.this, HomeActivity.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }

                // Runs after a success or a non-100 code and puts the password block controls back
                // in their idle state.
                passNextBlockRL.setEnabled(true);
                loginBTN.setVisibility(View.VISIBLE);
                progressBarPass.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
                config.showAlertForInternet(LoginPasswordActivity.this);
            }

        }
    }

}
