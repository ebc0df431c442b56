/*
 * Names the web view window's style; FullScreen is the only one.
 */
package com.kwai.common.internal.web.model;

public enum AllInWebViewWindowStyle {
    FullScreen
}
