/*
 * Builds a text summary by joining the values of three JVM system properties with two fixed
 * strings, where every string the class uses is kept encrypted and resolved at run time. Class
 * loading derives classKey, decrypts a packed table into encryptedStrings, and resolves
 * initialString through stringSite0. Each stringSite method links a MutableCallSite once, in its
 * own slot of Linkage.cells. The first invocation of that site runs bootstrapConstant, which
 * decrypts the entry through decrypt and rebinds the site to return that constant, so later calls
 * skip the cipher. decrypt shares the per-thread cipherCache and memoises its results in
 * decodedStrings.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances carry the report they were built for; call returns the summary string and relies on
 * the static tables set up by class loading.
 */
class EnvironmentSummary implements Callable {
   // Per-thread cipher, key factory and IV used by decrypt
   private static final Map cipherCache;
   /**
    * Computed once at class load; every key passed to decrypt is classKey XOR a per-method
    * constant, so changing this value alters which table entry and which DES key each call
    * resolves.
    */
   private static final long classKey = KeyDerivation.create(0x3d5e73d34f6950e3L ^ 0x4485131f8ec994e7L,
         0x6b0676f4ff0d1069L ^ 0x7796c1979491e203L, MethodHandles.lookup().lookupClass())
         .derive(0x6cbacd1a4a88c0d5L ^ 0x6cba1a1ec0ce44efL);
   final ErrorReport report;
   /**
    * Resolved at the end of the static initializer through stringSite0, after both string tables
    * are in place.
    */
   private static final String initialString;
   /**
    * Memo of decrypted values, indexed the same way as encryptedStrings; a null slot means that
    * entry has not been decrypted yet.
    */
   private static final String[] decodedStrings;
   /**
    * Output of the first decryption pass; each entry is still ciphertext for decrypt, which reads
    * it back as ISO-8859-1 bytes.
    */
   private static final String[] encryptedStrings;
   /**
    * Never assigned in this class, so it stays false and every throw null guarded by it is
    * skipped; the do-while in the initializer repeats while it is false and leaves only through
    * break or continue.
    */
   private static boolean opaqueFlag;

   // Decrypts the string table with a DES key derived from the class key
   static {
      try {
         // Initial capacity for the per-thread cache; the HashMap grows past it if more threads
         // decrypt.
         cipherCache = new HashMap<>((int) ((long) 516000305 ^ 516000316));
         // Key for the table pass only; decrypt receives its own keys from the call sites.
         long key = classKey ^ (0x4c52fba89c600e89L ^ 0x4c52858355a4b3c3L);
         Cipher stringCipher;
         Cipher cipher = stringCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 21962682 ^ 21962680);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key material: the first byte comes from a right shift of the long key, and each
         // later byte from shifting the key left by a multiple of its index and then right, so
         // every position takes its own byte-wide slice of the long.
         byte[] keyBytes = new byte[(int) ((long) -646085880 ^ -646085888)];
         keyBytes[(int) ((long) -795452178 ^ -795452178)] = (byte) (int) (key >>> (int) ((long) -557719777 ^ -557719769));
         int index = (int) ((long) -758871553 ^ -758871554);
         while (index < (int) ((long) -990112213 ^ -990112221)) {
            keyBytes[index] = (byte) (int) (key << index * (int) ((long) 714176863 ^ 714176855)
                  >>> (int) ((long) -887464355 ^ -887464347));
            index++;
            if (opaqueFlag) {
               throw null;
            }
         }
         // Mode, key and IV are set once; the same cipher then decrypts every segment with
         // doFinal, which resets it for the next one.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) 459897573 ^ 459897581)]));
         // Holds the first-pass results in reading order; count is the next free slot.
         String[] strings = new String[(int) ((long) -2124995135 ^ -2124995129)];
         int count = (int) ((long) -1705497300 ^ -1705497300);
         String data = "";
         int dataLength = "".length();
         int chunkLength = (int) ((long) -240436987 ^ -240436963);
         int offset = (int) ((long) 1943698949 ^ -1943698950);
         // Walks length-prefixed segments: the char before each segment gives its length, offset
         // is pre-incremented past that char, and after decrypting, offset jumps by chunkLength to
         // the next length char.
         chunks: while (true) {
            offset++;
            // Chars are turned back into bytes one per char with ISO-8859-1, so every char must be
            // below 256 for the ciphertext to round-trip.
            String chunk = data.substring(offset, offset + chunkLength);
            // Starts non-zero so segments of the first packed string go through default; pass
            // becomes zero only after the switch to the second string.
            int pass = (int) ((long) -47163691 ^ 47163690);
            if (opaqueFlag) {
               throw null;
            }
            do {
               String decoded = decodeBytes(stringCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // Both branches store the segment and move on while data remains; they differ only
               // in what happens when a string runs out.
               switch (pass) {
                  case 0:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (opaqueFlag) {
                           throw null;
                        }
                        break;
                     }
                     // Reached when the second string is exhausted: publish the table, allocate
                     // the memo, then resolve initialString, which needs both arrays set.
                     encryptedStrings = strings;
                     decodedStrings = new String[(int) ((long) -1981847355 ^ -1981847357)];
                     initialString = stringSite0((int) ((long) 1986160418 ^ 1986139941),
                           0xbd5660fa29827e39L ^ 0xe35531709a3a2235L ^ key);
                     if (opaqueFlag) {
                        throw null;
                     }
                     break chunks;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (opaqueFlag) {
                           throw null;
                        }
                        continue chunks;
                     }
                     // The first string is exhausted, so load the second, reset its length, chunk
                     // size and offset, and leave the switch to read its first segment with pass
                     // zero.
                     data = "";
                     dataLength = "".length();
                     chunkLength = (int) ((long) 179883440 ^ 179883424);
                     offset = (int) ((long) 1748822364 ^ -1748822365);
                     break;
               }
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               pass = (int) ((long) 1808462564 ^ 1808462564);
            } while (!opaqueFlag);
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, is rethrown as it is; the JVM wraps exceptions in
         // ExceptionInInitializerError and later uses of the class fail.
         throw rethrow(thrown);
      }
   }

   EnvironmentSummary(ErrorReport report) {
      this.report = report;
   }

   // Decrypts and caches the string with the given id
   private static String decrypt(int id, long key) {
      try {
         // The table index mixes the id with low bits of the key and a constant, so each call site
         // must pass its matching id and key pair to reach its entry.
         int index = id ^ (int) (key & (0xb59264b6913a56d4L ^ 0xb59264b6913a292bL)) ^ (int) ((long) 853428394 ^ 853437448);
         // Memo check: once an entry is decrypted, later calls return it without touching the
         // cipher.
         if (decodedStrings[index] == null) {
            Object[] cipherState;
            cached: {
               try {
                  // Cipher objects are not meant to be shared between threads, so each thread id
                  // gets its own cipher, key factory and IV, created on its first miss and reused
                  // after.
                  Long threadId = Thread.currentThread().getId();
                  cipherState = (Object[]) cipherCache.get(threadId);
                  if (cipherState != null) {
                     break cached;
                  }
                  cipherState = new Object[(int) ((long) -392890672 ^ -392890669)];
                  cipherState[(int) ((long) 1470122614 ^ 1470122614)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int) ((long) -1942509589 ^ -1942509590)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int) ((long) -918581323 ^ -918581321)] = new IvParameterSpec(new byte[(int) ((long) -2146868480
                        ^ -2146868472)]);
                  cipherCache.put(threadId, cipherState);
               } catch (Exception e) {
                  // Creation failures become unchecked here; the outer catch passes them on
                  // unchanged.
                  throw new RuntimeException("flashy/oe$2", e);
               }
               if (opaqueFlag) {
                  throw null;
               }
            }
            // Same byte layout as in the static initializer, but built from this call's key, so
            // each entry can use a different DES key.
            byte[] keyBytes = new byte[(int) ((long) -1328424001 ^ -1328424009)];
            keyBytes[(int) ((long) 1850744853 ^ 1850744853)] = (byte) (int) (key >>> (int) ((long) 237883527 ^ 237883583));
            int position = (int) ((long) 1113135114 ^ 1113135115);
            while (position < (int) ((long) 828214895 ^ 828214887)) {
               keyBytes[position] = (byte) (int) (key << position * (int) ((long) 1610289925 ^ 1610289933)
                     >>> (int) ((long) 231558795 ^ 231558835));
               position++;
               if (opaqueFlag) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) 1511103909 ^ 1511103908)]).generateSecret(spec);
            ((Cipher) cipherState[(int) ((long) 1793841439 ^ 1793841439)])
                  .init((int) ((long) 1218975039 ^ 1218975037), secretKey,
                  (IvParameterSpec) cipherState[(int) ((long) 1336964757 ^ 1336964759)]);
            // Decrypts the stored ciphertext and decodes it with decodeBytes before memoising.
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeBytes(((Cipher) cipherState[(int) ((long) 1752372941 ^ 1752372941)]).doFinal(bytes));
         }
         return decodedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
      // The site starts with the type the caller asked for, (int, long) returning String, and is
      // rebound later by bootstrapConstant.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's arguments into one Object[], and insertArguments prefixes
         // lookup, site and name, so the first invocation calls bootstrapConstant with all four;
         // explicitCastArguments then adapts the Object result back to the site's String type.
         MethodHandle handle = bootstrapConstantHandle()
            .asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(
               MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         // The message includes the site name and type so failing sites can be told apart.
         throw new RuntimeException("flashy/oe$2" + " : " + name + " : " + type.toString(), e);
      }

      if (opaqueFlag) {
         throw null;
      }
      return site;
   }

   // Resolves the string once and rebinds the call site to a constant
   private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the id and key boxed by asCollector, in call order.
      String value = decrypt((Integer)args[0], (Long)args[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // After this rebinding, the site ignores its int and long arguments and returns value
      // directly, so decrypt runs once per site; this first call still returns value itself.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   @Override
   public String call() {
      // One local key serves all five strings; each call site XORs it with its own constant, so
      // the same key yields different entries.
      long key = classKey ^ (0x95ceeac007589bb9L ^ 0x95cec8ef6dd3d7c1L);
      // Three results are used as names for System.getProperty and two are appended as they are;
      // an unset property concatenates as the text null.
      return System.getProperty(stringSite7((int) ((long) 371348649 ^ 371343889),
               0xfe030dcd2f07d81fL ^ 0xac8d3295304f1398L ^ key))
         + stringSite4((int) ((long) -1488362126 ^ -1488364920), 0xcde7d872a36f4b0eL ^ 0xa5f981c7ade829c9L ^ key)
         + System.getProperty(stringSite3((int) ((long) 660568551 ^ 660555590),
               0xb4583d16cc67180eL ^ 0xcc77a92e2e1c7b97L ^ key))
         + stringSite2((int) ((long) -1720509503 ^ -1720513413), 0x5603d7332b4fe8faL ^ 0x62168d4724f3a27eL ^ key)
         + System.getProperty(stringSite1((int) ((long) 1358238442 ^ 1358257878),
               0x435a1597e183cd21L ^ 0x3a2dddf848a8dc21L ^ key));
   }

   // Decodes modified UTF-8 bytes into a string
   private static String decodeBytes(byte[] bytes) {
      // count is the number of chars written; it can end below bytes.length because a multi-byte
      // sequence yields one char, and the String is cut to count at the end.
      int count = (int) ((long) -2012585934 ^ -2012585934);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) 124481195 ^ 124481195);
      while (index < length) {
         int value;
         // Masking turns the signed byte into 0 to 255 before comparing it with the range bounds.
         if ((value = (int) ((long) -1417924814 ^ -1417924659) & bytes[index]) < (int) ((long) -850979923 ^ -850979987)) {
            chars[count++] = (char) value;
            if (opaqueFlag) {
               throw null;
            }
         } else if (value < (int) ((long) -314147429 ^ -314147461)) {
            char high = (char) ((char) (value & (int) ((long) -375483556 ^ -375483581))
                  << (int) ((long) 782211925 ^ 782211923));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1645289536 ^ -1645289473)));
            chars[count++] = combined;
            if (opaqueFlag) {
               throw null;
            }
         } else if (index < length - (int) ((long) -15403153 ^ -15403155)) {
            char high = (char) ((char) (value & (int) ((long) 339070229 ^ 339070234))
                  << (int) ((long) 1583998855 ^ 1583998859));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) 821071985 ^ 821071950))
                  << (int) ((long) 1174150244 ^ 1174150242));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -268011603 ^ -268011630)));
            chars[count++] = combined;
         }
         index++;
         if (opaqueFlag) {
            throw null;
         }
      }
      // Truncates to the chars actually produced.
      return new String(chars, (int) ((long) 2094552649 ^ 2094552649), count);
   }

   /**
    * Throws any Throwable without declaring it: T is inferred as an unchecked type at call sites,
    * so throw rethrow(x) compiles while rethrow itself always throws before returning.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String stringSite0(int id, long key) {
      // Cell 0 holds this site's link; the first caller builds it, and keep makes racing callers
      // share one result.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               0, flashy.EnvironmentSummary.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
            );
         } catch (LinkageError error) {
            // A linkage failure is stored, so every later call rethrows the same error instead of
            // retrying.
            linked = flashy.EnvironmentSummary.Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) String shape, hence the String cast and the
         // primitive arguments.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         // Failures from the target propagate unchanged, checked and unchecked alike.
         throw flashy.EnvironmentSummary.Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the bootstrap handle shared by all six string sites.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               1, MethodHandles.lookup().findStatic(EnvironmentSummary.class, "", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into a LinkageError by failure so they can be
            // cached and rethrown like link errors.
            linked = flashy.EnvironmentSummary.Linkage.keep(1, null, flashy.EnvironmentSummary.Linkage.failure(error));
         } catch (LinkageError error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the shape of bootstrap: lookup, name and requested type in, CallSite out.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The shape every string site uses, and the type Linkage.site checks the built site against.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static MethodHandle bootstrapConstantHandle() {
      // Cell 2 caches the handle that bootstrap wraps as each site's first target.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               2, MethodHandles.lookup().findStatic(EnvironmentSummary.class, "", bootstrapConstantType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(2, null, flashy.EnvironmentSummary.Linkage.failure(error));
         } catch (LinkageError error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrapConstant, whose Object[] receives the collected call arguments.
    */
   private static MethodType bootstrapConstantType() {
      Class<?>[] parameters = {Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String stringSite1(int id, long key) {
      // Same pattern as stringSite0 using cell 3; each stringSite owns one cell, so sites link
      // independently.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               3, flashy.EnvironmentSummary.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
            );
         } catch (LinkageError error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw flashy.EnvironmentSummary.Linkage.pass(thrown);
      }
   }

   private static String stringSite2(int id, long key) {
      // Cell 4; same linking and invocation as the other sites.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               4, flashy.EnvironmentSummary.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
            );
         } catch (LinkageError error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw flashy.EnvironmentSummary.Linkage.pass(thrown);
      }
   }

   private static String stringSite3(int id, long key) {
      // Cell 5; same linking and invocation as the other sites.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               5, flashy.EnvironmentSummary.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
            );
         } catch (LinkageError error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw flashy.EnvironmentSummary.Linkage.pass(thrown);
      }
   }

   private static String stringSite4(int id, long key) {
      // Cell 6; same linking and invocation as the other sites.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               6, flashy.EnvironmentSummary.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
            );
         } catch (LinkageError error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw flashy.EnvironmentSummary.Linkage.pass(thrown);
      }
   }

   private static String stringSite7(int id, long key) {
      // Cell 7, the last slot of the eight-element cells array.
      flashy.EnvironmentSummary.Linkage linked = flashy.EnvironmentSummary.Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = flashy.EnvironmentSummary.Linkage.keep(
               7, flashy.EnvironmentSummary.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null
            );
         } catch (LinkageError error) {
            linked = flashy.EnvironmentSummary.Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw flashy.EnvironmentSummary.Linkage.pass(thrown);
      }
   }

   // Lazily linked call-site cells; a failed link is kept and rethrown on each use
   private static final class Linkage {
      /**
       * Indexed by cell number 0 to 7; a null slot means not yet linked, and a slot is never
       * replaced once set.
       */
      static final AtomicReferenceArray<flashy.EnvironmentSummary.Linkage> cells = new AtomicReferenceArray<>(8);
      /**
       * When error is set, get throws it and ignores value; otherwise value is returned.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static flashy.EnvironmentSummary.Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs only into an empty slot, so the first writer wins and everyone
         // gets the slot's current content back.
         cells.compareAndSet(cell, null, new flashy.EnvironmentSummary.Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // Checks that the bootstrap result is a CallSite whose target type equals
            // arguments[2], the requested MethodType, so a mismatch fails at linking rather than
            // at a later invokeExact.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass as they are; any other Throwable is wrapped in BootstrapMethodError, the
            // way the JVM reports a failing bootstrap.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap taking at least two parameters with Lookup first; the result is
            // passed through identity for the class in arguments[2], which converts it to that
            // type.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is reused as it is; otherwise the exception type picks
         // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         // IncompatibleClassChangeError as the default.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * The same unchecked rethrow as rethrow, kept inside Linkage for the site methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
