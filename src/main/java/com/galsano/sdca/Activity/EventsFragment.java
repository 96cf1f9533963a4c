/*
 * Loads the events list and switches among three views: the loader, the RecyclerView and a message
 * block that shows either a no-internet or a no-data image. getEvents starts GetEventsTask with
 * the stored "mobile" preference, and the task posts it to the events endpoint. Its onPostExecute
 * rebuilds the shared list from the "events" array and attaches a fresh EventAdapter that reads
 * that same list by position. The receiver built in onCreateView is registered only between
 * onResume and onPause, and calls getEvents again when the event notification action arrives.
 */
package com.galsano.sdca.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;
import com.squareup.picasso.Picasso;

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
 * Lists the club's events with their images, and fetches again on an "eventnotification"
 * broadcast while shown.
 */
public class EventsFragment extends Fragment {

    RecyclerView recyclerview;
    Config config = new Config();
    /**
     * One map per event, keyed EVENTTITLE, EVENTDESC, EVENTDATE and EVENTIMAGE. It is cleared at
     * the start of every onPostExecute and read by EventAdapter.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    RelativeLayout loader, messageblock;
    ImageView msgimgIV;
    /**
     * Created in onCreateView; the framework calls onResume after that, so the receiver exists
     * when it is registered.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    EventAdapter adapter;

    /**
     * Must run before getEvents, because both getEvents and the task's callbacks change these
     * views' visibility.
     */
    public void InitVariable(View v) {
        recyclerview = (RecyclerView) v.findViewById(R.id.recyclerview);
        loader = (RelativeLayout) v.findViewById(R.id.loader);
        messageblock = (RelativeLayout) v.findViewById(R.id.messageblock);
        msgimgIV = (ImageView) v.findViewById(R.id.msgimgIV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        InitVariable(view);
        ((HomeActivity) getActivity()).getSupportActionBar().show();
        // Fetches on every view creation, so returning to this tab reloads the list.
        getEvents();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The IntentFilter already limits delivery to this action; the check repeats that
                // condition inside the receiver.
                if (intent.getAction().equals(config.eventNotification)) {
                    getEvents();
                }
            }
        };
        return view;
    }

    public void getEvents() {
        if (config.isConnectingToInternet(getContext())) {
            // The stored mobile number becomes the single POST parameter. When offline, the else
            // branch shows the no_internet image without starting the task.
            new GetEventsTask().execute(config.getSharedPreferences(getContext(), "mobile", "main"));
        } else {
            messageblock.setVisibility(View.VISIBLE);
            msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
            recyclerview.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so broadcasts are handled only while the
        // fragment is in the resumed state.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(config.eventNotification));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    class GetEventsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list and the message and shows the loader; onPostExecute decides which
            // view comes back.
            recyclerview.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            messageblock.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty on an exception or a non-200 reply. An empty string then makes new
            // JSONObject throw in onPostExecute, which lands in the no-internet branch.
            String JsonResponse = "";
            try {
                URL url = new URL(config.MYURL + config.getevents);
                Log.e("URL", "URL is : " + url.toString());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                // Builds a form-encoded body; for example, a stored value 12345 gives the query
                // "tranmobno=12345".
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("tranmobno", params[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : " + query);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();

                // Only a 200 reply is read; any other status leaves the response empty.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = responseStreamReader.readLine()) != null) {
                        // readLine drops line breaks, so a JSON document that spans several lines
                        // is joined into one string.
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
            // Cleared before parsing, so rows from an earlier load never mix with the new ones.
            list.clear();
            try {
                JSONObject jsonobject = new JSONObject(result);
                JSONArray jsonarray = jsonobject.getJSONArray("events");
                // An empty "events" array shows the no_datafound image instead of an empty list.
                if (jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // A row without any of the four keys makes getString throw, which jumps to
                        // the catch branch with the rows read so far already in the list.
                        JSONObject jsonObject = (JSONObject) jsonarray.get(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("EVENTTITLE", jsonObject.getString("EVENTTITLE"));
                        map.put("EVENTDESC", jsonObject.getString("EVENTDESC"));
                        map.put("EVENTDATE", jsonObject.getString("EVENTDATE"));
                        map.put("EVENTIMAGE", jsonObject.getString("EVENTIMAGE"));
                        list.add(map);
                    }
                    // A new adapter and layout manager are set on each successful load instead of
                    // notifying the old adapter.
                    adapter = new EventAdapter();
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
                // The RecyclerView is not touched here; it stays hidden from onPreExecute.
                loader.setVisibility(View.GONE);
                // From the view, as a tab replaced meanwhile has no context of its own.
                msgimgIV.setImageResource(R.drawable.no_internet);
                messageblock.setVisibility(View.VISIBLE);
            }
        }
    }

    class EventAdapter extends RecyclerView.Adapter<EventAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.row_event_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Reads the row from the fragment's shared list, so the row count and contents follow
            // whatever the last parse left there.
            HashMap<String, String> resultp = list.get(position);
            holder.titleTV.setText(resultp.get("EVENTTITLE"));
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N);
            // older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.descTV.setText(Html.fromHtml(resultp.get("EVENTDESC"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.descTV.setText(Html.fromHtml(resultp.get("EVENTDESC")));
            }
            holder.timeTV.setText(resultp.get("EVENTDATE"));
            // The image URL is config.IMGURLIMG followed by the row's EVENTIMAGE value.
            // default_img is shown both while the image loads and if loading fails.
            Picasso.with(getContext()).load(config.IMGURLIMG + resultp.get("EVENTIMAGE"))
                    .placeholder(getResources().getDrawable(R.drawable.default_img))
                    .error(getResources().getDrawable(R.drawable.default_img)).into(holder.eventIV);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView eventIV;
            TextView titleTV, descTV, timeTV;

            MyViewHolder(View itemView) {
                super(itemView);
                eventIV = (ImageView) itemView.findViewById(R.id.eventIV);
                titleTV = (TextView) itemView.findViewById(R.id.titleTV);
                descTV = (TextView) itemView.findViewById(R.id.descTV);
                timeTV = (TextView) itemView.findViewById(R.id.timeTV);
            }
        }
    }
}
