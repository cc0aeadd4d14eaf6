/*
 * Runs a chat command that binds a module, found by name, to a keyboard key, and keeps most of its
 * message text in a DES-encrypted string table. apply checks the argument count, looks up modules
 * through the client's module manager, turns the key name into a key code with LWJGL's Keyboard,
 * stores it with setPriority and prints a confirmation. Each message comes from a decryptSiteN
 * helper. The helper lazily links a MutableCallSite through bootstrap, and that call site's first
 * call decrypts the text with decryptString. Linked handles and sites live in LinkageCells slots,
 * plain text in decodedStrings, and cipher objects per thread in cipherCache.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;

public class KeyBindCommand extends Command
{
    /**
     * Maps a boxed thread id to an Object[] of cipher, key factory and IV, so decryptString never
     * shares a Cipher between threads.
     */
    private static final Map cipherCache;
    private Random random;
    /**
     * Class-wide seed. The static block, apply and the constructor each XOR it with constants to
     * get the longs they pass on for key building.
     */
    private static final long key = KeyProvider.create(0xdbd5886c72da4338L ^ 0xecd21ac5c4ada2f6L, 0xc2fa914e818de42aL ^ 0x1cfe92fec39cfc53L, MethodHandles.lookup().lookupClass()).derive(0xd805edb8ea5853bfL ^ 0xd805f430248b32bcL);
    /**
     * Encrypted entries as ISO-8859-1 text, where each char holds one cipher byte. decryptString
     * indexes this array.
     */
    private static final String[] strings;
    /**
     * Runs parallel to strings: an entry stays null until decryptString first decrypts it, and
     * later calls return the cached value.
     */
    private static final String[] decodedStrings;
    /**
     * Every branch that tests this flag throws null when it is true. It is never assigned here, so
     * it keeps its default false unless outside code sets it.
     */
    public static boolean assertionsDisabled;
    
    // Decrypts the packed string table chunk by chunk into strings
    static {
        try {
            cipherCache = new HashMap((int)((long)754108982 ^ 754108987L));
            // Long from which this block builds its DES key.
            final long l = KeyBindCommand.key ^ (0xf5f77db6cd623f4bL ^ 0xf5f746e10c0f384dL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The mode value works out to 2, which is Cipher.DECRYPT_MODE.
            final int mode = (int)((long)199540767 ^ 199540765L);
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int)((long)-178632021 ^ -178632029L)];
            // The first key byte is a right shift of l. The loop fills the later bytes by shifting
            // l left by a step that grows with i and then right, so each byte takes a different
            // slice of l. decryptString builds its key the same way.
            keyBytes[(int)((long)-1264889230 ^ -1264889230L)] = (byte)(l >>> (int)((long)221565088 ^ 221565080L));
            int i = (int)((long)786159229 ^ 786159228L);
            while (i < (int)((long)171662044 ^ 171662036L)) {
                keyBytes[i] = (byte)(l << i * (int)((long)-1058326351 ^ -1058326343L) >>> (int)((long)-1087832567 ^ -1087832527L));
                ++i;
                if (KeyBindCommand.assertionsDisabled) {
                    throw null;
                }
            }
            // The IV is a newly allocated array, which Java fills with zeros, so every table entry
            // is decrypted with the same fixed IV.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)1670410607 ^ 1670410599L)]));
            final String[] table = new String[(int)((long)-96531375 ^ -96531367L)];
            int count = (int)((long)-1043111246 ^ -1043111246L);
            String data = "";
            int length = "".length();
            // Entries are length-prefixed: a char gives the entry's length and the entry's chars
            // follow it. The first entry's length is given here instead of being read from the
            // data.
            int chunk = (int)((long)1050943012 ^ 1050942988L);
            int offset = (int)((long)-205083983 ^ 205083982L);
            outer:
            while (true) {
                // Offset points at a length char before this step. For an entry of length c whose
                // length char sits at p, the entry spans p+1 to p+c and the next length char sits
                // at p+c+1.
                ++offset;
                String part = data.substring(offset, offset + chunk);
                int pass = (int)((long)-1690749149 ^ 1690749148L);
                if (KeyBindCommand.assertionsDisabled) {
                    throw null;
                }
                do {
                    // getBytes with ISO-8859-1 turns each char back into one byte, and the bytes
                    // then go through DES decryption, decode and intern.
                    final String decoded = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // Pass selects the data segment. The default branch reads the first segment.
                    // When that segment runs out, it resets data, length, chunk and offset for a
                    // second segment and sets pass to 0. Case 0 ends the loop.
                    switch (pass) {
                        case 0:
                            table[count++] = decoded;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (KeyBindCommand.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Strings is published only after every entry has been decrypted, and
                            // decodedStrings starts empty with all entries null.
                            strings = table;
                            decodedStrings = new String[(int)((long)-1075660811 ^ -1075660803L)];
                            if (KeyBindCommand.assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            table[count++] = decoded;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (KeyBindCommand.assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            data = "";
                            length = "".length();
                            chunk = (int)((long)-736625602 ^ -736625618L);
                            offset = (int)((long)-2056247740 ^ 2056247739L);
                            break;
                    }
                    ++offset;
                    part = data.substring(offset, offset + chunk);
                    pass = (int)((long)-1908652300 ^ -1908652300L);
                } while (!KeyBindCommand.assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow and aborts
            // class initialisation.
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Builds a call site of the requested type. Its target collects all call arguments into an
     * Object[], puts lookup, site and name in front, and is cast back to the site's type. A call
     * with (int, long) therefore reaches a handle of bootstrapType's shape as (lookup, site, name,
     * {int, long}). Any failure is wrapped with the name and type in the message.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle target = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            // Position 0 means the three fixed values come first, in the order bootstrapType lists
            // them.
            target = MethodHandles.insertArguments(target, (int)((long)-1136682408 ^ -1136682408L), new Object[] { lookup, site, name });
            // explicitCastArguments boxes the primitive arguments for the Object[] and casts the
            // Object result to the site's return type, so the site keeps its exact type for
            // invokeExact.
            site.setTarget(MethodHandles.explicitCastArguments(target, type));
        }
        catch (Exception ex) {
            throw new RuntimeException("flashy/Gz" + " : " + name + " : " + type.toString(), ex);
        }
        if (KeyBindCommand.assertionsDisabled) {
            throw null;
        }
        return (CallSite)site;
    }
    
    // Decrypts the string once and relinks the call site to return it as a constant
    private static Object resolveConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        // arguments[0] is the boxed int and arguments[1] the boxed long, in the order the call
        // site received them.
        final String value = decryptString((int)arguments[(int)((long)-468648004 ^ -468648004L)], (long)arguments[(int)((long)970430547 ^ 970430546L)]);
        final MethodHandle target = MethodHandles.constant((Class)String.class, (Object)value);
        // The two dropped parameters give the constant handle the same (int, long) shape as the
        // site's type, so the new target is accepted. Two threads making the first call at once
        // may both decrypt, but decryptString's cache makes them get the same text.
        site.setTarget(MethodHandles.dropArguments(target, (int)((long)564430204 ^ 564430204L), new Class[] { int.class, long.class }));
        return value;
    }
    
    @Override
    public void apply(final String[] args) {
        // Local mix of the class seed. Each decryptSiteN call XORs its long with it, and
        // decryptString then recovers the table index from the int and the long's low bits.
        long key = KeyBindCommand.key ^ (long)(0xfdb6af232dc2d505L ^ 0xfdb6b629dca220a1L);
        // When the flag is set, apply still prints usage for a wrong argument count but returns
        // before binding anything.
        boolean bl = Flags.isLocked();
        try {
            // Exactly three arguments are required: args[1] is the module name and args[2] the key
            // name. Any other count prints a usage text and returns.
            if (args.length != (int)((long)-619961544 ^ -619961541L)) {
                Chat2.print(decryptSite6((int)((long)697956767 ^ 697934614L), 0x7f1397b00c7501adL ^ 0x3611f59b13ba959dL ^ key));
                if (KeyBindCommand.assertionsDisabled) {
                    throw null;
                }
                return;
            }
        }
        catch (GameException ex) {
            // wrap returns the same exception, so it is rethrown unchanged.
            throw wrap(ex);
        }
        final List<LabeledElement> modList = Client.instance.moduleManager.findByName(args[(int)((long)-152805840 ^ -152805839L)]);
        // The key name is upper-cased before lookup. An unknown name gives Keyboard.KEY_NONE,
        // which is stored and printed like any other key code.
        final int key1 = Keyboard.getKeyIndex(args[(int)((long)4396470 ^ 4396468L)].toUpperCase());
        try {
            if (bl) {
                return;
            }
            // At least one match is needed. An empty list goes to the not-found message in the
            // else branch.
            if (modList.size() >= (int)((long)176040356 ^ 176040357L)) {
                if (modList.get((int)((long)1505680304 ^ 1505680304L)) != null) {
                    if (KeyBindCommand.assertionsDisabled) {
                        throw null;
                    }
                    // A name matching this entry binds the module registered under it instead of the first match
                    final boolean matchesEntry = args[(int)((long)2037486469 ^ 2037486468L)].equalsIgnoreCase(decryptSite0((int)((long)73600301 ^ 73621672L), 0x674153802e39ab5cL ^ 0x290329190e4b8862L ^ key));
                    if (!bl && matchesEntry) {
                        if (KeyBindCommand.assertionsDisabled) {
                            throw null;
                        }
                        ((LabeledElement)Client.instance.moduleManager.getEntries().get(decryptSite1((int)((long)-1874795015 ^ -1874797354L), 0xecef529bab40d308L ^ 0xeafac775865e249fL ^ key))).setPriority(key1);
                        Chat2.print(decryptSite2((int)((long)600908339 ^ 600919218L), 0x5f73614c6f753673L ^ 0xbba4400d4964dL ^ key) + Keyboard.getKeyName(key1));
                        return;
                    }
                    LabeledElement module;
                    if (bl) {
                        module = (LabeledElement)modList;
                    }
                    else {
                        if (modList.size() <= (int)((long)352080508 ^ 352080508L)) {
                            return;
                        }
                        // Only the first match is bound, even when several modules match the name.
                        module = modList.get((int)((long)1653953055 ^ 1653953055L));
                    }
                    module.setPriority(key1);
                    // Prints a decrypted prefix, the module's title, a decrypted separator and the
                    // key name, in that order.
                    Chat2.print(decryptSite4((int)((long)38049859 ^ 38052566L), 0x5a904031374712a3L ^ 0x5b1265ffd3a4668cL ^ key) + module.getTitle() + decryptSite3((int)((long)-606028414 ^ -606023016L), 0x5f58a25328f85fd3L ^ 0x6d10b41a47da7e77L ^ key) + Keyboard.getKeyName(key1));
                    if (bl) {
                        Chat2.print(decryptSite6((int)((long)697956767 ^ 697934614L), 0x7f1397b00c7501adL ^ 0x3611f59b13ba959dL ^ key));
                    }
                    return;
                }
                else {
                    if (KeyBindCommand.assertionsDisabled) {
                        throw null;
                    }
                    // Reached when the first match is null. The message is a decrypted prefix, the
                    // module name from args[1] and a closing quote.
                    Chat2.print(decryptSite5((int)((long)2005657077 ^ 2005640498L), 0x2367beadc78a271aL ^ 0x7cc1161cd250a961L ^ key) + args[(int)((long)44431777 ^ 44431776L)] + "'");
                    if (!KeyBindCommand.assertionsDisabled) {
                        return;
                    }
                }
            }
            else {
                // Same not-found message, printed when the name matched no module.
                Chat2.print(decryptSite5((int)((long)2005657077 ^ 2005640498L), 0x2367beadc78a271aL ^ 0x7cc1161cd250a961L ^ key) + args[(int)((long)44431777 ^ 44431776L)] + "'");
                if (KeyBindCommand.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (GameException ex2) {
            throw wrap(ex2);
        }
    }
    
    /**
     * Identity: hands the caught exception back so the caller can throw it.
     */
    private static GameException wrap(final GameException ex) {
        return ex;
    }
    
    public KeyBindCommand() {
        // Passes the decrypted command name and an empty alias array (length 0) to Command.
        super(decryptSite7((int)((long)1480749564 ^ 1480728230L), 0xc6b98f74159525c0L ^ 0x9b22f72dd3b043aeL ^ (KeyBindCommand.key ^ (0xaaaf496576408143L ^ 0xaaaf414cb875336eL))), new String[(int)((long)-858925113 ^ -858925113L)]);
        this.random = new Random();
    }
    
    // Decodes modified UTF-8 bytes into a string
    private static String decode(final byte[] array) {
        // n counts chars written. It can fall behind i because multi-byte forms yield one char for
        // several bytes, so the result is cut to n at the end.
        int n = (int)((long)-312408384 ^ -312408384L);
        final char[] value;
        final int length = (value = new char[array.length]).length;
        int i = (int)((long)714263385 ^ 714263385L);
        while (i < length) {
            final int i2;
            // The masked lead byte chooses the form. Below the first limit it is copied as one
            // char. Below the second, its low bits are shifted and combined with one continuation
            // byte. Otherwise, when at least two more bytes remain, it combines with two
            // continuation bytes.
            if ((i2 = ((int)((long)786156208 ^ 786156111L) & array[i])) < (int)((long)-666141416 ^ -666141224L)) {
                value[n++] = (char)i2;
                if (KeyBindCommand.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i2 < (int)((long)-2020524261 ^ -2020524037L)) {
                final char char1 = (char)((char)(i2 & (int)((long)685342738 ^ 685342733L)) << (int)((long)-162515968 ^ -162515962L));
                ++i;
                final char char2 = (char)(char1 | (char)(array[i] & (int)((long)-148463782 ^ -148463771L)));
                value[n++] = char2;
                if (KeyBindCommand.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - (int)((long)1036348444 ^ 1036348446L)) {
                final char char3 = (char)((char)(i2 & (int)((long)1439282617 ^ 1439282614L)) << (int)((long)694698981 ^ 694698985L));
                ++i;
                final char char4 = (char)(char3 | (char)(array[i] & (int)((long)-1511583169 ^ -1511583232L)) << (int)((long)-617818285 ^ -617818283L));
                ++i;
                final char char5 = (char)(char4 | (char)(array[i] & (int)((long)-1703473721 ^ -1703473672L)));
                value[n++] = char5;
            }
            // Moves past the last byte read. A three-byte lead too close to the end is skipped and
            // writes nothing.
            ++i;
            if (KeyBindCommand.assertionsDisabled) {
                throw null;
            }
        }
        return new String(value, (int)((long)1090232444 ^ 1090232444L), n);
    }
    
    private static String decryptString(final int n, final long l) {
        try {
            // The table index is recovered by XORing n with the low bits of l and a constant, so
            // the same index can be reached with differently mixed arguments.
            final int n2 = n ^ (int)(l & (long)(0x4d5c3cbd1d9788f8L ^ 0x4d5c3cbd1d97f707L)) ^ (int)((long)-354926808 ^ -354937989L);
            if (KeyBindCommand.decodedStrings[n2] == null) {
                Object o;
                lookup: {
                    // One cipher set per thread, cached by thread id
                    try {
                        // The boxed thread id is the cache key. The first call on each thread
                        // creates that thread's cipher set.
                        final Long id = Thread.currentThread().getId();
                        final Object[] array = (Object[])KeyBindCommand.cipherCache.get(id);
                        if (array != null) {
                            o = array;
                            break lookup;
                        }
                        final Object[] array2;
                        (array2 = new Object[(int)((long)324549854 ^ 324549853L)])[(int)((long)856749098 ^ 856749098L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array2[(int)((long)2020258785 ^ 2020258784L)] = SecretKeyFactory.getInstance("DES");
                        array2[(int)((long)-1652464722 ^ -1652464724L)] = new IvParameterSpec(new byte[(int)((long)883086796 ^ 883086788L)]);
                        KeyBindCommand.cipherCache.put(id, array2);
                        o = array2;
                    }
                    catch (Exception x) {
                        throw new RuntimeException("flashy/Gz", x);
                    }
                    if (KeyBindCommand.assertionsDisabled) {
                        throw null;
                    }
                }
                final byte[] array3 = new byte[(int)((long)-716051977 ^ -716051969L)];
                // The key comes from l with the same byte slicing as the static block, so each
                // call can use its own key.
                array3[(int)((long)1481255981 ^ 1481255981L)] = (byte)(l >>> (int)((long)-1256599104 ^ -1256599048L));
                int k = (int)((long)297387817 ^ 297387816L);
                while (k < (int)((long)1559499339 ^ 1559499331L)) {
                    array3[k] = (byte)(l << k * (int)((long)76063345 ^ 76063353L) >>> (int)((long)-1168376201 ^ -1168376241L));
                    ++k;
                    if (KeyBindCommand.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(array3);
                final SecretKey secretKey = ((SecretKeyFactory)((Object[])o)[(int)((long)-462044654 ^ -462044653L)]).generateSecret(keySpec);
                ((Cipher)((Object[])o)[(int)((long)298361771 ^ 298361771L)]).init((int)((long)56795025 ^ 56795027L), secretKey, (IvParameterSpec)((Object[])o)[(int)((long)-696494456 ^ -696494454L)]);
                final byte[] bytes = KeyBindCommand.strings[n2].getBytes("ISO-8859-1");
                // The result is cached by index, so each entry is decrypted at most once, apart
                // from concurrent first calls.
                KeyBindCommand.decodedStrings[n2] = decode(((Cipher)((Object[])o)[(int)((long)-81854531 ^ -81854531L)]).doFinal(bytes));
            }
            return KeyBindCommand.decodedStrings[n2];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * T is inferred as RuntimeException at each call site, which lets a checked Throwable pass
     * without a throws clause. The method never returns, and writing throw sneakyThrow(t) keeps
     * the compiler satisfied.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        throw (T)throwable;
    }
    
    private static MethodHandle bootstrapHandle() {
        // Slot 0 caches either the handle or the LinkageError from resolving it, so every later
        // call returns the same handle or rethrows the same error.
        final LinkageCells linkageCell = LinkageCells.cells.get(0);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(0, MethodHandles.lookup().findStatic(KeyBindCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                cells = LinkageCells.keep(0, null, LinkageCells.failure(ex));
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(0, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        return (MethodHandle)cells.get();
    }
    
    private static MethodType bootstrapType() {
        // Matches resolveConstant's signature: lookup, call site, name and the collected
        // arguments, returning Object.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    
    private static String decryptSite0(final int n, final long l) {
        // Slot 1 holds this helper's linked call site. The site is built once by running the site
        // bootstrap with this class's lookup and the (int, long) to String type.
        final LinkageCells linkageCell = LinkageCells.cells.get(1);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(1, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(1, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            // invokeExact needs an int and a long and a String result exactly, which
            // decryptSiteType guarantees. The first call runs the decrypting target, and later
            // calls hit the relinked constant.
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            // pass rethrows the Throwable as is, so errors from the target surface unwrapped.
            throw LinkageCells.pass(t);
        }
    }
    
    private static MethodHandle siteBootstrapHandle() {
        // Slot 2 caches the handle that builds call sites, shared by all decryptSiteN helpers.
        final LinkageCells linkageCell = LinkageCells.cells.get(2);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(2, MethodHandles.lookup().findStatic(KeyBindCommand.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                cells = LinkageCells.keep(2, null, LinkageCells.failure(ex));
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(2, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        return (MethodHandle)cells.get();
    }
    
    private static MethodType siteBootstrapType() {
        // Matches bootstrap's signature: lookup, name and the requested type, returning a
        // CallSite.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    private static MethodType decryptSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }
    
    private static String decryptSite1(final int n, final long l) {
        // Same linking as decryptSite0, in slot 3.
        final LinkageCells linkageCell = LinkageCells.cells.get(3);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(3, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(3, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            throw LinkageCells.pass(t);
        }
    }
    
    private static String decryptSite2(final int n, final long l) {
        // Same linking as decryptSite0, in slot 4.
        final LinkageCells linkageCell = LinkageCells.cells.get(4);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(4, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(4, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            throw LinkageCells.pass(t);
        }
    }
    
    private static String decryptSite3(final int n, final long l) {
        // Same linking as decryptSite0, in slot 5.
        final LinkageCells linkageCell = LinkageCells.cells.get(5);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(5, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(5, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            throw LinkageCells.pass(t);
        }
    }
    
    private static String decryptSite4(final int n, final long l) {
        // Same linking as decryptSite0, in slot 6.
        final LinkageCells linkageCell = LinkageCells.cells.get(6);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(6, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(6, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            throw LinkageCells.pass(t);
        }
    }
    
    private static String decryptSite5(final int n, final long l) {
        // Same linking as decryptSite0, in slot 7, used by both not-found messages.
        final LinkageCells linkageCell = LinkageCells.cells.get(7);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(7, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(7, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            throw LinkageCells.pass(t);
        }
    }
    
    private static String decryptSite6(final int n, final long l) {
        // Same linking as decryptSite0, in slot 8, used for the usage text.
        final LinkageCells linkageCell = LinkageCells.cells.get(8);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(8, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(8, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            throw LinkageCells.pass(t);
        }
    }
    
    private static String decryptSite7(final int n, final long l) {
        // Same linking as decryptSite0, in slot 9, used by the constructor for the command name.
        final LinkageCells linkageCell = LinkageCells.cells.get(9);
        LinkageCells cells;
        if (linkageCell == null) {
            try {
                cells = LinkageCells.keep(9, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cells = LinkageCells.keep(9, null, linkageError);
            }
        }
        else {
            cells = linkageCell;
        }
        try {
            return (String)((CallSite)cells.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable t) {
            throw LinkageCells.pass(t);
        }
    }
    
    // Lazily linked handles and call sites, one cell per slot; the first stored result wins
    private static final class LinkageCells
    {
        /**
         * Ten slots: 0 for bootstrapHandle, 1 and 3 to 9 for the decryptSiteN helpers, and 2 for
         * siteBootstrapHandle.
         */
        static final AtomicReferenceArray<LinkageCells> cells;
        final Object value;
        /**
         * Set instead of value when linking failed, so each later get rethrows it.
         */
        final LinkageError error;
        
        LinkageCells(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        static LinkageCells keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet stores only into an empty slot. Threads that link at once all return
            // whichever cell was stored first.
            LinkageCells.cells.compareAndSet(n, null, new LinkageCells(o, linkageError));
            return LinkageCells.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... args) {
            Object invokeWithArguments;
            try {
                // The bootstrap handle gets the lookup, name and type. The result must be a
                // CallSite whose target type equals the requested type in args[2].
                invokeWithArguments = methodHandle.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                // Errors pass through as they are, and any other Throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return invokeWithArguments;
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                // Requires a handle taking at least two parameters with a Lookup first. Its result
                // is passed through an identity handle of the class in args[2], which casts it to
                // that type.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned directly. Otherwise each reflective exception type
            // maps to its matching error, with IncompatibleClassChangeError as the default.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's cause when there is one, and otherwise the
            // exception itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Same unchecked rethrow as sneakyThrow, used by the call-site helpers.
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<LinkageCells>(10);
        }
    }
}
