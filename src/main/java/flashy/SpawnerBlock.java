/*
 * Defines a facing block that, once placed, matches the blocks around it against grid patterns
 * and, on a match, clears them to air, spawns an entity with a burst of particles and notifies
 * neighbours. Pattern rows for two grids are not literals: the static initializer decrypts a
 * packed table into decodedStrings, and decryptString turns entries into text through the
 * stringSite call sites. Linkage keeps one slot per handle or call site in a shared atomic array,
 * so each is built at most once and reused. The seed, the string tables and the per-thread cipher
 * cache are static and shared by every instance.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SpawnerBlock extends BlockBase {


    /**
     * Set once in the static initializer; passed to getRecipeP and getRecipeM as the '^' symbol's
     * matcher.
     */
    private static final Predicate blockPredicate;
    /**
     * Each Sampler field stays null until its getter first builds it, and later calls reuse that
     * instance.
     */
    private Sampler recipeL;
    private Sampler recipeO;
    private Sampler recipeP;
    private Sampler recipeM;


    /**
     * Shared base value; getRecipeO, getRecipeP, spawnParticles and the static initializer each
     * XOR it with their own constant to get a local key.
     */
    private static final long seed = CachedNode.of(0xcafb2c786a89d1acL ^ 0x9175828b011e8514L, 0x55634f1e559a0216L ^ 0x299a4ddbf6802a1cL, MethodHandles.lookup().lookupClass()).derive( 0x13fa305ae28acc0dL ^ 0x13fad0ebc87ad5d8L);
    /**
     * Maps a thread id to a three-element array holding a Cipher, a SecretKeyFactory and a zero
     * IV, so each thread reuses its own set.
     */
    private static final Map cipherCache = new HashMap((int)((long)-1402456948 ^ -1402456959));

    /**
     * Ciphertext entries as ISO-8859-1 strings, indexed by the slot that decryptString computes;
     * filled only by the static initializer.
     */
    private static final String[] decodedStrings;
    /**
     * Parallel to decodedStrings with the same six slots; a null slot means that entry has not
     * been decrypted yet.
     */
    private static final String[] decryptCache;

    /**
     * Builds a MutableCallSite of the requested type whose target gathers every call argument into
     * one Object[] and prepends lookup, site and name, so the bootstrap target receives (Lookup,
     * MutableCallSite, String, Object[]).
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup var, String var_signature, MethodType var_type) {
        MutableCallSite callSite = new MutableCallSite(var_type);
        try {
            MethodHandle constantHandle = bootstrapHandle().asCollector(Object[].class, var_type.parameterCount());
            Object[] args = new Object[3];
            args[0] = var;
            args[1] = callSite;
            args[2] = var_signature;

            MethodHandle bootstrappedHandle = MethodHandles.insertArguments(constantHandle, 0, args);
            // explicitCastArguments adapts the collector's Object-based signature to var_type, so
            // callers can invokeExact with the site's own types.
            callSite.setTarget(MethodHandles.explicitCastArguments(bootstrappedHandle, var_type));

        } catch (Exception e) {
            // Any failure is wrapped with the name and type, which identifies the failing site in
            // the message.
            throw new RuntimeException("flashy/bI" + " : " + var_signature + " : " + var_type.toString(), e);
        }
        return callSite;
    }
    /**
     * Resolves slot 0 once; a reflective failure is turned into a LinkageError and stored, so
     * link.get() throws that same error on every later call instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                link = Linkage.keep(0, MethodHandles.lookup()
                        .findStatic(SpawnerBlock.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException err) {
                link = Linkage.keep(0, null, Linkage.failure(err));
            } catch (LinkageError err) {
                link = Linkage.keep(0, null, err);
            }
        }

        return (MethodHandle)link.get();
    }

    /**
     * Matches bootstrapConstant's parameters and Object return; findStatic needs an exact type
     * match.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = new Class<?>[4];
        types[0] = MethodHandles.Lookup.class;
        types[1] = MutableCallSite.class;
        types[2] = String.class;
        types[3] = Object[].class;
        return MethodType.methodType(Object.class, types);
    }
    /**
     * On its first call it decrypts the entry from the int and long arguments, then retargets the
     * call site to a constant handle. Later calls return the same String without running
     * decryptString again.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup var, MutableCallSite var1, String var2, Object[] var3) {

        String var5 = decryptString(((Integer) var3[0]).intValue(), ((Long) var3[1]).longValue());
        MethodHandle var6 = MethodHandles.constant(String.class, var5);
        Class<?>[] var7 = new Class[2];
        var7[0] = int.class;
        var7[1] = long.class;

        // dropArguments at position 0 gives the constant the type (int, long)String, the same type
        // as the site, so setTarget accepts it.
        var1.setTarget(MethodHandles.dropArguments(var6, 0, var7));
        return var5;
    }
    /**
     * The slot index comes from i XORed with masked low bits of l and a fixed constant, so both
     * arguments must agree to land in 0 to 5. The eight DES key bytes are l split big-endian.
     */
    private static String decryptString(int i, long l) {
        try {
            int key = i ^ (int)(l & (0x36911474e93b1edcL ^ 0x36911474e93b6123L)) ^ (int)((long)2071345427 ^ 2071338449);

            // Decryption runs once per slot; afterwards the cached String is returned directly.
            if (decryptCache[key] == null) {
                Object[] dec = null;

                // One cipher set per thread
                try {
                    Long thread =  Thread.currentThread().getId();
                    dec = ((Object[])cipherCache.get(thread));

                    // Cipher objects hold state between init and doFinal, so each thread gets its
                    // own set, created on first use.
                    if (dec == null)
                    {
                        dec = new Object[3];
                        dec[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        dec[1] = SecretKeyFactory.getInstance("DES");
                        dec[2] = new IvParameterSpec(new byte[8]);

                        cipherCache.put(thread, dec);
                    }
                }
                catch (Exception bif)
                {
                    throw new RuntimeException("flashy/bI", bif);
                }
                // Big-endian split of l: for 0x0102030405060708 the array becomes 01 02 03 04 05
                // 06 07 08, each byte shifted to the top and then down by 56.
                byte[] self = new byte[8];
                self[0] = (byte)(l >>> 56);

                for (int i2 = 1; i2 < 8; i2++) { self[i2] = (byte)(l << i2 * 8 >>> 56); }

                DESKeySpec spec = new DESKeySpec(self);
                // The init call that follows passes 2, which is Cipher.DECRYPT_MODE, with the
                // thread's zero IV.
                SecretKey secretKey = ((SecretKeyFactory)dec[1]).generateSecret(spec);

                ((Cipher)dec[0]).init(2, secretKey, (IvParameterSpec)dec[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored text
                // yields the ciphertext bytes unchanged.
                byte[] cipherEncode = decodedStrings[key].getBytes("ISO-8859-1");



                String result = decodeBytes(((Cipher)dec[0]).doFinal(cipherEncode));
                // Stores the plaintext so later calls that compute the same slot skip the cipher
                // entirely.
                decryptCache[key] = result;
            }
            return decryptCache[key];
        } catch (Throwable t) {
            // rethrow passes any Throwable, checked or not, up unchanged rather than wrapping it.
            throw rethrow(t);
        }
    }


    /**
     * Each stringSite method owns one Linkage slot (1, 3, 4, 5, 6, 7), builds its call site once
     * through bootstrapHandleStrings, then calls invokeExact with (int, long). A stored linkage
     * error is rethrown on every call, and Linkage.pass rethrows call failures as they are.
     */
    private static String stringSite0(int k, long q){Linkage l=Linkage.cells.get(1);if(l==null){try{l=Linkage.keep(1,Linkage.site(SpawnerBlock.bootstrapHandleStrings(),MethodHandles.lookup(),"",stringSiteType()),null);}catch(LinkageError e){l=Linkage.keep(1,null,e);}}try{return(String)((CallSite)l.get()).getTarget().invokeExact(k,q);}catch(Throwable th){throw Linkage.pass(th);}}
    private static String stringSite1(int k, long q){Linkage l=Linkage.cells.get(3);if(l==null){try{l=Linkage.keep(3,Linkage.site(SpawnerBlock.bootstrapHandleStrings(),MethodHandles.lookup(),"",stringSiteType()),null);}catch(LinkageError e){l=Linkage.keep(3,null,e);}}try{return(String)((CallSite)l.get()).getTarget().invokeExact(k,q);}catch(Throwable th){throw Linkage.pass(th);}}
    private static String stringSite2(int k, long q){Linkage l=Linkage.cells.get(4);if(l==null){try{l=Linkage.keep(4,Linkage.site(SpawnerBlock.bootstrapHandleStrings(),MethodHandles.lookup(),"",stringSiteType()),null);}catch(LinkageError e){l=Linkage.keep(4,null,e);}}try{return(String)((CallSite)l.get()).getTarget().invokeExact(k,q);}catch(Throwable th){throw Linkage.pass(th);}}
    private static String stringSite3(int k, long q){Linkage l=Linkage.cells.get(5);if(l==null){try{l=Linkage.keep(5,Linkage.site(SpawnerBlock.bootstrapHandleStrings(),MethodHandles.lookup(),"",stringSiteType()),null);}catch(LinkageError e){l=Linkage.keep(5,null,e);}}try{return(String)((CallSite)l.get()).getTarget().invokeExact(k,q);}catch(Throwable th){throw Linkage.pass(th);}}
    private static String stringSite4(int k, long q){Linkage l=Linkage.cells.get(6);if(l==null){try{l=Linkage.keep(6,Linkage.site(SpawnerBlock.bootstrapHandleStrings(),MethodHandles.lookup(),"",stringSiteType()),null);}catch(LinkageError e){l=Linkage.keep(6,null,e);}}try{return(String)((CallSite)l.get()).getTarget().invokeExact(k,q);}catch(Throwable th){throw Linkage.pass(th);}}
    private static String stringSite5(int k, long q){Linkage l=Linkage.cells.get(7);if(l==null){try{l=Linkage.keep(7,Linkage.site(SpawnerBlock.bootstrapHandleStrings(),MethodHandles.lookup(),"",stringSiteType()),null);}catch(LinkageError e){l=Linkage.keep(7,null,e);}}try{return(String)((CallSite)l.get()).getTarget().invokeExact(k,q);}catch(Throwable th){throw Linkage.pass(th);}}



    /**
     * invokeExact in the stringSite methods needs exactly (int, long)String; any other type throws
     * WrongMethodTypeException.
     */
    private static MethodType stringSiteType(){Class<?>[]ptypes={int.class,long.class};return MethodType.methodType(String.class,ptypes);}

    /**
     * Slot 2 caches the handle for bootstrapCallSite's shape (Lookup, String, MethodType)CallSite,
     * with the same error storage as bootstrapHandle.
     */
    private static MethodHandle bootstrapHandleStrings() { Linkage link = Linkage.cells.get(2);if (link == null) { try { link = Linkage.keep(2, MethodHandles.lookup().findStatic(SpawnerBlock.class, "", bootstrapSiteType()),null);} catch (ReflectiveOperationException err){link = Linkage.keep(2, null,Linkage.failure(err));} catch (LinkageError err){link = Linkage.keep(2,null,err);}}return (MethodHandle)link.get();}
    private static MethodType bootstrapSiteType() { Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class }; return MethodType.methodType(CallSite.class,ptypes);}
    private static final class Linkage {
        /**
         * Eight slots: 0 and 2 hold bootstrap handles, and 1, 3, 4, 5, 6 and 7 hold call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;final LinkageError error;Linkage(Object val,LinkageError err){value=val;error=err;}
        /**
         * compareAndSet only fills an empty slot, so when threads race the first stored Linkage
         * wins and every caller gets that one back.
         */
        static Linkage keep(int slot,Object val,LinkageError err){cells.compareAndSet(slot,null,new Linkage(val,err));return cells.get(slot);}
        /**
         * A stored error is thrown on every call, so a failed link keeps failing the same way.
         */
        Object get(){if(error!=null){throw error;}return value;}
        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2]. Errors pass through and other throwables
         * become BootstrapMethodError.
         */
        static Object site(MethodHandle boot,Object...args){
            try{
                Object cs=boot.invokeWithArguments(args);
                if(!(cs instanceof CallSite)){throw new ClassCastException();}
                if(!((CallSite)cs).getTarget().type().equals(args[2])){throw new WrongMethodTypeException();}
                return cs;
            }catch(Error e){
                throw e;
            }catch(Throwable th){throw new BootstrapMethodError(th);}}
        static Object constant(MethodHandle boot,Object...args){
            try{
                // Requires a bootstrap with at least two parameters whose first is a Lookup;
                // identity on args[2] then converts the result to that class.
                if(boot.type().parameterCount()<2||boot.type().parameterType(0)!=MethodHandles.Lookup.class){throw new BootstrapMethodError();}
                return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
            }catch(Error e){
                throw e;
            }catch(Throwable th){throw new BootstrapMethodError(th);}}
        /**
         * Turns a reflective exception into the matching LinkageError: access, method and field
         * failures map to their Error counterparts, and anything else to
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException err){
            if(err.getCause() instanceof LinkageError){return (LinkageError)err.getCause();}
            LinkageError ret=new IncompatibleClassChangeError(err.getMessage());
            if(err instanceof IllegalAccessException){ret=new IllegalAccessError(err.getMessage());}
            if(err instanceof NoSuchMethodException){ret=new NoSuchMethodError(err.getMessage());}
            if(err instanceof NoSuchFieldException){ret=new NoSuchFieldError(err.getMessage());}
            ret.initCause(err.getCause()==null?err:err.getCause());
            return ret;}
        /**
         * The unchecked cast lets a checked Throwable leave a method that does not declare it. It
         * never returns, so callers can write throw pass(th).
         */
        @SuppressWarnings("unchecked")
        static<T extends Throwable> RuntimeException pass(Throwable th)throws T{throw(T)th;}
    }


    /**
     * The stored index is the facing's index; stateFromIndex maps it back through
     * Direction2.byIndex, so the two are inverses.
     */
    @Override
    public int indexFromState(final BindingState bindingState) {
        return ((Direction2)bindingState.getValue(SpawnerBlock.facing)).getIndex();
    }

    @Override
    public BindingState stateFromIndex(final int match)
    {
        return getDefaultState().withValue(SpawnerBlock.facing, Direction2.byIndex(match));
    }

    /**
     * Faces the opposite of the placer's facing, so the block's front points back at the entity.
     * The click position and direction are ignored.
     */
    @Override
    public BindingState getPlacementState(final World world, final Vector32 blockPos, final Direction2 direction, final float x, final float y, final float z, final int deg, final Entity2 entityLiving) {
        return getDefaultState().withValue(SpawnerBlock.facing, entityLiving.getFacing().getOpposite());
    }


    @Override
    public void onPlaced(World world, Vector32 pos, BindingState state)
    {
        // The superclass runs first, so the block is in place before the pattern search below
        // reads the world.
        super.onPlaced(world, pos, state);

        spawnParticles(world, pos);
    }



    /**
     * When Flags.isEnabled() is true, recipeM is tried first and a match spawns a RangedMob and
     * returns; otherwise recipeP is searched. A null Probe means no match and nothing changes.
     */
    private void spawnParticles(World world, Vector32 pos) {
        long f = seed ^ ( 0xf231aaed96af4a96L ^ 0xf231881fe536ab3bL);
        final boolean client_side = Flags.isEnabled();
        Probe p = getRecipeM().search(world, pos);

        if (client_side) {
            if (p != null) {
                for (int c = 0; c < getRecipeM().getWidth(); ++c) {
                    // Clears each sample (0, c, 0) for c below recipeM's width.
                    world.setState(p.getSample(0, c, 0).getKey(), Blocks.air.getDefaultState(), 2);
                }
                final RangedMob particleUmbrellaEntity = new RangedMob(world);
                final Vector32 bz2 = p.getSample(0, 2, 0).getKey();
                // The +0.5 offsets centre the entity on the block in x and z, and +0.05 lifts it
                // slightly above the surface.
                particleUmbrellaEntity.setPositionAndRotation(bz2.getX() + 0.5, bz2.getY() + 0.05, bz2.getZ() + 0.5, 0.0f, 0.0f);
                world.spawnEntity(particleUmbrellaEntity);
                for (int i = 0; i < 120; ++i) {
                    // Each of the 120 particles is offset by nextDouble() values in [0, 1)
                    // horizontally and up to 2.5 blocks vertically from the sample corner.
                    world.spawnParticle(ParticleType.SNOW_PUFF, bz2.getX() + world.random.nextDouble(), bz2.getY() + world.random.nextDouble() * 2.5, bz2.getZ() + world.random.nextDouble(), 0.0, 0.0, 0.0, new int[0]);
                }
                for (int c = 0; c < getRecipeM().getWidth(); ++c) {
                    // Neighbours are notified only after the entity and particles, once every
                    // matched position has been cleared.
                    world.notifyNeighbors(p.getSample(0, c, 0).getKey(), Blocks.air);
                }
                return;
            }
            p = getRecipeP().search(world, pos);
        }
        // Runs whenever p is non-null after the branch above.
        if (p != null) {
            // Clears a width by width square of samples (b, c, 0), using recipeP's width for both
            // loops.
            for (int b = 0; b < getRecipeP().getWidth(); ++b) {
                for (int c = 0; c < getRecipeP().getWidth(); ++c) {
                    world.setState(p.getSample(b, c, 0).getKey(), Blocks.air.getDefaultState(), 2);
                }
            }
            final Vector32 bz3 = p.getSample(1, 2, 0).getKey();
            final MobEntity itemMineEntity = new MobEntity(world);
            itemMineEntity.setFlagBit(true);
            itemMineEntity.setPositionAndRotation(bz3.getX() + 0.5, bz3.getY() + 0.05, bz3.getZ() + 0.5, 0.0f, 0.0f);
            world.spawnEntity(itemMineEntity);
            for (int j = 0; j < 120; ++j) {
                // Same spread as the other burst, but up to 3.9 blocks tall.
                world.spawnParticle(ParticleType.GOLEM_PUFF, bz3.getX() + world.random.nextDouble(), bz3.getY() + world.random.nextDouble() * 3.9, bz3.getZ() + world.random.nextDouble(), 0.0, 0.0, 0.0, new int[0]);
            }
            for (int r = 0; r < getRecipeP().getWidth(); ++r) {
                for (int c = 0; c < getRecipeP().getWidth(); ++c) {
                    world.notifyNeighbors(p.getSample(r, c, 0).getKey(), Blocks.air);
                }
            }
        }

    }


    @Override
    protected BlockStateContainer createBlockState()
    {
        // facing must be registered here, since the constructor and the placement and index
        // methods all call withValue on it.
        return new BlockStateContainer(this, new Property2[]{facing});
    }

    // Decodes UTF-8 style byte sequences of one to three bytes
    private static String decodeBytes(final byte[] bytes) {

        // Lead bytes below 192 map straight to a char; 192 to 223 start a two-byte form, and
        // larger lead bytes a three-byte form. For example C3 A9 gives (3 << 6) | 0x29 = 0xE9, and
        // E2 82 AC gives 0x20AC.
        int d = 0;
        // Each char uses at least one byte, so bytes.length is enough room; d counts the chars
        // actually written.
        final char[] decoded = new char[bytes.length];
        int index = 0;
        final int length = bytes.length;
        while (index < length) {
            final int b = bytes[index] & 0xFF;
            if (b < 192) {
                decoded[d++] = (char)b;
            }
            else if (b < 224) {
                decoded[d++] = (char)(((b & 0x1F) << 6) | (bytes[++index] & 0x3F));
            }
            else if (index < length - 2) {
                decoded[d++] = (char)(((b & 0xF) << 12) | ((bytes[++index] & 0x3F) << 6) | (bytes[++index] & 0x3F));
            }
            // Moves past the last byte read; the two- and three-byte branches already advanced
            // over their trailing bytes.
            ++index;
        }
        return new String(decoded, 0, d);
    }



    // Decrypts the packed string table in length-prefixed chunks
    static {
        try {
            // Derives the table key from seed the same way decryptString derives one from l: eight
            // big-endian bytes, DES, CBC, zero IV, and 2 as decrypt mode.
            long var0 = seed ^ (0x73dd38d3ba94fed6L ^ 0x73dd14bbd892e0ebL);
            Cipher var5 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int var6 = 2;
            SecretKeyFactory var10000 = SecretKeyFactory.getInstance("DES");
            byte[] var3 = new byte[8];
            var3[0] = (byte)(var0 >>> 56);
            int var4 = 1;

            while(var4 < 8) {
                var3[var4] = (byte)(var0 << var4 * 8 >>> 56);
                ++var4;
            }

            var5.init(var6, var10000.generateSecret(new DESKeySpec(var3)), new IvParameterSpec(new byte[8]));
            // Six entries, the same count as decryptCache.
            String[] var7 = new String[6];
            int parts = 0;
            String encrypt = "";
            int var11 = encrypt.length();
            // The first chunk is 16 chars long; after that, the char that follows each chunk gives
            // the next chunk's length. var13 is the cursor, starting at -1 and pre-incremented
            // before each read.
            int var12 = 16;
            int var13 = -1;

            outer:
            while(true) {
                ++var13;
                String var8 = encrypt.substring(var13, var13 + var12);
                int sel = -1;

                while(true) {
                    // Each chunk is decrypted, decoded with decodeBytes and interned before being
                    // stored.
                    String result = decodeBytes(var5.doFinal(var8.getBytes("ISO-8859-1"))).intern();

                    // sel is -1 on the first pass, so that chunk takes the default branch; after
                    // the inner restart it is 0 and later chunks take case 0.
                    switch(sel) {
                        case 0:
                            var7[parts++] = result;
                            var13 += var12;
                            if (var13 < var11) {
                                var12 = encrypt.charAt(var13);
                                break;
                            }

                            // Reached only when the last segment runs out; the static finals are
                            // assigned here once the whole table is stored.
                            decodedStrings = var7;
                            decryptCache = new String[6];
                            blockPredicate = new Predicate() {


                                private static final long seed = CachedNode.of(0xe5a30d81d31cb8d6L ^ 0x13228b9e532f35d4L, 0x215cbfa62c2d8a11L ^ 0x624ed8f67fb4ef00L, MethodHandles.lookup().lookupClass()).derive( 0x22ee306220345336L ^ 0x22ee5b0863f185b8L);

                                @Override
                                public boolean apply(final Object o) {
                                    return this.matchesState((BindingState)o);
                                }

                                public boolean matchesState(final BindingState bindingState) {

                                    long f = seed ^ ( 0xc26c31e6aeda5dc1L ^ 0xc26c396b350584e0L);
                                    // When Flags.isClientSide() is true only a plain pumpkin
                                    // matches, and a null state is not checked before getType().
                                    final boolean client_side = Flags.isClientSide();
                                    if (!client_side && bindingState == null)
                                    {
                                        return false;
                                    }
                                    if (client_side)
                                    {
                                        return bindingState.getType() == Blocks.pumpkin;
                                    }
                                    // Otherwise a null state is rejected first, then plain and lit
                                    // pumpkins both match.
                                    if (bindingState.getType() != Blocks.pumpkin && bindingState.getType() != Blocks.litPumpkin)
                                    {
                                        return false;
                                    }
                                    return true;
                                }
                            };
                            break outer;
                        default:
                            var7[parts++] = result;
                            var13 += var12;
                            if (var13 < var11) {
                                var12 = encrypt.charAt(var13);
                                continue outer;
                            }

                            // The first segment is exhausted, so the cursor and length reset to
                            // read the next segment with a fresh 16-char first chunk.
                            encrypt = "";
                            var11 = encrypt.length();
                            var12 = 16;
                            var13 = -1;
                            break;
                    }

                    ++var13;
                    var8 = encrypt.substring(var13, var13 + var12);
                    sel = 0;
                }
            }
        } catch (Throwable var14) {
            throw rethrow(var14);
        }
    }
    /**
     * Same unchecked-cast rethrow as Linkage.pass, used by decryptString and the static
     * initializer.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    /**
     * Both checks must pass: the material currently at the position must report isFancy(), and the
     * block below must have a solid top.
     */
    @Override
    public boolean canPlaceAt(final World world, final Vector32 blockPos) {

        if (!world.getState(blockPos).getType().material.isFancy()) {
            return false;
        }
        if (!World.hasSolidTop(world, blockPos.down())) {
            return false;
        }
        return true;
    }

    /**
     * recipeL is tried first, and recipeO is searched only when it finds no match.
     */
    public boolean matchesBasePattern(World world, Vector32 pos) {


        if (getRecipeL().search(world, pos) != null)
            return true;
        if(getRecipeO().search(world, pos) != null)
            return true;
        return false;
    }

    /**
     * Starts facing Direction2.INITIAL and enables ticking; the two enum arguments are passed to
     * BlockBase unchanged.
     */
    protected SpawnerBlock() {
        super(BlockState2.STATE_11, BlockType.KIND_16);
        setDefaultState(this.blockState.getDefaultState().withValue(SpawnerBlock.facing, Direction2.INITIAL));
        setTicking(true);
        setKind(CreativeTabs.BUILDING);
    }


    protected Sampler getRecipeO()
    {
        // Each stringSite call gets a fixed int and a long XORed with this key, so the decrypted
        // rows depend on seed's value.
        long key = seed ^ (0x53c8f496ea14ad0fL ^ 0x53c89f08889559e4L);
        if (this.recipeO == null) {
            // The three rows come from stringSite3 to stringSite5; '#' matches iron blocks and '~'
            // matches air.
            this.recipeO = PredicateGridBuilder.create().addRows(new String[]{stringSite3((int)((long)-983836991 ^ -983846423), 0xe31c6f69757fa73aL ^ 0xd400cf8d0d916057L ^ key),
                    stringSite4((int)((long)1396752160 ^ 1396740005), 0x52f360e45c25dbd7L ^ 0x8527bcaa9864b14L ^ key),
                    stringSite5((int)((long)-1892862073 ^ -1892862930), 0xb1ee9d7e1c7abc2bL ^ 0x9596a5ad02a01fc3L ^ key)})
                    .withSymbol('#', LazyBinding.wrapPredicate(PropertyMatcher.forOwner(Blocks.ironBlock))).withSymbol('~', LazyBinding.wrapPredicate(PropertyMatcher.forOwner(Blocks.air))).build();
        }
        return this.recipeO;
    }

    protected Sampler getRecipeP() {
        long key = seed ^ (0xcfb72eb708a831b7L ^ 0xcfb7489112ea9cc4L);
        if (this.recipeP == null) {
            // Rows come from stringSite0 to stringSite2; '^' uses blockPredicate, '#' matches iron
            // blocks and '~' matches air.
            this.recipeP = PredicateGridBuilder.create().addRows(new String[]{stringSite0((int)((long)-225086276 ^ -225110227), 0xaa49f15d01b296c1L ^ 0x8f106f6011d40c8fL ^ key),
                    stringSite1((int)((long)1428825655 ^ 1428838374), 0x5948bcd4dc792201L ^ 0x6450699853d7aa0cL ^ key),
                    stringSite2((int)((long)608941123 ^ 608951952), 0xdf0a9fc200a83d27L ^ 0xdb9a585e73be2e2cL ^ key)})
                    .withSymbol('^', LazyBinding.wrapPredicate(SpawnerBlock.blockPredicate))
                    .withSymbol('#', LazyBinding.wrapPredicate(PropertyMatcher.forOwner(Blocks.ironBlock)))
                    .withSymbol('~', LazyBinding.wrapPredicate(PropertyMatcher.forOwner(Blocks.air)))
                    .build();
        }
        return this.recipeP;
    }


    protected Sampler getRecipeM() {
        if (this.recipeM == null) {
            // Literal rows; '#' matches snow, and '^' is bound to blockPredicate.
            this.recipeM = PredicateGridBuilder.create().addRows(new String[]{"","#", "#"})
                    .withSymbol('^', LazyBinding.wrapPredicate(SpawnerBlock.blockPredicate))
                    .withSymbol('#', LazyBinding.wrapPredicate(PropertyMatcher.forOwner(Blocks.snow))).build();
        }
        return this.recipeM;
    }
    protected Sampler getRecipeL() {
        if (this.recipeL == null) {
            // Same column shape as recipeM, but with a single space in the first row and only the
            // snow '#' symbol bound.
            this.recipeL = PredicateGridBuilder.create().addRows(new String[]{" ","#", "#"}).withSymbol('#', LazyBinding.wrapPredicate(PropertyMatcher.forOwner(Blocks.snow))).build();
        }
        return this.recipeL;
    }
}
