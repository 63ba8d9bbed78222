/*
 * Covers the home screen: its request for camera and storage permissions, the panel that explains
 * it, the camera capture that leads to cropping, and the buttons that open other screens.
 * Permissions are either granted before setup, so the activity sees them at start, or fed in
 * afterwards through onRequestPermissionsResult with request code 124. Robolectric's shadows
 * record the permission requests, started activities and broadcasts that the tests check.
 */
package com.lorvilor.phototopencil.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.lorvilor.phototopencil.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters, because the results passed to onRequestPermissionsResult line up with this
     * array by index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Grants both permissions on the application shadow before setup, so the activity's start-up
     * check already finds them.
     */
    private MainActivity startGranted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        shadowOf(controller.get().getApplication()).grantPermissions(PERMISSIONS);
        return controller.setup().get();
    }

    /**
     * Sends the same result for both permissions under the code the activity asked with.
     */
    private void answer(MainActivity activity, int result) {
        activity.onRequestPermissionsResult(124, PERMISSIONS, new int[]{result, result});
    }

    @Test
    public void startAsksForCameraAndStorageAndHidesThePanelOnceGranted() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        assertEquals(View.VISIBLE, activity.permissionLayout.getVisibility());

        // The grant is made on the shadow as well as in the result array, so a later permission
        // check agrees with the result.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, activity.permissionLayout.getVisibility());
    }

    @Test
    public void neverAskAgainSwapsAllowForTheSettingsLink() {
        MainActivity activity = start();
        // Robolectric's rationale flag is false unless it is set, which reads as "don't ask
        // again". The denial therefore swaps the allow button for the settings link.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(View.GONE, activity.allowText.getVisibility());
        assertEquals(View.VISIBLE, activity.goToSettingText.getVisibility());

        activity.goToSettingText.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's details page, which is named by its package.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void denialThatMayBeAskedAgainKeepsAllow() {
        MainActivity activity = start();
        for (String permission : PERMISSIONS) {
            // Marking both permissions as explainable means the user may still be asked, so the
            // allow button stays.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, activity.permissionLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.allowText.getVisibility());
        assertEquals(View.GONE, activity.goToSettingText.getVisibility());
    }

    @Test
    public void onlyADeniedPermissionDecidesWhetherItMayBeAskedAgain() {
        MainActivity activity = start();
        // Camera is granted and keeps the default false rationale. Storage is the denied one, and
        // its true flag keeps allow visible.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(124, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.allowText.getVisibility());
        assertEquals(View.GONE, activity.goToSettingText.getVisibility());
    }

    @Test
    public void cameraIsAskedForWhenOnlyStorageWasGranted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Only storage is granted beforehand, so the start-up request asks for the camera alone.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = controller.setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        assertEquals(View.VISIBLE, activity.permissionLayout.getVisibility());
    }

    @Test
    public void allGrantedBeforeStartShowsNoPanel() {
        MainActivity activity = startGranted();
        assertEquals(View.GONE, activity.permissionLayout.getVisibility());
        // With nothing missing, no permission request is made at all.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void cameraCaptureIsScannedAndOpensCrop() throws Exception {
        // Registers an activity that matches the capture action with the default category, so the
        // package manager can resolve a camera app.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(camera);
        packageManager.addIntentFilterForActivity(camera, filter);
        File cameraDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Either call may succeed, because mkdirs returns false when the folder already exists.
        assertTrue(cameraDir.mkdirs() || cameraDir.isDirectory());

        MediaStoreProvider.register();

        // Permissions are granted first, so the camera tap goes straight to capture.
        MainActivity activity = startGranted();
        activity.cameraLayout.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The activity created an empty IMG_*.jpg in DCIM/Camera before launching capture. The
        // test then fills that file with an image, as a camera would.
        File photo = cameraDir.listFiles()[0];
        assertTrue(photo.getName(), photo.getName().startsWith("IMG_") && photo.getName().endsWith(".jpg"));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // A successful result makes the activity broadcast a media scan for the file and then open
        // the crop screen with the file's absolute path.
        shadowOf(activity).receiveResult(capture.intent, MainActivity.RESULT_OK, null);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photo), scan.getData());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("Url_Image"));
    }

    @Test
    public void feedbackSendsAMailWithTheDeviceName() {
        MainActivity activity = start();
        activity.feedbackLayout.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject ends with the device's maker and model, taken here from Robolectric's build
        // values.
        assertTrue(subject, subject.endsWith(Build.MANUFACTURER + " " + Build.MODEL));
        assertNotNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity activity = start();
        activity.filterLayout.performClick();
        // Each getNextStartedActivity call pops the oldest start not yet read, so the checks
        // follow the click order.
        assertEquals(ChoosePhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.settingLayout.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.recommendLayout.performClick();
        assertEquals(AdsActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The gallery opens with the countdown ad page over it.
        activity.galleryLayout.performClick();
        // The ad page is started first, so it is popped before the gallery.
        assertEquals(AdvertismentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
