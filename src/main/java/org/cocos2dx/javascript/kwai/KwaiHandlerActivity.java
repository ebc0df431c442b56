package org.cocos2dx.javascript.kwai;

import com.kwai.opensdk.HandlerRouteActivity;

/**
 * The host's receiver of login, bind and partner-app results ("&lt;package&gt;.kwai.KwaiHandlerActivity").
 */
public class KwaiHandlerActivity extends HandlerRouteActivity {
}
