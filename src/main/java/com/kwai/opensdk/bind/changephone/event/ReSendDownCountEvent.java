/*
 * Listener for a resend request, naming the timer and the phone.
 */
package com.kwai.opensdk.bind.changephone.event;

/**
 * The user asked to send the SMS code to the phone again (timer "what", the phone).
 */
public interface ReSendDownCountEvent {
    void resend(int what, String phone);
}
