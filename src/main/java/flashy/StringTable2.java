/*
 * Registers crafting recipes with a ContainerRegistry. For each of five material columns it adds a
 * recipe for the matching sword, then it adds one bow recipe and one arrow recipe. Text arguments
 * for the bow recipe come from a DES-encrypted string table. The static initializer decrypts that
 * table once, and decode() decrypts each entry again on first use, keeping the result in
 * decodedCache. Those decode calls go through decodeCall0/1/2, which link a MutableCallSite whose
 * first invocation decodes the entry and then rebinds the site to a constant handle. Linked sites
 * and method handles live in the shared CallSiteCell array, where the first stored result wins.
 * Construct an instance before calling emit, because emit reads the bindings and labels arrays
 * that the constructor fills.
 */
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

/**
 * Holds no per-call state beyond the two arrays the constructor sets, so emit can be called again
 * on the same instance.
 */
public class StringTable2 {
    /**
     * Holds the three ciphertext records produced by the static initializer; decode() decrypts
     * them again by index.
     */
    private static final String[] strings;
    /**
     * Row 0 holds the input materials and row 1 holds the outputs. Column i of row 0 pairs with
     * column i of row 1.
     */
    private Object[][] bindings;
    /**
     * Defaults to false and is not assigned anywhere in this class, so each guard that throws null
     * on it is skipped.
     */
    private static boolean assertionsDisabled;
    /**
     * Computed once at class initialization, before the static block below runs, because static
     * initializers run in textual order. Every DES key in this class is this seed XOR a constant.
     */
    private static final long seed = CachedNode.forClass(0x5b37254471f8361bL ^ 0x3f2380a39e0da253L,
            0x513b922b196bbbe1L ^ 0x6f09b5afa67b24e2L, MethodHandles.lookup().lookupClass())
            .deriveKey(0x92b28821833db5acL ^ 0x92b22e0632618c5bL);
    /**
     * Maps a thread id to an Object[3] of {Cipher, SecretKeyFactory, IvParameterSpec} so that
     * decode() builds these objects once per thread.
     */
    private static final Map cipherCache = new HashMap((int) ((long) 447682668 ^ 447682657));
    /**
     * Has three slots, one for each entry of strings. A null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] decodedCache;
    /**
     * labels[i] supplies the shape strings for the recipes whose outputs come from bindings[i +
     * 1].
     */
    private String[][] labels;

    // Decrypts the DES-encrypted string table once at class load
    static {
        try {
            // The table key is seed XOR a fixed constant; its eight bytes become the DES key
            // below.
            long l2 = seed ^ (0x5abca0ea72d25925L ^ 0x5abcd6346a7d37edL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Has the value 2, which is Cipher.DECRYPT_MODE.
            int statement = (int) ((long) 441081773 ^ 441081775);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DES keys are 8 bytes. Byte 0 is the top byte of l2, so l2 >>> 56.
            byte[] byArray = new byte[(int) ((long) 1328947594 ^ 1328947586)];
            int n = (int) ((long) -930485376 ^ -930485376);
            byArray[n] = (byte) (int) (l2 >>> (int) ((long) -717899014 ^ -717899070));
            int n2 = (int) ((long) -1777617772 ^ -1777617771);
            while (n2 < (int) ((long) -1686891718 ^ -1686891726)) {
                // Byte n2 is (l2 << 8*n2) >>> 56, for n2 from 1 to 7. Together with byte 0 this
                // writes l2 out big-endian; for example, n2 = 1 takes bits 55..48.
                byArray[n2] = (byte) (int) (l2 << n2 * (int) ((long) 1292769434 ^ 1292769426)
                        >>> (int) ((long) -1442202218 ^ -1442202194));
                ++n2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Uses an all-zero 8-byte IV, the same one that decode() builds.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[(int) ((long) -79660823 ^ -79660831)]);
            cipher.init(statement, factory.generateSecret(new DESKeySpec(byArray)), ivParameterSpec);
            // Three records are read. n3 counts how many have been stored.
            String[] stringArray = new String[(int) ((long) -177500414 ^ -177500415)];
            int n3 = (int) ((long) -625361779 ^ -625361779);
            String string = "";
            int n4 = ""
                    .length();
            // The first record is a fixed 16 characters long, with no length prefix.
            int n5 = (int) ((long) 103578717 ^ 103578701);
            // Starts at -1 so that the ++n2 at the top of the loop begins reading at index 0.
            n2 = (int) ((long) 864073043 ^ -864073044);
            while (true) {
                ++n2;
                // Records are laid out as [16 chars][len char][len chars]... For example, after
                // the first record n2 = 16, charAt(16) gives the next length, and ++n2 moves to 17
                // to start reading that record.
                String string2 = string.substring(n2, n2 + n5);
                int n8 = (int) ((long) -1837447606 ^ 1837447605);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char 0 to 255 to one byte, so each char stands for one raw
                // ciphertext byte.
                byte[] byArray2 = cipher.doFinal(string2.getBytes("ISO-8859-1"));
                // Interning makes equal decrypted texts share one String instance.
                String string3 = decodeUtf8(byArray2).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                stringArray[n3++] = string3;
                // Stops once the cursor reaches the end of the table text; otherwise the char at
                // the cursor is the next record's length.
                if ((n2 += n5) >= n4)
                    break;
                n5 = string.charAt(n2);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            strings = stringArray;
            // Three slots, one for each entry in strings.
            decodedCache = new String[(int) ((long) 577071789 ^ 577071790)];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable throwable) {
            // Passes any failure on unchanged, even a checked exception, so class initialization
            // fails and the class cannot be used.
            throw rethrow(throwable);
        }
    }

    // Registers one shaped recipe per material row, then two fixed recipes
    public void emit(ContainerRegistry containerRegistry) {
        // The per-call key base; each decode key below is a constant XOR this value.
        long l = seed ^ (0xb5e857acce0202e6L ^ 0xb5e857bd222c6e6fL);
        int n = (int) ((long) -1495572387 ^ -1495572387);
        if (assertionsDisabled) {
            throw null;
        }
        while (true) {
            try {
                // n walks the five material columns. Once every column is done, the bow and arrow
                // recipes are added and the method returns.
                if (n >= this.bindings[(int) ((long) 528657358 ^ 528657358)].length) {
                    // Output is a bow built with 1 as its second argument.
                    ItemStack2 itemStack = new ItemStack2(Items.bow, (int) ((long) -1699821832 ^ -1699821831));
                    Object[] objectArray = new Object[(int) ((long) -1119402740 ^ -1119402741)];
                    // Slots 0 to 2 hold three decoded strings, each fetched through its own linked
                    // call site. Slots 3 to 6 are two key-char and item pairs, mapping to a string
                    // item and a stick.
                    objectArray[(int) ((long) 1329833531 ^ 1329833531)] = decodeCall0((int) ((long) 1264583912 ^ 1264591000),
                            0x9d2df735c26dc20cL ^ 0xf3b950497522413bL ^ l);
                    objectArray[(int) ((long) -1264072344 ^ -1264072343)] = decodeCall1((int) ((long) -1275314526 ^ -1275310022),
                            0xfc51c8f741761bc2L ^ 0xed2b61a9ca33d21cL ^ l);
                    objectArray[(int) ((long) 1723648812 ^ 1723648814)] = decodeCall2((int) ((long) -2115714798 ^ -2115718686),
                            0xf619bf8153100a1bL ^ 0xd1f06f8b80a3ddaeL ^ l);
                    objectArray[(int) ((long) 263218402 ^ 263218401)] = (char) (int) ((long) 440747838 ^ 440747878);
                    objectArray[(int) ((long) 1054909440 ^ 1054909444)] = Items.string;
                    objectArray[(int) ((long) -962031104 ^ -962031099)] = (char) (int) ((long) -873211717 ^ -873211752);
                    objectArray[(int) ((long) -1052289180 ^ -1052289182)] = Items.stick;
                    containerRegistry.addRecipe(itemStack, objectArray);
                    // Output is an arrow built with 4 as its second argument. The array below has
                    // nine slots: three literal strings, then key-char and item pairs at 3-4, 5-6
                    // and 7-8 for feather, flint and stick.
                    ItemStack2 itemStack2 = new ItemStack2(Items.arrow, (int) ((long) 766517486 ^ 766517482));
                    Object[] objectArray2 = new Object[(int) ((long) 950069888 ^ 950069897)];
                    objectArray2[(int) ((long) -438791253 ^ -438791253)] = "";
                    objectArray2[(int) ((long) -1060876380 ^ -1060876379)] = "#";
                    objectArray2[(int) ((long) 1313927661 ^ 1313927663)] = "";
                    objectArray2[(int) ((long) -424275802 ^ -424275803)] = (char) (int) ((long) 1003288664 ^ 1003288577);
                    objectArray2[(int) ((long) 1169987918 ^ 1169987914)] = Items.feather;
                    objectArray2[(int) ((long) -1498400302 ^ -1498400297)] = (char) (int) ((long) -1350576598 ^ -1350576526);
                    objectArray2[(int) ((long) -1433338065 ^ -1433338071)] = Items.flint;
                    objectArray2[(int) ((long) 1637971249 ^ 1637971254)] = (char) (int) ((long) -619103017 ^ -619102988);
                    objectArray2[(int) ((long) -1962080544 ^ -1962080536)] = Items.stick;
                    containerRegistry.addRecipe(itemStack2, objectArray2);
                    return;
                }
            } catch (FlashyException flashyException) {
                throw unwrap(flashyException);
            }
            // The material for column n, from row 0.
            Object object = this.bindings[(int) ((long) -370930590 ^ -370930590)][n];
            int n2 = (int) ((long) 2145923946 ^ 2145923946);
            if (assertionsDisabled) {
                throw null;
            }
            while (true) {
                try {
                    // Runs bindings.length - 1 = 1 time, because only the rows after row 0 are
                    // outputs. Label row n2 pairs with binding row n2 + 1.
                    if (n2 >= this.bindings.length - (int) ((long) 240392891 ^ 240392890)) {
                        break;
                    }
                } catch (FlashyException flashyException) {
                    throw unwrap(flashyException);
                }
                int n3 = n2 + (int) ((long) -425680238 ^ -425680237);
                // For example, n = 2 pairs ironIngot with ironSword. The output is wrapped in a
                // new ItemStack2.
                ItemStack itemStack = (ItemStack) this.bindings[n3][n];
                ItemStack2 itemStack3 = new ItemStack2(itemStack);
                // Five arguments: the label rows, then a key char mapped to stick and another key
                // char mapped to the material.
                Object[] objectArray = new Object[(int) ((long) -1111403857 ^ -1111403862)];
                objectArray[(int) ((long) 1292680433 ^ 1292680433)] = this.labels[n2];
                objectArray[(int) ((long) 1398608576 ^ 1398608577)] = (char) (int) ((long) 926743893 ^ 926743926);
                objectArray[(int) ((long) 1970228020 ^ 1970228022)] = Items.stick;
                objectArray[(int) ((long) -2059331381 ^ -2059331384)] = (char) (int) ((long) -1693068295 ^ -1693068383);
                objectArray[(int) ((long) 580063634 ^ 580063638)] = object;
                containerRegistry.addRecipe(itemStack3, objectArray);
                ++n2;
            }
            ++n;
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    // Decrypts one table entry on first use and caches it; ciphers are kept per thread
    private static String decode(int n, long l) {
        try {
            // The slot is n XOR (l & 0x7FFF) XOR a fixed constant, so the caller must pass the
            // matching (n, l) pair to reach a valid index from 0 to 2.
            int n2 = n ^ (int) (l & (0xffc4f14f3cfbce4L ^ 0xffc4f14f3cfc31bL)) ^ (int) ((long) 1721527483 ^ 1721531448);
            // Only the first call for a slot pays for key setup and decryption; later calls return
            // the cached text.
            if (decodedCache[n2] == null) {
                Object[] objectArray = null;
                try {
                    // Keyed by thread id, so a thread reuses its own Cipher instead of sharing one
                    // whose state changes on init.
                    Long l2 = Thread.currentThread().getId();
                    objectArray = (Object[]) cipherCache.get(l2);
                    if (objectArray == null) {
                        // Slot 0 holds the Cipher, slot 1 the SecretKeyFactory and slot 2 the zero
                        // 8-byte IV. The reads below use the same indices.
                        objectArray = new Object[(int) ((long) 49132566 ^ 49132565)];
                        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[(int) ((long) 2055214752 ^ 2055214752)] = cipher;
                        objectArray[(int) ((long) 772813444 ^ 772813445)] = SecretKeyFactory.getInstance("DES");
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[(int) ((long) 1041909300 ^ 1041909308)]);
                        objectArray[(int) ((long) -602752681 ^ -602752683)] = ivParameterSpec;
                        cipherCache.put(l2, objectArray);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/uu", exception);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                SecretKeyFactory factory = (SecretKeyFactory) objectArray[(int) ((long) -1481231144 ^ -1481231143)];
                // The key is built from l just as the static block builds its key: byte i = (l <<
                // 8*i) >>> 56, which gives l in big-endian order.
                byte[] byArray = new byte[(int) ((long) -2058618526 ^ -2058618518)];
                int n4 = (int) ((long) -367611349 ^ -367611349);
                byArray[n4] = (byte) (int) (l >>> (int) ((long) -889553124 ^ -889553116));
                int n5 = (int) ((long) -98097176 ^ -98097175);
                while (n5 < (int) ((long) 45103374 ^ 45103366)) {
                    byArray[n5] = (byte) (int) (l << n5 * (int) ((long) 1013253812 ^ 1013253820)
                            >>> (int) ((long) 1120606323 ^ 1120606283));
                    ++n5;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = factory.generateSecret(dESKeySpec);
                Cipher cipher2 = (Cipher) objectArray[(int) ((long) 1193248890 ^ 1193248890)];
                // Has the value 2, which is Cipher.DECRYPT_MODE. Re-initializing with the key from
                // l resets the cached Cipher for this decryption.
                int n6 = (int) ((long) -205563151 ^ -205563149);
                IvParameterSpec ivParameterSpec = (IvParameterSpec) objectArray[(int) ((long) -854763338 ^ -854763340)];
                cipher2.init(n6, secretKey, ivParameterSpec);
                // Decrypts again the ciphertext text that the static block produced for this slot.
                String string = strings[n2];
                Cipher decryptor = (Cipher) objectArray[(int) ((long) 1888803458 ^ 1888803458)];
                byte[] byArray2 = decryptor.doFinal(string.getBytes("ISO-8859-1"));
                // Two threads may both fill the same slot; each stores the result of decrypting
                // that same entry with the key it was given.
                decodedCache[n2] = decodeUtf8(byArray2);
            }
            return decodedCache[n2];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Decodes once, then rebinds the call site to the constant result
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        // objectArray holds the call's own (int, long) arguments, collected by the handle that
        // bootstrapSite builds.
        int n = (Integer) objectArray[(int) ((long) -695174710 ^ -695174710)];
        long l = (Long) objectArray[(int) ((long) -1652507829 ^ -1652507830)];
        String string2 = decode(n, l);
        // The decoded text becomes a constant handle. Dropping int and long at position 0 gives it
        // the type (int, long)String, matching the site.
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class[] classArray = new Class[(int) ((long) 482745535 ^ 482745533)];
        classArray[(int) ((long) 615681992 ^ 615681992)] = Integer.TYPE;
        classArray[(int) ((long) 1678471385 ^ 1678471384)] = Long.TYPE;
        methodHandle = MethodHandles.dropArguments(methodHandle, (int) ((long) 1332569914 ^ 1332569914), classArray);
        // Later calls through this site return the constant without calling decode again.
        mutableCallSite.setTarget(methodHandle);
        // The first call still needs its answer, so the decoded text is returned directly.
        return string2;
    }

    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // The site starts out with a target that calls bootstrapConstant, and bootstrapConstant
        // later replaces that target.
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = bootstrapConstantHandle();
            Class<Object[]> classArray = Object[].class;
            int n = methodType.parameterCount();
            // Collects the call's n arguments (two for decodeType) into the trailing Object[]
            // parameter.
            methodHandle = methodHandle.asCollector(classArray, n);
            Object[] objectArray = new Object[(int) ((long) 1438295584 ^ 1438295587)];
            objectArray[(int) ((long) 436206322 ^ 436206322)] = lookup;
            objectArray[(int) ((long) 615781488 ^ 615781489)] = mutableCallSite;
            objectArray[(int) ((long) -131613976 ^ -131613974)] = string;
            // Binds lookup, the site itself and the name as the first three arguments, leaving
            // only the collected call arguments.
            methodHandle = MethodHandles.insertArguments(methodHandle, (int) ((long) -1292467820 ^ -1292467820), objectArray);
            // Boxes int and long to Object and casts the Object result to String, so the target
            // matches the site type exactly.
            methodHandle = MethodHandles.explicitCastArguments(methodHandle, methodType);
            mutableCallSite.setTarget(methodHandle);
        } catch (Exception exception) {
            // The message carries the name and the requested type to identify which site failed to
            // link.
            throw new RuntimeException(new StringBuilder().insert(0, "flashy/uu").append(" : ").append(string).append(" : ").append(methodType.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * Fills one label row and two binding rows. emit relies on both rows having the same length
     * (5) and on there being exactly one label row per output row.
     */
    public StringTable2() {
        // One label row holding three shape strings.
        String[][] labelArray = new String[(int) ((long) 239333197 ^ 239333196)][];
        String[] stringArray = new String[(int) ((long) 243825905 ^ 243825906)];
        stringArray[(int) ((long) -2075219327 ^ -2075219327)] = "";
        stringArray[(int) ((long) -1397162050 ^ -1397162049)] = "";
        stringArray[(int) ((long) -44461149 ^ -44461151)] = "#";
        labelArray[(int) ((long) -462674301 ^ -462674301)] = stringArray;
        this.labels = labelArray;
        // Two rows of five. Materials go in row 0.
        Object[][] objectArray = new Object[(int) ((long) 2120407406 ^ 2120407404)][];
        Object[] row = new Object[(int) ((long) 1237909923 ^ 1237909926)];
        row[(int) ((long) 1514783132 ^ 1514783132)] = Blocks.planks;
        row[(int) ((long) -2078894926 ^ -2078894925)] = Blocks.cobblestone;
        row[(int) ((long) 779604336 ^ 779604338)] = Items.ironIngot;
        row[(int) ((long) 474581799 ^ 474581796)] = Items.diamond;
        row[(int) ((long) 1706350151 ^ 1706350147)] = Items.goldIngot;
        objectArray[(int) ((long) -1960726237 ^ -1960726237)] = row;
        // Outputs go in row 1, in the same column order as the materials: wooden, stone, iron,
        // diamond, golden.
        row = new Object[(int) ((long) 504178182 ^ 504178179)];
        row[(int) ((long) 509625347 ^ 509625347)] = Items.woodenSword;
        row[(int) ((long) -659313932 ^ -659313931)] = Items.stoneSword;
        row[(int) ((long) 2144824444 ^ 2144824446)] = Items.ironSword;
        row[(int) ((long) 2025706805 ^ 2025706806)] = Items.diamondSword;
        row[(int) ((long) 792162619 ^ 792162623)] = Items.goldenSword;
        objectArray[(int) ((long) -784221581 ^ -784221582)] = row;
        this.bindings = objectArray;
    }

    private static FlashyException unwrap(FlashyException flashyException) {
        return flashyException;
    }

    // Modified UTF-8 decoding of the decrypted bytes
    private static String decodeUtf8(byte[] byArray) {
        // n counts chars written and n2 indexes the input. Multi-byte sequences make n smaller
        // than the byte count.
        int n = (int) ((long) -476382206 ^ -476382206);
        char[] cArray = new char[byArray.length];
        int n2 = (int) ((long) 206440009 ^ 206440009);
        while (n2 < cArray.length) {
            int n3 = byArray[n2];
            // Masking with 0xFF turns the signed byte into 0 to 255.
            int n4 = (int) ((long) 933866119 ^ 933866104) & n3;
            // Values below 0xC0 are copied as a single char.
            if (n4 < (int) ((long) 896149102 ^ 896149166)) {
                cArray[n++] = (char) n4;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n4 < (int) ((long) 1224692214 ^ 1224691990)) {
                char c = (char) (n4 & (int) ((long) 2021268618 ^ 2021268629));
                c = (char) (c << (int) ((long) 352307508 ^ 352307506));
                c = (char)(c | (char) (byArray[++n2] & (int)((long) -1529861293 ^ -1529861268)));
                cArray[n++] = c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n2 < cArray.length - (int) ((long) -355198927 ^ -355198925)) {
                char c2 = (char) (n4 & (int) ((long) 329036950 ^ 329036953));
                char c = (char)(c2 << (int)((long) 633222411 ^ 633222407));
                c = (char)(c | (char) (byArray[++n2] & (int)((long) 775831739 ^ 775831684)) << (int)((long) -1464762322 ^ -1464762328));
                char c3 = (char)(c | (char) (byArray[++n2] & (int)((long) 1851718599 ^ 1851718648)));
                cArray[n++] = c3;
            }
            ++n2;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first n chars are used, because the array was sized for the worst case of one
        // char per byte.
        return new String(cArray, (int) ((long) 614662482 ^ 614662482), n);
    }

    /**
     * The unchecked cast lets a checked Throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    private static String decodeCall0(int n, long l) {
        // Cell 0 caches this caller's linked site. Cells 2 and 3 serve decodeCall1 and
        // decodeCall2, so each caller has its own site and its own cached constant.
        Object object = CallSiteCell.cells.get(0);
        if (object == null) {
            try {
                // Calls the bootstrap with (lookup, name, (int, long)String) and checks that the
                // site's target has exactly that type.
                Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decodeType());
                object = CallSiteCell.keep(0, callSite, null);
            } catch (LinkageError linkageError) {
                // A linkage failure is stored as well, so every later call rethrows the same error
                // instead of retrying.
                object = CallSiteCell.keep(0, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite) ((CallSiteCell) object).get()).getTarget();
            // invokeExact needs the static type (int, long)String, which the type check in site()
            // guarantees for the target.
            return (String) methodHandle.invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Finds, once, the static method of this class that has bootstrapType's shape, and caches it
     * in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Object object = CallSiteCell.cells.get((int) ((long) -1985034590 ^ -1985034589));
        if (object == null) {
            try {
                Object object2 = StringTable2.class;
                String string = "";
                MethodType methodType = bootstrapType();
                MethodHandle methodHandle = MethodHandles.lookup().findStatic((Class)object2, string, methodType);
                object = CallSiteCell.keep((int) ((long) -1985034590 ^ -1985034589), methodHandle, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // ReflectiveOperationException is converted into the matching LinkageError so that
                // it can be stored and rethrown by CallSiteCell.get.
                object = CallSiteCell.keep((int) ((long) -1985034590 ^ -1985034589), null,
                        CallSiteCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                object = CallSiteCell.keep((int) ((long) -1985034590 ^ -1985034589), null, linkageError);
            }
        }
        return (MethodHandle) ((CallSiteCell) object).get();
    }

    /**
     * The shape (Lookup, String, MethodType)CallSite, the same signature as bootstrapSite.
     */
    private static MethodType bootstrapType() {
        Class<MethodHandles.Lookup> lookup = MethodHandles.Lookup.class;
        Class<String> string = String.class;
        Class<MethodType> methodType = MethodType.class;
        Class<CallSite> callSite = CallSite.class;
        Class<?>[] classArray = new Class<?>[]{lookup, string, methodType};
        return MethodType.methodType(callSite, classArray);
    }

    /**
     * The shape (int, long)String shared by decode, every linked site and the constant target.
     */
    private static MethodType decodeType() {
        Class<Integer> integer = Integer.TYPE;
        Class<Long> l2 = Long.TYPE;
        Class<String> classRef = String.class;
        Class<?>[] classArray = new Class<?>[]{integer, l2};
        return MethodType.methodType(classRef, classArray);
    }

    private static String decodeCall1(int n, long l) {
        // Cell 2 holds this caller's site; the linking steps are the same as in decodeCall0.
        Object object = CallSiteCell.cells.get(2);
        if (object == null) {
            try {
                Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decodeType());
                object = CallSiteCell.keep(2, callSite, null);
            } catch (LinkageError linkageError) {
                object = CallSiteCell.keep(2, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite) ((CallSiteCell) object).get()).getTarget();
            return (String) methodHandle.invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decodeCall2(int n, long l) {
        // Uses cell 3 and otherwise links the same way as decodeCall0.
        Object object = CallSiteCell.cells.get((int) ((long) -157908849 ^ -157908852));
        if (object == null) {
            try {
                Object callSite = CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decodeType());
                object = CallSiteCell.keep((int) ((long) -157908849 ^ -157908852), callSite, null);
            } catch (LinkageError linkageError) {
                object = CallSiteCell.keep((int) ((long) -157908849 ^ -157908852), null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite) ((CallSiteCell) object).get()).getTarget();
            return (String) methodHandle.invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodHandle bootstrapConstantHandle() {
        // Cell 4 caches a handle with constantBootstrapType's shape; bootstrapSite uses it as each
        // site's first target.
        Object object = CallSiteCell.cells.get(4);
        if (object == null) {
            try {
                Object object2 = StringTable2.class;
                String string = "";
                MethodType methodType = constantBootstrapType();
                MethodHandle methodHandle = MethodHandles.lookup().findStatic((Class)object2, string, methodType);
                object = CallSiteCell.keep(4, methodHandle, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                object = CallSiteCell.keep(4, null,
                        CallSiteCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                object = CallSiteCell.keep(4, null, linkageError);
            }
        }
        return (MethodHandle) ((CallSiteCell) object).get();
    }

    /**
     * The shape (Lookup, MutableCallSite, String, Object[])Object, the same signature as
     * bootstrapConstant.
     */
    private static MethodType constantBootstrapType() {
        Class<MethodHandles.Lookup> lookup = MethodHandles.Lookup.class;
        Class<MutableCallSite> mutableCallSite = MutableCallSite.class;
        Class<String> string = String.class;
        Class<Object[]> objectArray = Object[].class;
        Class<?>[] classArray = new Class<?>[]{lookup, mutableCallSite, string, objectArray};
        return MethodType.methodType(Object.class, classArray);
    }

    // Lazily linked call sites and handles, with any linkage error kept for rethrow
    private static final class CallSiteCell {
        /**
         * Five cells: 0, 2 and 3 hold call sites, 1 holds the bootstrap handle and 4 holds the
         * constant-bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>((int) ((long) -506078568 ^ -506078563));
        final Object value;
        /**
         * When this is non-null, get throws it in place of returning value.
         */
        final LinkageError error;

        CallSiteCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteCell keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet from null means the first stored cell wins. Racing threads all return
            // whatever cell ended up stored, so every caller sees one outcome.
            cells.compareAndSet(n, null, new CallSiteCell(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // Stored errors are thrown on every access, not only on the first one.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * objectArray is (lookup, name, type), passed straight to the bootstrap handle.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                int n = 2;
                // Index 2 is the requested MethodType. A site whose target has a different type is
                // rejected before invokeExact could fail on it.
                if (!((CallSite)object).getTarget().type().equals(objectArray[n])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Invokes a bootstrap handle whose first parameter must be a Lookup and which has at least
         * two parameters, then checks the result against the Class at objectArray[2].
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType((int) ((long) 1703094782 ^ 1703094782)) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> clazz = (Class<?>) objectArray[2];
                // identity(clazz).invoke casts the bootstrap result to clazz and fails if it is
                // not an instance of it.
                return MethodHandles.identity((Class<?>)clazz).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the cause is already a LinkageError, it is returned as is. Otherwise IllegalAccess,
         * NoSuchMethod and NoSuchField map to their Error counterparts, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (!(reflectiveOperationException.getCause() instanceof LinkageError)) {
                LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
                if (reflectiveOperationException instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
                }
                if (reflectiveOperationException instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
                }
                if (reflectiveOperationException instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
                }
                // The new error's cause is the original's cause when there is one, else the
                // original exception.
                linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
                return linkageError;
            }
            return (LinkageError) reflectiveOperationException.getCause();
        }

        /**
         * Works like rethrow. Used so that throwables from invokeExact leave the decodeCall
         * methods without being declared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
