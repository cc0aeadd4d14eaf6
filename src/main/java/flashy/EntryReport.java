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

class EntryReport implements Callable {

    private static final String label;

    private static final String[] encryptedStrings;

    private static boolean assertionsOff;

    final Raycast owner;

    private static final long seed = CachedNode.combine(0xea80b1ac77a2518L ^ 0x98210ed15a62a383L, 0x283d121977e94ac8L ^ 0xc0cfa7fbdbf75466L, MethodHandles.lookup().lookupClass()).findNext(0x8f11e4b55047e0b9L ^ 0x8f1153cb24139fc2L);

    private static final String[] decryptedStrings;

    private static final Map threadCache = new HashMap<>(13);

    static {
        try {
            long key = seed ^ (0x642a2b3b675464d4L ^ 0x642a10878034792eL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte) (key << j * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The packed table holds length-prefixed chunks; each chunk is decrypted once here
            String[] chunks = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 32;
            int position = -1;
            while (true) {
                position++;
                String chunk = data.substring(position, position + chunkLength);
                if (assertionsOff) {
                    throw null;
                }
                String decoded = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                chunks[count++] = decoded;
                if ((position += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(position);
                if (assertionsOff) {
                    throw null;
                }
            }
            encryptedStrings = chunks;
            decryptedStrings = new String[2];
            label = labelSite(888308486 ^ 888323377, 0x5ab1423389bf9b30L ^ 0x3eef0895d6e9987aL ^ key);
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String decrypt(int i, long key) {
        try {
            int offset = i ^ (int) (key & 0x7fffL) ^ (-1288185995 ^ -1288201128);
            if (decryptedStrings[offset] == null) {
                Object[] vars;
                try {
                    Long threadId = Thread.currentThread().getId();
                    vars = (Object[]) threadCache.get(threadId);
                    if (vars == null) {
                        vars = new Object[3];
                        vars[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        vars[1] = SecretKeyFactory.getInstance("DES");
                        vars[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, vars);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/gT$2", e);
                }
                if (assertionsOff) {
                    throw null;
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int j = 1; j < 8; ++j) {
                    keyBytes[j] = (byte) (key << j * 8 >>> 56);
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) vars[1]).generateSecret(keySpec);
                ((Cipher) vars[0]).init(2, secretKey, (IvParameterSpec) vars[2]);
                byte[] encrypted = encryptedStrings[offset].getBytes("ISO-8859-1");
                decryptedStrings[offset] = decode(((Cipher) vars[0]).doFinal(encrypted));
            }
            return decryptedStrings[offset];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Modified UTF-8 decoding of the decrypted bytes
    private static String decode(byte[] utf) {
        char[] charArray = new char[utf.length];
        int i = 0;
        int j = 0;
        int length = utf.length;
        while (i < length) {
            int current = utf[i] & 255;
            if (current < 192) {
                charArray[j++] = (char) current;
                if (assertionsOff) {
                    throw null;
                }
            } else if (current < 224) {
                charArray[j++] = (char) ((current & 31) << 6 | utf[++i] & 63);
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                charArray[j++] = (char) ((current & 15) << 12 | (utf[++i] & 63) << 6 | utf[++i] & 63);
            }
            ++i;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(charArray, 0, j);
    }

    @Override public String call() {
        long key = seed ^ (0x27e5da879b01ebafL ^ 0x27e5be040dd65117L);
        return new StringBuilder(String.valueOf(Raycast.secondaryEntries(owner).size())).append(separatorSite(1160034181 ^ 1160052690, 0xf4e4c4fdb6781a4L ^ 0x1743819e82d353cdL ^ key)).append(Raycast.secondaryEntries(owner).toString()).toString();
    }

    EntryReport(Raycast raycast) {
        owner = raycast;
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String constantName, Object[] obj) {
        String val = decrypt((Integer) obj[0], (Long) obj[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, val);
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, new Class[]{int.class, long.class}));
        return val;
    }

    private static CallSite bootstrapCall(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, new Object[]{lookup, mutableCallSite, name}), methodType));
        } catch (Exception e) {
            throw new RuntimeException("flashy/gT$2" + " : " + name + " : " + methodType.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String labelSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapCallHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EntryReport.class, "", bootstrapCallType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapCallType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String separatorSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(EntryReport.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and method handles, one cell each
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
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
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
