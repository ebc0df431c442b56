/*
 * Defines the nano-protobuf MusicIdentity message, which names an item by a MusicType code and a
 * numeric id, together with the MusicType constants. clear() sets both fields to zero and marks
 * the cached size stale; computeSerializedSize and writeTo emit only non-zero fields in
 * field-number order; and mergeFrom reads tags until the input ends, skipping unknown fields.
 */
package com.kuaishou.protobuf.music.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MusicProto {
  /**
   * Source-retention constants for MusicIdentity.type; they run from 0 to 10 with no gaps, which
   * is the range mergeFrom accepts.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface MusicType {
    int BAIDU = 5;
    int BGM_LOCAL = 4;
    int COVER = 8;
    int DEVICE_LOCAL = 6;
    int KARA = 2;
    int KUWO = 1;
    int LIP = 3;
    int ORIGINAL = 7;
    int OVERSEA_UGS = 10;
    int PHOTO_SOUND_TRACK = 9;
    int UNKNOWN_TYPE = 0;
  }

  /**
   * Fields 1 and 2 have the same numbers and wire types as type and id in
   * MusicClientLogProto.MusicIdentityClient, so bytes written by either parse in the other; an eId
   * field is skipped here as unknown.
   */
  final class MusicIdentity extends MessageNano {
    private static volatile MusicIdentity[] _emptyArray;

    public long id;

    public int type;

    public MusicIdentity() {
      clear();
    }

    /**
     * Uses the same double-checked lazy init as the other messages, giving one shared zero-length
     * array for this class.
     */
    public static MusicIdentity[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MusicIdentity[0];
          }
        }
      }
      return _emptyArray;
    }

    public static MusicIdentity parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MusicIdentity(), data);
    }

    public MusicIdentity clear() {
      this.type = 0;
      this.id = 0L;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Both this and writeTo treat 0 as absent, so a cleared message contributes no bytes of its
     * own.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
      }
      if (this.id != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(2, this.id);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.type != 0)
        output.writeInt32(1, this.type);
      if (this.id != 0L)
        output.writeUInt64(2, this.id);
      super.writeTo(output);
    }

    public static MusicIdentity parseFrom(CodedInputByteBufferNano input) throws IOException {
      return (new MusicIdentity()).mergeFrom(input);
    }

    /**
     * Tag 8 is field 1 as a varint and tag 16 is field 2 as a varint; a type outside 0 to 10 is
     * ignored and the previous value stays.
     */
    public MusicIdentity mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int value, tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8:
            value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
                this.type = value;
            }
            continue;
          case 16:
            this.id = input.readUInt64();
            continue;
        }
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
      }
    }
  }
}
