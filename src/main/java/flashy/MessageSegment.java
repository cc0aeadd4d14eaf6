/*
 * Holds one group of message parts with an optional label for MessageChainException, which fills
 * it through addPartTo and names it through setLabel. toString joins the parts with text from
 * linkJoiner. It shows the label only while Flags.isTracing() is on, and otherwise uses linkEmpty
 * or linkPrefix. Those linkers use this class's own CallSiteLinkage slots and its own decrypt
 * path, each building a call site once that decrypts its string on first use and then returns it
 * as a constant. seedKey, stringTable and decryptedCache are set by the static initializer, which
 * has to complete before any of this runs.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"RedundantThrows", "UnusedDeclaration"}) public class MessageSegment {
    // Plaintext cache parallel to stringTable. decrypt fills a slot on its first request and
    // returns it directly after that.
    private static final String[] decryptedCache;
    
    // Tested at many points below; when true, those points throw a NullPointerException.
    private static boolean assertionsOff;
    
    private static final long seedKey;
    
    // Thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so each thread
    // reuses one set of objects across decrypt calls.
    private static final Map cipherStates;
    private static final String[] stringTable;
    
    static {
        try {
            cipherStates = new HashMap((int) ((long) -339232357 ^ -339232362));
            // The seed comes from CachedNode with this class's lookup class as an input. All keys
            // in this class are XORed from it, so it is assigned before the cipher setup.
            seedKey = CachedNode.combine(0x700fc35d21d9604L ^ 0x56dff9bd048374b9L,
                    0x46ab06ff56e9bf8bL ^ 0x1cb1255fd49fb0f3L, MethodHandles.lookup().lookupClass()).findNext(
                    0xe3c9430a4e9f37b5L ^ 0xe3c91084aeb12251L
                    );
            // The table key is seedKey XOR a constant. toString and joinParts XOR their own
            // constants the same way to form lookup keys.
            final long seed = seedKey ^
                    (0x247393616754c947L ^ 0x2473c443925b8761L);
            Cipher cipherInstance;
            {
                final Cipher cipher = cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    
                final int mode = (int) ((long) 1116942384 ^ 1116942386);
                final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                final byte[] keyBytes = new byte[(int) ((long) 185987763 ^ 185987771)];
                // The top slice of seed becomes the first key byte. The loop shifts seed left by a
                // multiple of i before the same unsigned right shift, giving each later byte a
                // different slice.
                keyBytes[(int) ((long) 1790742666 ^ 1790742666)] = (byte) (seed >>> (int) ((long) 2088840311 ^ 2088840271));
                int i = (int) ((long) -1514882491 ^ -1514882492);
                while (i < (int) ((long) -847800771 ^ -847800779)) {
                    keyBytes[i] = (byte) (seed << i * (int) ((long) -1751045702 ^ -1751045710)
                            >>> (int) ((long) -621072957 ^ -621072901));
                    i++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The cipher is initialised once and reused across blocks, since doFinal returns
                // it to this initialised state.
                cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -713960341 ^ -713960349)]));
            }
            {
                final String[] table = new String[(int) ((long) 528033096 ^ 528033099)];
                {
                    int tableIndex = (int) ((long) -580191786 ^ -580191786);
                    String source = "";
                    int sourceLength = source.length();
                    // each block is prefixed by the length of the next one
                    int chunk = (int) ((long) -869380326 ^ -869380342);
                    // pos is incremented before each read, so after a block it sits on the length
                    // char for the next block and the increment steps over that char.
                    int pos = (int) ((long) -473842642 ^ 473842641);
                    while (true) {
                        pos++;
                        // Each block is read as ISO-8859-1, one byte per char, decrypted, decoded
                        // and interned before it is stored.
                        String block = source.substring(pos, pos + chunk);
                        if (assertionsOff) {
                            throw null;
                        }
                        String string = bytesToString(cipherInstance.doFinal(block.getBytes("ISO-8859-1"))).intern();
                        if (assertionsOff) {
                            throw null;
                        }
                        table[tableIndex++] = string;
                        // The loop ends when the position after a block reaches or passes the end
                        // of source. Otherwise the char found there is the next block's length.
                        if ((pos += chunk) >= sourceLength) {
                            break;
                        }
                        chunk = source.charAt(pos);
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                }
                stringTable = table;
            }
            // Shares its indexing with stringTable, and decrypt checks it before doing any cipher
            // work.
            decryptedCache = new String[(int) ((long) 1075909268 ^ 1075909271)];
            if (assertionsOff) {
                throw null;
            }
        }catch (final Throwable t) { throw rethrow(t); }
    }
    // The cast to an erased type variable lets any Throwable, including a checked one, leave the
    // static initializer unchanged.
    private static <T extends Throwable> RuntimeException rethrow(Throwable origin) throws T { throw (T) origin; }
    // decodes modified UTF-8 bytes
    private static String bytesToString(byte[] bytes) {
        // Output chars never exceed input bytes, so the array is sized to the byte count and later
        // cut to index.
        int index = (int) ((long) -1496678406 ^ -1496678406);
        final char[] var = new char[bytes.length];
        for (int i = (int) ((long) 1217146808 ^ 1217146808), len = var.length; i < len; i++) {
            int b;
            // Masked lead bytes are compared against thresholds to pick a one-, two- or three-byte
            // form, with continuation bytes read through ++i. If too few bytes remain for the
            // three-byte form, the lead byte is dropped without output.
            if ((b = (int) ((long) -1356042087 ^ -1356042138) & bytes[i]) < (int) ((long) 988942320 ^ 988942128)) var[index++] = (char) b;
            else if (b < (int) ((long) -818486945 ^ -818486849)) var[index++] = (char) ((char) ((char) (b & (int) ((long) 611055485 ^ 611055458)) << (int) ((long) 1151628215 ^ 1151628209)) | (char) (bytes[++i] & (int) ((long) -1897209552 ^ -1897209585)));
            else if (i < len - (int) ((long) 21603270 ^ 21603268)) var[index++] = (char) ((char) ((char) (b & (int) ((long) 1858272717 ^ 1858272706)) << (int) ((long) -1324631850 ^ -1324631846)) | (char) (bytes[++i] & (int) ((long) 1679033543 ^ 1679033592)) << (int) ((long) -2006041381 ^ -2006041379) | (char) (bytes[++i] & (int) ((long) 561427427 ^ 561427420)));
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(var, (int) ((long) -1586831365 ^ -1586831365), index);
    }
    // First call of a call site: decrypts the string for the boxed id and key in args. It then
    // swaps in a constant handle that drops the leading int and long parameters, so later calls
    // return the same string at once while keeping the site's type.
    private static java.lang.Object constantBootstrap(final MethodHandles.Lookup compilerLookup, final MutableCallSite callSite, final String name, final Object[] args) {
        final String value = decrypt(((Integer) args[(int) ((long) 865010722 ^ 865010722)]).intValue(), ((Long) args[(int) ((long) 115713420 ^ 115713421)]).longValue());
        final MethodHandle specification = MethodHandles.constant(String.class, value);
        final Class[] param = new Class[(int) ((long) -915179218 ^ -915179220)];
        param[(int) ((long) 844599098 ^ 844599098)] = int.class;
        param[(int) ((long) 856510801 ^ 856510800)] = long.class;
        callSite.setTarget(MethodHandles.dropArguments(specification, (int) ((long) 1271222868 ^ 1271222868), param));
        return value;
    }
    // Newest part first, because addPart inserts at index 0. For example, adding "x" and then "y"
    // joins as y before x.
    private final List parts;
    // Stays null until setLabel is called. toString treats null as unlabelled and shows a set
    // label only when Flags.isTracing() is on.
    private String label = null;
    MessageSegment() {
        parts = Lists.newArrayList();
    }
    @Override
    public String toString() {
        long seed = seedKey ^
                (0x15a0b757db16839dL ^ 0x15a0c3cd7852b847L);
        // With tracing off, or with tracing on and no label, empty parts give the linkEmpty text
        // and otherwise the linkPrefix text followed by the joined parts. A set label with tracing
        // on prints alone if there are no parts, or is followed by a space and the joined parts.
        // Both linkEmpty branches pass the same id and key, so they share one cached string.
        return Flags.isTracing() ?
            (label == null ?
                parts.isEmpty() ? linkEmpty((int) ((long) 673714385 ^ 673718121), 0xe87444d948e3f759L ^ 0x891d337dbfd15e95L ^ seed) : new StringBuilder(linkPrefix((int) ((long) 155117713 ^ 155116847), 0xdff16718776f6050L ^ 0x9fc2dc712be44b99L ^ seed)).append(joinParts()).toString()
                :
                parts.isEmpty() ? label : new StringBuilder(String.valueOf(label)).append(" ").append(joinParts()).toString() ) :
            (parts.isEmpty()) ? linkEmpty((int) ((long) 673714385 ^ 673718121), 0xe87444d948e3f759L ^ 0x891d337dbfd15e95L ^ seed) : new StringBuilder(linkPrefix((int) ((long) 155117713 ^ 155116847), 0xdff16718776f6050L ^ 0x9fc2dc712be44b99L ^ seed)).append(joinParts()).toString();
    }
    // Joins parts in list order, newest first, with the separator from linkJoiner, using
    // StringUtils.join.
    public String joinParts() {
        long seed = seedKey ^
                (0xe32e2ef351bcbe8L ^ 0xe32ef732dda5bcbL);
        return StringUtils.join(parts, linkJoiner((int) ((long) 1574975154 ^ 1574988589), 0xf4d8a5fee0ed4c48L ^ 0xb4861d423b1b1c58L ^ seed));
    }
    // Creates a site of the requested type whose target collects the call's arguments into an
    // Object[] and binds lookup, site and name in front. It is then cast back to the site's type,
    // as setTarget requires.
    private static CallSite bootstrap(MethodHandles.Lookup compilerLookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle specification = constantBootstrapHandle();
            specification = specification.asCollector(Object[].class, type.parameterCount());
            specification = MethodHandles.insertArguments(specification, (int) ((long) -2013929504 ^ -2013929504), new Object[] { compilerLookup, callSite, name});
            specification = MethodHandles.explicitCastArguments(specification, type);
            callSite.setTarget(specification);
        } catch (final Exception e) {
            // Any failure while building the target is reported with the call-site name and type
            // added to the message.
            throw new RuntimeException("flashy/mF" + "$a" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return callSite;
    }
    // decrypts a string table entry once and caches it
    private static String decrypt(final int hashCode, final long _seedKey) {
        try {
            // The index mixes the id with a masked part of the key and a constant. Two calls with
            // the same id and key hit the same cache slot, so the second one does no cipher work.
            final int hash = hashCode ^
                    (int) (_seedKey & (0x45b463928b896b68L ^ 0x45b463928b891497L))
                    ^
                    (int) ((long) 1904056812 ^ 1904056533);
            if (decryptedCache[hash] != null) {
                return decryptedCache[hash];
            }
            final Object[] cipherInfo;{
                try {
                    // Cipher state is per thread, created on a thread's first cache miss and
                    // looked up by its id after that.
                    final long threadId = Thread.currentThread().getId();
                    Object existingInfo = cipherStates.get(threadId);
                    if (existingInfo == null) {
                        cipherInfo = new Object[(int) ((long) 1033855978 ^ 1033855977)];

                        cipherInfo[(int) ((long) -1545889885 ^ -1545889885)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[(int) ((long) -554579633 ^ -554579634)] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[(int) ((long) 566675359 ^ 566675357)] = new IvParameterSpec(new byte[(int) ((long) -728852052 ^ -728852060)]);

                        cipherStates.put(threadId, cipherInfo);
                    } else {
                        cipherInfo = (Object[]) existingInfo;
                    }
                }catch (Exception e){
                    throw new RuntimeException("flashy/mF$a", e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }

            final byte[] keyBytes = new byte[(int) ((long) 1617160299 ^ 1617160291)];

            // The key is sliced from the caller's _seedKey in the same way as in the static
            // initializer, so each call site's key argument selects its own DES key.
            keyBytes[(int) ((long) -40181270 ^ -40181270)] = (byte) (_seedKey >>> (int) ((long) 627231591 ^ 627231583));

            int i = (int) ((long) -605705837 ^ -605705838);
            while (i < (int) ((long) -1125173032 ^ -1125173040)) {
                keyBytes[i] = (byte) (_seedKey << i * (int) ((long) -1996199288 ^ -1996199296) >>> (int) ((long) 483475575 ^ 483475535));
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey key = ((SecretKeyFactory)cipherInfo[(int) ((long) 725258185 ^ 725258184)]).generateSecret(keySpec);
            ((Cipher)cipherInfo[(int) ((long) 342963779 ^ 342963779)]).init((int) ((long) -2015524651 ^ -2015524649), key, (IvParameterSpec) cipherInfo[(int) ((long) -1482705242 ^ -1482705244)]);
            byte[] raw;
            // The stored entry is read back one byte per char, decrypted a second time, decoded,
            // and cached before it is returned.
            raw = stringTable[hash].getBytes("ISO-8859-1");
            return decryptedCache[hash] = bytesToString(((Cipher)cipherInfo[(int) ((long) -1403933940 ^ -1403933940)]).doFinal(raw));
        } catch (final Throwable t) { throw rethrow(t); }
    }
    // Inserts at the front, so joinParts lists the newest part first.
    private void addPart(String part) { parts.add((int) ((long) -1474480504 ^ -1474480504), part); }
    // Package-level entry used by MessageChainException.addPart, which always targets its front
    // segment.
    static void addPartTo(MessageSegment var, String part) { var.addPart(part);
    }
    private static FlashyException unwrap(final FlashyException fe) {
        return fe;
    }
    // Sets the label that toString shows when tracing is on. MessageChainException calls it just
    // before pushing a new front segment.
    static void setLabel(MessageSegment self, String label) { self.label = label;
    }private static final class CallSiteLinkage {
    /**
     * This class's own five slots, separate from MessageChainException's, so each class links its
     * own call sites.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells =
      new AtomicReferenceArray<CallSiteLinkage>(5);
    
    final Object value;
    
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    /**
     * A stored linking error is thrown on every access, so a failed slot never retries.
     */
    Object get() {
      if (error != null)
        throw error;
      return value;
    }
    
    /**
     * compareAndSet keeps only the first outcome. A losing racer returns the winner's value, so
     * every caller of a slot sees one shared object.
     */
    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return cells.get(index);
    }
    
    /**
     * Invokes the bootstrap handle with lookup, name and type. The result must be a CallSite whose
     * target type equals the requested type in args[2], and any non-Error failure becomes a
     * BootstrapMethodError.
     */
    static Object site(
        MethodHandle boostrapHandle, Object... args
    ) {
      try {
        Object ret = boostrapHandle.invokeWithArguments(args);
        
        if (!(ret instanceof CallSite))
          throw new ClassCastException();
        
        CallSite callSite = (CallSite) ret;
        
        if (!callSite.getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException();
        
        return ret;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {throw new BootstrapMethodError(e);
      }
    }

    /**
     * Requires at least two parameters with a Lookup first, then casts the invocation result to
     * the class given in args[2] through an identity handle.
     */
    static Object constant(MethodHandle handle, Object... args) {
      try {
        if (handle.type().parameterCount() < 2 ||
            handle.type().parameterType(0) !=  MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        
        return MethodHandles.identity((Class<?>) args[2]).invoke(
            handle.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    /**
     * Converts a reflective failure into a LinkageError. A LinkageError cause is returned as is;
     * otherwise the error class follows the exception type, with IncompatibleClassChangeError as
     * the default, and the original cause is attached.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError)
        return (LinkageError) cause.getCause();
      
      LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
      
      if (cause instanceof IllegalAccessException)
        error = new IllegalAccessError(cause.getMessage());
      
      if (cause instanceof NoSuchMethodException)
        error = new NoSuchMethodError(cause.getMessage());
      
      if (cause instanceof NoSuchFieldException)
        error = new NoSuchFieldError(cause.getMessage());

      error.initCause(cause.getCause() == null ? cause : cause.getCause());
      return error;
    }
    
    
    /**
     * Rethrows any Throwable unchanged through an erased cast, so checked exceptions from a
     * call-site target are not wrapped.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T)t;
    }
  }private static String linkPrefix(int id, long key)
{CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
// Slot 0 holds the prefix call site, built once through bootstrapHandle. A LinkageError is stored
// instead so later calls rethrow it.
if (linkage == null)
  {try
    {linkage = CallSiteLinkage.keep(0,
          CallSiteLinkage.site(bootstrapHandle(),
            MethodHandles.lookup(), "", stringType()), null);
    }catch (LinkageError e)
      {linkage = CallSiteLinkage.keep(0, null, e);
      }
  }
// invokeExact is called with int, long and a String cast, matching stringType, which site has
// already checked against the target.
try
  {return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
  }
catch (Throwable t)
  {throw CallSiteLinkage.pass(t);
  }
}

private static MethodHandle bootstrapHandle()
{Object result;
   // Slot 1 caches a static method of this class with bootstrapType's shape. A reflective failure
   // is cached as the matching LinkageError.
   CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
   if (linkage == null)
     {try
        {linkage = CallSiteLinkage.keep(1,
            MethodHandles.lookup().findStatic(MessageSegment.class, "",
              bootstrapType()), null);
        }
      
      catch (ReflectiveOperationException e)
        {linkage = CallSiteLinkage.keep(1, null,
              CallSiteLinkage.failure(e));
        }
      catch (LinkageError e)
        {linkage = CallSiteLinkage.keep(1, null, e);
        }
     }
   result = linkage.get();
   return (MethodHandle) result;
}

private static MethodType bootstrapType()
{MethodType result;
   result = MethodType.methodType(CallSite.class,
       new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   return result;
}

private static MethodType stringType()
{MethodType result;
   result = MethodType.methodType(String.class,
       new Class<?>[]{int.class, long.class});
   return result;
}
private static String linkEmpty(int id, long key)
{CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
// Slot 2 holds the call site for the text shown when a segment has no parts.
if (linkage == null)
  {try
    {linkage = CallSiteLinkage.keep(2,
          CallSiteLinkage.site(bootstrapHandle(),
            MethodHandles.lookup(), "", stringType()), null);
    }catch (LinkageError e)
      {linkage = CallSiteLinkage.keep(2, null, e);
      }
  }
try
  {return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
  }
catch (Throwable t)
  {throw CallSiteLinkage.pass(t);
  }
}

private static String linkJoiner(int id, long key)
{CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
// Slot 3 holds the call site for the separator that joinParts places between parts.
if (linkage == null)
  {try
    {linkage = CallSiteLinkage.keep(3,
          CallSiteLinkage.site(bootstrapHandle(),
            MethodHandles.lookup(), "", stringType()), null);
    }catch (LinkageError e)
      {linkage = CallSiteLinkage.keep(3, null, e);
      }
  }
try
  {return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
  }
catch (Throwable t)
  {throw CallSiteLinkage.pass(t);
  }
}

private static MethodHandle constantBootstrapHandle()
{Object result;
   // Slot 4 caches a static method with constantBootstrapType's shape, which bootstrap binds into
   // each new call site.
   CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
   if (linkage == null)
     {try
        {linkage = CallSiteLinkage.keep(4,
            MethodHandles.lookup().findStatic(MessageSegment.class, "",
              constantBootstrapType()), null);
        }
      catch (ReflectiveOperationException e)
        {linkage = CallSiteLinkage.keep(4, null,
              CallSiteLinkage.failure(e));
        }
      catch (LinkageError e)
        {linkage = CallSiteLinkage.keep(4, null, e);
        }
     }
   result = linkage.get();
   return (MethodHandle) result;
}

private static MethodType constantBootstrapType()
{MethodType result;
   // The shape of constantBootstrap: bound Lookup, site and name, then the call's arguments as an
   // Object[].
   result = MethodType.methodType(Object.class,
       new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   return result;
}
}
