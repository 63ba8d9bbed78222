// Stand-in for the pixatoon filter library, written for this app; it does its work on OpenCV's Java API.
package com.ajscape.pixatoon.lib;

import org.opencv.core.Mat;

public interface Filter {
    /** Reads the RGBA src and writes an RGBA result of the same size into dst. */
    void apply(Mat src, Mat dst);
}
