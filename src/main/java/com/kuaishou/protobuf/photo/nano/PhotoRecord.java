/*
 * Parses protobuf nano input into an empty Record by skipping every field it meets. The parseFrom
 * methods build a fresh Record and run mergeFrom over a byte array or a stream. The empty array is
 * made once and shared by every caller.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** Messages of which the callers here read no field: each keeps its place in the wire format. */
public interface PhotoRecord {
  public static final class Record extends MessageNano {
    /**
     * volatile, so a thread reading the array outside the lock sees it fully built.
     */
    private static volatile Record[] _emptyArray;

    /**
     * Double-checked lazy init: the second null test inside the lock stops two threads that both
     * saw null from each making an array.
     */
    public static Record[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Record[0];
          }
        }
      }
      return _emptyArray;
    }

    public Record() {
      clear();
    }

    public Record clear() {
      // -1 marks the serialized size as not yet computed, so the next size query works it out
      // again.
      cachedSize = -1;
      return this;
    }

    @Override
    public Record mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // No field is read here: every tag is skipped, and 0 means the input ended.
        if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
          // Also reached when parseUnknownField returns false, as it does for an end-group tag, so
          // a nested group ends here.
          return this;
        }
      }
    }

    public static Record parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      // Malformed bytes throw InvalidProtocolBufferNanoException instead of returning a partly
      // read Record.
      return MessageNano.mergeFrom(new Record(), data);
    }

    public static Record parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new Record().mergeFrom(input);
    }
  }
}
