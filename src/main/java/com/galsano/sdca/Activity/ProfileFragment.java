/*
 * Shows the signed-in member's profile: a header filled from saved preferences, and two tabs that
 * switch between the member's own details and a list of family members. Three AsyncTask classes
 * each POST the saved memcode to a server script. Each one shows the loader before it starts, then
 * parses the JSON reply on the UI thread and swaps which panel is visible. Fetched data is kept in
 * fields shared by the click handler and the tasks: `list` holds the family entries and
 * `reloadFlage` marks that member details have loaded. Tab taps reuse that data instead of
 * fetching again. InitVariable must bind every view before any listener or task touches them.
 */
package com.galsano.sdca.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Adapter.FamilyMemberAdapter;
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
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves the family tab, the member tab and the remove-email icon, so each of those
 * views gets `this` as its listener in onCreateView.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener
{
    TextView membernoTV, nameTV, membertypeTV;
    ImageView profileIV;
    ProgressBar progressBar;
    LinearLayout contentbodyFamily, contentbodyMember;
    RelativeLayout loader, messageblock;
    TextView familytab, membertab;

    //////////////////////////////// Member Object Declaration ////////////////////////////////////////
    TextView emailTV, memnameTV, addressTV, birthdateTV, ageTV, mobileTV, categorynameTV, genderTV, memnoTV;
    ImageView memberprofileIV, removeemailIV;

    ///////////////////////////////// Family Member Object Declaration and Initialization ///////////////////////////////////////////////////
    RecyclerView recyclerview;
    FamilyMemberAdapter adapter;
    /**
     * Family entries parsed by GetFamilyMemberDetail. When this list is not empty, the family tab
     * rebuilds its adapter from it without a network call.
     */
    ArrayList<HashMap<String,String>> list = new ArrayList<>();
    /**
     * Photo file name read from preferences and appended to the server photo path for the header
     * image.
     */
    String loginphoto = "";
    Config config = new Config();
    LinearLayout container_body;

    /**
     * Stays "N" until GetMemberDetail parses a non-empty member array, then becomes "Y". After
     * that, the member tab only re-shows its panel instead of fetching again.
     */
    String reloadFlage = "N";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // Views must be bound before the three setOnClickListener calls below, otherwise those
        // fields would still be null. InitVariable also starts the first member-detail fetch.
        InitVariable(v);
        ((HomeActivity) getActivity()).getSupportActionBar().show();
        familytab.setOnClickListener(this);
        membertab.setOnClickListener(this);
        removeemailIV.setOnClickListener(this);
        return v;
    }

    public void InitVariable(View view)
    {
        membernoTV = (TextView) view.findViewById(R.id.membernoTV);
        nameTV= (TextView) view.findViewById(R.id.nameTV);
        membertypeTV = (TextView) view.findViewById(R.id.membertypeTV);
        profileIV = (ImageView) view.findViewById(R.id.profileIV);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        contentbodyFamily = (LinearLayout) view.findViewById(R.id.contentbodyFamily);
        contentbodyMember = (LinearLayout) view.findViewById(R.id.contentbodyMember);
        loader = (RelativeLayout) view.findViewById(R.id.loader);
        familytab = (TextView) view.findViewById(R.id.familytab);
        membertab = (TextView) view.findViewById(R.id.membertab);

        emailTV = (TextView) view.findViewById(R.id.emailTV);
        removeemailIV = (ImageView) view.findViewById(R.id.removeemailIV);
        memnameTV = (TextView) view.findViewById(R.id.memnameTV);
        addressTV = (TextView) view.findViewById(R.id.addressTV);
        birthdateTV = (TextView) view.findViewById(R.id.birthdateTV);
        ageTV = (TextView) view.findViewById(R.id.ageTV);
        mobileTV = (TextView) view.findViewById(R.id.mobileTV);
        categorynameTV = (TextView) view.findViewById(R.id.categorynameTV);
        genderTV = (TextView) view.findViewById(R.id.genderTV);
        memnoTV = (TextView) view.findViewById(R.id.memnoTV);
        memberprofileIV = (ImageView) view.findViewById(R.id.memberprofileIV);

        messageblock = (RelativeLayout) view.findViewById(R.id.messageblock);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);

        container_body = (LinearLayout) view.findViewById(R.id.container_body);

        // Every preference read here uses the "main" store. Picasso shows default_profile while
        // the photo loads and keeps it if the load fails, including when the saved name is empty.
        loginphoto = config.getSharedPreferences(getContext(), "loginphoto", "main");
        Picasso.with(getContext()).load("https://www.member-club.example/member_json/photo/"+loginphoto)
                .error(getContext().getResources().getDrawable(R.drawable.default_profile))
                .placeholder(getContext().getResources().getDrawable(R.drawable.default_profile)).into(profileIV);

        nameTV.setText(config.getSharedPreferences(getContext(),"tran_name","main"));
        membernoTV.setText(config.getSharedPreferences(getContext(),"memno","main"));

        // The header label depends only on the saved is_main value: "Y" in any letter case gives
        // Primary, and anything else gives Secondary.
        if (config.getSharedPreferences(getContext(),"is_main","main").equalsIgnoreCase("Y"))
        {
            membertypeTV.setText("Primary Member");
        }
        else
        {
            membertypeTV.setText("Secondary Member");
        }

        // With a connection, the member tab's data is fetched at once, so the member panel is the
        // first thing shown. Without one, the message block replaces the whole body and nothing is
        // fetched.
        if (config.isConnectingToInternet(getContext()))
        {
            new GetMemberDetail().execute(config.getSharedPreferences(getContext(),"memcode","main"));
        }
        else
        {
            messageblock.setVisibility(View.VISIBLE);
            container_body.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both tab cases share the same 1000 ms debounce timestamp stored on config. For example,
        // if the last accepted tap was at 5000 ms, a tap on either tab at 5600 ms gives 600 < 1000
        // and is ignored.
        switch (v.getId())
        {
            case R.id.familytab:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();

                // The selected tab gets the filled theme drawable and theme text colour, and the
                // other tab gets the outline drawable and font colour.
                familytab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.theme_right_fill_radius_layout));
                familytab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));

                membertab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.theme_left_radius_layout));
                membertab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFont));

                // An empty list means the family data was never fetched, came back empty or failed
                // to parse, so a fetch is started. Offline, only the tab styling changes and the
                // panels stay as they were.
                if (list.isEmpty())
                {
                    if (config.isConnectingToInternet(getContext()))
                    {
                        new GetFamilyMemberDetail().execute(config.getSharedPreferences(getContext(),"memcode","main"));
                    }
                }
                else
                {
                    // A fresh adapter is built over the cached list each time the tab is reopened.
                    adapter = new FamilyMemberAdapter(getContext(), list);
                    // Nested scrolling is turned off so the RecyclerView does not take scroll
                    // gestures for itself inside its parent layout. It is also made non-focusable
                    // so it does not take focus.
                    recyclerview.setNestedScrollingEnabled(false);
                    recyclerview.setAdapter(adapter);
                    recyclerview.setFocusable(false);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));

                    contentbodyFamily.setVisibility(View.VISIBLE);
                    contentbodyMember.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);
                }
                break;

            case R.id.membertab:
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000)
                {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();

                membertab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.theme_left_fill_radius_layout));
                membertab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));

                familytab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.theme_right_radius_layout));
                familytab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFont));


                // The member details are fetched again only while the flag is "N". Once loaded,
                // the panel is just made visible again, and the loader is hidden in case it was
                // left showing.
                if (reloadFlage.equalsIgnoreCase("N"))
                {
                    if (config.isConnectingToInternet(getContext()))
                    {
                        new GetMemberDetail().execute(config.getSharedPreferences(getContext(),"memcode","main"));
                    }
                }
                else
                {
                    contentbodyMember.setVisibility(View.VISIBLE);
                    contentbodyFamily.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);
                }
                break;

            case R.id.removeemailIV:
                // Removing the email needs an explicit Yes. Because of setCancelable(false), back
                // or an outside tap cannot dismiss the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Are your sure want to remove email address?");
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        // Connectivity is checked when Yes is tapped, not when the dialog opens.
                        // If offline, config shows its internet alert instead of sending the
                        // request.
                        if (config.isConnectingToInternet(getContext()))
                        {
                            new RemoveEmailTask().execute(config.getSharedPreferences(getContext(),"memcode","main"));
                        }
                        else
                        {
                            config.showAlertForInternet(getActivity());
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setTitle("Remove Email");
                alertDialog.show();
                break;
        }
    }

    /**
     * Posts the memcode to the remove-email script and updates the email row in the member panel
     * based on the reply code.
     */
    class RemoveEmailTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Both panels are hidden while the request runs, so only the loader is visible.
            contentbodyMember.setVisibility(View.GONE);
            contentbodyFamily.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            // Stays empty unless the server answers HTTP 200. That empty string then makes the
            // JSON parse in onPostExecute throw, which leads to the error branch.
            String response="";
            String url_string = "https://www.member-club.example/member_json_v8/removeemail.php";

            try
            {
                URL url = new URL(url_string);
                Log.e("URL", "URL is : "+url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                conn.setConnectTimeout(100);

                // Uri.Builder is used only to percent-encode the form body. For example, memcode
                // "A 1" becomes "memcode=A%201".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("memcode", arg0[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : "+query);

                OutputStream os = conn.getOutputStream();
                // The body is written as UTF-8 and the stream is closed before getResponseCode,
                // which sends the request and waits for the status.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;

                    // Lines are joined with no separator, which JSONObject parsing tolerates
                    // because newlines are only whitespace in JSON.
                    while ((line = br.readLine()) != null)
                    {
                        response += line;
                    }
                }
                conn.disconnect();
            }
            catch (Exception e)
            {
                Log.e("Exception ", "Message is : "+ e.getMessage());
            }
            Log.e("Response", "Value is : "+ response);
            return response;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                JSONObject json = new JSONObject(s);
                int code = json.getInt("code");
                String msg = json.getString("message");
                // Code 100 is the only success case: the remove icon is hidden and the email shows
                // "-". Any other code just shows the server's message. Either way the member panel
                // comes back.
                if (code == 100)
                {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    removeemailIV.setVisibility(View.GONE);
                    emailTV.setText("-");
                }
                else
                {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
                contentbodyMember.setVisibility(View.VISIBLE);
                contentbodyFamily.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                Log.e("JSON Exception", "Message : "+e.getMessage());
                contentbodyMember.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
                // isAdded guards the alert because getActivity returns null once the fragment is
                // detached, which can happen while the request is in flight.
                if (isAdded()) config.showAlertForInternet(getActivity());
            }
        }
    }

    /////////////////////////// Member Data Fetch //////////////////////////////
    class GetMemberDetail extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            // Hides both panels and shows the loader. The same sequence runs whether this task was
            // started from InitVariable or from the member tab.
            super.onPreExecute();
            contentbodyMember.setVisibility(View.GONE);
            contentbodyFamily.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            // Same request pattern as RemoveEmailTask. Any failure or non-200 status returns "",
            // and the JSON step then treats that as a parse error.
            String response="";
            String url_string = "https://www.member-club.example/member_json_v8/membership_detail.php";

            try
            {
                URL url = new URL(url_string);
                Log.e("URL", "URL is : "+url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                conn.setConnectTimeout(100);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("memcode", arg0[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : "+query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;

                    while ((line = br.readLine()) != null)
                    {
                        response += line;
                    }
                }
                conn.disconnect();
            }
            catch (Exception e)
            {
                Log.e("Exception ", "Message is : "+ e.getMessage());
            }
            Log.e("Response", "Value is : "+ response);
            return response;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                JSONObject json = new JSONObject(s);
                // getJSONArray throws if the "member" key is missing or is not an array. That
                // sends control to the catch below.
                JSONArray array = json.getJSONArray("member");

                if (array.length() > 0)
                {
                    // Every entry writes into the same views, so if the array holds several
                    // records, the last one's values are what stay on screen.
                    for (int i=0; i<array.length(); i++)
                    {
                        JSONObject object = (JSONObject) array.get(i);

                        // The member photo path is built the same way as the header photo, with
                        // the same default_profile fallback.
                        Picasso.with(getContext()).load("https://www.member-club.example/member_json/photo/"+object.getString("photo"))
                                .error(getContext().getResources().getDrawable(R.drawable.default_profile))
                                .placeholder(getContext().getResources().getDrawable(R.drawable.default_profile)).into(memberprofileIV);

                        memnameTV.setText(object.getString("memname"));
                        memnoTV.setText(object.getString("memno"));
                        addressTV.setText(object.getString("address"));
                        mobileTV.setText(object.getString("mobile"));

                        String payemail = object.getString("payemail");
                        // Only a main member gets the remove icon, and only when an email is
                        // present. A secondary member sees the email, or "-" if it is empty, but
                        // never the icon.
                        if (config.getSharedPreferences(getContext(),"is_main","main").equalsIgnoreCase("Y"))
                        {
                            if (payemail.equalsIgnoreCase(""))
                            {
                                removeemailIV.setVisibility(View.GONE);
                                emailTV.setText("-");
                            }
                            else
                            {
                                emailTV.setText(payemail);
                                removeemailIV.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (payemail.equalsIgnoreCase(""))
                            {
                                emailTV.setText("-");
                            }
                            else
                            {
                                emailTV.setText(payemail);
                            }
                            removeemailIV.setVisibility(View.GONE);
                        }

                        categorynameTV.setText(object.getString("catname"));
                        // Only "M", in any letter case, is shown as Male. Every other value,
                        // including an empty one, is shown as Female.
                        if (object.getString("sex").equalsIgnoreCase("M"))
                        {
                            genderTV.setText("Male");
                        }
                        else
                        {
                            genderTV.setText("Female");
                        }

                        // The " Years" suffix is added only when a birthdate is present. For
                        // example, age "34" with a real birthdate shows "34 Years", while a
                        // birthdate of "-" shows the age value unchanged.
                        if (!object.getString("birthdate").equalsIgnoreCase("-"))
                        {
                            ageTV.setText(object.getString("age")+" Years");
                        }
                        else
                        {
                            ageTV.setText(object.getString("age"));
                        }

                        birthdateTV.setText(object.getString("birthdate"));
                    }
                    // Set only for a non-empty array. An empty array still reveals the member
                    // panel but leaves the flag at "N", so the next member-tab tap fetches again.
                    reloadFlage = "Y";
                }
                contentbodyMember.setVisibility(View.VISIBLE);
                contentbodyFamily.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                Log.e("JSON Exception", "Message : "+e.getMessage());
                // On a parse failure, the message block replaces the whole content body, the same
                // screen that is shown when offline at start.
                messageblock.setVisibility(View.VISIBLE);
                container_body.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts whole years from dateOfBirth to the current date, subtracting one when this year's
     * birthday has not come yet. For example, born 15 August 2000 with today 10 August 2024: 2024
     * - 2000 = 24, the months are equal and 15 > 10, so the result is 23.
     */
    public int getAge(Calendar dateOfBirth) throws Exception
    {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR)-dateOfBirth.get(Calendar.YEAR);

        // `&&` binds tighter than `||`, so the day comparison only matters when the months are
        // equal. A later birth month alone is enough to decrement.
        if ((dateOfBirth.get(Calendar.MONTH) > today.get(Calendar.MONTH)) || (dateOfBirth.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && (dateOfBirth.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)))
        {
            age--;
        }
        return age;
    }

    /////////////////////////// Family Data Fetch //////////////////////////////
    class GetFamilyMemberDetail extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            contentbodyFamily.setVisibility(View.GONE);
            contentbodyMember.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            // Same request pattern as the other tasks. An empty string is returned on any failure
            // or on a non-200 status.
            String response="";
            String url_string = "https://www.member-club.example/member_json_v8/family_detail.php";

            try
            {
                URL url = new URL(url_string);
                Log.e("URL", "URL is : "+url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                conn.setConnectTimeout(100);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("memcode", arg0[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "Query is : "+query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;

                    while ((line = br.readLine()) != null)
                    {
                        response += line;
                    }
                }
                conn.disconnect();
            }
            catch (Exception e)
            {
                Log.e("Exception ", "Message is : "+ e.getMessage());
            }
            Log.e("Response", "Value is : "+ response);
            return response;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // Clearing before parsing stops repeated fetches from adding duplicate entries. If
            // parsing then fails, the list stays empty, so the next family-tab tap fetches again.
            list.clear();
            try
            {
                JSONObject json = new JSONObject(s);
                JSONArray array = json.getJSONArray("family");

                if (array.length() > 0)
                {
                    for (int i=0; i<array.length(); i++)
                    {
                        JSONObject object = (JSONObject) array.get(i);

                        // Each family member becomes a map of display strings. The photo is stored
                        // as a full URL and the sex code is turned into Male or Female here, so
                        // the adapter receives ready-to-show values.
                        HashMap<String,String> map = new HashMap<>();
                        map.put("tranmemname", object.getString("tranmemname"));
                        map.put("tranphoto", "https://www.member-club.example/member_json/photo/"+object.getString("tranphoto"));

                        if (object.getString("sex").equalsIgnoreCase("M"))
                        {
                            map.put("sex","Male");
                        }
                        else
                        {
                            map.put("sex","Female");
                        }

                        map.put("tranbirthdate",object.getString("tranbirthdate"));
                        map.put("tranrelation",object.getString("tranrelation"));
                        // The server's "tranage" field is stored under the key "age".
                        map.put("age",object.getString("tranage"));
                        list.add(map);
                    }
                    Log.e("List Data :::: ", "List : "+list);
                    // An adapter is only created when at least one entry was parsed. With an empty
                    // array, the family panel is shown without a new adapter.
                    adapter = new FamilyMemberAdapter(getContext(), list);
                    recyclerview.setNestedScrollingEnabled(false);
                    recyclerview.setAdapter(adapter);
                    recyclerview.setFocusable(false);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
                }
                // These three visibility changes run whether or not the array held entries, so the
                // loader is hidden after any successful parse.
                contentbodyFamily.setVisibility(View.VISIBLE);
                contentbodyMember.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                Log.e("JSON Exception", "Message : "+e.getMessage());
                // Any JSON error, including the empty response from a failed request, hides the
                // content body and shows the message block.
                messageblock.setVisibility(View.VISIBLE);
                container_body.setVisibility(View.GONE);
            }
        }
    }
}
