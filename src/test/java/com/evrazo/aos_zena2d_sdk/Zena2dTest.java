/*
 * Drives the banner through the public Zena2d entry under Robolectric and checks the views it adds
 * and the listener calls it makes. Each test first writes three PNGs into the cache, where
 * FileCache looks ads' paths up, and records every listener call as a string. Views are found by
 * position: the container is the last child of the content frame, holding the flipper at index 0
 * and the badge at index 2. Rotation tests let real time pass through waitFor.
 */
package com.evrazo.aos_zena2d_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Zena2dTest {
    private Activity activity;
    /**
     * Listener calls in arrival order; tests compare the whole list, so any extra call fails them.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name))) {
                Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Zena2d.getInstance().setBannerListener(new BannerListener() {
            @Override
            public void onCreate(int bannerId, boolean success, String message) {
                calls.add("onCreate " + bannerId + " " + success + " " + message);
            }

            @Override
            public void onShow(int bannerId, String placement, boolean shown) {
                calls.add("onShow " + bannerId + " " + placement + " " + shown);
            }
        });
    }

    @After
    public void tearDown() {
        // Zena2d keeps its banner in a static instance, so it is destroyed here to keep one test's
        // banner out of the next.
        Zena2d.getInstance().destroyBanner();
    }

    private static AdInfo ad(int id, int imageCount, boolean badge, boolean removeAfterShown, String... paths) {
        // Placement is "place" plus the id, e.g. id 1 gives place1 as the onShow strings expect.
        return new AdInfo(id, "place" + id, new ArrayList<>(Arrays.asList(paths)), imageCount, badge, removeAfterShown);
    }

    /**
     * Returns the very list handed to showBanner, so a test can see ads the banner removes from
     * it.
     */
    private ArrayList<AdInfo> show(Banner.Mode mode, Banner.Size size, AdInfo... ads) {
        ArrayList<AdInfo> items = new ArrayList<>(Arrays.asList(ads));
        Zena2d.getInstance().showBanner(activity, mode, size, items);
        return items;
    }

    private RelativeLayout container() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // getChildAt gives null for index -1 on an empty frame, so this yields null then and
        // whenever the last child is not a RelativeLayout.
        return last instanceof RelativeLayout ? (RelativeLayout) last : null;
    }

    private ViewFlipper flipper() {
        return (ViewFlipper) container().getChildAt(0);
    }

    private View logo() {
        return container().getChildAt(2);
    }

    /** Lets the banner's real-time timer tick while the main looper plays what it posts. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Checks every 100 ms, e.g. millis 6000 allows up to 60 rounds, and stops early once done
        // holds.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 100) {
            Thread.sleep(100);
            // The sleep lets wall-clock time pass while idleFor runs what the paused main looper
            // has queued for the same 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    @Test
    public void showsPagesOfCachedImagesWithBadgeAndOneOnCreate() {
        // missing.png has no file in the cache, so FileCache.getFile returns null for it.
        show(Banner.Mode.TOP, Banner.Size.ADAPTIVE,
                ad(1, 2, true, false, "c.png", "missing.png", "a.png"),
                ad(2, 1, false, false, "b.png"));

        ViewFlipper flipper = flipper();
        assertEquals(2, flipper.getChildCount());
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        assertEquals(width, flipper.getChildAt(0).getLayoutParams().width);
        // ADAPTIVE pages are as tall as a sixth of the screen width by integer division, e.g. 1080
        // px wide gives 180 px.
        assertEquals(width / 6, flipper.getChildAt(0).getLayoutParams().height);
        assertEquals(View.VISIBLE, logo().getVisibility());
        // Showing reports one onCreate, for the first ad only, and no onShow.
        assertEquals(Arrays.asList("onCreate 1 true SUCCESS"), calls);
    }

    @Test
    public void rotationReportsLastPageAndDropsRemoveAfterShownAd() throws Exception {
        AdInfo first = ad(1, 1, false, true, "a.png");
        ArrayList<AdInfo> items = show(Banner.Mode.BOTTOM, Banner.Size.ADAPTIVE, first, ad(2, 1, true, false, "b.png"));
        // The badge follows the ad on screen: ad 1 has none, ad 2 has one.
        assertEquals(View.GONE, logo().getVisibility());

        // 6000 ms covers a 3000 rotation interval plus the 500 animation; the second call is ad
        // 1's onShow.
        assertTrue(waitFor(() -> calls.size() == 2, 6000));
        assertEquals(1, flipper().getDisplayedChild());
        assertEquals("onShow 1 place1 true", calls.get(1));
        // The shown ad asked for removeAfterShown, so it is gone from the caller's list.
        assertFalse(items.contains(first));
        assertEquals(View.VISIBLE, logo().getVisibility());
    }

    @Test
    public void pauseStopsTheRotationAndResumeGoesOn() throws Exception {
        show(Banner.Mode.BOTTOM, Banner.Size.ADAPTIVE, ad(1, 1, false, false, "a.png"), ad(2, 1, false, false, "b.png"));
        Zena2d.getInstance().pauseBanner();

        assertFalse(waitFor(() -> flipper().getDisplayedChild() == 1, 4000));
        Zena2d.getInstance().resumeBanner();
        assertTrue(waitFor(() -> flipper().getDisplayedChild() == 1, 4000));
    }

    @Test
    public void addedAdJoinsThePagesOfAFixedBanner() {
        show(Banner.Mode.BOTTOM, Banner.Size.FIXED, ad(1, 1, true, false, "a.png"));
        Zena2d.getInstance().addBannerItem(ad(7, 2, false, false, "b.png", "c.png"));

        assertEquals(3, flipper().getChildCount());
        // FIXED pages are 320 dp wide at the system density, e.g. 320 px at density 1.0.
        int width = (int) (320 * Resources.getSystem().getDisplayMetrics().density);
        assertEquals(width, flipper().getChildAt(2).getLayoutParams().width);
        assertEquals(View.VISIBLE, logo().getVisibility());
        assertEquals(Arrays.asList("onShow 1 place1 true", "onCreate 1 true SUCCESS"), calls);
    }

    @Test
    public void destroyRemovesTheBannerAndStopsFlipping() throws Exception {
        show(Banner.Mode.BOTTOM, Banner.Size.ADAPTIVE, ad(1, 1, false, false, "a.png"), ad(2, 1, false, false, "b.png"));
        Zena2d.getInstance().destroyBanner();

        assertNull(container());
        // Four seconds is longer than a rotation interval, yet no onShow may follow the first
        // onCreate.
        assertFalse(waitFor(() -> calls.size() > 1, 4000));
    }
}
