/*
 * Turns a "host[:port]" address into an immutable host and port pair. When the port is absent,
 * unparsable or 25565, parse calls lookupRecord, which queries a directory record that can replace
 * both host and port. On any failure it keeps the given host with 25565. The strings lookupRecord
 * needs come from a DES-encrypted table that the static block builds once. decryptString decrypts
 * them on demand and caches each one in strings, keeping one cipher set per thread id in
 * threadCiphers. KEY is declared before the static block, so it is set before that block reads it.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.net.IDN;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class ServerEndpoint {
   /**
    * Plaintext cache indexed like encrypted; a null slot means that entry has not been decrypted
    * yet.
    */
   private static final String[] strings;
   private final String host;
   // per-thread cipher, key factory and IV, keyed by thread id
   private static final Map<Long, Object[]> threadCiphers;
   private static final String[] encrypted;
   /**
    * Base key computed at class load with this class as lookup class; every key used here is KEY
    * XORed with a constant.
    */
   private static final long KEY = KeyVault.open(0xcd92d79e1b61ca89L ^ 0x326d12d317d44d2cL,
         0xd0b25ab71ce9f72aL ^ 0xae720df514b454b2L, MethodHandles.lookup().lookupClass())
         .key(0xefe3324213598fd3L ^ 0xefe336019da40d56L);
   private final int port;

   static {
      try {
         threadCiphers = new HashMap<>(13);
         // Key for the table itself, separate from the per-string keys passed to decryptString.
         long key = KEY ^ (0xd53d506a5fd864d3L ^ 0xd53d73f74e4c549bL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the long into eight big-endian bytes: byte i is (key << 8i) >>> 56, so
         // 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         // the table is stored in two parts of length-prefixed chunks
         String[] table = new String[9];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         // The first chunk is 16 chars long, and offset starts at -1 because each pass increments
         // it before reading.
         int chunkLength = 16;
         int offset = -1;
         boolean lastPart = false;
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            table[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // If data remains, the char right after the chunk holds the next chunk's length, and
            // the next pass skips that char. For example, a chunk at 0..15 has its successor's
            // length at 16, and that chunk starts at 17.
            if ((offset += chunkLength) < dataLength) {
               chunkLength = data.charAt(offset);
               continue;
            }
            if (lastPart) {
               break;
            }
            // Switches to the second part, whose first chunk is 48 chars; the pass after it ends
            // the loop.
            data = "";
            dataLength = "".length();
            chunkLength = 48;
            offset = -1;
            lastPart = true;
         }
         encrypted = table;
         strings = new String[9];
      } catch (Throwable thrown) {
         // Throws the original throwable unwrapped, even when it is checked.
         throw rethrow(thrown);
      }
   }

   private ServerEndpoint(String hostX, int portX) {
      this.host = hostX;
      this.port = portX;
   }

   public String getAsciiHost() {
      // IDN.toASCII converts Unicode labels to their ASCII form and throws
      // IllegalArgumentException for names it rejects.
      return IDN.toASCII(this.host);
   }

   public int getPort() {
      return this.port;
   }

   /**
    * Bytes below 192 map straight to chars, 192 to 223 start two-byte sequences, and 224 and up
    * start three-byte ones. For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
    */
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length;
      // The byte count is an upper bound on chars, since each char consumes at least one byte.
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int lead;
         if ((lead = 255 & bytes[index]) < 192) {
            chars[count++] = (char) lead;
         } else if (lead < 224) {
            char high = (char) ((char) (lead & 31) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char) ((char) (lead & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 63));
         }
         index++;
      }
      return new String(chars, 0, count);
   }

   private static String decryptString(int id, long key) {
      try {
         // Each caller pairs its id with its key, so this XOR lands on one of the nine table
         // slots.
         int index = id ^ (int) (key & 0x7fffL) ^ 26049;
         if (strings[index] == null) {
            Object[] ciphers;
            try {
               // Cipher objects keep state between init and doFinal, so each thread gets its own
               // set, keyed by thread id.
               Long threadId = Thread.currentThread().getId();
               ciphers = threadCiphers.get(threadId);
               if (ciphers == null) {
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/gP", e);
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // The key is rebuilt on each call because every string has its own key, and init
            // resets the cipher for it.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
            byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
            strings[index] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
         }
         return strings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static ServerEndpoint parse(String address) {
      boolean checked = Flags.checksEnabled();
      // With checks on, a null address yields null.
      if (checked && address == null) {
         return null;
      }
      String[] parts = address.split(":");
      if (checked) {
         // bracketed IPv6 literal, optionally followed by ":port"
         if (address.startsWith("[")) {
            int end = address.indexOf("]");
            if (end > 0) {
               String bracketHost = address.substring(1, end);
               String rest = address.substring(end + 1).trim();
               if (rest.startsWith(":") && rest.length() > 0) {
                  parts = new String[]{bracketHost, rest.substring(1)};
               } else {
                  parts = new String[]{bracketHost};
               }
            }
         }
         // An unbracketed IPv6 literal such as "::1" splits into three parts, so the whole address
         // becomes the host.
         if (parts.length > 2) {
            parts = new String[]{address};
         }
      }

      String host = parts[0];
      int port;
      if (!checked) {
         port = parts.length;
      } else if (parts.length <= 1) {
         port = 25565;
      } else {
         // An unparsable port falls back to 25565, which then triggers the lookup below.
         port = parseIntOr(parts[1], 25565);
      }

      // default port: look the real target up in DNS
      if (port == 25565) {
         String[] record = lookupRecord(host);
         host = record[0];
         port = parseIntOr(record[1], 25565);
      }
      return new ServerEndpoint(host, port);
   }

   private static int parseIntOr(String value, int fallback) {
      try {
         // Trimming lets " 25566 " parse; null or non-numeric input returns the fallback, because
         // every exception is caught.
         return Integer.parseInt(value.trim());
      } catch (Exception e) {
         return fallback;
      }
   }

   private static String[] lookupRecord(String host) {
      long key = KEY ^ (0xf21e8edda1fe781cL ^ 0xf21ea7221acd2b1dL);
      try {
         decryptString(-2099363942 ^ -2099367481, 0x19a7de2ce1814b84L ^ 0x38781796eea47418L ^ key);
         // If the named class cannot be loaded, the catch below returns the fallback.
         Class.forName(decryptString(886496008 ^ 886499970, 0x25701a870119425dL ^ 0x172bc832731dc212L ^ key));
         Hashtable<String, String> env = new Hashtable<>();
         env.put(decryptString(1001426881 ^ 1001437616, 0x2c420752090b330eL ^ 0x7ca4b548e6dc34bbL ^ key),
               decryptString(-770949201 ^ -770961883, 0x34025b37f8c729cdL ^ 0x65989828ac3a982L ^ key));
         env.put(decryptString(1657777718 ^ 1657773527, 0x91c9e0cc36e8d12fL ^ 0xae5befad480d5308L ^ key),
               decryptString(1246819509 ^ 1246804141, 0x35e9436719fc760eL ^ 0x6cb6143dec7a8bd5L ^ key));
         env.put(decryptString(1318474706 ^ 1318464368, 0xa5654a30abf80be2L ^ 0x8d75c94aff15c28bL ^ key),
               "1");
         DirContext context = new InitialDirContext(env);
         // The queried name is a decrypted prefix followed by the host.
         String name = new StringBuilder(decryptString(1996206977 ^ 1996217298,
               0x23f2194adc0471b5L ^ 0x686c709e7dff2826L ^ key)).append(host).toString();
         String[] attributeIds = new String[1];
         attributeIds[0] = decryptString(-1667858409 ^ -1667833587, 0x7f936bd427b81701L ^ 0x423338fb5c0ac7d9L ^ key);
         // A limit of 4 keeps any remaining text in the last field. For example, "a b 25566
         // target" gives fields[2] "25566" and fields[3] "target".
         String[] fields = context.getAttributes(name, attributeIds)
               .get(decryptString(1372385344 ^ 1372375892, 0x8cb109f6e271821bL ^ 0xd27403d0925e08c8L ^ key))
               .get().toString().split(" ", 4);
         // fourth field is the target host, third the port
         return new String[]{fields[3], fields[2]};
      } catch (Throwable e) {
         // A missing attribute, fewer than four fields or any naming error all end here.
         return new String[]{host, Integer.toString(25565)};
      }
   }

   /**
    * T is inferred as RuntimeException at each call, so callers can write throw rethrow(e) without
    * declaring checked exceptions.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
