/*
 * Keeps one process-wide list of fallback reward-video ads and picks one to show. init runs two
 * loaders on a background thread. The first builds entries from the remote config in
 * ADConfigManagerV2, reuses video and icon files already saved under names derived from their
 * URLs, and starts FileDownloader tasks for any that are missing. The second reads ad folders from
 * assets, first the custom names from DefaultADConfigManager and then those listed in ads.json,
 * copies each folder to device storage once, and adds an entry pointing at the copied files.
 * Download listeners fill in paths later on the same list objects, so getRewardVideoInfo can
 * return a different entry as files arrive.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuaranteedVideoManager {

    private static final String TAG = "GuaranteedVideoManager";
    // 视频广告信息列表
    // 先加入服务器下发的广告，再加入本地（assets 中）的广告
    private List<RewardVideoInfo> mLocalRewardVideos = new ArrayList<>(2);

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GuaranteedVideoManager sInstance;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static GuaranteedVideoManager getInstance() {
        if (sInstance == null) {
            synchronized (GuaranteedVideoManager.class) {
                if (sInstance == null) {
                    sInstance = new GuaranteedVideoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private GuaranteedVideoManager() {
    }

    /**
     * 添加广告信息
     */
    private synchronized void addServerRewardVideoInfo(RewardVideoInfo info) {
        // Entries are appended in call order and never removed, so server entries from init
        // precede asset entries, and every selector scans from the front.
        mLocalRewardVideos.add(info);
    }

    /**
     * AsyncTask.execute runs the Runnable on AsyncTask's serial executor, keeping the two loaders
     * in sequence. Nothing clears the list, so a second init call appends a second copy of every
     * entry.
     */
    public void init(final Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs before the asset loader so that server ads come first in the list and win
                // ties during selection.
                getADVideoFromServer(context);
                copyLocalVideoAD(context);
            }
        });
    }

    /**
     * 复制本地广告视频
     */
    private void copyLocalVideoAD(Context context) {
        // 自定义配置的保底广告
        List<String> customADList = DefaultADConfigManager.getInstance().getCustomGuaranteedADConfig();
        // A null or empty custom list is skipped and loading moves on to ads.json.
        if (null != customADList && customADList.size() > 0) {
            for (String baseName : customADList) {
                if (!TextUtils.isEmpty(baseName)) {
                    try {
                        // Each asset folder describes one ad in its own adinfo.json; for example a
                        // name "demo" reads the asset "demo/adinfo.json".
                        String info = baseName + "/" + "adinfo.json";
                        String localADInfo = readLocalVideoADConfig(context, info);
                        // readLocalVideoADConfig returns "" when the asset is missing or
                        // unreadable, so such folders are skipped instead of being parsed.
                        if (TextUtils.isEmpty(localADInfo)) {
                            continue;
                        }
                        JSONObject object = new JSONObject(localADInfo);
                        copyVideosIfNeed(context, baseName, object);
                    } catch (Exception e) {
                        Log.e(TAG, "" + e.getMessage());
                    }
                }
            }
        }


        // ads.json is a JSON array of objects whose "name" gives a folder in assets. If the file
        // is absent the result is "" and asset loading ends here.
        String adList = readLocalVideoADConfig(context, "ads.json");
        if (TextUtils.isEmpty(adList)) {
            return;
        }
        try {
            JSONArray ads = new JSONArray(adList);
            parsePath(context, ads);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 拷贝视频和信息，先判断是否复制过，如果复制过则不再复制
     */
    private void copyVideosIfNeed(Context context, String baseName, JSONObject object) {
        if (null == object) {
            return;
        }
        // optString yields "" for any missing key, so absent fields become empty strings rather
        // than null.
        String id = object.optString("id");
        String name = object.optString("name");
        String packageName = object.optString("package");
        String desc = object.optString("desc");
        String icon = object.optString("icon");
        String video = object.optString("video");
        String apkUrl = object.optString("apkUrl");
        String appId = object.optString("appId");
        // Whether the folder exists is the only check for an earlier copy. A folder left by a
        // previous run is reused without looking at its contents.
        File f = FileUtils.getFile(context, baseName);
        // 如果未复制过则复制广告信息到手机中
        if (!f.exists()) {
            FileUtils.copyAssetDir(context, baseName);
        }
        // Icon and video paths are resolved inside the copied folder. No video URL is set here,
        // and getFirstHasUrlVideo requires one.
        RewardVideoInfo rewardVideoInfo = new RewardVideoInfo();
        rewardVideoInfo.setApkName(name);
        rewardVideoInfo.setApkPackageName(packageName);
        rewardVideoInfo.setApkDesc(desc);
        rewardVideoInfo.setApkDownloadUrl(apkUrl);
        rewardVideoInfo.setAppId(appId);
        File file = new File(f, icon);
        rewardVideoInfo.setApkIconPath(file.getAbsolutePath());
        f = new File(f, video);
        rewardVideoInfo.setVideoPath(f.getAbsolutePath());
        addServerRewardVideoInfo(rewardVideoInfo);
    }

    /**
     * 获取服务器下发的广告视频，如果不存在，则进行下载，如果存在，则直接赋值
     */
    private void getADVideoFromServer(Context context) {
        // Each remote config becomes one entry. A local path is filled in only when the matching
        // file is already on disk.
        List<LocalADConfig> configs = ADConfigManagerV2.getInstance().getLocalADConfig();
        List<RewardVideoInfo> callDownloadRewardVideo = new ArrayList<>();
        if (null != configs && configs.size() > 0) {
            for (LocalADConfig config : configs) {
                RewardVideoInfo info = new RewardVideoInfo();
                info.setApkName(config.getName());
                info.setApkPackageName(config.getPackageName());
                info.setApkDesc(config.getDesc());
                info.setApkDownloadUrl(config.getDownloadLink());
                info.setApkIconUrl(config.getIcon());
                info.setVideoADUrl(config.getResUrl());
                info.setApkMd5(config.getMd5());
                info.setAppId(config.getAppId());
                // Set when either the video or the icon file is missing, so one list gathers
                // entries that need either download.
                boolean callDownload = false;
                // 检查视频是否存在，如果不存在则调用下载
                if (!TextUtils.isEmpty(config.getResUrl())) {
                    File localFile = getFileByUrl(context, config.getResUrl());
                    if (localFile.exists()) {
                        info.setVideoPath(localFile.getAbsolutePath());
                    } else {
                        callDownload = true;
                    }
                }
                // 检查icon是否存在，如果不存在则调用下载
                if (!TextUtils.isEmpty(config.getIcon())) {
                    File localIconFile = getFileByUrl(context, config.getIcon());
                    if (localIconFile.exists()) {
                        info.setApkIconPath(localIconFile.getAbsolutePath());
                    } else {
                        callDownload = true;
                    }
                }
                // The entry is still added below with its path unset. The download listener later
                // sets the path on this same object, which makes the entry selectable.
                if (callDownload) {
                    callDownloadRewardVideo.add(info);
                }
                addServerRewardVideoInfo(info);
            }
        }
        if (callDownloadRewardVideo.size() > 0) {
            startDownloadADVideo(context, callDownloadRewardVideo);
        }
    }

    private File getFileByUrl(Context context, String resUrl) {
        if (TextUtils.isEmpty(resUrl) || null == context) {
            return null;
        }
        String ext = resUrl.substring(resUrl.lastIndexOf("."), resUrl.length());
        String path = FileUtils.getMd5Digest(resUrl) + ext;
        return FileUtils.getFile(context, path);
    }

    /**
     * The last resort in getRewardVideoInfo. Unlike the other selectors it checks no file on disk;
     * it only requires that both a local path and a video URL were set.
     */
    private RewardVideoInfo getFirstHasUrlVideo() {
        if (null != mLocalRewardVideos && mLocalRewardVideos.size() > 0) {
            for (RewardVideoInfo info : mLocalRewardVideos) {
                if (!TextUtils.isEmpty(info.getVideoPath()) && !TextUtils.isEmpty(info.getVideoADUrl())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose video file exists at the moment of the call, whether or not
     * its app is installed.
     */
    private RewardVideoInfo getRewardVideo() {
        if (null != mLocalRewardVideos && mLocalRewardVideos.size() > 0) {
            for (RewardVideoInfo info : mLocalRewardVideos) {
                if (!TextUtils.isEmpty(info.getVideoPath())) {
                    File file = new File(info.getVideoPath());
                    if (file.exists()) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like getRewardVideo, but also requires AppUtil to report the ad's package as not installed.
     */
    private RewardVideoInfo getUnInstallRewardVideo(Context context) {
        if (null != mLocalRewardVideos && mLocalRewardVideos.size() > 0) {
            for (RewardVideoInfo info : mLocalRewardVideos) {
                if (!TextUtils.isEmpty(info.getVideoPath())) {
                    File file = new File(info.getVideoPath());
                    if (file.exists() && !AppUtil.isAppInstalled(context, info.getApkPackageName())) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each element must carry a non-empty "name". When that folder has no adinfo.json, the ""
     * result makes new JSONObject throw, and the per-element catch lets the loop continue.
     */
    private void parsePath(Context context, JSONArray jsonArray) {
        if (null == context || jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                String baseName = obj.optString("name");
                if (TextUtils.isEmpty(baseName)) {
                    continue;
                }
                String info = baseName + "/" + "adinfo.json";
                String localADInfo = readLocalVideoADConfig(context, info);
                JSONObject object = new JSONObject(localADInfo);
                copyVideosIfNeed(context, baseName, object);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Reads a text asset line by line and joins the lines without separators, which is harmless
     * for JSON. Returns "" on an IOException, for example when the asset does not exist.
     */
    private String readLocalVideoADConfig(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            InputStream is = assetManager.open(path);
            InputStreamReader isr = new InputStreamReader(is);
            bf = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String content = "";
            while ((content = bf.readLine()) != null) {
                sb.append(content);
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Closing the outer BufferedReader also closes the wrapped reader and asset stream; a
            // close failure is only logged.
            try {
                if (null != bf) {
                    bf.close();
                }
            } catch (Exception e) {
                Log.v(TAG, e.getMessage());
            }
        }
        return "";
    }

    /**
     * For example, with [A: video present, app installed; B: video present, app not installed], B
     * is returned. If A's app were also not installed, A would win because it comes first. With no
     * video file present, the first entry that has both a path and a URL is returned; with an
     * empty list the result is null.
     */
    public synchronized RewardVideoInfo getRewardVideoInfo(Context context) {
        if (null != mLocalRewardVideos && mLocalRewardVideos.size() > 0) {
            // 优先返回视频已存在且应用未安装的广告，其次返回视频已存在的广告
            RewardVideoInfo localServerInfo = getUnInstallRewardVideo(context);
            if (null == localServerInfo) {
                localServerInfo = getRewardVideo();
            }
            // 否则返回第一个有视频地址的广告
            if (null == localServerInfo) {
                return getFirstHasUrlVideo();
            }
            return localServerInfo;
        }
        return null;
    }

    /**
     * 调用下载广告视频和icon
     */
    private void startDownloadADVideo(final Context context, List<RewardVideoInfo> infoList) {
        // Video and icon downloads are started independently for each entry. The listeners capture
        // the entry and fill its paths in when they finish.
        for (final RewardVideoInfo info : infoList) {
            final String videoPath = info.getVideoPath();
            final String iconPath = info.getApkIconPath();
            // Rechecked because another path, such as an earlier download, may already have
            // produced the file.
            if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                final File file = getFileByUrl(context, info.getVideoADUrl());
                if (null == file) {
                    // A null file means the video URL is empty, and this continue also skips the
                    // icon download for the same entry.
                    continue;
                }
                // The same URL digest that names the file serves as the statistics key for the
                // start, success and failure reports.
                final String md5 = TextUtils.isEmpty(info.getVideoADUrl()) ? "" : FileUtils.getMd5Digest(info.getVideoADUrl());
                Statistics.reportGuaranteedVideoDownload(info.getAppId(), md5);
                // The start time is passed to the success report along with the digest.
                final long time = System.currentTimeMillis();
                // The task retries twice automatically before error is called, and it writes
                // directly to the digest-named path that getADVideoFromServer checks on later
                // runs.
                FileDownloader.getImpl().create(info.getVideoADUrl())
                        .setAutoRetryTimes(2)
                        .setPath(file.getAbsolutePath()).setListener(
                        new FileDownloadLargeFileListener() {

                            // 下载完成后开始赋值
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // Setting the path makes the entry eligible for getRewardVideo.
                                // This assignment happens outside the instance lock that guards
                                // the list.
                                info.setVideoPath(file.getAbsolutePath());
                                Statistics.reportGuaranteedAdVideoDownloadSuccess(info.getAppId(), md5, time);
                            }

                            @Override
                            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }
                            @Override
                            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            }
                            @Override
                            protected void error(BaseDownloadTask task, Throwable throwable) {
                                Statistics.reportGuaranteedAdVideoDownloadFail(info.getAppId(), md5, -1, "" + throwable.getMessage());
                            }
                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }
                        }
                ).start();
            }
            // Independent of the video branch above: an entry whose video already exists can still
            // get its icon downloaded here.
            if (TextUtils.isEmpty(iconPath) || !new File(iconPath).exists()) {
                final File file = getFileByUrl(context, info.getApkIconUrl());
                if (null == file) {
                    continue;
                }
                FileDownloader.getImpl().create(info.getApkIconUrl())
                        .setAutoRetryTimes(2)
                        .setPath(file.getAbsolutePath()).setListener(
                        new FileDownloadLargeFileListener() {

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // Sets the icon path on the shared entry, so later selections
                                // return an entry with a usable icon.
                                info.setApkIconPath(file.getAbsolutePath());
                                Log.e(TAG, " download 完成 " + file.getAbsolutePath());
                            }

                            @Override
                            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }
                            @Override
                            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            }
                            @Override
                            protected void error(BaseDownloadTask task, Throwable throwable) {
                                Log.e(TAG, " download error " + throwable.getMessage() + file.getAbsolutePath());
                            }
                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }
                        }
                ).start();
            }
        }
    }
}
