/*
 * Shows a reward video ad full screen, counts down 15 seconds, then reports reward and completion
 * through GuaranteedAD using the seq passed in the intent. startActivity packs a RewardVideoInfo
 * and seq into an intent. onCreate rejects an intent without a video path, then initView wires the
 * views and starts looping playback and the once-a-second countdown on mainHandler. A download
 * button launches, installs or downloads the advertised app through GameApkDownloadManager, and
 * download callbacks repost a runnable that refreshes its label. onPause and onResume stop and
 * restart both the video and the countdown, and the hasCall flags keep each GuaranteedAD callback
 * to one call.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.allin.ad.view.ResourceManager;

import java.io.File;

/**
 * Description：视频广告 play
 */
public class GuaranteedVideoRewardActivity extends Activity {

    private static final String EXTRA_VIDEO_INFO = "extra_video_info";
    private static final String EXTRA_SEQ = "extra_seq";

    /**
     * Message id for the countdown tick. onPause and onDestroy remove pending ticks by this id,
     * and onResume checks it so it does not queue a second tick chain.
     */
    private static final int MESSAGE_GET_DURATION = 0x01;
    /**
     * Counts down once per second; the message reposts itself, so it keeps firing until onPause or
     * onDestroy removes MESSAGE_GET_DURATION.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_DURATION:
                    hasPlayTime -= 1;
                    updateTime();
                    sendEmptyMessageDelayed(MESSAGE_GET_DURATION, 1000);
                    break;
            }
        }
    };
    private VideoView videoView;
    private ImageView videoCoverIv;
    /**
     * Seconds left on the countdown, starting at 15. initView sends the first tick with no delay,
     * so the label first shows 14. It reaches 0 fourteen seconds later, when the close button
     * appears, and -1 one second after that, when reward and complete are reported.
     */
    private long hasPlayTime = 15;
    private TextView playTimeTv;
    private TextView closeIv;
    private ImageView voiceIv;
    private TextView appNameTv;
    private TextView appGuideTv;
    private TextView downloadTv;
    private ImageView gameIconIv;
    /**
     * These flags make onADReward, onADComplete and onADClose fire at most once each. They are
     * needed because the tick keeps running past zero and onDestroy also reports close.
     */
    private boolean hasCallReward;
    private boolean hasCallComplete;
    private boolean hasCallClose;
    private boolean muteVoice = false;
    private RewardVideoInfo rewardVideoInfo;
    /**
     * Set only in onPrepared and cleared in onDestroy. updateVoice returns early while it is null,
     * so the mute button does nothing before the video is prepared.
     */
    private MediaPlayer mediaPlayer;
    private long seq;

    private void initView() {
        videoView = (VideoView) findViewById(ViewUtil.getId(this, "video"));
        videoCoverIv = (ImageView) findViewById(ViewUtil.getId(this, "iv_cover"));
        voiceIv = (ImageView) findViewById(ViewUtil.getId(this, "iv_voice"));
        appNameTv = (TextView) findViewById(ViewUtil.getId(this, "tv_apk_name"));
        appGuideTv = (TextView) findViewById(ViewUtil.getId(this, "tv_apk_desc"));
        downloadTv = (TextView) findViewById(ViewUtil.getId(this, "download_bt"));
        playTimeTv = (TextView) findViewById(ViewUtil.getId(this, "play_time"));
        closeIv = (TextView) findViewById(ViewUtil.getId(this, "tv_close"));
        gameIconIv = (ImageView) findViewById(ViewUtil.getId(this, "game_icon"));

        // Stays hidden until updateTime sees the countdown at exactly zero.
        closeIv.setVisibility(View.GONE);

        videoView.setZOrderMediaOverlay(true);
        appNameTv.setText(rewardVideoInfo.getApkName());
        appGuideTv.setText(rewardVideoInfo.getApkDesc());
        if (!TextUtils.isEmpty(rewardVideoInfo.getApkIconPath())) {
            Uri uri = Uri.fromFile(new File(rewardVideoInfo.getApkIconPath()));
            gameIconIv.setImageURI(uri);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeps the player so updateVoice can change its volume. Looping keeps a short
                // video playing while the countdown runs, and hiding the cover reveals the video.
                GuaranteedVideoRewardActivity.this.mediaPlayer = mp;
                mp.setLooping(true);
                videoCoverIv.setVisibility(View.GONE);
            }
        });
        // Prefers the local file and uses the remote ad URL only when no local path is set.
        if (TextUtils.isEmpty(rewardVideoInfo.getVideoPath())) {
            videoView.setVideoURI(Uri.parse(rewardVideoInfo.getVideoADUrl()));
        } else {
            videoView.setVideoURI(Uri.parse(rewardVideoInfo.getVideoPath()));
        }
        videoView.start();

        voiceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVoice();
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasCallClose = true;
                GuaranteedAD.onADClose(seq);
                finish();
            }
        });

        downloadTv.setOnClickListener(onDownloadBtnClick);

        // Starts the tick chain at once rather than after a second, which is why the first label
        // shows 14 and not 15.
        mainHandler.sendEmptyMessage(MESSAGE_GET_DURATION);

        initDownloadInfo();

        // Report code chosen by which sources are set: URL and local path give 2, URL only gives
        // 1, and no URL gives 3.
        int videoType = 0;
        if (!TextUtils.isEmpty(rewardVideoInfo.getVideoADUrl())) {
            if (!TextUtils.isEmpty(rewardVideoInfo.getVideoPath())) {
                videoType = 2;
            } else {
                videoType = 1;
            }
        } else {
            videoType = 3;
        }

        // Digest produced by FileUtils from the ad URL. It stays empty when there is no URL, and
        // the download click handler computes it the same way.
        String videoMd5 = "";
        if (!TextUtils.isEmpty(rewardVideoInfo.getVideoADUrl())) {
            videoMd5 = FileUtils.getMd5Digest(rewardVideoInfo.getVideoADUrl());
        }

        Statistics.reportGuaranteedVideoShow(rewardVideoInfo.getAppId(), videoMd5, videoType);

        // resume a paused download that already has progress
        if (GameApkDownloadManager.getInstance().getProgress(this, rewardVideoInfo.getApkDownloadUrl()) > 0
                && 3 == GameApkDownloadManager.getInstance()
                .getStatus(this, rewardVideoInfo.getApkDownloadUrl())) {
            GameApkDownloadManager.getInstance().startDownloadGame(this, rewardVideoInfo.getAppId(), rewardVideoInfo.getApkDownloadUrl(), rewardVideoInfo.getApkMd5(),
                    downloadListener);
        }

        GuaranteedAD.onADShow(seq);
    }

    /**
     * Chooses one action by app state. If the package is installed it launches the app and reports
     * a launch; otherwise, if the APK file is already on disk, it opens the installer; otherwise
     * it starts the download and reports the click. The download starts even without a network,
     * and the toast only warns the user.
     */
    View.OnClickListener onDownloadBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String videoMd5 = "";
            if (!TextUtils.isEmpty(rewardVideoInfo.getVideoADUrl())) {
                videoMd5 = FileUtils.getMd5Digest(rewardVideoInfo.getVideoADUrl());
            }

            if (AppUtil.isAppInstalled(GuaranteedVideoRewardActivity.this, rewardVideoInfo.getApkPackageName())) {
                AppUtil.launchApp(GuaranteedVideoRewardActivity.this, rewardVideoInfo.getApkPackageName());
                Statistics.reportGuaranteedAdAppLaunch(rewardVideoInfo.getAppId(), videoMd5);
                return;
            }

            String filePath = GameApkDownloadManager.getInstance().getFilePath(GuaranteedVideoRewardActivity
                    .this, rewardVideoInfo.getApkDownloadUrl());
            File f = new File(filePath);
            if (f.exists()) {
                GameApkDownloadManager.getInstance().gotoInstallApk(GuaranteedVideoRewardActivity.this,
                        GameApkDownloadManager.getInstance().getFilePath(GuaranteedVideoRewardActivity
                                .this, rewardVideoInfo.getApkDownloadUrl()), rewardVideoInfo.getApkMd5());
            } else {
                GameApkDownloadManager.getInstance().startDownloadGame(GuaranteedVideoRewardActivity.this,
                        rewardVideoInfo.getAppId(), rewardVideoInfo.getApkDownloadUrl(), rewardVideoInfo.getApkMd5(), downloadListener);

                if (!NetworkUtil.hasNetwork(GuaranteedVideoRewardActivity.this)) {
                    Toast.makeText(GuaranteedVideoRewardActivity.this, ResourceManager.getString(GuaranteedVideoRewardActivity.this, "guaranteed_network_tip"),
                            Toast.LENGTH_LONG).show();
                }
                Statistics.reportGuaranteedAdApkDownloadClick(rewardVideoInfo.getAppId(), videoMd5);
            }
        }
    };


    /**
     * Every download callback feeds the button label: finish and error rerun the full label
     * refresh, while progress writes the percentage directly.
     */
    GameApkDownloadListener downloadListener = new GameApkDownloadListener() {
        int lastProgress = 0;

        @Override
        public void onFinish() {
            initDownloadInfo();
        }

        @Override
        public void onError() {
            initDownloadInfo();
        }

        @Override
        public void onProgress(final int progress) {
            // Posts only when the percentage changed, so repeated reports of 42 cause one label
            // update. The post runs the text change on the main thread, where mainHandler was
            // created.
            if (progress != lastProgress) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadTv.setText(progress + "%");
                    }
                });
            }
            lastProgress = progress;
        }
    };

    /**
     * Removing the pending runnable before posting merges several quick calls, such as a finish
     * arriving while a refresh is queued, into one refresh.
     */
    protected void initDownloadInfo() {
        mainHandler.removeCallbacks(updataDownloadInfoRunnable);
        mainHandler.post(updataDownloadInfoRunnable);
    }

    /**
     * Sets the button label by priority: open if the package is installed, install if the APK file
     * exists, download if progress is zero or less, the plain percentage if the manager reports
     * status 3, and otherwise the continue string with the percentage as its format argument. It
     * returns without touching the button when the package name is empty.
     */
    Runnable updataDownloadInfoRunnable = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(rewardVideoInfo.getApkPackageName())) {
                return;
            }
            downloadTv.setOnClickListener(onDownloadBtnClick);

            if (AppUtil.isAppInstalled(GuaranteedVideoRewardActivity.this, rewardVideoInfo.getApkPackageName())) {
                downloadTv.setText(ViewUtil.getString(GuaranteedVideoRewardActivity.this, "guaranteed_open"));
                return;
            }

            String filePath = GameApkDownloadManager.getInstance().getFilePath(GuaranteedVideoRewardActivity
                    .this, rewardVideoInfo.getApkDownloadUrl());
            File f = new File(filePath);
            if (f.exists()) {
                downloadTv.setText(ViewUtil.getString(GuaranteedVideoRewardActivity.this, "guaranteed_install"));
                return;
            }
            int progress =
                    GameApkDownloadManager.getInstance().getProgress(GuaranteedVideoRewardActivity.this, rewardVideoInfo.getApkDownloadUrl());

            if (progress <= 0) {
                downloadTv.setText(ViewUtil.getString(GuaranteedVideoRewardActivity.this, "guaranteed_download"));
            } else {
                if (3
                        == GameApkDownloadManager.getInstance().getStatus(GuaranteedVideoRewardActivity.this, rewardVideoInfo.getApkDownloadUrl())) {
                    downloadTv.setText(progress + "%");
                } else {
                    downloadTv.setText(getString(ViewUtil.getString(GuaranteedVideoRewardActivity
                            .this, "guaranteed_continue"), progress + "%"));
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means info without a video path never reaches initView,
        // which reads rewardVideoInfo without null checks.
        if (!processIntent(getIntent())) {
            finish();
            return;
        }

        setContentView(ViewUtil.getLayout(this, "guaranteed_view_video"));
        initView();
    }

    private boolean processIntent(Intent intent) {
        rewardVideoInfo = (RewardVideoInfo) intent.getSerializableExtra(EXTRA_VIDEO_INFO);
        // A missing seq becomes 0.
        seq = intent.getLongExtra(EXTRA_SEQ, 0);
        return rewardVideoInfo != null && !TextUtils.isEmpty(rewardVideoInfo.getVideoPath());
    }

    /**
     * Silently starts nothing unless the context and info are present and the video path names an
     * existing file. processIntent later checks only that the path is non-empty.
     */
    public static void startActivity(Activity context, long seq, RewardVideoInfo rewardVideoInfo) {
        if (context != null && rewardVideoInfo != null && !TextUtils.isEmpty(rewardVideoInfo.getVideoPath()) && new File(rewardVideoInfo.getVideoPath()).exists()) {
            Intent intent = new Intent(context, GuaranteedVideoRewardActivity.class);
            intent.putExtra(EXTRA_VIDEO_INFO, rewardVideoInfo);
            intent.putExtra(EXTRA_SEQ, seq);
            context.startActivity(intent);
        }
    }

    /**
     * Back presses are ignored, so the close button that appears at zero is the in-screen way to
     * leave.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        mediaPlayer = null;
        mainHandler.removeMessages(MESSAGE_GET_DURATION);
        // Reports close only if the close button has not already done so, so each route out
        // produces one close call.
        if (!hasCallClose) {
            GuaranteedAD.onADClose(seq);
            hasCallClose = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        mainHandler.removeMessages(MESSAGE_GET_DURATION);

    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
        // The guard avoids a second tick chain when onResume runs right after initView has already
        // queued a tick.
        if (!mainHandler.hasMessages(MESSAGE_GET_DURATION)) {
            mainHandler.sendEmptyMessageDelayed(MESSAGE_GET_DURATION, 1000);
        }
    }

    /**
     * At 0 the label shows 0 and the close button appears. At -1 and below the label stays
     * unchanged, and reward then complete are reported, each once.
     */
    protected void updateTime() {
        if (hasPlayTime < 0) {
            if (!hasCallReward) {
                GuaranteedAD.onADReward(seq);
                hasCallReward = true;
            }

            if (!hasCallComplete) {
                GuaranteedAD.onADComplete(seq);
                hasCallComplete = true;
            }
            return;

        } else {
            playTimeTv.setText("" + hasPlayTime);
        }
        if (hasPlayTime <= 0) {
            closeIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between full volume (1, 1) and silence (0, 0) on the prepared player and swaps the
     * icon to match. muteVoice starts false, so the first tap mutes.
     */
    protected void updateVoice() {
        if (mediaPlayer == null) {
            return;
        }
        if (muteVoice) {
            muteVoice = false;
            mediaPlayer.setVolume(1, 1);
            voiceIv.setImageResource(ViewUtil.getDrawable(this, "guaranteed_voice_open"));
        } else {
            muteVoice = true;
            mediaPlayer.setVolume(0, 0);
            voiceIv.setImageResource(ViewUtil.getDrawable(this, "guaranteed_voice_close"));
        }
    }

}
