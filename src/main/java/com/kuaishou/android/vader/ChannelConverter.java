package com.kuaishou.android.vader;

import android.arch.persistence.room.TypeConverter;

/**
 * Room type converter that stores a Channel as its integer value.
 */
public class ChannelConverter {

    @TypeConverter
    public static Channel toChannel(int channelStatus) {
        if (channelStatus == Channel.NORMAL.getValue()) {
            return Channel.NORMAL;
        } else if (channelStatus == Channel.HIGH_FREQ.getValue()) {
            return Channel.HIGH_FREQ;
        } else if (channelStatus == Channel.REAL_TIME.getValue()) {
            return Channel.REAL_TIME;
        } else {
            throw new IllegalArgumentException("Unknown channel status: " + channelStatus);
        }
    }

    @TypeConverter
    public static int toInt(Channel channel) {
        return channel.getValue();
    }
}
