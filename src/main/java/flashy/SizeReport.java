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

class SizeReport implements Callable {

    private static final Map threadCache;

    private static final String[] decryptedStrings;

    private static boolean assertionsOff;

    private static final String[] encryptedStrings;

    private static final long seed = CachedNode.combine(0xcb10d244e0bee4d6L ^ 0x16efdcc6a7d45390L, 0xc1114019ae5194f0L ^ 0xeef2407fd16dd77bL, MethodHandles.lookup().lookupClass()).findNext(0xef8911693753e0d6L ^ 0xef89deaf54b49ed8L);

    private static final String label;

    final Raycast owner;

    static {
        try {
            threadCache = new HashMap<>(13);
            long key = seed ^ (0x1ccdff93ce38db2dL ^ 0x1ccdb9d224cf8c99L);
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
            label = labelSite(-621836464 ^ -621818320, 0xd1ffc3e355d7db5eL ^ 0xd81351ce954585cdL ^ key);
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String constantName, Object[] obj) {
        String val = decrypt((Integer) obj[0], (Long) obj[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, val);
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, new Class[]{int.class, long.class}));
        return val;
    }

    SizeReport(Raycast raycast) {
        owner = raycast;
    }

    private static CallSite bootstrapCall(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, new Object[]{lookup, mutableCallSite, name}), methodType));
        } catch (Exception e) {
            throw new RuntimeException("flashy/gT$1" + " : " + name + " : " + methodType.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }

    private static String decrypt(int i, long key) {
        try {
            int offset = i ^ (int) (key & 0x7fffL) ^ (-926097316 ^ -926121478);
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
                    throw new RuntimeException("flashy/gT$1", e);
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

    @Override public String call() {
        long key = seed ^ (0x30dc23b1f83c4fafL ^ 0x30dc3c5ca4b78fa5L);
        return new StringBuilder(String.valueOf(Raycast.primaryEntries(owner).size())).append(separatorSite(579924835 ^ 579922919, 0x8b59aa7533ba651eL ^ 0x969b45802095fdd6L ^ key)).append(Raycast.primaryEntries(owner).toString()).toString();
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
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SizeReport.class, "", bootstrapCallType()), null);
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

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(SizeReport.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String separatorSite(int index, long key) {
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
