package flashy;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemStore {
    private static final String[] decodedStrings;
    public static final File directory;
    private static final Map cipherCache;
    private static final String[] stringCache;
    private static boolean assertionsOff;
    private static final long seed = CachedNode.combine(0x863b29bcc40b7059L ^ 0x7470cb414444f048L,
            0x664c55fc7e56d432L ^ 0x16e8c6b57fdc2b71L, MethodHandles.lookup().lookupClass())
            .findNext(0x87f4c219e375f76eL ^ 0x87f4b48f57b4540cL);
    private ArrayList items = new ArrayList<>();

    static {
        try {
            long key = seed ^ (0x988261c8bd900439L ^ 0x988227a456e575f0L);
            cipherCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key made from the bytes of the derived key, high byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] decoded = new String[2];
            int count = 0;
            String data = "";
            int length = ""
                    .length();
            // each chunk is prefixed by its length; the first chunk is 16 chars long
            int chunk = 16;
            int pos = -1;
            while (true) {
                pos++;
                String part = data.substring(pos, pos + chunk);
                if (assertionsOff) {
                    throw null;
                }
                String string = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                decoded[count++] = string;
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(pos);
                if (assertionsOff) {
                    throw null;
                }
            }
            decodedStrings = decoded;
            stringCache = new String[2];
            if (assertionsOff) {
                throw null;
            }
            directory = new File(Directories.base + File.separator
                    + resolveString(0x1704, 0xa1fdce8dd8ab85ccL ^ 0xd58450b6594c6c1cL ^ key));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static GameException passThrough(GameException gameException) {
        return gameException;
    }

    public void remove(Option option) {
        long l = seed ^ (0xd38ef10a989ba0f2L ^ 0xd38e8616b9a1cf9eL);
        try {
            if (this.items.contains(option)) {
                int n = this.items.indexOf(option);
                Option option2 = (Option) this.items.get(n);
                option2.dispose();
                if (ItemStore.assertionsOff) {
                    throw null;
                }
            }
        } catch (GameException gameException) {
            throw passThrough(gameException);
        }
        this.items.remove(option);
    }

    public void add(Option option) {
        long l = seed ^ (0x6d33c13110ad2588L ^ 0x6d33f8cb90c52ff8L);
        Option option2 = this.findByName(option.getName());
        try {
            if (option2 == null) {
                this.items.add(option);
                if (ItemStore.assertionsOff) {
                    throw null;
                }
                return;
            }
        } catch (GameException gameException) {
            throw passThrough(gameException);
        }
        int n = this.items.indexOf(option2);
        this.items.set(n, option);
    }

    public Option findByName(String string) {
        Iterator iterator = this.items.iterator();
        if (ItemStore.assertionsOff) {
            throw null;
        }
        Option option;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            option = (Option) iterator.next();
        } while (!option.getName().equals(string));
        return option;
    }

    // Decrypts the table entry picked by the index and key, caching the result.
    private static String decryptString(int n, long l) {
        try {
            int index = n ^ (int) (l & 0x7FFF) ^ 0x4DED;
            if (stringCache[index] == null) {
                Object[] objectArray;
                try {
                    Long threadId = Thread.currentThread().getId();
                    objectArray = (Object[]) cipherCache.get(threadId);
                    if (objectArray == null) {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, objectArray);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/Iq", exception);
                }
                byte[] byArray = new byte[8];
                byArray[0] = (byte) (l >>> 56);
                int i = 1;
                while (i < 8) {
                    byArray[i] = (byte) (l << i * 8 >>> 56);
                    i++;
                    if (ItemStore.assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(byArray);
                SecretKey key = ((SecretKeyFactory) objectArray[1]).generateSecret(spec);
                ((Cipher) objectArray[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) objectArray[2]);
                byte[] bytes = decodedStrings[index].getBytes("ISO-8859-1");
                stringCache[index] = decodeUtf8(((Cipher) objectArray[0]).doFinal(bytes));
            }
            return stringCache[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public void initialize() {
        long l = seed ^ (0x9fcf57a04589171bL ^ 0x9fcf07e934c78f8eL);
        try {
            if (!ItemStore.directory.exists()) {
                ItemStore.directory.mkdirs();
            }
        } catch (GameException gameException) {
            throw passThrough(gameException);
        }
        this.items.forEach((Consumer<Option>) Option::refresh);
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = MethodHandles.insertArguments(constantBootstrap().asCollector(Object[].class, methodType.parameterCount()), 0, lookup, mutableCallSite, string);
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, methodType));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("flashy/Iq").append(" : ").append(string).append(" : ").append(methodType.toString()).toString(), exception);
        }
        if (ItemStore.assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }

    public void reload(boolean bl) {
        long l = seed ^ (0xe475235296ebb4a1L ^ 0xe47562d8a4e7fa3dL);
        boolean bl2 = Flags.isSet();
        boolean exists;
        try {
            exists = ItemStore.directory.exists();
            if (!bl2) {
                if (!exists) {
                    return;
                }
                exists = this.items.isEmpty();
            }
            if (!exists) {
                initialize();
            }
        } catch (GameException gameException) {
            throw passThrough(gameException);
        }
        this.items.clear();
        File[] files = Objects.requireNonNull(ItemStore.directory.listFiles());
        int length = files.length;
        int i = 0;
        // with the flag set the first file is read before the bounds check
        boolean check = !bl2;
        while (true) {
            if (check) {
                if (i >= length) {
                    return;
                }
                check = false;
                continue;
            }
            File file = files[i];
            if (file.getName()
                    .endsWith(resolveSuffix(0x63D1, 0xe7a3b4aeab9e7b85L ^ 0xe0252d100f8559d4L ^ l))) {
                add(new Option(file, bl));
            }
            i++;
            check = true;
        }
    }

    public ArrayList getItems() {
        return this.items;
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 = ItemStore.decryptString(((Integer) objectArray[0]).intValue(), ((Long) objectArray[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[2];
        classArray[0] = int.class;
        classArray[1] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, classArray));
        return string2;
    }

    private static String decodeUtf8(byte[] byArray) {
        int n = 0;
        int length;
        char[] chars = new char[length = byArray.length];
        int i = 0;
        while (i < length) {
            int value;
            if ((value = 255 & byArray[i]) < 192) {
                chars[n++] = (char) value;
                if (ItemStore.assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                i++;
                char c = (char) (high | (char) (byArray[i] & 63));
                chars[n++] = c;
                if (ItemStore.assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                i++;
                char middle = (char) (high | (char) (byArray[i] & 63) << 6);
                i++;
                char c = (char) (middle | (char) (byArray[i] & 63));
                chars[n++] = c;
            }
            i++;
            if (ItemStore.assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, n);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String resolveString(int n, long l) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(resolveBootstrap(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            } catch (LinkageError linkageError) {
                linked = CallLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static MethodHandle resolveBootstrap() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ItemStore.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (ReflectiveOperationException exception) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(exception));
            } catch (LinkageError linkageError) {
                linked = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle constantBootstrap() {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(ItemStore.class, "", MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class)), null);
            } catch (ReflectiveOperationException exception) {
                linked = CallLinkage.keep(2, null, CallLinkage.failure(exception));
            } catch (LinkageError linkageError) {
                linked = CallLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static String resolveSuffix(int n, long l) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(resolveBootstrap(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            } catch (LinkageError linkageError) {
                linked = CallLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        static CallLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object made = methodHandle.invokeWithArguments(objectArray);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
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

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
