/*
 * Test-side helpers that do for the Robolectric app what the Android host would. installProviders
 * creates every content provider in the package's manifest info by class name.
 * bindDownloaderServices first empties the downloader message station's leftover lists. It then
 * creates each FileDownloader service in this process, puts back the app's message receiver, and
 * registers the service's binder with the shadow application. The library's private fields are
 * reached through reflection, and a field that cannot be found surfaces as an
 * IllegalStateException wrapping the reflection error.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collection;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host does for the app under Robolectric: the manifest's content providers are
 * made before the app's onCreate; a bindService to FileDownloader's services gets the real
 * service's binder, created in this process.
 */
public final class HostServices {

    /**
     * No instances: only static helpers.
     */
    private HostServices() {
    }

    /**
     * Makes the content providers the manifest declares, as Android does between the app's
     * attachBaseContext and its onCreate (Robolectric makes one only when a resolver first asks).
     */
    public static void installProviders(Application app) {
        try {
            // GET_PROVIDERS fills providers from the manifest; each provider is created with its
            // own ProviderInfo, in the order listed.
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                // An absent class ends as the IllegalStateException below; a class that is not a
                // ContentProvider throws ClassCastException from asSubclass, which is not caught.
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                        .create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // Wrapped in an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stale messages are cleared before either service is created; the shared-main-process service
     * is then bound before the separate-process one.
     */
    public static void bindDownloaderServices(Application app) {
        dropStaleDownloaderMessages();
        bind(app, FileDownloadService.SharedMainProcessService.class);
        bind(app, FileDownloadService.SeparateProcessService.class);
    }

    /**
     * Creates the service in this process and gives its onBind binder to the shadow app, so a
     * later bindService naming that component receives this binder directly.
     */
    private static void bind(Application app, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        // On a device the separate service runs in its own process with its own message flow; in
        // this one process its creation would take over the app's receiver of download messages
        // (set once per process), so the app's receiver is kept.
        MessageSnapshotFlow.MessageReceiver appReceiver = receiver();
        // create() runs the service's creation, which is why the receiver is read just before this
        // line and restored just after.
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        // Null when the app had not yet set a receiver; then whatever the service set is left in
        // place.
        if (appReceiver != null) {
            MessageSnapshotFlow.getImpl().setReceiver(appReceiver);
        }
        // onBind is called directly, with the same intent used to create the service, instead of
        // through a bindService round trip.
        IBinder binder = service.onBind(intent);
        // Keyed by component name, so the binder is matched to bindService calls for this service
        // class.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
    }

    /**
     * Reads the private receiver field of the MessageSnapshotFlow instance; the result can be
     * null, which bind treats as no receiver to keep.
     */
    private static MessageSnapshotFlow.MessageReceiver receiver() {
        try {
            // The field is looked up by name on every call; if the library has no field by that
            // name, this throws and is rethrown unchecked.
            Field field = MessageSnapshotFlow.class.getDeclaredField("receiver");
            field.setAccessible(true);
            return (MessageSnapshotFlow.MessageReceiver) field.get(MessageSnapshotFlow.getImpl());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test is a new app process, but the downloader's message station lives on in this JVM:
     * messages it posted to an earlier test's main looper were dropped with that looper, and while
     * they stay in its lists it posts nothing more. They are dropped here too.
     */
    private static void dropStaleDownloaderMessages() {
        try {
            FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
            // The clear runs while holding the station's own queueLock object, so it is atomic
            // with respect to any code that synchronises on that lock.
            Field lock = FileDownloadMessageStation.class.getDeclaredField("queueLock");
            lock.setAccessible(true);
            synchronized (lock.get(station)) {
                // Only these two collections are emptied; all other state of the station is left
                // as it is.
                for (String name : new String[]{"waitingQueue", "disposingList"}) {
                    Field field = FileDownloadMessageStation.class.getDeclaredField(name);
                    field.setAccessible(true);
                    ((Collection<?>) field.get(station)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
