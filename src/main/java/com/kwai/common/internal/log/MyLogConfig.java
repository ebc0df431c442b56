/*
 * Holds the folder, prefix and limits that one MyLog reads on every write, so a setter called
 * later applies to the next line and the next trim.
 */
package com.kwai.common.internal.log;

import java.io.File;

/**
 * Settings of a MyLog file log: where the files go, how big one file (block) may grow, how many
 * blocks and bytes are kept in total and for how long, and whether lines are echoed to logcat.
 */
public class MyLogConfig {

    private final File logDir;
    private final String filePrefix;
    /**
     * Seven days in milliseconds; zero or less turns off age-based deletion.
     */
    private long fileKeepPeriod = 7L * 24 * 3600 * 1000;
    /**
     * One MiB per block; a line that would push a block past this starts the next block.
     */
    private int fileBlockSize = 1024 * 1024;
    /**
     * Blocks kept after trimming, counting the current one; values below 1 act as 1.
     */
    private int maxFileBlockCount = 2;
    /**
     * Two MiB over all blocks; zero or less turns off the size rule.
     */
    private long fileMaxSize = 2L * 1024 * 1024;
    private boolean enableLogcatTracer;

    public MyLogConfig(File logDir, String filePrefix) {
        this.logDir = logDir;
        // A null prefix falls back to "log", which gives files such as log_0.log.
        this.filePrefix = filePrefix == null ? "log" : filePrefix;
    }

    public File getLogDir() {
        return logDir;
    }

    public String getFilePrefix() {
        return filePrefix;
    }

    public long getFileKeepPeriod() {
        return fileKeepPeriod;
    }

    public void setFileKeepPeriod(long fileKeepPeriod) {
        this.fileKeepPeriod = fileKeepPeriod;
    }

    public int getFileBlockSize() {
        return fileBlockSize;
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public int getMaxFileBlockCount() {
        return maxFileBlockCount;
    }

    public void setMaxFileBlockCount(int maxFileBlockCount) {
        this.maxFileBlockCount = maxFileBlockCount;
    }

    public long getFileMaxSize() {
        return fileMaxSize;
    }

    public void setFileMaxSize(long fileMaxSize) {
        this.fileMaxSize = fileMaxSize;
    }

    public boolean isEnableLogcatTracer() {
        return enableLogcatTracer;
    }

    public void setEnableLogcatTracer(boolean enableLogcatTracer) {
        this.enableLogcatTracer = enableLogcatTracer;
    }
}
