/*
 * Defines shared client-side records of the log protocol as nano protobuf messages: identity,
 * device, network, location, application and experiment. It also holds a source-only set of int
 * constants for third-party platforms. Each message follows one cycle: the constructor calls clear
 * to set defaults, computeSerializedSize and writeTo emit only fields that differ from those
 * defaults in field-number order, and mergeFrom loops over tags until the input ends. Scalar
 * fields are overwritten and unknown tags skipped. For every field, the test in
 * computeSerializedSize and writeTo must stay the same, or the computed size will not match the
 * bytes written.
 */
package com.kuaishou.protobuf.log.nano;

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

public interface ClientBase {
  /**
   * The annotation is dropped after compilation, so at run time only the int constants from 0 to
   * 34 remain, with 0 naming the unknown platform.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ThirdPartyPlatform {
    int UNKNOWN_THIRD_PARTY = 0;
    /**
     * email
     */
    int EMAIL = 1;
    /**
     * phone
     */
    int PHONE = 2;
    /**
     * wechat timeline
     */
    int WECHAT_TIMELINE = 3;
    /**
     * qq zone
     */
    int QQ_ZONE = 4;
    /**
     * wechat
     */
    int WECHAT = 5;
    /**
     * qq
     */
    int QQ = 6;
    /**
     * sina weibo
     */
    int SINA_WEIBO = 7;
    /**
     * facebook
     */
    int FACEBOOK = 8;
    /**
     * twitter
     */
    int TWITTER = 9;
    /**
     * whatsapp
     */
    int WHATS_APP = 10;
    /**
     * messenger
     */
    int MESSENGER = 11;
    /**
     * youtube
     */
    int YOUTUBE = 12;
    /**
     * pinterest
     */
    int PINTEREST = 13;
    /**
     * kakao talk
     */
    int KAKAOTALK = 14;
    /**
     * kik
     */
    int KIK = 15;
    /**
     * instagram
     */
    int INSTAGRAM = 16;
    /**
     * vk
     */
    int VK = 17;
    /**
     * viber
     */
    int VIBER = 18;
    /**
     * line
     */
    int LINE = 19;
    /**
     * bbm
     */
    int BBM = 20;
    /**
     * google
     */
    int GOOGLE = 21;
    /**
     * naver
     */
    int NAVER = 22;
    /**
     * kakao talk story
     */
    int KAKAOTALK_STORY = 23;
    /**
     * copy link
     */
    int COPY_LINK = 24;
    /**
     * im friend
     */
    int IM_FRIEND = 25;
    /**
     * zalo
     */
    int ZALO = 26;
    /**
     * telegram
     */
    int TELEGRAM = 27;
    /**
     * google plus
     */
    int GOOGLEPLUS = 28;
    /**
     * more
     */
    int MORE = 29;
    /**
     * facebook lite
     */
    int FACEBOOK_LITE = 30;
    /**
     * instagram story
     */
    int INSTAGRAM_STORY = 31;
    /**
     * messenger lite
     */
    int MESSENGER_LITE = 32;
    /**
     * twitter lite
     */
    int TWITTER_LITE = 33;
    /**
     * SMS
     */
    int SMS = 34;
  }

  /**
   * Holds six identifier strings as fields 1 to 6. An empty string means absent and is neither
   * sized nor written.
   */
  public static final class IdentityPackage extends
      MessageNano {

    /**
     * Each message type keeps its own lazily created zero-length array. The volatile field, plus
     * the re-check inside the shared InternalNano lock, ensures only one array is created and that
     * other threads see it fully built.
     */
    private static volatile IdentityPackage[] _emptyArray;
    public static IdentityPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new IdentityPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public String deviceId;
    public String userId;
    public String iuId;
    public String globalId;
    public String unionId;
    public String openId;

    public IdentityPackage() {
      clear();
    }

    public IdentityPackage clear() {
      deviceId = "";
      userId = "";
      iuId = "";
      globalId = "";
      unionId = "";
      openId = "";
      // Reset to -1 so a size cached by an earlier getSerializedSize call is not reused after the
      // fields change here.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // A field counts only when non-empty; for example, deviceId "abc" adds 1 tag byte + 1 length
      // byte + 3 bytes = 5. The same test must guard the matching writeString call in writeTo.
      if (!deviceId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, deviceId);
      }
      if (!userId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, userId);
      }
      if (!iuId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, iuId);
      }
      if (!globalId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, globalId);
      }
      if (!unionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, unionId);
      }
      if (!openId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, openId);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!deviceId.equals("")) {
        output.writeString(1, deviceId);
      }
      if (!userId.equals("")) {
        output.writeString(2, userId);
      }
      if (!iuId.equals("")) {
        output.writeString(3, iuId);
      }
      if (!globalId.equals("")) {
        output.writeString(4, globalId);
      }
      if (!unionId.equals("")) {
        output.writeString(5, unionId);
      }
      if (!openId.equals("")) {
        output.writeString(6, openId);
      }
      // Whatever the base class writes follows the known fields, which go out in ascending field
      // number.
      super.writeTo(output);
    }
    @Override
    public IdentityPackage mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // Each tag is (field number << 3) | wire type. All six fields are length-delimited
        // strings, so field n arrives as tag 8n + 2, from 10 to 50. A tag of 0 means the input is
        // exhausted.
        switch (tag) {
          case 0:
            return this;
          default: {
            // Unrecognised tags are skipped along with their payload. A false result, as for an
            // end-group tag, stops parsing and keeps what was read.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // A repeated string field overwrites the earlier value, so the last occurrence wins.
            deviceId = input.readString();
            break;
          }
          case 18: {
            userId = input.readString();
            break;
          }
          case 26: {
            iuId = input.readString();
            break;
          }
          case 34: {
            globalId = input.readString();
            break;
          }
          case 42: {
            unionId = input.readString();
            break;
          }
          case 50: {
            openId = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a complete byte array into a new instance. Malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static IdentityPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new IdentityPackage(), data);
    }

    /**
     * Reads until the stream reports end of input or an end-group tag, so the caller must supply a
     * stream bounded to this one message.
     */
    public static IdentityPackage parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new IdentityPackage().mergeFrom(input);
    }
  }


  /**
   * Carries three device strings as fields 1 to 3, each left out of the output while empty.
   */
  public static final class DevicePackage extends
      MessageNano {

    private static volatile DevicePackage[] _emptyArray;
    public static DevicePackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new DevicePackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public String osVersion;
    public String model;
    public String ua;

    public DevicePackage() {
      clear();
    }

    public DevicePackage clear() {
      osVersion = "";
      model = "";
      ua = "";
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!osVersion.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, osVersion);
      }
      if (!model.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, model);
      }
      if (!ua.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, ua);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!osVersion.equals("")) {
        output.writeString(1, osVersion);
      }
      if (!model.equals("")) {
        output.writeString(2, model);
      }
      if (!ua.equals("")) {
        output.writeString(3, ua);
      }
      super.writeTo(output);
    }
    @Override
    public DevicePackage mergeFrom(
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
          // Tags 10, 18 and 26 are fields 1, 2 and 3 with the length-delimited wire type.
          case 10: {
            osVersion = input.readString();
            break;
          }
          case 18: {
            model = input.readString();
            break;
          }
          case 26: {
            ua = input.readString();
            break;
          }
        }
      }
    }

    public static DevicePackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new DevicePackage(), data);
    }

    public static DevicePackage parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new DevicePackage().mergeFrom(input);
    }
  }


  /**
   * Describes the network connection: an int type drawn from the nested Type constants (field 1),
   * two strings (fields 2 and 3) and raw bytes (field 4).
   */
  public static final class NetworkPackage extends
      MessageNano {

    private static volatile NetworkPackage[] _emptyArray;
    public static NetworkPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new NetworkPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Source-only constants for the type field. mergeFrom accepts only these seven values, 0 to 6.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
      int UNKNOWN_NETWORK = 0;
      int NOT_CONNECTED = 1;
      int WIFI = 2;
      int MOBILE_4G = 3;
      int MOBILE_3G = 4;
      int MOBILE_2G = 5;
      int MOBILE_UNKNOWN = 6;
    }

    public int type;
    public String isp;
    public String ip;
    /**
     * Defaults to the shared empty byte array rather than null. The Arrays.equals tests in sizing
     * and writing rely on this to skip the field.
     */
    public byte[] ipv6;

    public NetworkPackage() {
      clear();
    }

    public NetworkPackage clear() {
      type = 0;
      isp = "";
      ip = "";
      ipv6 = WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Type 0 is the default and is not written. WIFI (2) costs 1 tag byte + 1 varint byte = 2
      // bytes, while a negative int32 takes 10 varint bytes.
      if (type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, type);
      }
      if (!isp.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, isp);
      }
      if (!ip.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, ip);
      }
      // Compared by content, so any zero-length array is skipped, not only the shared EMPTY_BYTES
      // instance. A 16-byte address adds 1 + 1 + 16 = 18 bytes.
      if (!Arrays.equals(ipv6, WireFormatNano.EMPTY_BYTES)) {
        size += CodedOutputByteBufferNano.computeBytesSize(4, ipv6);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (type != 0) {
        output.writeInt32(1, type);
      }
      if (!isp.equals("")) {
        output.writeString(2, isp);
      }
      if (!ip.equals("")) {
        output.writeString(3, ip);
      }
      if (!Arrays.equals(ipv6, WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(4, ipv6);
      }
      super.writeTo(output);
    }
    @Override
    public NetworkPackage mergeFrom(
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
          // Tag 8 is field 1 as a varint. Values outside 0 to 6 fall through the inner switch and
          // are dropped, leaving type at its previous value; for example, reading 9 after 2 keeps
          // 2.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case Type.UNKNOWN_NETWORK:
              case Type.NOT_CONNECTED:
              case Type.WIFI:
              case Type.MOBILE_4G:
              case Type.MOBILE_3G:
              case Type.MOBILE_2G:
              case Type.MOBILE_UNKNOWN: {
                type = value;
                break;
              }
            }
            break;
          }
          case 18: {
            isp = input.readString();
            break;
          }
          case 26: {
            ip = input.readString();
            break;
          }
          case 34: {
            // A later occurrence of field 4 replaces the whole array.
            ipv6 = input.readBytes();
            break;
          }
        }
      }
    }

    public static NetworkPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new NetworkPackage(), data);
    }

    public static NetworkPackage parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new NetworkPackage().mergeFrom(input);
    }
  }


  /**
   * Holds five place-name strings (fields 1 to 5) and latitude and longitude as doubles (fields 6
   * and 7).
   */
  public static final class LocationPackage extends
      MessageNano {

    private static volatile LocationPackage[] _emptyArray;
    public static LocationPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LocationPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public String country;
    public String province;
    public String city;
    public String county;
    public String street;
    public double latitude;
    public double longitude;

    public LocationPackage() {
      clear();
    }

    public LocationPackage clear() {
      country = "";
      province = "";
      city = "";
      county = "";
      street = "";
      latitude = 0.0;
      longitude = 0.0;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!country.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, country);
      }
      if (!province.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, province);
      }
      if (!city.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, city);
      }
      if (!county.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, county);
      }
      if (!street.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, street);
      }
      // Compares raw bits instead of using ==, so -0.0 (whose bits differ from 0.0) and NaN are
      // written and only positive zero is skipped. Each written double costs 1 tag byte + 8 bytes
      // = 9.
      if (Double.doubleToLongBits(latitude)
              != Double.doubleToLongBits(0.0)) {
        size += CodedOutputByteBufferNano.computeDoubleSize(6, latitude);
      }
      if (Double.doubleToLongBits(longitude)
              != Double.doubleToLongBits(0.0)) {
        size += CodedOutputByteBufferNano.computeDoubleSize(7, longitude);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!country.equals("")) {
        output.writeString(1, country);
      }
      if (!province.equals("")) {
        output.writeString(2, province);
      }
      if (!city.equals("")) {
        output.writeString(3, city);
      }
      if (!county.equals("")) {
        output.writeString(4, county);
      }
      if (!street.equals("")) {
        output.writeString(5, street);
      }
      // Keeps the same bit test as computeSerializedSize, so the written length matches the
      // computed size.
      if (Double.doubleToLongBits(latitude)
              != Double.doubleToLongBits(0.0)) {
        output.writeDouble(6, latitude);
      }
      if (Double.doubleToLongBits(longitude)
              != Double.doubleToLongBits(0.0)) {
        output.writeDouble(7, longitude);
      }
      super.writeTo(output);
    }
    @Override
    public LocationPackage mergeFrom(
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
          case 10: {
            country = input.readString();
            break;
          }
          case 18: {
            province = input.readString();
            break;
          }
          case 26: {
            city = input.readString();
            break;
          }
          case 34: {
            county = input.readString();
            break;
          }
          case 42: {
            street = input.readString();
            break;
          }
          // Tags 49 and 57 are fields 6 and 7 with wire type 1, the fixed 64-bit encoding: (6 <<
          // 3) | 1 = 49 and (7 << 3) | 1 = 57.
          case 49: {
            latitude = input.readDouble();
            break;
          }
          case 57: {
            longitude = input.readDouble();
            break;
          }
        }
      }
    }

    public static LocationPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LocationPackage(), data);
    }

    public static LocationPackage parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new LocationPackage().mergeFrom(input);
    }
  }


  /**
   * Describes an installed application: three strings (fields 1 to 3), an int version code (field
   * 4) and two boolean flags (fields 5 and 6).
   */
  public static final class ApplicationPackage extends
      MessageNano {

    private static volatile ApplicationPackage[] _emptyArray;
    public static ApplicationPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ApplicationPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public String packageName;
    public String name;
    public String versionName;
    public int versionCode;
    public boolean system;
    public boolean running;

    public ApplicationPackage() {
      clear();
    }

    public ApplicationPackage clear() {
      packageName = "";
      name = "";
      versionName = "";
      versionCode = 0;
      system = false;
      running = false;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!packageName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, packageName);
      }
      if (!name.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, name);
      }
      if (!versionName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, versionName);
      }
      // Zero and false are the defaults and are left out, so a reader cannot tell an explicit 0 or
      // false from an absent field.
      if (versionCode != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, versionCode);
      }
      // A true flag adds 1 tag byte + 1 value byte = 2.
      if (system != false) {
        size += CodedOutputByteBufferNano.computeBoolSize(5, system);
      }
      if (running != false) {
        size += CodedOutputByteBufferNano.computeBoolSize(6, running);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!packageName.equals("")) {
        output.writeString(1, packageName);
      }
      if (!name.equals("")) {
        output.writeString(2, name);
      }
      if (!versionName.equals("")) {
        output.writeString(3, versionName);
      }
      if (versionCode != 0) {
        output.writeInt32(4, versionCode);
      }
      if (system != false) {
        output.writeBool(5, system);
      }
      if (running != false) {
        output.writeBool(6, running);
      }
      super.writeTo(output);
    }
    @Override
    public ApplicationPackage mergeFrom(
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
          case 10: {
            packageName = input.readString();
            break;
          }
          case 18: {
            name = input.readString();
            break;
          }
          case 26: {
            versionName = input.readString();
            break;
          }
          // Tags 32, 40 and 48 are fields 4, 5 and 6 read as varints. Unlike NetworkPackage.type,
          // versionCode accepts any int without checking it.
          case 32: {
            versionCode = input.readInt32();
            break;
          }
          case 40: {
            system = input.readBool();
            break;
          }
          case 48: {
            running = input.readBool();
            break;
          }
        }
      }
    }

    public static ApplicationPackage parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new ApplicationPackage(), data);
    }

    public static ApplicationPackage parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new ApplicationPackage().mergeFrom(input);
    }
  }


  /**
   * Stores one name and value string pair as fields 1 and 2, each left out when empty.
   */
  public static final class Experiment extends
      MessageNano {

    private static volatile Experiment[] _emptyArray;
    public static Experiment[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Experiment[0];
          }
        }
      }
      return _emptyArray;
    }

    public String name;
    public String value;

    public Experiment() {
      clear();
    }

    public Experiment clear() {
      name = "";
      value = "";
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!name.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, name);
      }
      if (!value.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, value);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!name.equals("")) {
        output.writeString(1, name);
      }
      if (!value.equals("")) {
        output.writeString(2, value);
      }
      super.writeTo(output);
    }
    @Override
    public Experiment mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // Input holding only unknown fields yields a message with both strings still empty.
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
            name = input.readString();
            break;
          }
          case 18: {
            value = input.readString();
            break;
          }
        }
      }
    }

    public static Experiment parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Experiment(), data);
    }

    /**
     * Parsing into a new instance keeps earlier values out. Calling mergeFrom on an existing
     * object instead keeps any field the input does not set.
     */
    public static Experiment parseFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      return new Experiment().mergeFrom(input);
    }
  }
}
