/*
 * Checks the screen shown after a sketch is saved. It previews the file named by the "urlOfPhoto"
 * extra and shares it either to one named app or to any app. It offers rating through the store
 * app or the store's web page, and leads home or to the ads page. The photo comes from
 * GalleryActivityTest.photo, and the send intents are checked with
 * GalleryActivityTest.assertShared.
 */
package com.lorvilor.phototopencil.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharePhotoActivityTest {

    /**
     * Path of the file written by start, used later by the share checks.
     */
    private String path;

    private SharePhotoActivity start() throws Exception {
        path = GalleryActivityTest.photo("sketch.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePhotoActivity.class).putExtra("urlOfPhoto", path);
        SharePhotoActivity activity = Robolectric.buildActivity(SharePhotoActivity.class, intent).setup().get();
        // Runs the tasks the activity posted during setup before the test reads its views.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static Intent next(SharePhotoActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void savedSketchIsPreviewedAndSharedToFacebookOrAnyApp() throws Exception {
        SharePhotoActivity activity = start();
        GalleryActivityTest.awaitImage(activity.savedPhotoImage);
        Bitmap shown = ((BitmapDrawable) activity.savedPhotoImage.getDrawable()).getBitmap();
        // JPEG is lossy, so the centre pixel is tested against wide bounds for red instead of an
        // exact value.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        assertEquals("Sketchy Photo: share your sketches", ((TextView) activity.adLayout.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, activity.rateLayout.getVisibility());
        assertEquals(View.GONE, activity.rateLayout2.getVisibility());

        activity.facebookImage.performClick();
        // The first share button targets one app by package. The second leaves the package unset,
        // so any app that accepts images can take the share.
        assertEquals("com.facebook.katana", GalleryActivityTest.assertShared(activity, path).getPackage());
        activity.otherAppImage.performClick();
        assertNull(GalleryActivityTest.assertShared(activity, path).getPackage());
    }

    /**
     * Adds a viewer for ACTION_VIEW with the given scheme, so view intents that use this scheme
     * resolve.
     */
    private static void handle(String scheme) {
        ComponentName viewer = new ComponentName("com.example." + scheme, "com.example.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(viewer);
        apps.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() throws Exception {
        SharePhotoActivity activity = start();
        String id = activity.getPackageName();
        // With activity checking on, starting an intent that no installed activity matches throws,
        // as it would on a device.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle("http");
        activity.giveFiveStarText.performClick();
        // Only http is handled, so the market attempt fails and the rate tap falls back to the web
        // page.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + id), next(activity).getData());

        handle("market");
        activity.giveFiveStarText.performClick();
        // Once market is handled, the store app's URI is used first.
        assertEquals(Uri.parse("market://details?id=" + id), next(activity).getData());
    }

    @Test
    public void toolbarGoesHomeOrToTheAdsPage() throws Exception {
        SharePhotoActivity activity = start();
        activity.backLayout.performClick();
        Intent home = next(activity);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is reached with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an
        // existing home screen rather than stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.triggerImage.performClick();
        assertEquals(AdsActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
