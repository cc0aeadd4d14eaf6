/*
 * Simulates an abstract rail vehicle entity. When the world is not remote, onUpdate runs decaying
 * hit counters, applies gravity and looks for a rail block under the vehicle. On a rail,
 * moveAlongTrack snaps the position onto the segment that TRACK_TABLE gives for the rail's shape
 * and reshapes motion for slopes, powered rails, braking and rider input; off a rail,
 * applyGroundDrag is used. In a remote world, onUpdate only glides toward the target that
 * setInterpolationTarget stored. State that carries across ticks lives in the motion fields, data
 * watcher slots 17 to 22 and customName, which writeNbt and readNbt persist; string keys come from
 * encrypted tables decoded in the static initializer and through call sites linked lazily into
 * CallSiteLinker.cells.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class Vehicle
extends Entity
implements Container {
    /**
     * Class-wide long from which every string-key lookup derives its seed, by XOR with a constant
     * that belongs to the calling method.
     */
    private static final long key = KeyProvider.forClass(0x1e09cd5bccf86fdL ^ 0x77e6dcc7b6dbad39L,
            0x495fdc891ffb00edL ^ 0x691debed98ce5fbcL, MethodHandles.lookup().lookupClass())
            .derive(0x6e0cf7ab2cbe5ce1L ^ 0x6e0cfb3378868e04L);
    /**
     * Lazily filled plaintext cache, one slot per entry of encryptedStrings; a null slot has not
     * been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /** Start and end offsets (x, y, z) of the two track ends for every rail shape id. */
    private static final int[][][] TRACK_TABLE;
    /**
     * Ordinal-to-case table for DriveState, built on first use by driveStateSwitchMap; null until
     * then.
     */
    private static int[] driveStateMap;
    /**
     * Per-thread DES tools, keyed by thread id, so each thread reuses its own Cipher,
     * SecretKeyFactory and zero IV instead of creating new ones on every decryption.
     */
    private static final Map<Long, Object[]> cipherCache = new HashMap<>(13);
    /**
     * Ordinal-to-case table for RailShape, built on first use by railShapeSwitchMap; null until
     * then.
     */
    private static int[] railShapeMap;
    /**
     * Ciphertext entries read by decryptString; index i here pairs with slot i of
     * decryptedStrings.
     */
    private static final String[] encryptedStrings;
    public static boolean assertionsDisabled;

    /**
     * Yaw the remote-side glide in onUpdate turns toward, set by setInterpolationTarget.
     */
    private double targetYaw;
    /**
     * Ticks left in the remote-side glide; each tick moves 1/interpTicks of the remaining
     * distance, then decrements, and 0 ends the glide.
     */
    private int interpTicks;
    private double targetX;
    /**
     * Copy of the last motion given to setVelocity, put back into motionX by
     * setInterpolationTarget so a position update does not wipe the velocity.
     */
    private double prevMotionX;
    private double targetY;
    private double prevMotionY;
    private double targetZ;
    private double prevMotionZ;
    private String customName;
    /**
     * Set when rotationYaw is held 180 degrees off the travel direction; onUpdate toggles it on
     * each detected flip and adds 180 to the computed yaw while it is set.
     */
    private boolean reversed;
    /**
     * Holds the pitch passed to setInterpolationTarget; onUpdate moves rotationPitch toward it.
     */
    private double targetScale;

    static {
        try {
            // Seed for the DES key used by the bulk decoding below; the same byte layout appears
            // in decryptString.
            long seed = key ^ (0xa126b71d9ddbaddfL ^ 0xa126b77fc649873aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are the seed in big-endian order: byte i holds bits 63-8i down to 56-8i,
            // so seed 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            // The IV is eight zero bytes, matching the IvParameterSpec cached by decryptString, so
            // both paths decrypt the same way.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Twelve slots; the loop below fills them in order and must not yield more entries
            // than that.
            String[] decoded = new String[12];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunk = 32;
            int index = -1;
            // Each block is a run of chunks; the first chunk of a block has the fixed length 32,
            // and each later chunk is preceded by one char whose value is that chunk's length.
            boolean secondBlock = false;
            // Two packed blocks of length-prefixed encrypted chunks.
            while (true) {
                // Stepping index past the length char (or from -1 to 0 at the start) puts it on
                // the first ciphertext char of the chunk.
                index++;
                String part = packed.substring(index, index + chunk);
                // Chars are turned back into bytes with ISO-8859-1, which maps each char 0 to 255
                // to the same byte value, then decrypted and decoded; interning lets equal strings
                // share one instance.
                decoded[count++] = decodeChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // After a chunk ends, a remaining char gives the next chunk's length; otherwise
                // the block is done.
                if ((index += chunk) < length) {
                    chunk = packed.charAt(index);
                    continue;
                }
                // Only two blocks are read: after the first ends, the state is reset for the
                // second, and the end of the second stops the loop.
                if (secondBlock) {
                    break;
                }
                packed = "";
                length = "".length();
                chunk = 32;
                index = -1;
                secondBlock = true;
            }
            encryptedStrings = decoded;
            decryptedStrings = new String[12];
            // Indexed by the rail shape's getId(); each row holds the two track ends as (x, y, z)
            // offsets from the block centre in half-block units. Rows 0 and 1 run along z and x,
            // rows 2 to 5 have one end with y -1 (the lower end of a slope), and rows 6 to 9 join
            // two perpendicular sides of the block.
            TRACK_TABLE = new int[][][] {
                {{0, 0, -1}, {0, 0, 1}},
                {{-1, 0, 0}, {1, 0, 0}},
                {{-1, -1, 0}, {1, 0, 0}},
                {{-1, 0, 0}, {1, -1, 0}},
                {{0, 0, -1}, {0, -1, 1}},
                {{0, -1, -1}, {0, 0, 1}},
                {{0, 0, 1}, {1, 0, 0}},
                {{0, 0, 1}, {-1, 0, 0}},
                {{0, 0, -1}, {-1, 0, 0}},
                {{0, 0, -1}, {1, 0, 0}}
            };
        } catch (Throwable thrown) {
            // Rethrows the failure unchanged, checked or not; any failure here aborts class
            // initialisation.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the offset in slot 21 and turns on the synced flag, so getBlockOffset reads slot 21
     * from now on instead of the getTurnStep default.
     */
    public void setBlockOffset(int offset) {
        getSettings().setValue(21, Integer.valueOf(offset));
        setSyncedFlag(true);
    }

    /**
     * Picks the subclass for a DriveState through driveStateSwitchMap. RIDEABLE maps to 1 and any
     * constant missing from the table maps to 0, so both fall to the default branch; for example
     * CHEST maps to 2 and yields a ChestVehicle.
     */
    public static Vehicle create(World world, double x, double y, double z, DriveState type) {
        switch (driveStateSwitchMap()[type.ordinal()]) {
            case 2:
                return new ChestVehicle(world, x, y, z);
            case 3:
                return new DriftingEntity(world, x, y, z);
            case 4:
                return new FlyingProjectile(world, x, y, z);
            case 5:
                return new StatefulEntity(world, x, y, z);
            case 6:
                return new Bike(world, x, y, z);
            case 7:
                return new ClientSyncedEntity(world, x, y, z);
            default:
                return new Truck(world, x, y, z);
        }
    }

    /**
     * Writes slot 17; onAttacked and playHurtAnimation set it to 10 and onUpdate counts it back
     * down to 0.
     */
    public void setLapCount(int value) {
        dataWatcher.setValue(17, Integer.valueOf(value));
    }

    @Override
    public boolean onAttacked(Attribute2 source, float amount) {
        if (worldObj.isRemote) {
            return true;
        }
        if (isDead) {
            return true;
        }
        if (isImmuneTo(source)) {
            return false;
        }
        setRotationTicks(-getRotationTicks());
        setLapCount(10);
        markVelocityChanged();
        setSpeed(getSpeed() + amount * 10.0F);
        // Creative-mode attackers break the vehicle on any single hit.
        boolean creative = source.getSource() instanceof Player2
                && ((Player2) source.getSource()).capabilities.isCreativeMode;
        if (creative || getSpeed() > 40.0F) {
            // The rider is detached before removal so it is not left riding a dead entity.
            if (riddenEntity != null) {
                riddenEntity.setRiddenBy((Entity) null);
            }
            // A creative attacker removes an unnamed vehicle without a drop; a named one still
            // goes through dropBlockItem, so the item keeps the name.
            if (creative && !hasDisplayName()) {
                markDead();
                return true;
            }
            dropBlockItem(source);
        }
        return true;
    }

    /**
     * Slot 21 is used only while the synced flag in slot 22 is set; otherwise the overridable
     * getTurnStep default applies.
     */
    public int getBlockOffset() {
        if (!isSyncedOn()) {
            return getTurnStep();
        }
        return getSettings().getInt(21);
    }

    /**
     * The 0.98 by 0.7 size feeds the box built in setPositionAndBounds.
     */
    public Vehicle(World world) {
        super(world);
        this.preventEntitySpawning = true;
        this.setSize(0.98f, 0.7f);
    }

    @Override
    public void playHurtAnimation() {
        setRotationTicks(-getRotationTicks());
        setLapCount(10);
        setSpeed(getSpeed() + getSpeed() * 10.0F);
    }

    @Override
    public double getMountedYOffset() {
        return 0.0;
    }

    @Override
    public BoundingBox3 getCollisionBoxAgainst(Entity entity) {
        if (entity.canBePushed()) {
            return entity.getBoundingBox();
        }
        return null;
    }

    /**
     * Reads slot 19, the hit accumulator that onAttacked raises and onUpdate drains, not the
     * motion of the vehicle.
     */
    public float getSpeed() {
        return dataWatcher.getFloat(19);
    }

    @Override
    public boolean canBePushed() {
        return true;
    }

    @Override
    protected boolean canSteer() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return !isDead;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    /**
     * Marks the vehicle dead first, so it is removed even when the game rule blocks the drop. The
     * drop is a single vehicle item that carries the custom name when one is set.
     */
    public void dropBlockItem(Attribute2 source) {
        long seed = key ^ (0xa577a330886d5039L ^ 0xa577e3f65c9f124cL);
        markDead();
        // The rule name is produced at run time by gameRuleName from an id and a seed derived from
        // key.
        if (worldObj.getGameRules().getBoolean(gameRuleName((int) ((long) -953289454 ^ -953297105),
                0x5b2d52582da4ed71L ^ 0x2ee479231c7de9ecL ^ seed))) {
            ItemStack2 itemStack2 = new ItemStack2(Items.VEHICLE, 1);
            if (customName != null) {
                itemStack2.setDisplayName(customName);
            }
            entityDropItem(itemStack2, 0.0F);
        }
    }

    @Override
    public void setPositionAndBounds(double d, double d2, double d3) {
        this.posX = d;
        this.posY = d2;
        this.posZ = d3;
        float f = this.width / 2.0f;
        float f2 = this.height;
        this.setBoundingBox(new BoundingBox3(d - (double)f, d2, d3 - (double)f, d + (double)f, d2 + (double)f2, d3 + (double)f));
    }

    /**
     * Slot 18 starts at 1 and is negated on each hit, so its sign alternates with every hit.
     */
    public int getRotationTicks() {
        return dataWatcher.getInt(18);
    }

    /** Call site target: decrypts the string once and binds it as a constant. */
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The arguments array is the (int, long) pair that bootstrap collected from the call.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // After the first call the site returns the decrypted constant and ignores the int and
        // long arguments, so later calls skip decryption entirely.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    @Override
    public boolean hasDisplayName() {
        // Any non-null name counts, including one that writeNbt would not save because it has no
        // characters.
        return customName != null;
    }

    /**
     * Maps each RailShape ordinal to the case number used by moveAlongTrack. Shapes not listed
     * stay 0 and take the default branch; only cases 3 to 6 (the ascending shapes) are handled
     * there.
     */
    static int[] railShapeSwitchMap() {
        int[] map = railShapeMap;
        if (map != null) {
            return map;
        }
        int[] values = new int[RailShape.values().length];
        // Each entry is guarded in case the constant is missing.
        try {
            values[RailShape.ASCENDING_EAST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.ASCENDING_NORTH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.ASCENDING_SOUTH.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.ASCENDING_WEST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.EAST_WEST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.NORTH_EAST.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.NORTH_SOUTH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.NORTH_WEST.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.SOUTH_EAST.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[RailShape.SOUTH_WEST.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        // Threads that race here each build an equal table, and the last write wins.
        railShapeMap = values;
        return values;
    }

    /** Decodes modified UTF-8 bytes into a string. */
    private static String decodeChars(byte[] bytes) {
        // Bytes below 0xC0 become one char as they are, 0xC0 to 0xDF start a two-byte char (5 + 6
        // bits), and higher lead bytes start a three-byte char (4 + 6 + 6 bits) when at least two
        // bytes follow; otherwise that lead byte is skipped. For example 0xC3 0xA9 gives (3 << 6)
        // | 0x29 = 0xE9. The char array is sized to the byte count, which bounds the output, and
        // count trims it.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 0xFF & bytes[index]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    protected void moveAlongTrack(Vector32 pos, BindingState state) {
        // Standing on a rail clears any fall distance built up so far.
        this.fallDistance = 0.0f;
        boolean clientSide = Flags.isClientSide();
        // Sampled before anything moves, so the height change compared at the climb step reflects
        // this tick's travel along the rail.
        Vec32 previousPoint = getNearestRailPoint(posX, posY, posZ);
        this.posY = pos.getY();
        boolean powered = false;
        boolean braking = false;
        RailBlock railBlock = (RailBlock) state.getType();
        // On a powered rail, power means acceleration at the end of the method and no power means
        // braking.
        if (clientSide && railBlock == Blocks.POWERED_RAIL) {
            powered = ((Boolean) state.getValue(ConnectableBlock.poweredProperty)).booleanValue();
            braking = !powered;
        }
        RailShape shape = (RailShape) state.getValue(railBlock.getStateProperty());
        if (clientSide) {
            // Each ascending shape nudges motion by 1/128 (0.0078125) along one axis and lifts
            // posY one block; other shapes leave both unchanged.
            switch (railShapeSwitchMap()[shape.ordinal()]) {
                case 3:
                    motionX -= 0.0078125;
                    posY += 1.0;
                    break;
                case 4:
                    motionX += 0.0078125;
                    posY += 1.0;
                    break;
                case 5:
                    motionZ += 0.0078125;
                    posY += 1.0;
                    break;
                case 6:
                    motionZ -= 0.0078125;
                    posY += 1.0;
                    break;
                default:
                    break;
            }
        } else {
            // This branch applies all three nudges: the two z nudges cancel, leaving motionX up by
            // 1/128 and posY up by 3.
            motionX += 0.0078125;
            posY += 1.0;
            motionZ += 0.0078125;
            posY += 1.0;
            motionZ -= 0.0078125;
            posY += 1.0;
        }
        // The direction runs from the first track end to the second; for shape 6 ({0,0,1} to
        // {1,0,0}) it is (1, -1) with length square root of 2.
        int[][] track = TRACK_TABLE[shape.getId()];
        double dirX = track[1][0] - track[0][0];
        double dirZ = track[1][2] - track[0][2];
        double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
        double dot = motionX * dirX + motionZ * dirZ;
        double speed;
        if (clientSide) {
            // The direction is flipped to match the current heading, then the horizontal speed
            // (capped at 2.0) is laid along it. For example, motion (0.3, 0.4) on shape 1 gives a
            // dot of 0.6, a speed of 0.5 and new motion (0.5, 0).
            if (dot < 0.0) {
                dirX = -dirX;
                dirZ = -dirZ;
            }
            speed = Math.sqrt(motionX * motionX + motionZ * motionZ);
            if (speed > 2.0) {
                speed = 2.0;
            }
            motionX = speed * dirX / length;
            motionZ = speed * dirZ / length;
        } else {
            speed = Math.sqrt(dot + 0.0);
        }
        boolean slowDown;
        if (clientSide) {
            // A rider pressing forward on a nearly stopped vehicle (speed squared below 0.01, so
            // under 0.1) pushes it 0.1 along the rider's yaw; yaw 0 pushes toward +z. Clearing
            // braking keeps an unpowered powered rail from cancelling that start.
            if (riddenEntity instanceof Entity2 && ((Entity2) riddenEntity).moveForward > 0.0) {
                double pushX = -Math.sin(riddenEntity.rotationYaw * 3.1415927F / 180.0F);
                double pushZ = Math.cos(riddenEntity.rotationYaw * 3.1415927F / 180.0F);
                double horizontal = motionX * motionX + motionZ * motionZ;
                if (horizontal < 0.01) {
                    motionX += pushX * 0.1;
                    motionZ += pushZ * 0.1;
                    braking = false;
                }
            }
            slowDown = braking;
        } else {
            slowDown = speed != 2.0;
        }
        if (slowDown) {
            double current = Math.sqrt(motionX * motionX + motionZ * motionZ);
            if (clientSide) {
                // While braking, a vehicle slower than 0.03 stops dead; otherwise its horizontal
                // motion halves, and vertical motion is zeroed in both cases.
                if (current < 0.03) {
                    motionX *= 0.0;
                    motionY *= 0.0;
                    motionZ *= 0.0;
                } else {
                    motionX *= 0.5;
                    motionY *= 0.0;
                    motionZ *= 0.5;
                }
            } else {
                motionZ *= 0.5;
            }
        }
        // Track ends in world space are the block centre plus half of each table offset; at block
        // x 10 an offset of -1 gives 10.0 and +1 gives 11.0.
        double startX = pos.getX() + 0.5 + track[0][0] * 0.5;
        double startZ = pos.getZ() + 0.5 + track[0][2] * 0.5;
        double endX = pos.getX() + 0.5 + track[1][0] * 0.5;
        double endZ = pos.getZ() + 0.5 + track[1][2] * 0.5;
        double deltaX = endX - startX;
        double deltaZ = endZ - startZ;
        double progress;
        if (clientSide) {
            // Straight track centres the cross axis and uses the fractional position along the
            // track as progress. Curves project onto the segment; there delta is (plus or minus
            // 0.5, plus or minus 0.5), whose squared length is 0.5, so the factor 2 scales
            // progress to run 0 to 1.
            if (deltaX == 0.0) {
                posX = pos.getX() + 0.5;
                progress = posZ - pos.getZ();
            } else if (deltaZ == 0.0) {
                posZ = pos.getZ() + 0.5;
                progress = posX - pos.getX();
            } else {
                progress = ((posX - startX) * deltaX + (posZ - startZ) * deltaZ) * 2.0;
            }
        } else {
            if (deltaX == 0.0) {
                posZ = pos.getZ() + 0.5;
            }
            progress = ((posX - startX) * deltaX + (posZ - startZ) * deltaZ) * 2.0;
        }
        // Rebuilding the position from start plus delta times progress pins the vehicle to the
        // track line.
        posX = startX + deltaX * progress;
        posZ = startZ + deltaZ * progress;
        setPositionAndBounds(posX, posY, posZ);
        double moveX = motionX;
        double moveZ = motionZ;
        if (clientSide && riddenEntity != null) {
            // A ridden vehicle moves only 75% of its motion each tick.
            moveX *= 0.75;
            moveZ *= 0.75;
        }
        double maxSpeed = getMaxSpeed();
        // Each axis is capped separately at getMaxSpeed, then the step goes to setPosition, as in
        // applyGroundDrag.
        double clampedX = FastMath.clampDouble(moveX, -maxSpeed, maxSpeed);
        double clampedZ = FastMath.clampDouble(moveZ, -maxSpeed, maxSpeed);
        setPosition(clampedX, 0.0, clampedZ);
        if (clientSide) {
            // If the vehicle now sits in the block at a sloped end's offset, y is shifted by that
            // end's height offset so it follows the slope.
            if (track[0][1] != 0 && FastMath.floorDouble(posX) - pos.getX() == track[0][0]
                    && FastMath.floorDouble(posZ) - pos.getZ() == track[0][2]) {
                setPositionAndBounds(posX, posY + track[0][1], posZ);
            } else if (track[1][1] != 0 && FastMath.floorDouble(posX) - pos.getX() == track[1][0]
                    && FastMath.floorDouble(posZ) - pos.getZ() == track[1][2]) {
                setPositionAndBounds(posX, posY + track[1][1], posZ);
            }
            applyRailDrag();
        } else if (track[0][1] != track[1][0]) {
            applyRailDrag();
        }
        Vec32 currentPoint = getNearestRailPoint(posX, posY, posZ);
        if (clientSide) {
            if (currentPoint != null && previousPoint != null) {
                // Falling height adds speed and rising height removes it at 0.05 per block,
                // keeping the heading; a drop of 0.5 adds 0.025. The y coordinate is then snapped
                // to the rail surface.
                double climb = (previousPoint.y - currentPoint.y) * 0.05;
                speed = Math.sqrt(motionX * motionX + motionZ * motionZ);
                if (speed > 0.0) {
                    motionX = motionX / speed * (speed + climb);
                    motionZ = motionZ / speed * (speed + climb);
                }
                setPositionAndBounds(posX, currentPoint.y, posZ);
            }
        } else {
            setPositionAndBounds(posX, currentPoint.y, posZ);
        }
        // Leaving the rail's block re-aims motion toward the neighbouring block with the current
        // speed per axis step; moving from x 10 to x 11 with z unchanged gives motion (speed, 0).
        int blockX = FastMath.floorDouble(posX);
        int blockZ = FastMath.floorDouble(posZ);
        if (clientSide) {
            if (blockX != pos.getX() || blockZ != pos.getZ()) {
                speed = Math.sqrt(motionX * motionX + motionZ * motionZ);
                motionX = speed * (blockX - pos.getX());
                motionZ = speed * (blockZ - pos.getZ());
            }
        } else {
            motionZ = speed * (blockZ - pos.getZ());
        }
        // Powered rails add 0.06 along the heading once the vehicle moves faster than 0.01. A
        // stopped vehicle on straight powered track instead gets 0.02 toward an adjacent signal
        // source, with east or north checked first.
        if (powered) {
            double current = Math.sqrt(motionX * motionX + motionZ * motionZ);
            if (current > 0.01) {
                motionX += motionX / current * 0.06;
                motionZ += motionZ / current * 0.06;
            } else if (shape == RailShape.EAST_WEST) {
                if (worldObj.getBlockState(pos.east()).getType().isSignalSource()) {
                    motionX = 0.02;
                } else if (worldObj.getBlockState(pos.west()).getType().isSignalSource()) {
                    motionX = -0.02;
                }
            } else if (shape == RailShape.NORTH_SOUTH) {
                if (worldObj.getBlockState(pos.north()).getType().isSignalSource()) {
                    motionZ = 0.02;
                } else if (worldObj.getBlockState(pos.south()).getType().isSignalSource()) {
                    motionZ = -0.02;
                }
            }
        }
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    /**
     * Always returns null.
     */
    @Override
    public BoundingBox3 getCollisionBox() {
        return null;
    }

    /**
     * Starts motionless, with the previous-tick position equal to the spawn point.
     */
    public Vehicle(World world, double x, double y, double z) {
        this(world);
        setPositionAndBounds(x, y, z);
        motionX = 0.0;
        motionY = 0.0;
        motionZ = 0.0;
        lastTickPosX = x;
        lastTickPosY = y;
        lastTickPosZ = z;
    }

    /**
     * Default for slot 21, matching the 6 that defineData puts there.
     */
    public int getTurnStep() {
        return 6;
    }

    /**
     * Finds the rail point `distance` along the unit track direction from (x, y, z), or null when
     * no rail is found. On shape 1 (direction (1, 0)) the point ahead is x + distance. Sloped
     * shapes start one block higher, and a point ahead that lands in a sloped end's block gets
     * that end's height offset before getNearestRailPoint is asked.
     */
    public Vec32 getRailPointAhead(double x, double y, double z, double distance) {
        int blockX = FastMath.floorDouble(x);
        int blockY = FastMath.floorDouble(y);
        int blockZ = FastMath.floorDouble(z);
        // Prefers a rail one block lower, so a position already in the cell above a rail still
        // resolves to it.
        if (RailBlock.isRailBlock(worldObj, new Vector32(blockX, blockY - 1, blockZ))) {
            blockY--;
        }
        BindingState state = worldObj.getBlockState(new Vector32(blockX, blockY, blockZ));
        if (RailBlock.isRailState(state)) {
            RailShape shape = (RailShape) state.getValue(((RailBlock) state.getType()).getStateProperty());
            double railY = blockY;
            if (shape.isSloped()) {
                railY = blockY + 1;
            }
            int[][] track = TRACK_TABLE[shape.getId()];
            double dirX = track[1][0] - track[0][0];
            double dirZ = track[1][2] - track[0][2];
            double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
            double stepX = dirX / length;
            double stepZ = dirZ / length;
            double aheadX = x + stepX * distance;
            double aheadZ = z + stepZ * distance;
            if (track[0][1] != 0 && FastMath.floorDouble(aheadX) - blockX == track[0][0]
                    && FastMath.floorDouble(aheadZ) - blockZ == track[0][2]) {
                railY += (double) track[0][1];
            } else if (track[1][1] != 0 && FastMath.floorDouble(aheadX) - blockX == track[1][0]
                    && FastMath.floorDouble(aheadZ) - blockZ == track[1][2]) {
                railY += (double) track[1][1];
            }
            return getNearestRailPoint(aheadX, railY, aheadZ);
        }
        return null;
    }

    /**
     * Projects (x, z) onto the rail segment in the block found at or below the point and returns
     * its 3D position, or null when no rail is there. Rail height is 0.0625 above the block floor,
     * and deltaY is doubled to give a full-block rise. For example, shape 2 at block (0, 64, 0)
     * with x = 0.5 gives startY 63.5625, deltaY 1.0 and progress 0.5, so pointY is 64.0625 plus
     * 0.5 for a rising slope, which is 64.5625.
     */
    public Vec32 getNearestRailPoint(double x, double y, double z) {
        int blockX = FastMath.floorDouble(x);
        int blockY = FastMath.floorDouble(y);
        int blockZ = FastMath.floorDouble(z);
        if (RailBlock.isRailBlock(worldObj, new Vector32(blockX, blockY - 1, blockZ))) {
            blockY--;
        }
        BindingState state = worldObj.getBlockState(new Vector32(blockX, blockY, blockZ));
        if (RailBlock.isRailState(state)) {
            RailShape shape = (RailShape) state.getValue(((RailBlock) state.getType()).getStateProperty());
            int[][] track = TRACK_TABLE[shape.getId()];
            double startX = blockX + 0.5 + track[0][0] * 0.5;
            double startY = blockY + 0.0625 + track[0][1] * 0.5;
            double startZ = blockZ + 0.5 + track[0][2] * 0.5;
            double endX = blockX + 0.5 + track[1][0] * 0.5;
            double endY = blockY + 0.0625 + track[1][1] * 0.5;
            double endZ = blockZ + 0.5 + track[1][2] * 0.5;
            double deltaX = endX - startX;
            double deltaY = (endY - startY) * 2.0;
            double deltaZ = endZ - startZ;
            double progress;
            if (deltaX == 0.0) {
                progress = z - blockZ;
            } else if (deltaZ == 0.0) {
                progress = x - blockX;
            } else {
                progress = ((x - startX) * deltaX + (z - startZ) * deltaZ) * 2.0;
            }
            double pointX = startX + deltaX * progress;
            double pointY = startY + deltaY * progress;
            double pointZ = startZ + deltaZ * progress;
            // Only sloped rails have a non-zero deltaY; falling segments get +1 and rising ones
            // +0.5.
            if (deltaY < 0.0) {
                pointY += 1.0;
            }
            if (deltaY > 0.0) {
                pointY += 0.5;
            }
            return new Vec32(pointX, pointY, pointZ);
        }
        return null;
    }

    @Override
    public void onUpdate() {
        long seed = key ^ (0xa64952d7b1752972L ^ 0xa6497def028f2b0dL);
        // Slot 17 counts down to 0 and slot 19 drops by 1 per tick while positive, so a value of
        // 0.5 ends at -0.5.
        if (getLapCount() > 0) {
            setLapCount(getLapCount() - 1);
        }
        if (getSpeed() > 0.0f) {
            setSpeed(getSpeed() - 1.0f);
        }
        // Vehicles below y -64 are removed.
        if (this.posY < -64.0) {
            this.setDead();
        }
        if (!this.worldObj.isRemote && this.worldObj instanceof WorldServer) {
            // The profiler section name comes from sectionName, and this push is paired with the
            // pop below.
            this.worldObj.profiler.push(sectionName((int) ((long) -1276935905 ^ -1276926955),
                    0x7054653a435a486dL ^ 0x12f96d76447b8bceL ^ seed));
            Game gameServer2 = ((WorldServer) this.worldObj).getServer();
            int delay = this.getBlockDelay();
            // While onGroundFlag is set and the server reports isPaused, an unridden vehicle
            // counts blockCounter up to getBlockDelay. When it gets there, the counter is held at
            // that value, counter restarts from getCooldown and setStep receives 0 in dimension -1
            // and -1 elsewhere. Without the flag, blockCounter falls by 4 per tick, floored at 0.
            if (this.onGroundFlag) {
                if (gameServer2.isPaused()) {
                    if (this.riddenByEntity == null && this.blockCounter++ >= delay) {
                        this.blockCounter = delay;
                        this.counter = this.getCooldown();
                        int step;
                        if (this.dimension == -1) {
                            step = 0;
                        } else {
                            step = -1;
                        }
                        this.setStep(step);
                    }
                    this.onGroundFlag = false;
                }
            } else {
                if (this.blockCounter > 0) {
                    this.blockCounter -= 4;
                }
                if (this.blockCounter < 0) {
                    this.blockCounter = 0;
                }
            }
            if (this.counter > 0) {
                this.counter -= 1;
            }
            this.worldObj.profiler.pop();
        }
        if (this.worldObj.isRemote) {
            // Each tick covers 1/interpTicks of the remaining distance: from x 0 toward 6 over 3
            // ticks the vehicle visits 2, 4 and 6. Yaw uses the wrapped difference, so it turns
            // the short way round.
            if (this.interpTicks > 0) {
                double d = this.posX + (this.targetX - this.posX) / (double)this.interpTicks;
                double d2 = this.posY + (this.targetY - this.posY) / (double)this.interpTicks;
                double d3 = this.posZ + (this.targetZ - this.posZ) / (double)this.interpTicks;
                double d4 = FastMath.wrapDegreesDouble(this.targetYaw - (double)this.rotationYaw);
                this.rotationYaw = (float)((double)this.rotationYaw + d4 / (double)this.interpTicks);
                this.rotationPitch = (float)((double)this.rotationPitch + (this.targetScale - (double)this.rotationPitch) / (double)this.interpTicks);
                --this.interpTicks;
                this.setPositionAndBounds(d, d2, d3);
                this.setRotation(this.rotationYaw, this.rotationPitch);
                return;
            }
            this.setPositionAndBounds(this.posX, this.posY, this.posZ);
            this.setRotation(this.rotationYaw, this.rotationPitch);
            return;
        }
        // The pre-move position is saved so the displacement after moving can set the yaw.
        this.lastTickPosX = this.posX;
        this.lastTickPosY = this.posY;
        this.lastTickPosZ = this.posZ;
        // Gravity of 0.04 per tick, as a float literal widened to double.
        this.motionY -= 0.03999999910593033;
        int x = FastMath.floorDouble(this.posX);
        int y = FastMath.floorDouble(this.posY);
        int z = FastMath.floorDouble(this.posZ);
        if (RailBlock.isRailBlock(this.worldObj, new Vector32(x, y - 1, z))) {
            y--;
        }
        Vector32 pos = new Vector32(x, y, z);
        BindingState bindingState = this.worldObj.getBlockState(pos);
        if (RailBlock.isRailState(bindingState)) {
            this.moveAlongTrack(pos, bindingState);
            // Activator rails report their powered state to setStateChanged, which does nothing
            // here.
            if (bindingState.getType() == Blocks.ACTIVATOR_RAIL) {
                this.setStateChanged(x, y, z, ((Boolean) bindingState.getValue(ConnectableBlock.poweredProperty)).booleanValue());
            }
        } else {
            this.applyGroundDrag();
        }
        this.resetFall();
        this.rotationPitch = 0.0f;
        double dx = this.lastTickPosX - this.posX;
        double dz = this.lastTickPosZ - this.posZ;
        // Yaw is recomputed only after moving more than about 0.0316 blocks (squared distance
        // above 0.001), so tiny moves do not make it jitter; dx and dz are previous minus current
        // position.
        if (dx * dx + dz * dz > 0.001) {
            this.rotationYaw = (float) (FastMath.atan2(dz, dx) * 180.0 / 3.141592653589793);
            if (this.reversed) {
                this.rotationYaw += 180.0f;
            }
        }
        double yawChange = FastMath.wrapDegreesDouble(this.rotationYaw - this.prevRotationYaw);
        // A change of 170 degrees or more from the previous yaw is treated as a reversal: the yaw
        // is turned back by 180 and the reversed flag toggles, so later ticks keep the same
        // facing.
        if (yawChange < -170.0 || yawChange >= 170.0) {
            this.rotationYaw += 180.0f;
            this.reversed = !this.reversed;
        }
        this.setRotation(this.rotationYaw, this.rotationPitch);
        // Only pushable Vehicle neighbours within 0.2 blocks sideways, other than the ridden
        // entity, are sent applyEntityCollision with this vehicle as the argument.
        Iterator iterator = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getBoundingBox().expand(0.20000000298023224, 0.0, 0.20000000298023224)).iterator();
        while (iterator.hasNext()) {
            Entity entity = (Entity) iterator.next();
            if (entity != this.riddenEntity && entity.canBePushed() && entity instanceof Vehicle) {
                entity.applyEntityCollision(this);
            }
        }
        // Clears both sides of the link to a dead ridden entity.
        if (this.riddenEntity != null && this.riddenEntity.isDead) {
            if (this.riddenEntity.riddenByEntity == this) {
                this.riddenEntity.riddenByEntity = null;
            }
            this.riddenEntity = null;
        }
        this.loadBlocks();
    }

    public boolean isSyncedOn() {
        return getSettings().getByte(22) == 1;
    }

    /**
     * Hook for activator rails, called from onUpdate; empty here.
     */
    public void setStateChanged(int n, int n2, int n3, boolean bl) {
    }

    /**
     * Caps each axis at getMaxSpeed and then moves. In water, motion halves before the move and
     * gets no further decay, so the net loss is 0.5 per tick; out of water it is multiplied by
     * 0.95 after the move.
     */
    protected void applyGroundDrag() {
        double maxSpeed = getMaxSpeed();
        this.motionX = FastMath.clampDouble(this.motionX, -maxSpeed, maxSpeed);
        this.motionZ = FastMath.clampDouble(this.motionZ, -maxSpeed, maxSpeed);
        if (this.inWater) {
            this.motionX *= 0.5;
            this.motionY *= 0.5;
            this.motionZ *= 0.5;
        }
        this.setPosition(this.motionX, this.motionY, this.motionZ);
        if (this.inWater) {
            return;
        }
        this.motionX *= 0.949999988079071;
        this.motionY *= 0.949999988079071;
        this.motionZ *= 0.949999988079071;
    }

    /**
     * Maps DriveState ordinals to the case numbers used by create; constants not listed stay 0.
     */
    static int[] driveStateSwitchMap() {
        int[] map = driveStateMap;
        if (map != null) {
            return map;
        }
        int[] values = new int[DriveState.values().length];
        // Each entry is guarded in case the constant is missing.
        try {
            values[DriveState.CHEST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[DriveState.COMMAND_BLOCK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[DriveState.FURNACE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[DriveState.HOPPER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[DriveState.RIDEABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[DriveState.SPAWNER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            values[DriveState.TNT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        driveStateMap = values;
        return values;
    }

    public void setRotationTicks(int n) {
        dataWatcher.setValue(18, Integer.valueOf(n));
    }

    @Override
    protected void writeNbt(CompoundTag tag) {
        long seed = key ^ (0xb1e55f8096d1861bL ^ 0xb1e52b7ce12dbb13L);
        if (isSyncedOn()) {
            tag.setBoolean(syncedFlagKey((int) ((long) -203228609 ^ -203244013),
                    0xea1683fc534243e6L ^ 0xc3598cacc8fc5e16L ^ seed), true);
            BindingState state = getPlacedBlock();
            ResourceLocation blockName = (ResourceLocation) Block.REGISTRY.getKey(state.getType());
            String nameKey = placedBlockKey((int) ((long) 2122543378 ^ 2122546334),
                    0xef8f808e94c51d97L ^ 0xf7ddede2b270c9cbL ^ seed);
            String nameValue;
            if (blockName == null) {
                nameValue = "";
            } else {
                nameValue = blockName.toString();
            }
            tag.setString(nameKey, nameValue);
            tag.setInteger(placedMetaKey((int) ((long) 52795942 ^ 52793112),
                    0x1b8ba5c7ac4e1a9dL ^ 0x3c15ad399cd3d67bL ^ seed), state.getType().getMetaFromState(state));
            tag.setInteger(blockOffsetKey((int) ((long) 1396960832 ^ 1396934704),
                    0xbb88764107865e41L ^ 0xda28cf74da69e1e2L ^ seed), getBlockOffset());
        }
        if (customName != null && customName.length() > 0) {
            tag.setString(customNameKey((int) ((long) 1465362125 ^ 1465357050),
                    0xb2e1e3240dcbc87dL ^ 0xe0c4c005d561a590L ^ seed), customName);
        }
    }

    protected void applyRailDrag() {
        // Per tick, a ridden vehicle keeps 99.7% of its horizontal motion and an empty one 96%
        // (about 0.665 after 10 ticks); vertical motion is zeroed either way.
        if (this.riddenEntity != null) {
            this.motionX *= 0.996999979019165;
            this.motionY *= 0.0;
            this.motionZ *= 0.996999979019165;
            return;
        }
        this.motionX *= 0.9599999785423279;
        this.motionY *= 0.0;
        this.motionZ *= 0.9599999785423279;
    }

    public int getLapCount() {
        return dataWatcher.getInt(17);
    }

    @Override
    public void setVelocity(double d, double d2, double d3) {
        this.motionX = d;
        this.prevMotionX = d;
        this.motionY = d2;
        this.prevMotionY = d2;
        this.motionZ = d3;
        this.prevMotionZ = d3;
    }

    @Override
    public void applyEntityCollision(Entity entity) {
        if (worldObj.isRemote) {
            return;
        }
        if (entity.noClip) {
            return;
        }
        if (this.noClip) {
            return;
        }
        if (entity == this.riddenEntity) {
            return;
        }
        if (entity instanceof Entity2 && !(entity instanceof Player2) && !(entity instanceof MobEntity)
                && this.getDriveState() == DriveState.RIDEABLE
                && this.motionX * this.motionX + this.motionZ * this.motionZ > 0.01
                && this.riddenEntity == null && entity.riddenByEntity == null) {
            entity.setRiddenBy(this);
        }
        double d3 = entity.posX - this.posX;
        double d2 = entity.posZ - this.posZ;
        double d = d3 * d3 + d2 * d2;
        // Entities whose centres are within 0.01 blocks of each other (squared distance 1e-4) are
        // not pushed.
        if (d >= 9.999999747378752e-05) {
            double d10 = FastMath.sqrt(d);
            double d4 = d3 / d10;
            double d11 = d2 / d10;
            // Push strength is 1/distance capped at 1, times 0.1, times (1 - inverseFriction),
            // times 0.5. At distance 0.5 along x, with inverseFriction 0, the push is (0.05, 0).
            double d12 = 1.0 / d10;
            if (d12 > 1.0) {
                d12 = 1.0;
            }
            double d13 = d4 * d12;
            double d14 = d11 * d12;
            d13 *= 0.10000000149011612;
            d14 *= 0.10000000149011612;
            d13 *= (double)(1.0f - this.inverseFriction);
            d14 *= (double)(1.0f - this.inverseFriction);
            d13 *= 0.5;
            d14 *= 0.5;
            if (entity instanceof Vehicle) {
                double d15 = entity.posX - this.posX;
                double d16 = entity.posZ - this.posZ;
                // Vehicle pairs interact only when the offset between them lies within about 37
                // degrees of this vehicle's facing axis (absolute cosine of at least 0.8), so
                // vehicles passing side by side are ignored.
                double d17 = Math.abs(new Vec32(d15, 0.0, d16).normalize()
                        .dot(new Vec32(FastMath.fastSin(this.rotationYaw * 3.1415927f / 180.0f), 0.0,
                        FastMath.fastCos(this.rotationYaw * 3.1415927f / 180.0f)).normalize()));
                if (d17 < 0.800000011920929) {
                    return;
                }
                double d19 = entity.motionX + this.motionX;
                double d18 = entity.motionZ + this.motionZ;
                // A FURNACE vehicle hitting one of another kind drags it: the other keeps 20% of
                // its own motion and takes on the FURNACE one's motion, while the FURNACE one
                // keeps 95%. This branch and the next cover the two orderings.
                if (((Vehicle) entity).getDriveState() == DriveState.FURNACE && this.getDriveState() != DriveState.FURNACE) {
                    this.motionX *= 0.20000000298023224;
                    this.motionZ *= 0.20000000298023224;
                    this.addVelocity(entity.motionX - d13, 0.0, entity.motionZ - d14);
                    entity.motionX *= 0.949999988079071;
                    entity.motionZ *= 0.949999988079071;
                    return;
                }
                if (((Vehicle) entity).getDriveState() != DriveState.FURNACE && this.getDriveState() == DriveState.FURNACE) {
                    entity.motionX *= 0.20000000298023224;
                    entity.motionZ *= 0.20000000298023224;
                    entity.addVelocity(this.motionX + d13, 0.0, this.motionZ + d14);
                    this.motionX *= 0.949999988079071;
                    this.motionZ *= 0.949999988079071;
                    return;
                }
                // Otherwise both keep 20% of their own motion and add the average of the two,
                // split by the push; for x motions of 0.4 and 0 with no push, this vehicle ends at
                // 0.08 + 0.2 = 0.28.
                double d20 = d19 / 2.0;
                double d21 = d18 / 2.0;
                this.motionX *= 0.20000000298023224;
                this.motionZ *= 0.20000000298023224;
                this.addVelocity(d20 - d13, 0.0, d21 - d14);
                entity.motionX *= 0.20000000298023224;
                entity.motionZ *= 0.20000000298023224;
                entity.addVelocity(d20 + d13, 0.0, d21 + d14);
                return;
            }
            // A non-vehicle entity takes a quarter of the push away from this vehicle, while this
            // vehicle takes the full push the other way.
            addVelocity(-d13, 0.0, -d14);
            entity.addVelocity(d13 / 4.0, 0.0, d14 / 4.0);
        }
    }

    @Override
    public Expression createComponent() {
        if (this.hasDisplayName()) {
            KeyCursor keyCursor = new KeyCursor(this.customName);
            keyCursor.getMeta().setText(this.getEntityName());
            keyCursor.getMeta().setText(this.getPosition().toString());
            return keyCursor;
        }
        ArrayCursor entityName = new ArrayCursor(this.getName(), new Object[0]);
        entityName.getMeta().setText(this.getEntityName());
        entityName.getMeta().setText(this.getPosition().toString());
        return entityName;
    }

    /** Decrypts the string with the given index, caching ciphers per thread. */
    private static String decryptString(int id, long seed) {
        try {
            // The slot index mixes id, the low 15 bits of seed and a constant; each slot is
            // decrypted at most once and then served from decryptedStrings.
            int index = id ^ (int) (seed & 0x7FFFL) ^ (int) ((long) -332160011 ^ -332164452);
            if (decryptedStrings[index] == null) {
                Object[] tools;
                try {
                    Long thread = Thread.currentThread().getId();
                    tools = cipherCache.get(thread);
                    if (tools == null) {
                        tools = new Object[3];
                        tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        tools[1] = SecretKeyFactory.getInstance("DES");
                        tools[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(thread, tools);
                    }
                } catch (Exception e) {
                    // Failures to obtain the cipher tools are wrapped in an unchecked exception.
                    throw new RuntimeException("flashy/qQ", e);
                }
                // The same big-endian seed-to-key layout as the static initializer; the cipher is
                // re-initialised on every miss because each entry may have its own seed.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) tools[1]).generateSecret(spec);
                ((Cipher) tools[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) tools[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeChars(((Cipher) tools[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void readNbt(CompoundTag compoundTag) {
        long seed = key ^ (0x22dbbdd1798fdebL ^ 0x22dd88abb857a76L);
        if (compoundTag.hasKey(storedFlagKey((int) ((long) 855891721 ^ 855897654),
                0x10b62e012b60ce7fL ^ 0x26b93b7881b38404L ^ seed))) {
            int meta = compoundTag.getInteger(storedMetaKey((int) ((long) 1251930829 ^ 1251933372),
                    0x622afe8db800df87L ^ 0x1268c43bd0c632b1L ^ seed));
            if (compoundTag.hasKeyOfType(storedBlockTypeKey((int) ((long) -1146994584 ^ -1146999550),
                    0x5a2d9f0e37123663L ^ 0x7caf306eedfc3845L ^ seed), 8)) {
                Block block = Block.getByName(compoundTag.getString(storedBlockNameKey((int) ((long) -1903110315 ^ -1903117761),
                        0xb06a571927a929c5L ^ 0x96e8f879fd4727e3L ^ seed)));
                if (block == null) {
                    this.setPlacedBlock(Blocks.AIR.getDefaultState());
                } else {
                    this.setPlacedBlock(block.getStateFromMeta(meta));
                }
            } else {
                Block block = Block.getById(compoundTag.getInteger(storedBlockIdKey((int) ((long) -1920294342 ^ -1920282800),
                        0xd9fefacc32cb1502L ^ 0xff7c55ace8251b24L ^ seed)));
                if (block == null) {
                    this.setPlacedBlock(Blocks.AIR.getDefaultState());
                } else {
                    this.setPlacedBlock(block.getStateFromMeta(meta));
                }
            }
            this.setBlockOffset(compoundTag.getInteger(storedOffsetKey((int) ((long) 1318016560 ^ 1318000404),
                    0xd4060adc76fdd14cL ^ 0xd56c7d2aeda5f322L ^ seed)));
        }
        if (!compoundTag.hasKeyOfType(storedNameTypeKey((int) ((long) -939420336 ^ -939397921),
                0x8c9c6c4cc08f72ecL ^ 0x8abce5dd1e50e82dL ^ seed), 8)) {
            return;
        }
        if (compoundTag.getString(storedNameCheckKey((int) ((long) 802793281 ^ 802807502),
                0x945bb31accbb9ab5L ^ 0x927b3a8b12640074L ^ seed)).length() <= 0) {
            return;
        }
        this.customName = compoundTag.getString(storedNameKey((int) ((long) 1907351 ^ 1925912),
                0x47c4eee88660a603L ^ 0x41e4677958bf3cc2L ^ seed));
    }

    @Override
    protected void defineData() {
        dataWatcher.putValue(17, new Integer(0));
        dataWatcher.putValue(18, new Integer(1));
        dataWatcher.putValue(19, new Float(0.0F));
        dataWatcher.putValue(20, new Integer(0));
        dataWatcher.putValue(21, new Integer(6));
        dataWatcher.putValue(22, Byte.valueOf((byte) 0));
    }

    /**
     * Per-axis cap shared by moveAlongTrack and applyGroundDrag.
     */
    protected double getMaxSpeed() {
        return 0.4;
    }

    /**
     * Read by applyEntityCollision for the FURNACE and RIDEABLE rules and by subclasses.
     */
    public abstract DriveState getDriveState();

    /**
     * Stores the numeric state id in slot 20 and turns on the synced flag, so getPlacedBlock reads
     * it from now on.
     */
    public void setPlacedBlock(BindingState state) {
        getSettings().setValue(20, Integer.valueOf(Block.getStateId(state)));
        setSyncedFlag(true);
    }

    /**
     * Returns getDefaultBlockState (air here) until a block has been set.
     */
    public BindingState getPlacedBlock() {
        if (!this.isSyncedOn()) {
            return this.getDefaultBlockState();
        }
        return Block.getStateById(this.getSettings().getInt(20));
    }

    public void setSpeed(float f) {
        dataWatcher.setValue(19, Float.valueOf(f));
    }

    @Override
    public void setInterpolationTarget(double x, double y, double z, float yaw, float pitch, int ticks, boolean teleport) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.targetYaw = yaw;
        this.targetScale = pitch;
        this.interpTicks = ticks + 2;
        this.motionX = this.prevMotionX;
        this.motionY = this.prevMotionY;
        this.motionZ = this.prevMotionZ;
    }

    /** Bootstrap for the string constant call sites. */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // The call's arguments are collected into an Object[] and lookup, site and name are
            // bound in front, which matches resolve's signature. The cast then adapts resolve's
            // Object return to the site's String type, and the first call makes resolve install
            // the constant.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[3];
            bound[0] = lookup;
            bound[1] = site;
            bound[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/qQ").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Returned by getPlacedBlock while the synced flag is off.
     */
    public BindingState getDefaultBlockState() {
        return Blocks.AIR.getDefaultState();
    }

    @Override
    public String getName() {
        if (this.customName != null) {
            return this.customName;
        }
        return super.getName();
    }

    /**
     * Slot 22 holds 1 for on and 0 for off, and isSyncedOn checks for exactly 1.
     */
    public void setSyncedFlag(boolean bl) {
        getSettings().setValue(22, Byte.valueOf((byte) (bl ? 1 : 0)));
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged, checked or not;
     * nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links the call site in cell 0 once. A LinkageError is stored in the cell and rethrown on
     * every later call by get(). invokeExact needs the exact (int, long) to String type from
     * keyType.
     */
    private static String gameRuleName(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Caches the handle for bootstrap in cell 1; reflective failures are turned into LinkageErrors
     * by failure and kept in the cell.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(Vehicle.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call-site type shared by all key helpers; it must match their invokeExact call exactly.
     */
    private static MethodType keyType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as gameRuleName, using cell 2.
     */
    private static String sectionName(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 3.
     */
    private static String syncedFlagKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 4.
     */
    private static String placedBlockKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 5.
     */
    private static String placedMetaKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 6.
     */
    private static String blockOffsetKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 7.
     */
    private static String customNameKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 8.
     */
    private static String storedFlagKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 9.
     */
    private static String storedMetaKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 10.
     */
    private static String storedBlockTypeKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 11.
     */
    private static String storedBlockNameKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 12.
     */
    private static String storedBlockIdKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 13.
     */
    private static String storedOffsetKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 14.
     */
    private static String storedNameTypeKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 15.
     */
    private static String storedNameCheckKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same linking as gameRuleName, using cell 16.
     */
    private static String storedNameKey(int id, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Caches the handle for resolve in cell 17, the last of the 18 cells.
     */
    private static MethodHandle resolverHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, MethodHandles.lookup().findStatic(Vehicle.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(17, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of resolve: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Holds either a linked value or the LinkageError from linking it; cells 0 and 2 to 16 hold
     * call sites, and cells 1 and 17 hold method handles.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet lets only the first writer fill a cell, and the stored cell, possibly
         * another thread's, is returned so all callers share one result.
         */
        static CallSiteLinker keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinker(object, linkageError));
            return cells.get(n);
        }

        /**
         * A failed link fails the same way on every use.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals the requested type. Errors pass through and any other throwable
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object made = methodHandle.invokeWithArguments(objectArray);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError: for example,
         * NoSuchMethodException becomes NoSuchMethodError, and other cases default to
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is;
         * otherwise the cause, or the exception itself, is attached.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the key helpers to pass failures from
         * invokeExact through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
