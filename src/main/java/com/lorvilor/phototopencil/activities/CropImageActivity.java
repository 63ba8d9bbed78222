/*
 * Lets the user crop a picture before filtering it, then hands the result to AddFilterActivity.
 * The picture comes from a file path in the "Url_Image" extra, or from the bitmap held by
 * MainApplication when no path is given. The four ratio buttons and the toolbar's Back and Next
 * buttons share one click listener, which sends ratio taps to chooseRatio. Next crops the image
 * asynchronously; when the crop completes, the bitmap is stored in MainApplication, written to
 * disk, and its path is kept in Hawk under "UrlOfCropImage" so the next save can delete the
 * previous file.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.application.MainApplication;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity to crop the image before adding a filter
 */
public class CropImageActivity extends AppCompatActivity {
    private static String TAG = "CropImageActivity";

    RelativeLayout ratioLayout1;
    RelativeLayout ratioLayout2;
    RelativeLayout ratioLayout3;
    RelativeLayout ratioLayout4;
    RelativeLayout toolbar;
    RelativeLayout nextButton;
    RelativeLayout backButton;
    RelativeLayout doneButton;
    RelativeLayout loadingLayout;

    ImageView ratioIcon1;
    ImageView ratioIcon2;
    ImageView ratioIcon3;
    ImageView ratioIcon4;
    ImageView triggerIcon;

    CropImageView cropImageView;

    TextView ratioText1;
    TextView ratioText2;
    TextView ratioText3;
    TextView ratioText4;
    TextView toolbarTitle;

    /**
     * One listener serves the four ratio layouts and the toolbar Back and Next buttons, and it
     * picks the action by view id.
     */
    View.OnClickListener clickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropImageView = findViewById(R.id.cropImageView);
        ratioIcon1 = findViewById(R.id.iv_crop_1);
        ratioIcon2 = findViewById(R.id.iv_crop_2);
        ratioIcon3 = findViewById(R.id.iv_crop_3);
        ratioIcon4 = findViewById(R.id.iv_crop_4);
        ratioText1 = findViewById(R.id.tv_rario_1);
        ratioText2 = findViewById(R.id.tv_rario_2);
        ratioText3 = findViewById(R.id.tv_rario_3);
        ratioText4 = findViewById(R.id.tv_rario_4);
        ratioLayout1 = findViewById(R.id.rl_ratio_1);
        ratioLayout2 = findViewById(R.id.rl_ratio_2);
        ratioLayout3 = findViewById(R.id.rl_ratio_3);
        ratioLayout4 = findViewById(R.id.rl_ratio_4);
        loadingLayout = findViewById(R.id.rl_loading);
        toolbar = findViewById(R.id.rl_toolbar);
        backButton = toolbar.findViewById(R.id.rl_back);
        nextButton = toolbar.findViewById(R.id.rl_next);
        doneButton = toolbar.findViewById(R.id.rl_done);
        triggerIcon = toolbar.findViewById(R.id.iv_trigger);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar);

        // set click listener for click of layout
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_ratio_1:
                        chooseRatio(1);
                        break;
                    case R.id.rl_ratio_2:
                        chooseRatio(2);
                        break;
                    case R.id.rl_ratio_3:
                        chooseRatio(3);
                        break;
                    case R.id.rl_ratio_4:
                        chooseRatio(4);
                        break;
                    case R.id.rl_back:
                        finish();
                        break;
                    case R.id.rl_next:
                        Log.e(TAG, "onClick: rlNext");
                        // The loading overlay stays visible until onResume hides it again, which
                        // happens when the user returns from AddFilterActivity.
                        loadingLayout.setVisibility(View.VISIBLE);
                        // The listener must be registered before getCroppedImageAsync below, or
                        // the completion callback has nowhere to go.
                        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
                            @Override
                            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                                // The bitmap is read again from the view rather than from result,
                                // then stored in MainApplication for the next screen and saved to
                                // disk before that screen starts.
                                Bitmap bitmap = cropImageView.getCroppedImage();
                                MainApplication.getInstance().setBitmap(bitmap);
                                saveBitmap(bitmap);
                                Log.e(TAG, "onCropImageComplete: " + view);
                                startActivity(new Intent(CropImageActivity.this, AddFilterActivity.class));
                            }
                        });
                        cropImageView.getCroppedImageAsync();

                        break;
                }
            }
        };

        // Runs before any click, so the screen opens in free-form mode with the first button
        // highlighted.
        chooseRatio(1);

        ratioLayout1.setOnClickListener(clickListener);
        ratioLayout2.setOnClickListener(clickListener);
        ratioLayout3.setOnClickListener(clickListener);
        ratioLayout4.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("Url_Image");
            if (url != null) {
                Log.e(TAG, "onCreate: " + url);
                final Uri uri = Uri.fromFile(new File(url));
                cropImageView.setImageUriAsync(uri);
                MainApplication.getInstance().setSharedText(extractFileName(uri.toString()));
            } else {
                // Without a path, the crop view shows whatever bitmap MainApplication currently
                // holds.
                cropImageView.setImageBitmap(MainApplication.getInstance().getBitmap());
            }
        }

        cropImageView.setShowProgressBar(false);
        toolbarTitle.setText("Crop image");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the toolbar for this screen and clears the loading overlay that Next left
        // visible.
        loadingLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        triggerIcon.setVisibility(View.GONE);
    }

    /**
     * Clears all four highlights, then highlights the chosen button and sets the crop constraint.
     * Ratio 1 only unfixes the aspect ratio, so the stored ratio still counts when 3 or 4 is
     * tapped next. Buttons 3 and 4 toggle orientation on each tap: with 4:3 active, tapping 3
     * gives 3:4, and tapping it again gives 4:3. Any value other than 1 to 4 only resets the
     * colours.
     */
    private void chooseRatio(int ratio) {
        // reset color of ratio buttons
        resetRatioColors();

        switch (ratio) {
            case 1:
                cropImageView.setFixedAspectRatio(false);
                Log.e(TAG, "chooseRatio: " + cropImageView.getCropWindowRect() );
                Log.e(TAG, "chooseRatio: " + cropImageView.getAspectRatio().first + ", " + cropImageView.getAspectRatio().second );
                ratioIcon1.setColorFilter(getYellowColor());
                ratioText1.setTextColor(getYellowColor());
                break;
            case 2:
                ratioIcon2.setColorFilter(getYellowColor());
                ratioText2.setTextColor(getYellowColor());
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(1, 1);
                Log.e(TAG, "chooseRatio: " + cropImageView.getAspectRatio().first + ", " + cropImageView.getAspectRatio().second );
                Log.e(TAG, "chooseRatio: " + cropImageView.getCropRect());
                break;
            case 3:
                ratioIcon3.setColorFilter(getYellowColor());
                ratioText3.setTextColor(getYellowColor());
                cropImageView.setFixedAspectRatio(true);
                // If the current ratio is 1:1, for example after button 2, the first element is
                // not 4, so this tap gives 4:3.
                if (cropImageView.getAspectRatio().first == 4) {
                    cropImageView.setAspectRatio(3, 4);
                    ratioText3.setText("3:4");
                } else {
                    cropImageView.setAspectRatio(4, 3);
                    ratioText3.setText("4:3");
                }
                Log.e(TAG, "chooseRatio: " + cropImageView.getAspectRatio().first + ", " + cropImageView.getAspectRatio().second );
                Log.e(TAG, "chooseRatio: " + cropImageView.getCropRect());
                break;
            case 4:
                ratioIcon4.setColorFilter(getYellowColor());
                ratioText4.setTextColor(getYellowColor());
                cropImageView.setFixedAspectRatio(true);
                // Same toggle as button 3: if the current width part is 16, the ratio becomes
                // portrait 9:16; otherwise it becomes 16:9.
                if (cropImageView.getAspectRatio().first == 16) {
                    cropImageView.setAspectRatio(9, 16);
                    ratioText4.setText("9:16");
                } else {
                    cropImageView.setAspectRatio(16, 9);
                    ratioText4.setText("16:9");
                }
                Log.e(TAG, "chooseRatio: " + cropImageView.getAspectRatio().first + ", " + cropImageView.getAspectRatio().second );
                Log.e(TAG, "chooseRatio: " + cropImageView.getCropRect());
                break;
        }
    }

    private void resetRatioColors() {
        ratioIcon1.setColorFilter(getWhiteColor());
        ratioText1.setTextColor(getWhiteColor());
        ratioIcon2.setColorFilter(getWhiteColor());
        ratioText2.setTextColor(getWhiteColor());
        ratioIcon3.setColorFilter(getWhiteColor());
        ratioText3.setTextColor(getWhiteColor());
        ratioIcon4.setColorFilter(getWhiteColor());
        ratioText4.setTextColor(getWhiteColor());
    }

    // extract file name from url of image
    private String extractFileName(String url) {
        String result = "";
        // Only a dot after the last slash starts an extension; a name without one is kept whole.
        int dot = url.lastIndexOf(".");
        String partUrl = dot > url.lastIndexOf("/") ? url.substring(0, dot) : url;
        char[] tempChar = partUrl.toCharArray();
        for (int i = tempChar.length - 1; i > 0; i--) {
            Log.e(TAG, "saveBitmap: " + tempChar[i]);
            if (tempChar[i] != '/') {
                result = tempChar[i] + result;
                Log.e(TAG, "saveBitmap: " + result);
            } else {
                break;
            }
        }
        return result;
    }

    // Attach custom font to layout of activity
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private int getWhiteColor() {
        // Above KitKat, the colour is read through ResourcesCompat with no theme; otherwise
        // through ContextCompat. Both return the packed colour int for R.color.white.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return ResourcesCompat.getColor(getResources(), R.color.white, null);
        } else {
            return ContextCompat.getColor(this, R.color.white);
        }
    }

    private int getYellowColor() {
        // Same version split as getWhiteColor, for R.color.yellow.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return ResourcesCompat.getColor(getResources(), R.color.yellow, null);
        } else {
            return ContextCompat.getColor(this, R.color.yellow);
        }
    }

    /**
     * save cropped image to application folder
     * and store its path under "UrlOfCropImage"
     */
    public void saveBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            // Removes the file from the previous save before writing a new one, so at most the
            // latest crop is kept this way.
            deleteCropImage();

            // The base folder comes from Hawk's "dirFolder" entry, falling back to the external
            // storage root; mkdir creates only the last folder level.
            String sdCard = Hawk.get("dirFolder", Environment.getExternalStorageDirectory().toString());
            File dir = new File(sdCard + File.separator + "Sketchy Photo");
            if (!dir.exists()) {
                dir.mkdir();
            }
            try {
                // The name uses whole seconds, so two saves within one second get the same file
                // name.
                String imageFileName = "CropImage" + System.currentTimeMillis() / 1000 + ".jpg";
                File file = new File(dir, imageFileName);
                Log.e(TAG, "saveBitmap: " + file.toString());
                // The path is recorded before writing, so Hawk holds it even if the write below
                // fails; deleteCropImage reads this key on the next save.
                Hawk.put("UrlOfCropImage", file.toString());
                FileOutputStream out = new FileOutputStream(file);
                // JPEG quality 100 keeps the highest quality the encoder offers.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteCropImage() {
        try {
            // Any exception from reading the stored path or deleting the file is caught and
            // printed, so saveBitmap still goes on to write the new file.
            File file = new File(Hawk.get("UrlOfCropImage").toString());
            file.delete();
            Log.e(TAG, "deleteCropImage: " + file.delete());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
