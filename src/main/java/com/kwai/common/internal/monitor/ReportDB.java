/*
 * Keeps a local SQLite table of per-request cost records and returns them in batches. Rows are
 * added with insert, changed by call_id with update, read in client-timestamp order above a given
 * call_id with getReportData, and removed up to and including a call_id with delete. A caller can
 * therefore read a batch, handle it, and then delete through the highest call_id it handled. Any
 * schema version change, up or down, drops the table and creates it again, which discards the
 * stored rows.
 */
package com.kwai.common.internal.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kwai.common.internal.log.Flog;

import java.util.ArrayList;
import java.util.List;

public class ReportDB extends SQLiteOpenHelper {
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on existing
     * installs, and both of them wipe the stored records.
     */
    private static final int DB_VERSION = 3;
    private static final String DB_NAME = "all_cost_report.db";
    static final String TABLE_NAME = "tb_cost";
    private static final String TAG = "ReportDB";
    /**
     * _id is the row key SQLite assigns, but update, delete and getReportData all select by
     * call_id, so they affect every row that shares a call_id.
     */
    private String createTableSql = "CREATE TABLE IF NOT EXISTS tb_cost (" +
            "_id INTEGER PRIMARY KEY, " +
            "call_id INTEGER DEFAULT 0, " +
            "clientTimestamp INTEGER DEFAULT 0, " +
            "appVersion VARCHAR, " +
            "uid VARCHAR, " +
            "errorCode VARCHAR, " +
            "cmd VARCHAR, " +
            "apnType VARCHAR, " +
            "kwaiGameSDKVersion VARCHAR, " +
            "cost VARCHAR, " +
            "remoteip VARCHAR" +
            ")";
    private String dropTableSql = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public ReportDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(dropTableSql);
        db.execSQL(createTableSql);
        Flog.d("monitor", "onUpgrade create new Table success");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and create run in one transaction; if either fails, the error is only logged and
        // endTransaction rolls back, which leaves the old table in place.
        try {
            db.beginTransaction();
            db.execSQL(dropTableSql);
            db.execSQL(createTableSql);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Flog.e(TAG, " onDowngrade " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    long insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(TABLE_NAME, null, values);
    }

    int update(long id, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on call_id, not _id, and returns how many rows changed, or 0 if no row has that
        // call_id.
        return db.update(TABLE_NAME, values, "call_id =?", new String[]{id+""});
    }

    int delete(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // The two placeholders together mean call_id <= id: for id 100, rows with call_id 99 and
        // 100 are removed while 101 stays. Returns the number of rows removed.
        return db.delete(TABLE_NAME, "call_id<? or call_id =?", new String[]{id + "", id + ""});
    }

    List<ContentValues> getReportData(int count, long minId) {
        // A count of zero or less passes a null limit, so the query returns every matching row;
        // the loop below still caps the list.
        String limit = count > 0 ? (count + "") : null;
        String selection = "call_id>?";
        String[] selectionArgs = new String[]{minId + ""};
        String[] columns = {
                "call_id",
                "clientTimestamp",
                "uid",
                "cmd",
                "errorCode",
                "cost",
                "appVersion",
                "kwaiGameSDKVersion",
                "apnType",
                "remoteip"
        };
        List<ContentValues> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Only rows with a call_id above minId are read, oldest clientTimestamp first.
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, "clientTimestamp asc", limit);
            if (cursor != null && cursor.getCount() > 0) {
                int idIndex = cursor.getColumnIndex("call_id");
                int clientTimestampIndex = cursor.getColumnIndex("clientTimestamp");
                int uidIndex = cursor.getColumnIndex("uid");
                int cmdIndex = cursor.getColumnIndex("cmd");
                int errorIndex = cursor.getColumnIndex("errorCode");
                int costIndex = cursor.getColumnIndex("cost");
                int versionIndex = cursor.getColumnIndex("appVersion");
                int gameVerIndex = cursor.getColumnIndex("kwaiGameSDKVersion");
                int apnTypeIndex = cursor.getColumnIndex("apnType");
                int rmipIndex = cursor.getColumnIndex("remoteip");
                // The size test runs before each add, so at most 51 rows come back whatever count
                // asked for. With count 0 and 80 matching rows, the loop stops once size reaches
                // 51.
                while (cursor.moveToNext() && result.size() <= 50) {
                    // A row that throws while being read is dropped, and the loop moves on to the
                    // next one.
                    try {
                        ContentValues tempValues = new ContentValues();
                        tempValues.put("call_id", cursor.getLong(idIndex));
                        tempValues.put("clientTimestamp", cursor.getLong(clientTimestampIndex));
                        tempValues.put("uid", cursor.getString(uidIndex));
                        tempValues.put("cmd", cursor.getString(cmdIndex));
                        tempValues.put("errorCode", cursor.getString(errorIndex));
                        // cost and apnType are declared VARCHAR, so getInt asks SQLite to convert
                        // the stored value to an integer.
                        tempValues.put("cost", cursor.getInt(costIndex));
                        tempValues.put("appVersion", cursor.getString(versionIndex));
                        tempValues.put("kwaiGameSDKVersion", cursor.getString(gameVerIndex));
                        tempValues.put("apnType", cursor.getInt(apnTypeIndex));
                        tempValues.put("remoteip", cursor.getString(rmipIndex));
                        result.add(tempValues);
                    } catch (Exception e) {
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
