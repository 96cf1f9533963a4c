/*
 * Shows the stored member's payment receipts. onCreate either starts GetPaymentHistoryTask with
 * the "memcode" preference or, when offline, shows the no-internet image. The task posts memcode
 * to the payment history endpoint. It then turns the "payment" array into maps with MEMCODE,
 * RECPTNO, RECPTDATE, TOTAMT and ENTRYNO, and hands that list to PaymentHistoryAdapter. The
 * loader, list and message block are switched the same way in each callback, so exactly one of
 * them shows after a load.
 */
package com.galsano.sdca.Activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Adapter.PaymentHistoryAdapter;
import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the stored member's receipts. A row opens that receipt in PaymentReportWebActivity.
 */
public class PaymentHistoryActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    Config config = new Config();
    RecyclerView recyclerview;
    RelativeLayout loader, messageblock;
    ImageView msgimgIV;
    /**
     * Cleared and refilled on each parse; the adapter is given this same list instance.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    PaymentHistoryAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Must run after setContentView and before onCreate changes any view's visibility.
     */
    public void initVariable() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        loader = (RelativeLayout) findViewById(R.id.loader);
        messageblock = (RelativeLayout) findViewById(R.id.messageblock);
        msgimgIV = (ImageView) findViewById(R.id.msgimgIV);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Payment History");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        initVariable();

        // Offline, the task never starts and only the no-internet message is shown.
        if (config.isConnectingToInternet(PaymentHistoryActivity.this)) {
            new GetPaymentHistoryTask().execute(config.getSharedPreferences(getApplicationContext(), "memcode", "main"));
        } else {
            recyclerview.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
            messageblock.setVisibility(View.VISIBLE);
        }
    }

    class GetPaymentHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list and message and shows the loader until onPostExecute picks the final
            // view.
            recyclerview.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            messageblock.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the request throws or the status is not 200. The parse in
            // onPostExecute then fails and shows the no-internet image.
            String response = "";
            try {
                URL url = new URL(config.MYURL + config.get_payment_history_list);
                Log.e("URL", "URL is : " + url.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();

                // Form-encoded body with a single field; for example, memcode A1 is sent as
                // "memcode=A1".
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("memcode", params[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so the lines of the reply are concatenated
                        // into one JSON string.
                        response += line;
                    }
                }
                httpURLConnection.disconnect();
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            list.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray payments = jsonObject.getJSONArray("payment");
                // An empty "payment" array shows the no_datafound image rather than an empty list.
                if (payments.length() > 0) {
                    for (int i = 0; i < payments.length(); i++) {
                        JSONObject obj = (JSONObject) payments.get(i);
                        HashMap<String, String> map = new HashMap<>();
                        // All five keys are required; a missing one throws and sends control to
                        // the catch block.
                        map.put("MEMCODE", obj.getString("MEMCODE"));
                        map.put("RECPTNO", obj.getString("RECPTNO"));
                        map.put("RECPTDATE", obj.getString("RECPTDATE"));
                        map.put("TOTAMT", obj.getString("TOTAMT"));
                        map.put("ENTRYNO", obj.getString("ENTRYNO"));
                        list.add(map);
                    }
                    // The adapter receives the activity in both the first and third arguments,
                    // together with the list built above.
                    adapter = new PaymentHistoryAdapter(PaymentHistoryActivity.this, list, PaymentHistoryActivity.this);
                    recyclerview.setAdapter(adapter);
                    recyclerview.setLayoutManager(new LinearLayoutManager(PaymentHistoryActivity.this));
                    recyclerview.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    messageblock.setVisibility(View.GONE);
                } else {
                    recyclerview.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);
                    msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_datafound));
                    messageblock.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
                // The RecyclerView keeps the GONE state set in onPreExecute, so only the message
                // block shows.
                loader.setVisibility(View.GONE);
                msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
                messageblock.setVisibility(View.VISIBLE);
            }
        }
    }
}
