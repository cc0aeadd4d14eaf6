/*
 * Builds a texture atlas. Sprites are registered by location string, their images and mip levels
 * are read through a resource manager, a TilePacker packs them, TextureUtil uploads them, and they
 * are then looked up by name, with a placeholder sprite standing in for any name that was not
 * placed. initialize runs the order this needs: clear the registry, let a callback register
 * sprites, settle the mip level, build the placeholder frames, delete the old texture and call
 * loadSprites, which may still lower mipmapLevel when sprites are too small. updateSprites ticks
 * animated sprites and, when extra textures are enabled, their companions reached through next.
 * Message text, metadata names and path formats come from linkedString, which decrypts entries of
 * a static string table on first use and links each call index to a call site that returns the
 * cached result afterwards. The static initializer has to fill that table and its cache before any
 * such lookup runs.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextureAtlas extends AbstractTexture implements ImageProcessorChain
{
    /**
     * Class-wide key material. Each method XORs it with its own constant to get the local long it
     * passes as the third argument of linkedString, and the static initializer derives the DES key
     * for the string table from it in the same way.
     */
    private static final long seed19 = KeySource.of(0xaa550b43b4c56a63L ^ 0x63ac9b6eda164b8L,
            0x7038770308c475f2L ^ 0xa9c8370ca3a6991dL, MethodHandles.lookup().lookupClass())
            .derive(0x535d0583e5201bd0L ^ 0x535dc733a616726eL);
    /**
     * Built in the static initializer from a decrypted table string; loadSprites registers it with
     * the texture manager when extra textures are enabled.
     */
    public static final ResourceLocation defaultLocation;
    /**
     * Set once in the static initializer from a decrypted table string.
     */
    public static final ResourceLocation missingLocation;
    public static boolean guardFlag;
    /**
     * Created in the static initializer only after the string table is ready; loadSprites uses it
     * to report image, level and stitching problems.
     */
    private static final Logger logger;
    /**
     * Encrypted entries, one per index, filled by the static initializer; decryptString turns an
     * entry into text.
     */
    private static final String[] stringTable;
    /**
     * Decrypted text at the same index as stringTable; a null slot means not decrypted yet, and a
     * filled slot is returned as is afterwards.
     */
    private static final String[] stringCache;
    /**
     * Cipher objects keyed by thread id, so each thread reuses its own Cipher, key factory and IV
     * in decryptString instead of sharing one Cipher.
     */
    private static final Map threadCiphers;
    /**
     * Resolved from table cell 0 during static initialization.
     */
    private static final String label;
    /**
     * Atlas name, used as the first argument of the path formats in mipLocation, in log and crash
     * messages and as the export name.
     */
    private final String atlasName;
    /**
     * Sprites placed by the last loadSprites run, keyed by sprite name; loadSprites clears it
     * before stitching, so getLoadedSprite falls back to the placeholder until uploads are done.
     */
    private final Map loadedSprites;
    /**
     * Every registered sprite, keyed by the string form of its ResourceLocation; initialize clears
     * it, and registerSprite, getSprite and the initialization callback fill it.
     */
    private final Map sprites;
    /**
     * Placed sprites that have a timeline; loadSprites rebuilds this list and updateSprites ticks
     * it.
     */
    private final List animatedSprites;
    /**
     * Placeholder whose frames come from fillMipmapLevels; it is always stitched, and its state is
     * copied onto each registered sprite that was not placed.
     */
    private final AnimatedSprite missingSprite;
    /**
     * Requested number of mip levels; initialize may recompute it and loadSprites may lower it to
     * what the smallest sprite allows.
     */
    private int mipmapLevel;
    /**
     * Callback run by render; when it is null, render does nothing.
     */
    private final Callback initializer;

    // Decrypts the string table with a DES key derived from the class seed.
    static
    {
        try
        {
            // Local key for this block, using the same seed XOR constant pattern as the methods
            // below.
            long key = seed19 ^ (0x430151e29e57dd97L ^ 0x430102f54a3a55aeL);
            // Must exist before any decryptString call, and the linkedString calls at the end of
            // this block make such calls.
            threadCiphers = new HashMap(13);
            // DES in CBC mode with PKCS5 padding, the same cipher setup decryptString builds per
            // thread.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes run from most to least significant: byte 0 is key >>> 56 and byte i is the
            // top byte of key shifted left by 8*i, so a key of 0x0102030405060708 would give the
            // bytes 01 02 03 04 05 06 07 08.
            byte cipherKey[] = new byte[8];
            cipherKey[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++)
            {
                cipherKey[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(cipherKey)),
                    new IvParameterSpec(new byte[8]));
            // Receives the 41 encrypted entries in the order they are read below.
            String table[] = new String[41];
            int count = 0;
            String blob = "";
            int length = blob.length();
            // Each blob is a run of segments. The first segment has a fixed length, 32 here and 40
            // for the second blob, and every later segment is preceded by one char whose value is
            // its length.
            int segment = 32;
            int offset = -1;
            boolean secondBlob = false;
            while (true)
            {
                // offset starts at -1, so this increment lands on 0 for the first segment and
                // later steps past the length char.
                offset++;
                String part = blob.substring(offset, offset + segment);
                // ISO-8859-1 maps each char to exactly one byte, so the bytes handed to the cipher
                // match the stored chars one to one.
                table[count++] = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // The char right after a segment gives the next segment's length; reaching the end
                // of the blob switches to the second blob or stops.
                if ((offset += segment) < length)
                {
                    segment = blob.charAt(offset);
                    continue;
                }
                if (secondBlob)
                {
                    break;
                }
                // Reset for the second blob; secondBlob makes the next end of data leave the loop.
                blob = "";
                length = blob.length();
                segment = 40;
                offset = -1;
                secondBlob = true;
            }
            // Table and cache are assigned before the first linkedString call, because
            // decryptString reads both.
            stringTable = table;
            stringCache = new String[41];
            label = linkedString(0, 1379179369 ^ 1379180333,
                    0x3374cd60141dcb86L ^ 0x779ffc2c58a486feL ^ key);
            logger = LogManager.getLogger();
            missingLocation = new ResourceLocation(linkedString(2, -635112423 ^ -635128204,
                    0x1cc4d252de258354L ^ 0x29b4e0da06230811L ^ key));
            defaultLocation = new ResourceLocation(linkedString(3, 1009980718 ^ 1009982560,
                    0xfb84c95634007f49L ^ 0xb22477e904d7bf3fL ^ key));
        }
        catch (Throwable thrown)
        {
            // rethrow passes the original throwable on unchanged; the JVM wraps any non-Error
            // throwable leaving a static initializer in ExceptionInInitializerError, so the class
            // cannot be used after a failure here.
            throw rethrow(thrown);
        }
    }

    /**
     * Creates an atlas with no initializer, so render leaves it unloaded until initialize is
     * called directly.
     */
    public TextureAtlas(String s)
    {
        this(s, null);
    }

    /**
     * Allocates the empty maps and list and the placeholder sprite, named from table cell 16; the
     * placeholder has no frames until fillMipmapLevels runs.
     */
    public TextureAtlas(String s, Callback f)
    {
        super();
        long x = seed19 ^ (0x51cf10b3085e6d35L ^ 0x51cf6f8c240543c0L);
        animatedSprites = Lists.newArrayList();
        sprites = Maps.newHashMap();
        loadedSprites = Maps.newHashMap();
        missingSprite = new AnimatedSprite(linkedString(16, 228306783 ^ 228314457,
                0xbaaad91d1e05ae24L ^ 0xef826927b251a3caL ^ x));
        atlasName = s;
        initializer = f;
    }

    /**
     * Builds a mutable call site whose first target collects the call's arguments into an Object[]
     * and hands them, together with the lookup, the site and the name, to bootstrapConstant.
     * explicitCastArguments adapts that handle to the site's type, here (int, long)String from
     * stringDecodeType. Any failure is wrapped in a RuntimeException that names the call and its
     * type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lk, String name, MethodType type)
    {
        MutableCallSite ms = new MutableCallSite(type);
        try
        {
            MethodHandle cst = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object args[] = new Object[3];
            args[0] = lk;
            args[1] = ms;
            args[2] = name;
            ms.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(cst, 0, args), type));
        }
        catch (Exception ex)
        {
            throw new RuntimeException("flashy/kR" + " : " + name + " : " + type.toString(), ex);
        }
        return ms;
    }

    /**
     * Runs on the first call through a site: args holds the int and long passed to linkedString,
     * which decryptString turns into text. The site is then retargeted to a constant handle that
     * drops both arguments, so later calls return the same string without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lk, MutableCallSite ms, String name, Object args[])
    {
        String constantString0 = decryptString(((Integer)args[0]).intValue(),
                ((Long)args[1]).longValue());
        MethodHandle mh = MethodHandles.constant(String.class, constantString0);
        Class types[] = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        ms.setTarget(MethodHandles.dropArguments(mh, 0, types));
        return constantString0;
    }

    /**
     * Advancing the atlas each frame is delegated entirely to updateSprites.
     */
    @Override
    public void reset()
    {
        updateSprites();
    }

    /**
     * Loads through the constructor's callback; an atlas built without one is left as it is.
     */
    @Override
    public void render(ResourceManager3 resourceManager) throws IOException
    {
        if (initializer == null)
        {
            return;
        }
        initialize(resourceManager, initializer);
    }

    /**
     * Takes a width from the sprites' level-0 images through pickTargetWidth with 20 percent
     * coverage and raises it to at least 16. It rounds that width with FastMath.nextPowerOfTwo,
     * logs a warning when the result is above 16, and returns FastMath.log2Ceil of it with a floor
     * of 4. For example, a chosen width of 8 is raised to 16 before rounding.
     */
    private int computeMipLevel(Map spriteMap, ResourceManager3 resourceManager)
    {
        long x = seed19 ^ (0xa8b23ed756b9fceeL ^ 0xa8b231d2ef38c94fL);
        int width = pickTargetWidth(spriteMap, resourceManager, 20);
        if (width < 16)
        {
            width = 16;
        }
        int width2 = FastMath.nextPowerOfTwo(width);
        if (width2 > 16)
        {
            GameContext.warn(linkedString(43, 1833519924 ^ 1833527363,
                    0xe777f0aabc2600c8L ^ 0xfdff0491e840d735L ^ x) + width2);
        }
        int n = FastMath.log2Ceil(width2);
        if (n < 4)
        {
            n = 4;
        }
        return n;
    }

    /**
     * coverage is a percentage of the sampled sprites. Only image sizes are read, and each level-0
     * width is rounded with FastMath.nextPowerOfTwo and counted per rounded value.
     */
    private int pickTargetWidth(Map spriteMap, ResourceManager3 resourceManager, int coverage)
    {
        long x = seed19 ^ (0x685ff7010c085d32L ^ 0x685f982d7b375f09L);
        Map widthCounts = new HashMap();
        Iterator iterator = spriteMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            AnimatedSprite sprite = (AnimatedSprite)entry.getValue();
            ResourceLocation resourcelocation = new ResourceLocation(sprite.getName());
            ResourceLocation resourcelocation2 = mipLocation(resourcelocation, 0);
            // Sprites for which canReplace is true are left out of the sample, just as loadSprites
            // does not read their image file.
            if (sprite.canReplace(resourceManager, resourcelocation))
            {
                continue;
            }
            // Any failure while probing one sprite only drops that sprite from the sample.
            try
            {
                Resource2 iresource = resourceManager.getResource(resourcelocation2);
                if (iresource == null)
                {
                    continue;
                }
                InputStream inputstream = iresource.getInputStream();
                if (inputstream == null)
                {
                    continue;
                }
                // Reads only the image dimensions from the stream, not the pixels.
                Dimension dimension = GameResources.getImageSize(inputstream,
                        linkedString(15, 782228061 ^ 782228895,
                                0xa9aaf709d5f4fcdfL ^ 0xf5014fec1ea5b838L ^ x));
                if (dimension == null)
                {
                    continue;
                }
                int width = FastMath.nextPowerOfTwo(dimension.width);
                if (!widthCounts.containsKey(Integer.valueOf(width)))
                {
                    widthCounts.put(Integer.valueOf(width), Integer.valueOf(1));
                }
                else
                {
                    int count = ((Integer)widthCounts.get(Integer.valueOf(width))).
                            intValue();
                    widthCounts.put(Integer.valueOf(width),
                            Integer.valueOf(count + 1));
                }
            }
            catch (Exception ignored)
            {
                continue;
            }
        }
        // The TreeSet gives the widths in ascending order; this first pass only totals the counts.
        int sampledCount = 0;
        Set set = widthCounts.keySet();
        TreeSet setNav = new TreeSet(set);
        Iterator iterator1 = setNav.iterator();
        while (iterator1.hasNext())
        {
            Integer key = (Integer)iterator1.next();
            Integer count = (Integer)widthCounts.get(key);
            sampledCount += count.intValue();
        }
        // bestWidth starts at 16 and only grows, so the result is never below 16.
        int bestWidth = 16;
        int cumulative = 0;
        // The walk returns at the first bucket where the running count exceeds coverage percent of
        // the total. With buckets 16:5, 32:3 and 64:2 the total is 10 and the threshold 10*20/100
        // = 2; the 16 bucket already reaches 5, so 16 is returned. With 16:1 and 64:9 the 16
        // bucket reaches only 1, so 64 is returned. An empty map gives threshold 0 and returns 16.
        int threshold = sampledCount * coverage / 100;
        Iterator iterator2 = setNav.iterator();
        do
        {
            if (!iterator2.hasNext())
            {
                break;
            }
            int width = ((Integer)iterator2.next()).intValue();
            int bucketCount = ((Integer)widthCounts.get(Integer.valueOf(width))).intValue();
            cumulative += bucketCount;
            if (width > bestWidth)
            {
                bestWidth = width;
            }
            if (cumulative > threshold)
            {
                return bestWidth;
            }
        } while (true);
        return bestWidth;
    }

    /**
     * Draws TextureUtil.mipmapData as a 16 by 16 ARGB image (BufferedImage type 2 is
     * TYPE_INT_ARGB), scales it to i with GameResources.scaleImage and reads back i*i ARGB values
     * row by row. setRGB reads 256 values, so mipmapData must hold at least that many, and getRGB
     * needs the scaled image to be at least i by i.
     */
    private int[] renderPixels(int i)
    {
        BufferedImage bufferedimage = new BufferedImage(16, 16, 2);
        bufferedimage.setRGB(0, 0, 16, 16, TextureUtil.mipmapData, 0, 16);
        bufferedimage = GameResources.scaleImage(bufferedimage, i);
        int j = i * i;
        int ai[] = new int[j];
        bufferedimage.getRGB(0, 0, i, i, ai, 0, i);
        return ai;
    }

    /**
     * The first registration of a location wins: a duplicate returns false and leaves the stored
     * sprite in place. A sprite with a negative z-index gets the map size after insertion, so the
     * third new location gets 3 and registered sprites count from 1, apart from the placeholder's
     * 0.
     */
    public boolean registerSprite(String location, AnimatedSprite sprite)
    {
        if (sprites.containsKey(location))
        {
            return false;
        }
        else
        {
            sprites.put(location, sprite);
            if (sprite.getZIndex() >= 0)
            {
                return true;
            }
            sprite.setZIndex(sprites.size());
            return true;
        }
    }

    /**
     * Normalizes the name through ResourceLocation so the key matches the string form used when
     * storing; returns null when the sprite is absent and never creates one.
     */
    public AnimatedSprite findSprite(String s)
    {
        ResourceLocation resourcelocation = new ResourceLocation(s);
        AnimatedSprite sprite = (AnimatedSprite)sprites.get(resourcelocation.toString());
        return sprite;
    }

    /**
     * Same normalized lookup as findSprite, with the same null result for unknown names.
     */
    public AnimatedSprite lookupSprite(String s)
    {
        ResourceLocation resourcelocation = new ResourceLocation(s);
        AnimatedSprite sprite = (AnimatedSprite)sprites.get(resourcelocation.toString());
        return sprite;
    }

    /**
     * Reads the stitched sprites by exact name, without normalization; an unknown name gets the
     * placeholder instead of null.
     */
    public AnimatedSprite getLoadedSprite(String s)
    {
        AnimatedSprite sprite = (AnimatedSprite)loadedSprites.get(s);
        if (sprite == null)
        {
            sprite = missingSprite;
        }
        return sprite;
    }

    public AnimatedSprite getMissingSprite()
    {
        return missingSprite;
    }

    /**
     * Searches the registry first, then the spriteLookup hook if one exists, and last creates a
     * sprite with AnimatedSprite.createSprite, which it stores and numbers as registerSprite does.
     * A sprite returned by the hook is handed back without being stored. A null location is
     * rejected.
     */
    public AnimatedSprite getSprite(ResourceLocation resourcelocation)
    {
        long x = seed19 ^ (0x78661d8f8abc7a0L ^ 0x78678181285e1f8L);
        if (resourcelocation == null)
        {
            throw new IllegalArgumentException(linkedString(4, -174286712 ^ -174292196,
                    0xc2f8d4efd53d1f7aL ^ 0xa97184fdc902e3bdL ^ x));
        }
        AnimatedSprite sprite = (AnimatedSprite)sprites.get(resourcelocation.toString());
        if (sprite == null && HookRegistry.spriteLookup.exists())
        {
            sprite = (AnimatedSprite)HookRegistry.call(HookRegistry.spriteLookup,
                    new Object[]
                    {
                        resourcelocation
            });
        }
        if (sprite == null)
        {
            sprite = AnimatedSprite.createSprite(resourcelocation);
            sprites.put(resourcelocation.toString(), sprite);
            if (sprite instanceof AnimatedSprite && sprite.getZIndex() < 0)
            {
                sprite.setZIndex(sprites.size());
            }
        }
        return sprite;
    }

    /**
     * Binds the atlas and ticks every updatable animated sprite. When extra textures are disabled
     * it returns right after this pass.
     */
    public void updateSprites()
    {
        TextureUtil.bindTexture(getKind());
        for (Iterator iterator = animatedSprites.iterator(); iterator.hasNext();)
        {
            AnimatedSprite sprite = (AnimatedSprite)iterator.next();
            if (isUpdatable(sprite))
            {
                sprite.tick();
            }
        }
        if (!GameContext.isExtraTexturesEnabled())
        {
            return;
        }
        // The second pass uploads each updatable sprite that has a companion and then ticks the
        // companion; the atlas is bound again at the end so it is the current texture afterwards.
        for (Iterator iterator1 = animatedSprites.iterator(); iterator1.hasNext();)
        {
            AnimatedSprite sprite = (AnimatedSprite)iterator1.next();
            if (isUpdatable(sprite))
            {
                AnimatedSprite companion = sprite.next;
                if (companion != null)
                {
                    sprite.uploadTexture();
                    companion.tick();
                }
            }
        }
        TextureUtil.bindTexture(getKind());
    }

    /**
     * Maps the seven special sprites held in GameResources to their GameContext switches by
     * identity. Both members of a pair share one switch, and any other sprite follows
     * isOtherSpritesAnimated.
     */
    private boolean isUpdatable(AnimatedSprite sprite)
    {
        if (sprite != GameResources.pairOneFirst)
        {
            if (sprite != GameResources.pairOneSecond)
            {
                if (sprite != GameResources.pairTwoFirst)
                {
                    if (sprite != GameResources.pairTwoSecond)
                    {
                        if (sprite != GameResources.pairThreeFirst)
                        {
                            if (sprite != GameResources.pairThreeSecond)
                            {
                                if (sprite != GameResources.loneSprite)
                                {
                                    return GameContext.isOtherSpritesAnimated();
                                }
                                else
                                {
                                    return GameContext.isLoneSpriteAnimated();
                                }
                            }
                            else
                            {
                                return GameContext.isPairThreeAnimated();
                            }
                        }
                        else
                        {
                            return GameContext.isPairThreeAnimated();
                        }
                    }
                    else
                    {
                        return GameContext.isPairTwoAnimated();
                    }
                }
                else
                {
                    return GameContext.isPairTwoAnimated();
                }
            }
            else
            {
                return GameContext.isPairOneAnimated();
            }
        }
        else
        {
            return GameContext.isPairOneAnimated();
        }
    }

    /**
     * Edge of one tile, 2 to the power mipmapLevel with a floor of 16: level 3 gives 16 and level
     * 5 gives 32.
     */
    private int getTileSize()
    {
        int res = 1 << mipmapLevel;
        if (res < 16)
        {
            res = 16;
        }
        return res;
    }

    /**
     * Only the path is tested; the domain plays no part.
     */
    private boolean isSpecialLocation(ResourceLocation resourcelocation)
    {
        String s = resourcelocation.getPath();
        return isSpecialName(s);
    }

    /**
     * Case-insensitive prefix test against two table strings; a match selects the alternative path
     * layout in mipLocation.
     */
    private boolean isSpecialName(String s)
    {
        long x = seed19 ^ (0x30065f8d7eb1cf20L ^ 0x30060ea9ab56f4a8L);
        s = s.toLowerCase();
        if (s.startsWith(linkedString(13, -1991864371 ^ -1991854168,
                0xb583634dbeb35f3cL ^ 0xa4cda1bf829e9dc1L ^ x)))
        {
            return true;
        }
        if (s.startsWith(linkedString(14, 676481229 ^ 676475138,
                0x7d64485eb45f1fafL ^ 0x2f49da364a879cc2L ^ x)))
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the location of mip level n of a sprite's image and keeps the domain. Special paths
     * get text appended directly: one suffix for level 0, and for other levels a text, then n,
     * then a suffix. Other paths are built with String.format from the atlas name, the path, n for
     * levels above 0 and a suffix, so the atlas name becomes part of the path.
     */
    private ResourceLocation mipLocation(ResourceLocation resourcelocation,
            int n)
    {
        long x = seed19 ^ (0xed92e11308354af3L ^ 0xed92f7f1d5107082L);
        if (isSpecialLocation(resourcelocation))
        {
            if (n == 0)
            {
                return new ResourceLocation(resourcelocation.getDomain(),
                        resourcelocation.getPath()
                        + linkedString(5, -383093875 ^ -383094019,
                                0xe9facf706edf0148L ^ 0xb112f05c11077b66L ^ x));
            }
            else
            {
                return new ResourceLocation(resourcelocation.getDomain(),
                        resourcelocation.getPath()
                        + linkedString(7, -1512586115 ^ -1512571879,
                                0x3ff9f47fba648922L ^ 0x314b50f706124a1fL ^ x) + n
                        + linkedString(6, 1759493035 ^ 1759495715,
                                0x520cc3a1eb690c81L ^ 0x3873e7b81cb50a6dL ^ x));
            }
        }
        if (n == 0)
        {
            return new ResourceLocation(resourcelocation.getDomain(), String
                    .format(linkedString(8, -101382806 ^ -101371907,
                            0x4815804892f19e85L ^ 0x4b25923bed54f77L ^ x),
                            new Object[]
                            {
                                atlasName,
                                resourcelocation.getPath(),
                                linkedString(9, -1140342455 ^ -1140343615,
                                        0xdecaed8a9db2c8c5L ^ 0xb4b5c9936a6ece29L ^ x)
            }));
        }
        else
        {
            return new ResourceLocation(resourcelocation.getDomain(), String
                    .format(linkedString(10, -795916561 ^ -795908234,
                            0x3e8a26c2730176bL ^ 0x4ea66229eb42cd85L ^ x),
                            new Object[]
                            {
                                atlasName,
                                resourcelocation.getPath(),
                                Integer.valueOf(n),
                                linkedString(11, 570987241 ^ 571010913,
                                        0x7510f5208254e456L ^ 0x1f6fd1397588e2baL ^ x)
            }));
        }
    }

    /**
     * Stored as given; initialize recomputes any value of 4 or more, and loadSprites can lower it
     * further.
     */
    public void setMipmapLevel(int i)
    {
        mipmapLevel = i;
    }

    /**
     * Counts all registered sprites, placed or not.
     */
    public int getSpriteCount()
    {
        return sprites.size();
    }

    public void initialize(ResourceManager3 resourceManager, Callback f)
    {
        long x = seed19 ^ (0x3c0815519ff45103L ^ 0x3c084ff01f8e6e99L);
        // The registry is emptied before the callback so that only the sprites it registers now
        // are loaded.
        sprites.clear();
        f.accept(this);
        // The level must be settled here, because fillMipmapLevels sizes the placeholder's level
        // array from it.
        if (mipmapLevel >= 4)
        {
            mipmapLevel = computeMipLevel(sprites, resourceManager);
            GameContext.warn(linkedString(44, 490994061 ^ 490977148,
                    0xb4c91cf1dc33ce20L ^ 0xfcb35d23b62d7e45L ^ x)
                    + mipmapLevel);
        }
        fillMipmapLevels();
        // The old texture is deleted before loadSprites allocates the new one.
        deleteTexture();
        loadSprites(resourceManager);
    }

    /**
     * Gives the placeholder one frame, tile-sized from getTileSize and drawn by renderPixels, as a
     * level array of mipmapLevel + 1 entries. Only level 0 is filled and the rest stay null; the
     * z-index is set to 0.
     */
    private void fillMipmapLevels()
    {
        int size = getTileSize();
        int pixels[] = renderPixels(size);
        missingSprite.setWidth(size);
        missingSprite.setHeight(size);
        int levels[][] = new int[mipmapLevel + 1][];
        levels[0] = pixels;
        missingSprite.setFrames(Lists.newArrayList(new int[][][]
                {
                    levels
        }));
        missingSprite.setZIndex(0);
    }

    /**
     * Rebuilds the atlas from the registry. It reads each sprite's images and optional extra
     * levels, feeds the stitcher and lowers mipmapLevel to what the smallest sprite allows. It
     * then builds every sprite's levels, stitches, allocates and uploads, records placed and
     * animated sprites and gives unplaced sprites the placeholder's state. The beforeStitch and
     * afterStitch hooks bracket the work.
     */
    public void loadSprites(ResourceManager3 resourceManager)
    {
        long l = seed19 ^ (0x443b7e4a2ac1738L ^ 0x4438dd3d96662e5L);
        GameContext.log(linkedString(17, 2119112892 ^ 2119137511,
                0x60f629da5b027a63L ^ 0x32a7bfa7fef52efdL ^ l)
                + GameContext.isExtraTexturesEnabled());
        // With extra textures, the textures of the sprites placed by the previous run are released
        // before the map is cleared below.
        if (GameContext.isExtraTexturesEnabled())
        {
            for (Iterator iterator = loadedSprites.values().iterator(); iterator.hasNext();)
            {
                AnimatedSprite loaded = (AnimatedSprite)iterator.next();
                loaded.releaseTexture();
            }
        }
        TextureEvents.prepare(this);
        // The stitcher is bounded in both directions by the largest texture size that GraphicsInfo
        // reports.
        int size = GraphicsInfo.getMaxTextureSize();
        TilePacker stitcher = new TilePacker(size, size, true,
                0, mipmapLevel);
        loadedSprites.clear();
        animatedSprites.clear();
        // Smallest side of any stitched sprite; it starts at Integer.MAX_VALUE, so with no sprites
        // maxMipLevel alone decides the limit.
        int minDim = Integer.MAX_VALUE;
        HookRegistry.callVoid(HookRegistry.beforeStitch, new Object[]
                {
                    this
        });
        int tileSize = getTileSize();
        // Holds a pixel size, 2 to the power mipmapLevel, not a level; each sprite below can lower
        // it.
        int maxMipLevel = 1 << mipmapLevel;
        Iterator iterator1 = sprites.entrySet().iterator();
        while (iterator1.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator1.next();
            AnimatedSprite sprite = (AnimatedSprite)entry.getValue();
            ResourceLocation resourcelocation = new ResourceLocation(sprite.getName());
            ResourceLocation resourcelocation1 = mipLocation(resourcelocation, 0);
            // For sprites where canReplace is true, no image file is read. If canAccept is false
            // the sprite goes straight to the stitcher at its own size; if it is true the sprite
            // is not stitched and later gets the placeholder's state.
            if (sprite.canReplace(resourceManager, resourcelocation))
            {
                if (!sprite.canAccept(resourceManager, resourcelocation))
                {
                    minDim = Math.min(minDim,
                            Math.min(sprite.getWidth2(), sprite.getHeight2()));
                    stitcher.addItem(sprite);
                }
                continue;
            }
            // One slot per mip level; slot 0 is the base image.
            BufferedImage abufferedimage[] = new BufferedImage[1 + mipmapLevel];
            try
            {
                Resource2 iresource = resourceManager.getResource(resourcelocation1);
                abufferedimage[0] = TextureUtil.readImage(iresource.getInputStream());
                // With mipmaps, the base image is scaled to the tile size, and the warning names
                // the sprite, its original width and its scaled width when the original width is
                // not a power of two.
                if (mipmapLevel > 0)
                {
                    int width = abufferedimage[0].getWidth();
                    abufferedimage[0] = GameResources.scaleImage(abufferedimage[0],
                            tileSize);
                    int tileWidth = abufferedimage[0].getWidth();
                    if (!GameResources.isPowerOfTwo(width))
                    {
                        GameContext.warn(linkedString(20, -577877303 ^ -577875629,
                                0x9f86eda6c597d059L ^ 0xe5acfa9500bcff33L ^ l)
                                + sprite.getName()
                                + linkedString(19, 772013823 ^ 771984304,
                                        0x60e882ae6a73ef20L ^ 0x3eb8fe3664c3aea0L ^ l)
                                + width
                                + linkedString(18, -623744076 ^ -623753066,
                                        0x71e58ee2400afd4bL ^ 0x5c1e29d4fc97eaa2L ^ l)
                                + tileWidth);
                    }
                }
                // Optional metadata that lists extra levels to read from separate files.
                AnimationData animationmetadatasection = (AnimationData)iresource.getMetadata(
                        linkedString(21, -143182059 ^ -143164733,
                                0xc7caf127dd1392e9L ^ 0x8d1768893f296bfbL ^ l));
                if (animationmetadatasection != null)
                {
                    List list = animationmetadatasection.getLevels();
                    // Listing levels requires both sides of the base image to be powers of two;
                    // otherwise the RuntimeException is caught below and the sprite is skipped.
                    if (!list.isEmpty())
                    {
                        int imageWidth = abufferedimage[0].getWidth();
                        int imageHeight = abufferedimage[0].getHeight();
                        if (FastMath.nextPowerOfTwo(imageWidth) != imageWidth
                                || FastMath.nextPowerOfTwo(imageHeight) != imageHeight)
                        {
                            throw new RuntimeException(
                                    linkedString(22, 1194500277 ^ 1194507427,
                                            0xa043c9a52c573a22L ^ 0xbe819035d1e492c0L ^ l));
                        }
                    }
                    for (Iterator iterator2 = list.iterator(); iterator2
                            .hasNext();)
                    {
                        int frameIndex = ((Integer)iterator2.next()).
                                intValue();
                        // Only indices from 1 to length - 2, that is up to mipmapLevel - 1, that
                        // are not loaded yet are read; any other index is ignored. With
                        // mipmapLevel 4 the array has 5 slots and indices 1 to 3 are read.
                        if (frameIndex <= 0 || frameIndex >= abufferedimage.
                                length - 1 || abufferedimage[frameIndex] != null)
                        {
                            continue;
                        }
                        ResourceLocation loc = mipLocation(resourcelocation,
                                frameIndex);
                        try
                        {
                            abufferedimage[frameIndex] = TextureUtil.readImage(resourceManager.
                                    getResource(loc).getInputStream());
                        }
                        catch (IOException ioexception1)
                        {
                            // A level that fails to read is logged and its slot stays null; the
                            // sprite still loads.
                            logger.error(linkedString(23, -358714831 ^ -358741392,
                                    0xb65e35ce960fa34aL ^ 0x9c9464b81e2a6fccL ^ l),
                                    new Object[]
                                    {
                                        Integer.valueOf(frameIndex), loc,
                                        ioexception1
                            });
                        }
                    }
                }
                Resource metadata = iresource.getMetadata(
                        linkedString(24, 786516772 ^ 786515650,
                                0x463f849f6b2d599fL ^ 0x1b283dad2a8060acL ^ l));
                // The second metadata section is passed to loadFrames as a CellRow together with
                // the level images.
                sprite.loadFrames(abufferedimage, (CellRow)metadata);
            }
            catch (RuntimeException runtimeexception)
            {
                // A runtime failure and an I/O failure both skip the sprite: it is not stitched
                // and later receives the placeholder's state.
                logger.error(linkedString(25, -677104315 ^ -677116363,
                        0xdcc8ced5b3e37c40L ^ 0xbaa22bf46a85fbe2L ^ l)
                        + resourcelocation1, runtimeexception);
                continue;
            }
            catch (IOException ioexception)
            {
                logger.error(linkedString(27, -1012768288 ^ -1012793281,
                        0x85fec51419190004L ^ 0xf146d2d3e93a5506L ^ l)
                        + resourcelocation1
                        + linkedString(26, -915993931 ^ -915966807,
                                0x7a17d4464b555bdL ^ 0x1bc154a9bc119f50L ^ l)
                        + ioexception.getClass().getName());
                continue;
            }
            minDim = Math.min(minDim,
                    Math.min(sprite.getWidth2(), sprite.getHeight2()));
            // The largest power of two that divides both sides. A 48 by 32 sprite gives min(16,
            // 32) = 16, so with mipmapLevel 5 the limit of 32 drops to 16 and the warning reports
            // both levels.
            int spriteLimit = Math.min(Integer.lowestOneBit(sprite.getWidth2()),
                    Integer.lowestOneBit(sprite.getHeight2()));
            if (spriteLimit < maxMipLevel)
            {
                logger.warn(linkedString(28, -301157067 ^ -301157494,
                        0x453e4ff582fc0240L ^ 0x2e5332e1b91d302fL ^ l),
                        new Object[]
                        {
                            resourcelocation1,
                            Integer.valueOf(sprite.getWidth2()),
                            Integer.valueOf(sprite.getHeight2()),
                            Integer.valueOf(FastMath.log2Ceil(
                                    maxMipLevel)),
                            Integer.valueOf(FastMath.log2Ceil(
                                    spriteLimit))
                });
                maxMipLevel = spriteLimit;
            }
            stitcher.addItem(sprite);
        }
        // The final level is FastMath.log2Ceil of the smaller of the smallest side and the size
        // limit, clamped at 0. It is applied only when it is below mipmapLevel, so this step can
        // lower the level but never raise it.
        int spriteLimit = Math.min(minDim, maxMipLevel);
        int requestedMipLevel = FastMath.log2Ceil(spriteLimit);
        if (requestedMipLevel < 0)
        {
            requestedMipLevel = 0;
        }
        if (requestedMipLevel < mipmapLevel)
        {
            logger.info(linkedString(29, -618756131 ^ -618741510,
                    0xa23ee8715255ebd5L ^ 0x976be4aec5931823L ^ l),
                    new Object[]
                    {
                        atlasName,
                        Integer.valueOf(mipmapLevel),
                        Integer.valueOf(requestedMipLevel),
                        Integer.valueOf(spriteLimit)
            });
            mipmapLevel = requestedMipLevel;
        }
        // Every registered sprite builds its levels, including those that will not be stitched. A
        // failure becomes a crash report with sprite details and the level, and loading stops.
        for (Iterator iterator3 = sprites.values().iterator(); iterator3
                .hasNext();)
        {
            AnimatedSprite sprite = (AnimatedSprite)iterator3.next();
            try
            {
                sprite.buildTextures(mipmapLevel);
            }
            catch (Throwable throwable)
            {
                ErrorReport crashreport = ErrorReport.wrap(
                        throwable,
                        linkedString(37, -1393498796 ^ -1393493547,
                                0x16dc1c450c19ea5eL ^ 0x8e5a9ecd964208L ^ l));
                CrashCategory crashreportcategory = crashreport.
                        addFrame(
                                linkedString(38, 1413893633 ^ 1413892482,
                                        0x136af74f642a30d3L ^ 0x7405bfacfc93039eL ^ l));
                crashreportcategory.addDetail(
                        linkedString(39, -1216777448 ^ -1216780840,
                                0xdc650e4978eef3aL ^ 0x5fef2a14a9a14d2eL ^ l),
                        new TextureAtlas$1(this, sprite));
                crashreportcategory.addDetail(
                        linkedString(40, -1005421776 ^ -1005442649,
                                0xd8949876993df87eL ^ 0x8ec4c6815d6c9e23L ^ l),
                        new TextureAtlas$2(this, sprite));
                crashreportcategory.addDetail(
                        linkedString(41, -1936193842 ^ -1936190650,
                                0x946f9ca503eda668L ^ 0x8ba827dbd1d40713L ^ l),
                        new TextureAtlas$3(this, sprite));
                crashreportcategory.addDetail(
                        linkedString(42, -1619379848 ^ -1619388000,
                                0xa8b0c4ce8e905e06L ^ 0x91ddffba51084a1fL ^ l),
                        Integer.valueOf(mipmapLevel));
                throw new ReportedException(crashreport);
            }
        }
        // The placeholder is built with the final level and added last, so it is always part of
        // the atlas.
        missingSprite.buildTextures(mipmapLevel);
        stitcher.addItem(missingSprite);
        try
        {
            // A stitcher failure propagates unchanged.
            stitcher.finish();
        }
        catch (ProgramException stitcherexception)
        {
            throw stitcherexception;
        }
        logger.info(linkedString(30, -675098360 ^ -675088634,
                0x6e9623d2ff44dddaL ^ 0x70fdb200281acf0eL ^ l),
                new Object[]
                {
                    Integer.valueOf(stitcher.getCursor()),
                    Integer.valueOf(stitcher.getExtent()), atlasName
        });
        // The stitcher's cursor and extent serve as the atlas width and height, as the atlasWidth
        // and atlasHeight assignments below also show.
        TextureUtil.allocateTexture(getKind(), mipmapLevel, stitcher.getCursor(),
                stitcher.getExtent());
        // Copy of the registry; each placed sprite is removed by name, so whatever remains was not
        // placed.
        HashMap hashmap = Maps.newHashMap(sprites);
        Iterator iterator4 = stitcher.buildResults().iterator();
        do
        {
            if (!iterator4.hasNext())
            {
                break;
            }
            AnimatedSprite stitched = (AnimatedSprite)iterator4.next();
            String s = stitched.getName();
            hashmap.remove(s);
            loadedSprites.put(s, stitched);
            try
            {
                // Uploads frame 0 of each placed sprite at its atlas offset; a failure becomes a
                // crash report naming the atlas and the sprite.
                TextureUtil.uploadMipLevels(stitched.getFrame(0), stitched.getWidth2(),
                        stitched.getHeight2(),
                        stitched.getOffsetX(), stitched.getOffsetY(), false, false);
            }
            catch (Throwable throwable1)
            {
                ErrorReport crashreport1 = ErrorReport.wrap(
                        throwable1,
                        linkedString(33, 568238041 ^ 568256213,
                                0xafd170e87c549b6aL ^ 0x8df46931876056a0L ^ l));
                CrashCategory crashreportcategory1 = crashreport1.
                        addFrame(
                                linkedString(34, -110501449 ^ -110524688,
                                        0x4394d27cfbcd7708L ^ 0xa4cc96b105da48dL ^ l));
                crashreportcategory1.addDetail(
                        linkedString(35, -2072443848 ^ -2072414734,
                                0xdfb05e7216b5e0ddL ^ 0xac59a1d90e0ba5e8L ^ l),
                        atlasName);
                crashreportcategory1.addDetail(
                        linkedString(36, -140548747 ^ -140571296,
                                0xd812a1d1a95e4a6aL ^ 0xa8c5424afb9f16a6L ^ l),
                        stitched);
                throw new ReportedException(crashreport1);
            }
            // Only sprites with a timeline join the list that updateSprites ticks.
            if (stitched.hasTimeline())
            {
                animatedSprites.add(stitched);
            }
        }
        while (true);
        Iterator iterator5 = hashmap.values().iterator();
        do
        {
            if (!iterator5.hasNext())
            {
                break;
            }
            AnimatedSprite unplaced = (AnimatedSprite)iterator5.next();
            // Each sprite left over takes the placeholder's state, so lookups through it resolve
            // to the placeholder image.
            unplaced.copyStateFrom(missingSprite);
        }
        while (true);
        if (GameContext.isExtraTexturesEnabled())
        {
            // With extra textures, each placed sprite and its companion learn the atlas size and
            // the final level. The companion's frame is uploaded at its own offset after the
            // sprite's uploadTexture, and defaultLocation is then registered.
            int atlasWidth = stitcher.getCursor();
            int atlasHeight = stitcher.getExtent();
            for (Iterator iterator6 = stitcher.buildResults().iterator(); iterator6
                    .hasNext();)
            {
                AnimatedSprite stitched = (AnimatedSprite)iterator6.next();
                stitched.atlasWidth = atlasWidth;
                stitched.atlasHeight = atlasHeight;
                stitched.mipmapLevel = mipmapLevel;
                AnimatedSprite companion = stitched.next;
                if (companion != null)
                {
                    companion.atlasWidth = atlasWidth;
                    companion.atlasHeight = atlasHeight;
                    companion.mipmapLevel = mipmapLevel;
                    stitched.uploadTexture();
                    TextureUtil.uploadMipLevels(companion.getFrame(0), companion.getWidth2(),
                            companion.getHeight2(), companion.getOffsetX(), companion.getOffsetY(),
                            false, true);
                }
            }
            GameContext.getInstance().getTextureManager().register(defaultLocation);
        }
        HookRegistry.callVoid(HookRegistry.afterStitch, new Object[]
                {
                    this
        });
        // Export happens only when the system property named by table cell 31 matches the string
        // from cell 32, as judged by GameContext.same.
        String property = System.getProperty(linkedString(31, -914374105 ^ -914385935,
                0x63ad655b43568be8L ^ 0x4d752a0192d96ee1L ^ l));
        String expected = linkedString(32, -1503552083 ^ -1503530486,
                0xbc6835869ec1d2f3L ^ 0xb0d0ee5feda4898aL ^ l);
        if (!GameContext.same(property, expected))
        {
            return;
        }
        TextureUtil.exportTexture(atlasName.replaceAll("", "_"), getKind(), mipmapLevel,
                stitcher.getCursor(), stitcher.getExtent());
    }

    /**
     * Decodes UTF-8-style bytes into chars. Bytes below 0xC0 map straight to chars, so 0x80 to
     * 0xBF also stay single chars. A lead byte from 0xC0 to 0xDF takes 5 bits plus 6 from the next
     * byte. A lead byte of 0xE0 or more takes 4 plus 6 plus 6 bits, but only when two bytes
     * follow; otherwise it is dropped. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String decodeUtf(byte bytes[])
    {
        int count = 0;
        int length = bytes.length;
        char chars[] = new char[length];
        for (int index = 0; index < length; index++)
        {
            int value = 0xFF & bytes[index];
            if (value < 0xC0)
            {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0)
            {
                char high = (char)((char)(value & 0x1F) << 6);
                index++;
                chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
            }
            else if (index < length - 2)
            {
                char high = (char)((char)(value & 0x0F) << 12);
                index++;
                char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * XORs i with the low 15 bits of l and a fixed constant to pick the table and cache slot; the
     * 8 bytes of l, most significant first, form the DES key. On a miss it reuses this thread's
     * cipher objects and calls init again in decrypt mode (2 is Cipher.DECRYPT_MODE), because each
     * entry has its own key. The result is cached, and any failure is rethrown unchanged.
     */
    private static String decryptString(int i, long l)
    {
        try
        {
            int n2 = i ^ (int)(l & 0x7FFFL) ^ 0x1C9F;
            if (stringCache[n2] == null)
            {
                Object objects[];
                try
                {
                    Long threadId = Long.valueOf(Thread.currentThread().getId());
                    objects = (Object[])threadCiphers.get(threadId);
                    if (objects == null)
                    {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, objects);
                    }
                }
                catch (Exception envException)
                {
                    throw new RuntimeException("flashy/kR", envException);
                }
                byte cipherKey[] = new byte[8];
                for (int n1 = 0; n1 < cipherKey.length; n1++)
                {
                    cipherKey[n1] = (byte)(int)(l << n1 * 8 >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(cipherKey);
                SecretKey deskey = ((SecretKeyFactory)objects[1]).
                        generateSecret(desKeySpec);
                ((Cipher)objects[0]).init(2, deskey, (IvParameterSpec)objects[2]);
                byte binary[] = stringTable[n2].getBytes("ISO-8859-1");
                stringCache[n2] = decodeUtf(((Cipher)objects[0]).doFinal(
                        binary));
            }
            return stringCache[n2];
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call sites, so checked exceptions pass through
     * without a throws clause. The method never returns normally; its return type lets callers
     * write throw rethrow(x) so the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    // Resolves the string constant of one call site, caching the linked site per cell.
    private static String linkedString(int cell, int n, long x)
    {
        // The cells are shared with bootstrapHandle0 (index 1) and bootstrapConstantHandle (index
        // 12). Call indices skip those two and must stay below the array length of 45.
        LinkageCache cache = LinkageCache.cells.get(cell);
        if (cache == null)
        {
            try
            {
                cache = LinkageCache.keep(cell, LinkageCache.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecodeType()), null);
            }
            catch (LinkageError ex)
            {
                // A linkage failure is stored in the cell, so every later call for that index
                // throws it again instead of retrying.
                cache = LinkageCache.keep(cell, null, ex);
            }
        }
        try
        {
            // invokeExact needs the call type to be exactly (int, long) returning String, which
            // stringDecodeType gives the site. On the first call the target decrypts the string
            // and retargets itself, as bootstrapConstant describes.
            return (String)((CallSite)cache.get()).getTarget().invokeExact(n, x);
        }
        catch (Throwable thr)
        {
            throw LinkageCache.pass(thr);
        }
    }

    /**
     * Resolves the (Lookup, String, MethodType)CallSite handle once and keeps it in cell 1.
     * LinkageCache.failure turns a lookup failure into a linkage error, which is stored, so every
     * later call throws the same error.
     */
    private static MethodHandle bootstrapHandle0()
    {
        LinkageCache cache = LinkageCache.cells.get(1);
        if (cache == null)
        {
            try
            {
                MethodHandle mh = MethodHandles.lookup().findStatic(
                        TextureAtlas.class, "",
                        MethodType.methodType(CallSite.class,
                                new Class[]
                                {
                                    MethodHandles.Lookup.class, String.class,
                                            MethodType.class
                }));
                cache = LinkageCache.keep(1, mh, null);
            }
            catch (ReflectiveOperationException ex)
            {
                cache = LinkageCache.keep(1, null, LinkageCache.failure(ex));
            }
            catch (LinkageError ex)
            {
                cache = LinkageCache.keep(1, null, ex);
            }
        }
        return (MethodHandle)cache.get();
    }

    /**
     * Resolves and caches, in cell 12, the (Lookup, MutableCallSite, String, Object[])Object
     * handle, which has the shape of bootstrapConstant; failures are stored as in
     * bootstrapHandle0.
     */
    private static MethodHandle bootstrapConstantHandle()
    {
        LinkageCache cache = LinkageCache.cells.get(12);
        if (cache == null)
        {
            try
            {
                MethodHandle mh = MethodHandles.lookup().findStatic(
                        TextureAtlas.class, "",
                        MethodType.methodType(Object.class,
                                new Class[]
                                {
                                    MethodHandles.Lookup.class, MutableCallSite.class,
                                            String.class, Object[].class
                }));
                cache = LinkageCache.keep(12, mh, null);
            }
            catch (ReflectiveOperationException ex)
            {
                cache = LinkageCache.keep(12, null, LinkageCache.failure(ex));
            }
            catch (LinkageError ex)
            {
                cache = LinkageCache.keep(12, null, ex);
            }
        }
        return (MethodHandle)cache.get();
    }

    /**
     * The (int, long)String type that every string call site gets, matching the invokeExact call
     * in linkedString.
     */
    private static MethodType stringDecodeType()
    {
        return MethodType.methodType(String.class,
                new Class[]
                {
                    java.lang.Integer.TYPE, java.lang.Long.TYPE
        });
    }

    /**
     * One resolved value, or the linkage error that prevented it, stored per index in cells.
     */
    private static final class LinkageCache
    {
        final Object value;
        final LinkageError error;
        /**
         * 45 slots shared by all call indices and the two handle cells.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(
                45);

        LinkageCache(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first stored entry. A thread that loses a race receives the
         * winner's entry from the final get, so all callers for an index see the same value or
         * error.
         */
        static LinkageCache keep(int call, Object value, LinkageError error)
        {
            LinkageCache.cells.compareAndSet(call, null,
                    new LinkageCache(value, error));
            return LinkageCache.cells.get(call);
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time.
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
         * Requires a bootstrap of at least two parameters that starts with a Lookup. It invokes
         * the bootstrap with args and casts the result to the class in args[2] through an identity
         * handle. Errors pass through unchanged; other throwables become BootstrapMethodError.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap,
                Object... args)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Invokes the bootstrap with args and accepts only a CallSite whose target type equals
         * args[2], the requested MethodType. Anything else is rejected with ClassCastException or
         * WrongMethodTypeException; since these are not Errors, the outer catch wraps them in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args)
        {
            try
            {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the cause is already a LinkageError it is returned as is. Otherwise the exception's
         * type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other type, and the cause, or the exception itself
         * when there is none, is attached.
         */
        static LinkageError failure(ReflectiveOperationException ree)
        {
            if (ree.getCause() instanceof LinkageError)
            {
                return (LinkageError)ree.getCause();
            }
            LinkageError ie = new IncompatibleClassChangeError(ree.getMessage());
            if (ree instanceof IllegalAccessException)
            {
                ie = new IllegalAccessError(ree.getMessage());
            }
            if (ree instanceof NoSuchMethodException)
            {
                ie = new NoSuchMethodError(ree.getMessage());
            }
            if (ree instanceof NoSuchFieldException)
            {
                ie = new NoSuchFieldError(ree.getMessage());
            }
            ie.initCause(ree.getCause() == null ? ree : ree.getCause());
            return ie;
        }

        /**
         * The same unchecked rethrow as the outer class's rethrow, used so linkedString can throw
         * whatever the call site raised.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T
        {
            throw (T)throwable;
        }
    }
}
