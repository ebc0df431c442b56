/*
 * Defines nano-protobuf messages for client-side music logging. A MusicClientLog carries a
 * business type plus at most one of four sub-logs, held as a oneof in a shared slot whose field
 * number says which one is present. MusicActionLog records one action on one item, and
 * MusicRealShowLog records a session plus a list of shown items; both identify items with
 * MusicIdentityClient. Every message follows the same cycle: clear() sets defaults and marks the
 * cached size stale, computeSerializedSize and writeTo emit only non-default fields in
 * field-number order, and mergeFrom reads tags until the input ends, skipping unknown ones.
 */
package com.kuaishou.protobuf.music.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public interface MusicClientLogProto {
  /**
   * Source-retention int constants for MusicClientLog.businessType; mergeFrom accepts only 0
   * through 2, matching these three values.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface BusinessType {
    int CLOUD = 0;
    int KARAOKE = 1;
    int PLAY_SCRIPT = 2;
  }

  /**
   * Values for MusicActionLog.actionType; mergeFrom accepts 0 through 4, exactly these five
   * constants.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface MusicActionType {
    int CLICK = 1;
    int CLICK_TAG = 3;
    int COLLECT = 4;
    int CONFIRM = 2;
    int MUSIC_ACTION_TYPE_UNKNOWN = 0;
  }

  /**
   * Top-level log message. Its four sub-log fields share log_ as a oneof, so setting any one
   * replaces whatever was held, and each getter returns null unless logCase_ matches its field
   * number.
   */
  final class MusicClientLog extends MessageNano {
    /**
     * Lazily created shared zero-length array returned by emptyArray().
     */
    private static volatile MusicClientLog[] _emptyArray;

    /**
     * Field numbers of the oneof members; these are also the values logCase_ takes when that
     * member is set.
     */
    public static final int RECO_ACTION_FIELD_NUMBER = 4;

    public static final int RECO_REAL_SHOW_FIELD_NUMBER = 3;

    public static final int SEARCH_ACTION_FIELD_NUMBER = 2;

    public static final int SEARCH_REAL_SHOW_FIELD_NUMBER = 1;

    // Field number of the oneof member currently held in log_, 0 if none.
    private int logCase_ = 0;

    /**
     * Holds the single oneof member: a MusicRealShowLog when logCase_ is 1 or 3, a MusicActionLog
     * when it is 2 or 4, null when it is 0.
     */
    private Object log_;

    /**
     * One of the BusinessType constants; 0 is the default and is not written out.
     */
    public int businessType;

    public MusicClientLog() {
      clear();
    }

    /**
     * Double-checked lazy init: the volatile field lets the unlocked first read see a fully built
     * array, and the shared nano lock makes racing threads create it once, so every later call
     * returns the same instance.
     */
    public static MusicClientLog[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MusicClientLog[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Parses a complete byte array into a fresh message; malformed input raises
     * InvalidProtocolBufferNanoException.
     */
    public static MusicClientLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MusicClientLog(), data);
    }

    /**
     * The constructor relies on this for defaults; setting cachedSize to -1 marks the size as not
     * yet computed, so the next size query recomputes it.
     */
    public MusicClientLog clear() {
      this.businessType = 0;
      clearLog();
      this.cachedSize = -1;
      return this;
    }

    /**
     * Afterwards getLogCase() returns 0 and every has-method returns false.
     */
    public MusicClientLog clearLog() {
      this.logCase_ = 0;
      this.log_ = null;
      return this;
    }

    /**
     * Byte count of exactly what writeTo emits; the conditions mirror writeTo's, so the two must
     * change together. Because logCase_ holds one value, at most one of the four message branches
     * adds to the size.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.logCase_ == 1) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, (MessageNano) this.log_);
      }
      if (this.logCase_ == 2) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) this.log_);
      }
      if (this.logCase_ == 3) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.log_);
      }
      if (this.logCase_ == 4) {
        size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.log_);
      }
      // Skipped when 0, as in writeTo, so a default message with no log set adds nothing here
      // beyond the base class's count.
      if (this.businessType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(5, this.businessType);
      }
      return size;
    }

    public int getLogCase() {
      return this.logCase_;
    }

    /**
     * The case is checked before the cast, so asking for a member other than the one set returns
     * null, even when the held object has the same type (search and reco actions both use
     * MusicActionLog).
     */
    public MusicActionLog getRecoAction() {
      if (this.logCase_ == 4)
        return (MusicActionLog)this.log_;
      return null;
    }

    public MusicRealShowLog getRecoRealShow() {
      if (this.logCase_ == 3)
        return (MusicRealShowLog)this.log_;
      return null;
    }

    public MusicActionLog getSearchAction() {
      if (this.logCase_ == 2)
        return (MusicActionLog)this.log_;
      return null;
    }

    public MusicRealShowLog getSearchRealShow() {
      if (this.logCase_ == 1)
        return (MusicRealShowLog)this.log_;
      return null;
    }

    public boolean hasRecoAction() {
      return (this.logCase_ == 4);
    }

    public boolean hasRecoRealShow() {
      return (this.logCase_ == 3);
    }

    public boolean hasSearchAction() {
      return (this.logCase_ == 2);
    }

    public boolean hasSearchRealShow() {
      return (this.logCase_ == 1);
    }

    /**
     * Null is rejected before any state changes, so a failed call leaves the previous member in
     * place; a successful call discards any other member.
     */
    public MusicClientLog setRecoAction(MusicActionLog log) {
      Objects.requireNonNull(log);
      this.logCase_ = 4;
      this.log_ = log;
      return this;
    }

    public MusicClientLog setRecoRealShow(MusicRealShowLog log) {
      Objects.requireNonNull(log);
      this.logCase_ = 3;
      this.log_ = log;
      return this;
    }

    public MusicClientLog setSearchAction(MusicActionLog log) {
      Objects.requireNonNull(log);
      this.logCase_ = 2;
      this.log_ = log;
      return this;
    }

    public MusicClientLog setSearchRealShow(MusicRealShowLog log) {
      Objects.requireNonNull(log);
      this.logCase_ = 1;
      this.log_ = log;
      return this;
    }

    /**
     * Writes the set oneof member, then businessType, in ascending field-number order, then defers
     * to the base class.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.logCase_ == 1)
        output.writeMessage(1, (MessageNano) this.log_);
      if (this.logCase_ == 2)
        output.writeMessage(2, (MessageNano) this.log_);
      if (this.logCase_ == 3)
        output.writeMessage(3, (MessageNano) this.log_);
      if (this.logCase_ == 4)
        output.writeMessage(4, (MessageNano) this.log_);
      if (this.businessType != 0)
        output.writeInt32(5, this.businessType);
      super.writeTo(output);
    }

    /**
     * Runs mergeFrom on a fresh instance, so no prior state carries over; reading stops at end of
     * input or at a tag that ends the message.
     */
    public static MusicClientLog parseFrom(CodedInputByteBufferNano input) throws IOException {
      return (new MusicClientLog()).mergeFrom(input);
    }

    /**
     * Each tag is the field number shifted left by three plus the wire type: 10, 18, 26 and 34 are
     * fields 1 to 4 as length-delimited messages, and 40 is field 5 as a varint.
     */
    public MusicClientLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int value, tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10:
            // If the same member is already held, the new bytes merge into it; otherwise a fresh
            // object replaces the old member, so the last member seen in the stream wins. logCase_
            // is then set to match.
            if (this.logCase_ != 1)
              this.log_ = new MusicRealShowLog();
            input.readMessage((MessageNano) this.log_);
            this.logCase_ = 1;
            continue;
          case 18:
            if (this.logCase_ != 2)
              this.log_ = new MusicActionLog();
            input.readMessage((MessageNano) this.log_);
            this.logCase_ = 2;
            continue;
          case 26:
            if (this.logCase_ != 3)
              this.log_ = new MusicRealShowLog();
            input.readMessage((MessageNano) this.log_);
            this.logCase_ = 3;
            continue;
          case 34:
            if (this.logCase_ != 4)
              this.log_ = new MusicActionLog();
            input.readMessage((MessageNano) this.log_);
            this.logCase_ = 4;
            continue;
          case 40:
            // Values outside 0 to 2 are dropped and businessType keeps its previous value; for
            // example, reading 7 leaves it unchanged.
            value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
                this.businessType = value;
            }
            continue;
        }
        // Any other tag is skipped by WireFormatNano; when that returns false, parsing stops and
        // the message read so far is returned.
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
      }
    }
  }

  /**
   * Records one action: the session it happened in, a MusicActionType value, and the item acted
   * on.
   */
  final class MusicActionLog extends MessageNano {
    private static volatile MusicActionLog[] _emptyArray;

    public int actionType;

    /**
     * Null means absent and is not written.
     */
    public MusicIdentityClient musicId;

    /**
     * Must not be null: computeSerializedSize and writeTo call equals on it. The empty string set
     * by clear() is the default and is not written.
     */
    public String sessionId;

    public MusicActionLog() {
      clear();
    }

    public static MusicActionLog[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MusicActionLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public static MusicActionLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MusicActionLog(), data);
    }

    public MusicActionLog clear() {
      this.sessionId = "";
      this.actionType = 0;
      this.musicId = null;
      this.cachedSize = -1;
      return this;
    }

    /**
     * Adds fields 1 to 3 only when they are non-default, using the same conditions as writeTo.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
      }
      if (this.actionType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, this.actionType);
      }
      if (this.musicId != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, this.musicId);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.sessionId.equals(""))
        output.writeString(1, this.sessionId);
      if (this.actionType != 0)
        output.writeInt32(2, this.actionType);
      if (this.musicId != null)
        output.writeMessage(3, this.musicId);
      super.writeTo(output);
    }

    public static MusicActionLog parseFrom(CodedInputByteBufferNano input) throws IOException {
      return (new MusicActionLog()).mergeFrom(input);
    }

    /**
     * Tag 10 is field 1 as a string, 16 is field 2 as a varint, and 26 is field 3 as a nested
     * message.
     */
    public MusicActionLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int value, tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10:
            this.sessionId = input.readString();
            continue;
          case 16:
            // Only 0 to 4, the MusicActionType values, are kept; any other value leaves actionType
            // as it was.
            value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
                this.actionType = value;
            }
            continue;
          case 26:
            // An existing musicId is reused, so repeated occurrences of field 3 merge into one
            // object.
            if (this.musicId == null)
              this.musicId = new MusicIdentityClient();
            input.readMessage(this.musicId);
            continue;
        }
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
      }
    }
  }

  /**
   * Item identity for client logs: a type code, a numeric id and an eId string.
   */
  final class MusicIdentityClient extends MessageNano {
    private static volatile MusicIdentityClient[] _emptyArray;

    public String eId;

    /**
     * Written as an unsigned 64-bit varint, so a negative long round-trips as the same bit
     * pattern.
     */
    public long id;

    /**
     * mergeFrom keeps only 0 to 10, the same range as the constants in MusicProto.MusicType.
     */
    public int type;

    public MusicIdentityClient() {
      clear();
    }

    public static MusicIdentityClient[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MusicIdentityClient[0];
          }
        }
      }
      return _emptyArray;
    }

    public static MusicIdentityClient parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MusicIdentityClient(), data);
    }

    public MusicIdentityClient clear() {
      this.type = 0;
      this.id = 0L;
      this.eId = "";
      this.cachedSize = -1;
      return this;
    }

    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
      }
      if (this.id != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(2, this.id);
      }
      if (!this.eId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.eId);
      }
      return size;
    }

    /**
     * A type of 0, an id of 0 or an empty eId is not written, matching computeSerializedSize.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.type != 0)
        output.writeInt32(1, this.type);
      if (this.id != 0L)
        output.writeUInt64(2, this.id);
      if (!this.eId.equals(""))
        output.writeString(3, this.eId);
      super.writeTo(output);
    }

    public static MusicIdentityClient parseFrom(CodedInputByteBufferNano input) throws IOException {
      return (new MusicIdentityClient()).mergeFrom(input);
    }

    /**
     * Tag 8 is field 1 as a varint, 16 is field 2 as a varint, and 26 is field 3 as a string.
     */
    public MusicIdentityClient mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int value, tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8:
            value = input.readInt32();
            switch (value) {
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
              case 10:
                this.type = value;
            }
            continue;
          case 16:
            this.id = input.readUInt64();
            continue;
          case 26:
            this.eId = input.readString();
            continue;
        }
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
      }
    }
  }

  /**
   * Records one shown-items event: a session and the items shown in it.
   */
  final class MusicRealShowLog extends MessageNano {
    private static volatile MusicRealShowLog[] _emptyArray;

    /**
     * Defaults to the shared empty array rather than null; null elements are skipped when sizing
     * and writing.
     */
    public MusicIdentityClient[] musicId;

    public String sessionId;

    public MusicRealShowLog() {
      clear();
    }

    public static MusicRealShowLog[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MusicRealShowLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public static MusicRealShowLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MusicRealShowLog(), data);
    }

    /**
     * The shared empty array is safe to hold here because mergeFrom builds a new array instead of
     * writing into the existing one.
     */
    public MusicRealShowLog clear() {
      this.sessionId = "";
      this.musicId = MusicIdentityClient.emptyArray();
      this.cachedSize = -1;
      return this;
    }

    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
      }
      // Each non-null element is a separate field-2 entry, so the size is the sum of per-element
      // sizes; an empty or all-null array adds nothing.
      if (this.musicId != null && this.musicId.length > 0) {
        for (int i = 0; i < this.musicId.length; i++) {
          MusicIdentityClient element = this.musicId[i];
          if (element != null)
            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
        }
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.sessionId.equals(""))
        output.writeString(1, this.sessionId);
      if (this.musicId != null && this.musicId.length > 0)
        for (int i = 0; i < this.musicId.length; i++) {
          MusicIdentityClient element = this.musicId[i];
          if (element != null)
            output.writeMessage(2, element);
        } 
      super.writeTo(output);
    }

    public static MusicRealShowLog parseFrom(CodedInputByteBufferNano input) throws IOException {
      return (new MusicRealShowLog()).mergeFrom(input);
    }

    /**
     * Unlike the singular fields, repeated field 2 accumulates: entries read here are appended
     * after any already in musicId.
     */
    public MusicRealShowLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10:
            this.sessionId = input.readString();
            continue;
          case 18:
            // Append the run of consecutive repeated entries to the existing array.
            int count = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            int i = (this.musicId == null) ? 0 : this.musicId.length;
            MusicIdentityClient[] merged = new MusicIdentityClient[count + i];
            if (i != 0)
              System.arraycopy(this.musicId, 0, merged, 0, i); 
            for (; i < merged.length - 1; i++) {
              merged[i] = new MusicIdentityClient();
              input.readMessage(merged[i]);
              // Consumes the tag of the next entry in the run; the count ensures that this tag is
              // 18.
              input.readTag();
            } 
            // The last entry is read without consuming a following tag, which leaves the outer
            // loop to read the next tag itself.
            merged[i] = new MusicIdentityClient();
            input.readMessage(merged[i]);
            this.musicId = merged;
            continue;
        }
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
      }
    }
  }
}
