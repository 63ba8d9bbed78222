/*
 * Robolectric tests for the filter screen. start draws a gradient with a red disc, writes it as
 * JPEG to external storage, and leaves both the bitmap and the file path where the crop screen
 * would. Effects run on SketchThread workers, so await advances the main looper until the loading
 * overlay is hidden and a different bitmap is shown. apply wraps one effect tap between two
 * awaits. The tests cover the results, Next, filters that are still running, a missing picture,
 * and the width cap in reduceBitmap.
 */
package com.lorvilor.phototopencil.activities;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lorvilor.phototopencil.R;
import com.lorvilor.phototopencil.application.MainApplication;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFilterActivityTest {

    /** As the crop screen leaves it, in memory and as JPEG: dark to light from left to right, with a disc. */
    private static AddFilterActivity start(int width, int height) throws Exception {
        // The column value v is (column * 220) / width, which runs from 0 up to 219. For example,
        // at width 300, column 150 gives v = 110 and the color rgb(130, 140, 115).
        int[] colors = IntStream.range(0, width * height).map(i -> i % width * 220 / width).map(v -> Color.rgb(20 + v, 30 + v, 60 + v / 2)).toArray();
        // A bitmap made from an int array is immutable, so a mutable copy is taken for the Canvas
        // to draw on.
        Bitmap picture = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The disc is centered at 40% of the width and half the height, with a radius of 30% of
        // the height.
        new Canvas(picture).drawCircle(width * 0.4f, height * 0.5f, height * 0.3f, paint);
        File crop = new File(Environment.getExternalStorageDirectory(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MainApplication.getInstance().setBitmap(picture);
        Hawk.put("UrlOfCropImage", crop.getPath());
        return Robolectric.buildActivity(AddFilterActivity.class).setup().get();
    }

    /** Idles until the overlay is gone and another picture is shown. */
    private static Bitmap await(AddFilterActivity activity, Bitmap before) throws InterruptedException {
        // Waits for up to 10 s of wall time. Each round moves the looper clock by 100 ms, so
        // posted results and delays run, then sleeps 10 ms to let the worker thread make progress.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap shown = activity.afterEffectImage.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) activity.afterEffectImage.getDrawable()).getBitmap() : null;
            // The check compares object identity. With before set to null, any shown bitmap
            // counts.
            if (activity.loadingLayout.getVisibility() == View.GONE && shown != null && shown != before) {
                return shown;
            }
        }
        throw new AssertionError("no result on screen");
    }

    private static Bitmap apply(AddFilterActivity activity, int effect) throws InterruptedException {
        // The first await settles on the picture shown before the tap, so the second await can
        // tell the new one apart.
        Bitmap before = await(activity, null);
        activity.findViewById(effect).performClick();
        // A copy is taken so the result stays fixed while later effects are applied.
        return await(activity, before).copy(Bitmap.Config.ARGB_8888, false);
    }

    private static String started(AddFilterActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Gray levels of the pixels in columns [from, to). */
    private static IntSummaryStatistics gray(Bitmap b, int from, int to) {
        int w = b.getWidth();
        int[] p = new int[w * b.getHeight()];
        b.getPixels(p, 0, w, 0, 0, w, b.getHeight());
        // Each pixel's gray level is the mean of its red, green and blue. Pixels are kept by
        // column, i % w.
        return IntStream.range(0, p.length).filter(i -> i % w >= from && i % w < to)
                .map(i -> (Color.red(p[i]) + Color.green(p[i]) + Color.blue(p[i])) / 3).summaryStatistics();
    }

    @Test
    public void everyEffectShowsItsOwnPictureAndNextHandsItOn() throws Exception {
        AddFilterActivity activity = start(300, 200);
        Bitmap source = MainApplication.getInstance().getBitmap();
        List<Bitmap> results = new ArrayList<>();
        for (int effect : new int[]{R.id.rl_gray_pencil, R.id.rl_gray_pencil_2, R.id.rl_gray_pencil_3, R.id.rl_gray_pencil_4,
                R.id.rl_gray_pencil_5, R.id.rl_color_pencil, R.id.rl_color_pencil_2, R.id.rl_color_pencil_3, R.id.rl_color_pencil_4,
                R.id.rl_color_pencil_5, R.id.rl_gray_cartoon, R.id.rl_block, R.id.rl_oil_paint, R.id.rl_color_cartoon}) {
            // Fourteen effects are applied, so results index 13 is the color cartoon, the last one
            // shown.
            results.add(apply(activity, effect));
        }
        activity.nextLayout.performClick();
        assertEquals(AddColorActivity.class.getName(), started(activity));
        Bitmap handed = MainApplication.getInstance().getBitmap();
        assertTrue("Next hands on what is shown", handed.sameAs(results.get(13)));
        int w = handed.getWidth();
        // The source gets brighter to the right, so a darker left quarter shows the result was not
        // mirrored or turned.
        assertTrue("left stays left", gray(handed, 0, w / 4).getAverage() < gray(handed, w * 3 / 4, w).getAverage());

        // None becomes the fifteenth result, at index 14.
        results.add(apply(activity, R.id.rl_none));
        activity.nextLayout.performClick();
        assertEquals(AddColorActivity.class.getName(), started(activity));
        assertTrue("none hands on the original", MainApplication.getInstance().getBitmap().sameAs(source));

        // All fifteen results must be wider than tall and have a gray range above 64. Each must
        // also differ from every earlier result.
        for (int i = 0; i < results.size(); i++) {
            Bitmap result = results.get(i);
            IntSummaryStatistics levels = gray(result, 0, result.getWidth());
            assertTrue("landscape " + i, result.getWidth() > result.getHeight());
            assertTrue("not blank " + i, levels.getMax() - levels.getMin() > 64);
            for (int j = 0; j < i; j++) {
                assertFalse(j + " and " + i + " look the same", result.sameAs(results.get(j)));
            }
        }
    }

    @Test
    public void nextWhileAFilterRunsStartsNothing() throws Exception {
        AddFilterActivity activity = start(300, 200);
        Bitmap before = await(activity, null);
        // Next is tapped while the gray pencil filter is still running. The overlay must still
        // show and no screen may start.
        activity.grayPencilLayout.performClick();
        activity.nextLayout.performClick();
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        assertNull(started(activity));
        // Waits for the result, so the worker finishes before the test ends.
        await(activity, before);
    }

    @Test
    public void anEffectStillRunningDoesNotReplaceALaterChoice() throws Exception {
        AddFilterActivity activity = start(300, 200);
        Bitmap source = MainApplication.getInstance().getBitmap();
        await(activity, null);
        activity.grayPencilLayout.performClick();
        // Joining each SketchThread lets the gray pencil result be computed and posted to the main
        // looper before None is tapped. Idling the looper afterwards then delivers that result
        // late.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AddFilterActivity.SketchThread) {
                thread.join(10_000); // its result is posted, not yet taken
            }
        }
        activity.noneLayout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.nextLayout.performClick();
        assertEquals(AddColorActivity.class.getName(), started(activity));
        // The late gray pencil result must not replace the original picture that None chose.
        assertTrue("none hands on the original", MainApplication.getInstance().getBitmap().sameAs(source));
    }

    @Test
    public void withoutAPictureToFilterTheScreenCloses() {
        // With no bitmap handed on, the screen is expected to finish during setup.
        MainApplication.getInstance().setBitmap(null);
        AddFilterActivity activity = Robolectric.buildActivity(AddFilterActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nearlySquareLandscapeStillGetsItsResult() throws Exception {
        // Turned upright it is 1000x1001; fitted to the 320x470 screen that rounds to a square 320x320.
        AddFilterActivity activity = start(1001, 1000);
        Bitmap result = apply(activity, R.id.rl_gray_cartoon);
        // A square result is accepted; only a portrait one would fail.
        assertTrue(result.getWidth() >= result.getHeight());
        activity.nextLayout.performClick();
        assertEquals(AddColorActivity.class.getName(), started(activity));
    }

    @Test
    public void reduceBitmapCapsTheWidthAt2048KeepingTheRatio() throws Exception {
        AddFilterActivity activity = start(300, 200);
        Method reduce = AddFilterActivity.class.getDeclaredMethod("reduceBitmap", Bitmap.class);
        reduce.setAccessible(true);
        // Each entry is width, height and expected height. 3072 * 2048 / 4096 gives 1536, and 2001
        // * 2048 / 3000 = 1366.02 gives 1366.
        for (int[] s : new int[][]{{4096, 3072, 1536}, {3000, 2001, 1366}}) {
            Bitmap reduced = (Bitmap) reduce.invoke(activity, Bitmap.createBitmap(s[0], s[1], Bitmap.Config.RGB_565));
            assertEquals("2048x" + s[2], reduced.getWidth() + "x" + reduced.getHeight());
        }
        Bitmap small = Bitmap.createBitmap(2048, 4000, Bitmap.Config.RGB_565);
        // A width of exactly 2048 returns the same object, even though the height is well above
        // 2048.
        assertSame(small, reduce.invoke(activity, small));
    }
}
