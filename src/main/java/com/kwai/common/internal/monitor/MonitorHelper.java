/*
 * Records monitoring rows (path, cost, error code, versions, network type) in a local table and
 * uploads them in batches from one background HandlerThread. Callers use insert and report, which
 * post messages to the UploadTask. Its handler stores rows through ReportDBHelper, which goes
 * through MonitorProvider when that works and otherwise writes a ReportDB directly. An upload
 * reads one page of rows, remembers the page's last call_id in tempId and posts the page; an
 * accepted reply deletes rows up to that id and sends the next page. init must run first because
 * every handler step uses the static db, and an idle thread quits itself after a minute and is
 * recreated on the next call.
 */
package com.kwai.common.internal.monitor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one store and at most one live upload thread serve the whole process.
 */
public final class MonitorHelper
{
    public static final boolean DEBUG     = false;
    
    public static final boolean HTTP      = false;

    public static final String TAG = "monitor";

    public static final String COLUMN_TIME_STAMP = "clientTimestamp";
    
    public static final String COLUMN_PATH       = "cmd";
    
    public static final String COLUMN_UID        = "uid";
    
    public static final String COLUMN_COST       = "cost";
    
    public static final String COLUMN_CODE       = "errorCode";
    
    public static final String COLUMN_APP_VERSION = "appVersion";
    
    public static final String COLUMN_SDK_VERSION = "kwaiGameSDKVersion";
    
    public static final String COLUMN_APN_TYPE = "apnType";
    
    public static final String COLUMN_REMOTE_IP = "remoteip";
    
    public static final String COLUMN_CALL_ID = "call_id";
    
    /**
     * Idle time before a RELEASE lets the upload thread quit: 60 * 1000 = 60000 ms.
     */
    private static final int DELAY_MILLIS = 60 * 1000;
    
    /**
     * Delay of the first upload after a thread starts in the main process: 5 * 60 * 1000 = 300000
     * ms.
     */
    private static final int REPORT_INTERVAL = 5 * 60 * 1000;
    
    /**
     * Page size passed to getReportData; because the size check there runs before each add, a page
     * can hold up to 51 rows.
     */
    static final int REPORT_COUNT = 50;
    
    /**
     * Set by init; every handler step that touches storage dereferences it, so init must run
     * before any message is handled.
     */
    private static ReportDBHelper db;
    
    /**
     * The RELEASE step sets this to null after quitting the thread, and insert and report create a
     * fresh thread when they find it null.
     */
    private static UploadTask uploadTask = new UploadTask();
    
    /**
     * Serializes creating, posting to and quitting the upload thread, so nothing is posted to a
     * thread that the RELEASE step is tearing down.
     */
    private static final Object lock = new Object();
    
    /**
     * Routes each storage call either through the content provider or, when the constructor's
     * probe failed, straight to its own ReportDB; the direct path runs only in the main process,
     * and other processes then get 0 or an empty list.
     */
    public static class ReportDBHelper {
        
        /**
         * Captured at construction; null afterwards marks direct-database mode.
         */
        private ContentResolver mResolver = GlobalData.getContext().getContentResolver();
        
        private ReportDB db;
        
        /**
         * Probes the provider with a delete of call_id <= -1; if that throws, the helper switches
         * to its own ReportDB for the rest of its life.
         */
        ReportDBHelper() {
            try {
                delete(-1);
            } catch (Exception e) {
                e.printStackTrace();
                mResolver = null;
                db = new ReportDB(GlobalData.getContext());
            }
        }
        
        int delete(long maxId) {
            if (mResolver != null) {
                Uri uri = MonitorProvider.getContentUri();
                // getContentUri stays null in a process where MonitorProvider has not been
                // attached, so nothing is deleted there.
                if (uri == null) {
                    return 0;
                }
                // Removes every row whose call_id is less than or equal to maxId; for example,
                // maxId 120 deletes ids 1 to 120 and keeps 121 onward.
                return mResolver.delete(uri, COLUMN_CALL_ID + "<? or "+ COLUMN_CALL_ID + " =?",
                        new String[] {maxId+"", maxId+""});
            } else if (db != null && AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                try {
                    return db.delete(maxId);
                } catch (Throwable e) {
                    Flog.e(TAG, e.getMessage());
                }
            }
            return 0;
        }
        
        List<ContentValues> getReportData(int pageSize, long startId) {
            // In direct mode outside the main process mResolver is null, so the query below throws
            // and the catch leaves the list empty.
            if (mResolver == null && AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                return db.getReportData(pageSize, startId);
            }
            
            List<ContentValues> list = new ArrayList<ContentValues>();
            Cursor cursorLast = null;
            try {
                // Rows with call_id above startId, oldest timestamp first; this projection order
                // must match the fixed order MonitorProvider.query uses to fill its MatrixCursor.
                cursorLast = mResolver.query(
                        MonitorProvider.getContentUri(),
                        new String[] {
                                COLUMN_CALL_ID, COLUMN_TIME_STAMP, COLUMN_UID, COLUMN_PATH,
                                COLUMN_CODE, COLUMN_COST, COLUMN_APP_VERSION,
                                COLUMN_SDK_VERSION, COLUMN_APN_TYPE, COLUMN_REMOTE_IP
                        },
                        COLUMN_CALL_ID + ">?",
                        new String[] {
                                startId+""
                        },
                        COLUMN_TIME_STAMP + " asc");
                if (cursorLast != null && cursorLast.getCount() > 0) {
                    int indexId = cursorLast.getColumnIndex(COLUMN_CALL_ID);
                    int indexTs = cursorLast.getColumnIndex(COLUMN_TIME_STAMP);
                    int indexUid = cursorLast.getColumnIndex(COLUMN_UID);
                    int indexPath = cursorLast.getColumnIndex(COLUMN_PATH);
                    int indexCode = cursorLast.getColumnIndex(COLUMN_CODE);
                    int indexCost = cursorLast.getColumnIndex(COLUMN_COST);
                    int indexAppVersion = cursorLast.getColumnIndex(COLUMN_APP_VERSION);
                    int indexSdkVersion = cursorLast.getColumnIndex(COLUMN_SDK_VERSION);
                    int indexApnType = cursorLast.getColumnIndex(COLUMN_APN_TYPE);
                    int indexRemoteIp = cursorLast.getColumnIndex(COLUMN_REMOTE_IP);
                    while (cursorLast.moveToNext())
                    {
                        // Checked before adding, so the list stops at pageSize + 1 entries; with
                        // REPORT_COUNT 50 a page holds at most 51 rows.
                        if (list.size() > pageSize) {
                            break;
                        }
                        
                        ContentValues cValues = new ContentValues();
                        cValues.put(COLUMN_CALL_ID, cursorLast.getLong(indexId));
                        cValues.put(COLUMN_TIME_STAMP, cursorLast.getLong(indexTs));
                        cValues.put(COLUMN_UID, cursorLast.getString(indexUid));
                        cValues.put(COLUMN_PATH, cursorLast.getString(indexPath));
                        cValues.put(COLUMN_CODE, cursorLast.getString(indexCode));
                        cValues.put(COLUMN_COST, cursorLast.getInt(indexCost));
                        cValues.put(COLUMN_APP_VERSION, cursorLast.getString(indexAppVersion));
                        cValues.put(COLUMN_SDK_VERSION, cursorLast.getString(indexSdkVersion));
                        cValues.put(COLUMN_APN_TYPE, cursorLast.getInt(indexApnType));
                        cValues.put(COLUMN_REMOTE_IP, cursorLast.getString(indexRemoteIp));
                        
                        list.add(cValues);
                    }
                }
            } catch (Throwable e) {
                // Any failure, including one partway through the cursor, returns the rows
                // collected so far.
                e.printStackTrace();
            } finally {
                if (null != cursorLast) {
                    cursorLast.close();
                }
            }
            
            return list;
        }
        
        long insert(ContentValues values) {
            if (mResolver != null) {
                // parseId reads the id from the last path segment of the returned Uri; a null Uri
                // from a failed provider insert makes it throw, and insertImpl catches that.
                return ContentUris.parseId(mResolver.insert(MonitorProvider.getContentUri(),
                        values));
            } else if (db != null && AllInSdkUtil.isMainProcess(GlobalData.getContext())){
                try {
                    return db.insert(values);
                } catch (Throwable e) {
                    Flog.e(TAG, e.getMessage());
                }
            }
            // 0 tells insertImpl the store failed, which makes it retry once.
            return 0;
            
        }
        
        int update(long id, ContentValues values) {
            if (mResolver != null) {
                // Updates the single row with this call_id and returns the number of rows changed.
                return mResolver.update(MonitorProvider.getContentUri(), values,
                        COLUMN_CALL_ID + " =?", new String[] {id+""});
            } else if (db != null && AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                try {
                    return db.update(id, values);
                } catch (Throwable e) {
                    Flog.e(TAG, e.getMessage());
                }
            }
            return 0;
        }
    }
    
    /**
     * Errors are logged and swallowed, so deleteImpl still goes on to send the next page.
     */
    private static void delete(long maxId) {
        try {
            db.delete(maxId);
        } catch (Throwable e) {
            Flog.e(TAG, e.getMessage());
        }
    }
    
    private static List<ContentValues> getReportData(int pageSize, long startId) {
        return db.getReportData(pageSize, startId);
    }
    
    /**
     * Replaces the store on every call and starts the shared thread if it is not running yet.
     */
    public static void init(Context context) {
        db = new ReportDBHelper();
        if (null == uploadTask) {
            uploadTask = new UploadTask();
        }
        if (!uploadTask.isAlive()) {
            uploadTask.start();
        }
    }
    
    /**
     * A HandlerThread whose Handler runs every storage and upload step in order on one thread;
     * HTTP callbacks arrive on other threads and act only by posting messages here.
     */
    public static class UploadTask extends HandlerThread implements Handler.Callback{
        
        UploadTask() {
            super("monitor_upload");
        }
        
        private Handler mHandler;

        /**
         * The handler, made on first use: getLooper() waits for the thread, so a call made right
         * after start() no longer finds it missing.
         */
        private synchronized Handler handler() {
            // Synchronized so that the thread itself, through onLooperPrepared, and callers on
            // other threads end up sharing one Handler.
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
            return mHandler;
        }

        /**
         * True from the start of an upload until a reply is rejected, the store is empty or
         * deleteImpl finds nothing more; it blocks a second parallel UPLOAD and keeps RELEASE from
         * quitting meanwhile.
         */
        private volatile boolean isUpload = Boolean.FALSE;

        /**
         * call_id of the last row in the batch now in flight; written by report on the upload
         * thread and read by delete on the HTTP callback thread, hence volatile.
         */
        private volatile long tempId;

        /**
         * Message codes; RELEASE asks the thread to quit once it is idle.
         */
        private static final int RELEASE = -1;

        private static final int UPLOAD  = 1;

        private static final int DELETE  = 2;

        private static final int INSERT  = 3;

        void upload() {
            Message msg = handler().obtainMessage(UPLOAD);
            handler().sendMessage(msg);
        }

        void uploadDelay(int delayMillis) {
            Message msg = handler().obtainMessage(UPLOAD);
            handler().sendMessageDelayed(msg, delayMillis);
        }

        /**
         * Captures tempId now, so the DELETE removes exactly the batch that was sent, even if
         * report runs again before the message is handled.
         */
        void delete() {
            Message msg = handler().obtainMessage(DELETE);
            msg.obj = tempId;
            handler().sendMessage(msg);
        }

        /**
         * Called after a failed or rejected upload: the rows stay stored, the guard is cleared so
         * a later UPLOAD can resend them, and the quit countdown restarts at 60 s.
         */
        void cancel() {
            isUpload = Boolean.FALSE;
            handler().removeMessages(RELEASE);
            handler().sendEmptyMessageDelayed(RELEASE, DELAY_MILLIS);
        }

        void insert(ContentValues value) {
            // Drops any pending quit; no new RELEASE is scheduled here, so the thread stays until
            // an upload round ends through cancel or deleteImpl.
            handler().removeMessages(RELEASE);
            Message msg = handler().obtainMessage(INSERT);
            msg.obj = value;
            handler().sendMessage(msg);
        }

        private static void updateImpl(long id, ContentValues values) {
            try{
                db.update(id, values);
            } catch (Throwable e) {
                Flog.e(TAG, e.getMessage());
            }
        }

        /**
         * Runs after the server accepted a batch: deletes it, sends the next page at once, and
         * starts the quit countdown only when no rows are left, while isUpload stays true as long
         * as pages keep going out.
         */
        private void deleteImpl(long maxId) {
            MonitorHelper.delete(maxId);
            int count = report();
            if (count <= 0) {
                isUpload = Boolean.FALSE;
                handler().removeMessages(RELEASE);
                handler().sendEmptyMessageDelayed(RELEASE, DELAY_MILLIS);
            }
        }

        private static void insertImpl(ContentValues values) {
            // Each row is stamped with the app version, SDK version and network subtype when it is
            // stored, not when it is uploaded.
            values.put(COLUMN_APP_VERSION, DataUtil.getAppVersionName());
            values.put(COLUMN_SDK_VERSION, DataUtil.getSDKVersion());
            values.put(COLUMN_APN_TYPE, NetworkUtil.getActiveNetworkSubType(GlobalData.getContext()));
            // If the first store returns 0 or throws, it is retried once; only a retry that throws
            // sends the row on its own by HTTP, and a retry that returns 0 ends with nothing
            // further done.
            long id = 0;
            try {
                id=db.insert(values);
            } catch (Throwable e) {
                Flog.e(TAG, e.getMessage());
            }
            
            long call_id = values.getAsLong(COLUMN_CALL_ID);
            if (id == 0)//DB存储失败,进行上报操作
            {
                try {
                    id = db.insert(values);
                } catch (Throwable e) {
                    Flog.e(TAG, e.getMessage());
                    id = -1;
                }
                if (id == -1) {
                    reportHttpCost(values);
                }
            }
        }

        private void uploadImpl() {
            // Ignores an UPLOAD while a batch is in flight; that round picks up newer rows through
            // deleteImpl.
            if (isUpload) {
                return;
            }
            isUpload = Boolean.TRUE;
            report();
        }

        /**
         * Turns one page into JSON objects without call_id, records the page's last call_id in
         * tempId and posts the page; returns the row count, or 0 when the store is empty. For
         * example, rows with ids 7, 8 and 9 give tempId 9, so an accepted reply deletes every id
         * up to 9.
         */
        private int report() {
            List<ContentValues> list = getReportData(REPORT_COUNT, 0);
            if (list.size() <= 0) {
                isUpload = Boolean.FALSE;
                return 0;
            }
            List<JSONObject> datas = new ArrayList<>();
            JSONObject object;
            for (ContentValues contentValues : list) {
                object = new JSONObject();
                for (String key : contentValues.keySet()) {
                    try {
                        if (!COLUMN_CALL_ID.equals(key)) {
                            object.put(key, contentValues.get(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                datas.add(object);
            }
            // The last row in clientTimestamp order, since getReportData sorts ascending by
            // timestamp.
            tempId = list.get(list.size() - 1).getAsLong(COLUMN_CALL_ID);
            reportHttpCost(datas);
            return list.size();
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD: {
                    uploadImpl();
                    break;
                }
                case DELETE: {
                    // obj was boxed as a Long in delete().
                    deleteImpl((long) (msg.obj));
                    break;
                }
                case INSERT: {
                    insertImpl((ContentValues)msg.obj);
                    break;
                }
                case RELEASE: {
                    // Holding lock keeps insert and report from posting to this thread while it
                    // quits; afterwards they see uploadTask null and start a new one.
                    synchronized (lock) {
                        if (uploadTask != null) {
                            // Still busy: an upload in flight or queued work postpones the quit by
                            // another 60 s.
                            if (isUpload || (mHandler!= null && (mHandler.hasMessages(UPLOAD) || mHandler.hasMessages(INSERT) || mHandler.hasMessages(DELETE) ))) {
                                handler().removeMessages(RELEASE);
                                handler().sendEmptyMessageDelayed(RELEASE, DELAY_MILLIS);
                                break;
                            }
                            // quitSafely, from API 18, lets messages already due run first; quit
                            // drops every pending message.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                uploadTask.quitSafely();
                            } else {
                                uploadTask.quit();
                            }
                            // The next insert or report builds a new thread, whose
                            // onLooperPrepared posts its message.
                            uploadTask = null;
                        }
                    }
                    break;
                }
            }
            return true;
        }

        /**
         * Runs on the new thread before any message is handled; the Handler is created here so
         * later posts do not wait in getLooper, and the main process also queues one upload 300000
         * ms later.
         */
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            handler();
            if (AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                uploadDelay(REPORT_INTERVAL);
            }
        }
    }
    
    /**
     * Shared request body built once by initDefault; each send overwrites its gid and monitorInfos
     * fields, while the device fields stay.
     */
    private static JSONObject json ;

    /**
     * Fills the device fields model, deviceId, oaid and clientType, and runs lazily before the
     * first send.
     */
    private static void initDefault() {
        json = new JSONObject();
        try {
            Flog.encode(DataUtil.getDeviceId() + " " + DataUtil.getKanasId() + " " + DataUtil.getOaId());
            json.put("model", DataUtil.getDeviceModel());
            json.put("deviceId", DataUtil.getDeviceId());
            json.put("oaid", DataUtil.getOaId());
            json.put("clientType", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a row to the upload thread, creating and starting a thread if the last one was
     * released; a new thread posts the row from onLooperPrepared, after its Handler exists,
     * because start() returns before the looper is ready.
     */
    public static void insert(final ContentValues contentValues) {
        synchronized (lock) {
            if (uploadTask == null) {
                uploadTask = new UploadTask() {
                    @Override
                    protected void onLooperPrepared() {
                        super.onLooperPrepared();
                        uploadTask.insert(contentValues);
                    }
                };
                uploadTask.start();
            } else {
                uploadTask.insert(contentValues);
            }
        }
    }

    /**
     * Same pattern as insert, but posts an UPLOAD; a fresh thread in the main process also gets
     * the five-minute upload from the base onLooperPrepared.
     */
    public static void report() {
        synchronized (lock) {
            if (uploadTask == null) {
                uploadTask = new UploadTask() {
                    @Override
                    protected void onLooperPrepared() {
                        super.onLooperPrepared();
                        uploadTask.upload();
                    }
                };
                uploadTask.start();
            } else {
                uploadTask.upload();
            }
        }
    }
    
    /**
     * Wraps one row, minus call_id, into a one-element batch for the list overload; JSONObject.put
     * removes a key whose value is null, so null columns are left out.
     */
    private static void reportHttpCost(ContentValues values) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        for (String key : values.keySet()) {
            try {
                if (!COLUMN_CALL_ID.equals(key)) {
                    jsonObject.put(key, values.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        list.add(jsonObject);
        reportHttpCost(list);
    }
    
    /**
     * Read under lock because the RELEASE step may null uploadTask on the upload thread while an
     * HTTP callback runs elsewhere.
     */
    private static UploadTask currentTask() {
        synchronized (lock) {
            return uploadTask;
        }
    }

    /**
     * Adds the app id, the game id as uid (replacing any uid from the row), the system version and
     * the channel to each object, then posts the shared body asynchronously; an empty list sends
     * nothing.
     */
    private static void reportHttpCost(List<JSONObject> data)
    {
        if (data.size() <= 0) {
            return;
        }
        
        if (json == null) {
            initDefault();
        }

        JSONArray jsonArray = new JSONArray();
        for (JSONObject object : data) {
            try {
                object.put("gameAppId", GlobalData.getPropertieByKey("kwai_app_id", ""));
                object.put("uid", KwaiUserDispatcher.getInstance().getGameId());
                object.put("systemVersion", DataUtil.getSystemVersion());
                object.put("packageChannel", CommonConfig.getInstance().getChannel());
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // gid is set only when known; otherwise an earlier value stays in the shared body.
            if (!TextUtils.isEmpty(DataUtil.getGlobalId())){
                json.put("gid", DataUtil.getGlobalId());
            }
            json.put("monitorInfos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), json.toString());

        Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
        builder.post(body);
        builder.url(KwaiGameConstant.getMonitorUrl());

        Call call = OkHttpManager.getOkHttpClient(null).newCall(builder.build());
        // Callbacks run off the upload thread and act only by posting to the current task; if that
        // thread has been released they do nothing, and the rows wait for the next upload.
        call.enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UploadTask task = currentTask();
                if (task != null) {
                    task.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                UploadTask task = currentTask();
                if (task == null) {
                    return;
                }
                if (response != null && response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            String str = response.body().string();
                            if (!TextUtils.isEmpty(str)) {
                                JSONObject object = new JSONObject(str);
                                // status 0 means accepted: the batch is deleted and the next page
                                // is sent, without a cancel.
                                int status = object.optInt("status",-1);
                                if (0 == status) {
                                    task.delete();
                                    return;
                                } else {
                                    // Otherwise a result of 99999 also deletes the batch, and the
                                    // code then falls through to cancel, which clears isUpload and
                                    // restarts the quit countdown.
                                    int result = object.optInt("result",-1);
                                    if (result == 99999){
                                        task.delete();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any other reply, a non-2xx code or an unparseable body keeps the rows and ends
                // this upload round.
                task.cancel();
            }
        }));
    }
}
