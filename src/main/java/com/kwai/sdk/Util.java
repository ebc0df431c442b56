/*
 * Supplies two helpers: the device's Wi-Fi IPv4 address as text, and an RSA signature over a
 * sorted list of items. getSign sorts and joins the items, then sign decodes a Base64 PKCS#8
 * private key and signs the bytes with SHA256WithRSA; the signature is returned as Base64 without
 * line breaks.
 */
package com.kwai.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Util {
  /**
   * Get the device's Wi-Fi IP address, or an empty string on failure.
   */
  public static String getIp(Context context) {
    try {
      WifiManager wifiManager;
      wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      int ipAddress = wifiInfo.getIpAddress();
      return Formatter.formatIpAddress(ipAddress);
    } catch (Throwable e) {
      return "";
    }
  }

  /**
   * Construct the signature according to the sign agreement given by the merchant
   *
   * @param signItems items need to be signed
   * @param key which is your private key.
   * @return signature.
   */
  public static String getSign(List<String> signItems, String key) {
    // Sorts the caller's list in place. Example: ["b=2", "a=1"] is joined as "a=1&b=2" before
    // signing.
    Collections.sort(signItems, new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return o1.compareTo(o2);
      }
    });
    // getBytes uses the platform default charset.
    byte[] raw = TextUtils.join("&", signItems).getBytes();
    byte[] signature = sign(raw, key, "SHA256WithRSA");
    return Base64.encodeToString(signature, Base64.NO_WRAP);
  }

  private static byte[] sign(byte[] data, String encryptedPrivateKey, String algorithm) {
    byte[] keyBytes;
    // Malformed Base64 throws IllegalArgumentException, which the catches below do not handle.
    keyBytes = Base64.decode(encryptedPrivateKey, Base64.NO_WRAP);
    PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
    KeyFactory keyFactory;
    try {
      keyFactory = KeyFactory.getInstance("RSA");
      PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
      Signature signature;
      signature = Signature.getInstance(algorithm);
      signature.initSign(privateKey);
      signature.update(data);
      return signature.sign();
    } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
      noSuchAlgorithmException.printStackTrace();
    } catch (SignatureException signatureException) {
      signatureException.printStackTrace();
    } catch (InvalidKeyException invalidKeyException) {
      invalidKeyException.printStackTrace();
    } catch (InvalidKeySpecException invalidKeySpecException) {
      invalidKeySpecException.printStackTrace();
    }
    // Reached only after one of the four caught exceptions, which is printed; null is returned as
    // the signature.
    return null;
  }
}
