/*
 * Lists the amenities of one category, named by the "categoryname" intent extra, which also
 * becomes the toolbar title. initVariable binds views, sets up the toolbar and, when Config
 * reports a connection, starts GetAmenitiesDetail. Otherwise it shows the message block at once.
 * The task shows the loader, posts the category name to the server, and parses the reply into
 * AmenitiesPOJO rows, each given a list of AmenitiesSessionPOJO sessions. It then hands the rows
 * to a new AmenityAdapter. Three views are toggled so that only one is visible at a time: the
 * list, the loader, or the message block.
 */
package com.galsano.sdca.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Adapter.AmenityAdapter;
import com.galsano.sdca.Model.AmenitiesPOJO;
import com.galsano.sdca.Model.AmenitiesSessionPOJO;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AmenitiesActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    Config config = new Config();
    /**
     * Stays "" if the activity was started without an intent, and is null if the intent lacks the
     * extra. The value is used as both the toolbar title and the request parameter.
     */
    String categoryname = "";
    RecyclerView recyclerview;
    /**
     * Holds AmenitiesPOJO rows for the adapter. It is refilled by onPostExecute on each response.
     */
    ArrayList<Object> list = new ArrayList<>();
    /**
     * Holds the AmenitiesSessionPOJO entries that are passed into each AmenitiesPOJO built in
     * onPostExecute.
     */
    ArrayList<Object> sessionlist = new ArrayList<>();
    AmenityAdapter adapter;
    /**
     * loader is visible only while a request is running. messageblock is shown when there is no
     * connection or the reply cannot be parsed.
     */
    RelativeLayout loader, messageblock;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Must run after setContentView, because it looks up views by id and may start the request,
     * which changes their visibility.
     */
    public void initVariable() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        messageblock = (RelativeLayout) findViewById(R.id.messageblock);
        loader = (RelativeLayout) findViewById(R.id.loader);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        Intent intent = getIntent();
        if (intent != null) {
            categoryname = intent.getStringExtra("categoryname");
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(categoryname);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With no connection, no request is made, and the message block replaces both the list and
        // the loader.
        if (config.isConnectingToInternet(AmenitiesActivity.this)) {
            new GetAmenitiesDetail().execute(categoryname);
        } else {
            recyclerview.setVisibility(View.GONE);
            messageblock.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amenities);
        initVariable();
    }

    class GetAmenitiesDetail extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread before the request, hiding the list and the message block so that
         * only the loader shows while waiting.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            recyclerview.setVisibility(View.GONE);
            messageblock.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String URL;
            URL url;
            String response = "";
            HttpURLConnection conn;
            try {
                URL = "https://www.members-portal.example/member_json_v8/" + "getamenities.php";
                url = new URL(URL);
                Log.e("URL", "URL is : " + url.toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                conn.setConnectTimeout(100);
                // Sends the category as a single form field, URL-encoded by Uri.Builder.
                String query = new Uri.Builder().appendQueryParameter("categoryname", arg0[0]).build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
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
            // Cleared before parsing so rows and sessions from an earlier response are not shown twice.
            list.clear();
            sessionlist.clear();
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray amenities = jsonObj.getJSONArray("amenities");
                // With an empty "amenities" array, no adapter is set, but the list is still made
                // visible. It then shows nothing, or the old adapter's rows if one was set by an
                // earlier call.
                if (amenities.length() > 0) {
                    for (int i = 0; i < amenities.length(); i++) {
                        JSONObject object = (JSONObject) amenities.get(i);
                        // Each amenity must carry an "amesession" array. If the key is missing,
                        // getJSONArray throws and the whole reply is treated as a failure.
                        JSONArray amesessionlist = object.getJSONArray("amesession");
                        if (amesessionlist.length() > 0) {
                            for (int j = 0; j < amesessionlist.length(); j++) {
                                JSONObject session_object = (JSONObject) amesessionlist.get(j);
                                // "AID" and "TID" arrive as strings and are parsed with
                                // Integer.parseInt. A non-numeric value throws
                                // NumberFormatException, which the catch below also handles.
                                sessionlist.add(new AmenitiesSessionPOJO(Integer.parseInt(session_object.getString("AID")),Integer.parseInt(session_object.getString("TID")),session_object.getString("CAPTIONNAME"),session_object.getString("CAPTIONDATA")));
                            }
                        }
                        // The image address is a fixed base path with the "AIMAGES" file name
                        // appended. The fee fields are kept as strings, exactly as sent.
                        list.add(new AmenitiesPOJO(Integer.parseInt(object.getString("AID")), object.getString("ACATAGORYNAME"), object.getString("ANAME"), "https://www.members-portal.example/member_json/images/amenities/" + object.getString("AIMAGES"), object.getString("MEMBERSFEES"), object.getString("NONMEMBERSFEES"), sessionlist));
                    }
                    Log.e("List Data :::: ", "List : " + list);
                    // A new adapter is built on each successful parse, with nested scrolling
                    // disabled and the list not focusable.
                    adapter = new AmenityAdapter(AmenitiesActivity.this, list);
                    recyclerview.setNestedScrollingEnabled(false);
                    recyclerview.setAdapter(adapter);
                    recyclerview.setFocusable(false);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                }
                recyclerview.setVisibility(View.VISIBLE);
                messageblock.setVisibility(View.GONE);
                // Reached only when parsing succeeds. Any JSON or number error jumps to the catch
                // first, which shows the message block in place of the list.
                loader.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
                loader.setVisibility(View.GONE);
                messageblock.setVisibility(View.VISIBLE);
            }
        }
    }
}
