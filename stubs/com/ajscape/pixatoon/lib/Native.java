// Stand-in for the pixatoon filter library, written for this app; it does its work on OpenCV's Java API.
package com.ajscape.pixatoon.lib;

import org.opencv.core.Mat;

public final class Native {
    private static volatile Mat texture;

    private Native() {
    }

    /** Copies the grayscale texture at the given Mat address; the caller keeps its own Mat. */
    public static void setSketchTexture(long address) {
        Mat borrowed = new Mat(address) {
            @Override
            protected void finalize() {
                // The caller's Mat owns this native object, so this wrapper must not delete it.
            }
        };
        texture = borrowed.clone();
    }

    static Mat texture() {
        return texture;
    }
}
