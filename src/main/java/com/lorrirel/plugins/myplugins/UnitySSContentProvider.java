package com.lorrirel.plugins.myplugins;

import android.support.v4.content.FileProvider;

/**
 * The share plugin's own FileProvider, which Main finds by its class name among this app's
 * providers and whose authority it uses for the shared files' content URIs.
 */
public class UnitySSContentProvider extends FileProvider {
}
