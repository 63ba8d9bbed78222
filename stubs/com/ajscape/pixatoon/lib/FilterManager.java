// Stand-in for the pixatoon filter library, written for this app; it does its work on OpenCV's Java API.
package com.ajscape.pixatoon.lib;

public final class FilterManager {
    private static final FilterManager INSTANCE = new FilterManager();
    private volatile Filter current;
    private volatile double scaleFactor;
    volatile boolean rotated;

    private FilterManager() {
    }

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentFilter(FilterType type) {
        current = Filters.of(type);
    }

    /** Null until a filter has been set. */
    public Filter getCurrentFilter() {
        return current;
    }

    /** Filters work at 1/scaleFactor of the image size; 1.0 or less means full size. */
    public double getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /** True when the source was turned 90 degrees clockwise; the sketch texture is turned too. */
    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }
}
