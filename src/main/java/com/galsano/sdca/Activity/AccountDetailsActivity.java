/*
 * Shows an account menu whose two entries each open another screen. One opens
 * PaymentHistoryActivity, and the other opens PaymentReportWebActivity with the stored member code
 * and a fixed filter value. initVariable binds the views and sets up the toolbar, so it must run
 * after setContentView. onCreate then registers this activity as the click listener for both
 * entries. Leaving the screen, by the back key or the toolbar arrow, finishes it with a
 * left-to-right slide.
 */
package com.galsano.sdca.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galsano.sdca.Model.Config;
import com.galsano.sdca.R;

public class AccountDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    Config config = new Config();
    TextView statementBtn, paymentshitoryBtn;

    /**
     * Plays the left-to-right slide on the way out, the reverse of the right-to-left slide used
     * when a child screen is opened from here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void initVariable() {
        statementBtn = (TextView) findViewById(R.id.statementBtn);
        paymentshitoryBtn = (TextView) findViewById(R.id.paymentshitoryBtn);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Account Details");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        // The toolbar arrow goes through onBackPressed, so it finishes the screen with the same
        // exit animation as the hardware back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        initVariable();
        paymentshitoryBtn.setOnClickListener(this);
        statementBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paymentshitoryBtn: {
                // Drops a tap that comes less than 1000 ms after the last accepted one, so a
                // double tap does not open two screens. For example, a last tap at 5000 ms and
                // this one at 5600 ms gives 600 < 1000, so the method returns.
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(AccountDetailsActivity.this, PaymentHistoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
            case R.id.statementBtn: {
                // Uses the same 1000 ms guard and the same config.mLastClickTime as the other
                // entry, so a quick tap on one entry right after the other is also dropped.
                if (SystemClock.elapsedRealtime() - config.mLastClickTime < 1000) {
                    return;
                }
                config.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(AccountDetailsActivity.this, PaymentReportWebActivity.class);
                // The member code is whatever Config returns for "memcode" under "main". The
                // "flage" extra is always "all" from this entry.
                intent.putExtra("memcode", config.getSharedPreferences(AccountDetailsActivity.this, "memcode", "main"));
                intent.putExtra("flage", "all");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                break;
            }
        }
    }
}
