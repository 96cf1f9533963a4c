/*
 * Shows a member's home screen: name, member number and last login from stored preferences, then a
 * dues summary, an email-verification block, a pay button and a news list fetched from the server.
 * onCreateView binds the views through initVariable, which also reports the app version when the
 * stored version name differs, and onResume starts GetPaymentTotTask on every resume. That task
 * fills the fields WEBENTRYNO, OSAMOUNT, PAYEMAIL and ISEMAILVERIFY, which the click handler,
 * alertMessage and GetSendEmailTask then read, so until the first summary loads they still hold
 * empty strings and zero. Each of the three AsyncTask classes posts a form-encoded body, joins the
 * reply lines and parses them as JSON on the main thread, where a code of 100 selects the success
 * branch. When no connection is found, the content is hidden and a message block is shown instead.
 */
package com.galsano.sdca.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Adapter.NewsAdapter;
import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so a single onClick switch on the view id serves every
 * clickable view registered in onCreateView.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    LinearLayout container_body,addEmailBlockLL,emailRootBlockLL,paybuttonblock,outstandingBlockLL,messageBlockLL,amenitiesBlockLL;
    LinearLayout gamesClickLL,recreationClickLL,institutionClickLL,newsBlockLL;
    RelativeLayout progressblock,messageblock;
    NestedScrollView contentblock;
    RecyclerView newsRecycleView;
    TextView amountpaidTV,paymentdateTV,outstandingTV,accountdetailTV,membernameTV,membernnoTV,totdueTV,payTV;
    TextView lastdateTV,lastduesummtitleTV,outstandingtitleTV,viewMoreTV,emailTitleTV,addTV,osstatusmessageTV;
    ProgressBar progressBar;
    MaterialEditText emailED;
    /**
     * Amounts from the server go through BigDecimal before this English-India currency formatter,
     * so decimal strings such as "1500.00" are formatted without float rounding and shown with the
     * locale's currency sign and grouping.
     */
    Format format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
    /**
     * Supplies preference reads and writes, connectivity checks, device and version details, and
     * the mLastClickTime timestamp that onClick uses to debounce taps.
     */
    Config config = new Config();
    HomeActivity fa;
    /**
     * WEBENTRYNO and OSAMOUNT become extras for the payment screen, and OSAMOUNT also decides
     * whether the pay button shows. The version and device strings are set in initVariable and
     * sent by VersionUpdateDateTask.
     */
    String WEBENTRYNO = "",OSAMOUNT = "",PAYEMAIL = "",versionName = "",versionCode = "", mobile_detail = "";
    /**
     * Copied from the server's ISEMAILVERIFY integer; 0 means the pay click goes through
     * alertMessage first and, for a main member, the add-email block is shown.
     */
    int ISEMAILVERIFY = 0;
    NewsAdapter adapter;
    /**
     * Rows for NewsAdapter, one map per news item keyed NID, NEWSTITTLE, NEWSDESC and NEWSDATE.
     */
    ArrayList<HashMap<String,String>> newslist = new ArrayList<>();

    /**
     * Must run before any other code touches the view fields, since they stay null until found
     * here; onCreateView calls it right after inflating the layout.
     */
    public void initVariable(View view){
        progressblock = view.findViewById(R.id.progressblock);
        container_body = view.findViewById(R.id.container_body);
        amountpaidTV = view.findViewById(R.id.amountpaidTV);
        paymentdateTV = view.findViewById(R.id.paymentdateTV);
        outstandingTV = view.findViewById(R.id.outstandingTV);
        accountdetailTV = view.findViewById(R.id.accountdetailTV);
        membernameTV = view.findViewById(R.id.membernameTV);
        membernnoTV = view.findViewById(R.id.membernnoTV);
        totdueTV = view.findViewById(R.id.totdueTV);
        payTV = view.findViewById(R.id.payTV);
        lastdateTV = view.findViewById(R.id.lastdateTV);
        lastduesummtitleTV = view.findViewById(R.id.lastduesummtitleTV);
        outstandingtitleTV = view.findViewById(R.id.outstandingtitleTV);
        contentblock = view.findViewById(R.id.contentblock);
        messageblock = view.findViewById(R.id.messageblock);
        progressBar = view.findViewById(R.id.progressBar);
        addEmailBlockLL = view.findViewById(R.id.addEmailBlockLL);
        emailRootBlockLL = view.findViewById(R.id.emailRootBlockLL);
        addTV = view.findViewById(R.id.addTV);
        emailTitleTV = view.findViewById(R.id.emailTitleTV);
        emailED = view.findViewById(R.id.emailED);
        paybuttonblock = view.findViewById(R.id.paybuttonblock);
        osstatusmessageTV = view.findViewById(R.id.osstatusmessageTV);
        outstandingBlockLL = view.findViewById(R.id.outstandingBlockLL);
        messageBlockLL = view.findViewById(R.id.messageBlockLL);
        amenitiesBlockLL = view.findViewById(R.id.amenitiesBlockLL);
        gamesClickLL = view.findViewById(R.id.gamesClickLL);
        institutionClickLL = view.findViewById(R.id.institutionClickLL);
        recreationClickLL = view.findViewById(R.id.recreationClickLL);
        newsRecycleView = view.findViewById(R.id.newsRecycleView);
        viewMoreTV = view.findViewById(R.id.viewMoreTV);
        newsBlockLL = view.findViewById(R.id.newsBlockLL);

        versionName = config.GetAppVersionName(getContext());
        versionCode = config.GetAppVersionCode(getContext());
        mobile_detail = config.GetDeviceModelNo();

        // Device details are sent only when the stored VersionName differs from the running
        // version name. The new name is stored only after the server reply parses, so a failed
        // call is retried the next time the view is created.
        if(!versionName.equalsIgnoreCase(config.getSharedPreferences(getContext(),"VersionName","main")) )
        {
            if(config.isConnectingToInternet(getContext())) {
                // The arguments are mobile, model, version name and version code, in that order,
                // matching params[0] to params[3] in doInBackground.
                new VersionUpdateDateTask().execute(config.getSharedPreferences(getContext(), "mobile", "main"),
                        mobile_detail,versionName,versionCode);
            } else
            {
                contentblock.setVisibility(View.GONE);
                messageblock.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Runs on every resume, so coming back from the payment or other screens reloads the dues, the
     * email status and the news.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(config.isConnectingToInternet(getContext())) {
            // The stored memcode is the only value sent for the summary.
            new GetPaymentTotTask().execute(config.getSharedPreferences(getContext(),"memcode","main"));
        } else
        {
            contentblock.setVisibility(View.GONE);
            messageblock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cast requires the hosting activity to be HomeActivity; any other host makes it throw a
     * ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HomeActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initVariable(view);

        // These three values come straight from stored preferences, so they appear without waiting
        // for the network.
        membernameTV.setText(config.getSharedPreferences(getContext(),"tran_name","main"));
        membernnoTV.setText(config.getSharedPreferences(getContext(),"memno","main"));
        lastdateTV.setText("Last logged on "+config.getSharedPreferences(getContext(),"last_logedin_date","main"));

        // Each listener is this fragment; onClick tells the views apart by id.
        accountdetailTV.setOnClickListener(this);
        payTV.setOnClickListener(this);
        addTV.setOnClickListener(this);
        gamesClickLL.setOnClickListener(this);
        recreationClickLL.setOnClickListener(this);
        institutionClickLL.setOnClickListener(this);
        viewMoreTV.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.accountdetailTV:
                // A tap within 1000 ms of the last accepted tap is ignored. For example, taps at
                // 5000 ms and 5600 ms start only one screen. The timestamp sits in config and is
                // shared by the debounced buttons, so a quick tap on a second button is also
                // dropped.
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                    return;
                config.mLastClickTime = SystemClock.elapsedRealtime();
                startActivity(new Intent(getContext(),AccountDetailsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;

            case R.id.payTV:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                    return;
                config.mLastClickTime = SystemClock.elapsedRealtime();

                // Both branches end at PaymentWebViewActivity with the same two extras; an
                // unverified email only adds the confirmation dialog in front.
                if(ISEMAILVERIFY == 0)
                {
                    alertMessage();
                } else
                {
                    Intent intent = new Intent(getContext(), PaymentWebViewActivity.class);
                    intent.putExtra("webentryno", WEBENTRYNO);
                    intent.putExtra("osamount", OSAMOUNT);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                }


                break;

            case R.id.addTV:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                    return;
                config.mLastClickTime = SystemClock.elapsedRealtime();

                String email = "";
                int count = 1;

                // The text is trimmed, so input of only spaces counts as empty and shows the
                // toast; any other non-empty text is sent as it is.
                email = emailED.getText().toString().trim();
                if(email.equalsIgnoreCase(""))
                {
                    count = 0;
                    Toast.makeText(getContext(),"Please enter email",Toast.LENGTH_SHORT).show();

                }

                // count acts as a flag, set to 0 by an empty email so that no request is made.
                if(count!= 0)
                {
                    if(config.isConnectingToInternet(getContext()))
                    {
                        // The arguments are memcode, memno, the email and the member name,
                        // matching params[0] to params[3] in GetSendEmailTask.
                        new GetSendEmailTask().execute(config.getSharedPreferences(getContext(),"memcode","main"),
                                config.getSharedPreferences(getContext(),"memno","main"),
                                email,
                                config.getSharedPreferences(getContext(),"tran_name","main"));
                    } else
                    {
                        contentblock.setVisibility(View.GONE);
                        messageblock.setVisibility(View.VISIBLE);
                    }
                }

                break;

            case R.id.gamesClickLL:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                    return;
                config.mLastClickTime = SystemClock.elapsedRealtime();
                // The three amenity tiles open the same activity and differ only in the
                // categoryname extra.
                Intent intent = new Intent(getContext(),AmenitiesActivity.class);
                intent.putExtra("categoryname","Games");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;

            case R.id.recreationClickLL:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                    return;
                config.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent2 = new Intent(getContext(),AmenitiesActivity.class);
                intent2.putExtra("categoryname","Recreation");
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;

            case R.id.institutionClickLL:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                    return;
                config.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent3 = new Intent(getContext(),AmenitiesActivity.class);
                intent3.putExtra("categoryname","Institution");
                startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;

            case R.id.viewMoreTV:
                Intent intent4 = new Intent(getContext(),NewsListActivity.class);
                startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;

        }
    }

    /**
     * Shown before payment when ISEMAILVERIFY is 0. Continue opens the payment screen with the
     * same extras a verified member gets, and the negative button only dismisses the dialog.
     */
    public void alertMessage()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(getContext(), PaymentWebViewActivity.class);
                        intent.putExtra("webentryno", WEBENTRYNO);
                        intent.putExtra("osamount", OSAMOUNT);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };


        // setCancelable(false) stops a back press or an outside tap from closing the dialog, so
        // one of the two buttons has to be pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("For E-Receipt please update your email address to CLUB or it will be sent to pgorder@club.example. Click Continue to proceed.").setPositiveButton("Continue", dialogClickListener)
                .setNegativeButton("Cancle", dialogClickListener).setCancelable(false).show();
    }

    /**
     * Posts the mobile number, device model, version name and version code; its only lasting
     * effect is the stored VersionName.
     */
    class VersionUpdateDateTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Runs off the main thread. Any exception, such as no connection, is logged and leaves
         * response empty, and a non-200 status also returns an empty string.
         */
        @Override
        protected String doInBackground(String... params) {
            String line = "";
            String response = "";
            try {
                URL url = new URL("https://www.club.example/member_json_v8/" + "DeviceDetailUpdate.php");
                Log.e("URL","URL is : "+url.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();
                httpURLConnection.setConnectTimeout(1000);
                // Uri.Builder percent-encodes each value, and getEncodedQuery joins the key=value
                // pairs with &; that string is written as the POST body in UTF-8.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("mobile", params[0])
                        .appendQueryParameter("modelno", params[1])
                        .appendQueryParameter("appversionname", params[2])
                        .appendQueryParameter("appversioncode", params[3]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query","Query is : "+query);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                // getResponseCode waits for the server reply after the body has been written and
                // closed.
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                }
                httpURLConnection.disconnect();
            }
            catch(Exception e)
            {
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+response);
            return response;
        }

        /**
         * An empty response from a failed call makes new JSONObject throw, so the catch runs and
         * VersionName is not saved.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int response = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                // Code 100 is only logged and any other code shows the server's message as a
                // toast, but both cases go on to save the version name.
                if(response == 100)
                {
                    Log.e("SUCC",message);
                } else
                {
                   Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
                // Reached only after both code and message parsed, because a missing key throws
                // before this line.
                config.saveSharedPreferences(getContext(),"VersionName",versionName,"main");

            }
            catch(Exception e)
            {
                Log.e("JSON Exception","Message : "+e.getMessage());
            }
        }
    }

    /**
     * Loads the dues summary, the email status and the news for the member, and swaps the spinner
     * for the body only if every step parses.
     */
    class GetPaymentTotTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The content stays hidden until parsing reaches the end of onPostExecute. If the reply
            // is empty, any key is missing or any amount fails to parse, the catch shows the
            // message block instead.
            contentblock.setVisibility(View.VISIBLE);
            messageblock.setVisibility(View.GONE);
            container_body.setVisibility(View.GONE);
            progressblock.setVisibility(View.VISIBLE);
        }
        /**
         * Same request pattern as the version task: exceptions and non-200 replies both give an
         * empty string, which then fails to parse in onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            String line = "";
            String response = "";
            try {
                URL url = new URL("https://www.club.example/member_json_v8/" + "get_tot_payment_home.php");
                Log.e("URL","URL is : "+url.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(1000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("memcode", params[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query","Query is : "+query);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                }
                httpURLConnection.disconnect();
            }
            catch(Exception e)
            {
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty s from a failed request makes this throw, so the catch runs at once.
                JSONObject jsonObject = new JSONObject(s);
                // An empty RECPTDATE string puts "No data found" in the title and a dash in the
                // date field.
                if(jsonObject.getString("RECPTDATE").equalsIgnoreCase(""))
                {
                    lastduesummtitleTV.setText("No data found");
                    paymentdateTV.setText("-");
                } else
                {
                    lastduesummtitleTV.setText("Last due summary as on "+jsonObject.getString("RECPTDATE"));
                    paymentdateTV.setText(jsonObject.getString("RECPTDATE"));
                }
                outstandingtitleTV.setText("Account status as on "+jsonObject.getString("DUEDATE"));
                // TOTAMT fills both amountpaidTV and totdueTV. BigDecimal throws
                // NumberFormatException on empty or non-numeric text, which sends the screen to
                // the catch.
                amountpaidTV.setText(format.format(new BigDecimal(jsonObject.getString("TOTAMT"))));
                // These shared fields are set before the code check, so a non-100 reply still
                // updates the payment extras and the verification flag. If a later step throws,
                // the values set so far stay.
                WEBENTRYNO = jsonObject.getString("WEBENTRYNO");
                OSAMOUNT = jsonObject.getString("OSAMT");
                PAYEMAIL = jsonObject.getString("PAYEMAIL");
                ISEMAILVERIFY = jsonObject.getInt("ISEMAILVERIFY");
                totdueTV.setText(format.format(new BigDecimal(jsonObject.getString("TOTAMT"))));

                // Code 100 shows the outstanding block; any other code hides it and shows the
                // server's message text instead.
                if(jsonObject.getInt("code") == 100)
                {
                    messageBlockLL.setVisibility(View.GONE);
                    outstandingBlockLL.setVisibility(View.VISIBLE);
                } else
                {
                    messageBlockLL.setVisibility(View.VISIBLE);
                    outstandingBlockLL.setVisibility(View.GONE);
                    osstatusmessageTV.setText(jsonObject.getString("message"));
                }

                outstandingTV.setText(format.format(new BigDecimal(jsonObject.getString("OSAMT"))));


                // Only a member whose is_main preference is "Y", in any case, gets the email block
                // and the pay button; for anyone else both are hidden.
                if(config.getSharedPreferences(getContext(),"is_main","main").equalsIgnoreCase("Y"))
                {
                    if(ISEMAILVERIFY == 0)
                    {
                        emailRootBlockLL.setVisibility(View.VISIBLE);
                        addEmailBlockLL.setVisibility(View.VISIBLE);
                    } else
                    {
                        emailRootBlockLL.setVisibility(View.GONE);
                    }

                    // The amount is parsed as a float and compared with zero. For example, "0.00"
                    // hides the button and "250.50" shows it, and a negative amount also shows it.
                    // Non-numeric text throws and lands in the catch.
                    if(Float.parseFloat(OSAMOUNT) != 0)
                    {
                        paybuttonblock.setVisibility(View.VISIBLE);
                    } else
                    {
                        paybuttonblock.setVisibility(View.GONE);
                    }
                } else
                {
                    paybuttonblock.setVisibility(View.GONE);
                    emailRootBlockLL.setVisibility(View.GONE);
                }

                // getJSONArray throws when "news" is missing, which puts the whole screen in the
                // error state even though the summary fields are already filled.
                JSONArray jsonArray = jsonObject.getJSONArray("news");

                // The old list is cleared only when new items arrive; an empty array just hides
                // the news block.
                if(jsonArray.length() > 0)
                {
                    newslist.clear();

                    for(int i = 0;i<jsonArray.length();i++) {
                        JSONObject jorder = (JSONObject) jsonArray.get(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("NID", jorder.getString("NID"));
                        map.put("NEWSTITTLE", jorder.getString("NEWSTITTLE"));
                        map.put("NEWSDESC", jorder.getString("NEWSDESC"));
                        map.put("NEWSDATE", jorder.getString("NEWSDATE"));
                        newslist.add(map);
                    }
                    Log.e("List Data :::: ","List : "+newslist);

                    // A new adapter is built on every load. Nested scrolling is turned off so the
                    // list scrolls with the enclosing NestedScrollView, and the list is made
                    // non-focusable so it does not take focus.
                    adapter = new NewsAdapter(getContext(),newslist,getActivity());
                    newsRecycleView.setNestedScrollingEnabled(false);
                    newsRecycleView.setAdapter(adapter);
                    newsRecycleView.setFocusable(false);
                    newsRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
                    newsBlockLL.setVisibility(View.VISIBLE);
                } else
                {
                    newsBlockLL.setVisibility(View.GONE);
                }


                // The only place the body replaces the spinner, and it is reached only when every
                // step above succeeded.
                container_body.setVisibility(View.VISIBLE);
                progressblock.setVisibility(View.GONE);
            }
            catch(Exception e)
            {
                // This leaves the same state as the offline branch of onResume, so a bad reply
                // looks to the user like a lost connection.
                Log.e("JSON Exception","Message : "+e.getMessage());
                progressblock.setVisibility(View.GONE);
                contentblock.setVisibility(View.GONE);
                messageblock.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the server to send a verification link to the entered email, along with the member
     * code, number and name.
     */
    class GetSendEmailTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the body is swapped for the spinner; contentblock and messageblock are left as
            // they are.
            container_body.setVisibility(View.GONE);
            progressblock.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            String line = "";
            String response = "";
            try {
                URL url = new URL("https://www.club.example/member_json_v8/" + "verify_email.php");
                Log.e("URL","URL is : "+url.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();
                httpURLConnection.setConnectTimeout(1000);
                // form-type is a fixed value added after the four passed parameters.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("memcode", params[0])
                        .appendQueryParameter("memno", params[1])
                        .appendQueryParameter("email", params[2])
                        .appendQueryParameter("membername", params[3])
                        .appendQueryParameter("form-type","contact");
                String query = builder.build().getEncodedQuery();
                Log.e("Query","Query is : "+query);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                }
                httpURLConnection.disconnect();
            }
            catch(Exception e)
            {
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int response = jsonObject.getInt("code");
                // On code 100 for a main member, the input row is hidden and the title names the
                // current trimmed field text. ISEMAILVERIFY is not changed here, so the pay click
                // keeps showing the dialog until a later summary load reports verification.
                if(response == 100)
                {
                    if(config.getSharedPreferences(getContext(),"is_main","main").equalsIgnoreCase("Y"))
                    {
                        addEmailBlockLL.setVisibility(View.GONE);
                        emailTitleTV.setText("Verification link sent to "+emailED.getText().toString().trim()+" Please verify your email.");
                        // If the summary has not loaded yet, OSAMOUNT is still empty, so
                        // parseFloat throws and the catch restores the body and shows the
                        // connection alert.
                        if(Float.parseFloat(OSAMOUNT) != 0)
                        {
                            paybuttonblock.setVisibility(View.VISIBLE);
                        } else
                        {
                            paybuttonblock.setVisibility(View.GONE);
                        }
                    } else
                    {
                        paybuttonblock.setVisibility(View.GONE);
                        emailRootBlockLL.setVisibility(View.GONE);
                    }
                    container_body.setVisibility(View.VISIBLE);
                    progressblock.setVisibility(View.GONE);
                } else
                {
                    // A code other than 100 only brings the body back; the server's message is not
                    // shown.
                    container_body.setVisibility(View.VISIBLE);
                    progressblock.setVisibility(View.GONE);
                }
            }
            catch(Exception e)
            {
                Log.e("JSON Exception","Message : "+e.getMessage());
                container_body.setVisibility(View.VISIBLE);
                progressblock.setVisibility(View.GONE);
                // isAdded checks that the fragment is still attached after the request, since
                // getActivity returns null once it is detached.
                if (isAdded()) config.showAlertForInternet(getActivity());
            }
        }
    }
}
