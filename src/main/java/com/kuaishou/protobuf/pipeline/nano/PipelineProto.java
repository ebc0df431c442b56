/*
 * Carries a 64-bit crc32 value and an opaque byte payload as a nano protobuf message and converts
 * them to and from the wire format. clear() zeroes crc32 and points editorSdkMetadata at the
 * library's shared empty array; writeTo and computeSerializedSize skip both fields while at those
 * defaults, and mergeFrom replaces only the fields present in the input.
 */
package com.kuaishou.protobuf.pipeline.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public interface PipelineProto {
  final class PipelineSegmentMetadata extends MessageNano {
    private static volatile PipelineSegmentMetadata[] _emptyArray;

    
    /**
     * Same lazily created shared zero-length array, guarded by InternalNano.LAZY_INIT_LOCK with a
     * second null check inside the lock.
     */
    public static PipelineSegmentMetadata[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new PipelineSegmentMetadata[0];
          }
        }
      }
      return _emptyArray;
    }

    public static PipelineSegmentMetadata parseFrom(
        final byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new PipelineSegmentMetadata(), data);
    }

    public static PipelineSegmentMetadata parseFrom(
        final CodedInputByteBufferNano input) throws IOException {
      return new PipelineSegmentMetadata().mergeFrom(input);
    }

    /** int64 crc32 = 1; */
    public long crc32;

    /** bytes editorSdkMetadata = 2; */
    public byte[] editorSdkMetadata;

    public PipelineSegmentMetadata() {
      clear();
    }

    /** Clears the message and invalidates the cached size. */
    public PipelineSegmentMetadata clear() {
      crc32 = 0L;
      // Uses the shared WireFormatNano.EMPTY_BYTES instead of allocating; since the checks below
      // compare contents, any zero-length array also counts as empty.
      editorSdkMetadata = WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    @Override public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
      // crc32 goes out as a signed int64 varint, so a value below 2^32 takes at most 5 bytes,
      // while a negative value takes 10.
      if (this.crc32 != 0L) {
        output.writeInt64(1, this.crc32);
      }
      if (!Arrays.equals(this.editorSdkMetadata, WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(2, this.editorSdkMetadata);
      }
      super.writeTo(output);
    }

    @Override protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.crc32 != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.crc32);
      }
      if (!Arrays.equals(this.editorSdkMetadata, WireFormatNano.EMPTY_BYTES)) {
        // Bytes size is tag + length varint + payload: a 200-byte payload gives 1 + 2 + 200 = 203.
        size += CodedOutputByteBufferNano.computeBytesSize(2, this.editorSdkMetadata);
      }
      return size;
    }

    @Override public PipelineSegmentMetadata mergeFrom(
            final CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 as a varint (1<<3|0) and 18 is field 2 length-delimited (2<<3|2).
          case 8: {
            this.crc32 = input.readInt64();
            break;
          }
          case 18: {
            this.editorSdkMetadata = input.readBytes();
            break;
          }
        }
      }
    }
  }
}
