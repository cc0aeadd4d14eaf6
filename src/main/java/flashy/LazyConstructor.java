/*
 * Finds a constructor of a lazily loaded class whose parameter types match a given list, caches
 * the outcome and makes a found constructor accessible. When nothing matches, it logs a message
 * built from string fragments stored as DES-encrypted text. Those fragments are decrypted on
 * demand and cached by index. They are reached through method-handle call sites that are linked
 * once and kept in an atomic array. The static initializer fills the encrypted table before any
 * decryption can run.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LazyConstructor {
   // per-thread cipher, key factory and IV used by decryptString
   private static final Map threadState;
   /**
    * Every key in this class is XORed from this derived value, so changing its inputs changes
    * every key below.
    */
   private static final long baseKey = KeySource.of(0x20a02807419f8792L ^ 0x889aa00aa14e103L,
         0x779d106aa1832c9fL ^ 0x231691c54b26f99cL, MethodHandles.lookup().lookupClass())
         .derive(0x82d98b65aa11c1e8L ^ 0x82d92d046ae1b40aL);
   /**
    * Holds one entry per chunk read in the static block, and decryptedStrings caches the plaintext
    * under the same index.
    */
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;

   private LazyClassRef source = null;
   private Class[] paramTypes = null;
   /**
    * Set as soon as a lookup starts, so a missing class or an unmatched constructor is cached as
    * null and not retried until reset.
    */
   private boolean resolved = false;
   private Constructor constructor = null;

   static {
      try {
         threadState = new HashMap<>(13);
         long key = baseKey ^ (0xe177697891d1ef9dL ^ 0xe177577815e90bf5L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key bytes are taken from the derived key, most significant byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         int i = 1;
         while (i < 8) {
            // Takes byte i from bits 63-8i down to 56-8i. For i = 1, shifting left by 8 and then
            // unsigned right by 56 leaves the second-highest byte.
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            i++;
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         String[] parts = new String[2];
         int count = 0;
         String encoded = "";
         int length = encoded.length();
         // The first chunk is always 32 chars long.
         int chunkLength = 32;
         int offset = -1;
         // every chunk after the first is preceded by a char holding its length
         while (true) {
            // Skips the length char that comes before every chunk after the first; on the first
            // pass it moves offset from -1 to 0.
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char to exactly one byte, so the cipher sees the stored bytes
            // unchanged.
            String plain = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // Only two slots exist, so the layout can hold at most two chunks.
            parts[count++] = plain;
            if ((offset += chunkLength) >= length) {
               break;
            }
            // For example, after the first chunk offset is 32, so the char at 32 gives the next
            // length n, and the next pass reads the range 33 to 33+n.
            chunkLength = encoded.charAt(offset);
         }
         encryptedStrings = parts;
         decryptedStrings = new String[2];
      } catch (Throwable thrown) {
         // Any failure here, checked or not, escapes class initialization unwrapped by the catch,
         // so the class cannot be used.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Forces the next getConstructor or isResolvable call to repeat the lookup.
    */
   public void reset() {
      this.resolved = false;
      this.constructor = null;
   }

   /**
    * Resolves at most once per reset. A null class returns null without logging. A class with no
    * matching constructor logs its name and the described parameter types between two decrypted
    * fragments.
    */
   public Constructor getConstructor() {
      // Per-call key mixed into the arguments of both message lookups.
      long key = baseKey ^ (0x79a32c2c3afb28e3L ^ 0x79a37ae514ce3729L);
      if (!this.resolved) {
         this.resolved = true;
         Class type = this.source.loadClass();
         if (type == null) {
            return null;
         }

         this.constructor = findConstructor(type, this.paramTypes);
         if (this.constructor == null) {
            GameContext.log(messagePrefix(881561 ^ 869146, 0xfe8c6bfa88cc450bL ^ 0xf24097df6a2bff1aL ^ key)
                  + type.getName()
                  + messageInfix(-1683538015 ^ -1683525429, 0xca1ea7ba0ad227f4L ^ 0xa4d55865e7e1e20dL ^ key)
                  + GameContext.describeTypes(this.paramTypes));
         }

         if (this.constructor != null && !this.constructor.isAccessible()) {
            this.constructor.setAccessible(true);
         }
      }

      return this.constructor;
   }

   /**
    * Resolves eagerly, so a null source fails here with a NullPointerException from loadClass.
    */
   public LazyConstructor(LazyClassRef source, Class[] paramTypes) {
      this.source = source;
      this.paramTypes = paramTypes;
      this.getConstructor();
   }

   /**
    * When the flag is set or no lookup has happened yet, goes through getConstructor, which looks
    * up only if not yet resolved; otherwise reads the cached field.
    */
   public boolean isResolvable() {
      if (Flags.forceResolve() || !this.resolved) {
         return this.getConstructor() != null;
      } else {
         return this.constructor != null;
      }
   }

   /**
    * Target for a call site of type (int, long) String. It decrypts once, then swaps in a constant
    * handle that ignores both arguments, so later calls return the cached value without
    * decrypting. Its signature matches constantBootstrapType.
    */
   private static Object bindStringConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // later calls return the decrypted value directly
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   /**
    * asCollector packs the call's arguments into an Object[]. insertArguments then binds lookup,
    * site and name in front of them, and explicitCastArguments adapts the Object result to the
    * site's type. For (int, long) String, the handle gathers two arguments.
    */
   private static CallSite bindCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/FY").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }
      return site;
   }

   /**
    * Returns the first constructor, in getDeclaredConstructors order, that
    * HookRegistry.matchesParameters accepts. It returns null when the class declares none or none
    * match.
    */
   private static Constructor findConstructor(Class type, Class[] expectedParams) {
      Constructor[] declaredConstructors = type.getDeclaredConstructors();
      int i = 0;
      while (true) {
         if (i >= declaredConstructors.length) {
            return null;
         }
         Constructor candidate = declaredConstructors[i];
         Class[] parameterTypes = candidate.getParameterTypes();
         if (HookRegistry.matchesParameters(expectedParams, parameterTypes)) {
            return candidate;
         }
         i++;
      }
   }

   /**
    * Bytes below 0xC0 become one char each. Bytes 0xC0 to 0xDF start a two-byte char made of 5+6
    * bits. Higher lead bytes start a three-byte char of 4+6+6 bits, but only when two more bytes
    * remain; otherwise that byte is dropped. For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Each char uses at least one byte, so the byte count bounds the char count.
      char[] chars = new char[length];
      int pos = 0;
      while (pos < length) {
         int first = 255 & bytes[pos];
         if (first < 192) {
            chars[count++] = (char) first;
         } else if (first < 224) {
            char high = (char) ((first & 31) << 6);
            pos++;
            chars[count++] = (char) (high | (bytes[pos] & 63));
         } else if (pos < length - 2) {
            char high = (char) ((first & 15) << 12);
            pos++;
            char middle = (char) (high | (bytes[pos] & 63) << 6);
            pos++;
            chars[count++] = (char) (middle | (bytes[pos] & 63));
         }
         pos++;
      }
      return new String(chars, 0, count);
   }

   /**
    * Each index is decrypted once and then served from decryptedStrings. Threads racing on the
    * same index may each decrypt it.
    */
   private static String decryptString(int id, long key) {
      try {
         // The table index mixes id with the low 15 bits of key and a fixed constant, so id and
         // key must be passed as a pair.
         int index = id ^ (int) (key & 0x7FFFL) ^ 0x446A;
         if (decryptedStrings[index] == null) {
            Object[] state;
            try {
               Long threadId = Thread.currentThread().getId();
               // Each thread gets its own cipher, key factory and IV, created on first use and
               // stored under its thread id, because one Cipher holds init state between init and
               // doFinal.
               state = (Object[]) threadState.get(threadId);
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadState.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/FY", e);
            }
            // Builds the DES key from all 64 bits of the key argument, most significant byte
            // first, as the static block does.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
               i++;
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
            ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher) state[0]).doFinal(encrypted));
         }
         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * T is inferred as RuntimeException at each call, so checked exceptions can be thrown
    * undeclared. The return type lets callers write throw sneakyThrow(...) so the compiler sees
    * the path end; the method never returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links the cell 0 call site once, with name "" and type (int, long) String. A LinkageError
    * raised during linking is stored, so each later call rethrows it instead of relinking.
    */
   private static String messageInfix(int id, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the int and long arguments and the String cast to match
         // stringSiteType exactly, or it throws WrongMethodTypeException.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 memoizes the handle. A reflective failure is turned into a LinkageError by failure and
    * cached like any other error.
    */
   private static MethodHandle callSiteBootstrap() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(LazyConstructor.class, "", callSiteBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType callSiteBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as messageInfix but uses cell 2, so it has its own call site and its own constant once
    * bound.
    */
   private static String messagePrefix(int id, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 3 holds the handle behind each string call site's first target.
    */
   private static MethodHandle constantBootstrap() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, MethodHandles.lookup().findStatic(LazyConstructor.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(3, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError that linking raised; cells has slots 0 to 3.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // Stores only into an empty slot, so when threads race the first result wins and every
         // caller gets that same one.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Accepts only a CallSite whose target type equals the requested type in arguments[2].
       * Errors pass through unchanged, and any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Rejects bootstraps with fewer than two parameters or without a Lookup first. The identity
       * handle of arguments[2] then casts the result to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         // Defaults to IncompatibleClassChangeError, then replaces it with the error matching the
         // exception type. The cause becomes the original cause, or the exception itself when it
         // has none.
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
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Uses the same inferred-type rethrow as sneakyThrow.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
