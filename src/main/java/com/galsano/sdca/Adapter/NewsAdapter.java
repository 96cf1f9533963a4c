/*
 * Lists news items, each a string map, in a RecyclerView and shows a title, a date and an
 * HTML-rendered description. Tapping any row opens NewsDetailActivity with that item's NID as the
 * NEWSID extra and plays a slide transition on the activity passed in.
 */
package com.galsano.sdca.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.NewsDetailActivity;
import com.galsano.sdca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Used only to override the transition after the detail screen is launched, and called on
     * every row tap, so it must be non-null.
     */
    Activity fa;

    // data is passed into the constructor
    public NewsAdapter(Context context, ArrayList<HashMap<String, String>> list, Activity fa) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.fa = fa;
    }

    // inflates the row layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.row_news_layout, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        // The listener is set once per holder, and the position is read at click time because
        // scrolling rebinds this holder to other items.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = holder.getAdapterPosition();
                HashMap<String, String> resultp = list.get(itemPosition);
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("NEWSID", resultp.get("NID"));
                context.startActivity(intent);
                // This comes after startActivity so the detail screen enters from the right and
                // the list leaves to the left.
                fa.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        return holder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> resultp = list.get(position);
        // API 24 and later use compact HTML mode, and older versions use the single-argument
        // fromHtml, so markup in NEWSDESC appears as styled text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            holder.descTV.setText(Html.fromHtml(resultp.get("NEWSDESC"), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.descTV.setText(Html.fromHtml(resultp.get("NEWSDESC")));
        }

        // The title and date are set exactly as stored in the map, with no formatting.
        holder.titleTV.setText(resultp.get("NEWSTITTLE"));
        holder.timeTV.setText(resultp.get("NEWSDATE"));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return list.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV, descTV, timeTV;
        View deviderView;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            descTV = (TextView) itemView.findViewById(R.id.descTV);
            timeTV = (TextView) itemView.findViewById(R.id.timeTV);
            deviderView = itemView.findViewById(R.id.deviderView);
        }
    }

}
