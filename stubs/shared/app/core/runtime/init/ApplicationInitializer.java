// Stand-in for an outside start-up library the channel SDK calls first (referenced nowhere else).
package shared.app.core.runtime.init;

import android.app.Application;

public class ApplicationInitializer {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
