package com.evrazo.aos_zena2d_sdk;

import android.content.Context;

import java.io.File;

class FileCache {

    /**
     * The file of that path inside the app's cache folder, or null when it is not there.
     */
    static File getFile(Context context, String path) {

        File file = new File(context.getCacheDir(), path);

        return file.exists() ? file : null;
    }
}
