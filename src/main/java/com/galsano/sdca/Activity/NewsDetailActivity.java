/*
 * Shows one news item fetched from the server by the id in the launching intent's "NEWSID" extra.
 * onCreate binds the views through initVariable and, if Config reports a connection, starts
 * GetNewsTask; otherwise it shows the message block. The task posts the id form-encoded on a
 * background thread and returns the response body as one string. Back on the UI thread it fills
 * the title, date, HTML description and image, and stores PDFFILE, which onClick later appends to
 * the attachment path. Throughout, the loader, container_body and messageblock views are switched
 * so that the state in progress is the one visible.
 */
package com.galsano.sdca.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.makeramen.roundedimageview.RoundedImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    RoundedImageView photoIV;
    TextView titleTV, descTV, timeTV;
    /**
     * Per-activity Config instance; it supplies the connectivity check and holds mLastClickTime
     * for the click debounce in onClick.
     */
    Config config = new Config();
    RelativeLayout loader, messageblock;
    ImageView msgimgIV;
    LinearLayout container_body;
    /**
     * Set from the "NEWSID" extra in onCreate and sent as the only request parameter;
     * getStringExtra yields null when the extra is absent.
     */
    String news_id = "";
    TextView viewAttechmentTV;
    LinearLayout viewattechBlock;
    /**
     * Attachment file name taken from the response in onPostExecute; an empty value hides
     * viewattechBlock, and onClick appends it to the PDF base path.
     */
    String PDFFILE = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Slide-out animation that mirrors the slide-in used when the PDF viewer is opened.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; the
     * toolbar's navigation icon is routed to onBackPressed so both back paths finish with the same
     * animation.
     */
    public void initVariable(){

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        photoIV = (RoundedImageView)findViewById(R.id.photoIV);
        titleTV = (TextView)findViewById(R.id.titleTV);
        descTV = (TextView)findViewById(R.id.descTV);
        timeTV = (TextView)findViewById(R.id.timeTV);
        loader = (RelativeLayout)findViewById(R.id.loader);
        messageblock = (RelativeLayout)findViewById(R.id.messageblock);
        container_body = (LinearLayout)findViewById(R.id.container_body);
        msgimgIV = (ImageView)findViewById(R.id.msgimgIV);
        viewAttechmentTV = (TextView)findViewById(R.id.viewAttechmentTV);
        viewattechBlock  =(LinearLayout)findViewById(R.id.viewattechBlock);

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
        setContentView(R.layout.activity_news_detail);
        initVariable();
        viewAttechmentTV.setOnClickListener(this);
        Intent intent = getIntent();
        if(intent!=null){
            news_id = intent.getStringExtra("NEWSID");
        }

        // Check Internet Connection
        if (config.isConnectingToInternet(NewsDetailActivity.this))
        {
            // news_id becomes params[0] in doInBackground.
            new GetNewsTask().execute(news_id);
        }
        else
        {
            // Offline path: the message block keeps whatever image the layout gives msgimgIV,
            // since only onPostExecute swaps that drawable.
            container_body.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            messageblock.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.viewAttechmentTV){
            // Ignores taps within one second of the last accepted one, e.g. an accepted tap at
            // 5000 ms then another at 5600 ms gives 600 < 1000, so the second returns early.
            if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000){
                return;
            }
            config.mLastClickTime = SystemClock.elapsedRealtime();
            // ACTION_VIEW with the PDF MIME type hands the remote file to any installed viewer;
            // with none, startActivity throws ActivityNotFoundException and a toast is shown
            // instead.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(
                    Uri.parse("https://www.memberportal.example/member_json/images/News/PDF/"+PDFFILE),
                    "application/pdf"
            );
            try {
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "No app found to open PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inner (non-static) class so its callbacks can reach the activity's views and PDFFILE
     * directly.
     */
    class GetNewsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, leaving only the loader visible.
            container_body.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            messageblock.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Exceptions below are caught and logged, not thrown, so this stays empty on a non-200
            // status or any failure.
            String result_data = "";
            try {

                String url_string = "https://www.memberportal.example/member_json_v8/"+"get_news_detail.php";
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
                        .appendQueryParameter("NID",params[0]);
                // Yields the form body, e.g. id "12" gives "NID=12", with the value
                // percent-encoded.
                String query = builder.build().getEncodedQuery();
                Log.e("Query","Query is : "+query);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                // The body must be fully written and closed before getResponseCode, which sends
                // the request and reads the status.
                writer.close();
                os.close();

                if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line = "";
                    // readLine drops line breaks, so the lines are joined without newlines; JSON
                    // parses the same since newlines are only whitespace between tokens.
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
            try {
                // An empty or non-JSON result throws here, and the catch shows the message block.
                JSONObject jsonObject = new JSONObject(result);
                // Expects a top-level object with a "news" array; getJSONArray throws when the key
                // is missing, which lands in the catch below.
                JSONArray newsArray = jsonObject.getJSONArray("news");
                if(newsArray.length()>0){
                    // Each element writes into the same views, so with several entries the last
                    // one is what stays on screen.
                    for (int i=0;i<newsArray.length();i++){
                        JSONObject obj = (JSONObject)newsArray.get(i);

                        String detail = obj.getString("NEWSDESC");

                        PDFFILE = obj.getString("PDFFILE");
                        if(PDFFILE.equalsIgnoreCase("")){
                            viewattechBlock.setVisibility(View.GONE);
                        }else {
                            viewattechBlock.setVisibility(View.VISIBLE);
                        }

                        // The flag-taking fromHtml exists from API 24 (N); older devices use the
                        // single-argument form.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                            descTV.setText(Html.fromHtml(detail,Html.FROM_HTML_MODE_COMPACT));
                        }else{
                            descTV.setText(Html.fromHtml(detail));
                        }

                        titleTV.setText(obj.getString("NEWSTITTLE"));
                        timeTV.setText(obj.getString("NEWSDATE"));


                        // An empty image name hides the photo; otherwise Picasso loads it
                        // asynchronously, showing default_img while loading and on failure.
                        if(obj.getString("NEWSIMAGE").equalsIgnoreCase("")){
                            photoIV.setVisibility(View.GONE);
                        }else{
                            Picasso.with(getApplicationContext()).load("https://www.memberportal.example/member_json/images/News/"+obj.getString("NEWSIMAGE"))
                                    .placeholder(getApplicationContext().getResources().getDrawable(R.drawable.default_img))
                                    .error(getApplicationContext().getResources().getDrawable(R.drawable.default_img))
                                    .into(photoIV);
                        }
                    }

                    // Content becomes visible only after every element has been applied.
                    container_body.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    messageblock.setVisibility(View.GONE);

                }else{
                    // A valid response with an empty array shows the no-data image rather than the
                    // error one.
                    container_body.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);
                    msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_datafound));
                    messageblock.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                // Parse failures and missing keys end here; container_body is already hidden from
                // onPreExecute, so only the loader needs hiding.
                Log.e("JSON Exception","Message : "+e.getMessage());
                loader.setVisibility(View.GONE);
                msgimgIV.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
                messageblock.setVisibility(View.VISIBLE);
            }

        }
    }

}
