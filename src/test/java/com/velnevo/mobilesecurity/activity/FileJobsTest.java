/*
 * Tests file collection, log writing and cache clearing against Robolectric's external storage and
 * cache directories. file creates a one-byte file at a path under storage and backdates its
 * modification time by the given number of days. collect runs the pdf and apk search and blocks on
 * its future.
 */
package com.velnevo.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.velnevo.mobilesecurity.fastscan.util.SharePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    private File file(String path, int ageInDays) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ageInDays));
        return file;
    }

    private List<File> collect() throws Exception {
        return FileCollect.getFilesWithExtensions(Arrays.asList("pdf", "apk")).get();
    }

    @Test
    public void firstScanTakesEveryListedFileAndLaterScansOnlyRecentOnes() throws Exception {
        // SharePref must be initialized before collecting. The second collect call returns less
        // only because of state the first call leaves behind.
        SharePref.init(app);
        File recent = file("recent.pdf", 1);
        File old = file("Download/old.apk", 300);
        file("notes.txt", 1);
        file("CrashLogs/a.pdf", 1);
        file("logs/b.pdf", 1);
        file("extract_zip/c.pdf", 1);
        // The first collect takes both pdf and apk files whatever their age, and leaves out the
        // .txt file and the pdfs under CrashLogs, logs and extract_zip. The second collect keeps
        // only the one-day-old file.
        assertEquals(new HashSet<>(Arrays.asList(recent, old)), new HashSet<>(collect()));
        assertEquals(Collections.singletonList(recent), collect());
    }

    @Test
    public void logLinesAreAppendedToTodaysFiles() throws Exception {
        LogcatToFile logcatToFile = new LogcatToFile();
        logcatToFile.writeFile(app, "first", "Scan");
        logcatToFile.writeFile(app, "second", "Scan");
        LogcatToFile.writeLogToFile("error one");
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The file name carries today's date, formatted here the same yyyy-MM-dd way.
        List<String> lines = Files.readAllLines(new File(storage, "CrashLogs/crash_log_" + date + ".txt").toPath());
        assertEquals(2, lines.size());
        // Both writeFile lines go to the crash log, each with a bracketed timestamp and the tag in
        // front. writeLogToFile's line goes alone, with no prefix, to the error log.
        assertTrue(lines.get(0), lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] Scan: first"));
        assertTrue(lines.get(1), lines.get(1).endsWith("] Scan: second"));
        assertEquals(Collections.singletonList("error one"),
                Files.readAllLines(new File(storage, "CrashLogs/ErrorLog_" + date + ".txt").toPath()));
    }

    @Test
    public void clearAppCacheRemovesTheWholeCacheDirectory() throws Exception {
        File cache = app.getCacheDir();
        new File(cache, "images/thumbs").mkdirs();
        Files.write(new File(cache, "images/thumbs/a.tmp").toPath(), new byte[]{1});
        Files.write(new File(cache, "b.tmp").toPath(), new byte[]{1});
        CacheManager.clearAppCache(app);
        // The cache directory itself is gone, not only its files and subfolder.
        assertFalse(cache.exists());
    }
}
