/*
 * The launcher screen. It checks two permissions one by one; if either is missing, it requests
 * both at once and waits for onRequestPermissionsResult. That callback opens
 * AccountProfileActivity for this request code whatever the grant results, and when both
 * permissions are already granted the screen opens at once.
 */
package com.galsano.sdca.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.galsano.sdca.R;

/**
 * The launcher. It asks for the permissions that the other screens check, then opens the landing
 * screen whatever the answer, since each screen handles a refusal itself.
 */
public class SplashActivity extends AppCompatActivity {

    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Requests the whole array, not just the missing permission. The return stops the
                // loop and keeps openLanding from running before the result arrives.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        openLanding();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Grant results are not inspected; refusing still continues to the landing screen.
            openLanding();
        }
    }

    public void openLanding() {
        startActivity(new Intent(SplashActivity.this, AccountProfileActivity.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        // Finishing removes the splash from the back stack, so back from the landing screen does
        // not return here.
        finish();
    }
}
