package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

public class ClickEntry {

    private static boolean $assertionsOff;
    private static final Map threadCiphers;
    private static final long key = KeySource.create(0xa86083661d4c8af1L, 0xe15887ca7cd5117bL,
            MethodHandles.lookup().lookupClass()).derive(0x661a5412bafbL);
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;
    private final String name;
    private final ClickAction kind;

    // Decrypts the packed string table once when the class is loaded.
    static {
        try {
            threadCiphers = new HashMap<>(13);
            long seed = key ^ 0x4511a1bb41feL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (seed >>> 56));

            for (int keyIndex = 1; keyIndex < 8; ++keyIndex) {
                keyBytes[keyIndex] = (byte) ((int) (seed << 8 * keyIndex >>> 56));
                if ($assertionsOff) {
                    throw null;
                }
            }

            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int index = 0;
            String packed = "";
            int length = "".length();
            int segmentLength = 40;
            int offset = -1;

            while (true) {
                offset++;
                String segment = packed.substring(offset, offset + segmentLength);
                if ($assertionsOff) {
                    throw null;
                }

                String decoded = bytesToString(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
                if ($assertionsOff) {
                    throw null;
                }

                strings[index++] = decoded;
                if ((offset += segmentLength) >= length) {
                    break;
                }

                segmentLength = packed.charAt(offset);
                if ($assertionsOff) {
                    throw null;
                }
            }

            encryptedStrings = strings;
            decryptedStrings = new String[2];
            if ($assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public ClickEntry(ClickAction kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public int hashCode() {
        long seed = key ^ 0x38661154d672L;
        int kindHash = this.kind.hashCode();
        int result;
        int nameHash;

        try {
            result = 31 * kindHash;
            if (this.name != null) {
                nameHash = this.name.hashCode();
                if ($assertionsOff) {
                    throw null;
                }
            } else {
                nameHash = 0;
            }
        } catch (FlashyException e) {
            throw wrap(e);
        }

        return result + nameHash;
    }

    private static FlashyException wrap(FlashyException exception) {
        return exception;
    }

    @Override
    public boolean equals(Object o) {
        long seed = key ^ 0x7ec1c671d4beL;
        boolean flag = Flags.isSet();

        try {
            Object other;
            if (flag) {
                other = this;
            } else {
                if (this == o) {
                    if ($assertionsOff) {
                        throw null;
                    }

                    return true;
                }

                other = o;
            }

            if (other == null) {
                return false;
            }

            Object candidate = this.getClass();
            if (!flag) {
                if ($assertionsOff) {
                    throw null;
                }

                if (candidate != o.getClass()) {
                    return false;
                }

                if ($assertionsOff) {
                    throw null;
                }

                candidate = o;
                if ($assertionsOff) {
                    throw null;
                }
            }

            ClickEntry that = (ClickEntry) candidate;
            if (!flag) {
                if (this.kind != that.kind) {
                    if ($assertionsOff) {
                        throw null;
                    }

                    return false;
                }
            }

            String otherName = this.name;
            if (!flag) {
                if (otherName != null) {
                    if ($assertionsOff) {
                        throw null;
                    }

                    boolean equal = this.name.equals(that.name);
                    if (flag) {
                        return equal;
                    }

                    if ($assertionsOff) {
                        throw null;
                    }

                    if (equal) {
                        return true;
                    }

                    if ($assertionsOff) {
                        throw null;
                    }

                    return false;
                }

                otherName = that.name;
            }

            if (otherName != null) {
                return false;
            }

            return true;
        } catch (FlashyException e) {
            throw wrap(e);
        }
    }

    @Override
    public String toString() {
        long seed = key ^ 0x7dc2922bd915L;
        return new StringBuilder(linkedText1(12199, 0xdf85ec1271dc8f6L ^ seed)).append(this.kind).append(linkedText0(22859, 0xf40826cccf3be1bL ^ seed)).append(this.name).append('\'').append('}').toString();
    }

    private static Object bootstrapString(Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String text = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        Class[] dropped = new Class[2];
        dropped[0] = Integer.TYPE;
        dropped[1] = Long.TYPE;
        MethodHandle handle = MethodHandles.constant(String.class, text);
        handle = MethodHandles.dropArguments(handle, 0, dropped);
        site.setTarget(handle);
        return text;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Lazily decrypts one table entry with a per-thread cipher keyed by the seed.
    private static String decryptString(int index, long seed) {
        try {
            int slot = index ^ (int) (seed & 0x7fffL) ^ 16454;
            if (decryptedStrings[slot] == null) {
                Object[] ciphers;
                create:
                {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) threadCiphers.get(threadId);
                        if (ciphers != null) {
                            break create;
                        }

                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/sb", e);
                    }

                    if ($assertionsOff) {
                        throw null;
                    }
                }

                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) ((int) (seed >>> 56));

                for (int keyIndex = 1; keyIndex < 8; ++keyIndex) {
                    keyBytes[keyIndex] = (byte) ((int) (seed << 8 * keyIndex >>> 56));
                    if ($assertionsOff) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = bytesToString(((Cipher) ciphers[0]).doFinal(bytes));
            }

            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String bytesToString(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int value = bytes[index] & 255;
            if (value < 192) {
                chars[count++] = (char) value;
                if ($assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
                if ($assertionsOff) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                ++index;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }

            ++index;
            if ($assertionsOff) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle collector = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[]{lookup, site, name};
            MethodHandle target = MethodHandles.insertArguments(collector, 0, arguments);
            target = MethodHandles.explicitCastArguments(target, type);
            site.setTarget(target);
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/sb").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }

        if ($assertionsOff) {
            throw null;
        }

        return site;
    }

    public ClickAction getKind() {
        return this.kind;
    }

    public String getName() {
        return this.name;
    }

    private static String linkedText0(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedText1(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ClickEntry.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodHandle bootstrapStringHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(ClickEntry.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType bootstrapStringType() {
        Class[] parameters = new Class[4];
        parameters[0] = Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringIntLongType() {
        Class[] parameters = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<ClickEntry.CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ClickEntry.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new ClickEntry.CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class) arguments[2]).invoke(made);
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
