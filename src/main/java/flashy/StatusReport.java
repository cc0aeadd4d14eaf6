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

class StatusReport implements Callable {

    private static final String[] decryptedStrings;

    private static final Map threadCache;

    private static final String[] encryptedStrings;

    private static final String label;

    final Raycast owner;

    private static boolean assertionsOff;

    private static final long seed = CachedNode.combine(0x98c0b3d228d7930eL ^ 0xbc2657ea2be99108L, 0xd84a0b857fcc7404L ^ 0xd6505c1fb53de52cL, MethodHandles.lookup().lookupClass()).findNext(0xa922ed9765724c06L ^ 0xa92256643203838fL);

    static {
        try {
            threadCache = new HashMap<>(13);
            long key = seed ^ (0x3ba58f8905f61e47L ^ 0x3ba5c681d64bcef0L);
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
            String[] chunks = new String[3];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 64;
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
            decryptedStrings = new String[3];
            label = labelSite(678598570 ^ 678603574, 0x57f9294eafc85c08L ^ 0x4a7299f55007d668L ^ key);
            if (assertionsOff) {
                throw null;
            }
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

    private static String decrypt(int i, long key) {
        try {
            int offset = i ^ (int) (key & 0x7fffL) ^ (-1769499712 ^ -1769491414);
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
                    throw new RuntimeException("flashy/gT$4", e);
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

    private static Exception unwrap(Exception n) {
        return n;
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String constantName, Object[] obj) {
        String val = decrypt((Integer) obj[0], (Long) obj[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, val);
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, new Class[]{int.class, long.class}));
        return val;
    }

    @Override public String call() throws Exception {
        long key = seed ^ (0x9e27fcc6347048fbL ^ 0x9e278395d42af32dL);
        String text;
        try {
            if (Raycast.state(owner).current() == null) {
                text = missingSite(364919545 ^ 364933291, 0x2a409359b825a6efL ^ 0x7bb31d45a9733121L ^ key);
                if (assertionsOff) {
                    throw null;
                }
                return text;
            }
        } catch (Exception e) {
            throw unwrap(e);
        }
        text = presentSite(-622801256 ^ -622797134, 0x9c64a0ca12ba880dL ^ 0x83e2897b652645b9L ^ key);
        return text;
    }

    private static CallSite bootstrapCall(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, new Object[]{lookup, mutableCallSite, name}), methodType));
        } catch (Exception e) {
            throw new RuntimeException("flashy/gT$4" + " : " + name + " : " + methodType.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }

    StatusReport(Raycast raycast) {
        owner = raycast;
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
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StatusReport.class, "", bootstrapCallType()), null);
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

    private static String missingSite(int index, long key) {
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

    private static String presentSite(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(StatusReport.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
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
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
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
