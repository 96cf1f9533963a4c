/*
 * Lists news items for the current user and marks the ones not seen on the previous load. onCreate
 * reads the previously seen news ids from Config's stored "newsarray" into globleNewsList, then,
 * if online, starts GetNewsTask. A local broadcast with action "newsnotification" re-runs the same
 * fetch, but only while the activity is resumed, because the receiver is registered in onResume
 * and removed in onPause. onPostExecute builds one map per item for InboxAdapter, flags ISNEW by
 * comparing each NID with globleNewsList, then replaces and saves that list with the ids just
 * received. An item therefore counts as new only on the first successful load that contains it.
 */
package com.galsano.sdca.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Adapter.InboxAdapter;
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
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    InboxAdapter adapter;
    Config config = new Config();
    RecyclerView newsRecycleView;
    RelativeLayout messageblock, loader;
    ImageView msgimgIV;
    /**
     * Rows for InboxAdapter with keys NID, TITLE, MESSAGE, MSGDATE and ISNEW; cleared at the start
     * of each onPostExecute so a refresh replaces rather than appends.
     */
    ArrayList<HashMap<String,String>> newslist = new ArrayList<>();
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * globleNewsList holds the ids saved by the previous successful load; localNewsList collects
     * the ids of the response being parsed.
     */
    ArrayList<String> globleNewsList = new ArrayList<>();
    ArrayList<String> localNewsList = new ArrayList<>();
    /**
     * Comma-separated form of the saved ids as returned by Config.
     */
    String globleNewsString = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Slide-out animation matching the forward slide used elsewhere in the app.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Must run after setContentView so findViewById finds the views; the toolbar's back icon goes
     * through onBackPressed to get the same animation.
     */
    public void initVariable(){

        newsRecycleView = (RecyclerView)findViewById(R.id.newsRecycleView);
        messageblock = (RelativeLayout)findViewById(R.id.messageblock);
        loader = (RelativeLayout)findViewById(R.id.loader);
        msgimgIV = (ImageView)findViewById(R.id.msgimgIV);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("News");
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
        setContentView(R.layout.activity_news_list);
        initVariable();

        globleNewsString = config.getArraySharedPreferences(getApplicationContext(),"newsarray");
        // A null or empty stored string leaves globleNewsList empty, which makes every item
        // non-new on the first load.
        if(globleNewsString != null && !globleNewsString.equalsIgnoreCase("")){
            globleNewsList = new ArrayList<>(Arrays.asList(globleNewsString.split(",")));
        }

        // Check Internet Connection
        if (config.isConnectingToInternet(NewsListActivity.this))
        {
            // "1" is sent as flage and the value Config returns for "mobile"/"main" as tranmobno.
            new GetNewsTask().execute("1",config.getSharedPreferences(getApplicationContext(),"mobile","main"));
        }
        else
        {
            newsRecycleView.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            messageblock.setVisibility(View.VISIBLE);
        }

        // Created here, before the first onResume registers it, so registration never receives a
        // null receiver.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action.equals("newsnotification")) {

                    // Check Internet Connection
                    if (config.isConnectingToInternet(NewsListActivity.this))
                    {
                        // A notification triggers a full reload, which hides the list behind the
                        // loader until the new response is applied.
                        new GetNewsTask().execute("1",config.getSharedPreferences(getApplicationContext(),"mobile","main"));
                    }
                    else
                    {
                        newsRecycleView.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);
                        messageblock.setVisibility(View.VISIBLE);
                    }

                }

            }
        };



    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so broadcasts sent while the activity is
        // paused are not delivered to it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("newsnotification"));
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so each registerReceiver in onResume is matched by one
        // removal.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    class GetNewsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden and the loader shown while the request runs.
            newsRecycleView.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            messageblock.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Exceptions below are caught and logged, so this stays empty on a non-200 status or
            // failure, and the JSON parse then fails into the error view.
            String result_data = "";
            try {

                String url_string = "https://www.memberportal.example/member_json_v8/"+"get_news_list.php";
                final URL url = new URL(url_string);
                Log.e("URL","URL is : "+url.toString());

                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();
                httpURLConnection.setConnectTimeout(1000);

                // Params

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("flage",params[0])
                        .appendQueryParameter("tranmobno",params[1]);
                // Produces a body like "flage=1&tranmobno=…" with values percent-encoded; the
                // writer closes before getResponseCode sends it.
                String query = builder.build().getEncodedQuery();
                Log.e("Query","Query is : "+query);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line = "";
                    // Lines are joined without newlines, which JSON parsing tolerates.
                    while((line = bf.readLine())!=null){
                        result_data = result_data + line;
                    }
                }

                httpURLConnection.disconnect();

            }catch (Exception e){
                Log.e("Exception ","Message is : "+e.getMessage());
            }

            Log.e("Response","Value is : "+result_data);
            return result_data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            newslist.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "news" key throws and is handled by the catch below.
                JSONArray newsArray = jsonObject.getJSONArray("news");
                if(newsArray.length()>0){
                    for (int i=0;i<newsArray.length();i++){
                        JSONObject obj = (JSONObject)newsArray.get(i);
                        HashMap<String,String> hm = new HashMap<>();
                        hm.put("NID",obj.getString("NID"));
                        hm.put("TITLE",obj.getString("NEWSTITTLE"));
                        hm.put("MESSAGE",obj.getString("NEWSDESC"));
                        hm.put("MSGDATE",obj.getString("NEWSDATE"));

                            // With saved ids [5, 6] and a response of 5, 6, 7, only 7 gets "Y";
                            // with no saved ids, every item gets "N".
                            if(globleNewsList.size()>0) {
                                String noticeID = obj.getString("NID");
                                if (globleNewsList.contains(noticeID)) {
                                    hm.put("ISNEW", "N");
                                } else {
                                    hm.put("ISNEW", "Y");
                                }
                            }else{
                                hm.put("ISNEW", "N");
                            }
                            // Every received id is kept for saving, whether or not it was new.
                            localNewsList.add(obj.getString("NID"));


                        newslist.add(hm);
                    }

                    globleNewsList.clear();
                    // Keep a separate copy so the next refresh does not clear the saved IDs
                    globleNewsList = new ArrayList<>(localNewsList);
                    // Emptied so the next response starts collecting from nothing.
                    localNewsList.clear();
                    // Saved so the next onCreate compares against this load's ids.
                    config.saveArraySharedPreferences(getApplicationContext(),"newsarray",globleNewsList);
                    Log.e("List Data :::: ","List : "+newslist);
                    // A fresh adapter is built on each refresh around the rebuilt newslist.
                    adapter = new InboxAdapter(NewsListActivity.this, newslist,"Y",NewsListActivity.this);
                    newsRecycleView.setAdapter(adapter);
                    newsRecycleView.setFocusable(false);
                    // Vertical list layout; the adapter is attached first, then the layout
                    // manager.
                    newsRecycleView.setLayoutManager(new LinearLayoutManager(NewsListActivity.this));
                    newsRecycleView.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    messageblock.setVisibility(View.GONE);

                }else{
                    // An empty array leaves globleNewsList and the saved ids unchanged, so the
                    // next non-empty load still compares against the last real list.
                    newsRecycleView.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);
                    msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_datafound));
                    messageblock.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                // Parse failures show the no-internet image; the list is already hidden from
                // onPreExecute, so only the loader is hidden here.
                Log.e("JSON Exception","Message : "+e.getMessage());
                loader.setVisibility(View.GONE);
                msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
                messageblock.setVisibility(View.VISIBLE);
            }

        }
    }

}
