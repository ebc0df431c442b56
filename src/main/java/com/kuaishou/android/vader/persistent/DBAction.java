/*
 * Copies the given list, so later changes to the caller's list do not alter the action, and a
 * single record is first wrapped in a one-element list. The action only describes the write; it is
 * handed to the persistor, as LogChannel does after a successful upload.
 */
package com.kuaishou.android.vader.persistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A write to the log database: add or delete some records.
 */
public class DBAction {
    public enum Type {
        Add,
        Delete
    }

    private final List<LogRecord> records;
    private final Type type;

    public DBAction(LogRecord record, Type type) {
        this(Collections.singletonList(record), type);
    }

    public DBAction(List<LogRecord> records, Type type) {
        this.records = new ArrayList<>(records);
        this.type = type;
    }

    public List<LogRecord> records() {
        return records;
    }

    public Type type() {
        return type;
    }
}
