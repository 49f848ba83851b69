/*
 * Formats the current date as year, month and day, with Locale.US fixing the digits.
 */
package com.velnevo.mobilesecurity.fastscan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * Today's date as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
