/*
 * Lists installed packages by calling the getInstalledPackages transaction of the "package" system
 * service directly over Binder through ServiceBinderHelper, not through PackageManager. It writes
 * the interface token, the flags and the user id into a request parcel and sends it by transaction
 * name. It then turns the reply's ParceledListSlice back into a PackageInfo list by reflection. A
 * config refusal, a missing descriptor, a SecurityException or a reflection error each give an
 * empty list.
 */
package com.kuaishou.dfp.envdetect;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageServiceQuery {
    final ServiceBinderHelper owner;
    private final String serviceName;

    public PackageServiceQuery(ServiceBinderHelper serviceBinderHelper) {
        this.owner = serviceBinderHelper;
        this.serviceName = "package";
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        ArrayList packages = new ArrayList<>();
        // On API 28 and later, the query runs only when ConfigGate reports "plc42" enabled for a
        // store built from ServiceBinderHelper.appContext. ServiceBinderHelper.getInstance must
        // therefore have set that context first.
        if (Build.VERSION.SDK_INT >= 28 && !ConfigGate.isEnabled(new ConfigStore(ServiceBinderHelper.appContext), "plc42", true)) {
            return packages;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String queryDescriptor = this.owner.queryDescriptor(this.serviceName);
        if (TextUtils.isEmpty(queryDescriptor)) {
            return packages;
        }
        data.writeInterfaceToken(queryDescriptor);
        data.writeInt(flags);
        // API 17+ also expects the user id
        if (Integer.parseInt(ConfigGate.getSystemProperty("ro.build.version.sdk")) >= 17) {
            // Dividing the uid by 100000 gives the Android user id, because each user owns a uid
            // range 100000 wide. Example: uid 1010123 gives user 10, and apps of the main user
            // give 0.
            data.writeInt(android.os.Process.myUid() / 100000);
        } else {
            data.writeString(null);
        }
        // transactByName returns null when the descriptor, the service or the transaction code
        // cannot be found, and then the empty list is returned.
        if (this.owner.transactByName(this.serviceName, "TRANSACTION_getInstalledPackages", data, reply) != null) {
            try {
                // readException rethrows any exception the service wrote into the reply; a
                // SecurityException yields the empty list.
                reply.readException();
            } catch (SecurityException e) {
                return packages;
            }
            // A non-zero int marks a list object in the reply, since AIDL writes one before a
            // non-null Parcelable; zero leaves the list empty.
            if (reply.readInt() != 0) {
                try {
                    // ParceledListSlice is not public API, so its CREATOR and getList are reached
                    // by reflection. Any failure is logged and the empty list is kept.
                    Class sliceClass = Class.forName("android.content.pm.ParceledListSlice");
                    Object creator = sliceClass.getDeclaredField("CREATOR").get(sliceClass);
                    Object slice = creator.getClass().getMethod("createFromParcel", new Class[]{Parcel.class}).invoke(creator, new Object[]{reply});
                    Method getList = sliceClass.getDeclaredMethod("getList", new Class[0]);
                    getList.setAccessible(true);
                    packages = (ArrayList) getList.invoke(slice, new Object[0]);
                } catch (Throwable th) {
                    Logger.log(th);
                }
            }
        }
        if (reply != null) {
            reply.recycle();
        }
        if (data != null) {
            data.recycle();
        }
        return packages;
    }
}
