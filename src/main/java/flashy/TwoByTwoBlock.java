/*
 * Implements a sapling-like block whose state holds a wood variant (partType) and a growth stage
 * (growthStage, 0 or 1). Server-side random ticks call grow when the block above is lit enough and
 * a one-in-seven roll succeeds; tick calls grow directly. At stage 0, grow only rewrites the
 * state; otherwise spawnStructure picks a feature per variant, searching for 2x2 squares for some
 * variants, clears the blocks to air, runs the feature and restores the blocks if it fails.
 * Property names and the translation suffix come from DES-decrypted strings: the static
 * initializer fills the string tables, and the ...NameSite methods reach decrypt through call
 * sites cached in Linkage.
 */
package flashy;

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

public class TwoByTwoBlock extends BlockSupportDependent implements Fertilizable {
    /**
     * Filled by the static initializer's first decryption pass; decrypt runs a second DES pass
     * over an entry, read back through ISO-8859-1, with the same index as decryptedStrings.
     */
    private static final String[] encryptedStrings;
    public static final EnumLookup partType;
    /**
     * Maps a thread id to an array of [Cipher, SecretKeyFactory, IvParameterSpec], so each thread
     * reuses its own stateful Cipher in decrypt.
     */
    private static final Map cipherCache;
    /**
     * Memoized results of decrypt; an entry stays null until its first lookup.
     */
    private static final String[] decryptedStrings;
    /**
     * Static initializers run in textual order, so this must stay above the static block and
     * describe(), which both derive DES keys from it by XOR.
     */
    private static final long classKey = KeyChain.forClass(0xb96c697c0db514deL ^ 0x95e535e59be3debbL,
            0xf87d5ce92108e2a1L ^ 0xef461edc5cdc58b6L, MethodHandles.lookup().lookupClass())
            .key(0xb9e98885c39092b2L ^ 0xb9e9148e60c32b85L);
    public static final IntegerProperty growthStage;

    static {
        try {
            // Per-use key: classKey XOR a constant, so the result depends on the class key chain.
            final long key = classKey ^ (0x9aac130ce0d1978dL ^ 0x9aac1ee814a17bbaL);
            cipherCache = new HashMap<>(13);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the key big-endian into eight bytes; for i = 1, key << 8 >>> 56 takes the
            // second-highest byte, so 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; CBC with an eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The packed table holds length-prefixed encrypted chunks.
            final String[] strings = new String[3];
            int count = 0;
            final String packed = "";
            final int length = "".length();
            // The first chunk has a fixed length of 16; each later chunk's length is the char just
            // before it, which index++ then skips.
            int chunk = 16;
            int index = -1;
            while (true) {
                index++;
                final String part = packed.substring(index, index + chunk);
                // ISO-8859-1 maps each char 0 to 255 to one byte, so the string carries raw
                // ciphertext bytes.
                strings[count++] = decodeChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((index += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(index);
            }
            encryptedStrings = strings;
            decryptedStrings = new String[3];
            // The XOR with key makes the long argument depend on classKey; the same long later
            // seeds decrypt's DES key.
            partType = EnumLookup.ofAll(partTypeNameSite(-878452348 ^ -878461097, 0x9b263fe45c537955L ^ 0xaabae791bd0c69e0L ^ key), WoodType.class);
            // The range 0 to 1 matches the single meta bit 0x8 used by getStateFromMeta.
            growthStage = IntegerProperty.create(growthStageNameSite(1552292341 ^ 1552298556, 0x2b34ba0e492d1d4aL ^ 0x6543a5908178f8e6L ^ key), 0, 1);
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unchanged, so any failure here aborts class
            // initialization.
            throw sneakyThrow(thrown);
        }
    }

    protected TwoByTwoBlock() {
        super();
        // Default state is the OAK variant at growth stage 0.
        this.setDefaultState(this.stateContainer.getDefaultState().withValue(partType, WoodType.OAK).withValue(growthStage, Integer.valueOf(0)));
        final float f = 0.4f;
        // With f = 0.4 the box spans x and z from 0.1 to 0.9 and y from 0 to 0.8.
        this.setBlockBounds(0.5f - f, 0.0f, 0.5f - f, 0.5f + f, f * 2.0f, 0.5f + f);
        this.setKind(Kind.BETA);
    }
    
    @Override
    public boolean canStay(final World world, final Vector32 pos, final BindingState state, final boolean remote) {
        // Always true, whatever the world, position or state.
        return true;
    }

    @Override
    public int getPartType(final BindingState state) {
        // The variant's meta is also the low three bits of getMetaFromState.
        return ((WoodType) state.getValue(partType)).getMeta();
    }

    @Override
    public boolean canSpread(final World world, final Random random, final Vector32 pos, final BindingState state) {
        // Draws from world.random, not the random parameter, giving a 45 percent chance.
        return world.random.nextFloat() < 0.45;
    }

    @Override
    public void tick(final World world, final Random random, final Vector32 pos, final BindingState state) {
        // Unlike randomTick, this applies no side, light or chance check.
        this.grow(world, pos, state, random);
    }

    @Override
    public void randomTick(final World worldIn, final Vector32 pos, final BindingState state, final Random random) {
        // Only the server side grows.
        if (worldIn.isRemote) {
            return;
        }
        // The superclass tick runs before the light and chance gates, so it runs even when growth
        // is skipped.
        super.randomTick(worldIn, pos, state, random);
        // Needs light of at least 9 at the block above.
        if (worldIn.getLight(pos.up()) < 9) {
            return;
        }
        // One chance in seven of reaching grow.
        if (random.nextInt(7) != 0) {
            return;
        }
        this.grow(worldIn, pos, state, random);
    }

    public void grow(final World world, final Vector32 pos, final BindingState state, final Random random) {
        // A stage-0 block only has its state rewritten via without(growthStage) with flag 4; a
        // structure is spawned only when the stage is nonzero.
        if (((Integer) state.getValue(growthStage)).intValue() == 0) {
            world.setState(pos, state.without(growthStage), 4);
            return;
        }
        this.spawnStructure(world, pos, state, random);
    }

    private boolean canFit(final World worldIn, final Vector32 pos, final int offX, final int offZ, final WoodType variant) {
        // Checks the four cells (offX,offZ), (offX+1,offZ), (offX,offZ+1) and (offX+1,offZ+1) at
        // pos's height.
        return this.isPartAt(worldIn, pos.offset(offX, 0, offZ), variant) && this.isPartAt(worldIn, pos.offset(offX + 1, 0, offZ), variant) && this.isPartAt(worldIn, pos.offset(offX, 0, offZ + 1), variant) && this.isPartAt(worldIn, pos.offset(offX + 1, 0, offZ + 1), variant);
    }

    public boolean isPartAt(final World worldIn, final Vector32 pos, final WoodType variant) {
        final Object state = worldIn.getState(pos);
        // Matches only this block type with the same variant; reference comparison works for enum
        // constants.
        return ((BindingState)state).getType() == this && ((BindingState)state).getValue(TwoByTwoBlock.partType) == variant;
    }

    public void spawnStructure(final World worldIn, final Vector32 pos, final BindingState state, final Random random) {
        // Default feature, kept for OAK and any variant without a case: one in ten TreeGenerator,
        // otherwise ScatterFeature2.
        TickAction chosen = random.nextInt(10) == 0 ? new TreeGenerator(true) : new ScatterFeature2(true);
        int offX = 0;
        int offZ = 0;
        // Set when a 2x2 square of the same variant was found.
        boolean v = false;
        switch ((WoodType) state.getValue(TwoByTwoBlock.partType)) {
            case SPRUCE:
                spruceSearch:
                for (offX = 0; offX >= -1; --offX) {
                    for (offZ = 0; offZ >= -1; --offZ) {
                        if (this.canFit(worldIn, pos, offX, offZ, WoodType.SPRUCE)) {
                            chosen = new SurfaceFeature(false, random.nextBoolean());
                            v = true;
                            break spruceSearch;
                        }
                    }
                }
                // With no square found, the offsets are reset so clearing, placement and restoring
                // use pos alone.
                if (!v) {
                    offZ = 0;
                    offX = 0;
                    chosen = new ScatterPlacer(true);
                }
                break;
            case BIRCH:
                chosen = new DitherFeature(true, false);
                break;
            case JUNGLE: {
                // Jungle log and non-decaying jungle leaves are passed to both jungle features.
                final BindingState logState = Blocks.LOG.getDefaultState().withValue(BlockProcessor.typeKey, WoodType.JUNGLE);
                final BindingState leavesState = Blocks.LEAVES.getDefaultState().withValue(VariantBlock2.VARIANT, WoodType.JUNGLE).withValue(LeafBlock.decayable, Boolean.valueOf(false));
                jungleSearch:
                for (offX = 0; offX >= -1; --offX) {
                    for (offZ = 0; offZ >= -1; --offZ) {
                        if (this.canFit(worldIn, pos, offX, offZ, WoodType.JUNGLE)) {
                            chosen = new SpreadFeature2(true, 10, 20, logState, leavesState);
                            v = true;
                            break jungleSearch;
                        }
                    }
                }
                if (!v) {
                    offZ = 0;
                    offX = 0;
                    // The first int argument is 4 + nextInt(7), so it ranges from 4 to 10.
                    chosen = new ScatterFeature2(true, 4 + random.nextInt(7), logState, leavesState, false);
                }
                break;
            }
            case ACACIA:
                chosen = new ClusterFeature(true);
                break;
            case DARK_OAK:
                darkOakSearch:
                for (offX = 0; offX >= -1; --offX) {
                    for (offZ = 0; offZ >= -1; --offZ) {
                        if (this.canFit(worldIn, pos, offX, offZ, WoodType.DARK_OAK)) {
                            chosen = new BoxRoomFeature(true);
                            v = true;
                            break darkOakSearch;
                        }
                    }
                }
                // This variant only grows from a full 2x2 square.
                if (!v) {
                    // Returns before any block is cleared, so a lone dark oak block stays
                    // unchanged.
                    return;
                }
                break;
            default:
                break;
        }
        final BindingState s = Blocks.AIR.getDefaultState();
        // Clears the blocks to air before the feature runs, so it is given those positions empty.
        if (v) {
            worldIn.setState(pos.offset(offX, 0, offZ), s, 4);
            worldIn.setState(pos.offset(offX + 1, 0, offZ), s, 4);
            worldIn.setState(pos.offset(offX, 0, offZ + 1), s, 4);
            worldIn.setState(pos.offset(offX + 1, 0, offZ + 1), s, 4);
        } else {
            worldIn.setState(pos, s, 4);
        }
        // Put the original blocks back if the structure could not be placed.
        if (!chosen.tick(worldIn, random, pos.offset(offX, 0, offZ))) {
            if (v) {
                // Every restored cell gets the state from pos, including its growth stage, not the
                // state it had before.
                worldIn.setState(pos.offset(offX, 0, offZ), state, 4);
                worldIn.setState(pos.offset(offX + 1, 0, offZ), state, 4);
                worldIn.setState(pos.offset(offX, 0, offZ + 1), state, 4);
                worldIn.setState(pos.offset(offX + 1, 0, offZ + 1), state, 4);
            } else {
                worldIn.setState(pos, state, 4);
            }
        }
    }

    @Override
    public void getSubItems(final ItemStack item, final Kind tab, final List items) {
        // Adds one stack per WoodType, using the variant meta as the item damage.
        for (final WoodType type : WoodType.values()) {
            items.add(new ItemStack2(item, 1, type.getMeta()));
        }
    }

    @Override
    public BindingState getStateFromMeta(final int meta) {
        // Bits 0 to 2 select the variant and bit 3 the stage; e.g. meta 9 gives byMeta(9 & 7 = 1)
        // and stage (9 & 8) >> 3 = 1.
        return this.getDefaultState().withValue(TwoByTwoBlock.partType, WoodType.byMeta(meta & 0x7)).withValue(TwoByTwoBlock.growthStage, Integer.valueOf((meta & 0x8) >> 3));
    }

    @Override
    public int getMetaFromState(final BindingState state) {
        // Inverse of getStateFromMeta: variant meta 1 at stage 1 gives 1 | 1 << 3 = 9.
        return 0x0 | ((WoodType) state.getValue(TwoByTwoBlock.partType)).getMeta() | ((Integer) state.getValue(TwoByTwoBlock.growthStage)).intValue() << 3;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        // Both properties must be registered here for withValue and getValue on them to work.
        return new BlockStateContainer(this, new Property2[] { TwoByTwoBlock.partType, TwoByTwoBlock.growthStage });
    }

    @Override
    public String describe() {
        // Derives this call's key from classKey, the same way as the static initializer.
        final long l = classKey ^ (0x95757a1f53031f9bL ^ 0x95757d2a4dea9e0aL);
        // Always builds the key from OAK's name, whatever the block's state, plus a decrypted
        // suffix.
        return Translations.translate(String.valueOf(this.getLabel()) + "." + WoodType.OAK.getName() + nameSuffixSite(-144566745 ^ -144562749, 0x45ba18aa69973947L ^ 0x69d017bc65e7a961L ^ l));
    }

    // Decodes modified UTF-8 style bytes into characters.
    private static String decodeChars(final byte[] bs) {
        int count = 0;
        final int length = bs.length;
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            final int b = 0xFF & bs[i];
            // Bytes below 0xC0 become one char each, including lone 0x80 to 0xBF bytes.
            if (b < 0xC0) {
                chars[count++] = (char) b;
            } else if (b < 0xE0) {
                final char c = (char) ((char) (b & 0x1F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bs[i] & 0x3F));
            } else if (i < length - 2) {
                final char c = (char) ((char) (b & 0xF) << 12);
                i++;
                final char c1 = (char) (c | (char) (bs[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (c1 | (char) (bs[i] & 0x3F));
            }
            i++;
        }
        // count can be less than the byte length, since multibyte forms yield one char.
        return new String(chars, 0, count);
    }

    private static String decrypt(final int n, final long n2) {
        try {
            // The table index mixes n, the low 15 bits of n2 and a constant, so both arguments
            // must match the values the sites pass.
            final int index = n ^ (int) (n2 & 0x7FFFL) ^ (-821393284 ^ -821371481);
            if (decryptedStrings[index] == null) {
                Object[] array;
                try {
                    // Keyed by thread id, so threads don't share one Cipher's state.
                    final Long id = Thread.currentThread().getId();
                    array = (Object[]) cipherCache.get(id);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(id, array);
                    }
                } catch (Exception cause) {
                    // Setup failures are wrapped with the fixed message flashy/cb.
                    throw new RuntimeException("flashy/cb", cause);
                }
                final byte[] array2 = new byte[8];
                // Builds the DES key big-endian from n2, as the static initializer does from its
                // key.
                array2[0] = (byte) (n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array2[i] = (byte) (n2 << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array2);
                final SecretKey generateSecret = ((SecretKeyFactory) array[1]).generateSecret(desKeySpec);
                ((Cipher) array[0]).init(2, generateSecret, (IvParameterSpec) array[2]);
                final byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                // Stored so later calls with the same index skip decryption.
                decryptedStrings[index] = decodeChars(((Cipher) array[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s2, final MethodType methodType) {
        // A MutableCallSite is used so link can later swap in a constant target.
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // Collects the site's arguments (an int and a long) into one Object[], the last
            // parameter of constantType.
            final MethodHandle handle = constantHandle().asCollector(Object[].class, methodType.parameterCount());
            // Prepends lookup, the call site and the name, then adapts the handle to the site's
            // exact type so invokeExact matches.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] { lookup, mutableCallSite, s2 }), methodType));
        }
        catch (Exception cause) {
            // The message carries the name and type of the site that failed.
            throw new RuntimeException("flashy/cb" + " : " + s2 + " : " + methodType.toString(), cause);
        }
        return mutableCallSite;
    }

    // Replaces the call site's target with the decrypted constant on first use.
    private static Object link(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s2, final Object[] array) {
        final String d = decrypt((int)array[0], (long)array[1]);
        // The new target ignores its int and long arguments, matching siteType, so later calls
        // return d without decrypting.
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, d), 0, int.class, long.class));
        return d;
    }

    /**
     * T is erased, so the cast is unchecked and the original throwable is thrown as-is.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String partTypeNameSite(final int p0, final long p1) {
        // Slot 0 of Linkage.cells holds this site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // Storing the error makes every later call rethrow the same LinkageError through
                // get.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which Linkage.site checks.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looked up with bootstrapType, so the handle's type is (Lookup, String,
                // MethodType)CallSite.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TwoByTwoBlock.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into matching LinkageErrors before being stored.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches bootstrap's parameter and return types.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        final Class<?>[] parameters = {int.class, long.class};
        // Type of each ...NameSite call site: an int and a long in, a String out.
        return MethodType.methodType(String.class, parameters);
    }

    private static String growthStageNameSite(final int p0, final long p1) {
        // Slot 2 of Linkage.cells holds this site.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nameSuffixSite(final int p0, final long p1) {
        // Slot 3 of Linkage.cells holds this site.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle constantHandle() {
        // Slot 4 of Linkage.cells holds the handle used as each site's initial target.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(TwoByTwoBlock.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        final Class<?>[] parameterArray = new Class[4];
        parameterArray[0] = MethodHandles.Lookup.class;
        parameterArray[1] = MutableCallSite.class;
        parameterArray[2] = String.class;
        parameterArray[3] = Object[].class;
        // Matches link's parameters, with Object as the return type.
        return MethodType.methodType(Object.class, parameterArray);
    }

    // Lazily linked call sites and method handles, cached per slot.
    private static final class Linkage {
        /**
         * Slots: 0 partType site, 1 bootstrap handle, 2 growthStage site, 3 name-suffix site, 4
         * constant handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet lets the first writer win; a racing caller gets the stored winner, not
            // its own value.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is rethrown on every access.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Arguments are lookup, name and MethodType; the result must be a CallSite whose
                // target type equals arguments[2].
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged; other throwables become BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Requires at least two parameters with Lookup first, then casts the result to the
                // Class in arguments[2] through an identity handle.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A LinkageError cause is returned directly.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts as IncompatibleClassChangeError and is narrowed to the error matching the
            // exception type.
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
            // The cause is the original cause if there is one, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // Same unchecked rethrow as sneakyThrow, so invoke failures reach callers unchanged.
            throw (T) thrown;
        }
    }
}
