/*
 * Shows the image paths stored in Hawk under "ListUrlOfImage" as a grid through GalleryAdapter,
 * reloading them each time the screen resumes. Tapping a grid item records its position and scales
 * a zoom overlay in, loading the picture with Glide once the animation ends. Share and delete act
 * on that recorded position through the adapter; delete first asks for confirmation, then scales
 * the overlay out and removes the item. Back closes the overlay when it is open and otherwise
 * finishes the activity; the overlay counts as open while its X scale is above zero.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.chrisbanes.photoview.PhotoView;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.adapters.GalleryAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity is representation of Gallery View
 */

public class GalleryActivity extends AppCompatActivity {
    private static String TAG = "GalleryActivity";

    GridView photosGridView;

    View.OnClickListener clickListener;

    RelativeLayout zoomOutLayout;
    RelativeLayout deleteButton;
    RelativeLayout shareButton;
    RelativeLayout toolbar;
    RelativeLayout doneButton;
    RelativeLayout nextButton;
    RelativeLayout backButton;

    ImageView triggerIcon;


    TextView noPhotoText;
    TextView toolbarTitle;

    /**
     * Replaced from Hawk on every resume; the adapter gets the new list through replaceItems.
     */
    ArrayList<String> imageUrls;

    GalleryAdapter adapter;

    /**
     * Set only when a grid item is tapped, and read by share and delete, so it always refers to
     * the last image opened; it is 0 before any tap.
     */
    private int currentPosition;

    PhotoView photoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        photosGridView = findViewById(R.id.photos_grid_view);
        zoomOutLayout = findViewById(R.id.rl_zoom_out_image);
        toolbar = findViewById(R.id.rl_toolbar);
        backButton = toolbar.findViewById(R.id.rl_back);
        nextButton = toolbar.findViewById(R.id.rl_next);
        doneButton = toolbar.findViewById(R.id.rl_done);
        triggerIcon = toolbar.findViewById(R.id.iv_trigger);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar);
        photoView = findViewById(R.id.photo_view);
        shareButton = findViewById(R.id.rl_share);
        deleteButton = findViewById(R.id.rl_delete);
        noPhotoText = findViewById(R.id.tv_no_photo);

        imageUrls = Hawk.get("ListUrlOfImage", new ArrayList<String>());
        adapter = new GalleryAdapter(this, imageUrls);
        photosGridView.setAdapter(adapter);

        // Set click listener for click of layout
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_delete:
                        showDeleteDialog("Do you want to delete this photo ?");
                        break;
                    case R.id.rl_share:
                        shareImage();
                        break;
                    case R.id.rl_back:
                        hideZoomedImage();
                        break;
                    case R.id.iv_trigger:
                        openAdsActivity();
                        break;
                }
            }
        };

        backButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        triggerIcon.setOnClickListener(clickListener);
        // The adapter reports taps and list changes here; onListUpdated keeps the "No photo" text
        // in step with deletions made inside the adapter.
        adapter.setListener(new GalleryAdapter.GalleryListener() {
            @Override
            public void onImageClick(String url, int position) {
                setCurrentPosition(position);
                showImage(url);
            }

            @Override
            public void onListUpdated(ArrayList<String> newList) {
                updateNoPhotoVisibility(newList);
            }
        });

        toolbarTitle.setText("Gallery");
    }

    @Override
    protected void onResume() {
        nextButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        // Reloading on every resume lets images saved by other screens appear without restarting
        // this activity.
        imageUrls = Hawk.get("ListUrlOfImage", new ArrayList<String>());

        // Update list of image views
        adapter.replaceItems(imageUrls);
        updateNoPhotoVisibility(imageUrls);

        // Called on every resume; the check inside keeps the margin from growing past one
        // navigation-bar height.
        adjustBottomMargin();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        hideZoomedImage();
    }

    // Hide zoomed image, or close the activity if none is shown
    private void hideZoomedImage() {
        // showImage scales the overlay to 1 and both hide paths scale it to 0, so a positive scale
        // means an image is shown.
        if (zoomOutLayout.getScaleX() > 0) {
            ViewAnimator.animate(zoomOutLayout)
                    .scale(0f)
                    .duration(200)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            // The view is hidden and the image cleared only after the scale-out
                            // finishes, so the animation stays visible.
                            zoomOutLayout.setVisibility(View.GONE);
                            // Clear image
                            photoView.setImageDrawable(null);
                        }
                    })
                    .start();
        } else {
            finish();
        }
    }

    // Show image in dimmed background
    private void showImage(final String url) {
        Log.e(TAG, "showImage: " + url);
        // A null or empty URL is ignored, and the overlay does not open.
        if (!TextUtils.isEmpty(url)) {
            zoomOutLayout.setVisibility(View.VISIBLE);
            ViewAnimator.animate(zoomOutLayout)
                    .scale(1f)
                    .duration(200)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            // Glide starts loading only after the scale-in ends, so the image
                            // appears in the fully grown overlay.
                            Glide.with(GalleryActivity.this).load(url).into(photoView);
                        }
                    })
                    .start();
        }
    }

    // Hide dimmed background and delete the current image from the GridView
    private void hideImageAndRefresh() {
        // If the overlay is already scaled to zero, nothing is animated and no item is deleted.
        if (zoomOutLayout.getScaleX() > 0) {
            ViewAnimator.animate(zoomOutLayout)
                    .scale(0f)
                    .duration(200)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            zoomOutLayout.setVisibility(View.GONE);
                            // Clear image
                            photoView.setImageDrawable(null);
                            // Update adapter
                            adapter.deleteItem(getCurrentPosition());


                        }
                    })
                    .start();

        }
    }

    // Share current image
    private void shareImage() {
        adapter.shareItem(getCurrentPosition());
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    // Update visibility "No photo" text view
    private void updateNoPhotoVisibility(ArrayList<String> urls) {
        if (urls.size() > 0) {
            noPhotoText.setVisibility(View.GONE);
        } else {
            noPhotoText.setVisibility(View.VISIBLE);
        }
    }

    private void openAdsActivity() {
        startActivity(new Intent(this, AdsActivity.class));
        // The new screen fades in; 0 means the old screen plays no exit animation.
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    // Show confirm delete dialog
    private void showDeleteDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Only "Ok" deletes, through hideImageAndRefresh; "Cancel" just closes the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hideImageAndRefresh();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    // Attach custom font to layout of activity
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Keep the zoomed image above the navigation bar
    private void adjustBottomMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomOutLayout.getLayoutParams();
        int marginValue = params.bottomMargin;
        Point screenSize = getNavigationBarSize(this);
        // Example: margin 0 with a 126 px bar gives 126. On the next resume 126 is not below 126,
        // so it stays 126. Only a bar as wide as the usable screen lies along the bottom; a bar at
        // the side leaves the margin as it is.
        if (screenSize.x == getDisplaySize(this).x && marginValue < screenSize.y) {
            params.bottomMargin += screenSize.y;
            zoomOutLayout.setLayoutParams(params);
        }
    }

    /**
     * Compares the usable and real display sizes. Example: usable 1080x1794 and real 1080x1920
     * give (1080, 126), a bottom bar as wide as the screen. A side bar gives (width difference,
     * usable height). No difference, or a real size of 0 from getRealDisplaySize, gives (0, 0),
     * which adjustBottomMargin ignores because 0 is not the display width.
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealDisplaySize(context);

        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        return new Point();
    }

    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * API 17 and up reads the real size directly. API 14 to 16 calls the hidden getRawWidth and
     * getRawHeight methods by reflection, and any failure there leaves 0. Older versions always
     * return (0, 0).
     */
    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }
}
