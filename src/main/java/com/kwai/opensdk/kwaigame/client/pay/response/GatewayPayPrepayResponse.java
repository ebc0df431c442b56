/*
 * Data holder for the prepay answer. GatewayPayActivity reads mOutTradeNo, mReferer and
 * mProviderConfig, and mProviderConfig is the URL or HTML that the H5 pay screen loads.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

/**
 * The gateway's prepay answer: trade numbers, the referer the pay page needs and the provider's
 * pay config (the page to open).
 */
public class GatewayPayPrepayResponse {
    public String mOutTradeNo;
    public String mGatewayTradeNo;
    public String mReferer;
    public String mProviderConfig;
}
