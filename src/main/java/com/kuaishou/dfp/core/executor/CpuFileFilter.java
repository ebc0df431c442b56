/*
 * Filters directory entries by name, so that a listing keeps only the per-core entries and their
 * count can be taken as the number of cores.
 */
package com.kuaishou.dfp.core.executor;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries (cpu0, cpu1, ...) of /sys/devices/system/cpu, so their count is
 * the number of cores.
 */
class CpuFileFilter implements FileFilter {
    private static final Pattern CPU = Pattern.compile("cpu[0-9]+");
    final TaskExecutor owner;

    CpuFileFilter(TaskExecutor owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File file) {
        // matches() needs the whole name to fit the pattern, so cpu0 and cpu12 pass, while
        // cpufreq, cpuidle and a bare cpu are rejected.
        return CPU.matcher(file.getName()).matches();
    }
}
