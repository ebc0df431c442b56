/*
 * Wraps a repeated list of SFCdnDownloadDetail messages as field 1 and moves it to and from
 * protobuf nano bytes. clear resets the list to a shared empty array. writeTo emits each non-null
 * element as its own length-delimited field-1 record, and computeSerializedSize sums those same
 * records. mergeFrom appends instead of replacing, so merging into an instance that already holds
 * details keeps them at the front of the new array.
 */
package com.kuaishou.sf2018.upload.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SFCdnDownloadResponse extends MessageNano {
    /**
     * Lazily created zero-length array shared by every caller of emptyArray; because it is empty,
     * it can be handed out as a default without copying.
     */
    private static volatile SFCdnDownloadResponse[] _emptyArray;
    public SFCdnDownloadDetail[] downloadDetail;

    public SFCdnDownloadResponse() {
        clear();
    }

    public static SFCdnDownloadResponse[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SFCdnDownloadResponse[0];
                }
            }
        }
        return _emptyArray;
    }

    public static SFCdnDownloadResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SFCdnDownloadResponse(), bytes);
    }

    public SFCdnDownloadResponse clear() {
        // The default is an empty array rather than null, although both encode paths also accept
        // null.
        this.downloadDetail = SFCdnDownloadDetail.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        SFCdnDownloadDetail[] details = this.downloadDetail;
        // A null or empty list contributes nothing, so an empty response encodes to zero bytes.
        if (details == null || details.length <= 0) {
            return computeSerializedSize;
        }
        int i = 0;
        while (true) {
            SFCdnDownloadDetail[] currentDetails = this.downloadDetail;
            if (i >= currentDetails.length) {
                return computeSerializedSize;
            }
            SFCdnDownloadDetail sFCdnDownloadDetail = currentDetails[i];
            if (sFCdnDownloadDetail != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, sFCdnDownloadDetail);
            }
            i++;
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        SFCdnDownloadDetail[] details = this.downloadDetail;
        // Elements are written in array order and decoding rebuilds them in the same order; null
        // slots are dropped rather than encoded.
        if (details != null && details.length > 0) {
            int i = 0;
            while (true) {
                SFCdnDownloadDetail[] currentDetails = this.downloadDetail;
                if (i >= currentDetails.length) {
                    break;
                }
                SFCdnDownloadDetail sFCdnDownloadDetail = currentDetails[i];
                if (sFCdnDownloadDetail != null) {
                    codedOutputByteBufferNano.writeMessage(1, sFCdnDownloadDetail);
                }
                i++;
            }
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    public static SFCdnDownloadResponse parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new SFCdnDownloadResponse().mergeFrom(codedInputByteBufferNano);
    }

    @Override
    public SFCdnDownloadResponse mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                return this;
            }
            if (readTag != 10) {
                if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                    return this;
                }
            } else {
                // The library counts how many tag-10 entries follow back to back, starting with
                // this one, and rewinds to the first, so one allocation covers the whole run.
                // Entries separated by other tags arrive in later runs, and each run triggers
                // another grow-and-copy.
                int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(codedInputByteBufferNano, 10);
                SFCdnDownloadDetail[] oldDetails = this.downloadDetail;
                int length = oldDetails == null ? 0 : oldDetails.length;
                int newLength = repeatedFieldArrayLength + length;
                SFCdnDownloadDetail[] newDetails = new SFCdnDownloadDetail[newLength];
                if (length != 0) {
                    System.arraycopy(oldDetails, 0, newDetails, 0, length);
                }
                // all but the last element are followed by another tag of the same field
                while (length < newLength - 1) {
                    newDetails[length] = new SFCdnDownloadDetail();
                    codedInputByteBufferNano.readMessage(newDetails[length]);
                    // Consumes the tag-10 in front of the next entry of the run, which
                    // getRepeatedFieldArrayLength has already counted.
                    codedInputByteBufferNano.readTag();
                    length++;
                }
                newDetails[length] = new SFCdnDownloadDetail();
                codedInputByteBufferNano.readMessage(newDetails[length]);
                this.downloadDetail = newDetails;
            }
        }
    }
}
