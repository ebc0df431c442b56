/*
 * KwaiMonitorClient implements this and logs each call as create_role.
 */
package com.kwai.common.internal.event.event;

/**
 * The game created a role; the argument is the role name.
 */
public interface GameCreateRoleEvent {

    void roleInfo(String roleName);
}
