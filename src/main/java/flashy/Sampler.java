/*
 * Matches a three-dimensional grid of predicates against a world. search walks positions in a box
 * from a center and, for each, pairs of directions; createProbe maps each grid cell to a world
 * position through sampleAt and tests that cell's predicate against the cached LazyBinding there.
 * When every cell passes, it returns a Probe for the placement. One loading cache per search call
 * shares lookups between all tried placements, and the static initializer prepares message, the
 * text of sampleAt's exception.
 */
package flashy;

import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Sampler {
    /**
     * Base key from KeyDeriver with this class; method keys XOR it with constants.
     */
    private static final long seed = KeyDeriver.combine(0x499f03e5490c8a5aL ^ 0x1228b7ab97c5a439L,
            0xd544ca5d8e89d9dfL ^ 0xf0c6cadc13d5a784L, MethodHandles.lookup().lookupClass())
            .derive(0xf58c79b8f3169ffdL ^ 0xf58c394f3b341995L);
    /**
     * Set once in the static initializer and used as the message of sampleAt's exception.
     */
    private static final String message;
    private static boolean assertionsOff;
    /**
     * Indexed [height][width][depth]; the constructor reads sizes from the first row and its first
     * column only, so every row and column must be at least that long for createProbe to stay in
     * range.
     */
    private final Predicate[][][] predicates;
    private final int height;
    private final int width;
    private final int depth;

    static {
        try {
            long key = seed ^ (0xf04880ab5f86e6f2L ^ 0xf048ba02aec45dc0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1026726232 ^ -1026726230);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes are cut from key by the same shift scheme as in Probe's initializer.
            byte[] keyBytes = new byte[(int) ((long) -1078267306 ^ -1078267298)];
            keyBytes[(int) ((long) 2095186855 ^ 2095186855)] = (byte) (int) (key >>> (int) ((long) -972498303 ^ -972498247));
            int index = (int) ((long) -42374546 ^ -42374545);
            while (index < (int) ((long) -1187677712 ^ -1187677704)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 395144180 ^ 395144188)
                        >>> (int) ((long) -1754117056 ^ -1754117000));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1982392319 ^ -1982392311)]));
            int marker = (int) ((long) 1859542527 ^ -1859542528);
            if (assertionsOff) {
                throw null;
            }
            // Runs the cipher over the embedded text's bytes and decodes the output with toText;
            // intern shares the result with equal strings.
            String text = toText(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) {
                throw null;
            }
            message = text;
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Failures pass out unchanged through rethrow, so the class cannot initialize.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a new cache on each call, with no size limit set, whose misses are built by a
     * SampleLoader over world and flag.
     */
    public static LoadingCache buildCache(World world, boolean flag) {
        return CacheBuilder.newBuilder().build(new SampleLoader(world, flag));
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Walks the box around the given position and returns the first orientation whose pattern matches.
     */
    public Probe search(World world, Vector32 center) {
        long key = seed ^ (0xb4db2182cf755e76L ^ 0xb4db472511ac2b7cL);
        // When Flags.isActive() is true, skipChecks turns off the bound tests of all three loops
        // and the direction-pair test, so the first position and pair go to createProbe and its
        // result, null included, is returned at once.
        boolean active = Flags.isActive();
        LoadingCache cache = buildCache(world, (int) ((long) -940425106 ^ -940425106) != 0);
        boolean skipChecks = active;
        // The box runs from center to center offset on every axis by the largest pattern dimension
        // less a constant, so it has the same extent on all three axes even for an uneven pattern.
        int max = Math.max(Math.max(depth, width), height);
        Iterator iterator = Vector32.rangeBetween(center,
                center.offset(max - (int) ((long) -1804024603 ^ -1804024604), max - (int) ((long) 2138128600 ^ 2138128601),
                max - (int) ((long) 527887817 ^ 527887816))).iterator();
        // Each check flag makes the next pass test its loop bound before taking an element; it is
        // set again when an inner loop runs out, so the outer loop tests before advancing.
        int checkPositions;
        if (skipChecks) {
            checkPositions = 0;
        } else {
            checkPositions = 1;
        }
        while (true) {
            if (checkPositions != 0) {
                if (!iterator.hasNext()) {
                    return null;
                }
                checkPositions = 0;
                continue;
            }
            Vector32 pos = (Vector32) iterator.next();
            Direction2[] fromSides;
            int fromCount = (fromSides = Direction2.values()).length;
            int fromIndex = (int) ((long) -1216762244 ^ -1216762244);
            int checkFrom;
            if (skipChecks) {
                checkFrom = 0;
            } else {
                checkFrom = 1;
            }
            while (true) {
                if (checkFrom != 0) {
                    if (fromIndex >= fromCount) {
                        checkPositions = 1;
                        break;
                    }
                    checkFrom = 0;
                    continue;
                }
                Direction2 from = fromSides[fromIndex];
                Direction2[] toSides;
                int toCount = (toSides = Direction2.values()).length;
                int toIndex = (int) ((long) -455646740 ^ -455646740);
                int checkTo;
                if (skipChecks) {
                    checkTo = 0;
                } else {
                    checkTo = 1;
                }
                while (true) {
                    if (checkTo != 0) {
                        if (toIndex >= toCount) {
                            fromIndex++;
                            checkFrom = 1;
                            break;
                        }
                        checkTo = 0;
                        continue;
                    }
                    Direction2 to = toSides[toIndex];
                    Direction2 left = to;
                    Direction2 right = from;
                    next: {
                        // Pairs where to equals from, or to equals from.opposite(), are skipped
                        // because sampleAt rejects them with IllegalArgumentException.
                        if (!skipChecks) {
                            try {
                                if (left == right) {
                                    break next;
                                }
                                left = to;
                                right = from.opposite();
                            } catch (IllegalArgumentException e) {
                                throw passThrough(e);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                        if (left != right) {
                            // The first pair with a non-null createProbe result ends the search; a
                            // null result moves on to the next to direction.
                            Probe found = createProbe(pos, from, to, cache);
                            Probe result;
                            try {
                                result = found;
                                if (skipChecks) {
                                    return result;
                                }
                                if (result == null) {
                                    break next;
                                }
                            } catch (IllegalArgumentException e) {
                                throw passThrough(e);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                            result = found;
                            return result;
                        }
                    }
                    // Moves to the next to direction and re-arms its bound test.
                    toIndex++;
                    checkTo = 1;
                }
            }
        }
    }

    /**
     * Walks depth outermost, then width, then height; the first failing cell returns null. After
     * every cell passes, a Probe is built with sizes in depth, width, height order. With depth or
     * width 0 no cell is tested and a Probe is returned straight away.
     */
    private Probe createProbe(Vector32 pos, Direction2 from, Direction2 to, LoadingCache cache) {
        int depthIndex = (int) ((long) -1758998491 ^ -1758998491);
        if (assertionsOff) {
            throw null;
        }
        while (true) {
            try {
                if (depthIndex >= depth) {
                    return new Probe(pos, from, to, cache, depth, width, height);
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            int widthIndex = (int) ((long) 537394681 ^ 537394681);
            if (assertionsOff) {
                throw null;
            }
            while (true) {
                // The block falls through only when widthIndex is past the end, which advances
                // depth and ends the width loop; otherwise it jumps to the height loop.
                inRow: {
                    try {
                        if (widthIndex < width) {
                            break inRow;
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThrough(e);
                    }
                    depthIndex++;
                    if (assertionsOff) {
                        throw null;
                    }
                    break;
                }
                int heightIndex = (int) ((long) 1249277174 ^ 1249277174);
                if (assertionsOff) {
                    throw null;
                }
                while (true) {
                    // Past the last height the width index advances and the height loop ends.
                    inColumn: {
                        try {
                            if (heightIndex < height) {
                                break inColumn;
                            }
                        } catch (IllegalArgumentException e) {
                            throw passThrough(e);
                        }
                        widthIndex++;
                        if (assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    try {
                        // For a pattern 2 deep, 3 wide and 4 high, the cell at depth 1, width 2,
                        // height 3 reads predicates[3][2][1] and the binding at sampleAt(pos,
                        // from, to, 1, 2, 3).
                        if (!predicates[heightIndex][widthIndex][depthIndex].apply((LazyBinding) cache.getUnchecked(
                                sampleAt(pos, from, to, depthIndex, widthIndex, heightIndex)))) {
                            return null;
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThrough(e);
                    }
                    heightIndex++;
                }
            }
        }
    }

    /**
     * Returns the exception so callers can write throw passThrough(e); each catch using it
     * rethrows the same IllegalArgumentException.
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
        return e;
    }

    /**
     * Maps pattern coordinates onto the world for the given pair of sides; the sides must not be equal or opposite.
     */
    protected static Vector32 sampleAt(Vector32 origin, Direction2 from, Direction2 to, int depthOffset, int widthOffset,
            int heightOffset) {
        long key = seed ^ (0xf1bf21bebaefe632L ^ 0xf1bf63223a0785afL);
        invalid: {
            try {
                if (from == to || from == to.opposite()) {
                    break invalid;
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            if (assertionsOff) {
                throw null;
            }
            // heightOffset moves along from's unit offsets, widthOffset against to's, and
            // depthOffset along the third axis given by forward.cross(sideways).
            BlockPos forward = new BlockPos(from.getOffsetX(), from.getOffsetY(), from.getOffsetZ());
            BlockPos sideways = new BlockPos(to.getOffsetX(), to.getOffsetY(), to.getOffsetZ());
            BlockPos cross = forward.cross(sideways);
            // For example, if forward is (0,1,0), sideways is (1,0,0) and cross gives (0,0,-1),
            // depth 2, width 3 and height 1 move the origin by (-3, 1, -2).
            return origin.offset(
                    sideways.getX() * -widthOffset + cross.getX() * depthOffset + forward.getX() * heightOffset,
                    sideways.getY() * -widthOffset + cross.getY() * depthOffset + forward.getY() * heightOffset,
                    sideways.getZ() * -widthOffset + cross.getZ() * depthOffset + forward.getZ() * heightOffset);
        }
        // Reached only when the sides are equal or opposite.
        throw new IllegalArgumentException(message);
    }

    /**
     * height is the outer length, width the first row's length and depth that row's first column's
     * length; a zero outer or row length sets the inner sizes to zero instead of reading an
     * element that is not there.
     */
    public Sampler(Predicate[][][] predicates) {
        long key = seed ^ (0x450f822491ced95eL ^ 0x450fbaa0310f546bL);
        this.predicates = predicates;
        height = predicates.length;
        if (height > 0) {
            try {
                width = predicates[(int) ((long) -1053614519 ^ -1053614519)].length;
                if (width > 0) {
                    depth = predicates[(int) ((long) -180103164 ^ -180103164)][(int) ((long) -1359619894 ^ -1359619894)].length;
                    if (assertionsOff) {
                        throw null;
                    }
                    return;
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            depth = (int) ((long) 2070700011 ^ 2070700011);
            if (assertionsOff) {
                throw null;
            }
        } else {
            width = (int) ((long) -1049505518 ^ -1049505518);
            depth = (int) ((long) -1063810325 ^ -1063810325);
        }
    }

    /**
     * Same decoding as Probe.toText: one, two or three bytes per char by the lead byte's range,
     * with only the first count chars kept.
     */
    private static String toText(byte[] bytes) {
        int count = (int) ((long) -627711495 ^ -627711495);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 557292088 ^ 557292088);
        while (index < length) {
            int value;
            if ((value = (int) ((long) 1845210412 ^ 1845210579) & bytes[index]) < (int) ((long) -846127004 ^ -846126940)) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) -676961232 ^ -676961072)) {
                char high = (char) ((char) (value & (int) ((long) 533428787 ^ 533428780))
                        << (int) ((long) -2124636398 ^ -2124636396));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1491514252 ^ -1491514293)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -1559437079 ^ -1559437077)) {
                char high = (char) ((char) (value & (int) ((long) 1886784209 ^ 1886784222))
                        << (int) ((long) 1486757995 ^ 1486757991));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 2136724655 ^ 2136724624))
                        << (int) ((long) 1377850471 ^ 1377850465));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 117987427 ^ 117987420)));
                chars[count++] = combined;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 1523112215 ^ 1523112215), count);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Throws its argument through an unchecked generic cast, so checked exceptions leave the
     * static initializer without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
