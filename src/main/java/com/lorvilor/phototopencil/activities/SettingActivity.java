/*
 * Shows the settings screen: a lock-screen switch, a save-folder picker, policy, about and rate
 * entries, and the shared toolbar with its next and done buttons hidden. Two values persist
 * through Hawk: the switch state under "ShowLockScreen", default true, and the chosen folder under
 * "dirFolder". The folder defaults to "Sketchy Photo" at the external storage root. A folder
 * choice goes through the directory chooser activity and comes back to onActivityResult with
 * request code 0, which stores the path and updates the label. attachBaseContext wraps the context
 * for the Calligraphy font library.
 */
package com.lorvilor.phototopencil.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.kyleduo.switchbutton.SwitchButton;
import com.lorvilor.phototopencil.R;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends AppCompatActivity {

    SwitchButton smartLockSwitch;
    RelativeLayout chooseFolderLayout;
    RelativeLayout informationLayout;
    RelativeLayout policyLayout;
    RelativeLayout toolbarLayout;
    RelativeLayout nextLayout;
    RelativeLayout doneLayout;
    ImageView triggerImage;
    ImageView rateImage;
    ImageView bgRateImage;
    ImageView sketchyImage;
    RelativeLayout backLayout;
    TextView giveFiveStarText;
    TextView dirFolderText;
    TextView toolbarText;
    /**
     * Holds the last path the chooser returned and is set only in onActivityResult.
     */
    String selectedDir;
    View.OnClickListener clickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        smartLockSwitch = (SwitchButton) findViewById(R.id.sb_smart_lock);
        chooseFolderLayout = (RelativeLayout) findViewById(R.id.rl_choose_folder);
        informationLayout = (RelativeLayout) findViewById(R.id.rl_information);
        policyLayout = (RelativeLayout) findViewById(R.id.rl_policy);
        giveFiveStarText = (TextView) findViewById(R.id.tv_give_five_star);
        dirFolderText = (TextView) findViewById(R.id.tv_dir_folder);
        rateImage = (ImageView) findViewById(R.id.iv_rate);
        bgRateImage = (ImageView) findViewById(R.id.iv_bg_rate);
        sketchyImage = (ImageView) findViewById(R.id.iv_sketchy);

        toolbarLayout = (RelativeLayout) findViewById(R.id.rl_toolbar);
        // These lookups run inside toolbarLayout, so the ids resolve to the toolbar's own views.
        nextLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_next);
        doneLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_done);
        backLayout = (RelativeLayout) toolbarLayout.findViewById(R.id.rl_back);
        triggerImage = (ImageView) toolbarLayout.findViewById(R.id.iv_trigger);
        toolbarText = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.rl_choose_folder:
                        openDirectoryChooser();
                        break;
                    case R.id.rl_policy:
                        openPolicy();
                        break;
                    case R.id.rl_information:
                        showAboutDialog();
                        break;
                    case R.id.tv_give_five_star:
                        rateApp();
                        break;
                    case R.id.rl_back:
                        finish();
                        break;
                    case R.id.iv_trigger:
                        openAds();
                        break;
                }
            }
        };
        chooseFolderLayout.setOnClickListener(clickListener);
        informationLayout.setOnClickListener(clickListener);
        policyLayout.setOnClickListener(clickListener);
        giveFiveStarText.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        triggerImage.setOnClickListener(clickListener);

        // The key "ShowLockScreen" is shared by this read and the write in the listener below.
        smartLockSwitch.setChecked(Hawk.get("ShowLockScreen",true));
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back. Every later toggle is saved at once.
        smartLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Hawk.put("ShowLockScreen",isChecked);
            }
        });

        Glide.with(this)
                .load(R.drawable.rate_layout)
                .into(rateImage);

        Glide.with(this)
                .load(R.drawable.bg_rate)
                .into(bgRateImage);

        // Shows the saved folder, or the default path when none was chosen yet. Example: with
        // external storage at /storage/emulated/0, the default label reads
        // "/storage/emulated/0/Sketchy Photo".
        dirFolderText.setText(Hawk.get("dirFolder", Environment.getExternalStorageDirectory()
                .toString() + File.separator + "Sketchy Photo"));

        toolbarText.setText("Settings");
    }

    @Override
    protected void onResume() {
        // Next and done belong to the shared toolbar layout and are hidden on every resume because
        // this screen has no use for them.
        nextLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        super.onResume();
    }

    private void openDirectoryChooser() {
        Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);

        // The chooser offers "DirChooserSample" as the name for a new folder, lets the user edit
        // that name, and accepts read-only folders.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("DirChooserSample")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

        startActivityForResult(chooserIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result carrying the chooser's selected code is stored, so cancelling leaves both
        // the saved folder and the label unchanged.
        if (requestCode == 0) {
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                selectedDir = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                Hawk.put("dirFolder", selectedDir);
                dirFolderText.setText(selectedDir);
                Log.e("SettingActivity", "onActivityResult: " + selectedDir);
            }
        }
    }

    private void openPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://developer.example/policy"));
        startActivity(intent);
    }

    /**
     * The dialog has no title and a transparent window background, so only the pop_up_about layout
     * itself is visible.
     */
    private void showAboutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.pop_up_about);
        dialog.show();
    }

    /**
     * Opens the store listing for this package through the market: scheme. If no app handles that
     * scheme, it falls back to the web listing for the same package id.
     */
    private void rateApp(){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            startActivity(myAppLinkToMarket);
        }catch (ActivityNotFoundException e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Opens AdsActivity with a fade-in, and 0 means this screen plays no exit animation.
     */
    private void openAds() {
        Intent intent = new Intent(SettingActivity.this, AdsActivity.class);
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
