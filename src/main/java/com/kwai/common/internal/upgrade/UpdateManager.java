/*
 * Drives in-app APK upgrades. checkUpdate and checkUpdateWithTimeOut fetch the latest version
 * record from the server, falling back to the copy kept in shared preferences; they store it in
 * the shared info field and save it again as JSON. checkNeedUpdate then runs on the UI thread and
 * acts only while no user is logged in: hasUpdate decides whether a newer version exists and
 * requests storage permission, and startUpdate either reports an already downloaded file with a
 * matching MD5 or asks the listener to download. The listener drives the rest:
 * gotoDownloadByDownloder fetches the APK, installApp checks its checksum, and gotoInstallApk
 * opens the system installer.
 */
package com.kwai.common.internal.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.file.FileProvider;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.net.KwaiNetwork;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 用于控制安卓APK升级
 */
public final class UpdateManager {
    private static final String TAG = "AllInUpdateManager";
    /**
     * Shared-preferences key under which the last version record is stored as a JSON string.
     */
    private static final String PREF_KEY_UPDATE_VERSION = "PREF_KEY_UPDATE_VERSION";

    /**
     * Lazily created singleton; the constructor registers a lifecycle listener, so only one
     * instance should ever exist.
     */
    private static UpdateManager sInstance;
    /**
     * Latest known version record. It is assigned by the check methods, sometimes from a
     * background thread, and read by the UI-thread runnables below.
     */
    private VersionInfo info;
    /**
     * Set by either cancel method and never reset, so for the rest of the process only forced
     * upgrades prompt again.
     */
    private boolean userManualCancelUpgrade;
    /**
     * Default listener until setAllinApkUpgradeListener replaces it; the permission handler
     * compares class names to tell whether a custom one was set.
     */
    private AllInApkUpgradeListener allinApkUpgradeListener = new DefaultApkUpgradeListener();
    /**
     * Caller's continuation saved by startUpdate; the cancel methods run it so a non-forced
     * upgrade can be declined and the caller's flow resumes.
     */
    private Runnable doNextCallback;
    /**
     * True only while a storage permission request issued by hasUpdate awaits its result.
     */
    private boolean isBlockByStoragePermission = false;

    /**
     * getInstance
     *
     * @return UpdateManager
     */
    public static UpdateManager getInstance() {
        if (null == sInstance) {
            synchronized (UpdateManager.class) {
                if (null == sInstance) {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers once for permission results so a check blocked on storage permission can continue
     * after the user answers.
     */
    private UpdateManager() {
        KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                // Clearing the flag first means a later result with the same request code, not
                // triggered by hasUpdate, is ignored.
                if (info != null && isBlockByStoragePermission && requestCode == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()) {
                    isBlockByStoragePermission = false;
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //重新执行
                        if (!DefaultApkUpgradeListener.class.getName().equals(allinApkUpgradeListener.getClass().getName())) {
                            checkNeedUpdate(null);
                        }
                    } else {
                        // Denial, or an empty grant array, is reported with the current version
                        // record.
                        allinApkUpgradeListener.onForceUpgradeFailNoStorePermission(info);
                    }
                }
            }
        });
    }

    /**
     * Blocks on a GET request. It returns a new record only when the response parses and result is
     * 1; every other outcome returns the current info unchanged, so the caller keeps the previous
     * record.
     */
    private VersionInfo getVersionInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", CommonConfigManager.getAppId());
        final String retStr = KwaiNetwork.get(KwaiGameConstant.getAppVersionUrl(),
                params, KwaiNetwork.getDefaultHeaders());
        if (null == retStr) {
            KwaiSDKlog.e(TAG, "\u83b7\u53d6\u5f3a\u66f4\u4fe1\u606f\u5931\u8d25");
        }
        if (!TextUtils.isEmpty(retStr)) {
            try {
                JSONObject object = new JSONObject(retStr);
                int result = object.optInt("result");
                if (1 == result) {
                    VersionInfo newVersion = new VersionInfo();
                    String packageName = object.optString("package");
                    // A record for another package returns the old info. An empty package name is
                    // accepted as the current app.
                    if (!TextUtils.isEmpty(packageName) && !packageName.equals(DataUtil.getPackageName())) {
                        //在非当前应用不更新
                        return info;
                    }
                    int versionCode = object.optInt("latest_version_code");
                    String versionName = object.optString("latest_version_name");
                    String description = object.optString("description");
                    boolean isForce = object.optBoolean("force_update");
                    String downUrl = object.optString("download_url");
                    long size = object.optLong("file_size");
                    String md5 = object.optString("checksum");
                    newVersion.setPackageName(packageName);
                    newVersion.setVersion(versionCode);
                    newVersion.setVersionName(versionName);
                    newVersion.setDescription(description);
                    newVersion.setForce(isForce);
                    newVersion.setUrl(downUrl);
                    newVersion.setSize(size);
                    newVersion.setMd5(md5);

                    //检查是否已经有下载好的文件
                    if (info != null && info.getVersion() == newVersion.getVersion() && info.isForce() == newVersion.isForce()
                            && !TextUtils.isEmpty(info.getMd5()) && !TextUtils.isEmpty(info.getDownloadFilePath())) {
                        //赋值给新的对象
                        newVersion.setMd5(info.getMd5());
                        // Keeps the known download path and MD5 when version and force flag are
                        // unchanged, so startUpdate can reuse the file. Example: stored 120/forced
                        // with a path, server 120/forced keeps the path; server 121 drops it.
                        newVersion.setDownloadFilePath(info.getDownloadFilePath());
                    }
                    return newVersion;
                }
            } catch (Exception e) {
                KwaiSDKlog.e(TAG, "\u62c9\u53d6\u5347\u7ea7\u6570\u636e\u9519\u8bef:" + e.getMessage() + "  " + retStr);
            }
        }
        // Reached on a null or empty response, a result other than 1, or a parse error.
        return info;
    }

    /**
     * Returns null when nothing is stored or the stored JSON fails to parse.
     */
    private VersionInfo getInfoFromPF() {
        String value = DataUtil.getSPValue(PREF_KEY_UPDATE_VERSION);
        if (null == value) {
            return null;
        }
        VersionInfo versionInfo = null;
        try {
            JSONObject object = new JSONObject(value);
            versionInfo = new VersionInfo(object);
        } catch (Exception e) {
            KwaiSDKlog.e(TAG, e.getMessage());
        }
        return versionInfo;
    }

    /**
     * A null record or a failed serialization is skipped silently; otherwise the previous stored
     * value is overwritten.
     */
    private void saveVersionInfo(VersionInfo info) {
        if (null == info) {
            return;
        }
        JSONObject jsonObject = info.toJSONObject();
        if (null == jsonObject) {
            return;
        }
        final String result = jsonObject.toString();
        DataUtil.saveSPValue(PREF_KEY_UPDATE_VERSION, result);
    }

    /**
     * True only when the record's version code exceeds the installed one. Example: installed 100,
     * record 101 gives true; record 100 gives false. As a side effect it sets
     * isBlockByStoragePermission.
     */
    private boolean hasUpdate(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            KwaiSDKlog.w(TAG, "activity is finish so cancel update");
            return false;
        }
        final int appVersionCode = DataUtil.getAppVersionCode();
        KwaiSDKlog.w(TAG, "now versionIs :" + appVersionCode + " newVersion:" + (info == null ? " no data" : info.getVersion()));
        if (info != null && info.getVersion() > appVersionCode) {
            // Runtime permissions exist from API 23; below that, the storage permission is granted
            // at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    // The request is asynchronous and the method still returns true, so
                    // startUpdate proceeds while the flag lets the constructor's handler react to
                    // the answer.
                    PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE);
                    KwaiSDKlog.w(TAG, "no storage permission is finish so request");
                    isBlockByStoragePermission = true;
                } else {
                    isBlockByStoragePermission = false;
                }
            } else {
                isBlockByStoragePermission = false;
            }
            return true;
        } else if (info != null && !TextUtils.isEmpty(info.getDownloadFilePath())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (new File(info.getDownloadFilePath()).exists()) {
                    new File(info.getDownloadFilePath()).delete();
                    KwaiSDKlog.w(TAG, "app is new ,so delete apk file");
                }
            }
        }
        // Every false path clears the flag, so a stale request is not acted on.
        isBlockByStoragePermission = false;
        return false;
    }

    /**
     * Stores callback only when non-null, so an earlier continuation survives a retry that passes
     * null.
     */
    private void startUpdate(Activity activity, Runnable callback) {
        final int appVersionCode = DataUtil.getAppVersionCode();
        if (info == null || info.getVersion() <= appVersionCode) {
            return;
        }
        KwaiSDKlog.w(TAG, "startUpdate");
        if (callback != null) {
            this.doNextCallback = callback;
        }
        // Reuse requires a path, an MD5 and an existing file. A matching digest reports completion
        // and skips the download; a mismatch deletes the file, and hashing errors are logged; both
        // then fall through to request a download.
        if (!TextUtils.isEmpty(info.getDownloadFilePath()) && !TextUtils.isEmpty(info.getMd5()) && new File(info.getDownloadFilePath()).exists()) {
            try {
                String filepath = MD5Utils.toHexString(MD5Utils.getFileMD5Digest(new File(info.getDownloadFilePath())));
                //检查MD5是否相等
                if (info.getMd5().equals(filepath)) {
                    //已经下载成功
                    allinApkUpgradeListener.onApkDownloadComplete(info);
                    return;
                } else {
                    //文件损坏，游戏重新下载并删除文件
                    new File(info.getDownloadFilePath()).delete();
                }
            } catch (Exception e) {
                KwaiSDKlog.e(TAG, e.getMessage());
            }
        }
        // The listener decides when to call gotoDownloadByDownloder.
        allinApkUpgradeListener.onApkNeedDownload(info);
    }

    /**
     * True when there is no record, the upgrade is forced, or the user has not cancelled.
     */
    private boolean needShowUpgradeDialog() {
        return info == null || info.force || !userManualCancelUpgrade;
    }

    /**
     * 检查是否需要执行更新
     */
    public void checkNeedUpdate(final Runnable callback) {
        //在主线程执行
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Every early exit runs the callback on the UI thread, so the caller's flow always
                // continues.
                if (null == KwaiGameSDK.getMainActivity()) {
                    if (null != callback) {
                        callback.run();
                    }
                    return;
                }
                // Upgrades are only offered before login, while the status is NONE_LOGIN.
                if (KwaiUserDispatcher.getInstance().getLoginStatusType() != LoginStatusType.NONE_LOGIN) {
                    if (null != callback) {
                        callback.run();
                    }
                    //当已经拉取过用户数据，则直接返回
                    return;
                }
                if (!needShowUpgradeDialog()) {
                    if (null != callback) {
                        callback.run();
                    }
                    return;
                }
                // When an update exists, the callback is not run here. It goes to startUpdate and
                // later runs only from a cancel method for a non-forced upgrade.
                if (UpdateManager.getInstance().hasUpdate(KwaiGameSDK.getMainActivity())) {
                    UpdateManager.getInstance().startUpdate(KwaiGameSDK.getMainActivity(), callback);
                } else if (null != callback) {
                    callback.run();
                }
            }
        });
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // The preference copy is loaded first so getVersionInfo can fall back to it and carry over
        // its download path if the network fetch fails.
        info = getInfoFromPF();
        info = getVersionInfo();
        if (null != info) {
            saveVersionInfo(info);
        }
        // The listener hears that no upgrade is needed when there is no record or it is not newer;
        // checkNeedUpdate still runs and then returns early.
        if (allinApkUpgradeListener != null && (info == null || info.getVersion() <= DataUtil.getAppVersionCode())) {
            allinApkUpgradeListener.onWithoutForceUpgrade();
        }
        checkNeedUpdate(null);//检查是否要执行升级
    }

    /**
     * 检查更新，安卓强更（在该接口中请求更新信息，主线程3s超时判断是否还在执行更新）
     */
    public void checkUpdateWithTimeOut(Runnable callback) {
        // 是否已执行callback
        final AtomicBoolean isRunnableInvoke = new AtomicBoolean(false);

        // 开启线程，检查是否需要强更
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because getVersionInfo blocks on the network.
                info = getVersionInfo();
                if (null != info) {
                    saveVersionInfo(info);
                }

                Flog.d(TAG, "checkUpdateWithTimeOut: load info task invoke: " + isRunnableInvoke.get());
                // Whichever of this task and the 3-second timer reaches the flag first takes over
                // the callback; the other skips it.
                if (!isRunnableInvoke.get()) {
                    isRunnableInvoke.set(true);

                    if (info != null) {
                        Flog.d(TAG, "checkUpdateWithTimeOut: isForce: " + info.isForce());
                    }
                    // Only forced upgrades go through checkNeedUpdate. Otherwise the caller
                    // resumes on the UI thread. If the timer won, a forced record is still saved
                    // but not acted on here.
                    if (info != null && info.isForce()) {
                        checkNeedUpdate(callback);
                    } else {
                        ThreadUtil.executeUI(callback);
                    }
                }
            }
        });

        // 主线程执行强更超时判断
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                Flog.d(TAG, "checkUpdateWithTimeOut: time out...... task invoke: " + isRunnableInvoke.get());
                // Runs the callback directly when the fetch has not finished within 3000 ms.
                if (!isRunnableInvoke.get()) {
                    isRunnableInvoke.set(true);
                    callback.run();
                }
            }
        }, 3 * 1000L);
    }


    /**
     * 取消下载
     */
    public void cancelDownloadApk() {
        // For a non-forced upgrade, cancelling resumes the caller; for a forced one, the
        // continuation is withheld.
        if (info != null && !info.isForce()) {
            if (null != doNextCallback) {
                doNextCallback.run();
            }
        }
        //取消下载APK
        FileDownloader.getImpl().pauseAll();
        // needShowUpgradeDialog reads this to suppress later non-forced prompts.
        userManualCancelUpgrade = true;
    }

    /**
     * 取消安装
     */
    public void cancelInstallApk() {
        // Same resume rule as cancelDownloadApk, without touching downloads.
        if (info != null && !info.isForce()) {
            if (null != doNextCallback) {
                doNextCallback.run();
            }
        }
        userManualCancelUpgrade = true;
    }

    /**
     * 获取apk存储路径
     *
     * @return apk路径
     */
    public String getApkDownloadPath() {
        // No record yields an empty path, which installApp treats as a missing file.
        if (null == info) {
            return "";
        }
        // Example: package com.example.game, version 120, name 1.2.0 gives
        // com.example.game_120_1.2.0.apk in the internal files directory.
        final String APK_FILE_MAME = KwaiGameSDK.getApplicationContext().getPackageName() + "_" + info.getVersion() + "_" + info.getVersionName() + ".apk";
        File file = new File(KwaiGameSDK.getApplicationContext().getFilesDir(), APK_FILE_MAME);
        return file.getAbsolutePath();
    }

    /**
     * 通过downloader进行下载apk
     */
    public void gotoDownloadByDownloder(Activity activity) {
        // Downloads info's URL to getApkDownloadPath and forwards library callbacks to the
        // listener. The checksum is not checked here but in installApp.
        KwaiSDKlog.v(TAG, " gotoDownloadByDownloder ");
        //启动downloader进行下载
        FileDownloader.getImpl().create(info.getUrl()).setPath(getApkDownloadPath())
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        KwaiSDKlog.v(TAG, " pending");
                        if (allinApkUpgradeListener != null) {
                            allinApkUpgradeListener.onDownloadWaiting();
                        }
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Falls back to the record's size when the server gives no length.
                        // Example: total -1, size 50,000,000, received 25,000,000 gives 50. Long
                        // arithmetic keeps soFarBytes*100 from overflowing.
                        if (totalBytes <= 0 && info.getSize() > 0) {
                            totalBytes = info.getSize();
                        }
                        int percent = totalBytes > 0 ? (int) (soFarBytes * 100 / totalBytes) : 0;
                        if (allinApkUpgradeListener != null) {
                            allinApkUpgradeListener.onDownloadProgress(percent);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.v(TAG, "apk completed");
                        if (allinApkUpgradeListener != null) {
                            allinApkUpgradeListener.onApkDownloadComplete(info);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // A pause is reported the same way as pending.
                        Log.v(TAG, " paused");
                        if (allinApkUpgradeListener != null) {
                            allinApkUpgradeListener.onDownloadWaiting();
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.v(TAG, " error");
                        if (allinApkUpgradeListener != null) {
                            // Errors carry no detail to the listener.
                            allinApkUpgradeListener.onDownloadFaild();
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Installs only when the archive's package name equals the running app's; any other or
     * unreadable APK is deleted.
     */
    private void gotoInstallApk(Activity activity, File file) {
        String packageName = getApkPackageName(activity, file);

        if ((TextUtils.isEmpty(packageName) || !packageName.equals(activity.getPackageName()))) {
            Toast.makeText(activity, "install cancel ,apk illege", Toast.LENGTH_SHORT).show();
            //删除非法的APK
            if (file != null) {
                file.delete();
            }
            return;
        }
        KwaiSDKlog.v(TAG, " gotoInstallApk ");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String[] commandArr = {"chmod", "644", file.toString()};
            ProcessBuilder pb = new ProcessBuilder(commandArr);
            pb.start();
        } catch (IOException e) {
        }
        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 通过FileProvider创建一个content类型的Uri
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri contentUri = FileProvider.getUriForFile(activity.getApplication(), activity.getPackageName() + ".allin.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Before API 24 a plain file URI is accepted.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            //以新任务方式启动安装界面
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Returns an empty string for a missing file, no PackageManager, or an archive that cannot be
     * parsed, all of which gotoInstallApk rejects.
     */
    private static String getApkPackageName(Activity activity, File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            return "";
        }
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info != null) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            if (applicationInfo != null) {
                return applicationInfo.packageName;
            }
        }
        return "";
    }

    /**
     * 安装已下载的apk
     */
    public void installApp(final Activity activity) {
        //前往安装
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The path is recomputed from the current info, so info must still describe the
                // downloaded version.
                File file = new File(getApkDownloadPath());
                if (!file.exists()) {
                    Toast.makeText(activity, "install cancel , apk not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                String expectedMd5 = info.getMd5();
                String fileMd5 = null;
                try {
                    fileMd5 = MD5Utils.toHexString(MD5Utils.getFileMD5Digest(file));
                } catch (NoSuchAlgorithmException e) {
                    KwaiSDKlog.e(TAG, e.getMessage());
                } catch (IOException e) {
                    KwaiSDKlog.e(TAG, e.getMessage());
                }
                // Skipped when no expected MD5 is known; the comparison ignores case. A mismatch
                // deletes the file, forcing a new download.
                if (!TextUtils.isEmpty(expectedMd5) && !expectedMd5.equalsIgnoreCase(fileMd5)) {
                    Toast.makeText(activity, "install cancel ,apk checksum mismatch", Toast.LENGTH_SHORT).show();
                    file.delete();
                    return;
                }
                // Records the path and computed digest so a later startUpdate can reuse the file
                // instead of downloading it again.
                info.setDownloadFilePath(file.getAbsolutePath());
                if (fileMd5 != null) {
                    info.setMd5(fileMd5);
                }

                gotoInstallApk(activity, file);
            }
        });
        // Persists the updated record off the UI thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                saveVersionInfo(info);
            }
        });
    }

    /**
     * Null is ignored. A new listener is told at once when no upgrade is needed, so one registered
     * after a check still receives that notice.
     */
    public void setAllinApkUpgradeListener(AllInApkUpgradeListener allinApkUpgradeListener) {
        if (allinApkUpgradeListener == null) {
            return;
        }
        this.allinApkUpgradeListener = allinApkUpgradeListener;
        //判断是否要调用无需升级回调
        if (this.allinApkUpgradeListener != null && (info == null || info.getVersion() <= DataUtil.getAppVersionCode())) {
            this.allinApkUpgradeListener.onWithoutForceUpgrade();
        }
    }

}
