/*
 * Receives the full response, so the error code and bound accounts arrive together.
 */
package com.kwai.opensdk.allin.internal.bind;

/**
 * The bind screen waiting for the partner app's bind answer (KwaiAPIFactory.setBindHandler).
 */
public interface IBindHandler {
    void onBindResponse(GameBindKwaiResponse response);
}
