/*
 * Defines a large melee mob that joins nearby swarms, attacks with a knockup, drops items and
 * kicks up block dust as it moves. The constructor registers its behaviour and targeting goals.
 * updateAI refreshes the swarm now and then. attackEntity and handleStatus share attackTicks
 * through entity state 4, and setAggressive and handleStatus share hurtTime through state 11;
 * onLivingUpdate counts both down. Bit 0 of data-watcher slot 16 is a flag saved to NBT and
 * checked in onTargetUpdate. Sound and tag names come from a DES-encrypted string table, read
 * through lazily linked call sites that cache each result.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MobEntity extends BaseMob
{
    /**
     * Counts down in updateAI; when it reaches zero the swarm lookup runs and the counter resets
     * to a value from 70 to 119.
     */
    private int attackCooldown;
    /**
     * Set to 400 by setAggressive(true) or by status 11 and lowered by one in each onLivingUpdate,
     * so it lasts 400 updates unless reset.
     */
    private int hurtTime;
    /**
     * Set to 10 on each attack, both in attackEntity and on status 4, then counted down to zero in
     * onLivingUpdate.
     */
    private int attackTicks;

    /**
     * Nearest swarm within 32 as of the last lookup in updateAI, or null if none was found;
     * onTargetUpdate only adjusts scores when it is set.
     */
    Swarm swarm;

    public MobEntity(final World p)
    {
        super(p);
        setSize(1.4f, 2.9f);
        ((PathFollower) getNavigator()).setAvoidDanger(true);
        // Behaviour goals take priorities 1 to 8 here, while the target selector below keeps its
        // own numbering from 1 to 3.
        goalSelector.add(1, new MeleeAttackGoal2(this, 1.0, true));
        goalSelector.add(2, new FollowEntityGoal(this, 0.9, 32.0f));
        goalSelector.add(3, new TargetFollower(this, 0.6, true));
        goalSelector.add(4, new MoveToVec3Goal(this, 1.0));
        goalSelector.add(5, new SpawnEffectGoal(this));
        goalSelector.add(6, new MoveToTargetGoal(this, 0.6));
        goalSelector.add(7, new NearestTargetGoal2(this, Player2.class, 6.0f));
        goalSelector.add(8, new IdleParticleGoal(this));
        targetSelector.add(1, new WanderGoal(this));
        targetSelector.add(2, new ThreatAvoidGoal(this, false, new Class[0]));
        // MobTargetGoal replaces this selector with a TargetPredicate, which also applies range
        // and archer checks.
        targetSelector.add(3, new MobTargetGoal(this, LivingCreature.class, 10, false, true, EntitySelectors.rangedSelector));
    }
    
    @Override
    protected void applyEntityAttributes() {
        super.applyEntityAttributes();
        // These scales are applied after super, so they override any values the base class set for
        // health and speed.
        getAttribute(AttributeSerializer.maxHealth).setScale(100.0);
        getAttribute(AttributeSerializer.movementSpeed).setScale(0.25);
    }

    @Override
    protected void updateAI() {
        // The pre-decrement makes the first call after spawning fire at once, since the counter
        // starts at 0 and -1 <= 0.
        if (--attackCooldown <= 0) {
            attackCooldown = 70 + rand.nextInt(50);
            this.swarm = this.game.getSwarms().findNearest(new Vector32(this), 32);
            if (this.swarm == null) {
                this.leaveSwarm();
            }
            else {
                // The join radius is 60% of the swarm radius, truncated: a radius of 20.0 gives
                // 12.
                addMemberFromSwarm(this.swarm.getCenter(), (int)(this.swarm.getRadius() * 0.6f));
            }
        }
        super.updateAI();
    }
    
    @Override
    protected void initDataTracker() {
        super.initDataTracker();
        // Slot 16 starts as 0, so the flag bit read by isFlagSet is clear until setFlagBit or NBT
        // loading sets it.
        this.dataWatcher.putValue(16, (byte)0);
    }
    
    @Override
    public boolean attackEntity(final Entity entity) {
        this.attackTicks = 10;
        // State 4 is the code handleStatus answers by setting attackTicks to 10 and playing the
        // attack sound, so both sides show the swing.
        this.game.setEntityState(this, (byte)4);
        // Damage is 7 plus nextInt(15), so it ranges from 7 to 21.
        final boolean hit = entity.attackEntityFrom(Attribute2.ofTarget(this), 7 + rand.nextInt(15));
        if (hit) {
            // The lift and passThrough happen only when the hit lands; the sound below plays
            // either way.
            entity.motionY += 0.4000000059604645;
            this.passThrough(this, entity);
        }
        this.playLivingSound(siteString1(-2116141516 ^ -2116145697, 0x4a3c49265a35064bL ^ 0x33dc9b8a5803af33L ^ (keySeed ^ (0xa3eb72f40691fceaL ^ 0xa3eb48a27fcf428eL))), 1.0f, 1.0f);
        return hit;
    }
    
    @Override
    protected void
    dropFewItems(final boolean flag, final int level) {
        // Drops 0 to 2 decoration blocks with the secondary meta, then 3 to 5 material items; flag
        // and level do not change the counts.
        for (int count = rand.nextInt(3), j = 0; j < count; ++j) {
            this.dropItemWithMeta(ItemStack.fromBlock(Blocks.decoration), 1, ModeSlot.SECONDARY.getMeta());
        }
        for (int count = 3 + rand.nextInt(3), k = 0; k < count; ++k) {
            this.dropItem(Items.material, 1);
        }
    }
    
    @Override
    protected String getHurtSound() {
        // The name is fetched through its own call site, so it is decrypted on the first call and
        // cached after that.
        return decryptString3(453365474 ^ 453360444, 0xa5a87c0739ae9864L ^ 0xf713801cafc54849L ^ (keySeed ^ (0x223feeda82cc080eL ^ 0x223f9a71c058a90eL)));
    }
    
    @Override
    protected String getDeathSound() {
        return decryptString4(-1193049083 ^ -1193042385, 0xdaa958428ea0855fL ^ 0xa6cd6d35e243def0L ^ (keySeed ^ (0x4d816ffcfaa02052L ^ 0x4d810cf1a3426525L)));
    }
    
    @Override
    protected void playStepSound(final Vector32 pos, final Block block) {
        this.playLivingSound(siteString6(-1505695854 ^ -1505703168, 0x8935b048e72cff59L ^ 0xb1e0640bdd311ba1L ^ (keySeed ^ (0xce3b5d1555e3fbd1L ^ 0xce3b383ef5d4b74aL))), 1.0f, 1.0f);
    }
    
    public void setAggressive(final boolean aggressive) {
        // State 11 is sent whether aggressive is true or false.
        this.hurtTime = (aggressive ? 400 : 0);
        this.game.setEntityState(this, (byte)11);
    }
    
    public int getHurtTime() {
        return this.hurtTime;
    }

    public int getAttackTicks() {
        return this.attackTicks;
    }

    @Override
    public void writeEntityToNBT(final CompoundTag tag) {
        super.writeEntityToNBT(tag);
        // Saves the slot-16 flag bit as a boolean tag, which readEntityFromNBT restores through
        // setFlagBit.
        tag.setBoolean(decryptString5(-1582655000 ^ -1582659805, 0x4e88bd71b08f17d9L ^ 0x622a41586f3586dL ^ (keySeed ^ (0x43b56a5419d84cddL ^ 0x43b56a0f146d9952L))), this.isFlagSet());
    }
    
    @Override
    public void readEntityFromNBT(final CompoundTag tag) {
        super.readEntityFromNBT(tag);
        this.setFlagBit(tag.getBoolean(decryptString0(1396875888 ^ 1396885266, 0xb71322ed2653fbe6L ^ 0xc67cf511fe257568L ^ (keySeed ^ (0x162bf98df8bd69fdL ^ 0x162bee7d2ee906e7L)))));
    }
    
    @Override
    public void onLivingUpdate() {
        super.onLivingUpdate();
        // Both counters stop at zero instead of going negative.
        if (this.attackTicks > 0) {
            --this.attackTicks;
        }
        if (this.hurtTime > 0) {
            --this.hurtTime;
        }
        // Dust needs horizontal speed above about 0.0005, since the threshold is that speed
        // squared, and then only one update in five passes the random check.
        if (this.motionX * this.motionX + this.motionZ * this.motionZ > 2.500000277905201E-7) {
            if (rand.nextInt(5) == 0) {
                final int x = FastMath.floorDouble2(this.posX);
                // Looks at the block 0.2 below the feet, that is, the block stood on.
                final int y = FastMath.floorDouble2(this.posY - 0.20000000298023224);
                final int z = FastMath.floorDouble2(this.posZ);
                final BindingState state = this.game.getBlockState(new Vector32(x, y, z));
                final Block block = state.getType();
                if (block.getMaterial() != BlockState2.STATE_17) {
                    // Puts the dust within half the width of the centre and just above the
                    // bounding-box bottom, with horizontal speeds between -2 and 2 and an upward
                    // speed of 0.5; the block state id tells the particle which texture to use.
                    this.game.spawnParticle(ParticleType.BLOCK_DUST, this.posX + (rand.nextFloat() - 0.5) * this.width, this.getBoundingBox().minY + 0.1, this.posZ + (rand.nextFloat() - 0.5) * this.width, 4.0 * (rand.nextFloat() - 0.5), 0.5, (rand.nextFloat() - 0.5) * 4.0, new int[] { Block.getStateId(state) });
                }
            }
        }
    }

    @Override
    public void handleStatus(final byte status) {
        // Status 4 mirrors attackEntity and status 11 mirrors setAggressive(true); every other
        // status goes to the base class.
        if (status == 4) {
            this.attackTicks = 10;
            this.playLivingSound(siteString2(-629386787 ^ -629377855, 0xbac1eef0a8f24171L ^ 0x9b5fcbbe82a43db6L ^ (keySeed ^ (0x9dc7f8334e985e3aL ^ 0x9dc7d920f8bc0314L))), 1.0f, 1.0f);
        }
        else if (status == 11) {
            this.hurtTime = 400;
        }
        else {
            super.handleStatus(status);
        }
    }
    
    public Swarm getSwarm() {
        return this.swarm;
    }

    @Override
    protected int adjustValue(final int i) {
        // Returns the value unchanged, which removes any adjustment the base class makes.
        return i;
    }
    
    @Override
    protected void attackIfNear(final Entity entity) {
        if (entity instanceof EntitySelectors) {
            // Only an entity that is an EntitySelectors but not an ArcherEntity can be picked,
            // with a 1 in 20 chance; super runs in every case.
            if (!(entity instanceof ArcherEntity) && this.getRng().nextInt(20) == 0) {
                this.setAttackTarget((Entity2)entity);
            }
        }
        super.attackIfNear(entity);
    }
    
    public void setFlagBit(final boolean flag) {
        final byte flags = this.dataWatcher.getByte(16);
        if (flag) {
            this.dataWatcher.setValue(16, (byte)(flags | 0x1));
        }
        else {
            // The mask clears bit 0 and keeps the other seven bits of the byte.
            this.dataWatcher.setValue(16, (byte)(flags & 0xFFFFFFFE));
        }
    }
    
    public boolean isFlagSet() {
        return (this.dataWatcher.getByte(16) & 0x1) != 0x0;
    }
    
    @Override
    public void onTargetUpdate(final Attribute2 source) {
        // While the flag is clear, each target update with a live target lowers the swarm's score
        // at that target's position by 5 before the base class handles the update.
        if (!this.isFlagSet() && this.targetEntity != null) {
            if (this.swarm != null) {
                this.swarm.addScore(this.targetEntity.getPosition(), -5);
            }
        }
        super.onTargetUpdate(source);
    }
    
    /**
     * Decodes bytes in the modified UTF-8 form: values below 192 become one char, 192 to 223 start
     * a two-byte char of 5 + 6 bits, and higher values start a three-byte char of 4 + 6 + 6 bits.
     * A three-byte lead with fewer than two bytes after it is dropped. The result can therefore be
     * shorter than the input. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String decodeModifiedUtf(final byte[] array) {
        int i = 0;
        final char[] cs = new char[array.length];
        for (int j = 0; j < cs.length; ++j) {
            final int n = 0xFF & array[j];
            if (n < 192) {
                cs[i++] = (char)n;
            }
            else if (n < 224) {
                cs[i++] = (char)((n & 0x1F) << 6 | (char)(array[++j] & 0x3F));
            }
            else if (j < cs.length - 2) {
                cs[i++] = (char)((n & 0xF) << 12 | (char)((array[++j] & 0x3F) << 6) | (char)(array[++j] & 0x3F));
            }
        }
        return new String(cs, 0, i);
    }
    
    /**
     * Holds the seven entries built by the static initializer; lookupString decrypts one of them
     * again with a per-call key.
     */
    private static final String[] stringTable;
    /**
     * Holds the final strings at the same indexes as stringTable; an entry stays null until it is
     * first looked up.
     */
    private static final String[] decodedCache;
    /**
     * Mixed into the key of every string lookup in this class, so each call site's constants only
     * work together with it.
     */
    private static final long keySeed = KeyDeriver.create(0x6eb2e6085afb8584L ^ 0xdb2d9e6e12f692e2L, 0xe652e3ceef59a2c3L ^ 0x58acc788bcb92478L, MethodHandles.lookup().lookupClass()).findNext(0x6bb9606163622edbL ^ 0x6bb9bd519ef545eaL);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a Cipher instance is
     * not shared between threads.
     */
    private static final Map threadCipherCache = new HashMap(0x654BCB9C ^ 0x654BCB91);
    
    // Decrypts one entry of the string table on first use and caches it
    private static String lookupString(final int place, final long xor) {
        try {
            // The place argument, the low 15 bits of the key and a fixed mask combine into the
            // table index, which must fall in 0 to 6.
            final int i = place ^ (int)(xor & 0x7FFFL) ^ 0x39CC;
            if (MobEntity.decodedCache[i] == null) {
                Object[] array;
                try {
                    final long id = Thread.currentThread().getId();
                    array = (Object[])MobEntity.threadCipherCache.get(id);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        MobEntity.threadCipherCache.put(id, array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/rj", ex);
                }
                final byte[] keyMaterial = new byte[8];
                for (int j = 0; j < 8; ++j) {
                    // Fills the key bytes from most significant to least: byte j is bits 63-8j
                    // down to 56-8j of xor.
                    keyMaterial[j] = (byte)(xor << j * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyMaterial);
                final SecretKey generateSecret = ((SecretKeyFactory)array[1]).generateSecret(desKeySpec);
                ((Cipher)array[0]).init(2, generateSecret, (IvParameterSpec)array[2]);
                // ISO-8859-1 maps each char to exactly one byte, which gives back the raw
                // ciphertext bytes.
                final byte[] bytes = MobEntity.stringTable[i].getBytes("ISO-8859-1");
                MobEntity.decodedCache[i] = decodeModifiedUtf(((Cipher)array[0]).doFinal(bytes));
            }
            return MobEntity.decodedCache[i];
        }
        catch (Throwable ex) {
            // Throws the original Throwable as it is, checked or not, without wrapping it.
            throw rethrow(ex);
        }
    }

    // Bootstrap for the string call sites: links each site to resolve()
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // The call site's first target comes from bootstrapHandle1 (signature Lookup,
        // MutableCallSite, String, Object[]). asCollector packs the call's int and long into the
        // Object[]. insertArguments fixes the first three arguments. explicitCastArguments fits
        // the result to the site's type.
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            final Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        }
        catch (Exception ex) {
            throw new RuntimeException("flashy/rj" + " : " + name + " : " + type.toString(), ex);
        }
        return site;
    }

    // Decrypts the requested string and rebinds the call site to return it as a constant
    private static Object resolve(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
        // The boxed place and key arrive as args[0] and args[1]. After the target is swapped, this
        // site returns the same value whatever arguments later calls pass, so each site serves
        // exactly one string.
        final String value = lookupString((Integer)args[0], (Long)args[1]);
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }
    
    /**
     * Stores the outcome of one linkage step in one of the nine cells: either the linked value or
     * the LinkageError it produced.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet lets only the first result stored in a cell survive, and returning
         * get(index) gives every racing thread that same winner.
         */
        static CallLinkage keep(final int index, final Object value, final LinkageError error) {
            CallLinkage.cells.compareAndSet(index, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(index);
        }
        
        /**
         * Throws a stored error again on every call, so a failed link fails the same way each time
         * instead of retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Accepts the bootstrap result only if it is a CallSite whose target type equals the
         * MethodType in args[2]. An Error passes through unchanged; any other Throwable is wrapped
         * in BootstrapMethodError.
         */
        static Object site(final MethodHandle handle, final Object... args) {
            try {
                final Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error vm) {
                throw vm;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a handle with at least two parameters, the first a Lookup. The call's result is
         * cast to the class in args[2] through an identity handle.
         */
        static Object constant(final MethodHandle handle, final Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(handle.invokeWithArguments(args));
            }
            catch (Error vm) {
                throw vm;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Turns a reflective exception into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, or IncompatibleClassChangeError by default. A
         * LinkageError that is already the cause is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return error;
        }
        
        /**
         * Like rethrow: T is inferred as unchecked, so any Throwable leaves without a throws
         * clause.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable error) throws T {
            throw (T)error;
        }
        
        static {
            // Cells 1 and 5 hold the two bootstrap handles; cells 0, 2, 3, 4, 6, 7 and 8 hold the
            // seven string call sites.
            cells = new AtomicReferenceArray<CallLinkage>(9);
        }
    }
    
    // Decrypts the string table at class load
    static {
        try {
            // The table key derives from keySeed, so keySeed must be initialized before this block
            // runs, which is why it is declared above.
            final long xor = MobEntity.keySeed ^ (0xD8AEFD20BF8BDDDCL ^ 0xD8AEB4F76FC20C60L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] keyMaterial = new byte[8];
            keyMaterial[0] = (byte)(xor >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyMaterial[i] = (byte)(xor << i * 8 >>> 56);
            }
            final DESKeySpec desKeySpec = new DESKeySpec(keyMaterial);
            final SecretKey generateSecret = instance2.generateSecret(desKeySpec);
            instance.init(2, generateSecret, new IvParameterSpec(new byte[8]));
            final String[] decoded = new String[7];
            int decodeIndex = 0;
            String s = "";
            int length = s.length();
            // Each part is a run of encrypted segments. The first segment has a fixed length, 40
            // here and 32 in the second part. Each later segment is preceded by one char that
            // gives its length. The ++mark at the top of the loop skips that length char.
            int chunk = 40;
            int mark = -1;
            boolean lastPart = false;
            while (true) {
                ++mark;
                final String substring = s.substring(mark, mark + chunk);
                // Each segment is decrypted, decoded and interned into the next slot, so both
                // parts together must hold no more than seven segments.
                decoded[decodeIndex++] = decodeModifiedUtf(instance.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if ((mark += chunk) < length) {
                    chunk = s.charAt(mark);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                // The table is stored in two parts
                s = "";
                length = s.length();
                chunk = 32;
                mark = -1;
                lastPart = true;
            }
            stringTable = decoded;
            decodedCache = new String[7];
        }
        catch (Throwable ex) {
            throw rethrow(ex);
        }
    }
    
    private static String decryptString0(final int place, final long key) {
        // Links the site once and caches the CallSite in cell 0, or caches the LinkageError so
        // later calls throw it again. invokeExact needs the exact (int, long)String type, hence
        // the String cast and the primitive arguments.
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(place, key);
        }
        catch (final Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle0() {        
        // Cell 1 is shared by all seven string sites, so the bootstrap method is looked up only
        // once for the whole class.
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(MobEntity.class, "", bootstrapType()), null);
            }
            catch (final ReflectiveOperationException error) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            }
            catch (final LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * Matches the (int, long) pair each site is called with, and the two types that resolve drops
     * once the site is bound.
     */
    private static MethodType stringType() {
        final Class<?>[] parameters = new Class[] { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String siteString1(final int place, final long key) {
        // Works the same way as decryptString0 but uses cell 2, so this site links on its own and
        // keeps its own string.
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(place, key);
        }
        catch (final Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String siteString2(final int place, final long key) {
        // Uses cell 3 and otherwise follows the same linking and caching steps.
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(place, key);
        }
        catch (final Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decryptString3(final int place, final long key) {
        // Uses cell 4; the sound name it returns is fixed after the first call.
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(place, key);
        }
        catch (final Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle1() {
        // Cell 5 caches the handle of the constantType signature that bootstrap collects arguments
        // into.
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, MethodHandles.lookup().findStatic(MobEntity.class, "", constantType()), null);
            }
            catch (final ReflectiveOperationException error) {
                linked = CallLinkage.keep(5, null, CallLinkage.failure(error));
            }
            catch (final LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType constantType() {
        final Class<?>[] parameters = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static String decryptString4(final int place, final long key) {
        // Uses cell 6.
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(place, key);
        }
        catch (final Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String decryptString5(final int place, final long key) {
        // Uses cell 7; both NBT methods call through this and decryptString0, each site with its
        // own constants.
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(place, key);
        }
        catch (final Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String siteString6(final int place, final long key) {
        // Uses cell 8; called on every step sound, so linking and decrypting happen only on the
        // first step.
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (final LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(place, key);
        }
        catch (final Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * The return type lets callers write throw rethrow(ex), so the compiler sees a throw while the
     * original Throwable is what propagates.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
