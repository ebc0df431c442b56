/*
 * Stores login data, tokens, the device id, per-sign flags and timers, and version data in Android
 * SharedPreferences, each value under a fixed key in one of several preference files. Most methods
 * open their file directly: channel + "_open_sdk" holds tokens, the phone number and version data,
 * and channel + "_open_sdk_store" holds per-sign values whose key has the sign string appended.
 * The black-tag token, the device id and the server time use fixed file names. The context-free
 * get/save pair instead finds its file from the CommonConfig channel and the SDK's application
 * context, and the user and game-login helpers store Gson JSON through that pair. VersionInfo is
 * stored as Base64 text of Java serialization.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.google.gson.Gson;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.user.User;
import com.kwai.common.user.login.model.BlackTagLoginToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * user简单的preference的存储
 */
public final class PreferenceUtil {
    /**
     * Keys in the file that getSharedPreferences() opens; their values are Gson JSON of User and
     * GameLoginBean.
     */
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_GAME_LOGIN = "gameLogin";

    /**
     * Format pattern whose %1$s takes the channel, so channel "abc" gives "abc_open_sdk". That is
     * the same file the Context-and-channel methods open with channel + "_open_sdk".
     */
    private static final String SP_NAME = "%1$s_open_sdk";


    /**
     * Empties only the channel + "_open_sdk" file, and commit() writes synchronously. Entries in
     * the "_open_sdk_store" file and in the fixed-name files are kept.
     */
    public static void clear(Context context, String channel) {
        SharedPreferences sp = context
                .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.clear();
        ed.commit();
    }

    /**
     * Returns "" both when there is no application context and when the key is absent, so callers
     * cannot tell the two apart. getSharedPreferences() is reached only after the context check
     * passes, because it dereferences that context.
     */
    public static String get(String key) {
        if (KwaiGameSDK.getApplicationContext() == null) {
            return "";
        }
        return getSharedPreferences().getString(key, "");
    }

    /**
     * Without an application context the result is "", regardless of defaultValue; defaultValue
     * applies only to a missing key.
     */
    public static String get(String key, String defaultValue) {
        if (KwaiGameSDK.getApplicationContext() == null) {
            return "";
        }
        return getSharedPreferences().getString(key, defaultValue);
    }

    /**
     * Reads from the fixed "ks_open_sdk_store" file, which for channel "ks" is the same file the
     * sign-keyed methods use. A null context or an empty entry gives null; otherwise Gson rebuilds
     * the token from the JSON written by saveBlackTagToken.
     */
    public static BlackTagLoginToken getBlackTagToken(Context context) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences("ks_open_sdk_store", Context.MODE_PRIVATE);
            String tokenStr = sp.getString("blackTagToken", "");

            if (!TextUtils.isEmpty(tokenStr)) {
                return new Gson().fromJson(tokenStr, BlackTagLoginToken.class);
            }
        }
        return null;
    }

    /**
     * The device id lives in the channel-independent "all_in_sdk" file and is null when never
     * saved; context must be non-null.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE);
        return sp.getString("DeviceId", null);
    }

    /**
     * Missing or empty JSON gives null, including the "" that get() returns without an application
     * context; otherwise Gson parses what saveGameLogin stored.
     */
    public static GameLoginBean getGameLogin() {
        String json = get(KEY_GAME_LOGIN);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, GameLoginBean.class);
    }

    /**
     * The stored text is the output of GameToken.toJSON() from saveGameToken and is passed back to
     * the GameToken constructor. A null context or an empty entry gives null.
     * hotfixOldVersionRefreshToken uses this token to learn the game id.
     */
    public static GameToken getGameToken(Context context, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            String json = sp.getString("gameToken", null);
            if (!TextUtils.isEmpty(json)) {
                return new GameToken(json);
            }
        }
        return null;
    }

    /**
     * Returns "" when no number was saved; context must be non-null.
     */
    public static String getLastInputPhoneNum(Context context, String channel) {
        SharedPreferences sp = context
                .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
        return sp.getString("phone", "");
    }

    /**
     * Unlike the sign-keyed methods, this value has a single key per channel store, not one per
     * sign. It is null when missing or when context is null.
     */
    public static String getLastSaveTime(Context context, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            return sp.getString("gameShowLastTime", null);
        }
        return null;
    }

    /**
     * The key is "lastStatus" + sign, so sign "7" reads "lastStatus7". A missing key gives "", but
     * a null context gives null, so callers must handle both.
     */
    public static String getLastStatus(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            return sp.getString("lastStatus" + sign, "");
        }
        return null;
    }

    /**
     * Reads the "other_token" value written by the four-argument save; null when absent.
     */
    public static String getOpenSToken(Context context, String channel) {
        SharedPreferences sp = context
                .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
        return sp.getString("other_token", null);
    }

    /**
     * Refresh tokens are kept per game under "refreshToken_" + gameId, so gameId "100" reads
     * "refreshToken_100". An empty stored string is returned as null, so callers see a single
     * value for "absent".
     */
    public static String getRefreshToken(Context context, String gameId, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            String token = sp.getString("refreshToken_" + gameId, null);
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
        }
        return null;
    }

    /**
     * Reads the long written by saveRestTimeWithoutUI under "restTime" + sign; 0 when absent or
     * when context is null.
     */
    public static long getRestTimeWithoutUI(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            return sp.getLong("restTime" + sign, 0L);
        }
        return 0L;
    }

    /**
     * Shared by all channels in "open_sdk_store_common", and the key must match the one
     * saveServerTime writes. Returns "" when absent or when context is null.
     */
    public static String getServerTime(Context context) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences("open_sdk_store_common", Context.MODE_PRIVATE);
            return sp.getString("servert_time", "");
        }
        return "";
    }

    /**
     * Finds the channel file at call time from CommonConfig, so a channel change applies on the
     * next call. Assumes a non-null application context; every public caller checks for it first.
     */
    private static SharedPreferences getSharedPreferences() {
        String name = String.format(SP_NAME, CommonConfig.getInstance().getChannel());
        return KwaiGameSDK.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Empty JSON gives null; otherwise Gson parses the User written by saveUserInfo.
     */
    public static User getUserInfo() {
        String json = get(KEY_USER_INFO);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, User.class);
    }

    /**
     * Returns the string stored under "userGameTime" + sign, or "" when it is missing, empty, or
     * context is null.
     */
    public static String getUserPlayGameTime(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            String serverTime = sp.getString("userGameTime" + sign, null);
            if (!TextUtils.isEmpty(serverTime)) {
                return serverTime;
            }
        }
        return "";
    }

    /**
     * Reverses saveVersion: Base64 text becomes bytes, then an ObjectInputStream, then a
     * VersionInfo. A missing entry gives null.
     */
    public static VersionInfo getVersion(Context context, String channel) {
        try {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            String base64 = sp.getString("version_info", null);
            if (TextUtils.isEmpty(base64)) {
                return null;
            }
            //将Base64编码的字符串解码成字节数组
            byte[] buffer = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            //使用字节数组创建一个字节数组的输入流
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            //使用ObjectInputStream包装这个字节数组输入流，ObjectInputStream提供从流中反序列化对象的功能
            ObjectInputStream ois = new ObjectInputStream(bais);
            //输出反序列化的对象
            return  (VersionInfo) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A corrupt stream or a class that cannot be loaded also gives null, the same result
            // as a missing entry.
            return null;
        }
    }

    /**
     * Uses contains() so callers can tell "never recorded" from a stored false; isAdults alone
     * returns false in both cases.
     */
    public static boolean hasAdultKey(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            return sp.contains("isAdults" + sign);
        }
        return false;
    }

    /**
     * Defaults to true both when the key is missing and when context is null.
     */
    public static boolean hasShowTip(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            return sp.getBoolean("gameShow" + sign, true);
        }
        return true;
    }

    //把老版本未按gameId隔离的refreshToken迁移到按gameId存储的key
    public static void hotfixOldVersionRefreshToken(Context context, String channel) {
        // Null context makes the whole migration a no-op.
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            // This key carries no game id; an empty or missing value means there is nothing to
            // migrate.
            String token = sp.getString("refreshToken", null);
            if (TextUtils.isEmpty(token)) {
                return;
            }
            // The game id comes from the stored GameToken; without one the token cannot be filed
            // under a game, so the old key is left as it is.
            GameToken gameToken = getGameToken(context, channel);
            if (gameToken == null) {
                return;
            }
            // The token is copied first and the old key blanked only afterwards, so the token is
            // never lost in between. Storing "" instead of removing the key still makes the empty
            // check above return early, so later calls do nothing.
            saveRefreshToken(context, gameToken.getGameId(), token, channel);
            Editor ed = sp.edit();
            ed.putString("refreshToken", "");
            ed.commit();
        }
    }

    /**
     * A missing key and a null context both give false; hasAdultKey tells them apart.
     */
    public static boolean isAdults(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            return sp.getBoolean("isAdults" + sign, false);
        }
        return false;
    }

    /**
     * In this class the value is only ever written as true, by saveRealNameRegisterAsTrue; false
     * when absent or when context is null.
     */
    public static boolean isRealNameRegister(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            return sp.getBoolean("realNameRegister" + sign, false);
        }
        return false;
    }

    /**
     * Both values go in one commit, so they are stored together; context must be non-null.
     */
    public static void save(Context context, String channel, String token, String openS) {
        SharedPreferences sp = context
                .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString("other_token", token);
        ed.putString("other_s", openS);
        ed.commit();
    }

    /**
     * Returns commit()'s result, or false without an application context, so callers can detect a
     * failed write.
     */
    public static boolean save(String key, String value) {
        if (KwaiGameSDK.getApplicationContext() == null) {
            return false;
        }
        Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Does nothing when context or token is null. apply() writes asynchronously: a read right
     * after sees the new value in memory, but the disk write may not be finished.
     */
    public static void saveBlackTagToken(Context context, BlackTagLoginToken token) {
        if (context != null && token != null) {
            SharedPreferences sp = context
                    .getSharedPreferences("ks_open_sdk_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("blackTagToken", new Gson().toJson(token));
            ed.apply();
        }
    }

    /**
     * A null deviceId removes the entry, because SharedPreferences treats putting null as a
     * remove; getDeviceId then returns null.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences sp = context
                .getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString("DeviceId", deviceId);
        ed.commit();
    }

    /**
     * Serializes with Gson and goes through save(key, value), so the result is false without an
     * application context or when the commit fails.
     */
    public static boolean saveGameLogin(GameLoginBean gameLoginBean) {
        return save(KEY_GAME_LOGIN, new Gson().toJson(gameLoginBean));
    }

    /**
     * Does nothing when context or token is null. The text from GameToken.toJSON() must stay
     * readable by the GameToken(String) constructor that getGameToken uses.
     */
    public static void saveGameToken(Context context, GameToken gameToken, String channel) {
        if (context != null && gameToken != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString("gameToken", gameToken.toJSON());
            ed.commit();
        }
    }

    /**
     * Once this is written, hasAdultKey returns true for the same sign and channel.
     */
    public static void saveIsAdults(Context context, String sign, boolean isAdults,
            String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putBoolean("isAdults" + sign, isAdults);
            ed.commit();
        }
    }

    /**
     * apply() rather than commit(): the write is asynchronous and its success is not reported.
     */
    public static void saveLastInputPhoneNum(Context context, String channel, String phone) {
        SharedPreferences sp = context
                .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putString("phone", phone);
        ed.apply();
    }

    /**
     * A single per-channel key shared by every sign, so each call overwrites the previous value.
     */
    public static void saveLastSaveTime(Context context, String channel, String gameShowLastTime) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString("gameShowLastTime", gameShowLastTime);
            ed.commit();
        }
    }

    /**
     * Writes the value that getLastStatus reads back for the same sign and channel.
     */
    public static void saveLastStatus(Context context, String sign, String lastStatus,
            String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString("lastStatus" + sign, lastStatus);
            ed.commit();
        }
    }

    /**
     * Writes a fixed true; clear() does not reset it, because it lives in the "_open_sdk_store"
     * file.
     */
    public static void saveRealNameRegisterAsTrue(Context context, String sign, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putBoolean("realNameRegister" + sign, true);
            ed.commit();
        }
    }

    /**
     * Empty or null tokens are ignored, so an existing token for that game is never overwritten by
     * an empty one. gameId is appended as it is, so a null gameId gives the key
     * "refreshToken_null".
     */
    public static void saveRefreshToken(Context context, String gameId, String token,
            String channel) {
        if (context != null && !TextUtils.isEmpty(token)) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString("refreshToken_" + gameId, token);
            ed.commit();
        }
    }

    /**
     * Read back by getRestTimeWithoutUI with the same sign and channel.
     */
    public static void saveRestTimeWithoutUI(Context context, String sign, long restTime,
            String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putLong("restTime" + sign, restTime);
            ed.commit();
        }
    }

    public static void saveServerTime(Context context, String serverTime) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences("open_sdk_store_common", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString("servert_time", serverTime);
            ed.commit();
        }
    }

    /**
     * Storing false makes hasShowTip return false for that sign; until something is stored it
     * returns true.
     */
    public static void saveShowTip(Context context, String sign, boolean isShow, String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putBoolean("gameShow" + sign, isShow);
            ed.commit();
        }
    }

    /**
     * Stored as a long under "relaxTime" + sign in the channel store file.
     */
    public static void saveUserDissmissRexlaxDialogTime(Context context, String sign, long start,
            String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putLong("relaxTime" + sign, start);
            ed.commit();
        }
    }

    /**
     * Gson JSON of the user, saved through save(key, value); false without an application context.
     */
    public static boolean saveUserInfo(User user) {
        return save(KEY_USER_INFO, new Gson().toJson(user));
    }

    /**
     * Read back by getUserPlayGameTime with the same sign and channel.
     */
    public static void saveUserPlayGameTime(Context context, String sign, String playGameTime,
            String channel) {
        if (context != null) {
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString("userGameTime" + sign, playGameTime);
            ed.commit();
        }
    }

    /**
     * Serializes aidl into memory and stores its Base64 text, which getVersion decodes. An
     * IOException here, such as NotSerializableException from a field that cannot be serialized,
     * is swallowed.
     */
    public static void saveVersion(Context context, VersionInfo aidl, String channel) {
        try {
            //创建字节数组输出流，用于存储序列化后的数据
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //使用ObjectOutputStream包装这个字节数组输出流，ObjectOutputStream提供将对象写入流的功能
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            //将对象写入ObjectOutputStream，这会将对象序列化并存储到字节数组输出流中
            oos.writeObject(aidl);
            //获取序列化后的字节数组
            byte[] buffer = baos.toByteArray();
            //将字节数组编码为Base64字符串
            String base64Str = new String(Base64.encode(buffer,Base64.DEFAULT));

            // Reached only after serialization succeeds, so a failure leaves the previously stored
            // value unchanged.
            SharedPreferences sp = context
                    .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            Editor ed = sp.edit();
            ed.putString("version_info", base64Str);
            ed.commit();
        } catch (IOException e) {
        }
    }


}
