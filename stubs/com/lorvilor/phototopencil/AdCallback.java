/*
 * Stand-in for the ad network's load callback (no ad network here): see AdManager.
 */
package com.lorvilor.phototopencil;

public abstract class AdCallback {

    public abstract void onAdLoaded();

    public void onAdFailed() {
    }
}
