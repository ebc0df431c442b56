/*
 * Defines protocol buffer message types that carry client context for logging: monitoring
 * switches, installed application details, network, device, location, time sync, experiment
 * name/value pairs and identity, plus int constant sets that act as enums. Each message class
 * follows the same cycle: clear() resets every field to its default and marks the cached size
 * stale, computeSerializedSize() and writeTo() emit only non-default fields in field-number order,
 * and mergeFrom() reads tags until end of input, overwriting fields as they arrive. The static
 * parseFrom overloads build a fresh instance and merge into it, so a parsed object starts from
 * defaults rather than stale values. emptyArray() lazily creates one zero-length array per type,
 * guarded by the library's shared init lock.
 */
package com.kuaishou.client.log.packages.nano;

import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// package base messages
public interface ClientBase
{
    /**
     * Source-retained annotation whose int constants serve as enum values; the annotation
     * disappears at compile time, and the constants, being compile-time constants, are inlined
     * where they are used.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LeaveAction
    {
        int UNKNOWN3 = 0;
        int SWIPE_TO_RIGHT = 1;
        int SWIPE_TO_LEFT = 2;
        int DROP_DOWN = 3;
        int BACK = 4;
        int SWIPE_FROM_LEFT_EDGE = 5;
        int HOME = 6;
        int SLIDE_DOWN = 7;
        int SLIDE_UP = 8;
        int SYSTEM_BACK = 9;
    }

    /**
     * Ten on/off switches for performance monitors plus the name of the process they apply to;
     * fields 1 to 10 are bools and field 11 is the process string.
     */
    final class PerformanceMonitoringStatus extends MessageNano
    {
        /**
         * Shared zero-length array handed out by emptyArray(); it is volatile so that the unlocked
         * first read in emptyArray() sees a fully published array once another thread has set it.
         */
        private static volatile PerformanceMonitoringStatus[] _emptyArray;

        public PerformanceMonitoringStatus()
        {
            // Starting from clear() makes a new instance identical to a cleared one, with strings
            // set to "" rather than null, which the equals checks in computeSerializedSize() and
            // writeTo() rely on.
            clear();
        }

        public static PerformanceMonitoringStatus[] emptyArray()
        {
            // Double-checked locking: the fast path skips the lock once the array exists, and the
            // second null check inside the lock stops two racing threads from each creating an
            // array.
            if (_emptyArray == null) {
                // The library shares this lock across message types, so it is held only for the
                // moment of allocation.
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new PerformanceMonitoringStatus[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static PerformanceMonitoringStatus parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Delegates to MessageNano's static helper, which reads the whole array into the new
            // instance through mergeFrom(CodedInputByteBufferNano) and reports truncated or
            // malformed bytes as InvalidProtocolBufferNanoException.
            return mergeFrom(new PerformanceMonitoringStatus(), data);
        }

        /**
         * Booleans default to false and only true values reach the wire, so a receiver cannot tell
         * an explicit false from an absent switch.
         */
        public boolean activityLaunchMonitoringEnabled;
        public boolean blockMonitoringEnabled;
        public boolean threadCountMonitoringEnabled;
        public boolean fdCountMonitoringEnabled;
        public boolean jvmHeapMonitoringEnabled;
        public boolean nativeHeapMonitoringEnabled;
        public boolean batteryMonitoringEnabled;
        public boolean networkMonitoringEnabled;
        public boolean sharedPreferencesMonitoringEnabled;
        public boolean frameRateMonitoringEnabled;
        /**
         * Must not be null: computeSerializedSize() and writeTo() call process.equals("") and
         * would throw NullPointerException.
         */
        public String process;

        public PerformanceMonitoringStatus clear()
        {
            activityLaunchMonitoringEnabled = false;
            blockMonitoringEnabled = false;
            threadCountMonitoringEnabled = false;
            fdCountMonitoringEnabled = false;
            jvmHeapMonitoringEnabled = false;
            nativeHeapMonitoringEnabled = false;
            batteryMonitoringEnabled = false;
            networkMonitoringEnabled = false;
            sharedPreferencesMonitoringEnabled = false;
            frameRateMonitoringEnabled = false;
            process = "";
            // -1 marks the cached serialized size as stale, so the next size query recomputes it
            // for the reset fields instead of reusing a size cached before clear().
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base class total so that any size the parent accounts for is
            // included; each branch below mirrors one branch of writeTo(), so the two agree on
            // which fields appear.
            int size = super.computeSerializedSize();
            // False is the default and is omitted; a true bool costs two bytes: tag 8 (field 1,
            // varint) and the value 1.
            if (activityLaunchMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(1, activityLaunchMonitoringEnabled);
            }
            if (blockMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(2, blockMonitoringEnabled);
            }
            if (threadCountMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(3, threadCountMonitoringEnabled);
            }
            if (fdCountMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(4, fdCountMonitoringEnabled);
            }
            if (jvmHeapMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(5, jvmHeapMonitoringEnabled);
            }
            if (nativeHeapMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(6, nativeHeapMonitoringEnabled);
            }
            if (batteryMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(7, batteryMonitoringEnabled);
            }
            if (networkMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(8, networkMonitoringEnabled);
            }
            if (sharedPreferencesMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(9, sharedPreferencesMonitoringEnabled);
            }
            if (frameRateMonitoringEnabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(10, frameRateMonitoringEnabled);
            }
            // A string field costs its tag byte, a varint length and the UTF-8 bytes; for process
            // "main" that is 1 + 1 + 4 = 6 bytes.
            if (!process.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(11, process);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Fields are written in ascending field number and only when they differ from the
            // default, matching computeSerializedSize(); a field added here without its
            // counterpart there would make the precomputed size disagree with the bytes written.
            if (activityLaunchMonitoringEnabled) {
                output.writeBool(1, activityLaunchMonitoringEnabled);
            }
            if (blockMonitoringEnabled) {
                output.writeBool(2, blockMonitoringEnabled);
            }
            if (threadCountMonitoringEnabled) {
                output.writeBool(3, threadCountMonitoringEnabled);
            }
            if (fdCountMonitoringEnabled) {
                output.writeBool(4, fdCountMonitoringEnabled);
            }
            if (jvmHeapMonitoringEnabled) {
                output.writeBool(5, jvmHeapMonitoringEnabled);
            }
            if (nativeHeapMonitoringEnabled) {
                output.writeBool(6, nativeHeapMonitoringEnabled);
            }
            if (batteryMonitoringEnabled) {
                output.writeBool(7, batteryMonitoringEnabled);
            }
            if (networkMonitoringEnabled) {
                output.writeBool(8, networkMonitoringEnabled);
            }
            if (sharedPreferencesMonitoringEnabled) {
                output.writeBool(9, sharedPreferencesMonitoringEnabled);
            }
            if (frameRateMonitoringEnabled) {
                output.writeBool(10, frameRateMonitoringEnabled);
            }
            if (!process.equals("")) {
                output.writeString(11, process);
            }
            // Base-class output follows the declared fields.
            super.writeTo(output);
        }

        @Override
        public PerformanceMonitoringStatus mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // Loops over tags until readTag() returns 0 at end of input; values are assigned as
            // read, so a field that appears twice takes its later value, and fields absent from
            // the input keep whatever this object held before the merge.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A tag is the field number shifted left by 3, ORed with the wire type; 8 is
                    // field 1 with wire type 0 (varint), and each case below is the next field as
                    // a varint, up to 80 for field 10.
                    case 8: {
                        activityLaunchMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 16: {
                        blockMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 24: {
                        threadCountMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 32: {
                        fdCountMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 40: {
                        jvmHeapMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 48: {
                        nativeHeapMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 56: {
                        batteryMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 64: {
                        networkMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 72: {
                        sharedPreferencesMonitoringEnabled = input.readBool();
                        break;
                    }
                    case 80: {
                        frameRateMonitoringEnabled = input.readBool();
                        break;
                    }
                    // 90 = 11 << 3 | 2, meaning field 11 with the length-delimited wire type used
                    // for strings.
                    case 90: {
                        process = input.readString();
                        break;
                    }
                    default: {
                        // Unrecognized tags, including a known field number sent with an
                        // unexpected wire type, are skipped rather than stored; parseUnknownField
                        // returns false on an end-group tag, which ends this message's parse.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static PerformanceMonitoringStatus parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // Unlike mergeFrom on an existing object, this always starts from a cleared instance;
            // it consumes the stream until end of input or an end-group tag.
            return new PerformanceMonitoringStatus().mergeFrom(input);
        }
    }

    /**
     * Describes one installed application: identifiers and version as fields 1 to 4, system and
     * running flags as fields 5 and 6, and a first-installation timestamp as field 7.
     */
    final class ApplicationPackage extends MessageNano
    {
        private static volatile ApplicationPackage[] _emptyArray;

        public ApplicationPackage()
        {
            clear();
        }

        public static ApplicationPackage[] emptyArray()
        {
            if (_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ApplicationPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static ApplicationPackage parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Parses the entire array; trailing bytes that form well-formed unknown fields are
            // skipped, not rejected.
            return mergeFrom(new ApplicationPackage(), data);
        }

        public String packageName;
        public String name;
        public String versionName;
        public int versionCode;
        public boolean system;
        public boolean running;
        /**
         * Encoded as an unsigned 64-bit varint, so a negative value still round-trips but takes
         * the maximum ten bytes.
         */
        public long firstInstallationTimestamp;

        /**
         * Resets all seven fields to their proto defaults and returns this, so one instance can be
         * cleared and reused before each merge.
         */
        public ApplicationPackage clear()
        {
            packageName = "";
            name = "";
            versionName = "";
            versionCode = 0;
            system = false;
            running = false;
            firstInstallationTimestamp = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!packageName.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, packageName);
            }
            if (!name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, name);
            }
            if (!versionName.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, versionName);
            }
            // versionCode is encoded as int32, whose negative values are sign-extended to ten
            // varint bytes; a code of 250 takes a two-byte varint plus the one-byte tag 32, three
            // bytes in all.
            if (versionCode != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4, versionCode);
            }
            if (system) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(5, system);
            }
            if (running) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(6, running);
            }
            // Zero means unset and is omitted, so after a round trip a real timestamp of zero
            // cannot be told apart from a missing one.
            if (firstInstallationTimestamp != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt64Size(7, firstInstallationTimestamp);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Each guard matches one in computeSerializedSize(); with packageName "a.b" and every
            // other field at its default, the output is just tag 10, length 3 and the three bytes.
            if (!packageName.equals("")) {
                output.writeString(1, packageName);
            }
            if (!name.equals("")) {
                output.writeString(2, name);
            }
            if (!versionName.equals("")) {
                output.writeString(3, versionName);
            }
            if (versionCode != 0) {
                output.writeInt32(4, versionCode);
            }
            if (system) {
                output.writeBool(5, system);
            }
            if (running) {
                output.writeBool(6, running);
            }
            if (firstInstallationTimestamp != 0L) {
                output.writeUInt64(7, firstInstallationTimestamp);
            }
            super.writeTo(output);
        }

        @Override
        public ApplicationPackage mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // String fields 1 to 3 arrive as tags 10, 18 and 26 (field << 3 | 2); the
                    // numeric fields 4 to 7 use the varint tags 32, 40, 48 and 56.
                    case 10: {
                        packageName = input.readString();
                        break;
                    }
                    case 18: {
                        name = input.readString();
                        break;
                    }
                    case 26: {
                        versionName = input.readString();
                        break;
                    }
                    case 32: {
                        versionCode = input.readInt32();
                        break;
                    }
                    case 40: {
                        system = input.readBool();
                        break;
                    }
                    case 48: {
                        running = input.readBool();
                        break;
                    }
                    case 56: {
                        // readUInt64 returns the raw 64 bits in a signed long, so values above
                        // Long.MAX_VALUE appear negative here.
                        firstInstallationTimestamp = input.readUInt64();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static ApplicationPackage parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new ApplicationPackage().mergeFrom(input);
        }
    }

    /**
     * Connection details: a connection type limited to the Type constants, plus carrier, IP and
     * DNS server strings.
     */
    final class NetworkPackage extends MessageNano
    {
        private static volatile NetworkPackage[] _emptyArray;

        public NetworkPackage()
        {
            clear();
        }

        public static NetworkPackage[] emptyArray()
        {
            if (_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new NetworkPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static NetworkPackage parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new NetworkPackage(), data);
        }

        /**
         * Holds one of the Type constants 0 to 6 when filled by mergeFrom(), which stores nothing
         * else, though code can assign any int directly.
         */
        public int type;
        public String isp;
        public String ip;
        public String dnsServers;

        /**
         * Resetting type to 0 matters because mergeFrom() keeps the old type when it rejects a
         * value; clearing first makes a rejected value read as UNKNOWN1.
         */
        public NetworkPackage clear()
        {
            type = 0;
            isp = "";
            ip = "";
            dnsServers = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // type 0 (UNKNOWN1) is the default and is left off the wire; WIFI (2) costs two bytes,
            // tag 8 and value 2.
            if (type != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, type);
            }
            if (!isp.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, isp);
            }
            if (!ip.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, ip);
            }
            if (!dnsServers.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, dnsServers);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // type is written without a range check, so a value set directly outside 0 to 6 goes
            // out as is, and a receiver using this class's mergeFrom() would drop it.
            if (type != 0) {
                output.writeInt32(1, type);
            }
            if (!isp.equals("")) {
                output.writeString(2, isp);
            }
            if (!ip.equals("")) {
                output.writeString(3, ip);
            }
            if (!dnsServers.equals("")) {
                output.writeString(4, dnsServers);
            }
            super.writeTo(output);
        }

        @Override
        public NetworkPackage mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        // The value is read first so the varint is consumed from the stream even
                        // when it is rejected below.
                        int value = input.readInt32();
                        // Only the known Type values 0 to 6 are stored; any other number, such as
                        // 9, is discarded and type keeps its previous value (0 on a fresh
                        // instance). Every case falls through to the single assignment, which is
                        // how the whole range is accepted.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                type = value;
                        }
                        break;
                    }
                    case 18: {
                        isp = input.readString();
                        break;
                    }
                    case 26: {
                        ip = input.readString();
                        break;
                    }
                    case 34: {
                        dnsServers = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static NetworkPackage parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new NetworkPackage().mergeFrom(input);
        }

        /**
         * Source-retained marker for ints that hold a connection type; mergeFrom() enforces the
         * same range, 0 to 6.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type
        {
            int UNKNOWN1 = 0;
            int NOT_CONNECTED = 1;
            int WIFI = 2;
            int MOBILE_4G = 3;
            int MOBILE_3G = 4;
            int MOBILE_2G = 5;
            int MOBILE_UNKNOWN = 6;
        }
    }

    /**
     * Three device description strings as fields 1 to 3, all length-delimited.
     */
    final class DevicePackage extends MessageNano
    {
        private static volatile DevicePackage[] _emptyArray;

        public DevicePackage()
        {
            clear();
        }

        public static DevicePackage[] emptyArray()
        {
            if (_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new DevicePackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static DevicePackage parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new DevicePackage(), data);
        }

        /**
         * Plain strings with no format check; any text, non-ASCII included, is written as UTF-8.
         */
        public String osVersion;
        public String model;
        public String ua;

        public DevicePackage clear()
        {
            osVersion = "";
            model = "";
            ua = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each check is an exact comparison with the empty string, so a string of spaces is
            // still sent.
            if (!osVersion.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, osVersion);
            }
            if (!model.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, model);
            }
            if (!ua.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, ua);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            if (!osVersion.equals("")) {
                output.writeString(1, osVersion);
            }
            if (!model.equals("")) {
                output.writeString(2, model);
            }
            if (!ua.equals("")) {
                output.writeString(3, ua);
            }
            super.writeTo(output);
        }

        @Override
        public DevicePackage mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // With only three known fields (tags 10, 18 and 26), every other tag goes to the skip
            // path in the default branch.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        osVersion = input.readString();
                        break;
                    }
                    case 18: {
                        model = input.readString();
                        break;
                    }
                    case 26: {
                        ua = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static DevicePackage parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new DevicePackage().mergeFrom(input);
        }
    }

    /**
     * A location as a raw string (field 1), five address-part strings (fields 2 to 6) and latitude
     * and longitude doubles (fields 7 and 8).
     */
    final class LocationPackage extends MessageNano
    {
        private static volatile LocationPackage[] _emptyArray;

        public LocationPackage()
        {
            clear();
        }

        public static LocationPackage[] emptyArray()
        {
            if (_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LocationPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static LocationPackage parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new LocationPackage(), data);
        }

        public String unnormalized;
        public String country;
        public String province;
        public String city;
        public String county;
        public String street;
        /**
         * Doubles are sent as fixed 8-byte values, so any coordinate that is sent costs 9 bytes
         * with its tag.
         */
        public double latitude;
        public double longitude;

        /**
         * Coordinates reset to positive zero, the one double value the serializers treat as unset.
         */
        public LocationPackage clear()
        {
            unnormalized = "";
            country = "";
            province = "";
            city = "";
            county = "";
            street = "";
            latitude = 0.0;
            longitude = 0.0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!unnormalized.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, unnormalized);
            }
            if (!country.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, country);
            }
            if (!province.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, province);
            }
            if (!city.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, city);
            }
            if (!county.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, county);
            }
            if (!street.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, street);
            }
            // Compares bit patterns rather than using !=: -0.0 has different bits from 0.0 and is
            // therefore sent, and NaN is sent as well; only positive zero counts as the default.
            if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(0.0)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeDoubleSize(7, latitude);
            }
            if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(0.0)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeDoubleSize(8, longitude);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            if (!unnormalized.equals("")) {
                output.writeString(1, unnormalized);
            }
            if (!country.equals("")) {
                output.writeString(2, country);
            }
            if (!province.equals("")) {
                output.writeString(3, province);
            }
            if (!city.equals("")) {
                output.writeString(4, city);
            }
            if (!county.equals("")) {
                output.writeString(5, county);
            }
            if (!street.equals("")) {
                output.writeString(6, street);
            }
            if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(7, latitude);
            }
            if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(8, longitude);
            }
            super.writeTo(output);
        }

        @Override
        public LocationPackage mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // String tags 10 to 50 step by 8 for fields 1 to 6; the two doubles use 57 and 65,
            // which differ in wire type as well as field number.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        unnormalized = input.readString();
                        break;
                    }
                    case 18: {
                        country = input.readString();
                        break;
                    }
                    case 26: {
                        province = input.readString();
                        break;
                    }
                    case 34: {
                        city = input.readString();
                        break;
                    }
                    case 42: {
                        county = input.readString();
                        break;
                    }
                    case 50: {
                        street = input.readString();
                        break;
                    }
                    // 57 = 7 << 3 | 1, the fixed 64-bit wire type; a latitude sent as a varint
                    // would not match this case and would be skipped by the default branch.
                    case 57: {
                        latitude = input.readDouble();
                        break;
                    }
                    case 65: {
                        longitude = input.readDouble();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static LocationPackage parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new LocationPackage().mergeFrom(input);
        }
    }

    /**
     * Source-retained int constant set numbering external platforms and share targets from 0 to
     * 39.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ThirdPartyPlatform
    {
        int UNKNOWN1 = 0;
        int EMAIL = 1;
        int PHONE = 2;
        int WECHAT_TIMELINE = 3;
        int QQ_ZONE = 4;
        int WECHAT = 5;
        int QQ = 6;
        int SINA_WEIBO = 7;
        int FACEBOOK = 8;
        int TWITTER = 9;
        int WHATS_APP = 10;
        int MESSENGER = 11;
        int YOUTUBE = 12;
        int PINTEREST = 13;
        int KAKAOTALK = 14;
        int KIK = 15;
        int INSTAGRAM = 16;
        int VK = 17;
        int VIBER = 18;
        int LINE = 19;
        int BBM = 20;
        int GOOGLE = 21;
        int NAVER = 22;
        int COPY_LINK = 23;
        int IM_FRIEND = 24;
        int ZALO = 25;
        int TELEGRAM = 26;
        int GOOGLEPLUS = 27;
        int MORE = 28;
        int KAKAOTALK_STORY = 29;
        int FACEBOOK_LITE = 30;
        int INSTAGRAM_STORY = 31;
        int MESSENGER_LITE = 32;
        int TWITTER_LITE = 33;
        int SMS = 34;
        int SHAREIT = 35;
        int PHONE_QUICK_LOGIN = 36;
        int DUET = 37;
        int FACEBOOK_STORY = 38;
        int KWAI = 39;
    }

    /**
     * Clock state: a sync status limited to SyncStatus values, two long offsets (field 2 written
     * as unsigned, field 4 as signed) and a time-zone string.
     */
    final class TimePackage extends MessageNano
    {
        private static volatile TimePackage[] _emptyArray;

        public TimePackage()
        {
            clear();
        }

        public static TimePackage[] emptyArray()
        {
            if (_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new TimePackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static TimePackage parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new TimePackage(), data);
        }

        public int syncStatus;
        /**
         * Sent as uint64; a negative value is preserved bit for bit but takes ten bytes.
         */
        public long clientTimeDiff;
        public String timeZone;
        /**
         * Sent as int64 under field 4; negative values also take ten varint bytes, since int64
         * uses no zigzag encoding.
         */
        public long clientTimeDifference;

        public TimePackage clear()
        {
            syncStatus = 0;
            clientTimeDiff = 0L;
            timeZone = "";
            clientTimeDifference = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Of the status values only 1 adds bytes, since 0 is the default; a time zone such as
            // "UTC" adds 1 + 1 + 3 = 5.
            int size = super.computeSerializedSize();
            if (syncStatus != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, syncStatus);
            }
            if (clientTimeDiff != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt64Size(2, clientTimeDiff);
            }
            if (!timeZone.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, timeZone);
            }
            if (clientTimeDifference != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, clientTimeDifference);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            if (syncStatus != 0) {
                output.writeInt32(1, syncStatus);
            }
            if (clientTimeDiff != 0L) {
                output.writeUInt64(2, clientTimeDiff);
            }
            if (!timeZone.equals("")) {
                output.writeString(3, timeZone);
            }
            if (clientTimeDifference != 0L) {
                output.writeInt64(4, clientTimeDifference);
            }
            super.writeTo(output);
        }

        @Override
        public TimePackage mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        int value = input.readInt32();
                        // Only 0 and 1 are stored; a value such as 2 is read and then ignored,
                        // leaving syncStatus unchanged.
                        switch (value) {
                            case 0:
                            case 1:
                                syncStatus = value;
                        }
                        break;
                    }
                    case 16: {
                        clientTimeDiff = input.readUInt64();
                        break;
                    }
                    case 26: {
                        timeZone = input.readString();
                        break;
                    }
                    case 32: {
                        clientTimeDifference = input.readInt64();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static TimePackage parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new TimePackage().mergeFrom(input);
        }

        /**
         * Source-retained marker naming the two values that syncStatus accepts.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SyncStatus
        {
            int UNSYNCHROIZED = 0;
            int SYNCHROIZED = 1;
        }
    }

    /**
     * A name/value string pair as fields 1 and 2; either side may be empty, and an empty side is
     * not written.
     */
    final class Experiment extends MessageNano
    {
        private static volatile Experiment[] _emptyArray;

        public Experiment()
        {
            clear();
        }

        public static Experiment[] emptyArray()
        {
            if (_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Experiment[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static Experiment parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new Experiment(), data);
        }

        public String name;
        public String value;

        public Experiment clear()
        {
            name = "";
            value = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // An Experiment with name "x" and value "1" takes 3 + 3 = 6 bytes: a tag, a length and
            // one character for each side.
            int size = super.computeSerializedSize();
            if (!name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            if (!value.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, value);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            if (!name.equals("")) {
                output.writeString(1, name);
            }
            if (!value.equals("")) {
                output.writeString(2, value);
            }
            super.writeTo(output);
        }

        @Override
        public Experiment mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // Fields absent from the input are left untouched, so merging a message that carries
            // only a name into an instance that already has a value keeps the old value.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        name = input.readString();
                        break;
                    }
                    case 18: {
                        value = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static Experiment parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Experiment().mergeFrom(input);
        }
    }

    /**
     * User and device identifiers: five strings and a numeric user id (field 2, unsigned varint).
     */
    final class IdentityPackage extends MessageNano
    {
        private static volatile IdentityPackage[] _emptyArray;

        public IdentityPackage()
        {
            clear();
        }

        public static IdentityPackage[] emptyArray()
        {
            if (_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new IdentityPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static IdentityPackage parseFrom(final byte[] data)
                throws InvalidProtocolBufferNanoException {
            return mergeFrom(new IdentityPackage(), data);
        }

        public String deviceId;
        /**
         * Zero is the unset value and is never written, so a zero id and a missing id parse the
         * same.
         */
        public long userId;
        public String iuId;
        public String sUserId;
        public String userFlag;
        public String globalId;

        /**
         * Strings reset to "" rather than null, which keeps the equals calls in the serializers
         * from throwing.
         */
        public IdentityPackage clear()
        {
            deviceId = "";
            userId = 0L;
            iuId = "";
            sUserId = "";
            userFlag = "";
            globalId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!deviceId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, deviceId);
            }
            // A user id of 1000 encodes as tag 16 plus a two-byte varint, three bytes in all.
            if (userId != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt64Size(2, userId);
            }
            if (!iuId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, iuId);
            }
            if (!sUserId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, sUserId);
            }
            if (!userFlag.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, userFlag);
            }
            if (!globalId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, globalId);
            }
            return size;
        }

        @Override
        public void writeTo(final com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // If all identifier strings are empty and userId is 0, the message serializes to zero
            // bytes, and parsing zero bytes returns an all-default IdentityPackage.
            if (!deviceId.equals("")) {
                output.writeString(1, deviceId);
            }
            if (userId != 0L) {
                output.writeUInt64(2, userId);
            }
            if (!iuId.equals("")) {
                output.writeString(3, iuId);
            }
            if (!sUserId.equals("")) {
                output.writeString(4, sUserId);
            }
            if (!userFlag.equals("")) {
                output.writeString(5, userFlag);
            }
            if (!globalId.equals("")) {
                output.writeString(6, globalId);
            }
            super.writeTo(output);
        }

        @Override
        public IdentityPackage mergeFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // Tag 16 is field 2 as a varint; the five string fields use the length-delimited tags
            // 10, 26, 34, 42 and 50.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        deviceId = input.readString();
                        break;
                    }
                    case 16: {
                        userId = input.readUInt64();
                        break;
                    }
                    case 26: {
                        iuId = input.readString();
                        break;
                    }
                    case 34: {
                        sUserId = input.readString();
                        break;
                    }
                    case 42: {
                        userFlag = input.readString();
                        break;
                    }
                    case 50: {
                        globalId = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static IdentityPackage parseFrom(final com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            // Returns the freshly parsed instance; to merge into existing state, call the instance
            // mergeFrom instead.
            return new IdentityPackage().mergeFrom(input);
        }
    }
}
