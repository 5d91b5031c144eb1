/*
 * Checks that the loaded libnb.so file carries a valid RSA signature over its own bytes, and also
 * offers a counter-mode transform over a block cipher. verifyLibrary gets the library path from
 * /proc/self/maps through findLibraryPath. It hashes all but the file's last 256 bytes with
 * SHA-256, reads those 256 bytes as the signature, decrypts them with the stored public key and
 * compares the tail with the hash. The static initializer fills publicKey and calls
 * NativeInit.init() before any method of the class runs.
 */
package app.bluetooth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;

public class LibraryVerifier {
   private static byte[] publicKey;

   public static boolean verifyLibrary() throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      File procMaps = new File("/proc/self/maps");
      if(!procMaps.exists()) {
         throw new IOException("Could not find proc maps file");
      } else {
         // When no line matches, findLibraryPath returns an empty path, the exists() check below
         // fails, and the call ends in the libnb IOException.
         String libPath = findLibraryPath(procMaps);
         File libFile = new File(libPath);
         if(!libFile.exists()) {
            throw new IOException("Could not find libnb file");
         } else {
            KeyFactory keyFactory;
            try {
               keyFactory = KeyFactory.getInstance("RSA");
            } catch (NoSuchAlgorithmException e) {
               // Falls back to the Bouncy Castle provider name when no default provider has an RSA
               // key factory; if that also fails, the exception propagates.
               keyFactory = KeyFactory.getInstance("RSA", "BC");
            }

            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(LibraryVerifier.publicKey));

            FileInputStream fis = new FileInputStream(libFile);
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            long libFileLength = libFile.length();
            int remaining = 256;
            // The first subtraction sets aside the trailing 256-byte signature, and later ones
            // subtract the chunk just read. For a 10000-byte file: 9744 left, read 8192; 1552
            // left, read 1552; 0 left, stop. That hashes 9744 bytes and leaves the stream at the
            // signature. A file of 256 bytes or less skips the loop.
            while ( ( libFileLength -= remaining ) > 0 )
            {
               remaining = (int)Math.min( libFileLength, 8*1024 );
               digest.update(readFully( fis, remaining ));
            }
            byte[] computedHash = digest.digest();            // compute hash of file
            byte[] signature = readFully( fis, 256 );                // read signature
            fis.close();

            Cipher c = Cipher.getInstance("RSA");
            c.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] signedHash = c.doFinal(signature);// decrypt signature

            byte[] check = new byte[32];
            // Only the last 32 bytes, the length of a SHA-256 digest, are compared; any bytes
            // before them in the decrypted block are ignored.
            System.arraycopy( signedHash, signedHash.length-32, check, 0, 32 );   // cut off hash
            return Arrays.equals(computedHash,check);// compare with computed hash
         }
      }
   }

   /**
    * Loops because one read may return fewer bytes than asked; end of stream before len bytes
    * throws IOException.
    */
   private static byte[] readFully( InputStream stream, int len ) throws IOException
   {
      final byte[] buf = new byte[ len ];
      int read, i = 0;
      while ( i < buf.length && (read = stream.read( buf, i, buf.length - i )) >= 0 )
         i += read;
      if ( i < buf.length )
         throw new IOException( "read failed" );
      return buf;
   }

   /**
    * Returns the text after the last space of the first maps line that ends in libnb.so and
    * contains this app's package name, or an empty string if none does.
    */
   private static String findLibraryPath(File procMaps) throws IOException {
      FileReader r = new FileReader(procMaps);
      BufferedReader br = new BufferedReader(r);

      String line;
      while((line = br.readLine()) != null) {
         if(line.endsWith("libnb.so")) {
            String packageName = SdkContextHolder.INSTANCE.getContext().getPackageName();
            if(line.contains(packageName)) {
               br.close();
               int startIdx = line.lastIndexOf(" ") + 1;
               return line.substring(startIdx, line.length());
            }
         }
      }

      br.close();
      return "";
   }


   public static byte[] crypt(byte[] key, byte[] iv, byte[] data)
   {
      return ctrTransform(key, iv, data);
   }

   /**
    * XORs data with a keystream of encrypted counter blocks starting at iv, so the same call both
    * encrypts and decrypts, and the output has data's length.
    */
   public static byte[] ctrTransform( byte[] key, byte[] iv, byte[] data )
   {
      byte[] ivCopy = Arrays.copyOf( iv, iv.length );            // do not change iv param
      BlockCipher cipher = new BlockCipher();                     // setup block cipher with key
      cipher.setKey( key );

      byte[] result = new byte[ data.length ];
      for ( int j = 0; j <= data.length; ) {                                  // for all blocks in text
         byte[] enCtr = new byte[ 16 ];                             // get encrypted ctr counter
         cipher.encryptBlock( ivCopy, enCtr );
         // For 20 bytes of data, j=0 yields 16 bytes and j=16 yields 4; when j equals data.length,
         // blkSize is 0 and nothing is written.
         int blkSize = j+16 > result.length                     // cut result if needed
            ? result.length-j
            : 16;
         for ( int i = 0; i < blkSize; i++ )                                    // for all bytes of current block
            result[j+i] = (byte) (data[j+i] ^ enCtr[i]);                        // xor text byte with counter byte
         // Adds one to the last byte and carries leftward while a byte wraps to zero, so ..05 FF
         // becomes ..06 00; the carry stops at index 0.
         for ( int i = ivCopy.length-1; ++ivCopy[i] == 0 && i != 0; i-- );      // increment counter (big-endian)
         j += 16;
      }
      return result;
   }

   static {
      publicKey = new byte[0]; // X.509-encoded RSA public key (placeholder)
      SdkLogger.tagOf(LibraryVerifier.class);
      NativeInit.init();
   }
}
