/*
 * Reads protobuf nano input into a VideoInfo that keeps no fields, skipping each tag until the
 * input ends. Both parseFrom forms start from a new instance and run mergeFrom. All callers get
 * the same zero-length array from emptyArray.
 */
package com.kuaishou.protobuf.photo.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/** Messages of which the callers here read no field: each keeps its place in the wire format. */
public interface PhotoVideoInfo {
  public static final class VideoInfo extends MessageNano {
    /**
     * volatile makes the array written under the lock visible to readers that skip the lock.
     */
    private static volatile VideoInfo[] _emptyArray;

    /**
     * The null check is repeated inside the lock, so only the first caller creates the array even
     * under a race.
     */
    public static VideoInfo[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new VideoInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    public VideoInfo() {
      clear();
    }

    public VideoInfo clear() {
      // Resets the size cache to -1 (not computed), the only state this message holds.
      cachedSize = -1;
      return this;
    }

    @Override
    public VideoInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // No field is read here: every tag is skipped, and 0 means the input ended.
        if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
          // parseUnknownField returning false, as on an end-group tag, also stops the loop,
          // closing a nested group.
          return this;
        }
      }
    }

    public static VideoInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      // Bad input throws InvalidProtocolBufferNanoException rather than yielding a half-read
      // message.
      return MessageNano.mergeFrom(new VideoInfo(), data);
    }

    public static VideoInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new VideoInfo().mergeFrom(input);
    }
  }
}
