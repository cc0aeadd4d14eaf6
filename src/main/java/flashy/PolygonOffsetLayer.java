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

import org.lwjgl.opengl.GL11;

public class PolygonOffsetLayer
        extends LabeledElement {
    public static HsbColor tintColor;
    public static BooleanSetting polygonFlag;
    private static final String[] decodedStrings;
    private static final String[] encodedStrings;
    private static final long STRING_KEY = KeySource.of(0xaf74a9daa496527L ^ 0x9c7a79d4eebcf0f8L,
            0x1fb9efb0b94b0cccL ^ 0xf3169d337cd2225fL, MethodHandles.lookup().lookupClass())
            .derive(0x5124a85813707189L ^ 0x5124401787c730ccL);
    public static boolean tampered;

    public PolygonOffsetLayer() {
        super(
                stringSite6(6980, 0x11d997cec109bb63L ^ 0x720de2246ce48e49L
                        ^ STRING_KEY ^ (0x85a0a101d936da68L ^ 0x85a0cbe4ad4326f4L)),
                stringSite7(25309, 0x42659aea7f1672eaL ^ 0x79b6511116c53e5cL
                        ^ STRING_KEY ^ (0x85a0a101d936da68L ^ 0x85a0cbe4ad4326f4L)),
                Category.RENDER);
        this.registerEntries(new Setting[]{polygonFlag, offsetFlag, tintColor});
    }

    @MemberMarker
    public void render(OptionHolder optionHolder) {
        boolean bypass = FlowGuard.isActive();
        boolean enabled = optionHolder.isEnabled();
        if (bypass) {
            GL11.glDisable(enabled ? 1 : 0);
            GL11.glPolygonOffset(1.0f, 1100000.0f);
            return;
        }
        if (enabled) {
            if (tampered) {
                throw null;
            }
            boolean onPlayer = optionHolder.getState() instanceof Player2;
            if (tampered) {
                throw null;
            }
            if (onPlayer) {
                GL11.glEnable((int) 32823);
                GL11.glPolygonOffset((float) 1.0f, (float) -1100000.0f);
                return;
            }
        }
        boolean disabled = !optionHolder.isEnabled();
        if (tampered) {
            throw null;
        }
        if (!disabled) {
            return;
        }
        boolean onPlayer = optionHolder.getState() instanceof Player2;
        if (tampered) {
            throw null;
        }
        if (!onPlayer) {
            return;
        }
        GL11.glDisable((int) 32823);
        GL11.glPolygonOffset((float) 1.0f, (float) 1100000.0f);
    }

    private static boolean shouldOffset() {
        if (!(Boolean) polygonFlag.getValue()) {
            return false;
        }
        if ((Boolean) offsetFlag.getValue()) {
            return false;
        }
        if (tampered) {
            throw null;
        }
        return true;
    }

    private static boolean isPolygonFlagSet() {
        return ((Boolean) polygonFlag.getValue()).booleanValue();
    }

    private static String stringSite0(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 0)) == null) {
            try {
                linkCell = LinkCell.keep(0, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static String stringSite1(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 2)) == null) {
            try {
                linkCell = LinkCell.keep(2, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static final Map cipherCache;
    public static BooleanSetting offsetFlag;

    // Decrypts the string with the given id once and caches it.
    private static String decryptString(int id, long key) {
        try {
            int index = id ^ (int) (key & 0x7fffL) ^ 20407;
            if (decodedStrings[index] == null) {
                Object[] cached;
                boolean created;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) cipherCache.get(threadId);
                    created = cached == null;
                    if (created) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/HR", exception);
                }
                if (created && tampered) {
                    throw null;
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
                    ++keyIndex;
                    if (tampered) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeBytes(((Cipher) cached[0]).doFinal(bytes));
            }
            return decodedStrings[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static String stringSite2(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 3)) == null) {
            try {
                linkCell = LinkCell.keep(3, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static String stringSite3(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 4)) == null) {
            try {
                linkCell = LinkCell.keep(4, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static String stringSite4(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 5)) == null) {
            try {
                linkCell = LinkCell.keep(5, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static String stringSite5(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 6)) == null) {
            try {
                linkCell = LinkCell.keep(6, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static String stringSite6(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 7)) == null) {
            try {
                linkCell = LinkCell.keep(7, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static String stringSite7(int id, long key) {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 8)) == null) {
            try {
                linkCell = LinkCell.keep(8, LinkCell.site(PolygonOffsetLayer.bootstrapHandle(), (MethodHandles.Lookup) MethodHandles.lookup(), "", PolygonOffsetLayer.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact((int) id, (long) key);
        } catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    private static final class LinkCell {
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        static LinkCell keep(int cell, Object value, LinkageError linkageError) {
            LinkCell.cells.compareAndSet(cell, null, new LinkCell(value, linkageError));
            return LinkCell.cells.get(cell);
        }

        Object get() {
            LinkageError linkageError = this.error;
            if (linkageError != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[(int) 2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < (int) 2
                        || bootstrap.type().parameterType((int) 0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[(int) 2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(thrown.getMessage());
            }
            linkageError.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        String value = PolygonOffsetLayer.decryptString((int) (Integer) arguments[(int) 0], (long) (Long) arguments[(int) 1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        mutableCallSite.setTarget(MethodHandles.dropArguments((MethodHandle) methodHandle, (int) 0, (Class[]) new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
    }

    private static MethodHandle bootstrapHandle() {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 1)) == null) {
            try {
                linkCell = LinkCell.keep(1, MethodHandles.lookup().findStatic(PolygonOffsetLayer.class, "", PolygonOffsetLayer.bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkCell = LinkCell.keep(1, null, LinkCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkCell.get();
    }

    private static MethodType bootstrapCallSiteType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle handle = PolygonOffsetLayer.bootstrapStringHandle().asCollector(Object[].class, (int) methodType.parameterCount());
            handle = MethodHandles.insertArguments((MethodHandle) handle, (int) 0, (Object[]) new Object[]{lookup, mutableCallSite, name});
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments((MethodHandle) handle, (MethodType) methodType));
        } catch (Exception exception) {
            throw new RuntimeException("flashy/HR" + " : " + name + " : " + methodType.toString(), exception);
        }
        if (tampered) {
            throw null;
        }
        return mutableCallSite;
    }

    private static MethodHandle bootstrapStringHandle() {
        LinkCell linkCell;
        if ((linkCell = LinkCell.cells.get((int) 9)) == null) {
            try {
                linkCell = LinkCell.keep(9, MethodHandles.lookup().findStatic(PolygonOffsetLayer.class, "", PolygonOffsetLayer.bootstrapStringType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkCell = LinkCell.keep(9, null, LinkCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(9, null, linkageError);
            }
        }
        return (MethodHandle) linkCell.get();
    }

    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    private static String decodeBytes(byte[] bytes) {
        char[] chars = new char[(int) bytes.length];
        int count = 0;
        int length = bytes.length;
        int index = 0;
        while (index < length) {
            int value;
            if ((value = (int) bytes[index] & (int) 255) < (int) 192) {
                chars[count++] = (char) value;
            } else if (value < (int) 224) {
                int twoByte = (int) (((int) ((char) ((char) (value & (int) 31)) << (int) 6) | (char) (bytes[++index] & (int) 63)));
                chars[count++] = (char) twoByte;
            } else if (index < chars.length - (int) 2) {
                int threeByte = (int) (((int) ((char) ((char) (value & (int) 15)) << (int) 12) | (char) (bytes[++index] & (int) 63) << (int) 6 | (char) (bytes[++index] & (int) 63)));
                chars[count++] = (char) threeByte;
            }
            ++index;
            if (tampered) {
                throw null;
            }
        }
        return new String(chars, (int) 0, count);
    }

    private static GameException unwrapError(GameException gameException) {
        return gameException;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        try {
            long key = STRING_KEY ^ (0x169170e788e57488L ^ 0x16911ae46aa6dc37L);
            cipherCache = new HashMap(13);
            Cipher cipher = Cipher.getInstance((String) "DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance((String) "DES");
            byte[] keyBytes = new byte[(int) 8];
            keyBytes[(int) 0] = (byte) (key >>> (int) 56);
            int keyIndex = 1;
            while (keyIndex < (int) 8) {
                keyBytes[keyIndex] = (byte) (key << keyIndex * (int) 8 >>> (int) 56);
                ++keyIndex;
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) 8]));
            String[] encrypted = new String[(int) 8];
            int count = 0;
            // Two packed chunks: the first part has a fixed length, each later part is prefixed by its length.
            String packed = "";
            int packedLength = packed.length();
            int partLength = 16;
            int offset = -1;
            boolean lastChunk = false;
            while (true) {
                ++offset;
                String part = packed.substring(offset, offset + partLength);
                encrypted[count++] = decodeBytes(cipher.doFinal(part.getBytes((String) "ISO-8859-1"))).intern();
                if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                    continue;
                }
                if (lastChunk) {
                    break;
                }
                packed = "";
                packedLength = packed.length();
                partLength = 48;
                offset = -1;
                lastChunk = true;
            }
            encodedStrings = encrypted;
            decodedStrings = new String[(int) 8];
            polygonFlag = new BooleanSetting(PolygonOffsetLayer.stringSite0(12175, 0xd9671935e30e59adL ^ 0xb0d7f38c840b0c6bL ^ key), PolygonOffsetLayer.stringSite1(14892, 0xf2c76f80e2fbceb2L ^ 0x93fd7bc8bf8f8ed4L ^ key), null, false);
            offsetFlag = new BooleanSetting(PolygonOffsetLayer.stringSite2(23066, 0xb9b71acd42e9c34dL ^ 0xfec6a661f414631cL ^ key), PolygonOffsetLayer.stringSite3(16652, 0x639b6a8039b77e45L ^ 0x18c7b8bf96b44507L ^ key), PolygonOffsetLayer::isPolygonFlagSet, false);
            tintColor = new HsbColor(PolygonOffsetLayer.stringSite4(16895, 0xf2917e398691e7efL ^ 0xda8e80e76214dc5cL ^ key), PolygonOffsetLayer.stringSite5(14058, 0x701fa6d54e9e155aL ^ 0x2389cbd29c0059ffL ^ key), PolygonOffsetLayer::shouldOffset, 1.0f, 0.0f, 1.0f, 255);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
}
