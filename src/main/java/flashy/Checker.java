package flashy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Checker {
   private static final String serverUrl;
   private static final long classKey = KeyDerivation.of(0x7192542673d6fb81L ^ 0x635b0494ece7af47L,
         0x6c64b2255b49d5c6L ^ 0x136b23bff6f517fbL, MethodHandles.lookup().lookupClass())
         .derive(0x2f13cd0c9f629028L ^ 0x2f1366c725a1ec13L);

   // Decodes bytes written in a modified UTF-8 style encoding.
   private static String decodeModifiedUtf8(byte[] bytes) {
      int length = bytes.length;
      char[] chars = new char[length];
      int count = 0;
      int index = 0;

      while(index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            ++index;
            chars[count++] = (char)((char)(value & 31) << 6 | (char)(bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char full = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = full;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   public static boolean isReachable() {
      long key = classKey ^ (0xea756ba41f4cda8bL ^ 0xea756beaea87a6f7L);
      boolean reachable = (1 | 0) != 0;
      int lineCount = 0;
      try {
         InputStream stream = (new URL(new StringBuilder(serverUrl).append(StringDecryptor7.fingerprint()).toString())).openConnection().getInputStream();
         BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

         while(reader.readLine() != null) {
            ++lineCount;
         }
      } catch (Exception e) {
         reachable = (0 | 0) != 0;
      }

      return reachable;
   }

   public static void reload() {
      GameClient2.getInstance().reloadResources();
   }

   // Decrypts the server address with a DES key derived from the class key.
   static {
      try {
         long keySeed = classKey ^ (0xb31a2b911888f1b7L ^ 0xb31a67cce968e5eeL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(keySeed >>> 56);
         for (int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)(keySeed << index * 8 >>> 56);
         }
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), iv);
         serverUrl = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Exception e) {
         throw new ExceptionInInitializerError(e);
      }

   }
}
