/*
 * An ImageView page that keeps its ad's AdInfo, hands it back on request, and logs the ad's banner
 * id under the tag zena2d when the page is shown or hidden.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

/**
 * One banner page, showing one image of its ad.
 */
class AdImageView extends ImageView {
    private AdInfo info;

    AdImageView(Activity activity, AdInfo info) {

        super(activity);
        this.info = info;
    }

    AdInfo getReadyInfoObj() {
        return this.info;
    }

    void onShow() {
        Log.d("zena2d", "pageShown " + this.info.getBannerId());
    }

    void onHide() {
        Log.d("zena2d", "pageHidden " + this.info.getBannerId());
    }
}
