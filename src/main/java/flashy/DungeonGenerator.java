/*
 * Chooses and places the pieces of a generated structure. createPieceTypes builds the weighted
 * table of piece types with random per-type limits; choosePiece rolls against the sum from
 * totalWeight and hands the chosen type to buildPiece; tryPlaceNested and tryPlaceRoom wrap
 * placement with depth, distance and terrain checks before adding the piece to the shared list.
 * StructureStart carries the shared state: its pieces table and tracker, the children and leaves
 * lists, and extraDepth. Text constants, such as the names used by registerEntities, are stored
 * encrypted, decrypted through per-site cached call sites and kept after first use.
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

public class DungeonGenerator
{
    /**
     * Computed once at class load by KeyDerivation, with this class passed in. Each method-level
     * key below is sessionKey XORed with a per-method constant, and the static initializer derives
     * its DES key from it in the same way.
     */
    private static final long sessionKey = KeyDerivation.create(0x475832c364192c84L ^ 0x311014167c8643f5L,
            0x509fbad429b56a7fL ^ 0x823d8c2b1c83897dL, MethodHandles.lookup().lookupClass())
            .derive(0x2ee26593644e1a75L ^ 0x2ee26aa3083c8f1dL);
    /**
     * Decrypted strings, indexed like encodedStrings; a null slot means decryptString has not yet
     * produced that entry. The static initializer sizes it to 13, the same count as the
     * registrations in registerEntities.
     */
    private static final String[] stringCache;
    /**
     * Every "if (assertionsOff) throw null" guard in the class reads this flag; while it holds its
     * default false, those guards do nothing.
     */
    private static boolean assertionsOff;
    /**
     * Texts produced by the static initializer's decryption. Each entry is still DES ciphertext
     * under a per-call key, and decryptString decrypts it a second time.
     */
    private static final String[] encodedStrings;
    // Cipher objects per thread id
    private static final Map argCache = new HashMap<>((int) ((long) -1564352686 ^ -1564352673));

    static {
        try {
            // The outer-layer DES key is sessionKey XORed with a fixed value, so it changes
            // whenever sessionKey does.
            long key = sessionKey ^ (0xac833d9283659e28L ^ 0xac836adb18939d5cL);
            Cipher instance;
            // DES in CBC mode with PKCS5 padding; decryptString uses the same transformation for
            // the inner layer.
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Evaluates to 2, which is Cipher.DECRYPT_MODE.
            int mode = (int) ((long) 1441556314 ^ 1441556312);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // A DES key is 8 bytes; this statement and the loop below fill them from the 64-bit
            // key, most significant byte first.
            byte[] keyBytes = new byte[(int) ((long) 2065327676 ^ 2065327668)];
            // Byte 0 is key >>> 56, the top byte.
            keyBytes[(int) ((long) 888658324 ^ 888658324)] = (byte) (int) (key >>> (int) ((long) -1973185284 ^ -1973185340));
            int index = (int) ((long) 256545653 ^ 256545652);
            while (index < (int) ((long) 1537024648 ^ 1537024640)) {
                // Shifting left by 8 * index drops the bytes already used, and >>> 56 keeps the
                // next one; for index 1 this yields bits 55..48 of key.
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) 935404312 ^ 935404304)
                        >>> (int) ((long) 19386834 ^ 19386858));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The IV is 8 zero bytes, so the first block of each chunk is decrypted under a fixed
            // IV.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1700635472 ^ 1700635480)]));
            // 13 slots, filled in order; count is the next free one.
            String[] decoded = new String[(int) ((long) -437632247 ^ -437632252)];
            int count = (int) ((long) -1180923723 ^ -1180923723);
            String data = "";
            int length = ""
                    .length();
            // The first chunk is 16 chars long; after each chunk, the char that follows it gives
            // the length of the next chunk.
            int chunkLength = (int) ((long) 814179664 ^ 814179648);
            // Starts at -1 so the increment at the top of the loop lands on 0.
            int offset = (int) ((long) -1397240773 ^ 1397240772);
            decode: while (true) {
                offset++;
                // Chunks are ciphertext kept in chars; ISO-8859-1 maps each char 0..255 back to
                // exactly one byte.
                String chunk = data.substring(offset, offset + chunkLength);
                // Stage -1 selects the default branch, which handles the first data string; once
                // it is used up, stage 0 handles the second.
                int stage = (int) ((long) -1581614467 ^ 1581614466);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted on its own, turned into text by decodeBytes and
                    // interned.
                    String text = decodeBytes(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = text;
                            // Adding chunkLength moves past the chunk; if data remains, the char
                            // there is the next length, and the offset++ after the switch steps
                            // over that length char.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // Every chunk is read: publish the table and allocate the matching
                            // cache. encodedStrings must be set before any decryptString call.
                            encodedStrings = decoded;
                            stringCache = new String[(int) ((long) -153184710 ^ -153184713)];
                            if (assertionsOff) {
                                throw null;
                            }
                            break decode;
                        default:
                            decoded[count++] = text;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue decode;
                            }
                            // The first data string is used up; switch to the second, reset the
                            // chunk length to 16 and the offset to -1, and continue in stage 0.
                            data = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) -1219593310 ^ -1219593294);
                            offset = (int) ((long) -1231573613 ^ 1231573612);
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = (int) ((long) -1996023247 ^ -1996023247);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable t) {
            // Any failure, such as a bad key or bad padding, is rethrown without wrapping, so
            // class initialisation fails with ExceptionInInitializerError or with the Error
            // itself.
            throw rethrow$(t);
        }
    }
    
    /**
     * Registers 13 piece classes with Registry, each under a name returned by its own site$
     * method. The site resolves its string on first use and returns the cached constant after
     * that.
     */
    public static void registerEntities() {
        // key is XORed into each long argument below, so the long that reaches decryptString, and
        // with it the DES key and index, depends on sessionKey.
        long key = sessionKey ^ (0xf18ebca5c9e5c75fL ^ 0xf18eac918a6e2abeL);
        Registry.register(Passage.class, site$0((int) ((long) 23844779 ^ 23850591), 0x182c79b6a586f542L ^ 0x3a47df635c9f20fcL ^ key));
        Registry.register(Hall.class, site$1((int) ((long) -819535805 ^ -819538342), 0x8cbef434b9462e29L ^ 0x9a262c187fcdf47dL ^ key));
        Registry.register(Junction.class,
                site$2((int) ((long) -1653356371 ^ -1653349037), 0xcec4eddde1e662deL ^ 0xd2fee68e096c236eL ^ key));
        Registry.register(FillerPiece.class,
                site$3((int) ((long) -1425213016 ^ -1425221519), 0x5bb5bc98e6f6b88cL ^ 0xbff45292eed7513L ^ key));
        Registry.register(Chamber.class,
                site$4((int) ((long) -1776494908 ^ -1776515165), 0xe35b16477b4ce61bL ^ 0xf174253fcd1b5b35L ^ key));
        Registry.register(Corridor.class,
                site$5((int) ((long) -1858681093 ^ -1858697189), 0x54030bcce9b0a5ccL ^ 0x37b9a795a55a0760L ^ key));
        Registry.register(Crossing.class, site$6((int) ((long) 1162264687 ^ 1162276812), 0x823179f66bc126e9L ^ 0xe850e994ca556502L ^ key));
        Registry.register(Stairway.class,
                site$7((int) ((long) -1226384740 ^ -1226376975), 0x90e2d4e012447688L ^ 0x80b58d5975e4b8aeL ^ key));
        Registry.register(Vault.class, site$8((int) ((long) 844375173 ^ 844392282), 0x1eb9e8f4c175fddaL ^ 0x1a36eea5b9355241L ^ key));
        Registry.register(StructureStart.class,
                site$9((int) ((long) -1293855476 ^ -1293850721), 0x88bb9c2030d3f932L ^ 0x809c3a2ffcdf27e4L ^ key));
        Registry.register(RandomPlacer.class,
                site$10((int) ((long) -283374712 ^ -283359381), 0xcd0b9b3b9381f921L ^ 0xcbf4057865dcd985L ^ key));
        Registry.register(Gallery.class,
                site$11((int) ((long) -601641398 ^ -601629780), 0x6bdc96444c88d840L ^ 0x5ca39231ff8a41e6L ^ key));
        Registry.register(Annex.class, site$12((int) ((long) -49495630 ^ -49493158), 0xcfdac9b05cfc053bL ^ 0xc4b682e7bad8e39cL ^ key));
    }
    
    // Decodes UTF-8 style encoded bytes (one, two or three bytes per char)
    private static String decodeBytes(final byte[] bytes) {
        int count = (int) ((long) 594063773 ^ 594063773);
        int length;
        // Each char consumes at least one byte, so bytes.length is enough room; count tracks how
        // many chars are used.
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) -1028063061 ^ -1028063061);
        while (index < length) {
            int value;
            // value is the byte read as 0..255; below 0xC0 it becomes the char itself.
            if ((value = (int) ((long) -1022464641 ^ -1022464640) & bytes[index]) < (int) ((long) -1791574941 ^ -1791574877)) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) -1259560741 ^ -1259560901)) {
                // Keeps the lead byte's low 5 bits and moves them up 6; with the next byte's low 6
                // bits added, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & (int) ((long) -1713931744 ^ -1713931713))
                        << (int) ((long) -813546309 ^ -813546307));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) 156456115 ^ 156456076)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -1203297044 ^ -1203297042)) {
                // The lead byte's low 4 bits go to bits 12..15, the next byte's low 6 bits to
                // 6..11, and the last byte's low 6 bits to 0..5.
                char high = (char) ((char) (value & (int) ((long) -727932364 ^ -727932357))
                        << (int) ((long) 1368906864 ^ 1368906876));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) -1825393830 ^ -1825393819))
                        << (int) ((long) -1680741589 ^ -1680741587));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -1495276989 ^ -1495276932)));
                chars[count++] = combined;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte forms leave the tail of the array
        // unfilled.
        return new String(chars, (int) ((long) 962513637 ^ 962513637), count);
    }
    
    /**
     * Places a RandomPlacer piece as a leaf of start; tryPlaceRoom reaches it. Gives null when
     * depth exceeds 3 + start.extraDepth, when x or z is more than 112 from the bounds' minimum
     * corner, when RandomPlacer.generate returns no box or one with minY at or below 10, or when
     * the terrain check fails. On success the piece goes into both list and start.leaves.
     */
    private static ShapeFeature tryPlaceLeaf(final StructureStart start, final List list, final Random random, final int x, final int y, final int z, final Direction2 direction, final int depth) {
        long key = sessionKey ^ (0x68986c2d553238e8L ^ 0x68987f8d0632528aL);
        try {
            // The cap grows with extraDepth; extraDepth 2 allows depths up to 5.
            if (depth > (int) ((long) -531750061 ^ -531750064) + start.extraDepth) {
                return null;
            }
        } catch (FlashyException e) {
            throw wrapException(e);
        }
        try {
            // Keeps leaves within 112 blocks, in x and in z separately, of the structure bounds'
            // minimum corner.
            if (Math.abs(x - start.getBounds().minX) > (int) ((long) 35762979 ^ 35763027)
                    || Math.abs(z - start.getBounds().minZ) > (int) ((long) -753550803 ^ -753550755)) {
                return null;
            }
        } catch (FlashyException e) {
            throw wrapException(e);
        }
        if (assertionsOff) {
            throw null;
        }
        BoundingBox box = RandomPlacer.generate(start, list, random, x, y, z, direction);
        try {
            // A null box means RandomPlacer.generate found no spot; a box whose minY is 10 or less
            // is refused too.
            if (box == null || box.minY <= (int) ((long) 66410802 ^ 66410808)) {
                return null;
            }
        } catch (FlashyException e) {
            throw wrapException(e);
        }
        if (assertionsOff) {
            throw null;
        }
        ShapeFeature piece = new RandomPlacer(start, depth, random, box, direction);
        // Center and larger side feed the terrain check: for minX 100, maxX 120, minZ 50, maxZ 60,
        // the center is (110, 55), the larger side is 20 and the radius passed is 20 / 2 + 4 = 14.
        int centerX = (piece.bounds.minX + piece.bounds.maxX) / (int) ((long) 2118579943 ^ 2118579941);
        int centerZ = (piece.bounds.minZ + piece.bounds.maxZ) / (int) ((long) -574945293 ^ -574945295);
        int sizeX = piece.bounds.maxX - piece.bounds.minX;
        int sizeZ = piece.bounds.maxZ - piece.bounds.minZ;
        int larger;
        try {
            if (sizeX > sizeZ) {
                larger = sizeX;
                if (assertionsOff) {
                    throw null;
                }
            } else {
                larger = sizeZ;
            }
        } catch (FlashyException e) {
            throw wrapException(e);
        }
        int size = larger;
        try {
            // The piece is kept only if allBlocksIn returns true for that center and radius with
            // BoardGenerator.allowedBiomes; otherwise nothing is added.
            if (start.getTerrain()
                    .allBlocksIn(centerX, centerZ, size / (int) ((long) -236445808 ^ -236445806) + (int) ((long) 1171736698 ^ 1171736702),
                    BoardGenerator.allowedBiomes)) {
                // list is the shared piece list passed down by callers; leaves keeps the start's
                // own record of leaf pieces.
                list.add(piece);
                start.leaves.add(piece);
                return piece;
            }
            return null;
        } catch (FlashyException e) {
            throw wrapException(e);
        }
    }
    
    /**
     * Dispatches on weight.clazz to the static factory of one of nine piece classes and passes
     * every placement argument through unchanged; Crossing uses createPiece, the others use
     * create. Gives null when the factory does, or when clazz is none of the nine.
     */
    private static GeneratedPiece2 buildPiece(final StructureStart structureStart, final PieceWeight weight, final List list, final Random random, final int x, final int y, final int z, final Direction2 direction, final int depth) {
        long key = sessionKey ^ (0x1766ade371ec6992L ^ 0x1766e0b2a173e245L);
        // Classes are compared by identity, so only these exact classes match; a subclass falls
        // through to null.
        Class pieceClass = weight.clazz;
        GeneratedPiece2 piece = null;
        if (pieceClass == Corridor.class) {
            piece = Corridor.create(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Stairway.class) {
            piece = Stairway.create(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Passage.class) {
            piece = Passage.create(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Crossing.class) {
            piece = Crossing.createPiece(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Chamber.class) {
            piece = Chamber.create(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Hall.class) {
            piece = Hall.create(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Junction.class) {
            piece = Junction.create(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Vault.class) {
            piece = Vault.create(structureStart, list, random, x, y, z, direction, depth);
            if (assertionsOff) {
                throw null;
            }
        } else if (pieceClass == Gallery.class) {
            piece = Gallery.create(structureStart, list, random, x, y, z, direction, depth);
        }
        return piece;
    }
    
    // Sum of all weights, or -1 when no piece type is below its limit
    private static int totalWeight(final List list) {
        // hasRoom becomes 1 once any entry is below its limit.
        int hasRoom = (int) ((long) 1513453785 ^ 1513453785);
        int total = (int) ((long) -945157419 ^ -945157419);
        Iterator iterator = list.iterator();
        if (assertionsOff) {
            throw null;
        }
        while (true) {
            next: {
                int result;
                FlashyException failure;
                try {
                    if (iterator.hasNext()) {
                        break next;
                    }
                    // Reached when iteration ends; with no entry below its limit the result is -1,
                    // which choosePiece's totalWeight <= 0 check turns into null.
                    if (hasRoom == 0) {
                        result = (int) ((long) -1877037414 ^ 1877037413);
                        return result;
                    }
                } catch (FlashyException e) {
                    try {
                        throw wrapException(e);
                    } catch (FlashyException wrapped) {
                        failure = wrapped;
                        throw wrapException(failure);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    // Otherwise the result is the sum of every slot, counting entries already at
                    // their limit too.
                    result = total;
                    if (assertionsOff) {
                        throw null;
                    }
                    return result;
                } catch (FlashyException e) {
                    failure = e;
                }
                throw wrapException(failure);
            }
            PieceWeight weight = (PieceWeight) iterator.next();
            check: {
                try {
                    // An entry has room when flags is positive and cursor is below it; flags 3
                    // with cursor 2 has room, flags 1 with cursor 1 does not.
                    if (weight.flags <= 0 || weight.cursor >= weight.flags) {
                        break check;
                    }
                } catch (FlashyException e) {
                    throw wrapException(e);
                }
                if (assertionsOff) {
                    throw null;
                }
                hasRoom = (int) ((long) -283274515 ^ -283274516);
            }
            // Every entry adds its slot whether or not it has room; slots 4 and 10 give 14 as long
            // as one of the two has room.
            total += weight.slot;
        }
    }
    
    /**
     * Places a child piece picked by choosePiece one level deeper; tryPlaceNested reaches it.
     * Gives null when depth is over 50, when x or z is more than 112 from the structure bounds'
     * minimum corner, when choosePiece yields nothing, or when the terrain check (radius larger
     * side / 2 + 4) fails. A kept piece is appended to list and to structureStart.children.
     */
    private static ShapeFeature tryPlaceDeep(final StructureStart structureStart, final List list, final Random random, final int x, final int y, final int z, final Direction2 direction, final int depth) {
        long key = sessionKey ^ (0x700a78c6e6bb4882L ^ 0x700a60dffc2f0ef4L);
        try {
            // Unlike tryPlaceLeaf, this cap is fixed at 50 and ignores extraDepth.
            if (depth > (int) ((long) -1018545890 ^ -1018545876)) {
                return null;
            }
        } catch (FlashyException e) {
            throw wrapException(e);
        }
        try {
            if (Math.abs(x - structureStart.getBounds().minX) > (int) ((long) -91865772 ^ -91865820)
                    || Math.abs(z - structureStart.getBounds().minZ) > (int) ((long) 70805148 ^ 70805228)) {
                return null;
            }
        } catch (FlashyException e) {
            throw wrapException(e);
        }
        if (assertionsOff) {
            throw null;
        }
        // The piece is chosen at depth + 1, one level below the caller.
        ShapeFeature choosePiece = choosePiece(structureStart, list, random, x, y, z, direction, depth + (int) ((long) 1901850599 ^ 1901850598));
        if (choosePiece != null) {
            // Same center and radius computation as in tryPlaceLeaf.
            int centerX = (choosePiece.bounds.minX + choosePiece.bounds.maxX) / (int) ((long) 1072567604 ^ 1072567606);
            int centerZ = (choosePiece.bounds.minZ + choosePiece.bounds.maxZ) / (int) ((long) 1750922944 ^ 1750922946);
            int sizeX = choosePiece.bounds.maxX - choosePiece.bounds.minX;
            int sizeZ = choosePiece.bounds.maxZ - choosePiece.bounds.minZ;
            int larger;
            try {
                if (sizeX > sizeZ) {
                    larger = sizeX;
                    if (assertionsOff) {
                        throw null;
                    }
                } else {
                    larger = sizeZ;
                }
            } catch (FlashyException e) {
                throw wrapException(e);
            }
            int size = larger;
            try {
                // choosePiece has already raised the weight's cursor and set tracker by now; a
                // piece refused here is not added to list, but those counters keep their new
                // values.
                if (structureStart.getTerrain()
                        .allBlocksIn(centerX, centerZ,
                        size / (int) ((long) -868913320 ^ -868913318) + (int) ((long) 2054189216 ^ 2054189220), BoardGenerator.allowedBiomes)) {
                    list.add(choosePiece);
                    structureStart.children.add(choosePiece);
                    return choosePiece;
                }
            } catch (FlashyException e) {
                throw wrapException(e);
            }
        }
        return null;
    }
    
    /**
     * Bootstrap for the string call sites. It returns a MutableCallSite of the requested type,
     * whose first target collects the call's arguments into an Object[] and passes them, after
     * lookup, the call site itself and the name s, to handle$1's method, which has
     * resolveConstant's signature. That method can replace the target, so later calls skip this
     * path. Setup failures become a RuntimeException naming s and the type.
     */
    private static CallSite bootstrap$(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers the call's arguments into the trailing Object[] parameter.
            MethodHandle handle = handle$1().asCollector(Object[].class, methodType.parameterCount());
            // Three leading values bound at positions 0, 1 and 2: lookup, the call site and s.
            Object[] bound = new Object[(int) ((long) -717821295 ^ -717821294)];
            bound[(int) ((long) 1817252700 ^ 1817252700)] = lookup;
            bound[(int) ((long) 1024766773 ^ 1024766772)] = mutableCallSite;
            bound[(int) ((long) 918823587 ^ 918823585)] = s;
            // explicitCastArguments adapts the Object result and collected parameters to
            // methodType, here (int, long)String for every site$ method.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -139822321 ^ -139822321), bound), methodType));
        } catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("flashy/Ex").append(" : ").append(s).append(" : ")
                    .append(methodType.toString()).toString(), ex);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }
    
    /**
     * Picks a piece type by weighted roll and builds it. It makes up to 5 rolls; each roll is
     * nextInt(total) with slots subtracted in table order until it turns negative, so slots 4 and
     * 10 with roll 6 give 2 and then -8, picking the second type. If no roll yields a piece, it
     * falls back to a FillerPiece, or to null when FillerPiece.findBounds finds no bounds. A total
     * of zero or less gives null at once.
     */
    private static GeneratedPiece2 choosePiece(final StructureStart structureStart, final List list, final Random random, final int x, final int y, final int z, final Direction2 direction, final int depth) {
        long key = sessionKey ^ (0x84fe1d8f718a0bf6L ^ 0x84fe13658c9dc9a8L);
        // Weights come from structureStart.pieces, not from list.
        int totalWeight = totalWeight(structureStart.pieces);
        try {
            if (totalWeight <= 0) {
                return null;
            }
        } catch (FlashyException e) {
            throw wrapException(e);
        }
        int attempt = (int) ((long) 958319953 ^ 958319953);
        if (assertionsOff) {
            throw null;
        }
        // At most 5 attempts.
        while (attempt < (int) ((long) 1727354245 ^ 1727354240)) {
            attempt++;
            int roll = random.nextInt(totalWeight);
            Iterator iterator = structureStart.pieces.iterator();
            if (assertionsOff) {
                throw null;
            }
            while (iterator.hasNext()) {
                PieceWeight weight = (PieceWeight) iterator.next();
                roll -= weight.slot;
                FlashyException outer;
                FlashyException last;
                rethrow: {
                    FlashyException inner;
                    failed: {
                        try {
                            // Still non-negative: this entry was not hit, so move to the next one.
                            if (roll >= 0) {
                                continue;
                            }
                            // An entry whose isFlagged check fails at this depth ends the whole
                            // attempt rather than trying the next entry.
                            if (!weight.isFlagged(depth)) {
                                break;
                            }
                        } catch (FlashyException e) {
                            try {
                                throw wrapException(e);
                            } catch (FlashyException wrapped) {
                                inner = wrapped;
                                break failed;
                            }
                        }
                        build: {
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                // The type built last (tracker) cannot be picked again while more
                                // than one entry remains; with one entry or fewer, a repeat is
                                // allowed.
                                if (weight != structureStart.tracker) {
                                    break build;
                                }
                            } catch (FlashyException e) {
                                inner = e;
                                break failed;
                            }
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                if (structureStart.pieces.size() <= (int) ((long) -519056093 ^ -519056094)) {
                                    break build;
                                }
                            } catch (FlashyException e) {
                                outer = e;
                                break rethrow;
                            }
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                if (assertionsOff) {
                                    throw null;
                                }
                                // same type as the last one: end this attempt
                                break;
                            } catch (FlashyException e) {
                                last = e;
                                throw wrapException(last);
                            }
                        }
                        // On a null result the scan continues; roll stays negative, so the next
                        // entry in order is tried.
                        GeneratedPiece2 buildPiece = buildPiece(structureStart, weight, list, random, x, y, z, direction, depth);
                        if (buildPiece != null) {
                            try {
                                // Counts the built piece and records its type for the repeat
                                // check.
                                weight.cursor += (int) ((long) 2012113687 ^ 2012113686);
                                structureStart.tracker = weight;
                                // When isReady is false the entry is removed from pieces, so later
                                // rolls skip it; the piece is returned either way.
                                if (weight.isReady()) {
                                    return buildPiece;
                                }
                                structureStart.pieces.remove(weight);
                            } catch (FlashyException e) {
                                throw wrapException(e);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                            return buildPiece;
                        }
                        continue;
                    }
                    try {
                        throw wrapException(inner);
                    } catch (FlashyException e) {
                        outer = e;
                    }
                }
                try {
                    throw wrapException(outer);
                } catch (FlashyException e) {
                    last = e;
                }
                throw wrapException(last);
            }
        }
        // No roll produced a piece, so try a FillerPiece at this position instead.
        BoundingBox bounds = FillerPiece.findBounds(structureStart, list, random, x, y, z, direction);
        try {
            if (bounds != null) {
                return new FillerPiece(structureStart, depth, random, bounds, direction);
            }
            return null;
        } catch (FlashyException e) {
            throw wrapException(e);
        }
    }
    
    /**
     * Package entry point that forwards its arguments unchanged to tryPlaceDeep.
     */
    static ShapeFeature tryPlaceNested(final StructureStart structureStart, final List list, final Random random, final int n, final int n2, final int n3, final Direction2 direction2, final int n4) {
        return tryPlaceDeep(structureStart, list, random, n, n2, n3, direction2, n4);
    }
    
    /**
     * Package entry point that forwards its arguments unchanged to tryPlaceLeaf.
     */
    static ShapeFeature tryPlaceRoom(final StructureStart structureStart, final List list, final Random random, final int n, final int n2, final int n3, final Direction2 direction2, final int n4) {
        return tryPlaceLeaf(structureStart, list, random, n, n2, n3, direction2, n4);
    }
    
    /**
     * First target of each string call site. It decrypts the string for the (int, long) pair in
     * array, then replaces the site's target with a constant handle that ignores both arguments,
     * so later calls through that site return the same string without decrypting again. It returns
     * the string for this first call.
     */
    private static Object resolveConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // array holds the site's call arguments, boxed by asCollector: the int at 0 and the long
        // at 1.
        String decryptString = decryptString(((Integer) array[(int) ((long) 2017246315 ^ 2017246315)]).intValue(),
                ((Long) array[(int) ((long) 1542461662 ^ 1542461663)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, decryptString);
        Class[] types = new Class[(int) ((long) 2049777367 ^ 2049777365)];
        types[(int) ((long) 80357536 ^ 80357536)] = int.class;
        types[(int) ((long) -59401406 ^ -59401405)] = long.class;
        // dropArguments at position 0 adds back the int and long parameters, so the constant
        // handle has the site's exact (int, long)String type, as setTarget requires.
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1641950803 ^ -1641950803), types));
        return decryptString;
    }
    
    /**
     * Builds the weight table for one structure: nine PieceWeight entries, each with a class, a
     * fixed slot weight and a value drawn by FastMath.randomInt from bounds that grow with n. With
     * Flags.isActive() true, entries whose flags are zero are then removed and the list is
     * returned.
     */
    public static List createPieceTypes(final Random random, final int n) {
        long key = sessionKey ^ (0xc5274cd6bd98a735L ^ 0xc5270b6e834cde19L);
        List list = Lists.newArrayList();
        boolean active = Flags.isActive();
        // Corridor gets slot 4 and draw bounds 2 + n and 4 + 2n; n = 1 gives 3 and 6.
        list.add(new PieceWeight(Corridor.class, (int) ((long) 676209111 ^ 676209107),
                FastMath.randomInt(random, (int) ((long) -373267314 ^ -373267316) + n,
                (int) ((long) -1910751254 ^ -1910751250) + n * (int) ((long) 2125174108 ^ 2125174110))));
        list.add(new PieceWeight(Stairway.class, (int) ((long) -1348455068 ^ -1348455056),
                FastMath.randomInt(random, (int) ((long) -116656313 ^ -116656313) + n, (int) ((long) -350506228 ^ -350506227) + n)));
        boolean enabled = active;
        list.add(new PieceWeight(Passage.class, (int) ((long) 1260512322 ^ 1260512342),
                FastMath.randomInt(random, (int) ((long) -705819649 ^ -705819649) + n, (int) ((long) -156682673 ^ -156682675) + n)));
        list.add(new PieceWeight(Crossing.class, (int) ((long) 2070125597 ^ 2070125598),
                FastMath.randomInt(random, (int) ((long) 397174640 ^ 397174642) + n,
                (int) ((long) -793858670 ^ -793858665) + n * (int) ((long) 1854870805 ^ 1854870806))));
        list.add(new PieceWeight(Chamber.class, (int) ((long) 1442500001 ^ 1442500014),
                FastMath.randomInt(random, (int) ((long) 1178565956 ^ 1178565956) + n, (int) ((long) -864917524 ^ -864917522) + n)));
        list.add(new PieceWeight(Hall.class, (int) ((long) -1581294008 ^ -1581294005),
                FastMath.randomInt(random, (int) ((long) -1188625606 ^ -1188625605) + n, (int) ((long) -326170944 ^ -326170940) + n)));
        list.add(new PieceWeight(Junction.class, (int) ((long) -850192121 ^ -850192124),
                FastMath.randomInt(random, (int) ((long) 1709753086 ^ 1709753084) + n,
                (int) ((long) 985635342 ^ 985635338) + n * (int) ((long) -1379628285 ^ -1379628287))));
        // Vault gets slot 15, and its lower bound is 0 with no n term, unlike the other entries.
        list.add(new PieceWeight(Vault.class, (int) ((long) -561506113 ^ -561506128),
                FastMath.randomInt(random, (int) ((long) -805799062 ^ -805799062), (int) ((long) -1901583246 ^ -1901583245) + n)));
        list.add(new PieceWeight(Gallery.class, (int) ((long) -1693851991 ^ -1693851999),
                FastMath.randomInt(random, (int) ((long) 1299407125 ^ 1299407125) + n,
                (int) ((long) 1092688584 ^ 1092688587) + n * (int) ((long) -1129745516 ^ -1129745514))));
        // Removes piece types whose limit is zero
        Iterator iterator = list.iterator();
        FlashyException failure;
        int checking;
        try {
            // The filter loop's order of steps follows this flag; when it is true, hasNext is
            // checked before each next() call.
            if (enabled) {
                checking = 1;
            } else {
                checking = 0;
            }
        } catch (FlashyException e) {
            failure = e;
            throw wrapException(failure);
        }
        while (true) {
            Object current = null;
            int hasNext = 0;
            int stage;
            if (checking != 0) {
                hasNext = iterator.hasNext() ? 1 : 0;
                stage = 1;
            } else {
                try {
                    current = iterator.next();
                } catch (FlashyException e) {
                    failure = e;
                    break;
                }
                if (assertionsOff) {
                    throw null;
                }
                stage = 0;
            }
            while (true) {
                if (stage != 0) {
                    if (hasNext == 0) {
                        // Iteration finished, so the filtered list itself is the result.
                        current = list;
                        if (enabled) {
                            return (List) current;
                        }
                        stage = 0;
                        continue;
                    }
                    checking = 0;
                    break;
                }
                // flags is the value tested; a zero entry is removed through the iterator, which
                // keeps the iteration valid where list.remove would not.
                hasNext = ((PieceWeight) current).flags;
                if (enabled) {
                    try {
                        if (hasNext != 0) {
                            checking = 1;
                            break;
                        }
                        iterator.remove();
                    } catch (FlashyException e) {
                        throw wrapException(e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    checking = 1;
                    break;
                }
                stage = 1;
            }
        }
        throw wrapException(failure);
    }
    
    /**
     * Returns its argument as is, so throw wrapException(e) rethrows e unchanged.
     */
    private static FlashyException wrapException(final FlashyException t) {
        return t;
    }
    
    /**
     * Returns the string at an index derived from n and n2, decrypting it once and caching it in
     * stringCache. The index is n XORed with the low 15 bits of n2 and a fixed constant; n2 is
     * also the DES key, split into 8 bytes, most significant first. The thread's Cipher from
     * argCache is set up for decryption with a zero IV and decrypts encodedStrings[index], and
     * decodeBytes turns the result into text.
     */
    private static String decryptString(final int n, final long n2) {
        try {
            int index = n ^ (int) (n2 & (0x466eb22f23c1bbfeL ^ 0x466eb22f23c1c401L))
                    ^ (int) ((long) -686336018 ^ -686338439);
            // A filled slot is returned directly; threads meeting an empty slot at the same time
            // each decrypt it with their own Cipher and store the same text.
            if (stringCache[index] == null) {
                Object[] ciphers;
                cached: {
                    try {
                        // A Cipher carries state between init and doFinal, so each thread id gets
                        // its own set of objects.
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) argCache.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }
                        ciphers = new Object[(int) ((long) -1113283174 ^ -1113283175)];
                        ciphers[(int) ((long) 1919587696 ^ 1919587696)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) ((long) -809909475 ^ -809909476)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) ((long) -1344010269 ^ -1344010271)] = new IvParameterSpec(new byte[(int) ((long) 201994690
                                ^ 201994698)]);
                        argCache.put(threadId, ciphers);
                    } catch (Exception ex) {
                        throw new RuntimeException("flashy/Ex", ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[(int) ((long) 757941391 ^ 757941383)];
                keyBytes[(int) ((long) 1119175235 ^ 1119175235)] = (byte) (int) (n2 >>> (int) ((long) -83641040 ^ -83641080));
                int position = (int) ((long) -779556475 ^ -779556476);
                while (position < (int) ((long) 288627323 ^ 288627315)) {
                    keyBytes[position] = (byte) (int) (n2 << position * (int) ((long) -1202878392 ^ -1202878400)
                            >>> (int) ((long) 400990103 ^ 400990127));
                    position++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // init runs on every decryption because n2, and with it the key, can differ from
                // one call to the next.
                SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 190302352 ^ 190302353)]).generateSecret(spec);
                ((Cipher) ciphers[(int) ((long) 266895531 ^ 266895531)])
                        .init((int) ((long) 1058588837 ^ 1058588839), secretKey,
                        (IvParameterSpec) ciphers[(int) ((long) -1567289062 ^ -1567289064)]);
                // ISO-8859-1 maps each char 0..255 to one byte, so the stored ciphertext comes
                // back unchanged.
                byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
                stringCache[index] = decodeBytes(((Cipher) ciphers[(int) ((long) 1160607313 ^ 1160607313)]).doFinal(encoded));
            }
            return stringCache[index];
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }
    
    /**
     * Throws t as is, without wrapping: the cast to T is erased, so checked exceptions pass
     * through undeclared. The RuntimeException return type only lets callers write throw
     * rethrow$(t); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * String call site for the first registration. On first use, CallLinkage.link runs bootstrap$
     * through handle$0 for type (int, long)String and stores the site in holders cell 0; if
     * linking fails with a LinkageError, that error is stored and get() throws it on every use. It
     * then invokes the site's target with n and n2 and rethrows anything thrown there unwrapped.
     */
    private static String site$0(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(0);
        if (value == null) {
            try {
                value = CallLinkage.store(0, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, and the String cast is part of
            // that type.
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Resolves once, caching in holders cell 1, a static method of this class with type$0's type,
     * which is bootstrap$'s signature. Reflective failures are turned into the matching
     * LinkageError by fixup and stored, so each later call throws that same error.
     */
    private static MethodHandle handle$0() {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(1);
        if (value == null) {
            try {
                value = CallLinkage.store(1, MethodHandles.lookup().findStatic(DungeonGenerator.class, "", type$0()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = CallLinkage.store(1, null, CallLinkage.fixup(ex));
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(1, null, linkageError);
            }
        }
        return (MethodHandle)value.get();
    }
    
    private static MethodType type$0() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    /**
     * Type of every string call site; the invokeExact calls in the site$ methods depend on it
     * matching exactly.
     */
    private static MethodType type$1() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }
    
    /**
     * Same as site$0, using holders cell 2.
     */
    private static String site$1(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(2);
        if (value == null) {
            try {
                value = CallLinkage.store(2, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 3.
     */
    private static String site$2(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(3);
        if (value == null) {
            try {
                value = CallLinkage.store(3, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 4.
     */
    private static String site$3(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(4);
        if (value == null) {
            try {
                value = CallLinkage.store(4, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 5.
     */
    private static String site$4(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(5);
        if (value == null) {
            try {
                value = CallLinkage.store(5, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 6.
     */
    private static String site$5(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(6);
        if (value == null) {
            try {
                value = CallLinkage.store(6, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 7.
     */
    private static String site$6(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(7);
        if (value == null) {
            try {
                value = CallLinkage.store(7, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 8.
     */
    private static String site$7(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(8);
        if (value == null) {
            try {
                value = CallLinkage.store(8, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 9.
     */
    private static String site$8(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(9);
        if (value == null) {
            try {
                value = CallLinkage.store(9, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 10.
     */
    private static String site$9(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(10);
        if (value == null) {
            try {
                value = CallLinkage.store(10, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 11.
     */
    private static String site$10(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(11);
        if (value == null) {
            try {
                value = CallLinkage.store(11, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 12.
     */
    private static String site$11(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(12);
        if (value == null) {
            try {
                value = CallLinkage.store(12, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Same as site$0, using holders cell 13.
     */
    private static String site$12(final int n, final long n2) {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(13);
        if (value == null) {
            try {
                value = CallLinkage.store(13, CallLinkage.link(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.unwrap(t);
        }
    }
    
    /**
     * Like handle$0, but caches in cell 14 a static method with type$2's type, which is
     * resolveConstant's signature.
     */
    private static MethodHandle handle$1() {
        CallLinkage value = (CallLinkage)CallLinkage.holders.get(14);
        if (value == null) {
            try {
                value = CallLinkage.store(14, MethodHandles.lookup().findStatic(DungeonGenerator.class, "", type$2()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = CallLinkage.store(14, null, CallLinkage.fixup(ex));
            }
            catch (LinkageError linkageError) {
                value = CallLinkage.store(14, null, linkageError);
            }
        }
        return (MethodHandle)value.get();
    }
    
    /**
     * Signature of the method behind handle$1: lookup, call site, name and the collected
     * arguments, returning Object.
     */
    private static MethodType type$2() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    
    /**
     * Holds one lazily linked value, or the LinkageError raised while linking it. The 15 cells in
     * holders are used as follows: cell 0 and cells 2..13 for site$0..site$12, cell 1 for handle$0
     * and cell 14 for handle$1.
     */
    private static final class CallLinkage
    {
        static final AtomicReferenceArray holders = new AtomicReferenceArray(15);
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet fills only an empty cell, so when threads race, the first stored result
         * wins and every caller reads that one back.
         */
        static CallLinkage store(final int cell, final Object o, final LinkageError error) {
            CallLinkage.holders.compareAndSet(cell, null, new CallLinkage(o, error));
            return (CallLinkage)CallLinkage.holders.get(cell);
        }
        
        /**
         * Throws the stored error, so a failed link fails the same way on each use.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap with array as its arguments (lookup, name, type) and accepts the
         * result only if it is a CallSite; Errors pass through unchanged, and other throwables
         * become BootstrapMethodError.
         */
        static Object link(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the MethodType the site asked for, so a site linked to any other
                // type is refused.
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
        
        /**
         * Requires at least two parameters with a Lookup first, invokes the handle with array, and
         * passes the result through identity of the class in array[2], which casts it to that
         * class; failures other than Errors become BootstrapMethodError.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective failure to a LinkageError. A cause that already is one is returned as
         * is; otherwise the failure becomes IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError by its type, or IncompatibleClassChangeError for any other kind, with
         * the original cause kept.
         */
        static LinkageError fixup(final ReflectiveOperationException ex) {
            LinkageError linkageError;
            if (ex.getCause() instanceof LinkageError) {
                linkageError = (LinkageError)ex.getCause();
            }
            else {
                linkageError = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(ex.getMessage());
                }
                linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            }
            return linkageError;
        }
        
        /**
         * Same unchecked rethrow as rethrow$, so site methods can throw whatever the target threw
         * without declaring it.
         */
        static <T extends Throwable> RuntimeException unwrap(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
