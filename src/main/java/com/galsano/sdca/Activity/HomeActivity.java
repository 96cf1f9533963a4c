/*
 * Hosts the app's main screen: a bottom navigation bar whose items swap one of five fragments into
 * container_body, plus a toolbar news icon. A background POST fetches event, inbox and news badge
 * counts for the stored mobile number. It runs at creation and again on each
 * updateBadgesnotification local broadcast received while the activity is resumed. The response
 * fills the count fields and attaches badge views to the event and inbox items that onResume looks
 * up, then rebuilds the menu so onCreateOptionsMenu can pick the badged news icon. The position
 * field records the shown tab and is redisplayed on every resume.
 */
package com.galsano.sdca.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.galsano.sdca.BottomNavigation.BottomNavigationMenuView;
import com.galsano.sdca.BottomNavigation.BottomNavigationViewNew;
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

public class HomeActivity extends AppCompatActivity implements NavigationDrawer.FragmentDrawerListener, BottomNavigationViewNew.OnNavigationItemSelectedListener {

    private static String TAG = "HomeActivity";
    public BottomNavigationViewNew customBottomNavigationView;
    /**
     * Looked up in onResume; bedgesTask adds and removes the badge views on these two item views.
     */
    public BottomNavigationItemView itemViewEvent, itemViewInbox;
    /**
     * Badge views from the latest parsed response; they stay null until one is parsed, which is
     * why onNavigationItemSelected checks them before hiding.
     */
    View badgeEvent, badgeInbox;
    /**
     * Last fragment built by displayView; it is kept across calls, so a position displayView does
     * not know reuses it.
     */
    Fragment fragment = null;
    /**
     * Tab index as displayView reads it: 0 home, 1 profile, 2 events, 3 inbox, 4 more; 5 comes
     * only from the launching intent and opens the news list instead.
     */
    int position = -1;
    String from = "";
    Intent intent = null;
    String is_restore = "N";
    Config config = new Config();
    /**
     * Each count stays -1 until the first badge response is parsed. onCreateOptionsMenu treats only
     * a count above 0 as a pending news badge.
     */
    public int eventbadges = -1, inboxbadges = -1, newsbadges = -1;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private Toolbar mToolbar;
    private NavigationDrawer drawerFragment;
    private MenuItem menuItemrefresh;
    private MenuItem menuItemrefreshadd;
    private MenuItem menuItemrefreshcall;

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks for confirmation first.
        alertBackMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        customBottomNavigationView = findViewById(R.id.custom_bottom_navigation);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(1);

        // Bottom item taps come back to onNavigationItemSelected, which turns them into positions.
        customBottomNavigationView.setOnNavigationItemSelectedListener(this);

        position = 0;

        // Without a connection no badge request is made here, and the counts stay -1 until a
        // broadcast starts one.
        if (config.isConnectingToInternet(getApplicationContext())) {
            new bedgesTask().execute(config.getSharedPreferences(getApplicationContext(), "mobile", "main"));
        }

        // Created here but registered only between onResume and onPause, so refresh broadcasts
        // sent while the activity is in the background are not received.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("updateBadgesnotification")) {
                    new bedgesTask().execute(config.getSharedPreferences(getApplicationContext(), "mobile", "main"));
                }
            }
        };

        intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("position")) {
                // A missing value falls back to 0, the home tab.
                position = intent.getIntExtra("position", 0);

                // Only position 2 checks the events item; every other value from the extra, 0 and
                // 5 included, checks the mail item.
                if (position == 2) {
                    customBottomNavigationView.getMenu().findItem(R.id.action_events).setChecked(true);
                } else {
                    customBottomNavigationView.getMenu().findItem(R.id.action_mail).setChecked(true);
                }

                // Position 5 opens the news list and shows no fragment here; onResume maps 5 to 0,
                // so the home tab is what displays once this activity resumes.
                if (position == 5) {
                    startActivity(new Intent(HomeActivity.this, NewsListActivity.class));
                } else displayView(position);

            } else {
                displayView(position);
            }
        }
    }

    /**
     * Runs again on each invalidateOptionsMenu, which onResume and every parsed badge response
     * call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_menu, menu);

        // The badged news icon is shown once, and the count is then reset to 0. The next menu
        // rebuild shows the plain icon unless a badge response sets a new count above 0.
        if (newsbadges > 0) {
            newsbadges = 0;
            menuItemrefresh = menu.findItem(R.id.action_news_bagdes);
            menuItemrefresh.setVisible(true);
            menuItemrefresh = menu.findItem(R.id.action_news);
            menuItemrefresh.setVisible(false);
        } else {
            menuItemrefresh = menu.findItem(R.id.action_news_bagdes);
            menuItemrefresh.setVisible(false);
            menuItemrefresh = menu.findItem(R.id.action_news);
            menuItemrefresh.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The plain and the badged news items open the same list; only one of them is visible at a
        // time.
        if (id == R.id.action_news || id == R.id.action_news_bagdes) {
            startActivity(new Intent(HomeActivity.this, NewsListActivity.class));
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restyles every bottom navigation item and redisplays the current tab each time the activity
     * comes to the foreground, so the shown fragment is a new instance on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The first child of the custom bar is its menu view; each child of that is one item view
        // holding an icon and two labels.
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) customBottomNavigationView.getChildAt(0);

        for (int i = 0; i < bottomNavigationMenuView.getChildCount(); i++) {

            View child = bottomNavigationMenuView.getChildAt(i);
            final View icon = child.findViewById(R.id.icon);

            ViewGroup.LayoutParams params = icon.getLayoutParams();
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // icon size of 28dp by 28dp
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
            // applyDimension scales by screen density, so 28dp becomes 84 px at density 3.0, and
            // the int cast drops any fraction.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
            icon.setLayoutParams(params);

            final TextView largeLabel = child.findViewById(R.id.largeLabel);
            // setTextSize takes scaled pixels here, while setPadding takes raw pixels, so the 5 px
            // top gap does not grow with density.
            largeLabel.setTextSize(13);
            largeLabel.setPadding(0, 5, 0, 0);
            largeLabel.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.montserrat_light));

            final TextView smallLabel = child.findViewById(R.id.smallLabel);
            smallLabel.setTextSize(12);
            smallLabel.setPadding(0, 5, 0, 0);
            smallLabel.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.montserrat_light));

            // The event and inbox item views are looked up again on each pass; they are the hosts
            // that bedgesTask attaches badge views to.
            itemViewEvent = (BottomNavigationItemView) customBottomNavigationView.findViewById(R.id.action_events);
            itemViewInbox = (BottomNavigationItemView) customBottomNavigationView.findViewById(R.id.action_mail);
        }

        // A 5 carried over from the launching intent becomes the home tab, since displayView
        // builds no fragment for 5.
        if (position == 5) position = 0;
        // Replaces the container with a freshly built fragment for the current position on every
        // resume, not only the first.
        displayView(position);

        // Rebuilds the menu so the news icon matches the current newsbadges value.
        invalidateOptionsMenu();

        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("updateBadgesnotification"));

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // The position parameter shadows the field, so the field keeps its old value and the next
        // onResume redisplays the earlier tab.
        displayView(position);
    }

    /**
     * Builds a new fragment for positions 0 to 4 and commits a replace into container_body. Any
     * other position leaves the fragment field as it was, so the last fragment object is committed
     * again, or nothing happens if none was built yet.
     */
    private void displayView(int position) {
        String title = getString(R.string.app_name);
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new ProfileFragment();
                break;
            case 2:
                fragment = new EventsFragment();
                break;
            case 3:
                fragment = new InboxFragment();
                break;
            case 4:
                fragment = new MoreFragment();
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();

            // set the toolbar title
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * Maps each bottom item to a position and stores it in the field, so onResume redisplays the
     * same tab, then shows that fragment. Returns true for every id, unknown ones included.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unchecks the tapped item first; each case below checks it again, except more, which
        // stays unchecked.
        if (item.isChecked()) {
            item.setChecked(false);
        }

        switch (item.getItemId()) {
            case R.id.action_home:
                item.setChecked(true);
                position = 0;
                displayView(0);
                break;
            case R.id.action_profile:
                item.setChecked(true);
                position = 1;
                displayView(1);
                break;
            case R.id.action_events:
                // Opening events clears the count and hides the badge view; the next badge
                // response can attach a new one.
                eventbadges = 0;
                // badges exist only after a successful badge fetch
                if (badgeEvent != null) badgeEvent.setVisibility(View.GONE);
                item.setChecked(true);
                position = 2;
                displayView(2);
                break;
            case R.id.action_mail:
                inboxbadges = 0;
                if (badgeInbox != null) badgeInbox.setVisibility(View.GONE);
                item.setChecked(true);
                position = 3;
                displayView(3);
                break;
            case R.id.action_more:
                item.setChecked(false);
                position = 4;
                displayView(4);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds a Yes/No dialog; one listener serves both buttons and tells them apart by the which
     * value.
     */
    public void alertBackMessage() {

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:

                        // finishAffinity finishes this activity and those below it in the task
                        // with the same affinity, closing the whole stack rather than only this
                        // screen.
                        finishAffinity();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.AlertDialogTheme);
        builder.setTitle("Exit App")
                .setMessage("Sure want to exit?")
                .setPositiveButton("Yes", dialogListener)
                .setNegativeButton("No", dialogListener)
                .show();
    }

    /**
     * Fetches badge counts for the mobile number passed as its single parameter. The request runs
     * off the main thread and the result is applied on it in onPostExecute. Every broadcast starts
     * a new task, so responses can arrive in any order, and the last one handled wins.
     */
    class bedgesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays empty when the server answers with anything other than 200 or any step throws;
            // onPostExecute then fails to parse it.
            String JsonResponse = "";
            try {
                /* Forming th java.net.URL object */
                URL url = new URL("https://www.members.example/member_json_v8/" + "getbadges.php");
                Log.e("URL", "URL is : " + url.toString());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                /* for Post request */
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                urlConnection.setConnectTimeout(1000);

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
                    // readLine drops line breaks, so a multi-line body is joined into one string,
                    // which JSON parsing does not need anyway.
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

            try {
                // An empty or non-JSON result throws here, and the catch leaves the counts and
                // badge views as they were.
                JSONObject jsonobject = new JSONObject(result);
                // Counts arrive as strings and are parsed; a non-numeric value throws after the
                // earlier fields were already assigned. Example: BADGEINC 3, BADGEINBOX 0,
                // BADGENEWS 1 gives an event badge, an inbox badge inflated but not attached, and
                // the badged news icon on the next menu build.
                eventbadges = Integer.parseInt(jsonobject.getString("BADGEINC"));
                inboxbadges = Integer.parseInt(jsonobject.getString("BADGEINBOX"));
                newsbadges = Integer.parseInt(jsonobject.getString("BADGENEWS"));

                // The badge view is always inflated so onNavigationItemSelected can hide it, but
                // it is attached only when the count is nonzero. The one from an earlier response
                // is removed first.
                if (badgeEvent != null) itemViewEvent.removeView(badgeEvent);
                badgeEvent = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.layout_news_badge, customBottomNavigationView, false);
                // Any nonzero count attaches the badge, negative values included.
                if (eventbadges != 0) {
                    itemViewEvent.addView(badgeEvent);
                }

                if (badgeInbox != null) itemViewInbox.removeView(badgeInbox);
                badgeInbox = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.layout_news_badge, customBottomNavigationView, false);
                if (inboxbadges != 0) {
                    itemViewInbox.addView(badgeInbox);
                }
                // Rebuilds the menu now that newsbadges holds the new count.
                invalidateOptionsMenu();

            } catch (Exception e) {
                Log.e("JSON Exception", "Message : " + e.getMessage());
            }
        }
    }

}
