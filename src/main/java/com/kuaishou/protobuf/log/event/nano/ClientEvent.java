/*
 * Holds client event records as six message classes that encode to and decode from the protocol
 * buffer wire format through the nano runtime's MessageNano base. EventPackage carries a ShowEvent
 * and a TaskEvent as nested messages. Each of those embeds UrlPackage and ElementPackage twice,
 * once under plain field names and once under refer_ names. RawEventPackage uses the same two
 * field numbers but keeps both payloads as undecoded bytes. Every class follows one cycle: clear()
 * sets defaults, computeSerializedSize() and writeTo() emit only fields that differ from those
 * defaults, and mergeFrom() reads tags until the input runs out.
 */
package com.kuaishou.protobuf.log.event.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * Serves only as a namespace: classes declared inside an interface are implicitly public and
 * static, so each can be created without any ClientEvent instance.
 */
public interface ClientEvent {
  /**
   * Keeps the show and task payloads as opaque byte arrays. Message fields and bytes fields share
   * the length-delimited wire type, so a buffer written by EventPackage parses here with each
   * nested message left as its encoded bytes. Those bytes can later be handed to
   * ShowEvent.parseFrom or TaskEvent.parseFrom.
   */
  final class RawEventPackage extends MessageNano {
    /**
     * Volatile so a thread that sees a non-null reference also sees the finished array, which the
     * unlocked first check in emptyArray() depends on.
     */
    private static volatile RawEventPackage[] _emptyArray;
    /**
     * Returns one shared zero-length array, created at most once, so every caller receives the
     * same instance.
     */
    public static RawEventPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        // The same InternalNano lock guards emptyArray in all six classes here, and it is taken
        // only while the array is still null.
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          // The second check under the lock stops two threads that both passed the first check
          // from each creating an array.
          if (_emptyArray == null) {
            _emptyArray = new RawEventPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional bytes show_event = 1;
    public byte[] showEvent;

    // optional bytes task_event = 2;
    public byte[] taskEvent;

    /**
     * Starts from the defaults set by clear(), so a new instance contributes no field bytes when
     * serialized.
     */
    public RawEventPackage() {
      clear();
    }

    /**
     * Resets both payloads to the shared empty array rather than null, which the Arrays.equals
     * checks below treat as absent. Returns this so calls can be chained.
     */
    public RawEventPackage clear() {
      showEvent = WireFormatNano.EMPTY_BYTES;
      taskEvent = WireFormatNano.EMPTY_BYTES;
      // Marks the cached serialized size as unknown, so the next size query recomputes it instead
      // of reusing a value from before the reset.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // Starts from whatever the base class counts, then adds one tag, length and data term for
      // each non-empty payload.
      int size = super.computeSerializedSize();
      // Arrays.equals compares contents, so any zero-length array counts as absent, not just the
      // shared instance. Example: a 3-byte showEvent adds 1 tag byte, 1 length byte and 3 data
      // bytes, 5 in all.
      if (!Arrays.equals(showEvent, WireFormatNano.EMPTY_BYTES)) {
        size += CodedOutputByteBufferNano.computeBytesSize(1, showEvent);
      }
      if (!Arrays.equals(taskEvent, WireFormatNano.EMPTY_BYTES)) {
        size += CodedOutputByteBufferNano.computeBytesSize(2, taskEvent);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // The skip conditions must match computeSerializedSize exactly. An enclosing message writes
      // this message's computed size as its length prefix, so any mismatch would corrupt the
      // surrounding bytes.
      if (!Arrays.equals(showEvent, WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(1, showEvent);
      }
      if (!Arrays.equals(taskEvent, WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(2, taskEvent);
      }
      // Whatever the base class contributes is appended after the known fields, in the same order
      // the sizes were summed.
      super.writeTo(output);
    }

    @Override
    public RawEventPackage mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      // Reads one tag per pass. A repeated occurrence of a field overwrites the earlier one, and
      // fields the input never mentions keep their current values.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of input, so this is the normal exit.
          case 0:
            return this;
          // Java picks default only when no case matches, wherever it sits in the switch.
          // Unrecognized fields are skipped, and parsing stops when parseUnknownField returns
          // false, as it does for an end-group tag.
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 | 2.
          case 10: {
            showEvent = input.readBytes();
            break;
          }
          // Tag 18 is field 2, length-delimited: 2 << 3 | 2.
          case 18: {
            taskEvent = input.readBytes();
            break;
          }
        }
      }
    }

    /**
     * Parses a complete serialized buffer into a fresh instance, and reports malformed input as
     * InvalidProtocolBufferNanoException.
     */
    public static RawEventPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new RawEventPackage(), data);
    }

    /**
     * Reads from a stream the caller already holds and stops at end of input; I/O failures
     * propagate unchanged.
     */
    public static RawEventPackage parseFrom(
            CodedInputByteBufferNano input) throws IOException {
      return new RawEventPackage().mergeFrom(input);
    }
  }

  /**
   * Holds the same two fields as RawEventPackage, decoded into ShowEvent and TaskEvent objects.
   * Null means absent, and either, both or neither may be present.
   */
  final class EventPackage extends MessageNano {
    private static volatile EventPackage[] _emptyArray;
    /**
     * Same lazily created shared zero-length array scheme as RawEventPackage, typed for this
     * class.
     */
    public static EventPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new EventPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional ShowEvent show_event = 1;
    public ShowEvent showEvent;

    // optional TaskEvent task_event = 2;
    public TaskEvent taskEvent;

    public EventPackage() {
      clear();
    }

    /**
     * Drops the references to the nested messages without clearing them, so any other holder of
     * those objects keeps their contents.
     */
    public EventPackage clear() {
      showEvent = null;
      taskEvent = null;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // A non-null nested message is counted even when all its own fields are default; it then
      // costs two bytes, a tag and a zero length.
      if (showEvent != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, showEvent);
      }
      if (taskEvent != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, taskEvent);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // writeMessage prefixes each nested message with its length before writing its fields, so
      // that length has to agree with what the nested writeTo emits.
      if (showEvent != null) {
        output.writeMessage(1, showEvent);
      }
      if (taskEvent != null) {
        output.writeMessage(2, taskEvent);
      }
      super.writeTo(output);
    }

    @Override
    public EventPackage mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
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
          // If showEvent already exists, the incoming bytes are merged into it rather than
          // replacing it, so two show_event entries in one buffer combine field by field.
          case 10: {
            if (showEvent == null) {
              showEvent = new ShowEvent();
            }
            input.readMessage(showEvent);
            break;
          }
          case 18: {
            // Field 2 follows the same create-once-then-merge rule as field 1.
            if (taskEvent == null) {
              taskEvent = new TaskEvent();
            }
            input.readMessage(taskEvent);
            break;
          }
        }
      }
    }

    public static EventPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Bytes produced by RawEventPackage with well-formed payloads parse here unchanged, because
      // the two classes use identical field numbers and wire types.
      return MessageNano.mergeFrom(new EventPackage(), data);
    }

    public static EventPackage parseFrom(
            CodedInputByteBufferNano input) throws IOException {
      return new EventPackage().mergeFrom(input);
    }
  }

  /**
   * Describes one task step with five enum-coded ints, a session id, URL and element packages
   * under plain and refer_ names, and a content string. Java lets the ints hold any value, but
   * mergeFrom keeps only values listed in the nested annotation interfaces.
   */
  final class TaskEvent extends MessageNano {
    private static volatile TaskEvent[] _emptyArray;
    public static TaskEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new TaskEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional UrlPackage url_package = 7;
    public UrlPackage urlPackage;

    // optional ElementPackage element_package = 8;
    public ElementPackage elementPackage;

    // optional UrlPackage refer_url_package = 9;
    public UrlPackage referUrlPackage;

    // optional ElementPackage refer_element_package = 10;
    public ElementPackage referElementPackage;

    // optional string content_package = 11;
    public String contentPackage;

    // optional TaskEvent.Type type = 1;
    public int type;

    // optional TaskEvent.ElementType element_type = 2;
    public int elementType;

    // optional TaskEvent.Status status = 3;
    public int status;

    // optional TaskEvent.OperationType operation_type = 4;
    public int operationType;

    // optional TaskEvent.OperationDirection operation_direction = 5;
    public int operationDirection;

    // optional string session_id = 6;
    public String sessionId;

    public TaskEvent() {
      clear();
    }

    /**
     * Each enum field resets to 0, which is the UNKNOWN_ value in every nested interface. Both
     * strings reset to empty rather than null; the checks below call equals on them, so they must
     * stay non-null.
     */
    public TaskEvent clear() {
      type = 0;
      elementType = 0;
      status = 0;
      operationType = 0;
      operationDirection = 0;
      sessionId = "";
      urlPackage = null;
      elementPackage = null;
      referUrlPackage = null;
      referElementPackage = null;
      contentPackage = "";
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Zero is skipped, so an explicitly set UNKNOWN_ value and an unset field encode the same. A
      // small positive value costs two bytes, while a negative int32 costs eleven because it is
      // sign-extended to a ten-byte varint.
      if (type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, type);
      }
      if (elementType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, elementType);
      }
      if (status != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, status);
      }
      if (operationType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, operationType);
      }
      if (operationDirection != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(5, operationDirection);
      }
      // Strings are sized by their UTF-8 encoding, so a non-ASCII character can count for more
      // than one byte; "é" alone adds 1 tag, 1 length and 2 data bytes.
      if (!sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, sessionId);
      }
      if (urlPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(7, urlPackage);
      }
      if (elementPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(8, elementPackage);
      }
      if (referUrlPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(9, referUrlPackage);
      }
      if (referElementPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(10, referElementPackage);
      }
      if (!contentPackage.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(11, contentPackage);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // Writes fields in ascending field-number order under the same skip conditions as
      // computeSerializedSize; both methods must be edited together when a field is added.
      if (type != 0) {
        output.writeInt32(1, type);
      }
      if (elementType != 0) {
        output.writeInt32(2, elementType);
      }
      if (status != 0) {
        output.writeInt32(3, status);
      }
      if (operationType != 0) {
        output.writeInt32(4, operationType);
      }
      if (operationDirection != 0) {
        output.writeInt32(5, operationDirection);
      }
      if (!sessionId.equals("")) {
        output.writeString(6, sessionId);
      }
      if (urlPackage != null) {
        output.writeMessage(7, urlPackage);
      }
      if (elementPackage != null) {
        output.writeMessage(8, elementPackage);
      }
      if (referUrlPackage != null) {
        output.writeMessage(9, referUrlPackage);
      }
      if (referElementPackage != null) {
        output.writeMessage(10, referElementPackage);
      }
      if (!contentPackage.equals("")) {
        output.writeString(11, contentPackage);
      }
      super.writeTo(output);
    }

    @Override
    public TaskEvent mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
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
          // Tag 8 is field 1 as a varint (1 << 3 | 0). A value outside the four Type constants is
          // read and discarded, leaving type unchanged; for example, 7 leaves type at 0 on a fresh
          // instance.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case Type.UNKNOWN_TYPE:
              case Type.USER_OPERATION:
              case Type.STAY_LENGTH_STAT_EVENT:
              case Type.BACKGROUND_TASK_EVENT: {
                type = value;
                break;
              }
            }
            break;
          }
          // Tag 16, field 2: only 0 to 18 are kept, matching the ElementType constants.
          case 16: {
            int value = input.readInt32();
            switch (value) {
              case ElementType.UNKNOWN_ELEMENT_TYPE:
              case ElementType.BUTTON:
              case ElementType.LABEL:
              case ElementType.ICON:
              case ElementType.IMAGE:
              case ElementType.MENU:
              case ElementType.LINK:
              case ElementType.TAB:
              case ElementType.INPUT_BOX:
              case ElementType.OPTION_BOX:
              case ElementType.NOTIFICATION:
              case ElementType.CARD:
              case ElementType.VIEW:
              case ElementType.PAGE:
              case ElementType.VIDEO:
              case ElementType.CELL:
              case ElementType.BANNER:
              case ElementType.BUBBLE:
              case ElementType.POPUP_WINDOW: {
                elementType = value;
                break;
              }
            }
            break;
          }
          // Tag 24, field 3: TaskEvent.Status values 0 to 10 are kept and anything else is dropped
          // as above.
          case 24: {
            int value = input.readInt32();
            switch (value) {
              case Status.UNKNOWN_STATUS:
              case Status.START:
              case Status.RETRY:
              case Status.PAUSE:
              case Status.RESUME:
              case Status.PENDING:
              case Status.PROCESSING:
              case Status.SUCCESS:
              case Status.FAIL:
              case Status.CANCEL:
              case Status.FINISH: {
                status = value;
                break;
              }
            }
            break;
          }
          // Tag 32, field 4: accepts the OperationType values 0 to 9.
          case 32: {
            int value = input.readInt32();
            switch (value) {
              case OperationType.UNKNOWN_OPERATION:
              case OperationType.CLICK:
              case OperationType.DOUBLE_CLICK:
              case OperationType.TRIPLE_CLICK:
              case OperationType.LONG_PRESS:
              case OperationType.PULL:
              case OperationType.DRAG:
              case OperationType.SCALE:
              case OperationType.PULL_DOWN:
              case OperationType.PULL_UP: {
                operationType = value;
                break;
              }
            }
            break;
          }
          // Tag 40, field 5: accepts OperationDirection values 0 to 4.
          case 40: {
            int value = input.readInt32();
            switch (value) {
              case OperationDirection.UNKNOWN_OPERATION_DIRECTION:
              case OperationDirection.UP:
              case OperationDirection.DOWN:
              case OperationDirection.LEFT:
              case OperationDirection.RIGHT: {
                operationDirection = value;
                break;
              }
            }
            break;
          }
          // Tag 50 is field 6, length-delimited (6 << 3 | 2); the last session_id in the input
          // wins.
          case 50: {
            sessionId = input.readString();
            break;
          }
          // Tags 58, 66, 74 and 82 are fields 7 to 10, all nested messages. Each is created on
          // first sight and merged into afterwards, so its existing fields survive unless the
          // input overrides them.
          case 58: {
            if (urlPackage == null) {
              urlPackage = new UrlPackage();
            }
            input.readMessage(urlPackage);
            break;
          }
          case 66: {
            if (elementPackage == null) {
              elementPackage = new ElementPackage();
            }
            input.readMessage(elementPackage);
            break;
          }
          case 74: {
            if (referUrlPackage == null) {
              referUrlPackage = new UrlPackage();
            }
            input.readMessage(referUrlPackage);
            break;
          }
          case 82: {
            if (referElementPackage == null) {
              referElementPackage = new ElementPackage();
            }
            input.readMessage(referElementPackage);
            break;
          }
          // Tag 90 is field 11, the content string, decoded as UTF-8.
          case 90: {
            contentPackage = input.readString();
            break;
          }
        }
      }
    }

    public static TaskEvent parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Starts from a fresh TaskEvent, so every field the buffer omits stays at its clear()
      // default.
      return MessageNano.mergeFrom(new TaskEvent(), data);
    }

    public static TaskEvent parseFrom(
            CodedInputByteBufferNano input) throws IOException {
      return new TaskEvent().mergeFrom(input);
    }

    /**
     * Uses of these annotations are discarded at compile time. The interfaces still supply the int
     * constants that mergeFrom matches against, and nothing checks assignments to the int fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
      int UNKNOWN_TYPE = 0;
      int USER_OPERATION = 1;
      int STAY_LENGTH_STAT_EVENT = 2;
      int BACKGROUND_TASK_EVENT = 3;
    }

    /**
     * Values run contiguously from 0 to 18. A new constant also needs a case in mergeFrom, or
     * parsed values of it are dropped.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ElementType {
      int UNKNOWN_ELEMENT_TYPE = 0;
      int BUTTON = 1;
      int LABEL = 2;
      int ICON = 3;
      int IMAGE = 4;
      int MENU = 5;
      int LINK = 6;
      int TAB = 7;
      int INPUT_BOX = 8;
      int OPTION_BOX = 9;
      int NOTIFICATION = 10;
      int CARD = 11;
      int VIEW = 12;
      int PAGE = 13;
      int VIDEO = 14;
      int CELL = 15;
      int BANNER = 16;
      int BUBBLE = 17;
      int POPUP_WINDOW = 18;
    }

    /**
     * Adding a value here without a matching case in mergeFrom means incoming values of it are
     * discarded.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
      int UNKNOWN_STATUS = 0;
      int START = 1;
      int RETRY = 2;
      int PAUSE = 3;
      int RESUME = 4;
      int PENDING = 5;
      int PROCESSING = 6;
      int SUCCESS = 7;
      int FAIL = 8;
      int CANCEL = 9;
      int FINISH = 10;
    }

    /**
     * Shares only its name pattern with ShowEvent.ActionType; the numbers mean different things in
     * the two classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationType {
      int UNKNOWN_OPERATION = 0;
      int CLICK = 1;
      int DOUBLE_CLICK = 2;
      int TRIPLE_CLICK = 3;
      int LONG_PRESS = 4;
      int PULL = 5;
      int DRAG = 6;
      int SCALE = 7;
      int PULL_DOWN = 8;
      int PULL_UP = 9;
    }

    /**
     * mergeFrom accepts exactly these five values for field 5.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationDirection {
      int UNKNOWN_OPERATION_DIRECTION = 0;
      int UP = 1;
      int DOWN = 2;
      int LEFT = 3;
      int RIGHT = 4;
    }
  }

  /**
   * Describes a display event with five enum-coded ints, two unsigned 64-bit counters, URL and
   * element packages under plain and refer_ names, a content string and two flags. Fields 7 to 11
   * have the same numbers and types as in TaskEvent, so those parts encode identically in both.
   */
  final class ShowEvent extends MessageNano {
    private static volatile ShowEvent[] _emptyArray;
    public static ShowEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ShowEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional ShowEvent.Action action = 1;
    public int action;

    // optional ShowEvent.Type type = 2;
    public int type;

    // optional ShowEvent.Status status = 3;
    public int status;

    // optional ShowEvent.ActionType action_type = 4;
    public int actionType;

    // optional uint64 time_cost = 5;
    public long timeCost;

    // optional uint64 stay_length = 6;
    public long stayLength;

    // optional UrlPackage url_package = 7;
    public UrlPackage urlPackage;

    // optional ElementPackage element_package = 8;
    public ElementPackage elementPackage;

    // optional UrlPackage refer_url_package = 9;
    public UrlPackage referUrlPackage;

    // optional ElementPackage refer_element_package = 10;
    public ElementPackage referElementPackage;

    // optional string content_package = 11;
    public String contentPackage;

    // optional bool sub_page = 12;
    public boolean subPage;

    // optional bool first_load = 13;
    public boolean firstLoad;

    // optional ShowEvent.SubAction sub_action = 14;
    public int subAction;

    public ShowEvent() {
      clear();
    }

    /**
     * Every default here is a value the writer skips, so after clear() the message encodes to no
     * field bytes.
     */
    public ShowEvent clear() {
      action = 0;
      type = 0;
      status = 0;
      actionType = 0;
      timeCost = 0L;
      stayLength = 0L;
      urlPackage = null;
      elementPackage = null;
      referUrlPackage = null;
      referElementPackage = null;
      contentPackage = "";
      subPage = false;
      firstLoad = false;
      subAction = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Compares against the named UNKNOWN_ constants, each 0, so the skip rule is the same as
      // comparing with zero.
      if (action != Action.UNKNOWN_ACTION) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, action);
      }
      if (type != Type.UNKNOWN_TYPE) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, type);
      }
      if (status != Status.UNKNOWN_STATUS) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, status);
      }
      if (actionType != ActionType.UNKNOWN_ACTION_TYPE) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, actionType);
      }
      // timeCost holds a uint64 in a signed long; values at or above 2^63 look negative in Java
      // but are non-zero and take ten varint bytes. Example: 300 costs 1 tag byte plus 2 varint
      // bytes, 3 in all.
      if (timeCost != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(5, timeCost);
      }
      if (stayLength != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(6, stayLength);
      }
      if (urlPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(7, urlPackage);
      }
      if (elementPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(8, elementPackage);
      }
      if (referUrlPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(9, referUrlPackage);
      }
      if (referElementPackage != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(10, referElementPackage);
      }
      if (!contentPackage.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(11, contentPackage);
      }
      // A false flag is never written, so only true appears on the wire, costing 1 tag byte and 1
      // value byte.
      if (subPage != false) {
        size += CodedOutputByteBufferNano.computeBoolSize(12, subPage);
      }
      if (firstLoad != false) {
        size += CodedOutputByteBufferNano.computeBoolSize(13, firstLoad);
      }
      // Field 14 still fits a one-byte tag, since 14 << 3 is 112, below 128.
      if (subAction != SubAction.UNKNOWN_SUB_ACTION) {
        size += CodedOutputByteBufferNano.computeInt32Size(14, subAction);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // Same order and skip conditions as computeSerializedSize above; a change to one must be
      // mirrored in the other.
      if (action != Action.UNKNOWN_ACTION) {
        output.writeInt32(1, action);
      }
      if (type != Type.UNKNOWN_TYPE) {
        output.writeInt32(2, type);
      }
      if (status != Status.UNKNOWN_STATUS) {
        output.writeInt32(3, status);
      }
      if (actionType != ActionType.UNKNOWN_ACTION_TYPE) {
        output.writeInt32(4, actionType);
      }
      if (timeCost != 0L) {
        output.writeUInt64(5, timeCost);
      }
      if (stayLength != 0L) {
        output.writeUInt64(6, stayLength);
      }
      if (urlPackage != null) {
        output.writeMessage(7, urlPackage);
      }
      if (elementPackage != null) {
        output.writeMessage(8, elementPackage);
      }
      if (referUrlPackage != null) {
        output.writeMessage(9, referUrlPackage);
      }
      if (referElementPackage != null) {
        output.writeMessage(10, referElementPackage);
      }
      if (!contentPackage.equals("")) {
        output.writeString(11, contentPackage);
      }
      if (subPage != false) {
        output.writeBool(12, subPage);
      }
      if (firstLoad != false) {
        output.writeBool(13, firstLoad);
      }
      if (subAction != SubAction.UNKNOWN_SUB_ACTION) {
        output.writeInt32(14, subAction);
      }
      super.writeTo(output);
    }

    @Override
    public ShowEvent mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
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
          // Tag 8, field 1: action values 0 to 3 are kept and others ignored.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case Action.UNKNOWN_ACTION:
              case Action.ENTER:
              case Action.LEAVE:
              case Action.RESUME: {
                action = value;
                break;
              }
            }
            break;
          }
          // Tag 16, field 2: all thirteen Type constants, 0 to 12, are accepted.
          case 16: {
            int value = input.readInt32();
            switch (value) {
              case Type.UNKNOWN_TYPE:
              case Type.PAGE:
              case Type.ITEM:
              case Type.DIALOG:
              case Type.BANNER:
              case Type.BUTTON:
              case Type.BUBBLE:
              case Type.VIDEO:
              case Type.LIVE:
              case Type.POPUP_WINDOW:
              case Type.PAGE_AUTO:
              case Type.PAGE_CUSTOM:
              case Type.ELEMENT: {
                type = value;
                break;
              }
            }
            break;
          }
          // Only 0, 1 and 2 are kept because this class matches its own nested Status. A value of
          // 7, TaskEvent's SUCCESS, is dropped here.
          case 24: {
            int value = input.readInt32();
            switch (value) {
              case Status.UNKNOWN_STATUS:
              case Status.SUCCESS:
              case Status.FAIL: {
                status = value;
                break;
              }
            }
            break;
          }
          // Tag 32, field 4: ActionType values 0 to 5 are kept.
          case 32: {
            int value = input.readInt32();
            switch (value) {
              case ActionType.UNKNOWN_ACTION_TYPE:
              case ActionType.CLICK:
              case ActionType.LEFT_PULL:
              case ActionType.RIGHT_PULL:
              case ActionType.UP_PULL:
              case ActionType.DOWN_PULL: {
                actionType = value;
                break;
              }
            }
            break;
          }
          // Tag 40 is field 5 as a varint; readUInt64 returns the raw 64 bits, so large unsigned
          // values arrive negative.
          case 40: {
            timeCost = input.readUInt64();
            break;
          }
          case 48: {
            stayLength = input.readUInt64();
            break;
          }
          case 58: {
            if (urlPackage == null) {
              urlPackage = new UrlPackage();
            }
            input.readMessage(urlPackage);
            break;
          }
          case 66: {
            if (elementPackage == null) {
              elementPackage = new ElementPackage();
            }
            input.readMessage(elementPackage);
            break;
          }
          case 74: {
            if (referUrlPackage == null) {
              referUrlPackage = new UrlPackage();
            }
            input.readMessage(referUrlPackage);
            break;
          }
          case 82: {
            if (referElementPackage == null) {
              referElementPackage = new ElementPackage();
            }
            input.readMessage(referElementPackage);
            break;
          }
          case 90: {
            contentPackage = input.readString();
            break;
          }
          // Tag 96 is field 12; readBool treats any non-zero varint as true.
          case 96: {
            subPage = input.readBool();
            break;
          }
          case 104: {
            firstLoad = input.readBool();
            break;
          }
          // Tag 112 is field 14 (14 << 3 | 0); sub-action values 0 to 4 are kept.
          case 112: {
            int value = input.readInt32();
            switch (value) {
              case SubAction.UNKNOWN_SUB_ACTION:
              case SubAction.PAGE_ENTER:
              case SubAction.PAGE_LEAVE:
              case SubAction.PAGE_RESUME:
              case SubAction.PAGE_PAUSE: {
                subAction = value;
                break;
              }
            }
            break;
          }
        }
      }
    }

    public static ShowEvent parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Merges into a fresh ShowEvent, so nested packages stay null unless their tags appear in
      // the buffer.
      return MessageNano.mergeFrom(new ShowEvent(), data);
    }

    public static ShowEvent parseFrom(
            CodedInputByteBufferNano input) throws IOException {
      return new ShowEvent().mergeFrom(input);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
      int UNKNOWN_ACTION = 0;
      int ENTER = 1;
      int LEAVE = 2;
      int RESUME = 3;
    }

    /**
     * Separate from TaskEvent.Type: 1 means PAGE here but USER_OPERATION there, so values must not
     * be copied between the two fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
      int UNKNOWN_TYPE = 0;
      int PAGE = 1;
      int ITEM = 2;
      int DIALOG = 3;
      int BANNER = 4;
      int BUTTON = 5;
      int BUBBLE = 6;
      int VIDEO = 7;
      int LIVE = 8;
      int POPUP_WINDOW = 9;
      int PAGE_AUTO = 10;
      int PAGE_CUSTOM = 11;
      int ELEMENT = 12;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
      int UNKNOWN_STATUS = 0;
      int SUCCESS = 1;
      int FAIL = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
      int UNKNOWN_ACTION_TYPE = 0;
      int CLICK = 1;
      int LEFT_PULL = 2;
      int RIGHT_PULL = 3;
      int UP_PULL = 4;
      int DOWN_PULL = 5;
    }

    /**
     * Field 14 accepts exactly these five values when parsed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubAction {
      int UNKNOWN_SUB_ACTION = 0;
      int PAGE_ENTER = 1;
      int PAGE_LEAVE = 2;
      int PAGE_RESUME = 3;
      int PAGE_PAUSE = 4;
    }
  }

  /**
   * Holds three strings and a page-type enum; ShowEvent and TaskEvent each embed it in two fields.
   */
  final class UrlPackage extends MessageNano {
    private static volatile UrlPackage[] _emptyArray;
    public static UrlPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new UrlPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional string page = 1;
    public String page;

    // optional string params = 2;
    public String params;

    // optional string identity = 3;
    public String identity;

    // optional UrlPackage.PageType page_type = 4;
    public int pageType;

    public UrlPackage() {
      clear();
    }

    /**
     * Strings reset to empty, not null, because the size and write checks call equals on them.
     */
    public UrlPackage clear() {
      page = "";
      params = "";
      identity = "";
      pageType = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each non-empty string costs a tag, a length varint and its UTF-8 bytes; "home" as page
      // adds 1 + 1 + 4 = 6.
      if (!page.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, page);
      }
      if (!params.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, params);
      }
      if (!identity.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, identity);
      }
      if (pageType != PageType.UNKNOWN_PAGE_TYPE) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, pageType);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // Writes fields 1 to 4 in order under the same conditions used for the size.
      if (!page.equals("")) {
        output.writeString(1, page);
      }
      if (!params.equals("")) {
        output.writeString(2, params);
      }
      if (!identity.equals("")) {
        output.writeString(3, identity);
      }
      if (pageType != PageType.UNKNOWN_PAGE_TYPE) {
        output.writeInt32(4, pageType);
      }
      super.writeTo(output);
    }

    @Override
    public UrlPackage mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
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
          // Tags 10, 18 and 26 are string fields 1 to 3; readString decodes UTF-8.
          case 10: {
            page = input.readString();
            break;
          }
          case 18: {
            params = input.readString();
            break;
          }
          case 26: {
            identity = input.readString();
            break;
          }
          // Tag 32, field 4: page types 0 to 3 are kept and others ignored.
          case 32: {
            int value = input.readInt32();
            switch (value) {
              case PageType.UNKNOWN_PAGE_TYPE:
              case PageType.NATIVE:
              case PageType.H5:
              case PageType.MINA: {
                pageType = value;
                break;
              }
            }
            break;
          }
        }
      }
    }

    public static UrlPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new UrlPackage(), data);
    }

    public static UrlPackage parseFrom(
            CodedInputByteBufferNano input) throws IOException {
      return new UrlPackage().mergeFrom(input);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
      /**
       * Zero is the default and is never written by writeTo.
       */
      int UNKNOWN_PAGE_TYPE = 0;
      int NATIVE = 1;
      int H5 = 2;
      int MINA = 3;
    }
  }

  /**
   * Holds an unsigned index, a double, a two-state status and two strings describing one element.
   */
  final class ElementPackage extends MessageNano {
    private static volatile ElementPackage[] _emptyArray;
    public static ElementPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ElementPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional uint32 index = 1;
    public int index;

    // optional double value = 2;
    public double value;

    // optional ElementPackage.Status status = 3;
    public int status;

    // optional string action = 4;
    public String action;

    // optional string params = 5;
    public String params;

    public ElementPackage() {
      clear();
    }

    /**
     * Resets to values the writer skips, leaving strings empty rather than null.
     */
    public ElementPackage clear() {
      index = 0;
      value = 0.0;
      status = 0;
      action = "";
      params = "";
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // index holds a uint32 in a signed int, so a value above Integer.MAX_VALUE reads as
      // negative. It is still written, as an unsigned varint of up to five bytes.
      if (index != 0) {
        size += CodedOutputByteBufferNano.computeUInt32Size(1, index);
      }
      // Compares bit patterns so that only positive 0.0 is skipped: -0.0 has its sign bit set and
      // is written. A written double always costs nine bytes, one tag and eight fixed.
      if (Double.doubleToLongBits(value)
              != Double.doubleToLongBits(0.0)) {
        size += CodedOutputByteBufferNano.computeDoubleSize(2, value);
      }
      if (status != Status.UNKNOWN_STATUS) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, status);
      }
      if (!action.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, action);
      }
      if (!params.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, params);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (index != 0) {
        output.writeUInt32(1, index);
      }
      // Uses the same bit-pattern test as the size computation, so a -0.0 counted there is also
      // written here.
      if (Double.doubleToLongBits(value)
              != Double.doubleToLongBits(0.0)) {
        output.writeDouble(2, value);
      }
      if (status != Status.UNKNOWN_STATUS) {
        output.writeInt32(3, status);
      }
      if (!action.equals("")) {
        output.writeString(4, action);
      }
      if (!params.equals("")) {
        output.writeString(5, params);
      }
      super.writeTo(output);
    }

    @Override
    public ElementPackage mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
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
          // Tag 8, field 1 as a varint; readUInt32 returns the raw 32 bits.
          case 8: {
            index = input.readUInt32();
            break;
          }
          // Tag 17 is field 2 with wire type 1, a fixed 64-bit value: 2 << 3 | 1.
          case 17: {
            value = input.readDouble();
            break;
          }
          case 24: {
            // This local shadows the double field named value within this block, so the assignment
            // below writes status and leaves the double untouched.
            int value = input.readInt32();
            switch (value) {
              case Status.UNKNOWN_STATUS:
              case Status.CHECKED:
              case Status.UNCHECKED: {
                status = value;
                break;
              }
            }
            break;
          }
          // Tags 34 and 42 are string fields 4 and 5; later occurrences overwrite earlier ones.
          case 34: {
            action = input.readString();
            break;
          }
          case 42: {
            params = input.readString();
            break;
          }
        }
      }
    }

    public static ElementPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new ElementPackage(), data);
    }

    public static ElementPackage parseFrom(
            CodedInputByteBufferNano input) throws IOException {
      return new ElementPackage().mergeFrom(input);
    }

    /**
     * mergeFrom keeps only these three values for field 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
      int UNKNOWN_STATUS = 0;
      int CHECKED = 1;
      int UNCHECKED = 2;
    }
  }
}
