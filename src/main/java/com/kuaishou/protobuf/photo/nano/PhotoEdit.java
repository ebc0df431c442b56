/*
 * Protobuf-nano message classes describing a photo or video edit, with Edit gathering scalar
 * settings, single sub-messages (filter, cover, music) and repeated lists of text, bubbles,
 * effects, cut ranges, magic-finger items and audio tracks, which in turn use Range, Location and
 * Frame. Every message class follows one lifecycle: the constructor calls clear() to set defaults,
 * computeSerializedSize() and writeTo() emit only non-default fields in ascending field order, and
 * mergeFrom() reads tags until tag 0 or an end-group tag. While reading, scalars are overwritten,
 * existing sub-messages are merged into and repeated arrays are appended to. The annotation
 * interfaces supply the int constants mergeFrom uses to accept or drop enum-like values.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Serves only as a namespace: the interface has no methods, and all message classes and constant
 * sets are nested inside it so callers refer to them as PhotoEdit.X.
 */
public interface PhotoEdit {
  /**
   * SOURCE retention means the annotation leaves no trace in class files; only the int constants
   * matter at run time, and Edit.mergeFrom accepts field 2 only when it equals one of these three
   * values.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface DecodeType {
    int HARDWARE_DECODE = 1;
    int SOFTWARE_DECODE = 2;
    int UNKNOWN5 = 0;
  }

  /**
   * Allowed values for Edit.editorVersion; Edit.mergeFrom drops any incoming field-1 value outside
   * this set and keeps whatever editorVersion held before.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface EditorVersion {
    int FULL_SCREEN = 3;
    int NONE = 1;
    int NORMAL = 2;
    int UNKNOWN4 = 0;
  }

  /**
   * Message with a varint volume (field 1) and an optional Range (field 2); Edit holds a repeated
   * list of these under field 17.
   */
  public final static class Audio extends
      MessageNano {
    /**
     * Shared zero-length array handed out by emptyArray(); volatile so the double-checked
     * initialisation below publishes it safely to other threads.
     */
    private static volatile Audio[] _emptyArray;
    public int volume;

    public PhotoEdit.Range audioRange;
    /**
     * Calling clear() from the constructor is what gives a new instance its defaults, including
     * cachedSize = -1, so the first size request recomputes.
     */
    public Audio() {
      clear();
    }

    /**
     * Double-checked locking: the unsynchronised null test keeps the common path lock-free, and
     * the second test inside the lock stops two threads from each creating an array. The result is
     * a single instance that every caller shares.
     */
    public static Audio[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        // The lock is the library-wide InternalNano.LAZY_INIT_LOCK, so every message class in this
        // file contends on the same monitor during first initialisation.
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Audio[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Delegates to MessageNano.mergeFrom, which runs the instance mergeFrom over the whole byte
     * array and raises InvalidProtocolBufferNanoException when the bytes are not a well-formed
     * message.
     */
    public static Audio parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Audio(), data);
    }

    /**
     * Returns this so calls can chain; audioRange becomes null rather than an empty Range, which
     * is how "absent" is represented for sub-messages here.
     */
    public Audio clear() {
      volume = 0;
      audioRange = null;
      // -1 marks the cached serialized size as stale, so the next getSerializedSize() call
      // recomputes it instead of reusing a value from before the reset.
      cachedSize = -1;
      return this;
    }

    /**
     * Has to agree byte for byte with writeTo: when this message is nested, the parent writes the
     * size computed here as the length prefix before calling writeTo.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // A zero volume is omitted entirely. For volume 50 the cost is 1 tag byte plus 1 varint
      // byte, 2 bytes in all; a negative int32 is sign-extended and takes 10 varint bytes plus the
      // tag.
      if (volume != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(1, volume);
      }
      // computeMessageSize adds the tag byte and the length-prefix varint to Range's own size,
      // e.g. a Range with both doubles set is 18 bytes of body, so 20 bytes here.
      if (audioRange != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(2, audioRange);
      }
      return size;
    }

    /**
     * Fields are written in ascending field number and under the same conditions as
     * computeSerializedSize, so the byte count matches what the size method predicted.
     */
    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (volume != 0) {
        output.writeInt32(1, volume);
      }
      if (audioRange != null) {
        output.writeMessage(2, audioRange);
      }
      super.writeTo(output);
    }

    /**
     * Loops over tags until the input reports end (tag 0) or an end-group tag; a field seen twice
     * simply overwrites volume, so the last occurrence wins.
     */
    public Audio mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Fields with unknown numbers are skipped by the library; it returns false on an
          // end-group tag, which ends this message's parsing.
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 shifted left three bits with wire type 0 (varint).
          case 8: {
            volume = input.readInt32();
            break;
          }
          // Tag 18 is field 2 with wire type 2 (length-delimited). An existing audioRange is
          // reused, so a second occurrence merges into it instead of replacing it.
          case 18: {
            if (audioRange == null) {
              audioRange = new PhotoEdit.Range();
            }
            input.readMessage(audioRange);
            break;
          }
        }
      }
    }

    /**
     * Stream variant of parseFrom: parses into a fresh instance, so unlike calling mergeFrom on an
     * existing object no previous values survive.
     */
    public static Audio parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Audio()
          .mergeFrom(input);
    }
  }

  /**
   * Cover settings held by Edit field 11: a double (field 1) and three strings (fields 2-4).
   */
  public final static class Cover extends
      MessageNano {
    private static volatile Cover[] _emptyArray;
    /**
     * Serialized as a fixed 64-bit double; a value of 0.0 is treated as unset and not written.
     */
    public double customTimestamp;

    public String editTitle;

    public String titleStyle;

    /**
     * String fields are expected to be non-null, since the size and write methods call equals on
     * them; clear() sets them to the empty string for that reason.
     */
    public String indexs;
    public Cover() {
      clear();
    }

    public static Cover[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Cover[0];
          }
        }
      }
      return _emptyArray;
    }

    public static Cover parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Cover(), data);
    }

    /**
     * Restores every field to its wire default; after this the message serializes to zero bytes of
     * its own fields.
     */
    public Cover clear() {
      customTimestamp = 0.0D;
      editTitle = "";
      titleStyle = "";
      indexs = "";
      cachedSize = -1;
      return this;
    }

    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Comparing raw bits rather than using == means -0.0 counts as set and is written, while
      // +0.0 is skipped. A NaN also differs in bits from 0.0, so it is written as well.
      if (Double.doubleToLongBits(customTimestamp) != Double.doubleToLongBits(0D)) {
        // A double always costs 1 tag byte plus 8 payload bytes, 9 bytes in total.
        size += CodedOutputByteBufferNano
            .computeDoubleSize(1, customTimestamp);
      }
      // An empty string is omitted. For "abc" the cost is 1 tag byte, 1 length byte and 3 UTF-8
      // bytes, 5 bytes in all.
      if (!editTitle.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, editTitle);
      }
      if (!titleStyle.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, titleStyle);
      }
      if (!indexs.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, indexs);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (Double.doubleToLongBits(customTimestamp) != Double.doubleToLongBits(0D)) {
        output.writeDouble(1, customTimestamp);
      }
      if (!editTitle.equals("")) {
        output.writeString(2, editTitle);
      }
      if (!titleStyle.equals("")) {
        output.writeString(3, titleStyle);
      }
      if (!indexs.equals("")) {
        output.writeString(4, indexs);
      }
      super.writeTo(output);
    }

    public Cover mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
          // Tag 9 is field 1 with wire type 1 (fixed 64-bit), which is how doubles are encoded.
          case 9: {
            customTimestamp = input.readDouble();
            break;
          }
          case 18: {
            editTitle = input.readString();
            break;
          }
          // Tags 26 and 34 are fields 3 and 4 as length-delimited strings; a repeated occurrence
          // overwrites the earlier value.
          case 26: {
            titleStyle = input.readString();
            break;
          }
          case 34: {
            indexs = input.readString();
            break;
          }
        }
      }
    }

    public static Cover parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Cover()
          .mergeFrom(input);
    }
  }

  /**
   * Named item with an optional Range, stored in Edit field 16; same shape as Effect, differing
   * only in the string field name.
   */
  public final static class MagicFinger extends
      MessageNano {
    private static volatile MagicFinger[] _emptyArray;
    public String magicFingerName;

    public PhotoEdit.Range range;
    public MagicFinger() {
      clear();
    }

    public static MagicFinger[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MagicFinger[0];
          }
        }
      }
      return _emptyArray;
    }

    public static MagicFinger parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MagicFinger(), data);
    }

    /**
     * range becomes null, so a cleared MagicFinger writes nothing for field 2.
     */
    public MagicFinger clear() {
      magicFingerName = "";
      range = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Name first, then range, matching the order writeTo emits.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!magicFingerName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, magicFingerName);
      }
      if (range != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(2, range);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!magicFingerName.equals("")) {
        output.writeString(1, magicFingerName);
      }
      if (range != null) {
        output.writeMessage(2, range);
      }
      super.writeTo(output);
    }

    public MagicFinger mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
          // Tag 10 is field 1 length-delimited: the string name.
          case 10: {
            magicFingerName = input.readString();
            break;
          }
          // Tag 18 carries the Range; an existing range object is merged into, so start and
          // duration read earlier persist unless this occurrence sets them.
          case 18: {
            if (range == null) {
              range = new PhotoEdit.Range();
            }
            input.readMessage(range);
            break;
          }
        }
      }
    }

    public static MagicFinger parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new MagicFinger()
          .mergeFrom(input);
    }
  }

  /**
   * Named effect with an optional Range, stored in Edit field 14; its wire layout (string field 1,
   * message field 2) is the same as MagicFinger's.
   */
  public final static class Effect extends
      MessageNano {
    private static volatile Effect[] _emptyArray;
    public String effectName;

    public PhotoEdit.Range range;
    public Effect() {
      clear();
    }

    public static Effect[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Effect[0];
          }
        }
      }
      return _emptyArray;
    }

    public static Effect parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Effect(), data);
    }

    /**
     * Resets name to empty and range to null; cachedSize is invalidated because both fields feed
     * into the computed size.
     */
    public Effect clear() {
      effectName = "";
      range = null;
      cachedSize = -1;
      return this;
    }

    /**
     * A default Effect contributes 0 bytes of its own; inside Edit it still costs the tag and a
     * zero length byte, 2 bytes.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!effectName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, effectName);
      }
      if (range != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(2, range);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!effectName.equals("")) {
        output.writeString(1, effectName);
      }
      if (range != null) {
        output.writeMessage(2, range);
      }
      super.writeTo(output);
    }

    public Effect mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
          // Last occurrence of field 1 wins.
          case 10: {
            effectName = input.readString();
            break;
          }
          // The same merge-into-existing rule as the other Range fields applies here.
          case 18: {
            if (range == null) {
              range = new PhotoEdit.Range();
            }
            input.readMessage(range);
            break;
          }
        }
      }
    }

    public static Effect parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Effect()
          .mergeFrom(input);
    }
  }

  /**
   * Text bubble with a repeated Frame list (field 1), two strings (fields 2-3) and four optional
   * corner Locations (fields 4-7).
   */
  public final static class Bubble extends
      MessageNano {
    private static volatile Bubble[] _emptyArray;
    /**
     * Repeated field stored as a plain array; mergeFrom replaces it with a longer copy when new
     * elements arrive rather than growing it in place.
     */
    public PhotoEdit.Bubble.Frame[] frame;

    public String bubbleName;

    public String text;

    /**
     * The four corner fields share the Location type but use separate field numbers 4 to 7, so
     * each is tracked independently.
     */
    public PhotoEdit.Bubble.Location topLeft;

    public PhotoEdit.Bubble.Location topRight;

    public PhotoEdit.Bubble.Location bottomLeft;

    public PhotoEdit.Bubble.Location bottomRight;
    public Bubble() {
      clear();
    }

    public static Bubble[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Bubble[0];
          }
        }
      }
      return _emptyArray;
    }

    public static Bubble parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Bubble(), data);
    }

    /**
     * frame gets the shared empty array rather than null, so code iterating it needs no null check
     * after clear().
     */
    public Bubble clear() {
      frame = PhotoEdit.Bubble.Frame.emptyArray();
      bubbleName = "";
      text = "";
      topLeft = null;
      topRight = null;
      bottomLeft = null;
      bottomRight = null;
      cachedSize = -1;
      return this;
    }

    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each element is sized as its own tagged, length-prefixed record; null slots in the array
      // are skipped rather than encoded.
      if (frame != null && frame.length > 0) {
        for (int i = 0; i < frame.length; i++) {
          PhotoEdit.Bubble.Frame element = frame[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(1, element);
          }
        }
      }
      if (!bubbleName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, bubbleName);
      }
      if (!text.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, text);
      }
      // Each corner costs only when set; an unset corner is null and contributes nothing.
      if (topLeft != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(4, topLeft);
      }
      if (topRight != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(5, topRight);
      }
      if (bottomLeft != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(6, bottomLeft);
      }
      if (bottomRight != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(7, bottomRight);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Elements are written in array order, which is also the order mergeFrom rebuilds them in;
      // null entries are silently omitted here just as in the size calculation.
      if (frame != null && frame.length > 0) {
        for (int i = 0; i < frame.length; i++) {
          PhotoEdit.Bubble.Frame element = frame[i];
          if (element != null) {
            output.writeMessage(1, element);
          }
        }
      }
      if (!bubbleName.equals("")) {
        output.writeString(2, bubbleName);
      }
      if (!text.equals("")) {
        output.writeString(3, text);
      }
      if (topLeft != null) {
        output.writeMessage(4, topLeft);
      }
      if (topRight != null) {
        output.writeMessage(5, topRight);
      }
      if (bottomLeft != null) {
        output.writeMessage(6, bottomLeft);
      }
      if (bottomRight != null) {
        output.writeMessage(7, bottomRight);
      }
      super.writeTo(output);
    }

    /**
     * Singular fields overwrite or merge as in the other messages, while field 1 appends to frame,
     * so merging two encoded Bubbles concatenates their frame lists.
     */
    public Bubble mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
          // Handles a run of consecutive field-1 records in one pass instead of one array
          // reallocation per element.
          case 10: {
            // The library counts this record plus every directly following one with the same tag,
            // then rewinds the input so the records can be read below.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            // Starting index is the current array length: existing frames are kept and new ones
            // are appended after them.
            int i = frame == null ? 0 : frame.length;
            PhotoEdit.Bubble.Frame[] newArray
                = new PhotoEdit.Bubble.Frame[i + arrayLength];
            // Existing elements are copied into the front of the larger array; the references are
            // shared, not the Frame objects duplicated.
            if (i != 0) {
              System.arraycopy(frame, 0, newArray, 0, i);
            }
            // Reads all but the last new element; after each, readTag consumes the next tag, which
            // the count above guarantees is another tag 10. Example: 2 existing frames and 3
            // incoming records give a 5-slot array, slots 2 and 3 are filled here and slot 4
            // below.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new PhotoEdit.Bubble.Frame();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new PhotoEdit.Bubble.Frame();
            // The final element is read without consuming a tag, because the outer loop's readTag
            // must see the tag that follows the run.
            input.readMessage(newArray[i]);
            // The field is replaced only after every element is read; if a read throws, the frame
            // reference is left as it was.
            frame = newArray;
            break;
          }
          case 18: {
            bubbleName = input.readString();
            break;
          }
          case 26: {
            text = input.readString();
            break;
          }
          // Tags 34, 42, 50 and 58 are fields 4 to 7 length-delimited; each corner Location is
          // merged into its existing instance if one exists.
          case 34: {
            if (topLeft == null) {
              topLeft = new PhotoEdit.Bubble.Location();
            }
            input.readMessage(topLeft);
            break;
          }
          case 42: {
            if (topRight == null) {
              topRight = new PhotoEdit.Bubble.Location();
            }
            input.readMessage(topRight);
            break;
          }
          case 50: {
            if (bottomLeft == null) {
              bottomLeft = new PhotoEdit.Bubble.Location();
            }
            input.readMessage(bottomLeft);
            break;
          }
          case 58: {
            if (bottomRight == null) {
              bottomRight = new PhotoEdit.Bubble.Location();
            }
            input.readMessage(bottomRight);
            break;
          }
        }
      }
    }

    /**
     * Returns a fully new Bubble, so frame starts from the empty array and holds only the records
     * found in this input.
     */
    public static Bubble parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Bubble()
          .mergeFrom(input);
    }

    /**
     * Two-float point (fields 1 and 2) used for Bubble's corners.
     */
    public final static class Location extends
        MessageNano {
      private static volatile PhotoEdit.Bubble.Location[] _emptyArray;
      public float x;

      public float y;
      public Location() {
        clear();
      }

      public static PhotoEdit.Bubble.Location[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new PhotoEdit.Bubble.Location[0];
            }
          }
        }
        return _emptyArray;
      }

      public static PhotoEdit.Bubble.Location parseFrom(byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PhotoEdit.Bubble.Location(), data);
      }

      /**
       * Zeroing both coordinates makes the encoded body empty; a Location at the origin still
       * appears as a zero-length sub-message if its parent field is non-null.
       */
      public PhotoEdit.Bubble.Location clear() {
        x = 0.0F;
        y = 0.0F;
        cachedSize = -1;
        return this;
      }

      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Bit comparison means -0.0F is written and +0.0F omitted. Each set float costs 1 tag byte
        // plus 4 bytes, so x = 0.5 with y = 0 is 5 bytes.
        if (Float.floatToIntBits(x) != Float.floatToIntBits(0.0F)) {
          size += CodedOutputByteBufferNano
              .computeFloatSize(1, x);
        }
        if (Float.floatToIntBits(y) != Float.floatToIntBits(0.0F)) {
          size += CodedOutputByteBufferNano
              .computeFloatSize(2, y);
        }
        return size;
      }

      public void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
        if (Float.floatToIntBits(x) != Float.floatToIntBits(0.0F)) {
          output.writeFloat(1, x);
        }
        if (Float.floatToIntBits(y) != Float.floatToIntBits(0.0F)) {
          output.writeFloat(2, y);
        }
        super.writeTo(output);
      }

      public PhotoEdit.Bubble.Location mergeFrom(
              CodedInputByteBufferNano input)
          throws java.io.IOException {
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
            // Tag 13 is field 1 with wire type 5 (fixed 32-bit), the float encoding; tag 21 below
            // is field 2 the same way.
            case 13: {
              x = input.readFloat();
              break;
            }
            case 21: {
              y = input.readFloat();
              break;
            }
          }
        }
      }

      public static PhotoEdit.Bubble.Location parseFrom(
              CodedInputByteBufferNano input)
          throws java.io.IOException {
        return new PhotoEdit.Bubble.Location()
            .mergeFrom(input);
      }
    }

    /**
     * Frame span of a Bubble: two varint ints (fields 1-2) and two doubles (fields 3-4).
     */
    public final static class Frame extends
        MessageNano {
      private static volatile PhotoEdit.Bubble.Frame[] _emptyArray;
      /**
       * start and end are plain int32 values; a negative one is encoded sign-extended in 10 varint
       * bytes.
       */
      public int start;

      public int end;

      public double startTime;

      public double endTime;
      public Frame() {
        clear();
      }

      public static PhotoEdit.Bubble.Frame[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new PhotoEdit.Bubble.Frame[0];
            }
          }
        }
        return _emptyArray;
      }

      public static PhotoEdit.Bubble.Frame parseFrom(byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PhotoEdit.Bubble.Frame(), data);
      }

      /**
       * All four fields reset to zero, so a cleared Frame encodes as an empty body.
       */
      public PhotoEdit.Bubble.Frame clear() {
        start = 0;
        end = 0;
        startTime = 0.0D;
        endTime = 0.0D;
        cachedSize = -1;
        return this;
      }

      /**
       * Worst case body is 11 + 11 + 9 + 9 = 40 bytes, when both ints are negative and both
       * doubles are non-zero.
       */
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (start != 0) {
          size += CodedOutputByteBufferNano
              .computeInt32Size(1, start);
        }
        if (end != 0) {
          size += CodedOutputByteBufferNano
              .computeInt32Size(2, end);
        }
        if (Double.doubleToLongBits(startTime) != Double.doubleToLongBits(0D)) {
          size += CodedOutputByteBufferNano
              .computeDoubleSize(3, startTime);
        }
        if (Double.doubleToLongBits(endTime) != Double.doubleToLongBits(0D)) {
          size += CodedOutputByteBufferNano
              .computeDoubleSize(4, endTime);
        }
        return size;
      }

      public void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
        if (start != 0) {
          output.writeInt32(1, start);
        }
        if (end != 0) {
          output.writeInt32(2, end);
        }
        if (Double.doubleToLongBits(startTime) != Double.doubleToLongBits(0D)) {
          output.writeDouble(3, startTime);
        }
        if (Double.doubleToLongBits(endTime) != Double.doubleToLongBits(0D)) {
          output.writeDouble(4, endTime);
        }
        super.writeTo(output);
      }

      public PhotoEdit.Bubble.Frame mergeFrom(
              CodedInputByteBufferNano input)
          throws java.io.IOException {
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
            // Tags 8 and 16 are fields 1 and 2 as varints.
            case 8: {
              start = input.readInt32();
              break;
            }
            case 16: {
              end = input.readInt32();
              break;
            }
            // Tags 25 and 33 are fields 3 and 4 as fixed 64-bit doubles.
            case 25: {
              startTime = input.readDouble();
              break;
            }
            case 33: {
              endTime = input.readDouble();
              break;
            }
          }
        }
      }

      /**
       * Builds a fresh Frame from the stream; Bubble.mergeFrom instead creates each Frame itself
       * and reads it through readMessage.
       */
      public static PhotoEdit.Bubble.Frame parseFrom(
              CodedInputByteBufferNano input)
          throws java.io.IOException {
        return new PhotoEdit.Bubble.Frame()
            .mergeFrom(input);
      }
    }
  }

  /**
   * Pair of doubles (start, duration); used by Audio, MagicFinger, Effect and as Edit's repeated
   * cutRange list.
   */
  public final static class Range extends
      MessageNano {
    private static volatile Range[] _emptyArray;
    /**
     * Both doubles follow the bit-compare rule: only +0.0 is treated as absent.
     */
    public double start;

    public double duration;
    public Range() {
      clear();
    }

    public static Range[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Range[0];
          }
        }
      }
      return _emptyArray;
    }

    public static Range parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Range(), data);
    }

    /**
     * Resets both values to +0.0, which makes the encoded body empty.
     */
    public Range clear() {
      start = 0.0D;
      duration = 0.0D;
      cachedSize = -1;
      return this;
    }

    /**
     * Example: start 2.0 and duration 3.5 give 9 + 9 = 18 bytes; with duration 0.0 only 9 bytes,
     * since the zero field is skipped.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (Double.doubleToLongBits(start) != Double.doubleToLongBits(0D)) {
        size += CodedOutputByteBufferNano
            .computeDoubleSize(1, start);
      }
      if (Double.doubleToLongBits(duration) != Double.doubleToLongBits(0D)) {
        size += CodedOutputByteBufferNano
            .computeDoubleSize(2, duration);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (Double.doubleToLongBits(start) != Double.doubleToLongBits(0D)) {
        output.writeDouble(1, start);
      }
      if (Double.doubleToLongBits(duration) != Double.doubleToLongBits(0D)) {
        output.writeDouble(2, duration);
      }
      super.writeTo(output);
    }

    public Range mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
          // Tag 9 is field 1 as a fixed 64-bit double; tag 17 below is field 2 with the same wire
          // type.
          case 9: {
            start = input.readDouble();
            break;
          }
          case 17: {
            duration = input.readDouble();
            break;
          }
        }
      }
    }

    public static Range parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Range()
          .mergeFrom(input);
    }
  }

  /**
   * Filter settings held by Edit field 10: name string, float strength, a selection type drawn
   * from FilterSelectType, an enable flag and an optional nested config.
   */
  public final static class EditFilter extends
      MessageNano {
    private static volatile EditFilter[] _emptyArray;
    public String filter;

    public float filterValue;

    /**
     * Holds one of the FilterSelectType values; mergeFrom never stores anything else, though a
     * caller can assign any int directly.
     */
    public int filterSelectType;

    public boolean enhancementEnabled;

    /**
     * Optional; null means absent, and mergeFrom creates it only when field 5 appears.
     */
    public PhotoEdit.EditFilter.EnhancementFilterConfig enhancementFilterConfig;
    public EditFilter() {
      clear();
    }

    public static EditFilter[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new EditFilter[0];
          }
        }
      }
      return _emptyArray;
    }

    public static EditFilter parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new EditFilter(), data);
    }

    /**
     * Resets to empty string, zero, false and null so the message encodes to no field bytes.
     */
    public EditFilter clear() {
      filter = "";
      filterValue = 0.0F;
      filterSelectType = 0;
      enhancementEnabled = false;
      enhancementFilterConfig = null;
      cachedSize = -1;
      return this;
    }

    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!filter.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, filter);
      }
      if (Float.floatToIntBits(filterValue) != Float.floatToIntBits(0.0F)) {
        size += CodedOutputByteBufferNano
            .computeFloatSize(2, filterValue);
      }
      if (filterSelectType != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(3, filterSelectType);
      }
      // Booleans are written only when true; a true flag costs 1 tag byte plus 1 value byte.
      if (enhancementEnabled != false) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(4, enhancementEnabled);
      }
      // The nested config is sized with its tag and length prefix; a non-null config with all
      // defaults still costs 2 bytes.
      if (enhancementFilterConfig != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(5, enhancementFilterConfig);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!filter.equals("")) {
        output.writeString(1, filter);
      }
      if (Float.floatToIntBits(filterValue) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(2, filterValue);
      }
      if (filterSelectType != 0) {
        output.writeInt32(3, filterSelectType);
      }
      if (enhancementEnabled != false) {
        output.writeBool(4, enhancementEnabled);
      }
      if (enhancementFilterConfig != null) {
        output.writeMessage(5, enhancementFilterConfig);
      }
      super.writeTo(output);
    }

    public EditFilter mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
            filter = input.readString();
            break;
          }
          // Tag 21 is field 2 with wire type 5, the 32-bit float encoding.
          case 21: {
            filterValue = input.readFloat();
            break;
          }
          // Tag 24 is field 3 as a varint. The value is kept only if it is one of the four
          // FilterSelectType constants (0 to 3); any other number, e.g. 7, is read and discarded,
          // leaving filterSelectType unchanged.
          case 24: {
            int value = input.readInt32();
            switch (value) {
              case PhotoEdit.EditFilter.FilterSelectType.UNKNOWN:
              case PhotoEdit.EditFilter.FilterSelectType.SWIPE_LEFT:
              case PhotoEdit.EditFilter.FilterSelectType.SWIPE_RIGHT:
              case PhotoEdit.EditFilter.FilterSelectType.CLICK: {
                filterSelectType = value;
                break;
              }
            }
            break;
          }
          // Tag 32 is field 4 varint; readBool treats any non-zero varint as true.
          case 32: {
            enhancementEnabled = input.readBool();
            break;
          }
          // Tag 42 is field 5 length-delimited; the config is merged into an existing instance if
          // present.
          case 42: {
            if (enhancementFilterConfig == null) {
              enhancementFilterConfig = new PhotoEdit.EditFilter.EnhancementFilterConfig();
            }
            input.readMessage(enhancementFilterConfig);
            break;
          }
        }
      }
    }

    public static EditFilter parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new EditFilter()
          .mergeFrom(input);
    }

    /**
     * Enhancement settings nested in EditFilter: two booleans (fields 1 and 4) and two strings
     * (fields 2 and 3).
     */
    public final static class EnhancementFilterConfig extends
        MessageNano {
      private static volatile PhotoEdit.EditFilter.EnhancementFilterConfig[] _emptyArray;
      public boolean enabled;

      public String gray;

      public String dehaze;

      public boolean whiteBalance;
      public EnhancementFilterConfig() {
        clear();
      }

      public static PhotoEdit.EditFilter.EnhancementFilterConfig[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new PhotoEdit.EditFilter.EnhancementFilterConfig[0];
            }
          }
        }
        return _emptyArray;
      }

      public static PhotoEdit.EditFilter.EnhancementFilterConfig parseFrom(byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PhotoEdit.EditFilter.EnhancementFilterConfig(), data);
      }

      /**
       * Booleans reset to false and strings to empty, so no field of this message is written after
       * clear().
       */
      public PhotoEdit.EditFilter.EnhancementFilterConfig clear() {
        enabled = false;
        gray = "";
        dehaze = "";
        whiteBalance = false;
        cachedSize = -1;
        return this;
      }

      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // enabled and whiteBalance each add 2 bytes only when true; false is the default and is
        // skipped.
        if (enabled != false) {
          size += CodedOutputByteBufferNano
              .computeBoolSize(1, enabled);
        }
        if (!gray.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(2, gray);
        }
        if (!dehaze.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(3, dehaze);
        }
        if (whiteBalance != false) {
          size += CodedOutputByteBufferNano
              .computeBoolSize(4, whiteBalance);
        }
        return size;
      }

      public void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
        if (enabled != false) {
          output.writeBool(1, enabled);
        }
        if (!gray.equals("")) {
          output.writeString(2, gray);
        }
        if (!dehaze.equals("")) {
          output.writeString(3, dehaze);
        }
        if (whiteBalance != false) {
          output.writeBool(4, whiteBalance);
        }
        super.writeTo(output);
      }

      public PhotoEdit.EditFilter.EnhancementFilterConfig mergeFrom(
              CodedInputByteBufferNano input)
          throws java.io.IOException {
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
            // Tag 8 is field 1 varint (enabled); tag 32 further down is field 4 varint
            // (whiteBalance).
            case 8: {
              enabled = input.readBool();
              break;
            }
            // Tags 18 and 26 are fields 2 and 3 as length-delimited strings; later occurrences
            // overwrite earlier ones.
            case 18: {
              gray = input.readString();
              break;
            }
            case 26: {
              dehaze = input.readString();
              break;
            }
            case 32: {
              whiteBalance = input.readBool();
              break;
            }
          }
        }
      }

      public static PhotoEdit.EditFilter.EnhancementFilterConfig parseFrom(
              CodedInputByteBufferNano input)
          throws java.io.IOException {
        return new PhotoEdit.EditFilter.EnhancementFilterConfig()
            .mergeFrom(input);
      }
    }

    /**
     * Accepted values for EditFilter.filterSelectType; EditFilter.mergeFrom switches on exactly
     * these four constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterSelectType {
      int UNKNOWN = 0;
      int SWIPE_LEFT = 1;
      int SWIPE_RIGHT = 2;
      int CLICK = 3;
    }
  }

  /**
   * Pair of strings stored in Edit's repeated field 12; both are omitted when empty.
   */
  public final static class FrameTextInfo extends
      MessageNano {
    private static volatile FrameTextInfo[] _emptyArray;
    public String text;

    public String frame;
    public FrameTextInfo() {
      clear();
    }

    public static FrameTextInfo[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new FrameTextInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    public static FrameTextInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new FrameTextInfo(), data);
    }

    /**
     * Both strings reset to empty rather than null, which the equals checks in the size and write
     * methods depend on.
     */
    public FrameTextInfo clear() {
      text = "";
      frame = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Example: text "hi" and frame "" give 1 + 1 + 2 = 4 bytes, since only field 1 is emitted.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!text.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, text);
      }
      if (!frame.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, frame);
      }
      return size;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!text.equals("")) {
        output.writeString(1, text);
      }
      if (!frame.equals("")) {
        output.writeString(2, frame);
      }
      super.writeTo(output);
    }

    public FrameTextInfo mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
          // Tags 10 and 18 are fields 1 and 2 as length-delimited strings.
          case 10: {
            text = input.readString();
            break;
          }
          case 18: {
            frame = input.readString();
            break;
          }
        }
      }
    }

    public static FrameTextInfo parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new FrameTextInfo()
          .mergeFrom(input);
    }
  }

  /**
   * Aggregating edit message: fields 1-8 are scalars, 9-11 single sub-messages, 12-17 repeated
   * sub-messages and 18 a varint limited to 0..14 when parsed.
   */
  public final static class Edit extends
      MessageNano {
    private static volatile Edit[] _emptyArray;
    /**
     * Holds an EditorVersion value; mergeFrom stores only one of its four constants.
     */
    public int editorVersion;

    /**
     * Holds a DecodeType value; mergeFrom drops any incoming value outside 0, 1 and 2.
     */
    public int decodeType;

    public boolean editBeauty;

    public float beautyValue;

    public String backgroundMusic;

    /**
     * Plain int32 written as field 6; unlike the enum-like fields, any value is accepted when
     * parsing.
     */
    public int bgmMusicVolum;

    public int recordMusicVolum;

    public boolean usePresetMusic;

    /**
     * Sub-message of type PhotoMusic.Music, field 9; it is handled with the same null-means-absent
     * and merge-into-existing rules as the PhotoEdit sub-messages.
     */
    public PhotoMusic.Music editMusic;

    public PhotoEdit.EditFilter editerFilter;

    public PhotoEdit.Cover cover;

    /**
     * Each repeated field from here to editAudio starts as a shared empty array after clear() and
     * is appended to by mergeFrom.
     */
    public PhotoEdit.FrameTextInfo[] frameTextInfo;

    public PhotoEdit.Bubble[] bubble;

    public PhotoEdit.Effect[] effect;

    public PhotoEdit.Range[] cutRange;

    public PhotoEdit.MagicFinger[] magicFinger;

    public PhotoEdit.Audio[] editAudio;

    /**
     * Field 18; parsing keeps only 0 to 14.
     */
    public int editVoiceChange;
    public Edit() {
      clear();
    }

    public static Edit[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Edit[0];
          }
        }
      }
      return _emptyArray;
    }

    public static Edit parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Edit(), data);
    }

    /**
     * Sets every scalar to its default, sub-messages to null and every repeated field to its
     * type's shared empty array, so a cleared Edit serializes to zero bytes.
     */
    public Edit clear() {
      editorVersion = 0;
      decodeType = 0;
      editBeauty = false;
      beautyValue = 0.0F;
      backgroundMusic = "";
      bgmMusicVolum = 0;
      recordMusicVolum = 0;
      usePresetMusic = false;
      editMusic = null;
      editerFilter = null;
      cover = null;
      // These empty arrays come from each element type's emptyArray() and are shared process-wide,
      // so code must replace rather than write into them (zero length leaves nothing to write
      // anyway).
      frameTextInfo = PhotoEdit.FrameTextInfo.emptyArray();
      bubble = PhotoEdit.Bubble.emptyArray();
      effect = PhotoEdit.Effect.emptyArray();
      cutRange = PhotoEdit.Range.emptyArray();
      magicFinger = PhotoEdit.MagicFinger.emptyArray();
      editAudio = PhotoEdit.Audio.emptyArray();
      editVoiceChange = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Adds up the same fields, under the same conditions and in the same order as writeTo; any
     * field added to one method must be added to the other.
     */
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (editorVersion != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(1, editorVersion);
      }
      if (decodeType != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(2, decodeType);
      }
      if (editBeauty != false) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(3, editBeauty);
      }
      if (Float.floatToIntBits(beautyValue) != Float.floatToIntBits(0.0F)) {
        size += CodedOutputByteBufferNano
            .computeFloatSize(4, beautyValue);
      }
      if (!backgroundMusic.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, backgroundMusic);
      }
      if (bgmMusicVolum != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(6, bgmMusicVolum);
      }
      if (recordMusicVolum != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(7, recordMusicVolum);
      }
      if (usePresetMusic != false) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(8, usePresetMusic);
      }
      // Each single sub-message costs tag, length prefix and body when non-null, even if its body
      // is empty.
      if (editMusic != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(9, editMusic);
      }
      if (editerFilter != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(10, editerFilter);
      }
      if (cover != null) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(11, cover);
      }
      // Every non-null element of a repeated field is counted as its own tagged record; an element
      // array of length 0 contributes nothing.
      if (frameTextInfo != null && frameTextInfo.length > 0) {
        for (int i = 0; i < frameTextInfo.length; i++) {
          PhotoEdit.FrameTextInfo element = frameTextInfo[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(12, element);
          }
        }
      }
      if (bubble != null && bubble.length > 0) {
        for (int i = 0; i < bubble.length; i++) {
          PhotoEdit.Bubble element = bubble[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(13, element);
          }
        }
      }
      if (effect != null && effect.length > 0) {
        for (int i = 0; i < effect.length; i++) {
          PhotoEdit.Effect element = effect[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(14, element);
          }
        }
      }
      // Example: two cutRange entries, each with both doubles set, cost 2 × (1 tag + 1 length + 18
      // body) = 40 bytes.
      if (cutRange != null && cutRange.length > 0) {
        for (int i = 0; i < cutRange.length; i++) {
          PhotoEdit.Range element = cutRange[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(15, element);
          }
        }
      }
      // Fields 16 and 17 need two-byte tags (130 and 138 as varints), so each element costs one
      // byte more than those of fields 12-15.
      if (magicFinger != null && magicFinger.length > 0) {
        for (int i = 0; i < magicFinger.length; i++) {
          PhotoEdit.MagicFinger element = magicFinger[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(16, element);
          }
        }
      }
      if (editAudio != null && editAudio.length > 0) {
        for (int i = 0; i < editAudio.length; i++) {
          PhotoEdit.Audio element = editAudio[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(17, element);
          }
        }
      }
      // Field 18 uses a two-byte tag (144), so editVoiceChange = 3 costs 2 + 1 = 3 bytes.
      if (editVoiceChange != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(18, editVoiceChange);
      }
      return size;
    }

    /**
     * Emits fields 1 to 18 in ascending order, skipping defaults, nulls and null array elements
     * exactly as computeSerializedSize does.
     */
    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (editorVersion != 0) {
        output.writeInt32(1, editorVersion);
      }
      if (decodeType != 0) {
        output.writeInt32(2, decodeType);
      }
      if (editBeauty != false) {
        output.writeBool(3, editBeauty);
      }
      if (Float.floatToIntBits(beautyValue) != Float.floatToIntBits(0.0F)) {
        output.writeFloat(4, beautyValue);
      }
      if (!backgroundMusic.equals("")) {
        output.writeString(5, backgroundMusic);
      }
      if (bgmMusicVolum != 0) {
        output.writeInt32(6, bgmMusicVolum);
      }
      if (recordMusicVolum != 0) {
        output.writeInt32(7, recordMusicVolum);
      }
      if (usePresetMusic != false) {
        output.writeBool(8, usePresetMusic);
      }
      if (editMusic != null) {
        output.writeMessage(9, editMusic);
      }
      if (editerFilter != null) {
        output.writeMessage(10, editerFilter);
      }
      if (cover != null) {
        output.writeMessage(11, cover);
      }
      if (frameTextInfo != null && frameTextInfo.length > 0) {
        for (int i = 0; i < frameTextInfo.length; i++) {
          PhotoEdit.FrameTextInfo element = frameTextInfo[i];
          if (element != null) {
            output.writeMessage(12, element);
          }
        }
      }
      if (bubble != null && bubble.length > 0) {
        for (int i = 0; i < bubble.length; i++) {
          PhotoEdit.Bubble element = bubble[i];
          if (element != null) {
            output.writeMessage(13, element);
          }
        }
      }
      if (effect != null && effect.length > 0) {
        for (int i = 0; i < effect.length; i++) {
          PhotoEdit.Effect element = effect[i];
          if (element != null) {
            output.writeMessage(14, element);
          }
        }
      }
      if (cutRange != null && cutRange.length > 0) {
        for (int i = 0; i < cutRange.length; i++) {
          PhotoEdit.Range element = cutRange[i];
          if (element != null) {
            output.writeMessage(15, element);
          }
        }
      }
      if (magicFinger != null && magicFinger.length > 0) {
        for (int i = 0; i < magicFinger.length; i++) {
          PhotoEdit.MagicFinger element = magicFinger[i];
          if (element != null) {
            output.writeMessage(16, element);
          }
        }
      }
      if (editAudio != null && editAudio.length > 0) {
        for (int i = 0; i < editAudio.length; i++) {
          PhotoEdit.Audio element = editAudio[i];
          if (element != null) {
            output.writeMessage(17, element);
          }
        }
      }
      if (editVoiceChange != 0) {
        output.writeInt32(18, editVoiceChange);
      }
      super.writeTo(output);
    }

    /**
     * Reads until tag 0 or end-group; scalars take the last value seen, sub-messages are merged
     * into and repeated fields grow by the length of each run of their tag.
     */
    public Edit mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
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
          // Tag 8 is field 1 varint. Only the four EditorVersion constants are stored; e.g. 5 is
          // read and discarded, and editorVersion keeps its prior value.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case PhotoEdit.EditorVersion.UNKNOWN4:
              case PhotoEdit.EditorVersion.NONE:
              case PhotoEdit.EditorVersion.NORMAL:
              case PhotoEdit.EditorVersion.FULL_SCREEN: {
                editorVersion = value;
                break;
              }
            }
            break;
          }
          // Tag 16 is field 2 varint, accepted only as 0, 1 or 2; anything else is consumed and
          // ignored.
          case 16: {
            int value = input.readInt32();
            switch (value) {
              case PhotoEdit.DecodeType.UNKNOWN5:
              case PhotoEdit.DecodeType.HARDWARE_DECODE:
              case PhotoEdit.DecodeType.SOFTWARE_DECODE: {
                decodeType = value;
                break;
              }
            }
            break;
          }
          case 24: {
            editBeauty = input.readBool();
            break;
          }
          // Tag 37 is field 4 with wire type 5 (float).
          case 37: {
            beautyValue = input.readFloat();
            break;
          }
          case 42: {
            backgroundMusic = input.readString();
            break;
          }
          // Tags 48 and 56 (fields 6 and 7) accept any int32 without a range check.
          case 48: {
            bgmMusicVolum = input.readInt32();
            break;
          }
          case 56: {
            recordMusicVolum = input.readInt32();
            break;
          }
          case 64: {
            usePresetMusic = input.readBool();
            break;
          }
          // Tag 74 is field 9 length-delimited; an existing editMusic is merged into rather than
          // replaced.
          case 74: {
            if (editMusic == null) {
              editMusic = new PhotoMusic.Music();
            }
            input.readMessage(editMusic);
            break;
          }
          case 82: {
            if (editerFilter == null) {
              editerFilter = new PhotoEdit.EditFilter();
            }
            input.readMessage(editerFilter);
            break;
          }
          case 90: {
            if (cover == null) {
              cover = new PhotoEdit.Cover();
            }
            input.readMessage(cover);
            break;
          }
          // Tag 98 is field 12; like the other repeated cases below, it counts the run, copies
          // existing elements, reads all but the last with a trailing readTag and then reads the
          // last without one.
          case 98: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
            int i = frameTextInfo == null ? 0 : frameTextInfo.length;
            PhotoEdit.FrameTextInfo[] newArray
                = new PhotoEdit.FrameTextInfo[i + arrayLength];
            if (i != 0) {
              System.arraycopy(frameTextInfo, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new PhotoEdit.FrameTextInfo();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new PhotoEdit.FrameTextInfo();
            input.readMessage(newArray[i]);
            frameTextInfo = newArray;
            break;
          }
          // Tag 106 is field 13. Each Bubble is read as a whole sub-message, including its own
          // repeated frame list.
          case 106: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
            int i = bubble == null ? 0 : bubble.length;
            PhotoEdit.Bubble[] newArray
                = new PhotoEdit.Bubble[i + arrayLength];
            if (i != 0) {
              System.arraycopy(bubble, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new PhotoEdit.Bubble();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new PhotoEdit.Bubble();
            input.readMessage(newArray[i]);
            bubble = newArray;
            break;
          }
          case 114: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 114);
            int i = effect == null ? 0 : effect.length;
            PhotoEdit.Effect[] newArray
                = new PhotoEdit.Effect[i + arrayLength];
            if (i != 0) {
              System.arraycopy(effect, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new PhotoEdit.Effect();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new PhotoEdit.Effect();
            input.readMessage(newArray[i]);
            effect = newArray;
            break;
          }
          // Tag 122 is field 15. Example: 1 existing cutRange and a run of 2 records produce a
          // 3-element array whose first element is the old Range object.
          case 122: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 122);
            int i = cutRange == null ? 0 : cutRange.length;
            PhotoEdit.Range[] newArray
                = new PhotoEdit.Range[i + arrayLength];
            if (i != 0) {
              System.arraycopy(cutRange, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new PhotoEdit.Range();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new PhotoEdit.Range();
            input.readMessage(newArray[i]);
            cutRange = newArray;
            break;
          }
          // Tag 130 is field 16 with wire type 2; being above 127, it arrives as a two-byte
          // varint, and readTag returns the decoded value.
          case 130: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 130);
            int i = magicFinger == null ? 0 : magicFinger.length;
            PhotoEdit.MagicFinger[] newArray
                = new PhotoEdit.MagicFinger[i + arrayLength];
            if (i != 0) {
              System.arraycopy(magicFinger, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new PhotoEdit.MagicFinger();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new PhotoEdit.MagicFinger();
            input.readMessage(newArray[i]);
            magicFinger = newArray;
            break;
          }
          // Tag 138 is field 17; appended Audio elements each get a fresh instance, so nothing
          // from earlier elements leaks into them.
          case 138: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 138);
            int i = editAudio == null ? 0 : editAudio.length;
            PhotoEdit.Audio[] newArray
                = new PhotoEdit.Audio[i + arrayLength];
            if (i != 0) {
              System.arraycopy(editAudio, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new PhotoEdit.Audio();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new PhotoEdit.Audio();
            input.readMessage(newArray[i]);
            editAudio = newArray;
            break;
          }
          // Tag 144 is field 18 varint; an out-of-range value such as 15 is consumed and dropped,
          // leaving editVoiceChange unchanged.
          case 144: {
            int value = input.readInt32();
            // Only voice change values 0..14 are accepted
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
              case 11:
              case 12:
              case 13:
              case 14: {
                editVoiceChange = value;
                break;
              }
            }
            break;
          }
        }
      }
    }

    /**
     * Parses into a brand-new Edit, so every repeated list holds only elements from this input.
     */
    public static Edit parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Edit()
          .mergeFrom(input);
    }
  }
}
