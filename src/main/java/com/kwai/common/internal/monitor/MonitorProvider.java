/*
 * Exposes the tb_cost table of a ReportDB through a content provider, so code in the app's
 * processes can store and read rows in one database. attachInfo derives the authority from the
 * package name, builds the shared table Uri and registers it with the matcher. Every operation
 * checks the Uri against the matcher, returns null or 0 for anything else, and logs database
 * errors instead of throwing them. query copies the rows into a MatrixCursor so the database
 * cursor can be closed before the result leaves the provider.
 */
package com.kwai.common.internal.monitor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.CheckManager;

import java.util.ArrayList;
import java.util.List;

public class MonitorProvider extends ContentProvider
{
    private static final String STRING_MONITOR_LOG = "MONITOR_LOG";

    private static final int    INT_MONITOR_LOG    = 1;

    /**
     * Static, so MonitorHelper reads it without a provider instance; it stays null in a process
     * where attachInfo has not run.
     */
    private static Uri contentUri;

    /**
     * Knows only <package>.monitor/tb_cost, which it maps to INT_MONITOR_LOG.
     */
    private final UriMatcher mURIMatcher   = new UriMatcher(
            UriMatcher.NO_MATCH);

    private ReportDB db;

    public static Uri getContentUri()
    {
        return contentUri;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        CheckManager.getInstance().init(context);
        final String authority = context.getPackageName() + ".monitor";
        contentUri = Uri.parse("content://" + authority + "/tb_cost");
        mURIMatcher.addURI(authority, "tb_cost", INT_MONITOR_LOG);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        if (uri == null) {
            return result;
        }
        if (mURIMatcher.match(uri) != INT_MONITOR_LOG) {
            return result;
        }
        try {
            // Selection and args are used exactly as given; ReportDBHelper passes call_id bounds
            // here.
            result = db.getWritableDatabase().delete("tb_cost", selection, selectionArgs);
        } catch (Throwable e) {
            Flog.e(MonitorHelper.TAG, e.getMessage());
        }
        return result;
    }

    @Override
    public String getType(Uri uri)
    {
        String mMimeType = null;
        switch (mURIMatcher.match(uri))
        {
            case INT_MONITOR_LOG:
                // A fixed label rather than a standard MIME type; any other Uri gives null.
                mMimeType = STRING_MONITOR_LOG;
                break;
            default:
                break;
        }
        return mMimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        if (uri == null) {
            return null;
        }
        if (mURIMatcher.match(uri) != INT_MONITOR_LOG) {
            return null;
        }

        long rowId = 0;
        try {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the returned Uri
            // then ends in -1.
            rowId = db.getWritableDatabase().insert("tb_cost", null, values);
            return ContentUris.withAppendedId(getContentUri(), rowId);
        } catch (Throwable e) {
            Flog.e(MonitorHelper.TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports successful creation; the database object is ready before any call
        // arrives.
        db = new ReportDB(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            return null;
        }
        Cursor source = null;
        MatrixCursor result = null;
        try {
            if (mURIMatcher.match(uri) == INT_MONITOR_LOG) {
                // Opened writable even for reads; a Uri that does not match leaves result null.
                source = db.getWritableDatabase().query("tb_cost",
                        projection, selection, selectionArgs, null, null, sortOrder);
                if (source != null) {
                    // Columns are named from the caller's projection but filled in the fixed order
                    // below, so the projection must list these ten columns in exactly this order.
                    result = new MatrixCursor(projection, source.getCount());
                    int indexId = source.getColumnIndex(MonitorHelper.COLUMN_CALL_ID);
                    int indexTs = source.getColumnIndex(MonitorHelper.COLUMN_TIME_STAMP);
                    int indexUid = source.getColumnIndex(MonitorHelper.COLUMN_UID);
                    int indexPath = source.getColumnIndex(MonitorHelper.COLUMN_PATH);
                    int indexCode = source.getColumnIndex(MonitorHelper.COLUMN_CODE);
                    int indexCost = source.getColumnIndex(MonitorHelper.COLUMN_COST);
                    int indexAppVersion = source.getColumnIndex(MonitorHelper.COLUMN_APP_VERSION);
                    int indexSdkVersion = source.getColumnIndex(MonitorHelper.COLUMN_SDK_VERSION);
                    int indexApnType = source.getColumnIndex(MonitorHelper.COLUMN_APN_TYPE);
                    int indexRemoteIp = source.getColumnIndex(MonitorHelper.COLUMN_REMOTE_IP);
                    while (source.moveToNext()) {
                        // A row that fails to read is skipped instead of ending the whole query.
                        try {
                            List<Object> values = new ArrayList<>();
                            values.add(source.getLong(indexId));
                            values.add(source.getLong(indexTs));
                            values.add(source.getString(indexUid));
                            values.add(source.getString(indexPath));
                            values.add(source.getString(indexCode));
                            values.add(source.getInt(indexCost));
                            values.add(source.getString(indexAppVersion));
                            values.add(source.getString(indexSdkVersion));
                            values.add(source.getInt(indexApnType));
                            values.add(source.getString(indexRemoteIp));
                            result.addRow(values);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Flog.e(MonitorHelper.TAG, e.getMessage());
        } finally {
            if (source != null) {
                source.close();
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        if (uri == null) {
            return result;
        }
        if (mURIMatcher.match(uri) != INT_MONITOR_LOG) {
            return result;
        }
        try {
            // Returns the number of rows changed, or 0 on error.
            result = db.getWritableDatabase().update("tb_cost", values, selection, selectionArgs);
        } catch (Throwable e) {
            Flog.e(MonitorHelper.TAG, e.getMessage());
        }
        return result;
    }
}
