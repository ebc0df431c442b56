/*
 * Holds a repeated list of SfPhoneHash messages as protobuf field 1 and converts it to and from
 * the protobuf nano wire format. A new or cleared instance starts with the shared empty array.
 * Both parseFrom overloads build a fresh instance, and mergeFrom then appends each run of field-1
 * entries to whatever the array already holds. writeTo and computeSerializedSize walk the array in
 * the same order and skip null slots, so the size reported matches the bytes written, which a
 * parent message relies on for its length prefix.
 */
package com.kuaishou.sf2018.contacts.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SfContacts extends MessageNano {
    /**
     * Shared zero-length array, created once on first use under the library lock; it is volatile
     * so the double-checked read sees a fully built array.
     */
    private static volatile SfContacts[] _emptyArray;
    public SfPhoneHash[] phoneHash;

    public SfContacts() {
        clear();
    }

    public static SfContacts[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SfContacts[0];
                }
            }
        }
        return _emptyArray;
    }

    public static SfContacts parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        // A fresh instance is used because mergeFrom appends to the existing list instead of
        // replacing it.
        return MessageNano.mergeFrom(new SfContacts(), bytes);
    }

    public SfContacts clear() {
        this.phoneHash = SfPhoneHash.emptyArray();
        // -1 marks the cached size as unknown, so the next size query reruns computeSerializedSize
        // instead of reusing an old value.
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        SfPhoneHash[] phoneHashes = this.phoneHash;
        if (phoneHashes == null || phoneHashes.length <= 0) {
            return computeSerializedSize;
        }
        int i = 0;
        while (true) {
            SfPhoneHash[] currentHashes = this.phoneHash;
            if (i >= currentHashes.length) {
                return computeSerializedSize;
            }
            SfPhoneHash sfPhoneHash = currentHashes[i];
            if (sfPhoneHash != null) {
                // Each element costs its tag byte, a varint length and its own bytes; null slots
                // add nothing, matching writeTo.
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, sfPhoneHash);
            }
            i++;
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        SfPhoneHash[] phoneHashes = this.phoneHash;
        if (phoneHashes != null && phoneHashes.length > 0) {
            int i = 0;
            while (true) {
                SfPhoneHash[] currentHashes = this.phoneHash;
                if (i >= currentHashes.length) {
                    break;
                }
                SfPhoneHash sfPhoneHash = currentHashes[i];
                if (sfPhoneHash != null) {
                    codedOutputByteBufferNano.writeMessage(1, sfPhoneHash);
                }
                i++;
            }
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    public static SfContacts parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new SfContacts().mergeFrom(codedInputByteBufferNano);
    }

    @Override
    public SfContacts mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                return this;
            }
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). Any other tag is skipped by
            // parseUnknownField, and a false return, which the library gives for an end-group tag,
            // ends this message.
            if (readTag != 10) {
                if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                    return this;
                }
            } else {
                // Counts the run of consecutive tag-10 entries that starts with the current one
                // and leaves the read position at its first entry, so the array grows once per
                // run; for example, 2 held entries and a run of 3 give a new array of 5.
                int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(codedInputByteBufferNano, 10);
                SfPhoneHash[] oldHashes = this.phoneHash;
                int length = oldHashes == null ? 0 : oldHashes.length;
                int newLength = repeatedFieldArrayLength + length;
                SfPhoneHash[] newHashes = new SfPhoneHash[newLength];
                if (length != 0) {
                    System.arraycopy(oldHashes, 0, newHashes, 0, length);
                }
                // all but the last element are followed by another tag of the same field
                while (length < newLength - 1) {
                    newHashes[length] = new SfPhoneHash();
                    codedInputByteBufferNano.readMessage(newHashes[length]);
                    codedInputByteBufferNano.readTag();
                    length++;
                }
                // The last entry of the run is read without consuming the tag that follows it,
                // leaving that tag for readTag at the top of the outer loop.
                newHashes[length] = new SfPhoneHash();
                codedInputByteBufferNano.readMessage(newHashes[length]);
                this.phoneHash = newHashes;
            }
        }
    }
}
