/*
 * Renders and handles selection for a scrolling list of saved entries belonging to a
 * SaveListScreen. Each row draws three lines: a name, a detail line with the formatted
 * modification date, and a status line. Row count, selection and button state are read from and
 * written back to the owner through its static accessors, and a double-click on a valid row asks
 * the owner to connect. Some display fragments come from a DES-decrypted string table. The
 * linkStringN methods reach that table through call sites that are linked once per slot and cached
 * in CallSiteCell.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;

class EntryTableModel extends AbstractSlot {
    private static final String[] strings;
    /**
     * Derived once when the class loads; every decryption key below is this value XORed with a
     * per-call constant, so all of them depend on it.
     */
    private static final long key = KeyDeriver.forClass(0x4419927dc20ee393L ^ 0x7d671b928667ed20L,
            0xed1d0528ca2c5cd9L ^ 0xb65381e0ef112cd4L, MethodHandles.lookup().lookupClass())
            .derive(0x136af0ef836442c9L ^ 0x136ab572418b5f36L);
    final SaveListScreen owner;
    /**
     * Maps a thread id to that thread's own Cipher, key factory and zero IV, because a Cipher
     * keeps state between init and doFinal.
     */
    private static final Map threadCiphers = new HashMap<>(13);
    /**
     * Ciphertexts filled by the static initializer; strings holds the plaintext cache at the same
     * positions.
     */
    private static final String[] encryptedStrings;

    // Decrypts the encrypted string table, which is stored in two parts
    static {
        try {
            // The eight key bytes are taken big-endian from this long; for example
            // 0x0102030405060708L gives bytes 01 to 08.
            long key = EntryTableModel.key ^ (0x74d475b2f256a8f8L ^ 0x74d4427b433e89c4L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ) {
                keyBytes[i] = (byte)(key << (i * 8) >>> 56);
                ++i;
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(spec), new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[4];
            int index = 0;
            String encryptedSource = "";
            int sourceLength = encryptedSource.length();
            // start is the length of the next piece; after each piece, the char that follows it
            // gives the length of the one after.
            int start = 16;
            int end = -1;
            boolean secondPart = false;
            while (true) {
                // ++end skips the length char, so the piece spans from just after it for start
                // chars.
                String piece = encryptedSource.substring(++end, end + start);
                decrypted[index++] = getIntern(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                end += start;
                if (end < sourceLength) {
                    start = encryptedSource.charAt(end);
                    continue;
                }
                // When the first source runs out, the loop switches once to the second source with
                // its own first length, then stops after that one ends.
                if (secondPart) {
                    break;
                }
                encryptedSource = "";
                sourceLength = encryptedSource.length();
                start = 40;
                end = -1;
                secondPart = true;
            }
            encryptedStrings = decrypted;
            strings = new String[4];
        } catch ( Throwable t ) {
            throw sneakyThrow(t);
        }
    }

    // Decodes modified UTF-8 bytes
    private static String getIntern(byte[] input) {
        // count trails i because multi-byte sequences produce one char, so only the first count
        // slots of chars are returned.
        int count = 0;
        char[] chars = new char[input.length];
        for (int i = 0; i < chars.length; i++) {
            int j = 0xFF & input[i];
            if (j < 0xC0) {
                chars[count++] = (char)j;
            } else if (j < 0xE0) {
                j &= 0x1F;
                // Two-byte form: for example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                int k = 0x3F & input[++i];
                chars[count++] = (char)(j << 6 | k);
            } else if (i < input.length - 2) {
                j &= 0x0F;
                int k = 0x3F & input[++i];
                int l = 0x3F & input[++i];
                chars[count++] = (char)(j << 12 | k << 6 | l);
            }
        }
        return new String(chars, 0, count);
    }

    private static String decryptString(int index, final long key) {
        try {
            // Callers pass a masked index that is unmasked here with the low 15 bits of key and a
            // fixed constant; key is also the DES key, so a wrong pair fails to decrypt or selects
            // the wrong slot.
            index = index ^ (int)(key & 0x7FFF) ^ 0x2407;
            // Each slot is decrypted at most once per successful call; later calls return the
            // cached string.
            if (strings[index] == null) {
                Object[] threadCipher = null;
                Long threadId = Thread.currentThread().getId();
                threadCipher = (Object[])threadCiphers.get(threadId);
                // The first call on a thread creates its cipher triple; later calls on that thread
                // reuse it and only re-init it with the new key.
                if (threadCipher == null) {
                    try {
                        threadCipher = new Object[] {
                            Cipher.getInstance("DES/CBC/PKCS5Padding"),
                            SecretKeyFactory.getInstance("DES"),
                            new IvParameterSpec(new byte[8])
                        };
                        threadCiphers.put(threadId, threadCipher);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/eM$a", e);
                    }
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(key << (i * 8) >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)threadCipher[1]).generateSecret(spec);
                ((Cipher)threadCipher[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)threadCipher[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                strings[index] = getIntern( ((Cipher)threadCipher[0]).doFinal(bytes) );
            }
            return strings[index];
        } catch ( Throwable t ) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decrypts the constant for the first call, then rebinds the call site to a constant handle.
     * dropArguments makes the new target still accept (int, long) but ignore them, so later calls
     * skip decryption.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite,
                                            final String name, final Object[] parameters)
    {
        String constant = decryptString((int)parameters[0], (long)parameters[1]);
        final Class type = String.class;
        final MethodHandle handle = MethodHandles.constant(type, constant);

        callSite.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
        return constant;
    }

    /**
     * The site starts with a target that gathers the call's own arguments into an Object[] of
     * parameterCount length. It prepends lookup, the site and name, then casts to the site's type,
     * so the first call runs the handle from constantHandle with [index, key].
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);

        try {
            final MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] parameters = new Object[] { lookup, callSite, name };

            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, parameters), type));
            return callSite;

        } catch (final Exception e) {
            throw new RuntimeException("flashy/eM$a" + " : " + name + " : " + type.toString(), e);
        }
    }

    @Override
    protected int getRowCount() {
        // Reads the owner's entry list on every call, so changes to it show on the next frame.
        return SaveListScreen.getEntries(owner).size();
    }

    @Override
    protected boolean isRowSelected(final int i) {
        return i == SaveListScreen.getSelected(owner);
    }

    @Override
    protected void renderRow(final int index, int x, int y, final int width, final int height, final int width2) {
        // Mixes a per-method constant into the class key; each linkString call below XORs this
        // again with its own constant to form its decryption key.
        long key = EntryTableModel.key ^ (0xf7f2b2d4879f2fcL ^ 0xf7f0f2d0eb73b45L);
        final boolean active = Flags.getActiveWorld();
        final TimestampedRecord snapshot = (TimestampedRecord)SaveListScreen.getEntries(owner).get(index);
        String name = snapshot.getName();
        String detail = name;
        // In active mode an unnamed entry gets the owner's title plus a 1-based number, for
        // example index 0 becomes "title 1". The detail line then shows the path; otherwise the
        // detail repeats the name.
        if (active) {
            if (StringUtils.isEmpty(detail)) {
                name = SaveListScreen.getTitle(owner) + " " + (index + 1);
            }
            detail = snapshot.getPath();
        }
        // Detail, a decrypted fragment, the formatted modified time and a closing parenthesis form
        // the second line.
        String text = detail + linkString0(610367755 ^ 610367908, 0x71307502ccd2fb48L ^ 0x288ce619937c527L ^ key)
                + SaveListScreen.getDateFormat(owner).format(new Date(snapshot.getModified())) + ")";
        String text2 = "";
        boolean archived = snapshot.isArchived();
        if (active) {
            // Archived entries in active mode show the owner's subtitle followed by a space,
            // because text2 is still empty here.
            if (archived) {
                text2 = SaveListScreen.getSubtitle(owner) + " " + text2;
            } else {
                // The label is chosen by the entry kind's index into the owner's label array, so
                // that index must be in range.
                text2 = SaveListScreen.getButtonLabels(owner)[snapshot.getKind().getIndex()];
                if (snapshot.isReadOnly()) {
                    // Read-only replaces the kind label rather than appending to it.
                    text2 = Alignment.PREFIX + StringFormatter.format(linkString1(377956250 ^ 377949127,
                            0xb9402190d4686fa1L ^ 0xeb7be1668b867d3dL ^ key), new Object[0]) + Alignment.SUFFIX;
                }
                // The link suffix is appended after any kind or read-only text; the same suffix is
                // used for archived entries when not active.
                if (snapshot.isLink()) {
                    text2 += linkString3(1020857080 ^ 1020884825, 0x109c7d0830dca594L ^ 0x614da2c51bd3e6f6L ^ key)
                            + StringFormatter.format(linkString2(350046612 ^ 350052349,
                            0xa8f1db06a96ff3ebL ^ 0x9791e263ae2edb40L ^ key), new Object[0]);
                }
            }
        } else if (archived) {
            text2 += linkString3(1020857080 ^ 1020884825, 0x109c7d0830dca594L ^ 0x614da2c51bd3e6f6L ^ key)
                    + StringFormatter.format(linkString2(350046612 ^ 350052349,
                    0xa8f1db06a96ff3ebL ^ 0x9791e263ae2edb40L ^ key), new Object[0]);
        }
        // Lines sit 1, 12 and 22 pixels below the row top; the name is white (0xFFFFFF) and the
        // other two lines grey (0x808080).
        owner.drawString(owner.fontRenderer, name, x + 2, y + 1, 0xFFFFFF);
        owner.drawString(owner.fontRenderer, text, x + 2, y + 12, 0x808080);
        owner.drawString(owner.fontRenderer, text2, x + 2, y + 12 + 10, 0x808080);
    }

    @Override
    protected int getRowHeight() {
        // Returns the total height of all rows at 36 pixels each, for example 5 entries give 180.
        return SaveListScreen.getEntries(owner).size() * 36;
    }

    public EntryTableModel(final SaveListScreen optionsScreen, final GameClient2 gameClient) {
        // The final 36 is the same per-row height that getRowHeight multiplies by.
        super(gameClient, optionsScreen.width, optionsScreen.height, 32, optionsScreen.height - 64, 36);
        owner = optionsScreen;
    }

    @Override
    protected void refresh() {
        owner.refreshLayout();
    }

    @Override
    protected void updateRowSelection(final int index, final boolean doubleClick, final int y, final int x) {
        // The index is stored before it is checked, so a click past the last row (for example
        // index 3 with 3 entries) is kept but disables all four buttons.
        SaveListScreen.setSelected(owner, index);
        final boolean valid = SaveListScreen.getSelected(owner) >= 0 && SaveListScreen.getSelected(owner) < this.getRowCount();
        SaveListScreen.getFirstButton(owner).enabled = valid;
        SaveListScreen.getFourthButton(owner).enabled = valid;
        SaveListScreen.getThirdButton(owner).enabled = valid;
        SaveListScreen.getFifthButton(owner).enabled = valid;
        // Only a double-click on a valid row connects; a single click just selects.
        if (valid && doubleClick) {
            owner.connectTo(index);
        }
    }

    /**
     * Generic erasure lets a checked Throwable be thrown without a throws clause; the return type
     * lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String linkString0(int index, long key) {
        // Slot 0 holds this method's linked call site or its linkage error. A failed link is
        // stored too, so every later call rethrows the same error instead of retrying.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0, CallSiteCell.site(callSiteHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type that siteType gives, so the
            // cast and argument types must stay as written.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with bootstrapType's signature,
     * which matches bootstrapCallSite's parameters. Reflective failures are turned into
     * LinkageErrors by failure.
     */
    private static MethodHandle callSiteHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(EntryTableModel.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as linkString0, using slot 2.
     */
    private static String linkString1(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(callSiteHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using slot 3.
     */
    private static String linkString2(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(callSiteHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same pattern as linkString0, using slot 4.
     */
    private static String linkString3(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(callSiteHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 5 caches a handle to a static method with constantBootstrapType's signature, the same
     * as bootstrapConstant's; bootstrapCallSite builds every site's first target from it.
     */
    private static MethodHandle constantHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, MethodHandles.lookup().findStatic(EntryTableModel.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(5, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites, holding either the linked value or the linkage error
    private static final class CallSiteCell {
        /**
         * Six slots: 0 and 2 to 4 for the string sites, 1 and 5 for the two bootstrap handles.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps whichever cell is stored first when threads race, and returning
            // the slot's current content gives every caller the same cell.
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are (lookup, name, type). The result must be a CallSite whose target type equals
         * args[2], otherwise it is rejected. Errors pass through unchanged and anything else is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object cs = bsm.invokeWithArguments(args);
                if (cs instanceof CallSite) {
                    if (((CallSite)cs).getTarget().type().equals(args[2])) return cs;
                    else throw new WrongMethodTypeException();
                } else throw new ClassCastException();
            } catch (Error e) { throw e;
            } catch (Throwable t) { throw new BootstrapMethodError(t);}
        }

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup. Its result is passed through
         * identity on the class in args[2] so that it is cast to that type.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount()>=2 && bsm.type()
                    .parameterType(0) == MethodHandles.Lookup.class)
                    return MethodHandles.identity((Class<?>)args[2])
                        .invoke(bsm.invokeWithArguments(args));
                else throw new BootstrapMethodError();
            } catch (Error e) { throw e;
            } catch (Throwable t) { throw new BootstrapMethodError(t);}
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error, with IncompatibleClassChangeError as the default, and the original or
         * its cause is attached as the cause.
         */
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

        /**
         * Same erasure trick as sneakyThrow, so a stored error or a target's exception reaches
         * callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
