/*
 * Builds the account menu tab: it shows the stored name, mobile and profile photo, hides the
 * gallery, news and about entries, and reacts to the contact and logout entries. onCreateView
 * inflates the layout and runs InitVariable before setting listeners, because the listeners need
 * the bound views. Both handled entries share one 1000 ms click throttle kept in config, and
 * logout goes through a confirmation dialog first.
 */
package com.galsano.sdca.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MoreFragment extends Fragment implements View.OnClickListener {

   LinearLayout ContactUsBlockLL, GallaryBlockLL, LogoutBlockLL,NewsBlockLL,AboutUsBlockLL;

    TextView nameTV,mobileTV;
    CircleImageView profileIV;
    Config config = new Config();
    /**
     * Reads tran_name, mobile and loginphoto through config from the main store. The photo file
     * name is appended to a fixed photo address, and default_profile is shown while the image
     * loads and when the load fails.
     */
    public void InitVariable(View v)
    {
        LogoutBlockLL = (LinearLayout) v.findViewById(R.id.LogoutBlockLL);
        ContactUsBlockLL = (LinearLayout) v.findViewById(R.id.ContactUsBlockLL);
        GallaryBlockLL = (LinearLayout) v.findViewById(R.id.GallaryBlockLL);
        NewsBlockLL = (LinearLayout) v.findViewById(R.id.NewsBlockLL);
        AboutUsBlockLL = (LinearLayout) v.findViewById(R.id.AboutUsBlockLL);


        nameTV = (TextView)v.findViewById(R.id.nameTV);
        mobileTV = (TextView)v.findViewById(R.id.mobileTV);
        profileIV = (CircleImageView)v.findViewById(R.id.profileIV);

        nameTV.setText(config.getSharedPreferences(getContext(), "tran_name", "main"));
        mobileTV.setText(config.getSharedPreferences(getContext(), "mobile", "main"));

        String photo = config.getSharedPreferences(getContext(), "loginphoto", "main");
         Picasso.with(getContext()).load("https://www.member-portal.example/member_json/photo/" + photo).error(getContext().getResources().getDrawable(R.drawable.default_profile)).placeholder(getContext().getResources().getDrawable(R.drawable.default_profile)).into(profileIV);

        // These three entries are bound but hidden and get no click listener.
        GallaryBlockLL.setVisibility(View.GONE);
        NewsBlockLL.setVisibility(View.GONE);
        AboutUsBlockLL.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_more, container, false);

        InitVariable(v);
        // Only the contact and logout entries are wired to this fragment.
        LogoutBlockLL.setOnClickListener(this);
        ContactUsBlockLL.setOnClickListener(this);
      return v;
    }


    @Override
    public void onClick(View v) {
        // The throttle is one timestamp shared by both entries, so tapping logout within a second
        // of opening contact is ignored.
        if(v.getId()==R.id.ContactUsBlockLL)
        {
            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000){
                return;
            }
            config.mLastClickTime = SystemClock.elapsedRealtime();

            Intent intent=new Intent(getContext(),ContactUsActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        }
        else if(v.getId()==R.id.LogoutBlockLL)
        {
            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000){
                return;
            }
            config.mLastClickTime = SystemClock.elapsedRealtime();

            // Logout takes effect only after the dialog's Yes button.
            alertMessage();
        }
    }

    public void alertMessage(){

        // Show the Alert Dialog box
        new AlertDialog.Builder(getContext(),R.style.AlertDialogTheme)
                .setMessage("Are you sure to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Finishes the hosting activity, then starts AccountProfileActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP. If an AccountProfileActivity already exists in
                        // the task, that flag also closes any activities above it.
                        getActivity().finish();
                        Intent intent = new Intent(getContext(), AccountProfileActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No only closes the dialog and changes nothing else.
                        dialog.dismiss();

                    }})
                .show();
    }

}
