/*
 * Holds a name and a message describing a failure; the constructor builds the message from a
 * cause. When Flags.isEnabled() is true, the text depends on the cause's kind, and three fixed
 * parts come from decryptSite0, decryptSite1 and decryptSite2. Each of those links its own
 * MutableCallSite on first use, and bootstrapString decrypts a table entry with DES and pins the
 * site to a constant. CallLinkage cells keep each linked site or handle, or its LinkageError, for
 * reuse by later calls. The static initializer has to fill the encoded table before the first
 * constructor call needs a string.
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

class FailureRecord
{
   public String getMessage() { return message; }

   public String getName() { return name; }

   /**
    * Both fields are set exactly once in the constructor and exposed through the getters.
    */
   private final String message, name;
   /**
    * Per-thread DES objects keyed by thread id, reused across decrypt misses on that thread.
    */
   private static final Map cipherCache = new HashMap(13);
   /**
    * encoded holds ciphertext and decoded holds plaintext at the same index, null until decrypted.
    */
   private static final String[] encoded, decoded;
   /**
    * Class key from KeyChain. Every seed in this class is this key XORed with literals.
    */
   private static final long key = KeyChain.combine(0x2209246149254b4bL ^ 0x261fe3e680c5b1d5L, 0x480e6a9d86a0a622L ^ 0xef66bf6bf32d08b3L, MethodHandles.lookup().lookupClass()).findNext(0x8bc4bf8b1dd4d7aL ^ 0x8bc106dff0c9097L);
   // Unpacks the encrypted string table; each entry is decrypted again on first use.
   static
   {
      try
      {
         final long seed = key ^ 0x24de8a88fb6e31eeL ^ 0x24de832a1ac7cca9L;
         final Cipher crypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         final byte[] keyBytes = new byte[8];
         // Takes DES key bytes from the seed, highest byte first. For example, 0xA1B2C3D4E5F60718
         // gives A1 B2 C3 D4 E5 F6 07 18.
         keyBytes[0] = (byte)(seed >>> 56);
         for (int i = 1; i < 8; ++i) keyBytes[i] = (byte)(seed << (8 * i) >>> 56);
         final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         // doFinal returns the cipher to this state, so each segment decrypts independently.
         crypt.init(Cipher.DECRYPT_MODE, skf.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));
         final String[] parts = new String[3];
         final String message = "";
         final int n = message.length();
         // The first segment is 16 chars long. i starts at -1 so the first ++i gives 0.
         int j = 0, step = 16, i = -1;
         while (true)
         {
            ++i;
            // Each segment is followed by one char giving the next segment's length. After 16
            // chars, the char at 16 is read as the length and the next segment starts at 17.
            final String segment = message.substring(i, i + step);
            final String next = decodeBytes(crypt.doFinal(segment.getBytes("ISO-8859-1"))).intern();
            parts[j++] = next;
            if ((i += step) >= n) break;
            step = message.charAt(i);
         }
         // At most 3 segments fit in parts. Fewer leave null slots.
         encoded = parts;
         decoded = new String[3];
      }
      catch (final Throwable t) { throw rethrow(t); }
   }
   /**
    * Decodes UTF-8-style byte sequences into chars. Bytes below 0xC0 map directly, leads 0xC0 to
    * 0xDF take one follower, and higher leads take two. C3 A9 gives 0xE9. A three-byte lead near
    * the end without two followers is skipped, and the result keeps only the chars written.
    */
   private static String decodeBytes(final byte[] bytes)
   {
      int j = 0;
      final int n;
      final char[] decoded = new char[n = bytes.length];
      for (int i = 0; i < n; ++i)
      {
         final int k;
         if ((k = 0xFF & bytes[i]) < 0xC0) decoded[j++] = (char)k;
         else if (k < 0xE0)
         {
            final char high = (char)((char)(k & 0x1F) << 6);
            decoded[j++] = (char)(high | (char)(bytes[++i] & 0x3F));
         }
         else if (i < n - 2)
         {
            // The lead gives four bits and each follower six. E2 82 AC decodes to 0x20AC.
            final char high = (char)((char)(k & 0xF) << 12);
            final char middle = (char)(high | (char)(bytes[++i] & 0x3F) << 6);
            decoded[j++] = (char)(middle | (char)(bytes[++i] & 0x3F));
         }
      }
      return new String(decoded, 0, j);
   }

   private static boolean $assertionsOff;

   public FailureRecord(final String name, final Object cause)
   {
      // Seed for this constructor's three decryptSite calls.
      final long seed = key ^ 0x80bffbd951b290e7L ^ 0x80bf9c857965b8c6L;
      try
      {
         // With Flags enabled, a null cause gets a fixed decrypted text, a Throwable gets prefix,
         // simple class name, separator and its message, and any other object gets its toString.
         if (Flags.isEnabled())
         {
            this.name = name;
            if (cause == null) message = decryptSite0(6083, 0x2ccc8733ff8184b5L ^ 0x57d43f7b7bc91af9L ^ seed);
            else if (cause instanceof Throwable)
            {
               final Throwable error = (Throwable)cause;
               // decryptSite2 runs before decryptSite1 here. For an IOException with message "disk
               // full", the result is the prefix, "IOException", the separator, then "disk full".
               // A null message is appended as "null".
               message = new StringBuilder(decryptSite2(11019, 0x38e0f14d50b7fb3eL ^ 0x6628aedf2c6f59b9L ^ seed)).append(error.getClass().getSimpleName()).append(decryptSite1(26284, 0x10f0fc5e42f2bce4L ^ 0x6296d6802ae753c5L ^ seed)).append(error.getMessage()).toString();
            }
            else message = cause.toString();
         }
         else
         {
            // With Flags disabled, cause goes straight to toString, so it must be non-null here.
            this.name = name;
            message = cause.toString();
         }
      }
      catch (final FlashyException e) { throw passThrough(e); }
   }

   private static FlashyException passThrough(final FlashyException ex) { return ex; }

   /**
    * Call-site bootstrap. It prepends caller, site and name to bootstrapString, gathers the (int,
    * long) arguments into an Object array, and casts the result to the site's type. Failures
    * become a RuntimeException naming site and type.
    */
   private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type)
   {
      final MutableCallSite site = new MutableCallSite(type);
      try
      {
         final MethodHandle bootstrap = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, new Object[] { caller, site, name }), type));
      }
      catch (Exception e) { throw new RuntimeException("flashy/og$a" + " : " + name + " : " + type.toString(), e); }

      return site;
   }

   /**
    * First call through a site: it decrypts the selected entry and rebinds the site to a constant
    * that drops both arguments, so later calls skip decryption.
    */
   private static Object bootstrapString(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] args)
   {
      final String value = decrypt((Integer)args[0], (Long)args[1]);
      final MethodHandle target = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(target, 0, new Class<?>[] { int.class, long.class }));
      return value;
   }

   // Decrypts and caches the table entry selected by the code and seed.
   private static String decrypt(final int code, final long seed)
   {
      try
      {
         // The code is XORed with the seed's low 15 bits and a class literal to give a slot, which
         // must fall in 0 to 2.
         final int index = code ^ (int)(seed & 0x7FFF) ^ 0x7DE3;
         if (decoded[index] == null)
         {
            Object[] objs;
            // Each thread id has its own Cipher triple, re-initialised with the entry's key on
            // every miss.
            if ((objs = (Object[])cipherCache.get(Thread.currentThread().getId())) == null)
            {
               try
               {
                  cipherCache.put(Thread.currentThread().getId(), objs = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) });
               }
               catch (final Exception e) { throw new RuntimeException("flashy/og$a", e); }
            }
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);
            // Builds the entry's DES key big-endian from this call's seed.
            for (int i = 1; i < 8; ++i) keyBytes[i] = (byte)(seed << 8 * i >>> 56);
            final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            final SecretKey key = ((SecretKeyFactory)objs[1]).generateSecret(desKeySpec);
            ((Cipher)objs[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)objs[2]);
            final byte[] data = encoded[index].getBytes("ISO-8859-1");
            // Stores the plaintext. Racing misses compute identical text from identical inputs.
            decoded[index] = decodeBytes(((Cipher)objs[0]).doFinal(data));
         }
         return decoded[index];
      }
      catch (final Throwable t) { throw rethrow(t); }
   }

   /**
    * Rethrows any throwable without declaring it. The return type only lets callers write throw
    * rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T { throw (T)t; }

   /**
    * Outcome of one linking step: the linked object or its LinkageError.
    */
   private static final class CallLinkage
   {
      /**
       * Cells 0, 2 and 3 hold decryptSite0, decryptSite1 and decryptSite2. Cell 1 holds the
       * bootstrap handle and cell 4 the bootstrapString handle.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray(5);

      final Object value;
      final LinkageError error;

      CallLinkage(final Object value, final LinkageError error) { this.value = value; this.error = error; }

      static CallLinkage keep(final int index, final Object value, final LinkageError error)
      {
         // The first stored result wins, and every racing caller reads back that same entry.
         cells.compareAndSet(index, null, new CallLinkage(value, error));
         return cells.get(index);
      }

      Object get()
      {
         // Replays the stored failure each time instead of retrying the link.
         if (error != null) throw error;
         return value;
      }

      /**
       * Invokes the bootstrap with (lookup, name, type) and demands a CallSite whose target type
       * equals args[2]. Other throwables become BootstrapMethodError.
       */
      static Object site(final MethodHandle bootstrap, final Object... args)
      {
         try
         {
            final Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) throw new ClassCastException();
            if (!((CallSite)result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
            return result;
         }
         catch (final Error e) { throw e; }
         catch (final Throwable t) { throw new BootstrapMethodError(t); }
      }

      static Object constant(final MethodHandle bootstrap, final Object... args)
      {
         try
         {
            final MethodType type = bootstrap.type();
            if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
         }
         catch (final Error e) { throw e; }
         catch (final Throwable t) { throw new BootstrapMethodError(t); }
      }

      /**
       * Converts a reflective failure into the matching LinkageError, or returns a LinkageError
       * cause directly. The new error's cause is the original cause or, when there is none, the
       * exception itself.
       */
      static LinkageError failure(final ReflectiveOperationException e)
      {
         if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
         LinkageError result = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
         result.initCause(e.getCause() == null ? e : e.getCause());
         return result;
      }

      static <T extends Throwable> RuntimeException pass(final Throwable t) throws T { throw (T)t; }
   }

   /**
    * Links site 0 on first use and invokes it. A linking error is cached in the cell, and target
    * throwables pass through unchanged.
    */
   private static String decryptSite0(final int k1, final long k2)
   {
      CallLinkage linkage = CallLinkage.cells.get(0);
      if (linkage == null)
      {
         try
         {
            final Object result = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
            linkage = CallLinkage.keep(0, result, null);
         }
         catch (final LinkageError e) { linkage = CallLinkage.keep(0, null, e); }
      }
      try { return (String)((CallSite)linkage.get()).getTarget().invokeExact(k1, k2); }
      catch (final Throwable t) { throw CallLinkage.pass(t); }
   }

   /**
    * Looks up the static bootstrap handle of bootstrapType's shape in this class, caching it or
    * its failure in cell 1.
    */
   private static MethodHandle bootstrapHandle()
   {
      CallLinkage linkage = CallLinkage.cells.get(1);
      if (linkage == null)
      {
         try
         {
            final Object result = MethodHandles.lookup().findStatic(FailureRecord.class, "" + "", bootstrapType());
            linkage = CallLinkage.keep(1, result, null);
         }
         catch (final ReflectiveOperationException e) { linkage = CallLinkage.keep(1, null, CallLinkage.failure(e)); }
         catch (final LinkageError e) { linkage = CallLinkage.keep(1, null, e); }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() { return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class }); }

   private static MethodType decryptType() { return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class }); }

   /**
    * Works like decryptSite0, using cell 2.
    */
   private static String decryptSite1(final int k1, final long k2)
   {
      CallLinkage linkage = CallLinkage.cells.get(2);
      if (linkage == null)
      {
         try
         {
            final Object result = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
            linkage = CallLinkage.keep(2, result, null);
         }
         catch (final LinkageError e) { linkage = CallLinkage.keep(2, null, e); }
      }
      try { return (String)((CallSite)linkage.get()).getTarget().invokeExact(k1, k2); }
      catch (final Throwable t) { throw CallLinkage.pass(t); }
   }

   /**
    * Works like decryptSite0, using cell 3.
    */
   private static String decryptSite2(final int k1, final long k2)
   {
      CallLinkage linkage = CallLinkage.cells.get(3);
      if (linkage == null)
      {
         try
         {
            final Object result = CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
            linkage = CallLinkage.keep(3, result, null);
         }
         catch (final LinkageError e) { linkage = CallLinkage.keep(3, null, e); }
      }
      try { return (String)((CallSite)linkage.get()).getTarget().invokeExact(k1, k2); }
      catch (final Throwable t) { throw CallLinkage.pass(t); }
   }

   /**
    * Looks up the bootstrapStringType handle used as each site's first target, cached in cell 4.
    */
   private static MethodHandle bootstrapStringHandle()
   {
      CallLinkage linkage = CallLinkage.cells.get(4);
      if (linkage == null)
      {
         try
         {
            final Object result = MethodHandles.lookup().findStatic(FailureRecord.class, "" + "", bootstrapStringType());
            linkage = CallLinkage.keep(4, result, null);
         }
         catch (final ReflectiveOperationException e) { linkage = CallLinkage.keep(4, null, CallLinkage.failure(e)); }
         catch (final LinkageError e) { linkage = CallLinkage.keep(4, null, e); }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapStringType()
   {
      return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
   }
}
