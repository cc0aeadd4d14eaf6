/*
 * TagTooltip is an item type that builds tooltip lines and a tint colour from values kept in a
 * nested compound tag on an item stack. Every tag key and translation key it uses comes from one
 * of nineteen stringSiteN methods. Each of these links a MutableCallSite the first time it runs,
 * stores it in a CallLinkage cell, and then calls it with an (int, long) pair. The first call
 * through a site goes to bootstrapConstant, which decrypts the entry with decryptString and makes
 * the site return that string from then on. Class initialisation must finish before any string can
 * be read: it derives key, then the static block fills encryptedStrings and allocates
 * decryptedStrings.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The instance methods read the stack's tag compound. All string lookups go through the static
 * tables, so they share state across instances and threads.
 */
public class TagTooltip extends ItemStack {
    /**
     * Holds 19 entries, each produced by the static block's first DES pass. decryptString decrypts
     * each entry a second time, with a key built from the caller's seed.
     */
    private static final String[] encryptedStrings;
    /**
     * This value is derived once per class load. Each method XORs it with its own constant to get
     * its local l, and every string-site seed is a constant XOR that l. A different key therefore
     * changes every seed and slot.
     */
    private static final long key = KeyDerivation.forClass(0x280f23e7d596d01dL ^ 0xc1d630bee189d5aaL,
            0x683d543eeef1d956L ^ 0xb22d96091f435dddL, MethodHandles.lookup().lookupClass())
            .derive(0x627818ed6a8975ecL ^ 0x6278726e1bcfbbe2L);
    /**
     * This is a cache parallel to encryptedStrings. Each element stays null until decryptString
     * first decodes that slot, and is reused after that.
     */
    private static final String[] decryptedStrings;
    /**
     * The field is never assigned in this class, so it stays false. Every guard that tests it runs
     * throw null, which raises a NullPointerException if the flag is ever set to true.
     */
    public static boolean assertionsDisabled;
    // Per-thread cipher, key factory and IV used by decryptString.
    private static final Map cipherCache = new HashMap<>(13);

    /**
     * Returns the same exception object unchanged. Callers write throw asUnchecked(ex), so the
     * original FlashyException propagates as is.
     */
    private static FlashyException asUnchecked(FlashyException ex) {
        return ex;
    }

    // Loads the encrypted string table.
    static {
        try {
            // The 64 bits of seed become the DES key, most significant byte first.
            long seed = key ^ (0xe1d348c34d531291L ^ 0xe1d378bb8d89d547L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // A mode of 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int k = 1;
            // Byte k is taken as (seed << 8k) >>> 56, which is bits 63-8k down to 56-8k. For
            // example, seed 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
            while (k < 8) {
                keyBytes[k] = (byte) (seed << k * 8 >>> 56);
                k++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table has room for 19 results, matching decryptedStrings. count is the next free
            // index and grows once per decoded record.
            String[] strings = new String[19];
            int count = 0;
            String data = "";
            int length = ""
                    .length();
            // Records are laid out as length-prefixed substrings of data. The first record has a
            // fixed length of 56. After each record, the char at pos gives the next record's
            // length, and the record starts one char later. For example, the first record spans
            // 0..56; if charAt(56) is 10, the next record spans 57..67.
            int chunk = 56;
            int pos = -1;
            outer:
            while (true) {
                pos++;
                String part = data.substring(pos, pos + chunk);
                // While stage is -1 the default branch reads the first data segment. When that
                // segment runs out, the loop switches to a second segment whose first record is 32
                // chars long, and sets stage to 0 so case 0 handles the rest.
                int stage = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each record is decrypted with the static key, decoded by decodeUtf8 and
                    // interned before it is stored.
                    String decoded = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            strings[count++] = decoded;
                            if ((pos += chunk) < length) {
                                chunk = data.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // The arrays are published only after the second segment is exhausted.
                            // break outer then leaves both loops.
                            encryptedStrings = strings;
                            decryptedStrings = new String[19];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[count++] = decoded;
                            if ((pos += chunk) < length) {
                                chunk = data.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                // More records remain in the first segment, so the loop restarts
                                // at the outer level. pos++ there skips the length char just read.
                                continue outer;
                            }
                            data = "";
                            length = ""
                                    .length();
                            chunk = 32;
                            pos = -1;
                            break;
                    }
                    pos++;
                    part = data.substring(pos, pos + chunk);
                    stage = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable th) {
            // rethrow passes any Throwable on unchanged. Thrown from a static initializer, a
            // non-Error is reported by the JVM as ExceptionInInitializerError, so the class fails
            // to load.
            throw rethrow(th);
        }
    }

    // Decrypts an entry of the string table with a per-thread DES cipher.
    private static String decryptString(int index, long seed) {
        try {
            // Only the low 15 bits of seed affect slot. The result must fall in 0..18, or the
            // array reads below fail with ArrayIndexOutOfBoundsException.
            int slot = index ^ (int) (seed & 0x7FFF) ^ 22582;
            // A slot is decrypted only on its first request; later calls return the cached string
            // directly.
            if (decryptedStrings[slot] == null) {
                Object[] cached;
                cache:
                {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        // Reusing a cipher per thread avoids calling getInstance on every lookup.
                        // The Cipher is re-initialised below for each entry because the key
                        // changes with the seed.
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break cache;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception e) {
                        // Any failure to obtain the DES providers is wrapped in a RuntimeException
                        // with a fixed message.
                        throw new RuntimeException("flashy/tr", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // This uses the same big-endian byte split as the static block. All 64 bits of
                // seed form the key, even though only 15 of them chose the slot.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int k = 1;
                while (k < 8) {
                    keyBytes[k] = (byte) (seed << k * 8 >>> 56);
                    k++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                // ISO-8859-1 turns each char from 0 to 255 back into exactly one byte, so the
                // stored string yields its ciphertext bytes.
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeUtf8(((Cipher) cached[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Decodes the UTF-8 style byte encoding of a decrypted string.
    private static String decodeUtf8(byte[] bytes) {
        // Decodes a modified UTF-8 layout. A byte below 192 becomes one char (including
        // 0x80..0xBF, taken as is). A byte from 192 to 223 starts a two-byte char. A higher byte
        // starts a three-byte char.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int pos = 0;
        while (pos < length) {
            int b;
            if ((b = 0xFF & bytes[pos]) < 192) {
                chars[count++] = (char) b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b < 224) {
                // Two-byte form: take the lead byte's low 5 bits shifted left by 6, OR the next
                // byte's low 6 bits. For example, bytes C3 A9 give (3 << 6) | 41, which is 233.
                char c = (char) ((char) (b & 31) << 6);
                pos++;
                char c1 = (char) (c | (char) (bytes[pos] & 63));
                chars[count++] = c1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (pos < length - 2) {
                // The char is built as (lead & 15) << 12, then (second & 63) << 6, then (third &
                // 63).
                char c = (char) ((char) (b & 15) << 12);
                pos++;
                char c1 = (char) (c | (char) (bytes[pos] & 63) << 6);
                pos++;
                char c2 = (char) (c1 | (char) (bytes[pos] & 63));
                chars[count++] = c2;
            }
            pos++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // count never exceeds the number of bytes, so chars is always large enough. Only the
        // filled prefix is returned.
        return new String(chars, 0, count);
    }

    /**
     * Looks up info inside the sub-compound named by string site 0. Returns null when the stack
     * has no tag compound or the sub-compound is null.
     */
    public static Value getNestedTag(ItemStack2 stack, String info) {
        // Each method derives its own l, so the constant pairs passed to stringSiteN are only
        // meaningful together with that method's constant.
        long l = key ^ (0xae2b421464c4c04fL ^ 0xae2b007de7cfe2feL);
        if (stack.hasTagCompound()) {
            CompoundTag p = stack.getTagCompound()
                    .getCompound(stringSite0(-1094331480 ^ -1094336272, 0x8a812a82f480289L ^ 0x352d934256c6d753L ^ l));
            try {
                if (p != null) {
                    return p.getTag(info);
                }
            } catch (FlashyException ex) {
                throw asUnchecked(ex);
            }
        }
        return null;
    }

    /**
     * Builds a MutableCallSite of the requested type. Its first target is the constantBootstrap
     * handle, with lookup, site and name bound in front and the call's own arguments collected
     * into an Object[]. explicitCastArguments adapts the Object result to the site's return type.
     * The parameter list matches callSiteBootstrapType.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        } catch (Exception e) {
            // The message names both the call-site name and its type, to show which site failed to
            // link.
            throw new RuntimeException(new StringBuilder().append("flashy/tr").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    @Override
    public void addInformation(ItemStack2 stack, Player2 player, List list, boolean displayAdvanced) {
        long l = key ^ (0x6cb4efd4ebeb5bb4L ^ 0x6cb4ce6f50f77f80L);
        if (stack.hasTagCompound()) {
            CompoundTag nbtTagCompound = stack.getTagCompound()
                    .getCompound(stringSite17(-834242690 ^ -834266696, 0xca73326bb6da7cceL ^ 0xf7322215f993d20aL ^ l));
            try {
                if (nbtTagCompound == null) {
                    return;
                }
                appendTagLines(nbtTagCompound, list);
            } catch (FlashyException ex) {
                throw asUnchecked(ex);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Lines are appended in a fixed order: the byte value's line, the first colour list, the
     * second colour list, then up to two flag lines. When Flags.isEnabled() is true, no lines are
     * added, although the byte and the first int array are still read.
     */
    public static void appendTagLines(CompoundTag compound, List list) {
        long l = key ^ (0x3900b1ac23578606L ^ 0x3900d9b75d457a36L);
        boolean checkFlags = Flags.isEnabled();
        byte colour = compound.getByte(stringSite1(-453983367 ^ -453983752, 0xd81d2deab779c1a7L ^ 0xcfbbc17fd2b55b2dL ^ l));
        if (!checkFlags) {
            try {
                if (colour >= 0 && assertionsDisabled) {
                    throw null;
                }
                // A byte from 0 to 4 selects a translation key made of the string-site-2 prefix
                // followed by the digit; for example, 3 gives prefix+"3". Any other value, such as
                // -1 or 5, uses the single key from string site 3. Both results are trimmed.
                if (colour >= 0 && colour <= 4) {
                    list.add(Translations.translate(stringSite2(621878055 ^ 621900325,
                            0x83ff9860257bf31fL ^ 0xfa1b9afdd97c8208L ^ l) + colour).trim());
                } else {
                    list.add(Translations.translate(stringSite3(652178279 ^ 652159857,
                            0x7d61d8f527d50e11L ^ 0x7d785f1852f24e05L ^ l)).trim());
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            } catch (FlashyException ex) {
                throw asUnchecked(ex);
            }
        }
        // This int array holds colour values, not indices. Each value is matched against
        // DyeItem.dyeColors, and the index of the match picks the BlockType2 whose name completes
        // the translation key.
        int[] colIndex = compound.getIntArray(stringSite4(2009624165 ^ 2009624739, 0x31b41d1c3d24ccf3L ^ 0x7aa932d445dc4a31L ^ l));
        if (!checkFlags) {
            try {
                if (colIndex.length > 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    String line = "";
                    boolean first = true;
                    // Entries are joined with the string-site-5 separator. Values with no match
                    // add the string-site-6 translation. For example, [a, b], where a matches
                    // index 2 and b matches nothing, gives translate(prefix+name2) + sep +
                    // translate(unknown).
                    for (int cInd : colIndex) {
                        if (!first) {
                            line = line + stringSite5(-582779853 ^ -582800186, 0x99d0fb2973eefa8fL ^ 0x902b956c1ef3b274L ^ l);
                        }
                        first = false;
                        boolean found = false;
                        for (int col = 0; col < DyeItem.dyeColors.length; col++) {
                            if (cInd == DyeItem.dyeColors[col]) {
                                found = true;
                                line = line + Translations.translate(stringSite7(-240156110 ^ -240152918,
                                        0xddf6c6095d2739dbL ^ 0xd34b007ecbf82d4cL ^ l) + BlockType2.byIndex(col).getName());
                                break;
                            }
                        }
                        if (!found) {
                            line = line + Translations.translate(stringSite6(-291899501 ^ -291909539,
                                    0xabe4fd8955b0c789L ^ 0xddba5e8561757850L ^ l));
                        }
                    }
                    // An empty array adds no line at all.
                    list.add(line);
                }
            } catch (FlashyException ex5) {
                throw asUnchecked(ex5);
            }
            int[] colIndex2 = compound.getIntArray(stringSite8(497517302 ^ 497520413, 0x9c31f35ab494e5a3L ^ 0xb98a006a7ea8705cL ^ l));
            try {
                if (colIndex2.length > 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // The second list begins with a translated heading and a space, then follows
                    // the same join rules using sites 10, 11 and 12.
                    String line = Translations.translate(stringSite9(603683183 ^ 603652526,
                            0x309877e9f051f665L ^ 0x35b23a10814b96a4L ^ l)) + " ";
                    boolean first = true;
                    for (int cInd : colIndex2) {
                        if (!first) {
                            line = line + stringSite10(1729788553 ^ 1729779376, 0x4914e2082d984b2eL ^ 0x3d2c3dd3aad5ff1eL ^ l);
                        }
                        first = false;
                        boolean found = false;
                        // Only the first 16 entries of dyeColors are compared here, while the
                        // first list uses the array's full length.
                        for (int col = 0; col < 16; col++) {
                            if (cInd == DyeItem.dyeColors[col]) {
                                found = true;
                                line = line + Translations.translate(stringSite12(-1170430904 ^ -1170419751,
                                        0x4b1c48ab42ec8ec8L ^ 0x44677bc5c867fd54L ^ l) + BlockType2.byIndex(col).getName());
                                break;
                            }
                        }
                        if (!found) {
                            line = line + Translations.translate(stringSite11(1770154517 ^ 1770149272,
                                    0x4bda633d982c69d1L ^ 0x4ebe51ba7f11ce56L ^ l));
                        }
                    }
                    list.add(line);
                }
            } catch (FlashyException colVal) {
                throw asUnchecked(colVal);
            }
            try {
                // Each of the two boolean keys adds one translated line when true. A missing key
                // reads as false in the usual tag API.
                if (compound.getBoolean(stringSite13(-1538408652 ^ -1538414096, 0x492a575121925d0fL ^ 0x7938f4eb1a23d3c7L ^ l))) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    list.add(Translations.translate(stringSite14(1477054272 ^ 1477051978,
                            0xc053223125f189dcL ^ 0xeda9a4d9e30f18d3L ^ l)));
                }
            } catch (FlashyException ex8) {
                throw asUnchecked(ex8);
            }
            try {
                if (compound.getBoolean(stringSite15(-1002226924 ^ -1002218818, 0xa7554e2db6fc6457L ^ 0xdf5dc5f716fa1dfcL ^ l))) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    list.add(Translations.translate(stringSite16(-1321798905 ^ -1321820061,
                            0x2418320de1821194L ^ 0x5a34eef6fff55af8L ^ l)));
                }
            } catch (FlashyException ex9) {
                throw asUnchecked(ex9);
            }
        }
    }

    /**
     * Runs on the first call through a string site. args[0] and args[1] are that call's (int,
     * long) arguments. The site is then pointed at a constant handle with both parameters dropped,
     * so later calls return the same string without decrypting. This first call returns the string
     * directly.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
        String string = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle method = MethodHandles.constant(String.class, string);
        callSite.setTarget(MethodHandles.dropArguments(method, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return string;
    }

    @Override
    public int getColor(ItemStack2 stack, int renderPass) {
        long l = key ^ (0x1e430fc27c4ee1fcL ^ 0x1e431ab3e5823946L);
        try {
            if (renderPass != 1) {
                return super.getColor(stack, renderPass);
            }
        } catch (FlashyException ex) {
            throw asUnchecked(ex);
        }
        Value tag = getNestedTag(stack, stringSite18(1167249123 ^ 1167236493, 0x3e5be6ca8cc7db3eL ^ 0x74979a3b156e34ddL ^ l));
        try {
            // A missing tag, or one that is not an int array, gives the fixed grey 0x8A8A8A.
            if (!(tag instanceof IntArrayTag)) {
                return 0x8A8A8A;
            }
        } catch (FlashyException ex) {
            throw asUnchecked(ex);
        }
        int[] colorsIndirect = ((IntArrayTag) tag).getData();
        try {
            // A single stored colour is returned unchanged, including any bits above the low 24.
            if (colorsIndirect.length == 1) {
                return colorsIndirect[0];
            }
        } catch (FlashyException ex2) {
            throw asUnchecked(ex2);
        }
        int sumRed = 0;
        int sumGreen = 0;
        int sumBlue = 0;
        int length = colorsIndirect.length;
        int i = 0;
        if (assertionsDisabled) {
            throw null;
        }
        // Each channel is summed separately. The masks drop the top byte, so alpha bits are
        // ignored.
        while (i < length) {
            int col = colorsIndirect[i];
            sumRed += (col & 0xFF0000) >> 16;
            sumGreen += (col & 0xFF00) >> 8;
            sumBlue += (col & 0xFF);
            i++;
        }
        // Each channel is averaged with integer division. For example, 0xFF0000 and 0x0000FF give
        // red 255/2 = 127 and blue 127, which is 0x7F007F.
        return ((sumRed / colorsIndirect.length) << 16) | ((sumGreen / colorsIndirect.length) << 8) | (sumBlue / colorsIndirect.length);
    }

    /**
     * The handle is cached in CallLinkage cell 2. Its type, from constantBootstrapType, matches
     * bootstrapConstant's parameters. A failed lookup is stored as a LinkageError, so every later
     * call rethrows that same error.
     */
    private static MethodHandle constantBootstrap() {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, MethodHandles.lookup().findStatic(TagTooltip.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure turns a reflective exception into the matching LinkageError subtype
                // before it is cached.
                callLinkage = CallLinkage.keep(2, null, CallLinkage.failure(e));
            } catch (LinkageError e2) {
                callLinkage = CallLinkage.keep(2, null, e2);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Each instance holds either a linked value or the LinkageError from the attempt to link it.
     * cells has 21 slots: 0 and 3 to 20 belong to the string sites, 1 to callSiteBootstrap and 2
     * to constantBootstrap.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(21);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        static CallLinkage keep(int slot, Object value, LinkageError linkageError) {
            // compareAndSet means the first result stored in a slot wins. Racing threads all get
            // back whatever the slot holds, so they share one call site or one error.
            cells.compareAndSet(slot, null, new CallLinkage(value, linkageError));
            return (CallLinkage) cells.get(slot);
        }

        Object get() {
            if (this.error != null) {
                // A stored linkage failure is rethrown on every access instead of retrying the
                // link.
                throw this.error;
            }
            return this.value;
        }

        /**
         * The cast to T is erased, so any Throwable, checked or not, leaves this method unchanged
         * and without being declared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * The varargs array holds the bootstrap arguments: lookup, name and MethodType. The result
         * must be a CallSite whose target type equals name[2], or a WrongMethodTypeException is
         * raised. Errors pass through, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... name) {
            try {
                Object made = bootstrap.invokeWithArguments(name);
                if (made instanceof CallSite) {
                    if (!((CallSite) made).getTarget().type().equals(name[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return made;
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... name) {
            try {
                // The bootstrap must take at least two parameters, the first being
                // MethodHandles.Lookup. Otherwise a BootstrapMethodError is raised.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The result is passed through identity on the class in name[2], so a value of the
                // wrong type fails with a cast error that is wrapped below.
                return MethodHandles.identity((Class<?>) name[2]).invoke(bootstrap.invokeWithArguments(name));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the cause is already a LinkageError it is returned as is. Otherwise IllegalAccess,
         * NoSuchMethod and NoSuchField exceptions map to their Error counterparts, anything else
         * maps to IncompatibleClassChangeError, and the original cause is attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }
    }

    /**
     * The same erased-cast rethrow as CallLinkage.pass, used by the static block and
     * decryptString.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * This type, (Lookup, String, MethodType) returning CallSite, matches bootstrapSite's
     * signature.
     */
    private static MethodType callSiteBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The (int, long) to String shape must match exactly, because the string sites use invokeExact
     * and bootstrapConstant drops exactly these two parameter types.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Uses cell 0. On the first call the site is linked through callSiteBootstrap and cached, with
     * any LinkageError cached instead. Each call then invokes the site's current target with (i,
     * j), which decrypts on the first use only.
     */
    private static String stringSite0(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(0);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(0, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static types (int, long) returning String to match the site
            // type exactly. The cast and the argument types here keep that true.
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Caches in cell 1 the static handle whose type is callSiteBootstrapType. Failures are stored
     * the same way as in constantBootstrap.
     */
    private static MethodHandle callSiteBootstrap() {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(1);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(TagTooltip.class, "", callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e2) {
                callLinkage = CallLinkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    /**
     * Uses cell 3. It supplies the byte key read in appendTagLines.
     */
    private static String stringSite1(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 4. It supplies the translation-key prefix that gets the digit 0..4 appended.
     */
    private static String stringSite2(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 5. It supplies the key translated for byte values outside 0..4.
     */
    private static String stringSite3(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(5);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(5, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 6. It supplies the name of the first int array listed by appendTagLines.
     */
    private static String stringSite4(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(6);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(6, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 7. It supplies the separator between entries of the first colour list.
     */
    private static String stringSite5(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(7);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(7, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 8. It supplies the key for first-list values with no dye match.
     */
    private static String stringSite6(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(8);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(8, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 9. It supplies the prefix joined with the matched block name in the first list.
     */
    private static String stringSite7(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(9);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(9, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 10. It supplies the name of the second int array.
     */
    private static String stringSite8(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(10);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(10, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 11. It supplies the heading key that opens the second colour line.
     */
    private static String stringSite9(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(11);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(11, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 12. It supplies the separator for the second colour list.
     */
    private static String stringSite10(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(12);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(12, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 13. It supplies the key for second-list values with no dye match.
     */
    private static String stringSite11(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(13);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(13, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 14. It supplies the prefix joined with the matched block name in the second list.
     */
    private static String stringSite12(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(14);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(14, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 15. It supplies the first boolean key checked in appendTagLines.
     */
    private static String stringSite13(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(15);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(15, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 16. It supplies the line translated when that first boolean is true.
     */
    private static String stringSite14(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(16);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(16, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 17. It supplies the second boolean key.
     */
    private static String stringSite15(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(17);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(17, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 18. It supplies the line translated when the second boolean is true.
     */
    private static String stringSite16(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(18);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(18, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 19. It supplies the sub-compound name read by addInformation.
     */
    private static String stringSite17(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(19);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(19, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(19, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }

    /**
     * Uses cell 20. It supplies the int-array tag name that getColor passes to getNestedTag.
     */
    private static String stringSite18(int i, long j) {
        AtomicReferenceArray atomicReferenceArray = CallLinkage.cells;
        CallLinkage callLinkage = (CallLinkage) atomicReferenceArray.get(20);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(20, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                callLinkage = CallLinkage.keep(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(i, j);
        } catch (Throwable th) {
            throw CallLinkage.pass(th);
        }
    }
}
