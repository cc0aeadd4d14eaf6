/*
 * Holds one player row of a player-info message: a GameProfile, a latency, a GameMode, an optional
 * display-name Expression, and the PlayerInfoPacket that created it. All five are set once in the
 * constructor and read through getters. toString gets each field label at run time from one of
 * four decryptSite methods. Each of these links a MutableCallSite once through bootstrap and
 * resolveConstant, and that path calls decryptString, which DES-decrypts one entry of the table
 * that the static initializer builds and caches the text. Linkage keeps every looked-up handle or
 * call site, or the LinkageError raised while linking it, in a shared atomic array so later calls
 * reuse it.
 */
package flashy;

import com.google.common.base.Objects;
import com.google.common.base.Objects.ToStringHelper;
import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerInfoEntry {
   /**
    * Seed derived once per class by KeyDeriver. Every key used in this class is keySeed XORed with
    * literal constants, so each call site always gets the same key.
    */
   private static final long keySeed = KeyDeriver.forClass(0x2fbb5a7d772f2408L ^ 0xd51feeb12ac8457dL, 0x208eb0bf6c78bde9L ^ 0x67027725abddecdbL, MethodHandles.lookup().lookupClass()).derive(0x6e33268c7cc63340L ^ 0x6e336163662bfe98L);
   /**
    * The packet whose constructor or read created this entry. Nothing in this class reads it.
    */
   final PlayerInfoPacket owner;
   private final GameProfile profile;
   private final int latency;
   private final GameMode gameMode;
   private final Expression displayName;
   /**
    * Keyed by the calling thread's id. Each value is an Object[3] holding a Cipher, a
    * SecretKeyFactory and an IvParameterSpec, filled on that thread's first decryptString call.
    */
   private static final Map cipherCache = new HashMap(13);
   /**
    * Ciphertexts kept as ISO-8859-1 strings. Slot i of decryptedStrings holds the plain text for
    * slot i here, or null until it is first decrypted.
    */
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;
   /**
    * Private and never assigned in this class, so it stays false and every guarded `throw null` is
    * skipped.
    */
   private static boolean assertionsDisabled;

   /**
    * Stores the values exactly as given, with no null checks. A null displayName is allowed;
    * toString and PlayerInfoPacket.write both branch on it.
    */
   public PlayerInfoEntry(PlayerInfoPacket owner, GameProfile profile, int latency, GameMode gameMode, Expression displayName) {
      this.owner = owner;
      this.profile = profile;
      this.latency = latency;
      this.gameMode = gameMode;
      this.displayName = displayName;
   }

   public GameProfile getProfile() {
      return this.profile;
   }

   public int getLatency() {
      return this.latency;
   }

   public GameMode getGameMode() {
      return this.gameMode;
   }

   public Expression getDisplayName() {
      return this.displayName;
   }

   @Override
   public String toString() {
      // Each decryptSite call below XORs this key with two more literals, so each site's key
      // depends only on keySeed.
      long key = keySeed ^ 0xaa3a89a7e6150efeL ^ 0xaa3ab243617d1738L;
      boolean active = Flags.isActive();
      ToStringHelper helper;
      String displayNameKey;
      try {
         // The latency, gameMode and profile labels come from three separate call sites, each with
         // its own index and key. The first call at a site links and decrypts; later calls get the
         // stored constant.
         helper = Objects.toStringHelper(this).add(decryptSite2(3158, 0x37a85d6e2531802cL ^ 0x2c58cd7ef98c36b0L ^ key), this.latency).add(decryptSite1(22071, 0xf0f0f6132c127111L ^ 0xcd54f90881d91dedL ^ key), this.gameMode).add(decryptSite0(926, 0x9b97c2414bbda243L ^ 0xe4caa75221141b15L ^ key), this.profile);
         // The display-name label is fetched inside the same try, before the name itself is
         // formatted.
         displayNameKey = decryptSite3(3305, 0x1c54989a7dc751beL ^ 0x3044b4d64695679eL ^ key);
      } catch (GameException e) {
         // passThrough returns its argument unchanged, so the original GameException propagates.
         throw passThrough(e);
      }

      Expression component = this.displayName;
      String displayNameText;
      // When Flags reports active and there is no display name, the label is paired with null.
      // Otherwise ExpressionAdapter serializes the name to JSON. While Flags is inactive, toJson
      // is reached even for a null displayName.
      if (active && component == null) {
         if (assertionsDisabled) {
            throw null;
         }

         displayNameText = null;
      } else {
         displayNameText = ExpressionAdapter.toJson(this.displayName);
      }

      return helper.add(displayNameKey, displayNameText).toString();
   }

   /**
    * Runs on the first call through a linked site. arguments holds the boxed int index and long
    * key. After decrypting, the site is retargeted to a constant handle that drops its (int, long)
    * arguments, so later calls return the same String without decrypting again.
    */
   private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   /**
    * Builds a MutableCallSite of the requested type. Its first target is the bootstrapHandle
    * method with lookup, site and name bound in front, and the call's own arguments are gathered
    * into an Object[]. explicitCastArguments boxes the int and long to fit. A failure is wrapped
    * in a RuntimeException that carries the site name and type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/wQ$b" + " : " + name + " : " + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   // Decrypts one table entry with a key taken from the caller's seed; results are cached.
   private static String decryptString(int index, long key) {
      try {
         // The slot mixes the index with the low 15 bits of the key and a constant. It must land
         // inside the table, or the array access throws and rethrow passes that on.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 16110;
         // Decryption runs only while the slot is empty. After that the cached text is returned.
         if (decryptedStrings[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // One cipher set per thread id, so a Cipher's init and doFinal sequence is never
                  // interleaved with another thread's use of that same set.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])cipherCache.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/wQ$b", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // The eight key bytes are the long's bytes from most to least significant. Byte i is
            // (key << 8i) >>> 56, so 0x0102030405060708L gives bytes 1 through 8.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));
            int keyIndex = 1;

            while(keyIndex < 8) {
               keyBytes[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
               ++keyIndex;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // DESKeySpec uses these eight bytes as the DES key. Mode 2 in the init call below is
            // Cipher.DECRYPT_MODE, with the stored zero IV.
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 maps each char 0 to 255 to one byte, so the string carries the raw
            // ciphertext bytes unchanged.
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeUtf8(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         // The Throwable leaves unchanged and unchecked, whatever its type.
         throw rethrow(thrown);
      }
   }

   // Decodes UTF-8 style byte sequences of up to three bytes.
   private static String decodeUtf8(byte[] bytes) {
      // The output is sized to the byte count, an upper bound because each char uses at least one
      // byte. count is the number of chars actually filled.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int value;
         // Bytes below 0xC0 become one char as they are, including a stray 0x80 to 0xBF byte.
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 0xE0) {
            char first = (char)((char)(value & 0x1F) << 6);
            ++index;
            char combined = (char)(first | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char first = (char)((char)(value & 0x0F) << 12);
            ++index;
            char second = (char)(first | (char)(bytes[index] & 0x3F) << 6);
            ++index;
            char combined = (char)(second | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the first count chars are used, since multi-byte forms leave the array partly unused.
      return new String(chars, 0, count);
   }

   private static GameException passThrough(GameException exception) {
      return exception;
   }

   /**
    * The generic cast is erased, so any Throwable, checked or not, is thrown as the same object
    * without a throws clause. The RuntimeException return type only lets callers write `throw
    * rethrow(...)`.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * A memo cell value: either a linked object or the LinkageError raised while producing it,
    * never retried.
    */
   private static final class Linkage {
      /**
       * Six cells. Cell 0 holds the bootstrapHandle result, cell 2 the siteHandle result, and
       * cells 1, 3, 4 and 5 the call sites of decryptSite0, 1, 2 and 3.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(6);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs only into an empty cell. When two threads race, the first stored
       * Linkage wins and both callers get it back.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      /**
       * A cached failure is rethrown on every call instead of linking again.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with (lookup, name, type). The result must be a CallSite whose
       * target type equals arguments[2]. Errors pass unchanged; any other throwable is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap with at least two parameters whose first is a Lookup. Its result
       * is passed through identity for the class in arguments[2], which casts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective failure into the matching LinkageError. IllegalAccessException
       * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
       * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
       * IncompatibleClassChangeError. A LinkageError cause is returned as it is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }

   /**
    * The shape (Lookup, MutableCallSite, String, Object[]) returning Object, the same parameters
    * resolveConstant takes.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Links once into cell 1 through siteHandle and Linkage.site, expecting siteStringType, then
    * calls the current target with an exact (int, long) to String signature. A linking error is
    * cached and rethrown on every later call.
    */
   private static String decryptSite0(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, but uses cell 3.
    */
   private static String decryptSite1(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Looks up a static method of this class with siteBootstrapType and caches the handle, or the
    * converted failure, in cell 2.
    */
   private static MethodHandle siteHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(PlayerInfoEntry.class, "", siteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Looks up a static method of this class with bootstrapType and caches the handle, or the
    * converted failure, in cell 0.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(PlayerInfoEntry.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(0, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The shape (Lookup, String, MethodType) returning CallSite, the same parameters bootstrap
    * takes.
    */
   private static MethodType siteBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) to String: the type every decryptSite target must have, and the type Linkage.site
    * checks.
    */
   private static MethodType siteStringType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same steps as decryptSite0, but uses cell 4.
    */
   private static String decryptSite2(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same steps as decryptSite0, but uses cell 5.
    */
   private static String decryptSite3(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Decrypts the packed string table, which is split over two strings.
   static {
      try {
         // The table key uses the same seed as the call sites but different literals.
         long key = keySeed ^ 0x19727322b7a85aL ^ 0x19321fca672233L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Same byte layout as in decryptString: most significant byte first.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         int keyIndex = 1;

         while(keyIndex < 8) {
            keyBytes[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
            ++keyIndex;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Four slots, the same length as decryptedStrings, so every slot index fits both arrays.
         String[] table = new String[4];
         int count = 0;
         String data = "";
         int length = "".length();
         // The first chunk is 16 chars long. offset starts at -1 because each pass increments it
         // first, skipping the length char in front of the next chunk.
         int chunkLength = 16;
         int offset = -1;
         boolean lastPart = false;

         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            if (assertionsDisabled) {
               throw null;
            }

            String value = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            table[count++] = value;
            // After a chunk, offset moves past it. If data remains, the char there gives the next
            // chunk's length. When the first string runs out, the loop starts over on the second
            // with lastPart set, and it stops when the second also runs out.
            if ((offset += chunkLength) < length) {
               chunkLength = data.charAt(offset);
               if (assertionsDisabled) {
                  throw null;
               }
            } else if (lastPart) {
               break;
            } else {
               data = "";
               length = "".length();
               chunkLength = 16;
               offset = -1;
               lastPart = true;
            }
         }

         // Only after the whole table is filled do the static finals get assigned, so
         // decryptString never sees a partial table.
         encryptedStrings = table;
         decryptedStrings = new String[4];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
}
