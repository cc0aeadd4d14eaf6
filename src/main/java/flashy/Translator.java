/*
 * Maps message names to translated text read from a classpath resource of name=value lines, and
 * formats that text with String.format arguments. The class initializer decrypts a DES/CBC string
 * table into ENCRYPTED, then builds VALUE_PATTERN, SPLITTER and the shared instance, whose
 * constructor reads the resource; that order matters because the constructor uses all three.
 * Single strings are decrypted on demand through the decryptSite methods, which link a
 * MutableCallSite once per cell and then retarget it to a constant, so later calls skip
 * decryption. The lookup methods synchronize on the instance, and setEntries refills that same
 * instance's map.
 */
package flashy;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class Translator {
   /**
    * Applied to each loaded value; every match is replaced with a decrypted replacement string
    * before the value is stored.
    */
   private static final Pattern VALUE_PATTERN;
   /**
    * Filled lazily by decryptString, indexed like ENCRYPTED; a null slot means that entry has not
    * been decrypted yet.
    */
   private static final String[] DECRYPTED;
   private static Translator instance;
   /**
    * Holds name to text; filled by the constructor and cleared and refilled in place by
    * setEntries.
    */
   private final Map entries;
   /**
    * Each entry is the output of the initializer's first decryption pass and is itself ciphertext,
    * decrypted again with a per-call key in decryptString.
    */
   private static final String[] ENCRYPTED;
   /**
    * Wall-clock milliseconds, set after the constructor has read every line and again by
    * setEntries; stays 0 if the resource read fails.
    */
   private long lastLoaded;
   /**
    * Splits on the first '=' only, so values may contain '='; "a=b=c" gives ["a", "b=c"].
    */
   private static final Splitter SPLITTER;
   /**
    * Base key for the class; each method XORs it with its own constant pair to get the key it
    * passes to decryption, so changing KEY changes every derived key.
    */
   private static final long KEY = KeyDerivation.create(0x89842b467f8c1026L ^ 0x52998c6cdf8715b2L,
         0x1b25447b8794e41aL ^ 0x7ce182b7d75571d2L, MethodHandles.lookup().lookupClass())
         .derive(0xda8cea4f91dc3b8cL ^ 0xda8c2f9bd768f2c1L);
   /**
    * Keyed by thread id; each value is a Cipher, SecretKeyFactory and zero IV triple, since a
    * Cipher holds state between init and doFinal.
    */
   private static final Map CIPHER_CACHE;
   // never set; guards paths that are not meant to be reached
   private static boolean flowGuard;
   
   public long getLastLoaded() {
      return this.lastLoaded;
   }
   
   /**
    * If pattern and args don't match, for example "%d" given a String, IllegalFormatException is
    * caught and a decrypted prefix followed by the raw pattern is returned instead of the
    * formatted text.
    */
   public synchronized String format(String name, Object[] args) {
      // Derived key for this method's decrypt site; it must match the key the table entry was
      // encrypted with.
      long key = KEY ^ (0xc88f1b99ecb65fa0L ^ 0xc88f0d26959304feL);
      String pattern = this.resolve(name);
      
      try {
         return String.format(pattern, args);
      } catch (IllegalFormatException e) {
         return new StringBuilder(decryptSite1(23690, 0xbdfcb1e0a275b164L ^ 0x9ce720f811610b58L ^ key)).append(pattern).toString();
      }
   }
   
   /**
    * Same lookup as format without formatting, so '%' sequences come back unchanged.
    */
   public synchronized String translate(String name) {
      return this.resolve(name);
   }
   
   // decodes the modified UTF-8 produced by the string table decryption
   private static String decode(byte[] bytes) {
      // count is the number of chars written, which can be lower than the byte count because
      // multi-byte sequences yield one char; the array is sized to the byte count as an upper
      // bound.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      
      while (index < length) {
         int value;
         // Bytes below 0xC0 become one char each, including 0x80-0xBF continuation bytes found on
         // their own.
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char)value;
            if (flowGuard) {
               throw null;
            }
         } else if (value < 0xE0) {
            // Two-byte form: five bits from the lead byte and six from the next, so C3 A9 gives
            // (0x03 << 6) | 0x29 = 0xE9.
            char high = (char)((char)(value & 0x1F) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
            if (flowGuard) {
               throw null;
            }
         } else if (index < length - 2) {
            // E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
            char high = (char)((char)(value & 0x0F) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
         }
         
         // Moves past the last byte used by whichever branch ran.
         ++index;
         if (flowGuard) {
            throw null;
         }
      }
      
      return new String(chars, 0, count);
   }
   
   // decrypts the string table, then sets up the remaining static state
   static {
      try {
         // Key for the first pass over the whole table.
         long key = KEY ^ (0x9cff9d87260b7c71L ^ 0x9cff926f4bab5102L);
         // Created first because decryptString, reached from the constructor at the end of this
         // block, reads it.
         CIPHER_CACHE = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The 64-bit key is split big-endian into the eight DES key bytes; byte i is (key << 8*i)
         // >>> 56, so 0x0102030405060708 gives bytes 01 through 08.
         keyBytes[0] = (byte)((int)(key >>> 56));
         int keyIndex = 1;
         
         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
            ++keyIndex;
            if (flowGuard) {
               throw null;
            }
         }
         
         // A zero IV and a separate doFinal per chunk make each chunk decrypt on its own,
         // independent of the chunk before it.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The table has four entries, stored in order; count is the next free slot.
         String[] strings = new String[4];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         // The first chunk of a segment has a fixed length; each later chunk's length is the
         // single char just before it.
         int chunkLength = 64;
         int offset = -1;
         
         chunks:
         while (true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            // -1 sends chunks of the first segment to the default branch; once that segment is
            // used up the segment variables are reloaded and stage 0 handles the rest.
            int stage = -1;
            if (flowGuard) {
               throw null;
            }
            
            do {
               // ISO-8859-1 maps each char of the chunk to one ciphertext byte; interning lets
               // equal entries share one String.
               String plain = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     strings[count++] = plain;
                     // More chunks remain: read the next length char and keep going.
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (flowGuard) {
                           throw null;
                        }
                        break;
                     }
                     
                     // Publishing the table and a same-sized empty cache must come before
                     // VALUE_PATTERN, because decryptSite0 reads both.
                     ENCRYPTED = strings;
                     DECRYPTED = new String[4];
                     if (flowGuard) {
                        throw null;
                     }
                     
                     VALUE_PATTERN = Pattern.compile(decryptSite0(32621, 0x1930b8816404d49bL ^ 0x14ec9a48235d3b6eL ^ key));
                     SPLITTER = Splitter.on('=').limit(2);
                     // Built last, since its constructor needs SPLITTER, VALUE_PATTERN and the
                     // table.
                     instance = new Translator();
                     break chunks;
                  default:
                     strings[count++] = plain;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (flowGuard) {
                           throw null;
                        }
                        continue chunks;
                     }
                     
                     data = "";
                     dataLength = "".length();
                     chunkLength = 40;
                     offset = -1;
                     break;
               }
               
               ++offset;
               chunk = data.substring(offset, offset + chunkLength);
               stage = 0;
            } while (!flowGuard);
            
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrown as is; a non-Error here surfaces as ExceptionInInitializerError, and the class
         // is then unusable.
         throw rethrow(thrown);
      }
   }
   
   /**
    * When Flags.isEnabled() is true, returns the stored text or, with no entry, the name itself,
    * so resolve("menu.open") with no entry gives "menu.open"; when false, returns the stored value
    * or null with no fallback to the name.
    */
   private String resolve(String name) {
      try {
         boolean enabled = Flags.isEnabled();
         String translation = (String)this.entries.get(name);
         String result;
         resolved: {
            try {
               result = translation;
               if (!enabled) {
                  break resolved;
               }
               
               if (result != null) {
                  return translation;
               }
            } catch (IllegalFormatException e) {
               throw passThrough(e);
            }
            
            if (flowGuard) {
               throw null;
            }
            
            result = name;
         }
         
         if (flowGuard) {
            throw null;
         }
         
         return result;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
   
   /**
    * Runs on the first call through a linked site: decrypts the entry for the boxed slot and key,
    * then retargets the site to a constant that ignores its (int, long) arguments, so later calls
    * through that site return the same text without decrypting.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      int id = ((Integer)arguments[0]).intValue();
      String value = decryptString(id, ((Long)arguments[1]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // dropArguments keeps the (int, long)String type, so the new target still matches the site.
      site.setTarget(MethodHandles.dropArguments(constant, 0, new Class[]{int.class, long.class}));
      return value;
   }
   
   // decrypts one entry of the string table and caches it
   private static String decryptString(int id, long key) {
      try {
         // Index is id XOR the low 15 bits of key XOR 28123; for example id 28121 with key low
         // bits 3 gives 1. Only 0 to 3 are valid, and anything else throws
         // ArrayIndexOutOfBoundsException, rethrown as is.
         int index = id ^ (int)(key & 0x7FFFL) ^ 28123;
         if (DECRYPTED[index] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // Each thread gets its own cipher objects, looked up by thread id and created on
                  // its first call.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])CIPHER_CACHE.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  CIPHER_CACHE.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/AM", e);
               }
               
               if (flowGuard) {
                  throw null;
               }
            }
            
            // Same big-endian split as in the initializer, but using the caller's key, so each
            // entry has its own key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));
            int keyIndex = 1;
            
            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
               ++keyIndex;
               if (flowGuard) {
                  throw null;
               }
            }
            
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
            // Each char is turned back into one byte before the second decryption.
            byte[] encrypted = ENCRYPTED[index].getBytes("ISO-8859-1");
            DECRYPTED[index] = decode(((Cipher)ciphers[0]).doFinal(encrypted));
         }
         
         return DECRYPTED[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
   
   /**
    * Refills the shared instance's map in place rather than replacing the final field; putAll
    * copies the mappings, so later changes to the argument are not seen, and lastLoaded records
    * when this ran.
    */
   public static synchronized void setEntries(Map entries) {
      Translator.instance.entries.clear();
      Translator.instance.entries.putAll(entries);
      Translator.instance.lastLoaded = System.currentTimeMillis();
   }
   
   /**
    * The site's first target collects the call's arguments into an Object[] and calls the handle
    * from bootstrapConstantHandle with lookup, the site itself and name in front;
    * explicitCastArguments turns its Object result into the site's String.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the trailing int slot and long key, boxed, into the Object[] last
         // parameter.
         MethodHandle collector = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{ lookup, site, name };
         MethodHandle bound = MethodHandles.insertArguments(collector, 0, arguments);
         site.setTarget(MethodHandles.explicitCastArguments(bound, type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/AM").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if (flowGuard) {
         throw null;
      }

      return site;
   }
   
   public Translator() {
      try {
         // Per-method key for the resource-name and replacement-string sites.
         long key = KEY ^ (0xf1f04d4536a513eeL ^ 0xf1f05e55b8a56ec8L);
         this.entries = Maps.newHashMap();
         
         try {
            // The whole resource is read as UTF-8 lines before any parsing; an IOException there
            // ends the constructor with an empty map and lastLoaded at 0.
            Iterator lines = IOUtils.readLines(Translator.class.getResourceAsStream(decryptSite2(13154, 0x2d36e2d0b4631e8bL ^ 0x1a4363228eb46d26L ^ key)), Charsets.UTF_8).iterator();
            if (flowGuard) {
               throw null;
            }

            while (lines.hasNext()) {
               String line = (String)lines.next();
               try {
                  if (false) {
                     throw (IOException)null;
                  }
                  
                  // skip blank lines and comments
                  if (line.isEmpty() || line.charAt(0) == '#') {
                     continue;
                  }
               } catch (IOException e) {
                  throw passThrough(e);
               }
               
               if (flowGuard) {
                  throw null;
               }
               
               // At most two parts come back; "title" gives one part and is skipped below, while
               // "title=" gives name "title" and an empty value.
               String[] parts = (String[])Iterables.toArray(SPLITTER.split(line), String.class);
               try {
                  if (false) {
                     throw (IOException)null;
                  }
                  
                  if (parts == null || parts.length != 2) {
                     continue;
                  }
               } catch (IOException e) {
                  throw passThrough(e);
               }
               
               if (flowGuard) {
                  throw null;
               }
               
               // The name is kept exactly as written, spaces included; a later line with the same
               // name replaces the earlier value.
               String name = parts[0];
               String value = VALUE_PATTERN.matcher(parts[1]).replaceAll(decryptSite3(11523, 0x102a6336c016ba57L ^ 0x2dca813ef5525798L ^ key));
               this.entries.put(name, value);
            }

            // Set only after every line has been processed.
            this.lastLoaded = System.currentTimeMillis();
         } catch (IOException e) {
            return;
         }
         
         if (flowGuard) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
   
   /**
    * Package-private access to the instance built in the class initializer.
    */
   static Translator getInstance() {
      return Translator.instance;
   }
   
   /**
    * Checks only for the key and ignores Flags.isEnabled().
    */
   public synchronized boolean hasTranslation(String name) {
      return this.entries.containsKey(name);
   }
   
   /**
    * Returns its argument so a caught exception can be written as throw passThrough(e).
    */
   private static Exception passThrough(Exception exception) {
      return exception;
   }
   
   /**
    * Throws any Throwable, checked or not, without wrapping; the cast to T satisfies the compiler,
    * and the RuntimeException return type only allows throw rethrow(x), since the method always
    * throws.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
   
   /**
    * Links cell 0 once by running the bootstrap handle with a lookup, a name and the (int,
    * long)String type, then calls the site's current target. A LinkageError from linking is stored
    * in the cell, so each later call rethrows it instead of retrying. Cells 0, 3, 4 and 5 hold the
    * four sites; cells 1 and 2 hold the two bootstrap handles.
    */
   private static String decryptSite0(final int slot, final long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }
      
      try {
         CallSite site = (CallSite)linked.get();
         // invokeExact needs the exact (int, long)String type, which site() checked at link time.
         return (String)site.getTarget().invokeExact(slot, key);
      } catch (Throwable thrown) {
         // pass rethrows unchecked, so the return below is never reached.
         CallSiteLinkage.pass(thrown);
         return null;
      }
   }
   
   /**
    * Same as decryptSite0 for cell 3, used by format's fallback prefix.
    */
   private static String decryptSite1(final int slot, final long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }
      
      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(slot, key);
      } catch (Throwable thrown) {
         CallSiteLinkage.pass(thrown);
         return null;
      }
   }
   
   /**
    * Same as decryptSite0 for cell 4, used for the resource name.
    */
   private static String decryptSite2(final int slot, final long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }
      
      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(slot, key);
      } catch (Throwable thrown) {
         CallSiteLinkage.pass(thrown);
         return null;
      }
   }
   
   /**
    * Resolves a static method of bootstrapType() on Translator once and keeps it in cell 1;
    * failure() turns a reflective failure into the matching LinkageError, which is kept and
    * rethrown on each later call.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Translator.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }
      
      return (MethodHandle)linked.get();
   }
   
   /**
    * Same as decryptSite0 for cell 5, used for the value replacement text.
    */
   private static String decryptSite3(final int slot, final long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }
      
      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(slot, key);
      } catch (Throwable thrown) {
         CallSiteLinkage.pass(thrown);
         return null;
      }
   }
   
   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class,
         new Class[]{
           MethodHandles.Lookup.class,
           String.class,
           MethodType.class
         }
      );
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class,
         new Class[]{
           Integer.TYPE,
           Long.TYPE 
         }
      );
   }
   
   /**
    * Like bootstrapHandle but for cell 2 and constantBootstrapType().
    */
   private static MethodHandle bootstrapConstantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(Translator.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }
      
      return (MethodHandle)linked.get();
   }
   
   private static MethodType constantBootstrapType() {
      return MethodType.methodType(Object.class
      	, new Class[]{ 
      		MethodHandles.Lookup.class
      		, MutableCallSite.class
      		, String.class
      		, Object[].class 
      		}
     );
   }

   /**
    * Holds a linked value or the LinkageError raised while linking it; get returns the value or
    * rethrows the error. Instances are immutable and shared through cells.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<Translator.CallSiteLinkage> cells;
      final Object value;
      final LinkageError error;
      
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }
      
      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
      
      /**
       * Rejects a bootstrap with fewer than two parameters or without a leading Lookup, then casts
       * its result to the Class in arguments[2] through an identity handle; non-Error failures,
       * such as a failed cast, become BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }
      
      /**
       * Requires a CallSite whose target type equals arguments[2]; Errors pass through unchanged,
       * and other throwables, including these checks' ClassCastException and
       * WrongMethodTypeException, are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made;
            if (!((made = bootstrap.invokeWithArguments(arguments)) instanceof CallSite)) {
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
       * Returns the cause if it is already a LinkageError; otherwise picks IllegalAccessError,
       * NoSuchMethodError, NoSuchFieldError or IncompatibleClassChangeError by exception type and
       * attaches the cause, or the exception itself if it has none.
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }
      
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
      
      /**
       * compareAndSet stores only into an empty cell, so with two racing threads the first stored
       * result wins and both return it.
       */
      static Translator.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Translator.CallSiteLinkage(value, error));
         return cells.get(cell);
      }
      
      static {
         // One cell for each index from 0 to 5 used above.
         cells = new AtomicReferenceArray<>(6);
      }
   }
}
