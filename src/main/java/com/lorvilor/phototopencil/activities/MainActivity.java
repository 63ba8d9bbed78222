/*
 * Serves as the home screen: six menu tiles and two permission-panel buttons share one click
 * listener, and each resume can ask for camera and storage access. requestAppPermissions collects
 * the missing permissions and sends the system request. onRequestPermissionsResult hides the panel
 * when all are granted, or swaps the allow button for a settings link when a denial can no longer
 * be asked again in-app. The isRequesting flag keeps onResume from asking while a request is
 * pending, and delayMs controls how long after an answer it stays set. Taking a photo stores its
 * path in Hawk under "urlImage", and onActivityResult reads it back to scan the file into the
 * gallery and pass it to the crop screen.
 */
package com.lorvilor.phototopencil.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.lorvilor.phototopencil.AdManager;
import com.lorvilor.phototopencil.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static String TAG = "MainActivity";
    /**
     * Set when a request is sent, either from onResume or from the allow button. It is cleared
     * only by the Runnable posted in onRequestPermissionsResult, so while it is true onResume
     * sends no new request.
     */
    private boolean isRequesting;
    /**
     * Ends true only when both permissions are held or every grant result succeeded.
     * onRequestPermissionsResult reads it to decide whether to hide the panel.
     */
    private boolean permissionGranted;
    private boolean isTvAllowSelected;
    /**
     * The request code that onRequestPermissionsResult handles.
     */
    private final int permissionRequestCode = 124;
    RelativeLayout cameraLayout;
    RelativeLayout galleryLayout;
    RelativeLayout filterLayout;
    RelativeLayout settingLayout;
    RelativeLayout feedbackLayout;
    RelativeLayout recommendLayout;
    ImageView sketchBgImage;
    RelativeLayout permissionLayout;
    TextView allowText;
    TextView goToSettingText;
    List<String> permissionsList = new ArrayList<>();
    String imagePath;
    /**
     * Milliseconds to wait after a permission answer before isRequesting clears. It starts at 0,
     * and openAppSettings raises it to 1000, which delays every later clear by one second.
     */
    int delayMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cameraLayout = (RelativeLayout) findViewById(R.id.rl_camera);
        galleryLayout = (RelativeLayout) findViewById(R.id.rl_gallery);
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        sketchBgImage = (ImageView) findViewById(R.id.iv_sketch_bg);
        permissionLayout = (RelativeLayout) findViewById(R.id.rl_permission);

        allowText = (TextView) findViewById(R.id.tv_allow);
        goToSettingText = (TextView) findViewById(R.id.tv_go_to_setting);

        // One listener serves every clickable view here and dispatches on the view id. Only the
        // eight views registered below can reach it.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_camera:
                        openCamera();
                        break;
                    case R.id.rl_gallery:
                        // After the gallery starts, the ad for placement "p_gallery" is shown.
                        // This is the same key that onResume preloads.
                        Intent intentGallery = new Intent(MainActivity.this, GalleryActivity.class);
                        startActivity(intentGallery);

                        //show ads
                        AdManager.showAd(MainActivity.this, "p_gallery");
                        break;
                    case R.id.rl_filter:
                        Intent intentFilter = new Intent(MainActivity.this, ChoosePhotoActivity.class);
                        startActivity(intentFilter);
                        break;
                    case R.id.rl_setting:
                        Intent intentSetting = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intentSetting);
                        break;
                    case R.id.rl_feedback:
                        sendFeedback();
                        break;
                    case R.id.rl_recommend:
                        openRecommendAds();
                        break;
                    case R.id.tv_go_to_setting:
                        openAppSettings(MainActivity.this);
                        break;
                    case R.id.tv_allow:
                        // The flag is set before the request so the resume that follows the system
                        // dialog does not ask a second time. The button stays disabled until
                        // onRequestPermissionsResult re-enables it 500 ms after the answer.
                        isRequesting = true;
                        allowText.setEnabled(false);
                        requestAppPermissions();
                        break;
                }
            }
        };
        cameraLayout.setOnClickListener(clickListener);
        galleryLayout.setOnClickListener(clickListener);
        filterLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        allowText.setOnClickListener(clickListener);
        goToSettingText.setOnClickListener(clickListener);

        Glide.with(MainActivity.this)
                .load(R.drawable.bg_sket_main)
                .into(sketchBgImage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs when the system permission dialog closes, so without this check every
        // answer could trigger a new request.
        if (!isRequesting) {
            requestAppPermissions();
            // The flag is set even when nothing was actually requested. In that case no result
            // callback arrives, so the flag stays true and later resumes of this instance make no
            // further requests.
            isRequesting = true;
        }

        //show ads
        AdManager.preloadAd(this, "p_gallery");
    }

    /**
     * Launches a camera app to write a full-size JPEG into a new file under DCIM/Camera. The path
     * goes into imagePath and into Hawk under "urlImage", and onActivityResult reads the Hawk
     * copy. Nothing is launched if no app resolves the intent or if the file cannot be created.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                imagePath = photoFile.getAbsolutePath();
                Hawk.put("urlImage", photoFile.getAbsolutePath());
                Log.e(TAG, "dispatchTakePictureIntent: " + imagePath);
            } catch (IOException ex) {
                Log.e(TAG, "dispatchTakePictureIntent: " + ex.getMessage());
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // Request code 1 is the value onActivityResult matches.
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture continues. The path is read from Hawk rather than imagePath,
        // so it is still the value openCamera wrote even if this activity was recreated while the
        // camera was open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            addToGallery();
            Intent intent = new Intent(MainActivity.this, CropImageActivity.class);
            intent.putExtra("Url_Image", (String) Hawk.get("urlImage"));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                Log.e(TAG, "onRequestPermissionsResult: grantResults: " + grantResults.length);
                // An empty result array means the request was interrupted. It is treated as no
                // answer: the panel stays as it is, and only the flag and the button are reset.
                if (grantResults.length > 0) {
                    // -1 means no permanently denied permission was found. Only the value 0, set
                    // in the loop below, changes the branch further down.
                    int tempCount = -1;

                    // When the rationale check returns false for a denied permission the user can
                    // no longer be asked in-app. tempCount then becomes 0, and the branch below
                    // swaps the allow button for the settings link.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                                    || shouldShowRequestPermissionRationale(permissions[i])) {
                                continue;
                            } else {
                                // user has checked 'never ask again'
                                tempCount = 0;
                                break;
                            }
                        }
                    }
                    // Ends true only when every result is granted, because the first denial sets
                    // false and stops the loop. Example: the results {GRANTED, DENIED} set true at
                    // index 0 and then false at index 1.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionGranted = false;
                            break;
                        }
                        permissionGranted = true;
                    }
                    if (permissionGranted) {
                        Log.e(TAG, "onRequestPermissionsResult: Permission Granted");
                        permissionLayout.setVisibility(View.GONE);
                    } else {
                        // The settings link replaces the allow button only on API 23+ and only
                        // when some denial came with no rationale. Otherwise the allow button
                        // stays so the user can be asked again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && tempCount > -1) {
                            Log.e(TAG, "onRequestPermissionsResult: isTvAllowSelected: " + isTvAllowSelected);
                            Log.e(TAG, "onRequestPermissionsResult: tvAllow: gone");
                            goToSettingText.setVisibility(View.VISIBLE);
                            allowText.setVisibility(View.GONE);
                        }
                    }
                }
                // Both resets also run for an empty result array. isRequesting clears after
                // delayMs (0, or 1000 once settings were opened), which lets the next onResume ask
                // again. The allow button is re-enabled 500 ms after the answer in every case.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isRequesting = false;
                    }
                }, delayMs);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Log.e(TAG, "onRequestPermissionsResult: tvAllow: enable");
                        allowText.setEnabled(true);
                    }
                }, 500);

                break;
            }
            default: {
                Log.e(TAG, "onRequestPermissionsResult: default request");
                // Results for any other request code go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Builds the list of missing permissions and asks for them when any is missing. Below API
     * 23 the list is always empty, so the panel is hidden and access is treated as granted.
     */
    private void requestAppPermissions() {
        // A new list on each call keeps entries from an earlier call from building up.
        permissionsList = new ArrayList<>();

        // here is list of permission
        addPermissionIfMissing(permissionsList, Manifest.permission.CAMERA);
        addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.e(TAG, "insertDummyContactWrapper: permissionsList: " + permissionsList.size());

        //ask permission if not granted
        if (permissionsList.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both permissions are checked again directly. If both are held, the panel is
                // hidden and no request is sent.
                if (checkSelfPermission(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager
                        .PERMISSION_GRANTED) {
                    Log.e(TAG, "insertDummyContactWrapper: rlPermission: GONE");
                    permissionLayout.setVisibility(View.GONE);
                    permissionGranted = true;
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager
                            .PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The request covers every listed permission, camera included. Its answer
                        // arrives in onRequestPermissionsResult under permissionRequestCode.
                        requestPermissions(permissionsList.toArray(new
                                String[permissionsList.
                                size()]), permissionRequestCode);
                        // The button is re-enabled as soon as the request is sent, while the
                        // answer is still pending.
                        allowText.setEnabled(true);
                        Log.e(TAG, "insertDummyContactWrapper: rlPermission: VISIBLE");
                    } else if (!shouldShowRequestPermissionRationale(Manifest.permission
                            .READ_EXTERNAL_STORAGE)) {
                    }
                }
            }
        } else {
            // This branch covers devices below API 23 and the case where nothing is missing.
            permissionLayout.setVisibility(View.GONE);
            permissionGranted = true;
        }
    }

    /**
     * Adds the permission to the list when it is not held on API 23+. Returns false only when it
     * was added and no rationale is to be shown. Returns true in every other case, including below
     * API 23.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }

        return true;
    }

    /**
     * Builds a plain-text send intent to the feedback mailbox with the device manufacturer and
     * model in the subject. Example: manufacturer "Maker" and model "M5" give "Feedback Sketchy
     * Photo on Maker M5".
     */
    private void sendFeedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");

        String deviceCompany = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT,
                "Feedback Sketchy Photo on " + deviceCompany + " " + deviceModel);
        startActivity(i);
    }

    /**
     * Opens AdsActivity2 with a fade-in, and 0 means this screen plays no exit animation.
     */
    private void openRecommendAds() {
        Intent intent = new Intent(MainActivity.this, AdsActivity2.class);
        startActivity(intent);

        //for fade animation
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Creates an empty .jpg in DCIM/Camera on external storage. Its name is IMG_ plus a
     * yyyyMMdd_HHmmss timestamp, followed by the digits createTempFile adds to keep it unique. An
     * IOException propagates to openCamera when the file cannot be created, for example when the
     * folder does not exist.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = new File(android.os.Environment.getExternalStorageDirectory().
                toString() + "/DCIM/Camera/");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        Log.e(TAG, "createImageFile: " + image.getAbsolutePath());
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Asks the media scanner to index the captured file so gallery apps list it. The path comes
     * from Hawk under "urlImage", the same key openCamera writes.
     */
    private void addToGallery() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Log.e(TAG, "galleryAddPic: " + Hawk.get("urlImage"));
        File f = new File((String) Hawk.get("urlImage"));
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Opens the system details screen for this app's package so the user can grant permissions by
     * hand. The new-task flag lets the call work even when theContext is not an Activity.
     */
    public void openAppSettings(Context theContext) {

        delayMs = 1000; // delay before permissions may be requested again
        Intent myAppSettings = new Intent();
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", theContext.getPackageName(), null));
        theContext.startActivity(myAppSettings);
    }
}
