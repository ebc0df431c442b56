/*
 * Defines a live clip message nested in an interface, holding a stream id, the streaming user's
 * id, a clip type and a score. It uses the same encode and decode flow as the other messages here.
 * Fields left at zero or UNKNOWN are omitted on write, so an all-default clip serializes to no
 * bytes, and mergeFrom overwrites each scalar with every value it reads.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PhotoLiveClip {
  final class LiveClip extends MessageNano {

    /**
     * Source-only set of int codes for type; mergeFrom keeps only these three values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveClipType {

      /**
       * 未知
       */
      int UNKNOWN = 0;
      /**
       * 网页直播
       */
      int LIVE_WEB = 1;
      int SINGER = 2;

    }

    private static volatile LiveClip[] _emptyArray;

    public static LiveClip[] emptyArray() {

      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LiveClip[0];
          }
        }
      }
      return _emptyArray;
    }

    public static LiveClip parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {

      return MessageNano.mergeFrom(new LiveClip(), data);
    }

    public long liveStreamId;

    public long liveStreamUserId;

    public int type;

    public double musicStationScore;

    public LiveClip() {

      clear();
    }

    public LiveClip clear() {
      this.liveStreamId = 0L;
      this.liveStreamUserId = 0L;
      this.type = LiveClipType.UNKNOWN;
      this.musicStationScore = 0.0d;
      // Resetting cachedSize forces the next size query to recompute after the fields change.
      this.cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {

      int size = super.computeSerializedSize();
      // Ids use unsigned varint encoding, so a negative long takes the full ten bytes.
      if (this.liveStreamId != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(1, this.liveStreamId);
      }
      if (this.liveStreamUserId != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(2, this.liveStreamUserId);
      }
      if (this.type != LiveClipType.UNKNOWN) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, this.type);
      }
      // Compares raw bits, not values: -0.0 has different bits from 0.0 and is therefore written,
      // and NaN is written too.
      if (Double.doubleToLongBits(this.musicStationScore) != Double.doubleToLongBits(0.0d)) {
        size += CodedOutputByteBufferNano.computeDoubleSize(4, this.musicStationScore);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {

      if (this.liveStreamId != 0L) {
        output.writeUInt64(1, this.liveStreamId);
      }
      if (this.liveStreamUserId != 0L) {
        output.writeUInt64(2, this.liveStreamUserId);
      }
      if (this.type != LiveClipType.UNKNOWN) {
        output.writeInt32(3, this.type);
      }
      if (Double.doubleToLongBits(this.musicStationScore) != Double.doubleToLongBits(0.0d)) {
        output.writeDouble(4, this.musicStationScore);
      }
      super.writeTo(output);
    }

    public static LiveClip parseFrom(CodedInputByteBufferNano input) throws IOException {

      return new LiveClip().mergeFrom(input);
    }

    @Override
    public LiveClip mergeFrom(CodedInputByteBufferNano input) throws IOException {

      // Tags 8, 16 and 24 are fields 1 to 3 as varints; 33 is field 4 with the fixed 64-bit wire
      // type used for doubles.
      for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {

        switch (tag) {
          default: {
            // Any other tag is skipped by the library; a false result ends parsing early and
            // returns what was read.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            this.liveStreamId = input.readUInt64();
            break;
          }
          case 16: {
            this.liveStreamUserId = input.readUInt64();
            break;
          }
          case 24: {
            final int value = input.readInt32();
            // Unknown type codes are discarded and type keeps its earlier value; the varint is
            // still consumed, so parsing stays aligned.
            switch (value) {
              case LiveClipType.UNKNOWN:
              case LiveClipType.LIVE_WEB:
              case LiveClipType.SINGER: {
                this.type = value;
                break;
              }
              default: {
                break;
              }
            }
            break;
          }
          case 33: {
            this.musicStationScore = input.readDouble();
            break;
          }
        }
      }
      return this;
    }
  }
}
