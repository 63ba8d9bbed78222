/*
 * Shows the finished photo and lets the user share it, rate the app or go home. The photo path
 * arrives as the "urlOfPhoto" extra and becomes a file URI, which both share actions send as the
 * image stream. There are two rate panels: when the "n_done" ad loads, the second panel hides, the
 * first shows and the ad fills adLayout; when the ad fails, the first panel hides. The toolbar
 * back button and the system back key both start MainActivity with CLEAR_TOP, which finishes the
 * screens above it when it is already in the task.
 */
package com.lorvilor.phototopencil.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvilor.phototopencil.AdCallback;
import com.lorvilor.phototopencil.AdManager;
import com.lorvilor.phototopencil.R;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SharePhotoActivity extends AppCompatActivity {

    private static String TAG = "SharePhotoActivity";
    ImageView facebookImage;
    ImageView otherAppImage;
    ImageView savedPhotoImage;
    ImageView sketchyImage;
    ImageView sketchy2Image;
    ImageView rateImage;
    ImageView rateImage2;
    ImageView bgRateImage;
    ImageView bgRateImage2;
    ImageView triggerImage;
    TextView giveFiveStarText;
    TextView giveFiveStarText2;
    TextView toolbarText;
    RelativeLayout toolbarLayout;
    RelativeLayout nextLayout;
    RelativeLayout doneLayout;
    RelativeLayout adLayout;
    RelativeLayout rateLayout;
    RelativeLayout rateLayout2;
    RelativeLayout backLayout;
    /**
     * A file URI built in onCreate from the "urlOfPhoto" extra. Both share methods attach this
     * field as the image stream.
     */
    Uri photoUri;
    View.OnClickListener clickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        facebookImage = (ImageView) findViewById(R.id.iv_facebook);
        otherAppImage = (ImageView) findViewById(R.id.iv_other_app);
        savedPhotoImage = (ImageView) findViewById(R.id.iv_saved_photo);
        giveFiveStarText2 = (TextView) findViewById(R.id.tv_give_five_star_2);
        giveFiveStarText = (TextView) findViewById(R.id.tv_give_five_star);
        rateLayout = (RelativeLayout) findViewById(R.id.rl_rate);
        rateLayout2 = (RelativeLayout) findViewById(R.id.rl_rate_2);
        sketchyImage = (ImageView) findViewById(R.id.iv_sketchy);
        sketchy2Image = (ImageView) findViewById(R.id.iv_sketchy_2);
        rateImage = (ImageView) findViewById(R.id.iv_rate);
        rateImage2 = (ImageView) findViewById(R.id.iv_rate_2);
        bgRateImage = (ImageView) findViewById(R.id.iv_bg_rate);
        bgRateImage2 = (ImageView) findViewById(R.id.iv_bg_rate_2);

        toolbarLayout = (RelativeLayout) findViewById(R.id.rl_toolbar);
        nextLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_next);
        doneLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_done);
        backLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_back);
        triggerImage = (ImageView) toolbarLayout.findViewById(R.id.iv_trigger);
        toolbarText = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar);

        adLayout = (RelativeLayout) findViewById(R.id.ad_layout_wrapper);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_give_five_star:
                        rateApp();
                        break;
                    case R.id.iv_facebook:
                        shareToFacebook(photoUri.toString());
                        break;
                    case R.id.iv_other_app:
                        shareToOtherApps(photoUri.toString());
                        break;
                    case R.id.tv_give_five_star_2:
                        rateApp();
                        break;
                    case R.id.rl_back:
                        // Returning home through the toolbar uses CLEAR_TOP, the same as the
                        // system back key in onBackPressed.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case R.id.iv_trigger:
                        openAds();
                        break;
                }
            }
        };
        facebookImage.setOnClickListener(clickListener);
        otherAppImage.setOnClickListener(clickListener);
        giveFiveStarText.setOnClickListener(clickListener);
        giveFiveStarText2.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        triggerImage.setOnClickListener(clickListener);

        Intent intent = getIntent();
        // The caller must supply "urlOfPhoto", because new File throws a NullPointerException when
        // the path is null.
        if (intent != null) {
            String url = intent.getStringExtra("urlOfPhoto");
            photoUri = Uri.fromFile(new File(url));
        }

        // Glide loads the saved photo from the same file URI that the share actions send.
        Glide.with(this)
                .load(photoUri)
                .into(savedPhotoImage);

        Glide.with(this)
                .load(R.drawable.rate_layout)
                .into(rateImage);

        Glide.with(this)
                .load(R.drawable.rate_layout)
                .into(rateImage2);

        Glide.with(this)
                .load(R.drawable.bg_rate)
                .into(bgRateImage);

        Glide.with(this)
                .load(R.drawable.bg_rate)
                .into(bgRateImage2);



        //show ads
        AdManager.loadAd(this, "n_done", new AdCallback() {
            @Override
            public void onAdLoaded() {
                // When the ad loads, the first rate panel takes the place of the second. The ad is
                // then inflated into adLayout with the layout_normal_ads_2 layout.
                rateLayout2.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);

                Log.e(TAG, "onAdLoaded: ");
                AdManager.showAdInLayout(SharePhotoActivity.this, "n_done", adLayout, R.layout.layout_normal_ads_2);
            }

            @Override
            public void onAdFailed() {
                // When the ad fails, only the first rate panel is hidden and rateLayout2 keeps
                // whatever visibility it already had.
                super.onAdFailed();
                rateLayout.setVisibility(View.GONE);
            }
        });

        toolbarText.setText("Share to friends");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Next and done belong to the shared toolbar and are hidden on each resume. The back
        // button gets the home-button background.
        doneLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);
        // Newer versions use the getDrawable overload that takes a theme, passed as null here.
        // Older versions go through ContextCompat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            backLayout.setBackground(getResources().getDrawable(R.drawable.bg_home_button, null));
        } else{
            backLayout.setBackground(ContextCompat.getDrawable(SharePhotoActivity.this, R.drawable.bg_home_button));
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Sends the image only to the app whose package is set on the intent, so no other handler is
     * offered.
     */
    private void shareToFacebook(String url) {


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.setPackage("com.facebook.katana");
        Log.e(TAG, "shareImageToFacebook: ");
        startActivity(shareIntent);
    }

    private void shareToOtherApps(String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        startActivity(shareIntent);
    }

    /**
     * Opens AdsActivity with a fade-in, and 0 means this screen plays no exit animation.
     */
    private void openAds() {
        Intent intent = new Intent(SharePhotoActivity.this, AdsActivity.class);
        startActivity(intent);

        //for fade animation
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Wraps the base context so Calligraphy can apply its fonts to this screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
