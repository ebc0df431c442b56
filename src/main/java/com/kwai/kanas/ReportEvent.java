/*
 * Holds one log record as a protobuf-nano message and converts it to and from the wire format.
 * clear() resets every field to its proto3 default. computeSerializedSize and writeTo then emit
 * only the fields that differ from those defaults, in field-number order. mergeFrom reads tags
 * back into the same fields. The size and write methods must test identical conditions, because
 * the size computed here is cached and used as the length prefix when this message is nested
 * inside another. parseFrom always starts from a fresh, cleared instance, so any field absent from
 * the input keeps its default.
 */
package com.kwai.kanas;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

/**
 * One log as Kanas hands it to vader: the common fields of the app and the event in exactly one of
 * the event fields (the given ClientEvent / ClientStat messages, or the custom fields).
 * Wire format (proto3): 1 int64 clientTimestamp, 2 string eventId, 3 string sdkName, 4 string subBiz, 5 string deviceId, 6 int32 platform, 7 string abTestConfig, 8 string location, 9 EventPackage eventPackage, 10 StatPackage statPackage, 11 LaunchEvent launchEvent, 12 string exceptionMessage, 13 int32 exceptionType, 14 string customKey, 15 string customValue, 16 string customProtoType, 17 bytes customProtoPayload.
 */
public final class ReportEvent extends MessageNano {

  // when the event happened, ms since 1970 = 1
  public long clientTimestamp;

  // the caller's event id = 2
  public String eventId;

  // common params: SDK name = 3
  public String sdkName;

  // common params: sub-business = 4
  public String subBiz;

  // config: device id = 5
  public String deviceId;

  // config: platform = 6
  public int platform;

  // agent: A/B groups as JSON = 7
  public String abTestConfig;

  // agent: location text = 8
  public String location;

  // element show, page show or task event = 9
  public ClientEvent.EventPackage eventPackage;

  // API cost stat = 10
  public ClientStat.StatPackage statPackage;

  // app launch = 11
  public ClientStat.LaunchEvent launchEvent;

  // exception: message or stack trace = 12
  public String exceptionMessage;

  // exception: ClientStat.ExceptionEvent.Type = 13
  public int exceptionType;

  // custom stat: key = 14
  public String customKey;

  // custom stat: value = 15
  public String customValue;

  // custom proto: type name = 16
  public String customProtoType;

  // custom proto: payload = 17
  public byte[] customProtoPayload;

  public ReportEvent() {
    // Starting from clear() makes every string "" and never null. The equals("") tests below call
    // a method on each string, so a string field later set to null makes computeSerializedSize and
    // writeTo throw NullPointerException.
    clear();
  }

  public ReportEvent clear() {
    clientTimestamp = 0L;
    eventId = "";
    sdkName = "";
    subBiz = "";
    deviceId = "";
    platform = 0;
    abTestConfig = "";
    location = "";
    eventPackage = null;
    statPackage = null;
    launchEvent = null;
    exceptionMessage = "";
    exceptionType = 0;
    customKey = "";
    customValue = "";
    customProtoType = "";
    // The shared empty array counts as "no payload", because the length != 0 test skips it when
    // sizing and writing.
    customProtoPayload = WireFormatNano.EMPTY_BYTES;
    // -1 marks the cached size as stale, so the next size request recomputes it instead of reusing
    // a value from before the reset.
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (clientTimestamp != 0L) {
      // The result is one tag byte plus a varint. For example, a millisecond value of
      // 1,500,000,000,000 needs 41 bits, so it takes 6 varint bytes, for 7 bytes in all.
      size += CodedOutputByteBufferNano.computeInt64Size(1, clientTimestamp);
    }
    if (!eventId.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, eventId);
    }
    if (!sdkName.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, sdkName);
    }
    if (!subBiz.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(4, subBiz);
    }
    if (!deviceId.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(5, deviceId);
    }
    if (platform != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(6, platform);
    }
    if (!abTestConfig.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(7, abTestConfig);
    }
    if (!location.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(8, location);
    }
    if (eventPackage != null) {
      // A nested message costs its tag, a varint holding its length, and the nested message's own
      // computed size.
      size += CodedOutputByteBufferNano.computeMessageSize(9, eventPackage);
    }
    if (statPackage != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(10, statPackage);
    }
    if (launchEvent != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(11, launchEvent);
    }
    if (!exceptionMessage.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(12, exceptionMessage);
    }
    if (exceptionType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(13, exceptionType);
    }
    if (!customKey.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(14, customKey);
    }
    if (!customValue.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(15, customValue);
    }
    if (!customProtoType.equals("")) {
      // Field numbers 16 and 17 no longer fit a one-byte tag: 16 << 3 | 2 = 130 exceeds 127, so
      // each of these two fields adds a two-byte tag.
      size += CodedOutputByteBufferNano.computeStringSize(16, customProtoType);
    }
    if (customProtoPayload.length != 0) {
      size += CodedOutputByteBufferNano.computeBytesSize(17, customProtoPayload);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    // Every condition and field number here must match computeSerializedSize exactly. Otherwise
    // the cached size disagrees with the bytes written, and a reader of an enclosing message
    // misplaces its fields.
    if (clientTimestamp != 0L) {
      output.writeInt64(1, clientTimestamp);
    }
    if (!eventId.equals("")) {
      output.writeString(2, eventId);
    }
    if (!sdkName.equals("")) {
      output.writeString(3, sdkName);
    }
    if (!subBiz.equals("")) {
      output.writeString(4, subBiz);
    }
    if (!deviceId.equals("")) {
      output.writeString(5, deviceId);
    }
    if (platform != 0) {
      output.writeInt32(6, platform);
    }
    if (!abTestConfig.equals("")) {
      output.writeString(7, abTestConfig);
    }
    if (!location.equals("")) {
      output.writeString(8, location);
    }
    if (eventPackage != null) {
      output.writeMessage(9, eventPackage);
    }
    if (statPackage != null) {
      output.writeMessage(10, statPackage);
    }
    if (launchEvent != null) {
      output.writeMessage(11, launchEvent);
    }
    if (!exceptionMessage.equals("")) {
      output.writeString(12, exceptionMessage);
    }
    if (exceptionType != 0) {
      output.writeInt32(13, exceptionType);
    }
    if (!customKey.equals("")) {
      output.writeString(14, customKey);
    }
    if (!customValue.equals("")) {
      output.writeString(15, customValue);
    }
    if (!customProtoType.equals("")) {
      output.writeString(16, customProtoType);
    }
    if (customProtoPayload.length != 0) {
      output.writeBytes(17, customProtoPayload);
    }
    super.writeTo(output);
  }

  @Override
  public ReportEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      // A tag is the field number shifted left by 3, ORed with the wire type. For example, field 9
      // as a length-delimited message gives 9 << 3 | 2 = 74, and field 6 as a varint gives 6 << 3
      // | 0 = 48.
      int tag = input.readTag();
      switch (tag) {
        // readTag returns 0 once the input is exhausted, which ends the message normally.
        case 0:
          return this;
        case 8: {
          // A repeated scalar or string field simply overwrites the earlier value, so the last
          // occurrence in the input wins.
          clientTimestamp = input.readInt64();
          break;
        }
        case 18: {
          eventId = input.readString();
          break;
        }
        case 26: {
          sdkName = input.readString();
          break;
        }
        case 34: {
          subBiz = input.readString();
          break;
        }
        case 42: {
          deviceId = input.readString();
          break;
        }
        case 48: {
          platform = input.readInt32();
          break;
        }
        case 58: {
          abTestConfig = input.readString();
          break;
        }
        case 66: {
          location = input.readString();
          break;
        }
        case 74: {
          // An existing nested message is reused rather than replaced, so a second occurrence of
          // field 9, 10 or 11 merges into the first, as protobuf requires.
          if (eventPackage == null) {
            eventPackage = new ClientEvent.EventPackage();
          }
          input.readMessage(eventPackage);
          break;
        }
        case 82: {
          if (statPackage == null) {
            statPackage = new ClientStat.StatPackage();
          }
          input.readMessage(statPackage);
          break;
        }
        case 90: {
          if (launchEvent == null) {
            launchEvent = new ClientStat.LaunchEvent();
          }
          input.readMessage(launchEvent);
          break;
        }
        case 98: {
          exceptionMessage = input.readString();
          break;
        }
        case 104: {
          exceptionType = input.readInt32();
          break;
        }
        case 114: {
          customKey = input.readString();
          break;
        }
        case 122: {
          customValue = input.readString();
          break;
        }
        case 130: {
          customProtoType = input.readString();
          break;
        }
        case 138: {
          customProtoPayload = input.readBytes();
          break;
        }
        default: {
          // Tags this class does not know are skipped, so data written with extra fields still
          // parses. A false return (an end-group tag) stops reading and returns what has been read
          // so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  public static ReportEvent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    // Malformed bytes surface as InvalidProtocolBufferNanoException, not as a partially filled
    // event.
    return MessageNano.mergeFrom(new ReportEvent(), data);
  }

  public static ReportEvent parseFrom(CodedInputByteBufferNano input) throws IOException {
    return new ReportEvent().mergeFrom(input);
  }
}
