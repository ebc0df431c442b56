/*
 * Holds one ad log record as a protobuf nano message: two int64 values, four int32 values and two
 * strings under field numbers 1 to 8. computeSerializedSize and writeTo go through the fields in
 * number order and skip any field still at 0 or the empty string, so both agree on what is
 * emitted. mergeFrom assigns each field as its tag arrives, with no range checks, and skips
 * unknown tags. The constructor calls clear, which sets every default and marks the cached size
 * stale.
 */
package com.kuaishou.protobuf.ad.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class UniverseClientAdLog extends MessageNano {
  /**
   * Zero-length array created lazily and shared by all callers of emptyArray.
   */
  private static volatile UniverseClientAdLog[] _emptyArray;
  public long pageId;
  public long subPageId;
  public String gridUnitId;
  public int gridPos;
  public int adPos;
  public int action;
  public int type;
  public String extField;

  /**
   * Same double-checked locking on the shared nano lock; the volatile field makes the published
   * array visible to other threads.
   */
  public static UniverseClientAdLog[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new UniverseClientAdLog[0];
        }
      }
    }
    return _emptyArray;
  }

  public UniverseClientAdLog() {
    clear();
  }

  /**
   * Strings reset to empty rather than null, because the size and write paths call equals on them;
   * cachedSize -1 forces a recompute.
   */
  public UniverseClientAdLog clear() {
    pageId = 0L;
    subPageId = 0L;
    gridUnitId = "";
    gridPos = 0;
    adPos = 0;
    action = 0;
    type = 0;
    extField = "";
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    // For example pageId 300 adds one tag byte and two varint bytes, because 300 needs more than
    // seven bits; 3 bytes in all.
    int size = super.computeSerializedSize();
    if (this.pageId != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(1, this.pageId);
    }
    if (this.subPageId != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, this.subPageId);
    }
    if (!this.gridUnitId.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, this.gridUnitId);
    }
    if (this.gridPos != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.gridPos);
    }
    if (this.adPos != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, this.adPos);
    }
    if (this.action != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(6, this.action);
    }
    if (this.type != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(7, this.type);
    }
    if (!this.extField.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(8, this.extField);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (this.pageId != 0L) {
      output.writeInt64(1, this.pageId);
    }
    if (this.subPageId != 0L) {
      output.writeInt64(2, this.subPageId);
    }
    if (!this.gridUnitId.equals("")) {
      output.writeString(3, this.gridUnitId);
    }
    if (this.gridPos != 0) {
      output.writeInt32(4, this.gridPos);
    }
    if (this.adPos != 0) {
      output.writeInt32(5, this.adPos);
    }
    if (this.action != 0) {
      output.writeInt32(6, this.action);
    }
    if (this.type != 0) {
      output.writeInt32(7, this.type);
    }
    if (!this.extField.equals("")) {
      output.writeString(8, this.extField);
    }
    super.writeTo(output);
  }

  public static UniverseClientAdLog parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UniverseClientAdLog(), data);
  }

  public static UniverseClientAdLog parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new UniverseClientAdLog().mergeFrom(input);
  }

  @Override
  public UniverseClientAdLog mergeFrom(CodedInputByteBufferNano input)
      throws IOException {
    // Reads tags until a 0 tag or an end-group tag; a field seen twice ends with its last value,
    // and fields absent from the input keep what they held.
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
        // Unlike ClientParams, every int32 and int64 field here takes any value read, negatives
        // included, with no list of allowed values.
        case 8: {
          this.pageId = input.readInt64();
          break;
        }
        case 16: {
          this.subPageId = input.readInt64();
          break;
        }
        // Tag 26 is field 3 with wire type 2, a length-prefixed UTF-8 string; tag 66 is field 8
        // encoded the same way.
        case 26: {
          this.gridUnitId = input.readString();
          break;
        }
        case 32: {
          this.gridPos = input.readInt32();
          break;
        }
        case 40: {
          this.adPos = input.readInt32();
          break;
        }
        case 48: {
          this.action = input.readInt32();
          break;
        }
        case 56: {
          this.type = input.readInt32();
          break;
        }
        case 66: {
          this.extField = input.readString();
          break;
        }
      }
    }
  }
}
