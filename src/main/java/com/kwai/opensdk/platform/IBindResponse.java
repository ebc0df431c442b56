package com.kwai.opensdk.platform;

/**
 * Marks the caller of a third-party bind. The bind's outcome itself arrives as a login response
 * of that channel at the current login handler (see ThirdBindRequest).
 */
public interface IBindResponse {
}
