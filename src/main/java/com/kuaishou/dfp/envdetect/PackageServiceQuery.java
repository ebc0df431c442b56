package com.kuaishou.dfp.envdetect;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import com.kuaishou.dfp.core.ConfigGate;
import com.kuaishou.dfp.core.ConfigStore;
import com.kuaishou.dfp.core.Logger2;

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

    public List<PackageInfo> getInstalledPackages(int i) {
        ArrayList arrayList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 28 && !ConfigGate.isEnabled(new ConfigStore(ServiceBinderHelper.appContext), "plc42", true)) {
            return arrayList;
        }
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        String queryDescriptor = this.owner.queryDescriptor(this.serviceName);
        if (TextUtils.isEmpty(queryDescriptor)) {
            return arrayList;
        }
        obtain.writeInterfaceToken(queryDescriptor);
        obtain.writeInt(i);
        // API 17+ also expects the user id
        if (Integer.parseInt(ConfigGate.getSystemProperty("ro.build.version.sdk")) >= 17) {
            obtain.writeInt(android.os.Process.myUid() / 100000);
        } else {
            obtain.writeString(null);
        }
        if (this.owner.transactByName(this.serviceName, "TRANSACTION_getInstalledPackages", obtain, obtain2) != null) {
            try {
                obtain2.readException();
            } catch (SecurityException e) {
                return arrayList;
            }
            if (obtain2.readInt() != 0) {
                try {
                    Class cls = Class.forName("android.content.pm.ParceledListSlice");
                    Object obj = cls.getDeclaredField("CREATOR").get(cls);
                    Object invoke = obj.getClass().getMethod("createFromParcel", new Class[]{Parcel.class}).invoke(obj, new Object[]{obtain2});
                    Method declaredMethod = cls.getDeclaredMethod("getList", new Class[0]);
                    declaredMethod.setAccessible(true);
                    arrayList = (ArrayList) declaredMethod.invoke(invoke, new Object[0]);
                } catch (Throwable th) {
                    Logger2.log(th);
                }
            }
        }
        if (obtain2 != null) {
            obtain2.recycle();
        }
        if (obtain != null) {
            obtain.recycle();
        }
        return arrayList;
    }
}
