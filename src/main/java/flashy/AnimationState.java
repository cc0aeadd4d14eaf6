/*
 * An entity that keeps five item slots, a packed status byte and six pose vectors, and mirrors the
 * byte and vectors into data watcher entries 10 through 16 so that other copies see them. syncData
 * registers the default values, each setter writes both its field and its watcher entry, and
 * refreshAnchors pulls the watcher values back into the fields and resizes the box when bit 0x10
 * changes. readNbt and writeNbt store the slots, the lock flags, the status bits and any vectors
 * that differ from their defaults, under keys returned by decryptString. tryAttack picks a slot
 * from the held item or from the hit height and then calls tryMoveSlot. onInteract turns incoming
 * attributes into fire, health loss, dropped contents or removal.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AnimationState extends Entity2
{

    /**
     * Drops an ARMOR_STAND stack at the entity's block, then drops every occupied slot through
     * clearSlots. onInteract uses this only on the path that breaks the entity.
     */
    private void resetSlots()
    {
        Block.dropItem(this.world, new Vector32(this), new ItemStack2(Items.ARMOR_STAND));
        this.clearSlots();
    }

    /**
     * Last zero-size state seen by refreshAnchors, where a change between two calls triggers
     * updateSize. readNbt seeds it with the opposite of the zero-size bit.
     */
    private boolean wasOnGround;
    private Vec3 anchorD;

    /**
     * Each anchor setter writes the field and its watcher entry together, so refreshAnchors finds
     * no difference for a value set locally.
     */
    public void setAnchorF(final Vec3 anchorF) {
        this.anchorF = anchorF;
        this.dataWatcher.setValue(16, anchorF);
    }

    /**
     * Only entities that are rideable Vehicle instances within 0.2 of this one get collideWith;
     * every other entity in the box is ignored. A null or empty result does nothing.
     */
    @Override
    protected void collectNearby() {
        final List results = this.world.getEntitiesInBox(this, this.getEntityBoundingBox());
        if (results != null && !results.isEmpty())
        {
            for (int i = 0; i < results.size(); ++i) {
                final Entity var2 = (Entity)results.get(i);
                if (var2 instanceof Vehicle && ((Vehicle)var2).getDriveState() == Vehicle.DriveState.RIDEABLE && this.distanceTo(var2) <= 0.2D) {
                    var2.collideWith(this);
                }
            }
        }
    }

    public void setAnchorE(final Vec3 anchorE) {
        this.anchorE = anchorE;
        this.dataWatcher.setValue(15, anchorE);
    }

    /**
     * Copy of the last value passed to setSneaking. It is separate from status bit 0x1, and while
     * it is true onInteract ignores every attribute except OUT_OF_WORLD.
     */
    private boolean sneaking;

    /**
     * Reapplies the stored sneaking value so the superclass state matches the field.
     */
    @Override
    protected void resetState() {
        this.setSneaking(this.sneaking);
    }

    /**
     * Restores the slots, the status bits, the lock flags and the anchors. super.readNbt runs
     * first.
     */
    @Override
    public void readNbt(final CompoundTag tag) {
        // Per-method value mixed into each decryptString call; both the table index and the DES
        // key of every key string depend on it.
        long l = AnimationState.cipherKey ^ (0x97a9d9374f64be27L ^ 0x97a9ba040cd9fa05L);
        super.readNbt(tag);
        // The slot list is read only when the tag holds a list of type 9 whose entries are
        // compounds of type 10. Entries are read by index for all five slots, matching the
        // fixed-length list that writeNbt writes.
        if (tag.hasKey(decryptString(1304002959 ^ 1304008673, 0x54cdf9ee1dd9f0c8L ^ 0x3a28183420c055b1L ^ l), 9)) {
            final ListTag var2 = tag.getList(decryptString(1912483707 ^ 1912486165, 0xad567c361e96dd94L ^ 0xc3b39dec238f78edL ^ l), 10);
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i] = ItemStack2.loadFromNbt(var2.getCompound(i));
            }
        }
        this.setSneaking(tag.getBoolean(decryptString(105430909 ^ 105436815, 0x4e7a422b92f55f31L ^ 0x4957f8438ee505d8L ^ l)));
        // Bit 0x1 goes through setSneakingFlag, while the call above only sets the sneaking field
        // and the superclass state.
        this.setSneakingFlag(tag.getBoolean(decryptString(-2086519258 ^ -2086503367, 0x307633d07f4bbdd6L ^ 0x68d2d613cb4eccd4L ^ l)));
        this.setMoving(tag.getBoolean(decryptString(2003770057 ^ 2003767098, 0x2e418406d86c1616L ^ 0x24d649cda35cb0e5L ^ l)));
        // Lock bits used by tryAttack and tryMoveSlot.
        this.flags = tag.getInt(decryptString(868271895 ^ 868268305, 0x97de758c2709732aL ^ 0xaea0636818063e3aL ^ l));
        this.setRunning(tag.getBoolean(decryptString(1586743623 ^ 1586739691, 0xcd4bd29081df5c36L ^ 0xcf2f809ef0259f88L ^ l)));
        this.setJumping(tag.getBoolean(decryptString(-298485249 ^ -298516004, 0xc486d1339b2a2065L ^ 0xe64dd8cfe5d3eb45L ^ l)));
        this.setZeroSized(tag.getBoolean(decryptString(-331613404 ^ -331627446, 0x735ed06a699aea0cL ^ 0x6cb6fb8278e5e669L ^ l)));
        // var2 ends up true exactly when the zero-size bit is clear.
        boolean var2 = false;
        if (this.isZeroSized()) {
            var2 = false;
        }
        else {
            var2 = true;
        }
        this.wasOnGround = var2;
        // The running field caches the watcher bit just restored by setRunning.
        this.running = this.isRunning();
        // The anchors come from a nested compound; missing entries fall back to their defaults
        // inside readAnchors.
        this.readAnchors(tag.getCompound(decryptString(-52122166 ^ -52104392, 0xb8ee0de7794998ffL ^ 0x8021006a5b1c751dL ^ l)));
    }

    // Status bits are kept in data watcher entry 10.
    public boolean isRunning() {
        // Bit 0x2. The other bits are 0x1 for isSneaking, 0x4 for isMoving, 0x8 for isJumping and
        // 0x10 for isZeroSized.
        return (this.dataWatcher.getByte(10) & 0x2) != 0x0;
    }

    /**
     * Each stack with a positive count is dropped one block above the entity and its slot is
     * nulled. Stacks with a count of zero or less stay in place.
     */
    private void clearSlots() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].count > 0) {
                if (this.slots[i] != null) {
                    Block.dropItem(this.world, new Vector32(this).up(), this.slots[i]);
                }
                this.slots[i] = null;
            }
        }
    }

    public boolean isMoving() {
        return (this.dataWatcher.getByte(10) & 0x4) != 0x0;
    }

    @Override
    public ItemStack2[] getAllSlots() {
        return this.slots;
    }

    @Override
    protected void syncData() {
        super.syncData();
        this.dataWatcher.putValue(10, Byte.valueOf((byte)0));
        this.dataWatcher.putValue(11, AnimationState.defaultAnchorA);
        this.dataWatcher.putValue(12, AnimationState.defaultAnchorB);
        this.dataWatcher.putValue(13, AnimationState.defaultAnchorC);
        this.dataWatcher.putValue(14, AnimationState.defaultAnchorD);
        this.dataWatcher.putValue(15, AnimationState.defaultAnchorE);
        this.dataWatcher.putValue(16, AnimationState.defaultAnchorF);
    }

    private Vec3 anchorE;

    public boolean isSneaking() {
        return (this.dataWatcher.getByte(10) & 0x1) != 0x0;
    }

    @Override
    public void refreshAnchors() {
        super.refreshAnchors();
        final Vec3 var1 = this.dataWatcher.getFloatVec(11);
        if (!this.anchorA.equals(var1)) {
            this.setAnchorA(var1);
        }
        final Vec3 var2 = this.dataWatcher.getFloatVec(12);
        if (!this.anchorB.equals(var2)) {
            this.setAnchorB(var2);
        }
        final Vec3 var3 = this.dataWatcher.getFloatVec(13);
        if (!this.anchorC.equals(var3)) {
            this.setAnchorC(var3);
        }
        final Vec3 var4 = this.dataWatcher.getFloatVec(14);
        if (!this.anchorD.equals(var4)) {
            this.setAnchorD(var4);
        }
        final Vec3 var5 = this.dataWatcher.getFloatVec(15);
        if (!this.anchorE.equals(var5)) {
            this.setAnchorE(var5);
        }
        final Vec3 var6 = this.dataWatcher.getFloatVec(16);
        if (!this.anchorF.equals(var6)) {
            this.setAnchorF(var6);
        }
        final boolean var7 = this.isZeroSized();
        if (!this.wasOnGround && var7) {
            this.updateSize(false);
        }
        else if (this.wasOnGround && !var7) {
            this.updateSize(true);
        }
        this.wasOnGround = var7;
    }

    /**
     * Class-wide value from KeyDerivation. Each method XORs it with its own constant to get the l
     * it passes to decryptString, and the static block derives its DES key from it the same way.
     */
    private static final long cipherKey = KeyDerivation.forClass(0x452f1b5ecbacc5bfL ^ 0x559078d100e82260L, 0x1bbc489f1e7145abL ^ 0x336018d18cb9a865L, MethodHandles.lookup().lookupClass()).derive(0x96df6b2a3c1ee9a0L ^ 0x96df604e9bce4749L);

    private Vec3 anchorA;
    private Vec3 anchorB;

    @Override
    public boolean isWithinRange(final double n) {
        long l = AnimationState.cipherKey ^ (0x19fa82dc796810a8L ^ 0x19fa990fa053ee35L);
        double range = this.getEntityBoundingBox().averageEdgeLength() * 4.0D;
        if (Double.isNaN(range) || range == 0.0D) {
            range = 4.0D;
        }
        range *= 64.0D;
        return n < range * range;
    }

    public AnimationState(final World world, final double h, final double i, final double j) {
        this(world);
        this.setPosition(h, i, j);
    }

    /**
     * Starts with the default anchors and the same 0.5 by 1.975 size that updateSize(true)
     * restores. running is cached from the watcher.
     */
    public AnimationState(final World world) {
        super(world);
        this.anchorA = AnimationState.defaultAnchorA;
        this.anchorB = AnimationState.defaultAnchorB;
        this.anchorC = AnimationState.defaultAnchorC;
        this.anchorD = AnimationState.defaultAnchorD;
        this.anchorE = AnimationState.defaultAnchorE;
        this.anchorF = AnimationState.defaultAnchorF;
        this.setFlagR(true);
        this.running = this.isRunning();
        this.setSize(0.5f, 1.975f);
    }

    @Override
    public boolean canBePushed() {
        return false;
    }

    /**
     * Bits n+8 of flags block taking an item out of an occupied slot n, and bits n+16 block
     * putting one into an empty slot n. For example, with n = 2, bit 10 blocks removal and bit 18
     * blocks insertion.
     */
    private void tryMoveSlot(final Player2 player, final int n) {
        long l = AnimationState.cipherKey ^ (0xc180b1c6ae57571fL ^ 0xc180a05b0870c9e4L);
        ItemStack2 var2 = this.slots[n];
        if (var2 != null && (this.flags & 1 << n + 8) != 0x0) {
            return;
        }
        if (var2 == null && (this.flags & 1 << n + 16) != 0x0) {
            return;
        }
        final int var3 = player.inventory.currentItem;
        final ItemStack2 var4 = player.inventory.getStackInSlot(var3);
        // In creative mode an empty or air slot gets a one-item copy of the held stack, and the
        // player's stack is left unchanged.
        if (player.capabilities.isCreative && (var2 == null || var2.getItem() == ItemStack.getItemFromBlock(Blocks.AIR)) && var4 != null) {
            final ItemStack2 var5 = var4.copy();
            var5.count = 1;
            this.setSlot(n, var5);
            return;
        }
        // An empty hand or a single held item swaps with the slot, which may hand the slot's stack
        // to the player. A larger held stack puts one item into an empty slot and decrements the
        // held count. A larger stack against an occupied slot does nothing.
        if (var4 == null || var4.count <= 1) {
            this.setSlot(n, var4);
            player.inventory.setInventorySlotContents(var3, var2);
        }
        else if (var2 == null) {
            final ItemStack2 var5 = var4.copy();
            var5.count = 1;
            this.setSlot(n, var5);
            final ItemStack2 itemStack = var4;
            --itemStack.count;
        }
    }

    @Override
    public void applyMotion(final float par1, final float par2) {
        if (this.isRunning()) {
            return;
        }
        super.applyMotion(par1, par2);
    }

    @Override
    public boolean canSwim() {
        return super.canSwim() && !this.isZeroSized();
    }

    @Override
    public boolean tryAttack(final Player2 player, final Vec32 hitVec) {
        long l = AnimationState.cipherKey ^ (0xa9d8a2ad675feae8L ^ 0xa9d8e54ce257815aL);
        if (this.isZeroSized()) {
            return false;
        }
        if (this.world.isRemote) {
            return true;
        }
        if (player.isSpectator()) {
            return true;
        }
        // Slot the held item belongs to.
        int var5 = 0;
        final ItemStack2 held = player.getHeldItem();
        final boolean holding = held != null;
        if (holding && held.getItem() instanceof SlotAllocator) {
            final SlotAllocator var3 = (SlotAllocator)held.getItem();
            if (var3.level == 3) {
                var5 = 1;
            }
            else if (var3.level == 2) {
                var5 = 2;
            }
            else if (var3.level == 1) {
                var5 = 3;
            }
            else if (var3.level == 0) {
                var5 = 4;
            }
        }
        // A skull or a pumpkin always targets slot 4.
        if (holding && (held.getItem() == Items.SKULL || held.getItem() == ItemStack.getItemFromBlock(Blocks.PUMPKIN))) {
            var5 = 4;
        }
        // Slot that was clicked, judged by the height of the hit.
        int var6 = 0;
        // While sneaking the hit height is doubled and the bands widen. The bands are tested in
        // the order 1, 3, 2, 4, and the first match wins, but only on an occupied slot. Example,
        // standing with y = 0.5: slot 1 covers [0.1, 0.55), so it wins if slots[1] is occupied;
        // otherwise slot 3's [0.9, 1.6) misses and slot 2's [0.4, 1.2) matches.
        final boolean sneaking = this.isSneaking();
        final double var7 = sneaking ? hitVec.y * 2.0 : hitVec.y;
        if (var7 >= 0.1 && var7 < 0.1 + (sneaking ? 0.8 : 0.45) && this.slots[1] != null) {
            var6 = 1;
        }
        else if (var7 >= 0.9 + (sneaking ? 0.3 : 0.0) && var7 < 0.9 + (sneaking ? 1.0 : 0.7) && this.slots[3] != null) {
            var6 = 3;
        }
        else if (var7 >= 0.4 && var7 < 0.4 + (sneaking ? 1.0 : 0.8) && this.slots[2] != null) {
            var6 = 2;
        }
        else if (var7 >= 1.6 && this.slots[4] != null) {
            var6 = 4;
        }
        // Occupancy is captured before the target can be remapped below.
        final boolean var8 = this.slots[var6] != null;
        // Bits 0 to 4 of flags lock slots. If either the clicked slot or the held item's slot is
        // locked, the held item's slot becomes the target. If that slot is itself locked, the
        // target falls to 0 unless bit 0 is also set, which ends the call.
        if ((this.flags & 1 << var6) != 0x0 || (this.flags & 1 << var5) != 0x0) {
            var6 = var5;
            if ((this.flags & 1 << var5) != 0x0) {
                if ((this.flags & 1) != 0x0) {
                    return true;
                }
                var6 = 0;
            }
        }
        // An item that maps to slot 0 does nothing unless the moving bit is set.
        if (holding && var5 == 0 && !this.isMoving()) {
            return true;
        }
        // With an item in hand the held item's slot is always used and the clicked slot is
        // ignored.
        if (holding) {
            this.tryMoveSlot(player, var5);
            return true;
        }
        if (var8) {
            this.tryMoveSlot(player, var6);
        }
        return true;
    }

    @Override
    protected void onCollideWith(final Entity par1Entity) {
    }

    /**
     * Read-modify-write on entry 10, so only bit 0x4 changes and the other status bits keep their
     * values.
     */
    private void setMoving(final boolean b) {
        long l = AnimationState.cipherKey ^ (0x6ac1213f4e6ee5f3L ^ 0x6ac1547a9f7c277eL);
        final byte flags = this.dataWatcher.getByte(10);
        byte var2;
        if (b) {
            var2 = (byte)(flags | 4);
        }
        else {
            var2 = (byte)(flags & 0xFFFFFFFB);
        }
        this.dataWatcher.setValue(10, Byte.valueOf(var2));
    }

    @Override
    protected float getSwimSpeed(final float yawChange, final float moveChange) {
        this.prevRenderYaw = this.prevYaw;
        this.renderYaw = this.yaw;
        return 0.0f;
    }

    private static final Vec3 defaultAnchorA;
    private Vec3 anchorF;

    private void setRunning(final boolean b) {
        long l = AnimationState.cipherKey ^ (0x7e5d94b7b860df54L ^ 0x7e5daebbf0c9a30aL);
        final byte flags = this.dataWatcher.getByte(10);
        byte var2;
        if (b) {
            var2 = (byte)(flags | 2);
        }
        else {
            var2 = (byte)(flags & 0xFFFFFFFD);
        }
        this.dataWatcher.setValue(10, Byte.valueOf(var2));
    }

    @Override
    public void tickSlots() {
        this.kill();
    }

    @Override
    public boolean onInteract(final Attribute2 attribute2, final float n) {
        long l = AnimationState.cipherKey ^ (0x97ea6b98fa387b13L ^ 0x97ea23f0011d4f29L);
        if (this.world.isRemote) {
            return false;
        }
        if (Attribute2.OUT_OF_WORLD.equals(attribute2)) {
            this.kill();
            return false;
        }
        // The sneaking field, not status bit 0x1, makes the entity ignore damage here.
        if (this.isInvulnerableTo(attribute2) || this.sneaking || this.isZeroSized()) {
            return false;
        }
        // Explosions drop the slot contents but not the ARMOR_STAND stack that resetSlots would
        // add.
        if (attribute2.isExplosive()) {
            this.clearSlots();
            this.kill();
            return false;
        }
        if (Attribute2.IN_FIRE.equals(attribute2)) {
            // Contact with fire while already burning costs 0.15 health; otherwise it only sets
            // the entity on fire.
            if (this.isBurning()) {
                this.shrinkByAmount(0.15f);
            }
            else {
                this.setFire(5);
            }
            return false;
        }
        // At 0.5 health or below this attribute falls through to the name checks.
        if (Attribute2.ON_FIRE.equals(attribute2) && this.getHealth() > 0.5f) {
            this.shrinkByAmount(4.0f);
            return false;
        }
        // Only attributes whose names match one of these two decrypted strings go on; any other
        // attribute is ignored.
        final boolean var3 = decryptString(262385826 ^ 262385202, 0x779e89e9854db02dL ^ 0x14f56e8b7bb16dbcL ^ l).equals(attribute2.getName());
        final boolean var4 = decryptString(1377240136 ^ 1377259013, 0x55b4d0fccb2097fcL ^ 0x202894b9d9821ea6L ^ l).equals(attribute2.getName());
        if (!var4 && !var3) {
            return false;
        }
        if (attribute2.getSourceCopy() instanceof Projectile) {
            attribute2.getSourceCopy().kill();
        }
        if (attribute2.getSource() instanceof Player2 && !((Player2)attribute2.getSource()).capabilities.allowEdit) {
            return false;
        }
        // Removes the entity with particles but without dropping anything.
        if (attribute2.isEnabledPlayer()) {
            this.updateTargetPosition();
            this.kill();
            return false;
        }
        // The first hit only records the time. A second hit more than 5 time units after the last
        // one records again, while one within 5 units breaks the entity, and an attribute matching
        // the first name breaks it at once. Example: lastTick 100 and a hit at 103 gives a gap of
        // 3, which is not above 5, so the entity breaks.
        final long time = this.world.getTime();
        if (time - this.lastTick > 5L && !var3) {
            this.lastTick = time;
        } else {
            this.resetSlots();
            this.updateTargetPosition();
            this.kill();
        }
        return false;
    }

    /**
     * Slot 0 is read by getFirstSlot, and getSlotAt shifts its index by one onto slots 1 to 4.
     */
    private final ItemStack2[] slots = new ItemStack2[5];
    /**
     * Bits 0 to 4 lock slots for tryAttack, bits 8 to 12 block removal and bits 16 to 20 block
     * insertion in tryMoveSlot.
     */
    private int flags;

    private static final Vec3 defaultAnchorE;

    /**
     * For each of the six anchors, a non-empty list of type 5 builds a Vec3 and an empty or
     * missing list restores the default. Every value goes through its setter, so the watcher is
     * updated too.
     */
    private void readAnchors(final CompoundTag tag) {
        long l = AnimationState.cipherKey ^ (0xa9533d56afd1476bL ^ 0xa9530377eb69e751L);
        final ListTag var2 = tag.getList(decryptString(1562634899 ^ 1562633572, 0xf8f2923375f83eb6L ^ 0xde0fc7db4921e65cL ^ l), 5);
        if (var2.size() > 0) {
            this.setAnchorA(new Vec3(var2));
        }
        else {
            this.setAnchorA(AnimationState.defaultAnchorA);
        }
        final ListTag var3 = tag.getList(decryptString(542562113 ^ 542548976, 0xfdf4995f5ed2183dL ^ 0xa8679adfe89f3b98L ^ l), 5);
        if (var3.size() > 0) {
            this.setAnchorB(new Vec3(var3));
        }
        else {
            this.setAnchorB(AnimationState.defaultAnchorB);
        }
        final ListTag var4 = tag.getList(decryptString(657393714 ^ 657408438, 0x81d08bced1554218L ^ 0xc8adfd416ee55c86L ^ l), 5);
        if (var4.size() > 0) {
            this.setAnchorC(new Vec3(var4));
        }
        else {
            this.setAnchorC(AnimationState.defaultAnchorC);
        }
        final ListTag var5 = tag.getList(decryptString(1804430610 ^ 1804433418, 0x36b566c34b5c982L ^ 0x3b007a36de78b8bL ^ l), 5);
        if (var5.size() > 0) {
            this.setAnchorD(new Vec3(var5));
        }
        else {
            this.setAnchorD(AnimationState.defaultAnchorD);
        }
        final ListTag var6 = tag.getList(decryptString(2080269187 ^ 2080256104, 0x7f31425f54e1d2b3L ^ 0x39286095a565565aL ^ l), 5);
        if (var6.size() > 0) {
            this.setAnchorE(new Vec3(var6));
        }
        else {
            this.setAnchorE(AnimationState.defaultAnchorE);
        }
        final ListTag var7 = tag.getList(decryptString(732403390 ^ 732399043, 0xfe6383e885237384L ^ 0xe3463e739b17b7e7L ^ l), 5);
        if (var7.size() > 0) {
            this.setAnchorF(new Vec3(var7));
        }
        else {
            this.setAnchorF(AnimationState.defaultAnchorF);
        }
    }

    @Override
    public void writeNbt(final CompoundTag tag) {
        long l = AnimationState.cipherKey ^ (0x7e219729063ec144L ^ 0x7e21e3b19e623ff3L);
        super.writeNbt(tag);
        final ListTag var2 = new ListTag();
        for (int i = 0; i < this.slots.length; ++i) {
            final CompoundTag var3 = new CompoundTag();
            if (this.slots[i] != null) {
                this.slots[i].writeToNbt(var3);
            }
            var2.add(var3);
        }
        tag.setList(decryptString(1742888661 ^ 1742870834, 0x9825950d5f2cc5f1L ^ 0xbdc297b389528b9cL ^ l), var2);
        // This flag is written only when the entity reports a custom name whose text is null or
        // empty.
        if (this.hasCustomName() && (this.getCustomName() == null || this.getCustomName().length() == 0)) {
            tag.setBoolean(decryptString(-1402614012 ^ -1402631946, 0x58d3abc0e127354eL ^ 0x73deb7754bfffb27L ^ l), this.hasCustomName());
        }
        tag.setBoolean(decryptString(453996462 ^ 453997657, 0xa703a61d8789b4c3L ^ 0xa73fbe5b7b9326a5L ^ l), this.isStanding());
        tag.setBoolean(decryptString(-1125427131 ^ -1125417393, 0xf6c28ea4744a59fdL ^ 0xe52ebd1103fd7665L ^ l), this.isSneaking());
        tag.setBoolean(decryptString(-19841363 ^ -19825192, 0x202de1ac4a1daaf9L ^ 0xd62e60c84e96005L ^ l), this.isMoving());
        tag.setInt(decryptString(1623270915 ^ 1623265126, 0x997d4acf4cf0f7a7L ^ 0x848c6c1c86a6d744L ^ l), this.flags);
        tag.setBoolean(decryptString(21559878 ^ 21541597, 0x3ae59c168d358ca4L ^ 0x7646c80f4b55cdbeL ^ l), this.isRunning());
        tag.setBoolean(decryptString(544598759 ^ 544579157, 0x427822dd53ac6276L ^ 0x4e4465bba7d39f4fL ^ l), this.isJumping());
        // The zero-size key appears only when the bit is set.
        if (this.isZeroSized()) {
            tag.setBoolean(decryptString(1740550989 ^ 1740558210, 0x7594c9f2eb2cbcd4L ^ 0x3b4dd98157404984L ^ l), this.isZeroSized());
        }
        // Holds only the anchors that differ from their defaults; readAnchors restores the rest.
        tag.setCompound(decryptString(-220231585 ^ -220225499, 0xde21fec5f72b65f4L ^ 0xfc87427214bd441aL ^ l), this.isGrounded2());
    }

    @Override
    public boolean isAlive() {
        return this.isStanding();
    }

    /**
     * Records the value in the field before passing it to the superclass.
     */
    @Override
    public void setSneaking(final boolean sneaking) {
        super.setSneaking(this.sneaking = sneaking);
    }

    /**
     * Sets or clears bit 0x1, the bit isSneaking and isCompact read, leaving the other bits
     * unchanged.
     */
    private void setSneakingFlag(final boolean b) {
        long l = AnimationState.cipherKey ^ (0x9d893d9a77e8df96L ^ 0x9d897fd7440bffc1L);
        final byte flags = this.dataWatcher.getByte(10);
        byte var2;
        if (b) {
            var2 = (byte)(flags | 1);
        }
        else {
            var2 = (byte)(flags & 0xFFFFFFFE);
        }
        this.dataWatcher.setValue(10, Byte.valueOf(var2));
    }

    /**
     * First-stage plaintexts built by the static block; decryptString decrypts an entry again on
     * demand.
     */
    private static final String[] strings;

    @Override
    public ItemStack2 getSlotAt(final int n) {
        return this.slots[n + 1];
    }

    /**
     * Final strings indexed like strings, filled lazily by decryptString.
     */
    private static final String[] stringCache;

    /**
     * Keyed by the calling thread's id. Each value holds a DES/CBC cipher, a DES key factory and a
     * zero IV, so each thread reuses its own cipher.
     */
    private static final Map<Long, Object[]> cipherCache;

    /**
     * Subtracts the amount from health. At 0.5 or below the entity drops its slots and is removed
     * without health being set. Example: 4.4 - 4 = 0.4, so the entity breaks.
     */
    private void shrinkByAmount(final float amount) {
        long l = AnimationState.cipherKey ^ (0x387829992a054af8L ^ 0x387801d09329b03eL);
        final float health = this.getHealth() - amount;
        if (health <= 0.5f) {
            this.clearSlots();
            this.kill();
            return;
        }
        this.setHealth(health);
    }

    @Override
    public boolean isClimbing() {
        return super.isClimbing() && !this.isRunning();
    }

    @Override
    public boolean trySetSlot(final int n, final ItemStack2 itemStack2) {
        long l = AnimationState.cipherKey ^ (0x5723468877e45fc5L ^ 0x57235b81f5006f87L);
        int index;
        if (n != 99) {
            index = n - 100 + 1;
            if (index < 0 || index >= this.slots.length) {
                return false;
            }
        }
        else {
            index = 0;
        }
        if (itemStack2 == null || Entity2.getSlotFor(itemStack2) == index || index == 4 && itemStack2.getItem() instanceof AbstractCache2) {
            this.setSlot(index, itemStack2);
            return true;
        }
        return false;
    }

    @Override
    public void setCurrentItemOrArmor(final int n, final ItemStack2 itemStack2) {
        this.slots[n] = itemStack2;
    }

    @Override
    public boolean isCompact() {
        return this.isSneaking();
    }

    private static final Vec3 defaultAnchorD;

    public Vec3 getAnchorE() {
        return this.anchorE;
    }

    public boolean isJumping() {
        return (this.dataWatcher.getByte(10) & 0x8) != 0x0;
    }

    public boolean isZeroSized() {
        return (this.dataWatcher.getByte(10) & 0x10) != 0x0;
    }

    private void setJumping(final boolean b) {
        long l = AnimationState.cipherKey ^ (0x6f934699c1c1401cL ^ 0x6f93431519082f87L);
        final byte flags = this.dataWatcher.getByte(10);
        byte var2;
        if (b) {
            var2 = (byte)(flags | 8);
        }
        else {
            var2 = (byte)(flags & 0xFFFFFFF7);
        }
        this.dataWatcher.setValue(10, Byte.valueOf(var2));
    }

    private Vec3 anchorC;
    private static final Vec3 defaultAnchorC;

    public void setAnchorA(final Vec3 anchorA) {
        this.anchorA = anchorA;
        this.dataWatcher.setValue(11, anchorA);
    }

    public void setAnchorB(final Vec3 anchorB) {
        this.anchorB = anchorB;
        this.dataWatcher.setValue(12, anchorB);
    }

    public void setAnchorC(final Vec3 anchorC) {
        this.anchorC = anchorC;
        this.dataWatcher.setValue(13, anchorC);
    }

    public Vec3 getAnchorA() {
        return this.anchorA;
    }

    public Vec3 getAnchorC() {
        return this.anchorC;
    }

    public Vec3 getAnchorB() {
        return this.anchorB;
    }

    public Vec3 getAnchorF() {
        return this.anchorF;
    }

    /**
     * Sets or clears bit 0x10. refreshAnchors later resizes the box when it sees the change.
     */
    private void setZeroSized(final boolean b) {
        long l = AnimationState.cipherKey ^ (0x687f1e3b90019e44L ^ 0x687f6a437ec70964L);
        final byte flags = this.dataWatcher.getByte(10);
        byte var3;
        if (b) {
            var3 = (byte)(flags | 16);
        }
        else {
            var3 = (byte)(flags & 0xFFFFFFEF);
        }
        this.dataWatcher.setValue(10, Byte.valueOf(var3));
    }

    @Override
    public ItemStack2 getFirstSlot() {
        return this.slots[0];
    }

    @Override
    public float getRunSpeed() {
        long l = AnimationState.cipherKey ^ (0xe51e0dd1d33b3119L ^ 0xe51e4fcb4cc9bd40L);
        if (this.isCompact()) {
            return this.height * 0.5f;
        }
        return this.height * 0.9f;
    }

    @Override
    public ItemStack2 getSlot(final int n) {
        return this.slots[n];
    }

    public Vec3 getAnchorD() {
        return this.anchorD;
    }

    private void updateTargetPosition() {
        // Only a WorldServer shows anything. It spawns 10 plank-block dust particles at posY +
        // height / 1.5, spread by width/4, height/4 and width/4, with speed 0.05; at the default
        // size the spread is 0.125 by 0.49375.
        long l = AnimationState.cipherKey ^ (0x3346d3017f5741aaL ^ 0x3346a04b5eecf1eaL);
        if (!(this.world instanceof WorldServer)) {
            return;
        }
        final WorldServer var1 = (WorldServer)this.world;
        final ParticleType m = ParticleType.BLOCK_DUST;
        final double n = this.posX;
        final double n2 = this.posY + this.height / 1.5;
        final double n3 = this.posZ;
        final double n4 = this.width / 4.0f;
        final double n5 = this.height / 4.0f;
        final double n6 = this.width / 4.0f;
        final int[] array = new int[1];
        array[0] = Block.getStateId(Blocks.PLANKS.getDefaultState());
        var1.spawnParticles(m, n, n2, n3, 10, n4, n5, n6, 0.05, array);
    }

    private void updateSize(final boolean b) {
        // The position is saved and reapplied so the box is rebuilt around the same point after
        // setSize.
        final double h = this.posX;
        final double i = this.posY;
        final double j = this.posZ;
        if (b) {
            this.setSize(0.5f, 1.975f);
        }
        else {
            this.setSize(0.0f, 0.0f);
        }
        this.setPosition(h, i, j);
    }

    /**
     * World time of the last recorded hit in onInteract.
     */
    private long lastTick;

    private static final Vec3 defaultAnchorB;
    private static final Vec3 defaultAnchorF;

    public void setAnchorD(final Vec3 anchorD) {
        this.anchorD = anchorD;
        this.dataWatcher.setValue(14, anchorD);
    }

    private CompoundTag isGrounded2() {
        // Adds a list only for anchors that differ from their defaults, so an unchanged entity
        // writes an empty compound.
        long l = AnimationState.cipherKey ^ (0x1d606718473700fcL ^ 0x1d60021500b51e03L);
        final CompoundTag tag = new CompoundTag();
        if (!AnimationState.defaultAnchorA.equals(this.anchorA)) {
            tag.setList(decryptString(105108036 ^ 105099897, 0x40ad0bcd802b1c90L ^ 0x5bbe9c37a9b49578L ^ l), this.anchorA.toNbtList());
        }
        if (!AnimationState.defaultAnchorB.equals(this.anchorB)) {
            tag.setList(decryptString(488990605 ^ 488976360, 0xec2fd28a51ff1bf5L ^ 0xedacbfa04c9e3a76L ^ l), this.anchorB.toNbtList());
        }
        if (!AnimationState.defaultAnchorC.equals(this.anchorC)) {
            tag.setList(decryptString(11365727 ^ 11369117, 0x25bbe72b87c530faL ^ 0x10327dc109904ef4L ^ l), this.anchorC.toNbtList());
        }
        if (!AnimationState.defaultAnchorD.equals(this.anchorD)) {
            tag.setList(decryptString(634940877 ^ 634919472, 0xfbef91d3bf80c585L ^ 0x9f13f9f7881bdbb0L ^ l), this.anchorD.toNbtList());
        }
        if (!AnimationState.defaultAnchorE.equals(this.anchorE)) {
            tag.setList(decryptString(567030063 ^ 567041279, 0x459c47bb2d36119bL ^ 0x1df2dd0ded54159bL ^ l), this.anchorE.toNbtList());
        }
        if (!AnimationState.defaultAnchorF.equals(this.anchorF)) {
            tag.setList(decryptString(-693319527 ^ -693323236, 0xe44fdc2ad35a3ee6L ^ 0xae34cd531da3a5a6L ^ l), this.anchorF.toNbtList());
        }
        return tag;
    }

    static {
        try {
            // Static initializers run in textual order, so cipherKey, declared above, is already
            // set when its key is mixed here.
            cipherCache = new HashMap<>(13);
            final long key = AnimationState.cipherKey ^ (0x4c7986191f4c6f9aL ^ 0x4c79d9b5615dcf18L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The 8-byte DES key is the big-endian byte form of key: byte i is (key << 8i) >>> 56.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The encrypted data comes in two parts; each holds length-prefixed chunks.
            final String[] decoded = new String[33];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunkLength = 32;
            // pos starts at -1 because the loop increments it before each substring.
            int pos = -1;
            boolean secondPart = false;
            while (true) {
                pos++;
                final String chunk = data.substring(pos, pos + chunkLength);
                decoded[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After each chunk, the character at the new position gives the next chunk's
                // length. The second part restarts with a first chunk of length 32, and the loop
                // ends after that part runs out.
                if ((pos += chunkLength) < length) {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                secondPart = true;
                data = "";
                length = "".length();
                chunkLength = 32;
                pos = -1;
            }
            strings = decoded;
            stringCache = new String[33];
            // A and B default to zero, C and E point toward negative x and z, D toward negative x
            // and positive z, and F toward positive x and z.
            defaultAnchorA = new Vec3(0.0f, 0.0f, 0.0f);
            defaultAnchorB = new Vec3(0.0f, 0.0f, 0.0f);
            defaultAnchorC = new Vec3(-10.0f, 0.0f, -10.0f);
            defaultAnchorD = new Vec3(-15.0f, 0.0f, 10.0f);
            defaultAnchorE = new Vec3(-1.0f, 0.0f, -1.0f);
            defaultAnchorF = new Vec3(1.0f, 0.0f, 1.0f);
        }
        catch (Throwable thrown) {
            // Any failure propagates unchanged and fails class initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * The table index comes from n XORed with a mask of l's low bits and a constant. A cache miss
     * takes this thread's cipher set, builds a DES key from l's eight big-endian bytes, and
     * decrypts the stored string through ISO-8859-1, which maps each char to one byte.
     */
    private static String decryptString(final int n, final long l) {
        try {
            final int n2 = n ^ (int)(l & (0x832b0be2dc2e9b39L ^ 0x832b0be2dc2ee4c6L)) ^ (100724351 ^ 100699969);
            if (AnimationState.stringCache[n2] == null) {
                Object[] var4;
                try {
                    final Long var3 = Thread.currentThread().getId();
                    var4 = AnimationState.cipherCache.get(var3);
                    if (var4 == null) {
                        var4 = new Object[3];
                        var4[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        var4[1] = SecretKeyFactory.getInstance("DES");
                        var4[2] = new IvParameterSpec(new byte[8]);
                        AnimationState.cipherCache.put(var3, var4);
                    }
                }
                catch (Exception var5) {
                    // Failure to create the cipher objects is wrapped with a fixed message.
                    throw new RuntimeException("flashy/qG", var5);
                }
                final byte[] var6 = new byte[8];
                var6[0] = (byte)(l >>> 56);
                for (int var7 = 1; var7 < 8; ++var7) {
                    var6[var7] = (byte)(l << var7 * 8 >>> 56);
                }
                final DESKeySpec var8 = new DESKeySpec(var6);
                final SecretKey var9 = ((SecretKeyFactory)var4[1]).generateSecret(var8);
                ((Cipher)var4[0]).init(Cipher.DECRYPT_MODE, var9, (IvParameterSpec)var4[2]);
                final byte[] var10 = AnimationState.strings[n2].getBytes("ISO-8859-1");
                AnimationState.stringCache[n2] = decodeUtf(((Cipher)var4[0]).doFinal(var10));
            }
            return AnimationState.stringCache[n2];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences.
    private static String decodeUtf(final byte[] bytes) {
        // The output is sized to the byte count, since each sequence yields one char. Bytes below
        // 0xC0 pass through unchanged, lead bytes from 0xC0 to 0xDF take one continuation byte,
        // and higher lead bytes take two, but only when two bytes remain, otherwise they are
        // dropped. Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int b = 0xFF & bytes[i];
            if (b < 0xC0) {
                chars[count++] = (char)b;
            }
            else if (b < 0xE0) {
                final char high = (char)((char)(b & 0x1F) << 6);
                i++;
                chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
            }
            else if (i < length - 2) {
                final char high = (char)((char)(b & 0x0F) << 12);
                i++;
                final char mid = (char)(high | (char)(bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char)(mid | (char)(bytes[i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * The unchecked cast lets checked throwables leave without a throws clause. The call never
     * returns, and its return type lets callers write throw rethrow(...) so the compiler sees the
     * path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
