/*
 * Command helpers that parse numbers, coordinates, entity and player references, registry names
 * and tab completions, and turn failures into the command exception types. Message text is looked
 * up by slot: nodeChildcard links a per-slot call site whose first call reaches bootstrapConstant.
 * That call decrypts one string-table entry with DES and then pins the site to return that string.
 * The static initializer must run first: it derives the master long, strips the outer cipher layer
 * from the 22-entry table and allocates the cache that decryptString fills. A single static
 * CommandHook, set through setHook, receives every dispatch call.
 */
package flashy;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base for commands: defaults to no aliases, no completions and no username argument, and orders
 * commands by name.
 */
public abstract class AbstractCommand implements Command2 {
    /**
     * Lazily filled cache of plain strings, one slot per table entry; a null slot means that entry
     * has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * The 22 table entries after the outer layer is removed in the static block; each is still
     * DES-encrypted under its own key until decryptString reads it.
     */
    private static final String[] encryptedStrings;
    /**
     * Master long from KeyDerivation; every per-method key in this class is this value XORed with
     * constants, so it must be set before any message is looked up.
     */
    private static final long init = KeyDerivation.create(0x13d55a77cbec09dcL ^ 0x6b1fca1432164c8eL,
            0xe07298088fbcf869L ^ 0x893cea00a042e16bL, MethodHandles.lookup().lookupClass())
            .derive(0x6d5541a11a892e4L ^ 0x6d56dbfa0837816L);
    /**
     * Shared by all commands; stays null until setHook is called, and dispatch does nothing while
     * it is null.
     */
    private static CommandHook hook;
    /**
     * Maps a thread id, boxed as Long, to {Cipher, SecretKeyFactory, all-zero IV} so each thread
     * reuses its own cipher objects; get with a long autoboxes to Long, so it finds the keys put
     * below.
     */
    private static final Map cipherByThread = new HashMap(13);

    static {
        try {
            // Key for the outer layer of the whole table, derived from init.
            long l = init ^ (0xac266f8a4bbeece1L ^ 0xac262f9e778c21c3L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // key bytes, most significant first
            byte[] bytes = new byte[8];
            // The long is split big-endian, e.g. 0x0102030405060708 gives bytes 01,02,...,08; DES
            // ignores the low parity bit of each byte.
            bytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++)
                bytes[i] = (byte) (l << i * 8 >>> 56);
            DESKeySpec keySpec1 = new DESKeySpec(bytes);
            SecretKey key1 = factory.generateSecret(keySpec1);
            // CBC with an all-zero IV, the same IV decryptString uses for the inner layer.
            cipher.init(Cipher.DECRYPT_MODE, key1, new IvParameterSpec(new byte[8]));
            String astring[] = new String[22];
            int z = 0;
            String s = "";
            int j = s.length();
            // The first chunk has a fixed length of 16; each later chunk's length is the char that
            // comes just before it.
            int c = 16;
            int k = -1;
            boolean secondPart = false;
            // the table is stored in two parts of length-prefixed chunks
            while (true) {
                // Steps over the length character read at the end of the previous pass; it starts
                // at -1 so the first chunk begins at offset 0.
                k++;
                String s1 = s.substring(k, k + c);
                // ISO-8859-1 maps each char 0 to 255 back to exactly one byte, so the ciphertext
                // survives its string form; intern() shares equal entries.
                s1 = decode(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
                astring[z++] = s1;
                // Moves k to the char after the chunk; if input remains, that char gives the next
                // chunk's length.
                if ((k += c) < j) {
                    c = s.charAt(k);
                    continue;
                }
                // The second part is read with the same chunk rules, and the loop ends once both
                // parts are used up, so z counts entries across the two parts.
                if (secondPart)
                    break;
                s = "";
                j = s.length();
                c = 16;
                k = -1;
                secondPart = true;
            }
            encryptedStrings = astring;
            decryptedStrings = new String[22];
        } catch (Throwable t) {
            // Any failure here, checked or not, escapes the initializer unchanged through rethrow.
            throw rethrow(t);
        }
    }

    /**
     * Returns table entry n, decrypting and caching it on first use; the key is the long argument,
     * split into bytes the same way as the outer key.
     */
    private static String decryptString(int i, long l) {
        try {
            // The index is the slot argument XORed with the key's low 15 bits and a fixed mask, so
            // a slot and key pair only hits the right entry when they match.
            int n = i ^ (int) (l & 0x7FFFL) ^ (185503207 ^ 185518517);
            if (decryptedStrings[n] == null) {
                Object[] ciphers;
                long threadId = Thread.currentThread().getId();
                // Cipher objects are created once per thread and reused; the SecretKey is rebuilt
                // on every cache miss because each entry has its own key.
                if ((ciphers = (Object[]) cipherByThread.get(threadId)) == null) {
                    try {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherByThread.put(Long.valueOf(threadId), ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/mG", e);
                    }
                }

                byte[] bytes = new byte[8];
                bytes[0] = (byte) (l >>> 56);
                for (int i1 = 1; i1 < 8; i1++)
                    bytes[i1] = (byte) (l << i1 * 8 >>> 56);

                DESKeySpec keySpec = new DESKeySpec(bytes);
                SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) ciphers[2]);
                // The result is cached, so later calls with the same slot and key return the
                // stored string without touching the cipher.
                decryptedStrings[n] = decode(((Cipher) ciphers[0]).doFinal(encryptedStrings[n].getBytes("ISO-8859-1")));
            }
            return decryptedStrings[n];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Turns bytes into chars in a UTF-8-like way: bytes below 0xC0 map to the same code point,
     * 0xC0 to 0xDF start a two-byte char and higher bytes start a three-byte char. For example, C3
     * A9 gives ((0x03) << 6) | 0x29 = 0xE9.
     */
    private static String decode(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int b;
            if ((b = 0xFF & bytes[i]) < 0xC0) {
                chars[count++] = (char) b;
            } else if (b < 0xE0) {
                char c = (char) ((char) (b & 0x1F) << 6);
                i++;
                c = (char) (c | (char) (bytes[i] & 0x3F));
                chars[count++] = c;
            } else if (i < length - 2) {
                char c = (char) ((char) (b & 0x0F) << 12);
                i++;
                c = (char) (c | (char) (bytes[i] & 0x3F) << 6);
                i++;
                c = (char) (c | (char) (bytes[i] & 0x3F));
                chars[count++] = c;
            }
            i++;
        }
        // Only count chars are used, since multi-byte sequences yield fewer chars than bytes.
        return new String(chars, 0, count);
    }

    @Override
    public List getAliases() {
        return Collections.emptyList();
    }

    @Override
    public List getTabCompletions(CommandSender sender, String[] words, Vector32 pos) {
        return null;
    }

    @Override
    public boolean isUsernameIndex(String[] words, int index) {
        return false;
    }

    @Override
    public boolean canUse(CommandSender sender) {
        // Permission check passes this command's arity (4 unless overridden) together with its
        // name.
        return sender.canUseCommand(arity(), getName());
    }

    @Override
    public int compareTo(Object o) {
        // Casts blindly, so comparing with anything other than a Command2 throws
        // ClassCastException.
        return compareByName((Command2) o);
    }

    public int compareByName(Command2 other) {
        return getName().compareTo(other.getName());
    }

    /**
     * Builds the expression without selector resolution, so each word stays literal text.
     */
    public static Expression parseNode(CommandSender sender, String[] words, int index) throws CommandException, PlayerNotFoundException {
        return buildNode(sender, words, index, false);
    }

    /**
     * Joins words[index..] into one expression: an empty root gets each word as a child, with a
     * space tag set before each word after the first. If index is at or past the end, the bare
     * root is returned.
     */
    public static Expression buildNode(final CommandSender sender, final String[] words, final int index, final boolean bool) throws PlayerNotFoundException {
        Expression node = new KeyCursor("");

        Expression word;
        for (int i = index; i < words.length; ++i) {
            if (i > index)
                node.setTag(" ");

            word = new KeyCursor(words[i]);

            // In selector mode, a word that resolves to entities is replaced by their merged
            // expression; a word that looks like a selector but matches nothing fails with
            // PlayerNotFoundException.
            if (bool) {
                final Expression selector = Selector.collectMerged(sender, words[i]);
                if (selector != null)
                    word = selector;
                else if (Selector.matchesRule(words[i]))
                    throw new PlayerNotFoundException();
            }

            node.setNext(word);
        }

        return node;
    }

    /**
     * Reads three words starting at index as X, Y and Z relative to the sender's position. X and Z
     * are limited to ±30,000,000 and may be centered by rangeMode; Y is limited to 0..256 and
     * never centered.
     */
    public static Vector32 buildRange(final CommandSender sender, final String[] words, final int index, final boolean rangeMode) throws CommandSyntaxError {
        Vector32 pos = sender.getPosition();
        return new Vector32(parseFancyDouble(pos.getX(), words[index + 0], -30000000, 30000000, rangeMode), parseFancyDouble(pos.getY(), words[index + 1], 0, 256, false), parseFancyDouble(pos.getZ(), words[index + 2], -30000000, 30000000, rangeMode));
    }

    /**
     * Joins expressions with separator tags: the tag for slot 24 goes before the last item and
     * slot 25 goes before the others. For A, B, C this gives A, tag 25, B, tag 24, C.
     */
    public static Expression buildNodes(final List list) {
        long l = init ^ (0xb9e963a3f1976ab3L ^ 0xb9e954047b8cc68dL);
        Expression nodes = new KeyCursor("");

        for (int i = 0; i < list.size(); ++i) {
            if (i > 0)
                if (i == list.size() - 1)
                    nodes.setTag(nodeChildcard(24, -892127165 ^ -892132562, 0x26b751649baf981eL ^ 0x53b3b5d5ed0a4bfbL ^ l));
                else if (i > 0)
                    nodes.setTag(nodeChildcard(25, 646001740 ^ 645993552, 0xbf19933d7aefc167L ^ 0x94862c4f5aa729f2L ^ l));

            nodes.setNext((Expression) list.get(i));
        }

        return nodes;
    }

    public static int parseInt(final String s) throws CommandSyntaxError {
        long l = init ^ (0x674bdd27edfbe39aL ^ 0x674bb74638e19c25L);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // The message gets the raw input as its one argument.
            throw new CommandSyntaxError(nodeChildcard(22, -1481513803 ^ -1481514634, 0x8555731280cf9e07L ^ 0xf070dd68eef880c0L ^ l), new Object[]{s});
        }
    }

    public static double parseDouble(final String s) throws CommandSyntaxError {
        long l = init ^ (0x4db2a4904b789fc1L ^ 0x4db29cb5031cb56dL);
        try {
            final double d0 = Double.parseDouble(s);
            // Double.parseDouble accepts "NaN" and "Infinity", so those are rejected here; this
            // error is not a NumberFormatException and passes straight out of the try.
            if (!Doubles.isFinite(d0))
                throw new CommandSyntaxError(nodeChildcard(0, -1644117195 ^ -1644118824, 0x900888769f00cb8bL ^ 0xfe323310128c7a6eL ^ l), new Object[]{s});

            return d0;
        } catch (NumberFormatException e) {
            throw new CommandSyntaxError(nodeChildcard(2, 1523717786 ^ 1523738999, 0x9f5ace005eee9a8L ^ 0x67cf17868862584dL ^ l), new Object[]{s});
        }
    }

    public static long parseLong(final String s) throws CommandSyntaxError {
        long l = init ^ (0xe75a5e6ddd9ed211L ^ 0xe75a32950f82b21dL);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxError(nodeChildcard(18, -1762402899 ^ -1762418112, 0x578ea8a37716910L ^ 0x6b42053120859255L ^ l), new Object[]{s});
        }
    }

    /**
     * Both bounds are inclusive; the message carries the value and whichever bound it broke.
     */
    public static long parseLongBetween(final String s, final long min, final long max) throws CommandSyntaxError {
        long l = init ^ (0xc69b3d2ad6465566L ^ 0xc69b25fbc388c60fL);
        final long value = parseLong(s);
        if (value < min)
            throw new CommandSyntaxError(nodeChildcard(16, -857377121 ^ -857376505, 0xcb1c05c7d5656376L ^ 0xac8edbd855d99b25L ^ l), new Object[]{value, min});
        else if (value > max)
            throw new CommandSyntaxError(nodeChildcard(17, 1233648894 ^ 1233641058, 0x139d10002a2369edL ^ 0x2e57b078cdbfbcbeL ^ l), new Object[]{value, max});
        else
            return value;
    }

    public static int parseIntBetween(final String s, final int min, final int max) throws CommandSyntaxError {
        long l = init ^ (0x97fac45e46a57464L ^ 0x97fab0079051ad8bL);
        final int i = parseInt(s);
        if (i < min)
            throw new CommandSyntaxError(nodeChildcard(3, 1353968893 ^ 1353952555, 0x10d8aa526522c210L ^ 0x2ffac31120743e95L ^ l), new Object[]{i, min});
        else if (i > max)
            throw new CommandSyntaxError(nodeChildcard(4, 160996677 ^ 161017619, 0x6c5a80eab46a1702L ^ 0x26105767c2aed805L ^ l), new Object[]{i, max});
        else
            return i;
    }

    public static int parseIntMin(final String s, final int min) throws CommandSyntaxError {
        // An upper bound of Integer.MAX_VALUE can never fail, so only the lower bound is checked
        // in practice.
        return parseIntBetween(s, min, Integer.MAX_VALUE);
    }

    public static double parseDoubleRange(final String s, final double min, final double max) throws CommandSyntaxError {
        long l = init ^ (0xc4391bc84ee47cb1L ^ 0xc43931bcfddaf3dfL);
        final double d0 = parseDouble(s);
        if (d0 < min)
            throw new CommandSyntaxError(nodeChildcard(11, -1049911168 ^ -1049903010, 0xb411ccacc8561bf3L ^ 0xbc3741a73d8390fbL ^ l), new Object[]{d0, min});
        else if (d0 > max)
            throw new CommandSyntaxError(nodeChildcard(12, -1141274847 ^ -1141255255, 0xfac7255b52ec13e4L ^ 0x98d1deb2510facbbL ^ l), new Object[]{d0, max});
        else
            return d0;
    }

    public static double parseAtLeast(final String s, final double min) throws CommandSyntaxError {
        // parseDouble already rejects infinities, so the Double.MAX_VALUE upper bound never fails
        // for a parsed value.
        return parseDoubleRange(s, min, Double.MAX_VALUE);
    }

    public static Block resolveNode(final CommandSender sender, final String name) throws CommandSyntaxError {
        long l = init ^ (0x3ee348f84c075ae3L ^ 0x3ee31119c0f0a339L);
        ResourceLocation location = new ResourceLocation(name);

        // Two distinct errors: slot 5 when the name is not registered at all, slot 6 when it is
        // registered but maps to null.
        if (!Block.registry.containsKey(location))
            throw new CommandSyntaxError(nodeChildcard(5, 773595293 ^ 773610989, 0x2ed4350d1fe52749L ^ 0x1dc9613ca219c756L ^ l), new Object[]{location});

        Block block = (Block) Block.registry.get(location);
        if (block == null)
            throw new CommandSyntaxError(nodeChildcard(6, -246876720 ^ -246879436, 0x5f02bf146cdab81dL ^ 0x5d3b96d6ccd1bb97L ^ l), new Object[]{location});

        return block;
    }

    public static ServerPlayerEntity asRangeNode(final CommandSender sender) throws PlayerNotFoundException {
        long l = init ^ (0xb9bc8ae6c4733d4bL ^ 0xb9bcf48be200adc6L);
        // Only a player sender passes; any other sender gets PlayerNotFoundException.
        if (sender instanceof ServerPlayerEntity)
            return (ServerPlayerEntity) sender;

        throw new PlayerNotFoundException(nodeChildcard(7, -159893215 ^ -159903718, 0x7f49779c55c5962L ^ 0x32ec15cd7d540465L ^ l), new Object[0]);
    }

    public static Entity lookupObject(final CommandSender sender, final String s) throws ScriptException {
        return lookupFirst(sender, s, Entity.class);
    }

    public static List parseList(final CommandSender sender, final String s) throws ScriptException {
        // A selector may yield any number of entities, including none; a plain name yields exactly
        // one or throws from lookupObject.
        return (List) (Selector.matchesRule(s) ? Selector.findMatches(sender, s, Entity.class) : Lists.newArrayList(new Entity[]{lookupObject(sender, s)}));
    }

    /**
     * Resolves rule in order: selector, player name, entity UUID, player UUID; the UUID steps run
     * only if earlier ones found nothing.
     */
    public static Entity lookupFirst(final CommandSender sender, final String rule, final Class type) throws ScriptException {
        long l = init ^ (0x96811a23fc77ced6L ^ 0x968116d30b37ae31L);
        Entity entity = Selector.findFirst(sender, rule, type);
        Game game = Game.getInstance();
        if (entity == null)
            entity = game.getPlayerManager().findPlayerByName(rule);

        if (entity == null) {
            try {
                UUID uuid = UUID.fromString(rule);
                entity = game.getEntityByUuid(uuid);
                if (entity == null)
                    entity = game.getPlayerManager().findPlayerByUuid(uuid);
            } catch (IllegalArgumentException illegalargumentexception) {
                // Reached when nothing matched and the rule is not a UUID either; a valid UUID
                // with no match falls through to the bare exception below.
                throw new ScriptException(nodeChildcard(21, -723135375 ^ -723125249, 0x69638fdc204ccb20L ^ 0x3b6cb614c4460fbL ^ l), new Object[0]);
            }
        }

        // An entity of the wrong class is rejected the same way as no entity at all.
        if (entity != null && type.isAssignableFrom(entity.getClass()))
            return entity;
        else
            throw new ScriptException();
    }

    /**
     * Parses a coordinate, where "~" makes it relative to base. With base 10: "~5" gives 15, "~"
     * gives 10, and "3" with bool set gives 3.5. "3.0" stays 3.0, and "~3" gets no half added.
     */
    public static double parseFancyDouble(final double base, String s, final int min, final int max, final boolean bool) throws CommandSyntaxError {
        long l = init ^ (0x97784e09a8d7c8f3L ^ 0x977831a7b8430378L);
        boolean flag = s.startsWith("~");
        // A relative value needs a real base, so NaN is rejected only when "~" is used.
        if (flag && Double.isNaN(base))
            throw new CommandSyntaxError(nodeChildcard(13, 1055256393 ^ 1055232164, 0x6030b4ddcc15faa3L ^ 0xe0a48301969aa61L ^ l), new Object[]{base});
        double d1 = 0.0D;
        if (flag)
            d1 = base;

        // a lone "~" keeps the base value
        if (!flag || s.length() > 1) {
            boolean hasDot = s.contains(".");
            if (flag)
                s = s.substring(1);

            d1 += parseDouble(s);
            if (!hasDot && !flag && bool)
                d1 += 0.5D;
        }

        // Passing 0 for both bounds turns off range checking; otherwise the check covers the final
        // value, base included.
        if (min != 0 || max != 0) {
            if (d1 < min)
                throw new CommandSyntaxError(nodeChildcard(14, -1510277347 ^ -1510301757, 0xf53822b8300e7ffL ^ 0x7755afad57f2812L ^ l), new Object[]{d1, min});

            if (d1 > max)
                throw new CommandSyntaxError(nodeChildcard(15, 874954601 ^ 874965985, 0x260473eaafbbdf42L ^ 0x4412ddd90ff224f8L ^ l), new Object[]{d1, max});
        }

        return d1;
    }

    /**
     * Like parseFancyDouble, but returns the absolute value, the offset and whether the input was
     * relative. Bounds apply to the offset only: reference 100 with "~5" gives (105, 5, true) even
     * if 105 is past max.
     */
    public static NumberResult parseRanged(final double referenceValue, String s, final int min, final int max,
                                           final boolean bool) throws CommandSyntaxError {
        long l = init ^ (0xe700bb470004dee2L ^ 0xe700be55f2f356d9L);
        boolean clientSide = Flags.isClientSide();
        boolean flag = s.startsWith("~");
        // When Flags.isClientSide() is false, the text is not parsed; the result is always (0, 0,
        // false).
        if (!clientSide) {
            // nothing is parsed here; a relative value is rejected
            if (flag)
                throw new CommandSyntaxError(nodeChildcard(26, 1119009038 ^ 1119012579, 0xf6f9bec9e0caddb1L ^ 0x98c33898d7d5cec3L ^ l), new Object[]{referenceValue});
            return new NumberResult(0.0D, 0.0D, false);
        }
        // The same message slot as the branch above, reported for a relative value against a NaN
        // reference.
        if (flag && Double.isNaN(referenceValue))
            throw new CommandSyntaxError(nodeChildcard(26, 1119009038 ^ 1119012579, 0xf6f9bec9e0caddb1L ^ 0x98c33898d7d5cec3L ^ l), new Object[]{referenceValue});

        double offset = 0.0D;
        if (!flag || s.length() > 1) {
            boolean containsDot = s.contains(".");
            if (flag)
                s = s.substring(1);

            offset += parseDouble(s);
            if (!containsDot && !flag && bool)
                offset += 0.5D;
        }

        if (min != 0 || max != 0)
            if (offset < min)
                throw new CommandSyntaxError(nodeChildcard(27, 1546124010 ^ 1546107642, 0x4e4ae23c78644f0L ^ 0x3e4c876c19d96868L ^ l), new Object[]{offset, min});
            else if (offset > max)
                throw new CommandSyntaxError(nodeChildcard(28, -403453584 ^ -403443510, 0xe8f1cd7d4d8c1e2cL ^ 0xd09f0b56b5034b17L ^ l), new Object[]{offset, max});

        return new NumberResult(offset + (flag ? referenceValue : 0.0D), offset, flag);
    }

    public static NumberResult parseRangedDefault(final double referenceValue, final String s, final boolean bool) throws CommandSyntaxError {
        return parseRanged(referenceValue, s, -30000000, 30000000, bool);
    }

    public static double parseDoubleFlag(final double referenceValue, final String s, final boolean bool) throws CommandSyntaxError {
        return parseFancyDouble(referenceValue, s, -30000000, 30000000, bool);
    }

    /**
     * Tries a player name, then an entity display name; if both fail, the text is returned as-is
     * unless it looks like a selector, in which case the entity error is rethrown.
     */
    public static String resolveText(final CommandSender sender, final String s) throws ScriptException {
        try {
            return lookupEntry(sender, s).getName();
        } catch (PlayerNotFoundException e1) {
            try {
                return lookupObject(sender, s).getDisplayName().toString();
            } catch (ScriptException e2) {
                if (Selector.matchesRule(s))
                    throw e2;
                return s;
            }
        }
    }

    /**
     * Offers the entries whose string form starts with the last word, ignoring case. If none
     * match, it falls back to ResourceLocation entries whose path matches and adds their full
     * string. An empty collection gives an empty list; words must not be empty.
     */
    public static List filterCompletions(final String[] words, final Collection list) {
        String s = words[words.length - 1];
        List res = Lists.newArrayList();
        if (!list.isEmpty()) {
            for (Iterator iterator = Iterables.transform(list, Functions.toStringFunction()).iterator(); iterator.hasNext(); ) {
                String s1 = (String) iterator.next();
                if (startsWithAt(s, s1))
                    res.add(s1);
            }

            // The fallback only runs when the first pass found nothing, so the two kinds of match
            // are never mixed.
            if (res.isEmpty())
                for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); ) {
                    Object object = iterator1.next();
                    if (object instanceof ResourceLocation && startsWithAt(s, ((ResourceLocation) object).getPath()))
                        res.add(String.valueOf(object));
                }
        }
        return res;
    }

    public static List completeFrom(final String[] words, final String[] choices) {
        return filterCompletions(words, Arrays.asList(choices));
    }

    /**
     * Suggests the position's X when the last word is at index and Z when it is at index+1; any
     * other place, or a null position, gives null. Y is never suggested.
     */
    public static List completeIndex(final String[] words, final int index, final Vector32 pos) {
        if (pos == null)
            return null;
        String s;
        if (words.length - 1 == index)
            s = Integer.toString(pos.getX());
        else {
            if (words.length - 1 != index + 1)
                return null;
            s = Integer.toString(pos.getZ());
        }

        return Lists.newArrayList(new String[]{s});
    }

    /**
     * Same as completeIndex but for three words: X at index, Y at index+1, Z at index+2.
     */
    public static List completePosition(final String[] words, final int index, final Vector32 pos) {
        if (pos == null)
            return null;

        String s;
        if (words.length - 1 == index)
            s = Integer.toString(pos.getX());
        else if (words.length - 1 == index + 1)
            s = Integer.toString(pos.getY());
        else {
            if (words.length - 1 != index + 2)
                return null;
            s = Integer.toString(pos.getZ());
        }

        return Lists.newArrayList(new String[]{s});
    }

    public static boolean startsWithAt(final String test, final String target) {
        // True when target begins with test, ignoring case; an empty test matches everything, and
        // a test longer than target never matches.
        return target.regionMatches(true, 0, test, 0, test.length());
    }

    public static void setHook(CommandHook hook) {
        // Replaces the single hook used by every command.
        AbstractCommand.hook = hook;
    }

    /**
     * String form of buildNode: words[index..] joined by single spaces, or "" when index is at or
     * past the end.
     */
    public static String joinFrom(final String[] words, final int index) {
        StringBuilder sb = new StringBuilder();

        for (int i = index; i < words.length; ++i) {
            if (i > index)
                sb.append(" ");

            sb.append(words[i]);
        }

        return sb.toString();
    }

    /**
     * Joins with the slot 20 separator between items and the slot 19 separator before the last
     * one. Every element has toString called, so a null element throws NullPointerException.
     */
    public static String joinObjects(final Object[] objects) {
        long l = init ^ (0x63d5ed3b28474c63L ^ 0x63d582c523a8ae01L);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < objects.length; ++i) {
            final String s = objects[i].toString();
            if (i > 0)
                if (i == objects.length - 1)
                    sb.append(nodeChildcard(19, -161466432 ^ -161476059, 0x38a3038b906bc35L ^ 0x2d9bd2c75f459f11L ^ l));
                else
                    sb.append(nodeChildcard(20, -1428943073 ^ -1428936862, 0xf58730edbdacadc7L ^ 0xb1f83cf363c48367L ^ l));

            sb.append(s);
        }

        return sb.toString();
    }

    public static String joinValues(final Collection values) {
        // Copying into a String[] requires every element to be a String, otherwise toArray throws
        // ArrayStoreException.
        return joinObjects(values.toArray(new String[values.size()]));
    }

    public static void dispatch(final CommandSender sender, final Command2 command, final int arity, final String command2, final Object[] auxData) {
        if (hook == null)
            return;

        hook.dispatch(sender, command, arity, command2, auxData);
    }

    public static void dispatchEvent(final CommandSender sender, final Command2 command, final String event, final Object[] auxData) {
        // Events are sent with arity 0.
        dispatch(sender, command, 0, event, auxData);
    }

    /**
     * Accepts the slot 8 word or "1" as true, and the slot 9 word or "0" as false; anything else
     * throws CommandException carrying the input.
     */
    public static boolean isTruthy(final String s) throws CommandException {
        long l = init ^ (0x859ef092dceeea9eL ^ 0x859edddf89ef7dd2L);
        if (s.equals(nodeChildcard(8, -877069221 ^ -877090188, 0xf24cbd939081fd04L ^ 0x8efff405b50758c2L ^ l)))
            return true;
        try {
            if (s.equals("1"))
                return true;
            if (s.equals(nodeChildcard(9, -1061657252 ^ -1061666215, 0xcf82cb1c45ab2f05L ^ 0xc02a0db08f52fbf1L ^ l)))
                return false;

            if (!s.equals("0"))
                throw new CommandException(nodeChildcard(10, -2082419494 ^ -2082435371, 0xf768d0065ecf6231L ^ 0xeac7edf16cfc53c2L ^ l), new Object[]{s});
            else
                return false;
        } catch (CommandException commandexception) {
            throw commandexception;
        }
    }

    private static MethodType bootstrapType() {
        // Shape of a call-site bootstrap: lookup, name and requested type in, CallSite out.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType nodeType() {
        // Shape of every message call site: (slot int, key long) -> String.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static MethodType constantType() {
        // Shape of the fallback that bootstrap binds: lookup, the site itself, the name, then the
        // call's own arguments collected into an array.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 of the shared cell array holds this handle, so no message may use slot 1.
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(AbstractCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A lookup failure is stored as a LinkageError in the cell, so every later call
                // rethrows the same error instead of retrying.
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodHandle constantHandle() {
        // Slot 23 is likewise reserved for this handle and kept out of message slots.
        LinkageCell cell = LinkageCell.cells.get(23);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(23, MethodHandles.lookup().findStatic(AbstractCommand.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(23, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(23, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    // reached through bootstrapHandle()
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String constantName, final MethodType type) {
        // The site starts on a fallback built from constantHandle: lookup, site and name are bound
        // first, and the (int, long) arguments are boxed into an Object[].
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle fallback = constantHandle().asCollector(Object[].class, type.parameterCount());
            fallback = MethodHandles.insertArguments(fallback, 0, new Object[]{lookup, callSite, constantName});
            // explicitCastArguments adapts the fallback's Object signature to the site's (int,
            // long) -> String type, which LinkageCell.site checks.
            callSite.setTarget(MethodHandles.explicitCastArguments(fallback, type));
        } catch (Exception cause) {
            throw new RuntimeException("flashy/mG" + " : " + constantName + " : " + type.toString(), cause);
        }
        return callSite;
    }

    // reached through constantHandle(); afterwards the call site returns the decrypted string directly
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String constantName, final Object[] auxData) {
        // auxData holds the boxed slot and key passed to nodeChildcard.
        Object accumulator = decryptString((Integer) auxData[0], (Long) auxData[1]);
        MethodHandle chain = MethodHandles.constant(String.class, (String) accumulator);
        // The call-site type still takes (int, long), so the constant is widened to ignore both.
        chain = MethodHandles.dropArguments(chain, 0, new Class[]{int.class, long.class});
        callSite.setTarget(chain);
        return accumulator;
    }

    public int arity() {
        // Default arity passed to canUseCommand; subclasses may override it.
        return 4;
    }

    /**
     * Resolves a player by selector, then UUID, then name; this order differs from lookupFirst,
     * which tries the name before the UUID.
     */
    public static ServerPlayerEntity lookupEntry(final CommandSender sender, final String rule) throws PlayerNotFoundException {
        ServerPlayerEntity entry = Selector.findRule(sender, rule);
        if (entry == null)
            try {
                UUID uuid = UUID.fromString(rule);
                entry = Game.getInstance().getPlayerManager().findPlayerByUuid(uuid);
            } catch (IllegalArgumentException ex) {
                // not a UUID, try the name below
            }

        if (entry == null)
            entry = Game.getInstance().getPlayerManager().findPlayerByName(rule);

        if (entry == null)
            throw new PlayerNotFoundException();
        else
            return entry;
    }

    /**
     * Like resolveText but for players only: an unknown plain name is returned unchanged, while an
     * unmatched selector fails.
     */
    public static String resolveNameOrSelf(final CommandSender sender, final String s) throws PlayerNotFoundException {
        try {
            return lookupEntry(sender, s).getName();
        } catch (PlayerNotFoundException playerNoFoundException) {
            if (Selector.matchesRule(s))
                throw playerNoFoundException;
            else
                return s;
        }
    }

    public static ItemStack resolveSpecial(final CommandSender sender, final String registryName) throws CommandSyntaxError {
        long l = init ^ (0x2d41205daac7f670L ^ 0x2d4139a40b1ba204L);
        ResourceLocation location = new ResourceLocation(registryName);

        ItemStack item = (ItemStack) ItemStack.registry.get(location);
        // An unknown name is reported with the parsed ResourceLocation as the message argument.
        if (item == null)
            throw new CommandSyntaxError(nodeChildcard(29, 1920316472 ^ 1920321534, 0xdd1c511b5009eeabL ^ 0xbb032424966badbeL ^ l), new Object[]{location});

        return item;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, leave without a throws
     * clause; the RuntimeException return type lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One cell per slot holds either a linked value or the LinkageError from trying to link it;
     * slots 1 and 23 hold method handles and the rest hold message call sites.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(30);

        LinkageCell(Object value, LinkageError failure) {
            this.value = value;
            this.failure = failure;
        }

        static LinkageCell keep(int slot, Object value, LinkageError failure) {
            LinkageCell cell = new LinkageCell(value, failure);
            // compareAndSet keeps only the first cell stored in a slot; a thread that loses a race
            // gets the winner's cell back.
            cells.compareAndSet(slot, null, cell);
            return cells.get(slot);
        }

        Object get() {
            // A stored failure is rethrown on every access, so a slot that failed once stays
            // failed.
            if (failure != null)
                throw failure;
            else
                return value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and checks that it returns a
         * CallSite whose target type equals the requested type, args[2]. Errors pass through;
         * other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // A bootstrap must take at least two parameters and start with a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // identity of args[2] checks and casts the bootstrap result to that class before
                // it is returned.
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Turns a reflection failure into the matching LinkageError: a LinkageError cause is
         * returned as is, and the three named exception types map to their Error forms. Anything
         * else becomes IncompatibleClassChangeError, with the original cause, or the exception
         * itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            LinkageError error;
            if (failure.getCause() instanceof LinkageError)
                return (LinkageError) failure.getCause();
            error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException)
                error = new IllegalAccessError(failure.getMessage());

            if (failure instanceof NoSuchMethodException)
                error = new NoSuchMethodError(failure.getMessage());

            if (failure instanceof NoSuchFieldException)
                error = new NoSuchFieldError(failure.getMessage());

            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        final Object value;
        final LinkageError failure;

        /**
         * Same unchecked rethrow as the outer rethrow, used to pass on whatever the invoked call
         * site throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // each slot is its own call site, linked on first use
    private static String nodeChildcard(final int slot, final int bit, final long floor) {
        // Linking and its failure are cached per slot, so only the first call for a slot pays for
        // bootstrapping.
        LinkageCell cell = LinkageCell.cells.get(slot);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(slot,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", nodeType()),
                        (LinkageError) null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(slot, (Object) null, error);
            }
        }

        try {
            // The first call runs bootstrapConstant, which decrypts with (bit, floor) and pins the
            // site; later calls return that string whatever arguments they pass.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(bit, floor);
        } catch (Throwable payload) {
            throw LinkageCell.pass(payload);
        }
    }
}
