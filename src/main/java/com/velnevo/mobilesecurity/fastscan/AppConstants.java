package com.velnevo.mobilesecurity.fastscan;

/**
 * Preference key names shared through SharePref.
 */
public class AppConstants {
    public static final String IsFirstTimeScanning = "IsFirstTimeScanning";
    public static final String permissiondone = "permissiondone";
}
