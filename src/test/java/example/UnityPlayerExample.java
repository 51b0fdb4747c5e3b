/*
 * Runs one game session's calls in order and prints each result rather than asserting. It checks
 * targets, shares text, shares two files and shows a toast. Then it shows a banner, lets it
 * rotate, pauses and resumes it, adds an ad and destroys it. Each Share is read back by the
 * printChooser that follows it, which takes the next started chooser off the activity's queue.
 * Banner state is read by position in the container last added to the content frame. Time passes
 * through run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.evrazo.aos_zena2d_sdk.AdInfo;
import com.evrazo.aos_zena2d_sdk.Banner;
import com.evrazo.aos_zena2d_sdk.BannerListener;
import com.evrazo.aos_zena2d_sdk.Zena2d;
import com.lorrirel.plugins.myplugins.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Plays the Unity game's part: it calls the two libraries as the game does and prints what came
 * back. Run with: mvn -B test -Dtest=UnityPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
    private Activity activity;

    @Test
    public void play() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Main.instance().setContext(activity);

        // The app's own package is known to the package manager; the other is never installed in
        // this session.
        System.out.println("TargetExists(own package): " + Main.TargetExists(activity, activity.getPackageName(), ""));
        System.out.println("TargetExists(com.missing.app): " + Main.TargetExists(activity, "com.missing.app", ""));

        // A text-only share to one named package and one open target, which printChooser lists as
        // also.
        Main.Share(new String[]{"com.chat.app", ""}, new String[0], new String[0], "Score", "I scored 120!", "Share score");
        printChooser();

        String shot = write(new File(activity.getFilesDir(), "shot.png"), "screenshot bytes");
        String thumb = write(new File(activity.getCacheDir(), "thumb.jpg"), "thumbnail bytes");
        // One file lies in the files dir and one in the cache dir, so the shared URIs come from
        // two folders; empty MIME entries let .png and .jpg decide.
        Main.Share(new String[]{""}, new String[]{shot, thumb}, new String[]{"", ""}, "Replay", "", "Share replay");
        printChooser();

        Main.instance().showMessage("Shared!");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        Zena2d.getInstance().setBannerListener(new BannerListener() {
            @Override
            public void onCreate(int bannerId, boolean success, String message) {
                System.out.println("listener onCreate: " + bannerId + " " + success + " " + message);
            }

            @Override
            public void onShow(int bannerId, String placement, boolean shown) {
                System.out.println("listener onShow: " + bannerId + " " + placement + " " + shown);
            }
        });
        // FileCache finds ad images by name in the cache dir, so they are written there before
        // showBanner.
        for (String name : new String[]{"ad1.png", "ad2.png", "ad3.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name))) {
                Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Ad 10 lists two images, has no badge and asks to be removed once shown; ad 11 lists one
        // image and has a badge.
        ArrayList<AdInfo> items = new ArrayList<>(Arrays.asList(
                new AdInfo(10, "lobby", new ArrayList<>(Arrays.asList("ad1.png", "ad2.png")), 2, false, true),
                new AdInfo(11, "lobby", new ArrayList<>(Collections.singletonList("ad3.png")), 1, true, false)));
        Zena2d.getInstance().showBanner(activity, Banner.Mode.BOTTOM, Banner.Size.ADAPTIVE, items);
        printBanner("shown");

        // 7 s spans two 3000 rotation intervals plus their animations; ads left shows whether ad
        // 10 was dropped from items.
        run(7000);
        printBanner("after 7 s");
        System.out.println("ads left: " + items.size());

        Zena2d.getInstance().pauseBanner();
        // Paused longer than a rotation interval, so the printed page should stay where it was.
        run(4000);
        printBanner("paused 4 s");
        Zena2d.getInstance().resumeBanner();
        run(4000);
        printBanner("resumed 4 s");

        // Ad 12 reuses ad1.png, which is already in the cache.
        Zena2d.getInstance().addBannerItem(new AdInfo(12, "shop", new ArrayList<>(Collections.singletonList("ad1.png")), 1, false, false));
        printBanner("ad added");

        Zena2d.getInstance().destroyBanner();
        // printBanner then finds no ViewGroup last in the content frame and prints not on screen.
        printBanner("destroyed");
    }

    private static String write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    private void printChooser() throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("chooser '" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "': " + intent.getAction()
                + " type=" + intent.getType() + " package=" + intent.getPackage() + " extras=" + intent.getExtras());
        // Null when the share put no list of streams, as a text share does, so the loop then reads
        // nothing.
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri uri : uris == null ? new ArrayList<Uri>() : uris) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                System.out.println("  " + uri + " -> " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            System.out.println("  also: " + ((Intent) other).getAction() + " package=" + ((Intent) other).getPackage());
        }
    }

    /** Lets the banner's timer tick in real time while the main looper plays what it posts. */
    private static void run(long millis) throws InterruptedException {
        // Unlike Zena2dTest's waitFor it has no stop condition and always runs the full time, e.g.
        // 7000 ms in 70 steps.
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void printBanner(String when) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // getChildAt returns null on an empty frame, and null also fails the instanceof check.
        if (!(content.getChildAt(content.getChildCount() - 1) instanceof ViewGroup)) {
            System.out.println("banner " + when + ": not on screen");
            return;
        }
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewFlipper flipper = (ViewFlipper) container.getChildAt(0);
        // Size is read from the first page only; child 2 of the container is the badge.
        System.out.println("banner " + when + ": page " + flipper.getDisplayedChild() + " of " + flipper.getChildCount()
                + ", " + flipper.getChildAt(0).getLayoutParams().width + "x" + flipper.getChildAt(0).getLayoutParams().height
                + ", badge " + (container.getChildAt(2).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
