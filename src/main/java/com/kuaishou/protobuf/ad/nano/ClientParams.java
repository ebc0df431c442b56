/*
 * Holds ten optional ad-interaction settings as a protobuf nano message: nine int32 fields and one
 * string, under field numbers 1 to 10. computeSerializedSize and writeTo walk the fields in the
 * same number order and skip any field still at its default (0 or the empty string). mergeFrom
 * reads tags until the input ends and accepts only a fixed set of small values for each int32
 * field; any other value leaves the field unchanged. clear resets every field and the cached size,
 * and the constructor calls it.
 */
package com.kuaishou.protobuf.ad.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ClientParams extends MessageNano {
  /**
   * Shared zero-length array, created on the first call to emptyArray; volatile so a thread that
   * sees it non-null also sees the finished array.
   */
  private static volatile ClientParams[] _emptyArray;
  public int itemShowType;
  public int itemClickType;
  public int itemCloseType;
  public int shareChannel;
  public int reportType;
  public int commentDialogExpandType;
  public String negativeType;
  public int adPhotoToProfileType;
  public int newDetailPageTabClickType;
  public int landingPageEntrySource;

  /**
   * Double-checked lazy creation: the unlocked null test avoids locking once the array exists, and
   * the second test under the lock stops two threads from each creating one.
   */
  public static ClientParams[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ClientParams[0];
        }
      }
    }
    return _emptyArray;
  }

  public ClientParams() {
    clear();
  }

  /**
   * Returns this so calls can be chained; setting cachedSize to -1 marks any stored size as stale
   * so it is recomputed after the reset.
   */
  public ClientParams clear() {
    itemShowType = 0;
    itemClickType = 0;
    itemCloseType = 0;
    shareChannel = 0;
    reportType = 0;
    commentDialogExpandType = 0;
    // The string default is the empty string rather than null, and the equals checks in
    // computeSerializedSize and writeTo treat that value as absent.
    negativeType = "";
    adPhotoToProfileType = 0;
    newDetailPageTabClickType = 0;
    landingPageEntrySource = 0;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    // Starts from the base class contribution, then adds tag plus value bytes for each non-default
    // field; for example itemShowType 3 costs one tag byte and one value byte, 2 in all, while a
    // negative int32 costs ten value bytes because it is sign-extended to 64 bits.
    int size = super.computeSerializedSize();
    if (this.itemShowType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.itemShowType);
    }
    if (this.itemClickType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, this.itemClickType);
    }
    if (this.itemCloseType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.itemCloseType);
    }
    if (this.shareChannel != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.shareChannel);
    }
    if (this.reportType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, this.reportType);
    }
    if (this.commentDialogExpandType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(6, this.commentDialogExpandType);
    }
    // For example negativeType "ab" adds one tag byte, one length byte and two UTF-8 bytes, 4 in
    // all.
    if (!this.negativeType.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(7, this.negativeType);
    }
    if (this.adPhotoToProfileType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(8, this.adPhotoToProfileType);
    }
    if (this.newDetailPageTabClickType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(9, this.newDetailPageTabClickType);
    }
    if (this.landingPageEntrySource != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(10, this.landingPageEntrySource);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (this.itemShowType != 0) {
      output.writeInt32(1, this.itemShowType);
    }
    if (this.itemClickType != 0) {
      output.writeInt32(2, this.itemClickType);
    }
    if (this.itemCloseType != 0) {
      output.writeInt32(3, this.itemCloseType);
    }
    if (this.shareChannel != 0) {
      output.writeInt32(4, this.shareChannel);
    }
    if (this.reportType != 0) {
      output.writeInt32(5, this.reportType);
    }
    if (this.commentDialogExpandType != 0) {
      output.writeInt32(6, this.commentDialogExpandType);
    }
    if (!this.negativeType.equals("")) {
      output.writeString(7, this.negativeType);
    }
    if (this.adPhotoToProfileType != 0) {
      output.writeInt32(8, this.adPhotoToProfileType);
    }
    if (this.newDetailPageTabClickType != 0) {
      output.writeInt32(9, this.newDetailPageTabClickType);
    }
    if (this.landingPageEntrySource != 0) {
      output.writeInt32(10, this.landingPageEntrySource);
    }
    // Appends whatever the base class writes after the declared fields.
    super.writeTo(output);
  }

  /**
   * Fills a fresh, cleared instance from the whole array; malformed input raises
   * InvalidProtocolBufferNanoException.
   */
  public static ClientParams parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new ClientParams(), data);
  }

  public static ClientParams parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new ClientParams().mergeFrom(input);
  }

  /**
   * Only fields present in the input are assigned, so calling this on an already filled instance
   * keeps the fields the input does not mention.
   */
  @Override
  public ClientParams mergeFrom(CodedInputByteBufferNano input)
      throws IOException {
    while (true) {
      // Each tag packs the field number shifted left by three with the wire type, so 8 is field 1
      // as a varint and 58 is field 7 as a length-delimited string; a tag of 0 means the input is
      // exhausted.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unknown fields are skipped; parseUnknownField returns false on an end-group tag, which
          // ends this message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Values outside 0 to 5 are read and discarded, so itemShowType keeps its earlier value; a
        // later occurrence of the same tag overwrites an earlier accepted one.
        case 8: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
              this.itemShowType = temp;
              break;
          }
          break;
        }
        case 16: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
              this.itemClickType = temp;
              break;
          }
          break;
        }
        case 24: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
              this.itemCloseType = temp;
              break;
          }
          break;
        }
        case 32: {
          int temp = input.readInt32();
          switch (temp) {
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
              this.shareChannel = temp;
              break;
          }
          break;
        }
        case 40: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
              this.reportType = temp;
              break;
          }
          break;
        }
        // Only 0 to 2 are kept here, a narrower range than the earlier fields; a value of 7 read
        // here would be dropped.
        case 48: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
              this.commentDialogExpandType = temp;
              break;
          }
          break;
        }
        // The string is assigned without any check; an empty string read here is later treated as
        // absent when writing.
        case 58: {
          this.negativeType = input.readString();
          break;
        }
        case 64: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
              this.adPhotoToProfileType = temp;
              break;
          }
          break;
        }
        case 72: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
              this.newDetailPageTabClickType = temp;
              break;
          }
          break;
        }
        case 80: {
          int temp = input.readInt32();
          switch (temp) {
            case 0:
            case 1:
            case 2:
              this.landingPageEntrySource = temp;
              break;
          }
          break;
        }
      }
    }
  }
}
