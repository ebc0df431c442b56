/*
 * Listener for countdown ticks, told apart by their timer id.
 */
package com.kwai.opensdk.bind.changephone.event;

/**
 * A countdown tick of an SMS resend timer: the seconds left (0 = may resend now) and which timer
 * (the "what" of its message).
 */
public interface DownCountEvent {
    void downCount(int count, int what);
}
