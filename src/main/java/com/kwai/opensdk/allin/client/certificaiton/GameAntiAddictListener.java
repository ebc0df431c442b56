/*
 * Implemented by the game: isGaming answers synchronously with a boolean, while the other three
 * are notifications with no return value.
 */
package com.kwai.opensdk.allin.client.certificaiton;

import com.kwai.common.antiaddict.AddictionInfo;

/**
 * The game side of the anti-addiction heartbeat: each status update, whether a match is under way,
 * a request to sync (when the game took the heartbeat over) and a forced logout.
 */
public interface GameAntiAddictListener {

    void onAddictInfoUpdate(AddictionInfo addictionInfo);

    boolean isGaming();

    void syncAntiAddict();

    void onForceLogout();
}
