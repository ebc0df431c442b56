/*
 * Orders sensors by getName, reducing String.compareTo to -1, 0 or 1. An exception such as a null
 * name is logged and treated as equal, so sorting continues.
 */
package com.kuaishou.dfp.collector;

import android.hardware.Sensor;

import com.kuaishou.dfp.core.Logger;

import java.util.Comparator;

final class SensorNameComparator implements Comparator {
    public int compareSensors(Sensor first, Sensor second) {
        int result;
        try {
            result = first.getName().compareTo(second.getName());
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
        return compareSensors((Sensor)o1, (Sensor)o2);
    }
}
