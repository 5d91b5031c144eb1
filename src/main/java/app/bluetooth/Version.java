/*
 * Parses a six-byte version block and holds static argument checks that throw SdkException. parse
 * reads two single-byte parts and a big-endian 32-bit number. The checks treat null text as empty
 * but reject text outside ISO-8859-1 and null confirmation, device or property types. encodeIa5
 * turns text into ISO-8859-1 bytes.
 */
package app.bluetooth;

import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;

import vendor.security.auth.mobile.api.protocol.DialogResult;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;

public final class Version {
   private byte major;
   private byte minor;
   private int packed;

   {
      this.major = 48;
      this.minor = 48;
      this.packed = 0;
   }

   /**
    * Private, so parse is the only source of instances, and it overwrites all three initializer
    * defaults before returning.
    */
   private Version() {
   }

   public static Version parse(byte[] versionBytes) {
      if(versionBytes.length < 6) {
         return null;
      } else {
         Version version = new Version();
         version.major = versionBytes[0];
         version.minor = versionBytes[1];
         // Masking with 255 stops sign extension: bytes {1,2,0,0,1,0xFF} give packed 511 and
         // toString "1.2.511"; a third byte of 0x80 or more makes packed negative.
         version.packed = ((versionBytes[2] & 255) << 24) + ((versionBytes[3] & 255) << 16) + ((versionBytes[4] & 255) << 8) + (versionBytes[5] & 255);
         return version;
      }
   }

   public final String toString() {
      return this.major + "." + this.minor + "." + this.packed;
   }

   public static void checkIa5Payload( SecureString secureChars ) throws SdkException
   {
      if ( secureChars.getChars() == null )
         return; // no content

      //-- check that the content can be encoded as ISO-8859-1
      CharsetEncoder iso88591Encoder = Charset.forName("ISO-8859-1").newEncoder();
      // canEncode then reports false for characters outside ISO-8859-1, so "é" is accepted and "€"
      // is rejected; a fresh encoder per call keeps encoder state unshared.
      iso88591Encoder.onMalformedInput(CodingErrorAction.REPORT);
      iso88591Encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
      if ( !iso88591Encoder.canEncode(CharBuffer.wrap(secureChars.getChars()) ) )
      {
         throw new SdkException( Request.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED );
      }
   }

   public static void checkConfirmationType(DialogResult type) throws SdkException{
      if (type==null)
         throw new SdkException(Request.INVALID_PARAMETER, SdkErrorCode.PARAM_SDK_CONFIRMATION_TYPE_IS_NULL);
   }

   public static void checkDevice(DeviceType deviceType) throws SdkException
   {
      // A null device is reported as INVALID_DEVICE, while the other checks use INVALID_PARAMETER.
      if ( deviceType == null )
         throw new SdkException( Request.INVALID_DEVICE, SdkErrorCode.INVALID_DEVICE_TYPE);
   }


   public static void checkPropertyOwner(PropertyType owner) throws SdkException
   {
      if ( owner == null )
         throw new SdkException( Request.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_OWNER_IS_NULL );
   }

   public static void checkIa5String(String s) throws SdkException{
      if ( s == null )
         return; // no content

      //-- check that the content can be encoded as ISO-8859-1
      CharsetEncoder iso88591Encoder = Charset.forName("ISO-8859-1").newEncoder();
      iso88591Encoder.onMalformedInput(CodingErrorAction.REPORT);
      iso88591Encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
      if ( !iso88591Encoder.canEncode(s ) )
      {
         throw new SdkException( Request.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED );
      }
   }

   public static byte[] encodeIa5(String s) throws com.selrira.midapp.ast.sdk.sdkapi.SdkException {
      if (s==null)
         return null;

      //-- encode to ISO-8859-1
      byte[] encoded;
      try {
         // getBytes puts a replacement byte in place of characters outside ISO-8859-1 rather than
         // failing; checkIa5String is the method here that rejects them. The exception below is
         // the sdkapi SdkException, not this package's.
         encoded = s.getBytes("ISO-8859-1");
      }
      catch (UnsupportedEncodingException e) {
         throw new com.selrira.midapp.ast.sdk.sdkapi.SdkException(ComponentId.ROUTER, SdkErrorCode.UNSUPPORTED_STRING_ENCODING.getCode());
      }
      return encoded;

   }

}
