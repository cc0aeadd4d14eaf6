/*
 * Describes one element of a vertex layout: what it holds (State), its data type (Tier), a rank
 * and a count of values (amount). The constructor enforces that only ADDRESS elements carry a
 * non-zero rank. If a caller breaks this, it logs a warning and forces the state to ADDRESS.
 * computeWeightedAmount turns the count into a byte length using the tier's size. Equality and
 * hashing cover all four fields. The static initializer builds the warning text and the logger
 * once, when the class loads.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoreEntry {

   private final State state;
   private final Tier tier;
   /**
    * Zero unless the state is ADDRESS, as the constructor enforces.
    */
   private int rank;
   /**
    * Number of values of the tier's type, not a byte count.
    */
   private int amount;
   private static final Logger logger;
   private static final String warningMessage;
   /**
    * Evaluated at class load, before the static block below, which reads it to derive the cipher
    * key.
    */
   private static final long key = CachedNode.combine(0x9de104f9da87f6f8L, 0xae24d76c4b51b3bdL, MethodHandles.lookup().lookupClass()).findNext(0x127631670fbbL);

   /**
    * T is inferred as an unchecked type at the call site, so checked exceptions pass without a
    * throws clause; the return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
      throw (T) t;
   }

   // Decodes modified UTF-8 style packed bytes into a string.
   private static String packedBytesToString(final byte[] bytes) {
      // j counts chars written; one byte yields at least one char, so bytes.length chars is always
      // enough room.
      int j = 0;
      final char[] chars = new char[bytes.length];

      for (int i = 0; i < chars.length; ++i) {
         final int byteInt;
         // Bytes below 0xC0 become one char each; a two-byte pair such as 0xC3 0xA9 gives (0x03 <<
         // 6) | 0x29 = 0xE9.
         if ((byteInt = bytes[i] & 0xFF) < 0xC0) {
            chars[j++] = (char) byteInt;
         } else if (byteInt < 0xE0) {
            chars[j++] = (char) ((byteInt & 0x1F) << 0x6 | bytes[++i] & 0x3F);
         } else if (i < chars.length - 0x2) {
            chars[j++] = (char) ((byteInt & 0xF) << 0xC | (bytes[++i] & 0x3F) << 0x6 | bytes[++i] & 0x3F);
         }
      }
      return new String(chars, 0, j);
   }

   static {
      try {
         // The key field is mixed with a fixed value to get the 64 bits fed to the DES key below.
         long keyVal = key ^ 0x06f86f6ba264L;
         // Mode 2 passed to init is Cipher.DECRYPT_MODE.
         final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // The DES key is the big-endian byte form of keyVal.
         cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (keyVal >>> 56), (byte) (keyVal << 8 >>> 56), (byte) (keyVal << 16 >>> 56), (byte) (keyVal << 24 >>> 56), (byte) (keyVal << 32 >>> 56), (byte) (keyVal << 40 >>> 56), (byte) (keyVal << 48 >>> 56), (byte) (keyVal << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
         // ISO-8859-1 maps each char to one byte, and the decrypted bytes are then unpacked into
         // text.
         final String message = packedBytesToString(cipher.doFinal("".getBytes("ISO-8859-1")));
         warningMessage = message.intern();
         logger = LogManager.getLogger();
      } catch (final Throwable t) {
         // Any failure, checked or not, escapes class initialization, so the class cannot load.
         throw rethrow(t);
      }
   }

   @Override
   public String toString() {
      // For amount 3, ACTIVE and FLOAT this gives "3,Position,Float".
      return Integer.toString(this.amount) + "," + this.state.getCode() + "," + this.tier.getCode();
   }

   public final int computeWeightedAmount() {
      // Byte length of the element; 3 FLOAT values give 4 * 3 = 12.
      return this.tier.getMultiplier() * this.amount;
   }

   public final boolean isActive() {
      return this.state == State.ACTIVE;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         ScoreEntry other = (ScoreEntry) obj;

         // Compares the same four fields hashCode mixes, so equal entries hash alike.
         if (this.amount != other.amount) {
            return false;
         }

         if (this.rank != other.rank) {
            return false;
         }

         if (this.tier != other.tier) {
            return false;
         }

         return this.state == other.state;
      }
   }

   @Override
   public int hashCode() {
      return 31 * (31 * (31 * this.tier.hashCode() + this.state.hashCode()) + this.rank) + this.amount;
   }

   public final int getRank() {
      return this.rank;
   }

   // A non-zero rank is only allowed for texture coordinates (ADDRESS), the elements Layout files by rank.
   private final boolean isValidState(int rank, State state) {
      return rank == 0 || state == State.ADDRESS;
   }

   public ScoreEntry(final int rank, final Tier tier, State state, int amount) {
      // For rank 2 with SUBMIT the warning is logged and the state becomes ADDRESS, while rank 2
      // is kept.
      if (!this.isValidState(rank, state)) {
         logger.warn(warningMessage);
         this.state = State.ADDRESS;
      } else {
         this.state = state;
      }

      this.tier = tier;
      this.rank = rank;
      this.amount = amount;
   }

   public final int getAmount() {
      return this.amount;
   }

   public final State getState() {
      return this.state;
   }

   public final Tier getTier() {
      return this.tier;
   }

   // The element data types, with their GL type and size in bytes.
   public enum Tier {
      FLOAT(4, "Float", 5126),
      UNSIGNED_BYTE(1, "Unsigned Byte", 5121),
      BYTE(1, "Byte", 5120),
      UNSIGNED_SHORT(2, "Unsigned Short", 5123),
      SHORT(2, "Short", 5122),
      UNSIGNED_INT(4, "Unsigned Int", 5125),
      INT(4, "Int", 5124);

      private final int size;
      private final String code;
      private final int glType;

      Tier(int size, String code, int glType) {
         this.size = size;
         this.code = code;
         this.glType = glType;
      }

      /**
       * Returns the type's size in bytes, used as the multiplier for the element's count.
       */
      public int getMultiplier() {
         return this.size;
      }

      public String getCode() {
         return this.code;
      }

      public int getGlType() {
         return this.glType;
      }
   }

   // What an element holds: position (ACTIVE), normal (SUBMIT), color (SURVIVOR), texture coordinates (ADDRESS).
   public enum State {
      ACTIVE("Position"),
      SUBMIT("Normal"),
      SURVIVOR("Vertex Color"),
      ADDRESS("UV"),
      PADDING("Padding");

      private final String code;

      State(String code) {
         this.code = code;
      }

      public String getCode() {
         return this.code;
      }
   }
}
