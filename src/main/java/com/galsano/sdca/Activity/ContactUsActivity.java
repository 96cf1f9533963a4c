/*
 * Shows the contact screen under a toolbar whose back arrow calls onBackPressed. The toolbar arrow
 * and the system back key therefore leave the screen the same way, with the same slide-out
 * animation.
 */
package com.galsano.sdca.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galsano.sdca.R;

/**
 * Shows the club's contact details from the string resources.
 */
public class ContactUsActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the super call, and the pending transition set afterwards
        // replaces the default exit with the left-to-right slide.
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.contact_us));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
