/*
 * Holds one music record as a nano protobuf message with ten fields, and converts it to and from
 * the protobuf wire format. A new instance starts from clear(), which sets each string to empty,
 * each number to zero and type to UNKNOWN. writeTo and computeSerializedSize skip any field still
 * at that default, so both must test the same fields in the same way or the written bytes and the
 * reported size disagree. mergeFrom reads tags until the input ends and overwrites only the fields
 * it finds, and the parseFrom helpers run it on a fresh instance.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PhotoMusic {
  final class Music extends MessageNano {
    /**
     * Shared zero-length array, created once on first use; volatile so a thread that sees it
     * non-null also sees the finished array.
     */
    private static volatile Music[] _emptyArray;

    
    public static Music[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          // Checked again inside the lock because another thread may have created the array while
          // this one waited.
          if (_emptyArray == null) {
            _emptyArray = new Music[0];
          }
        }
      }
      return _emptyArray;
    }

    /** String id = 1; */
    public String id;

    /** String name = 2; */
    public String name;

    /** String url = 3; */
    public String url;

    /** String artist = 4; */
    public String artist;

    /** Type type = 5; */
    public int type;

    /** int64 channelId = 6; */
    public long channelId;

    /** int64 usedStart = 7; */
    public long usedStart;

    /** int64 usedDuration = 8; */
    public long usedDuration;

    /** String tagSourcePhotoId = 9; */
    public String tagSourcePhotoId;

    /** String expTag = 10; */
    public String expTag;

    public Music() {
      clear();
    }

    /** Clears the message and invalidates the cached size. */
    public Music clear() {
      id = "";
      name = "";
      url = "";
      artist = "";
      // type holds one of the Type constants as a plain int; UNKNOWN is 0, so a cleared message
      // writes nothing for field 5.
      type = Type.UNKNOWN;
      channelId = 0L;
      usedStart = 0L;
      usedDuration = 0L;
      tagSourcePhotoId = "";
      expTag = "";
      // -1 marks the serialized size as not yet computed for the new contents.
      cachedSize = -1;
      return this;
    }

    @Override public void writeTo(final CodedOutputByteBufferNano output) throws java.io.IOException {
      // Each field equal to its clear() default is skipped, so a freshly cleared Music writes zero
      // bytes of its own; the string checks need non-null fields, since equals on a null field
      // throws NullPointerException.
      if (!this.id.equals("")) {
        output.writeString(1, this.id);
      }
      if (!this.name.equals("")) {
        output.writeString(2, this.name);
      }
      if (!this.url.equals("")) {
        output.writeString(3, this.url);
      }
      if (!this.artist.equals("")) {
        output.writeString(4, this.artist);
      }
      if (this.type != Type.UNKNOWN) {
        output.writeInt32(5, this.type);
      }
      // int64 values go out as varints: 300 takes 2 bytes after the 1-byte tag, while any negative
      // value takes 10.
      if (this.channelId != 0L) {
        output.writeInt64(6, this.channelId);
      }
      if (this.usedStart != 0L) {
        output.writeInt64(7, this.usedStart);
      }
      if (this.usedDuration != 0L) {
        output.writeInt64(8, this.usedDuration);
      }
      if (!this.tagSourcePhotoId.equals("")) {
        output.writeString(9, this.tagSourcePhotoId);
      }
      if (!this.expTag.equals("")) {
        output.writeString(10, this.expTag);
      }
      // Unknown fields kept by the base class are written after the known ones.
      super.writeTo(output);
    }

    /**
     * Adds up the same fields, under the same conditions, that writeTo emits; for example id "abc"
     * alone gives 1 tag byte + 1 length byte + 3 bytes = 5.
     */
    @Override protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.id.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.id);
      }
      if (!this.name.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
      }
      if (!this.url.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.url);
      }
      if (!this.artist.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, this.artist);
      }
      if (this.type != Type.UNKNOWN) {
        size += CodedOutputByteBufferNano.computeInt32Size(5, this.type);
      }
      if (this.channelId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(6, this.channelId);
      }
      if (this.usedStart != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(7, this.usedStart);
      }
      if (this.usedDuration != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(8, this.usedDuration);
      }
      if (!this.tagSourcePhotoId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(9, this.tagSourcePhotoId);
      }
      if (!this.expTag.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(10, this.expTag);
      }
      return size;
    }

    @Override public Music mergeFrom(
            final CodedInputByteBufferNano input) throws java.io.IOException {
      // Each tag is the field number shifted left 3 bits ORed with the wire type, e.g. field 5 as
      // a varint gives 5<<3|0 = 40 and field 10 length-delimited gives 10<<3|2 = 82.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Skips a field this class does not know; a false result ends the read and keeps what
            // has been read so far.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // Fields are overwritten as read, so if a tag repeats the last value wins, and fields
            // absent from the input keep whatever this instance held before.
            this.id = input.readString();
            break;
          }
          case 18: {
            this.name = input.readString();
            break;
          }
          case 26: {
            this.url = input.readString();
            break;
          }
          case 34: {
            this.artist = input.readString();
            break;
          }
          case 40: {
            int value = input.readInt32();
            // Only the ten known Type values are stored; any other number is dropped and type
            // keeps its previous value.
            switch (value) {
              case Type.UNKNOWN:
              case Type.BGM:
              case Type.KARA:
              case Type.LIP:
              case Type.ELECTRICAL:
              case Type.BAIDU:
              case Type.LOCAL:
              case Type.ORIGINAL:
              case Type.COVER:
              case Type.SOUND_TRACK: {
                this.type = value;
                break;
              }
            }
            break;
          }
          case 48: {
            this.channelId = input.readInt64();
            break;
          }
          case 56: {
            this.usedStart = input.readInt64();
            break;
          }
          case 64: {
            this.usedDuration = input.readInt64();
            break;
          }
          case 74: {
            this.tagSourcePhotoId = input.readString();
            break;
          }
          case 82: {
            this.expTag = input.readString();
            break;
          }
        }
      }
    }

    public static Music parseFrom(
        final com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        // Starts from a freshly cleared instance, so absent fields read back as their defaults.
        return new Music().mergeFrom(input);
    }

    public static Music parseFrom(
        final byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return com.google.protobuf.nano.MessageNano.mergeFrom(new Music(), data);
    }

    /** 音乐的来源类型 */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
      /**
       * These ints are the values stored in the type field; RetentionPolicy.SOURCE keeps the
       * annotation only at compile time.
       */
      int UNKNOWN = 0;
      
      int BGM = 1;
      
      int KARA = 2;
      
      int LIP = 3;
      
      int ELECTRICAL = 4;
      
      int BAIDU = 5;
      
      int LOCAL = 6;
      
      /** 原创音乐 */
      int ORIGINAL = 7;
      
      /** 原类型为cover的音乐 */
      int COVER = 8;
      
      int SOUND_TRACK = 9;
      
    }
  }
}
