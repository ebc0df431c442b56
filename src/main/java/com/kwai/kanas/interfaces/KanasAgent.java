/*
 * Callback interface through which the host app gives its A/B test config map and a Location.
 */
package com.kwai.kanas.interfaces;

import com.kwai.kanas.location.Location;

import java.util.Map;

/**
 * What the host app adds to every log: its A/B test groups and the user's location (may be null).
 */
public interface KanasAgent {
    Map<String, String> abTestConfig();

    Location location();
}
