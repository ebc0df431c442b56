/*
 * Nano protobuf messages, each with public fields and the size, write and parse methods that
 * MessageNano drives. Serializing first calls getSerializedSize, which runs computeSerializedSize
 * and caches the result, and then writeTo; the buffer is sized from that total, so the field
 * conditions in both methods must agree. mergeFrom reads tags until 0 and overwrites fields in
 * place, so parsing into an object already in use mixes old and new values, and clear() should run
 * first when reusing one. A field equal to its default is never written, so a receiver cannot tell
 * 0 or "" apart from unset.
 */
package com.kuaishou.protobuf.log.stat.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stat messages used by the Kanas network listeners (ApiCostDetailStatEvent inside StatPackage),
 * KanasHelper (LaunchEvent), KanasKwaiLogger (ExceptionEvent.Type, looked up by constant name)
 * and BizCustomSdkLogProto (CustomProtoEvent). Only the fields those callers use are here.
 */
public interface ClientStat {

  /**
   * Wraps one stat event. Field 1 is the only one used; a null event is not written.
   */
  public static final class StatPackage extends
      MessageNano {

    /**
     * A shared empty array for callers that need a zero-length StatPackage[]; volatile plus the
     * lock make the lazy double check safe.
     */
    private static volatile StatPackage[] _emptyArray;
    public static StatPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new StatPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional ApiCostDetailStatEvent api_cost_detail_stat_event = 1;
    public ApiCostDetailStatEvent apiCostDetailStatEvent;

    public StatPackage() {
      clear();
    }

    /**
     * Resets the single field and the size cache. The constructor calls it, so a new package has
     * no event and writes no bytes of its own.
     */
    public StatPackage clear() {
      apiCostDetailStatEvent = null;
      // -1 forces the next getSerializedSize to recompute instead of using a stale value.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (apiCostDetailStatEvent != null) {
        // computeMessageSize counts the tag, the length prefix and the nested event's own size. A
        // nested size of 20 gives 1 + 1 + 20 = 22 bytes. It also fills the nested event's size
        // cache.
        size += CodedOutputByteBufferNano.computeMessageSize(1, apiCostDetailStatEvent);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (apiCostDetailStatEvent != null) {
        // writeMessage writes the tag, then the nested event's cached size as the length, then its
        // body. It relies on the cache filled by the size pass, so the event must not change
        // between sizing and writing.
        output.writeMessage(1, apiCostDetailStatEvent);
      }
      // Runs last; the MessageNano base writeTo adds nothing.
      super.writeTo(output);
    }

    @Override
    public StatPackage mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at end of input.
          case 0:
            return this;
          default: {
            // parseUnknownField skips the field's bytes according to its wire type; false signals
            // an end-group tag and ends this message.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2, a length-delimited message. A repeated field 1
          // merges into the object already there.
          case 10: {
            if (apiCostDetailStatEvent == null) {
              // Created only when field 1 first appears, so input without it leaves the field null
              // and the package writes nothing for it.
              apiCostDetailStatEvent = new ApiCostDetailStatEvent();
            }
            // readMessage reads the length prefix, parses exactly that many bytes into the
            // existing event, and then restores the outer limit.
            input.readMessage(apiCostDetailStatEvent);
            break;
          }
        }
      }
    }

    public static StatPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Parses the whole array into a fresh package; bad input throws
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new StatPackage(), data);
    }

    public static StatPackage parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      // Reads from the stream until it ends or reaches an end-group tag.
      return new StatPackage().mergeFrom(input);
    }
  }


  /**
   * Timing and outcome of one HTTP call. Times and sizes are signed 64-bit (a cost computed as a
   * difference may be negative), codes are int32, and ratio is the sample ratio the event was kept
   * with. Strings must not be null; "" and 0 are left out on the wire.
   */
  public static final class ApiCostDetailStatEvent extends
      MessageNano {

    /**
     * The same lazy empty-array pattern, created once under the library's shared lock.
     */
    private static volatile ApiCostDetailStatEvent[] _emptyArray;
    public static ApiCostDetailStatEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ApiCostDetailStatEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional string url = 1;
    public String url;

    // optional string host = 2;
    public String host;

    // optional string error_message = 3;
    public String errorMessage;

    // optional string error_domain = 4;
    public String errorDomain;

    // optional string response_summary = 5;
    public String responseSummary;

    // optional string connection_details = 6;
    public String connectionDetails;

    // optional string request_id = 7;
    public String requestId;

    // optional string x_kslogid = 8;
    public String xKslogid;

    // optional int32 http_code = 9;
    public int httpCode;

    // optional int32 error_code = 10;
    public int errorCode;

    // optional int64 dns_start = 11;
    public long dnsStart;

    // optional int64 dns_cost = 12;
    public long dnsCost;

    // optional int64 connect_establish_start = 13;
    public long connectEstablishStart;

    // optional int64 connect_establish_cost = 14;
    public long connectEstablishCost;

    // optional int64 request_start = 15;
    public long requestStart;

    // optional int64 request_cost = 16;
    public long requestCost;

    // optional int64 waiting_response_cost = 17;
    public long waitingResponseCost;

    // optional int64 response_start = 18;
    public long responseStart;

    // optional int64 response_cost = 19;
    public long responseCost;

    // optional int64 request_size = 20;
    public long requestSize;

    // optional int64 response_size = 21;
    public long responseSize;

    // optional int64 total_cost = 22;
    public long totalCost;

    // optional bool keep_alive = 23;
    public boolean keepAlive;

    // optional bool proxy_used = 24;
    public boolean proxyUsed;

    // optional float ratio = 25;
    public float ratio;

    public ApiCostDetailStatEvent() {
      clear();
    }

    public ApiCostDetailStatEvent clear() {
      // Strings reset to "" because computeSerializedSize and writeTo call equals on each of them.
      url = "";
      host = "";
      errorMessage = "";
      errorDomain = "";
      responseSummary = "";
      connectionDetails = "";
      requestId = "";
      xKslogid = "";
      httpCode = 0;
      errorCode = 0;
      dnsStart = 0L;
      dnsCost = 0L;
      connectEstablishStart = 0L;
      connectEstablishCost = 0L;
      requestStart = 0L;
      requestCost = 0L;
      waitingResponseCost = 0L;
      responseStart = 0L;
      responseCost = 0L;
      requestSize = 0L;
      responseSize = 0L;
      totalCost = 0L;
      keepAlive = false;
      proxyUsed = false;
      ratio = 0.0f;
      // Invalidates the size cache after the fields are reset, so the next size query starts over.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // The conditions here must match writeTo exactly, so the cached size equals the bytes
      // written.
      if (!url.equals("")) {
        // computeStringSize counts the tag, the UTF-8 byte length as a varint and the bytes
        // themselves: "a.com" gives 1 + 1 + 5 = 7.
        size += CodedOutputByteBufferNano.computeStringSize(1, url);
      }
      if (!host.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, host);
      }
      if (!errorMessage.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, errorMessage);
      }
      if (!errorDomain.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, errorDomain);
      }
      if (!responseSummary.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, responseSummary);
      }
      if (!connectionDetails.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, connectionDetails);
      }
      if (!requestId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(7, requestId);
      }
      if (!xKslogid.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, xKslogid);
      }
      // A negative int32 takes 10 bytes on the wire, like a negative int64.
      if (httpCode != 0) {
        // An httpCode of 200 takes the 1-byte tag plus a 2-byte varint, 3 bytes in all.
        size += CodedOutputByteBufferNano.computeInt32Size(9, httpCode);
      }
      if (errorCode != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(10, errorCode);
      }
      if (dnsStart != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(11, dnsStart);
      }
      if (dnsCost != 0L) {
        // A dnsCost of 300 takes a 2-byte varint after the 1-byte tag 96, 3 bytes in all.
        size += CodedOutputByteBufferNano.computeInt64Size(12, dnsCost);
      }
      if (connectEstablishStart != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(13, connectEstablishStart);
      }
      if (connectEstablishCost != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(14, connectEstablishCost);
      }
      if (requestStart != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(15, requestStart);
      }
      // From field 16 on, the tag is 128 or more and needs a two-byte varint, so each of these
      // fields costs one byte more than fields 1 to 15.
      if (requestCost != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(16, requestCost);
      }
      if (waitingResponseCost != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(17, waitingResponseCost);
      }
      if (responseStart != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(18, responseStart);
      }
      if (responseCost != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(19, responseCost);
      }
      if (requestSize != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(20, requestSize);
      }
      if (responseSize != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(21, responseSize);
      }
      if (totalCost != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(22, totalCost);
      }
      // Only true is written; false is the default and is left out.
      if (keepAlive != false) {
        // A bool is always one varint byte, so with the two-byte tag of field 23 this adds 3.
        size += CodedOutputByteBufferNano.computeBoolSize(23, keepAlive);
      }
      if (proxyUsed != false) {
        size += CodedOutputByteBufferNano.computeBoolSize(24, proxyUsed);
      }
      // Compares bit patterns, so -0.0f and NaN are written and only +0.0f is skipped.
      if (Float.floatToIntBits(ratio)
              != Float.floatToIntBits(0.0f)) {
        // A float is a fixed 4 bytes after the two-byte tag 205, so this adds 6 whatever the
        // value.
        size += CodedOutputByteBufferNano.computeFloatSize(25, ratio);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!url.equals("")) {
        // Writes the same fields, in field order and under the same conditions as
        // computeSerializedSize. The output buffer was sized from that total, so any extra write
        // here would run out of space.
        output.writeString(1, url);
      }
      if (!host.equals("")) {
        output.writeString(2, host);
      }
      if (!errorMessage.equals("")) {
        output.writeString(3, errorMessage);
      }
      if (!errorDomain.equals("")) {
        output.writeString(4, errorDomain);
      }
      if (!responseSummary.equals("")) {
        output.writeString(5, responseSummary);
      }
      if (!connectionDetails.equals("")) {
        output.writeString(6, connectionDetails);
      }
      if (!requestId.equals("")) {
        output.writeString(7, requestId);
      }
      if (!xKslogid.equals("")) {
        output.writeString(8, xKslogid);
      }
      if (httpCode != 0) {
        output.writeInt32(9, httpCode);
      }
      if (errorCode != 0) {
        // A negative int32 is sign-extended to 64 bits before encoding, so an errorCode of -1
        // writes 10 value bytes.
        output.writeInt32(10, errorCode);
      }
      if (dnsStart != 0L) {
        output.writeInt64(11, dnsStart);
      }
      if (dnsCost != 0L) {
        output.writeInt64(12, dnsCost);
      }
      if (connectEstablishStart != 0L) {
        output.writeInt64(13, connectEstablishStart);
      }
      if (connectEstablishCost != 0L) {
        output.writeInt64(14, connectEstablishCost);
      }
      if (requestStart != 0L) {
        output.writeInt64(15, requestStart);
      }
      if (requestCost != 0L) {
        output.writeInt64(16, requestCost);
      }
      if (waitingResponseCost != 0L) {
        output.writeInt64(17, waitingResponseCost);
      }
      if (responseStart != 0L) {
        output.writeInt64(18, responseStart);
      }
      if (responseCost != 0L) {
        output.writeInt64(19, responseCost);
      }
      if (requestSize != 0L) {
        output.writeInt64(20, requestSize);
      }
      if (responseSize != 0L) {
        output.writeInt64(21, responseSize);
      }
      if (totalCost != 0L) {
        output.writeInt64(22, totalCost);
      }
      if (keepAlive != false) {
        // Reached only for true, so the value written is always 1.
        output.writeBool(23, keepAlive);
      }
      if (proxyUsed != false) {
        output.writeBool(24, proxyUsed);
      }
      if (Float.floatToIntBits(ratio)
              != Float.floatToIntBits(0.0f)) {
        // Writes the 4 raw bits of the float, so NaN and -0.0f come back bit for bit.
        output.writeFloat(25, ratio);
      }
      // Runs after the known fields; for MessageNano it writes nothing.
      super.writeTo(output);
    }

    @Override
    public ApiCostDetailStatEvent mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at end of input.
          case 0:
            return this;
          default: {
            // Unknown fields are skipped and not kept; false means an end-group tag, which ends
            // this message.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Strings: field n with wire type 2 gives tag n << 3 | 2, so 10, 18, ... 66.
          case 10: {
            // A later occurrence of the same tag replaces the earlier value, as for any singular
            // protobuf field.
            url = input.readString();
            break;
          }
          case 18: {
            host = input.readString();
            break;
          }
          case 26: {
            errorMessage = input.readString();
            break;
          }
          case 34: {
            errorDomain = input.readString();
            break;
          }
          case 42: {
            responseSummary = input.readString();
            break;
          }
          case 50: {
            connectionDetails = input.readString();
            break;
          }
          case 58: {
            requestId = input.readString();
            break;
          }
          case 66: {
            xKslogid = input.readString();
            break;
          }
          // Varints: field n with wire type 0 gives tag n << 3, so 72 to 192.
          case 72: {
            // readInt32 keeps the low 32 bits of the varint, so a negative code written as 10
            // bytes reads back as the same int.
            httpCode = input.readInt32();
            break;
          }
          case 80: {
            errorCode = input.readInt32();
            break;
          }
          case 88: {
            // Int64 values are read as plain varints, not zigzag, which matches writeInt64.
            dnsStart = input.readInt64();
            break;
          }
          case 96: {
            dnsCost = input.readInt64();
            break;
          }
          case 104: {
            connectEstablishStart = input.readInt64();
            break;
          }
          case 112: {
            connectEstablishCost = input.readInt64();
            break;
          }
          case 120: {
            requestStart = input.readInt64();
            break;
          }
          case 128: {
            // Tags from 128 on arrive as two-byte varints, which readTag has already combined into
            // one int.
            requestCost = input.readInt64();
            break;
          }
          case 136: {
            waitingResponseCost = input.readInt64();
            break;
          }
          case 144: {
            responseStart = input.readInt64();
            break;
          }
          case 152: {
            responseCost = input.readInt64();
            break;
          }
          case 160: {
            requestSize = input.readInt64();
            break;
          }
          case 168: {
            responseSize = input.readInt64();
            break;
          }
          case 176: {
            totalCost = input.readInt64();
            break;
          }
          case 184: {
            // readBool treats any nonzero varint as true.
            keepAlive = input.readBool();
            break;
          }
          case 192: {
            proxyUsed = input.readBool();
            break;
          }
          // Tag 205 is field 25 (25 << 3 = 200) plus wire type 5, a fixed 32-bit value.
          case 205: {
            // Reads exactly 4 bytes. Field 25 sent with another wire type has a different tag,
            // falls to default and is skipped.
            ratio = input.readFloat();
            break;
          }
        }
      }
    }

    public static ApiCostDetailStatEvent parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Parses into a fresh event that starts from the clear() defaults, so absent fields read as
      // "" or 0.
      return MessageNano.mergeFrom(new ApiCostDetailStatEvent(), data);
    }

    public static ApiCostDetailStatEvent parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      // Reads from the stream until it ends or reaches an end-group tag.
      return new ApiCostDetailStatEvent().mergeFrom(input);
    }
  }


  /**
   * An app launch as reported by KanasHelper: detail text, launch mode and launch source.
   */
  public static final class LaunchEvent extends
      MessageNano {

    /**
     * The same lazy empty-array pattern, under the library's shared lock.
     */
    private static volatile LaunchEvent[] _emptyArray;
    public static LaunchEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LaunchEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional string detail = 1;
    public String detail;

    // optional int32 mode = 2;
    public int mode;

    // optional int32 source = 3;
    public int source;

    public LaunchEvent() {
      clear();
    }

    public LaunchEvent clear() {
      // These defaults match the skip conditions in writeTo, so a fresh event serializes to zero
      // bytes.
      detail = "";
      mode = 0;
      source = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!detail.equals("")) {
        // A detail of "cold" adds the tag, a length of 4 and 4 bytes, 6 in all.
        size += CodedOutputByteBufferNano.computeStringSize(1, detail);
      }
      if (mode != 0) {
        // mode and source are written only when nonzero, so a receiver also sees 0 for absent
        // ones.
        size += CodedOutputByteBufferNano.computeInt32Size(2, mode);
      }
      if (source != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, source);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!detail.equals("")) {
        output.writeString(1, detail);
      }
      if (mode != 0) {
        output.writeInt32(2, mode);
      }
      if (source != 0) {
        output.writeInt32(3, source);
      }
      super.writeTo(output);
    }

    @Override
    public LaunchEvent mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at end of input.
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 as a string; 16 and 24 are fields 2 and 3 as varints.
          case 10: {
            detail = input.readString();
            break;
          }
          case 16: {
            mode = input.readInt32();
            break;
          }
          case 24: {
            source = input.readInt32();
            break;
          }
        }
      }
    }

    public static LaunchEvent parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Parses the whole array into a fresh event; bad input throws
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new LaunchEvent(), data);
    }

    public static LaunchEvent parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new LaunchEvent().mergeFrom(input);
    }
  }


  /**
   * No caller reads or sets a field of this message; it is here for its Type constants, which
   * KanasKwaiLogger looks up by name through reflection (CRASH for uncaught crashes, EXCEPTION
   * for caught throwables, 2 being the fallback for an unknown name).
   */
  public static final class ExceptionEvent extends
      MessageNano {

    /**
     * The same lazy empty-array pattern, under the library's shared lock.
     */
    private static volatile ExceptionEvent[] _emptyArray;
    public static ExceptionEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ExceptionEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    public ExceptionEvent() {
      clear();
    }

    public ExceptionEvent clear() {
      // There are no fields to reset, so only the size cache is invalidated.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // With no fields, the size is only what the MessageNano base returns, which is 0.
      return super.computeSerializedSize();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // Nothing of its own to write.
      super.writeTo(output);
    }

    @Override
    public ExceptionEvent mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at end of input.
          case 0:
            return this;
          default: {
            // Every field is unknown here and is skipped.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    public static ExceptionEvent parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Accepts any well-formed input and discards its fields, so the result always has nothing to
      // write.
      return MessageNano.mergeFrom(new ExceptionEvent(), data);
    }

    public static ExceptionEvent parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new ExceptionEvent().mergeFrom(input);
    }

    /**
     * Source-only annotation over plain int constants. The constants themselves stay in the class
     * file, so JavaCalls.getStaticFieldOrThrow(Type.class, "CRASH") finds them at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
      /**
       * Interface fields are implicitly public static final, so a lookup by name through
       * reflection reads them as static ints.
       */
      int UNKNOWN = 0;
      int CRASH = 1;
      int EXCEPTION = 2;
    }
  }


  /**
   * Carried as field 1 of BizCustomSdkLogProto.BizCustomSdkLog. No caller reads or sets a field,
   * so it has none; anything received is skipped.
   */
  public static final class CustomProtoEvent extends
      MessageNano {

    /**
     * The same lazy empty-array pattern; the lock is the library's shared one, so these first
     * initializations are serialized across all message types.
     */
    private static volatile CustomProtoEvent[] _emptyArray;
    public static CustomProtoEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CustomProtoEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    public CustomProtoEvent() {
      clear();
    }

    public CustomProtoEvent clear() {
      // -1 makes getSerializedSize recompute, which for this message always gives 0.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // No fields, so nothing is added to the base size.
      return super.computeSerializedSize();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      super.writeTo(output);
    }

    @Override
    public CustomProtoEvent mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      // Consumes the whole nested message even though nothing is kept, so an enclosing parser
      // resumes at the right offset.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at end of input.
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    public static CustomProtoEvent parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Parses the whole array into a fresh, empty event; bad input throws
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new CustomProtoEvent(), data);
    }

    public static CustomProtoEvent parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new CustomProtoEvent().mergeFrom(input);
    }
  }
}
