/*
 * Fixed banner timings, a 500 animation duration and a 3000 rotation interval, read through static
 * getters.
 */
package com.evrazo.aos_zena2d_sdk;

class TimeConfig {
    private static final long ANIMATION_DURATION = 500;
    private static final int ROTATION_INTERVAL = 3000;

    static long getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    static int getRotationInterval() {
        return ROTATION_INTERVAL;
    }
}
