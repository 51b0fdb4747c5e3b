/*
 * Reads the system display metrics: the screen width in pixels, and dp turned into pixels by the
 * density, with dpToPxInt rounding the result, e.g. 320 dp at density 2.0 gives 640.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.res.Resources;
import android.view.View;

class DisplayUtil {

    static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    static int dpToPxInt(float dp) {
        return Math.round(dpToPx(dp));
    }

    static int generateViewId() {
        return View.generateViewId();
    }
}
