/*
 * A single shared entry that holds at most one banner. showBanner destroys any current banner,
 * then builds a new Banner on the activity and gives it the ads. Adding, pausing and resuming go
 * straight to that banner, so they need showBanner first. The listener lives in SdkHolder, and
 * onLastPageShown passes reports on to its onShow.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The SDK's entry that the game calls to show its banner.
 */
public class Zena2d {
    private static Zena2d instance;
    private Banner banner;

    public static Zena2d getInstance() {

        if (null == instance) {
            instance = new Zena2d();
        }
        return instance;
    }

    public void setBannerListener(BannerListener listener) {
        SdkHolder.getInstance().setBannerListener(listener);
    }

    public void showBanner(Activity activity, Banner.Mode mode, Banner.Size size, ArrayList<AdInfo> items) {

        destroyBanner();

        this.banner = new Banner(activity, mode, size, 0, true);
        this.banner.setItems(items);
    }

    public void addBannerItem(AdInfo item) {
        this.banner.addItem(item);
    }

    public void pauseBanner() {
        this.banner.pause();
    }

    public void resumeBanner() {
        this.banner.resume();
    }

    public void destroyBanner() {

        if (null != this.banner) {
            this.banner.destroy();
        }
        this.banner = null;
    }

    void onLastPageShown(int bannerId, String placement, boolean shown) {
        // A listener must have been set before this runs.
        SdkHolder.getInstance().getBannerListener().onShow(bannerId, placement, shown);
    }
}
