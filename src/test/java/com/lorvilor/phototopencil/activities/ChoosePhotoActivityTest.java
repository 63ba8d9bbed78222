/*
 * Robolectric tests for the photo picker. Each test instance registers a MediaStoreProvider.
 * picture adds a store row and, unless the name starts with "gone", writes a small JPEG at that
 * path. start builds the activity and idles the looper, and page reads a tab's grid from the pager
 * adapter. The tests cover opening crop, album grouping, tab colors, recreation, and the album
 * overlay with back.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;
import com.lorvilor.phototopencil.MediaStoreProvider;
import com.lorvilor.phototopencil.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import java.io.*;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoActivityTest {

    private final MediaStoreProvider store = MediaStoreProvider.register();

    private String picture(String bucket, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Names beginning with "gone" get a store row but no file, standing for a picture whose
        // file no longer exists.
        if (!name.startsWith("gone")) try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        store.addPicture(bucket, file.getPath());
        return file.getPath();
    }

    private static ChoosePhotoActivity start() {
        ChoosePhotoActivity a = Robolectric.buildActivity(ChoosePhotoActivity.class).setup().get();
        // Without idling, the pager and its grids have no children yet.
        idle();
        return a;
    }

    // Lays out the pager and grids; also runs started animations to their end (advancing the clock).
    private static void idle() {
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView page(ChoosePhotoActivity a, int index) {
        return (GridView) a.pagerAdapter.getItem(index).getView();
    }

    private static void assertOpensCrop(ChoosePhotoActivity a, View cell, String path) {
        cell.findViewById(R.id.iv_content).performClick();
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives the picture's path under "Url_Image".
        assertEquals(path, crop.getStringExtra("Url_Image"));
    }

    @Test
    public void tapOnAPictureOpensCropWithItsPath() throws Exception {
        String first = picture("Camera", "a.jpg");
        picture("Camera", "b.jpg");
        ChoosePhotoActivity a = start();
        GridView grid = page(a, 0);
        assertEquals(2, grid.getChildCount());
        assertOpensCrop(a, grid.getChildAt(1), first); // newest (last row) first
    }

    @Test
    public void albumTabGroupsExistingPicturesByBucketAndTabsSwapColours() throws Exception {
        picture("Camera", "a.jpg");
        picture("Camera", "gone.jpg"); // row without a file
        // A row with an empty path.
        store.addPicture("Camera", "");
        picture("Screens", "s.jpg");
        picture("Camera", "b.jpg");
        ChoosePhotoActivity a = start();
        // Of the five rows, only the three with files are shown, so the missing file and the empty
        // path are left out.
        assertEquals(3, page(a, 0).getChildCount());

        a.albumTab.performClick();
        idle();
        // On page 1, the all pictures tab has gray text and the drawable underline, while the
        // album tab has orange text and an orange underline.
        assertEquals("1 ff939393/bg ffff8f00/ffff8f00", tabs(a));
        GridView albums = page(a, 1);
        assertEquals(2, albums.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView info = albums.getChildAt(i).findViewById(R.id.tv_info_album);
            // Newest first, the list starts with b (Camera), then s (Screens), then a (Camera), so
            // Camera comes first and holds both of its pictures.
            assertEquals(i == 0 ? "Camera (2 pic)" : "Screens (1 pic)", info.getText().toString());
        }
        a.allPicturesTab.performClick();
        idle();
        assertEquals("0 ffff8f00/ffff8f00 ff939393/bg", tabs(a));
    }

    // page, then per tab: text colour / underline colour ("bg" = bg_underline drawable)
    private static String tabs(ChoosePhotoActivity a) {
        return a.pager.getCurrentItem() + look(a.allPicturesTab, a.allUnderline) + look(a.albumTab, a.albumUnderline);
    }

    private static String look(TextView tab, View line) {
        return " " + Integer.toHexString(tab.getCurrentTextColor()) + "/" + (line.getBackground() instanceof ColorDrawable
                ? Integer.toHexString(((ColorDrawable) line.getBackground()).getColor()) : "bg");
    }

    @Test
    public void recreatedScreenListsThePicturesInBothTabsAndATapOpensCrop() throws Exception {
        String path = picture("Camera", "a.jpg");
        ActivityController<ChoosePhotoActivity> controller = Robolectric.buildActivity(ChoosePhotoActivity.class).setup();
        // recreate destroys and rebuilds the activity, as a configuration change does.
        ChoosePhotoActivity a = controller.recreate().get();
        idle();
        // The pager shows the fragments the fragment manager restored, not the activity's new ones.
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
        GridView all = (GridView) tabs.get(0).getView(), albums = (GridView) tabs.get(1).getView();
        assertEquals(1, albums.getChildCount());
        // A tap on the thumbnail in the restored album grid still opens the overlay.
        albums.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
        assertEquals(View.VISIBLE, a.showMoreLayout.getVisibility());
        assertEquals(1, all.getChildCount());
        assertOpensCrop(a, all.getChildAt(0), path);
    }

    @Test
    public void albumOpensOverlayAfterItsAnimationAndBackClosesItBeforeLeaving() throws Exception {
        String path = picture("Camera", "a.jpg");
        picture("Screens", "s.jpg");
        ChoosePhotoActivity a = start();
        a.albumTab.performClick();
        idle();
        // Newest first, Screens is at index 0 and Camera at index 1.
        page(a, 1).getChildAt(1).findViewById(R.id.iv_thumb).performClick();
        assertEquals(View.VISIBLE, a.showMoreLayout.getVisibility());
        assertEquals("Camera", a.albumNameText.getText().toString());
        // The overlay grid gets no adapter until its opening animation ends, which the following
        // idle runs.
        assertNull(a.photoGrid.getAdapter());
        idle();
        assertEquals(1, a.photoGrid.getChildCount());
        assertOpensCrop(a, a.photoGrid.getChildAt(0), path);

        // Back in the overlay leaves it visible until its closing animation finishes, then hides
        // it without leaving. Only the next back finishes the screen.
        a.backLayout.performClick();
        assertEquals(View.VISIBLE, a.showMoreLayout.getVisibility());
        idle();
        assertEquals(View.GONE, a.showMoreLayout.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
