/*
 * Exercises the gallery screen. Its list of saved sketch paths lives under the Hawk key
 * "ListUrlOfImage" and is written before each start. Helpers write small red JPEGs, advance the
 * paused main looper and wait for images to reach their views. The tests then tap grid cells, the
 * zoom overlay's share and delete buttons and the confirmation dialog, and check the files on
 * disk, the stored list and the grid. The last tests set display sizes to pin down how the
 * navigation bar is measured and added to the zoom overlay's bottom margin.
 */
package com.lorvilor.phototopencil.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvilor.phototopencil.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Kept so a test can drive lifecycle steps such as pause and resume after the activity has
     * started.
     */
    private ActivityController<GalleryActivity> controller;

    private GalleryActivity start(String... paths) {
        // Stores a mutable copy of the paths as the list the gallery reads when it starts.
        Hawk.put("ListUrlOfImage", new ArrayList<>(Arrays.asList(paths)));
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        // A zero-millisecond idle runs the tasks that were already posted during setup.
        idleFor(0);
        return controller.get();
    }

    /**
     * Also used by SharePhotoActivityTest. The solid red fill lets a reader check that the right
     * pixels were decoded.
     */
    static String photo(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds in all, and runs posted main-looper
     * tasks each round. It fails if no drawable has appeared by then. The real sleep gives time to
     * work that doesn't run on the main looper.
     */
    static void awaitImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            idleFor(0);
            Thread.sleep(10);
        }
        assertNotNull(view.getDrawable());
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due by then; this is how
     * the tests let animations finish.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The position is a child index among the grid's current child views.
     */
    private static View cell(GalleryActivity activity, int position, int id) {
        return activity.photosGridView.getChildAt(position).findViewById(id);
    }

    /**
     * Clicks a button of the newest dialog, then idles so the button's handler has run.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleFor(0);
    }

    /**
     * Pops the next started activity and checks that it sends one image whose stream is the file's
     * URI. The intent is returned so a caller can check more, such as the target package.
     */
    static Intent assertShared(Activity activity, String path) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        return share;
    }

    @Test
    public void savedSketchesAreZoomedSharedAndDeleted() throws Exception {
        // The list is given newest first, so grid position 1 holds the older file.
        String newer = photo("b.jpg"), older = photo("a.jpg");
        GalleryActivity activity = start(newer, older);
        assertEquals(View.GONE, activity.noPhotoText.getVisibility());
        assertEquals(2, activity.photosGridView.getChildCount());
        awaitImage((ImageView) cell(activity, 1, R.id.iv_content));

        cell(activity, 1, R.id.iv_content).performClick();
        assertEquals(View.VISIBLE, activity.zoomOutLayout.getVisibility());
        // 200 ms is enough for the zoom's grow animation to reach full scale.
        idleFor(200);
        assertEquals(1f, activity.zoomOutLayout.getScaleX(), 0f);
        awaitImage(activity.photoView);

        activity.shareButton.performClick();
        // Sharing from the zoom targets the photo that was opened, not the first in the list.
        assertShared(activity, older);

        activity.deleteButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        idleFor(200);
        assertEquals(View.GONE, activity.zoomOutLayout.getVisibility());
        assertFalse(new File(older).exists());
        assertTrue(new File(newer).exists());
        assertEquals(Collections.singletonList(newer), Hawk.get("ListUrlOfImage"));
        assertEquals(1, activity.photosGridView.getChildCount());
    }

    @Test
    public void theOnlyPhotoIsSharedAndDeletedFromItsCellAfterConfirmation() throws Exception {
        String only = photo("a.jpg");
        GalleryActivity activity = start(only);
        cell(activity, 0, R.id.rl_share).performClick();
        assertShared(activity, only);

        cell(activity, 0, R.id.rl_delete).performClick();
        // Cancelling keeps the file, and the empty-state text stays hidden.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(only).exists());
        assertEquals(View.GONE, activity.noPhotoText.getVisibility());

        cell(activity, 0, R.id.rl_delete).performClick();
        // Deleting the last photo empties the stored list and shows the empty-state text.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(only).exists());
        assertEquals(View.VISIBLE, activity.noPhotoText.getVisibility());
        assertEquals(Collections.emptyList(), Hawk.get("ListUrlOfImage"));
    }

    @Test
    public void tapOnACellWithoutImageKeepsTheZoomHidden() {
        // One blank path gives a cell that has no image to zoom into.
        GalleryActivity activity = start("");
        cell(activity, 0, R.id.iv_content).performClick();
        idleFor(200);
        assertEquals(View.GONE, activity.zoomOutLayout.getVisibility());
        // A scale of 0 shows the zoom never began its grow animation.
        assertEquals(0f, activity.zoomOutLayout.getScaleX(), 0f);
    }

    @Test
    public void backClosesTheZoomBeforeTheScreen() throws Exception {
        GalleryActivity activity = start(photo("a.jpg"));
        cell(activity, 0, R.id.iv_content).performClick();
        idleFor(200);
        awaitImage(activity.photoView);

        // The first back press only closes the zoom and releases its image, so the screen stays
        // open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idleFor(200);
        assertEquals(View.GONE, activity.zoomOutLayout.getVisibility());
        assertNull(activity.photoView.getDrawable());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Point barFor(int width, int height, int realWidth, int realHeight) {
        // The usable size is the area apps may draw in. The real size is the whole panel,
        // including the system bars.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay()); // the device's screen
        display.setWidth(width);
        display.setHeight(height);
        display.setRealWidth(realWidth);
        display.setRealHeight(realHeight);
        return GalleryActivity.getNavigationBarSize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void navigationBarIsTheGapBetweenUsableAndRealDisplay() {
        // In portrait, 1920 - 1794 = 126 px at the bottom across the full 1080 width. In landscape
        // this becomes a 126 px wide bar at the side. Equal sizes mean there is no bar.
        assertEquals(new Point(1080, 126), barFor(1080, 1794, 1080, 1920));
        assertEquals(new Point(126, 1080), barFor(1794, 1080, 1920, 1080));
        assertEquals(new Point(0, 0), barFor(1080, 1920, 1080, 1920));
    }

    @Test
    public void zoomMarginIsRaisedByTheBarOnlyOnce() {
        barFor(1080, 1794, 1080, 1920);
        GalleryActivity activity = start();
        ViewGroup.MarginLayoutParams zoom = (ViewGroup.MarginLayoutParams) activity.zoomOutLayout.getLayoutParams();
        assertEquals(126, zoom.bottomMargin);
        // A second resume must not add the bar again, which would give a margin of 252.
        controller.pause().resume();
        assertEquals(126, zoom.bottomMargin);
    }

    @Test
    public void aBarAtTheSideLeavesTheZoomMarginAlone() {
        // Here the bar is 126x1080 at the side, so the bottom margin gets nothing.
        barFor(1794, 1080, 1920, 1080);
        GalleryActivity activity = start();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.zoomOutLayout.getLayoutParams()).bottomMargin);
    }
}
