/*
 * Single-method listener; hasNewReply tells whether an unread reply to the user's feedback exists.
 */
package com.kwai.opensdk.kwaigame.client.feedback;

/**
 * Told whether the user's feedback has a new reply (UserFeedBackStatusTask polls it).
 */
public interface AllInFeedBackListener {

    void onNewReplyChange(boolean hasNewReply);
}
