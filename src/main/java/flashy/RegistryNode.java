/*
 * Defines a registry entry placed at a slot and a sequence under a parent node, wrapping an item
 * stack or block in an ItemStack2. The constructor widens the shared minimum and maximum slot and
 * sequence bounds in Message2, and register adds the node to Message2.nodes. Name and label text
 * is decoded at run time: the static block runs one DES/CBC pass over a small table, and
 * decryptString runs a second pass on single entries and caches the result. The decrypt calls go
 * through call sites that swap in a constant once resolved, and Linkage cells keep each resolved
 * handle or linkage error so that later calls reuse the first stored result.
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

public class RegistryNode extends RegistryEntry
{

    /**
     * Ordering value; the constructor folds it into Message2.minSequence and maxSequence.
     */
    public final int sequence;

    /**
     * Holds the output of the static block's cipher pass; decryptString deciphers an entry again
     * when it is first asked for.
     */
    private static final String[] strings;
    /**
     * Seed for every key in this class; each key below is k0 mixed by XOR with constants.
     */
    private static final long k0 = CachedNode.combine(0x47f39345a0322bdL^0x4ffcfb4a1f20dc7bL, 0x1698eb9bcd617c8dL^0xc4722ea12ead0513L, MethodHandles.lookup().lookupClass()).findNext(0x7597ae4d46b14b09L^0x7597ea890c7d040eL);
    static
    {
        try
        {
            final long k = k0 ^ (0xb180cbe82e8d38f8L^0xb180bbfe2f7a4665L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)524334768L^524334770;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits k into eight bytes, most significant first: round n shifts left by 8n and
            // keeps the top byte, so n = 1 takes the second-highest byte.
            keyBytes[0] = (byte)(k >>> 56);
            for (int n = 1; n < 8; n++)
            {
                keyBytes[n] = (byte)(k << n * 8 >>> 56);
            }
            // IV of eight zero bytes; decryptString uses the same kind of IV.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] array = new String[3];
            int j = 0;
            final String str = "";
            final int length = str.length();
            int longNum = 24;
            int i = -1;
            // every chunk after the first is preceded by a char holding its length
            while (true)
            {
                // Steps past the length char read at the end of the previous round, so the
                // substring starts at the chunk itself; on the first round it moves i from -1 to
                // 0.
                i++;
                final String substr = str.substring(i, i + longNum);
                // The chunk is read as ISO-8859-1 bytes, deciphered, then turned back into chars
                // with bytesToString7 and interned.
                array[j++] = bytesToString7(cipher.doFinal(substr.getBytes("ISO-8859-1"))).intern();
                // Stops once the chunk end reaches the string length; otherwise the char now at i
                // gives the next chunk length.
                if ((i += longNum) >= length)
                {
                    break;
                }
                longNum = str.charAt(i);
            }
            strings = array;
            decodedCache = new String[3];
        }
        catch (Throwable localThrowable)
        {
            // Rethrows the original throwable without declaring it, so class initialization fails
            // with it.
            throw rethrow(localThrowable);
        }
    }
    @Override
    public RegistryNode markShown()
    {
        this.shown = true;
        return this;
    }
    public boolean getActive(){
        return this.active;
    }
    @Override
    public RegistryNode register(){
        // Runs the inherited registration first, then adds this node to Message2.nodes.
        super.register();
        Message2.nodes.add(this);
        return this;
    }
    /**
     * Plaintext per table index, null until decryptString first decodes that index, then returned
     * on every later call.
     */
    private static final String[] decodedCache;
    /**
     * Returns table entry idx as plaintext; on the first request for an index it builds a key from
     * k, deciphers strings[idx] and stores the result in decodedCache.
     */
    private static String decryptString(final int n, final long k) {
        try {
            // The index mixes n with the low bits of k and a constant; a value outside 0 to 2
            // makes the array access throw, and the catch below rethrows it.
            final int idx = n ^ (int)(k & (0x1e9849705e9196a9L^0x1e9849705e91e956L)) ^ (1152132063^1152136042);
            if (RegistryNode.decodedCache[idx] == null) {
                // A Cipher is not thread-safe, so each thread id keeps its own cipher, key factory
                // and IV in threadCache7.
                final Long threadId = Thread.currentThread().getId();
                Object[] cache = (Object[]) RegistryNode.threadCache7.get(threadId);
                if (cache == null) {
                    try {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        RegistryNode.threadCache7.put(threadId, cache);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("flashy/yN", ex);
                    }
                    if (RegistryNode.assertionsDisabled) {
                        throw null;
                    }
                }
                // Same big-endian split of k into key bytes as in the static block.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(k >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(k << i * 8 >>> 56);
                    if (RegistryNode.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey key = ((SecretKeyFactory)cache[1]).generateSecret(keySpec);
                ((Cipher)cache[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)cache[2]);
                // Reads the stored chars as ISO-8859-1 bytes and deciphers them with this thread's
                // cipher.
                final byte[] array = RegistryNode.strings[idx].getBytes("ISO-8859-1");
                RegistryNode.decodedCache[idx] = bytesToString7(((Cipher)cache[0]).doFinal(array));
            }
            return RegistryNode.decodedCache[idx];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    // decodes one-, two- and three-byte character sequences
    private static String bytesToString7(final byte[] array) {
        // n counts chars written, and the result keeps only the first n, because a multi-byte
        // sequence yields a single char.
        int n = 0;
        final char[] array2 = new char[array.length];
        for (int i = 0; i < array.length; ++i) {
            final int n2 = 0xFF & array[i];
            // Bytes below 0xC0 become one char each; a lead of 0xC0 to 0xDF joins 5 bits with 6
            // from the next byte, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            if (n2 < 0xC0) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 0xE0) {
                array2[n++] = (char)(((char)(n2 & 0x1F) << 6) | (char)(array[++i] & 0x3F));
            }
            else if (i < array.length - 2) {
                array2[n++] = (char)(((char)(n2 & 0xF) << 12) | (char)((char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F)));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(array2, 0, n);
    }
    /**
     * Set only by activate; buildNode maps it to an alignment.
     */
    private boolean active;
    public final RegistryNode parent;
    /**
     * When set and Flags.isEnabled() is false, resolveName passes the translated label through it.
     */
    private NameResolver resolver;
    /**
     * Built in the constructor as a decoded prefix, then s2, then a decoded suffix; resolveName
     * translates it.
     */
    private final String label;
    /**
     * Folded into Message2.minSlot and maxSlot by the constructor.
     */
    public final int slot;
    public final ItemStack2 wrapper;
    /**
     * Maps a thread id to an Object[3] of cipher, key factory and IV.
     */
    private static final Map threadCache7 = new HashMap(13);
    public static boolean assertionsDisabled;

    /**
     * Wraps the item stack in an ItemStack2 and delegates to the main constructor.
     */
    public RegistryNode(final String s, final String s2, final int n, final int n2, final ItemStack itemStack, final RegistryNode registryNode) {
        this(s, s2, n, n2, new ItemStack2(itemStack), registryNode);
    }

    /**
     * Wraps the block in an ItemStack2 and delegates to the main constructor.
     */
    public RegistryNode(final String s, final String s2, final int n, final int n2, final Block block, final RegistryNode registryNode) {
        this(s, s2, n, n2, new ItemStack2(block), registryNode);
    }

    /**
     * Returns this for chaining; passing null makes resolveName return the translated label
     * unchanged.
     */
    public RegistryNode setResolver(final NameResolver resolver) {
        this.resolver = resolver;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    // resolves the encrypted string once and pins it as the call site's constant target
    private static Object bindDecryptedString(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String s, final Object[] args) {
        // args carries the int index and long key that the call site was first invoked with.
        final String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // Drops the int and long parameters, so every later call through this site returns the
        // same value without deciphering.
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Creates a call site whose first target gathers its arguments into an Object[] and calls the
     * handle from constantBootstrapHandle, whose type matches bindDecryptedString, with lookup,
     * the site and s put in front; explicitCastArguments fits the Object result to the site's
     * type.
     */
    private static CallSite bootstrapCallSite18(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
        }
        catch (Exception ex) {
            // The message names the failing site and its type.
            throw new RuntimeException("flashy" + "/" + "yN" + " : " + s + " : " + methodType.toString(), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * Returns its argument so callers can write throw throwException(e).
     */
    private static FlashyException throwException(final FlashyException e) {
        return e;
    }

    /**
     * Returns the translated label, passed through the resolver when one is set and
     * Flags.isEnabled() is false.
     */
    public String resolveName() {
        final long k1 = RegistryNode.k0 ^ (0xea4eea6c772425fbL^0xea4ee159179bc74cL);
        final boolean obFlag = Flags.isEnabled();
        if (!obFlag) {
            if (this.resolver != null) {
                try {
                    if (RegistryNode.assertionsDisabled) {
                        throw null;
                    }
                    // Translation happens first, so the resolver receives translated text.
                    final String resolved = this.resolver.resolve(Translations.translate(this.label));
                    if (RegistryNode.assertionsDisabled) {
                        throw null;
                    }
                    return resolved;
                }
                catch (FlashyException e) {
                    throw throwException(e);
                }
            }
        }
        return Translations.translate(this.label);
    }

    @Override
    public Expression buildNode() {
        final long k1 = RegistryNode.k0 ^ (0x23a85952d316c8a1L^0x23a827c82b502830L);
        final Expression v = super.buildNode();

        try {
            v.getMeta().setAlign(this.getActive() ? Alignment.ACTIVE : Alignment.INACTIVE);
            if (RegistryNode.assertionsDisabled && this.getActive()) {
                throw null;
            }
        }
        catch (FlashyException eV) {
            throw throwException(eV);
        }
        return v;
    }

    @Override
    public RegistryNode setType(final Class obClass) {
        return (RegistryNode)super.setType(obClass);
    }

    /**
     * Nothing in this class clears the flag once set.
     */
    public RegistryNode activate() {
        this.active = true;
        return this;
    }

    /**
     * Passes s and a display key (decoded prefix plus s2) to the superclass, builds label, stores
     * the fields and widens the shared bounds.
     */
    public RegistryNode(final String s, final String s2, final int slot, final int sequence, final ItemStack2 wrapper, final RegistryNode parent) {
        super(s, new ArrayCursor(
                new StringBuilder(decryptPrefix(28761, 0x10ffd18c24d385c6L^0x4948a35821e63f01L^(k0 ^(0x916fc68c07fafe63L^0x916fea35c7207ad9L)))).append(s2).toString(), new Object[0]));
        this.wrapper = wrapper;
        this.label = new StringBuilder(decryptKeyPrefix(23908, 0x764453cf86c365f8L^0x236b7390fc887203L^(k0 ^(0x916fc68c07fafe63L^0x916fea35c7207ad9L)))).append(s2).append(decryptSuffix(2038, 0x3842f0c1365eaa35L^0x1bf26a39f1b8675eL^(k0 ^(0x916fc68c07fafe63L^0x916fea35c7207ad9L)))).toString();
        this.slot = slot;
        this.sequence = sequence;
        // Each bound only moves outward: with minSlot 4 and maxSlot 9, slot 2 lowers minSlot to 2
        // and leaves maxSlot at 9.
        if (slot < Message2.minSlot) {
            Message2.minSlot = slot;
        }
        try {
            if (sequence < Message2.minSequence) {
                Message2.minSequence = sequence;
                if (RegistryNode.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (FlashyException eV) {
            throw throwException(eV);
        }
        try {
            if (slot > Message2.maxSlot) {
                Message2.maxSlot = slot;
                if (RegistryNode.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (FlashyException eV2) {
            throw throwException(eV2);
        }
        try {
            if (sequence > Message2.maxSequence) {
                Message2.maxSequence = sequence;
                if (RegistryNode.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (FlashyException eV3) {
            throw throwException(eV3);
        }
        this.parent = parent;
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked throwable leaves without a
     * throws clause; the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks the handle up on first use and keeps it, or the linkage error, in cell 0; later calls
     * return the kept handle or throw the kept error again.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(RegistryNode.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * On first use builds the call site in cell 1 through callSiteBootstrapHandle, then invokes
     * its current target with index and key.
     */
    private static String decryptPrefix(final int index, final long key) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which Linkage.site checked
            // when it built the site.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Keeps the call-site bootstrap handle, or its linkage error, in cell 2.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(RegistryNode.class, "", callSiteBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of bootstrapCallSite18.
     */
    private static MethodType callSiteBootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptPrefix, but its call site is kept in cell 3.
     */
    private static String decryptSuffix(final int index, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same as decryptPrefix, but its call site is kept in cell 4.
     */
    private static String decryptKeyPrefix(final int index, final long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds a value or a LinkageError for one of five cells; get returns the value, or throws the
     * stored error on every call.
     */
    private static final class Linkage
    {
        /**
         * Cell 0 holds the constant bootstrap handle, cell 2 the call-site bootstrap handle, and
         * cells 1, 3 and 4 the decrypt call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first Linkage stored, so when threads race, every caller gets
         * the winner and the other results are dropped.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, and accepts the result only as a
         * CallSite whose target type equals arguments[2]; an Error passes through and any other
         * throwable becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two bootstrap parameters with a Lookup first, then converts the
         * bootstrap result to the class in arguments[2] through an identity handle.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, such as NoSuchMethodException
         * to NoSuchMethodError; a LinkageError cause is returned as is and other cases become
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            // The cause is the original cause or, if there is none, the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
