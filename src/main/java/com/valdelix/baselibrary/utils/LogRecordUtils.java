package com.valdelix.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the latest log lines of this run, each with its time, for the log list screen.
 */
public class LogRecordUtils {

    private static final int MAX_LINES = 2000;
    private static final List<String> lines = new ArrayList<>();

    public static void addLog(String log) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (lines) {
            if (lines.size() >= MAX_LINES) lines.remove(0);
            lines.add(time + " " + log);
        }
    }

    public static List<String> getLogs() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }
}
