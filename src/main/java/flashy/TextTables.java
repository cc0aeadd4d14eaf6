/*
 * Builds, at class load, a table of decrypted text constants and per-effect expression strings,
 * then evaluates those expressions against an int of bit flags to produce PotionEffect lists and a
 * blended color. The static initializer recovers the strings with a DES cipher keyed from
 * cipherSeed and fills lookupNames, textLabels and textPadding in the same pass, so every other
 * method depends on class initialization having completed. computeStringWidth rewrites a flag int
 * from a short instruction string through applyBits. buildEntries runs each effect's textLabels
 * expression through parseSection, whose leaf terms go through applyFlag. averageColor blends the
 * resulting effects, cachedWidth memoizes that blend per flag value, and wrapBits with nameAt turn
 * five selected bits into an index into lookupNames.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds only static state and static methods; its maps are plain HashMaps filled during class
 * initialization, except widthCache, which cachedWidth keeps adding to afterwards.
 */
public class TextTables {
    private static boolean assertionsOff = false;
    /**
     * Indexed through wrapBits, so it needs one name for each possible 5-bit index; the static
     * block fills all 32 slots.
     */
    private static final String[] lookupNames;
    public static final String nameText;
    public static final String colorText;
    public static final String hoverText;
    public static final String fontName;
    public static final String backgroundText;
    public static final String titleText;
    public static final String keyName;
    public static final String dataName;
    /**
     * Maps an effect id from getId2 to the strength expression parseSection evaluates;
     * buildEntries skips effects that have no entry here.
     */
    private static final Map<Integer, String> textLabels;
    /**
     * Maps an effect id to an expression whose value becomes the amplifier in buildEntries; ids
     * missing here get amplifier 0.
     */
    private static final Map<Integer, String> textPadding;
    /**
     * Memo for the b == false path of cachedWidth, keyed by the boxed flag int; entries are never
     * removed.
     */
    private static final Map<Integer, Integer> widthCache;
    public static final String infoText;
    public static final String labelText;
    public static final String groupText;
    public static final String jsonText;
    public static final String nullText;
    public static final String menuText;
    /**
     * Static initializers run in textual order, so this value exists before the static block reads
     * it to build the DES key.
     */
    private static final long cipherSeed = KeyDeriver.create(0x1580efbe8c73a85L ^ 0xa31fcd62b7d8858L,
            0xd958ba3feef06c5fL ^ 0x597d786ff5615aa5L, MethodHandles.lookup().lookupClass())
            .derive(0xa30b12379508caa8L ^ 0xa30b30a09b39e522L);

    static {
        try {
            // d1 is the 64-bit value whose eight bytes become the DES key.
            long d1 = cipherSeed ^ (0xf56b0b6d433edcedL ^ 0xf56b271dcd2b91a7L);
            Cipher cipher = Cipher.getInstance("");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // The key is filled big-endian: slot 0 takes the top byte of d1 through an unsigned
            // shift, and the loop shifts each later byte up to the top before extracting it, so
            // slot i holds byte i counted from the most significant.
            byte[] array = new byte[(int) (-1454390196 ^ -1454390204)];
            array[(int) (-354430931 ^ -354430931)] = (byte) (d1 >>> (int) (-1406907430 ^ -1406907422));
            for (int i2 = (int) (1367169639 ^ 1367169638); i2 < (int) (817943356 ^ 817943348); ++i2) {
                array[i2] = (byte) (d1 << i2 * (int) (-489655607 ^ -489655615) >>> (int) (-173327399 ^ -173327391));
                if (TextTables.assertionsOff) {
                    throw null;
                }
            }
            // Set up for decryption; each segment gets its own doFinal call, which returns the
            // cipher to its initialized key and IV for the next segment.
            cipher.init((int) (-1156128871 ^ -1156128869), secretKeyFactory.generateSecret(new DESKeySpec(array)),
                    new IvParameterSpec(new byte[(int) (1883185618 ^ 1883185626)]));
            // Collects decrypted strings in the order they appear; the assignments below pick
            // entries by fixed index, so segment order decides which field receives which text.
            String[] array2 = new String[(int) (-1391078930 ^ -1391078956)];
            int n = (int) (1314895248 ^ 1314895248);
            String s = "";
            int length = s.length();
            int n2 = (int) (1569043343 ^ 1569043351);
            // Starts one before the first segment because the loop pre-increments n3; on later
            // passes that same increment steps over the length character read at the end of the
            // previous pass.
            int n3 = (int) (-46466610 ^ 46466609);
            int block = (int) (214210369 ^ -214210370);
            // Two blocks of length-prefixed encrypted segments; a non-zero marker means the second block follows.
            while (true) {
                ++n3;
                // Decrypted bytes go through decodeChars and are interned, so equal texts share
                // one String instance.
                final String intern = decodeChars(cipher.doFinal(s.substring(n3, n3 + n2).getBytes(""))).intern();
                array2[n++] = intern;
                // Advancing by the segment length lands on the next length prefix; while it is
                // still inside s, its char value is the length of the next segment.
                if ((n3 += n2) < length) {
                    n2 = s.charAt(n3);
                    if (TextTables.assertionsOff) {
                        throw null;
                    }
                    continue;
                }
                // block starts non-zero, so the first time the data runs out the second block is
                // loaded and block becomes 0; the next exhaustion leaves the loop.
                if (block == 0) {
                    break;
                }
                s = "";
                length = s.length();
                n2 = (int) (-490591619 ^ -490591643);
                n3 = (int) (-306580436 ^ 306580435);
                block = (int) (-555567806 ^ -555567806);
            }
            final String[] array3 = array2;
            titleText = array3[(int) (751507333 ^ 751507382)];
            keyName = array3[(int) (-1593341685 ^ -1593341636)];
            dataName = array3[(int) (615331219 ^ 615331221)];
            fontName = array3[(int) (-594953674 ^ -594953683)];
            menuText = array3[(int) (1968842337 ^ 1968842312)];
            infoText = array3[(int) (76313858 ^ 76313903)];
            labelText = array3[(int) (1877075435 ^ 1877075448)];
            groupText = array3[(int) (1496018882 ^ 1496018889)];
            jsonText = array3[(int) (-572527353 ^ -572527346)];
            nameText = array3[(int) (-125423384 ^ -125423410)];
            backgroundText = array3[(int) (-7024530 ^ -7024561)];
            colorText = array3[(int) (-206935587 ^ -206935595)];
            hoverText = array3[(int) (127489333 ^ 127489316)];
            // The only text field not taken from the decrypted table.
            nullText = null;
            textLabels = Maps.newHashMap();
            textPadding = Maps.newHashMap();
            widthCache = Maps.newHashMap();
            // lookupNames gets 32 slots, each a reference to one decrypted string.
            final String[] array4 = new String[(int) (-1872923763 ^ -1872923731)];
            array4[(int) (-1543460037 ^ -1543460037)] = array3[(int) (953179760 ^ 953179775)];
            array4[(int) (794211813 ^ 794211812)] = array3[(int) (-63690393 ^ -63690413)];
            array4[(int) (-1968870586 ^ -1968870588)] = array3[(int) (1571081077 ^ 1571081076)];
            array4[(int) (730435723 ^ 730435720)] = array3[(int) (799976923 ^ 799976917)];
            array4[(int) (-1362127954 ^ -1362127958)] = array3[(int) (1933148126 ^ 1933148158)];
            array4[(int) (-1776836927 ^ -1776836924)] = array3[(int) (-1706406336 ^ -1706406290)];
            array4[(int) (1683512575 ^ 1683512569)] = array3[(int) (-716253863 ^ -716253885)];
            array4[(int) (16099219 ^ 16099220)] = array3[(int) (1029400412 ^ 1029400384)];
            array4[(int) (288631367 ^ 288631375)] = array3[(int) (-24515553 ^ -24515563)];
            array4[(int) (-794434966 ^ -794434973)] = array3[(int) (451252210 ^ 451252192)];
            array4[(int) (-1691989547 ^ -1691989537)] = array3[(int) (-346289743 ^ -346289745)];
            array4[(int) (-1073560362 ^ -1073560355)] = array3[(int) (-581437620 ^ -581437593)];
            array4[(int) (-759447014 ^ -759447018)] = array3[(int) (-1147947515 ^ -1147947494)];
            array4[(int) (346974111 ^ 346974098)] = array3[(int) (1905635699 ^ 1905635670)];
            array4[(int) (-1698578929 ^ -1698578943)] = array3[(int) (422152601 ^ 422152606)];
            array4[(int) (-618140068 ^ -618140077)] = array3[(int) (1708845205 ^ 1708845242)];
            array4[(int) (-78067502 ^ -78067518)] = array3[(int) (906842687 ^ 906842684)];
            array4[(int) (966305548 ^ 966305565)] = array3[(int) (-86543036 ^ -86543012)];
            array4[(int) (-1865167696 ^ -1865167710)] = array3[(int) (519344658 ^ 519344694)];
            array4[(int) (777973749 ^ 777973734)] = array3[(int) (-99090830 ^ -99090850)];
            array4[(int) (-879526286 ^ -879526298)] = array3[(int) (180590883 ^ 180590903)];
            array4[(int) (19115819 ^ 19115838)] = array3[(int) (744195145 ^ 744195184)];
            array4[(int) (16460299 ^ 16460317)] = array3[(int) (1220126254 ^ 1220126230)];
            array4[(int) (-435441133 ^ -435441148)] = array3[(int) (523758597 ^ 523758600)];
            array4[(int) (300146535 ^ 300146559)] = array3[(int) (996610938 ^ 996610927)];
            array4[(int) (604968312 ^ 604968289)] = array3[(int) (-1845577866 ^ -1845577913)];
            array4[(int) (638184033 ^ 638184059)] = array3[(int) (1302115844 ^ 1302115860)];
            array4[(int) (-1071528786 ^ -1071528779)] = array3[(int) (298401301 ^ 298401283)];
            array4[(int) (1658413922 ^ 1658413950)] = array3[(int) (-2060944670 ^ -2060944666)];
            array4[(int) (998343813 ^ 998343832)] = array3[(int) (1675699642 ^ 1675699619)];
            array4[(int) (-1890419819 ^ -1890419829)] = array3[(int) (-466851259 ^ -466851216)];
            array4[(int) (1407733014 ^ 1407733001)] = array3[(int) (-1255248305 ^ -1255248310)];
            lookupNames = array4;
            // Keys are the same getId2 ids that buildEntries looks up; a second put with an equal
            // id would replace the first.
            TextTables.textLabels.put(Effects.threadCiphers.getId2(), array3[(int) (-833161046 ^ -833161048)]);
            TextTables.textLabels.put(Effects.alpha.getId2(), array3[(int) (1733667942 ^ 1733667909)]);
            TextTables.textLabels.put(Effects.beta.getId2(), array3[(int) (1646381127 ^ 1646381136)]);
            TextTables.textLabels.put(Effects.gamma.getId2(), array3[(int) (1086951866 ^ 1086951818)]);
            TextTables.textLabels.put(Effects.delta.getId2(), array3[(int) (-769467985 ^ -769468003)]);
            TextTables.textLabels.put(Effects.epsilon.getId2(), array3[(int) (2138862182 ^ 2138862160)]);
            TextTables.textLabels.put(Effects.zeta.getId2(), array3[(int) (-822446719 ^ -822446707)]);
            TextTables.textLabels.put(Effects.eta.getId2(), array3[(int) (-1882536119 ^ -1882536082)]);
            TextTables.textLabels.put(Effects.theta.getId2(), array3[(int) (386061454 ^ 386061454)]);
            TextTables.textLabels.put(Effects.iota.getId2(), array3[(int) (-35214362 ^ -35214341)]);
            TextTables.textLabels.put(Effects.kappa.getId2(), array3[(int) (209433179 ^ 209433203)]);
            TextTables.textLabels.put(Effects.lambda.getId2(), array3[(int) (-1058121216 ^ -1058121174)]);
            TextTables.textLabels.put(Effects.mu.getId2(), array3[(int) (-419124251 ^ -419124281)]);
            // Only the effects listed here get an amplifier expression; buildEntries gives every
            // other effect amplifier 0.
            TextTables.textPadding.put(Effects.alpha.getId2(), "");
            TextTables.textPadding.put(Effects.nu.getId2(), "");
            TextTables.textPadding.put(Effects.theta.getId2(), "");
            TextTables.textPadding.put(Effects.threadCiphers.getId2(), "");
            TextTables.textPadding.put(Effects.zeta.getId2(), "");
            TextTables.textPadding.put(Effects.gamma.getId2(), "");
            TextTables.textPadding.put(Effects.xi.getId2(), "");
            TextTables.textPadding.put(Effects.delta.getId2(), "");
            TextTables.textPadding.put(Effects.mu.getId2(), "");
        } catch (Throwable t) {
            // rethrow lets checked exceptions from the cipher calls leave unwrapped; the JVM then
            // reports a failed class initialization, and later uses of the class throw
            // NoClassDefFoundError.
            throw rethrow(t);
        }
    }

    /**
     * wrapBits always yields an index from 0 to 31, so any int n stays within the 32-entry table.
     */
    public static String nameAt(final int n) {
        return TextTables.lookupNames[wrapBits(n)];
    }

    /**
     * Packs the states of bits n2 to n6 of n into a 5-bit result, with n2 weighing 16, n3 8, n4 4,
     * n5 2 and n6 1. Example: n2 = 5 and n = 0b100000, where only bit 5 is set, gives 16.
     */
    public static int combineFlags(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        long l = TextTables.cipherSeed ^ (0xf59ed6efb27e0c4dL ^ 0xf59ed2b70d7d1247L);
        int n8 = hasBit(n, n2) ? (int) (315481660 ^ 315481644) : (int) (-255016322 ^ -255016322);
        return n8 | (hasBit(n, n3) ? (int) (-437729849 ^ -437729841) : (int) (1742928073 ^ 1742928073)) | (hasBit(n, n4) ? (int) (-1990302773 ^ -1990302769) : (int) (-1814348468 ^ -1814348468)) | (hasBit(n, n5) ? (int) (827392054 ^ 827392052) : (int) (-2004543116 ^ -2004543116)) | (hasBit(n, n6) ? (int) (187511777 ^ 187511776) : (int) (-2060745180 ^ -2060745180));
    }

    /**
     * Each effect that shows particles adds its StatusEffect color from getLevel once per
     * amplifier step, so amplifier a weighs a + 1; then each 8-bit channel is averaged. A null or
     * empty collection returns a fixed default color, while a non-empty collection with no
     * particle-showing effects returns 0.
     */
    public static int averageColor(final Collection collection) {
        long l = TextTables.cipherSeed ^ (0x9a50c8758bfc6bedL ^ 0x9a50efa4e15c44f2L);
        if ((collection == null || collection.isEmpty())) {
            return (int) (-1915518951 ^ -1913922081);
        }
        float n = 0.0f;
        float n2 = 0.0f;
        float n3 = 0.0f;
        float n4 = 0.0f;
        final Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            final PotionEffect effectInstance = (PotionEffect) iterator.next();
            if (effectInstance.shouldShowParticles()) {
                final int level = StatusEffect.all[effectInstance.getPotionId()].getLevel();
                // Runs amplifier + 1 times; a negative amplifier adds nothing.
                for (int i = (int) (1548196970 ^ 1548196970); i <= effectInstance.getAmplifier(); ++i) {
                    // Channels are read at shifts 16, 8 and 0 and scaled to 0..1. Example: top
                    // channel 255 at amplifier 1 (weight 2) plus top channel 0 at amplifier 0
                    // (weight 1) averages 2/3, which packs back as 170.
                    n += (level >> (int) (728272041 ^ 728272057) & (int) (-1360292241 ^ -1360292208)) / 255.0f;
                    n2 += (level >> (int) (1542390032 ^ 1542390040) & (int) (1057267068 ^ 1057267075)) / 255.0f;
                    n3 += (level >> (int) (-377044408 ^ -377044408) & (int) (1157621297 ^ 1157621454)) / 255.0f;
                    ++n4;
                }
            }
        }
        // Zero means no particle-showing effect contributed; the check also prevents dividing by
        // zero.
        if (n4 == 0.0f) {
            return (int) (508914220 ^ 508914220);
        }
        // The int casts truncate the averages instead of rounding them before they are repacked at
        // shifts 16, 8 and 0.
        return ((int) (n / n4 * 255.0f) << (int) (-881148144 ^ -881148160) | (int) (n2 / n4 * 255.0f) << (int) (-1729369498 ^ -1729369490)) | (int) (n3 / n4 * 255.0f);
    }

    /**
     * Returns false at the first effect that is not ambient and true otherwise, including for an
     * empty collection; a null collection throws NullPointerException at iterator().
     */
    public static boolean allEnabled(final Collection collection) {
        final Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!((PotionEffect) iterator.next()).isAmbient()) {
                return (int) (487166151 ^ 487166151) != 0;
            }
        }
        return (int) (599507758 ^ 599507759) != 0;
    }

    // Applies the digit and flag characters of s to the bits of n.
    public static int computeStringWidth(int n, final String s) {
        // b marks '-' (clear), b2 '!' (toggle) and b3 '&' (require); n2 accumulates a decimal bit
        // index and n4 records that a number is pending.
        boolean b = (int) (-669945929 ^ -669945929) != 0;
        boolean b2 = (int) (701398082 ^ 701398082) != 0;
        boolean b3 = (int) (429236953 ^ 429236953) != 0;
        int n2 = (int) (-801930717 ^ -801930717);
        int n4 = (int) (959008108 ^ 959008108);
        int i = (int) (-859619391 ^ -859619391);
        while (i < s.length()) {
            final char char1 = s.charAt(i);
            if (char1 >= (int) (-791031854 ^ -791031838) && char1 <= (int) (826094340 ^ 826094397)) {
                n2 = n2 * (int) (-658585135 ^ -658585125) + (char1 - (int) (2029159215 ^ 2029159199));
                n4 = (int) (-556481124 ^ -556481123);
            } else if (char1 == (int) (728080016 ^ 728080049)) {
                if (n4 != 0) {
                    n = applyBits(n, n2, b, b2, b3);
                    b3 = ((int) (559124642 ^ 559124642) != 0);
                    b = ((int) (-325023658 ^ -325023658) != 0);
                    n4 = (int) (-192469189 ^ -192469189);
                    n2 = (int) (-1334874043 ^ -1334874043);
                }
                b2 = ((int) (1987825261 ^ 1987825260) != 0);
            } else if (char1 == (int) (1319288833 ^ 1319288876)) {
                if (n4 != 0) {
                    n = applyBits(n, n2, b, b2, b3);
                    b3 = ((int) (1104979388 ^ 1104979388) != 0);
                    b2 = ((int) (-645959718 ^ -645959718) != 0);
                    n4 = (int) (1842005640 ^ 1842005640);
                    n2 = (int) (-443399436 ^ -443399436);
                }
                b = ((int) (-481231899 ^ -481231900) != 0);
            } else if (char1 == (int) (-1959870891 ^ -1959870850)) {
                if (n4 != 0) {
                    n = applyBits(n, n2, b, b2, b3);
                    b3 = ((int) (456562502 ^ 456562502) != 0);
                    b2 = ((int) (-970040442 ^ -970040442) != 0);
                    b = ((int) (998347223 ^ 998347223) != 0);
                    n4 = (int) (-586804135 ^ -586804135);
                    n2 = (int) (-994556542 ^ -994556542);
                }
            } else if (char1 == (int) (-1815852986 ^ -1815852960)) {
                if (n4 != 0) {
                    n = applyBits(n, n2, b, b2, b3);
                    b2 = ((int) (1447793112 ^ 1447793112) != 0);
                    b = ((int) (1237315320 ^ 1237315320) != 0);
                    n4 = (int) (-191283166 ^ -191283166);
                    n2 = (int) (-779231741 ^ -779231741);
                }
                b3 = ((int) (1155769598 ^ 1155769599) != 0);
            }
            ++i;
        }
        // A trailing number is applied here. Example: n = 0 and s = "0-1": '-' applies bit 0 with
        // no flags, so n becomes 1; '1' then clears bit 1 at the end, leaving 1 before the mask.
        if (n4 != 0) {
            n = applyBits(n, n2, b, b2, b3);
        }
        // Only the bits in a fixed mask survive, whatever the input was.
        return n & (int) (-16568864 ^ -16559585);
    }

    /**
     * Returns the blended color of the effects buildEntries builds for flag value n. With b false,
     * buildEntries considers only effects whose isVisible() is false and the result is memoized;
     * with b true every non-null effect is considered and nothing is cached, because that result
     * differs for the same n.
     */
    public static int cachedWidth(final int n, final boolean b) {
        long l = TextTables.cipherSeed ^ (0xc3276637ec29e0b8L ^ 0xc3272a897823fbdbL);
        final Integer n2 = IntegerCache.valueOf(n);
        if (!b) {
            if (TextTables.widthCache.containsKey(n2)) {
                return TextTables.widthCache.get(n2);
            }
            // buildEntries may return null when nothing matches; averageColor turns that into its
            // default color, which is then cached like any other result.
            int n3 = averageColor(buildEntries(n2.intValue(), (int) (537386488 ^ 537386488) != 0));
            TextTables.widthCache.put(n2, n3);
            return n3;
        }
        return averageColor(buildEntries(n2.intValue(), (int) (-1400766818 ^ -1400766817) != 0));
    }

    /**
     * True when bit n2 of n is set. n2 is a shift count, so Java uses only its low five bits: n2 =
     * 33 tests bit 1.
     */
    public static boolean hasBit(final int n, final int n2) {
        long l = TextTables.cipherSeed ^ (0x6b340d0feb2c9b27L ^ 0x6b347e77f6aeaf85L);
        if ((n & (int) (-38453375 ^ -38453376) << n2) != 0) {
            return (int) (-995742695 ^ -995742696) != 0;
        }
        return (int) (184669702 ^ 184669702) != 0;
    }

    /**
     * 1 when bit n2 of n is set and 0 otherwise; applyFlag uses it for plain numeric terms.
     */
    private static int bitOrZero(final int n, final int n2) {
        long l = TextTables.cipherSeed ^ (0xe89f797f7364ef7cL ^ 0xe89f2f6fdad6329cL);
        if (hasBit(n, n2)) {
            return (int) (-128238027 ^ -128238028);
        }
        return (int) (1238717355 ^ 1238717355);
    }

    private static GameException unwrap(final GameException ex) {
        return ex;
    }

    /**
     * Turns decrypted bytes into chars with UTF-8-style lead bytes. Values below a first threshold
     * become one char; a middle range joins the low 5 bits with 6 bits of the next byte; higher
     * values join 4 bits with two 6-bit continuation bytes. The char array allows one char per
     * byte and is trimmed to the count n actually written.
     */
    private static String decodeChars(final byte[] array) {
        int n = (int) (1923389957 ^ 1923389957);
        final char[] array2 = new char[array.length];
        for (int i = (int) (-487555536 ^ -487555536); i < array.length; ++i) {
            final int n2;
            // Masking with 255 removes the sign extension of the byte.
            if ((n2 = ((int) (-1574750438 ^ -1574750235) & array[i])) < (int) (1807182776 ^ 1807182712)) {
                array2[n++] = (char) n2;
                if (TextTables.assertionsOff) {
                    throw null;
                }
            } else if (n2 < (int) (812211200 ^ 812211424)) {
                array2[n++] = (char) (((n2 & (int) (-137172852 ^ -137172845)) << (int) (410454146 ^ 410454148)) | (array[++i] & (int) (-1590070501 ^ -1590070492)));
                if (TextTables.assertionsOff) {
                    throw null;
                }
            } else if (i < array.length - (int) (-1253975419 ^ -1253975417)) {
                array2[n++] = (char) (((n2 & (int) (-687432469 ^ -687432476)) << (int) (-1809380741 ^ -1809380745)) | ((char) (array[++i] & (int) (-514902706 ^ -514902671)) << (int) (-1038357990 ^ -1038357988)) | (char) (array[++i] & (int) (-235731035 ^ -235731046)));
            }
            if (TextTables.assertionsOff) {
                throw null;
            }
        }
        return new String(array2, (int) (-1227026702 ^ -1227026702), n);
    }

    /**
     * Maps bits 5, 4, 3, 2 and 1 of n, in that order, to a 0–31 index through combineFlags; bit 0
     * and bits above 5 have no effect. Example: n = 0b100010 (bits 5 and 1) gives 16 + 1 = 17.
     */
    public static int wrapBits(final int n) {
        return combineFlags(n, (int) (-1598306528 ^ -1598306523), (int) (208967990 ^ 208967986), (int) (-529194605 ^ -529194608), (int) (-144394066 ^ -144394068), (int) (-697813367 ^ -697813368));
    }

    /**
     * Clears the lowest set bit on each pass, so 0b1011 takes three passes and returns 3; because
     * the loop requires n > 0, any negative n counts as 0.
     */
    private static int countBits(int n) {
        int n2 = (int) (2146913595 ^ 2146913595);
        while (n > 0) {
            n &= n - (int) (-1538488563 ^ -1538488564);
            ++n2;
            if (TextTables.assertionsOff) {
                throw null;
            }
        }
        return n2;
    }

    /**
     * The reverse of bitOrZero: 0 when bit n2 of n is set and 1 when it is clear; applyFlag uses
     * it for terms marked with '!'.
     */
    private static int testBit(final int n, final int n2) {
        long l = TextTables.cipherSeed ^ (0xd9cd3f871c331ef5L ^ 0xd9cd522ea8ac3725L);
        if (hasBit(n, n2)) {
            return (int) (151943619 ^ 151943619);
        }
        return (int) (1955136552 ^ 1955136553);
    }

    /**
     * Evaluates one leaf term against flag value n4. b ('!') gives 1 when bit n2 is clear.
     * Otherwise the comparison code n chooses the test: -1 is a plain bit test, 0 means the bit
     * count equals n2, 1 means it is greater and 2 means it is smaller, each giving 1 or 0. Then
     * b2 multiplies by n3 and b3 negates, in that order.
     */
    private static int applyFlag(final boolean b, final boolean b2, final boolean b3, final int n, final int n2, final int n3, final int n4) {
        long d = TextTables.cipherSeed ^ (0x2337de59ca6c80cfL ^ 0x2337a2f35b77a728L);
        int n5 = (int) (614269585 ^ 614269585);
        if (b) {
            n5 = testBit(n4, n2);
        } else if (n == (int) (633327689 ^ -633327690)) {
            n5 = bitOrZero(n4, n2);
        } else if (n == 0 && countBits(n4) == n2) {
            n5 = (int) (447010945 ^ 447010944);
        } else if (n == (int) (-1442569371 ^ -1442569372) && countBits(n4) > n2) {
            n5 = (int) (-2139795713 ^ -2139795714);
        } else if (n == (int) (176867782 ^ 176867780) && countBits(n4) < n2) {
            n5 = (int) (172639244 ^ 172639245);
        }
        if (b2) {
            n5 *= n3;
        }
        if (b3) {
            n5 *= (int) (-1013438732 ^ 1013438731);
        }
        return n5;
    }

    /**
     * Each eligible StatusEffect whose textLabels expression evaluates above 0 becomes one
     * PotionEffect, with its amplifier from the textPadding expression; a negative amplifier
     * becomes 0. Returns null, not an empty list, when no effect qualifies.
     */
    public static List buildEntries(final int n, final boolean b) {
        List list = null;
        for (final StatusEffect effects : StatusEffect.all) {
            // With b false, only effects whose isVisible() is false qualify; b true admits every
            // non-null entry of StatusEffect.all.
            if (effects != null && (!effects.isVisible() || b)) {
                final String text = TextTables.textLabels.get(effects.getId2());
                if (text != null) {
                    final int parseSection = parseSection(text, (int) (1087126492 ^ 1087126492), text.length(), n);
                    if (parseSection > 0) {
                        int n4 = (int) (-1202428519 ^ -1202428519);
                        final String padding = TextTables.textPadding.get(effects.getId2());
                        if (padding != null) {
                            n4 = parseSection(padding, (int) (-440204332 ^ -440204332), padding.length(), n);
                            if (n4 < 0) {
                                n4 = (int) (1646368957 ^ 1646368957);
                            }
                        }
                        int n5;
                        // Instant effects get a fixed duration. Others use strength p: a fixed
                        // multiplier times (3p + 2(p - 1)), shifted right by the amplifier, times
                        // getScale(). Example: p = 1 gives factor 3 and p = 2 gives 8; amplifier 1
                        // halves the product before scaling.
                        if (effects.isInstant()) {
                            n5 = (int) (-1761726488 ^ -1761726487);
                        } else {
                            n5 = (int) Math.round(((int) (-1030631958 ^ -1030633126) * (parseSection * (int) (-1967855175 ^ -1967855174) + (parseSection - (int) (49809956 ^ 49809957)) * (int) (1389788742 ^ 1389788740)) >> n4) * effects.getScale());
                            // When a fixed bit of n is set, the duration shrinks to round(d * 0.75
                            // + 0.5); d = 100 gives round(75.5) = 76.
                            if ((n & (int) (-1314613896 ^ -1314597512)) != 0x0) {
                                n5 = (int) Math.round(n5 * 0.75 + 0.5);
                            }
                        }
                        // The list is created only when the first effect qualifies, which is why
                        // callers can receive null.
                        if (list == null) {
                            list = Lists.newArrayList();
                        }
                        final PotionEffect effectInstance = new PotionEffect(effects.getId2(), n5, n4);
                        // Another fixed bit of n marks the new effect as persistent.
                        if ((n & (int) (-1650007851 ^ -1650024235)) != 0x0) {
                            effectInstance.setPersistent((int) (210741722 ^ 210741723) != 0);
                        }
                        list.add(effectInstance);
                    }
                }
            }
        }
        return list;
    }

    // Evaluates the expression in text[n, n2) against the bits of n3; '|' and '&' split into sub-expressions.
    private static int parseSection(final String text, int n, final int n2, final int n3) {
        long l = TextTables.cipherSeed ^ (0x4bd03c9fddf2b4efL ^ 0x4bd058901b2a274eL);
        // When Flags.enabled() is false, the start index comes back unevaluated; buildEntries
        // always starts at 0, so every expression then reads as 0 and no effects are built.
        final boolean enabled = Flags.enabled();
        if (!enabled) {
            return n;
        }
        // An empty or inverted range evaluates to 0.
        if (n >= text.length()) {
            return (int) (-1698863939 ^ -1698863939);
        }
        if (n2 < 0) {
            return (int) (-1698863939 ^ -1698863939);
        }
        if (n >= n2) {
            return (int) (-1698863939 ^ -1698863939);
        }
        // '|' is searched before '&', so it binds more loosely and "a&b|c" splits at the '|'. The
        // left side wins if it is positive; otherwise the right side decides, and any non-positive
        // result becomes 0.
        final int index = text.indexOf((int) (1205764211 ^ 1205764111), n);
        if (index >= 0 && index < n2) {
            final int parseSection = parseSection(text, n, index - (int) (2039816949 ^ 2039816948), n3);
            if (parseSection > 0) {
                return parseSection;
            }
            final int parseSection2 = parseSection(text, index + (int) (-503027133 ^ -503027134), n2, n3);
            if (parseSection2 <= 0) {
                return (int) (1976310544 ^ 1976310544);
            }
            return parseSection2;
        }
        // For '&', both sides must be positive, and the larger one is returned; sides 2 and 5 give
        // 5.
        final int n4 = text.indexOf((int) (-1698289260 ^ -1698289230), n);
        if (n4 >= 0 && n4 < n2) {
            final int parseSection = parseSection(text, n, n4 - (int) (-2076198465 ^ -2076198466), n3);
            if (parseSection <= 0) {
                return (int) (-940217631 ^ -940217631);
            }
            final int parseSection2 = parseSection(text, n4 + (int) (1335997405 ^ 1335997404), n2, n3);
            if (parseSection2 <= 0) {
                return (int) (-1418331155 ^ -1418331155);
            }
            if (parseSection <= parseSection2) {
                return parseSection2;
            }
            return parseSection;
        }
        // Leaf state: n12 is the number and n7 marks it pending. n13 records a '*', after which
        // digits set the one-digit multiplier n10 (the last digit wins) and n8. n6 records '!', n9
        // records '-', and n11 is the comparison code, -1 when none was given.
        int n13 = (int) (731573315 ^ 731573315);
        int n8 = (int) (-73586448 ^ -73586448);
        int n7 = (int) (-1763738484 ^ -1763738484);
        int n6 = (int) (600290985 ^ 600290985);
        int n9 = (int) (-1661783827 ^ -1661783827);
        int n11 = (int) (-1000596793 ^ 1000596792);
        int n12 = (int) (-1005176951 ^ -1005176951);
        int n10 = (int) (-344658191 ^ -344658191);
        int n5 = (int) (24423288 ^ 24423288);
        for (int i = n; i < n2; ++i) {
            final int c = text.charAt(i);
            if (c >= (int) (-1983162848 ^ -1983162864) && c <= (int) (3266494 ^ 3266439)) {
                if (n13 != 0) {
                    n10 = c - (int) (2062936458 ^ 2062936506);
                    n8 = (int) (-1295321154 ^ -1295321153);
                } else {
                    n12 = n12 * (int) (1791686426 ^ 1791686416) + (c - (int) (-364220782 ^ -364220766));
                    n7 = (int) (33327156 ^ 33327157);
                }
            } else if (c == (int) (-22711382 ^ -22711424)) {
                n13 = (int) (-239510222 ^ -239510221);
            } else if (c == (int) (1576564972 ^ 1576564941)) {
                if (n7 != 0) {
                    n5 += applyFlag(n6 != 0, n8 != 0, n9 != 0, n11, n12, n10, n3);
                    n9 = (int) (-930342010 ^ -930342010);
                    n13 = (int) (-29915424 ^ -29915424);
                    n8 = (int) (-1611986017 ^ -1611986017);
                    n7 = (int) (881914678 ^ 881914678);
                    n10 = (int) (-241474019 ^ -241474019);
                    n12 = (int) (1039412728 ^ 1039412728);
                    n11 = (int) (-1633234142 ^ 1633234141);
                }
                n6 = (int) (1684663309 ^ 1684663308);
            } else if (c == (int) (1864895457 ^ 1864895436)) {
                if (n7 != 0) {
                    n5 += applyFlag(n6 != 0, n8 != 0, n9 != 0, n11, n12, n10, n3);
                    n6 = (int) (-1380736328 ^ -1380736328);
                    n13 = (int) (1510342403 ^ 1510342403);
                    n8 = (int) (-691798465 ^ -691798465);
                    n7 = (int) (1977335889 ^ 1977335889);
                    n10 = (int) (-1979902623 ^ -1979902623);
                    n12 = (int) (854586332 ^ 854586332);
                    n11 = (int) (-1905168834 ^ 1905168833);
                }
                n9 = (int) (1764464770 ^ 1764464771);
            } else if (c == (int) (497182962 ^ 497182927) || c == (int) (2005260320 ^ 2005260316) || c == (int) (1179699349 ^ 1179699371)) {
                if (n7 != 0) {
                    n5 += applyFlag(n6 != 0, n8 != 0, n9 != 0, n11, n12, n10, n3);
                    n6 = (int) (2996031 ^ 2996031);
                    n9 = (int) (-1972290896 ^ -1972290896);
                    n13 = (int) (-2080237300 ^ -2080237300);
                    n8 = (int) (-1185556216 ^ -1185556216);
                    n7 = (int) (302051137 ^ 302051137);
                    n10 = (int) (1232825692 ^ 1232825692);
                    n12 = (int) (-908588720 ^ -908588720);
                    n11 = (int) (2025085881 ^ -2025085882);
                }
                if (c == (int) (-206766748 ^ -206766759)) {
                    n11 = (int) (-107788222 ^ -107788222);
                } else if (c == (int) (229978118 ^ 229978170)) {
                    n11 = (int) (1581560130 ^ 1581560128);
                } else if (c == (int) (543845389 ^ 543845427)) {
                    n11 = (int) (-1869769824 ^ -1869769823);
                }
            } else if (c == (int) (-1089260859 ^ -1089260818)) {
                if (n7 != 0) {
                    n5 += applyFlag(n6 != 0, n8 != 0, n9 != 0, n11, n12, n10, n3);
                    n6 = (int) (-101633289 ^ -101633289);
                    n9 = (int) (723401752 ^ 723401752);
                    n13 = (int) (365224962 ^ 365224962);
                    n8 = (int) (-251686401 ^ -251686401);
                    n7 = (int) (45664856 ^ 45664856);
                    n10 = (int) (-1732717060 ^ -1732717060);
                    n12 = (int) (-1788416059 ^ -1788416059);
                    n11 = (int) (-717954016 ^ 717954015);
                }
            }
        }
        // Example: "3*2" with bit 3 set parses number 3 and multiplier 2; the plain bit test gives
        // 1, times 2, so the result is 2. "-3" with bit 3 set returns -1.
        if (n7 != 0) {
            n5 += applyFlag(n6 != 0, n8 != 0, n9 != 0, n11, n12, n10, n3);
        }
        return n5;
    }

    /**
     * Applies one number from computeStringWidth to n. b3 ('&') returns n only if bit n2 is
     * already set, and 0 otherwise. If not, b ('-') clears the bit, b2 ('!') flips it, and with no
     * flag the bit is set. Flags therefore combine by that priority.
     */
    private static int applyBits(int n, final int n2, final boolean b, final boolean b2, final boolean b3) {
        long l = TextTables.cipherSeed ^ (0x5240a1bebb962e33L ^ 0x52409e002bd4e433L);
        if (b3) {
            if (hasBit(n, n2)) {
                return n;
            }
            return (int) (929149485 ^ 929149485);
        } else {
            if (b) {
                return n & ~((int) (146693565 ^ 146693564) << n2);
            }
            if (b2) {
                if ((n & (int) (-1033209348 ^ -1033209347) << n2) != 0x0) {
                    return n & ~((int) (1638039332 ^ 1638039333) << n2);
                }
                return n | (int) (-2045723050 ^ -2045723049) << n2;
            }
            else return n | (int) (-440060218 ^ -440060217) << n2;
        }
    }

    /**
     * Throws any Throwable without declaring it: the cast to the type variable T is unchecked and
     * erased, so checked exceptions pass the compiler while the JVM throws the object unchanged.
     * No RuntimeException is ever returned; the return type only lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
