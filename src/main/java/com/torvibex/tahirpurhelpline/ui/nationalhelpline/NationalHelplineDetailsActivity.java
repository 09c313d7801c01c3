/*
 * Shows one helpline's detail screen from values passed as intent extras, and lets the user phone
 * it or open its images full screen. onCreate binds the views through init, reads the extras,
 * loads the cover and profile images with Picasso and wires the click handlers. A call goes
 * through makePhonecall, which either requests the CALL_PHONE permission or starts an ACTION_CALL
 * intent. When the permission result arrives, onRequestPermissionsResult calls makePhonecall again
 * or shows a snackbar. The phone number is kept in a field so that this second attempt can still
 * reach it.
 */
package com.torvibex.tahirpurhelpline.ui.nationalhelpline;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.utils.PhotoDetailsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class NationalHelplineDetailsActivity extends AppCompatActivity {

    private ImageView mCoverImage;
    private CircleImageView mProfileImage;
    private TextView mProfileName;
    private NestedScrollView mNestedScrollView;
    private FloatingActionButton mCallFabButton;
    private TextView descriptionTv;
    private Toolbar mToolbar;



    private String description;
    private String phone;
    /**
     * The permission string and request code 821 are shared by the request and the result
     * callback, which matches on REQUEST_CALL to recognise its own reply.
     */
    private static final String KEY_PERMISSION_CALL = Manifest.permission.CALL_PHONE;
    private static final int REQUEST_CALL = 821;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_helpline_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, so the cover
            // image can draw under the status bar; it is set only on KitKat and newer.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // init has to run first, because setSupportActionBar needs mToolbar and the code below
        // writes into the other views that init looks up.
        init();
        setSupportActionBar(mToolbar);
        // An empty title leaves the toolbar showing only the up arrow, and up presses land in
        // onSupportNavigateUp.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // phone is a field rather than a local because makePhonecall may run again later from the
        // permission callback.
        phone = intent.getStringExtra("number");
        String image = intent.getStringExtra("image");
        String cover = intent.getStringExtra("coverimage");
        description = intent.getStringExtra("description");


        // fit() makes Picasso wait until the ImageView is measured and resize the image to that
        // size; centerCrop then fills the view, cropping the overflow.
        Picasso.get().load(cover).fit().centerCrop().into(mCoverImage);
        Picasso.get().load(image).placeholder(R.drawable.ic_account_circle_black_24dp).fit().into(mProfileImage);
        mProfileName.setText(name);
        descriptionTv.setText(description);

        mCallFabButton.setOnClickListener(v->{

            makePhonecall();

        });

        mCoverImage.setOnClickListener(v -> {
            // The full-screen viewer opens only when a cover URL was passed; with a null extra the
            // tap does nothing.
            if(cover!=null){
                Intent i = new Intent(this, PhotoDetailsActivity.class);
                i.putExtra("imageurl", cover);
                startActivity(i);
            }
        });
        mProfileImage.setOnClickListener(v -> {
            if(image!=null){
                Intent i = new Intent(this, PhotoDetailsActivity.class);
                i.putExtra("imageurl", image);
                startActivity(i);
            }
        });

    }

    private void init() {
        mCoverImage = findViewById(R.id.details_profile_cover);
        mProfileImage = findViewById(R.id.details_profile_image);
        mCallFabButton = findViewById(R.id.floating_btn_call);
        mProfileName = findViewById(R.id.profileName);
        descriptionTv = findViewById(R.id.details_user_about);
        mNestedScrollView = findViewById(R.id.main_content);
        mToolbar = findViewById(R.id.toolbar);

    }

    private void makePhonecall() {

        // Without the permission, the request is sent and the method returns; the call itself
        // happens only on a later invocation, normally from onRequestPermissionsResult after the
        // user grants it.
        if (ContextCompat.checkSelfPermission(NationalHelplineDetailsActivity.this, KEY_PERMISSION_CALL) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NationalHelplineDetailsActivity.this, new String[] {KEY_PERMISSION_CALL}, REQUEST_CALL);
        } else {
            // For example, a phone extra of "1091" gives the URI "tel:1091", which ACTION_CALL
            // dials directly instead of opening the dialer.
            String dial = "tel:" + phone;
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(dial)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling makePhonecall again re-checks the permission, which now passes, so the
                // call starts.
                makePhonecall();
            } else {
                Snackbar.make(mNestedScrollView, "NEED PERMISSION TO CALL", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Returns true when at least one WIFI or MOBILE network entry reports itself connected, and
     * ignores other network types. A missing ConnectivityManager leaves the array empty, so the
     * result is false.
     */
    public boolean haveAnyNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] allNetworkInfo = {};
        boolean wifiConnected = false;
        boolean mobileConnected = false;

        if (conMgr != null) {
            allNetworkInfo = conMgr.getAllNetworkInfo();
        }

        for (NetworkInfo info : allNetworkInfo) {
            // Type names are compared case-insensitively, so "wifi" and "WIFI" both match.
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (info.isConnected()) {
                    wifiConnected = true;
                }
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (info.isConnected()) {
                    mobileConnected = true;
                }
            }
        }

        return wifiConnected || mobileConnected;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.details_popup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks an item as handled; any other id is passed to the superclass.
        int id = item.getItemId();

        switch (id){
            case R.id.report_helpline:{
                Toast.makeText(this, "To report a helpline please contact.", Toast.LENGTH_SHORT).show();


                return true;
            }
            case R.id.share_helpline:{


                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
