/*
 * Packs and unpacks a small binary frame holding two UTF-8 strings. The frame is a two-byte tag, a
 * two-byte data length, a four-byte extra length, then the data bytes and the extra bytes, with
 * all numbers big-endian. toUpBytes builds this frame, and pareseDownBytes checks the tag, reads
 * both lengths and copies each string out of the array, returning null on any mismatch. The int
 * and short helpers do the byte-order conversion for both directions.
 */
package com.kwai.opensdk.allin.cloudgame;

import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class CloudGameDataBytesUtils {

    /**
     * Every frame starts with this two-byte marker, and parsing rejects a frame whose first two
     * bytes differ from it.
     */
    static final byte[] DATA_TAG = {(byte) 0xac, (byte) 0xdf};


    /**
     * Big-endian order, most significant byte first: 0x01020304 becomes {0x01, 0x02, 0x03, 0x04},
     * and bytesToInt reverses it.
     */
    static byte[] intToBytes(int src) {
        byte[] res = new byte[4];

        res[3] = (byte) (src & 0xff);
        res[2] = (byte) (src >> 8 & 0xff);
        res[1] = (byte) (src >> 16 & 0xff);
        res[0] = (byte) (src >> 24 & 0xff);
        return res;
    }

    static byte[] shortToBytes(short src) {
        byte[] res = new byte[2];
        res[1] = (byte) (src & 0xff);
        res[0] = (byte) (src >> 8 & 0xff);
        return res;
    }

    /**
     * Masking each byte with 0xff stops sign extension, so {0x00, 0x80} gives 128 rather than a
     * negative value.
     */
    static short bytesToShort(byte[] src) {
        return (short) ((src[1] & 0xff) | ((src[0] & 0xff) << 8));
    }

    static int bytesToInt(byte[] src) {
        return (src[3] & 0xff) | (src[2] & 0xff) << 8 | (src[1] & 0xff) << 16 |(src[0] & 0xff) << 24;
    }


    /**
     * data封包
     */
    public static byte[] toUpBytes(String data, String extra) {
        // An empty or null data string yields no frame at all, while an empty extra is still
        // framed with length zero.
        if(TextUtils.isEmpty(data)){
            return null;
        }
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] dataBytes = data.getBytes("UTF-8");
            byte[] extraBytes = TextUtils.isEmpty(extra)? new byte[0] : extra.getBytes("UTF-8");
//            header
            outputStream.write(DATA_TAG);
//            dataLength
            outputStream.write(shortToBytes((short) dataBytes.length));
//            extraLength
            outputStream.write(intToBytes(extraBytes.length));
//            data
            outputStream.write(dataBytes);
//            extra
            outputStream.write(extraBytes);

            return outputStream.toByteArray();
        }catch (IOException e){
            return null;
        }
    }

    /**
     * data解包
     */
    public static Pair< String, String> pareseDownBytes(byte[] bytes){
        if(bytes == null){
            return null;
        }
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        try{
            // Tag and both lengths are read through the stream, but the payloads are copied from
            // the array at a fixed offset, so the stream is only used for the 8-byte header.
            final byte[] readTag = readByte(inputStream, 2);
//            标题不对
            if(!compareByteArray(readTag, DATA_TAG)){
                return null;
            }
//            读取数据长度
            final short dataLengh = bytesToShort(readByte(inputStream, 2));
//            读取扩展长度
            final int extraLength = bytesToInt(readByte(inputStream, 4));
            // The header is 2 tag bytes + 2 data-length bytes + 4 extra-length bytes. For example,
            // toUpBytes("ab", null) gives 10 bytes, and parsing that finds data length 2 at offset
            // 8 and an extra length of 0.
            int offset = 8;
            String data = null;
            String extra= null;
            if(dataLengh > 0){
                // A length larger than the bytes left after offset means a truncated frame, so
                // null is returned instead of copying past the end.
                if(dataLengh > bytes.length - offset){
                    return null;
                }
                byte[] dataBytes = new byte[dataLengh];
                System.arraycopy(bytes, offset, dataBytes, 0, dataLengh);
                data = new String(dataBytes, "UTF-8");
                offset += dataLengh;
            }
            //            读取扩展内容
            if(extraLength > 0){
                if(extraLength > bytes.length - offset){
                    return null;
                }
                byte[] extraBytes = new byte[extraLength];
                System.arraycopy(bytes, offset, extraBytes, 0, extraLength);
                extra = new String(extraBytes, "UTF-8");
            }
            // A field whose length is zero stays null in the pair, so "ab" with no extra comes
            // back as ("ab", null).
            return new Pair<>(data, extra);
        } catch (IOException e) {
            return null;
        }
    }

    static boolean compareByteArray(byte[] first, byte[] second){
        if(first.length != second.length){
            return false;
        }
        for (int i = 0; i < second.length; i++) {
            if(first[i] != second[i]){
                return false;
            }
        }
        return true;
    }

    /**
     * If fewer than length bytes remain, the unread tail of the array stays zero, so a short input
     * fails the tag check rather than throwing.
     */
    static byte[] readByte(ByteArrayInputStream inputStream, int length){
        byte[] temp = new byte[length];
        inputStream.read(temp, 0, length);
        return temp;
    }


}
