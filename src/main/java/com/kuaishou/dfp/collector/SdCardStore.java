/*
 * Persists egid and did values in three layers: a shared in-memory map, PackageInspector-backed
 * app storage, and files under ConfigGate.getStorageDir. Saves write all three layers. egid reads
 * fall back from memory to app storage. did reads fall back further to the file. Each file holds a
 * Java-serialized map from a cache key to a value; the map is encrypted with CipherUtil and
 * Base64-encoded, and the file name is Base64-decoded from a *_FILE_KEY constant.
 * getEgidCacheState and getDidCache return flags together with the live memory map, so callers can
 * decide whether to fetch new values.
 */
package com.kuaishou.dfp.collector;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.kuaishou.dfp.core.CipherUtil;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * sdcard存储模块
 * 主要用于外部存储读写
 */
public class SdCardStore {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile SdCardStore instance;

    /**
     * Comes from the first getInstance call; contexts passed in later calls are ignored.
     */
    private Context context;
    private PackageInspector localStorage = null;
    private static final long MILLIS_PER_SECOND = 1000L;
    /**
     * Holds both the egid entries and the did entries under the KEY_* names; getters return this
     * same map, so callers see later updates.
     */
    private ConcurrentHashMap<String, String> memoryCache = new ConcurrentHashMap(10);

    /**
     * Base64-encoded file names, decoded each time a file path is built.
     */
    public static final String EGID_FILE_KEY = "LnNrdmVj";
    public static final String DID_FILE_KEY = "LmtzXzUzNjg3OTI4NTI1MjczMjk2Ni8uc3R0ZGQ=";
    //key
    private static final String KEY_C_TIME = "c_time";
    public static final String KEY_E_CACHE = "cache_e";
    public static final String KEY_M_CACHE = "cache_m";
    public static final String KEY_DID_CACHE = "cache_did";
    public static final String KEY_M_DID_CACHE = "cache_m_did";
    public static final String KEY_TAG_DID_CACHE = "cache_tag_did";
    public static final String FALLBACK_TAG = "k_w_o_d_com_kw";


    public static SdCardStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SdCardStore.class) {
                if (instance == null) {
                    instance = new SdCardStore(context);
                }
            }
        }
        return instance;
    }

    private SdCardStore(Context context) {
        try {
            this.context = context;

            localStorage = new PackageInspector(context);
        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
    }

    /**
     * Memory is filled first so getCachedEgid can answer without decrypting. The JSON is then
     * encrypted into app storage. The file write sits outside the try, so it runs even if an
     * earlier step threw.
     */
    public void saveEgid(String egId, String mCode) {
        try {
            long cTime = System.currentTimeMillis();
            memoryCache.put(KEY_C_TIME, Long.toString(cTime));
            memoryCache.put(KEY_E_CACHE, egId);
            memoryCache.put(KEY_M_CACHE, mCode);
            JSONObject json = new JSONObject();
            json.put(KEY_C_TIME, cTime);
            json.put(KEY_E_CACHE, egId);
            json.put(KEY_M_CACHE, mCode);
            byte[] bytes = json.toString().getBytes();
            // Uses the same CipherUtil key that getCachedEgid decrypts with.
            byte[] encrypted = CipherUtil.encrypt(context, bytes, "20212102sjcudiab".getBytes());
            byte[] encode = null;
            try {
                encode = Base64.encode(encrypted, Base64.DEFAULT);
            } catch (Throwable ignored) {}
            if (encode == null) {
                try {
                    encode = Base64.encode(encrypted, 0);
                } catch (Throwable ignored) {}
            }
            if (null != encode) {
                String encodeString = new String(encode);
                localStorage.saveEgidData(encodeString);
            }
        } catch (Throwable ignored) {}
        //保存egid到sd卡
        saveToSdCard(egId, EGID_FILE_KEY);
    }

    /**
     * Requires both storage permissions. The file is rewritten only when it is missing, empty or
     * undecodable, or when the current cache key's entry is absent or differs from info. Example:
     * file {A: x}, cache key B, info y writes {A: x, B: y}; cache key A with info x writes nothing
     * but still returns true.
     */
    public synchronized boolean saveToSdCard(String info, String key) {
        boolean saved = false;
        try {
            String realContent;
            boolean granted = CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
            if (!granted) {
                return false;
            } else {
                if (TextUtils.isEmpty(info)) {
                    // An empty value is replaced by the egid held in memory, whichever file key is
                    // being written.
                    info = memoryCache.get(KEY_E_CACHE);
                }
                if (TextUtils.isEmpty(info)) {
                    return false;
                }

                // Used only for the existence check; readFile builds the same path itself.
                File dataFile = new File(ConfigGate.getStorageDir(context, false), new String(Base64.decode(key, Base64.DEFAULT)));
                realContent = readFile(key);
                LinkedHashMap<String, String> oldMap = decodeMap(realContent);
                // decodeMap gives null for empty text and an empty map when decoding fails, so an
                // unreadable file is replaced by a fresh one-entry map.
                if (!dataFile.exists() || TextUtils.isEmpty(realContent) || null == oldMap || oldMap.size() == 0) {
                    Logger.log("put magic");
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put(CacheHolder.getInstance().getCacheKey(), info);
                    String encodeCode = encodeMap(map);
                    writeFile(context, key, encodeCode);
                } else if (!TextUtils.isEmpty(realContent)) {
                    if (null != oldMap && oldMap.size() > 0) {
                        String mCode = CacheHolder.getInstance().getCacheKey();
                        // Skips the write when the cache key is empty or the stored value already
                        // equals info.
                        if (!TextUtils.isEmpty(mCode) && (!oldMap.containsKey(mCode) || (!info.equals(oldMap.get(mCode))))) {
                            oldMap.put(mCode, info);
                            String encodedInfo = encodeMap(oldMap);
                            writeFile(context, key, encodedInfo);
                        }
                    }
                }
                // Also reached when no write was needed.
                saved = true;
            }


        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
        return saved;
    }

    /**
     * Reads memory first, then decrypts the app-storage JSON and fills all three egid entries,
     * including c_time. It does not read the file. Returns null when no egid is found.
     */
    public String getCachedEgid() {
        try {
            String eGid = memoryCache.get(KEY_E_CACHE);
            if (TextUtils.isEmpty(eGid)) {
                String valueStr = localStorage.getEgidData();
                if (!TextUtils.isEmpty(valueStr)) {
                    byte[] valueBytes = null;
                    try {
                        valueBytes = Base64.decode(valueStr, Base64.DEFAULT);
                    } catch (Throwable ignored) {}
                    if (null == valueBytes) {
                        try {
                            valueBytes = Base64.decode(valueStr, 0);
                        } catch (Throwable ignored) {}
                    }
                    try {
                        byte[] dValue = CipherUtil.decrypt(context, valueBytes, "20212102sjcudiab".getBytes());
                        JSONObject jsonObject = new JSONObject(new String(dValue));
                        memoryCache.put(KEY_E_CACHE, jsonObject.optString(KEY_E_CACHE, ""));
                        memoryCache.put(KEY_M_CACHE, jsonObject.optString(KEY_M_CACHE, ""));
                        // A missing c_time becomes "0", which getEgidCacheState treats as a very
                        // old entry.
                        memoryCache.put(KEY_C_TIME, Long.toString(jsonObject.optLong(KEY_C_TIME, 0L)));
                    } catch (Throwable th) {
                        Logger.logThrowable(th);
                    }
                }
            }
            String cEgid = memoryCache.get(KEY_E_CACHE);
            if (!TextUtils.isEmpty(cEgid)) {
                return cEgid;
            }
        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
        return null;
    }

    /**
     * Writes memory first, then plain (unencrypted) JSON to app storage, then the same JSON as
     * this cache key's entry in the did file. Exceptions are swallowed.
     */
    public synchronized void saveDid(String didInfo, String tagCode, String mCode) {
        try {
            Logger.log("save DidData");
            memoryCache.put(KEY_TAG_DID_CACHE, tagCode);
            memoryCache.put(KEY_DID_CACHE, didInfo);
            memoryCache.put(KEY_M_DID_CACHE, mCode);
            JSONObject json = new JSONObject();
            json.put(KEY_TAG_DID_CACHE, tagCode);
            json.put(KEY_DID_CACHE, didInfo);
            json.put(KEY_M_DID_CACHE, mCode);
            localStorage.saveDidData(json.toString());
            //保存did到sd卡
            saveToSdCard(json.toString(), DID_FILE_KEY);
        } catch (Throwable th) {

        }
    }

    /**
     * Writes already-encoded content directly, replacing the whole file without merging entries.
     */
    public void saveDidToFile(Context context, String encodeCode) {
        writeFile(context, DID_FILE_KEY, encodeCode);
    }

    /**
     * When a did is found, returns ((false, checkDidFlag), memoryCache); otherwise returns
     * ((false, false), null). The first flag is false on every path.
     */
    public Pair<Pair<Boolean, Boolean>, ConcurrentHashMap<String, String>> getDidCache() {
        try {
            if (TextUtils.isEmpty(memoryCache.get(KEY_DID_CACHE))) {
                String getValue = localStorage.getDidData();
                if (TextUtils.isEmpty(getValue)) {
                    SdCardStore sdcardStorage = SdCardStore.getInstance(context);
                    String mCode = CacheHolder.getInstance().getCacheKey();
                    // Looks up the current cache key's entry; readSdValue returns "" on any miss.
                    getValue = sdcardStorage.readSdValue(mCode, DID_FILE_KEY);
                    Logger.log( " want to retrieve did: " + getValue);
                }
                if (!TextUtils.isEmpty(getValue)) {
                    try {
                        // Either source holds the JSON that saveDid wrote.
                        JSONObject json = new JSONObject(getValue);
                        memoryCache.put(KEY_DID_CACHE, json.optString(KEY_DID_CACHE, ""));
                        memoryCache.put(KEY_M_DID_CACHE, json.optString(KEY_M_DID_CACHE, ""));
                        memoryCache.put(KEY_TAG_DID_CACHE, json.optString(KEY_TAG_DID_CACHE, ""));
                    } catch (Throwable th) {
                        Logger.logThrowable(th);
                    }
                }
            }

            Boolean memory = false;
            if (null != memoryCache && memoryCache.size() > 0 && !TextUtils.isEmpty(memoryCache.get(KEY_DID_CACHE))) {
                Boolean sdFlag = CodecUtil.checkDidFlag(context);
                return Pair.create(Pair.create(memory, sdFlag), memoryCache);
            }
        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
        return Pair.create(Pair.create(false, false), null);
    }

    /**
     * The first flag starts as checkEgidFlag. When that is true, the flag stays true unless the
     * entry is both younger than the cache-day limit and matches the current m-code. The reason
     * string collects codes: "1" expired, "2" no stored m-code, "3" current m-code empty, "4"
     * codes differ. No egid or an exception gives (true, "8", null).
     */
    public Pair<Pair<Boolean,  String>, ConcurrentHashMap<String, String>> getEgidCacheState() {
        try {
            ConfigStore configGate = new ConfigStore(context);
            // Example: 7 cache days give 7 × 86,400 × 1000 = 604,800,000 ms.
            long expireMillis = configGate.getCacheDays() * 60 * 60 * 24 * MILLIS_PER_SECOND;
            String eGid = getCachedEgid();
            if (!TextUtils.isEmpty(eGid)) {
                Logger.log("get eGid from cache");
                StringBuilder reason = new StringBuilder();
                long time = System.currentTimeMillis();
                boolean withinTime = false;
                boolean sdFlag = CodecUtil.checkEgidFlag(context);
                if (sdFlag) {
                    String mcCode = CodecUtil.getMCode(context);
                    // A missing or non-numeric c_time throws here and ends in the catch-all
                    // result.
                    long timeDiff = time - Long.parseLong(memoryCache.get(KEY_C_TIME));
                    if (timeDiff < expireMillis) {
                        withinTime = true;
                    }
                    if (!withinTime) {
                        reason.append("1");
                    }
                    String getMId = memoryCache.get(KEY_M_CACHE);
                    boolean mCodeMatch = false;
                    if (TextUtils.isEmpty(getMId) || !getMId.equals(mcCode)) {
                        if (TextUtils.isEmpty(getMId)) {
                            reason.append("2");
                        } else {
                            if (TextUtils.isEmpty(mcCode)) {
                                reason.append("3");
                            } else {
                                reason.append("4");
                            }
                        }
                    } else {
                        mCodeMatch = true;
                    }
                    //true if timeouted or not match M Code
                    if (withinTime && mCodeMatch) {
                        sdFlag = false;
                    }
                }
                return Pair.create(Pair.create(sdFlag, reason.toString()), memoryCache);

            }
        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
        return Pair.create(Pair.create(true, "8"), null);
    }




    /**
     * Reads the file when ConfigGate allows storage access or both permissions are held. It then
     * returns the entry for mCode from the decoded map. Every miss, including a null entry, gives
     * "" rather than null.
     */
    public String readSdValue(String mCode, String key) {
        try {
            String value = "";
            if (ConfigGate.canAccessStorage()) {
                value = readFile(key);
            } else if (CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                value = readFile(key);
            }
            if (!TextUtils.isEmpty(value)) {
                LinkedHashMap didMap = decodeMap(value);
                if (null != didMap && didMap.size() > 0 && !TextUtils.isEmpty(mCode)) {
                    String save = (String) didMap.get(mCode);
                    if (!TextUtils.isEmpty(save)) {
                        return save;
                    }
                }
                return "";
            }

        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
        return "";
    }

    /**
     * Serializes, encrypts, then Base64-encodes. On failure it returns "", which writeFile
     * ignores, so a failed encode leaves the file unchanged.
     */
    private String encodeMap(HashMap<String, String> map) {
        ObjectOutputStream stream = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            stream = new ObjectOutputStream(bo);
            stream.writeObject(map);
            byte[] encrypt = CipherUtil.encrypt(context, bo.toByteArray(), "20212102sjcudiab".getBytes());
            byte[] encode = Base64.encode(encrypt, Base64.DEFAULT);
            return new String(encode);
        } catch (Throwable th) {
            Logger.logThrowable(th);
        } finally {
            if (stream != null) {
                try {
                    stream.close();

                } catch (IOException inIgnore) {
                }
            }
        }
        return "";
    }

    /**
     * Reverses encodeMap. Returns null for empty input and an empty map on any failure.
     * resolveClass accepts only LinkedHashMap, HashMap and String and rejects proxy classes; a
     * rejection raises InvalidClassException, which the catch turns into an empty map.
     */
    public LinkedHashMap<String, String> decodeMap(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            if (!TextUtils.isEmpty(content)) {
                byte[] decode = Base64.decode(content.getBytes(), Base64.DEFAULT);
                byte[] decrypt = CipherUtil.decrypt(context, decode, "20212102sjcudiab".getBytes());
                ByteArrayInputStream bi = new ByteArrayInputStream(decrypt);
                input = new ObjectInputStream(bi) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!LinkedHashMap.class.getName().equals(name)
                                && !HashMap.class.getName().equals(name)
                                && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unexpected serialized class");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected serialized proxy class");
                    }
                };

                // A stored plain HashMap passes resolveClass but fails this cast, which also ends
                // in an empty map.
                LinkedHashMap<String, String> eCache = (LinkedHashMap) input.readObject();
                return eCache;
            }
        } catch (Throwable th) {
            Logger.logThrowable(th);
        } finally {
            if (input != null) {
                try {
                    input.close();

                } catch (IOException ignored) {

                }
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * Returns the raw encrypted Base64 text without decoding it.
     */
    public String readEgidFile() {
        String value = readFile(EGID_FILE_KEY);
        return value;
    }

    /**
     * Clears the did entries from memory, empties app storage and deletes the did file. Only the
     * write permission is checked.
     */
    public void clearDid() {
        if (null != memoryCache) {
            memoryCache.remove(KEY_M_DID_CACHE);
            memoryCache.remove(KEY_DID_CACHE);
            memoryCache.remove(KEY_TAG_DID_CACHE);
        }
        localStorage.saveDidData("");
        boolean granted = CodecUtil.hasPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        if (granted) {
            Logger.log("clean sd did");
            File file = new File(ConfigGate.getStorageDir(context, false), new String(Base64.decode(DID_FILE_KEY, Base64.DEFAULT)));
            if (file.exists() && file.isFile()) {
                Logger.log("sd did exist " + file.delete());
            }
        } else {
            Logger.log("clean sd did no permission");
        }

    }

    /**
     * Empties the whole memory map, did entries included, but clears only the egid entry in app
     * storage; files are left as they are.
     */
    public synchronized void clearAll() {
        memoryCache.clear();
        localStorage.saveEgidData("");
    }

    /**
     * Checks for the file named by the same encoded string as EGID_FILE_KEY. Returns false without
     * permission and true if an exception occurs.
     */
    public boolean hasSdCacheFile() {
        try {
            boolean check = CodecUtil.hasPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
            if (check) {
                File file = new File(ConfigGate.getStorageDir(context, false), new String(Base64.decode("LnNrdmVj", Base64.DEFAULT)));
                return file.exists();
            } else {
                Logger.log("no sd permission");
                return false;
            }
        } catch (Throwable th) {
            Logger.logThrowable(th);
            return true;
        }
    }

    /**
     * A missing file makes the FileInputStream constructor throw, which is logged and yields "".
     * The shared lock over the whole file lets reads proceed together while writers hold an
     * exclusive lock.
     */
    private String readFile(String fileKey) {
        FileInputStream stream = null;
        BufferedReader reader = null;
        FileLock lock = null;
        try {
            File file = new File(ConfigGate.getStorageDir(context, false), new String(Base64.decode(fileKey, Base64.DEFAULT)));
            stream = new FileInputStream(file);

            if (file.exists()) {
                lock = stream.getChannel().lock(0, Long.MAX_VALUE, true);
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // Lines are joined without separators, which undoes the line wrapping that
                // Base64.DEFAULT adds in encodeMap.
                return stringBuilder.toString().trim();
            }
        } catch (Throwable th) {
            Logger.logThrowable(th);
        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (IOException ignored) {
                // ignore
            }
            try {
                if (reader != null) {
                    reader.close();

                }
            } catch (IOException ex) {
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException exc) {
            }
        }
        return "";
    }

    /**
     * Empty content returns early, so nothing is written. Parent directories are created first,
     * and the exclusive lock is held while the text is written in the platform default charset.
     */
    private static void writeFile(Context context, String fileKey, String bytes) {
        if (TextUtils.isEmpty(bytes)) {
            return;
        }
        FileLock lock = null;
        FileOutputStream stream = null;
        try {
            File file = new File(ConfigGate.getStorageDir(context, false), new String(Base64.decode(fileKey, Base64.DEFAULT)));
            File parent = new File(file.getParent());
            parent.mkdirs();
            stream = new FileOutputStream(file);
            lock = stream.getChannel().lock();
            stream.write(bytes.getBytes());
            stream.flush();

        } catch (Throwable th) {
            Logger.logThrowable(th);
        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (IOException ex) {

            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Writes already-encoded content as the whole egid file.
     */
    public void saveEgidToFile(Context context, String encodeCode) {
        writeFile(context, EGID_FILE_KEY, encodeCode);
    }
}
