/*
 * Declares WiFiPackage, a message type with no fields. Parsing skips every field, and serializing
 * writes only what MessageNano itself writes. It lets data of this type be read without failing
 * while nothing is kept.
 */
package com.kuaishou.client.log.stat.packages.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** Messages of which the callers here read no field: each keeps its place in the wire format. */
public interface ClientStat {
  public static final class WiFiPackage extends MessageNano {
    private static volatile WiFiPackage[] _emptyArray;

    /**
     * Double-checked lazy creation under the shared nano lock. The volatile field makes the array
     * visible to other threads once it is set, and every caller gets the same empty array.
     */
    public static WiFiPackage[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new WiFiPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public WiFiPackage() {
      clear();
    }

    public WiFiPackage clear() {
      // With no fields, clearing only drops the cached size.
      cachedSize = -1;
      return this;
    }

    @Override
    public WiFiPackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // No field is read here: every tag is skipped, and 0 means the input ended.
        if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
          return this;
        }
      }
    }

    /**
     * Bytes that are not valid protobuf make MessageNano.mergeFrom throw
     * InvalidProtocolBufferNanoException.
     */
    public static WiFiPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new WiFiPackage(), data);
    }

    /**
     * Reads until the stream's end tag, so this consumes the rest of the input.
     */
    public static WiFiPackage parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new WiFiPackage().mergeFrom(input);
    }
  }
}
