/*
 * Picks and builds the pieces of a branching structure, using a weighted random choice over a
 * table of piece types. place hands off to tryPlace, which enforces depth and horizontal-distance
 * limits and then calls pickPiece. pickPiece tries a one-shot forced type first, then weighted
 * rolls over candidates, and finally a fallback piece, building each piece through createPiece.
 * The static state (candidates, totalWeight, forcedType and each slot's limit) is shared across
 * calls and is reset by initCandidates, which has to run before place. The strings this class uses
 * are kept enciphered; they are decoded lazily per index through method-handle call sites whose
 * links are cached in CallLinkage cells, and registerTypes uses them to register the piece
 * classes.
 */
package flashy;

import com.google.common.collect.Lists;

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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StructureGenerator2 {
    /**
     * Computed once at class initialisation; every seed in this class is key XORed with a
     * constant, so a change here changes every derived cipher key and string position.
     */
    private static final long key = CachedNode.combine(
            (0x110544a2086513aaL ^ 0xa81446529e9cee28L),
            (0x5c43dbe0072adc08L ^ 0x211d1d621c02bdebL),
            MethodHandles.lookup().lookupClass()
    ).findNext((0xefed926d15c5ec18L ^ 0xefed66b8ec3f35e5L));
    /**
     * The full type table built in the static block; initCandidates copies it into candidates in
     * this order, and that order decides which slot a roll lands on.
     */
    private static final ClassSlot[] spawnTypes;
    /**
     * A one-shot override: pickPiece tries this type before any weighted roll and clears it
     * whether or not a piece was made.
     */
    private static Class forcedType;
    /**
     * Sum of the slot weights of every current candidate, rebuilt by refreshWeights before each
     * pick and used as the bound for random.nextInt.
     */
    static int totalWeight;
    private static boolean assertionsOff;
    /**
     * Working list of slots. It is assigned only in initCandidates, and pickPiece removes a slot
     * from it after certain successful placements, so it can shrink between resets.
     */
    private static List candidates;
    /**
     * Cipher objects cached per thread, keyed by thread id, so each thread reuses its own Cipher,
     * key factory and IV instead of creating them on every lookup.
     */
    private static final Map threadCache = new HashMap<>(102494032 ^ 102494045);
    /**
     * Lazy cache of decoded strings, parallel to encodedStrings by position; a null entry means
     * that position has not been decoded yet.
     */
    private static final String[] decodedStrings;
    /**
     * Enciphered strings as read in the static block, looked up by the same position as
     * decodedStrings.
     */
    private static final String[] encodedStrings;
    /**
     * Created once in the static block and handed out unchanged by getFallback.
     */
    private static final PieceSelector fallback;

    // Decrypts the packed string table, then builds the weighted table of piece types.
    static {
        try {
            // This seed provides the key for the table read in this block; decryptString derives
            // its keys from the keySeed passed to it instead.
            long seed = key ^ (0x22600520e3e6309dL ^ 0x226041c8ebcd37dfL);
            Cipher decryptor;
            Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = -1949514779 ^ -1949514777;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes are sliced from the 64-bit seed by shifts, with the highest bits going to
            // the first byte; decryptString builds its keys the same way.
            byte[] keyBytes = new byte[(1205283464 ^ 1205283456)];
            keyBytes[-42899366 ^ -42899366] = (byte)(seed >>> (1541851084 ^ 1541851124));
            int keyIndex = 215715176 ^ 215715177;
            while (keyIndex < (-224416901 ^ -224416909)) {
                keyBytes[keyIndex] = (byte)(seed << keyIndex * (-925008793 ^ -925008785) >>> (-231174789 ^ -231174845));
                keyIndex++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // A fresh all-zero IV is used here, so a chunk's plaintext depends only on the key and
            // its own ciphertext.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(1095296485 ^ 1095296493)]));
            String[] strings = new String[270151795 ^ 270151806];
            int count = 1896756277 ^ 1896756277;
            String packed = "";
            int length = "".length();
            int chunkLength = -1962537238 ^ -1962537222;
            // offset starts one before the first length character and is incremented before each
            // substring, so the character holding a chunk's length is skipped over.
            int offset = 215042954 ^ -215042955;

drainer:
            while (true) {
                offset++;
                // Each chunk is read as chunkLength characters right after its length character;
                // packed.charAt then gives the length of the next chunk.
                String chunk = packed.substring(offset, offset + chunkLength);
                int state = -1497443521 ^ 1497443520;
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Characters map one-to-one onto bytes through ISO-8859-1, so the ciphertext
                    // is recovered exactly, then decrypted and decoded by bytesToString; intern
                    // shares equal strings.
                    String decoded = bytesToString(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        case 0 -> {
                            strings[count++] = decoded;
                            // When the table runs out in state 0, the string arrays and the type
                            // table are published and the loop ends; otherwise the next chunk
                            // length is read.
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                            } else {
                                // Only the raw decoded table is stored at this point;
                                // decodedStrings starts empty and is filled later by
                                // decryptString.
                                encodedStrings = strings;
                                decodedStrings = new String[(113273422 ^ 113273411)];
                                if (assertionsOff) {
                                    throw null;
                                }
                                // Each slot pairs a piece class with two integers that ClassSlot
                                // keeps; pickPiece and refreshWeights read them back as slot,
                                // count and limit, and two entries use the ClassSlot1 and
                                // ClassSlot2 subclasses.
                                ClassSlot[] slots = new ClassSlot[(396229328 ^ 396229339)];
                                slots[1883326525 ^ 1883326525] = new ClassSlot(StraightPiece.class, -1015966749 ^ -1015966773, 1798988609 ^ 1798988609);
                                slots[1906914093 ^ 1906914092] = new ClassSlot(LeafGenerator.class, 505899206 ^ 505899203, 1099830509 ^ 1099830504);
                                slots[1521326859 ^ 1521326857] = new ClassSlot(BranchGenerator.class, -1261420696 ^ -1261420676, 516608790 ^ 516608790);
                                slots[933765457 ^ 933765458] = new ClassSlot(StructurePiece.class, 246047155 ^ 246047143, 2115448859 ^ 2115448859);
                                slots[-927328665 ^ -927328669] = new ClassSlot(BlockGenerator.class, 848129996 ^ 848129990, -1384472124 ^ -1384472126);
                                slots[-1970743493 ^ -1970743490] = new ClassSlot(StairsPiece.class, -416216406 ^ -416216401, 1705800992 ^ 1705800997);
                                slots[-2063669194 ^ -2063669200] = new ClassSlot(EncodedFeature.class, 362916905 ^ 362916908, 123732387 ^ 123732390);
                                slots[-903247320 ^ -903247313] = new ClassSlot(ForestPiece.class, 2140860641 ^ 2140860644, 1682719045 ^ 1682719041);
                                slots[-1926642989 ^ -1926642981] = new ClassSlot(TowerPiece.class, -1720039558 ^ -1720039553, -1659613873 ^ -1659613877);
                                slots[1490686668 ^ 1490686661] = new ClassSlot1(PlacementGenerator.class, -699592992 ^ -699592982, -1810624828 ^ -1810624826);
                                slots[-80310814 ^ -80310808] = new ClassSlot2(LevelGenerator.class, -922923327 ^ -922923307, -1381354956 ^ -1381354955);
                                spawnTypes = slots;
                                fallback = new PieceSelector();
                                // Leaves the outer labelled loop, which ends the static block
                                // normally once every final field has been assigned.
                                break drainer;
                            }
                        }
                        default -> {
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue drainer;
                            }
                            // On reaching the end in this state, the reader switches to a second
                            // packed table and carries on in state 0.
                            packed = "";
                            length = "".length();
                            chunkLength = -459597120 ^ -459597104;
                            offset = 1238875969 ^ -1238875970;
                        }
                    }
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    state = 1531355343 ^ 1531355343;
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable undeclared) {
            // Any failure during initialisation, checked exceptions included, is rethrown
            // unchanged and without wrapping, so it surfaces as a class-initialisation error.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns null, adding nothing, when depth exceeds its limit, when x or z lies too far from
     * the container origin, or when pickPiece produces nothing; y is never checked.
     */
    private static CellStepper tryPlace(PieceContainer container, List list, Random random, int x, int y, int z, Direction2 direction, int depth) {
        long seed = key ^ (0xca9ae182804d2d2fL ^ 0xca9ac97e06fcdddbL);
        try {
            // The depth check comes first, so a branch stops growing once it is deep enough,
            // wherever it stands.
            if (depth > (476330175 ^ 476330125)) {
                return null;
            }
        } catch (GameException ex) {
            throw asGenerationException(ex);
        }
        try {
            // Distance is tested on each horizontal axis on its own (a square, not a circle),
            // measured from container.getOrigin().
            if (Math.abs(x - container.getOrigin().getX()) > (732771781 ^ 732771765) || Math.abs(z - container.getOrigin().getZ()) > (592949673 ^ 592949721)) {
                return null;
            }
        } catch (GameException ex) {
            throw asGenerationException(ex);
        }
        if (assertionsOff) {
            throw null;
        } else {
            // The child is built one level deeper, so each nested call moves depth toward the
            // cutoff checked above.
            CellStepper piece = pickPiece(container, list, random, x, y, z, direction, depth + (575218015 ^ 575218014));
            try {
                if (piece == null) {
                    return piece;
                }
                // A new piece goes into both the caller's list and container.pieces; callers that
                // walk either collection rely on both being updated together.
                list.add(piece);
                container.pieces.add(piece);
            } catch (GameException ex) {
                throw asGenerationException(ex);
            }
            if (assertionsOff) {
                throw null;
            }
            return piece;
        }
    }

    /**
     * Rebuilds chars from bytes using the lead byte's range to tell one-, two- and three-byte
     * sequences apart. The output can never be longer than the input, so chars is sized to
     * bytes.length and trimmed to out at the end.
     */
    private static String bytesToString(byte[] bytes) {
        int out = 1219193714 ^ 1219193714;
        int length;
        char[] chars = new char[length = bytes.length];
        int pos = -567966229 ^ -567966229;
        while (pos < length) {
            int value;
            // Masking with an int first turns the signed byte into an unsigned value before the
            // range tests.
            if ((value = (-557687331 ^ -557687518) & bytes[pos]) < (-496201232 ^ -496201424)) {
                chars[out++] = (char)value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (-1631887851 ^ -1631887627)) {
                char lead = (char)((char)(value & (1582332190 ^ 1582332161)) << (277106213 ^ 277106211));
                pos++;
                char full = (char)(lead | (char)(bytes[pos] & (750432494 ^ 750432465)));
                chars[out++] = full;
                if (assertionsOff) {
                    throw null;
                }
            } else if (pos < length - (1957180380 ^ 1957180382)) {
                char lead = (char)((char)(value & (-1137115442 ^ -1137115455)) << (-1236808831 ^ -1236808819));
                pos++;
                char partial = (char)(lead | (char)(bytes[pos] & (-1565311209 ^ -1565311192)) << (-1261946513 ^ -1261946519));
                pos++;
                char full = (char)(partial | (char)(bytes[pos] & (-2009686884 ^ -2009686877)));
                chars[out++] = full;
            }
            pos++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first out chars are used, because multi-byte sequences leave unused slots at
        // the end of the array.
        return new String(chars, -587719584 ^ -587719584, out);
    }

    /**
     * Sets the type that the next pickPiece call tries first; one call uses it up.
     */
    static void setForcedType(Class type) {
        forcedType = type;
    }

    /**
     * Returns a piece or null, in this order: refresh weights, try the forced type, make a bounded
     * number of weighted attempts, then fall back to an EncodedStringOperator.
     */
    private static CellStepper pickPiece(PieceContainer container, List list, Random random, int x, int y, int z, Direction2 direction, int depth) {
        long seed = key ^ (0x5e4f70c3a4bfb6c6L ^ 0x5e4f4b734913a5dbL);
        try {
            // Returns null right away when no candidate still has room under its count; this also
            // keeps nextInt from being called with a zero bound when the list is empty.
            if (!refreshWeights()) {
                return null;
            }
        } catch (GameException ex) {
            throw asGenerationException(ex);
        }
        // A forced piece skips the depth test, the repeat check and the limit bookkeeping that
        // weighted picks go through.
        if (forcedType != null) {
            CellStepper forced = createPiece(forcedType, list, random, x, y, z, direction, depth);
            try {
                // Cleared before the null check, so even a failed forced type is not tried again
                // on a later call.
                forcedType = null;
                if (forced != null) {
                    return forced;
                }
            } catch (GameException ex) {
                throw asGenerationException(ex);
            }
        }
        if (assertionsOff) {
            throw null;
        }
        // Each attempt is a fresh roll; a break in the inner loop starts the next attempt, and
        // once all attempts are spent control goes to the fallback.
        for (int attempt = -234008608 ^ -234008608; attempt < (807829262 ^ 807829259); attempt++) {
            // roll lies in [0, totalWeight). With weights 40, 5 and 20 (total 65) and a roll of
            // 43: 43-40 = 3 is still not negative, so the loop goes on; 3-5 = -2 selects the
            // second slot.
            int roll = random.nextInt(totalWeight);
            Iterator iterator = candidates.iterator();
            if (assertionsOff) {
                throw null;
            }
            while (iterator.hasNext()) {
                ClassSlot candidate = (ClassSlot) iterator.next();
                // Once roll is negative it stays negative, so if a chosen slot's createPiece
                // returns null the loop moves on to the next candidate in the list (in the example
                // above, -2-20 = -22 tries the third).
                roll -= candidate.slot;
                try {
                    if (roll >= 0) {
                        continue;
                    }
                    // A chosen slot that refuses this depth ends the attempt; the loop does not
                    // fall through to later candidates.
                    if (!candidate.testBit(depth)) {
                        break;
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    // never the same type twice in a row
                    if (candidate == container.config) {
                        if (assertionsOff) {
                            throw null;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                } catch (GameException ex) {
                    throw asGenerationException(ex);
                }
                // Reached only for the chosen slot, once it has passed the depth test and differs
                // from container.config.
                CellStepper piece = createPiece(candidate.type, list, random, x, y, z, direction, depth);
                if (piece != null) {
                    try {
                        // limit counts successful placements; refreshWeights compares it with
                        // count to decide whether any slot still has room.
                        candidate.limit += 2005638842 ^ 2005638843;
                        container.config = candidate;
                        // Recording container.config before this test means the repeat check
                        // applies to the next pick whichever path returns here.
                        if (candidate.isOdd()) {
                            return piece;
                        }
                        // Slots that are not isOdd leave the candidate list after one success, so
                        // later rolls are spread over the rest until initCandidates refills the
                        // list.
                        candidates.remove(candidate);
                    } catch (GameException ex) {
                        throw asGenerationException(ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
        }

        // The fallback is used when all weighted attempts fail; its bounds come from
        // EncodedStringOperator.generate.
        BoundingBox bounds = EncodedStringOperator.generate(list, random, x, y, z, direction);
        try {
            // A null box or one whose minY is at or below the threshold yields no piece at all.
            if (bounds == null || bounds.minY <= (134302203 ^ 134302202)) {
                return null;
            }
        } catch (GameException ex) {
            throw asGenerationException(ex);
        }
        if (assertionsOff) {
            throw null;
        } else {
            return new EncodedStringOperator(depth, random, bounds, direction);
        }
    }

    /**
     * Dispatches on type to that class's static create, which may itself return null. While
     * Flags.isEnabled() is true each of the eleven slot classes has a branch; when it is false
     * every other type gets null.
     */
    private static CellStepper createPiece(Class type, List list, Random random, int x, int y, int z, Direction2 direction, int depth) {
        long seed = key ^ (0x5fb5ec38569d71eL ^ 0x5fb39b0c583dc49L);
        // The flag is read once per call, so a switch made by another thread during the call does
        // not affect this result.
        boolean enabled = Flags.isEnabled();
        CellStepper piece = null;
        boolean flag = enabled;
        try {
            if (flag && type == StraightPiece.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = StraightPiece.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == LeafGenerator.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = LeafGenerator.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == BranchGenerator.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = BranchGenerator.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == StructurePiece.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = StructurePiece.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == BlockGenerator.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = BlockGenerator.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == StairsPiece.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = StairsPiece.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == EncodedFeature.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = EncodedFeature.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == ForestPiece.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = ForestPiece.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == TowerPiece.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = TowerPiece.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            if (flag && type == PlacementGenerator.class) {
                if (assertionsOff) {
                    throw null;
                } else {
                    piece = PlacementGenerator.create(list, random, x, y, z, direction, depth);
                    if (assertionsOff) {
                        throw null;
                    }
                    return piece;
                }
            }
            // with the flag off, only CorridorPiece reaches this last check and maps to LevelGenerator
            if (flag ? type == LevelGenerator.class : type == CorridorPiece.class) {
                // LevelGenerator.create serves both the enabled LevelGenerator type and the
                // disabled CorridorPiece type.
                piece = LevelGenerator.create(list, random, x, y, z, direction, depth);
            }
        } catch (GameException ex) {
            throw asGenerationException(ex);
        }
        // null here means either no branch matched or the matching create returned null.
        return piece;
    }

    /**
     * Returns null when no override is pending, including right after pickPiece has used one up.
     */
    static Class getForcedType() {
        return forcedType;
    }

    /**
     * Returns the string at the position derived from index and keySeed, decoding it on first use
     * and caching the result in decodedStrings; every later call for that position returns the
     * cached string.
     */
    private static String decryptString(int index, long keySeed) {
        try {
            // index is mixed with the low bits of keySeed and a constant, so the same index with a
            // different keySeed points to a different position.
            int position = index ^ (int) (keySeed & (0xd42a7190343591c5L ^ 0xd42a71903435ee3aL)) ^ (82012174 ^ 81987036);
            // Decoding runs only on a cache miss; the key derivation below happens at most once
            // per position unless two threads miss at the same time.
            if (decodedStrings[position] == null) {
                Object[] cache;
                cached: {
                    try {
                        // Cipher objects are stateful, so each thread gets its own set, created on
                        // its first miss and kept in threadCache under its id.
                        long threadId = Thread.currentThread().getId();
                        cache = (Object[]) threadCache.get(threadId);
                        if (cache != null) {
                            break cached;
                        }
                        // The cache array holds the Cipher, the key factory and the IV, in that
                        // order, and the accesses below use the same slots.
                        cache = new Object[(-1604501940 ^ -1604501937)];
                        cache[-1454955960 ^ -1454955960] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[-1278771684 ^ -1278771683] = SecretKeyFactory.getInstance("DES");
                        cache[1631798579 ^ 1631798577] = new IvParameterSpec(new byte[(-1888193849 ^ -1888193841)]);
                        threadCache.put(threadId, cache);
                    } catch (Exception exception) {
                        throw new RuntimeException("flashy/Ew", exception);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Same byte slicing as in the static block, applied to the caller's keySeed, so
                // each call site can carry its own key.
                byte[] keyBytes = new byte[(-1303020575 ^ -1303020567)];
                keyBytes[606532480 ^ 606532480] = (byte)(keySeed >>> (-1422543468 ^ -1422543444));
                int keyIndex = 237037465 ^ 237037464;
                while (keyIndex < (-454236769 ^ -454236777)) {
                    keyBytes[keyIndex] = (byte)(keySeed << keyIndex * (1590468662 ^ 1590468670) >>> (1680410258 ^ 1680410282));
                    keyIndex++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // Re-initialising the cipher on each miss resets its state, so a decode is not
                // affected by an earlier one on the same thread.
                SecretKey secretKey = ((SecretKeyFactory) cache[1527424217 ^ 1527424216]).generateSecret(spec);
                ((Cipher) cache[-1547266712 ^ -1547266712]).init(-1446893349 ^ -1446893351, secretKey, (IvParameterSpec) cache[-1960761157 ^ -1960761159]);
                byte[] encrypted = encodedStrings[position].getBytes("ISO-8859-1");
                // The result is stored before returning, so the same position is not decoded a
                // second time.
                decodedStrings[position] = bytesToString(((Cipher) cache[-972442451 ^ -972442451]).doFinal(encrypted));
            }
            return decodedStrings[position];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns its argument unchanged; the callers' catch blocks therefore rethrow the same
     * GameException.
     */
    private static GameException asGenerationException(GameException gameexception) {
        return gameexception;
    }

    /**
     * Runs on the first call through a linked call site: args holds that call's int index and long
     * keySeed, which are passed to decryptString.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString(((Integer) args[250769709 ^ 250769709]).intValue(), ((Long) args[-1806218066 ^ -1806218065]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(-1210109887 ^ -1210109885)];
        dropped[-1524040144 ^ -1524040144] = int.class;
        dropped[-1191510957 ^ -1191510958] = long.class;
        // Swaps the site's target for a constant handle that drops the (int, long) parameters, so
        // later calls return the cached string without decoding again; this first call returns
        // value directly.
        site.setTarget(MethodHandles.dropArguments(handle, 1893877378 ^ 1893877378, dropped));
        return value;
    }

    /**
     * Builds a MutableCallSite whose first target forwards every call into the handle from
     * bootstrapHandle0, with lookup, site and name already bound in front.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType methodtype) {
        MutableCallSite site = new MutableCallSite(methodtype);
        try {
            // asCollector packs the call's arguments (index and keySeed) into the trailing
            // Object[] expected by the handle from bootstrapHandle0.
            MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, methodtype.parameterCount());
            Object[] args = new Object[(-258548838 ^ -258548839)];
            args[1777808656 ^ 1777808656] = lookup;
            args[-98452288 ^ -98452287] = site;
            args[-1298659444 ^ -1298659442] = name;
            // Binds lookup, site and name as the first three arguments, so the handle passes the
            // MutableCallSite it can retarget.
            handle = MethodHandles.insertArguments(handle, -70563147 ^ -70563147, args);
            // Casts the handle back to the exact site type, so the invokeExact calls in the
            // callSite methods match it.
            handle = MethodHandles.explicitCastArguments(handle, methodtype);
            site.setTarget(handle);
        } catch (Exception exception) {
            throw new RuntimeException("flashy/Ew" + " : " + name + " : " + methodtype.toString(), exception);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Returns true if at least one candidate has a positive count and a limit still below it;
     * totalWeight sums every candidate's slot, including ones that are full.
     */
    private static boolean refreshWeights() {
        boolean available = (-1035490134 ^ -1035490134) != 0;
        totalWeight = -823633531 ^ -823633531;
        Iterator iterator = candidates.iterator();
        if (assertionsOff) {
            throw null;
        }
        while (true) {
            try {
                if (!iterator.hasNext()) {
                    return available;
                }
            } catch (GameException ex) {
                throw asGenerationException(ex);
            }
            ClassSlot candidate = (ClassSlot) iterator.next();
            try {
                // A count of zero or less never marks a slot as available, however low its limit.
                if (candidate.count > 0 && candidate.limit < candidate.count) {
                    if (assertionsOff) {
                        throw null;
                    }
                    available = (1842794967 ^ 1842794966) != 0;
                }
            } catch (GameException ex) {
                throw asGenerationException(ex);
            }
            // Full slots still add their weight here, so rolls can still land on them.
            totalWeight += candidate.slot;
        }
    }

    /**
     * Resets placement state: each slot's limit goes back to zero, candidates is rebuilt in
     * spawnTypes order, and any pending forced type is dropped.
     */
    public static void initCandidates() {
        candidates = Lists.newArrayList();
        ClassSlot[] slots = spawnTypes;
        int length = slots.length;
        if (assertionsOff) {
            throw null;
        }
        for (int index = -677933641 ^ -677933641; index < length; index++) {
            ClassSlot candidate = slots[index];
            // Limits live on the shared ClassSlot objects in spawnTypes, so this reset affects
            // every user of those slots.
            candidate.limit = 489579328 ^ 489579328;
            candidates.add(candidate);
        }

        forcedType = null;
    }

    /**
     * Returns the PieceSelector made in the static block; the same instance on every call.
     */
    static PieceSelector getFallback() {
        return fallback;
    }

    /**
     * Entry point for placing one child piece; it only forwards to tryPlace.
     */
    static CellStepper place(PieceContainer container, List list, Random random, int x, int y, int z, Direction2 direction, int depth) {
        return tryPlace(container, list, random, x, y, z, direction, depth);
    }

    /**
     * Registers thirteen classes with Registry, each under a string from its own call site; every
     * index and keySeed pair has to match the layout of encodedStrings.
     */
    public static void registerTypes() {
        long seed = key ^ (0x9b1836e7264f69e6L ^ 0x9b180f2168face9dL);
        // Each keySeed is a constant XORed with seed, which is itself derived from key.
        Registry.register(TowerPiece.class, callSite0(1006725055 ^ 1006702321, (0xf3c2598b06685471L ^ 0xea18dabc04e5eb5dL) ^ seed));
        Registry.register(EncodedStringOperator.class, callSite1(37603146 ^ 37613587, (0xcd05262be41e247dL ^ 0xbf0a2faf42034549L) ^ seed));
        Registry.register(ForestPiece.class, callSite2(-254489060 ^ -254477477, (0xe1ee409d9ab226f3L ^ 0xdc20dba2267945daL) ^ seed));
        Registry.register(BranchGenerator.class, callSite3(-1578194615 ^ -1578187271, (0xf4df3c3d0c654c21L ^ 0xc73c7949ad0c76f6L) ^ seed));
        Registry.register(PlacementGenerator.class, callSite4(2059167746 ^ 2059163190, (0xd1e9d8c4947588eL ^ 0x5651284c350f30daL) ^ seed));
        Registry.register(LevelGenerator.class, callSite5(-248270181 ^ -248253424, (0x8212fa44dd17ab07L ^ 0x9882f78030a73beaL) ^ seed));
        Registry.register(LeafGenerator.class, callSite6(-2060485310 ^ -2060487578, (0xe7d456d453fff2c8L ^ 0x807da1d6a7312d85L) ^ seed));
        Registry.register(StructurePiece.class, callSite7(-956604990 ^ -956606918, (0xb8ee06e541ead4b6L ^ 0x8b08272d74620922L) ^ seed));
        Registry.register(BlockGenerator.class, callSite8(1671392249 ^ 1671371107, (0x5aacff4f9ea7103aL ^ 0x64ca8ff0eaebb4c3L) ^ seed));
        Registry.register(EncodedFeature.class, callSite9(-2146608603 ^ -2146611251, (0x99c90697ff8ad358L ^ 0xdd75a8faddfc10d1L) ^ seed));
        Registry.register(PieceContainer.class, callSite10(1567707279 ^ 1567705166, (0xd42f94bae79cef0fL ^ 0xf0d1c6ec744a21abL) ^ seed));
        Registry.register(CorridorPiece.class, callSite11(1690381380 ^ 1690382256, (0xc82cf48b381119efL ^ 0xa15148259d5e4c7fL) ^ seed));
        Registry.register(StairsPiece.class, callSite12(-31021169 ^ -31030442, (0x15b02b76e26d7832L ^ 0x46614e7aa12b0a84L) ^ seed));
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, escape without being
     * declared; callers write throw rethrow(...) so the compiler knows the statement does not
     * complete.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves once, using cell 0, the static handle whose type matches bootstrapConstant's, then
     * reuses it.
     */
    private static MethodHandle bootstrapHandle0() {
        CallLinkage cell = CallLinkage.cells.get(0);
        if (cell == null) {
            try {
                // The lookup is made from this class, so private static methods can be found.
                Object target = MethodHandles.lookup().findStatic(StructureGenerator2.class, "", bootstrapType0());
                cell = CallLinkage.keep(0, target, null);
            } catch (ReflectiveOperationException fault) {
                // Reflective failures are turned into LinkageErrors and stored, so every later get
                // rethrows the same error rather than retrying the lookup.
                cell = CallLinkage.keep(0, null, CallLinkage.failure(fault));
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(0, null, fault);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object: the shape bootstrapCallSite
     * expects after asCollector.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] types = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Links its call site once, using cell 1, then calls it with invokeExact; the first call
     * decodes the string and later calls get the constant.
     */
    private static String callSite0(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(1);
        if (cell == null) {
            try {
                // Linking calls the handle from bootstrapHandle1 with this lookup, an empty name
                // and callType(), and CallLinkage.site checks that the result's target type
                // matches.
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(1, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(1, null, fault);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long)String, which the
            // cast and the argument types here provide.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Resolves and caches in cell 2 the static handle of type bootstrapType1, whose signature
     * matches bootstrapCallSite; every callSite method shares it.
     */
    private static MethodHandle bootstrapHandle1() {
        CallLinkage cell = CallLinkage.cells.get(2);
        if (cell == null) {
            try {
                Object target = MethodHandles.lookup().findStatic(StructureGenerator2.class, "", bootstrapType1());
                cell = CallLinkage.keep(2, target, null);
            } catch (ReflectiveOperationException fault) {
                cell = CallLinkage.keep(2, null, CallLinkage.failure(fault));
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(2, null, fault);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * The (Lookup, String, MethodType) returning CallSite shape that CallLinkage.site invokes with
     * three link arguments.
     */
    private static MethodType bootstrapType1() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * The (int, long)String type every linked site must have; CallLinkage.site checks it and
     * invokeExact relies on it.
     */
    private static MethodType callType() {
        Class<?>[] types = {int.class, long.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Same as callSite0, but the link is held in cell 3.
     */
    private static String callSite1(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(3);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(3, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(3, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 4.
     */
    private static String callSite2(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(4);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(4, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(4, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 5.
     */
    private static String callSite3(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(5);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(5, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(5, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 6.
     */
    private static String callSite4(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(6);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(6, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(6, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 7.
     */
    private static String callSite5(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(7);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(7, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(7, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 8.
     */
    private static String callSite6(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(8);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(8, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(8, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 9.
     */
    private static String callSite7(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(9);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(9, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(9, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 10.
     */
    private static String callSite8(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(10);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(10, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(10, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 11.
     */
    private static String callSite9(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(11);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(11, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(11, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 12.
     */
    private static String callSite10(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(12);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(12, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(12, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 13.
     */
    private static String callSite11(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(13);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(13, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(13, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as callSite0, but the link is held in cell 14, the last index of cells.
     */
    private static String callSite12(int index, long keySeed) {
        CallLinkage cell = CallLinkage.cells.get(14);
        if (cell == null) {
            try {
                Object target = CallLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callType());
                cell = CallLinkage.keep(14, target, null);
            } catch (LinkageError fault) {
                cell = CallLinkage.keep(14, null, fault);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Holds the result of a single link attempt: either a value or the LinkageError it failed
     * with, never replaced once stored.
     */
    private static final class CallLinkage {
        /**
         * Indices 0 through 14 are used: 0 and 2 for the two bootstrap handles, and 1 and 3 to 14
         * for the thirteen callSite methods.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so when threads race each one gets back the
         * first stored result and drops its own.
         */
        static CallLinkage keep(int cellIndex, Object nextValue, LinkageError nextError) {
            cells.compareAndSet(cellIndex, null, new CallLinkage(nextValue, nextError));
            return cells.get(cellIndex);
        }

        /**
         * A stored failure is thrown again on every call, so a link that failed once stays failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes linker with the given arguments and accepts only a CallSite whose target type
         * equals linkArguments[2], the requested MethodType.
         */
        static Object site(MethodHandle linker, Object... linkArguments) {
            try {
                Object result = linker.invokeWithArguments(linkArguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Guards the invokeExact calls: a site with any other target type is rejected here
                // rather than failing later at the call.
                if (!((CallSite) result).getTarget().type().equals(linkArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a linker taking at least two parameters with a Lookup first, invokes it, and
         * passes the result through an identity handle for the class in linkArguments[2], which
         * checks its type.
         */
        static Object constant(MethodHandle linker, Object... linkArguments) {
            try {
                if (linker.type().parameterCount() < 2 || linker.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) linkArguments[2]).invoke(linker.invokeWithArguments(linkArguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly if it is already a LinkageError; otherwise picks a matching
         * error type (IncompatibleClassChangeError when nothing more specific fits).
         */
        static LinkageError failure(ReflectiveOperationException fault) {
            if (fault.getCause() instanceof LinkageError) {
                return (LinkageError) fault.getCause();
            }
            LinkageError cause = new IncompatibleClassChangeError(fault.getMessage());
            if (fault instanceof IllegalAccessException) {
                cause = new IllegalAccessError(fault.getMessage());
            }
            if (fault instanceof NoSuchMethodException) {
                cause = new NoSuchMethodError(fault.getMessage());
            }
            if (fault instanceof NoSuchFieldException) {
                cause = new NoSuchFieldError(fault.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            cause.initCause(fault.getCause() == null ? fault : fault.getCause());
            return cause;
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow, letting invokeExact's Throwable leave
         * the callSite methods undeclared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
