/*
 * Parses protobuf nano bytes into a Participant that stores nothing, since mergeFrom skips each
 * tag until the input ends. parseFrom wraps a new instance around bytes or a stream. emptyArray
 * hands out one shared zero-length array.
 */
package com.kuaishou.protobuf.signal.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** A message of which the callers here read no field: it keeps its place in the wire format. */
public final class Participant extends MessageNano {
  /**
   * volatile lets readers outside the lock see the array once it is assigned.
   */
  private static volatile Participant[] _emptyArray;

  /**
   * Checked once without the lock and again inside it, so at most one array is ever created.
   */
  public static Participant[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new Participant[0];
        }
      }
    }
    return _emptyArray;
  }

  public Participant() {
    clear();
  }

  public Participant clear() {
    // -1 marks the cached size as stale, so it is computed on the next query.
    cachedSize = -1;
    return this;
  }

  @Override
  public Participant mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      // No field is read here: every tag is skipped, and 0 means the input ended.
      if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
        // Also returned when parseUnknownField reports an end-group tag, ending a nested group.
        return this;
      }
    }
  }

  public static Participant parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    // Malformed input throws InvalidProtocolBufferNanoException.
    return MessageNano.mergeFrom(new Participant(), data);
  }

  public static Participant parseFrom(CodedInputByteBufferNano input) throws IOException {
    return new Participant().mergeFrom(input);
  }
}
