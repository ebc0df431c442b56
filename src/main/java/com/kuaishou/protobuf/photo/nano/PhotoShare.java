/*
 * Holds a string and three boolean flags as a nano protobuf message and converts them to and from
 * the wire format. clear() sets fromPage to empty and every flag to false; writeTo and
 * computeSerializedSize emit a field only when it differs from that default, and mergeFrom
 * overwrites just the fields it reads, with the parseFrom helpers running it on a fresh instance.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public interface PhotoShare {
  final class Share extends MessageNano {
    private static volatile Share[] _emptyArray;

    
    public static Share[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          // Double-checked lazy init: the volatile field and this second null check under the
          // shared lock give one zero-length array for all callers.
          if (_emptyArray == null) {
            _emptyArray = new Share[0];
          }
        }
      }
      return _emptyArray;
    }

    /** String fromPage = 1; */
    public String fromPage;

    /** boolean magicFaceTagEnabled = 2; */
    public boolean magicFaceTagEnabled;

    /** boolean musicTagEnabled = 3; */
    public boolean musicTagEnabled;

    /** boolean sameFrameEnabled = 4; */
    public boolean sameFrameEnabled;

    public Share() {
      clear();
    }

    /** Clears the message and invalidates the cached size. */
    public Share clear() {
      fromPage = "";
      magicFaceTagEnabled = false;
      musicTagEnabled = false;
      sameFrameEnabled = false;
      cachedSize = -1;
      return this;
    }

    @Override public void writeTo(final CodedOutputByteBufferNano output) throws java.io.IOException {
      if (!this.fromPage.equals("")) {
        output.writeString(1, this.fromPage);
      }
      // A false flag is never written, so a reader cannot tell an absent flag from false; each
      // true flag costs 2 bytes, the tag plus one varint byte.
      if (this.magicFaceTagEnabled) {
        output.writeBool(2, this.magicFaceTagEnabled);
      }
      if (this.musicTagEnabled) {
        output.writeBool(3, this.musicTagEnabled);
      }
      if (this.sameFrameEnabled) {
        output.writeBool(4, this.sameFrameEnabled);
      }
      super.writeTo(output);
    }

    /**
     * Must test the same conditions as writeTo; with fromPage "home" and only musicTagEnabled true
     * the size is 1 + 1 + 4 + 2 = 8 bytes.
     */
    @Override protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.fromPage.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.fromPage);
      }
      if (this.magicFaceTagEnabled) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.magicFaceTagEnabled);
      }
      if (this.musicTagEnabled) {
        size += CodedOutputByteBufferNano.computeBoolSize(3, this.musicTagEnabled);
      }
      if (this.sameFrameEnabled) {
        size += CodedOutputByteBufferNano.computeBoolSize(4, this.sameFrameEnabled);
      }
      return size;
    }

    @Override public Share mergeFrom(
            final CodedInputByteBufferNano input) throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        // Tags are field<<3|wire type: the booleans are varints, so fields 2, 3 and 4 arrive as
        // 16, 24 and 32, and the length-delimited fromPage arrives as 10.
        switch (tag) {
          case 0:
            return this;
          default: {
            // Unknown fields are skipped; a false return stops reading and keeps what has been
            // read so far.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.fromPage = input.readString();
            break;
          }
          case 16: {
            this.magicFaceTagEnabled = input.readBool();
            break;
          }
          case 24: {
            this.musicTagEnabled = input.readBool();
            break;
          }
          case 32: {
            this.sameFrameEnabled = input.readBool();
            break;
          }
        }
      }
    }

    public static Share parseFrom(
        final com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        return new Share().mergeFrom(input);
    }

    public static Share parseFrom(
        final byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new Share(), data);
    }
  }
}
