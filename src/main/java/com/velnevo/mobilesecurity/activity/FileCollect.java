package com.velnevo.mobilesecurity.activity;

import android.os.Environment;
import android.util.Log;

import com.velnevo.mobilesecurity.fastscan.AppConstants;
import com.velnevo.mobilesecurity.fastscan.util.SharePref;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Collects files under external storage whose extension appears in the given list.
 */
public class FileCollect {

    //Background
    public static Future<List<File>> getFilesWithExtensions(final List<String> extensions) {
        // Each call creates its own single-thread executor. The walk runs off the caller's thread,
        // and Future.get blocks until the list is complete.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<List<File>> future = executorService.submit(new Callable<List<File>>() {
            @Override
            public List<File> call() {
                List<File> fileList = new ArrayList<>();
                listFiles(Environment.getExternalStorageDirectory(), extensions, fileList);
                // Written once the whole walk is done, so only the first scan takes files of any
                // age and every later one keeps to the cutoff.
                SharePref.writebool(AppConstants.IsFirstTimeScanning,false);
                return fileList;
            }
        });
        // The submitted walk still runs to the end; the thread then exits.
        executorService.shutdown();
        return future;
    }

    /**
     * Recursive walk. The age cutoff is 200 days before now, and it is
     * recomputed at every directory level.
     */
    private static void listFiles(File directory, List<String> extensions, List<File> fileList) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -200);
        long cutoffMillis = calendar.getTimeInMillis();

        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // When the stored flag reads true or is unset, matching files are taken
                    // regardless of age. When it reads false, only files modified after the cutoff
                    // are taken.
                    if (file.isFile() && SharePref.readbool(AppConstants.IsFirstTimeScanning,true)) {
                        if (extensions.contains(getFileExtension(file))) {
                            fileList.add(file);
                        }
                    }else if(file.isFile() && file.lastModified() > cutoffMillis){
                            if (extensions.contains(getFileExtension(file))) {
                                fileList.add(file);
                                Log.d("listFiles",file.getAbsolutePath());
                            }
                    } else if (file.isDirectory() && !file.getName().equalsIgnoreCase("extract_zip")
                            && !file.getName().equalsIgnoreCase("CrashLogs")
                            &&!file.getName().equalsIgnoreCase("logs")) {
                        listFiles(file, extensions, fileList);
                    }

                }
            }
        }
    }

    /**
     * Returns the text after the last dot, with case kept, so the extensions list must match case
     * exactly. For example, "a.tar.gz" gives "gz", while "README" and ".nomedia" both give "".
     */
    private static String getFileExtension(File file) {
        String fileName = file.getName();
        int lastDotIndex = fileName.lastIndexOf(".");
        if (lastDotIndex > 0) {
            return fileName.substring(lastDotIndex + 1);
        }
        return "";
    }
}
