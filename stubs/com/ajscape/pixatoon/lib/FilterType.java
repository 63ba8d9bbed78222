// Stand-in for the pixatoon filter library, written for this app; it does its work on OpenCV's Java API.
package com.ajscape.pixatoon.lib;

public enum FilterType {
    PENCIL_SKETCH, COLOR_SKETCH, GRAY_CARTOON, COLOR_CARTOON, OIL_PAINT
}
