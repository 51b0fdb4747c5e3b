/*
 * Static helpers for a Unity caller: share files or text through the Android chooser, check
 * whether an app or one of its activities is installed, and show a toast. Share and showMessage
 * use the static context, so instance().setContext must run first. For file sharing, Share looks
 * up the authority of UnitySSContentProvider in the app's own package, caching it once found. It
 * builds one send intent per target package; the first becomes the chooser's base and the rest are
 * offered as extra initial intents.
 */
package com.lorrirel.plugins.myplugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main {

    static Main instance;
    /**
     * Shared by the static methods; set only through setContext.
     */
    static Context context;

    private static String authority;

    /**
     * Scans this app's declared providers for UnitySSContentProvider with a non-empty authority. A
     * failed lookup leaves the cache null, so the next call scans again; exceptions are logged and
     * also yield null.
     */
    private static String GetAuthority(Context context) {
        if (authority == null) {
            try {
                ProviderInfo[] providers = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_PROVIDERS).providers;

                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.name.equals(UnitySSContentProvider.class.getName()) &&
                                provider.packageName.equals(context.getPackageName()) &&
                                provider.authority.length() > 0) {
                            authority = provider.authority;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Unity", "Exception:", e);
            }
        }
        return authority;
    }

    /**
     * files and mimes are parallel arrays, and an empty mime entry means detect from the
     * extension. An empty target string leaves that intent unrestricted. At least one target is
     * required, since the first intent is removed to seed the chooser.
     */
    public static void Share(String[] targets, String[] files, String[] mimes, String subject,
                             String text, String title) {
        if (files.length > 0 && GetAuthority(context) == null) {
            Log.e("Unity", "Can't find ContentProvider, share not possible!");
            return;
        }

        List<Intent> intents = new ArrayList<>();
        for (int targetIdx = 0; targetIdx < targets.length; targetIdx++) {
            Intent intent = new Intent();
            String mime;

            if (subject.length() > 0) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (text.length() > 0) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            if (files.length > 0) {
                String commonSubMime = null;
                String commonMime = null;

                for (int fileIdx = 0; fileIdx < files.length; fileIdx++) {
                    String fileMime = null;

                    if (mimes[fileIdx].length() > 0) {
                        fileMime = mimes[fileIdx];
                    } else {
                        // Try to detect mime from file
                        int dotIdx = files[fileIdx].lastIndexOf('.');
                        // A name with no dot or ending in a dot gets no detected mime; otherwise
                        // the lower-cased extension is looked up, e.g. "a.PNG" uses "png".
                        if (dotIdx >= 0 && dotIdx != files[fileIdx].length() - 1) {
                            String ext = files[fileIdx].substring(dotIdx + 1).toLowerCase(Locale.ENGLISH);
                            fileMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        }
                    }

                    if (fileMime == null || fileMime.length() == 0) {
                        // Failed, at best we can assume top level mime
                        commonMime = "*";
                        commonSubMime = "*";
                        break;
                    } else {
                        int index = fileMime.indexOf('/');
                        // Needs non-empty text on both sides of the slash.
                        if (index <= 0 || index == fileMime.length() - 1) {
                            // Failed, at best we can assume top level mime
                            commonMime = "*";
                            commonSubMime = "*";
                            break;
                        } else {
                            String top = fileMime.substring(0, index);
                            String sub = fileMime.substring(index + 1);

                            // Process top level mime
                            if (commonMime == null) {
                                commonMime = top;
                            } else if (!commonMime.equals(top)) {
                                // Failed, at best we can assume top level mime
                                commonMime = "*";
                                commonSubMime = "*";
                                break;
                            }

                            // Process sub mime
                            if (commonSubMime == null) {
                                commonSubMime = sub;
                            } else if (!commonSubMime.equals(sub)) {
                                // Failed, at best we can assume sub mime
                                commonSubMime = "*";
                            }
                        }
                    }
                }

                mime = commonMime + "/" + commonSubMime;

                // One file goes as a single stream URI; several go as a URI list with the
                // multiple-send action.
                if (files.length == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, UnitySSContentProvider.getUriForFile(context, authority, new File(files[0])));
                } else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    ArrayList<Uri> uris = new ArrayList<Uri>(files.length);
                    for (int fileIdx = 0; fileIdx < files.length; fileIdx++) {
                        uris.add(UnitySSContentProvider.getUriForFile(context, authority, new File(files[fileIdx])));
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
            } else {
                intent.setAction(Intent.ACTION_SEND);
                // Without files, subject and text are sent as plain text.
                mime = "text/plain";
            }

            if (title.length() > 0) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }

            intent.setType(mime);
            // Lets the receiving app read the provider URIs; setFlags replaces any flags set
            // earlier.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (targets[targetIdx].length() > 0) {
                intent.setPackage(targets[targetIdx]);
            }

            intents.add(intent);
        }

        // The chooser title is the same title text.
        Intent chooser = Intent.createChooser(intents.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        context.startActivity(chooser);
    }

    public static boolean TargetExists(Context context, String targetPackage, String targetClass) {
        try {
            // An empty class name only checks that the package is installed.
            if (targetClass.length() == 0) {
                context.getPackageManager().getPackageInfo(targetPackage, 0);
                return true;
            } else {
                ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
                        targetPackage,
                        PackageManager.GET_ACTIVITIES).activities;

                if (activities != null) {
                    for (ActivityInfo activity : activities) {
                        // Compares the activity name as declared in the target package, so
                        // targetClass must be the full class name.
                        if (activity.name.equals(targetClass)) {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * Created lazily on first call and kept in the static field.
     */
    public static Main instance() {
        if (null == instance) {
            instance = new Main();
        }
        return instance;
    }

    public void setContext(Context c) {
        context = c;
    }

    public void showMessage(String m) {
        Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
    }

}
