/*
 * Simulates a rideable floating hull: it tests how much of its box is in material STATE_16,
 * applies buoyancy and rider steering, caps speed, turns towards its direction of travel and
 * breaks apart on fast collisions or hard falls, dropping planks, sticks or a boat item. Damage,
 * hit timer and a damage-taken counter live in data-watcher slots 17 to 19, so both sides see the
 * same values. On a remote world with clientControlled set, tickPhysics skips the simulation and
 * steps towards targets stored by applyServerUpdate. The game-rule names it checks come from
 * site0, site1 and site2, which link a call site once through LinkageCache and return a string
 * DES-decrypted on first use and cached after that.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * EntityTypeH — rideable boat entity.
 * 
 * Floats on water, is steered by a living rider and can smooth
 * position updates over several ticks on the client.
 */
public class EntityTypeH extends Entity {
    
    // Interpolation target sent by the server
    private int positionSteps;
    /**
     * Written by applyServerUpdate and read by the client branch of tickPhysics, which moves
     * 1/positionSteps of the remaining gap each tick until positionSteps reaches zero.
     */
    private double targetX, targetY, targetZ;
    private double targetYaw, targetPitch;
    /**
     * Velocity saved by setVelocity and zeroed by the snap branch of applyServerUpdate. Every
     * other update copies it back into motion, so a velocity given earlier survives the drag
     * applied in later ticks.
     */
    private double lastMotionX, lastMotionY, lastMotionZ;
    /**
     * Chooses the branch in applyServerUpdate and, on a remote world, whether tickPhysics
     * interpolates or runs the full simulation.
     */
    private boolean clientControlled = true;
    /**
     * Multiplies the rider's forward input in tickPhysics. It moves 1/35 of the way to its bound
     * each tick. From 0.07 the first accelerating tick gives 0.07 + 0.28/35 = 0.078.
     */
    private double speedFactor = 0.07D; // base speed, raised towards 0.35 while accelerating
    
    public EntityTypeH(World world) {
        super(world);
        this.preventSpawn = true;
        this.setSize(1.5F, 0.6F);
    }
    
    public EntityTypeH(World world, double x, double y, double z) {
        this(world);
        // Making prevPos equal the spawn point means no movement shows between the previous and
        // current position before the first tick.
        this.setPosition(x, y, z);
        this.motionX = 0.0D;
        this.motionY = 0.0D;
        this.motionZ = 0.0D;
        this.prevPosX = x;
        this.prevPosY = y;
        this.prevPosZ = z;
    }
    
    @Override
    protected boolean canBeSteered() {
        return false;
    }
    
    @Override
    public boolean canBePushed() {
        return true;
    }
    
    @Override
    protected void initDataWatcher() {
        // The accessors at the end read and write these same slots as Integer, Integer and Float.
        // Slot numbers and value types here must match them.
        this.dataWatcher.putValue(17, new Integer(0));
        this.dataWatcher.putValue(18, new Integer(1));
        this.dataWatcher.putValue(19, new Float(0.0F));
    }
    
    /**
     * Receives a position and rotation update and schedules the movement towards it.
     */
    @Override
    public void applyServerUpdate(double x, double y, double z, float yaw, float pitch, int steps, boolean onGround) {
        // Snap case: position, previous position and both velocity sets are reset, and
        // positionSteps 0 stops interpolation. The early return leaves the old targets in place.
        if (onGround && this.rider != null) {
            // Jump straight to the given position
            this.posX = this.prevPosX = x;
            this.posY = this.prevPosY = y;
            this.posZ = this.prevPosZ = z;
            this.rotationYaw = yaw;
            this.rotationPitch = pitch;
            this.positionSteps = 0;
            this.setPosition(x, y, z);
            this.motionX = this.motionY = this.motionZ = 0.0D;
            this.lastMotionX = this.lastMotionY = this.lastMotionZ = 0.0D;
            return;
        } else if (this.clientControlled) {
            // Client-controlled prediction
            this.positionSteps = steps + 5;
        } else {
            // Distance-based sync
            double distSq = (x - this.posX) * (x - this.posX) + 
                           (y - this.posY) * (y - this.posY) + 
                           (z - this.posZ) * (z - this.posZ);
            // With clientControlled off, only jumps of more than one block (squared distance over
            // 1) are taken, spread over 3 ticks. An offset of (0.8, 0.5, 0) gives 0.64 + 0.25 =
            // 0.89 and is ignored.
            if (distSq > 1.0D) {
                this.positionSteps = 3;
            } else {
                return;
            }
        }
        
        // Reached by the client-controlled branch and the far-jump branch. Motion is reset to the
        // last setVelocity value, or to zero after a snap.
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.targetYaw = yaw;
        this.targetPitch = pitch;
        this.motionX = this.lastMotionX;
        this.motionY = this.lastMotionY;
        this.motionZ = this.lastMotionZ;
    }
    
    @Override
    public BoundingBox3 getCollisionBoxOf(Entity entity) {
        // Another entity collides against its own bounding box, not against this hull's box.
        return entity.getEntityBoundingBox();
    }
    
    @Override
    public boolean mountEntity(Player2 player) {
        // If another Player2 already rides, nothing changes but true is still returned. Otherwise
        // the passenger link is made only on the server.
        if (this.rider != null && this.rider instanceof Player2 && this.rider != player) {
            return true;
        }
        if (!this.world.isRemote) {
            player.addPassenger(this);
        }
        return true;
    }
    
    @Override
    public void setVelocity(double x, double y, double z) {
        // Also stores the values in lastMotion so applyServerUpdate can restore them after later
        // drag.
        this.motionX = this.lastMotionX = x;
        this.motionY = this.lastMotionY = y;
        this.motionZ = this.lastMotionZ = z;
    }
    
    @Override
    protected void handleFallDamage(double fallDistance, boolean onGround, Block block, Vector32 pos) {
        // Mixes cipherKey with a fixed mask. The result goes into site1's long argument, whose low
        // 15 bits help pick the string slot in decryptString.
        long key = cipherKey ^ (0x34414253c6c6aff9L ^ 0x3441138c3dc3929cL);
        if (onGround) {
            // Only falls of more than 3 count on landing. The distance is reset to 0 inside this
            // branch, so shorter falls keep adding up over later landings.
            if (this.fallDistance0 > 3.0F) {
                this.applyFallDamage(this.fallDistance0, 1.0F);
                if (!this.world.isRemote && !this.onGround) {
                    this.refreshFlag();
                    if (this.world.getGameRules().getBoolean(site1(-243308315 ^ -243319286, 0x307ed2749f9333d4L ^ 0x3d8a523aeca792beL ^ key))) {
                        for (int i = 0; i < 3; ++i) {
                            this.dropItemWithOffset(ItemStack.getItemFromBlock(Blocks.planks), 1, 0.0F);
                        }
                        for (int i = 0; i < 2; ++i) {
                            this.dropItemWithOffset(Items.stick, 1, 0.0F);
                        }
                    }
                }
                this.fallDistance0 = 0.0F;
            }
        } else if (this.world.getBlockState(new Vector32(this).down()).getType().getMaterial() != BlockState2.STATE_16 && fallDistance < 0.0D) {
            this.fallDistance0 = (float)(this.fallDistance0 - fallDistance);
        }
    }
    
    @Override
    public void decayDamage() {
        // Flips the sign of slot 18, sets the hit timer to 10 ticks (tickPhysics counts it down)
        // and scales damage by 11. A damage of 2 becomes 22.
        this.setDamageTaken(-this.getDamageTaken());
        this.setTimeSinceHit(10);
        this.setDamage(this.getDamage() * 11.0F);
    }
    
    @Override
    public boolean isRidingOnLand() {
        return !this.onGround;
    }
    
    @Override
    public boolean damageEntity(Attribute2 attribute, float amount) {
        long key = cipherKey ^ (0x9c0d8f66c33be8b1L ^ 0x9c0de3b577714725L);
        if (this.isInvulnerableTo(attribute)) {
            return false;
        } else if (!this.world.isRemote && !this.onGround) {
            // Hits of type PairSelector whose source is the current rider are ignored.
            if (this.rider != null && this.rider == attribute.getSource() && attribute instanceof PairSelector) {
                return false;
            } else {
                this.setDamageTaken(-this.getDamageTaken());
                this.setTimeSinceHit(10);
                // Each point of amount adds 10 damage, and tickPhysics removes 1 per tick. A hit
                // of 2 gives 20 and the hull survives. A hit of 5 gives 50, which passes the 40
                // limit.
                this.setDamage(this.getDamage() + amount * 10.0F);
                this.updateWaterState();

                // A creative-mode player destroys the boat at once
                boolean creativeDestruction = attribute.getSource() instanceof Player2 
                    && ((Player2)attribute.getSource()).capabilities.isCreativeMode;

                // On destruction the rider link is passed to addPassenger and the boat item drops
                // if the game rule allows it. refreshFlag then runs in both the creative and the
                // damage case.
                if (creativeDestruction || this.getDamage() > 40.0F) {
                    if (this.rider != null) {
                        this.rider.addPassenger(this);
                    }

                    // The boat item drops only when not destroyed in creative mode
                    if (!creativeDestruction && this.world.getGameRules().getBoolean(site0(1692456311 ^ 1692446235, 0xc4652552d566be1aL ^ 0xc0b2c6bba422a003L ^ key))) {
                        this.dropItemWithOffset(Items.boat, 1, 0.0F);
                    }

                    this.refreshFlag();
                }

                return true;
            }
        } else {
            // Remote worlds, or a hull that is onGround, report the hit as handled without
            // changing any damage.
            return true;
        }
    }
    
    @Override
    public void updateRiderPosition() {
        if (this.rider != null) {
            // The rider sits 0.4 blocks from the centre along the yaw direction. At yaw 0 the
            // offset is (0.4, 0). At yaw 90 it is about (0, 0.4). Height is posY - 0.3 plus the
            // rider's own offset.
            double offsetX = Math.cos(this.rotationYaw * Math.PI / 180.0D) * 0.4D;
            double offsetZ = Math.sin(this.rotationYaw * Math.PI / 180.0D) * 0.4D;
            this.rider.setPosition(this.posX + offsetX, this.posY + this.getMountedYOffset() + this.rider.getYOffset(), this.posZ + offsetZ);
        }
    }
    
    @Override
    protected void onUpdatePacket(CompoundTag dataTag) {
        // The boat keeps no extra data
    }
    
    @Override
    protected void onPacketSent(CompoundTag dataTag) {
        // The boat keeps no extra data
    }
    
    @Override
    public void tickPhysics() {
        long key = cipherKey ^ (0x5eec7a594a76ce4dL ^ 0x5eec71be59439423L);
        
        super.tickPhysics();
        
        // Hit timer and damage each drop by one per tick, but only while positive.
        if (this.getTimeSinceHit() > 0) {
            this.setTimeSinceHit(this.getTimeSinceHit() - 1);
        }
        if (this.getDamage() > 0.0F) {
            this.setDamage(this.getDamage() - 1.0F);
        }
        // Saved before moving, so the yaw step at the end uses only this tick's displacement.
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        
        // Water physics: share of the hull under water, checked in five slices
        byte segments = 5;
        double waterLevel = 0.0D;
        for (int segment = 0; segment < segments; ++segment) {
            // Slice k spans heights k/5 to (k+1)/5 of the box, shifted 0.125 down. Each slice
            // touching STATE_16 adds 0.2, so waterLevel runs from 0 to 1 in steps of 0.2.
            double bottomY = this.getEntityBoundingBox().minY + (this.getEntityBoundingBox().maxY - this.getEntityBoundingBox().minY) * (segment + 0) / segments - 0.125D;
            double topY = this.getEntityBoundingBox().minY + (this.getEntityBoundingBox().maxY - this.getEntityBoundingBox().minY) * (segment + 1) / segments - 0.125D;
            BoundingBox3 segmentBox = new BoundingBox3(this.getEntityBoundingBox().minX, bottomY, this.getEntityBoundingBox().minZ, this.getEntityBoundingBox().maxX, topY, this.getEntityBoundingBox().maxZ);
            if (this.world.isMaterialInBox(segmentBox, BlockState2.STATE_16)) {
                waterLevel += 1.0D / segments;
            }
        }
        
        // Taken before steering or capping changes motion. It serves as this tick's starting speed
        // for the splash threshold, the acceleration test and the wreck test.
        double horizontalSpeed = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
        double xChange;
        double zChange;
        int spawnCount;
        
        // Particle count is the smallest whole number not below 1 + speed*60. At speed 0.3 that is
        // 19, and at the 0.35 cap it is 22.
        if (horizontalSpeed > 0.2975D) {
            double rotX = Math.cos(this.rotationYaw * Math.PI / 180.0D);
            double rotZ = Math.sin(this.rotationYaw * Math.PI / 180.0D);
            
            for (int i = 0; (double)i < 1.0D + horizontalSpeed * 60.0D; ++i) {
                double spawnX = (double)(this.random.nextFloat() * 2.0F - 1.0F);
                double spawnZ = (double)(this.random.nextInt(2) * 2 - 1) * 0.7D;
                
                // Half the particles sit ±0.7 to the side of the heading and scatter up to 0.8
                // along it. The rest sit one block ahead and scatter up to 0.7 to the side.
                if (this.random.nextBoolean()) {
                    xChange = this.posX - rotX * spawnX * 0.8D + rotZ * spawnZ;
                    zChange = this.posZ - rotZ * spawnX * 0.8D - rotX * spawnZ;
                    this.world.spawnParticle(ParticleType.WATER_SPLASH, xChange, this.posY - 0.125D, zChange, this.motionX, this.motionY, this.motionZ, new int[0]);
                } else {
                    xChange = this.posX + rotX + rotZ * spawnX * 0.7D;
                    zChange = this.posZ + rotZ - rotX * spawnX * 0.7D;
                    this.world.spawnParticle(ParticleType.WATER_SPLASH, xChange, this.posY - 0.125D, zChange, this.motionX, this.motionY, this.motionZ, new int[0]);
                }
            }
        }
        
        // Only a remote world with clientControlled set interpolates. The server, and a client
        // with it off, run the full simulation below.
        if (this.world.isRemote && this.clientControlled) {
            // Move towards the last received position
            if (this.positionSteps > 0) {
                // zChange holds the Y coordinate here. With 3 steps and a target 3 blocks away,
                // the boat moves 1 block each tick: 3/3, then 2/2, then 1/1. It arrives exactly as
                // positionSteps reaches 0.
                xChange = this.posX + (this.targetX - this.posX) / this.positionSteps;
                zChange = this.posY + (this.targetY - this.posY) / this.positionSteps;
                double zPos = this.posZ + (this.targetZ - this.posZ) / this.positionSteps;
                double wrappedYaw = FastMath.wrapDegreesDouble(this.targetYaw - this.rotationYaw);
                this.rotationYaw = (float)(this.rotationYaw + wrappedYaw / this.positionSteps);
                this.rotationPitch = (float)(this.rotationPitch + (this.targetPitch - this.rotationPitch) / this.positionSteps);
                --this.positionSteps;
                this.setPosition(xChange, zChange, zPos);
                this.setRotation(this.rotationYaw, this.rotationPitch);
            } else {
                // With no pending steps the client moves by its own motion and applies the same
                // drag as the server: 0.99 horizontally and 0.95 vertically per tick.
                xChange = this.posX + this.motionX;
                zChange = this.posY + this.motionY;
                double zPos = this.posZ + this.motionZ;
                this.setPosition(xChange, zChange, zPos);
                if (this.isInWeb) {
                    this.motionX *= 0.5D;
                    this.motionY *= 0.5D;
                    this.motionZ *= 0.5D;
                }
                this.motionX *= 0.9900000095367432D;
                this.motionY *= 0.949999988079071D;
                this.motionZ *= 0.9900000095367432D;
            }
        } else {
            // Buoyancy
            if (waterLevel < 1.0D) {
                // Below full submersion the push is 0.04*(2w-1). At w = 0 it is -0.04, at w = 0.4
                // it is -0.008 and at w = 0.8 it is +0.024. When fully submerged, sinking is
                // halved and 0.007 is added.
                double yGravity = waterLevel * 2.0D - 1.0D;
                this.motionY += 0.03999999910593033D * yGravity;
            } else {
                if (this.motionY < 0.0D) {
                    this.motionY /= 2.0D;
                }
                this.motionY += 0.007000000216066837D;
            }
            
            // Steering from the rider's movement input
            if (this.rider instanceof Entity2) {
                Entity2 mountedEnt = (Entity2)this.rider;
                // Strafe only turns the push direction by 90 degrees per unit. Its size comes from
                // moveForward, so strafing alone adds nothing. At speedFactor 0.07 with full
                // forward input, 0.0035 is added per tick.
                float f = this.rider.rotationYaw + -mountedEnt.moveStrafing * 90.0F;
                this.motionX += -Math.sin(f * 3.1415927F / 180.0F) * this.speedFactor * mountedEnt.moveForward * 0.05000000074505806D;
                this.motionZ += Math.cos(f * 3.1415927F / 180.0F) * this.speedFactor * mountedEnt.moveForward * 0.05000000074505806D;
            }
            
            // Speed limiting
            double horizontalSpeedCheck = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
            // Scales both axes by the same factor, so direction is kept. A speed of 0.5 is scaled
            // by 0.7.
            if (horizontalSpeedCheck > 0.35D) {
                double limitFactor = 0.35D / horizontalSpeedCheck;
                this.motionX *= limitFactor;
                this.motionZ *= limitFactor;
                horizontalSpeedCheck = 0.35D;
            }
            
            // speedFactor rises only if the speed grew this tick. Otherwise it decays towards 0.07
            // by 1/35 of the gap, so 0.35 becomes 0.342 after one tick.
            if (horizontalSpeedCheck > horizontalSpeed && this.speedFactor < 0.35D) {
                this.speedFactor += (0.35D - this.speedFactor) / 35.0D;
                if (this.speedFactor > 0.35D) {
                    this.speedFactor = 0.35D;
                }
            } else {
                this.speedFactor -= (this.speedFactor - 0.07D) / 35.0D;
                if (this.speedFactor < 0.07D) {
                    this.speedFactor = 0.07D;
                }
            }
            
            // Clear certain blocks at the four corners of the hull
            int collisionAxis;
            for (collisionAxis = 0; collisionAxis < 4; ++collisionAxis) {
                // collisionAxis % 2 and collisionAxis / 2 give offsets of ±0.4 on x and z, so the
                // four corners are checked at floor(posY) and one block higher. Either block found
                // also sets shouldRefresh to false before moveEntity runs.
                xChange = FastMath.floorDouble(this.posX + ((double)(collisionAxis % 2) - 0.5D) * 0.8D);
                zChange = FastMath.floorDouble(this.posZ + ((double)(collisionAxis / 2) - 0.5D) * 0.8D);
                
                for (spawnCount = 0; spawnCount < 2; ++spawnCount) {
                    int groundY = FastMath.floorDouble(this.posY) + spawnCount;
                    Vector32 blockPos = new Vector32((int)xChange, groundY, (int)zChange);
                    Block block = this.world.getBlockState(blockPos).getType();

                    if (block == Blocks.waterlily) {
                        this.world.removeBlock(blockPos);
                        this.shouldRefresh = false;
                    } else if (block == Blocks.snowLayer) {
                        this.world.breakBlock(blockPos, true);
                        this.shouldRefresh = false;
                    }
                }
            }
            
            if (this.isInWeb) {
                this.motionX *= 0.5D;
                this.motionY *= 0.5D;
                this.motionZ *= 0.5D;
            }
            
            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            
            // A fast collision wrecks the boat
            if (this.shouldRefresh && horizontalSpeed > 0.2975D) {
                if (!this.world.isRemote && !this.onGround) {
                    this.refreshFlag();
                    if (this.world.getGameRules().getBoolean(site2(769851631 ^ 769883011, 0x4dce1d56e9deedc4L ^ 0x4919998b3fe50627L ^ key))) {
                        for (int i = 0; i < 3; ++i) {
                            this.dropItemWithOffset(ItemStack.getItemFromBlock(Blocks.planks), 1, 0.0F);
                        }
                        for (int i = 0; i < 2; ++i) {
                            this.dropItemWithOffset(Items.stick, 1, 0.0F);
                        }
                    }
                }
            } else {
                this.motionX *= 0.9900000095367432D;
                this.motionY *= 0.949999988079071D;
                this.motionZ *= 0.9900000095367432D;
            }
            
            // The displacement prev minus current points backwards, so atan2 of it gives the yaw
            // the hull turns towards. Moves under about 0.032 blocks (squared 0.001) keep the
            // current yaw.
            this.rotationPitch = 0.0F;
            double desiredYaw = (double)this.rotationYaw;
            double lastX = this.prevPosX - this.posX;
            double lastZ = this.prevPosZ - this.posZ;
            
            if (lastX * lastX + lastZ * lastZ > 0.001D) {
                desiredYaw = (double)((float)(FastMath.atan2(lastZ, lastX) * 180.0D / Math.PI));
            }
            
            // Turn towards the direction of travel, at most 20 degrees per tick
            double rotationError = FastMath.wrapDegreesDouble(desiredYaw - (double)this.rotationYaw);
            // Clamping caps turning at 20 degrees per tick. An error of 50 turns by 20 now and by
            // the rest over later ticks.
            if (rotationError > 20.0D) {
                rotationError = 20.0D;
            }
            
            if (rotationError < -20.0D) {
                rotationError = -20.0D;
            }
            
            this.rotationYaw = (float)((double)this.rotationYaw + rotationError);
            this.setRotation(this.rotationYaw, this.rotationPitch);
            
            if (!this.world.isRemote) {
                // Searches 0.2 blocks further out horizontally. Only pushable EntityTypeH
                // instances other than the rider get applyEntityCollision with this hull.
                List<Entity> nearbyEntities = this.world.getEntitiesInBox(this, this.getEntityBoundingBox().expand(0.20000000298023224D, 0.0D, 0.20000000298023224D));
                if (nearbyEntities != null && !nearbyEntities.isEmpty()) {
                    for (int entityIndex = 0; entityIndex < nearbyEntities.size(); ++entityIndex) {
                        Entity nearbyEntity = (Entity)nearbyEntities.get(entityIndex);
                        if (nearbyEntity != this.rider && nearbyEntity.canBePushed() && nearbyEntity instanceof EntityTypeH) {
                            nearbyEntity.applyEntityCollision(this);
                        }
                    }
                }
                
                // A rider that is standing on ground is dropped from this hull's rider field on
                // the server.
                if (this.rider != null && this.rider.onGround) {
                    this.rider = null;
                }
            }
        }
    }
    
    // Synced data: 17 and 18 hold ints, 19 a float
    public void setDamageTaken(int damage) {
        // Slot 18. Each hit in damageEntity or decayDamage flips its sign.
        this.dataWatcher.setValue(18, Integer.valueOf(damage));
    }
    
    public int getDamageTaken() {
        return this.dataWatcher.getInt(18);
    }
    
    public void setTimeSinceHit(int time) {
        // Slot 17. Set to 10 on hits and lowered by one per tick in tickPhysics.
        this.dataWatcher.setValue(17, Integer.valueOf(time));
    }
    
    public int getTimeSinceHit() {
        return this.dataWatcher.getInt(17);
    }
    
    public void setDamage(float damage) {
        // Slot 19. Above 40 in damageEntity the hull is destroyed. It decays by 1 per tick.
        this.dataWatcher.setValue(19, Float.valueOf(damage));
    }
    
    public float getDamage() {
        return this.dataWatcher.getFloat(19);
    }
    
    @Override
    public double getMountedYOffset() {
        // Added to posY in updateRiderPosition, which puts the rider 0.3 below the hull position
        // before the rider's own offset.
        return -0.3D;
    }
    
    /**
     * Sets whether position updates are smoothed over several ticks on the client.
     */
    public void setClientControlled(boolean controlled) {
        // Passing false makes applyServerUpdate use the one-block distance rule, and makes a
        // client run the full simulation in tickPhysics.
        this.clientControlled = controlled;
    }
    
    @Override
    public BoundingBox3 getCollisionBox() {
        return this.getEntityBoundingBox();
    }

    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, created on first use
     * in decryptString. Cipher objects keep state between init and doFinal, so each thread gets
     * its own set.
     */
    private static final Map<Long, Object[]> threadCipherCache;
    /**
     * Initializers run in text order, so this must stay above the static block, which reads it.
     * Every key in the class is cipherKey XORed with a constant.
     */
    private static final long cipherKey = KeyDeriver.forClass(0xd1410926ecc81d83L ^ 0xe0fb3824d3bf6954L, 0xc31c7fe426dafe2L ^ 0x5d9890021450376eL, MethodHandles.lookup().lookupClass()).derive(0xf5f0eff82618cbebL ^ 0xf5f048b74ec1c023L);
    /**
     * Filled once by the static block. Each entry is decrypted again in decryptString with the
     * caller's key, so a string passes through two DES layers.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache with the same two slots, so each string is decrypted at most once.
     */
    private static final String[] decryptedStrings;

    static {
        try {
            threadCipherCache = new HashMap<>(13);
            long key = cipherKey ^ (0x7af61bfe4cdfffe2L ^ 0x7af653ccdb2d3706L);
            Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Unpacks the long big-endian into the 8-byte DES key: byte i is (key << 8i) >>> 56.
            // Thus 0x0102030405060708 would give bytes 01 to 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte)(key << (8 * i) >>> 56);
             
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            desCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            String[] encryptedData = new String[2];
            int index = 0;
            String rawData = "";
            int totalLength = rawData.length();
            int processed = -1;
            // processed starts at -1 and is pre-incremented, so the first 32-char chunk starts at
            // 0. After each chunk, the char at processed gives the next length, and the next ++
            // skips that char. For example, a 16 at index 32 makes the next chunk [33, 49).
            int length = 32;
            // Chunks follow each other; the char after a chunk gives the next chunk's length
            while (true) {
                String encoded = rawData.substring(++processed, processed + length);
                byte[] encrypted = desCipher.doFinal(encoded.getBytes("ISO-8859-1"));
                String decrypted = decodeUtf8(encrypted).intern();
                encryptedData[index++] = decrypted;
                if ((processed += length) >= totalLength) {
                    break;
                }
                length = rawData.charAt(processed);
            }
            encryptedStrings = encryptedData;
            decryptedStrings = new String[2];
        } catch (Throwable t) {
            // rethrow lets any checked failure leave the initializer, so class initialization
            // fails and the arrays stay unset.
            throw rethrow(t);
        }
    }

    private static String decryptString(int index, long extraKey) {
        try {
            // The slot is the index XORed with the low 15 bits of extraKey and with 0x4748. The
            // two keys passed by callers must match, or the wrong slot or key is used.
            int realIndex = index ^ (int)(extraKey & 0x7FFFL) ^ 0x4748;
            if (decryptedStrings[realIndex] == null) {
                Object[] ciphers;
                try {
                    Long threadId = Thread.currentThread().getId();
                    ciphers = threadCipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/qH", e);
                }
                byte[] key = new byte[8];
                key[0] = (byte)(extraKey >>> 56);
                // Same big-endian unpacking as the static block, here applied to the caller's key.
                for (int i = 1; i < 8; i++) key[i] = (byte)(extraKey << 8 * i >>> 56);
                DESKeySpec spec = new DESKeySpec(key);
                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
                ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
                byte[] enc = encryptedStrings[realIndex].getBytes("ISO-8859-1");
                // The result is stored before returning, so later calls for this slot return the
                // cached string.
                decryptedStrings[realIndex] = decodeUtf8(((Cipher)ciphers[0]).doFinal(enc));
            }
            return decryptedStrings[realIndex];
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars. For example, C3 A9 gives (3 <<
     * 6) | 0x29 = 233, which is é. Bytes below 192 are copied as is. A three-byte lead byte
     * without two bytes after it is dropped. There are never more chars than bytes, so out is
     * sized to the input.
     */
    private static String decodeUtf8(byte[] src) {
        int length = src.length;
        int i = 0;
        char[] out = new char[length];
        int iLength = length;
        int outIndex = 0;
        while (outIndex < iLength) {
            int value;
            if ((value = src[outIndex] & 0xFF) < 192) {
                out[i++] = (char)value;
            } else if (value < 224) {
                out[i++] = (char)((value & 0x1F) << 6 | src[++outIndex] & 0x3F);
            } else if (outIndex < iLength - 2) {
                out[i++] = (char)((value & 0xF) << 12 | (src[++outIndex] & 0x3F) << 6 | (src[++outIndex] & 0x3F));
            }
            ++outIndex;
        }
        return new String(out, 0, i);
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked Throwable passes without
     * being declared. The return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Cell 1 holds this method's own call site, made once by the bootstrap from handle1 with the
     * (int, long) String type. A LinkageError is stored too, so later calls throw the same error.
     * invokeExact needs exactly int, long and a String cast.
     */
    private static String site0(int ordinal, long nanos) {
        LinkageCache linked = LinkageCache.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(1, LinkageCache.site(handle1(), MethodHandles.lookup(), "", type2()), null);
            } catch (LinkageError e) {
                linked = LinkageCache.keep(1, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(ordinal, nanos);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * The first call decrypts with the two arguments collected into nanos. It then retargets the
     * call site to a constant that drops the int and long arguments, so later calls return the
     * cached string without decrypting.
     */
    private static Object bootstrapStringConstant(MethodHandles.Lookup callerClass, MutableCallSite methodType, String password, Object[] nanos) {
        String original = decryptString(((Integer)nanos[0]).intValue(), ((Long)nanos[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, original);
        Class[] argumentTypes = new Class[2];
        argumentTypes[0] = Integer.TYPE;
        argumentTypes[1] = Long.TYPE;
        methodType.setTarget(MethodHandles.dropArguments(constant, 0, argumentTypes));
        return original;
    }

    /**
     * The first target collects the call's arguments into an Object[], puts lookup, call site and
     * name in front of them, and calls handle0. Its shape matches type0. explicitCastArguments
     * adapts the Object result to the site's String type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup callerClass, String methodName, MethodType methodType) {
        MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            MethodHandle prebootstrap = handle0().asCollector(Object[].class, methodType.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = callerClass;
            arguments[1] = callSite;
            arguments[2] = methodName;
            prebootstrap = MethodHandles.insertArguments(prebootstrap, 0, arguments);
            callSite.setTarget(MethodHandles.explicitCastArguments(prebootstrap, methodType));
            return callSite;
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/qH : " + methodName + " : " + methodType.toString(), e);
        }
    }

    /**
     * Cell 0 holds a static method handle of this class with type0's signature. Reflective
     * failures are turned into LinkageErrors by failure before being stored.
     */
    private static MethodHandle handle0() {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(0, MethodHandles.lookup().findStatic(EntityTypeH.class, "", type0()), null);
            }
            catch (ReflectiveOperationException e) {
                linked = LinkageCache.keep(0, null, LinkageCache.failure(e));
            }
            catch (LinkageError e) {
                linked = LinkageCache.keep(0, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType type0() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Holds either a value or the error met while making it. Cells 0 and 2 hold handle0 and
     * handle1, and cells 1, 3 and 4 hold the call sites of site0, site1 and site2.
     */
    private static final class LinkageCache {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(5);
        
        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageCache keep(int id, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored when threads race, and all callers return
            // whatever is in the cell, so every thread sees one result.
            cells.compareAndSet(id, null, new LinkageCache(value, error));
            return (LinkageCache)cells.get(id);
        }
        
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }
        
        /**
         * Rejects a bootstrap result that is not a CallSite, or whose target type differs from the
         * MethodType in args[2]. Errors pass unchanged, and anything else is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object result = bootstrapMethod.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as is. Otherwise the exception is mapped to the
         * matching error type, with IncompatibleClassChangeError as the fallback. The cause is e's
         * cause if it has one, else e.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }
        
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Same as site0 but cached in cell 3, so it links and caches its own string separately.
     */
    private static String site1(int ordinal, long nanos) {
        LinkageCache linked = LinkageCache.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(3, LinkageCache.site(handle1(), MethodHandles.lookup(), "", type2()), null);
            } catch (LinkageError e) {
                linked = LinkageCache.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(ordinal, nanos);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 2 holds the static handle with type1's signature, (Lookup, String, MethodType)
     * returning CallSite, shared by all three site methods as their bootstrap.
     */
    private static MethodHandle handle1() {
        LinkageCache linked = LinkageCache.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(2, MethodHandles.lookup().findStatic(EntityTypeH.class, "", type1()), null);
            }
            catch (ReflectiveOperationException e) {
                linked = LinkageCache.keep(2, null, LinkageCache.failure(e));
            }
            catch (LinkageError e) {
                linked = LinkageCache.keep(2, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType type1() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The exact shape the site methods pass to invokeExact. site checks it against the bootstrap
     * result's target type.
     */
    private static MethodType type2() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as site0 but cached in cell 4, with its own call site and string.
     */
    private static String site2(int ordinal, long nanos) {
        LinkageCache linked = LinkageCache.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(4, LinkageCache.site(handle1(), MethodHandles.lookup(), "", type2()), null);
            } catch (LinkageError e) {
                linked = LinkageCache.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(ordinal, nanos);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }
}
