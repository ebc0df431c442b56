/*
 * Holds one capture record (author, latitude, longitude, network type and time) and converts it to
 * and from the protobuf wire format. clear sets each field to its default. computeSerializedSize
 * and writeTo emit only the fields that differ from those defaults, in field order 1 to 5, and
 * mergeFrom reads tags until the input ends. The size and write methods must skip exactly the same
 * fields, or the length prefix written by an enclosing message would not match the bytes that
 * follow it.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Common extends MessageNano {

  /**
   * Kept only in source; the values are plain ints stored in networkType, and mergeFrom accepts
   * only these three.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface NetworkType {

    /**
     * 未知
     */
    int UNKNOWN = 0;
    /**
     * Wi-Fi
     */
    int WIFI = 1;
    /**
     * 蜂窝数据
     */
    int CELLULAR = 2;

  }

  private static volatile Common[] _emptyArray;

  /**
   * Creates one shared zero-length array lazily with double-checked locking; the volatile field
   * makes the array visible to other threads once it is assigned under the library lock.
   */
  public static Common[] emptyArray() {

    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new Common[0];
        }
      }
    }
    return _emptyArray;
  }

  public static Common parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {

    return MessageNano.mergeFrom(new Common(), data);
  }

  public String author;

  public String latitude;

  public String longitude;

  public int networkType;

  public long time;

  public Common() {

    clear();
  }

  public Common clear() {
    this.author = "";
    this.latitude = "";
    this.longitude = "";
    this.networkType = NetworkType.UNKNOWN;
    this.time = 0L;
    // Marks the cached serialized size as not computed, so the next size query recomputes it after
    // the fields change.
    this.cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {

    int size = super.computeSerializedSize();
    if (!this.author.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.author);
    }
    if (!this.latitude.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.latitude);
    }
    if (!this.longitude.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, this.longitude);
    }
    if (this.networkType != NetworkType.UNKNOWN) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.networkType);
    }
    if (this.time != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(5, this.time);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {

    if (!this.author.equals("")) {
      output.writeString(1, this.author);
    }
    if (!this.latitude.equals("")) {
      output.writeString(2, this.latitude);
    }
    if (!this.longitude.equals("")) {
      output.writeString(3, this.longitude);
    }
    if (this.networkType != NetworkType.UNKNOWN) {
      output.writeInt32(4, this.networkType);
    }
    if (this.time != 0L) {
      output.writeInt64(5, this.time);
    }
    super.writeTo(output);
  }

  public static Common parseFrom(CodedInputByteBufferNano input) throws IOException {

    return new Common().mergeFrom(input);
  }

  @Override
  public Common mergeFrom(CodedInputByteBufferNano input) throws IOException {

    // A tag is the field number times eight plus the wire type. 10, 18 and 26 are fields 1 to 3,
    // length-delimited; 32 is field 4 and 40 is field 5, both varints. readTag returns 0 at the
    // end of input.
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {

      switch (tag) {
        default: {
          // Any other tag is skipped; when the library reports false, parsing stops and the object
          // is returned as read so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          this.author = input.readString();
          break;
        }
        case 18: {
          this.latitude = input.readString();
          break;
        }
        case 26: {
          this.longitude = input.readString();
          break;
        }
        case 32: {
          final int value = input.readInt32();
          // An unlisted value such as 7 is read and dropped, so networkType keeps its previous
          // value.
          switch (value) {
            case NetworkType.UNKNOWN:
            case NetworkType.WIFI:
            case NetworkType.CELLULAR: {
              this.networkType = value;
              break;
            }
            default: {
              break;
            }
          }
          break;
        }
        case 40: {
          this.time = input.readInt64();
          break;
        }
      }
    }
    return this;
  }
}
