/*
 * A lazily created shared holder for the one BannerListener: Zena2d stores the game's listener
 * here and reads it back to report shown ads.
 */
package com.evrazo.aos_zena2d_sdk;

class SdkHolder {
    private static SdkHolder instance;
    private BannerListener bannerListener;

    static SdkHolder getInstance() {

        if (null == instance) {
            instance = new SdkHolder();
        }
        return instance;
    }

    BannerListener getBannerListener() {
        return this.bannerListener;
    }

    void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
