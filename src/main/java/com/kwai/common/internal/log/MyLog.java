/*
 * Writes timestamped log lines into numbered files in one folder, optionally echoing them to
 * logcat. Each level method formats its line in the caller's thread and hands it to append, either
 * directly or through a single daemon thread that keeps call order. append asks nextFile for a
 * block when the current one is missing or full, appends the bytes, and after such a roll calls
 * trim to delete old blocks by age, count and total size. listLogFiles and indexOf decide which
 * files belong to the log by their numbered names. All file work runs under the instance lock.
 */
package com.kwai.common.internal.log;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A rolling file log. Lines go to "<prefix>_<n>.log" in the configured folder; when a file reaches
 * the block size a new one is started, and files past the keep period, beyond the block count or
 * beyond the total size are deleted, oldest first. These are the files the log upload zips.
 */
public class MyLog {

    private static final String FILE_SUFFIX = ".log";

    private final MyLogConfig mConfig;
    private final String mProcessName;
    private final ExecutorService mExecutor;
    /**
     * SimpleDateFormat is not thread-safe, so write formats under a lock on this instance;
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * The block append writes to: null until the first append, then replaced whenever a roll picks
     * a new one. It is read and written only under the instance lock, and trim never deletes it.
     */
    private File mCurrentFile;

    /**
     * @param async true writes on one background thread in call order; false writes in the caller.
     */
    public MyLog(MyLogConfig config, Context context, boolean async) {
        mConfig = config;
        // The package name goes into every line; a null context gives an empty field there instead
        // of failing.
        mProcessName = context == null ? "" : context.getPackageName();
        if (async) {
            // One thread runs the queued appends in submission order; as a daemon it does not hold
            // the process open.
            mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "allin-file-log");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        } else {
            mExecutor = null;
        }
    }

    public void v(String tag, String msg) {
        write(Log.VERBOSE, "V", tag, msg);
    }

    public void d(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg);
    }

    public void i(String tag, String msg) {
        write(Log.INFO, "I", tag, msg);
    }

    public void w(String tag, String msg) {
        write(Log.WARN, "W", tag, msg);
    }

    public void e(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg);
    }

    private void write(int priority, String level, String tag, String msg) {
        if (mConfig.isEnableLogcatTracer()) {
            // Log.println rejects a null message, so String.valueOf turns null into the text
            // "null", as the string concatenation below does for the file line.
            Log.println(priority, tag, String.valueOf(msg));
        }
        final String line;
        synchronized (mTimeFormat) {
            // Built in the caller so that the time, pid and thread id are the caller's, not the
            // writer thread's; the shape is time, pid-threadId, package, level/tag: message,
            // newline.
            line = mTimeFormat.format(new Date()) + " " + Process.myPid() + "-" + Thread.currentThread().getId()
                    + " " + mProcessName + " " + level + "/" + tag + ": " + msg + "\n";
        }
        if (mExecutor != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    append(line);
                }
            });
        } else {
            append(line);
        }
    }

    /**
     * Synchronized so that the direct path from several threads and the executor never interleave
     * bytes or race on mCurrentFile; a missing folder that cannot be created drops the line
     * silently.
     */
    private synchronized void append(String line) {
        File dir = mConfig.getLogDir();
        if (dir == null) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Sizes are measured in UTF-8 bytes, which is what the file grows by, not in chars.
        byte[] bytes = line.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        boolean rolled = false;
        // Rolls when there is no current block, when it was deleted from outside, or when the line
        // would push it past the block size. E.g. block size 1,048,576, file at 1,048,000 and a
        // 600-byte line: 1,048,600 is over, so nextFile is asked for another.
        if (mCurrentFile == null || !mCurrentFile.exists()
                || mCurrentFile.length() + bytes.length > mConfig.getFileBlockSize()) {
            mCurrentFile = nextFile(dir, bytes.length);
            rolled = true;
        }
        OutputStream out = null;
        try {
            // Opened in append mode and closed for each line, so no handle is held between lines.
            out = new FileOutputStream(mCurrentFile, true);
            out.write(bytes);
        } catch (IOException e) {
            // A failed write only logs to logcat; the line is lost and the block stays current.
            Log.w("MyLog", "write log failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Old blocks are dropped once the new block holds its first line.
        if (rolled) {
            trim(dir);
        }
    }

    /**
     * The newest file while it has room for the line, else a file with the next number.
     */
    private File nextFile(File dir, int needed) {
        // Scans the folder rather than trusting mCurrentFile, so after a restart writing resumes
        // in the newest existing block if it has room; with no log files max stays -1 and the
        // first block is numbered 0.
        List<File> files = listLogFiles(dir);
        int max = -1;
        File newest = null;
        for (File file : files) {
            int index = indexOf(file);
            if (index > max) {
                max = index;
                newest = file;
            }
        }
        // A line bigger than the whole block size never fits here, so it gets a fresh file of its
        // own.
        if (newest != null && newest.length() + needed <= mConfig.getFileBlockSize()) {
            return newest;
        }
        // Numbers only grow: e.g. with blocks 3 and 4 present and 4 full the result is
        // <prefix>_5.log, even if 3 still has room.
        return new File(dir, mConfig.getFilePrefix() + "_" + (max + 1) + FILE_SUFFIX);
    }

    private void trim(File dir) {
        List<File> files = listLogFiles(dir);
        // Oldest first by number, so deletion starts with the oldest block.
        File[] sorted = files.toArray(new File[0]);
        // Sorted by parsed number, not by name, so block 10 comes after block 9.
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Integer.compare(indexOf(a), indexOf(b));
            }
        });
        long now = System.currentTimeMillis();
        long total = 0;
        List<File> kept = new ArrayList<>();
        for (File file : sorted) {
            // The current block is kept however old it is.
            if (file.equals(mCurrentFile)) {
                kept.add(file);
                continue;
            }
            // A keep period of zero or less turns the age rule off; otherwise a block last
            // modified more than the period ago is deleted whatever the counts.
            if (mConfig.getFileKeepPeriod() > 0 && now - file.lastModified() > mConfig.getFileKeepPeriod()) {
                file.delete();
            } else {
                kept.add(file);
            }
        }
        // total covers every survivor, the current block included, for the size rule below.
        for (File file : kept) {
            total += file.length();
        }
        int index = 0;
        // Deletes from the oldest while more blocks remain than allowed (at least one) or the
        // total is over a positive size limit; the last kept block is never reached. Deleted
        // entries stay in kept, and kept.size() - index counts those left. E.g. limit 2 and blocks
        // 5, 6, 7 with 7 current: 5 goes, then 2 remain and the loop stops unless total still
        // exceeds fileMaxSize.
        while (index < kept.size() - 1
                && (kept.size() - index > Math.max(1, mConfig.getMaxFileBlockCount())
                || (mConfig.getFileMaxSize() > 0 && total > mConfig.getFileMaxSize()))) {
            File oldest = kept.get(index++);
            // The current block is stepped over without deletion, and its bytes stay in total.
            if (oldest.equals(mCurrentFile)) {
                continue;
            }
            total -= oldest.length();
            oldest.delete();
        }
    }

    private List<File> listLogFiles(File dir) {
        List<File> result = new ArrayList<>();
        // listFiles gives null when the folder cannot be read, which yields an empty list.
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            // Only regular files named <prefix>_<non-negative number>.log count; other files in
            // the folder are never touched.
            if (file.isFile() && indexOf(file) >= 0) {
                result.add(file);
            }
        }
        return result;
    }

    private int indexOf(File file) {
        String name = file.getName();
        String prefix = mConfig.getFilePrefix() + "_";
        // E.g. with prefix "log": "log_12.log" gives 12, while "log_a.log" and "other.txt" give
        // -1; a negative number parses, but listLogFiles drops it.
        if (!name.startsWith(prefix) || !name.endsWith(FILE_SUFFIX)) {
            return -1;
        }
        try {
            return Integer.parseInt(name.substring(prefix.length(), name.length() - FILE_SUFFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
