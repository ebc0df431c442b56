package org.cocos2dx.javascript;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host does for the app under Robolectric: a bindService to FileDownloader's
 * services gets the real service's binder, created in this process.
 */
public final class HostServices {

    private HostServices() {
    }

    public static void bindDownloaderServices(Application app) {
        bind(app, FileDownloadService.SharedMainProcessService.class);
        bind(app, FileDownloadService.SeparateProcessService.class);
    }

    private static void bind(Application app, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
    }
}
