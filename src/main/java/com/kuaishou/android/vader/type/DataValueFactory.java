package com.kuaishou.android.vader.type;

import com.google.protobuf.nano.MessageNano;

/**
 * Wraps a log message as the root value that condition paths walk from.
 */
public class DataValueFactory {
    public DataValue build(MessageNano message) {
        return new DataValue(message);
    }
}
