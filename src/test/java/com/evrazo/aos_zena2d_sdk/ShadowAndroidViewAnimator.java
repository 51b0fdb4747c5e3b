package com.evrazo.aos_zena2d_sdk;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's ViewAnimator shadow, which only counts pages, so that
 * Android's own ViewFlipper code runs and plays its animations (registered in
 * robolectric.properties).
 */
@Implements(ViewAnimator.class)
public class ShadowAndroidViewAnimator extends ShadowViewGroup {
}
