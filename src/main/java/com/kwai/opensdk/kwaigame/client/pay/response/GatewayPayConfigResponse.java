/*
 * Data holder for the gateway pay config: a map from each provider's name to that provider's
 * config string.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

import java.util.Map;

/**
 * The gateway's pay config: each provider's config string by provider name.
 */
public class GatewayPayConfigResponse {
    public Map<String, String> mProviderConfig;
}
