/*
 * Failure carries a numeric code and a message text; success carries nothing.
 */
package com.kwai.opensdk.allin.client.certificaiton;

/**
 * Told how a real-name certification ended.
 */
public interface CertificationCallback {

    void onCertificationSuccess();

    void onCertificationFailure(int code, String message);
}
