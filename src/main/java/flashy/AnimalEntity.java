/*
 * Defines a small tameable mob that sets up its movement and targeting goals in the constructor,
 * tames through wheat seeds with a one-in-three chance, and keeps a byte variant in data watcher
 * slot 18. The NBT key, translated name and sound names are held DES-encrypted in a static table
 * that the class initializer fills. Each decryptSiteN method resolves its string lazily through a
 * MutableCallSite whose target first decrypts and then rebinds itself to a constant. Built call
 * sites and method handles, or the LinkageError raised while building them, are memoized in
 * CallSiteCell slots so that the first outcome is what every later caller sees. The static
 * initializer must finish before any decryptSite call, because decryptString reads both string
 * arrays.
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

public class AnimalEntity extends ObfuscatedCipherBase {

    /**
     * Built lazily in onReady and present in the goal selector only while isFlagSet is false.
     */
    private TargetGoal avoidGoal;
    /**
     * Ciphertext table filled once by the static initializer, with each entry kept as ISO-8859-1
     * chars; decryptString picks an entry by a computed index.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache with the same eight slots as encryptedStrings; a slot stays null until
     * decryptString first fills it.
     */
    private static final String[] decryptedStrings;
    /**
     * Kept so canBeTemptedBy can require this goal to be active before seeds can tame.
     */
    private TemptGoal temptGoal;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a thread reuses its
     * own stateful Cipher across decryptions.
     */
    private static final Map<Long, Object[]> cipherCache;
    /**
     * Per-class base value; every key in this class is this seed XORed with a fixed mask.
     */
    private static final long seed = KeyDerivation.forClass(
            0x153abe8fb84c973cL ^ 0x586065bd043c6053L,
            0xdc5036ad1233f98bL ^ 0xa54300ffbec61d6aL,
            MethodHandles.lookup().lookupClass()).derive(0x5d40bb91d4d4f71dL ^ 0x5d400ab26fa227a6L);

    // Decrypts the packed string table once at class load
    static {
        try {
            cipherCache = new HashMap<>(13);
            // Key for the whole table; the two literals fold into one fixed mask applied to seed.
            long key = seed ^ (0x6fa5001270a2f5d1L ^ 0x6fa53c11017eb858L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            // Packs the long big-endian into the 8-byte DES key: byte i is bits 63-8i down to
            // 56-8i, so 0x0102030405060708 gives bytes 01 through 08.
            byte[] abyte0 = new byte[8];
            abyte0[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                abyte0[i] = (byte) (key << i * 8 >>> 56);
            }
            // The fixed IV means the same key and ciphertext always decrypt to the same text.
            cipher.init(mode, secretkeyfactory.generateSecret(new DESKeySpec(abyte0)),
                    new IvParameterSpec(new byte[8]));

            String[] strings = new String[8];
            int count = 0;
            String d = "";
            int sz = d.length();
            // ks is the length of the current chunk and se its start minus one; the loop
            // pre-increments se, which skips the length char that sits between chunks.
            int ks = 24;
            int se = -1;
            boolean secondPart = false;
            // Each chunk is followed by a char holding the length of the next chunk
            while (true) {
                se++;
                String chunk = d.substring(se, se + ks);
                // Interned so equal decrypted strings share one instance.
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Moves se past the chunk; if data remains, the char there is the length of the
                // next chunk, and the next pass steps over it.
                if ((se += ks) < sz) {
                    ks = d.charAt(se);
                    continue;
                }
                // The loop reads two segments; this break fires only once the second segment is
                // exhausted.
                if (secondPart) {
                    break;
                }
                secondPart = true;
                d = "";
                sz = d.length();
                // The second segment's first chunk is 32 chars long instead of 24.
                ks = 32;
                se = -1;
            }
            encryptedStrings = strings;
            // Starts empty; decryptString fills slots on first use.
            decryptedStrings = new String[8];
        } catch (Throwable t) {
            // Rethrows the failure unchanged without declaring checked exceptions; the JVM then
            // reports that class initialization failed.
            throw rethrow(t);
        }
    }

    /**
     * Priority 4 is skipped here because onReady inserts avoidGoal at that priority while the
     * entity is untamed.
     */
    public AnimalEntity(World world) {
        super(world);
        setSize(0.6F, 0.7F);
        ((PathFollower) getNavigator()).setLiquidAllowed(true);
        goalSelector.add(1, new FloatGoal(this));
        goalSelector.add(2, tracker);
        // The 0.6 speed given here is the value updateAnimation matches to show sneaking.
        goalSelector.add(3, temptGoal = new TemptGoal(this, 0.6D, Items.wheatSeeds, true));
        goalSelector.add(5, new WalkToTargetGoal(this, 1.0D, 10.0F, 5.0F));
        goalSelector.add(6, new TamedTargetGoal(this, 0.8D));
        goalSelector.add(7, new SteerTowardGoal(this, 0.3F));
        goalSelector.add(8, new ChaseTargetGoal(this));
        goalSelector.add(9, new RandomStrollGoal(this, 0.8D));
        goalSelector.add(10, new MoveToTargetGoal(this, 0.8D));
        goalSelector.add(11, new NearestTargetGoal2(this, Player2.class, 10.0F));
        targetSelector.add(1, new ActiveTargetGoal(this, EntityChicken.class, false, null));
    }

    /**
     * Creates the offspring; only when this parent is flagged does the child get the same owner
     * and variant and start sitting, otherwise it is a plain new instance.
     */
    @Override
    public AnimalEntity findTarget(AirBreathingEntity par1EntityAnimal) {
        AnimalEntity entitytameablechicken = new AnimalEntity(world);
        if (!isFlagSet()) {
            return entitytameablechicken;
        }
        entitytameablechicken.setOwner(getOwner());
        entitytameablechicken.setSitting(true);
        entitytameablechicken.setVariant(getVariant());
        return entitytameablechicken;
    }

    /**
     * Write-once memo slot for one linked call site or method handle, or for the LinkageError
     * raised while linking it. The ten cells are fully used: slot 1 holds bootstrapHandle, slot 8
     * bootstrapStringHandle, and slots 0, 2–7 and 9 hold decryptSite0 through decryptSite7 in
     * order.
     */
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a value only into an empty slot and then returns whatever the
         * slot holds, so racing threads all use the first winner and a loser's result is dropped.
         */
        static CallSiteCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time
         * instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type); args[2] must be the expected
         * MethodType. A result that is not a CallSite, or whose target type differs, is rejected,
         * and any non-Error throwable is wrapped in BootstrapMethodError, as the JVM does for
         * invokedynamic linkage.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    if (((CallSite) result).getTarget().type().equals(args[2])) {
                        return result;
                    } else {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only bootstraps with at least two parameters whose first is a Lookup; the result
         * is passed through an identity handle of class args[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError; an existing LinkageError
         * cause is returned as is. Later instanceof checks override earlier ones, and
         * IncompatibleClassChangeError is the fallback.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // The original cause is kept when present, otherwise the reflective exception itself
            // becomes the cause.
            result.initCause((error.getCause() == null) ? error : error.getCause());
            return result;
        }

        /**
         * Throws the given throwable unchecked; it never returns, and callers write throw pass(t)
         * only to satisfy the compiler.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    @Override
    public boolean attackEntityAsMob(Entity par1Entity) {
        // Every melee hit deals a flat 3.0 damage from a source built for this entity.
        return par1Entity.attackFrom(Attribute2.ofTarget(this), 3.0F);
    }

    @Override
    public boolean canSpawn() {
        // nextInt(3) yields 0, 1 or 2, so spawning is allowed two times in three.
        if (world.random.nextInt(3) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void fall(float f, float f1) {
        // Empty override, so fall events do nothing for this entity.
        return;
    }

    /**
     * True only for an unflagged entity that has existed more than 2400 ticks; at 2400 itself or
     * when flagged it stays false.
     */
    @Override
    protected boolean canRamp() {
        if (isFlagSet()) {
            return false;
        }
        if (existedTicks <= 2400) {
            return false;
        }
        return true;
    }

    @Override
    public void updateAnimation() {
        if (getMoveController().isActive()) {
            double moveSpeed = getMoveController().getSpeed();

            // Exact double equality against the literals passed to TemptGoal (0.6) and to the
            // avoid goal (1.33); any other speed, such as 0.8 or 1.0, clears both poses.
            if (moveSpeed == 0.6) {
                setSneaking(true);
                setSprinting(false);
            } else if (moveSpeed == 1.33) {
                setSneaking(false);
                setSprinting(true);
            } else {
                setSneaking(false);
                setSprinting(false);
            }
        } else {
            setSneaking(false);
            setSprinting(false);
        }
    }

    /**
     * Needs two distinct AnimalEntity instances, both flagged and both active; comparing with
     * itself always gives false.
     */
    @Override
    public boolean isEquivalentTo(AbstractTimedMob target) {
        if (target == this) {
            return false;
        }

        if (!isFlagSet()) {
            return false;
        }

        if (!(target instanceof AnimalEntity)) {
            return false;
        }

        AnimalEntity target1 = (AnimalEntity) target;

        if (!target1.isFlagSet()) {
            return false;
        }

        return isActive() && target1.isActive();
    }

    @Override
    public boolean canDespawn() {
        // Checks run from cheapest to costliest and any failure returns false: free space, no
        // collisions, no liquid, feet at or above sea level, then a suitable block underneath.
        if (!world.isUnobstructed(getBoundingBox(), this)) {
            return false;
        }
        if (!world.getCollisions(this, getBoundingBox()).isEmpty()) {
            return false;
        }
        if (world.containsLiquid(getBoundingBox())) {
            return false;
        }

        // Built from the bottom of the bounding box, so down() is the block the entity stands on.
        Vector32 d1 = new Vector32(posX, getBoundingBox().minY, posZ);

        if (d1.getY() < world.getSeaLevel()) {
            return false;
        }
        Block block = world.getBlockState(d1.down()).getType();
        // Either the specific spawn block or any block whose material is STATE_18 is accepted.
        if (block != Blocks.spawnBlock && block.getMaterial() != BlockState2.STATE_18) {
            return false;
        }

        return true;
    }

    @Override
    protected void dropFewItems(boolean flag, int i) {
        // Empty override, so no extra drops are produced here.
        return;
    }

    @Override
    protected void initDataWatchers() {
        super.initDataWatchers();
        // Registers slot 18 with byte 0 after the parent's entries; getVariant and setVariant need
        // this slot to exist.
        dataWatcher.putValue(18, Byte.valueOf((byte) 0));
    }

    @Override
    public boolean attackFrom(Attribute2 damagesource,
            float f) {
        // Damage for which isPassenger is true is refused before any state changes.
        if (isPassenger(damagesource)) {
            return false;
        }
        // Clears staying before delegating, so a hit ends staying even if the parent then rejects
        // the damage.
        this.tracker.setStaying(false);

        return super.attackFrom(damagesource, f);
    }

    @Override
    public void writeEntityData(CompoundTag d2) {
        long key = seed ^ (0x5abfd5bcc0f996a3L ^ 0x5abfc0e27a5ffe80L);
        super.writeEntityData(d2);
        // The tag key is decrypted through site 1; readEntityData must resolve the same string for
        // the variant to load back.
        d2.setInt(decryptSite1(-1059294966 ^ -1059298807, 0x8c30491f1ae90202L ^ 0xc17a6c2616b532ceL ^ key),
                getVariant());
    }

    @Override
    public void readEntityData(CompoundTag d2) {
        long key = seed ^ (0x677c834ad2b1001aL ^ 0x677c81bfb3f6d2acL);
        super.readEntityData(d2);
        // A missing tag is left to CompoundTag.getInt's own behavior and then stored through
        // setVariant.
        setVariant(d2.getInt(decryptSite6(-750147989 ^ -750137240, 0xc5af16f057d34d93L ^ 0x90d21e1574c122cfL ^ key)));
    }

    @Override
    protected ItemStack getDropItem() {
        return Items.feather;
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target is bootstrapStringSite,
     * with caller, site and info bound in front and all call arguments collected into an Object[].
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String info, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle target = bootstrapStringHandle()
                    .asCollector(Object[].class, type.parameterCount());
            target = MethodHandles.insertArguments(target, 0, new Object[]{caller, site, info});
            // explicitCastArguments boxes the primitive arguments and casts the Object result back
            // to the site's declared type.
            site.setTarget(MethodHandles.explicitCastArguments(target, type));
        } catch (Exception e) {
            throw new RuntimeException(
                    "flashy/rC" + " : " + info + " : " + type.toString(), e);
        }

        return site;
    }

    @Override
    public Marker4 onInitialSpawn(DifficultyInstance d0,
            Marker4 data) {
        Marker4 result = super.onInitialSpawn(d0, data);

        // Occasionally spawns two young ones alongside
        if (world.random.nextInt(7) == 0) {
            for (int i = 0; i < 2; i++) {
                AnimalEntity entitychicken = new AnimalEntity(world);
                entitychicken.setLocationAndAngles(posX, posY, posZ, yawRotation, 0.0F);
                entitychicken.setGrowingAge(-24000);
                world.spawnEntity(entitychicken);
            }
        }

        return result;
    }

    @Override
    public boolean canBeTemptedBy(Player2 par1EntityPlayer) {
        // When the global flag is set, only the flagged status is returned and no goal, item or
        // taming state changes.
        boolean flag = Flags.globalFlag();
        ItemStack2 itemstack = par1EntityPlayer.inventory.getHeldItem();
        boolean tamed = isFlagSet();

        if (flag) {
            return tamed;
        }

        if (tamed) {
            // The owner toggles staying on the server by interacting with anything other than
            // seeds, then control falls through to the parent's handling.
            if (isOwner((Entity2) par1EntityPlayer) && !world.isRemote && !isBreedingItem(itemstack)) {
                tracker.setStaying(!isSitting());
            }
        } else if (temptGoal.isActive() && itemstack != null && itemstack.getItem() == Items.wheatSeeds
                && par1EntityPlayer.distanceTo(this) < 9.0) {
            // Creative players keep their seed, but the empty-stack check below still runs.
            if (!par1EntityPlayer.abilities.creative) {
                itemstack.count -= 1;
            }

            // Clears the held slot once the stack is used up so no zero-count stack remains.
            if (itemstack.count <= 0) {
                par1EntityPlayer.inventory.setItem(par1EntityPlayer.inventory.currentItem,
                        (ItemStack2) null);
            }

            // The client stops here after consuming the seed; only the server rolls for taming, so
            // the outcome stays consistent.
            if (world.isRemote) {
                return true;
            }

            if (random.nextInt(3) == 0) {
                setSitting(true);
                // 1 + nextInt(3) gives 1, 2 or 3, so a tamed entity never keeps the default
                // variant 0.
                setVariant(1 + world.random.nextInt(3));
                setOwner(par1EntityPlayer.getName().toString());
                setAngry(true);
                tracker.setStaying(true);
                world.broadcastEntityEvent(this, (byte) 7);
                return true;
            }

            // A failed roll still uses up the seed and broadcasts event 6 instead of 7.
            setAngry(false);
            world.broadcastEntityEvent(this, (byte) 6);
            return true;
        }

        return super.canBeTemptedBy(par1EntityPlayer);
    }

    public int getVariant() {
        // The byte is sign-extended, so a stored value such as 200 reads back as -56.
        return dataWatcher.getByte(18);
    }

    @Override
    public String getName() {
        long key = seed ^ (0x6b24915af7c8542bL ^ 0x6b24bbaae577b65fL);
        // A custom name takes priority over the translated tamed name.
        if (hasCustomName()) {
            return getCustomName();
        }
        if (isFlagSet()) {
            return Translations.translate(
                    decryptSite0(-1472846790 ^ -1472838528, 0xb9c180bb3b18e3b7L ^ 0x89f8fa3cd48daa93L ^ key));
        }
        return super.getName();
    }

    @Override
    protected String getAmbientSound() {
        long key = seed ^ (0x571d22d4bc387f8cL ^ 0x571d31f0a63a82d2L);

        // Untamed entities return the empty string here.
        if (!isFlagSet()) {
            return "";
        }

        if (isActive()) {
            return decryptSite2(-1531565015 ^ -1531570394, 0x13e32b93c1fdd513L ^ 0x1b0bd2eef66e58a9L ^ key);
        }

        // Tamed but inactive entities pick one of two sounds, the first with chance one in four.
        if (random.nextInt(4) == 0) {
            return decryptSite3(-748682338 ^ -748659662, 0x9be649d49d9cf40fL ^ 0xa9bc923227aa9d15L ^ key);
        }

        return decryptSite4(-2109521170 ^ -2109515958, 0xb5aece73f17d13f4L ^ 0xe4c0827a2053b0e0L ^ key);
    }

    @Override
    protected String getHurtSound() {
        // The key expression is inlined here, but it has the same seed-XOR-mask form as in the
        // other methods.
        return decryptSite5(1880407829 ^ 1880403359,
                0x1b2ec578e2c20541L ^ 0x2ff81493d7b04088L ^ (seed ^ (0x61669922f7fda773L ^ 0x6166f88c027abbdfL)));
    }

    @Override
    protected String getDeathSound() {
        return decryptSite7(95230961 ^ 95231813,
                0x15727215427d1eeaL ^ 0x57414e2aa2ae2968L ^ (seed ^ (0x82ac9d5178d1dca3L ^ 0x82aceb5996202478L)));
    }

    @Override
    protected float getEyeHeight() {
        return 0.4F;
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        getAttribute(AttributeSerializer.maxHealth).setScale(10.0D);
        // Float 0.3 widened to double, which is why the value is not exactly 0.3.
        getAttribute(AttributeSerializer.movementSpeed).setScale(0.30000001192092896D);
    }

    public void setVariant(int par1) {
        // Only the low 8 bits are kept, so setVariant(256) stores 0.
        dataWatcher.setValue(18, Byte.valueOf((byte) par1));
    }

    @Override
    public boolean isBreedingItem(ItemStack2 par1ItemStack) {
        // Returns false for a null stack instead of dereferencing it.
        return (par1ItemStack != null) && (par1ItemStack.getItem() == Items.wheatSeeds);
    }

    /**
     * Creates the avoid goal once, always removes it, then re-adds it only when untamed, so
     * repeated calls never add it twice and taming drops it.
     */
    @Override
    protected void onReady() {
        if (avoidGoal == null) {
            avoidGoal = new TargetGoal(this,
                    Player2.class, 16.0F, 0.8D, 1.33D);
        }

        goalSelector.removeTask(avoidGoal);

        if (!isFlagSet()) {
            goalSelector.add(4, avoidGoal);
        }
    }

    /**
     * Same unchecked throw as CallSiteCell.pass, used by the initializer and decryptString.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links slot 0 on first use and stores either the site or the LinkageError. invokeExact needs
     * exactly (int, long)String, which site() has checked against decryptType. Exceptions from the
     * target pass through unchanged.
     */
    private static String decryptSite0(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(0, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 1: the static bootstrap handle looked up with bootstrapType; reflective failures are
     * stored as the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(AnimalEntity.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException throwable) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(throwable));
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(1, null, throwable);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Same lazy pattern as decryptSite0, using slot 6.
     */
    private static String decryptSite5(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(6, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * The standard invokedynamic bootstrap shape, (Lookup, String, MethodType) returning CallSite,
     * as bootstrapCallSite declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Type of every decrypting site: an int id and a long key returning the String.
     */
    private static MethodType decryptType() {
        Class<?>[] parameterTypes = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Runs once per site: it decrypts, then retargets the site to a constant that ignores both
     * arguments, so later calls skip decryption. The first call gets its string from the return
     * value.
     */
    private static Object bootstrapStringSite(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String decrypted = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle value = MethodHandles.constant(String.class, decrypted);
        Class<?>[] noise = new Class[]{int.class, long.class};
        site.setTarget(MethodHandles.dropArguments(value, 0, noise));
        return decrypted;
    }

    // Decrypts one table entry on first use; ciphers are cached per thread
    private static String decryptString(int id, long key) {
        try {
            // The index is id XOR the low 15 bits of key XOR a fixed mask; it must land in 0..7,
            // or the array access throws and is rethrown.
            int index = id ^ (int) (key & 0x7FFFL) ^ (-827803237 ^ -827788570);
            if (decryptedStrings[index] == null) {
                Object[] parts;
                try {
                    // Keyed by thread id because a Cipher keeps state between init and doFinal.
                    Long threadId = Thread.currentThread().getId();
                    parts = cipherCache.get(threadId);
                    if (parts == null) {
                        parts = new Object[3];
                        parts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        parts[1] = SecretKeyFactory.getInstance("DES");
                        parts[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, parts);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/rC", e);
                }
                // Same big-endian key packing as the static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) parts[1]).generateSecret(spec);
                ((Cipher) parts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) parts[2]);
                // ISO-8859-1 maps each char 0–255 to one byte, giving back the exact ciphertext
                // bytes.
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeBytes(((Cipher) parts[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same lazy pattern as decryptSite0, using slot 5.
     */
    private static String decryptSite4(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(5, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same lazy pattern as decryptSite0, using slot 9.
     */
    private static String decryptSite7(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(9, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Slot 8: handle to the per-site bootstrap, looked up with bootstrapStringType.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(8, MethodHandles.lookup().findStatic(AnimalEntity.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException throwable) {
                cell = CallSiteCell.keep(8, null, CallSiteCell.failure(throwable));
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(8, null, throwable);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches bootstrapStringSite's signature: (Lookup, MutableCallSite, String, Object[])
     * returning Object.
     */
    private static MethodType bootstrapStringType() {
        Class<?>[] parameterTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Same lazy pattern as decryptSite0, using slot 7.
     */
    private static String decryptSite6(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(7, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same lazy pattern as decryptSite0, using slot 2.
     */
    private static String decryptSite1(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(2, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same lazy pattern as decryptSite0, using slot 3.
     */
    private static String decryptSite2(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(3, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same lazy pattern as decryptSite0, using slot 4.
     */
    private static String decryptSite3(int id, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(4, null, throwable);
            }
        }
        try {
            MethodHandle method = ((CallSite) cell.get()).getTarget();
            return (String) method.invokeExact(id, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    // Lenient modified-UTF-8 decoding of the decrypted bytes
    private static String decodeBytes(byte[] bytes) {
        int idx = 0;
        int inputLength;
        char[] chars = new char[inputLength = bytes.length];

        int i = 0;
        while (i < inputLength) {
            int b = 0xFF & bytes[i];

            // Bytes below 0xC0 are copied as chars, including stray 0x80–0xBF continuation bytes.
            if (b < 0xC0) {
                chars[idx++] = (char) b;
            } else if (b < 0xE0) {
                char high = (char) ((b & 0x1F) << 6);
                i++;
                chars[idx++] = (char) (high | (bytes[i] & 0x3F));
            } else if (i < inputLength - 2) {
                char high = (char) ((b & 0x0F) << 12);
                i++;
                char mid = (char) (high | (bytes[i] & 0x3F) << 6);
                i++;
                chars[idx++] = (char) (mid | (bytes[i] & 0x3F));
            }
            i++;
        }

        // idx never exceeds the byte count, so the unused tail of chars is dropped.
        return new String(chars, 0, idx);
    }

}
