/*
 * Orders strings by String.compareTo, reduced to -1, 0 or 1; a null element throws
 * NullPointerException.
 */
package com.kuaishou.dfp.collector;

import java.util.Comparator;

final class StringComparator implements Comparator {
    public int compareStrings(String first, String second) {
        if (first.compareTo(second) > 0) {
            return 1;
        } else if (first.compareTo(second) < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareStrings((String)o1, (String)o2);
    }
}
