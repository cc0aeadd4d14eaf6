/*
 * Decrypts a small table of DES-encrypted strings and serves them through lazily linked call
 * sites, and uses two of them to build and check a remote verification URL. The static initializer
 * derives a DES key from KEY and decrypts each length-prefixed chunk of a packed table into
 * decryptedStrings. decrypt then decrypts one entry again with a per-call key and caches the plain
 * text in decryptedCache. decryptFirst and decryptSecond reach decrypt through a MutableCallSite
 * whose first call retargets it to a constant handle. CallLinkage keeps each linked handle, or the
 * error from linking it, in one of four atomic cells, so linking happens once.
 */
package flashy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor5 {
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decrypt builds these
    * tools once per thread.
    */
   private static final Map cipherCache = new HashMap(13);
   private static boolean $assertionsOff;
   /**
    * Filled by the static initializer; each entry is still encrypted once more and is read by
    * index in decrypt.
    */
   private static final String[] decryptedStrings = new String[2];
   /**
    * Computed once when the class loads; every key in this class is KEY xor'd with a constant.
    */
   private static final long KEY = KeyDeriver.create(0xd7f784e8d419a2b7L, 0x9a473050d39f9d7eL,
            MethodHandles.lookup().lookupClass()).derive(0xdd500d54260cL);
   /**
    * Plain strings by index, filled on the first decrypt of that index; null means not yet
    * decrypted.
    */
   private static final String[] decryptedCache = new String[2];

   static {
      long key = KEY ^ 0x34049ae71e30L;

      try {
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key bytes are the long's bytes in big-endian order: shifting left by 8*i and then
         // unsigned right by 56 isolates byte i, so for i = 1 the second-highest byte ends up in
         // keyBytes[1].
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << 8 * i >>> 56));
            if($assertionsOff) {
               throw null;
            }
         }

         DESKeySpec spec = new DESKeySpec(keyBytes);
         SecretKey secretKey = factory.generateSecret(spec);
         // CBC needs an IV, and an 8-byte one matches the DES block size.
         cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
         int index = 0;
         String packed = "";
         int length = "".length();
         // The first chunk has a fixed length of 144; every later chunk carries its length in the
         // char just before it.
         int chunkLength = 144;
         // Starts at -1 because the loop increments before reading, which lands on 0 for the first
         // chunk and skips the length char for later ones.
         int offset = -1;

         // The packed table holds encrypted chunks; each following chunk is preceded by its length as one char.
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            if($assertionsOff) {
               throw null;
            }
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so the string carries the raw
            // cipher bytes unchanged.
            String decrypted = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if($assertionsOff) {
               throw null;
            }
            decryptedStrings[index++] = decrypted;
            // offset now points at the next length char, and the loop ends once it reaches the end
            // of the table.
            if((offset += chunkLength) >= length) {
               break;
            }
            chunkLength = packed.charAt(offset);
            if($assertionsOff) {
               throw null;
            }
         }

      } catch (Throwable thrown) {
         // rethrow throws the original throwable without wrapping it or declaring it.
         throw rethrow(thrown);
      }
   }

   // Decodes bytes in a UTF-8 like one, two or three byte form.
   private static String decode(byte[] bytes) {
      // A lead byte below 192 becomes one char; 192 to 223 keeps five bits plus six from the next
      // byte; 224 and up keeps four bits plus six from each of the next two. For example, bytes C3
      // A9 give (3 << 6) | 0x29 = 0xE9.
      int length = bytes.length;
      // Every char uses at least one byte, so the byte count bounds the output; count tracks how
      // many chars were written.
      char[] chars = new char[length];
      int count = 0;

      for(int i = 0; i < length; ++i) {
         int value = 255 & bytes[i];
         if(value < 192) {
            chars[count++] = (char)value;
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++i;
            chars[count++] = (char)(high | (char)(bytes[i] & 63));
         } else if(i < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++i;
            char middle = (char)(high | (char)(bytes[i] & 63) << 6);
            ++i;
            chars[count++] = (char)(middle | (char)(bytes[i] & 63));
         }
         if($assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   private static Exception passThrough(Exception exception) {
      return exception;
   }

   public static boolean verify() {
      // This method has its own key, which is mixed into each keyPart it passes to the decrypt
      // calls.
      long key = KEY ^ 0x40b7f37bbbcdL;
      boolean active = Flags.isActive();
      int lines = 0;
      try {
         // The URL is the first decrypted string followed by StringDecryptor7.fingerprint().
         URL url = new URL(new StringBuilder(decryptFirst(26017, 0x5b6e2d16d00f1df4L ^ key)).append(StringDecryptor7.fingerprint()).toString());
         InputStream input = url.openConnection().getInputStream();
         boolean found;

         try {
            // found is true only if the URL text contains the second decrypted string.
            found = url.toString().contains(decryptSecond(15995, 0x4981deecb662462fL ^ key));
            // When Flags.isActive() is false, the result is found, and the response is never read.
            if(!active) {
               return found;
            }

            if(!found) {
               if($assertionsOff) {
                  throw null;
               }
               return false;
            }
         } catch (Exception exception) {
            throw passThrough(exception);
         }

         BufferedReader reader = new BufferedReader(new InputStreamReader(input));
         if($assertionsOff) {
            throw null;
         }

         String line;
         // Reads the response to its end; any exception while connecting or reading makes verify
         // return false.
         while((line = reader.readLine()) != null) {
            ++lines;
         }
      } catch (Exception exception) {
         return false;
      }

      if($assertionsOff) {
         throw null;
      }
      // Reached only when the flag is active, the URL matched, and the response was read without
      // an exception.
      return true;
   }

   public static void start() {
      GameClient2.getInstance().launch();
   }

   /**
    * Runs on the first call through a site. It decrypts using args[0] as the id and args[1] as the
    * keyPart, then retargets the site to a handle that ignores its int and long and returns the
    * value, so later calls skip decrypt.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      long keyPart = ((Long)args[1]).longValue();
      String value = decrypt(((Integer)args[0]).intValue(), keyPart);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      MethodHandle target = MethodHandles.dropArguments(constant, 0, dropped);
      site.setTarget(target);
      return value;
   }

   /**
    * Builds a site of the caller's type. Its first target collects the call's arguments into an
    * Object[] and passes them, along with lookup, site and name, to the method from
    * constantHandle; explicitCastArguments adapts that method's Object result to the site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle collector = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[]{lookup, site, name};
         MethodHandle inserted = MethodHandles.insertArguments(collector, 0, bound);
         MethodHandle target = MethodHandles.explicitCastArguments(inserted, type);
         site.setTarget(target);
      } catch (Exception exception) {
         throw new RuntimeException("flashy/JQ : " + name + " : " + type.toString(), exception);
      }
      if(!$assertionsOff) {
         return site;
      } else {
         throw null;
      }
   }

   private static String decrypt(int id, long keyPart) {
      try {
         // The index is id xor the low 15 bits of keyPart xor 9679, and it must be 0 or 1 to fit
         // both tables; for example, id 9679 with low bits 0 gives index 0.
         int index = id ^ (int)(keyPart & 0x7fffL) ^ 9679;
         if(decryptedCache[index] == null) {
            Object[] tools;
            label76: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  tools = (Object[])cipherCache.get(threadId);
                  if(tools != null) {
                     break label76;
                  }

                  tools = new Object[3];
                  tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[1] = SecretKeyFactory.getInstance("DES");
                  tools[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, tools);
               } catch (Exception exception) {
                  throw new RuntimeException("flashy/JQ", exception);
               }

               if($assertionsOff) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as in the static initializer, applied here to keyPart.
            keyBytes[0] = (byte)((int)(keyPart >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(keyPart << 8 * i >>> 56));
               if($assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) tools[1]).generateSecret(spec);
            ((Cipher)tools[0]).init(2, secretKey, (IvParameterSpec) tools[2]);
            byte[] encrypted = decryptedStrings[index].getBytes("ISO-8859-1");
            decryptedCache[index] = decode(((Cipher)tools[0]).doFinal(encrypted));
         }

         return decryptedCache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The unchecked cast to T lets any throwable leave without a throws clause; the
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String decryptFirst(int id, long keyPart) {
      // Cell 0 holds this method's own call site, so its cached string is kept apart from
      // decryptSecond's.
      CallLinkage linked = CallLinkage.cells.get(0);

      if (linked == null) {
         try {
            // The site is built once with an (int, long) to String type; a LinkageError is stored
            // instead, and get rethrows it on every later call.
            linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String signature, which decryptType and the
         // dropped argument types keep.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyPart);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);

      if (linked == null) {
         try {
            // Cell 1 holds the bootstrap handle; a reflective failure is turned into a
            // LinkageError by failure and stored.
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(StringDecryptor5.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptSecond(int id, long keyPart) {
      CallLinkage linked = CallLinkage.cells.get(2);

      if (linked == null) {
         try {
            // Same linking as decryptFirst, but in cell 2 with a separate site.
            linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyPart);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle constantHandle() {
      CallLinkage linked = CallLinkage.cells.get(3);

      if (linked == null) {
         try {
            // Cell 3 holds the handle that bootstrap wraps as each site's first target.
            linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(StringDecryptor5.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(3, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Each instance holds either a linked value or the LinkageError from linking it; get returns
    * the value or throws the error.
    */
   private static final class CallLinkage {
      static final AtomicReferenceArray<StringDecryptor5.CallLinkage> cells = new AtomicReferenceArray(4);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static StringDecryptor5.CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet stores only into an empty cell; either way the cell's current content is
         // returned, so racing threads all use the first result stored.
         return cells.compareAndSet(cell, null, new StringDecryptor5.CallLinkage(value, error))?(StringDecryptor5.CallLinkage)cells.get(cell):cells.get(cell);
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(((CallSite)made).getTarget().type().equals(arguments[2])) {
               return made;
            } else {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            // Errors pass through unchanged, while any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            // The bootstrap must take at least two parameters with a Lookup first; identity on the
            // class in arguments[2] casts the result.
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned as is; otherwise the exception type
         // picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
         // IncompatibleClassChangeError.
         if(!(thrown.getCause() instanceof LinkageError)) {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is chained so that the reflective failure stays visible.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         } else {
            return (LinkageError)thrown.getCause();
         }
      }

      /**
       * Same unchecked-throw approach as rethrow, used to pass through failures from invoking a
       * call site.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
