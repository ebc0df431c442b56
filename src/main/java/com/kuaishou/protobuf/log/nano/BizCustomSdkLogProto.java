/*
 * Wraps a custom protobuf event and a common package into one nano protobuf message, with field 1
 * holding the event and field 2 the package. Sizing and writeTo cover only non-null fields, in
 * field-number order, before anything the base class adds. Parsing reads tags until the input
 * ends, creating each nested message or merging into the existing one. Both static parseFrom
 * helpers start from a fresh, cleared instance.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

public interface BizCustomSdkLogProto {
  public static final class BizCustomSdkLog extends
      MessageNano {

    /**
     * Volatile, so a thread that reads a non-null array sees it fully built. The second null check
     * inside the lock stops two racing threads from each creating one.
     */
    private static volatile BizCustomSdkLog[] _emptyArray;
    public static BizCustomSdkLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new BizCustomSdkLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public ClientStat.CustomProtoEvent customProtoEvent;
    public ClientCommon.CommonPackage commonPackage;

    public BizCustomSdkLog() {
      clear();
    }

    public BizCustomSdkLog clear() {
      customProtoEvent = null;
      commonPackage = null;
      // -1 marks the cached serialized size as stale, so the next size query recomputes it after
      // the fields were reset.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (customProtoEvent != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, customProtoEvent);
      }
      if (commonPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, commonPackage);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (customProtoEvent != null) {
        output.writeMessage(1, customProtoEvent);
      }
      if (commonPackage != null) {
        output.writeMessage(2, commonPackage);
      }
      super.writeTo(output);
    }
    @Override
    public BizCustomSdkLog mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Tags this class does not know are skipped. A false result, as for an end-group tag,
            // stops parsing and returns the fields read so far.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10. Likewise tag
          // 18 is (2 << 3) | 2.
          case 10: {
            // The nested message is created only when absent, so a repeated field 1 in the input
            // merges into the same object instead of replacing it.
            if (customProtoEvent == null) {
              customProtoEvent = new ClientStat.CustomProtoEvent();
            }
            input.readMessage(customProtoEvent);
            break;
          }
          case 18: {
            if (commonPackage == null) {
              commonPackage = new ClientCommon.CommonPackage();
            }
            input.readMessage(commonPackage);
            break;
          }
        }
      }
    }

    public static BizCustomSdkLog parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new BizCustomSdkLog(), data);
    }

    public static BizCustomSdkLog parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new BizCustomSdkLog().mergeFrom(input);
    }
  }
}
