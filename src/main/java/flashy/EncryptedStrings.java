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

public class EncryptedStrings {
    private static final long key = KeyDerivation.forClass(0x9bb12d0480779353L ^ 0xca624af7538c170dL,
            0x296384fc18863e6bL ^ 0x121345f6e678e7b9L, MethodHandles.lookup().lookupClass())
            .derive(0x3bdb1c57caaa2068L ^ 0x3bdb7a30d7073962L);
    private static final Map cipherCache = new HashMap<>(-1247698273 ^ -1247698286);
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    private static boolean assertionsDisabled;
    
    // Decrypts the packed string table into encryptedStrings and prepares the lazy cache.
    static {
        try {
            final long key = EncryptedStrings.key ^ (0x40bfcaa8c57c703bL ^ 0x40bfb748431e0bc4L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = -234178723 ^ -234178721;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[277806512 ^ 277806520];
            array[-708067331 ^ -708067331] = (byte)(key >>> (-913252523 ^ -913252499));
            int i = 1555894650 ^ 1555894651;
            while (i < (-2048430060 ^ -2048430052)) {
                array[i] = (byte)(key << i * (482166788 ^ 482166796) >>> (929656546 ^ 929656538));
                ++i;
                if (EncryptedStrings.assertionsDisabled) {
                    throw null;
                }
            }
            instance.init(mode, keyFactory.generateSecret(new DESKeySpec(array)),
                    new IvParameterSpec(new byte[53100308 ^ 53100316]));
            final String[] table = new String[1231279554 ^ 1231279559];
            int count = -1010912089 ^ -1010912089;
            String data = "";
            int length = "".length();
            int chunkLength = -482317920 ^ -482317904;
            int offset = -886849449 ^ 886849448;
        chunks:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int stage = 399467673 ^ -399467674;
                if (EncryptedStrings.assertionsDisabled) {
                    throw null;
                }
                do {
                    final String value = decodeUtf8(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0: {
                            table[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (EncryptedStrings.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            encryptedStrings = table;
                            decryptedStrings = new String[1697361906 ^ 1697361911];
                            if (EncryptedStrings.assertionsDisabled) {
                                throw null;
                            }
                            break chunks;
                        }
                        default: {
                            table[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (EncryptedStrings.assertionsDisabled) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            data = "";
                            length = "".length();
                            chunkLength = -689079670 ^ -689079638;
                            offset = 248327507 ^ -248327508;
                            break;
                        }
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = -1793922139 ^ -1793922139;
                } while (!EncryptedStrings.assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Scans the tiles around the player for matching blocks and reports how many were found.
    public static void refreshArea(final ActionController actionController, final World flags) {
        final long seed = EncryptedStrings.key ^ (0x83dafb41ca50b51aL ^ 0x83da9a0d5d2413a3L);
        final boolean disabled = Flags.isDisabled();
        if (actionController != null) {
            int state = -281326324 ^ -281326321;
            Label_secondary: {
                Label_primary: {
                    try {
                        if (disabled) {
                            break Label_secondary;
                        }
                        if (!actionController.active) {
                            break Label_primary;
                        }
                    }
                    catch (FlashyException e) {
                        throw passThrough(e);
                    }
                    if (EncryptedStrings.assertionsDisabled) {
                        throw null;
                    }
                    state = -926677192 ^ -926677191;
                }
                TrackedObjectRegistry.track(Blocks.primary, state);
            }
            TrackedObjectRegistry.track(Blocks.secondary, state);
        }
        World checkedFlags;
        Label_flags: {
            try {
                checkedFlags = flags;
                if (disabled) {
                    break Label_flags;
                }
                if (checkedFlags == null) {
                    return;
                }
            }
            catch (FlashyException e) {
                throw passThrough(e);
            }
            if (EncryptedStrings.assertionsDisabled) {
                throw null;
            }
            checkedFlags = flags;
        }
        final TileContainer container = checkedFlags.getTileContainer();
        if (container != null) {
            final Player2 player = GameContext.get().getPlayer();
            Player2 checkedPlayer;
            Label_player: {
                try {
                    checkedPlayer = player;
                    if (disabled) {
                        break Label_player;
                    }
                    if (checkedPlayer == null) {
                        return;
                    }
                }
                catch (FlashyException e) {
                    throw passThrough(e);
                }
                if (EncryptedStrings.assertionsDisabled) {
                    throw null;
                }
                checkedPlayer = player;
            }
            final int centerX = (int) checkedPlayer.posX / (-150503905 ^ -150503921);
            final int centerZ = (int) player.posZ / (371106151 ^ 371106167);
            final int minX = centerX - (-326015162 ^ -326015674);
            final int maxX = centerX + (20575804 ^ 20575292);
            final int minZ = centerZ - (-338362655 ^ -338363167);
            final int maxZ = centerZ + (1766755500 ^ 1766756012);
            int found = 2089123158 ^ 2089123158;
            int x = minX;
            int testX;
            try {
                if (!disabled) {
                    testX = 1;
                } else {
                    testX = 0;
                }
            }
            catch (FlashyException e) {
                throw passThrough(e);
            }
            while (true) {
                int startZ;
                if (testX != 0) {
                    if (x < maxX) {
                        testX = 0;
                        continue;
                    }
                    startZ = found;
                    if (!disabled) {
                        if (startZ > 0) {
                            String label = labelText(-295964609 ^ -295969470,
                                    0x5868a618a94aab26L ^ 0x1228273967cd6d3fL ^ seed);
                            if (GameContext.isAlternativeMode()) {
                                label = alternateLabelText(-1350180624 ^ -1350176177,
                                        0xbd27af4ac2713e16L ^ 0x8f73a7518ef6c7ccL ^ seed);
                            }
                            GameContext.displayMessage(new StringBuilder(messagePrefix(-1167176954 ^ -1167191292,
                                    0xf90e093ac6392a2dL ^ 0x8a7cabe34d9e9948L ^ seed)).append(label)
                                    .append(messageMiddle(1534383449 ^ 1534373675,
                                    0x7f7238fecb93c08bL ^ 0x33017603d00f519fL ^ seed)).append(found)
                                    .append(messageSuffix(-1061054339 ^ -1061037965,
                                    0x3567fff1e053dd02L ^ 0x647e88372bc6766cL ^ seed)).toString());
                        }
                        return;
                    }
                } else {
                    startZ = minZ;
                    if (EncryptedStrings.assertionsDisabled) {
                        throw null;
                    }
                }
                int z = startZ;
                int testZ;
                if (disabled) {
                    testZ = 0;
                } else {
                    testZ = 1;
                }
                while (true) {
                    Label_nextZ: {
                        if (testZ == 0) {
                            TileContainer target = container;
                            int tileX = x;
                            int tileZ = z;
                            if (!disabled) {
                                try {
                                    if (!target.hasTile(tileX, tileZ)) {
                                        break Label_nextZ;
                                    }
                                }
                                catch (FlashyException e) {
                                    throw passThrough(e);
                                }
                                target = container;
                                tileX = x;
                                tileZ = z;
                                if (EncryptedStrings.assertionsDisabled) {
                                    throw null;
                                }
                            }
                            final Chunk tile = target.getTile(tileX, tileZ);
                            Chunk checkedTile;
                            Label_tile: {
                                try {
                                    checkedTile = tile;
                                    if (disabled) {
                                        break Label_tile;
                                    }
                                    if (checkedTile == null) {
                                        break Label_nextZ;
                                    }
                                }
                                catch (FlashyException e) {
                                    throw passThrough(e);
                                }
                                if (EncryptedStrings.assertionsDisabled) {
                                    throw null;
                                }
                                checkedTile = tile;
                            }
                            int startX;
                            Label_empty: {
                                FlashyException failure;
                                try {
                                    startX = checkedTile instanceof SeededTile ? 1 : 0;
                                    if (disabled) {
                                        break Label_empty;
                                    }
                                    if (startX != 0) {
                                        break Label_nextZ;
                                    }
                                }
                                catch (FlashyException e) {
                                    try {
                                        throw passThrough(e);
                                    }
                                    catch (FlashyException inner) {
                                        failure = inner;
                                        throw passThrough(failure);
                                    }
                                }
                                try {
                                    if (EncryptedStrings.assertionsDisabled) {
                                        throw null;
                                    }
                                }
                                catch (FlashyException e) {
                                    failure = e;
                                    throw passThrough(failure);
                                }
                                startX = x << (-863019131 ^ -863019135);
                                if (EncryptedStrings.assertionsDisabled) {
                                    throw null;
                                }
                            }
                            final int fromX = startX;
                            final int fromZ = z << (-1413028644 ^ -1413028648);
                            final int toX = fromX + (1286530966 ^ 1286530950);
                            final int toZ = fromZ + (254646465 ^ 254646481);
                            final MutableVector3 columnPos = new MutableVector3(-870874965 ^ -870874965,
                                    -594429251 ^ -594429251, 208828737 ^ 208828737);
                            final MutableVector3 blockPos = new MutableVector3(-1863631021 ^ -1863631021,
                                    1413706138 ^ 1413706138, 1675609254 ^ 1675609254);
                            int blockX = fromX;
                            int testBlockX;
                            if (disabled) {
                                testBlockX = 0;
                            } else {
                                testBlockX = 1;
                            }
                        Label_columns:
                            while (true) {
                                if (testBlockX == 0) {
                                    int blockZ = fromZ;
                                    int testBlockZ;
                                    if (disabled) {
                                        testBlockZ = 0;
                                    } else {
                                        testBlockZ = 1;
                                    }
                                Label_rows:
                                    while (true) {
                                        if (testBlockZ != 0) {
                                            if (blockZ < toZ) {
                                                testBlockZ = 0;
                                                continue;
                                            }
                                            if (!disabled) {
                                                blockX++;
                                                testBlockX = 1;
                                                continue Label_columns;
                                            }
                                        } else {
                                            columnPos.set(blockX, 1826349198 ^ 1826349198, blockZ);
                                        }
                                        final Column column = flags.getColumn(columnPos);
                                        int y = -3489970 ^ -3489970;
                                        int testY;
                                        if (disabled) {
                                            testY = 0;
                                        } else {
                                            testY = 1;
                                        }
                                        while (true) {
                                            int advance;
                                            if (testY != 0) {
                                                if (y < column.getHeight()) {
                                                    testY = 0;
                                                    continue;
                                                }
                                                advance = 1;
                                            } else {
                                                blockPos.set(blockX, y, blockZ);
                                                advance = 0;
                                            }
                                            while (true) {
                                                if (advance != 0) {
                                                    if (!disabled) {
                                                        blockZ++;
                                                        testBlockZ = 1;
                                                        continue Label_rows;
                                                    }
                                                    advance = 0;
                                                    continue;
                                                }
                                                final BindingState blockState = flags.getState(blockPos);
                                                if (!disabled) {
                                                    try {
                                                        if (blockState.getType().getType() != BlockType.TARGET) {
                                                            break;
                                                        }
                                                        flags.markFound(blockX, blockZ, blockPos.getY(), column.getHeight());
                                                        found++;
                                                    }
                                                    catch (FlashyException e) {
                                                        throw passThrough(e);
                                                    }
                                                    if (EncryptedStrings.assertionsDisabled) {
                                                        throw null;
                                                    }
                                                }
                                                try {
                                                    if (disabled) {
                                                        break;
                                                    }
                                                }
                                                catch (FlashyException e) {
                                                    throw passThrough(e);
                                                }
                                                advance = 1;
                                            }
                                            y++;
                                            if (EncryptedStrings.assertionsDisabled) {
                                                throw null;
                                            }
                                            testY = 1;
                                        }
                                    }
                                }
                                if (blockX >= toX) {
                                    break;
                                }
                                testBlockX = 0;
                            }
                        } else {
                            if (z < maxZ) {
                                testZ = 0;
                                continue;
                            }
                            if (!disabled) {
                                x++;
                                testX = 1;
                                break;
                            }
                        }
                    }
                    z++;
                    testZ = 1;
                }
            }
        }
    }
    
    private static String decodeUtf8(final byte[] array) {
        int n = 1737271229 ^ 1737271229;
        int length;
        final char[] value = new char[length = array.length];
        int i = -1371181278 ^ -1371181278;
        while (i < length) {
            int current;
            if ((current = (346102564 ^ 346102747) & array[i]) < (832949498 ^ 832949306)) {
                value[n++] = (char) current;
                if (EncryptedStrings.assertionsDisabled) {
                    throw null;
                }
            }
            else if (current < (1423958025 ^ 1423958249)) {
                final char high = (char) ((char) (current & (876691386 ^ 876691365))
                        << (-472440826 ^ -472440832));
                i++;
                final char combined = (char) (high | (char) (array[i] & (-1593210540 ^ -1593210517)));
                value[n++] = combined;
                if (EncryptedStrings.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - (-67012590 ^ -67012592)) {
                final char high = (char) ((char) (current & (1134022092 ^ 1134022083))
                        << (642650467 ^ 642650479));
                i++;
                final char middle = (char) (high | (char) (array[i] & (-1686684438 ^ -1686684459))
                        << (760425351 ^ 760425345));
                i++;
                final char combined = (char) (middle | (char) (array[i] & (-530552313 ^ -530552264)));
                value[n++] = combined;
            }
            i++;
            if (EncryptedStrings.assertionsDisabled) {
                throw null;
            }
        }
        return new String(value, -2059291038 ^ -2059291038, n);
    }
    
    // Resolves the string for a call site once, then pins the call site to a constant.
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] array) {
        final String decryptString = decryptString((int)array[625288270 ^ 625288270], (long)array[1450282324 ^ 1450282325]);
        final MethodHandle constant = MethodHandles.constant(String.class, decryptString);
        final Class[] parameterTypes = new Class[592114812 ^ 592114814];
        parameterTypes[86349006 ^ 86349006] = int.class;
        parameterTypes[-1743082682 ^ -1743082681] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 263999783 ^ 263999783, parameterTypes));
        return decryptString;
    }
    
    // Decrypts one table entry on first use, with a cipher cached per thread.
    private static String decryptString(final int n, final long seed) {
        try {
            final int n2 = n ^ (int)(seed & (0xa489dca3bee5517cL ^ 0xa489dca3bee52e83L)) ^ (-1849429055 ^ -1849437677);
            if (EncryptedStrings.decryptedStrings[n2] == null) {
                Object[] value;
                Label_cache: {
                    try {
                        final Long id = Thread.currentThread().getId();
                        value = (Object[]) EncryptedStrings.cipherCache.get(id);
                        if (value != null) {
                            break Label_cache;
                        }
                        value = new Object[2138561496 ^ 2138561499];
                        value[-1370508175 ^ -1370508175] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[-586103899 ^ -586103900] = SecretKeyFactory.getInstance("DES");
                        value[829918268 ^ 829918270] = new IvParameterSpec(new byte[1798437240 ^ 1798437232]);
                        EncryptedStrings.cipherCache.put(id, value);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("flashy/EY", ex);
                    }
                    if (EncryptedStrings.assertionsDisabled) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[1671062336 ^ 1671062344];
                keyBytes[2102673740 ^ 2102673740] = (byte)(seed >>> (-343971659 ^ -343971699));
                int i = 2038116460 ^ 2038116461;
                while (i < (523657370 ^ 523657362)) {
                    keyBytes[i] = (byte)(seed << i * (1683070464 ^ 1683070472) >>> (-1918454468 ^ -1918454524));
                    i++;
                    if (EncryptedStrings.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey generateSecret = ((SecretKeyFactory)value[-792553710 ^ -792553709]).generateSecret(keySpec);
                ((Cipher)value[1015321656 ^ 1015321656]).init(-597771248 ^ -597771246, generateSecret,
                        (IvParameterSpec)value[-253700664 ^ -253700662]);
                final byte[] bytes = EncryptedStrings.encryptedStrings[n2].getBytes("ISO-8859-1");
                EncryptedStrings.decryptedStrings[n2] = decodeUtf8(((Cipher)value[-1758357459 ^ -1758357459]).doFinal(bytes));
            }
            return EncryptedStrings.decryptedStrings[n2];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private static FlashyException passThrough(final FlashyException ex) {
        return ex;
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
    
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle asCollector = bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount());
            final Object[] array = new Object[1282149180 ^ 1282149183];
            array[-273529451 ^ -273529451] = lookup;
            array[-1025636386 ^ -1025636385] = mutableCallSite;
            array[-302361462 ^ -302361464] = name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 1579415014 ^ 1579415014, array), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("flashy/EY").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), ex);
        }
        if (EncryptedStrings.assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    private static MethodHandle bootstrapHandle0() {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0, MethodHandles.lookup().findStatic(EncryptedStrings.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(0, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static String labelText(int index, long seed) {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, LinkageCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static MethodHandle callSiteBootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(EncryptedStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(2, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType decryptStringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String alternateLabelText(int index, long seed) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String messageSuffix(int index, long seed) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String messageMiddle(int index, long seed) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    private static String messagePrefix(int index, long seed) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, LinkageCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
    
    // Caches resolved method handles and call sites, or the error that prevented linking.
    private static final class LinkageCell
    {
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageCell keep(final int n, final Object o, final LinkageError linkageError) {
            LinkageCell.cells.compareAndSet(n, null, new LinkageCell(o, linkageError));
            return LinkageCell.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            cells = new AtomicReferenceArray<LinkageCell>(1611534247 ^ 1611534240);
        }
    }
}
