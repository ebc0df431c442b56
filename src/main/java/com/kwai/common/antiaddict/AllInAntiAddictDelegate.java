/*
 * KwaiAntiAddictionDispatcher.getDelegate puts in a built-in implementation while the game has
 * registered none.
 */
package com.kwai.common.antiaddict;

/**
 * The game's side of anti-addiction: told to log the player out, asked whether a game is under
 * way, told of each status update.
 */
public interface AllInAntiAddictDelegate {

    void forceLogout();

    boolean isGaming();

    void didAddictInfoUpdate(AddictionInfo addictionInfo);
}
