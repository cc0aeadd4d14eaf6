/*
 * Loads translation tables from name=value resource files and formats messages from them, while
 * the constant strings it needs are DES-decrypted on first use through method-handle call sites.
 * reload clears the shared translations map, then reads each language's files from every resource
 * domain through loadStreams and parseLines, and finally measures how much of the loaded text lies
 * outside Latin-1. format and translate read that same map and fall back to the raw name. The
 * static initializer fills the encrypted string table and its cache before any decrypt-based
 * helper runs.
 */
package flashy;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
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

public class Registry2 {
   /**
    * Per-thread DES objects for decrypt, keyed by the id of the current thread: a Cipher, a
    * SecretKeyFactory and a zero IV.
    */
   private static final Map cipherCache;
   /**
    * Applied to every parsed value with replaceAll, using a decrypted replacement string.
    */
   private static Pattern valuePattern;
   /**
    * Encrypted entries held as ISO-8859-1 strings, indexed by decrypt; decryptedCache holds the
    * plaintext at the same index.
    */
   private static String[] encryptedStrings;

   /**
    * Splits on the first '=' only, so "a=b=c" yields the name "a" and the value "b=c".
    */
   private static Splitter lineSplitter;
   /**
    * True when more than a tenth of all loaded translation characters are above U+00FF; set by
    * measureNonAscii.
    */
   private boolean mostlyNonAscii;
   private static String[] decryptedCache;
   private static boolean assertionsDisabled;
   /**
    * Translation name to value, rebuilt by reload; when the same name appears again, the later
    * file wins because put overwrites.
    */
   Map translations = Maps.newHashMap();
   /**
    * Computed once at class load; each method XORs it with its own constant to get the long key
    * passed to the decrypt helpers.
    */
   private static final long keySeed = KeyDeriver.create(0x863adef756299115L ^ 0xedc49c72098aebd7L,
         0x353700ed11ddbc29L ^ 0x5c88b332684e7ee4L, MethodHandles.lookup().lookupClass())
         .findNext(0xdf93afde6b483b6dL ^ 0xdf93e61389847d87L);

   static {
      try {
         // Key for the static initializer's own cipher and for the pattern decryption done at its
         // end.
         long key = keySeed ^ (0x4eb5dfb26465177bL ^ 0x4eb5be2ea70939f9L);
         cipherCache = new HashMap<>(13);
         Cipher decryptor;
         Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key bytes taken from the derived key, most significant byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         int keyIndex = 1;
         while (keyIndex < 8) {
            // Shifting left drops the higher bytes and the unsigned shift right keeps one byte, so
            // key 0x0102030405060708 gives bytes 01 through 08 in order.
            keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         // The IV is eight zero bytes, the same as decrypt uses, so both paths produce the same
         // plaintext for the same key.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[4];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         // The first chunk is 32 characters; each later chunk's length is read from the character
         // at the offset where it starts.
         int chunkLength = 32;
         int offset = -1;

         // each chunk is decrypted into one entry of the string table
         chunks:
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int state = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               String decoded = decodeBytes(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (state) {
                  case 0:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // The table and its cache are assigned before decryptPattern runs below,
                     // because that call reaches decrypt, which reads both arrays.
                     encryptedStrings = strings;
                     decryptedCache = new String[4];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     lineSplitter = Splitter.on('=').limit(2);
                     valuePattern = Pattern.compile(decryptPattern(213395802 ^ 213393263,
                           0x5b6e3fd512303a6aL ^ 0x5421e986bb56bb9eL ^ key));
                     break chunks;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue chunks;
                     }
                     data = "";
                     dataLength = "".length();
                     chunkLength = 32;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               state = 0;
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         // Passes the original throwable on unchanged; any failure in class setup leaves the class
         // unusable.
         throw rethrow(thrown);
      }
   }

   /**
    * Ratio of characters at or above 256 to all characters across translation values. Example: 3
    * such characters out of 20 gives 0.15, which exceeds 0.1, so the flag is set. With no values
    * the division is 0/0, which is NaN, and NaN > 0.1 is false.
    */
   private void measureNonAscii() {
      mostlyNonAscii = false;
      int wideChars = 0;
      int totalChars = 0;
      Iterator iterator = translations.values().iterator();
      if (assertionsDisabled) {
         throw null;
      }
      while (iterator.hasNext()) {
         String value = (String) iterator.next();
         int length = value.length();
         totalChars += length;
         int index = 0;
         if (assertionsDisabled) {
            throw null;
         }
         while (index < length) {
            // counts characters outside Latin-1
            if (value.charAt(index) >= 256) {
               wideChars++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            index++;
         }
      }
      if (assertionsDisabled) {
         throw null;
      }
      float ratio = (float) wideChars / totalChars;
      mostlyNonAscii = ratio > 0.1;
   }

   /**
    * Parses each resource's stream in list order, closing every stream in a finally block even
    * when parsing fails, so one bad file does not leak the others.
    */
   private void loadStreams(List resources) throws IOException {
      try {
         Iterator iterator = resources.iterator();
         if (assertionsDisabled) {
            throw null;
         }
         while (iterator.hasNext()) {
            // Each element must be a Resource2; any other type fails the cast.
            InputStream stream = ((Resource2) iterator.next()).getInputStream();
            try {
               parseLines(stream);
               if (assertionsDisabled) {
                  throw null;
               }
            } finally {
               IOUtils.closeQuietly(stream);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Synchronized so that clearing and refilling translations is not interleaved with another
    * reload on the same instance. With a valid guard, atNext = 1 means check hasNext before taking
    * the next language, and atNext = 0 means take it.
    */
   public synchronized void reload(ResourceManager3 resourceManager, List languages) {
      try {
         long key = keySeed ^ (0x23e3415b884ea586L ^ 0x23e32984a9279199L);
         boolean valid = Guard.isValid();
         // Cleared first, so names absent from the new languages vanish; later languages in the
         // list override earlier ones for the same name.
         translations.clear();
         boolean checked = valid;
         Iterator iterator = languages.iterator();
         // without a valid guard the iterators are read without checking for a next element
         int atNext;
         if (checked) {
            atNext = 1;
         } else {
            atNext = 0;
         }
         while (true) {
            Object current;
            if (atNext != 0) {
               if (iterator.hasNext()) {
                  atNext = 0;
                  continue;
               }
               // All languages have been read, so the non-ASCII ratio is computed over the
               // finished map before returning.
               current = this;
               if (checked) {
                  ((Registry2) current).measureNonAscii();
                  return;
               }
            } else {
               current = iterator.next();
               if (assertionsDisabled) {
                  throw null;
               }
            }
            String language = (String) current;
            String format = decryptFormat(-1912788262 ^ -1912790884,
                  0xa2ea709271c23ac3L ^ 0x89d500b4e77c9ddaL ^ key);
            // The decrypted format receives the language as its single argument to build the
            // resource path that is looked up in every domain.
            String path = String.format(format, new Object[] {language});
            Iterator domains = resourceManager.getResourceDomains().iterator();
            int atDomainNext;
            if (!checked) {
               atDomainNext = 0;
            } else {
               atDomainNext = 1;
            }
            while (true) {
               if (atDomainNext != 0) {
                  if (!domains.hasNext()) {
                     // When domains run out, control returns to the outer loop with atNext set, so
                     // the next language is checked for.
                     atNext = 1;
                     break;
                  }
                  atDomainNext = 0;
                  continue;
               }
               String domain = (String) domains.next();
               try {
                  loadStreams(resourceManager.getAllResources(new ResourceLocation(domain, path)));
               } catch (IOException ignored) {
                  atDomainNext = 1;
                  continue;
               }
               if (assertionsDisabled) {
                  throw null;
               }
               atDomainNext = 1;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Looks the name up and applies args to the result. A missing name is used as the pattern
    * itself, so format("x", ...) formats "x".
    */
   public String format(String name, Object[] args) {
      long key = keySeed ^ (0xf68e6df1ced40b85L ^ 0xf68e03779a94e19eL);
      String pattern = this.translate(name);

      try {
         return String.format(pattern, args);
      } catch (IllegalFormatException e) {
         return new StringBuilder(decryptPrefix(1424720043 ^ 1424738927,
               0xe1c456456fbef220L ^ 0xf1bac50bf2a34bbdL ^ key)).append(pattern).toString();
      }
   }

   // replaces the call site target with the decrypted string as a constant
   private static Object linkConstant(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the int and long that were passed at the call site, boxed by asCollector in
      // makeCallSite.
      String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = Integer.TYPE;
      types[1] = Long.TYPE;
      // The (int, long) parameters are dropped so the new target matches the site's type, and
      // later calls return the cached string without decrypting again.
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   private static Exception unwrap(Exception e) {
      return e;
   }

   // decrypts one entry of the string table, caching ciphers per thread
   private static String decrypt(int id, long key) {
      try {
         int index = id ^ (int) (key & (0x44bdc48f3f3cf8c1L ^ 0x44bdc48f3f3c873eL))
               ^ (-1749330675 ^ -1749332520);
         if (decryptedCache[index] == null) {
            Object[] cached;
            found: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  // A HashMap keyed by thread id, so each thread reuses its own Cipher rather than
                  // sharing one whose init state another thread could change.
                  cached = (Object[]) cipherCache.get(threadId);
                  if (cached != null) {
                     break found;
                  }
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/lD", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(2, secret, (IvParameterSpec) cached[2]);
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedCache[index] = decodeBytes(((Cipher) cached[0]).doFinal(bytes));
         }
         return decryptedCache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // decodes one-, two- and three-byte character sequences
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length;
      // The output never has more chars than input bytes, so sizing the array to the byte count is
      // enough, and count marks the used part.
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int current;
         if ((current = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char) current;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (current < 0xE0) {
            char high = (char) ((char) (current & 0x1F) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (current & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         }
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   // reads name=value lines, skipping empty lines and lines starting with '#'
   private void parseLines(InputStream stream) throws IOException {
      try {
         long key = keySeed ^ (0x6e6d63a019977717L ^ 0x6e6d716c78b7e502L);
         Iterator iterator = IOUtils.readLines(stream, Charsets.UTF_8).iterator();
         if (assertionsDisabled) {
            throw null;
         }
         while (iterator.hasNext()) {
            String line = (String) iterator.next();
            if (line.isEmpty() || line.charAt(0) == '#') {
               continue;
            }
            if (assertionsDisabled) {
               throw null;
            }
            String[] parts = (String[]) Iterables.toArray(lineSplitter.split(line), String.class);
            if (parts == null || parts.length != 2) {
               continue;
            }
            if (assertionsDisabled) {
               throw null;
            }
            String name = parts[0];
            // The value's pattern matches are rewritten before storing; the name is kept exactly
            // as written, including any spaces.
            String value = valuePattern.matcher(parts[1]).replaceAll(decryptReplacement(1230140346 ^ 1230122455,
                  0x55cd07c336b33920L ^ 0x6202d21051e6ec19L ^ key));
            translations.put(name, value);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public boolean isMostlyNonAscii() {
      return this.mostlyNonAscii;
   }

   /**
    * Bootstrap with the (Lookup, String, MethodType) shape given by bootstrapType. The site starts
    * at linkConstant with lookup, site and name bound and the call arguments collected into an
    * Object[]; explicitCastArguments adapts the return type to the site's type. The first call
    * then rebinds the site to a constant.
    */
   private static CallSite makeCallSite(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = linkConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[3];
         args[0] = lookup;
         args[1] = site;
         args[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
      } catch (Exception e) {
         throw new RuntimeException((new StringBuilder()).append("flashy/lD").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   /**
    * Returns the stored translation, or the name itself when none is loaded.
    */
   private String translate(String name) {
      long key = keySeed ^ (0x5a1b869c38c0e1deL ^ 0x5a1b92b4119b2cf7L);
      String value = (String) translations.get(name);
      if (value == null) {
         if (assertionsDisabled) {
            throw null;
         }
         return name;
      }
      return value;
   }

   /**
    * T is inferred as an unchecked type at each call, so checked exceptions pass through without
    * being wrapped or declared; the return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Handle dispatch methods

   private static String decryptPattern(final int index, final long key) {
      // Cell 0 caches this helper's call site. The first caller builds it through the bootstrap,
      // and a LinkageError is cached instead so every later call rethrows the same error.
      CallLinkage linkage = CallLinkage.cells.get(0);
      if (linkage == null) {
         try {
            linkage = CallLinkage.set(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallLinkage.set(0, null, error);
         }
      }
      try {
         // invokeExact requires the (int, long)String type, which CallLinkage.site checked against
         // decryptType when building the site.
         return (String)((CallSite)linkage.call()).getTarget().invokeExact(index, key);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Cell 1 caches the handle of the static bootstrap; reflective failures are converted by
    * CallLinkage.failure into the matching LinkageError and cached.
    */
   private static MethodHandle bootstrapHandle() {
      CallLinkage linkage = CallLinkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = CallLinkage.set(1, MethodHandles.lookup().findStatic(Registry2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            linkage = CallLinkage.set(1, null, CallLinkage.failure(e));
         } catch (LinkageError error) {
            linkage = CallLinkage.set(1, null, error);
         }
      }
      return (MethodHandle)linkage.call();
   }

   private static MethodType bootstrapType() {
      Class[] params = new Class[3];
      params[0] = Lookup.class;
      params[1] = String.class;
      params[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, params);
   }

   private static MethodType decryptType() {
      Class[] params = new Class[2];
      params[0] = Integer.TYPE;
      params[1] = Long.TYPE;
      return MethodType.methodType(String.class, params);
   }

   /**
    * Same lazy linkage as decryptPattern, kept in cell 2; reload uses it to get the path format.
    */
   private static String decryptFormat(final int index, final long key) {
      CallLinkage linkage = CallLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = CallLinkage.set(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallLinkage.set(2, null, error);
         }
      }
      try {
         return (String)((CallSite)linkage.call()).getTarget().invokeExact(index, key);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Cell 3; its string is the prefix format puts before a pattern that failed to format.
    */
   private static String decryptPrefix(final int index, final long key) {
      CallLinkage linkage = CallLinkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = CallLinkage.set(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallLinkage.set(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linkage.call()).getTarget().invokeExact(index, key);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Cell 4; its string is the replacement parseLines applies to matches of valuePattern.
    */
   private static String decryptReplacement(final int index, final long key) {
      CallLinkage linkage = CallLinkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = CallLinkage.set(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallLinkage.set(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linkage.call()).getTarget().invokeExact(index, key);
      } catch (Throwable t) {
         throw CallLinkage.pass(t);
      }
   }

   /**
    * Cell 5 caches the handle for linkConstant, which makeCallSite binds as each site's first
    * target.
    */
   private static MethodHandle linkConstantHandle() {
      CallLinkage linkage = CallLinkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = CallLinkage.set(5, MethodHandles.lookup().findStatic(Registry2.class, "", linkConstantType()), null);
         } catch (ReflectiveOperationException e) {
            linkage = CallLinkage.set(5, null, CallLinkage.failure(e));
         } catch (LinkageError error) {
            linkage = CallLinkage.set(5, null, error);
         }
      }
      return (MethodHandle)linkage.call();
   }

   private static MethodType linkConstantType() {
      Class[] params = new Class[4];
      params[0] = Lookup.class;
      params[1] = MutableCallSite.class;
      params[2] = String.class;
      params[3] = Object[].class;
      return MethodType.methodType((Class)Object.class, params);
   }

   /**
    * Caches one linkage result per numbered slot: either a value (call site or method handle) or
    * the LinkageError raised while producing it.
    */
   private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(6);
        }

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage set(int id, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result, so threads that race to link a slot all
            // end up using the same object, which is read back and returned.
            cells.compareAndSet(id, null, new CallLinkage(value, error));
            return cells.get(id);
        }

        /**
         * A failed link throws the same cached error on every call, instead of retrying.
         */
        Object call() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and accepts only a CallSite whose target type equals the requested
         * MethodType in args[2]. Errors pass through as they are, and other throwables are wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object result = bsm.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is Lookup, then casts its
         * result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps each reflective exception to its linkage counterpart, for example
         * NoSuchMethodException to NoSuchMethodError. Other types default to
         * IncompatibleClassChangeError, and a LinkageError cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? (Throwable)e : e.getCause());
            return error;
        }

        /**
         * Rethrows any throwable without wrapping, as rethrow does in the outer class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
   }
}
