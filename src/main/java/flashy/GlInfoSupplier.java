/*
 * Builds one line describing the OpenGL driver by joining glGetString for GL_RENDERER, GL_VERSION
 * and GL_VENDOR with two decrypted separator strings. Each separator comes through its own
 * MutableCallSite. On the first call, the site's target collects the (int, long) arguments and
 * runs bootstrap, which decrypts the text through lookup and then retargets the site to a
 * constant, so later calls return the cached String directly. The resolved handles and sites, or
 * the LinkageError that stopped them, sit in the four shared CallSiteLinkage slots. The static
 * initializer must finish first: it decrypts the packed table into strings and sizes decoded to
 * match.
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

import org.lwjgl.opengl.GL11;

class GlInfoSupplier
  implements Callable
{
  private static boolean assertionsDisabled;
  final GameClient2 owner;
  /**
   * Filled lazily by lookup and indexed like strings; a null entry means that string has not been
   * decrypted yet.
   */
  private static final String[] decoded;
  
  GlInfoSupplier(GameClient2 paramGameClient2)
  {
    this.owner = paramGameClient2;
  }
  
  /**
   * Bytes below 192 become one char, bytes 192 to 223 start a two-byte char, and higher bytes
   * start a three-byte char.
   */
  private static String bytesToString(byte[] paramArrayOfByte)
  {
    int i5 = 0;
    int length = paramArrayOfByte.length;
    char[] arrayOfChar = new char[length];
    int i1 = 0;
    while (i1 < length)
    {
      int i2;
      if ((i2 = 0xFF & paramArrayOfByte[i1]) < 192)
      {
        arrayOfChar[(i5++)] = ((char)i2);
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (i2 < 224)
      {
        char i7 = (char)((char)(i2 & 0x1F) << 6);
        i1++;
        i7 = (char)(i7 | (char)(paramArrayOfByte[i1] & 0x3F));
        arrayOfChar[(i5++)] = i7;
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (i1 < length - 2)
      {
        // The char takes the lead byte's low 4 bits and 6 bits from each follower; for example,
        // 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
        char i8 = (char)((char)(i2 & 0xF) << 12);
        i1++;
        i8 = (char)(i8 | (char)(paramArrayOfByte[i1] & 0x3F) << 6);
        i1++;
        i8 = (char)(i8 | (char)(paramArrayOfByte[i1] & 0x3F));
        arrayOfChar[(i5++)] = i8;
      }
      i1++;
      if (assertionsDisabled) {
        throw null;
      }
    }
    return new String(arrayOfChar, 0, i5);
  }
  
  @Override
  public String call()
  {
    // Each decode call XORs this mask into its long argument, so the DES key that lookup builds
    // depends on the class key.
    long mask = key ^ (0x7727d586e652f87fL ^ 0x7727f9a1a4e6253bL);
    // glGetString reads the OpenGL context current on the calling thread, so call needs such a
    // context to return driver text.
    return GL11.glGetString(7937) + decodeSecond(1576449066 ^ 1576455356, 0x15674cc3732d4248L ^ 0x2c259854fe80e100L ^ mask) + GL11.glGetString(7938) + decodeFirst(-1083052889 ^ -1083056747, 0x150c01fc4ca72a74L ^ 0x7db4a2b299f0c099L ^ mask) + GL11.glGetString(7936);
  }
  
  /**
   * Slot 1 holds this call site. The first call links it through siteBootstrapHandle, and a
   * LinkageError is stored instead, so every later call rethrows that same error rather than
   * retrying.
   */
  private static final String decodeFirst(int paramInt, long paramLong)
  {
    CallSiteLinkage localObject2;
    if ((localObject2 = CallSiteLinkage.cells.get(1)) == null) {
      try
      {
        localObject2 = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localObject2 = CallSiteLinkage.keep(1, null, localLinkageError);
      }
    }
    try
    {
      // invokeExact needs the type (int, long)String to match exactly; the String cast and the int
      // and long arguments provide it, and site() has already checked the target against
      // decodeType.
      return (String)((CallSite)localObject2.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      // pass rethrows checked throwables without wrapping them.
      throw CallSiteLinkage.pass(localThrowable);
    }
  }
  
  /**
   * Matches bootstrap's signature: (Lookup, MutableCallSite, String, Object[])Object.
   */
  private static final MethodType bootstrapType()
  {
    Class[] arrayOfClass;
    (arrayOfClass = new Class[4])[0] = MethodHandles.Lookup.class;arrayOfClass[1] = MutableCallSite.class;arrayOfClass[2] = String.class;arrayOfClass[3] = Object[].class;return MethodType.methodType(Object.class, arrayOfClass);
  }
  
  /**
   * paramArrayOfObject holds the boxed int and long from the first call. After lookup decrypts the
   * text, the site is retargeted to a constant that drops both arguments, so later calls return
   * the same String without decrypting. The string is also returned for the current call.
   */
  private static final Object bootstrap(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
  {
    String str;
    MethodHandle localMethodHandle = MethodHandles.constant(String.class, str = lookup(((Integer)paramArrayOfObject[0]).intValue(), ((Long)paramArrayOfObject[1]).longValue()));
    Class[] arrayOfClass;
    (arrayOfClass = new Class[2])[0] = Integer.TYPE;arrayOfClass[1] = Long.TYPE;paramMutableCallSite.setTarget(MethodHandles.dropArguments(localMethodHandle, 0, arrayOfClass));
    return (Object)str;
  }
  
  /**
   * Works like decodeFirst but uses slot 3, so each separator has its own site and its own cached
   * constant.
   */
  private static final String decodeSecond(int paramInt, long paramLong)
  {
    CallSiteLinkage localObject2;
    if ((localObject2 = CallSiteLinkage.cells.get(3)) == null) {
      try
      {
        localObject2 = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localObject2 = CallSiteLinkage.keep(3, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)localObject2.get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinkage.pass(localThrowable);
    }
  }
  
  /**
   * The (int, long)String type shared by both decode sites.
   */
  private static final MethodType decodeType()
  {
    Class[] arrayOfClass;
    (arrayOfClass = new Class[2])[0] = Integer.TYPE;arrayOfClass[1] = Long.TYPE;return MethodType.methodType(String.class, arrayOfClass);
  }
  
  /**
   * asCollector turns the trailing Object[] of bootstrap into two Object parameters,
   * insertArguments binds the lookup, the site and the name ahead of them, and
   * explicitCastArguments boxes the int and long and casts the Object result to String. A call
   * decodeFirst(a, b) therefore runs bootstrap(lookup, site, name, {Integer a, Long b}).
   */
  private static final CallSite bootstrapSite(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
  {
    MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
    try
    {
      MethodHandle localMethodHandle = bootstrapHandle().asCollector(Object[].class, paramMethodType.parameterCount());
      Object[] arrayOfObject = new Object[3];
      arrayOfObject[0] = paramLookup;arrayOfObject[1] = localMutableCallSite;arrayOfObject[2] = paramString;localMutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(localMethodHandle, 0, arrayOfObject), paramMethodType));
    }
    catch (Exception localException)
    {
      // The message carries the name and type, so a failed link shows which site it was.
      throw new RuntimeException("flashy/dk$15" + " : " + paramString + " : " + paramMethodType.toString(), localException);
    }
    if (assertionsDisabled) {
      throw null;
    }
    return (CallSite)localMutableCallSite;
  }
  
  /**
   * Slot 2 caches the handle for the static method typed by bootstrapSiteType; a reflective
   * failure becomes a LinkageError through failure and is cached as well.
   */
  private static final MethodHandle siteBootstrapHandle()
  {
    CallSiteLinkage localObject2;
    if ((localObject2 = CallSiteLinkage.cells.get(2)) == null) {
      try
      {
        localObject2 = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(GlInfoSupplier.class, "", bootstrapSiteType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localObject2 = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localObject2 = CallSiteLinkage.keep(2, null, localLinkageError);
      }
    }
    return (MethodHandle)localObject2.get();
  }
  
  /**
   * (Lookup, String, MethodType)CallSite, the shape that bootstrapSite has.
   */
  private static final MethodType bootstrapSiteType()
  {
    Class[] arrayOfClass;
    (arrayOfClass = new Class[3])[0] = MethodHandles.Lookup.class;arrayOfClass[1] = String.class;arrayOfClass[2] = MethodType.class;return MethodType.methodType(CallSite.class, arrayOfClass);
  }
  
  /**
   * Slot 0 caches the handle that bootstrapSite wraps, found with bootstrapType; failures are
   * converted and cached the same way as in siteBootstrapHandle.
   */
  private static final MethodHandle bootstrapHandle()
  {
    CallSiteLinkage localObject2;
    if ((localObject2 = CallSiteLinkage.cells.get(0)) == null) {
      try
      {
        localObject2 = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(GlInfoSupplier.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localObject2 = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localObject2 = CallSiteLinkage.keep(0, null, localLinkageError);
      }
    }
    return (MethodHandle)localObject2.get();
  }
  
  /**
   * Holds either a linked value or the LinkageError that prevented linking. The slots are 0 for
   * the bootstrap handle, 1 for the decodeFirst site, 2 for the site-bootstrap handle and 3 for
   * the decodeSecond site.
   */
  private static final class CallSiteLinkage
  {
    final Object value;
    final LinkageError error;
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(4);
    
    static CallSiteLinkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
    {
      // compareAndSet only fills an empty slot, so racing threads all get the first stored record,
      // and a stored failure is as lasting as a success.
      cells.compareAndSet(paramInt, null, new CallSiteLinkage(paramObject, paramLinkageError));
      return cells.get(paramInt);
    }
    
    CallSiteLinkage(Object paramObject, LinkageError paramLinkageError)
    {
      this.value = paramObject;
      this.error = paramLinkageError;
    }
    
    /**
     * Rethrows the stored error on every call, so a failed link fails the same way each time.
     */
    Object get()
    {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }
    
    /**
     * Invokes the bootstrap handle, rejects a result that is not a CallSite, and rejects a site
     * whose target type differs from paramVarArgs[2]. Errors pass through unchanged, and any other
     * Throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      Object localObject;
      try
      {
        if (!((localObject = paramMethodHandle.invokeWithArguments(paramVarArgs)) instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])) {
          throw new WrongMethodTypeException();
        }
        return localObject;
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    /**
     * Requires a handle that takes at least two parameters with a Lookup first, invokes it, and
     * casts the result through an identity handle for the class in paramVarArgs[2].
     */
    static Object constant(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        if ((paramMethodHandle.type().parameterCount() < 2) || (paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class)paramVarArgs[2]).invoke(paramMethodHandle.invokeWithArguments(paramVarArgs));
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    /**
     * A cause that is already a LinkageError is returned as is. Otherwise IllegalAccessException
     * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
     * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
     * IncompatibleClassChangeError, with the cause set to the original cause or, if there is none,
     * the exception itself.
     */
    static final LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
    {
      LinkageError localLinkageError;
      if ((paramReflectiveOperationException.getCause() instanceof LinkageError)) {
        return (LinkageError)paramReflectiveOperationException.getCause();
      }
      localLinkageError = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
      if ((paramReflectiveOperationException instanceof IllegalAccessException)) {
        localLinkageError = new IllegalAccessError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchMethodException)) {
        localLinkageError = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchFieldException)) {
        localLinkageError = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
      }
      localLinkageError.initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return localLinkageError;
    }
    
    static final <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      throw (T)paramThrowable;
    }
  }
  
  /**
   * Initialized before the static block below, which reads it; keep this declaration above that
   * block.
   */
  private static final long key = KeyDerivation.combine(0xddd61a24c00205f2L ^ 0xa37a0dfc840f59e5L, 0x891b637f5db781bdL ^ 0xb180b61b7b7515a7L, MethodHandles.lookup().lookupClass()).findNext(0x8543e6e2436e26efL ^ 0x854314eae48a8c9dL);
  /**
   * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV.
   */
  private static final Map cache;
  /**
   * Encrypted entries, filled by the static block, that lookup decrypts by index.
   */
  private static final String[] strings;
  
  // Decrypts the string selected by the arguments once and caches the result; ciphers are kept per thread.
  private static final String lookup(int paramInt, long paramLong)
  {
    try
    {
      // The index is recovered by XORing in the low 15 bits of paramLong and a fixed constant; for
      // example, if those bits are 0x0010, paramInt is XORed with 0x0010 ^ 0x4DC2 = 0x4DD2.
      paramInt ^= (int)(paramLong & 0x7FFF) ^ 0x4DC2;
      // Each index is decrypted at most once per stored result, although two threads that race
      // here may both decrypt it and store the same text.
      if (decoded[paramInt] == null)
      {
        Object[] localObject3;
        try
        {
          // Cipher objects keep state between init and doFinal, so each thread gets its own set,
          // created the first time that thread reaches here.
          Long localObject2 = Thread.currentThread().getId();
          if ((localObject3 = (Object[])cache.get(localObject2)) == null)
          {
            localObject3 = new Object[3];
            localObject3[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            localObject3[1] = SecretKeyFactory.getInstance("DES");
            localObject3[2] = new IvParameterSpec(new byte[8]);
            cache.put(localObject2, localObject3);
          }
        }
        catch (Exception localException)
        {
          throw new RuntimeException("flashy/dk$15", localException);
        }
        // The full 64-bit paramLong, including the mask from call, becomes the DES key, most
        // significant byte first.
        byte[] arrayOfByte = new byte[8];
        arrayOfByte[0] = (byte)(int)(paramLong >>> 56);
        for (int m = 1; m < 8; ++m) {
          arrayOfByte[m] = (byte)(int)(paramLong << m * 8 >>> 56);
        }
        DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
        SecretKey localSecretKey = ((SecretKeyFactory)localObject3[1]).generateSecret(localDESKeySpec);
        ((Cipher)localObject3[0]).init(2, localSecretKey, (IvParameterSpec)localObject3[2]);
        // ISO-8859-1 turns each stored char back into a single ciphertext byte.
        byte[] arrayOfByte1 = strings[paramInt].getBytes("ISO-8859-1");
        decoded[paramInt] = bytesToString(((Cipher)localObject3[0]).doFinal(arrayOfByte1));
      }
      return decoded[paramInt];
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * Lets lookup and the static block rethrow checked exceptions without declaring them.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
  
  // Decrypts the encrypted string table with a DES key derived from the class key.
  static
  {
    try
    {
      // Created first, because lookup depends on it once initialization finishes.
      cache = new HashMap(13);
      long mask = key ^ (0xb7511f78c2db41cdL ^ 0xb751572161f219a8L);
      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      arrayOfByte[0] = (byte)(int)(mask >>> 56);
      for (int m = 1; m < 8; ++m) {
        arrayOfByte[m] = ((byte)(int)(mask << m * 8 >>> 56));
      }
      localCipher.init(2, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
      // The table size must match decoded, which is also sized 2.
      String[] decrypted = new String[2];
      int i2 = 0;
      String localObject1 = "";
      int j = localObject1.length();
      // The packed text is read in segments: the first is 16 chars starting at offset 0, and after
      // each segment the next char gives the length of the following one. For example, if the char
      // at offset 16 is 8, the next segment covers offsets 17 to 24 and reading continues at 25.
      int k = 16;
      int i3 = -1;
      for (;;)
      {
        i3++;
        String str3 = localObject1.substring(i3, i3 + k);
        decrypted[(i2++)] = bytesToString(localCipher.doFinal(str3.getBytes("ISO-8859-1"))).intern();
        if ((i3 += k) >= j) {
          break;
        }
        k = localObject1.charAt(i3);
      }
      strings = decrypted;
      decoded = new String[2];
    }
    catch (Throwable localThrowable)
    {
      // Any failure aborts initialization of the class, so lookup never sees a half-built table.
      throw rethrow(localThrowable);
    }
  }
}
