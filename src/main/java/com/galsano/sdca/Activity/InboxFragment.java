/*
 * Shows the member's inbox as a list. It is fetched by a background POST with the stored mobile
 * number when the view is created, and again on each inboxnotification local broadcast received
 * while resumed. Message IDs from the previous non-empty load are kept in shared preferences, and
 * a message whose ID is not among them is marked new. The IDs of each non-empty load then replace
 * the saved ones. The loader, list and message block views are switched so that one state shows at
 * a time: loading, list, no data, or no connection.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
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

public class InboxFragment extends Fragment {

    RecyclerView recyclerview;
    Config config = new Config();
    /**
     * Rows handed to InboxAdapter, one map per message with INBOXID, TITLE, MESSAGE, MSGDATE,
     * PDFFILE and ISNEW keys.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * IDs from the previous load, compared with each new response to set ISNEW.
     */
    ArrayList<String> globleInboxList = new ArrayList<>();
    /**
     * IDs gathered while the current response is parsed; they are copied into globleInboxList
     * after the loop.
     */
    ArrayList<String> localInboxList = new ArrayList<>();
    String globleInboxString = "";
    RelativeLayout loader, messageblock;
    ImageView msgimgIV;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    InboxAdapter adapter;

    /**
     * Must run before any task or receiver touches the views, since they all go through these
     * fields.
     */
    public void InitVariable(View v) {
        recyclerview = (RecyclerView) v.findViewById(R.id.recyclerview);
        loader = (RelativeLayout) v.findViewById(R.id.loader);
        messageblock = (RelativeLayout) v.findViewById(R.id.messageblock);
        msgimgIV = (ImageView) v.findViewById(R.id.msgimgIV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        InitVariable(view);

        ((HomeActivity) getActivity()).getSupportActionBar().show();

        globleInboxString = config.getArraySharedPreferences(getContext(), "inboxarray");
        // The saved IDs come back as one string split on commas, so they are compared as strings.
        // A null or empty value leaves the list empty, and then the first load marks nothing as
        // new.
        if (globleInboxString != null && !globleInboxString.equalsIgnoreCase(""))
            globleInboxList = new ArrayList<String>(Arrays.asList(globleInboxString.split(",")));

        // Without a connection no request is made, and the no_internet image is shown instead.
        if (config.isConnectingToInternet(getContext())) {
            new GetInboxTask().execute(config.getSharedPreferences(getContext(), "mobile", "main"));
        } else {
            messageblock.setVisibility(View.VISIBLE);
            msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
            recyclerview.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
        }

        // A broadcast runs the same connectivity check and refresh as the initial load, but only
        // while the fragment is resumed.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("inboxnotification")) {
                    if (config.isConnectingToInternet(getContext())) {
                        new GetInboxTask().execute(config.getSharedPreferences(getContext(), "mobile", "main"));
                    } else {
                        messageblock.setVisibility(View.VISIBLE);
                        msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
                        recyclerview.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);
                    }
                }
            }
        };

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("inboxnotification"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Posts tranmobno with the mobile number and returns the raw body, or an empty string on a
     * non-200 answer or any exception.
     */
    class GetInboxTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is shown before the request. onPostExecute hides it on every path.
            recyclerview.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            messageblock.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonResponse = "";
            try {
                /* Forming th java.net.URL object */
                URL url = new URL("https://www.members.example/member_json_v8/" + "getinboxmessage.php");
                Log.e("URL", "URL is : " + url.toString());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                /* for Post request */
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                /*Building query*/
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("tranmobno", params[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);

                /* to write the data to server*/
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();

                /* Checking response */
                if ((urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = "";
                    while ((line = responseStreamReader.readLine()) != null) {
                        JsonResponse += line;
                    }
                }
                urlConnection.disconnect();

            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + JsonResponse);

            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Cleared first so a refresh replaces the rows instead of appending to the previous
            // load.
            list.clear();

            try {
                // An empty result, a missing msg array or any missing field throws, and the catch
                // shows the no_internet image even when the device is online.
                JSONObject jsonobject = new JSONObject(result);
                JSONArray jsonarray = jsonobject.getJSONArray("msg");
                if (jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonarray.get(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("INBOXID", jsonObject.getString("INBOXID"));
                        map.put("TITLE", jsonObject.getString("TITLE"));
                        map.put("MESSAGE", jsonObject.getString("MESSAGE"));
                        map.put("MSGDATE", jsonObject.getString("MSGDATE"));
                        map.put("PDFFILE", jsonObject.getString("PDFFILE"));

                        // With no saved IDs every message is marked old. Example: saved 10,11 and
                        // a response of 10,12 gives 10 as N and 12 as Y, and the saved list then
                        // becomes 10,12, so 11 is forgotten.
                        if (globleInboxList.size() > 0) {
                            String INBOXID = jsonObject.getString("INBOXID");
                            if (globleInboxList.contains(INBOXID)) map.put("ISNEW", "N");
                            else map.put("ISNEW", "Y");
                        } else {
                            map.put("ISNEW", "N");
                        }

                        localInboxList.add(jsonObject.getString("INBOXID"));
                        list.add(map);
                    }

                    globleInboxList.clear();
                    // Keep a separate copy so the next refresh does not clear the saved IDs
                    globleInboxList = new ArrayList<>(localInboxList);
                    localInboxList.clear();
                    // Written only after the loop finishes, so the stored IDs change only on a
                    // fully parsed, non-empty response.
                    config.saveArraySharedPreferences(getContext(), "inboxarray", globleInboxList);

                    Log.e("List Data :::: ", "List : " + list);
                    // A new adapter is built on each load from the same list object that was just
                    // refilled.
                    adapter = new InboxAdapter(getContext(), list);
                    recyclerview.setAdapter(adapter);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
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
                loader.setVisibility(View.GONE);
                // From the view, as a tab replaced meanwhile has no context of its own.
                msgimgIV.setImageResource(R.drawable.no_internet);
                messageblock.setVisibility(View.VISIBLE);
            }
        }
    }

}
