/*
 * Implements a pot-like block whose shape, drops, power, light and rendered variant depend on a
 * plant item and data value kept in a TileEntityHolder at the block's position. onBlockActivated
 * checks the held item with canConnectTo and stores it in the holder, while onBlockAdded,
 * onBlockHarvested and onEntityCollide drop or clear what is stored. getActualState turns the
 * stored block and data into a FlashyState, using ordinal tables that getStateOrdinals and
 * getFlowerOrdinals build on first use. Property names and the translation key are DES-encrypted
 * strings read through siteString0..2, which link a call site once with bootstrapCallSite; the
 * first call on a site runs bootstrapConstant and decryptString, and then the site is rebound to
 * return the plain string directly. The static initializer must fill decodedStrings,
 * decryptedCache and cipherCache before it creates the two properties, because creating them
 * already decrypts.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Keeps no per-instance state of its own; everything about the stored plant is read from the
 * TileEntityHolder at the given position on each call.
 */
public class FlashyBlock2 extends AbstractSlotBehavior {
    /**
     * Maps a thread id to a three-slot array {Cipher, SecretKeyFactory, IvParameterSpec}. Each
     * calling thread gets its own Cipher because a Cipher carries state between init and doFinal.
     */
    private static final Map cipherCache;
    /**
     * Integer block property with values 0 to 15. It defaults to 0 in the constructor and
     * getLightValue returns it as the light level.
     */
    public static final IntegerProperty sideProperty;
    /**
     * Null until getFlowerOrdinals first runs; after that it holds the table that the red-flower
     * switch in getActualState reads.
     */
    private static int[] flowerOrdinals;
    /**
     * Holds three strings, each made of one ISO-8859-1 char per byte. They are the result of the
     * first decryption layer in the static block, and decryptString decrypts each one again with a
     * key derived from its call's seed.
     */
    private static final String[] decodedStrings;
    /**
     * Holds the plain text for each index of decodedStrings. An entry stays null until
     * decryptString fills it, and later calls return it without decrypting again.
     */
    private static final String[] decryptedCache;
    /**
     * Enum property covering every FlashyState constant. Its default is EMPTY, and getActualState
     * recomputes it from the stored plant.
     */
    public static final EnumLookup variantProperty;
    // seed from which the per-string DES keys are derived
    private static final long key = CachedNode.combine(0xce3c6b63da648c0aL, 0x3317b2900730c82bL,
            MethodHandles.lookup().lookupClass()).findNext(0x3de313e44cd8L);
    /**
     * Public and never assigned in this class, so it keeps Java's default false and every guarded
     * `throw null` is skipped. If other code sets it to true, each of those branches throws a
     * NullPointerException instead.
     */
    public static boolean assertionsOff;
    /**
     * Null until getStateOrdinals first runs; after that it holds the WoodType table used by the
     * sapling switch in getActualState.
     */
    private static int[] stateOrdinals;

    static {
        try {
            // Derives one seed that serves as the DES key for the first decryption layer below and
            // is XORed into the seed arguments of siteString0 and siteString1.
            long seed = key ^ 0x47650a088985L;
            // Must exist before the siteString calls at the end of this block, because those reach
            // decryptString, which reads and fills this map.
            cipherCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is the value of Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Writes the seed into the key big-endian: byte 0 is the top 8 bits, and the loop
            // takes byte i as (seed << 8i) >>> 56. For example, seed 0x0102030405060708 gives key
            // bytes 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (int) (seed >>> 56);
            int position = 1;
            while (position < 8) {
                keyBytes[position] = (byte) (int) (seed << position * 8 >>> 56);
                position++;
                if (assertionsOff) {
                    throw null;
                }
            }

            // Uses an all-zero IV for every chunk, so each chunk is decrypted on its own with the
            // same key.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Has room for exactly three decrypted chunks, so the packed data must hold no more
            // than three or the store below overflows the array.
            String[] strings = new String[3];
            int count = 0;
            String packed = "";
            int length = packed.length();
            // The first chunk has a fixed length of 40 chars. Starting offset at -1 lets the
            // loop's first increment land on 0; on later passes the same increment steps past the
            // length char.
            int chunk = 40;
            int offset = -1;
            // each chunk after the first is prefixed by its length
            while (true) {
                // Trace: offset goes from -1 to 0 and chars [0,40) are read, then offset becomes
                // 40. If more data follows, chunk is set to the char at 40, offset moves to 41,
                // and chars [41, 41+chunk) are read next.
                offset++;
                String part = packed.substring(offset, offset + chunk);
                int sentinel = -1;
                if (assertionsOff) {
                    throw null;
                }

                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chars give
                // back the raw ciphertext bytes unchanged. The decrypted bytes are then read as
                // modified UTF-8.
                String decoded = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }

                strings[count++] = decoded;
                // Stops once the next offset reaches the end, so the last chunk has no length char
                // after it.
                if ((offset += chunk) >= length) {
                    break;
                }

                chunk = packed.charAt(offset);
                if (assertionsOff) {
                    throw null;
                }
            }

            // Published only after every chunk is decoded, so decryptString never sees a partly
            // filled array.
            decodedStrings = strings;
            decryptedCache = new String[3];
            if (assertionsOff) {
                throw null;
            }

            // siteString0 returns a decrypted name for the property, which allows values 0 to 15.
            // This call and the next depend on every field set above in this block.
            sideProperty = IntegerProperty.create(siteString0(11348, 0x249f5fc451a95822L ^ seed), 0, 15);
            variantProperty = EnumLookup.ofAll(siteString1(28552, 0x631acd73ebfb1bfdL ^ seed), FlashyState.class);
        } catch (Throwable thrown) {
            // Rethrows the original Throwable, checked crypto exceptions included, without
            // wrapping it. Because this happens during class initialization, a non-Error reaches
            // callers as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // decrypts the string with the given id once and caches it
    private static String decryptString(int id, long seed) {
        try {
            // The id, the low 15 bits of the seed and 25624 are XORed together, and the result
            // must land in 0..2, the bounds of both string arrays. For example, id 25625 with a
            // seed whose low 15 bits are 0 gives 25625 ^ 25624 = 1.
            int index = id ^ (int) (seed & 0x7fffL) ^ 25624;
            // This check is not synchronized. Two threads may both decrypt the same index, and
            // each then stores the plain text it computed.
            if (decryptedCache[index] == null) {
                Object[] entry;
                cached: {
                    try {
                        // The thread id boxed as a Long is the map key, so each thread builds its
                        // crypto objects once and reuses them after that.
                        Long threadId = Thread.currentThread().getId();
                        entry = (Object[]) cipherCache.get(threadId);
                        if (entry != null) {
                            break cached;
                        }

                        // Slot 0 holds the Cipher, slot 1 the key factory and slot 2 a zero IV.
                        // The casts further down rely on this layout.
                        entry = new Object[3];
                        entry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        entry[1] = SecretKeyFactory.getInstance("DES");
                        entry[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, entry);
                    } catch (Exception e) {
                        // Wraps a missing DES provider or transformation in an unchecked exception
                        // with a fixed message.
                        throw new RuntimeException("flashy/aN", e);
                    }

                    if (assertionsOff) {
                        throw null;
                    }
                }

                // Builds the key from the per-call seed, big-endian, the same way the static
                // initializer builds it from its own seed.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (int) (seed >>> 56);
                int position = 1;

                while (position < 8) {
                    keyBytes[position] = (byte) (int) (seed << position * 8 >>> 56);
                    position++;
                    if (assertionsOff) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) entry[1]).generateSecret(spec);
                ((Cipher) entry[0]).init(2, secretKey, (IvParameterSpec) entry[2]);
                // Second layer: the first-layer text is turned back into bytes one per char, and
                // those bytes are decrypted with this call's key.
                byte[] bytes = decodedStrings[index].getBytes("ISO-8859-1");
                decryptedCache[index] = decodeUtf8(((Cipher) entry[0]).doFinal(bytes));
            }

            return decryptedCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged, so `throw wrapThrowable(e)` rethrows the very same exception
     * object.
     */
    private static Throwable wrapThrowable(Throwable thrown) {
        return thrown;
    }

    @Override
    public int getInvalidIndex() {
        return 3;
    }

    @Override
    public String getLocalizedName() {
        // siteString2 yields the decrypted translation key, and that key is passed to
        // Translations. The seed argument is rebuilt on each call, but once the site has been
        // bound to its constant the arguments are ignored.
        return Translations.translate(siteString2(4103, 0x13b910d10e238206L ^ (key ^ 0x6fafbf6eeff3L)));
    }

    public FlashyBlock2() {
        // Passes BlockState2.STATE_28 to the superclass.
        super(BlockState2.STATE_28);
        // The default state has variant EMPTY and side 0; getActualState later replaces the
        // variant from the stored plant.
        this.setDefaultState(this.blockState.getDefaultState().withValue(variantProperty, FlashyState.EMPTY)
                .withValue(sideProperty, Integer.valueOf(0)));
        // Sets the block bounds once the default state is in place.
        this.updateBounds();
    }

    @Override
    public int getStrongPower(BlockAccess access, Vector32 pos, int pass) {
        try {
            long seed = key ^ 0x3b266e1018e8L;
            TileEntity entity = access.getTileEntityAt(pos);
            if (entity instanceof TileEntityHolder) {
                ItemStack item = ((TileEntityHolder) entity).getPlantItem();
                try {
                    if (item instanceof AbstractCache2) {
                        return Block.fromItem(item).getStrongPower(access, pos, pass);
                    }
                } catch (FlashyException e) {
                    throw wrapThrowable(e);
                }
            }

            return 16777215;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds, once, a table indexed by WoodType ordinal whose values are the case numbers 1 to 6
     * used by the sapling switch in getActualState. Any slot left at 0 falls to that switch's
     * default and gives EMPTY. When two threads make the first call at the same time, both build
     * identical tables.
     */
    static int[] getStateOrdinals() {
        try {
            long seed = key ^ 0x5796ec83f659L;
            int[] cached = stateOrdinals;
            if (cached != null) {
                return cached;
            }

            int[] ordinals = new int[WoodType.values().length];
            try {
                // Each constant is set inside its own try, so a NoSuchFieldError for one missing
                // constant leaves only that slot at 0 and does not stop the others.
                ordinals[WoodType.ACACIA.ordinal()] = 5;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[WoodType.BIRCH.ordinal()] = 3;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[WoodType.DARK_OAK.ordinal()] = 6;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[WoodType.JUNGLE.ordinal()] = 4;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[WoodType.OAK.ordinal()] = 1;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[WoodType.SPRUCE.ordinal()] = 2;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            // Cached only after every slot is set, so the array that is returned is complete.
            stateOrdinals = ordinals;
            return ordinals;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void updateBounds() {
        // The shape is a centred column 0.375 wide and 0.375 high: half is 0.1875, so x and z run
        // from 0.3125 to 0.6875.
        float size = 0.375F;
        float half = size / 2.0F;
        this.setBlockBounds(0.5F - half, 0.0F, 0.5F - half, 0.5F + half, size, 0.5F + half);
    }

    // links an invokedynamic string site to bootstrapConstant
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site type is the requested type, which siteStringType makes (int,long)String.
        MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector packs the site's two arguments into an Object[], which becomes
            // bootstrapConstant's args parameter.
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // insertArguments fills in lookup, site and name as the leading parameters.
            // explicitCastArguments then adapts the Object result to the String the site must
            // return, so the first call runs bootstrapConstant(lookup, site, name, [id, seed]).
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The message carries the site name and type, which identifies the site that failed to
            // link.
            throw new RuntimeException("flashy/aN" + " : " + name + " : " + type.toString(), e);
        }

        if (assertionsOff) {
            throw null;
        }

        return site;
    }

    @Override
    public boolean canPlaceBlockAt(World world, Vector32 pos) {
        try {
            long seed = key ^ 0x68fb4a5e4546L;
            try {
                // Both the superclass check and a solid top on the block below are required;
                // either failure returns false.
                if (!super.canPlaceBlockAt(world, pos)) {
                    return false;
                }

                if (!World.isSolidTop(world, pos.down())) {
                    return false;
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            if (assertionsOff) {
                throw null;
            }

            return true;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decides which plants may be potted. Every listed block is accepted whatever its meta, but
     * TALLGRASS is accepted only when meta equals PlantStage.RIPE's age value.
     */
    private boolean canConnectTo(Block block, int meta) {
        try {
            long seed = key ^ 0xabef9e3fb3cL;
            if (block == Blocks.YELLOW_FLOWER) {
                return true;
            }

            if (block == Blocks.RED_FLOWER) {
                return true;
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.CACTUS) {
                return true;
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.BROWN_MUSHROOM) {
                return true;
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.RED_MUSHROOM) {
                return true;
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.SAPLING) {
                return true;
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.DEADBUSH) {
                return true;
            }

            if (assertionsOff) {
                throw null;
            }

            // Any other TALLGRASS meta falls through to the final false.
            if (block == Blocks.TALLGRASS) {
                if (assertionsOff) {
                    throw null;
                }

                if (meta == PlantStage.RIPE.getAgeValue()) {
                    if (assertionsOff) {
                        throw null;
                    }

                    return true;
                }
            }

            if (assertionsOff) {
                throw null;
            }

            return false;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public ItemStack getItemDrop(World world, Vector32 pos) {
        try {
            long seed = key ^ 0x1d115ac9ea4bL;
            TileEntityHolder holder = this.getTileEntity(world, pos);
            try {
                if (holder != null && holder.getPlantItem() != null) {
                    if (assertionsOff) {
                        throw null;
                    }

                    ItemStack item = holder.getPlantItem();
                    if (assertionsOff) {
                        throw null;
                    }

                    return item;
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            return Items.FLOWER_POT;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean hasTileEntity() {
        return false;
    }

    /**
     * Builds, once, a table indexed by ModeSlot ordinal whose values 1 to 10 are the case numbers
     * read by the red-flower switch in getActualState. A value of 0, or any value that switch has
     * no case for, gives EMPTY.
     */
    static int[] getFlowerOrdinals() {
        try {
            long seed = key ^ 0x21310a996407L;
            int[] cached = flowerOrdinals;
            if (cached != null) {
                return cached;
            }

            int[] ordinals = new int[ModeSlot.values().length];
            try {
                // As in getStateOrdinals, each constant has its own try, so one missing constant
                // leaves only its own slot at 0.
                ordinals[ModeSlot.ALLIUM.ordinal()] = 4;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.BLUE_ORCHID.ordinal()] = 3;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.DANDELION.ordinal()] = 1;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.HOUSTONIA.ordinal()] = 5;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.ORANGE_TULIP.ordinal()] = 7;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.OXEYE_DAISY.ordinal()] = 10;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.PINK_TULIP.ordinal()] = 9;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.POPPY.ordinal()] = 2;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.RED_TULIP.ordinal()] = 6;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            try {
                ordinals[ModeSlot.WHITE_TULIP.ordinal()] = 8;
                if (assertionsOff) {
                    throw null;
                }
            } catch (NoSuchFieldError ignored) {
                // skip constants missing at runtime
            }

            // Cached only once the whole table is filled.
            flowerOrdinals = ordinals;
            return ordinals;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isFullCube() {
        return true;
    }

    @Override
    public void onBlockAdded(World world, Vector32 pos, BindingState state) {
        try {
            long seed = key ^ 0x2f015540e232L;
            // When the holder already has a plant, a stack of one is dropped carrying the stored
            // data value, and only then does the superclass hook run.
            TileEntityHolder holder = this.getTileEntity(world, pos);
            try {
                if (holder != null && holder.getPlantItem() != null) {
                    if (assertionsOff) {
                        throw null;
                    }

                    this.dropItemStack(world, pos, new ItemStack2(holder.getPlantItem(), 1, holder.getPlantData()));
                    if (assertionsOff) {
                        throw null;
                    }
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            super.onBlockAdded(world, pos, state);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side,
            float hitX, float hitY, float hitZ) {
        try {
            long seed = key ^ 0x41c1d0f0ed5eL;
            ItemStack2 held = player.inventory.getCurrentItem();
            try {
                if (held == null || !(held.getItem() instanceof AbstractCache2)) {
                    return false;
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            if (assertionsOff) {
                throw null;
            }

            TileEntityHolder holder = this.getTileEntity(world, pos);
            try {
                if (holder == null) {
                    return false;
                }

                // A pot that is already filled refuses another plant, so one plant is never
                // replaced by a second.
                if (holder.getPlantItem() != null) {
                    return false;
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            Block block = Block.fromItem(held.getItem());
            try {
                // The item's metadata is passed along, which matters only for the TALLGRASS rule
                // in canConnectTo.
                if (!this.canConnectTo(block, held.getMetadata())) {
                    return false;
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            try {
                holder.setPlant(held.getItem(), held.getMetadata());
                holder.markDirty();
                world.markBlockForUpdate(pos);
                player.addStat(Action3.FLOWER_POTTED);
                // Creative players keep their stack, so the method returns before the count is
                // reduced.
                if (player.capabilities.isCreativeMode) {
                    return true;
                }

                // Removes one item. For example, a count of 3 becomes 2 and the method returns
                // true; a count of 1 becomes 0, which fails the check, so the slot is emptied
                // below.
                if ((held.count -= 1) > 0) {
                    return true;
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            if (assertionsOff) {
                throw null;
            }

            // Clears the current hotbar slot so that no stack with a count of 0 is left in the
            // inventory.
            player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
            if (assertionsOff) {
                throw null;
            }

            return true;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // resolves the encrypted string once and binds the site to the result
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString((Integer) args[0], (Long) args[1]);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = Integer.TYPE;
        dropped[1] = Long.TYPE;
        // dropArguments makes the constant handle accept and discard the (int, long) arguments,
        // which keeps the type the site must have.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        // Returns the value directly, because this first call came through the old target.
        return value;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        // Registers both properties that the constructor and getActualState set with withValue.
        Property2[] properties = new Property2[2];
        properties[0] = variantProperty;
        properties[1] = sideProperty;
        return new BlockStateContainer(this, properties);
    }

    @Override
    public int getPowerLevel(World world, Vector32 pos) {
        try {
            long seed = key ^ 0x189d22c1667L;
            TileEntityHolder holder = this.getTileEntity(world, pos);
            try {
                if (holder == null || holder.getPlantItem() == null) {
                    return 0;
                }

                if (assertionsOff) {
                    throw null;
                }

                int data = holder.getPlantData();
                if (assertionsOff) {
                    throw null;
                }

                return data;
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public ItemStack getDroppedItem(BindingState state, Random random, int fortune) {
        // Always returns the pot item; the plant itself is dropped separately from the holder's
        // contents.
        return Items.FLOWER_POT;
    }

    @Override
    public void onEntityCollide(World world, Vector32 pos, BindingState state, Block neighbor) {
        try {
            long seed = key ^ 0x2fc71f8db2cdL;
            try {
                if (World.isSolidTop(world, pos.down())) {
                    return;
                }

                this.dropBlockAsItem(world, pos, state, 0);
                world.setBlockToAir(pos);
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // decodes the modified UTF-8 produced by the string encryption
    private static String decodeUtf8(byte[] data) {
        // The char buffer has one slot per byte. That is always enough, because each char uses at
        // least one byte.
        int count = 0;
        int length;
        char[] chars = new char[length = data.length];
        int index = 0;

        while (index < length) {
            int value;
            // Any byte below 192 becomes a single char, so continuation bytes 128 to 191 met here
            // are copied literally.
            if ((value = 255 & data[index]) < 192) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char combined = (char) (high | (char) (data[index] & 63));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (data[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (data[index] & 63));
                chars[count++] = combined;
            }

            index++;
            if (assertionsOff) {
                throw null;
            }
        }

        // Only the first count chars are used, so slots left empty by multi-byte sequences never
        // reach the string.
        return new String(chars, 0, count);
    }

    @Override
    public TileEntity createTileEntity(World world, int meta) {
        long seed = key ^ 0x302e74e62f62L;
        Block block = null;
        int data = 0;
        switch (meta) {
            case 1:
                block = Blocks.RED_FLOWER;
                data = ModeSlot.POPPY.getMeta();
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 2:
                block = Blocks.YELLOW_FLOWER;
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 3:
                block = Blocks.SAPLING;
                data = WoodType.OAK.toMeta();
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 4:
                block = Blocks.SAPLING;
                data = WoodType.SPRUCE.toMeta();
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 5:
                block = Blocks.SAPLING;
                data = WoodType.BIRCH.toMeta();
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 6:
                block = Blocks.SAPLING;
                data = WoodType.JUNGLE.toMeta();
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 7:
                block = Blocks.RED_MUSHROOM;
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 8:
                block = Blocks.BROWN_MUSHROOM;
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 9:
                block = Blocks.CACTUS;
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 10:
                block = Blocks.DEADBUSH;
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 11:
                block = Blocks.TALLGRASS;
                data = PlantStage.RIPE.getAgeValue();
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 12:
                block = Blocks.SAPLING;
                data = WoodType.ACACIA.toMeta();
                if (assertionsOff) {
                    throw null;
                }
                break;
            case 13:
                block = Blocks.SAPLING;
                data = WoodType.DARK_OAK.toMeta();
                break;
            // Any other meta leaves block null and data 0, and those are passed on unchanged.
            default:
                break;
        }

        return new TileEntityHolder(ItemStack.fromBlock(block), data);
    }

    /**
     * Returns the holder at the position, or null when the tile entity there has another type or
     * there is none; most hooks check for that null before going on.
     */
    private TileEntityHolder getTileEntity(World world, Vector32 pos) {
        try {
            long seed = key ^ 0x31e88b2331fdL;
            TileEntity entity = world.getTileEntityAt(pos);
            try {
                if (entity instanceof TileEntityHolder) {
                    TileEntityHolder holder = (TileEntityHolder) entity;
                    if (assertionsOff) {
                        throw null;
                    }

                    return holder;
                }
            } catch (FlashyException e) {
                throw wrapThrowable(e);
            }

            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void onBlockHarvested(World world, Vector32 pos, BindingState state, Player2 player) {
        try {
            long seed = key ^ 0x6a7db93945ffL;
            super.onBlockHarvested(world, pos, state, player);
            if (player.capabilities.isCreativeMode) {
                TileEntityHolder holder = this.getTileEntity(world, pos);
                try {
                    if (holder == null) {
                        return;
                    }

                    holder.setPlant(null, 0);
                } catch (FlashyException e) {
                    throw wrapThrowable(e);
                }

                if (assertionsOff) {
                    throw null;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public int getLightValue(BindingState state) {
        // The light level is the side property's value, from 0 to 15.
        return (Integer) state.getValue(sideProperty);
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.CUTOUT;
    }

    @Override
    public BindingState getActualState(BindingState state, BlockAccess access, Vector32 pos) {
        try {
            long seed = key ^ 0x4e9a0f0febbaL;
            boolean enabled = Flags.isEnabled();
            FlashyState variant = FlashyState.EMPTY;
            TileEntity entity = access.getTileEntityAt(pos);
            if (!enabled) {
                // without the flag the entity is used unchecked and only two plants are told apart
                Block block = Block.fromItem(((TileEntityHolder) entity).getPlantItem());
                if (block == Blocks.YELLOW_FLOWER) {
                    variant = FlashyState.MUSHROOM_BROWN;
                }

                if (assertionsOff) {
                    throw null;
                }

                if (block == Blocks.CACTUS) {
                    variant = FlashyState.CACTUS;
                }

                return state.withValue(variantProperty, variant);
            }

            // Unlike the disabled path, this path checks the type before casting, so any other
            // tile entity gives EMPTY.
            if (!(entity instanceof TileEntityHolder)) {
                return state.withValue(variantProperty, variant);
            }

            if (assertionsOff) {
                throw null;
            }

            TileEntityHolder holder = (TileEntityHolder) entity;
            ItemStack item = holder.getPlantItem();
            if (!(item instanceof AbstractCache2)) {
                return state.withValue(variantProperty, variant);
            }

            if (assertionsOff) {
                throw null;
            }

            int data = holder.getPlantData();
            if (assertionsOff) {
                throw null;
            }

            Block block = Block.fromItem(item);
            if (block == Blocks.SAPLING) {
                if (assertionsOff) {
                    throw null;
                }

                // The WoodType for the data value is mapped through the ordinal table. For
                // example, BIRCH has table value 3, which gives BIRCH_SAPLING.
                switch (getStateOrdinals()[WoodType.byMetadata(data).ordinal()]) {
                    case 1:
                        variant = FlashyState.OAK_SAPLING;
                        break;
                    case 2:
                        variant = FlashyState.SPRUCE_SAPLING;
                        break;
                    case 3:
                        variant = FlashyState.BIRCH_SAPLING;
                        break;
                    case 4:
                        variant = FlashyState.JUNGLE_SAPLING;
                        break;
                    case 5:
                        variant = FlashyState.ACACIA_SAPLING;
                        break;
                    case 6:
                        variant = FlashyState.DARK_OAK_SAPLING;
                        break;
                    default:
                        variant = FlashyState.EMPTY;
                        break;
                }

                return state.withValue(variantProperty, variant);
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.TALLGRASS) {
                if (assertionsOff) {
                    throw null;
                }

                // Only data 0 and 2 are recognised: 0 gives DEAD_BUSH and 2 gives FERN; every
                // other value gives EMPTY.
                switch (data) {
                    case 0:
                        variant = FlashyState.DEAD_BUSH;
                        break;
                    case 2:
                        variant = FlashyState.FERN;
                        break;
                    default:
                        variant = FlashyState.EMPTY;
                        break;
                }

                return state.withValue(variantProperty, variant);
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.YELLOW_FLOWER) {
                if (assertionsOff) {
                    throw null;
                }

                return state.withValue(variantProperty, FlashyState.DANDELION);
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.RED_FLOWER) {
                if (assertionsOff) {
                    throw null;
                }

                // The data value is resolved against Mode.RED and then mapped through the flower
                // table. For example, POPPY has value 2, which gives the POPPY variant.
                switch (getFlowerOrdinals()[ModeSlot.getType(Mode.RED, data).ordinal()]) {
                    case 2:
                        variant = FlashyState.POPPY;
                        break;
                    case 3:
                        variant = FlashyState.BLUE_ORCHID;
                        break;
                    case 4:
                        variant = FlashyState.ALLIUM;
                        break;
                    case 5:
                        variant = FlashyState.HOUSTONIA;
                        break;
                    case 6:
                        variant = FlashyState.RED_TULIP;
                        break;
                    case 7:
                        variant = FlashyState.ORANGE_TULIP;
                        break;
                    case 8:
                        variant = FlashyState.WHITE_TULIP;
                        break;
                    case 9:
                        variant = FlashyState.PINK_TULIP;
                        break;
                    case 10:
                        variant = FlashyState.OXEYE_DAISY;
                        break;
                    default:
                        variant = FlashyState.EMPTY;
                        break;
                }

                return state.withValue(variantProperty, variant);
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.RED_MUSHROOM) {
                if (assertionsOff) {
                    throw null;
                }

                return state.withValue(variantProperty, FlashyState.MUSHROOM_RED);
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.BROWN_MUSHROOM) {
                return state.withValue(variantProperty, FlashyState.MUSHROOM_BROWN);
            }

            if (assertionsOff) {
                throw null;
            }

            if (block == Blocks.DEADBUSH) {
                if (assertionsOff) {
                    throw null;
                }

                return state.withValue(variantProperty, FlashyState.DEAD_BUSH);
            }

            if (assertionsOff) {
                throw null;
            }

            // CACTUS is the last case checked. Any other block keeps the EMPTY variant it started
            // with.
            if (block == Blocks.CACTUS) {
                variant = FlashyState.CACTUS;
            }

            return state.withValue(variantProperty, variant);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased at run time, so a checked Throwable is thrown without being
     * declared. The RuntimeException return type only lets callers write `throw rethrow(...)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0 to link this site once. A LinkageError from that linking is stored as well and
     * thrown again by get() on every later call. invokeExact needs the target to have exactly the
     * (int,long)String type that siteStringType gives.
     */
    private static String siteString0(int p0, long p1) {
        CallLinkage cache = CallLinkage.cells.get(0);
        if (cache == null) {
            try {
                cache = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
            } catch (LinkageError error) {
                cache = CallLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Failures from inside the target are passed on unchanged.
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle of the static bootstrap method, looked up with bootstrapType.
     * Reflective failures become a LinkageError through failure, and that error is kept and thrown
     * again from then on.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage cache = CallLinkage.cells.get(1);
        if (cache == null) {
            try {
                cache = CallLinkage.keep(1, MethodHandles.lookup().findStatic(FlashyBlock2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cache = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                cache = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Gives the (Lookup, String, MethodType)CallSite shape that bootstrapCallSite has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = new Class[3];
        args[0] = MethodHandles.Lookup.class;
        args[1] = String.class;
        args[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * Gives the (int,long)String shape shared by the three string sites. CallLinkage.site checks
     * the linked target's type against it.
     */
    private static MethodType siteStringType() {
        Class<?>[] args = new Class[2];
        args[0] = Integer.TYPE;
        args[1] = Long.TYPE;
        return MethodType.methodType(String.class, args);
    }

    /**
     * Works like siteString0 but uses its own cell 2, so this site is linked and bound on its own.
     */
    private static String siteString1(int p0, long p1) {
        CallLinkage cache = CallLinkage.cells.get(2);
        if (cache == null) {
            try {
                cache = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
            } catch (LinkageError error) {
                cache = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Works like siteString0 but uses cell 3; it serves the translation key.
     */
    private static String siteString2(int p0, long p1) {
        CallLinkage cache = CallLinkage.cells.get(3);
        if (cache == null) {
            try {
                cache = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
            } catch (LinkageError error) {
                cache = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4 caches the handle to the constant-binding method that bootstrapCallSite wraps. It
     * follows the same store-once rule as bootstrapHandle.
     */
    private static MethodHandle constantHandle() {
        CallLinkage cache = CallLinkage.cells.get(4);
        if (cache == null) {
            try {
                cache = CallLinkage.keep(4, MethodHandles.lookup().findStatic(FlashyBlock2.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                cache = CallLinkage.keep(4, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                cache = CallLinkage.keep(4, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Gives the (Lookup, MutableCallSite, String, Object[])Object shape that bootstrapConstant
     * has.
     */
    private static MethodType constantType() {
        Class<?>[] args = new Class[4];
        args[0] = MethodHandles.Lookup.class;
        args[1] = MutableCallSite.class;
        args[2] = String.class;
        args[3] = Object[].class;
        return MethodType.methodType(Object.class, args);
    }

    private static final class CallLinkage {
        /**
         * Five cells, indexed 0 to 4, one for each lazily linked item used above.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when threads race the first result
         * wins. Each caller then gets back whatever the cell holds, even if its own result was
         * dropped.
         */
        static CallLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error on every call instead of trying to link again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are expected as (lookup, name, type). The factory's result must be a CallSite whose
         * target type equals args[2]. Errors pass through as they are, and any other Throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle factory, Object... args) {
            try {
                Object site = factory.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite) site).getTarget().type().equals(args[2])) {
                    return site;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * The factory must take at least two parameters with a Lookup first; otherwise the call
         * fails with BootstrapMethodError. The result is run through an identity handle for the
         * Class in args[2], which converts it to that type.
         */
        static Object constant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2 || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(factory.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * A LinkageError that is already the cause is returned as it is. Otherwise the exception
         * type picks the matching error, with IncompatibleClassChangeError as the fallback, and
         * the original cause, or the exception itself, becomes the error's cause.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError error;
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() != null ? exception.getCause() : exception);
            return error;
        }

        /**
         * Uses the same erased-cast rethrow as the outer rethrow, so throwables from invokeExact
         * leave unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
