/*
 * Holds the web view's orientation choices; AUTO is the only one defined.
 */
package com.kwai.common.internal.web.model;

/**
 * Orientation of the web view window; AUTO keeps the orientation of the activity it opens over.
 */
public enum AllInWebViewOrientation {
    AUTO
}
