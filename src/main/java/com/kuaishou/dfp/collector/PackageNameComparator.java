/*
 * Orders PackageInfo objects by packageName, reducing String.compareTo to -1, 0 or 1. An exception
 * such as a null package name is logged and treated as equal, so sorting continues.
 */
package com.kuaishou.dfp.collector;

import android.content.pm.PackageInfo;

import com.kuaishou.dfp.core.Logger;

import java.util.Comparator;

final class PackageNameComparator implements Comparator {
    public int comparePackages(PackageInfo first, PackageInfo second) {
        int result;
        try {
            result = first.packageName.compareTo(second.packageName);
        } catch (Throwable e) {
            Logger.error(e);
            return 0;
        }

        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return comparePackages((PackageInfo)o1, (PackageInfo)o2);
    }
}
