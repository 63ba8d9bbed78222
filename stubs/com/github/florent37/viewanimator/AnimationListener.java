/*
 * Stand-in for the ViewAnimator library (not served here): the listener type that the app passes.
 */
package com.github.florent37.viewanimator;

public interface AnimationListener {

    /** Runs when the animation ends. */
    interface Stop {
        void onStop();
    }
}
