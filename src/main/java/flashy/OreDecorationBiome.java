/*
 * Defines a biome whose variant choice and decoration depend on a noise sample taken at 1/200
 * scale of the block position. A static initializer derives a DES key from the class key, decrypts
 * the display name once and caches it. createMutation stamps that name onto a new instance and
 * enables an extra decoration pass. decorate runs a noise-dependent number of placement ticks on
 * the shared emptyConfig, optionally ten more, then always calls the superclass decorate.
 */
package flashy;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class OreDecorationBiome extends Biome
{
    private static final long key = CachedNode.forClass(0xfa38f6297e02bb20L ^ 0xb54450581f5c151cL, 0x935629e4f22871b9L ^ 0x740379dc203b1319L, MethodHandles.lookup().lookupClass()).resolve(0x7e8f4c16e591986fL ^ 0x7e8fcb70d0f17a96L);
    protected boolean skipDecoration;
    public static boolean halted;
    private static final String displayName;

    static {
        try {
            final long n = OreDecorationBiome.key ^ (0x1d49c0e15c7dda4bL ^ 0x1d49e54ddc32d8ddL);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int decryptMode = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            // The eight key bytes are the long in big-endian order: byte 0 is the top eight bits,
            // and shifting left by i*8 then >>> 56 isolates byte i.
            final byte[] array = new byte[8];
            array[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(n << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            instance.init(decryptMode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // The decrypted bytes are decoded by bytesToString rather than a Charset, and the
            // result is interned.
            displayName = bytesToString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (NoSuchPaddingException ex) {
            throw new ExceptionInInitializerError(ex);
        }
        catch (UnsupportedEncodingException ex2) {
            throw new ExceptionInInitializerError(ex2);
        }
        catch (InvalidKeySpecException ex3) {
            throw new ExceptionInInitializerError(ex3);
        }
        catch (InvalidKeyException ex4) {
            throw new ExceptionInInitializerError(ex4);
        }
        catch (NoSuchAlgorithmException ex5) {
            throw new ExceptionInInitializerError(ex5);
        }
        catch (InvalidAlgorithmParameterException ex6) {
            throw new ExceptionInInitializerError(ex6);
        }
        catch (IllegalBlockSizeException ex7) {
            throw new ExceptionInInitializerError(ex7);
        }
        catch (BadPaddingException ex8) {
            throw new ExceptionInInitializerError(ex8);
        }
    }
    
    @Override
    protected Biome createMutation(final int colorIndex) {
        final OreDecorationBiome oreDecorationBiome = new OreDecorationBiome(colorIndex);
        oreDecorationBiome.setName(OreDecorationBiome.displayName);
        // This flag makes decorate run its second pass of ten extra ticks whenever the primary
        // flag is set.
        oreDecorationBiome.skipDecoration = true;
        oreDecorationBiome.setIndex(0x8DB360);
        oreDecorationBiome.colorValue = 0xD9CB4A;
        return oreDecorationBiome;
    }
    
    @Override
    public ModeSlot chooseVariant(final Random random, final Vector32 vector32) {
        // Below -0.8, the four low-noise slots are equally likely, with lowNoiseDefault taking
        // nextInt value 3. Otherwise, two times in three one of commonFirst, commonSecond or
        // commonDefault is picked at 1/3 each (2/9 overall), and fallback takes the remaining 1/3.
        if (detailNoise.sample(vector32.getX() / 200.0, vector32.getZ() / 200.0) < -0.8) {
            switch (random.nextInt(4)) {
                case 0: {
                    return ModeSlot.lowNoiseFirst;
                }
                case 1: {
                    return ModeSlot.lowNoiseSecond;
                }
                case 2: {
                    return ModeSlot.lowNoiseThird;
                }
            }
            return ModeSlot.lowNoiseDefault;
        }
        if (random.nextInt(3) > 0) {
            final int nextInt = random.nextInt(3);
            if (nextInt == 0) {
                if (halted) {
                    throw null;
                }
                return ModeSlot.commonFirst;
            }
            if (nextInt == 1) {
                if (halted) {
                    throw null;
                }
                return ModeSlot.commonSecond;
            }
            return ModeSlot.commonDefault;
        }
        else {
            return ModeSlot.fallback;
        }
    }
    
    @Override
    public void decorate(final World world, final Random random, final Vector32 vector32) {
        final boolean a2 = Flags.primaryFlag();
        // Unlike chooseVariant, this samples at a point shifted by 8 on x and z.
        final double noise = detailNoise.sample((vector32.getX() + 8) / 200.0, (vector32.getZ() + 8) / 200.0);
        Label_0274: {
            // -1 below the threshold, 0 on it, 1 above it (or NaN)
            int n2 = noise < -0.8 ? -1 : (noise == -0.8 ? 0 : 1);
            // With the primary flag set, low noise raises minRows to 15 and skips the tick loop
            // entirely. Otherwise minRows and minCols are reset to 4 and 10, the target becomes
            // standard and the counter restarts at 0, giving exactly seven ticks.
            if (a2) {
                if (n2 < 0) {
                    if (halted) {
                        throw null;
                    }
                    this.decorator.minRows = 15;
                    this.decorator.minCols = 5;
                    break Label_0274;
                }
                this.decorator.minRows = 4;
                this.decorator.minCols = 10;
                emptyConfig.setTarget(ToggleState.standard);
                n2 = 0;
                if (halted) {
                    throw null;
                }
            }
            int n3;
            // With the flag clear, n3 = 0 lets the first tick run before any bound check, and n2
            // keeps its -1, 0 or 1 start. The loop therefore makes 8, 7 or 6 ticks and leaves the
            // decorator and the target unchanged.
            if (!a2) {
                n3 = 0;
            }
            else {
                n3 = 1;
            }
            while (true) {
                while (n3 != 0) {
                    if (n2 >= 7) {
                        break Label_0274;
                    }
                    else {
                        n3 = 0;
                    }
                }
                // Each tick picks x and z offsets in 8..23 and a height in [0, topY + 32); nextInt
                // throws IllegalArgumentException if topY + 32 is not positive.
                final int n4 = random.nextInt(16) + 8;
                final int n5 = random.nextInt(16) + 8;
                final int n6 = random.nextInt(world.getTopPosition(vector32.offset(n4, 0, n5)).getY() + 32);
                emptyConfig.tick(world, random, vector32.offset(n4, n6, n5));
                ++n2;
                n3 = 1;
            }
        }
        if (a2 && this.skipDecoration) {
            if (halted) {
                throw null;
            }
            emptyConfig.setTarget(ToggleState.extra);
            // n9 starts at 1 because a2 is true inside this block, so the bound is checked first
            // and exactly ten ticks run.
            int n8 = 0;
            int n9;
            if (!a2) {
                n9 = 0;
            }
            else {
                n9 = 1;
            }
            Label_0291:
            while (true) {
                while (n9 != 0) {
                    if (n8 >= 10) {
                        break Label_0291;
                    }
                    else {
                        n9 = 0;
                    }
                }
                final int n4 = random.nextInt(16) + 8;
                final int n5 = random.nextInt(16) + 8;
                final int n6 = random.nextInt(world.getTopPosition(vector32.offset(n4, 0, n5)).getY() + 32);
                emptyConfig.tick(world, random, vector32.offset(n4, n6, n5));
                ++n8;
                n9 = 1;
            }
        }
        super.decorate(world, random, vector32);
    }
    
    // Decodes one-, two- and three-byte sequences; an incomplete trailing three-byte lead is skipped.
    private static String bytesToString(final byte[] array) {
        int n = 0;
        // Each decoded char consumes at least one byte, so an output buffer the length of the
        // input is enough, and n tracks how much of it is used.
        final char[] array2 = new char[array.length];
        int i = 0;
        while (i < array2.length) {
            final int n2 = array[i] & 0xFF;
            // Bytes below 0xC0, including continuation bytes 0x80..0xBF, are copied unchanged as
            // single chars.
            if (n2 < 0xC0) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 0xE0) {
                // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                array2[n++] = (char)((n2 & 0x1F) << 6 | (array[++i] & 0x3F));
            }
            else if (i < array2.length - 2) {
                array2[n++] = (char)((n2 & 0xF) << 12 | (array[++i] & 0x3F) << 6 | (array[++i] & 0x3F));
            }
            ++i;
        }
        return new String(array2, 0, n);
    }
    
    protected OreDecorationBiome(final int n) {
        super(n);
        this.setTemperatureDownfall(0.8f, 0.4f);
        this.setClimate(lushClimate);
        this.creatureSpawns.add(new BiomeEntry((Class)Flagged.class, 5, 2, 6));
        // These are the defaults; decorate overwrites minRows and minCols whenever the primary
        // flag is set.
        this.decorator.maxDepthLimit = -999;
        this.decorator.minRows = 4;
        this.decorator.minCols = 10;
    }
}
