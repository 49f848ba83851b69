/*
 * Appends text lines to per-day files in a CrashLogs folder at the root of external storage,
 * creating the folder when it is missing. The two writers share the folder but use different file
 * prefixes and line formats. Both open the file in append mode, so calls made on the same date
 * build up in one file.
 */
package com.velnevo.mobilesecurity.activity;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velnevo.mobilesecurity.fastscan.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatToFile {
    Context mCtx;

    /**
     * Appends a line "[yyyy-MM-dd HH:mm:ss] tag: text" to crash_log_<trimmed date>.txt. For
     * example, tag "Scan" and text "done" give "[<timestamp>] Scan: done". A folder that could not
     * be made makes the FileWriter throw, and that IOException is logged and dropped.
     */
    public void writeFile(Context ctx, String text, String tag) {
        this.mCtx = ctx;
        String currentDate = Util.getCurrentDate();

        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/CrashLogs");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "crash_log_" + currentDate.trim() + ".txt");
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date());
            String logMessage = String.format(Locale.US, "[%s] %s: %s\n", timestamp, tag, text);
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.append(logMessage);
                writer.flush();
            }

        } catch (IOException e) {
            Log.d("Log_writeFile_LTF", "-------------------Exception--------------" + e.getMessage());

        }
    }

    /**
     * Static variant that appends the raw text and a newline to ErrorLog_<date>.txt, with no
     * timestamp and without trimming the date.
     */
    public static void writeLogToFile(String text) {
        String currentDate = Util.getCurrentDate();
        File logDir = new File(Environment.getExternalStorageDirectory(), "CrashLogs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File logFile = new File(logDir, "ErrorLog_" + currentDate + ".txt");

        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.append(text).append("\n");
            writer.flush();
        } catch (IOException e) {
            Log.d("writeLogToFile", "-------------------Exception--------------" + e.getMessage());

        }
    }
}
