/*
 * Implements a command that grants or revokes registry nodes (from Message2.nodes and Action3) for
 * a player, with tab completion, and keeps every text it shows as encrypted entries that are
 * decoded on first use. Each lookupStringN call fetches its own lazily built CallSite from a
 * CallLinkage cell and invokes it with an int index and a long key. The first invocation runs a
 * method shaped like bootstrapConstant34, which calls decodeString and then rebinds the site to a
 * constant, so later calls skip decryption. decodeString reads the table filled by the static
 * initializer, decrypts one entry with DES keyed by the long argument, and caches the result per
 * index.
 */
package flashy;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.base.Predicate;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStringTable extends AbstractCommand {
    /**
     * Computed once at class initialization; each string lookup XORs it with a site-specific
     * constant, so the int/long pair reaching decodeString depends on this value, and changing it
     * changes every decoded string.
     */
    private static final long decryptKey = CachedNode.combine(0x788f194bbf7c70a9L ^ 0x35c62ce535fc30fL, 0xaf432c2ea8646ddfL ^ 0xcbdd6a1dddf12e29L, MethodHandles.lookup().lookupClass()).findNext(0xcdf4c0770fde959eL ^ 0xcdf484743ace5651L);
    // Per-thread cipher, key factory and IV used by decodeString
    private static final Map threadCipherCache = new HashMap((int)((long)18560955 ^ 18560950));
    @Override
    public int arity() {
        return (int)((long)-239850945 ^ -239850947);
    }
    
    @Override
    public String getName() {
        // The index and key pair must stay matched to the packed table: altering either constant
        // selects another entry or decrypts with the wrong key.
        return lookupString0((int)((long)860545006 ^ 860550399), 0x5c618bd2c13e1d65L ^ 0x32da5a527a97c2cbL ^ (decryptKey ^ (0x5c207438b78e5a0fL ^ 0x5c2044290013302eL)));
    }
    
    @Override
    public String getUsage(final CommandSender sender) {
        // Uses lookupString13, whose call site lives in cell 15, the last slot of the 16-cell
        // CallLinkage array.
        return lookupString13((int)((long)1387214841 ^ 1387233037), 0x41a3505ade029616L ^ 0x3f2d9023bd4dab2eL ^ (decryptKey ^ (0x770d454cea3708aeL ^ 0x770d7c955cd4e3f3L)));
    }
    
    @Override
    public List tabComplete(final CommandSender sender, final String[] args, final Vector32 pos) {
        // Local key shared by both lookups below; each call XORs it with its own constant to get
        // the final key.
        final long key = decryptKey ^ (0x721ab1b81fc081f5L ^ 0x721abf4e3243740cL);
        // With one argument typed, completion offers the two keyword strings from the table, the
        // same ones execute matches against args[0].
        if (args.length == (int)((long)1017243512 ^ 1017243513)) {
            return completeFrom(args, new String[] { lookupString1((int)((long)260817673 ^ 260805283), 0x9137b959aaf2250L ^ 0x28d0ddbf96f09897L ^ key), lookupString2((int)((long)-2081402500 ^ -2081391045), 0x7a13035c2d4430f0L ^ 0x8bfdde971d674d5L ^ key) });
        }
        // With two arguments, every registry entry name is offered, in Action3.entries iteration
        // order.
        if (args.length == (int)((long)487936445 ^ 487936447)) {
            final List names = Lists.newArrayList();
            final Iterator iterator = Action3.entries.iterator();
            while (iterator.hasNext()) {
                final RegistryEntry entry = (RegistryEntry)iterator.next();
                names.add(entry.name);
            }
            return filterCompletions(args, names);
        }
        // With three arguments, player names are offered; any other count yields null rather than
        // an empty list.
        if (args.length != (int)((long)-1012086207 ^ -1012086206)) {
            return null;
        }
        return completeFrom(args, Game.getInstance().getPlayerNames());
    }
    
    @Override
    public boolean acceptsArgs(final String[] args, final int startIndex) {
        // Only argument index 2 is accepted, the position execute reads as a player name when
        // enough arguments are given.
        return startIndex == (int)((long)-851365037 ^ -851365039);
    }
    
    @Override
    public void execute(final CommandSender sender, final String[] args) throws CommandException {
        final long key = decryptKey ^ (0xb9bb8fff1596f3a2L ^ 0xb9bbcfe2ebb7a266L);
        // The flag chooses between two behaviours; when it is off, most of the method below is
        // skipped by the early return.
        final boolean b = Flags.isActive();
        // Under the flag, fewer than two arguments (keyword plus target) fails with a usage error
        // before args[1] is read.
        if (b && args.length < (int)((long)-2032622710 ^ -2032622712)) {
            throw new CommandUsageException(lookupString3((int)((long)822658620 ^ 822652836), 0x1ed7fb12f5561981L ^ 0x32f5c60e1e833f42L ^ key), new Object[(int)((long)-934807504 ^ -934807504)]);
        }
        // args[1] names a single entry; a null result means the name is unknown or is the "*"
        // wildcard.
        final RegistryEntry s = Action3.lookup(args[(int)((long)-1662490310 ^ -1662490309)]);
        int n;
        if (s != null) {
            n = args.length;
        }
        else {
            // n acts as an effective argument count: for an unknown name it starts at 1 for "*"
            // and 0 otherwise, which keeps it below 3 so the player argument is ignored.
            n = (args[(int)((long)-1613608224 ^ -1613608223)].equals("*") ? 1 : 0);
            // Under the flag, an unknown name other than "*" is an error; "*" then uses the real
            // argument count, so "keyword * name" reaches the player lookup.
            if (b) {
                if (n == 0) {
                    throw new CommandException(lookupString4((int)((long)1177446112 ^ 1177432471), 0x7379480e5cf44a5dL ^ 0x7af48358fe65527bL ^ key), new Object[] { args[(int)((long)-256221407 ^ -256221408)] });
                }
                n = args.length;
            }
        }
        // With n of at least 3, args[2] is resolved to a player; otherwise asRangeNode(sender)
        // supplies the target. For example, two arguments give n = 2 and the sender side is used.
        final ServerPlayerEntity n2 = (n >= (int)((long)-278938231 ^ -278938230)) ? lookupEntry(sender, args[(int)((long)697539825 ^ 697539827)]) : asRangeNode(sender);
        // Both keywords are compared case-insensitively against args[0]; the first leads to
        // granting, the second to revoking below.
        final boolean equalsIgnoreCase = args[(int)((long)-2125288397 ^ -2125288397)].equalsIgnoreCase(lookupString5((int)((long)-931539088 ^ -931541115), 0xa0476b4bb6d3be1fL ^ 0xd89a5f09ac6c69b8L ^ key));
        final boolean equalsIgnoreCase2 = args[(int)((long)1930288403 ^ 1930288403)].equalsIgnoreCase(lookupString6((int)((long)-1883237021 ^ -1883235016), 0x84f6bdc2b9d7be83L ^ 0x86989a0ee8067984L ^ key));
        // With the flag off, this single branch is the only action taken; every other case returns
        // without changes.
        if (!b) {
            if (equalsIgnoreCase && s instanceof RegistryNode) {
                n2.revoke(s);
                dispatchEvent(sender, this, lookupString12((int)((long)466902549 ^ 466898029), 0x6ef0712456d5e7baL ^ 0x16be8091903fba9cL ^ key), new Object[] { s.describe(), n2.getName() });
            }
            return;
        }
        // A first argument matching neither keyword ends the command silently, with no message.
        if (!equalsIgnoreCase && !equalsIgnoreCase2) {
            return;
        }
        if (s == null) {
            // "*" applies to every entry
            if (equalsIgnoreCase) {
                // Wildcard grant walks Message2.nodes in list order and sends one message naming
                // only the player.
                for (final Object advancement : Message2.nodes) {
                    n2.grant((RegistryNode)advancement);
                }
                dispatchEvent(sender, this, lookupString7((int)((long)1126379907 ^ 1126398613), 0x5c26a18599743cb0L ^ 0x7e3c6b4019ce38feL ^ key), new Object[] { n2.getName() });
                return;
            }
            // Wildcard revoke walks the same list backwards, the mirror of the grant order.
            final Iterator iterator = Lists.reverse(Message2.nodes).iterator();
            while (iterator.hasNext()) {
                n2.revoke((RegistryNode)iterator.next());
            }
            dispatchEvent(sender, this, lookupString8((int)((long)312138857 ^ 312118214), 0x3fd719d67ee076d1L ^ 0x40afac9c3900ee27L ^ key), new Object[] { n2.getName() });
            return;
        }
        // Entries that are not RegistryNode skip the hierarchy handling and go straight to the
        // single grant or revoke at the end.
        if (s instanceof RegistryNode) {
            RegistryNode registryNode = (RegistryNode)s;
            if (equalsIgnoreCase) {
                // Granting an entry the player already has is an error carrying the player name
                // and the entry description.
                if (n2.getDataManager().has(registryNode)) {
                    throw new CommandException(lookupString9((int)((long)-267908557 ^ -267883163), 0xcf796f9db2b45ccfL ^ 0xfd1e9ef6191f74c4L ^ key), new Object[] { n2.getName(), s.describe() });
                }
                // Grant missing ancestors first, from the root down
                final List parents = Lists.newArrayList();
                // Climbs the parent chain and stops at the first ancestor already owned, so owned
                // branches are never regranted. For example, for C under B under A with only A
                // owned, parents becomes [B].
                while (registryNode.parent != null && !n2.getDataManager().has(registryNode.parent)) {
                    parents.add(registryNode.parent);
                    registryNode = registryNode.parent;
                }
                // Reversal grants the highest missing ancestor first; the entry itself is granted
                // after this block.
                for (final Object parent : Lists.reverse(parents)) {
                    n2.grant((RegistryNode)parent);
                }
            }
            else {
                // Revoking an entry the player lacks is an error with the same two message
                // arguments as the grant case.
                if (!n2.getDataManager().has(registryNode)) {
                    throw new CommandException(lookupString10((int)((long)-1012118367 ^ -1012113007), 0x2fdca9df18aa6959L ^ 0x174f7691a7a80b3dL ^ key), new Object[] { n2.getName(), s.describe() });
                }
                // Collects the owned nodes in Message2.nodes order as candidates for removal
                // alongside the entry.
                final List list = Lists.newArrayList(Iterators.filter(Message2.nodes.iterator(), new Predicate() {
                    private static final long keySeed = CachedNode.combine(0xa6824929b1b77283L ^ 0x5274a51c6197b713L, 0x60257748eb44db64L ^ 0xdd1654f58a6de21aL, MethodHandles.lookup().lookupClass()).findNext(0xe19d4c297780a740L ^ 0xe19d2b4718ca0166L);
                    
                    // Under the flag, which always holds at this point, the entry itself is
                    // excluded so it is revoked only once, at the end of execute.
                    public boolean matches(final RegistryNode node) {
                        final boolean ak = Flags.isActive();
                        final boolean has = n2.getDataManager().has(node);
                        if (!ak) {
                            return has;
                        }
                        return has && node != s;
                    }
                    
                    @Override
                    public boolean apply(final Object o) {
                        return this.matches((RegistryNode)o);
                    }
                }));
                // Keep only the owned entries that descend from the revoked one
                final List list2 = Lists.newArrayList(list);
                // Each candidate is tested against list, while removals are made on the copy
                // list2, so the loop never changes the list it iterates.
                final Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    final RegistryNode node2 = (RegistryNode)iterator.next();
                    boolean descends = false;
                    // Walks from the node itself up to the root; descends becomes true if the
                    // revoked entry appears anywhere on that chain.
                    for (RegistryNode parent = node2; parent != null; parent = parent.parent) {
                        if (parent == s) {
                            descends = true;
                        }
                    }
                    // Owned nodes outside the revoked entry's subtree are removed, leaving only
                    // its owned descendants in list2.
                    if (!descends) {
                        for (RegistryNode registryNode2 = node2; registryNode2 != null; registryNode2 = registryNode2.parent) {
                            list2.remove(node2);
                        }
                    }
                }
                // Descendants are revoked in list order before the entry itself is revoked below.
                final Iterator iterator2 = list2.iterator();
                while (iterator2.hasNext()) {
                    n2.revoke((RegistryNode)iterator2.next());
                }
            }
        }
        // Reached for single entries; both branches report through dispatchEvent with the player
        // name and the entry description as arguments.
        if (equalsIgnoreCase) {
            n2.grant(s);
            dispatchEvent(sender, this, lookupString11((int)((long)-1686731802 ^ -1686714907), 0x56162d4c11948762L ^ 0xda596fa35ca0e32L ^ key), new Object[] { n2.getName(), s.describe() });
            return;
        }
        n2.revoke(s);
        dispatchEvent(sender, this, lookupString12((int)((long)466902549 ^ 466898029), 0x6ef0712456d5e7baL ^ 0x16be8091903fba9cL ^ key), new Object[] { s.describe(), n2.getName() });
    }
    
    /**
     * Runs on a call site's first invocation: array holds the call's boxed int and long, which are
     * passed to decodeString. The site is then retargeted to a constant that drops both arguments,
     * so later calls return the same string without decoding.
     */
    private static Object bootstrapConstant34(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String s2 = decodeString(((Integer)array[(int)((long)1938085543 ^ 1938085543)]).intValue(), ((Long)array[(int)((long)-497829697 ^ -497829698)]).longValue());
        final MethodHandle constant = MethodHandles.constant((Class)String.class, (Object)s2);
        final Class[] array2 = new Class[(int)((long)-492345408 ^ -492345406)];
        array2[(int)((long)1504372294 ^ 1504372294)] = Integer.TYPE;
        array2[(int)((long)241523773 ^ 241523772)] = Long.TYPE;
        // dropArguments at position 0 makes the constant handle accept (int, long), matching the
        // site type, which setTarget requires.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, (int)((long)589224344 ^ 589224344), array2));
        return s2;
    }
    
    /**
     * Builds a MutableCallSite of the requested type whose first target forwards to the method
     * from constantHandle.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // insertArguments binds the lookup, the site itself and the name as the first three
            // parameters; asCollector gathers the site's own arguments into the trailing Object[].
            final MethodHandle methodHandle = MethodHandles.insertArguments(constantHandle().asCollector((Class)Object[].class, methodType.parameterCount()), (int)((long)-1634632768 ^ -1634632768), new Object[] { lookup, mutableCallSite, s });
            // explicitCastArguments adapts the Object-returning handle to the site's exact type,
            // such as (int, long) String from stringSiteType.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, methodType));
        }
        catch (Exception w) {
            // Failures are wrapped with the site name and type, so a broken link shows which site
            // failed.
            throw new RuntimeException(new StringBuilder().append("flashy/nD").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), w);
        }
        return mutableCallSite;
    }
    
    // Decrypts one entry of the string table and caches it
    private static String decodeString(final int n, final long n2) {
        // Every failure, including checked cipher and encoding exceptions, leaves through rethrow
        // unchanged instead of being wrapped.
        try {
            // The table index mixes the int argument with the low 15 bits of the key and a
            // constant; both values must match the calling site or a different entry, or an
            // out-of-range index, results.
            final int n3 = n ^ (int)(n2 & (0x5e00bf82c1006e54L ^ 0x5e00bf82c10011abL)) ^ (int)((long)-749777581 ^ -749788092);
            // Each index is decrypted at most once in the usual path; afterwards the cached plain
            // string is returned.
            if (EncryptedStringTable.decryptedStrings3[n3] == null) {
                Object[] array;
                try {
                    // The cache key is the thread id, so each thread gets its own Cipher, key
                    // factory and IV instead of sharing one Cipher's init state.
                    final Long threadId = Thread.currentThread().getId();
                    // Slots: 0 holds the Cipher, 1 the SecretKeyFactory, 2 the IvParameterSpec.
                    if ((array = (Object[])EncryptedStringTable.threadCipherCache.get(threadId)) == null) {
                        array = new Object[(int)((long)-1233784004 ^ -1233784001)];
                        array[(int)((long)1708783025 ^ 1708783025)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[(int)((long)973868432 ^ 973868433)] = SecretKeyFactory.getInstance("DES");
                        array[(int)((long)-237473622 ^ -237473624)] = new IvParameterSpec(new byte[(int)((long)-47349134 ^ -47349126)]);
                        EncryptedStringTable.threadCipherCache.put(threadId, array);
                    }
                }
                catch (Exception w) {
                    throw new RuntimeException("flashy/nD", w);
                }
                // The 8-byte DES key is the long argument split into bytes, most significant byte
                // first: slot 0 takes the top byte and each later slot the next lower byte.
                final byte[] array2 = new byte[(int)((long)-1732001832 ^ -1732001840)];
                array2[(int)((long)89903826 ^ 89903826)] = (byte)(n2 >>> (int)((long)-816767618 ^ -816767674));
                int i = (int)((long)-1533413685 ^ -1533413686);
                while (i < (int)((long)513607650 ^ 513607658)) {
                    array2[i] = (byte)(n2 << i * (int)((long)888418013 ^ 888418005) >>> (int)((long)-1230317406 ^ -1230317414));
                    ++i;
                }
                // The key is rebuilt from the long on every decode, since different entries use
                // different keys with the same thread's cipher.
                final SecretKey secret = ((SecretKeyFactory)array[(int)((long)1781417495 ^ 1781417494)]).generateSecret(new DESKeySpec(array2));
                ((Cipher)array[(int)((long)400345192 ^ 400345192)]).init((int)((long)590944319 ^ 590944317), secret, (IvParameterSpec)array[(int)((long)-808163584 ^ -808163582)]);
                // ISO-8859-1 turns each char back into exactly one byte, which is how the
                // ciphertext bytes were stored as chars.
                final byte[] bytes = EncryptedStringTable.encryptedStrings3[n3].getBytes("ISO-8859-1");
                // Decrypted bytes go through bytesToString, not a standard charset decoder.
                EncryptedStringTable.decryptedStrings3[n3] = bytesToString(((Cipher)array[(int)((long)2047814502 ^ 2047814502)]).doFinal(bytes));
            }
            return EncryptedStringTable.decryptedStrings3[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Decodes one-, two- and three-byte character sequences
    private static String bytesToString(final byte[] array) {
        // n counts chars written; the output array is sized to the input length, because each
        // sequence yields one char and never more.
        int n = (int)((long)634784483 ^ 634784483);
        final char[] array2 = new char[array.length];
        for (int i = (int)((long)1837997810 ^ 1837997810), length = array.length; i < length; ++i) {
            final int n2;
            // Bytes are masked to 0..255 first; values below the first bound become one char
            // directly.
            if ((n2 = ((int)((long)-1090279802 ^ -1090279815) & array[i])) < (int)((long)-1102104154 ^ -1102104218)) {
                array2[n++] = (char)n2;
            }
            else if (n2 < (int)((long)1387698442 ^ 1387698666)) {
                // A two-byte sequence combines low bits of the lead byte with low bits of the next
                // byte, consuming it through ++i.
                array2[n++] = (char)((char)(n2 & (int)((long)318682180 ^ 318682203)) << (int)((long)-1221337018 ^ -1221337024) | (char)(array[++i] & (int)((long)-112836230 ^ -112836283)));
            }
            else if (i < length - (int)((long)782272035 ^ 782272033)) {
                array2[n++] = (char)((char)((char)(n2 & (int)((long)-1526395447 ^ -1526395450)) << (int)((long)-1894896177 ^ -1894896189) | (char)((char)(array[++i] & (int)((long)-92945512 ^ -92945497)) << (int)((long)-45752377 ^ -45752383)) | (char)(array[++i] & (int)((long)861355367 ^ 861355352))));
            }
        }
        // Only the first n chars are kept, dropping the unused tail of the oversized array.
        return new String(array2, (int)((long)-800297986 ^ -800297986), n);
    }
    
    // Decrypts the packed data, in two parts, into the encrypted string table
    static {
        try {
            // The table key is derived from decryptKey like the per-string keys, then split into
            // the DES key bytes below.
            final long key = decryptKey ^ (0x2fb533df97ca7ac7L ^ 0x2fb544a17f3215d5L);
            final Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int ref = (int)((long)1697663191 ^ 1697663189);
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[(int)((long)1795054552 ^ 1795054544)];
            array[(int)((long)-143266371 ^ -143266371)] = (byte)(key >>> (int)((long)1885479981 ^ 1885479957));
            for (int i = (int)((long)-1459765444 ^ -1459765443); i < (int)((long)-1440201457 ^ -1440201465); ++i) {
                array[i] = (byte)(key << i * (int)((long)2028784640 ^ 2028784648) >>> (int)((long)15041429 ^ 15041453));
            }
            // Mode 2 is decryption; one cipher serves every chunk because doFinal resets it after
            // each call.
            cipherInstance.init(ref, instance.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[(int)((long)-1465309893 ^ -1465309901)]));
            // Holds 14 entries, one per lookupString method; a change in chunk count must keep
            // this size in step.
            final String[] strings = new String[(int)((long)-1714109908 ^ -1714109918)];
            int n = (int)((long)260565711 ^ 260565711);
            String s = "";
            int length = s.length();
            // Length of the first chunk; every later chunk's length is read from the char that
            // precedes it.
            int n2 = (int)((long)1611886546 ^ 1611886490);
            // Starts at -1, so the increment at the loop head lands on the first chunk's first
            // char.
            int n4 = (int)((long)210439502 ^ -210439503);
            boolean secondPart = false;
            while (true) {
                ++n4;
                // Each chunk's chars are turned back into bytes, decrypted with the table key,
                // decoded and interned into the next slot.
                strings[n++] = bytesToString(cipherInstance.doFinal(s.substring(n4, n4 + n2).getBytes("ISO-8859-1"))).intern();
                // After a chunk, if data remains, the next char gives the following chunk's
                // length, and the ++n4 at the loop head steps past it.
                if ((n4 += n2) < length) {
                    n2 = s.charAt(n4);
                    continue;
                }
                // The loop ends only once the second packed string is exhausted as well.
                if (secondPart) {
                    break;
                }
                // Switches to the second packed string and resets the first-chunk length and
                // position for it.
                secondPart = true;
                s = "";
                length = s.length();
                n2 = (int)((long)1724661582 ^ 1724661622);
                n4 = (int)((long)-186930357 ^ 186930356);
            }
            // The strings decrypted here are themselves still encrypted; decodeString decrypts
            // each one a second time with its own key.
            encryptedStrings3 = strings;
            // Starts all null, and decodeString fills slots on demand.
            decryptedStrings3 = new String[(int)((long)1323748407 ^ 1323748409)];
        }
        catch (Throwable cause) {
            throw rethrow(cause);
        }
    }
    
    /**
     * Throws any Throwable, checked ones included, without wrapping; the declared RuntimeException
     * return only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    private static String lookupString0(int n, final long n2) {
        // Cell 0 holds this site; each lookup method owns a fixed cell, and two methods sharing
        // one would get the same call site.
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                // A linkage failure is stored in the cell too, so every later call rethrows the
                // same error instead of retrying.
                callLinkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type, which site checks against
            // stringSiteType when linking.
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle used to build every string call site.
        CallLinkage callLinkage = CallLinkage.cells.get(1);
        if (callLinkage == null) {
            try {
                // Resolves a static method of this class with bootstrapType's shape, which is
                // bootstrapCallSite's signature.
                callLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStringTable.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                // Reflective failures are turned into the matching LinkageError so the cell can
                // store them.
                callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(failure));
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)callLinkage.get();
    }
    
    // Lazily linked call sites, one cell per site
    private static final class CallLinkage
    {
        /**
         * 16 cells: 0, 2 to 13 and 15 hold string call sites, 1 the bootstrap handle, 14 the
         * constant handle.
         */
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallLinkage keep(final int index, final Object o, final LinkageError e) {
            // compareAndSet from null lets the first writer win; re-reading the cell makes racing
            // threads all use the stored value.
            CallLinkage.cells.compareAndSet(index, null, new CallLinkage(o, e));
            return CallLinkage.cells.get(index);
        }
        
        Object get() {
            // A stored error is thrown on every access, so a failed link stays failed.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // array is (lookup, name, type); the result must be a CallSite whose target type
                // equals array[2], the requested type.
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
                // Errors pass through unchanged; any other Throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // The handle must take at least two parameters with a Lookup first, or it is
                // rejected as a bootstrap.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The result is converted through an identity handle to the class in array[2],
                // casting it to the expected type.
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // matching error, with IncompatibleClassChangeError as the fallback.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError ex2 = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                ex2 = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                ex2 = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                ex2 = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception itself.
            ex2.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return ex2;
        }
        
        /**
         * Same unchecked rethrow as rethrow in the outer class, used for errors from invoked
         * targets.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<CallLinkage>(16);
        }
    }
    
    private static MethodType bootstrapType() {
        final Class[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }
    
    /**
     * Type shared by every string call site: an int and a long in, a String out.
     */
    private static MethodType stringSiteType() {
        final Class[] ptypes = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, ptypes);
    }
    
    private static String lookupString1(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString2(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString3(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString4(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(5);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString5(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(6);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString6(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(7);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString7(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(8);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString8(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(9);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString9(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(10);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString10(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(11);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString11(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(12);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String lookupString12(int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(13);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static MethodHandle constantHandle() {
        CallLinkage callLinkage = CallLinkage.cells.get(14);
        if (callLinkage == null) {
            try {
                // Resolves a static method of this class with constantType's shape, which matches
                // bootstrapConstant34's signature; the result is cached in cell 14.
                callLinkage = CallLinkage.keep(14, MethodHandles.lookup().findStatic(EncryptedStringTable.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException failure) {
                callLinkage = CallLinkage.keep(14, null, CallLinkage.failure(failure));
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(14, null, error);
            }
        }
        return (MethodHandle)callLinkage.get();
    }
    
    /**
     * Shape of the first-call target: lookup, call site, name, then the collected call arguments.
     */
    private static MethodType constantType() {
        final Class[] ptypes = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, ptypes);
    }
    
    private static String lookupString13(int n, final long n2) {
        // Cell 15 is the last of the 16 slots, so adding another site would need a larger array.
        CallLinkage callLinkage = CallLinkage.cells.get(15);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                callLinkage = CallLinkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    public static boolean assertionsDisabled;
    /**
     * Decoded strings by table index, parallel to encryptedStrings3 and filled lazily by
     * decodeString.
     */
    private static final String[] decryptedStrings3;
    /**
     * Per-entry ciphertext filled by the static initializer, one byte per char.
     */
    private static final String[] encryptedStrings3;
}
