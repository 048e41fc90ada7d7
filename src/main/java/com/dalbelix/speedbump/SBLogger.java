package com.dalbelix.speedbump;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs through android.util.Log and keeps a copy of every line in speedbump.log on external
 * storage, so the lines survive the process. clearLogs deletes that file.
 */
public class SBLogger {

    private static final String LOG_FILE = "speedbump.log";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd.HHmmss");

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void logDebug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
        keep("D", tag, msg + ": " + t);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        keep("I", tag, msg);
    }

    public static synchronized void clearLogs() {
        getLogFile().delete();
    }

    private static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory(), LOG_FILE);
    }

    private static synchronized void keep(String level, String tag, String msg) {
        try {
            FileWriter w = new FileWriter(getLogFile(), true);
            try {
                w.write(DATE_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            // The copy is a convenience; android.util.Log already has the line.
        }
    }
}
