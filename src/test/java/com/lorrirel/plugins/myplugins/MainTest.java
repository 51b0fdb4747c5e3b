/*
 * Checks the share plugin's Main under Robolectric. Share must start a chooser whose intents carry
 * the given targets, text and files, and those files must read back through their content URIs.
 * Further tests cover how one MIME type is picked for several files, how TargetExists matches
 * installed packages and activities, and that showMessage shows a toast. Each test hands Main the
 * activity as its context and writes its files into the activity's files dir.
 */
package com.lorrirel.plugins.myplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots from its first use, while every test has its
        // own data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection must open it before the map can be
        // cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser is started on this activity, which is why shadowOf(activity) can find it
        // later.
        Main.instance().setContext(activity);
    }

    private String write(String name, String content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    private String read(Uri uri) throws Exception {
        // Reading through the ContentResolver shows the URI resolves back to the file's bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Shares as the game does and returns the chooser that was started. */
    private Intent share(String[] targets, String[] files, String[] mimes) {
        Main.Share(targets, files, mimes, "Subject", "Text", "Title");
        // Takes the oldest started intent off the activity's queue, so each share call sees only
        // its own chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    private static Intent inner(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTextToSeveralTargets() {
        // An empty target string means no package; the first target becomes the chooser's main
        // intent and each further one an initial intent.
        Intent chooser = share(new String[]{"com.chat.app", ""}, new String[0], new String[0]);

        Intent first = inner(chooser);
        assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, first.getAction());
        assertEquals("text/plain", first.getType());
        assertEquals("com.chat.app", first.getPackage());
        assertEquals("Subject", first.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", first.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", first.getStringExtra(Intent.EXTRA_TITLE));
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, rest.length);
        assertNull(((Intent) rest[0]).getPackage());
        assertEquals("Text", ((Intent) rest[0]).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesOneFileThatTheReceiverCanRead() throws Exception {
        String path = write("shot.png", "picture");

        // An empty MIME entry lets the file name decide, here .png giving image/png.
        Intent intent = inner(share(new String[]{""}, new String[]{path}, new String[]{""}));

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/png", intent.getType());
        // Exactly the read grant and no other flag, so the receiver may open the content URI but
        // gets no write grant.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        assertEquals("picture", read(intent.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void sharesSeveralFilesUnderOneMimeType() throws Exception {
        String[] files = {write("a.png", "one"), write("b.jpg", "two")};

        Intent intent = inner(share(new String[]{""}, files, new String[]{"", ""}));

        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("image/*", intent.getType());
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // URIs come back in the order the paths were given.
        assertEquals("one", read(uris.get(0)));
        assertEquals("two", read(uris.get(1)));
    }

    private String typeOf(String[] mimes, String... files) {
        return inner(share(new String[]{""}, files, mimes)).getType();
    }

    @Test
    public void commonMimeTypeFollowsMainsRules() throws Exception {
        // a.PNG tests an upper-case extension, b. a name ending in a dot with no extension, c.txt
        // a non-image type.
        String png = write("a.PNG", "1"), bare = write("b.", "2"), text = write("c.txt", "3");

        assertEquals("image/png", typeOf(new String[]{"image/png", "image/png"}, png, bare));
        assertEquals("image/*", typeOf(new String[]{"", "image/gif"}, png, bare));
        assertEquals("*/*", typeOf(new String[]{"", ""}, png, text));
        assertEquals("*/*", typeOf(new String[]{"", ""}, png, bare));
        assertEquals("*/*", typeOf(new String[]{"/png", "image/png"}, png, bare));
        assertEquals("*/*", typeOf(new String[]{"image/", "image/png"}, png, bare));
    }

    @Test
    public void targetExistsForInstalledPackagesAndActivities() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.chat.app";
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.name = "com.chat.app.ShareActivity";
        activityInfo.packageName = info.packageName;
        info.activities = new ActivityInfo[]{activityInfo};
        shadowOf(activity.getPackageManager()).installPackage(info);

        // An empty activity name checks the package alone; a named activity must match the full
        // class name, so the short ShareActivity fails.
        assertTrue(Main.TargetExists(activity, "com.chat.app", ""));
        assertTrue(Main.TargetExists(activity, "com.chat.app", "com.chat.app.ShareActivity"));
        assertFalse(Main.TargetExists(activity, "com.chat.app", "ShareActivity"));
        assertFalse(Main.TargetExists(activity, "com.other.app", ""));
    }

    @Test
    public void showsMessageAsToast() {
        Main.instance().showMessage("Saved!");

        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
    }
}
