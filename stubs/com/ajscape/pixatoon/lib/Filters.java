// Stand-in for the pixatoon filter library, written for this app; it does its work on OpenCV's Java API.
package com.ajscape.pixatoon.lib;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

final class Filters {
    private Filters() {
    }

    static Filter of(FilterType type) {
        return (src, dst) -> {
            Mat rgb = new Mat(), out;
            Imgproc.cvtColor(src, rgb, Imgproc.COLOR_RGBA2RGB);
            double s = FilterManager.getInstance().getScaleFactor();
            if (s > 1) {
                Size small = new Size(Math.max(1, Math.round(rgb.cols() / s)), Math.max(1, Math.round(rgb.rows() / s)));
                Imgproc.resize(rgb, rgb, small, 0, 0, Imgproc.INTER_AREA);
            }
            if (type == FilterType.PENCIL_SKETCH || type == FilterType.COLOR_SKETCH) {
                out = sketch(rgb, type == FilterType.COLOR_SKETCH);
            } else if (type == FilterType.OIL_PAINT) {
                out = oil(rgb);
            } else {
                out = cartoon(rgb, type == FilterType.COLOR_CARTOON);
            }
            Imgproc.resize(out, out, src.size());
            Imgproc.cvtColor(out, dst, out.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
            rgb.release();
            out.release();
        };
    }

    /** Colour-dodge pencil sketch multiplied by the texture; for colour, also by lightened colours. */
    private static Mat sketch(Mat rgb, boolean color) {
        Mat gray = new Mat(), blur = new Mat(), out = new Mat(), tex = Native.texture();
        Imgproc.cvtColor(rgb, gray, Imgproc.COLOR_RGB2GRAY);
        Core.bitwise_not(gray, blur);
        Imgproc.GaussianBlur(blur, blur, new Size(21, 21), 0);
        Core.bitwise_not(blur, blur);
        Core.divide(gray, blur, out, 256);
        Core.multiply(out, out, out, 1 / 255.0);
        if (tex != null) {
            Mat t = new Mat();
            if (tex.channels() == 1) {
                tex.copyTo(t);
            } else {
                Imgproc.cvtColor(tex, t, tex.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_RGB2GRAY);
            }
            if (FilterManager.getInstance().rotated) {
                Core.rotate(t, t, Core.ROTATE_90_CLOCKWISE);
            }
            Imgproc.resize(t, t, out.size());
            Core.multiply(out, t, out, 1 / 255.0);
            t.release();
        }
        if (color) {
            Imgproc.cvtColor(out, blur, Imgproc.COLOR_GRAY2RGB);
            rgb.convertTo(gray, -1, 0.7, 76);
            Core.multiply(gray, blur, out, 1 / 255.0);
        }
        gray.release();
        blur.release();
        return out;
    }

    /** Bilateral-smoothed, posterized image with black adaptive-threshold edges. */
    private static Mat cartoon(Mat rgb, boolean color) {
        Mat gray = new Mat(), edges = new Mat(), a = new Mat(), b = new Mat();
        Imgproc.cvtColor(rgb, gray, Imgproc.COLOR_RGB2GRAY);
        Imgproc.medianBlur(gray, edges, 7);
        Imgproc.adaptiveThreshold(edges, edges, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 9, 4);
        Imgproc.pyrDown(color ? rgb : gray, a);
        for (int i = 0; i < 2; i++) {
            Imgproc.bilateralFilter(a, b, 9, 40, 7);
            Imgproc.bilateralFilter(b, a, 9, 40, 7);
        }
        Imgproc.resize(a, a, rgb.size());
        Core.LUT(a, levels(color ? 32 : 48), a);
        if (color) {
            Imgproc.cvtColor(edges, edges, Imgproc.COLOR_GRAY2RGB);
        }
        Core.bitwise_and(a, edges, b);
        gray.release();
        edges.release();
        a.release();
        return b;
    }

    /** Mean-shift flattened colour patches, rounded into blobs like brush strokes, with a light relief. */
    private static Mat oil(Mat rgb) {
        Mat a = new Mat(), b = new Mat(), k = new Mat(3, 3, CvType.CV_32F);
        Imgproc.pyrDown(rgb, a);
        Imgproc.pyrMeanShiftFiltering(a, b, 8, 30);
        Mat round = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(5, 5));
        Core.LUT(b, levels(20), b);
        Imgproc.morphologyEx(b, b, Imgproc.MORPH_OPEN, round);
        Imgproc.morphologyEx(b, b, Imgproc.MORPH_CLOSE, round);
        Imgproc.resize(b, b, rgb.size(), 0, 0, Imgproc.INTER_CUBIC);
        Imgproc.cvtColor(b, a, Imgproc.COLOR_RGB2GRAY);
        Mat strokes = new Mat(a.size(), CvType.CV_8U);
        Core.setRNGSeed(7);
        Core.randu(strokes, 0, 256);
        Imgproc.blur(strokes, strokes, new Size(7, 2));
        Core.addWeighted(a, 1, strokes, 0.5, -64, a);
        strokes.release();
        k.put(0, 0, -1, -1, 0, -1, 0, 1, 0, 1, 1);
        Imgproc.filter2D(a, a, -1, k, new Point(-1, -1), 128);
        Imgproc.cvtColor(a, a, Imgproc.COLOR_GRAY2RGB);
        Core.addWeighted(b, 1, a, 0.5, -64, b);
        a.release();
        return b;
    }

    private static Mat levels(int step) {
        byte[] v = new byte[256];
        for (int i = 0; i < 256; i++) {
            v[i] = (byte) Math.min(255, i / step * step + step / 2);
        }
        Mat lut = new Mat(1, 256, CvType.CV_8U);
        lut.put(0, 0, v);
        return lut;
    }
}
