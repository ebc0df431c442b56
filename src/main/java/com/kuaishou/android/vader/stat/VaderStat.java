/*
 * Groups four stat parts into one immutable snapshot: config, sequence ids, database and uploads.
 * The factory stores them as given, and toString joins each part's own toString in that order.
 */
package com.kuaishou.android.vader.stat;

/**
 * One snapshot of vader: control config, sequence ids, database and uploads.
 */
public final class VaderStat {
    private final ControlConfigStat controlConfigStat;
    private final SequenceIdStat sequenceIdStat;
    private final DatabaseStat databaseStat;
    private final UploadStat uploadStat;

    private VaderStat(ControlConfigStat controlConfigStat, SequenceIdStat sequenceIdStat,
                      DatabaseStat databaseStat, UploadStat uploadStat) {
        this.controlConfigStat = controlConfigStat;
        this.sequenceIdStat = sequenceIdStat;
        this.databaseStat = databaseStat;
        this.uploadStat = uploadStat;
    }

    public static VaderStat create(ControlConfigStat controlConfigStat, SequenceIdStat sequenceIdStat,
                                   DatabaseStat databaseStat, UploadStat uploadStat) {
        // Parts are not checked for null. A null part is returned as null by its getter and prints
        // as "null".
        return new VaderStat(controlConfigStat, sequenceIdStat, databaseStat, uploadStat);
    }

    public ControlConfigStat controlConfigStat() {
        return controlConfigStat;
    }

    public SequenceIdStat sequenceIdStat() {
        return sequenceIdStat;
    }

    public DatabaseStat databaseStat() {
        return databaseStat;
    }

    public UploadStat uploadStat() {
        return uploadStat;
    }

    @Override
    public String toString() {
        return "VaderStat{" + controlConfigStat + ", " + sequenceIdStat + ", " + databaseStat + ", " + uploadStat + "}";
    }
}
