/*
 * Shows inbox messages, each a string map, in a RecyclerView in one of two modes chosen by the
 * flag given to the second constructor. When the flag is "Y" in any case, each row shows a
 * one-line title and a two-line message and hides its attachment block, and tapping the row opens
 * NewsDetailActivity with that row's NID. In the other mode, rows show the full text and show the
 * attachment block only when PDFFILE is non-empty, and tapping the block opens that PDF in an
 * external viewer. Click listeners are attached once per holder and look up their row by adapter
 * position when clicked.
 */
package com.galsano.sdca.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Activity.NewsDetailActivity;
import com.galsano.sdca.Activity.NewsListActivity;
import com.galsano.sdca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Empty by default, so the two-argument constructor gives the full-text mode with attachments;
     * it must stay non-null because create and bind both call equalsIgnoreCase on it.
     */
    String isDetailPage = "";
    /**
     * Set only by the four-argument constructor and used only for the slide transition in detail
     * mode, so it must be non-null whenever the flag is "Y".
     */
    NewsListActivity fa;

    // data is passed into the constructor
    public InboxAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * A flage of "Y" selects the compact detail-list mode, in which fa is called on every row tap.
     */
    public InboxAdapter(Context context, ArrayList<HashMap<String, String>> list, String flage, NewsListActivity fa) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.isDetailPage = flage;
        this.fa = fa;
    }

    // inflates the row layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.row_inbox_layout, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        // The row itself is made clickable only in detail mode; in the other mode only the
        // attachment block reacts to taps.
        if (isDetailPage.equalsIgnoreCase("Y")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured here, because this
                    // holder is rebound to other rows as the list scrolls.
                    int itemPosition = holder.getAdapterPosition();
                    HashMap<String, String> resultp = list.get(itemPosition);
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("NEWSID", resultp.get("NID"));
                    context.startActivity(intent);
                    // This runs after startActivity so the new screen slides in from the right
                    // while the list slides out to the left.
                    fa.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        }

        // The listener is attached in both modes, but binding hides the block in detail mode, so
        // only the other mode can trigger it.
        holder.viewattechBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = holder.getAdapterPosition();
                HashMap<String, String> resultp = list.get(itemPosition);
                String FileName = resultp.get("PDFFILE");
                Intent target = new Intent(Intent.ACTION_VIEW);
                // The PDFFILE name is appended to a fixed server folder, and the "application/pdf"
                // type lets Android pick an installed PDF viewer.
                target.setDataAndType(Uri.parse("https://www.portal.example/member_json/images/Inbox/PDF/" + FileName), "application/pdf");
                try {
                    context.startActivity(target);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app found to open PDF", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return holder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> resultp = list.get(position);
        String FileName = resultp.get("PDFFILE");

        // The new-entry badge shows only when ISNEW is "Y" in any case; both branches set
        // visibility because a recycled view keeps the previous row's state.
        if (resultp.get("ISNEW").equalsIgnoreCase("Y")) {
            holder.newEntryFlage.setVisibility(View.VISIBLE);
        } else {
            holder.newEntryFlage.setVisibility(View.GONE);
        }
        // Detail mode clips the title and message and hides the attachment block whatever PDFFILE
        // holds.
        if (isDetailPage.equalsIgnoreCase("Y")) {
            holder.titleTV.setMaxLines(1);
            holder.descTV.setMaxLines(2);
            holder.viewattechBlock.setVisibility(View.GONE);
            holder.titleTV.setText(resultp.get("TITLE"));
            // API 24 and later use compact HTML mode, and older versions use the single-argument
            // fromHtml, so HTML tags in MESSAGE appear as styled text.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.descTV.setText(Html.fromHtml(resultp.get("MESSAGE"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.descTV.setText(Html.fromHtml(resultp.get("MESSAGE")));
            }
        } else {
            // An empty file name hides the block and any other name shows it; for example, ""
            // gives GONE and "a.pdf" gives VISIBLE.
            if (FileName.equalsIgnoreCase("")) {
                holder.viewattechBlock.setVisibility(View.GONE);
            } else {
                holder.viewattechBlock.setVisibility(View.VISIBLE);
            }
            holder.titleTV.setText(resultp.get("TITLE"));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.descTV.setText(Html.fromHtml(resultp.get("MESSAGE"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.descTV.setText(Html.fromHtml(resultp.get("MESSAGE")));
            }
        }
        // The date is shown exactly as stored in the map, with no parsing or formatting.
        holder.timeTV.setText(resultp.get("MSGDATE"));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return list.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView descTV;
        TextView timeTV;
        TextView newEntryFlage;
        LinearLayout viewattechBlock;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            descTV = (TextView) itemView.findViewById(R.id.descTV);
            timeTV = (TextView) itemView.findViewById(R.id.timeTV);
            viewattechBlock = (LinearLayout) itemView.findViewById(R.id.viewattechBlock);
            newEntryFlage = (TextView) itemView.findViewById(R.id.newEntryFlage);
        }
    }

}
