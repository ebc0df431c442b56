/*
 * Feeds each intent the activity receives, at creation and on later delivery, to the IKwaiAPI's
 * handleResponse together with this activity.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 将收到的Intent交给IKwaiAPI处理，处理失败时直接结束
 *
 */

public class HandlerRouteActivity extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);

    }

    private void handlerIntent(Intent intent) {
        // createKwaiAPI throws before init and may return null, so both failures end up in the
        // catch, which cancels and closes the activity.
        try {
            KwaiAPIFactory.createKwaiAPI()
                    .handleResponse(intent, this);
        } catch (Throwable t) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

}
