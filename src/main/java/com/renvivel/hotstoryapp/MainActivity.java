/*
 * Gates entry to HomeActivity behind a password kept as a hash under the "Password" key in this
 * activity's private preferences. onCreate picks one of three screens: first-time setup (new and
 * confirm fields), unlock (a single field), or change (old, new and confirm fields) when launched
 * with the "ischange" extra set to true. It records the change mode in changingPassword. onClick
 * then checks the submit against that mode, stores the hash of any new password, and on success
 * opens HomeActivity and finishes this screen.
 */
package com.renvivel.hotstoryapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MainActivity extends Activity implements View.OnClickListener {

    private LinearLayout mainLayout;
    /**
     * An empty string under "Password" means no password has been set yet; both onCreate and
     * onClick use that test to tell first run from unlock.
     */
    private SharedPreferences prefs;
    /**
     * Set only in onCreate from the launching intent, and read by onClick to choose the
     * old-password check over setup or unlock.
     */
    private boolean changingPassword;

    private EditText findOldPassInput() {
        return (EditText) findViewById(R.id.oldpass);
    }

    private EditText findPassInput() {
        return (EditText) findViewById(R.id.pass);
    }

    private EditText findConfirmPassInput() {
        return (EditText) findViewById(R.id.cpass);
    }

    // The password is stored and compared as its SHA-256 digest, never as typed.
    private static String hashPassword(String password) {
        try {
            // The digest is read as a positive BigInteger and printed with "%064x", which pads to
            // 64 hex digits. A digest whose first bytes are 0x00 0x1f therefore still gives
            // "001f…" and keeps a fixed length. Encoding or algorithm errors are rethrown
            // unchecked.
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // An empty new-password field is rejected in every mode before anything else is
                // compared; the old-password field gets no separate emptiness check.
                if (findPassInput().getText().length() > 0) {
                    if (!changingPassword) {
                        // No stored password yet: set a new one
                        if (prefs.getString("Password", "").equals("")) {
                            if (findPassInput().getText().toString().equals(findConfirmPassInput().getText().toString())) {
                                prefs.edit().putString("Password", hashPassword(findPassInput().getText().toString())).apply();
                                startActivity(new Intent(this, HomeActivity.class));
                                finish();
                            } else {
                                Toast.makeText(MainActivity.this,
                                        "Confirm Password does not matched", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            // Unlock compares hashes only; the confirm field was hidden in
                            // onCreate, so its contents are ignored here.
                            if (prefs.getString("Password", "").equals(hashPassword(findPassInput().getText().toString()))) {
                                startActivity(new Intent(this, HomeActivity.class));
                                finish();
                            } else {
                                Toast.makeText(MainActivity.this,
                                        "Enter valid Password", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    } else {
                        // The old password must match first. If nothing is stored yet, no 64-digit
                        // hash can equal the empty default, so a change always fails with the
                        // old-password message.
                        if (prefs.getString("Password", "").equals(hashPassword(findOldPassInput().getText().toString()))) {
                            if (findPassInput().getText().toString().equals(findConfirmPassInput().getText().toString())) {
                                prefs.edit().putString("Password", hashPassword(findPassInput().getText().toString())).apply();
                                startActivity(new Intent(this, HomeActivity.class));
                                finish();
                            } else {
                                Toast.makeText(MainActivity.this,
                                        "Confirm Password does not matched", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this,
                                    "Password does not matched with old Password", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this,
                            "Enter valid Password", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getPreferences scopes the file to this activity class, so other activities reading their
        // own preferences do not see this key.
        prefs = getPreferences(MODE_PRIVATE);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        findPassInput().setHint("ENTER NEW PASSWORD");
        // Once a password exists, the confirm field is hidden and the single field is pushed down
        // by a 100-pixel top margin.
        if (!prefs.getString("Password", "").equals("")) {
            findConfirmPassInput().setVisibility(View.GONE);
            findPassInput().setHint("ENTER PASSWORD");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 100, 0, 0);
            findPassInput().setLayoutParams(params);
        }

        // The change request overrides the unlock layout: it shows the confirm field again and
        // replaces the 100-pixel margin with 15 on each side. Otherwise the old-password field is
        // hidden.
        if (getIntent() != null && getIntent().getBooleanExtra("ischange", false)) {
            changingPassword = true;
            findConfirmPassInput().setVisibility(View.VISIBLE);
            findPassInput().setHint("ENTER NEW PASSWORD");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 15, 15, 15);
            findPassInput().setLayoutParams(params);
        } else {
            findOldPassInput().setVisibility(View.GONE);
            changingPassword = false;
        }
        mainLayout = (LinearLayout) findViewById(R.id.activity_main);
        // Only the submit button is wired to this listener, so the default branch in onClick sees
        // no other views.
        findViewById(R.id.submit).setOnClickListener(this);
    }
}
