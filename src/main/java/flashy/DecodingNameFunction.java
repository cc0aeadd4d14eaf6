/*
 * Maps an item stack to a display string that is stored only in encrypted form. The low bit of the
 * stack's subtype picks one of two call sites, and each site passes an index and a seed-mixed long
 * that become a slot and a DES key. The static block decrypts packed chunks into strings with a
 * key derived from seed, and decrypt later decrypts one slot again with the caller's key, caching
 * the result in resolvedCache. resolveConstant swaps a site's target for a constant handle so that
 * later calls skip decryption, and every lookup needs the static block to have finished first.
 */
package flashy;

import com.google.common.base.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DecodingNameFunction implements Function {

    /**
     * The cast rejects anything that is not an ItemStack2 with a ClassCastException, and a null
     * input fails later when lookupName calls getSubtype.
     */
    @Override
    public Object apply(final Object itemStack) {
        return this.lookupName((ItemStack2) itemStack);
    }

    /**
     * Both branches mix key into the long they pass, so the key bits that decrypt derives depend
     * on seed as well as on the constant at each site.
     */
    public String lookupName(final ItemStack2 itemStack)
    {
    	// Key bits that depend on the class seed, shared by both branches below.
    	long key = seed ^ (0x32793d8c2d9ea1b3L ^ 0x327936e88dde0ed6L);
        try {
			// The low bit of the subtype selects one of two encrypted names
			if ((itemStack.getSubtype() & (0xd0000001 ^ 0xd0000000)) == (0x2a813bce ^ 0x2a813bcf))
	            return callSite0((int)(-466672431L ^ -466653470L), 0xedc98a564cf03937L ^ 0xc61baab048d1650aL ^ key);
	        else
	            return callSite1((int)(-2027915878L ^ -2027936990L), 0x93f700231fd10ff8L ^ 0xbdfd263e75d3cf4fL ^ key);
        }
        catch(FlashyException ex) {
        	// unwrap returns its argument unchanged, so the caught exception propagates as it is.
        	throw unwrap(ex);
        }
    }
    
    private static FlashyException unwrap(FlashyException e) {
    	return e;
    }

    /**
     * Shared by the static block and lookupName, so every key derived here depends on it.
     */
    private static final long seed;
    /**
     * Per-thread cipher objects keyed by thread id, each an Object[] holding a Cipher, a
     * SecretKeyFactory and an IV spec, because a Cipher carries mutable state between init and
     * doFinal.
     */
    private static final Map threadCache;
    /**
     * Output of the first decryption layer, which decrypt treats as ciphertext for a second layer.
     */
    private static final String strings[];
    /**
     * A slot stays null until decrypt first resolves it, and afterwards that slot is returned
     * without any cipher work.
     */
    private static final String resolvedCache[];
    static {
        // Derived through CachedNode from this class and fixed constants, then reused for every
        // key in the class.
        seed = CachedNode.combine(0xa074cc71a2e57b2L ^ 0x15f4cb844c2db9aL, 0x49f5851872519765L ^ 0xae725d71dc9a118L, MethodHandles.lookup().lookupClass()).findNext(0x5128e10fdece5d0L ^ 0x512f99ac931130eL);
        try {
            threadCache = new HashMap((int)(-840039791L ^ -840039780L));
            // Key material for the first layer, derived from seed.
            long x = seed ^ (0x70ab2673aa348cdcL ^ 0x70ab32f6209b4a8eL);
            Cipher blockCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int op = (int)(0x516e41ddL ^ 0x516e41dfL);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The first key byte takes the high bits of x, and each later byte takes a further
            // slice of x by shifting left by a multiple of i and then unsigned-shifting right;
            // DESKeySpec reads only the first eight bytes and throws if there are fewer.
            byte secret[] = new byte[(int)(931916258L ^ 931916266L)];
            secret[(int)(0x9d577f88L ^ 0x9d577f88L)] = (byte)(int)(x>>>(int)(0xcaeb2c29L ^ 0xcaeb2c11L));
            int i = (int)(0xe99b3cabL ^ 0xe99b3caaL);
            for(; i < (int)(0x9cf4a7dL ^ 0x9cf4a75L); i++)
                secret[i] = (byte)(int)((x<<(i * (int)(2065864911L ^ 2065864903L))>>>(int)(-1428226583L ^ -1428226607L)));

            // Java zero-fills the new array, and decrypt builds its per-thread IV the same way, so
            // both layers use the same IV.
            AlgorithmParameterSpec iv = new IvParameterSpec(new byte[(int)(0xa9059645L ^ 0xa905964dL)]);
            KeySpec key = new DESKeySpec(secret);
            blockCipher.init(op, keyFactory.generateSecret(key), iv);
            // Must have room for every chunk in packed, or the loop overruns the array.
            String data[] = new String[(int)(0x6e6808daL ^ 0x6e6808d8L)];
            int j = (int)(0xffc7c95bL ^ 0xffc7c95bL);
            String packed = "";
            int length = packed.length();
            int chunkLength = (int)(-1819260289L ^ -1819260305L);
            int pos = (int)(1231009302L ^ -1231009303L);
            // Each chunk is decrypted separately; the char after a chunk gives the next chunk's length
            while (true)
            {
                // pos is pre-incremented before each cut, so it steps past the length char that
                // sits between chunks and the chunk starts right after it.
                String substr1 = packed.substring(++pos, pos + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, which keeps the ciphertext bytes
                // intact, and interning shares equal results.
                data[j++] = bytesToString(blockCipher.doFinal(substr1.getBytes("ISO-8859-1"))).intern();
                // The loop stops once a chunk's end reaches the end of packed.
                if ((pos += chunkLength) >= length)
                    break;
                // The numeric value of the char after a chunk is the next chunk's length.
                chunkLength = packed.charAt(pos);
            }

            strings = data;
            // Sized by its own constant, and decrypt's slot numbers must fall inside both this
            // array and strings.
            resolvedCache = new String[(int)(0x94127b1dL ^ 0x94127b1fL)];
        }
        catch(Throwable throwable)
        {
            // Any failure in cipher setup or decryption escapes class initialisation as the
            // original throwable, which the JVM reports as an initialisation error.
            throw rethrow(throwable);
        }
    }

    // Decrypts the string in the given slot once and caches it
    private static String decrypt(int index, long keyBits)
    {
        try
        {
            // The slot depends on both the index and the low bits of keyBits, so only the exact
            // pair a call site passes selects its intended slot; any other pair lands elsewhere or
            // out of range.
            int hashCode = (index ^ (int)(keyBits & (0x6e6bbde1f7b474e8L ^ 0x6e6bbde1f7b40b17L))) ^ (int)(-597141751L ^ -597162721L);
            // Only the first request for a slot decrypts; later ones read the cached string.
            if(resolvedCache[hashCode] == null) {
                Object threadCacheEntry[];
                try {
                    Long threadId = Thread.currentThread().getId();
                    threadCacheEntry = (Object[])threadCache.get(threadId);
                    // The first use in each thread builds that thread's cipher objects and stores
                    // them for reuse.
                    if(threadCacheEntry == null) {
                        threadCacheEntry = new Object[(int)(-1819542511L ^ -1819542510L)];
                        threadCacheEntry[(int)(0x81e201eaL ^ 0x81e201eaL)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadCacheEntry[(int)(0xe88f2675L ^ 0xe88f2674L)] = SecretKeyFactory.getInstance("DES");
                        threadCacheEntry[(int)(0xc4e0c71fL ^ 0xc4e0c71dL)] = new IvParameterSpec(new byte[(int)(0xdbca3e24L ^ 0xdbca3e2cL)]);
                        threadCache.put(threadId, threadCacheEntry);
                    }
                }
                catch(Exception exception) {
                    // Wraps a failure to obtain the DES cipher or key factory.
                    throw new RuntimeException("flashy/sN$16", exception);
                }
                // Derives the key from keyBits with the same byte layout that the static block
                // uses for x.
                byte secret[] = new byte[(int)(0x110a521aL ^ 0x110a5212L)];
                secret[(int)(0x686233aaL ^ 0x686233aaL)] = (byte)(int)(keyBits>>>(int)(-1265847423L ^ -1265847367L));
                int i = (int)(0xbd1e5a69L ^ 0xbd1e5a68L);
                for(; i < (int)(0xd5f4d8fcL ^ 0xd5f4d8f4L); i++)
                    secret[i] = (byte)(int)((keyBits<<(i * (int)(0xc922bb9eL ^ 0xc922bb96L))>>>(int)(-1884802972L ^ -1884802980L)));

                KeySpec key = new DESKeySpec(secret);
                SecretKey key2 = ((SecretKeyFactory)threadCacheEntry[(int)(0xd109615eL ^ 0xd109615fL)]).generateSecret(key);
                ((Cipher)threadCacheEntry[(int)(0xea9ef8a3L ^ 0xea9ef8a3L)]).init((int)(0x84e4fd5aL ^ 0x84e4fd58L), key2, (AlgorithmParameterSpec)threadCacheEntry[(int)(-1326821649L ^ -1326821651L)]);
                // Turns the first-layer string back into its exact bytes for the second
                // decryption.
                byte encrypted[] = strings[hashCode].getBytes("ISO-8859-1");
                resolvedCache[hashCode] = bytesToString(((Cipher)threadCacheEntry[(int)(0x9ce37cacL ^ 0x9ce37cacL)]).doFinal(encrypted));
            }
            return resolvedCache[hashCode];
        }
        catch(Throwable throwable)
        {
            // Passes failures on unchanged, checked ones included, through rethrow.
            throw rethrow(throwable);
        }
    }

    // Decodes one-, two- and three-byte sequences into chars
    private static String bytesToString(byte bytes[])
    {
        // i counts chars written and pos counts bytes read, and since i never passes pos + 1, a
        // char array of the byte length is always enough.
        int i = (int)(0xabb40cb8L ^ 0xabb40cb8L);
        int length = bytes.length;
        char s[] = new char[length];
        for(int pos = (int)(-2118276473L ^ -2118276473L); pos < length; pos++)
        {
            // Masks off the sign extension Java applies when a byte widens to int.
            int value = (int)(-11146195L ^ -11146030L) & bytes[pos];
            // Below the first bound, one byte is one char.
            if(value < (int)(1793781547L ^ 1793781739L))
                s[i++] = (char)value;
            else
            if(value < (int)(1839612261L ^ 1839612293L))
                s[i++] = 
                (char)((char)(value & (int)(83622583L ^ 83622568L)) << (int)(-489053127L ^ -489053121L) | 
                (char)(bytes[++pos] & (int)(920527804L ^ 920527747L)));
            else
            if(pos < length - (int)(0x7c1ff130L ^ 0x7c1ff132L))
                s[i++] = 
                (char)((char)(value & (int)(0x6eea8fe5L ^ 0x6eea8feaL)) << (int)(-1372655277L ^ -1372655265L) | 
                (char)((bytes[++pos] & (int)(1619164413L ^ 1619164354L)) << (int)(406838214L ^ 406838208L) | 
                (char)(bytes[++pos] & (int)(1016987819L ^ 1016987796L))));
        }

        // Trims the result to the chars actually written.
        return new String(s, (int)(0x1804214L ^ 0x1804214L), i);
    }

    /**
     * T is inferred as RuntimeException at each throw site and the cast is erased, so checked
     * throwables pass through undeclared; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

    /**
     * Builds a call site of the requested type whose target collects every call argument into an
     * Object[] behind bound values, giving the shape (Lookup, MutableCallSite, String, Object[])
     * of bootstrapType0 and resolveConstant.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType mtype) {
        MutableCallSite callsite = new MutableCallSite(mtype);
        try {
            MethodHandle mh = bootstrapHandle0().asCollector(Object[].class, mtype.parameterCount());
            Object[] bootstrapArgs = new Object[(int)(0xe7c50b54 ^ 0xe7c50b57)];
            bootstrapArgs[(int)(0x6ae5d6e9 ^ 0x6ae5d6e9)] = lookup;
            bootstrapArgs[(int)(0xc940d73a ^ 0xc940d73b)] = callsite;
            bootstrapArgs[(int)(0xfcc1d8f4 ^ 0xfcc1d8f6)] = name;
            // Binds the lookup, the call site and the name, leaving only the collected call
            // arguments open.
            mh = MethodHandles.insertArguments(mh, (int)(0x4e473eca ^ 0x4e473eca), bootstrapArgs);
            // explicitCastArguments adapts the Object result and the packed arguments back to the
            // site's exact type.
            callsite.setTarget(MethodHandles.explicitCastArguments(mh, mtype));
        } catch(Exception e) {
            // The message carries the name and type of the site that failed.
            throw new RuntimeException("flashy/sN$16" + " : " + name + " : " + mtype.toString(), e);
        }
        return callsite;
    }

    /**
     * Decrypts using the boxed int and long collected from the call, then resets the site to a
     * constant handle that ignores its (int, long) arguments, so each later call returns s
     * directly; s is also returned for the current call.
     */
    private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String name, Object[] static_args)
    {
        long l = ((Long)static_args[(int)(0x7476c2faL ^ 0x7476c2fbL)]).longValue();
        String s = decrypt(((Integer)static_args[(int)(0xba557276L ^ 0xba557276L)]).intValue(), l);
        MethodHandle mh = MethodHandles.constant(String.class, s);
        mh = MethodHandles.dropArguments(mh, (int)(0xf74701ecL ^ 0xf74701ecL), new Class[] {
            Integer.TYPE, Long.TYPE
        });
        callsite.setTarget(mh);
        return s;
    }

    /**
     * Each helper fills one Linkage cell lazily. The two handle helpers look up static handles of
     * types bootstrapType0 and bootstrapType1, and callSite0 and callSite1 each link their own
     * (int, long)String site through bootstrapHandle1 and then invoke its current target exactly,
     * so the argument types must stay int and long. A failure is stored in the cell and rethrown
     * on every later use.
     */
    private static MethodHandle bootstrapHandle0() { Linkage.Holder cell = Linkage.cells.get(0); if (cell == null) { try { cell = Linkage.keep(0, MethodHandles.lookup().findStatic(DecodingNameFunction.class, "", bootstrapType0()), null); } catch (ReflectiveOperationException ex) { cell = Linkage.keep(0, null, Linkage.failure(ex)); } catch (LinkageError ex) { cell = Linkage.keep(0, null, ex); } } return (MethodHandle)cell.get(); } private static MethodType bootstrapType0() { Class<?>[] pTypes = new Class[4]; pTypes[0] = MethodHandles.Lookup.class; pTypes[1] = MutableCallSite.class; pTypes[2] = String.class; pTypes[3] = Object[].class; return MethodType.methodType(Object.class, pTypes); } private static String callSite0(int idx, long val) { Linkage.Holder cell = Linkage.cells.get(1); if (cell == null) { try { Object result = Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()); cell = Linkage.keep(1, result, null); } catch (LinkageError ex) { cell = Linkage.keep(1, null, ex); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, val); } catch (Throwable t) { throw Linkage.pass(t); } } private static MethodHandle bootstrapHandle1() { Linkage.Holder cell = Linkage.cells.get(2); if (cell == null) { try { cell = Linkage.keep(2, MethodHandles.lookup().findStatic(DecodingNameFunction.class, "", bootstrapType1()), null); } catch (ReflectiveOperationException ex) { cell = Linkage.keep(2, null, Linkage.failure(ex)); } catch (LinkageError ex) { cell = Linkage.keep(2, null, ex); } } return (MethodHandle)cell.get(); } private static MethodType bootstrapType1() { Class<?>[] pTypes = new Class[3]; pTypes[0] = MethodHandles.Lookup.class; pTypes[1] = String.class; pTypes[2] = MethodType.class; return MethodType.methodType(CallSite.class, pTypes); } private static MethodType decryptType() { Class<?>[] pTypes = new Class[2]; pTypes[0] = Integer.TYPE; pTypes[1] = Long.TYPE; return MethodType.methodType(String.class, pTypes); } private static String callSite1(int idx, long val) { Linkage.Holder cell = Linkage.cells.get(3); if (cell == null) { try { Object result = Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()); cell = Linkage.keep(3, result, null); } catch (LinkageError ex) { cell = Linkage.keep(3, null, ex); } } try { return (String)((CallSite)cell.get()).getTarget().invokeExact(idx, val); } catch (Throwable t) { throw Linkage.pass(t); } }
    /**
     * keep stores a holder only if the cell is still empty, so racing threads all use the first
     * one stored. site rejects a result that is not a CallSite or whose target type differs from
     * the requested one. failure turns reflective exceptions into the matching LinkageError, and
     * pass rethrows without declaring.
     */
    private static final class Linkage{static final AtomicReferenceArray<Holder>cells;static{cells=new AtomicReferenceArray<Holder>(4);}static final class Holder{final Object value;final LinkageError error;Holder(Object valueIn,LinkageError errorIn){value=valueIn;error=errorIn;}Object get(){if(null!=error){throw error;}return value;}}static Holder keep(int idx,Object valueIn,LinkageError errorIn){cells.compareAndSet(idx,null,new Holder(valueIn,errorIn));return cells.get(idx);}static Object site(MethodHandle mh,Object...info){try{Object result=mh.invokeWithArguments(info);if(!(result instanceof CallSite)){throw new ClassCastException();}if(!((CallSite)result).getTarget().type().equals(info[2])){throw new WrongMethodTypeException();}return result;}catch(Error ex){throw ex;}catch(Throwable ex){throw new BootstrapMethodError(ex);}}static Object constant(MethodHandle mh,Object...info){try{if(mh.type().parameterCount()<2||mh.type().parameterType(0)!=MethodHandles.Lookup.class){throw new BootstrapMethodError();}return MethodHandles.identity((Class<?>)info[2]).<Object>invoke(mh.invokeWithArguments(info));}catch(Error ex){throw ex;}catch(Throwable ex){throw new BootstrapMethodError(ex);}}static LinkageError failure(ReflectiveOperationException ex){if(ex.getCause()instanceof LinkageError){return(LinkageError)ex.getCause();}LinkageError err=new IncompatibleClassChangeError(ex.getMessage());if(ex instanceof IllegalAccessException){err=new IllegalAccessError(ex.getMessage());}if(ex instanceof NoSuchMethodException){err=new NoSuchMethodError(ex.getMessage());}if(ex instanceof NoSuchFieldException){err=new NoSuchFieldError(ex.getMessage());}err.initCause(ex.getCause()==null?ex:ex.getCause());return err;}static <T extends Throwable>RuntimeException pass(Throwable ex)throws T{throw (T)ex;}}
}
