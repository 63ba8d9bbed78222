/*
 * Robolectric tests for the color tint screen. Each test goes through start, which sets up what
 * the filter screen would hand on and then builds the activity. tap clicks one tint option and
 * returns a copy of the shown bitmap, and pixels flattens a bitmap so two can be compared. The
 * tests cover saving and sharing, a save that fails, tints that must not stack, and how saved file
 * names are numbered.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.application.MainApplication;
import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddColorActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Bitmap source;

    /** As the filter screen hands on: its result, the source's name and the chosen folder. */
    private AddColorActivity start() {
        // Pixel i sits in column i % 120 and row i / 120. Red rises across the picture, green
        // rises downward and blue falls across. For example, i = 121 is column 1, row 1, which
        // gives rgb(2, 3, 253).
        int[] colors = IntStream.range(0, 120 * 80).map(i -> Color.rgb(2 * (i % 120), i / 120 * 3, 255 - 2 * (i % 120))).toArray();
        source = Bitmap.createBitmap(colors, 120, 80, Bitmap.Config.ARGB_8888);
        // These values go in before the activity is built, so its setup can read the bitmap, the
        // shared name and the folder.
        MainApplication.getInstance().setBitmap(source);
        MainApplication.getInstance().setSharedText("IMG_1");
        Hawk.put("dirFolder", dir.getRoot().getPath());
        return Robolectric.buildActivity(AddColorActivity.class).setup().get();
    }

    private static Bitmap tap(AddColorActivity activity, int option) {
        activity.findViewById(option).performClick();
        // A copy is returned so that later taps cannot change the result while a test still
        // compares it.
        return ((BitmapDrawable) activity.effectImage.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void tintThenDoneSavesTheSketchAndOpensSharing() {
        AddColorActivity activity = start();
        Bitmap blue = tap(activity, R.id.rl_blue);
        Bitmap expected = source.copy(Bitmap.Config.ARGB_8888, true);
        // The expected blue result is the source with the blue_filter color drawn over it in
        // OVERLAY mode.
        new Canvas(expected).drawColor(activity.getColor(R.color.blue_filter), PorterDuff.Mode.OVERLAY);
        assertFalse(blue.sameAs(source));
        assertTrue(blue.sameAs(expected));

        activity.doneButton.performClick();
        // The sketch is expected in the "Sketchy Photo" folder under the chosen folder, named
        // after the shared text plus "_01".
        File saved = new File(dir.getRoot(), "Sketchy Photo/IMG_1_01.jpg");
        int[] shown = pixels(blue), file = pixels(BitmapFactory.decodeFile(saved.getPath()));
        assertEquals(shown.length, file.length);
        // JPEG is lossy, so the file is compared with a tolerance. The red and blue differences,
        // summed over all pixels, must average less than 4 per pixel.
        long diff = 0;
        for (int i = 0; i < shown.length; i++) {
            diff += Math.abs(Color.red(shown[i]) - Color.red(file[i])) + Math.abs(Color.blue(shown[i]) - Color.blue(file[i]));
        }
        assertTrue("the file holds the tinted picture", diff < 4L * shown.length);
        assertEquals(saved.getPath(), Hawk.<ArrayList<String>>get("ListUrlOfImage").get(0));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        // The ad page is started first, and the share screen second, carrying the saved path under
        // "urlOfPhoto".
        assertEquals(AdvertismentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getPath(), share.getStringExtra("urlOfPhoto"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSaveStaysHereAndListsNothing() throws Exception {
        AddColorActivity activity = start();
        // The folder setting is pointed at an ordinary file, so nothing can be created inside it.
        Hawk.put("dirFolder", dir.newFile("not a folder").getPath());
        activity.doneButton.performClick();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        // The empty default covers the case where the key was never written.
        assertTrue(Hawk.<ArrayList<String>>get("ListUrlOfImage", new ArrayList<>()).isEmpty());
    }

    @Test
    public void everyTapStartsFromTheUntintedPicture() {
        AddColorActivity activity = start();
        Bitmap red = tap(activity, R.id.rl_red);
        tap(activity, R.id.rl_blue);
        // Red tapped again after blue must equal the first red result.
        assertTrue("tints do not stack", tap(activity, R.id.rl_red).sameAs(red));
        assertTrue("none shows the original", tap(activity, R.id.rl_none).sameAs(source));
    }

    @Test
    public void savedNamesAreNumberedAfterEarlierSavesWithThePrefix() throws Exception {
        AddColorActivity activity = start();
        // The private name generator is reached through reflection.
        Method name = AddColorActivity.class.getDeclaredMethod("generateFileName", String.class, ArrayList.class);
        name.setAccessible(true);
        // In these cases the number is one more than the count of listed names that start with the
        // prefix. It is written "01" when there are none, and without padding otherwise.
        String[][] lists = {{}, {"/d/other_01.jpg", "/d/x.jpg"}, {"/d/x.jpg", "/d/pic_01.jpg"}, {"/d/pic_2.jpg", "/d/x.jpg", "/d/pic_01.jpg"}};
        String[] expected = {"pic_01.jpg", "pic_01.jpg", "pic_2.jpg", "pic_3.jpg"};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(expected[i], name.invoke(activity, "pic", new ArrayList<>(Arrays.asList(lists[i]))));
        }
    }
}
