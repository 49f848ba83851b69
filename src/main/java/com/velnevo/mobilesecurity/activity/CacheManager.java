/*
 * Empties the app's cache directory by deleting it recursively, depth first. Any exception is
 * printed and swallowed, and the boolean result is ignored.
 */
package com.velnevo.mobilesecurity.activity;

import android.content.Context;

import java.io.File;

public class CacheManager {

    public static void clearAppCache(Context context) {

        try {
            File cacheDir = context.getCacheDir();
            deleteDir(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children go before their parent because a directory can only be deleted once it is empty.
     * The walk stops and returns false at the first child that fails.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // Also reached for plain files, which are deleted directly; the top cache directory itself
        // is removed too.
        return dir != null && dir.delete();
    }
}
