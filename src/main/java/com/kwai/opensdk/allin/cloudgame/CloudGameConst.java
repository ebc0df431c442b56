/*
 * Groups the shared cloud-game constants: integer codes for run mode and screen orientation, and
 * the string keys used to read launch data, with source-only retention so the annotation itself is
 * not kept in compiled classes.
 */
package com.kwai.opensdk.allin.cloudgame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CloudGameConst {

    int RUN_MODE_NORMAL = 0;  //普通Run模式
    int RUN_MODE_CLOUD  = 1;   //云游Run模式

    int SCREEN_ORIENTATION_PORTRAIT     = 0;  //竖屏
    int SCREEN_ORIENTATION_LANDSCAPE    = 1;  //横屏

    String KEY_LOCAL_SEQ            = "localSeq";
    String KEY_APP_ID               = "appId";
    String KEY_PACKAGE_NAME         = "packageName";
    String KEY_PROVIDER_ID          = "providerId";         //渠道id
    /**
     * Values match RUN_MODE_NORMAL and RUN_MODE_CLOUD above.
     */
    String KEY_RUN_MODE             = "runMode";            //1为云游模式，0为普通模式
    String KEY_AUTH_CODE            = "authCode";           //本次运行凭证
    String KEY_NEED_ACK             = "needAck";            //表明收到启动数据后是否需要ack
    String KEY_LAUNCH_DATA          = "launchData";
    String KEY_VISUAL_LOG_ENABLE    = "visualLogEnable";
}
