/*
 * Implements a command that saves the player list and the loaded worlds, optionally flushes every
 * non-null world when the first argument equals a keyword, and reports progress and outcome to the
 * sender. Each user-visible text comes from a DES-encrypted string table through a per-text
 * helper, which links a MutableCallSite once through Linkage and a bootstrap-shaped handle, then
 * calls it with an id and a key derived from baseKey. The static initializer must finish first,
 * because it publishes encryptedStrings and allocates the decryptedStrings cache that decrypt
 * reads and fills. Each poisoned check throws a NullPointerException through throw null.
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
 * A command whose name, usage and messages are all resolved at run time from the encrypted table
 * instead of being stored as literals.
 */
public class EncryptedCommand extends AbstractCommand {
    // Per-thread cipher state used by decrypt: cipher, key factory and IV
    private static final Map ciphersByThread;
    /**
     * Ciphertext entries, indexed by the slot that decrypt computes from an id and a key; written
     * once by the static initializer.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache parallel to encryptedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Public and static, and read at many checkpoints; whenever it is true, the check throws and
     * the current operation aborts.
     */
    public static boolean poisoned;
    /**
     * Root key for the class: each key handed to decrypt is this value XORed with further
     * constants, so changing it changes every derived key.
     */
    private static final long baseKey = KeyDerivation.create(0xe799d12bae0b6f9bL ^ 0xb730614abe3253bdL,
            0x3d85ac01ecb8291cL ^ 0xa1eda8cbeb850095L, MethodHandles.lookup().lookupClass())
            .derive(0x6ab18c45ce29f26aL ^ 0x6ab16e7eaca3f844L);

    // Unpacks the DES-encrypted string table; the entries themselves are decrypted lazily
    static {
        // Any failure here, checked or not, is rethrown unchanged through sneakyThrow, so it
        // surfaces as an error while the class initializes.
        try {
            ciphersByThread = new HashMap<>((int) ((long) 886429985 ^ 886429996));
            // The table key is baseKey XORed with a constant, which differs from the per-entry
            // keys that decrypt later receives.
            long key = baseKey ^ (0x8869b40850cfcb9aL ^ 0x886997dec728dcd2L);
            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -240957185 ^ -240957187);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 51755070 ^ 51755062)];
            keyBytes[(int) ((long) 636951217 ^ 636951217)] = (byte) (int) (key >>> (int) ((long) -428711095 ^ -428711055));
            int index = (int) ((long) -800732345 ^ -800732346);
            while (index < (int) ((long) 1060376593 ^ 1060376601)) {
                // Each key byte is taken from the long key by shifting it left by an amount scaled
                // by the index and then unsigned-shifting right, so each step picks out a
                // different byte of the long.
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 1355773495 ^ 1355773503)
                        >>> (int) ((long) -1125324839 ^ -1125324831));
                index++;
                if (EncryptedCommand.poisoned) {
                    throw null;
                }
            }
            // The IV is a fresh byte array, so it is all zeros; decrypt builds its IV the same
            // way, and both must agree for the ciphertext to decrypt.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1085854109 ^ 1085854101)]));
            String[] decrypted = new String[(int) ((long) -1532089548 ^ -1532089540)];
            int count = (int) ((long) -238450221 ^ -238450221);
            String packed = "";
            int length = ""
                    .length();
            // The packed text is a run of chunks, each read as ISO-8859-1 bytes, with the char
            // that follows a chunk giving the length of the next one.
            int chunkLength = (int) ((long) -995325609 ^ -995325569);
            int offset = (int) ((long) 353868781 ^ -353868782);
            chunks: while (true) {
                offset++;
                // offset was just advanced past the length char, so the substring starts at the
                // chunk's first char.
                String chunk = packed.substring(offset, offset + chunkLength);
                int pass = (int) ((long) -130337741 ^ 130337740);
                if (EncryptedCommand.poisoned) {
                    throw null;
                }
                do {
                    // Entries are interned so equal decrypted texts share one String instance.
                    String value = decodeBytes(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // pass picks the segment: the default branch continues through chunks and, at
                    // the end of its segment, reloads packed and the counters for the next
                    // segment, while case 0 ends by publishing the tables.
                    switch (pass) {
                        case 0:
                            decrypted[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (EncryptedCommand.poisoned) {
                                    throw null;
                                }
                                break;
                            }
                            // Published only after the last chunk has been stored, so
                            // encryptedStrings never refers to a partly filled array.
                            encryptedStrings = decrypted;
                            decryptedStrings = new String[(int) ((long) 506459059 ^ 506459067)];
                            if (EncryptedCommand.poisoned) {
                                throw null;
                            }
                            break chunks;
                        default:
                            decrypted[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (EncryptedCommand.poisoned) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            // Reset packed, its length, the first chunk length and the offset
                            // before starting the next segment, then leave the switch so the do
                            // loop reads its first chunk.
                            packed = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) 1565054129 ^ 1565054097);
                            offset = (int) ((long) -1946623300 ^ 1946623299);
                            break;
                    }
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    pass = (int) ((long) -1330790738 ^ -1330790738);
                } while (!EncryptedCommand.poisoned);
                // Reached only when poisoned turns true while the do loop is running.
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decrypts and caches the table entry selected by id and key
    private static String decrypt(int id, long key) {
        try {
            // The slot mixes the id with the low bits of the key and a constant, so the same id
            // with a different key selects a different entry.
            int slot = id ^ (int) (key & (0xf1405311edcffe24L ^ 0xf1405311edcf81dbL))
                    ^ (int) ((long) 1803251883 ^ 1803253662);
            if (EncryptedCommand.decryptedStrings[slot] == null) {
                Object[] state;
                cached: {
                    try {
                        // Cipher objects are not shared between threads: each thread id gets its
                        // own cipher, key factory and IV array, built once and reused on later
                        // calls.
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[]) EncryptedCommand.ciphersByThread.get(threadId);
                        if (state != null) {
                            break cached;
                        }
                        // The casts below show the layout: one entry holds the Cipher, one the
                        // SecretKeyFactory and one the IvParameterSpec.
                        state = new Object[(int) ((long) -2091486483 ^ -2091486482)];
                        state[(int) ((long) 2999291 ^ 2999291)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) -1471910984 ^ -1471910983)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) -711364407 ^ -711364405)] = new IvParameterSpec(new byte[(int) ((long) -1043923429
                                ^ -1043923437)]);
                        EncryptedCommand.ciphersByThread.put(threadId, state);
                    } catch (Exception e) {
                        // Failure to obtain the DES cipher or factory is wrapped in an unchecked
                        // exception carrying a fixed message.
                        throw new RuntimeException("flashy/nS", e);
                    }
                    if (poisoned) {
                        throw null;
                    }
                }
                // Same byte spreading as in the static initializer, but applied to the per-call
                // key, so each entry can be encrypted under its own key.
                byte[] keyBytes = new byte[(int) ((long) -777641558 ^ -777641566)];
                keyBytes[(int) ((long) 1902663093 ^ 1902663093)] = (byte) (int) (key >>> (int) ((long) 1813581237 ^ 1813581197));
                int index = (int) ((long) -1807325029 ^ -1807325030);
                while (index < (int) ((long) 1325048387 ^ 1325048395)) {
                    keyBytes[index] = (byte) (int) (key << index * (int) ((long) 701440561 ^ 701440569)
                            >>> (int) ((long) -1745078858 ^ -1745078898));
                    index++;
                    if (poisoned) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // The cipher is re-initialised with this call's key before every decryption, since
                // the cached cipher may still hold the key from an earlier entry.
                SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) -1175139655 ^ -1175139656)]).generateSecret(spec);
                ((Cipher) state[(int) ((long) -1537764223 ^ -1537764223)])
                        .init((int) ((long) -1333585503 ^ -1333585501), secretKey,
                        (IvParameterSpec) state[(int) ((long) 1964322584 ^ 1964322586)]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                // The result is stored in the cache, so later calls with the same slot skip the
                // cipher entirely.
                EncryptedCommand.decryptedStrings[slot] = decodeBytes(((Cipher) state[(int) ((long) -555708556 ^ -555708556)]).doFinal(bytes));
            }
            return EncryptedCommand.decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences into chars
    private static String decodeBytes(byte[] bytes) {
        int count = (int) ((long) 166025331 ^ 166025331);
        int length;
        // chars is sized to the byte count, the upper bound, because each sequence yields at most
        // one char; count records how many were written.
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) -1054784891 ^ -1054784891);
        while (index < length) {
            int value;
            // The masked lead byte decides the sequence kind: below the first bound it is a
            // single-byte char and is copied as is.
            if ((value = (int) ((long) 1913779300 ^ 1913779355) & bytes[index]) < (int) ((long) -1785290495 ^ -1785290303)) {
                chars[count++] = (char) value;
                if (poisoned) {
                    throw null;
                }
            } else if (value < (int) ((long) 1465035504 ^ 1465035280)) {
                // Two-byte case: the lead byte's low bits, shifted up, are combined with the low
                // bits of the following byte, and index moves onto that byte.
                char first = (char) ((char) (value & (int) ((long) -565990295 ^ -565990282))
                        << (int) ((long) -1597916591 ^ -1597916585));
                index++;
                char second = (char) (first | (char) (bytes[index] & (int) ((long) 777581676 ^ 777581651)));
                chars[count++] = second;
                if (poisoned) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -202630205 ^ -202630207)) {
                // Three-byte case, taken only while index is below length minus a constant margin;
                // otherwise the lead byte is skipped and no char is written.
                char first = (char) ((char) (value & (int) ((long) -1352010597 ^ -1352010604))
                        << (int) ((long) -1231938107 ^ -1231938103));
                index++;
                char second = (char) (first | (char) (bytes[index] & (int) ((long) -532770105 ^ -532770056))
                        << (int) ((long) 2077982443 ^ 2077982445));
                index++;
                char third = (char) (second | (char) (bytes[index] & (int) ((long) 1704030100 ^ 1704030123)));
                chars[count++] = third;
            }
            // Advances past the last byte consumed, whether the sequence was one, two or three
            // bytes long.
            index++;
            if (poisoned) {
                throw null;
            }
        }
        // Only the first count chars form the result, dropping the unused tail of the array.
        return new String(chars, (int) ((long) 1994853970 ^ 1994853970), count);
    }

    /**
     * Usage text is resolved through its own call site, with a key built from baseKey and two
     * constants.
     */
    @Override
    public String getUsage(CommandSender sender) {
        return usageText((int) ((long) 1308279355 ^ 1308269352),
                0xdf992d9073ed19a7L ^ 0xa87cf71e483b5b50L ^ (baseKey ^ (0x23d2bb9de6d3cbfeL ^ 0x23d2de460731a58dL)));
    }

    /**
     * Bootstrap-shaped factory: returns a mutable call site whose first invocation runs the
     * resolver handle, which can then rebind the site.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // The collector gathers the call's own arguments, the id and the key, into the
            // Object[] parameter that the resolver handle takes last.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[(int) ((long) 1898468153 ^ 1898468154)];
            arguments[(int) ((long) -1573323940 ^ -1573323940)] = lookup;
            arguments[(int) ((long) -513649408 ^ -513649407)] = site;
            arguments[(int) ((long) 776607068 ^ 776607070)] = name;
            // The lookup, site and name are inserted as leading arguments, and the handle is cast
            // to the site's type so setTarget accepts it.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 1063510531 ^ 1063510531), arguments), type));
        } catch (Exception e) {
            // The error text carries the name and method type that failed to bind.
            throw new RuntimeException(new StringBuilder().append("flashy/nS").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (poisoned) {
            throw null;
        }
        return site;
    }

    /**
     * Saves the player list, then world chunks, then optionally flushes worlds; a StorageException
     * stops the rest and reports failure in place of success.
     */
    @Override
    public void execute(CommandSender sender, String[] args) throws CommandException {
        // Per-call key shared by every text lookup in this method, each XORed with its own
        // constants.
        long key = EncryptedCommand.baseKey ^ (0x7f48d9932fa9329eL ^ 0x7f48c58c8689e674L);
        boolean flag = Flags.isEnabled();
        Game game = Game.getInstance();
        // Start message is sent before any saving, with an empty format argument array.
        sender.sendMessage(new ArrayCursor(startText((int) ((long) 1614958135 ^ 1614940301),
                0xd70fdee47468930cL ^ 0xe7c2eb05af1474ccL ^ key),
                new Object[(int) ((long) -969714096 ^ -969714096)]));
        PlayerList playerList = game.getPlayerList();
        // When flag is set the player list is saved without a null check; otherwise saving happens
        // only if getPlayerList returned non-null, and the list is fetched again first.
        if (flag) {
            playerList.saveAll();
        } else if (playerList != null) {
            if (poisoned) {
                throw null;
            }
            playerList = game.getPlayerList();
            if (poisoned) {
                throw null;
            }
            playerList.saveAll();
        }
        try {
            int index = (int) ((long) -967957852 ^ -967957852);
            // When flag is false each index is bounds-checked before use and the loop ends once
            // index reaches game.worlds.length; when flag is true the first iteration uses index 0
            // without a check.
            boolean checkBounds = !flag;
            while (true) {
                if (checkBounds) {
                    if (index < game.worlds.length) {
                        checkBounds = false;
                        continue;
                    }
                    if (!flag) {
                        break;
                    }
                } else {
                    WorldServer world = game.worlds[index];
                    // With flag false, null world slots are skipped; with flag true the slot is
                    // used as read.
                    boolean present = true;
                    if (!flag) {
                        if (poisoned) {
                            throw null;
                        }
                        present = world != null;
                        if (present) {
                            world = game.worlds[index];
                            if (poisoned) {
                                throw null;
                            }
                        }
                    }
                    if (present) {
                        boolean disabled = world.savingDisabled;
                        // savingDisabled is overridden only for this call and the previous value
                        // is put back afterwards, so the world keeps its own setting.
                        world.savingDisabled = (int) ((long) 795874612 ^ 795874612) != 0;
                        world.saveAllChunks((int) ((long) -227423268 ^ -227423267) != 0, null);
                        world.savingDisabled = disabled;
                    }
                }
                index++;
                checkBounds = true;
            }
            // The optional keyword mode runs only after the normal save has finished without a
            // StorageException.
            if (args.length > 0) {
                if (poisoned) {
                    throw null;
                }
                // The keyword is compared with equals against the first argument, so the match is
                // exact and case-sensitive.
                boolean matches = keywordText((int) ((long) 1743427778 ^ 1743426752),
                        0x548d2d69eda1b3ffL ^ 0x7c5a3b1c87b99e84L ^ key)
                        .equals(args[(int) ((long) -1990182509 ^ -1990182509)]);
                if (poisoned) {
                    throw null;
                }
                if (matches) {
                    if (poisoned) {
                        throw null;
                    }
                    sender.sendMessage(new ArrayCursor(secondStartText((int) ((long) 1256009455 ^ 1256010105),
                            0xd7d0a08610f71ad2L ^ 0xa13a41198b40243cL ^ key),
                            new Object[(int) ((long) 1123209486 ^ 1123209486)]));
                    if (poisoned) {
                        throw null;
                    }
                    // Walks the worlds by index, skipping null slots, and flushes each one with
                    // the same override-and-restore of savingDisabled.
                    for (int i = (int) ((long) -19630621 ^ -19630621); i < game.worlds.length; i++) {
                        WorldServer world = game.worlds[i];
                        if (poisoned) {
                            throw null;
                        }
                        if (world != null) {
                            world = game.worlds[i];
                            if (poisoned) {
                                throw null;
                            }
                            boolean disabled = world.savingDisabled;
                            world.savingDisabled = (int) ((long) -1999012119 ^ -1999012119) != 0;
                            world.flush();
                            world.savingDisabled = disabled;
                        }
                    }
                    sender.sendMessage(new ArrayCursor(secondEndText((int) ((long) -300554880 ^ -300560731),
                            0x6eb679a193775609L ^ 0x6a8d920a2585c50L ^ key),
                            new Object[(int) ((long) 1693777107 ^ 1693777107)]));
                    if (poisoned) {
                        throw null;
                    }
                }
            }
        } catch (StorageException exception) {
            // The failure text is formatted with a single argument, the exception's message, and
            // the method returns so no success message follows.
            String message = failureText((int) ((long) 391198205 ^ 391186905), 0x76d08887c0e63cdcL ^ 0x8584c4118c82186L ^ key);
            Object[] formatArgs = new Object[(int) ((long) -1651256759 ^ -1651256760)];
            formatArgs[(int) ((long) 198277275 ^ 198277275)] = exception.getMessage();
            dispatchEvent(sender, this, message, formatArgs);
            return;
        }
        // Reached only when no StorageException was thrown, whether or not the keyword branch ran.
        dispatchEvent(sender, this,
                successText((int) ((long) -1273914928 ^ -1273920760), 0xd995959c87978763L ^ 0xa229517bfbe9bcc0L ^ key),
                new Object[(int) ((long) -1763582235 ^ -1763582235)]);
    }

    // Resolves a string on first use and rebinds the call site to the constant result
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The boxed int and long are the original call-site arguments, collected into the array by
        // the handle that bootstrap builds.
        String value = decrypt(((Integer) arguments[(int) ((long) 1767251953 ^ 1767251953)]).intValue(),
                ((Long) arguments[(int) ((long) 1633702061 ^ 1633702060)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[(int) ((long) -1364294671 ^ -1364294669)];
        parameterTypes[(int) ((long) 1904148946 ^ 1904148946)] = int.class;
        parameterTypes[(int) ((long) 1027169103 ^ 1027169102)] = long.class;
        // The constant handle drops the int and long parameters, so the rebound site matches its
        // (int, long) String type and later calls return the cached value without calling decrypt.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1491547560 ^ -1491547560), parameterTypes));
        // The first call still needs a result, so the decrypted value is returned directly as
        // well.
        return value;
    }

    /**
     * The command name is looked up through its own call site, like the usage text, with a key
     * derived from baseKey.
     */
    @Override
    public String getName() {
        return nameText((int) ((long) 621455627 ^ 621464364),
                0xa2f53a74bfe8221dL ^ 0xc3f6877bcbdc5aa0L ^ (baseKey ^ (0x702c2f5fed395ca4L ^ 0x702c434c0da5b3abL)));
    }

    /**
     * The generic cast lets any Throwable, checked ones included, be rethrown without declaring
     * it; the RuntimeException return type only lets callers write throw sneakyThrow(...) so the
     * compiler sees the flow end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each text helper owns one Linkage cell; on the first call it binds a call site with the type
     * from siteType, and later calls reuse whatever the cell holds.
     */
    private static String usageText(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The site is built by calling the handle from bootstrapHandle with a lookup, a
                // name and the (int, long) String type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call to match the site's type exactly, which the int id,
            // long key and String cast provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with the shape from bootstrapType;
     * each call-site helper uses it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError by
                // Linkage.failure before being cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap shape: a Lookup, a String name and a MethodType, returning a CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Every text call site has this type: an int id and a long key in, a String out.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 caches a handle with the shape from resolverType, which bootstrap wraps as each new
     * site's first target.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(EncryptedCommand.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The resolver shape: lookup, mutable call site, name and the collected call arguments,
     * returning Object.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 3: start message for execute.
     */
    private static String startText(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4: keyword compared with the first command argument.
     */
    private static String keywordText(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5: message sent before the flush loop.
     */
    private static String secondStartText(int id, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6: message sent after the flush loop.
     */
    private static String secondEndText(int id, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7: success message dispatched at the end of execute.
     */
    private static String successText(int id, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8: failure message whose format argument is the StorageException message.
     */
    private static String failureText(int id, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9: the command name returned by getName.
     */
    private static String nameText(int id, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, each kept once per cell together with any linkage failure
    private static final class Linkage {
        /**
         * Ten cells, one for each of the ten helpers above, cells 0 to 9; a null cell means that
         * helper has not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        /**
         * The linked object, a CallSite or a MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * Non-null when linking failed; get rethrows it in place of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first entry stored in a cell, so when threads race
            // every caller gets the same winner from the following get, not necessarily its own.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with the given arguments and checks that it returned a
         * CallSite whose target type equals the third argument, the requested site type.
         */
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

        /**
         * Requires a bootstrap handle with at least two parameters and a Lookup first; its result
         * is passed through an identity handle of the class given as the third argument.
         */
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
            // A LinkageError cause is returned as it is; otherwise the exception type picks the
            // error subtype, with IncompatibleClassChangeError as the default.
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
            // The cause is the exception's own cause when present, else the exception itself, so
            // the original failure stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-rethrow cast as sneakyThrow, used by the helpers to rethrow whatever
         * invokeExact threw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
