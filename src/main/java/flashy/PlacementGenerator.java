/*
 * Generates one placeable structure piece. create tries two candidate bounding boxes and returns a
 * generator for the first box that passes wrapCheck and overlaps nothing in the given list. The
 * constructor records the orientation, a mode rolled by chooseMode, and whether the box is tall
 * enough to count as enabled; tryPlace then lays blocks and loot into the world against the given
 * box. The enabled flag is saved and restored by writeData and readData under a tag name looked up
 * at run time from a DES-decrypted string table built in the static initializer. decryptLinked and
 * decryptLinked2 reach that table through call sites made by bootstrap7, whose handler
 * bootstrapConstant4 decrypts once with decrypt2 and then rebinds the site to a constant, while
 * Linkage cells keep each lazily built handle, site or linking error so that later calls reuse the
 * first outcome.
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
 * Structure piece built on CellStepper: the cell passed to the constructor goes to the superclass,
 * and the fields below add the enabled flag and the shared tables used for tag names and loot.
 */
public class PlacementGenerator extends CellStepper
{
    /**
     * Maps a thread id, boxed as a Long, to that thread's Object array holding a Cipher, a
     * SecretKeyFactory and an IvParameterSpec, so decrypt2 never shares cipher state between
     * threads; entries are added on a thread's first decryption and the shown code never removes
     * them.
     */
    private static final Map threadArgs;
    /**
     * Set by the constructor from the box height and replaced by readData when loading; it
     * switches on the extra strips, the upper section, the corner block and the second loot
     * placement in tryPlace, and writeData saves it.
     */
    private boolean enabled;
    /**
     * Derived once at class load from KeyChain and this class's lookup class; each use XORs it
     * with a fixed constant to get the long that the static initializer, readData and writeData
     * pass on as key material or mask.
     */
    private static final long key = KeyChain.of(0xe60b5a054c14cab6L ^ 0x2317d3825c8bf16aL,
            0x13c8b1ec4e44b61eL ^ 0xf3d8f2c691260ca4L, MethodHandles.lookup().lookupClass())
            .derive(0x6a7dc3e94970484cL ^ 0x6a7d93b43f697dd6L);
    /**
     * Strings produced from the chunked table in the static initializer; decrypt2 turns a slot
     * back into bytes with ISO-8859-1 and runs it through a cipher keyed from its caller's mask.
     */
    private static final String[] encryptedNames;
    /**
     * Lazily filled cache indexed like encryptedNames: a null slot means that name has not been
     * produced yet, and once set, a slot is returned as it is by every later decrypt2 call.
     */
    private static final String[] decryptedNames;
    /**
     * The four default loot entries built once at class load; each loot placement in tryPlace
     * combines them with a freshly rolled bonus entry.
     */
    private static final List entries;
    /**
     * Public static flag read before many statements; when it is true, throw null raises a
     * NullPointerException at that point instead of continuing.
     */
    public static boolean tripwire;

    // Builds the encrypted name table and the default loot entries.
    static
    {
        // Any throwable raised here is handed to rethrow, which throws it again as it is; the JVM
        // then reports that the class failed to initialize.
        try
        {
            threadArgs = new HashMap<>((int) ((long) 604399860 ^ 604399865));
            // largs is the key material for the table cipher: the class key XORed with a fixed
            // constant.
            long largs = key ^ (0x457059a8c936c900L ^ 0x45702fb3f762080fL);

            // DES in CBC mode with PKCS5 padding, so doFinal strips the padding from each
            // decrypted chunk.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 46046712 ^ 46046714);

            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The key bytes are cut from largs: the first element takes its top bits through an
            // unsigned right shift, and the loop fills each later element i by shifting largs left
            // by a multiple of i and then right unsigned, leaving one slice of largs per element.
            byte[] bkeys = new byte[(int) ((long) 503343070 ^ 503343062)];
            bkeys[(int) ((long) -1919302189 ^ -1919302189)] = (byte) (int) (largs >>> (int) ((long) 1713028006 ^ 1713027998));
            int i = (int) ((long) -898079247 ^ -898079248);
            while (i < (int) ((long) -653698510 ^ -653698502))
            {
                bkeys[i] = (byte) (int) (largs << i * (int) ((long) 890447075 ^ 890447083)
                        >>> (int) ((long) -648624114 ^ -648624074));
                i++;
                if (tripwire) throw null;
            }
            // DESKeySpec takes its key from the first eight bytes of the array, and
            // SecretKeyFactory turns that spec into a key that Cipher.init accepts.
            DESKeySpec dspec = new DESKeySpec(bkeys);
            SecretKey skey = factory.generateSecret(dspec);
            IvParameterSpec spec = new IvParameterSpec(new byte[(int) ((long) -1600471990 ^ -1600471998)]);
            // The cipher is initialized once and reused for every chunk; doFinal returns it to its
            // initialized state after each call, so the chunks do not affect each other.
            cipher.init(mode, skey, spec);
            // eparts receives one decoded string per chunk, filled through estring in the order
            // the chunks appear in istring.
            String[] eparts = new String[(int) ((long) 1823459561 ^ 1823459563)];
            int estring = (int) ((long) -1553993886 ^ -1553993886);
            String istring = "";
            int jx = "".length();
            // kx holds the length of the next chunk, and mx is incremented at the top of each
            // pass, so after a pass it points at the length character that follows the chunk just
            // read.
            int kx = (int) ((long) 899622078 ^ 899622062);
            int mx = (int) ((long) 839794461 ^ -839794462);
            // The table is a run of length-prefixed chunks: a chunk of kx characters is read,
            // decrypted and stored, then the character right after it gives the next length, and
            // the loop stops once the position reaches the end of istring.
            while (true)
            {
                mx++;
                String part = istring.substring(mx, mx + kx);
                if (tripwire) throw null;
                // The chunk's characters become bytes through ISO-8859-1, which maps each char
                // below 256 to a single byte; the decrypted bytes are decoded by decodeUtf8, and
                // intern makes equal table strings share one instance.
                String block = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (tripwire) throw null;
                eparts[estring++] = block;
                // mx moves past the chunk; once it reaches or passes the end of istring there is
                // no length character left, so the loop ends before charAt could read past the
                // string.
                if ((mx += kx) >= jx)
                {
                    break;
                }
                // The char's numeric value is used directly as the size of the next chunk.
                kx = istring.charAt(mx);
                if (tripwire) throw null;
            }

            encryptedNames = eparts;
            // The cache starts with every slot null, so decrypt2 fills each slot on its first
            // request.
            decryptedNames = new String[(int) ((long) 1489989550 ^ 1489989548)];
            if (tripwire) throw null;
            // The default entries are built in the order common, bulk, rare, scarce, and that is
            // the order they keep in the list.
            StackEntry commonEntry = new StackEntry(Items.lootCommon, (int) ((long) -472464500 ^ -472464500),
                    (int) ((long) -1164432719 ^ -1164432720), (int) ((long) 1801200113 ^ 1801200114),
                    (int) ((long) 384820235 ^ 384820255));
            StackEntry bulkEntry = new StackEntry(Items.lootBulk, (int) ((long) -383296590 ^ -383296590),
                    (int) ((long) 2094196803 ^ 2094196801), (int) ((long) 2110499226 ^ 2110499229),
                    (int) ((long) -1199760759 ^ -1199760739));
            StackEntry rareEntry = new StackEntry(Items.lootRare, (int) ((long) 643250418 ^ 643250418),
                    (int) ((long) -996583202 ^ -996583201), (int) ((long) -872763411 ^ -872763412),
                    (int) ((long) 311869007 ^ 311869006));
            StackEntry scarceEntry = new StackEntry(Items.lootScarce, (int) ((long) 252828890 ^ 252828890),
                    (int) ((long) 1518806929 ^ 1518806928), (int) ((long) -2060113128 ^ -2060113127),
                    (int) ((long) 361440399 ^ 361440398));
            // Lists.newArrayList returns a new ArrayList holding the four entries in argument
            // order.
            entries = Lists.newArrayList(commonEntry, bulkEntry, rareEntry, scarceEntry);
        }
        catch (Throwable t)
        {
            // rethrow never returns normally; the throw keyword only shows the compiler that this
            // path ends, so the final fields count as definitely assigned.
            throw rethrow(t);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static FlashyException wrap(FlashyException flashyEx)
    {
        return flashyEx;
    }

    /**
     * box must not be null, since its height is read here; the piece keeps the given direction and
     * box, rolls its mode from random once, and becomes enabled only when the box is taller than a
     * fixed threshold.
     */
    public PlacementGenerator(int cell, Random random, BoundingBox box, Direction2 direction)
    {
        super(cell);
        this.orientation = direction;
        this.mode = chooseMode(random);
        this.bounds = box;
        if (box.getSizeY() > (int) ((long) -498480954 ^ -498480960))
        {
            if (tripwire) throw null;
            enabled = true;
        }
        else
        {
            enabled = false;
        }
    }

    @Override
    protected void readData(CompoundTag tag)
    {
        // mask mixes the class key with a constant and is XORed into the second argument, so the
        // long that reaches decrypt2 depends on key.
        long mask = key ^ (0x81ff4f8fc731a31aL ^ 0x81ff0783823551c0L);
        // Superclass state is read first, matching the order in which writeData writes it.
        super.readData(tag);
        // For a saved flag to come back, this lookup has to yield the same tag name that
        // writeData's lookup through decryptLinked2 produces.
        enabled = tag.readBoolean(decryptLinked((int) ((long) -1272727321 ^ -1272728563),
                0x6b134f3e2109008bL ^ 0x7953f2721776864eL ^ mask));
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox box)
    {
        // Flags.isSet chooses the path: when it is false, the piece checks for obstruction and
        // lays its shell before the z loops; when it is true, that part is skipped.
        boolean useJvm = Flags.isSet();
        // Obstruction is computed for both paths but only acts when the flag is clear, where an
        // obstructed box returns false before any block is set; this is the only false result in
        // the method.
        boolean obstructed = isObstructed(world, box);
        if (!useJvm)
        {
            if (obstructed)
            {
                if (tripwire) throw null;
                return false;
            }
            // height feeds the fill's upper y argument after a fixed amount is subtracted; a
            // disabled piece swaps in a different value before the fill runs.
            int height = (int) ((long) 46424612 ^ 46424623);
            if (!enabled)
            {
                if (tripwire) throw null;
                height = (int) ((long) 700808603 ^ 700808605);
            }
            // The shell uses StructureGenerator2's fallback block source; the final boolean
            // argument XORs a number with a different one, so its comparison with zero is true,
            // unlike the fillBox flags further down.
            fillRandomly(world, box, (int) ((long) 1318740956 ^ 1318740956), (int) ((long) -1644093626 ^ -1644093626),
                    (int) ((long) -356550258 ^ -356550258), (int) ((long) -1676059976 ^ -1676059979),
                    height - (int) ((long) 1532484686 ^ 1532484687), (int) ((long) 1186706833 ^ 1186706847),
                    (int) ((long) -536955869 ^ -536955870) != 0, random, StructureGenerator2.getFallback());
            // emitSprites works from the mode rolled in the constructor, so two pieces built from
            // the same box can differ here.
            emitSprites(world, random, box, this.mode, (int) ((long) -1824856497 ^ -1824856501),
                    (int) ((long) -1331350761 ^ -1331350762), (int) ((long) -222397474 ^ -222397474));
            // Blocks.scatter is used for both block arguments and applied with chance 0.07; the
            // trailing flag is a number XORed with itself, which is zero, so it is false.
            fillWithChance(world, box, random, 0.07F, (int) ((long) -984332484 ^ -984332482),
                    (int) ((long) -1744060539 ^ -1744060540), (int) ((long) -1093336102 ^ -1093336101),
                    (int) ((long) -462301778 ^ -462301787), (int) ((long) -1961418594 ^ -1961418598),
                    (int) ((long) -2092388971 ^ -2092388968), Blocks.scatter.defaultState(),
                    Blocks.scatter.defaultState(), (int) ((long) 1282349197 ^ 1282349197) != 0);
        }

        // z is shared by the loops below: the first for loop continues from the value set here,
        // and the later loop resets it.
        int z = (int) ((long) -1685420948 ^ -1685420947);
        if (useJvm)
        {
            // With the flag set this pass never ends: z goes back to 3 each time it passes 13.
            while (true)
            {
                if (z <= (int) ((long) 864885187 ^ 864885198))
                {
                    if ((z - (int) ((long) -376058930 ^ -376058929)) % (int) ((long) 698577020 ^ 698577016) != 0)
                    {
                        fillBox(world, box, (int) ((long) 2074104952 ^ 2074104953),
                                (int) ((long) 1365960743 ^ 1365960737), z, (int) ((long) 1934069719 ^ 1934069718),
                                (int) ((long) 1775566307 ^ 1775566314), z, Blocks.panel.defaultState(),
                                Blocks.panel.defaultState(), (int) ((long) 1767930257 ^ 1767930257) != 0);
                        if (tripwire) throw null;
                        fillBox(world, box, (int) ((long) 371791265 ^ 371791277),
                                (int) ((long) 485228763 ^ 485228765), z, (int) ((long) 195260457 ^ 195260453),
                                (int) ((long) 208606142 ^ 208606135), z, Blocks.panel.defaultState(),
                                Blocks.panel.defaultState(), (int) ((long) -1950111620 ^ -1950111620) != 0);
                    }
                }
                else
                {
                    z = (int) ((long) -1471682741 ^ -1471682744);
                    fillBox(world, box, (int) ((long) 371791265 ^ 371791277), (int) ((long) 485228763 ^ 485228765),
                            z, (int) ((long) 195260457 ^ 195260453), (int) ((long) 208606142 ^ 208606135), z,
                            Blocks.panel.defaultState(), Blocks.panel.defaultState(),
                            (int) ((long) -1950111620 ^ -1950111620) != 0);
                }
                z++;
            }
        }

        // Rows along z are chosen by position: when z minus an offset divides evenly by a period,
        // the row gets frame strips with a marker on each side, and all other rows get panel
        // strips; enabled pieces add upper strips on the same row.
        for (; z <= (int) ((long) 864885187 ^ 864885198); z++)
        {
            if (tripwire) throw null;
            // Each trailing boolean passed to fillBox in these loops XORs a number with itself,
            // which is zero, so the comparison with zero is always false.
            if ((z - (int) ((long) -376058930 ^ -376058929)) % (int) ((long) 698577020 ^ 698577016) == 0)
            {
                fillBox(world, box, (int) ((long) 1445406414 ^ 1445406415), (int) ((long) 746628114 ^ 746628115), z,
                        (int) ((long) -27927889 ^ -27927890), (int) ((long) 1752146500 ^ 1752146496), z,
                        Blocks.frame.defaultState(), Blocks.frame.defaultState(),
                        (int) ((long) -2046797164 ^ -2046797164) != 0);
                fillBox(world, box, (int) ((long) -958928443 ^ -958928439), (int) ((long) -985340522 ^ -985340521), z,
                        (int) ((long) -166581226 ^ -166581222), (int) ((long) -28868401 ^ -28868405), z,
                        Blocks.frame.defaultState(), Blocks.frame.defaultState(),
                        (int) ((long) -840138783 ^ -840138783) != 0);
                placeBlock(world, Blocks.marker.defaultState(), (int) ((long) 1123112931 ^ 1123112929),
                        (int) ((long) -2055534363 ^ -2055534362), z, box);
                placeBlock(world, Blocks.marker.defaultState(), (int) ((long) -1442531806 ^ -1442531799),
                        (int) ((long) 1804784897 ^ 1804784898), z, box);
                if (tripwire) throw null;
                // The upper frame strips are added only for enabled pieces, whose taller box
                // leaves room for them.
                if (enabled)
                {
                    if (tripwire) throw null;
                    fillBox(world, box, (int) ((long) -1559732352 ^ -1559732351),
                            (int) ((long) 1172485975 ^ 1172485969), z, (int) ((long) 152766309 ^ 152766308),
                            (int) ((long) -1002626945 ^ -1002626954), z, Blocks.frame.defaultState(),
                            Blocks.frame.defaultState(), (int) ((long) -790968013 ^ -790968013) != 0);
                    if (tripwire) throw null;
                    fillBox(world, box, (int) ((long) -344787021 ^ -344787009),
                            (int) ((long) 1391052514 ^ 1391052516), z, (int) ((long) 1455287241 ^ 1455287237),
                            (int) ((long) -1387929310 ^ -1387929301), z, Blocks.frame.defaultState(),
                            Blocks.frame.defaultState(), (int) ((long) -1108155705 ^ -1108155705) != 0);
                }
            }
            else
            {
                fillBox(world, box, (int) ((long) 2000332009 ^ 2000332008), (int) ((long) -1429627815 ^ -1429627816),
                        z, (int) ((long) 1538458605 ^ 1538458604), (int) ((long) 1354496000 ^ 1354496004), z,
                        Blocks.panel.defaultState(), Blocks.panel.defaultState(),
                        (int) ((long) -1845166370 ^ -1845166370) != 0);
                fillBox(world, box, (int) ((long) 1631557823 ^ 1631557811), (int) ((long) -1194651588 ^ -1194651587),
                        z, (int) ((long) -235553412 ^ -235553424), (int) ((long) 929763241 ^ 929763245), z,
                        Blocks.panel.defaultState(), Blocks.panel.defaultState(),
                        (int) ((long) -1695684729 ^ -1695684729) != 0);
                if (tripwire) throw null;
                // As in the frame branch, the upper panel strips on this row exist only when
                // enabled is true.
                if (enabled)
                {
                    fillBox(world, box, (int) ((long) 2074104952 ^ 2074104953),
                            (int) ((long) 1365960743 ^ 1365960737), z, (int) ((long) 1934069719 ^ 1934069718),
                            (int) ((long) 1775566307 ^ 1775566314), z, Blocks.panel.defaultState(),
                            Blocks.panel.defaultState(), (int) ((long) 1767930257 ^ 1767930257) != 0);
                    if (tripwire) throw null;
                    fillBox(world, box, (int) ((long) 371791265 ^ 371791277),
                            (int) ((long) 485228763 ^ 485228765), z, (int) ((long) 195260457 ^ 195260453),
                            (int) ((long) 208606142 ^ 208606135), z, Blocks.panel.defaultState(),
                            Blocks.panel.defaultState(), (int) ((long) -1950111620 ^ -1950111620) != 0);
                }
            }
        }

        // A second pass steps z by two from its own start value and lays three panel strips per
        // step, so the rows in between keep what the first loop placed.
        for (z = (int) ((long) -1471682741 ^ -1471682744); z < (int) ((long) 317860481 ^ 317860493); z += 2)
        {
            fillBox(world, box, (int) ((long) 1867475473 ^ 1867475474), (int) ((long) -1081738723 ^ -1081738724), z,
                    (int) ((long) -614305039 ^ -614305035), (int) ((long) -1247446902 ^ -1247446903), z,
                    Blocks.panel.defaultState(), Blocks.panel.defaultState(),
                    (int) ((long) 730669085 ^ 730669085) != 0);
            fillBox(world, box, (int) ((long) -1643020150 ^ -1643020148), (int) ((long) 1506867956 ^ 1506867957), z,
                    (int) ((long) -1265570654 ^ -1265570651), (int) ((long) -1200979916 ^ -1200979913), z,
                    Blocks.panel.defaultState(), Blocks.panel.defaultState(),
                    (int) ((long) -795878939 ^ -795878939) != 0);
            if (tripwire) throw null;
            fillBox(world, box, (int) ((long) 1929675633 ^ 1929675640), (int) ((long) 2090387924 ^ 2090387925), z,
                    (int) ((long) 1986053540 ^ 1986053550), (int) ((long) -1713697318 ^ -1713697319), z,
                    Blocks.panel.defaultState(), Blocks.panel.defaultState(),
                    (int) ((long) -629826947 ^ -629826947) != 0);
        }

        // Only enabled pieces get the upper section: frame boxes and single frames, trim boxes and
        // blocks, a run of Blocks.oriented sharing one meta, then trim and marker blocks at
        // offsets around the column centerX, centerZ.
        if (enabled)
        {
            if (tripwire) throw null;
            fillBox(world, box, (int) ((long) -1184539395 ^ -1184539396), (int) ((long) -1181861704 ^ -1181861699),
                    (int) ((long) 945085822 ^ 945085823), (int) ((long) 802599045 ^ 802599046),
                    (int) ((long) 51188332 ^ 51188329), (int) ((long) -1629128469 ^ -1629128474),
                    Blocks.frame.defaultState(), Blocks.frame.defaultState(),
                    (int) ((long) -1918944798 ^ -1918944798) != 0);
            fillBox(world, box, (int) ((long) -1597612398 ^ -1597612392), (int) ((long) 1908002162 ^ 1908002167),
                    (int) ((long) -651001722 ^ -651001721), (int) ((long) -534228768 ^ -534228756),
                    (int) ((long) -450491112 ^ -450491107), (int) ((long) 1285874169 ^ 1285874164),
                    Blocks.frame.defaultState(), Blocks.frame.defaultState(),
                    (int) ((long) -691974917 ^ -691974917) != 0);
            fillBox(world, box, (int) ((long) 1953054095 ^ 1953054091), (int) ((long) -1105650649 ^ -1105650654),
                    (int) ((long) 429616674 ^ 429616675), (int) ((long) 460162362 ^ 460162355),
                    (int) ((long) 504418066 ^ 504418071), (int) ((long) -1534548138 ^ -1534548140),
                    Blocks.frame.defaultState(), Blocks.frame.defaultState(),
                    (int) ((long) 1032124843 ^ 1032124843) != 0);
            fillBox(world, box, (int) ((long) 585239932 ^ 585239928), (int) ((long) 460558618 ^ 460558623),
                    (int) ((long) -1913613852 ^ -1913613848), (int) ((long) -26645 ^ -26654),
                    (int) ((long) -543080920 ^ -543080915), (int) ((long) -1590550400 ^ -1590550387),
                    Blocks.frame.defaultState(), Blocks.frame.defaultState(),
                    (int) ((long) -758266385 ^ -758266385) != 0);
            placeBlock(world, Blocks.frame.defaultState(), (int) ((long) -1613412701 ^ -1613412694),
                    (int) ((long) -36310564 ^ -36310567), (int) ((long) -2100781592 ^ -2100781597), box);
            placeBlock(world, Blocks.frame.defaultState(), (int) ((long) 1790724186 ^ 1790724178),
                    (int) ((long) 529980128 ^ 529980133), (int) ((long) 298746687 ^ 298746676), box);
            placeBlock(world, Blocks.frame.defaultState(), (int) ((long) 1130774769 ^ 1130774776),
                    (int) ((long) -1530492760 ^ -1530492755), (int) ((long) -1790645480 ^ -1790645486), box);
            fillBox(world, box, (int) ((long) -30335436 ^ -30335433), (int) ((long) 1680890359 ^ 1680890353),
                    (int) ((long) -1775391334 ^ -1775391336), (int) ((long) 243640566 ^ 243640565),
                    (int) ((long) -1891750113 ^ -1891750119), (int) ((long) -391982534 ^ -391982538),
                    Blocks.trim.defaultState(), Blocks.trim.defaultState(),
                    (int) ((long) 1549617742 ^ 1549617742) != 0);
            fillBox(world, box, (int) ((long) -1645301465 ^ -1645301459), (int) ((long) -82739948 ^ -82739950),
                    (int) ((long) -638433209 ^ -638433211), (int) ((long) -32382045 ^ -32382039),
                    (int) ((long) 532111523 ^ 532111525), (int) ((long) -836761351 ^ -836761357),
                    Blocks.trim.defaultState(), Blocks.trim.defaultState(),
                    (int) ((long) -675575279 ^ -675575279) != 0);
            fillBox(world, box, (int) ((long) 273846293 ^ 273846289), (int) ((long) -1177995945 ^ -1177995951),
                    (int) ((long) -316423444 ^ -316423442), (int) ((long) -797425375 ^ -797425368),
                    (int) ((long) -1492280362 ^ -1492280368), (int) ((long) 1255486394 ^ 1255486392),
                    Blocks.trim.defaultState(), Blocks.trim.defaultState(),
                    (int) ((long) -1980314506 ^ -1980314506) != 0);
            fillBox(world, box, (int) ((long) 1102270319 ^ 1102270315), (int) ((long) 122941679 ^ 122941673),
                    (int) ((long) -1542214850 ^ -1542214862), (int) ((long) -1543394708 ^ -1543394716),
                    (int) ((long) -1754321127 ^ -1754321121), (int) ((long) -1954643331 ^ -1954643343),
                    Blocks.trim.defaultState(), Blocks.trim.defaultState(),
                    (int) ((long) -1774365090 ^ -1774365090) != 0);
            placeBlock(world, Blocks.trim.defaultState(), (int) ((long) 491961368 ^ 491961361),
                    (int) ((long) -1881264597 ^ -1881264595), (int) ((long) -963503079 ^ -963503086), box);
            placeBlock(world, Blocks.trim.defaultState(), (int) ((long) -1912140193 ^ -1912140201),
                    (int) ((long) -785109222 ^ -785109220), (int) ((long) -1100626074 ^ -1100626067), box);
            placeBlock(world, Blocks.trim.defaultState(), (int) ((long) -1493483995 ^ -1493483988),
                    (int) ((long) 898580310 ^ 898580304), (int) ((long) 751832460 ^ 751832454), box);
            // metaFor is called once, and the same meta is reused for every oriented block below,
            // so they all get the same state.
            int meta = metaFor(Blocks.oriented, (int) ((long) -646904677 ^ -646904680));
            placeBlock(world, Blocks.oriented.withMeta(meta), (int) ((long) 1203023488 ^ 1203023498),
                    (int) ((long) -534275377 ^ -534275378), (int) ((long) 313545525 ^ 313545528), box);
            placeBlock(world, Blocks.oriented.withMeta(meta), (int) ((long) 541496554 ^ 541496544),
                    (int) ((long) -1981886217 ^ -1981886219), (int) ((long) -317259875 ^ -317259888), box);
            placeBlock(world, Blocks.oriented.withMeta(meta), (int) ((long) -1232264529 ^ -1232264539),
                    (int) ((long) 1513824749 ^ 1513824750), (int) ((long) -2049973293 ^ -2049973282), box);
            placeBlock(world, Blocks.oriented.withMeta(meta), (int) ((long) -1301897026 ^ -1301897036),
                    (int) ((long) -1660390446 ^ -1660390442), (int) ((long) 2023284349 ^ 2023284336), box);
            placeBlock(world, Blocks.oriented.withMeta(meta), (int) ((long) -522972062 ^ -522972056),
                    (int) ((long) 613201626 ^ 613201631), (int) ((long) -905595883 ^ -905595880), box);
            placeBlock(world, Blocks.oriented.withMeta(meta), (int) ((long) -1336448860 ^ -1336448850),
                    (int) ((long) -1222657893 ^ -1222657891), (int) ((long) 2130593168 ^ 2130593181), box);
            placeBlock(world, Blocks.oriented.withMeta(meta), (int) ((long) -749019073 ^ -749019083),
                    (int) ((long) -797304059 ^ -797304062), (int) ((long) 1529103746 ^ 1529103759), box);
            // centerX and centerZ fix one column, and the following placements are written as
            // small offsets from it, so moving that group only needs these two values changed.
            int centerX = (int) ((long) -1297758371 ^ -1297758374);
            int centerZ = (int) ((long) 309677219 ^ 309677220);
            placeBlock(world, Blocks.trim.defaultState(), centerX - (int) ((long) -1840469202 ^ -1840469201),
                    (int) ((long) 1268995868 ^ 1268995861), centerZ, box);
            placeBlock(world, Blocks.trim.defaultState(), centerX, (int) ((long) 1358492146 ^ 1358492155), centerZ,
                    box);
            placeBlock(world, Blocks.trim.defaultState(), centerX - (int) ((long) -2122513753 ^ -2122513754),
                    (int) ((long) 74572608 ^ 74572616), centerZ, box);
            placeBlock(world, Blocks.trim.defaultState(), centerX, (int) ((long) -2123393031 ^ -2123393039), centerZ,
                    box);
            placeBlock(world, Blocks.trim.defaultState(), centerX - (int) ((long) -1167231763 ^ -1167231764),
                    (int) ((long) 841379068 ^ 841379067), centerZ, box);
            placeBlock(world, Blocks.trim.defaultState(), centerX, (int) ((long) -2048258892 ^ -2048258893), centerZ,
                    box);
            placeBlock(world, Blocks.trim.defaultState(), centerX - (int) ((long) -545498204 ^ -545498202),
                    (int) ((long) 297837044 ^ 297837043), centerZ, box);
            placeBlock(world, Blocks.trim.defaultState(), centerX + (int) ((long) -394167400 ^ -394167399),
                    (int) ((long) -369246637 ^ -369246636), centerZ, box);
            placeBlock(world, Blocks.trim.defaultState(), centerX - (int) ((long) 1172024335 ^ 1172024334),
                    (int) ((long) -1831634242 ^ -1831634247),
                    centerZ - (int) ((long) 1199648643 ^ 1199648642), box);
            placeBlock(world, Blocks.trim.defaultState(), centerX - (int) ((long) -1619677978 ^ -1619677977),
                    (int) ((long) 475077482 ^ 475077485),
                    centerZ + (int) ((long) 1526554608 ^ 1526554609), box);
            placeBlock(world, Blocks.trim.defaultState(), centerX, (int) ((long) -833571568 ^ -833571561),
                    centerZ - (int) ((long) -1998176494 ^ -1998176493), box);
            placeBlock(world, Blocks.trim.defaultState(), centerX, (int) ((long) -1129970772 ^ -1129970773),
                    centerZ + (int) ((long) 1231869318 ^ 1231869319), box);
            // Markers use the same centre with their own offsets and are placed after the trim
            // blocks.
            placeBlock(world, Blocks.marker.defaultState(), centerX - (int) ((long) 127919854 ^ 127919852),
                    (int) ((long) 1148670879 ^ 1148670871), centerZ, box);
            placeBlock(world, Blocks.marker.defaultState(), centerX + (int) ((long) -787793646 ^ -787793645),
                    (int) ((long) 502330853 ^ 502330861), centerZ, box);
            placeBlock(world, Blocks.marker.defaultState(), centerX - (int) ((long) -1572506556 ^ -1572506555),
                    (int) ((long) -776386981 ^ -776386989),
                    centerZ - (int) ((long) -1855016467 ^ -1855016468), box);
            placeBlock(world, Blocks.marker.defaultState(), centerX - (int) ((long) 434293183 ^ 434293182),
                    (int) ((long) -845022938 ^ -845022930),
                    centerZ + (int) ((long) 778103939 ^ 778103938), box);
            placeBlock(world, Blocks.marker.defaultState(), centerX, (int) ((long) 1095640920 ^ 1095640912),
                    centerZ - (int) ((long) 1196131146 ^ 1196131147), box);
            placeBlock(world, Blocks.marker.defaultState(), centerX, (int) ((long) -1144083953 ^ -1144083961),
                    centerZ + (int) ((long) 1729212763 ^ 1729212762), box);
        }
        // The bonus entry is stored at index zero, a number XORed with itself; StackEntry.combine
        // joins it with the four defaults for this placement only.
        StackEntry[] bonus = new StackEntry[(int) ((long) 1772705859 ^ 1772705858)];
        bonus[(int) ((long) -1065074961 ^ -1065074961)] = Items.lootBonus.createEntry(random,
                (int) ((long) 1182288217 ^ 1182288216), (int) ((long) 198841099 ^ 198841102),
                (int) ((long) -1134699403 ^ -1134699401));
        // The stack count passed last is a fixed base plus random.nextInt of a fixed bound, so it
        // varies from call to call.
        placeLoot(world, box, random, (int) ((long) -1895628614 ^ -1895628615), (int) ((long) 812219480 ^ 812219483),
                (int) ((long) -784671500 ^ -784671503), StackEntry.combine(entries, bonus),
                (int) ((long) 1346695274 ^ 1346695275) + random.nextInt((int) ((long) 1836952315 ^ 1836952319)));
        // Disabled pieces stop after the first loot placement and still report success.
        if (!enabled)
        {
            return true;
        }
        if (tripwire) throw null;
        // Enabled pieces get a corner block and a second loot placement with its own rolled bonus
        // entry, drawing further values from the same random.
        placeBlock(world, Blocks.corner.defaultState(), (int) ((long) -479606016 ^ -479606004),
                (int) ((long) 511766746 ^ 511766739), (int) ((long) -1880463465 ^ -1880463466), box);
        StackEntry[] extra = new StackEntry[(int) ((long) 741580494 ^ 741580495)];
        extra[(int) ((long) 2141457947 ^ 2141457947)] = Items.lootBonus.createEntry(random,
                (int) ((long) -432555357 ^ -432555358), (int) ((long) -1192937251 ^ -1192937256),
                (int) ((long) 1920988775 ^ 1920988773));
        placeLoot(world, box, random, (int) ((long) -892110062 ^ -892110050), (int) ((long) 1227362264 ^ 1227362256),
                (int) ((long) -1290028065 ^ -1290028066), StackEntry.combine(entries, extra),
                (int) ((long) -1582913227 ^ -1582913228) + random.nextInt((int) ((long) 2072547623 ^ 2072547619)));
        if (tripwire) throw null;
        // Reaching here means every enabled-only step ran as well.
        return true;
    }

    private static String decodeUtf8(byte[] bytes)
    {
        // maxX counts the chars written, and maxY indexes the byte array; both start at zero, each
        // being a number XORed with itself.
        int maxX = (int) ((long) 497444648 ^ 497444648);
        int length;
        // The char array is as long as the input because each character uses at least one byte, so
        // writes through maxX stay inside it, and the final String keeps only the first maxX
        // chars.
        char[] chars = new char[length = bytes.length];
        int maxY = (int) ((long) 2111848469 ^ 2111848469);
        while (maxY < length)
        {
            int c;
            // The lead byte is masked to an unsigned value and compared with two thresholds: below
            // the first it is a one-byte character, below the second it starts a two-byte
            // sequence, and otherwise it starts a three-byte one.
            if ((c = (int) ((long) -2086710595 ^ -2086710718) & bytes[maxY]) < (int) ((long) -78476959 ^ -78476895))
            {
                chars[maxX++] = (char) c;
                if (tripwire) throw null;
            }
            else if (c < (int) ((long) 424002180 ^ 424002148))
            {
                // For two bytes, the lead's payload bits are shifted up and ORed with the masked
                // continuation byte at the next index.
                char high = (char) ((char) (c & (int) ((long) -384795450 ^ -384795431))
                        << (int) ((long) 7101357 ^ 7101355));
                maxY++;
                char combined = (char) (high | (char) (bytes[maxY] & (int) ((long) -1652456543 ^ -1652456546)));
                chars[maxX++] = combined;
                if (tripwire) throw null;
            }
            else if (maxY < length - (int) ((long) 1299143088 ^ 1299143090))
            {
                // Bits from the lead, middle and last bytes are shifted into place and ORed; maxY
                // ends on the last byte, and the increment below moves past it.
                char high = (char) ((char) (c & (int) ((long) -1860624717 ^ -1860624708))
                        << (int) ((long) -1737875438 ^ -1737875426));
                maxY++;
                char mid = (char) (high | (char) (bytes[maxY] & (int) ((long) -1420633610 ^ -1420633655))
                        << (int) ((long) 159887759 ^ 159887753));
                maxY++;
                char combined = (char) (mid | (char) (bytes[maxY] & (int) ((long) -132125133 ^ -132125172)));
                chars[maxX++] = combined;
            }
            // Every branch leaves maxY on the last byte it used, so this single increment moves on
            // to the next lead byte.
            maxY++;
            if (tripwire) throw null;
        }
        // The offset is a number XORed with itself, so the string is taken from the start of
        // chars.
        return new String(chars, (int) ((long) 671794459 ^ 671794459), maxX);
    }

    /**
     * Leaves every field at its default, so enabled is false until readData sets it.
     */
    public PlacementGenerator()
    {}

    /**
     * Tries a first box size at (i, j, k) rotated by direction and then a second size, accepting a
     * box only if wrapCheck passes and ShapeFeature.findOverlap finds nothing in list; the first
     * accepted box becomes the piece's bounds, and null is returned when neither fits, so callers
     * must check for it.
     */
    public static PlacementGenerator create(List list, Random random, int i, int j, int k, Direction2 direction, int cell)
    {
        BoundingBox boundingbox = BoundingBox.fromRotation(i, j, k, (int) ((long) 1936795521 ^ -1936795523),
                (int) ((long) -1840317483 ^ 1840317482), (int) ((long) 1576312956 ^ 1576312956),
                (int) ((long) -1591674960 ^ -1591674946), (int) ((long) -1060838740 ^ -1060838745),
                (int) ((long) 2060795072 ^ 2060795087), direction);
        // wrapCheck runs before the overlap search, so a box it rejects is never compared with
        // list.
        if (wrapCheck(boundingbox))
        {
            if (ShapeFeature.findOverlap(list, boundingbox) == null)
            {
                return new PlacementGenerator(cell, random, boundingbox, direction);
            }
            if (tripwire) throw null;
        }

        // The fallback box is built only after the first one has been rejected, with the same
        // origin and direction but different extents.
        boundingbox = BoundingBox.fromRotation(i, j, k, (int) ((long) -1933156233 ^ 1933156235),
                (int) ((long) 1170970338 ^ -1170970339), (int) ((long) 991600099 ^ 991600099),
                (int) ((long) 1572372742 ^ 1572372744), (int) ((long) -564177824 ^ -564177818),
                (int) ((long) 509184272 ^ 509184287), direction);
        if (wrapCheck(boundingbox))
        {
            if (ShapeFeature.findOverlap(list, boundingbox) == null)
            {
                return new PlacementGenerator(cell, random, boundingbox, direction);
            }
            if (tripwire) throw null;
        }
        return null;
    }

    /**
     * Call-site bootstrap with the (Lookup, String, MethodType) shape that siteBootstrapType
     * describes: it creates a MutableCallSite of the requested type whose first target is
     * bootstrapHandle's method with the lookup, the site and the name fixed in front, and that
     * method may then retarget the site.
     */
    private static CallSite bootstrap7(MethodHandles.Lookup lookup, String name, MethodType mt)
    {
        MutableCallSite cs = new MutableCallSite(mt);
        try
        {
            MethodHandle mh = bootstrapHandle();
            // The collector packs exactly mt.parameterCount arguments into the trailing Object
            // array, so every argument of a call through the site reaches the handler.
            mh = mh.asCollector(Object[].class, mt.parameterCount());
            Object[] args = new Object[(int) ((long) -1023771411 ^ -1023771410)];
            args[(int) ((long) -1340083008 ^ -1340083008)] = lookup;
            args[(int) ((long) 1540263268 ^ 1540263269)] = cs;
            args[(int) ((long) -1268255348 ^ -1268255346)] = name;
            // Prepending three values leaves the handle taking only the collected arguments, and
            // explicitCastArguments then adapts its parameter and return types to mt so setTarget
            // accepts it.
            mh = MethodHandles.insertArguments(mh, (int) ((long) 1896294721 ^ 1896294721), args);
            mh = MethodHandles.explicitCastArguments(mh, mt);
            cs.setTarget(mh);
        }
        catch (Exception e)
        {
            // The site name and type are added to the message so a failed link can be traced to
            // its call.
            throw new RuntimeException("flashy/Ew$e" + " : " + name + " : " + mt.toString(), e);
        }
        if (tripwire) throw null;
        return cs;
    }

    // Decrypts the name in the given slot once and caches it; cipher objects are kept per thread.
    private static String decrypt2(int index, long emask)
    {
        try
        {
            // The slot index is the given index XORed with the low bits of emask and with a
            // constant, so a caller's index only selects the intended slot together with its own
            // mask.
            int idx = index ^ (int) (emask & (0x838878298dfc00b8L ^ 0x838878298dfc7f47L))
                    ^ (int) ((long) -764214074 ^ -764197375);
            // Only a null slot is decrypted; a filled slot is returned directly, so repeat
            // requests skip the cipher.
            if (decryptedNames[idx] == null)
            {
                Object[] args;
                // The labeled block lets a thread that already has cached objects skip creation
                // with break cached; on a thread's first call, a new Cipher, SecretKeyFactory and
                // IvParameterSpec are made and stored under its id.
                cached:
                {
                    try
                    {
                        Long threadId = Thread.currentThread().getId();
                        args = (Object[]) threadArgs.get(threadId);
                        if (args != null)
                        {
                            break cached;
                        }
                        args = new Object[(int) ((long) -1395321544 ^ -1395321541)];
                        args[(int) ((long) 464734721 ^ 464734721)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        args[(int) ((long) 881988297 ^ 881988296)] = SecretKeyFactory.getInstance("DES");
                        args[(int) ((long) 2117006434 ^ 2117006432)] = new IvParameterSpec(
                                new byte[(int) ((long) -2020028254 ^ -2020028246)]);
                        threadArgs.put(threadId, args);
                    }
                    catch (Exception flashyException)
                    {
                        // Failure to obtain the JCE objects becomes an unchecked exception, which
                        // the outer catch then throws again unchanged.
                        throw new RuntimeException("flashy/Ew$e", flashyException);
                    }
                    if (tripwire) throw null;
                }
                // The key is rebuilt from emask on every decryption with the same shifting scheme
                // as the static initializer, so each name's key depends on the mask its caller
                // passes.
                byte[] bkeys = new byte[(int) ((long) 227024407 ^ 227024415)];
                bkeys[(int) ((long) -1742157866 ^ -1742157866)] = (byte) (int) (emask
                        >>> (int) ((long) -1021174395 ^ -1021174339));
                int i = (int) ((long) -821480640 ^ -821480639);
                while (i < (int) ((long) 1541842267 ^ 1541842259))
                {
                    bkeys[i] = (byte) (int) (emask << i * (int) ((long) -1046543158 ^ -1046543166)
                            >>> (int) ((long) 526656416 ^ 526656408));
                    i++;
                    if (tripwire) throw null;
                }
                DESKeySpec dspec = new DESKeySpec(bkeys);
                // The thread's cipher is initialized again for each decryption because the key
                // changes with emask; the thread's IV spec is reused.
                SecretKeyFactory factory = (SecretKeyFactory) args[(int) ((long) 172240210 ^ 172240211)];
                SecretKey skey = factory.generateSecret(dspec);
                ((Cipher) args[(int) ((long) -1004743160 ^ -1004743160)]).init(
                        (int) ((long) 1098818954 ^ 1098818952), skey,
                        (IvParameterSpec) args[(int) ((long) 17411312 ^ 17411314)]);

                // ISO-8859-1 turns each stored char back into one byte, giving the input that
                // doFinal decrypts and decodeUtf8 turns into the name.
                byte[] eb = encryptedNames[idx].getBytes("ISO-8859-1");

                decryptedNames[idx] = decodeUtf8(((Cipher) args[(int) ((long) -107616259 ^ -107616259)]).doFinal(eb));
            }
            return decryptedNames[idx];
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    @Override
    protected void writeData(CompoundTag tag)
    {
        // mask is formed as in readData, from the class key and a constant, and then XORed into
        // the second argument.
        long mask = key ^ (0xd576923d450aa1ddL ^ 0xd576ce42e7f1a2d0L);
        // Superclass state is written first, then the flag, in the same order in which readData
        // reads them.
        super.writeData(tag);
        tag.writeBoolean(decryptLinked2((int) ((long) 284304389 ^ 284307448),
                0x804d4d3b33ed21fbL ^ 0x852bc079159151ffL ^ mask), enabled);
    }

    /**
     * Handler reached through bootstrap7's call sites, where args holds the call's int index and
     * long mask; it decrypts the name and then rebinds the site to a constant handle that ignores
     * both arguments. Every later call through that site returns the same String without
     * decrypting, and the returned text serves the first call, so a given site must always be
     * called with one index and mask pair.
     */
    private static Object bootstrapConstant4(MethodHandles.Lookup lookup, MutableCallSite cs, String name, Object[] args)
    {
        String text = decrypt2(((Integer) args[(int) ((long) 2123691312 ^ 2123691312)]).intValue(),
                ((Long) args[(int) ((long) -272422479 ^ -272422480)]).longValue());

        MethodHandle mh = MethodHandles.constant(String.class, text);
        Class[] types = new Class[(int) ((long) -2118610110 ^ -2118610112)];
        types[(int) ((long) 1328542638 ^ 1328542638)] = int.class;
        types[(int) ((long) 2122728375 ^ 2122728374)] = long.class;
        // dropArguments at position zero adds ignored int and long parameters, giving the constant
        // the (int, long)String type the site was created with.
        mh = MethodHandles.dropArguments(mh, (int) ((long) -729134958 ^ -729134958), types);
        cs.setTarget(mh);
        return text;
    }

    /**
     * Throws any Throwable without declaring it: the cast to the type parameter is unchecked and
     * erased, so checked exceptions pass through as well, and the RuntimeException return type
     * lets callers write throw rethrow(t) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Lazily links cell 0 to a call site made by invoking the siteBootstrap handle with this
     * class's lookup and the (int, long)String type, then calls that site's current target. A
     * LinkageError from linking is stored in the cell, so later calls throw the same error instead
     * of trying again. invokeExact needs the call's types to equal the target's exactly, which the
     * int and long arguments and the String cast provide.
     */
    private static String decryptLinked(int index, long mask)
    {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(0, Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(0, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        }
        catch (Throwable thrown)
        {
            // Any throwable from the target, checked or not, is thrown again unchanged through
            // Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class once, with the (Lookup, String, MethodType)CallSite
     * type that bootstrap7 has, and keeps it in cell 1; reflective failures become the matching
     * LinkageError through Linkage.failure and are stored, so a failed lookup fails the same way
     * on each call.
     */
    private static MethodHandle siteBootstrap()
    {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlacementGenerator.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException error)
            {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapType()
    {
        // The bootstrap takes the lookup, a name and the requested type, and returns a CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType()
    {
        // Type of both string sites: an int index and a long mask returning the name, matching the
        // invokeExact calls in decryptLinked and decryptLinked2.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy pattern as siteBootstrap, for cell 2 and the (Lookup, MutableCallSite, String,
     * Object[])Object type that bootstrapConstant4 has; bootstrap7 binds this handle as each
     * site's first target.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(PlacementGenerator.class, "", bootstrapHandleType()), null);
            }
            catch (ReflectiveOperationException error)
            {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapHandleType()
    {
        // These parameters match what bootstrap7 inserts (lookup, site and name), followed by the
        // collected call arguments.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as decryptLinked but with its own cell 3 and therefore its own call site, so the name
     * it returns is fixed by the first call made through decryptLinked2, independently of
     * decryptLinked.
     */
    private static String decryptLinked2(int index, long mask)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(3, Linkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = Linkage.keep(3, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one lazily built object, or the LinkageError raised while building it; cells 0 and 3
     * hold the string call sites, and cells 1 and 2 hold the bootstrap handles.
     */
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error)
        {
            // compareAndSet stores only into an empty cell, so when threads race, the first stored
            // result wins and every caller gets that one back, even if its own attempt produced
            // something else.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on each access, so a failed link is never retried.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        /**
         * Applies invokedynamic-style checks: the bootstrap result must be a CallSite whose target
         * type equals arguments[2], the requested MethodType; Errors pass through, and any other
         * throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, invokes it,
         * and passes the result through an identity handle for the class in arguments[2], which
         * casts it to that class; failures are reported the same way as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a matching LinkageError: a LinkageError cause is returned
         * as it is, IllegalAccessException, NoSuchMethodException and NoSuchFieldException each
         * get their own error type, and anything else becomes an IncompatibleClassChangeError; the
         * original cause, or the exception itself when there is none, is attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown)
        {
            if (thrown.getCause() instanceof LinkageError)
            {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, used by the linked lookups so that
         * target exceptions escape unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }
}
