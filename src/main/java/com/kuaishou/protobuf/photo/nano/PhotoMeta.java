/*
 * Aggregates optional sub-messages (common info, video info, record, edit, share and live clip)
 * plus a repeated list of nested PhotoMeta entries, and encodes each as a length-delimited field.
 * Null sub-messages and null list entries are left out of both the size and the output. Fields are
 * emitted in field-number order, so inherit (field 8) comes before liveClip (field 9). Parsing
 * merges into existing sub-objects and appends to inherit rather than replacing them.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PhotoMeta extends MessageNano {

  private static volatile PhotoMeta[] _emptyArray;

  public static PhotoMeta[] emptyArray() {

    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new PhotoMeta[0];
        }
      }
    }
    return _emptyArray;
  }

  public static PhotoMeta parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {

    return MessageNano.mergeFrom(new PhotoMeta(), data);
  }

  public Common common;

  public PhotoVideoInfo.VideoInfo videoInfo;

  public PhotoRecord.Record record;

  public PhotoEdit.Edit edit;

  public PhotoShare.Share share;

  public PhotoLiveClip.LiveClip liveClip;

  /**
   * Set to the shared empty array by clear, so appending on parse always allocates a fresh array
   * instead of writing into the shared one.
   */
  public PhotoMeta[] inherit;

  public PhotoMeta() {

    clear();
  }

  public PhotoMeta clear() {
    this.common = null;
    this.videoInfo = null;
    this.record = null;
    this.edit = null;
    this.share = null;
    this.liveClip = null;
    this.inherit = PhotoMeta.emptyArray();
    // Resetting cachedSize makes the next size query recompute after the fields change.
    this.cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {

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
    // Each non-null entry adds its own tag and length prefix; null slots contribute nothing, which
    // matches writeTo.
    if (this.inherit != null && this.inherit.length > 0) {

      for (int i = 0; i < this.inherit.length; i++) {

        final PhotoMeta element = this.inherit[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(8, element);
        }
      }
    }
    if (this.liveClip != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(9, this.liveClip);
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
    if (this.inherit != null && this.inherit.length > 0) {

      for (int i = 0; i < this.inherit.length; i++) {

        final PhotoMeta element = this.inherit[i];
        if (element != null) {
          output.writeMessage(8, element);
        }
      }
    }
    if (this.liveClip != null) {
      output.writeMessage(9, this.liveClip);
    }
    super.writeTo(output);
  }

  public static PhotoMeta parseFrom(CodedInputByteBufferNano input) throws IOException {

    return new PhotoMeta().mergeFrom(input);
  }

  @Override
  public PhotoMeta mergeFrom(CodedInputByteBufferNano input) throws IOException {

    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {

      switch (tag) {
        default: {
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 26: {
          // A repeated occurrence of field 3 merges into the existing Common instead of replacing
          // it, so later data overwrites only the fields it carries.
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
          // Tag 66 is field 8, length-delimited. The library counts how many consecutive field-8
          // entries follow, starting with the one whose tag was just read.
          final int arrayLength = WireFormatNano
              .getRepeatedFieldArrayLength(input, 66);
          PhotoMeta[] newArray = new PhotoMeta[
              arrayLength + (this.inherit == null ? 0
                  : this.inherit.length)];
          if (this.inherit != null) {
            System.arraycopy(this.inherit, 0, newArray, 0, this.inherit.length);
          }
          // Each entry except the last is followed by reading its next tag, which is the tag of
          // the next entry in the run. The last entry skips that read, so the outer loop reads the
          // tag that follows. Example: one existing entry and three new ones give a length of 4;
          // index 0 is copied, indices 1 and 2 are read in the loop, and index 3 is read after it.
          for (int i = (this.inherit == null ? 0 : this.inherit.length);
              i < (newArray).length - 1; i++) {

            newArray[i] = new PhotoMeta();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          newArray[(newArray).length - 1] = new PhotoMeta();
          input.readMessage(newArray[(newArray).length - 1]);
          this.inherit = newArray;
          break;
        }
        // Tag 74 is field 9; here liveClip is field 9, while in PhotoMetaForHive tag 66 means
        // liveClip.
        case 74: {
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
