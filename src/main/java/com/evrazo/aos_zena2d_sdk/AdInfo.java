/*
 * Holds one ad's settings: banner id, placement, a list of image paths, an image count kept apart
 * from the list's size, and two flags for the badge and for dropping the ad once shown. Values are
 * set only in the constructor. The path list is stored and returned as the same object, so later
 * edits by the caller show up here.
 */
package com.evrazo.aos_zena2d_sdk;

import java.util.ArrayList;

public class AdInfo {
    private int bannerId;
    private String placement;
    private ArrayList<String> imagePaths;
    private int imageCount;
    private boolean badgeVisible;
    private boolean removeAfterShown;

    public AdInfo(int bannerId, String placement, ArrayList<String> imagePaths, int imageCount,
                  boolean badgeVisible, boolean removeAfterShown) {

        this.bannerId = bannerId;
        this.placement = placement;
        this.imagePaths = imagePaths;
        this.imageCount = imageCount;
        this.badgeVisible = badgeVisible;
        this.removeAfterShown = removeAfterShown;
    }

    int getBannerId() {
        return this.bannerId;
    }

    String getPlacement() {
        return this.placement;
    }

    ArrayList<String> getImagePaths() {
        return this.imagePaths;
    }

    int getImageCount() {
        return this.imageCount;
    }

    boolean isBadgeVisible() {
        return this.badgeVisible;
    }

    boolean isRemoveAfterShown() {
        return this.removeAfterShown;
    }
}
