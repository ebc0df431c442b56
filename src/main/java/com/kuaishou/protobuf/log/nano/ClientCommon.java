/*
 * A nano protobuf container. CommonPackage has no fields of its own, so parsing consumes and
 * discards every field, and serializing uses the MessageNano defaults, which produce no bytes.
 * Keeping the type lets an enclosing message still nest it and parse past it.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** Messages of which the callers here read no field: each keeps its place in the wire format. */
public interface ClientCommon {
  public static final class CommonPackage extends MessageNano {
    /**
     * A shared zero-length array, created once under the library's lazy-init lock; volatile so
     * that the double check sees the finished array.
     */
    private static volatile CommonPackage[] _emptyArray;

    public static CommonPackage[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CommonPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public CommonPackage() {
      clear();
    }

    public CommonPackage clear() {
      // -1 marks the cached serialized size as not yet computed, so the next size query recomputes
      // it.
      cachedSize = -1;
      return this;
    }

    @Override
    public CommonPackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // No field is read here: every tag is skipped, and 0 means the input ended.
        if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
          // A false from parseUnknownField marks an end-group tag, which also ends this message.
          return this;
        }
      }
    }

    public static CommonPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      // Parses the whole array into a fresh package; malformed input surfaces as
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new CommonPackage(), data);
    }

    public static CommonPackage parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new CommonPackage().mergeFrom(input);
    }
  }
}
