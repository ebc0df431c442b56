/*
 * Carries the same six optional sub-messages as PhotoMeta but no repeated nested list, giving a
 * flat record that does not nest itself. Each sub-message is written as a length-delimited field
 * only when it is non-null. Parsing creates a sub-object the first time its tag appears and merges
 * any later occurrence into it. Field 8 holds the live clip here, whereas PhotoMeta uses 8 for its
 * nested list, so bytes of one type read as the other would land in different fields.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PhotoMetaForHive extends MessageNano {

  private static volatile PhotoMetaForHive[] _emptyArray;

  /**
   * Shared zero-length array built once under the library lock; the volatile field lets other
   * threads see it without locking.
   */
  public static PhotoMetaForHive[] emptyArray() {

    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new PhotoMetaForHive[0];
        }
      }
    }
    return _emptyArray;
  }

  public static PhotoMetaForHive parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {

    return MessageNano.mergeFrom(new PhotoMetaForHive(), data);
  }

  public Common common;

  public PhotoVideoInfo.VideoInfo videoInfo;

  public PhotoRecord.Record record;

  public PhotoEdit.Edit edit;

  public PhotoShare.Share share;

  public PhotoLiveClip.LiveClip liveClip;

  public PhotoMetaForHive() {

    clear();
  }

  /**
   * Nulls every sub-message, so an unset field adds nothing to size or output, and invalidates the
   * cached size.
   */
  public PhotoMetaForHive clear() {
    this.common = null;
    this.videoInfo = null;
    this.record = null;
    this.edit = null;
    this.share = null;
    this.liveClip = null;
    this.cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {

    // Starts from the base size and adds the tag, length prefix and body of each present
    // sub-message, under the same conditions as writeTo.
    int size = super.computeSerializedSize();
    if (this.common != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.common);
    }
    if (this.videoInfo != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.videoInfo);
    }
    if (this.record != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(5, this.record);
    }
    if (this.edit != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(6, this.edit);
    }
    if (this.share != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(7, this.share);
    }
    if (this.liveClip != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(8, this.liveClip);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {

    if (this.common != null) {
      output.writeMessage(3, this.common);
    }
    if (this.videoInfo != null) {
      output.writeMessage(4, this.videoInfo);
    }
    if (this.record != null) {
      output.writeMessage(5, this.record);
    }
    if (this.edit != null) {
      output.writeMessage(6, this.edit);
    }
    if (this.share != null) {
      output.writeMessage(7, this.share);
    }
    if (this.liveClip != null) {
      output.writeMessage(8, this.liveClip);
    }
    super.writeTo(output);
  }

  public static PhotoMetaForHive parseFrom(CodedInputByteBufferNano input) throws IOException {

    return new PhotoMetaForHive().mergeFrom(input);
  }

  @Override
  public PhotoMetaForHive mergeFrom(CodedInputByteBufferNano input) throws IOException {

    // Tags are the field number times eight plus wire type 2, so 26 through 66 map to fields 3
    // through 8; readTag yields 0 at the end of input.
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {

      switch (tag) {
        default: {
          // Unknown fields are skipped; a false result ends the loop early with the fields read so
          // far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 26: {
          if (this.common == null) {
            this.common = new Common();
          }
          input.readMessage(this.common);
          break;
        }
        case 34: {
          if (this.videoInfo == null) {
            this.videoInfo = new PhotoVideoInfo.VideoInfo();
          }
          input.readMessage(this.videoInfo);
          break;
        }
        case 42: {
          if (this.record == null) {
            this.record = new PhotoRecord.Record();
          }
          input.readMessage(this.record);
          break;
        }
        case 50: {
          if (this.edit == null) {
            this.edit = new PhotoEdit.Edit();
          }
          input.readMessage(this.edit);
          break;
        }
        case 58: {
          if (this.share == null) {
            this.share = new PhotoShare.Share();
          }
          input.readMessage(this.share);
          break;
        }
        case 66: {
          // A second live clip occurrence merges into the first rather than replacing it.
          if (this.liveClip == null) {
            this.liveClip = new PhotoLiveClip.LiveClip();
          }
          input.readMessage(this.liveClip);
          break;
        }
      }
    }
    return this;
  }
}
