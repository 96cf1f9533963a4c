/*
 * Binds each amenity to a row_amenity row: its name, its member and non-member fees, an image
 * loaded by Picasso with default_img shown while loading and on error, and one text line per
 * matching session. MyViewHolder looks up the row's views once, when onCreateViewHolder inflates
 * the row, and onBindViewHolder refills them for each position. list holds plain Objects and each
 * entry is cast to AmenitiesPOJO on bind, so an entry of another type throws ClassCastException
 * only when its row is shown.
 */
package com.galsano.sdca.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.Model.AmenitiesPOJO;
import com.galsano.sdca.Model.AmenitiesSessionPOJO;
import com.galsano.sdca.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists AmenitiesPOJO rows with their fees and image. A row's sessions are the
 * AmenitiesSessionPOJOs in its getLst() whose aid is the row's aid.
 */
public class AmenityAdapter extends RecyclerView.Adapter<AmenityAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<Object> list = new ArrayList<>();

    /**
     * The adapter keeps the caller's list itself, not a copy, so getItemCount follows its size.
     * After changing that list, the caller must notify the adapter.
     */
    public AmenityAdapter(Context context, ArrayList<Object> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        return new MyViewHolder(inflater.inflate(R.layout.row_amenity, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AmenitiesPOJO amenity = (AmenitiesPOJO) list.get(position);
        holder.nameTV.setText(amenity.getAname());
        holder.memberfeesTV.setText("Member Fees : " + amenity.getMemberfees());
        holder.nonmemberfeesTV.setText("Non Member Fees : " + amenity.getNonmemberfees());
        Picasso.with(context).load(amenity.getAimages())
                .placeholder(context.getResources().getDrawable(R.drawable.default_img))
                .error(context.getResources().getDrawable(R.drawable.default_img)).into(holder.amenityIV);

        // A recycled row still holds the sessions of the amenity it showed before.
        holder.sessionLL.removeAllViews();
        // Sessions of several amenities can share one list. With sessions whose aids are 1, 1 and
        // 2, the row of amenity 1 gets two lines and the row of amenity 2 gets one. Each entry
        // must be an AmenitiesSessionPOJO, or the cast throws.
        for (Object item : amenity.getLst()) {
            AmenitiesSessionPOJO session = (AmenitiesSessionPOJO) item;
            if (session.getAid() == amenity.getAid()) {
                TextView sessionTV = new TextView(context);
                sessionTV.setText(session.getCaptionname() + " : " + session.getCaptiondata());
                sessionTV.setTextColor(context.getResources().getColor(R.color.colorFont));
                holder.sessionLL.addView(sessionTV);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView amenityIV;
        TextView nameTV, memberfeesTV, nonmemberfeesTV;
        LinearLayout sessionLL;

        public MyViewHolder(View itemView) {
            super(itemView);
            amenityIV = (ImageView) itemView.findViewById(R.id.amenityIV);
            nameTV = (TextView) itemView.findViewById(R.id.nameTV);
            memberfeesTV = (TextView) itemView.findViewById(R.id.memberfeesTV);
            nonmemberfeesTV = (TextView) itemView.findViewById(R.id.nonmemberfeesTV);
            sessionLL = (LinearLayout) itemView.findViewById(R.id.sessionLL);
        }
    }
}
