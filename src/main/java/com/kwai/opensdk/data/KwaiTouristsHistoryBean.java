/*
 * Stores one history entry's name, password and timestamp. The password is kept Base64-encoded
 * from its UTF-8 bytes: the setter encodes it and the getter decodes it, so callers pass and
 * receive plain text. Equality and hashing use only the name, so two entries with the same name
 * count as one in sets and map keys.
 */
package com.kwai.opensdk.data;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class KwaiTouristsHistoryBean {

    private String name;

    private String psd;

    private long timestamp;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KwaiTouristsHistoryBean that = (KwaiTouristsHistoryBean) o;

        return name.equals(that.name);
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * An empty stored value yields "" rather than null. If UnsupportedEncodingException is thrown,
     * the stored encoded text is returned unchanged.
     */
    public String getPsd() {
        if (TextUtils.isEmpty(psd)) {
            return "";
        }
        try {
            return new String(Base64.decode(psd, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return psd;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPsd(String psd) {
        // Null or empty input is ignored, so any earlier password stays in place.
        if (TextUtils.isEmpty(psd)) {
            return;
        }
        try {
            this.psd = Base64.encodeToString(psd.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            this.psd = psd;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
