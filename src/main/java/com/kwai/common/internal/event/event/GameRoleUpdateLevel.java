/*
 * KwaiMonitorClient logs each call as role_level with the level.
 */
package com.kwai.common.internal.event.event;

/**
 * A game role reached a new level.
 */
public interface GameRoleUpdateLevel {

    void roleLevelUpdate(int level);
}
