/*
 * Defines protocol-buffer nano messages for search client logging: a SearchClientLog envelope
 * carries at most one of three payloads, namely a real-show log listing SearchItem entries, an
 * action log pairing an action type with one SearchItem, or a keyword real-show log listing
 * SearchKeywordItem entries. Each message writes itself through writeTo, counts its bytes through
 * computeSerializedSize, which mirrors writeTo branch for branch, and reads through mergeFrom,
 * which loops over wire tags and dispatches on them. The annotation constants double as the only
 * values mergeFrom accepts for the enum-like int fields. Fields left at their default are never
 * written, so a round trip restores them to defaults.
 */
package com.kuaishou.protobuf.search.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Serves as a container: interface members are implicitly public and static, so the nested classes
 * act as independent message types and the annotation constants are public static final ints
 * usable in switch cases.
 */
public interface SearchClientLogProto {
  /**
   * Allowed values for SearchItem.type; SearchItem.mergeFrom keeps only these and ignores any
   * other number read from the wire.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SearchItemType {
    int UNKNOWN_SEARCH_ITEM = 0;
    int USER = 1;
    int TEXT_TAG = 2;
    int MMU_TAG = 3;
    int MUSIC = 4;
    int PHOTO = 5;
    int LIVE_STREAM = 6;
    int MUSIC_ARTIST = 7;
  }

  /**
   * Allowed values for SearchActionLog.actionType, checked the same way in
   * SearchActionLog.mergeFrom.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SearchActionType {
    int UNKNOWN_SEARCH_ACTION = 0;
    int CLICK = 1;
    int FOLLOW = 2;
    int LIKE = 3;
    int CLICK_USER_MORE = 4;
    int CLICK_USER_TAB = 5;
    int CLICK_TAG_MORE = 6;
    int CLICK_TAG_TAB = 7;
    int CLICK_COMBO_TAB = 8;
    int CLICK_FEED_TAB = 9;
  }

  /**
   * Allowed values for SearchKeywordRealShowLog.fromPage, checked in its mergeFrom.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SearchFromPage {
    int UNKNOWN_PAGE = 0;
    int USER_INPUT = 1;
    int SUGGESTION = 2;
    int CORRECTION = 3;
    int HISTORY = 4;
    int TRENDING = 5;
  }

  /**
   * The SOURCE retention only drops the annotation itself after compilation; the int constants
   * remain ordinary compiled fields.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SearchSugItemType {
    int UNKNOWN_SUG_ITEM = 0;
    int QUERY = 1;
    int BIGV = 2;
    int USER_FOLLOW = 3;
    int CONTACT = 4;
    int QQ_FRIEND = 5;
  }

  /**
   * Envelope message whose payload is a oneof: logCase_ names which field is set and log_ holds
   * the matching object, so setting one payload discards the previous one.
   */
  final class SearchClientLog extends MessageNano {
    /**
     * Shared zero-length array returned by emptyArray; a zero-length array has no elements to
     * change, so one instance can be handed to every caller.
     */
    private static volatile SearchClientLog[] _emptyArray;
    /**
     * 0 means no payload; 1, 2 and 3 equal the wire field numbers of the real-show, action and
     * keyword real-show payloads.
     */
    private int logCase_ = 0;

    private Object log_;

    public static final int REAL_SHOW_LOG_FIELD_NUMBER = 1;

    public static final int ACTION_LOG_FIELD_NUMBER = 2;

    public static final int KEYWORD_REAL_SHOW_LOG_FIELD_NUMBER = 3;

    /**
     * Double-checked lazy initialization: the volatile read avoids locking once the array exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static SearchClientLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchClientLog[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Returns null whenever another payload, or none, is set, so a null result does not
     * distinguish "unset" from "different case"; use getLogCase or hasRealShowLog for that.
     */
    public SearchRealShowLog getRealShowLog() {
      if (logCase_ == 1) {
        return (SearchRealShowLog) log_;
      }
      return null;
    }

    /**
     * Rejects null so that a nonzero logCase_ always has a non-null log_, which writeTo and
     * computeSerializedSize rely on when casting and serializing.
     */
    public SearchClientLog setRealShowLog(SearchRealShowLog value) {
      if (value == null) {
        throw new NullPointerException();
      }
      logCase_ = 1;
      log_ = value;
      return this;
    }

    public boolean hasRealShowLog() {
      return logCase_ == 1;
    }

    public SearchActionLog getActionLog() {
      if (logCase_ == 2) {
        return (SearchActionLog) log_;
      }
      return null;
    }

    public SearchClientLog setActionLog(SearchActionLog value) {
      if (value == null) {
        throw new NullPointerException();
      }
      logCase_ = 2;
      log_ = value;
      return this;
    }

    public boolean hasActionLog() {
      return logCase_ == 2;
    }

    public SearchKeywordRealShowLog getKeywordRealShowLog() {
      if (logCase_ == 3) {
        return (SearchKeywordRealShowLog) log_;
      }
      return null;
    }

    public SearchClientLog setKeywordRealShowLog(SearchKeywordRealShowLog value) {
      if (value == null) {
        throw new NullPointerException();
      }
      logCase_ = 3;
      log_ = value;
      return this;
    }

    public boolean hasKeywordRealShowLog() {
      return logCase_ == 3;
    }

    public int getLogCase() {
      return this.logCase_;
    }

    /**
     * Resets to the no-payload state; writeTo then emits nothing for the envelope's own fields.
     */
    public SearchClientLog clearLog() {
      logCase_ = 0;
      log_ = null;
      return this;
    }

    public SearchClientLog() {
      clear();
    }

    /**
     * cachedSize of -1 marks the serialized size as not yet computed, so the next size query
     * recomputes it after the reset.
     */
    public SearchClientLog clear() {
      clearLog();
      cachedSize = -1;
      return this;
    }

    /**
     * Only the branch matching logCase_ fires, so at most one field is written; the casts match
     * the types the setters and mergeFrom store for each case.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      if (logCase_ == 1) {
        output.writeMessage(1, (SearchRealShowLog) log_);
      }
      if (logCase_ == 2) {
        output.writeMessage(2, (SearchActionLog) log_);
      }
      if (logCase_ == 3) {
        output.writeMessage(3, (SearchKeywordRealShowLog) log_);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (logCase_ == 1) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(1, (SearchRealShowLog) log_);
      }
      if (logCase_ == 2) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(2, (SearchActionLog) log_);
      }
      if (logCase_ == 3) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(3, (SearchKeywordRealShowLog) log_);
      }
      return size;
    }

    @Override
    public SearchClientLog mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag yields 0 at the end of the input, which ends the parse.
          case 0:
            return this;
          default: {
            // Skips fields this message does not know; a false return means an end-group tag was
            // read, which also ends this message.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // If the same payload is already set, the incoming bytes merge into it; otherwise a
            // fresh message replaces whatever payload was there, e.g. an action log read after a
            // real-show log drops the real-show log.
            if (logCase_ != 1) {
              log_ = new SearchRealShowLog();
            }
            input.readMessage((SearchRealShowLog) log_);
            // Set after the read so that a failed read of a new payload does not leave logCase_
            // pointing at a case whose object was never filled.
            logCase_ = 1;
            break;
          }
          case 18: {
            if (logCase_ != 2) {
              log_ = new SearchActionLog();
            }
            input.readMessage((SearchActionLog) log_);
            logCase_ = 2;
            break;
          }
          case 26: {
            if (logCase_ != 3) {
              log_ = new SearchKeywordRealShowLog();
            }
            input.readMessage((SearchKeywordRealShowLog) log_);
            logCase_ = 3;
            break;
          }
        }
      }
    }

    /**
     * MessageNano.mergeFrom wraps the bytes in an input buffer and reports malformed data as
     * InvalidProtocolBufferNanoException.
     */
    public static SearchClientLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchClientLog(), data);
    }

    public static SearchClientLog parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new SearchClientLog().mergeFrom(input);
    }
  }

  /**
   * Records the items shown for one search session: a session id plus a repeated list of
   * SearchItem messages written as field 2.
   */
  final class SearchRealShowLog extends MessageNano {
    private static volatile SearchRealShowLog[] _emptyArray;
    /**
     * 搜索整体(一次搜索)的ID, 在搜索传递session_id
     */
    public String sessionId;

    /**
     * Starts as the shared empty array after clear; writeTo and computeSerializedSize also
     * tolerate null and skip null elements.
     */
    public SearchItem[] item;

    public static SearchRealShowLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchRealShowLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchRealShowLog() {
      clear();
    }

    public SearchRealShowLog clear() {
      sessionId = "";
      item = SearchItem.emptyArray();
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      // An empty session id is the default and is not written, so it decodes back to "".
      if (!this.sessionId.equals("")) {
        output.writeString(1, this.sessionId);
      }
      // Each non-null element goes out as its own field 2 entry; null slots leave no trace, so a
      // round trip of [a, null, b] yields [a, b].
      if (this.item != null && this.item.length > 0) {
        for (int i = 0; i < this.item.length; i++) {
          SearchItem element = this.item[i];
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Sums the same fields, with the same null and empty checks, that writeTo emits.
      int size = super.computeSerializedSize();
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
      }
      if (this.item != null && this.item.length > 0) {
        for (int i = 0; i < this.item.length; i++) {
          SearchItem element = this.item[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(2, element);
          }
        }
      }
      return size;
    }

    @Override
    public SearchRealShowLog mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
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
          case 10: {
            this.sessionId = input.readString();
            break;
          }
          case 18: {
            // Counts how many tag-18 entries occur back to back starting at the current one, so
            // the whole run can be read into one grown array.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            // New elements append after any already parsed; e.g. 2 existing items and a run of 3
            // gives an array of 5, filled at indexes 2, 3 and 4.
            int i = this.item == null ? 0 : this.item.length;
            SearchItem[] newArray = new SearchItem[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.item, 0, newArray, 0, i);
            }
            // Between elements of the run, readTag consumes the next element's tag, which the
            // count above guarantees is another 18.
            for (; i < newArray.length - 1; ++i) {
              newArray[i] = new SearchItem();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new SearchItem();
            // After the last element the following tag is left unread so the outer loop's readTag
            // handles it.
            input.readMessage(newArray[i]);
            this.item = newArray;
            break;
          }
        }
      }
    }

    public static SearchRealShowLog parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchRealShowLog(), data);
    }

    public static SearchRealShowLog parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new SearchRealShowLog().mergeFrom(input);
    }
  }

  /**
   * Records one user action in a search session: the session id, the action type from
   * SearchActionType, and the item acted on.
   */
  final class SearchActionLog extends MessageNano {
    private static volatile SearchActionLog[] _emptyArray;
    /**
     * 搜索整体(一次搜索)的ID, 在搜索传递session_id
     */
    public String sessionId;

    /**
     * Holds a SearchActionType value; 0 is the default and is not serialized.
     */
    public int actionType;

    /**
     * Null means no item; writeTo then omits field 3.
     */
    public SearchItem item;

    public static SearchActionLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchActionLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchActionLog() {
      clear();
    }

    public SearchActionLog clear() {
      sessionId = "";
      actionType = 0;
      item = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      // Empty and zero values are defaults and are skipped, so a fully cleared message serializes
      // to no bytes of its own.
      if (!this.sessionId.equals("")) {
        output.writeString(1, this.sessionId);
      }
      if (this.actionType != 0) {
        output.writeInt32(2, this.actionType);
      }
      if (this.item != null) {
        output.writeMessage(3, this.item);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Mirrors writeTo's three conditions so the computed size matches the written bytes.
      int size = super.computeSerializedSize();
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
      }
      if (this.actionType != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(2, this.actionType);
      }
      if (this.item != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(3, this.item);
      }
      return size;
    }

    @Override
    public SearchActionLog mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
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
          case 10: {
            this.sessionId = input.readString();
            break;
          }
          // Tag 16 is field 2 as a varint: (2 << 3) | 0.
          case 16: {
            int rawValue = input.readInt32();
            // Values outside SearchActionType are dropped and the field keeps its previous value;
            // e.g. reading 10 on a fresh message leaves actionType at 0.
            switch (rawValue) {
              case SearchActionType.UNKNOWN_SEARCH_ACTION:
              case SearchActionType.CLICK:
              case SearchActionType.FOLLOW:
              case SearchActionType.LIKE:
              case SearchActionType.CLICK_USER_MORE:
              case SearchActionType.CLICK_USER_TAB:
              case SearchActionType.CLICK_TAG_MORE:
              case SearchActionType.CLICK_TAG_TAB:
              case SearchActionType.CLICK_COMBO_TAB:
              case SearchActionType.CLICK_FEED_TAB:
                this.actionType = rawValue;
                break;
            }
            break;
          }
          case 26: {
            // A second field 3 occurrence merges into the existing item instead of replacing it,
            // the usual rule for a singular message field.
            if (this.item == null) {
              this.item = new SearchItem();
            }
            input.readMessage(this.item);
            break;
          }
        }
      }
    }

    public static SearchActionLog parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchActionLog(), data);
    }

    public static SearchActionLog parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new SearchActionLog().mergeFrom(input);
    }
  }

  /**
   * Records which suggestion keywords were shown in a search session, with the page the search
   * came from and a repeated list of SearchKeywordItem messages as field 3.
   */
  final class SearchKeywordRealShowLog extends MessageNano {
    private static volatile SearchKeywordRealShowLog[] _emptyArray;
    /**
     * 搜索整体(一次搜索)的ID, 在搜索传递session_id
     */
    public String sessionId;

    /**
     * Holds a SearchFromPage value; 0 is the default and is not serialized.
     */
    public int fromPage;

    /**
     * Starts as the shared empty array after clear; null elements are skipped on write.
     */
    public SearchKeywordItem[] keywordItem;

    public static SearchKeywordRealShowLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchKeywordRealShowLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchKeywordRealShowLog() {
      clear();
    }

    public SearchKeywordRealShowLog clear() {
      sessionId = "";
      fromPage = 0;
      keywordItem = SearchKeywordItem.emptyArray();
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      if (!this.sessionId.equals("")) {
        output.writeString(1, this.sessionId);
      }
      // Field 2 is written as a varint only when nonzero.
      if (this.fromPage != 0) {
        output.writeInt32(2, this.fromPage);
      }
      // Each non-null keyword item is written as its own field 3 entry.
      if (this.keywordItem != null && this.keywordItem.length > 0) {
        for (int i = 0; i < this.keywordItem.length; i++) {
          SearchKeywordItem element = this.keywordItem[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Sums the same three fields writeTo emits under the same conditions.
      int size = super.computeSerializedSize();
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
      }
      if (this.fromPage != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(2, this.fromPage);
      }
      if (this.keywordItem != null && this.keywordItem.length > 0) {
        for (int i = 0; i < this.keywordItem.length; i++) {
          SearchKeywordItem element = this.keywordItem[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(3, element);
          }
        }
      }
      return size;
    }

    @Override
    public SearchKeywordRealShowLog mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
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
          case 10: {
            this.sessionId = input.readString();
            break;
          }
          case 16: {
            int rawValue = input.readInt32();
            // Any number outside SearchFromPage is ignored; e.g. 6 leaves fromPage unchanged.
            switch (rawValue) {
              case SearchFromPage.UNKNOWN_PAGE:
              case SearchFromPage.USER_INPUT:
              case SearchFromPage.SUGGESTION:
              case SearchFromPage.CORRECTION:
              case SearchFromPage.HISTORY:
              case SearchFromPage.TRENDING:
                this.fromPage = rawValue;
                break;
            }
            break;
          }
          case 26: {
            // Counts the run of consecutive tag-26 entries so they can be appended in one array
            // growth, as in SearchRealShowLog.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
            int i = this.keywordItem == null ? 0 : this.keywordItem.length;
            SearchKeywordItem[] newArray = new SearchKeywordItem[i + arrayLength];
            if (i != 0) {
              System.arraycopy(this.keywordItem, 0, newArray, 0, i);
            }
            // Reads every element but the last, consuming the tag that separates each from the
            // next.
            for (; i < newArray.length - 1; ++i) {
              newArray[i] = new SearchKeywordItem();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new SearchKeywordItem();
            // The last element's trailing tag is left for the outer loop to read.
            input.readMessage(newArray[i]);
            this.keywordItem = newArray;
            break;
          }
        }
      }
    }

    public static SearchKeywordRealShowLog parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchKeywordRealShowLog(), data);
    }

    public static SearchKeywordRealShowLog parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new SearchKeywordRealShowLog().mergeFrom(input);
    }
  }

  /**
   * One search result entry: its kind from SearchItemType as field 1 and a string id as field 2.
   */
  final class SearchItem extends MessageNano {
    private static volatile SearchItem[] _emptyArray;

    public int type;

    public String stringId;

    public static SearchItem[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchItem[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchItem() {
      clear();
    }

    public SearchItem clear() {
      type = 0;
      stringId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      // A type of 0 is the default and is not written, so it decodes back as 0.
      if (this.type != 0) {
        output.writeInt32(1, this.type);
      }
      if (!this.stringId.equals("")) {
        output.writeString(2, this.stringId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Adds the same two fields writeTo emits, under the same default checks.
      int size = super.computeSerializedSize();
      if (this.type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
      }
      if (!this.stringId.equals("")) {
        size += CodedOutputByteBufferNano
            .computeStringSize(2, this.stringId);
      }
      return size;
    }

    @Override
    public SearchItem mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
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
          // Tag 8 is field 1 as a varint: (1 << 3) | 0; values outside SearchItemType, e.g. 8, are
          // dropped and leave type unchanged.
          case 8: {
            int rawValue = input.readInt32();
            switch (rawValue) {
              case SearchItemType.UNKNOWN_SEARCH_ITEM:
              case SearchItemType.USER:
              case SearchItemType.TEXT_TAG:
              case SearchItemType.MMU_TAG:
              case SearchItemType.MUSIC:
              case SearchItemType.PHOTO:
              case SearchItemType.LIVE_STREAM:
              case SearchItemType.MUSIC_ARTIST:
                this.type = rawValue;
                break;
            }
            break;
          }
          // Tag 18 is field 2, length-delimited; a later occurrence overwrites the earlier string.
          case 18: {
            this.stringId = input.readString();
            break;
          }
        }
      }
    }

    public static SearchItem parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchItem(), data);
    }

    public static SearchItem parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new SearchItem().mergeFrom(input);
    }
  }

  /**
   * One suggested keyword, held as field 1 string.
   */
  final class SearchKeywordItem extends MessageNano {
    private static volatile SearchKeywordItem[] _emptyArray;
    public String keyword;

    public static SearchKeywordItem[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchKeywordItem[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchKeywordItem() {
      clear();
    }

    public SearchKeywordItem clear() {
      keyword = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      // An empty keyword is the default and is not written, so an all-default item serializes to
      // zero bytes of its own.
      if (!this.keyword.equals("")) {
        output.writeString(1, this.keyword);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Counts field 1 only when writeTo would write it.
      int size = super.computeSerializedSize();
      if (!this.keyword.equals("")) {
        size += CodedOutputByteBufferNano
            .computeStringSize(1, this.keyword);
      }
      return size;
    }

    @Override
    public SearchKeywordItem mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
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
          // Tag 10 is field 1, length-delimited; repeated occurrences keep the last value.
          case 10: {
            this.keyword = input.readString();
            break;
          }
        }
      }
    }

    public static SearchKeywordItem parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchKeywordItem(), data);
    }

    public static SearchKeywordItem parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new SearchKeywordItem().mergeFrom(input);
    }
  }
}
