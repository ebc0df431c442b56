/*
 * Neither callback carries a reason; a refusal is told apart from success only by which method
 * runs.
 */
package com.kwai.opensdk.phonelogin.phonecode;

/**
 * The answer to checking the SMS code the user typed: accepted, or refused (the input view then
 * clears it for another try).
 */
public interface PhoneCodeInvalidListener {
    void onSuccess();

    void onFailure();
}
