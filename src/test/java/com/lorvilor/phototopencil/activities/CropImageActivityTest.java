/*
 * Checks the crop screen under Robolectric. Each test writes a photo to emulated external storage
 * and starts the activity with its path in the "Url_Image" extra. It then taps the ratio buttons
 * or the toolbar's next button and reads back what the activity left behind. The saved crop is
 * found through the "UrlOfCropImage" Hawk key and compared by pixel size, while the title is read
 * from the application's shared text.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.widget.TextView;
import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.application.MainApplication;
import com.orhanobut.hawk.Hawk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /**
     * Runs the full create, start and resume sequence, so views and click listeners exist before
     * any test touches them.
     */
    private static CropImageActivity start(Intent intent) {
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    /**
     * Writes a 400x200 JPEG named IMG_1.jpg. The wide shape gives each ratio a different window,
     * since the height of 200 bounds every crop.
     */
    private static CropImageActivity startWithPhoto() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return start(new Intent().putExtra("Url_Image", file.getPath()));
    }

    /**
     * Idles the main looper after the tap so that work the click posted has run before the started
     * activity and the Hawk key are read. It asserts that the filter screen comes next and returns
     * the file recorded under "UrlOfCropImage".
     */
    private static File next(CropImageActivity a) {
        a.toolbar.findViewById(R.id.rl_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddFilterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        return new File(Hawk.<String>get("UrlOfCropImage"));
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void nextSavesTheSquareCropAndOpensTheFilter() throws Exception {
        CropImageActivity a = startWithPhoto();
        assertEquals("IMG_1", MainApplication.getInstance().getSharedText());
        a.ratioLayout2.performClick();
        // The square window on a 400x200 photo is 200x200, centred across the width: left = (400 -
        // 200) / 2 = 100 and right = 100 + 200 = 300.
        assertEquals(new Rect(100, 0, 300, 200), a.cropImageView.getCropRect());

        // Whole seconds taken before the save; this is the lower bound for the timestamp in the
        // saved file's name.
        long now = System.currentTimeMillis() / 1000;
        File saved = next(a);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Sketchy Photo"), saved.getParentFile());
        // Pulls the digits out of a name like CropImage<seconds>.jpg. Any other name is left
        // unchanged, so parseLong throws and the test fails.
        long seconds = Long.parseLong(saved.getName().replaceAll("^CropImage(\\d+)\\.jpg$", "$1"));
        // Allows up to two seconds between reading the clock and the save that names the file.
        assertTrue(seconds >= now && seconds <= now + 2);
        assertEquals("200x200", size(BitmapFactory.decodeFile(saved.getPath())));
        // The application holds a 200x200 bitmap, the same size as the crop written to disk.
        assertEquals("200x200", size(MainApplication.getInstance().getBitmap()));
    }

    @Test
    public void aPhotoWithoutExtensionKeepsItsWholeName() throws Exception {
        // The name has no dot, so there is no extension to strip from the title.
        File file = new File(Environment.getExternalStorageDirectory(), "IMG_2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        start(new Intent().putExtra("Url_Image", file.getPath()));
        assertEquals("IMG_2", MainApplication.getInstance().getSharedText());
    }

    @Test
    public void ratioButtonsSetTheWindowAndThreeAndFourFlipOrientation() throws Exception {
        CropImageActivity a = startWithPhoto();
        int yellow = a.getResources().getColor(R.color.yellow, null);
        // button tapped, crop window of the 400x200 photo, button label
        String[] taps = {"3 266x200 4:3", "3 150x200 3:4", "3 266x200 4:3", "4 355x200 16:9",
                "4 112x200 9:16", "4 355x200 16:9", "3 266x200 4:3", "1 400x200 Free"};
        for (String tap : taps) {
            String[] t = tap.split(" ");
            int i = Integer.parseInt(t[0]);
            (i == 1 ? a.ratioLayout1 : i == 3 ? a.ratioLayout3 : a.ratioLayout4).performClick();
            Rect crop = a.cropImageView.getCropRect();
            // The whole tap string is the assertion message, so a failure names the step it
            // happened at.
            assertEquals(tap, t[1], crop.width() + "x" + crop.height());
            TextView label = i == 1 ? a.ratioText1 : i == 3 ? a.ratioText3 : a.ratioText4;
            assertEquals(tap, t[2], label.getText().toString());
        }
        // Free was tapped last, so its label carries the highlight colour and the 4:3 label no
        // longer does.
        assertEquals(yellow, a.ratioText1.getCurrentTextColor());
        assertNotEquals(yellow, a.ratioText3.getCurrentTextColor());
    }

    @Test
    public void nextReplacesThePreviousCropInTheChosenFolder() throws Exception {
        // dirFolder points at Chosen, and the crop is expected in the Sketchy Photo folder inside
        // it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Chosen/Sketchy Photo");
        File old = new File(folder, "CropImage1.jpg");
        // Both calls must succeed, so the test stops early if the folder or the old crop already
        // exists.
        assertTrue(folder.mkdirs() && old.createNewFile());
        Hawk.put("dirFolder", folder.getParent());
        Hawk.put("UrlOfCropImage", old.getPath());
        File saved = next(startWithPhoto());
        // The earlier crop named in "UrlOfCropImage" is gone, and only the new crop remains in the
        // folder.
        assertArrayEquals(new File[]{saved}, folder.listFiles());
    }

    @Test
    public void withoutTheExtraTheHeldBitmapIsShown() {
        Bitmap held = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        MainApplication.getInstance().setBitmap(held);
        CropImageActivity a = start(new Intent());
        // Without the "Url_Image" extra, the activity displays the very bitmap object the
        // application holds.
        assertSame(held, ((BitmapDrawable) a.cropImageView.getDrawable()).getBitmap());
    }
}
