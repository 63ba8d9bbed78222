/*
 * Stand-in for the ImageFilter library (not served here): the one effect the app uses, BLOCK, a
 * black-and-white threshold of the image on a new bitmap.
 */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageFilter {

    public enum Filter {
        BLOCK
    }

    public static Bitmap applyFilter(Bitmap src, Filter filter) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int gray = (Color.red(p) + Color.green(p) + Color.blue(p)) / 3;
            pixels[i] = gray < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
