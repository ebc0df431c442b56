/*
 * These are plain strings that name classes rather than refer to them, so this class compiles
 * whether or not the plugin classes are on the classpath.
 */
package com.kwai.opensdk.platform;

/**
 * Class names of the optional QQ and WeChat login plugins, loaded by reflection in
 * PlatformManager.init; a build without them leaves those login ways unsupported.
 */
public class CommonConstants {
    public static final String QQ_LOGIN = "com.kwai.opensdk.platform.qq.QQLoginRequest";
    public static final String WX_LOGIN = "com.kwai.opensdk.platform.wx.WXLoginRequest";
}
