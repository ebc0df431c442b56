/*
 * Reaches system services by loading android.os.ServiceManager through reflection and asking a
 * service for its interface descriptor. It then reads transaction codes as static fields of the
 * descriptor's "$Stub" class. One shared instance is passed at construction to TransactHelper,
 * ServiceHelper and PackageServiceQuery. Each getInstance call sets the static appContext, which
 * PackageServiceQuery reads. Failures are logged and become null results instead of exceptions.
 */
package com.kuaishou.dfp.envdetect;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;

import com.kuaishou.dfp.core.Logger;

import java.lang.reflect.Field;

/**
 * Talks to system services through ServiceManager obtained by reflection.
 */
public class ServiceBinderHelper {
    /**
     * Every getInstance call overwrites this, so it holds the most recent context passed in.
     */
    static Context appContext;

    private String[] cachedNames = null;
    private String[] cachedFields = null;
    private Class serviceManagerClass;
    public TransactHelper transactHelper;
    public ServiceHelper serviceHelper;
    public PackageServiceQuery packageListHelper;

    /**
     * Returns null when the class cannot be loaded. Later reflective calls then throw
     * NullPointerException, which their catch blocks log, so descriptors and transactions come
     * back null.
     */
    private Class loadServiceManager() {
        try {
            return Class.forName("android.os.ServiceManager");
        } catch (ClassNotFoundException e) {
            Logger.log(e);
            return null;
        }
    }

    ServiceBinderHelper() {
        this.serviceManagerClass = loadServiceManager();
        this.transactHelper = new TransactHelper(this);
        this.serviceHelper = new ServiceHelper(this);
        this.packageListHelper = new PackageServiceQuery(this);
    }

    public static ServiceBinderHelper getInstance(Context context) {
        appContext = context;
        // The shared instance comes from ServiceBinderHelperHolder; the context argument never
        // selects a different instance.
        return ServiceBinderHelperHolder.instance;
    }

    // Returns the interface descriptor of the named system service
    String queryDescriptor(String serviceName) {
        String descriptor = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // An INTERFACE_TRANSACTION with an empty request makes a Binder reply with its
            // descriptor string, such as "android.content.pm.IPackageManager" for "package". The
            // result is null when the service is missing or any step throws. Both parcels are
            // recycled in every case.
            IBinder service = (IBinder) this.serviceManagerClass.getDeclaredMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{serviceName});
            service.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
            descriptor = reply.readString();
        } catch (Throwable th) {
            Logger.log(th);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return descriptor;
    }

    /**
     * Looks up the descriptor, then reads the static int field fieldName from the class
     * "<descriptor>$Stub" as the transaction code. Example: TRANSACTION_getInstalledPackages on
     * IPackageManager$Stub. The caller owns data and reply and recycles them.
     */
    final Parcel transactByName(String serviceName, String fieldName, Parcel data, Parcel reply) {
        String descriptor = queryDescriptor(serviceName);
        if (descriptor != null && fieldName != null) {
            int code = -1;
            Object service = null;
            try {
                service = this.serviceManagerClass.getDeclaredMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{serviceName});
                Class stub = Class.forName(descriptor + "$Stub");
                Field codeField = stub.getDeclaredField(fieldName);
                codeField.setAccessible(true);
                code = codeField.getInt(null);
            } catch (Throwable th) {
                Logger.log(th);
            }
            // A missing service, or a code still at -1, skips the call and returns null. A
            // transact that throws is only logged and the reply is still returned, so a non-null
            // result means the call was attempted, not that it succeeded. Flags of 0 make the call
            // synchronous.
            if (service != null && code >= 0) {
                try {
                    ((IBinder) service).transact(code, data, reply, 0);
                } catch (Throwable th2) {
                    Logger.log(th2);
                }
                return reply;
            }
        }
        return null;
    }

}
