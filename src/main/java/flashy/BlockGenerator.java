/*
 * Builds one variant of a small structure piece during world generation and saves its variant
 * number with the piece. create checks that a rotated box fits and does not overlap earlier
 * pieces, the constructor draws the mode and the variant from the Random, distribute asks for
 * neighbour pieces in three directions, and tryPlace carves the room and then decorates it for the
 * chosen variant. The tag key names are stored encrypted: decryptString0 and decryptString1 link a
 * mutable call site whose first call decrypts through decodeString2 and then rebinds to a constant
 * string. The static initialiser must finish first, because it fills the string table, the cipher
 * map and the chest loot list that these methods read.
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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The piece depends on the CellStepper helpers for placement checks, filling, spawning neighbours
 * and tag handling; it adds the variant choice and the variant layouts.
 */
public class BlockGenerator
extends CellStepper
{
    /**
     * Variant selector drawn in the constructor; tryPlace switches on it, and readTag and loadTag
     * carry it through saves, so a reloaded piece rebuilds the same layout.
     */
    protected int seed7;
    /**
     * Strings from the static initialiser's first decryption pass; decodeString2 decrypts an entry
     * a second time, with a key taken from the caller's long, to get the final text.
     */
    private static final String[] decodedTable;
    /**
     * Shared loot entries for the chest in variant 2; each call adds one random enchanted book to
     * them through StackEntry.combine.
     */
    private static final List entries;
    /**
     * Holds the second-stage results by table index, so each entry is decrypted once and later
     * lookups only read the array.
     */
    private static final String[] decodedCache2;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because Cipher instances
     * keep state between init and doFinal and cannot be shared across threads.
     */
    private static final Map threadCiphers;
    /**
     * Derived once at class load from KeyDeriver and this class; each method XORs it with its own
     * constant into a local l, and the string lookups mix that l into their long argument.
     */
    private static final long key = KeyDeriver.create(0xc63107d443da0341L ^ 0xdcc234f87fd422f7L, 0xc27dc00097ba2397L ^ 0x7593264762c86defL, MethodHandles.lookup().lookupClass()).derive(0x8b1a4e19a569956eL ^ 0x8b1a4c2b465ee1cfL);
    /**
     * Public and not final; when it is true, every guarded throw null in this class raises a
     * NullPointerException at that point.
     */
    public static boolean assertionsDisabled;

    /**
     * Asks for neighbour pieces in three directions around this one, using the collision argument
     * as the piece container; the order of the three calls fixes the order in which they draw from
     * the shared Random.
     */
    @Override
    public void distribute(ShapeFeature collision, List list, Random random) {
        this.spawnUp((PieceContainer)collision, list, random, (int)((long)19592078 ^ 19592074), (int)((long)-292640840 ^ -292640839));
        this.spawnDown((PieceContainer)collision, list, random, (int)((long)100774765 ^ 100774764), (int)((long)873897962 ^ 873897966));
        this.spawnNext((PieceContainer)collision, list, random, (int)((long)-1632716061 ^ -1632716062), (int)((long)-1952237698 ^ -1952237702));
    }

    /**
     * Returns null when the candidate box fails unwrapCheck or intersects a piece already in list,
     * so callers must handle null as meaning no piece here. Otherwise it builds the piece with the
     * same box.
     */
    public static BlockGenerator create(List list, Random random, int x, int y, int z, Direction2 side, int seed) {
        long l = key ^ (0xd5f292d6b88fcd5fL ^ 0xd5f2cda06355fc62L);
        // The box is anchored at x, y, z with fixed offsets and sizes and turned to face side, so
        // every later local coordinate is relative to this oriented box.
        BoundingBox boundingBox = BoundingBox.fromRotation(x, y, z, (int)((long)-1384683070 ^ 1384683070), (int)((long)172846107 ^ -172846108), (int)((long)-468542699 ^ -468542699), (int)((long)554043242 ^ 554043233), (int)((long)-2063845670 ^ -2063845667), (int)((long)21077039 ^ 21077028), side);
        if (!BlockGenerator.unwrapCheck(boundingBox)) {
            return null;
        }
        if (ShapeFeature.findIntersecting(list, boundingBox) != null) {
            return null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The Random passed here is also read by the constructor, so the variant depends on how
        // many values were drawn before this call.
        BlockGenerator blockGenerator = new BlockGenerator(seed, random, boundingBox, side);
        if (assertionsDisabled) {
            throw null;
        }
        return blockGenerator;
    }

    /**
     * The order of draws matters: chooseMode reads from the Random before seed7 does, so swapping
     * these lines would change which layout a given seed produces.
     */
    public BlockGenerator(int seed, Random random, BoundingBox box, Direction2 side) {
        super(seed);
        this.orientation = side;
        this.mode = this.chooseMode(random);
        this.bounds = box;
        // The bound passed to nextInt sets how many variants can come up; values with no matching
        // case fall into the default branch, which adds no decoration.
        this.seed7 = random.nextInt((int)((long)-264485252 ^ -264485255));
    }

    /**
     * Leaves every field at its default; a piece made this way gets seed7 only when loadTag runs.
     */
    public BlockGenerator() {
    }

    /**
     * Returns its argument unchanged, so the catch in tryPlace rethrows the same GameException.
     */
    private static GameException unwrap(GameException gameException) {
        return gameException;
    }

    /**
     * Returns true when the piece was handled and false when placeCheck blocked it; the carving
     * and decorating steps run only when the flag from Flags.flowFlag is off and placeCheck did
     * not block.
     */
    @Override
    public boolean tryPlace(World world, Random random, BoundingBox boundingBox) {
        long l = key ^ (0x1f49bc1f7582c30fL ^ 0x1f49f92ce92a643cL);
        // When this flag is on, the result of placeCheck is returned as is and nothing is placed.
        boolean bl = Flags.flowFlag();
        try {
            boolean blocked = this.placeCheck(world, boundingBox);
            if (bl) {
                return blocked;
            }
            if (blocked) {
                if (assertionsDisabled) {
                    throw null;
                }
                // XOR of a value with itself is zero, so this returns false: a blocked piece
                // reports failure without changing the world.
                return (int)((long)344443543 ^ 344443543) != 0;
            }
            // Fills the whole interior first through the fallback block picker; the later steps
            // place blocks over it, so this call must come first.
            this.fillWithPicker(world, boundingBox, (int)((long)971978035 ^ 971978035), (int)((long)-1976258584 ^ -1976258584), (int)((long)-1434862086 ^ -1434862086), (int)((long)-1358331800 ^ -1358331806), (int)((long)1320806264 ^ 1320806270), (int)((long)181697982 ^ 181697972), (int)((long)1384178082 ^ 1384178083) != 0, random, StructureGenerator2.getFallback());
            // Adds the door or opening chosen by mode at a fixed local spot.
            this.emitSprites(world, random, boundingBox, this.mode, (int)((long)-1691263978 ^ -1691263982), (int)((long)-2027696079 ^ -2027696080), (int)((long)-546264688 ^ -546264688));
            // The three AIR shells clear the openings after the interior fill; the last argument
            // is zero XORed into false.
            this.fillShellWithEdges(world, boundingBox, (int)((long)182592677 ^ 182592673), (int)((long)2125260631 ^ 2125260630), (int)((long)-39700706 ^ -39700716), (int)((long)1130176005 ^ 1130176003), (int)((long)1058187100 ^ 1058187103), (int)((long)-402640510 ^ -402640504), Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), (int)((long)-872634649 ^ -872634649) != 0);
            this.fillShellWithEdges(world, boundingBox, (int)((long)214503556 ^ 214503556), (int)((long)2020241861 ^ 2020241860), (int)((long)1504213451 ^ 1504213455), (int)((long)-1056847169 ^ -1056847169), (int)((long)2043287056 ^ 2043287059), (int)((long)1729956552 ^ 1729956558), Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), (int)((long)-1057705141 ^ -1057705141) != 0);
            this.fillShellWithEdges(world, boundingBox, (int)((long)1989863967 ^ 1989863957), (int)((long)119649066 ^ 119649067), (int)((long)1941572783 ^ 1941572779), (int)((long)1478539215 ^ 1478539205), (int)((long)-828924686 ^ -828924687), (int)((long)-520582381 ^ -520582379), Blocks.AIR.defaultState(), Blocks.AIR.defaultState(), (int)((long)1597972126 ^ 1597972126) != 0);
            // Decoration by variant; every branch returns true, since the operands of each
            // returning XOR differ and the result is nonzero.
            switch (this.seed7) {
                // Variant 0 places stone bricks, torches and stone slabs at fixed local
                // coordinates, each call given one state, three coordinates and the clipping box.
                case 0: {
                    this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)-577832630 ^ -577832625), (int)((long)-1853302909 ^ -1853302910), (int)((long)487294892 ^ 487294889), boundingBox);
                    this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)1615033226 ^ 1615033231), (int)((long)131519897 ^ 131519899), (int)((long)-166130802 ^ -166130805), boundingBox);
                    this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)1159910053 ^ 1159910048), (int)((long)1095901498 ^ 1095901497), (int)((long)223016338 ^ 223016343), boundingBox);
                    this.fillBox(world, Blocks.TORCH.defaultState(), (int)((long)1164476200 ^ 1164476204), (int)((long)-921248876 ^ -921248873), (int)((long)907388203 ^ 907388206), boundingBox);
                    this.fillBox(world, Blocks.TORCH.defaultState(), (int)((long)-1301538551 ^ -1301538545), (int)((long)2033239440 ^ 2033239443), (int)((long)-1081779673 ^ -1081779678), boundingBox);
                    this.fillBox(world, Blocks.TORCH.defaultState(), (int)((long)1623500577 ^ 1623500580), (int)((long)-1226401016 ^ -1226401013), (int)((long)2106957533 ^ 2106957529), boundingBox);
                    this.fillBox(world, Blocks.TORCH.defaultState(), (int)((long)-1771847188 ^ -1771847191), (int)((long)1204689295 ^ 1204689292), (int)((long)1546340175 ^ 1546340169), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)-864686148 ^ -864686152), (int)((long)830658817 ^ 830658816), (int)((long)1357732888 ^ 1357732892), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)1431593759 ^ 1431593755), (int)((long)969546284 ^ 969546285), (int)((long)-894167563 ^ -894167568), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)-243964635 ^ -243964639), (int)((long)-1111589176 ^ -1111589175), (int)((long)699496470 ^ 699496464), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)1688019627 ^ 1688019629), (int)((long)-223494389 ^ -223494390), (int)((long)-871278773 ^ -871278769), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)-1540068162 ^ -1540068168), (int)((long)-2065758494 ^ -2065758493), (int)((long)1076981045 ^ 1076981040), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)-1878797137 ^ -1878797143), (int)((long)646329516 ^ 646329517), (int)((long)-765918378 ^ -765918384), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)629619702 ^ 629619699), (int)((long)291434956 ^ 291434957), (int)((long)559029174 ^ 559029170), boundingBox);
                    this.fillBox(world, Blocks.STONE_SLAB.defaultState(), (int)((long)-1945464324 ^ -1945464327), (int)((long)-2132679754 ^ -2132679753), (int)((long)-1449338971 ^ -1449338973), boundingBox);
                    return (int)((long)-897344371 ^ -897344372) != 0;
                }
                // Variant 1 runs four rows of stone bricks together in one loop, two stepping the
                // third coordinate and two stepping the first, then adds single bricks and a water
                // block.
                case 1: {
                    int n = (int)((long)1111584030 ^ 1111584030);
                    while (n < (int)((long)977264076 ^ 977264073)) {
                        this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)-2054569838 ^ -2054569839), (int)((long)73592120 ^ 73592121), (int)((long)1025316318 ^ 1025316317) + n, boundingBox);
                        this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)268646972 ^ 268646971), (int)((long)-985947338 ^ -985947337), (int)((long)-467199871 ^ -467199870) + n, boundingBox);
                        this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)1145420630 ^ 1145420629) + n, (int)((long)-8380883 ^ -8380884), (int)((long)1544135278 ^ 1544135277), boundingBox);
                        this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)-541734600 ^ -541734597) + n, (int)((long)-1767730779 ^ -1767730780), (int)((long)753025222 ^ 753025217), boundingBox);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        ++n;
                    }
                    this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)-296078383 ^ -296078380), (int)((long)1380201896 ^ 1380201897), (int)((long)-707161554 ^ -707161557), boundingBox);
                    this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)19738549 ^ 19738544), (int)((long)-575399385 ^ -575399387), (int)((long)-21935370 ^ -21935373), boundingBox);
                    this.fillBox(world, Blocks.STONE_BRICKS.defaultState(), (int)((long)33517672 ^ 33517677), (int)((long)383688052 ^ 383688055), (int)((long)1116965595 ^ 1116965598), boundingBox);
                    // The water goes in after the surrounding bricks, so the blocks that hold it
                    // are already placed.
                    this.fillBox(world, Blocks.WATER.defaultState(), (int)((long)867452294 ^ 867452291), (int)((long)-1455749402 ^ -1455749406), (int)((long)-371890612 ^ -371890615), boundingBox);
                    return (int)((long)-897344371 ^ -897344372) != 0;
                }
                // Variant 2 builds a cobblestone frame, a torch, a planks floor, ladders and a
                // loot chest; the coordinates are all local to boundingBox.
                case 2: {
                    int n2 = (int)((long)-1339009261 ^ -1339009262);
                    while (n2 <= (int)((long)-1649489986 ^ -1649489993)) {
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)1194447224 ^ 1194447225), (int)((long)-522635791 ^ -522635790), n2, boundingBox);
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)153472152 ^ 153472145), (int)((long)1043511225 ^ 1043511226), n2, boundingBox);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        ++n2;
                    }
                    n2 = (int)((long)-246098500 ^ -246098499);
                    while (n2 <= (int)((long)1830262421 ^ 1830262428)) {
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), n2, (int)((long)210731422 ^ 210731421), (int)((long)-570174947 ^ -570174948), boundingBox);
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), n2, (int)((long)-1304501493 ^ -1304501496), (int)((long)610175889 ^ 610175896), boundingBox);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        ++n2;
                    }
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-1140608384 ^ -1140608379), (int)((long)-1126920002 ^ -1126920001), (int)((long)1735717366 ^ 1735717362), boundingBox);
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)1083341986 ^ 1083341991), (int)((long)1410554679 ^ 1410554678), (int)((long)212992838 ^ 212992832), boundingBox);
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-181625138 ^ -181625141), (int)((long)149668514 ^ 149668513), (int)((long)-1078960971 ^ -1078960975), boundingBox);
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-723743640 ^ -723743635), (int)((long)1352652119 ^ 1352652116), (int)((long)-603430681 ^ -603430687), boundingBox);
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-725944421 ^ -725944417), (int)((long)-491464857 ^ -491464858), (int)((long)-1600060543 ^ -1600060540), boundingBox);
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-1955073501 ^ -1955073499), (int)((long)-998229672 ^ -998229671), (int)((long)-1811394711 ^ -1811394708), boundingBox);
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-687777779 ^ -687777783), (int)((long)730694510 ^ 730694509), (int)((long)-1578766591 ^ -1578766588), boundingBox);
                    this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-1798959124 ^ -1798959126), (int)((long)-893602573 ^ -893602576), (int)((long)391634501 ^ 391634496), boundingBox);
                    // Steps the second coordinate, building four cobblestone columns of the same
                    // height.
                    n2 = (int)((long)1089379298 ^ 1089379299);
                    while (n2 <= (int)((long)876352000 ^ 876352003)) {
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)1413124763 ^ 1413124767), n2, (int)((long)-1847822902 ^ -1847822898), boundingBox);
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-283635388 ^ -283635390), n2, (int)((long)1507613323 ^ 1507613327), boundingBox);
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-1444125279 ^ -1444125275), n2, (int)((long)-406906145 ^ -406906151), boundingBox);
                        this.fillBox(world, Blocks.COBBLESTONE.defaultState(), (int)((long)-305484097 ^ -305484103), n2, (int)((long)-2106783913 ^ -2106783919), boundingBox);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        ++n2;
                    }
                    this.fillBox(world, Blocks.TORCH.defaultState(), (int)((long)-1327988159 ^ -1327988156), (int)((long)-457283217 ^ -457283220), (int)((long)-353640542 ^ -353640537), boundingBox);
                    n2 = (int)((long)-570814357 ^ -570814359);
                    // Lays the planks row by row along the third coordinate; two positions in each
                    // row are always filled.
                    while (n2 <= (int)((long)-1050713341 ^ -1050713333)) {
                        this.fillBox(world, Blocks.PLANKS.defaultState(), (int)((long)1314786669 ^ 1314786671), (int)((long)-800992853 ^ -800992856), n2, boundingBox);
                        this.fillBox(world, Blocks.PLANKS.defaultState(), (int)((long)661861112 ^ 661861115), (int)((long)-809526847 ^ -809526846), n2, boundingBox);
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // Only rows at or below the lower bound or at or above the upper bound get
                        // the extra three planks, which leaves a gap in the rows between.
                        if (n2 <= (int)((long)-1227537489 ^ -1227537492) || n2 >= (int)((long)-2064059429 ^ -2064059428)) {
                            this.fillBox(world, Blocks.PLANKS.defaultState(), (int)((long)823231377 ^ 823231381), (int)((long)-965086256 ^ -965086253), n2, boundingBox);
                            this.fillBox(world, Blocks.PLANKS.defaultState(), (int)((long)1828397222 ^ 1828397219), (int)((long)-785064156 ^ -785064153), n2, boundingBox);
                            if (assertionsDisabled) {
                                throw null;
                            }
                            this.fillBox(world, Blocks.PLANKS.defaultState(), (int)((long)362383970 ^ 362383972), (int)((long)699843652 ^ 699843655), n2, boundingBox);
                        }
                        this.fillBox(world, Blocks.PLANKS.defaultState(), (int)((long)926064952 ^ 926064959), (int)((long)1817477783 ^ 1817477780), n2, boundingBox);
                        this.fillBox(world, Blocks.PLANKS.defaultState(), (int)((long)-1570521251 ^ -1570521259), (int)((long)1128692297 ^ 1128692298), n2, boundingBox);
                        ++n2;
                    }
                    // The ladder state comes from WEST's horizontal index, adjusted by
                    // metaWithOffset for this piece's orientation, so the ladders face the same
                    // way relative to the room whatever the rotation.
                    this.fillBox(world, Blocks.LADDER.stateFromMeta(this.metaWithOffset(Blocks.LADDER, Direction2.WEST.horizontalIndex())), (int)((long)1845872889 ^ 1845872880), (int)((long)1451679272 ^ 1451679273), (int)((long)-768708806 ^ -768708807), boundingBox);
                    this.fillBox(world, Blocks.LADDER.stateFromMeta(this.metaWithOffset(Blocks.LADDER, Direction2.WEST.horizontalIndex())), (int)((long)-1484131346 ^ -1484131353), (int)((long)-312343885 ^ -312343887), (int)((long)1735178786 ^ 1735178785), boundingBox);
                    this.fillBox(world, Blocks.LADDER.stateFromMeta(this.metaWithOffset(Blocks.LADDER, Direction2.WEST.horizontalIndex())), (int)((long)1506352376 ^ 1506352369), (int)((long)1188396067 ^ 1188396064), (int)((long)-142492341 ^ -142492344), boundingBox);
                    List list = entries;
                    // Holds the single extra enchanted book that StackEntry.combine joins to the
                    // shared entries for this chest only.
                    StackEntry[] featureEntryArray = new StackEntry[(int)((long)-1917185488 ^ -1917185487)];
                    featureEntryArray[(int)((long)-654335848 ^ -654335848)] = Items.ENCHANTED_BOOK.createRandom(random);
                    // The item count is a fixed base plus random.nextInt of a small bound, so this
                    // one chest's loot count varies from piece to piece.
                    this.fillContainer(world, boundingBox, random, (int)((long)-626736822 ^ -626736823), (int)((long)-1631259589 ^ -1631259585), (int)((long)-379298272 ^ -379298264), StackEntry.combine(list, featureEntryArray), (int)((long)-1059462176 ^ -1059462175) + random.nextInt((int)((long)2099103373 ^ 2099103369)));
                    return (int)((long)-897344371 ^ -897344372) != 0;
                }
                default: {
                    return (int)((long)-897344371 ^ -897344372) != 0;
                }
            }
        }
        catch (GameException gameException) {
            // Any GameException from the steps above leaves this method unchanged.
            throw BlockGenerator.unwrap(gameException);
        }
    }

    /**
     * Writes seed7 into the tag under a key name that decryptString0 resolves, after the
     * superclass has written its own fields.
     */
    @Override
    protected void readTag(CompoundTag tag) {
        long l = key ^ (0x305a3b71192cbc2eL ^ 0x305a61e2a81557efL);
        super.readTag(tag);
        // The long argument mixes this method's l, so the right key name comes out only while key
        // holds its class-load value.
        tag.putInt(BlockGenerator.decryptString0((int)((long)-2142599656 ^ -2142569934), 0xc931ff897528b514L ^ 0xb31f9f4d093b697fL ^ l), this.seed7);
    }

    /**
     * Second stage of string linking: decrypts the string for the first call's int and long
     * arguments, then rebinds the call site.
     */
    private static Object bootstrapConstant6(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 = BlockGenerator.decodeString2((int)((Integer)objectArray[(int)((long)-1509698624 ^ -1509698624)]), (long)(Long)objectArray[(int)((long)1268806644 ^ 1268806645)]);
        // The new target is a constant handle that drops the int and long arguments, so later
        // calls through the site return the cached string without decrypting again.
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, string2), (int)((long)-2083232643 ^ -2083232643), (Class<?>[])new Class[]{Integer.TYPE, Long.TYPE}));
        return string2;
    }

    /**
     * Makes a call site for the string lookups; its first target collects the call's arguments and
     * hands them, together with the lookup, site and name, to the handle from constantHandle.
     */
    private static CallSite bootstrap8(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers the int and long of each call into the Object[] that
            // bootstrapConstant6 reads by position.
            MethodHandle methodHandle = BlockGenerator.constantHandle().asCollector(Object[].class, methodType.parameterCount());
            // Holds the lookup, the call site and the name, in that order, to go in front of the
            // collected arguments.
            Object[] objectArray = new Object[(int)((long)1372065871 ^ 1372065868)];
            objectArray[(int)((long)-308637347 ^ -308637347)] = lookup;
            objectArray[(int)((long)-2109228897 ^ -2109228898)] = mutableCallSite;
            objectArray[(int)((long)-674478490 ^ -674478492)] = string;
            // explicitCastArguments makes the target's type exactly methodType, which the
            // invokeExact calls in decryptString0 and decryptString1 need.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, (int)((long)-144293610 ^ -144293610), objectArray), methodType));
        }
        catch (Exception exception) {
            // Wraps any linking failure with the name and type of the site so the failing call can
            // be found.
            throw new RuntimeException("flashy/Ew$j" + " : " + string + " : " + methodType.toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    // Decrypts one entry of the string table once and caches it.
    private static String decodeString2(int n, long l) {
        try {
            // Picks the table index from n, the low bits of l and a fixed constant, so the same
            // pair of arguments always reaches the same entry.
            int n2 = n ^ (int)(l & (0xb403c16b38a8a471L ^ 0xb403c16b38a8db8eL)) ^ (int)((long)501111019 ^ 501105044);
            // Only a missing cache entry does the decryption; a hit skips straight to the return.
            if (decodedCache2[n2] == null) {
                Object[] objectArray;
                block: {
                    try {
                        // Cipher objects are kept per thread, keyed by thread id, and made once
                        // per thread on its first miss.
                        Long l2 = Thread.currentThread().getId();
                        objectArray = (Object[])threadCiphers.get(l2);
                        if (objectArray != null) {
                            break block;
                        }
                        objectArray = new Object[(int)((long)1699706876 ^ 1699706879)];
                        objectArray[(int)((long)-101159338 ^ -101159338)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[(int)((long)-429520490 ^ -429520489)] = SecretKeyFactory.getInstance("DES");
                        objectArray[(int)((long)1602049656 ^ 1602049658)] = new IvParameterSpec(new byte[(int)((long)-1348124995 ^ -1348125003)]);
                        threadCiphers.put(l2, objectArray);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("flashy/Ew$j", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The key bytes are slices of l's bits, so each caller's long yields its own key.
                byte[] byArray = new byte[(int)((long)-1367383302 ^ -1367383310)];
                byArray[(int)((long)-341750270 ^ -341750270)] = (byte)(l >>> (int)((long)560866696 ^ 560866736));
                for (int i = (int)((long)-1782996773 ^ -1782996774); i < (int)((long)-1871236171 ^ -1871236163); ++i) {
                    byArray[i] = (byte)(l << i * (int)((long)270340795 ^ 270340787) >>> (int)((long)-1649735946 ^ -1649735986));
                    if (!assertionsDisabled) continue;
                    throw null;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[(int)((long)341560574 ^ 341560575)]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[(int)((long)-188848805 ^ -188848805)]).init((int)((long)1266639272 ^ 1266639274), secretKey, (IvParameterSpec)objectArray[(int)((long)-874094476 ^ -874094474)]);
                // ISO-8859-1 maps each char to one byte, so the table string yields the exact raw
                // bytes to decrypt.
                byte[] byArray2 = BlockGenerator.decodedTable[n2].getBytes("ISO-8859-1");
                // The cipher output is modified UTF-8 and is turned into text before it is cached
                // under the same index.
                BlockGenerator.decodedCache2[n2] = BlockGenerator.decodeModifiedUtf8(((Cipher)objectArray[(int)((long)1890518000 ^ 1890518000)]).doFinal(byArray2));
            }
            return decodedCache2[n2];
        }
        catch (Throwable throwable) {
            // rethrow passes any failure on unchanged, checked exceptions included, without
            // wrapping it.
            throw BlockGenerator.rethrow(throwable);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeModifiedUtf8(byte[] byArray) {
        // n counts the chars written so far; i walks the bytes and skips the extra bytes of each
        // multi-byte sequence.
        int n = (int)((long)-1619386738 ^ -1619386738);
        int length;
        // A byte array never decodes to more chars than it has bytes, so this size always
        // suffices, and the result is cut to n at the end.
        char[] cArray = new char[length = byArray.length];
        int i = (int)((long)-625254796 ^ -625254796);
        while (i < length) {
            int n2;
            // The masked lead byte picks the case: below the first bound it is one char on its
            // own.
            if ((n2 = (int)((long)834436515 ^ 834436444) & byArray[i]) < (int)((long)277163626 ^ 277163690)) {
                cArray[n++] = (char)n2;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n2 < (int)((long)2043314392 ^ 2043314232)) {
                char c = (char)((char)(n2 & (int)((long)-861329671 ^ -861329690)) << (int)((long)2130076853 ^ 2130076851));
                ++i;
                char c1 = (char)(c | (char)(byArray[i] & (int)((long)-870846649 ^ -870846600)));
                cArray[n++] = c1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - (int)((long)-577224803 ^ -577224801)) {
                char c = (char)((char)(n2 & (int)((long)866839557 ^ 866839562)) << (int)((long)92100743 ^ 92100747));
                ++i;
                char c1 = (char)(c | (char)(byArray[i] & (int)((long)-1461788203 ^ -1461788182)) << (int)((long)-446111122 ^ -446111128));
                ++i;
                char c2 = (char)(c1 | (char)(byArray[i] & (int)((long)-1171679691 ^ -1171679734)));
                cArray[n++] = c2;
            }
            // Moves past the last byte the branch read, so the next pass starts at a lead byte.
            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first n slots hold decoded chars; the rest of the array is ignored.
        return new String(cArray, (int)((long)1857329023 ^ 1857329023), n);
    }

    /**
     * Reads back the value readTag wrote, under a key name resolved by decryptString1, after the
     * superclass has loaded its fields.
     */
    @Override
    protected void loadTag(CompoundTag tag) {
        long l = key ^ (0x609e2e92968afeeL ^ 0x609ac097faeb5f8L);
        super.loadTag(tag);
        this.seed7 = tag.getInt(BlockGenerator.decryptString1((int)((long)-1899320774 ^ -1899314522), 0x92a500092587f135L ^ 0xbe9c61abc808c83eL ^ l));
    }

    /**
     * The unchecked cast lets any Throwable leave without being declared, and the RuntimeException
     * return type lets callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    // Resolves an encrypted string through a lazily linked call site.
    private static String decryptString0(int p0, long p1) {
        // Cell 0 holds this method's call site; the first caller to link it wins, and later
        // callers reuse that stored value.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The site is built with the bootstrap handle, this class's lookup and the (int,
                // long) to String type that invokeExact below requires.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                // A linking error is stored too, so each later call rethrows the same error
                // instead of trying again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match the site type exactly, which is why the
            // result is cast to String and the arguments are int and long.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle, shared by both string lookups; a reflective failure is
     * converted to a LinkageError and stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BlockGenerator.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * The Lookup, String, MethodType to CallSite shape that bootstrap8 has and that Linkage.site
     * invokes with the lookup, name and type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of both string lookup sites; Linkage.site checks the new site's target against it.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 holds the handle that bootstrap8 wraps, found with constantType; failures are stored
     * the same way as in bootstrapHandle.
     */
    private static MethodHandle constantHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(BlockGenerator.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Matches bootstrapConstant6: lookup, call site, name and the collected arguments, returning
     * the decrypted string as an Object.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Works like decryptString0 but keeps its own call site in cell 3, so each method's site is
     * linked apart from the other's.
     */
    private static String decryptString1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    static {
        try {
            // Created first, because decodeString2 can run only after this map exists.
            threadCiphers = new HashMap<Long, Object[]>((int)((long)-439348399 ^ -439348388));
            long l = key ^ (0x1b480c7c159f6340L ^ 0x1b4858c941d40c32L);
            // First-stage cipher, keyed from key XOR a constant, which turns the packed string
            // into the entries of decodedTable.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = (int)((long)1361209696 ^ 1361209698);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // Built the same way as the key bytes in decodeString2, from slices of l's bits.
            byte[] byArray = new byte[(int)((long)2130383864 ^ 2130383856)];
            byArray[(int)((long)956937283 ^ 956937283)] = (byte)(l >>> (int)((long)-459826768 ^ -459826808));
            for (int i = (int)((long)386242176 ^ 386242177); i < (int)((long)-1100829100 ^ -1100829092); ++i) {
                byArray[i] = (byte)(l << i * (int)((long)-586657809 ^ -586657817) >>> (int)((long)-1857169099 ^ -1857169139));
                if (!assertionsDisabled) continue;
                throw null;
            }
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[(int)((long)1327170756 ^ 1327170764)]));
            String[] stringArray = new String[(int)((long)-351141227 ^ -351141225)];
            int n5 = (int)((long)-455155325 ^ -455155325);
            String string = "";
            int length = "".length();
            int n2 = (int)((long)-1006024300 ^ -1006024316);
            int n3 = (int)((long)1947584702 ^ -1947584703);
            // Walks a packed string in which each segment is followed by a char giving the next
            // segment's length; the first length is fixed.
            while (true) {
                ++n3;
                // n3 starts one before the first segment and is stepped at the top of each pass,
                // which skips the length char before each segment.
                String string2 = string.substring(n3, n3 + n2);
                int n4 = (int)((long)1641001397 ^ -1641001398);
                if (assertionsDisabled) {
                    throw null;
                }
                // Each segment is decrypted, decoded from modified UTF-8 and interned before it
                // goes into the table in order.
                String string3 = BlockGenerator.decodeModifiedUtf8(cipher.doFinal(string2.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                stringArray[n5++] = string3;
                // The loop ends when the index passes the end of the packed string, so the number
                // of entries is set by the data.
                if ((n3 += n2) >= length) {
                    break;
                }
                // The char just after a segment gives the length of the next one.
                n2 = string.charAt(n3);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The table must be assigned before any string lookup runs, since decodeString2
            // indexes into it.
            decodedTable = stringArray;
            // Sized to match the table, with every slot null until its first lookup.
            decodedCache2 = new String[(int)((long)-1046909716 ^ -1046909714)];
            if (assertionsDisabled) {
                throw null;
            }
            // Each StackEntry takes an item and four ints; the resulting list is the fixed part of
            // the variant-2 chest loot.
            StackEntry[] featureEntryArray = new StackEntry[(int)((long)-1239965710 ^ -1239965707)];
            featureEntryArray[(int)((long)-1111443017 ^ -1111443017)] = new StackEntry(Items.IRON_INGOT, (int)((long)-1447972513 ^ -1447972513), (int)((long)1800813337 ^ 1800813336), (int)((long)1776675140 ^ 1776675137), (int)((long)295916115 ^ 295916121));
            featureEntryArray[(int)((long)51097295 ^ 51097294)] = new StackEntry(Items.GOLD_INGOT, (int)((long)-2117595058 ^ -2117595058), (int)((long)-329532834 ^ -329532833), (int)((long)-2091997129 ^ -2091997132), (int)((long)593077840 ^ 593077845));
            featureEntryArray[(int)((long)1414511574 ^ 1414511572)] = new StackEntry(Items.REDSTONE, (int)((long)-864884454 ^ -864884454), (int)((long)1714891749 ^ 1714891745), (int)((long)-158072625 ^ -158072634), (int)((long)598213251 ^ 598213254));
            featureEntryArray[(int)((long)264519128 ^ 264519131)] = new StackEntry(Items.COAL, (int)((long)1471994440 ^ 1471994440), (int)((long)1283295651 ^ 1283295648), (int)((long)269246613 ^ 269246621), (int)((long)693637986 ^ 693637992));
            featureEntryArray[(int)((long)2117059446 ^ 2117059442)] = new StackEntry(Items.BREAD, (int)((long)1308284130 ^ 1308284130), (int)((long)424139182 ^ 424139183), (int)((long)-111280514 ^ -111280515), (int)((long)-522465017 ^ -522465016));
            featureEntryArray[(int)((long)1758965019 ^ 1758965022)] = new StackEntry(Items.APPLE, (int)((long)1854249428 ^ 1854249428), (int)((long)-629904133 ^ -629904134), (int)((long)1959141318 ^ 1959141317), (int)((long)-1125325456 ^ -1125325441));
            featureEntryArray[(int)((long)-12748672 ^ -12748666)] = new StackEntry(Items.IRON_PICKAXE, (int)((long)790177873 ^ 790177873), (int)((long)1721723012 ^ 1721723013), (int)((long)-962005349 ^ -962005350), (int)((long)-1095980408 ^ -1095980407));
            // Wrapped in a new ArrayList so StackEntry.combine receives a list object rather than
            // the raw array.
            entries = Lists.newArrayList(featureEntryArray);
        }
        catch (Throwable throwable) {
            // Any failure here leaves class initialisation through rethrow, so the class is not
            // usable afterwards.
            throw BlockGenerator.rethrow(throwable);
        }
    }

    // Holds a linked value or the linkage error, one cell per call site.
    private static final class Linkage {
        /**
         * Four cells, one for each lazily linked value: the two string sites, the bootstrap handle
         * and the constant handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored result, so threads that race to link the same
         * cell all get back the same value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call when linking failed; otherwise returns the linked
         * value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap with the lookup, name and type, and accepts the result only if it is a
         * CallSite whose target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then casts
         * its result through an identity handle of the class named in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError subtype, or returns the cause
         * itself when it is already a LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback when none of the three specific types
            // below matches.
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
            // The cause is the original's cause when it has one, and the reflective exception
            // itself when it does not.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, so failures from invokeExact reach callers with their
         * original type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

}
