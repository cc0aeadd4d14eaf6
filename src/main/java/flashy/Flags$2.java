/*
 * Callable that builds a text description of a stored Block for a report, reading its format text
 * from string constants that are held in cipher form and turned into plain text on first use.
 * call() gets each string through a lazily linked MutableCallSite. Its first invocation runs a
 * handle with resolveConstant's shape. That handle decodes the entry with decryptString and
 * rebinds the site to a constant, so later calls skip the cipher. CallLinkage holds each linked
 * handle, or the LinkageError from linking it, in a shared atomic array. A failure is therefore
 * rethrown the same way on every later call instead of being retried.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class Flags$2 implements Callable {
   private final Block target;
   final World outer;
   /**
    * Class-wide key material. call() and the static initializer each XOR it with their own
    * constant to get their working masks, so it must be set before the static block runs.
    */
   private static final long key = CachedNode.combine(0x2af5762849b87000L ^ 0xbfd5d09a10bfa8d6L, 0x9e5eadfb8a35f33aL ^ 0xeac39a0849c72b5bL, MethodHandles.lookup().lookupClass()).findNext(0xd9679e091995b39fL ^ 0xd967f7c0434d237dL);
   /**
    * Per-thread cipher state keyed by thread id, so each thread reuses its own Cipher, key factory
    * and IV and never shares a Cipher mid-operation.
    */
   private static final Map threadCiphers = new HashMap(561569102 ^ 561569091);
   private static boolean assertionsOff;
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;


   /**
    * Fetches one decoded string through call-site cell 0, linking it on first use from
    * linkBootstrap's handle with an (int, long) -> String type.
    */
   private static String linkDecryptString(int id, long mask) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(linkBootstrap(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, (Object)null, error);
         }
      }

      String result;
      try {
         // invokeExact needs the exact (int, long) -> String shape, which is why the arguments and
         // the cast match decryptType precisely.
         result = (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         // pass rethrows whatever the call site throws, including checked exceptions, without
         // wrapping it.
         throw CallLinkage.pass(thrown);
      }

      return result;
   }

   /**
    * Resolves and caches in cell 1 a static method of this class with the (Lookup, String,
    * MethodType) -> CallSite shape. A reflective failure is first converted to the matching
    * LinkageError.
    */
   private static MethodHandle linkBootstrap() {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(Flags$2.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, (Object)null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, (Object)null, error);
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

   /**
    * Same as linkDecryptString but caches its own site in cell 2, so the two call paths in call()
    * link independently.
    */
   private static String linkDecryptConstant(int id, long mask) {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(linkBootstrap(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, (Object)null, error);
         }
      }

      String result;
      try {
         result = (String)((CallSite)linked.get()).getTarget().invokeExact(id, mask);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }

      return result;
   }

   /**
    * Resolves and caches in cell 3 the handle that the bootstrap binds into each new call site.
    * Its shape matches resolveConstant's (Lookup, MutableCallSite, String, Object[]) -> Object.
    */
   private static MethodHandle linkBootstrapConstant() {
      CallLinkage linked = (CallLinkage)CallLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(Flags$2.class, "", bootstrapConstantType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(3, (Object)null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapConstantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   @Override
   public String call() throws Exception {
      // Both masks passed below are folded with this per-call key. The id and mask together select
      // and decode one stored string.
      long callKey = key ^ (0x8f544c174cfb1b50L ^ 0x8f547d1af1fdfcd5L);

      String format;
      try {
         // The first string is used as a format pattern with three arguments. Any failure in
         // decoding, formatting or the Block calls drops to the catch branch.
         format = linkDecryptString(2121165895 ^ 2121166230, 0x7d3620fea60244d9L ^ 0x2fc5b27a8ab6a9b8L ^ callKey);
         return String.format(format, new Object[]{Block.describe(this.target), this.target.getDebugName(), this.target.getClass().getCanonicalName()});
      } catch (Throwable ex) {
         // The fallback prefixes a second decoded string to the block description alone, so the
         // report still gets some text if the full format fails.
         format = linkDecryptConstant(1140989273 ^ 1140983428, 0x25f2196548de92c1L ^ 0x4a2694b0a5d6e5adL ^ callKey);
         return (new StringBuilder(format)).append(Block.describe(this.target)).toString();
      }
   }

   /**
    * Creates a mutable site of the requested type and points it at the constant-resolving handle.
    * asCollector packs the caller's (int, long) into an Object[], and insertArguments pre-binds
    * lookup, the site itself and the name. explicitCastArguments then adapts the handle back to
    * the site's exact type.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = linkBootstrapConstant().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -435623768 ^ -435623768, new Object[]{lookup, site, name}), type));
      } catch (Exception ex) {
         // Linking failures are wrapped with the class label, name and type so the error shows
         // which site failed.
         throw new RuntimeException("flashy/Bz$2".concat(" : ").concat(String.valueOf(name)).concat(" : ").concat(String.valueOf(type.toString())), ex);
      }

      if(assertionsOff) {
         throw null;
      }
      return site;
   }

   /**
    * Decodes entry `index` at most once and stores it in decryptedStrings. Later calls with the
    * same index return the stored value directly.
    */
   private static String decryptString(int id, long mask) {
      try {
         // The slot index comes from the id mixed with the low bits of the mask, so the same id
         // with a different mask picks a different slot.
         int index = id ^ (int)(mask & (0x8689f9d42cd096a5L ^ 0x8689f9d42cd0e95aL)) ^ (40455481 ^ 40436106);
         if(decryptedStrings[index] == null) {
            Object[] cipherState;
            lookup: {
               try {
                  // Per-thread cipher state is built on the first call from each thread and reused
                  // afterwards. The labelled block is skipped as soon as a cached entry is found.
                  Long threadId = Long.valueOf(Thread.currentThread().getId());
                  cipherState = (Object[])threadCiphers.get(threadId);
                  if(cipherState != null) {
                     break lookup;
                  }
                  cipherState = new Object[-874330698 ^ -874330699];
                  cipherState[-1866458817 ^ -1866458817] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[-201798900 ^ -201798899] = SecretKeyFactory.getInstance("DES");
                  cipherState[-2058690625 ^ -2058690627] = new IvParameterSpec(new byte[-370599227 ^ -370599219]);
                  threadCiphers.put(threadId, cipherState);
               } catch (Exception ex) {
                  throw new RuntimeException("flashy/Bz$2", ex);
               }

               if(assertionsOff) {
                  throw null;
               }
            }

            // The DES key bytes come from the mask itself. The first byte is taken from the top
            // bits, and each later byte is shifted out one position further down.
            byte[] keyBytes = new byte[-350337320 ^ -350337328];
            keyBytes[-995536784 ^ -995536784] = (byte)((int)(mask >>> (-2135710643 ^ -2135710603)));

            for(int position = 1089213624 ^ 1089213625; position < (-1761671562 ^ -1761671554); ++position) {
               keyBytes[position] = (byte)((int)(mask << position * (249860128 ^ 249860136) >>> (1611643157 ^ 1611643181)));
               if(assertionsOff) {
                  throw null;
               }
            }

            // The key is rebuilt from this call's mask on every cache miss, so each string can be
            // tied to a different key.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[141303385 ^ 141303384]).generateSecret(keySpec);
            ((Cipher)cipherState[-5137615 ^ -5137615]).init(971308234 ^ 971308232, secretKey, (IvParameterSpec)cipherState[-4474210 ^ -4474212]);
            // ISO-8859-1 maps each char to one byte, which keeps the stored text byte-for-byte
            // equal to the cipher input.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = unpackBytes(((Cipher)cipherState[540892703 ^ 540892703]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the method unwrapped through rethrow.
         throw rethrow(thrown);
      }
   }

   /**
    * Runs on the first invocation of a linked site. It decodes the string, then swaps the site
    * target for a constant handle that ignores the (int, long) arguments, so later calls through
    * that site return the same String with no cipher work.
    */
   private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      int id = ((Integer)arguments[1208418234 ^ 1208418234]).intValue();
      long mask = ((Long)arguments[-1077479592 ^ -1077479591]).longValue();
      String value = decryptString(id, mask);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[-874484827 ^ -874484825];
      dropped[1056639440 ^ 1056639440] = Integer.TYPE;
      dropped[-1636580681 ^ -1636580682] = Long.TYPE;
      int position = 383113030 ^ 383113030;
      site.setTarget(MethodHandles.dropArguments(handle, position, dropped));
      // The value is also returned so that this first call yields the string without re-entering
      // the site.
      return value;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String unpackBytes(byte[] bytes) {
      int count = -492569505 ^ -492569505;
      int length = bytes.length;
      char[] chars = new char[length];
      int position = -1818189648 ^ -1818189648;

      while(position < length) {
         int lead;
         // Masking the signed byte gives an unsigned lead value. The thresholds below then choose
         // a one-, two- or three-byte sequence.
         if((lead = (-1396600250 ^ -1396600135) & bytes[position]) < (-1321451035 ^ -1321451227)) {
            chars[count++] = (char)lead;
            if(assertionsOff) {
               throw null;
            }
         } else if(lead < (-1922165036 ^ -1922165196)) {
            char decoded = (char)((char)(lead & (1952449943 ^ 1952449928)) << (1761205964 ^ 1761205962));
            ++position;
            decoded = (char)(decoded | (char)(bytes[position] & (637034161 ^ 637034126)));
            chars[count++] = decoded;
            if(assertionsOff) {
               throw null;
            }
         } else if(position < length - (2144881474 ^ 2144881472)) {
            char decoded = (char)((char)(lead & (-1717183225 ^ -1717183224)) << (-1999630634 ^ -1999630630));
            ++position;
            decoded = (char)(decoded | (char)(bytes[position] & (-1189917571 ^ -1189917630)) << (284255425 ^ 284255431));
            ++position;
            decoded = (char)(decoded | (char)(bytes[position] & (1107774450 ^ 1107774413)));
            chars[count++] = decoded;
         }

         // This single increment moves past the last byte consumed by whichever branch ran.
         ++position;
         if(assertionsOff) {
            throw null;
         }
      }

      return new String(chars, -1883591306 ^ -1883591306, count);
   }

   Flags$2(World outer, Block target) {
      this.outer = outer;
      this.target = target;
   }

   /**
    * Casting to the unchecked type parameter lets a checked Throwable escape without a throws
    * clause. The RuntimeException return type lets callers write `throw rethrow(x)` so the
    * compiler treats that path as finished.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Loads encryptedStrings from a packed string. The first chunk length is fixed, and after
      // each chunk the next char gives the length of the following one.
      try {
         long desKey = key ^ (0xa06bb10f21620c77L ^ 0xa06bb7a002937513L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -952217419 ^ -952217417;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[1012162850 ^ 1012162858];
         keyBytes[594554258 ^ 594554258] = (byte)((int)(desKey >>> (1482727597 ^ 1482727573)));

         for(int position = -379161879 ^ -379161880; position < (811054636 ^ 811054628); ++position) {
            keyBytes[position] = (byte)((int)(desKey << position * (1121828468 ^ 1121828476) >>> (1368415792 ^ 1368415752)));
            if(assertionsOff) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-574476493 ^ -574476485]));
         String[] strings = new String[664729530 ^ 664729528];
         int count = 817935082 ^ 817935082;
         String data = "";
         int length = "".length();
         int chunkLength = 1932487609 ^ 1932487593;
         int offset = -1472783187 ^ 1472783186;

         while(true) {
            // offset starts one before the first chunk; this increment steps over the length char,
            // or over the start position on the first pass.
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            if(assertionsOff) {
               throw null;
            }

            // Each chunk is decoded with the class-wide key and interned, so equal strings share
            // one instance.
            String decoded = unpackBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if(assertionsOff) {
               throw null;
            }

            strings[count++] = decoded;
            // The loop ends when the next offset reaches the end of the data; otherwise the char
            // there is read as the next chunk's length.
            if((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = data.charAt(offset);
            if(assertionsOff) {
               throw null;
            }
         }

         encryptedStrings = strings;
         // Decoded entries start empty and are filled on demand by decryptString.
         decryptedStrings = new String[-477484117 ^ -477484119];
         if(assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Caches one linkage result per slot, holding either the linked object or the LinkageError.
    */
   private static final class CallLinkage {
      static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet from null means the first stored result wins when threads race. Every
         // caller gets whatever the cell holds afterwards.
         cells.compareAndSet(cell, (Object)null, new CallLinkage(value, error));
         return (CallLinkage)cells.get(cell);
      }

      /**
       * A stored error is thrown again on every get, so a site that failed to link keeps failing
       * the same way.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes a bootstrap and accepts only a CallSite whose target type equals the requested
       * MethodType in arguments[2]. Errors pass through unchanged, and any other throwable becomes
       * a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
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
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only bootstraps that take a Lookup first and at least two parameters. The result
       * is cast to the class given in arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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
       * Maps a reflective exception to its LinkageError counterpart, preferring a LinkageError
       * cause when there is one. The more specific types override the IncompatibleClassChangeError
       * default. The new error's cause is the original cause, or the exception itself when that
       * cause is null.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
