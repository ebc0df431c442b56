/*
 * Receives the share option the user tapped in the web view's share dialog.
 */
package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;

public interface WebViewShareItemClickListener {

    void onClick(AllInWebViewShareOption option);
}
