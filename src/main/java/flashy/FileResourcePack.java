/*
 * Serves resource-pack entries from a pack rooted at a file, leaving the actual existence check
 * and stream opening to subclasses through existsAt and openRaw. Each ResourceLocation is turned
 * into a pack-relative path by one String.format call, so lookups and opens agree on the path.
 * Metadata is read as a JSON object and handed to the caller's CacheListener, and the pack image
 * goes through TextureUtil. The fixed strings it needs are kept as a DES-encrypted table decrypted
 * in the static initializer, then fetched through lazily linked call sites whose first result is
 * cached as a constant.
 */
package flashy;

import com.google.common.base.Charsets;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class FileResourcePack implements EntrySource {

   /**
    * Pack root; its name is the pack name and it is included in warnings.
    */
   public final File baseFile;


   public FileResourcePack(File baseFile) {
      this.baseFile = baseFile;
   }

   /**
    * Subclass hook: answers whether a pack-relative path produced by formatLocation exists.
    */
   protected abstract boolean existsAt(String path);

   /**
    * Subclass hook: opens the bytes at a pack-relative path; every reader in this class goes
    * through it.
    */
   protected abstract InputStream openRaw(String path) throws IOException;

   /**
    * Builds the path as format(pattern, head, domain, path), where pattern and head come from the
    * string table via locationFormat and locationHead.
    */
   private static String formatLocation(ResourceLocation location) {
      // Each call site XORs cipherKey with its own constant pair, so the long passed on carries
      // this site's key; decryptString mixes its low 15 bits with the int id to pick the table
      // slot.
      long key = cipherKey ^ (0x6eab5c380233624eL ^ 0x6eab1a6d9631f524L);
      String pattern = locationFormat(1317450480 ^ 1317462480, 0xef6b22dcd9d35ae5L ^ 0xd56b1c143339d929L ^ key);
      Object[] args = new Object[3];
      args[0] = locationHead(451803245 ^ 451777018, 0xeb093854a33a2d32L ^ 0x9cc9b3fb656b944fL ^ key);
      args[1] = location.getDomain();
      args[2] = location.getPath();
      return String.format(pattern, args);
   }

   /**
    * Shares formatLocation with hasResource, so a location reported present is opened at the same
    * path.
    */
   @Override
   public InputStream openStream(ResourceLocation location) throws IOException {
      return this.openRaw(formatLocation(location));
   }

   @Override
   public boolean hasResource(ResourceLocation location) {
      return this.existsAt(formatLocation(location));
   }


   /**
    * Logs one warning with two arguments, the given name and baseFile, filled into a message taken
    * from the string table.
    */
   protected void warnFile(String name) {
      long key = cipherKey ^ (0x2bd4bd27f87ac5baL ^ 0x2bd4abb8f6734ab0L);
      Logger logger = FileResourcePack.logger;
      String message = warnText(658076405 ^ 658048881, 0x57e1e936d900ab9fL ^ 0x4cc674c0291b9696L ^ key);
      Object[] args = new Object[2];
      args[0] = name;
      args[1] = this.baseFile;
      logger.warn(message, args);
   }

   /**
    * Uses URI.relativize. If base is not a path prefix of file, the file URI comes back unchanged,
    * so the result is then file's full path. File.toURI ends an existing directory's URI with a
    * slash, which is what makes the prefix match work.
    */
   protected static String relativePath(File base, File file) {
      return base.toURI().relativize(file.toURI()).getPath();
   }

   @Override
   public Resource loadResource(CacheListener listener, String name) throws IOException {
      // Opens one fixed metadata path from the string table and passes the stream to parseMeta,
      // which closes it.
      return parseMeta(listener, this.openRaw(metaPath(-526077746 ^ -526074850,
            0x5c035d5748b5037L ^ 0x398f9a07f7209fe6L ^ (cipherKey ^ (0x2d4e00210a6133c7L ^ 0x2d4e21a7cf273743L)))), name);
   }

   @Override
   public String getPackName() {
      return this.baseFile.getName();
   }

   @Override
   public BufferedImage loadImage() throws IOException {
      return TextureUtil.readImage(this.openRaw(imagePath(-779390647 ^ -779392101,
            0x39df028cd357e073L ^ 0x41a2a90620d6db42L ^ (cipherKey ^ (0x712967a2508f3cc1L ^ 0x7129206b3f165aa6L)))));
   }

   /**
    * Any RuntimeException while reading or parsing is rethrown as JsonParseException. That
    * includes getAsJsonObject failing when the top-level value is not an object. The reader is
    * closed in the finally block before listener.parse runs, so the listener only sees the parsed
    * tree.
    */
   static Resource parseMeta(CacheListener listener, InputStream stream, String name) {
      BufferedReader reader = null;
      JsonObject json;
      try {
         try {
            reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8));
            json = new JsonParser().parse(reader).getAsJsonObject();
         } catch (RuntimeException e) {
            throw new JsonParseException(e);
         }
         // throw null raises a NullPointerException when the flag is set. The same guard recurs
         // throughout this class.
         if ($assertionsDisabled$) {
            throw null;
         }
      } finally {
         IOUtils.closeQuietly(reader);
      }
      return listener.parse(name, json);
   }


   private static final Logger logger;
   /**
    * Static boolean, so it starts false and every guard that tests it falls through unless
    * something sets it.
    */
   public static boolean $assertionsDisabled$;
   /**
    * Static initializers run in textual order, so this field is set before the static block below
    * uses it to derive the table key.
    */
   private static final long cipherKey = ConstantKeys.of(0xdfcbb40b1d89647L ^ 0xa18049c6399630c7L,
         0xcfd7461b5099ed59L ^ 0x9267224e20973e30L, MethodHandles.lookup().lookupClass())
         .derive(0xe4b10011eef788f4L ^ 0xe4b1132c2bd39642L);


   /**
    * Casting to an inferred unchecked type lets checked exceptions escape methods that declare
    * none; the return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   
   /**
    * Ciphertexts held as ISO-8859-1 strings. decodedCache is the parallel array of plaintexts,
    * filled on first use.
    */
   private static final String[] encodedStrings;
   private static final String[] decodedCache;
   // Per-thread cipher, key factory and IV used to decrypt the string table.
   private static final Map threadCiphers;


   /**
    * The returned site's target packs the call's arguments into an Object[], prepends lookup, site
    * and name, and casts to the requested type, so every call lands in the bootstrapString-typed
    * handle. Failures are rethrown with the name and type in the message.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/ln").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }

      if ($assertionsDisabled$) {
         throw null;
      }
      return site;
   }

   // Decrypts the requested string once, then binds the call site to the constant result.
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // After this call the site's target ignores its int and long and returns the constant. Later
      // calls through the same site skip decryption, which is why each accessor owns its own site.
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   private static String decryptString(int id, long key) {
      try {
         // Slot number; for example id 10943 with key low bits 0 gives index 1. The result must
         // lie within the five-entry arrays.
         int index = id ^ (int) (key & 0x7FFFL) ^ 10942;
         if (decodedCache[index] == null) {
            Object[] state;
            cached: {
               try {
                  // Cipher objects are stateful, so each thread keeps its own cipher, key factory
                  // and IV under its thread id.
                  Long threadId = Thread.currentThread().getId();
                  state = (Object[]) threadCiphers.get(threadId);
                  if (state != null) {
                     break cached;
                  }
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, state);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/ln", e);
               }
               if ($assertionsDisabled$) {
                  throw null;
               }
            }
            // Spreads the key big-endian: byte i is bits from the top, (key << 8i) >>> 56, so
            // 0x0102030405060708L gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            int position = 1;
            while (position < 8) {
               keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
               position++;
               if ($assertionsDisabled$) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
            ((Cipher) state[0]).init(2, secretKey, (IvParameterSpec) state[2]);
            // ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string gives back
            // the original ciphertext bytes.
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            decodedCache[index] = decodeBytes(((Cipher) state[0]).doFinal(bytes));
         }
         return decodedCache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Decodes UTF-8-style sequences. A lead byte below 192 is copied as one char, 192–223 starts a
    * two-byte char, and 224 or more starts a three-byte char only when two more bytes remain,
    * otherwise it is skipped. Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9. chars is sized to the
    * byte count because a char never takes fewer bytes than one.
    */
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }
         index++;
         if ($assertionsDisabled$) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Resolves the bootstrapString-typed static method once and stores the handle, or the
    * LinkageError, in cell 0. A failed lookup therefore fails identically on every later call.
    */
   private static MethodHandle stringBootstrapHandle() {
      LinkCell linked = LinkCell.cells.get(0);
      if (linked == null) {
         try {
            linked = LinkCell.keep(0, MethodHandles.lookup().findStatic(FileResourcePack.class, "", stringBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkCell.keep(0, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkCell.keep(0, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Must match bootstrapString's parameters exactly or findStatic fails.
    */
   private static MethodType stringBootstrapType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   /**
    * Cell 1 holds this accessor's call site, built once through bootstrap and checked against
    * decryptType. Invoking it decrypts on the first call and returns the cached constant
    * afterwards, regardless of the id and key passed later.
    */
   private static String warnText(int id, long key) {
      LinkCell linked = LinkCell.cells.get(1);
      if (linked == null) {
         try {
            linked = LinkCell.keep(1, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(1, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Same scheme as warnText, using cell 3.
    */
   private static String metaPath(int id, long key) {
      LinkCell linked = LinkCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkCell.keep(3, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Same scheme as warnText, using cell 4.
    */
   private static String locationFormat(int id, long key) {
      LinkCell linked = LinkCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkCell.keep(4, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   


   /**
    * Write-once slot holding either a linked value or the LinkageError from linking it. Cells 0
    * and 2 hold bootstrap handles, and cells 1 and 3–6 hold the five accessors' call sites.
    */
   private static final class LinkCell {
      static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      LinkCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first thread to publish wins; re-reading the cell hands
       * every racing caller that same winner.
       */
      static LinkCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkCell(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on each access rather than retrying the link.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls bootstrap with (lookup, name, type) and accepts only a CallSite whose target type
       * equals the requested type. Errors pass through and anything else is wrapped in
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Maps a reflective failure to the matching LinkageError subtype, defaulting to
       * IncompatibleClassChangeError. A LinkageError cause is returned as is, and otherwise the
       * cause, or the exception itself, is attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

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
       * Same unchecked rethrow as rethrow, kept for the accessors.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }

   /**
    * Cell 2 caches the handle of the (Lookup, String, MethodType) bootstrap that the accessors
    * link through.
    */
   private static MethodHandle bootstrapHandle() {
      LinkCell linked = LinkCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkCell.keep(2, MethodHandles.lookup().findStatic(FileResourcePack.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkCell.keep(2, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkCell.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   /**
    * Target type of each accessor site: (int id, long key) returning String.
    */
   private static MethodType decryptType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   /**
    * Same scheme as warnText, using cell 5.
    */
   private static String locationHead(int id, long key) {
      LinkCell linked = LinkCell.cells.get(5);
      if (linked == null) {
         try {
            linked = LinkCell.keep(5, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Same scheme as warnText, using cell 6.
    */
   private static String imagePath(int id, long key) {
      LinkCell linked = LinkCell.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkCell.keep(6, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   static {
      // Decrypts the whole string table once at class load with a key derived from cipherKey. Any
      // failure aborts initialisation of the class.
      try {
         threadCiphers = new HashMap<>(13);
         long key = cipherKey ^ (0xea5b359acfa2f829L ^ 0xea5b099ff8702c9aL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         int position = 1;
         while (position < 8) {
            keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            position++;
            if ($assertionsDisabled$) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Holds every chunk from both tables, so their combined count may not exceed five.
         String[] decoded = new String[5];
         int count = 0;
         String data = "";
         int length = ""
               .length();
         // Length of the first chunk; later lengths are read from the char right after each chunk.
         int chunk = 32;
         int offset = -1;
         // Each encrypted chunk is preceded by its length; a second table follows the first.
         decode: while (true) {
            // Steps past the length char so the substring starts at the ciphertext.
            offset++;
            String part = data.substring(offset, offset + chunk);
            int stage = -1;
            if ($assertionsDisabled$) {
               throw null;
            }
            do {
               // Interning makes equal plaintexts share one String instance.
               String value = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     decoded[count++] = value;
                     // Stops once the offset runs past the second table's end.
                     if ((offset += chunk) < length) {
                        chunk = data.charAt(offset);
                        if ($assertionsDisabled$) {
                           throw null;
                        }
                        break;
                     }
                     break decode;
                  default:
                     decoded[count++] = value;
                     // When the first table is exhausted, the loop switches to the second with its
                     // own first-chunk length and stage 0.
                     if ((offset += chunk) < length) {
                        chunk = data.charAt(offset);
                        if ($assertionsDisabled$) {
                           throw null;
                        }
                        continue decode;
                     }
                     data = "";
                     length = ""
                           .length();
                     chunk = 80;
                     offset = -1;
                     break;
               }
               offset++;
               part = data.substring(offset, offset + chunk);
               stage = 0;
            } while (!$assertionsDisabled$);
            throw null;
         }

         encodedStrings = decoded;
         // Same size as encodedStrings so a slot index is valid in both.
         decodedCache = new String[5];
         if ($assertionsDisabled$) {
            throw null;
         }
         // Assigned last, so the logger exists only if the table decrypted.
         logger = LogManager.getLogger();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
}
