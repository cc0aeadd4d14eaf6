/*
 * Implements a chat command that toggles a name in the shared NameList and reports the outcome
 * through Chat2, with every message text stored as DES ciphertext and decrypted only when first
 * needed. The static initializer unpacks the ciphertext table. Each stringSiteN helper links a
 * MutableCallSite once through CallSiteCache, and that site runs bootstrapString, which calls
 * decryptString and decodeBytes. bootstrapString then retargets the site to a constant, so each
 * text is decrypted once per site. Seeds for the DES keys come from the class-wide key XORed with
 * per-use constants, so the static initializer must finish before any string is requested.
 */
package flashy;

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

/**
 * Passes two decrypted texts to Command: one as the first argument and one as the only element of
 * the array.
 */
public class CipherCommand extends Command {
   /**
    * Ciphertext table filled once by the static initializer and indexed by the slot that
    * decryptString computes; each entry is a String whose chars are raw bytes.
    */
   private static final String[] encryptedStrings;
   /**
    * Maps a thread id to an array of {Cipher, SecretKeyFactory, IvParameterSpec}, so each thread
    * reinitialises its own Cipher instead of sharing one stateful instance.
    */
   private static final Map threadCiphers;
   /**
    * Cache parallel to encryptedStrings; a slot stays null until decryptString first decrypts it.
    */
   private static final String[] decryptedStrings;
   public static boolean assertionsDisabled;
   /**
    * Base value computed once from KeyProvider at class load; each use XORs it with its own
    * constant to get the seed for one method or string.
    */
   private static final long key = KeyProvider.forClass(0xafc102ce6161e050L ^ 0xbb238157c9674958L,
      0x1476a510a1912409L ^ 0x5370a6a076105a8fL, MethodHandles.lookup().lookupClass())
      .derive(0xc38b134f343b0cfdL ^ 0xc38b3a485610ed76L);

   /**
    * The arguments array holds the call's (int, long) pair, boxed by the site's adapter. The first
    * call decrypts the text and returns it, and also swaps the site's target, so later calls never
    * reach this method.
    */
   private static Object bootstrapString(
      MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments
   ) {
      int index = ((Integer)arguments[0]).intValue();
      long seed = ((Long)arguments[1]).longValue();
      String value = decryptString(index, seed);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // Dropping an int and a long at position 0 gives the constant handle the site's (int,
      // long)String type; setTarget rejects a handle of any other type.
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
      return value;
   }

   public CipherCommand() {
      super(
         stringSite0(286383297 ^ 286386322,
            0x1cf975d39e40ea06L ^ 0x3e0f1456323a98acL ^ (key ^ (0x5b5ec583c1a7f647L ^ 0x5b5ef1a7bf852413L))),
         new String[]{stringSite1(-1591609763 ^ -1591607396,
            0x5b32a68728b7dd05L ^ 0x58a3cf1cd9cd923bL ^ (key ^ (0x5b5ec583c1a7f647L ^ 0x5b5ef1a7bf852413L)))}
      );
   }

   /**
    * The site starts out pointing at bootstrapString, with lookup, site and name already bound and
    * the remaining call arguments collected into an Object[]; explicitCastArguments then fits that
    * Object-returning handle to the site's exact type.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // Collects type.parameterCount() trailing arguments (two for the (int, long) sites) into
         // the Object[] that bootstrapString reads as arguments[0] and arguments[1].
         MethodHandle handle = stringBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         // Puts the site name and type into the message so a failed link shows which site it was.
         throw new RuntimeException("flashy/GB : " + name + " : " + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   // Decrypts the packed string table into encryptedStrings.
   static {
      try {
         threadCiphers = new HashMap<>(13);
         // The DES key for the table is this seed's eight bytes, most significant byte first.
         long seed = key ^ (0x735fcaaebf99cb3cL ^ 0x735f97845cf6839cL);
         Cipher cipher;
         Cipher initCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));
         int keyIndex = 1;
         while (keyIndex < 8) {
            // Shifting left by 8*i and then right by 56 isolates byte i from the top; seed
            // 0x0102030405060708 yields key bytes 01, 02, ... 08.
            keyBytes[keyIndex] = (byte)((int)(seed << keyIndex * 8 >>> 56));
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         initCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Up to eight records across both passes; count is shared, so the second pass appends
         // after the first.
         String[] strings = new String[8];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunkLength = 56;
         // Starting at -1 lets the increment at the loop top land on 0, so the first record has
         // the fixed length 56 and no length prefix.
         int offset = -1;

         // Two passes: pass -1 (the default branch) walks the first block, then resets data,
         // length 16 and offset for a second block and sets pass 0; finishing pass 0 publishes the
         // table.
         chunks:
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int pass = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               // ISO-8859-1 maps each char 0–255 to exactly one byte, so ciphertext stored in a
               // String returns to its original bytes before doFinal.
               String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     strings[count++] = decoded;
                     // After a record, offset sits on the char that gives the next record's
                     // length; the offset++ at the loop top then steps past that char.
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // Both fields are assigned only once every record is decrypted, which also
                     // satisfies Java's rule that final statics get a value on every normal path.
                     encryptedStrings = strings;
                     decryptedStrings = new String[8];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break chunks;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue chunks;
                     }
                     data = "";
                     length = "".length();
                     chunkLength = 16;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               pass = 0;
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         // Converts any failure into an unchecked throw, so a bad table aborts class
         // initialisation.
         throw rethrow(thrown);
      }
   }

   /**
    * The slot is index XOR the low 15 bits of seed XOR a constant, so a call site's (index, seed)
    * pair must match the table layout. The text is decrypted with a key built from the same seed
    * and cached in decryptedStrings.
    */
   private static String decryptString(int index, long seed) {
      try {
         int slot = index ^ (int)(seed & 0x7FFFL) ^ (-434084889 ^ -434088029);
         if (decryptedStrings[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // Keys the cipher set by thread id, so each thread builds its Cipher, key
                  // factory and IV only once.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/GB", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));
            int keyIndex = 1;
            while (keyIndex < 8) {
               // Same big-endian byte split as the static initializer, but from this call's seed,
               // so each string can use its own DES key.
               keyBytes[keyIndex] = (byte)((int)(seed << keyIndex * 8 >>> 56));
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeBytes(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns its argument unchanged.
    */
   private static Exception asException(Exception exception) {
      return exception;
   }

   /**
    * The unchecked cast to T lets a checked Throwable escape without a throws clause. The
    * RuntimeException return type lets callers write throw rethrow(t) to satisfy flow analysis,
    * but the method never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Decodes modified-UTF-8-style bytes into chars. A lead byte below 0xC0 is one char. 0xC0–0xDF
    * takes its low 5 bits and 6 bits of the next byte, so 0xC3 0xA9 gives 233 ('é'). 0xE0 and
    * above takes 4+6+6 bits, so 0xE2 0x82 0xAC gives 0x20AC ('€').
    */
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length;
      // Each char uses at least one byte, so an array of bytes.length chars always has room; count
      // gives the used prefix.
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }
         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * args[1] is the name and args[2] an optional extra text. With fewer than two elements, args[1]
    * throws ArrayIndexOutOfBoundsException and the catch sends the fallback message.
    */
   @Override
   public void apply(String[] args) {
      // Every string fetched in this method XORs its own constant with this one seed.
      long seed = key ^ (0x9e8e2dc76b8f271bL ^ 0x9e8e741a20d2e51fL);
      boolean active = Flags.enabled();

      try {
         // Membership is checked before any change, so one call adds or removes the name but never
         // both.
         boolean listed = NameList.contains(args[1]);
         // When Flags.enabled() is false, the list is left untouched and only the message at the
         // end is sent.
         if (active) {
            if (!listed) {
               if (assertionsDisabled) {
                  throw null;
               }
               int length = args.length;
               if (assertionsDisabled) {
                  throw null;
               }
               // With a third argument, the confirmation also includes args[2] followed by a
               // period.
               if (length >= 3) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  NameList.names.add(args[1]);
                  Chat2.send(new StringBuilder(stringSite3(-986925501 ^ -986938750,
                     0xe58f8fa69333d878L ^ 0x9550a1f3dffdba14L ^ seed))
                     .append(args[1])
                     .append(stringSite2(234454730 ^ 234450650, 0x960ce723904990e0L ^ 0x868e8e2f2810d65aL ^ seed))
                     .append(args[2]).append(".").toString());
                  return;
               }
               NameList.names.add(args[1]);
               if (assertionsDisabled) {
                  throw null;
               }
               Chat2.send(new StringBuilder(stringSite5(468288686 ^ 468300473,
                  0x49c843e4b9951638L ^ 0x6286da2fcaa2f681L ^ seed))
                  .append(args[1])
                  .append(stringSite4(369770436 ^ 369780240, 0x659e56c93c1d075eL ^ 0x6fdf4b076918822L ^ seed))
                  .toString());
               return;
            }
            // A name already listed is removed and then reported with the same message used when
            // the flags are off.
            NameList.names.remove(args[1]);
            if (assertionsDisabled) {
               throw null;
            }
         }
         Chat2.send(new StringBuilder(stringSite7(-755832570 ^ -755835119,
            0x4ab89155ab6c7d38L ^ 0x61f6089ed85b9d81L ^ seed))
            .append(args[1])
            .append(stringSite6(1000096810 ^ 1000091925, 0x251e607139b5827aL ^ 0x342176cb02b121e9L ^ seed))
            .toString());
      } catch (Exception e) {
         Chat2.send(stringSite8(2045893077 ^ 2045891952, 0x7ce649f720cd37daL ^ 0x7daf828832b3edd4L ^ seed));
         return;
      }

      if (assertionsDisabled) {
         throw null;
      }
   }

   /**
    * Uses cell 7. The first call links a site through the bootstrap handle and stores either the
    * site or the LinkageError; later calls reuse the stored result. invokeExact needs the exact
    * (int, long)String shape, hence the String cast.
    */
   private static String stringSite5(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(7);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 5.
    */
   private static String stringSite3(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(5);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 9.
    */
   private static String stringSite7(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(9);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(9, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(9, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 8.
    */
   private static String stringSite6(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(8);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Caches the call-site bootstrap handle in cell 1. A reflective failure is turned into a
    * LinkageError and stored, so every later call rethrows it through get.
    */
   private static MethodHandle callSiteBootstrap() {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CipherCommand.class, "", callSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Must equal bootstrapString's signature, or findStatic fails with NoSuchMethodException.
    */
   private static MethodType stringBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Caches the string bootstrap handle in cell 3, with the same failure handling as
    * callSiteBootstrap.
    */
   private static MethodHandle stringBootstrap() {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, MethodHandles.lookup().findStatic(CipherCommand.class, "", stringBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(3, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The (int, long)String type shared by every string site; CallSiteCache.site checks each linked
    * target against it.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Must equal bootstrapCallSite's signature.
    */
   private static MethodType callSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Same linking pattern, using cell 0.
    */
   private static String stringSite0(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(0);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 2.
    */
   private static String stringSite1(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(2);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 4.
    */
   private static String stringSite2(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(4);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 6.
    */
   private static String stringSite4(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(6);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 10; used only by apply's catch path.
    */
   private static String stringSite8(int index, long seed) {
      CallSiteCache linked = (CallSiteCache)CallSiteCache.cells.get(10);
      CallSite site;
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(10, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(10, null, error);
         }
      }

      try {
         site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Immutable holder for either a linked value or the LinkageError from linking it, kept in a
    * fixed cell so each link is attempted at most once per successful store.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray cells;
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first holder stored wins. A thread that loses the race
       * returns the winner's holder, so all callers of one cell see the same result.
       */
      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         CallSiteCache created = new CallSiteCache(value, error);
         if (!cells.compareAndSet(cell, null, created)) {
            created = (CallSiteCache)cells.get(cell);
         }

         return created;
      }

      /**
       * Rethrows the stored error on every call, so a link that failed once fails the same way
       * afterwards.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type), requires a CallSite whose target type
       * equals arguments[2], passes Errors through and wraps any other throwable in
       * BootstrapMethodError, as the JVM does for invokedynamic linkage.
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object made = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class)arguments[2]).invoke(made);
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
       * Returns the cause when it is already a LinkageError. Otherwise it picks
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, defaulting to
       * IncompatibleClassChangeError, and chains the cause, or the exception itself if it has
       * none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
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
      }

      /**
       * Same unchecked-throw technique as rethrow, used to pass anything from invokeExact to
       * callers unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      static {
         // Eleven cells, indices 0–10: nine string sites plus the two bootstrap handles in cells 1
         // and 3.
         cells = new AtomicReferenceArray(11);
      }
   }
}
