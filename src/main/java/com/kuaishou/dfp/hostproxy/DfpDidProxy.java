/*
 * Implemented by the host; the module calls getDid each time it needs the current value, rather
 * than caching it at init.
 */
package com.kuaishou.dfp.hostproxy;

/**
 * Gives the host app's own device id when the module asks for it (it may change after init).
 */
public interface DfpDidProxy {
    String getDid();
}
