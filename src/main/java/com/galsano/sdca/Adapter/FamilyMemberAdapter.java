/*
 * Shows each family member's map as a row_family_member row: name, relation, gender, birth date,
 * age and a round photo loaded by Picasso. onCreateViewHolder inflates the row and MyViewHolder
 * finds its views once; onBindViewHolder then reads the position's map by key and fills them. A
 * key absent from a map shows as empty text. The exception is tranbirthdate, which must be present
 * because equalsIgnoreCase is called on its value.
 */
package com.galsano.sdca.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsano.sdca.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Lists the member's family. Each row map holds tranmemname, tranphoto (a full URL), sex,
 * tranbirthdate, tranrelation and age.
 */
public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();

    /**
     * The caller's list is kept as given, and getItemCount reads its size on each call.
     */
    public FamilyMemberAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated against parent for its layout params but not attached; RecyclerView
        // attaches them itself.
        return new MyViewHolder(inflater.inflate(R.layout.row_family_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> resultp = list.get(position);
        holder.nameTV.setText(resultp.get("tranmemname"));
        holder.relationTV.setText(resultp.get("tranrelation"));
        holder.genderTV.setText(resultp.get("sex"));
        holder.birthdateTV.setText(resultp.get("tranbirthdate"));
        // As on the member's own details, the age gets " Years" only when a birth date is known.
        if (!resultp.get("tranbirthdate").equalsIgnoreCase("-")) {
            holder.ageTV.setText(resultp.get("age") + " Years");
        } else {
            holder.ageTV.setText(resultp.get("age"));
        }
        // The tranphoto URL is loaded as given; default_profile shows while it loads and if the
        // load fails.
        Picasso.with(context).load(resultp.get("tranphoto"))
                .placeholder(context.getResources().getDrawable(R.drawable.default_profile))
                .error(context.getResources().getDrawable(R.drawable.default_profile)).into(holder.photoIV);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView photoIV;
        TextView nameTV, relationTV, genderTV, birthdateTV, ageTV;

        public MyViewHolder(View itemView) {
            super(itemView);
            photoIV = (CircleImageView) itemView.findViewById(R.id.photoIV);
            nameTV = (TextView) itemView.findViewById(R.id.nameTV);
            relationTV = (TextView) itemView.findViewById(R.id.relationTV);
            genderTV = (TextView) itemView.findViewById(R.id.genderTV);
            birthdateTV = (TextView) itemView.findViewById(R.id.birthdateTV);
            ageTV = (TextView) itemView.findViewById(R.id.ageTV);
        }
    }
}
