/*
 * Represents a protobuf nano message with one enum-like int field, a stop reason, written as field
 * 1 in varint form. The field is left out of the output when it holds UNKNOWN (0). mergeFrom reads
 * tags until the input ends, keeps only recognized reason values and skips every other field.
 * clear() resets the field and the cached size, and the constructor calls it.
 */
package com.kuaishou.protobuf.signal.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class StopJoinRoom extends MessageNano {
  /**
   * This zero-length array is created once under double-checked locking, and volatile makes the
   * published reference visible across threads.
   */
  private static volatile StopJoinRoom[] _emptyArray;
  public int stopReason;

  public StopJoinRoom() {
    clear();
  }

  public static StopJoinRoom[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new StopJoinRoom[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * Parses the data as a {@link StopJoinRoom} message.
   */
  public static StopJoinRoom parseFrom(byte[] data) throws
      InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new StopJoinRoom(), data);
  }

  public StopJoinRoom clear() {
    stopReason = StopReason.UNKNOWN;
    // -1 marks the cached serialized size as stale, so it is recomputed on the next request.
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // UNKNOWN is the default value and takes no bytes, so a cleared message adds nothing here.
    if (stopReason != StopReason.UNKNOWN) {
      // For example, stopReason 2 costs one tag byte plus one value byte, 2 bytes in all.
      size += CodedOutputByteBufferNano.computeInt32Size(1, stopReason);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (stopReason != StopReason.UNKNOWN) {
      output.writeInt32(1, stopReason);
    }
    super.writeTo(output);
  }

  /**
   * Parses {@link StopJoinRoom} from the input.
   * @return This message
   */
  @Override
  public StopJoinRoom mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        // Tag 0 signals the end of the input.
        case 0:
          return this;
        default: {
          // parseUnknownField returns false on an end-group tag, which ends this message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // 8 is (field 1 << 3) | wire type 0, which is varint.
        case 8: {
          int value = input.readInt32();
          // Unknown enum values are ignored.
          switch (value) {
            case StopReason.UNKNOWN:
            case StopReason.AUTHOR_CLOSED:
            case StopReason.CLEANED_UP:
              this.stopReason = value;
              break;
          }
          break;
        }
      }
    }
  }

  public static StopJoinRoom parseFrom(CodedInputByteBufferNano input) throws IOException {
    return new StopJoinRoom().mergeFrom(input);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface StopReason {
    /**
     * AUTHOR_CLOSED means that the author closed the room.
     */
    int AUTHOR_CLOSED = 1;
    /**
     * CLEANED_UP means that the room was cleaned up.
     */
    int CLEANED_UP = 2;
    /**
     * Default value, an unknown reason.
     */
    int UNKNOWN = 0;
  }
}
