/*
 * A plain bean with getters and setters, plus a JSON form whose keys match the field names one for
 * one. Writing with toJSONObject and reading back with the JSONObject constructor therefore
 * restores the same values. It is also Serializable with a fixed serialVersionUID of 1, so the JVM
 * does not derive one from the class shape.
 */
package com.kwai.common.internal.upgrade.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A version offered by the upgrade check, with where its APK was downloaded to. Saved as JSON
 * (toJSONObject / VersionInfo(JSONObject)) between launches.
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packageName;
    private int version;
    private String versionName;
    private String description;
    public boolean force;
    private String url;
    /**
     * The APK's size in bytes. DefaultApkUpgradeListener compares it with the free bytes of the
     * files dir before downloading.
     */
    private long size;
    private String md5;
    private String downloadFilePath;

    public VersionInfo() {
    }

    /**
     * object must be non-null. Missing keys fall back to defaults: null for the strings, 0 for
     * version and size, false for force. org.json coerces values of the wrong type where it can,
     * e.g. the string "12" under version gives 12.
     */
    public VersionInfo(JSONObject object) {
        packageName = object.optString("packageName", null);
        version = object.optInt("version");
        versionName = object.optString("versionName", null);
        description = object.optString("description", null);
        force = object.optBoolean("force");
        url = object.optString("url", null);
        size = object.optLong("size");
        md5 = object.optString("md5", null);
        downloadFilePath = object.optString("downloadFilePath", null);
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key rather than storing null, and the
            // reading constructor's optString(key, null) then returns null again, so unset strings
            // survive the round trip as null.
            object.put("packageName", packageName);
            object.put("version", version);
            object.put("versionName", versionName);
            object.put("description", description);
            object.put("force", force);
            object.put("url", url);
            object.put("size", size);
            object.put("md5", md5);
            object.put("downloadFilePath", downloadFilePath);
        } catch (JSONException e) {
            // Callers get null instead of a JSONException if any put fails, so the result must be
            // checked for null.
            return null;
        }
        return object;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }
}
