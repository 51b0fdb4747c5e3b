package com.evrazo.aos_zena2d_sdk;

/**
 * Handed in by the game to hear of its banner.
 */
public interface BannerListener {

    void onCreate(int bannerId, boolean success, String message);

    void onShow(int bannerId, String placement, boolean shown);
}
