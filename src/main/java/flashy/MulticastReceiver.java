/*
 * Runs a daemon thread that joins a multicast group on port 4445, waits for datagrams with a
 * five-second timeout, and hands each packet's text and sender address to a FetchState listener.
 * The literal strings it needs (thread name prefix, group address, log text) are produced at
 * runtime. The static initializer decrypts a packed DES table into encryptedStrings, and
 * decryptString decrypts one entry again under a per-string key and caches it. Each string method
 * links a MutableCallSite once through method handles; the first call decrypts, and later calls
 * return the cached constant.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The constructor opens and joins the socket; run() holds the receive loop and is the only place
 * that leaves the group and closes the socket.
 */
public class MulticastReceiver extends Thread {
    /**
     * Receives onMessage(text, sender) on this thread for every datagram read.
     */
    private final FetchState listener;
    /**
     * Bound to port 4445 with a 5000 ms read timeout, so receive returns often enough for run() to
     * notice interruption.
     */
    private final MulticastSocket socket;
    /**
     * Lazy cache with one slot per entry of encryptedStrings; a null slot means that entry has not
     * been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Joined in the constructor and left in run() before the socket is closed.
     */
    private final InetAddress group;
    /**
     * Class-wide long from KeyDerivation; every string seed in this class is XORed with key and a
     * method-specific mask before it reaches decryptString.
     */
    private static final long key = KeyDerivation.forClass(0x4c1ac31fe0d230fcL ^ 0xded0548522e64094L,
            0xb8d14ad808fc715L ^ 0xaee3525fe0e6144bL, MethodHandles.lookup().lookupClass())
            .derive(0xaa7b4c252c54c678L ^ 0xaa7babc0d21a3deeL);

    /**
     * Memo of one linkage attempt, holding either the linked handle or site, or the LinkageError
     * that stopped it.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        static {
            // One cell per lazily linked item: 0 linkConstant handle, 1 thread name site, 2
            // bootstrap handle, 3 group address site, 4 receive error site, 5 separator site.
            cells = new AtomicReferenceArray<CallSiteLinkage>(6);
        }

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty cell, so when threads race the first result
         * stored wins and every caller gets that same object back, including a stored failure.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed linkage fails the same way each
         * time instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals parameters[2]; Errors pass through unchanged and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle ssb, Object... parameters) {
            try {
                Object value = ssb.invokeWithArguments(parameters);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then passes its
         * result through identity of the class in parameters[2], which casts the value to that
         * class.
         */
        static Object constant(MethodHandle scb, Object... parameters) {
            try {
                if (scb.type().parameterCount() < 2 || scb.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)parameters[2]).invoke(scb.invokeWithArguments(parameters));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the cause is already a LinkageError it is returned as is. Otherwise the reflective
         * exception maps to the matching error (illegal access, missing method, missing field),
         * defaulting to IncompatibleClassChangeError, with the original cause or the exception
         * itself as cause.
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
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked generic cast lets checked throwables escape undeclared; the
         * RuntimeException return type lets callers write throw pass(t) so the compiler sees the
         * branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    /**
     * Each if ($assertionsOff) throw null check throws only when this flag is true; while it holds
     * the default false, those checks fall through.
     */
    private static boolean $assertionsOff;
    
    // Per-thread cipher, key factory and IV, keyed by thread id
    private static final Map threadCiphers = new HashMap(13);
    /**
     * Filled by the static initializer; each entry is still DES-encrypted, and its characters map
     * one-to-one to ciphertext bytes through ISO-8859-1.
     */
    private static final String[] encryptedStrings;
    
    /**
     * The site starts out targeting linkConstant, with lookup, site and name bound in front and
     * the call's own arguments collected into an Object[]. For type (int,long)String, args[0]
     * arrives as an Integer and args[1] as a Long, and explicitCastArguments turns the Object
     * result into String.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup l, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = linkConstantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = l;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception e) {
            // The message carries the site name and type so the failing site can be told apart.
            throw new RuntimeException("flashy/gU$c" + " : " + name + " : " + type.toString(), e);
        }
        if ($assertionsOff) {
            throw null;
        }
        return site;
    }
    
    /**
     * Runs only on a site's first call. It decrypts the string, then retargets the site to a
     * constant that drops the int and long, so later calls return this String without decrypting.
     */
    private static Object linkConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] args) {
        final String str = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        final MethodHandle target = MethodHandles.constant(String.class, str);
        final Class[] ptypes = { Integer.TYPE, Long.TYPE };
        mutableCallSite.setTarget(MethodHandles.dropArguments(target, 0, ptypes));
        return str;
    }
    
    /**
     * The thread name is a decrypted prefix plus the value from incrementAndGet on
     * ServerDiscovery's counter, so successive receivers get increasing suffixes.
     */
    public MulticastReceiver(final FetchState listener) throws IOException {
        super(threadNameString(-373479987 ^ -373487296,
                0xc2bb2b1f406302ffL ^ 0x91f02d770ca6ff92L ^ (key ^ (0x42b0e9f540dc8bc4L ^ 0x42b0f0821f7b5249L)))
                + ServerDiscovery.threadCounter().incrementAndGet());
        // Same mask as in the super call, kept for the group address seed below.
        final long n = key ^ (0x42b0e9f540dc8bc4L ^ 0x42b0f0821f7b5249L);
        this.listener = listener;
        // A daemon thread does not keep the JVM running once other threads finish.
        this.setDaemon(true);
        this.socket = new MulticastSocket(4445);
        this.group = InetAddress.getByName(groupAddressString(-843655133 ^ -843661232, 0x81946618bdb30a5dL ^ 0xa7938bfb2140c3ccL ^ n));
        // After 5000 ms without a datagram, receive throws SocketTimeoutException, which run()
        // treats as a cue to check interruption.
        this.socket.setSoTimeout(5000);
        // Joining needs the group resolved first, which is why getByName runs on the line before.
        this.socket.joinGroup(this.group);
    }
    
    @Override
    public void run() {
        // Mask for this method's string seeds.
        long n = key ^ (0xc93c56c1675976bfL ^ 0xc93c4bbdc19f93deL);
        // The flag picks the first state and how an IOException is handled. When it is false,
        // break receiving leaves only the labeled block, so decoding below runs on the packet as
        // it stands. When it is true, break leaves the loop and the socket is shut down.
        boolean flag = Flags.flag();
        // One 1024-byte buffer is shared by every packet; longer datagrams are cut to 1024 bytes.
        final byte[] array = new byte[1024];
        // 0 = receive the next packet, 1 = check for interruption first
        int state;
        if (!flag) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                // A new packet each round restores the full buffer length, because receive shrinks
                // a packet's length to the datagram it read.
                final DatagramPacket packet = new DatagramPacket(array, array.length);
                receiving: {
                    try {
                        this.socket.receive(packet);
                    }
                    catch (SocketTimeoutException ex) {
                        if ($assertionsOff) {
                            throw null;
                        }
                        state = 1;
                        continue;
                    }
                    catch (IOException ex2) {
                        ServerDiscovery.logger().error(receiveErrorString(1280462532 ^ 1280445356, 0xba747fb0ed525697L ^ 0x820a3664b2ecfef0L ^ n), ex2);
                        if (!flag) {
                            break receiving;
                        }
                        break;
                    }
                    if ($assertionsOff) {
                        throw null;
                    }
                }
                // Uses the packet's offset and length so only this datagram's bytes are decoded,
                // not leftovers in the buffer; the platform default charset applies.
                final String obj = new String(packet.getData(), packet.getOffset(), packet.getLength());
                ServerDiscovery.logger().debug(packet.getAddress() + messageSeparatorString(1881037077 ^ 1881046431, 0x2bba4a0f46ad2ebeL ^ 0x52d933adb0ad6739L ^ n) + obj);
                // Runs on the receiver thread, and nothing here catches what onMessage throws, so
                // an exception from it ends run().
                this.listener.onMessage(obj, packet.getAddress());
                state = 1;
                continue;
            }
            // Interruption is seen only after a packet or a timeout, so stopping can take up to
            // about five seconds.
            if (this.isInterrupted()) {
                break;
            }
            state = 0;
        }
        // Leaves the group, then closes; if leaving fails the socket is still closed before
        // returning.
        try {
            this.socket.leaveGroup(this.group);
        }
        catch (IOException ex3) {
            this.socket.close();
            return;
        }
        if ($assertionsOff) {
            throw null;
        }
        this.socket.close();
    }
    
    /**
     * Decodes by lead byte: below 192 one byte, below 224 two bytes, otherwise three bytes if at
     * least two follow, else the lead is skipped. i counts chars written and j bytes read. For
     * example, 0xC3 0xA9 gives (3 << 6) | 41 = 233, which is 'é'.
     */
    private static String decodeModifiedUtf8(final byte[] data) {
        int i = 0;
        final char[] buffer = new char[data.length];
        int j = 0;
        while (j < buffer.length) {
            final int c = 255 & data[j];
            if (c < 192) {
                buffer[i++] = (char)c;
                if ($assertionsOff) {
                    throw null;
                }
            }
            else if (c < 224) {
                buffer[i++] = (char)(((char)(c & 31) << 6) | (char)(data[++j] & 63));
                if ($assertionsOff) {
                    throw null;
                }
            }
            else if (j < buffer.length - 2) {
                buffer[i++] = (char)(((char)(c & 15) << 12) | (char)(data[++j] & 63) << 6 | (char)(data[++j] & 63));
            }
            ++j;
            if ($assertionsOff) {
                throw null;
            }
        }
        return new String(buffer, 0, i);
    }
    
    /**
     * The cache index is n ^ (n2 & 0x7FFF) ^ 5656; for example n = 5657 with low bits 0 gives slot
     * 1. Each slot is decrypted at most once per successful call and then served from
     * decryptedStrings.
     */
    private static String decryptString(final int n, final long n2) {
        try {
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 5656;
            if (MulticastReceiver.decryptedStrings[n3] == null) {
                Object[] array;
                ciphersReady: {
                    try {
                        // Cipher objects hold state between init and doFinal, so each thread id
                        // gets its own cipher, key factory and IV.
                        final Long n4 = Thread.currentThread().getId();
                        array = (Object[])MulticastReceiver.threadCiphers.get(n4);
                        if (array != null) {
                            break ciphersReady;
                        }
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        MulticastReceiver.threadCiphers.put(n4, array);
                    }
                    catch (Exception cause) {
                        throw new RuntimeException("flashy/gU$c", cause);
                    }
                    if ($assertionsOff) {
                        throw null;
                    }
                }
                // The DES key is n2's eight bytes in big-endian order; for example
                // 0x0102030405060708 gives bytes 01 through 08.
                final byte[] array3 = new byte[8];
                array3[0] = (byte)(n2 >>> 56);
                int i = 1;
                while (i < 8) {
                    array3[i] = (byte)(n2 << i * 8 >>> 56);
                    i++;
                    if ($assertionsOff) {
                        throw null;
                    }
                }
                final SecretKey secret = ((SecretKeyFactory)array[1]).generateSecret(new DESKeySpec(array3));
                ((Cipher)array[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec)array[2]);
                // ISO-8859-1 turns each char 0–255 back into exactly one byte, recovering the raw
                // ciphertext.
                final byte[] bytes = MulticastReceiver.encryptedStrings[n3].getBytes("ISO-8859-1");
                // Two threads can decrypt the same slot at once; both compute the same string from
                // the same key and data.
                MulticastReceiver.decryptedStrings[n3] = decodeModifiedUtf8(((Cipher)array[0]).doFinal(bytes));
            }
            return MulticastReceiver.decryptedStrings[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same unchecked-cast trick as CallSiteLinkage.pass, so the decryption paths can rethrow any
     * throwable unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Finds the static method with linkConstant's signature and memoizes the handle, or the error,
     * in cell 0.
     */
    private static MethodHandle linkConstantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(MulticastReceiver.class, "", linkConstantType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Matches linkConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType linkConstantType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links cell 1 by calling the bootstrap with name "" and type (int,long)String. After the
     * first call the target is a constant, so later id and seed values are ignored and this always
     * returns the first result.
     */
    private static String threadNameString(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Memoizes the handle with bootstrap's signature in cell 2; the four string methods share it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(MulticastReceiver.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Matches bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * invokeExact at each string method needs exactly this shape: an int and a long in, a String
     * out.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as threadNameString, using cell 3; its result is passed to
     * InetAddress.getByName.
     */
    private static String groupAddressString(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 4; its result is the message logged when receive fails.
     */
    private static String receiveErrorString(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5; its result is placed between sender address and payload in the
     * debug log.
     */
    private static String messageSeparatorString(int id, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    static {
        try {
            // Derives the table key from key with its own mask; its bytes are laid out big-endian,
            // as in decryptString.
            final long keyBits = key ^ (0x7212a1facdef4da8L ^ 0x7212f8c49a672ec6L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keyBits >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte)(keyBits << index * 8 >>> 56);
                index++;
                if ($assertionsOff) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Packed table of length-prefixed encrypted chunks, split and decrypted into the string table
            final String[] strings = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            // The first chunk is 24 chars; after that, the char following each chunk gives the
            // next chunk's length.
            int chunkLength = 24;
            // Starts at -1 because each pass increments position to skip the length char. For
            // example, with a 24-char chunk at 0..23 and a length char 16 at index 24, the next
            // chunk spans 25..40.
            int position = -1;
            chunks: while (true) {
                position++;
                String chunk = packed.substring(position, position + chunkLength);
                int part = -1;
                if ($assertionsOff) {
                    throw null;
                }
                do {
                    // Interned so equal decrypted entries share one String instance.
                    final String decoded = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // part -1 marks the first packed table and 0 the second; both append to the
                    // same strings array through count.
                    switch (part) {
                        case 0:
                            strings[count++] = decoded;
                            if ((position += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(position);
                                if ($assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // After the last chunk of the second table, the gathered entries
                            // become encryptedStrings and a same-sized empty cache is created.
                            encryptedStrings = strings;
                            decryptedStrings = new String[4];
                            if ($assertionsOff) {
                                throw null;
                            }
                            break chunks;
                        default:
                            strings[count++] = decoded;
                            if ((position += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(position);
                                if ($assertionsOff) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            // First table finished: switch to the second one, whose first chunk is
                            // 40 chars, and reset position so the next increment starts at 0.
                            packed = "";
                            packedLength = "".length();
                            chunkLength = 40;
                            position = -1;
                            break;
                    }
                    position++;
                    chunk = packed.substring(position, position + chunkLength);
                    part = 0;
                } while (!$assertionsOff);
                throw null;
            }
        }
        catch (Throwable t) {
            // Any failure leaves the static initializer; the JVM reports a non-Error throwable as
            // ExceptionInInitializerError and the class cannot be used.
            throw rethrow(t);
        }
    }
}
