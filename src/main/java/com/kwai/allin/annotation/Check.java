/*
 * write and setLog share sLog and sPending under the class lock. setLog copies and clears the
 * buffer inside the lock and replays the copy outside it, so the log's writes never run while the
 * lock is held. Setting a null log only clears sLog and keeps the buffer.
 */
package com.kwai.allin.annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Integration-check records: each marked step writes one JSON line (see @ForCheck), which goes to
 * the check log set with setLog. Lines written before a log is set are kept, up to a limit, and
 * handed over when it is set.
 */
public class Check {

    /**
     * Once 200 records wait, later ones are dropped rather than queued.
     */
    private static final int MAX_PENDING = 200;

    private static ILog sLog;
    private static final List<String> sPending = new ArrayList<>();

    public static void setLog(ILog log) {
        List<String> pending;
        synchronized (Check.class) {
            sLog = log;
            if (log == null || sPending.isEmpty()) {
                return;
            }
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (String line : pending) {
            log.writeCheckLog(line);
        }
    }

    public static void write(String record) {
        ILog log;
        synchronized (Check.class) {
            log = sLog;
            if (log == null) {
                if (sPending.size() < MAX_PENDING) {
                    sPending.add(record);
                }
                return;
            }
        }
        log.writeCheckLog(record);
    }

    public interface ILog {
        void writeCheckLog(String msg);
    }
}
